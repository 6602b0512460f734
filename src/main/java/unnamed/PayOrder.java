/*
 * A plain mutable holder whose only field is the order id.
 */
package unnamed;

/**
 * 支付成功时的订单，交给游戏的回调。
 */
public final class PayOrder {

    public String orderId;
}
