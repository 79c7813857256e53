/*
 * Receives the outcome of an exit request as a code and message.
 */
package com.sp.sdk.core.callback;

/**
 * 退出回调: 404 = 继续游戏, 1 = 退出
 */
public interface ExitListener {
    void onExit(int code, String msg);
}
