/*
 * Shows the input form for one payment method and starts a payment from it. show() gets the
 * method's detail, either from the PayWayDetailDao cache or from PayService, and hands it to
 * PayWayCallback. showPayWays() then builds a fresh form from payWay, so payWay must be set before
 * it or startPayment runs. The pay command calls startPayment, which checks the inputs, sets the
 * inherited active flag, shows a progress screen and sends a card or U-point request.
 * PayResultHandler accepts the result only while that flag is still set.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 支付界面：用 RechargeScreen 选中的一种方式支付
 *
 * <p>显示时先取该方式的详情（先查 PayWayDetailDao 缓存，没有再请求，结果由 PayWayCallback 处理），
 * 再显示输入项：U点方式为 U点数量（并查询余额，UPointFetcher 预填），充值卡方式为卡号、卡密和面额。
 * 支付结果由 UPointPayCallback/CardPayCallback 转成 PayOrder，再由 PayResultHandler 处理。</p>
 */
public final class PayScreen extends BaseScreen implements CommandListener {

    /** 打开本界面的充值界面，payConfig 为选中的方式 */
    public RechargeScreen payContext;

    /** 方式详情，取到之前为 null */
    public PayWayDetail payWay = null;

    /**
     * Replaced by showPayWays, so getScreen and hideProgress always use whichever form is current.
     */
    private Form form;

    /**
     * Null until showPayWays creates it for a method with input; readAmount and startPayment check
     * it for null.
     */
    private TextField inputField = null;

    private TextField secretField = null;

    private ChoiceGroup amountChoice = null;

    /**
     * A single label reused across forms, so it moves to each rebuilt form.
     */
    private StringItem hintLabel = new StringItem(null, "");

    /**
     * Only written and read through setBalance and getBalance.
     */
    private int balance = 0;

    private Command payCommand = new Command("支付", Command.OK, 1);

    private Command backCommand = new Command("返回", Command.BACK, 2);

