/*
 * Stand-in for the analytics SDK's configuration (com.ss.android.common.applog.TeaConfig), which no package
 * registry serves. Built by TeaConfigBuilder; it only keeps the values for logging.
 */
package com.ss.android.common.applog;

public class TeaConfig {

    String appName;
    String channel;
    int aid;

    TeaConfig() {
    }

    @Override
    public String toString() {
        return "TeaConfig{appName=" + appName + ", channel=" + channel + ", aid=" + aid + "}";
    }
}
