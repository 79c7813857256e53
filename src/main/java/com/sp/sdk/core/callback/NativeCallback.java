/*
 * Receives the raw JSON text the server returned.
 */
package com.sp.sdk.core.callback;

/**
 * 原生请求回调, 得到服务器返回的JSON
 */
public interface NativeCallback {
    void onResult(String result);
}
