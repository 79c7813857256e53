/*
 * Implements IChannelAPI for a game that has no channel platform of its own. onCreate reports
 * success, login and pay each build a result with status 404 and a message, exit answers code 1,
 * and every other hook does nothing. All callbacks run synchronously, before the method returns,
 * so the SDK has its answer immediately. No state is kept.
 */
package com.sp.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

/**
 * The game's own channel: it has no platform of its own, so it answers init at once and refuses the rest.
 */
public class GameChannel implements IChannelAPI {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback) {
        // Code 1 goes back to the SDK before onCreate returns.
        initCallback.onResult(1, "渠道初始化成功");
    }

    @Override
    public void login(LoginCallback callback) {
        LoginResult result = new LoginResult();
        // Only the status and message are set; the username and other fields of the result stay
        // unset.
        result.setStatus(404);
        result.setMsg("渠道没有登录");
        callback.onResult(result);
    }

    @Override
    public void exit(ExitListener exitListener) {
        // Code 1 is sent, which ExitListener documents as exit, so this channel always tells the
        // game to quit.
        exitListener.onExit(1, "渠道退出");
    }

    /**
     * This channel has no session, so logout, game data and the lifecycle hooks below have nothing
     * to update.
     */
    @Override
    public void logout() {
    }

    @Override
    public void pay(String cpOrderId, String productId, String productName, String extra, PayCallback callback) {
        PayOrder order = new PayOrder();
        // This follows the same 404 pattern as login: no order is placed, and the callback
        // receives only a status and a message.
        order.setStatus(404);
        order.setMsg("渠道没有支付");
        callback.onResult(order);
    }

    @Override
    public void setGameData(GameData gameData) {
    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
