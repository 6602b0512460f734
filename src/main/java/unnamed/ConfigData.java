/*
 * Reads the SDK's server addresses and channel id once from the application properties, falls back
 * to built-in values where they are absent, and shares them through one lazily created instance.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * SDK 配置
 *
 * <p>服务器地址来自应用属性（JAD）：sdkHost 是 host.query / si.apply 所在的主机，
 * sdkProbeHost 是直连探测的主机，sdkGateway 是 CMWAP 网关（主机:端口）。
 * 未设置时用 SDK 原有的地址。channelId 是渠道号，取应用属性 cp。</p>
 */
public final class ConfigData {

    private static ConfigData instance = null;

    public String channelId;

    public String sdkHost;

    public String probeHost;

    public String gateway;

    private ConfigData() {
        sdkHost = setting("sdkHost", "sdk.g.uc.cn");
        probeHost = setting("sdkProbeHost", "www.uc.cn");
        gateway = setting("sdkGateway", "10.0.0.172:80");
        channelId = setting("cp", "");
    }

    /**
     * Synchronized so that two threads asking at the same time still build only one instance. The
     * properties are read at this first call, so if the midlet is null then, every value stays its
     * fallback for the rest of the run.
     */
    public static synchronized ConfigData getInstance() {
        if (instance == null) {
            instance = new ConfigData();
        }
        return instance;
    }

    /**
     * A missing or blank property gives the fallback; any other value is trimmed, so " cp7 "
     * yields "cp7".
     */
    private static String setting(String name, String fallback) {
        MIDlet midlet = AppContext.getInstance().midlet;
        String value = midlet == null ? null : midlet.getAppProperty(name);
        if (value == null || value.trim().length() == 0) {
            return fallback;
        }
        return value.trim();
    }
}
