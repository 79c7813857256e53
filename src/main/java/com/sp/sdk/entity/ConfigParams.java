/*
 * Wraps a map of string settings; getString returns null for an absent key.
 */
package com.sp.sdk.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * SDK基础配置(plugin_config.properties)
 */
public class ConfigParams {

    private Map<String, String> params;

    public ConfigParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    /**
     * 未配置时返回0
     */
    public int getInt(String key) {
        String value = params.get(key);
        // For example, "30" gives 30, null or "" gives 0, and non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