    public PayScreen(Display display, Displayable previous, RechargeScreen payContext) {
        super(display, previous);
        this.payContext = payContext;
        // The first form holds just the hint and the back command; the pay command is added only
        // once the detail is shown.
        form = new Form(payContext.payConfig.name);
        form.append(hintLabel);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final Displayable getScreen() {
        return form;
    }

    protected final void onShow() {
    }

    protected final void onHide() {
    }

    /**
     * 详情还没有时去取；U点方式再次显示时（如重新登录之后）重新查询余额。
     */
    public final void show() {
        super.show();
        // A null payWay means the detail hasn't been fetched; otherwise only the U-point balance
        // is refreshed.
        if (payWay == null) {
            showProgress("正在获取支付方式...");
            PayWayDetail cached = PayWayDetailDao.getById(payContext.payConfig.id);
            ResultListener handler = new PayWayCallback(this);
            if (cached != null) {
                // A cached detail is delivered at once through the same callback as the network
                // path, so both paths share one result handler.
                handler.onResult(SdkEvent.ok(cached));
            } else {
                // The network path wraps the same handler in ConvertingHandler and
                // PayWayDetailSaver.
                PayService.queryWayDetail(payContext.payConfig.id, new ConvertingHandler(new PayWayDetailSaver(handler)));
            }
        } else if (PayWayDetail.UPOINT.equals(payWay.type)) {
            PayService.queryUPoint(new UPointBalanceCallback(new UPointFetcher(this)));
        }
    }

    private void showProgress(String label) {
        new ProgressScreen(display, form, label, new FlagResetter(this)).show();
    }

    /**
     * 按方式详情显示输入项。
     */
    public final void showPayWays() {
        // A new form (hintLabel leaves the old one): MicroEmulator focuses no item of a form that
        // was shown once without one, and its fields took neither keys nor taps.
        form.deleteAll();
        form = new Form(payContext.payConfig.name);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        // Resetting the field references keeps inputs from an earlier detail from being read after
        // the rebuild.
        inputField = null;
        secretField = null;
        amountChoice = null;
        InputConstraint input = payWay.input;
        if (input != null) {
            // The numeric constraint applies to both the card number and the card secret.
            int mode = input.numeric ? TextField.NUMERIC : TextField.ANY;
            inputField = new TextField(input.label, "", width(input, 0), mode);
            form.append(inputField);
            if (PayWayDetail.CARD.equals(payWay.type)) {
                secretField = new TextField("卡密", "", width(input, 1), mode);
                form.append(secretField);
            }
        }
        AmountInput amount = payWay.amount;
        if (amount != null && amount.values != null && amount.values.size() > 0) {
            amountChoice = new ChoiceGroup(amount.label, ChoiceGroup.EXCLUSIVE);
            for (int i = 0; i < amount.values.size(); i++) {
                int value = ((Integer) amount.values.elementAt(i)).intValue();
                // Shows the value followed by the currency text, e.g. 50 with currency "元" reads
                // "50元".
                amountChoice.append(value + StringUtil.nonNull(amount.currency), null);
                // Preselects the default amount; if no value matches, the group's own selection
                // stays.
                if (value == amount.defaultValue) {
                    amountChoice.setSelectedIndex(i, true);
                }
            }
            form.append(amountChoice);
        }
        hintLabel.setText(getProductLabel(this) + "\n充值方式：" + payWay.name);
        form.append(hintLabel);
        // The pay command is added only now, because startPayment reads payWay and these fields.
        form.addCommand(payCommand);
        display.setCurrent(form);
        if (PayWayDetail.UPOINT.equals(payWay.type)) {
            PayService.queryUPoint(new UPointBalanceCallback(new UPointFetcher(this)));
        }
    }

    private static int width(InputConstraint input, int index) {
        // Falls back to width 20 when there is no entry, e.g. a single width asked for at index 1.
        if (input.widths == null || input.widths.size() <= index) {
            return 20;
        }
        return ((Integer) input.widths.elementAt(index)).intValue();
    }

    /**
     * 支付金额：选中的面额；没有面额时为输入的 U点数量；都没有时为默认面额或上限。
     */
    private int readAmount() {
        if (amountChoice != null) {
            // Values were appended in list order, so the selected index maps back to the same list
            // entry.
            return ((Integer) payWay.amount.values.elementAt(amountChoice.getSelectedIndex())).intValue();
        }
        if (PayWayDetail.UPOINT.equals(payWay.type) && inputField != null) {
            try {
                return Integer.parseInt(inputField.getString().trim());
            } catch (NumberFormatException e) {
                // Empty or non-numeric input gives 0, which startPayment rejects.
                return 0;
            }
        }
        if (payWay.amount != null) {
            return payWay.amount.defaultValue;
        }
        // A maxAmount of 0 here makes startPayment reject the payment.
        return payContext.payConfig.maxAmount;
    }

    public final void startPayment() {
        int amount = readAmount();
        // A maxAmount of 0 or less means no upper limit; with a maximum of 100, an amount of 150
        // or 0 is rejected.
        if (amount <= 0 || payContext.payConfig.maxAmount > 0 && amount > payContext.payConfig.maxAmount) {
            // Brings the form back in case a progress screen is showing before the error appears.
            hideProgress(this);
            showError("支付", "请输入正确的金额");
            return;
        }
        if (PayWayDetail.CARD.equals(payWay.type)
                && (inputField == null || StringUtil.isBlank(inputField.getString())
                        || secretField == null || StringUtil.isBlank(secretField.getString()))) {
            hideProgress(this);
            showError("支付", "请输入卡号和卡密");
            return;
        }
        // Set before the request, because PayResultHandler discards any result that arrives while
        // this flag is false.
        active = true;
        showProgress("正在支付...");
        PayResultHandler result = new PayResultHandler(this);
        if (PayWayDetail.CARD.equals(payWay.type)) {
            // The method id goes both to the request and to CardPayCallback.
            PayService.payByCard(payWay.id, inputField.getString().trim(), secretField.getString().trim(), amount,
                    new CardPayCallback(result, payWay.id));
        } else {
            PayService.payByUPoint(amount, new UPointPayCallback(result));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == payCommand) {
            startPayment();
        } else if (command == backCommand) {
            close();
        }
    }

    static boolean isBusy(PayScreen s) {
        return s.active;
    }

    static void clearBusy(PayScreen s) {
        s.active = false;
    }

    /** 什么都不用输入（没有输入项，面额至多一种）的方式直接支付 */
    static boolean isAutoPay(PayScreen s) {
        // For example, a method with no input and exactly one amount value needs no input.
        return s.payWay.input == null
                && (s.payWay.amount == null || s.payWay.amount.values == null || s.payWay.amount.values.size() <= 1);
    }

    static void hideProgress(PayScreen s) {
        // Uses the current form, which may be the one rebuilt by showPayWays.
        s.display.setCurrent(s.form);
    }

    static void clearError(PayScreen s) {
        s.hintLabel.setText("");
    }

    static void setBalance(PayScreen s, int balance) {
        s.balance = balance;
    }

    static int getBalance(PayScreen s) {
        return s.balance;
    }

    static TextField getInputField(PayScreen s) {
        return s.inputField;
    }

    static StringItem getHintLabel(PayScreen s) {
        return s.hintLabel;
    }

    /** 游戏给的商品说明（Info.label） */
    static String getProductLabel(PayScreen s) {
        Info info = SdkManager.getInstance().renderer;
        // Returns an empty string when there is no renderer or no label.
        return info == null || info.label == null ? "" : info.label;
    }
}
