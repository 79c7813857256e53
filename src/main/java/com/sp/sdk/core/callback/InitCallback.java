/*
 * Receives the initialisation outcome as a code and message; GameChannel sends 1.
 */
package com.sp.sdk.core.callback;

/**
 * 初始化回调
 */
public interface InitCallback {
    void onResult(int code, String msg);
}
