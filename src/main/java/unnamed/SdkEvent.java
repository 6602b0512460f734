/*
 * Carries the outcome of an asynchronous SDK call: a success flag, error code, message, payload
 * and an id. Events are built through the four-argument constructor and its factory helpers for
 * local outcomes, through the JSON constructor for server replies, or through the empty
 * constructor. The result listeners in this package read these fields and rewrite success and data
 * as an event passes along.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK异步事件处理结果
 */
public final class SdkEvent {

    /**
     * 该事件id
     */
    public long id = 0;

    /**
     * 事件是否成功
     */
    public boolean success = false;

    /**
     * 事件错误码
     */
    public int errCode = 0;

    /**
     * 错误描述信息
     */
    public String msg = null;

    /**
     * 事件结果数据
     */
    public Object data = null;

    /**
     * 是否需要退出游戏
     */
    public boolean sdkExited;

    @Override
    public final String toString() {
        final StringBuffer builder =
                new StringBuffer();
        builder.append("UCSdkEvent [id=");
        builder.append(id);
        builder.append(", success=");
        builder.append(success);
        builder.append(", errCode=");
        builder.append(errCode);
        builder.append(", msg=");
        builder.append(msg);
        builder.append(", data=");
        builder.append(data);
        builder.append(", sdkExited=");
        builder.append(sdkExited);
        builder.append("]");
        return builder.toString();
    }

    public SdkEvent() {

    }

    /**
     * Always sets sdkExited to true; exitedResult is the one helper that clears it again.
     */
    public SdkEvent(boolean success, String msg, int errCode, Object message) {
        this.success = success;
        this.msg = msg;
        this.errCode = errCode;
        this.data = message;
        this.sdkExited = true;
    }

    /**
     * Maps a reply shaped as state {code, msg}, id and data. Code 1 means success with errCode 0,
     * and any other code is copied into errCode. Example: code 7 gives a failure with errCode 7
     * and the server's msg. sdkExited stays false on this path.
     */
    public SdkEvent(JSONObject json, long id) {
        // A null reply is treated as a connection error with code 3, and only then is the id
        // argument used; otherwise id comes from the reply.
        if (json == null) {
            this.id = id;
            msg = "网络连接错误,请稍候再试";
            errCode = 3;
            success = false;
            data = null;
            return;
        }

        try {
            JSONObject header = json.getJSONObject("state");
            int code = header.getInt("code");
            msg = header.getString("msg");
            if (code == 1) {
                errCode = 0;
                success = true;
            } else {
                errCode = code;
                success = false;
            }
            this.id = json.getLong("id");
            data = json.get("data");
        } catch (JSONException ex) {
            data = null;
            msg = "网络错误";
            errCode = -1;
            success = false;
        }
    }

    public static SdkEvent ok(Object data) {
        return new SdkEvent(true, "", 0, data);
    }

    public static SdkEvent paramEncodeError() {
        return new SdkEvent(false, "参数编码出错", 1, null);
    }

    /**
     * invalidParam and notInitialized share code 2, so only msg tells them apart.
     */
    public static SdkEvent invalidParam() {
        return new SdkEvent(false, "参数非法", 2, null);
    }

    public static SdkEvent notInitialized() {
        return new SdkEvent(false, "游戏SDK尚未初始化", 2, null);
    }

    public static SdkEvent networkError() {
        return new SdkEvent(false, "网络错误，请稍候重试", 3, null);
    }

    /**
     * Returns a failure with code -1 whose data is null.
     */
    public static SdkEvent userExit(Object data) {
        return new SdkEvent(false, "user exit sdk", -1, null);
    }

    /**
     * Same as ok(data) but with sdkExited set to false.
     */
    public static SdkEvent exitedResult(Object data) {
        SdkEvent event = new SdkEvent(true, "", 0, data);
        event.sdkExited = false;
        return event;
    }
}
