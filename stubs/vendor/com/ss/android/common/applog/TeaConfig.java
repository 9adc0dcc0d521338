// Stand-in for the ByteDance AppLog SDK used in builds and tests: the start settings; not shipped with the product.
package com.ss.android.common.applog;

/**
 * Settings given to {@link TeaAgent#init(TeaConfig)}; built by {@link TeaConfigBuilder}.
 */
public class TeaConfig {
    private final String appName;
    private final String channel;
    private final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public int getAid() {
        return aid;
    }
}
