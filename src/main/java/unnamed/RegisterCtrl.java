/*
 * Sends a registration request to the ucid URL. register packs password and nickName into a
 * JSONObject, substituting empty strings for nulls. It posts the object as "ucid.user.register"
 * with a JsonResponseHandler that receives the reply and the caller's listener.
 */
package unnamed;

import org.json.JSONObject;

public final class RegisterCtrl {
    private static Logger logger = Logger.getLogger("RegisterCtrl");

    /**
     * ucid注册
     */
    public static long register(final String nickName,
            final String password, final ResultListener callback) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("password", password == null ? ""
                    : password);
            paramObject
                    .put("nickName", nickName == null ? "" : nickName);
        } catch (Exception x) {
            x.printStackTrace();
            logger.log(0, "method=register`state=json_encode failed`err="
                            + x.toString());
            // On an encoding failure the listener hears a code-1 parameter error at once, and 0 is
            // returned instead of sendRequest's value.
            callback.onResult(SdkEvent.paramEncodeError());
            return 0;
        }

        // The handler gets the original arguments, so nulls reach it as null, not as empty
        // strings.
        return RequestBuilder.sendRequest(
                SdkInitializer.getInstance().ucidUrl,
                paramObject, "ucid.user.register",
                new JsonResponseHandler(nickName, password,
                        callback));
    }

    static Logger getLogger() {
        return logger;
    }

}
