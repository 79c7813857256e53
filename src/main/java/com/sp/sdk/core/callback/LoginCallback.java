/*
 * Receives the whole login outcome packed in one LoginResult.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

/**
 * 登录回调
 */
public interface LoginCallback {
    void onResult(LoginResult result);
}
