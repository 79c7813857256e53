/*
 * Login listener with three outcomes: start notice, typed success, or failure code.
 */
package com.sp.sdk.core.callback;

/**
 * SDK自有登录流程的回调
 */
public interface SPCallback<T> {
    void onStartLogin(int code, String msg);

    void onSuccess(int code, T data);

    void onFailure(int code);
}
