/*
 * Rewrites a successful pay.way.list event in place before passing the same event object to next;
 * failed events pass through untouched.
 */
package unnamed;

import java.util.Vector;

import org.json.JSONArray;

/**
 * 把 pay.way.list 的应答（JSON 数组）转成 PayWayDetail 的 Vector，typeIndex 为其位置。
 * 应答无法解析时改为失败 -1。
 */
final class PayWayListHandler implements ResultListener {

    private final ResultListener next;

    PayWayListHandler(ResultListener next) {
        this.next = next;
    }

    public final void onResult(SdkEvent event) {
        if (event.success) {
            try {
                // If data is not a JSONArray, or parseWayDetail rejects any entry, control lands
                // in the catch and the partly built list is dropped.
                JSONArray list = (JSONArray) event.data;
                Vector types = new Vector();
                for (int i = 0; i < list.length(); i++) {
                    PayWayDetail type = PayService.parseWayDetail(list.getJSONObject(i));
                    type.typeIndex = i;
                    types.addElement(type);
                }
                event.data = types;
            } catch (Exception e) {
                PayService.getLog().log(0, "method=queryPayWay`err=" + e.toString());
                event.success = false;
                event.errCode = -1;
                event.msg = "网络错误";
                event.data = null;
            }
        }
        next.onResult(event);
    }
}
