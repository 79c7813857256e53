/*
 * Ordered form fields for OkHttp.post, which encodes them in insertion order. getParams returns
 * the live map, so changes made through it also change what is sent.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数
 */
public class OkHttpParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
