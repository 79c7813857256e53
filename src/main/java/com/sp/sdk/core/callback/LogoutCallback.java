/*
 * Signals a logout without arguments; registered through setLogoutListener.
 */
package com.sp.sdk.core.callback;

/**
 * 注销回调
 */
public interface LogoutCallback {
    void onResult();
}
