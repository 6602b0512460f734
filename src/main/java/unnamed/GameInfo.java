package unnamed;

/**
 * ucid 账号会话：注册或登录成功时的应答（gameName、ucid、sid、timeout 秒），
 * 以及发起请求时的账号名（channel）和密码（version）。
 * LoginHisDao.store 是当前会话，sid 由定时刷新更新。
 */
public final class GameInfo {

    public String sid = "";

    public String gameName;

    public String ucid;

    public int timeout;

    public String channel;

    public String version;
}
