/*
 * Stand-in for the analytics SDK's config builder (com.ss.android.common.applog.TeaConfigBuilder), which no
 * package registry serves.
 */
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Chained setters fill one TeaConfig; create ignores its context, and createTeaConfig returns that
 * same object on every call.
 */
public class TeaConfigBuilder {

    private final TeaConfig config = new TeaConfig();

    private TeaConfigBuilder() {
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        config.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        config.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        config.aid = aid;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return config;
    }
}
