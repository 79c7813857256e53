/*
 * Declares the SDK calls a game makes. Setup goes through onCreate with an InitCallback, followed
 * by login, pay, game-data reporting, logout and exit, each reporting back through its own
 * callback type. The remaining methods mirror Activity lifecycle, result, new-intent and
 * back-press hooks, so the game must forward each of its Activity's callbacks here for the
 * implementing class to react to them.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;

/**
 * 游戏调用的SDK接口(MainController 实现)
 */
public interface IGameController {

    void onCreate(Activity activity, Bundle savedInstanceState, int screenOrientation, InitCallback initCallback);

    void login(LoginCallback callBack);

    void exit(ExitListener exitListener);

    void logout();

    void pay(String cpOrderId, String productId, String productName, String extra, PayCallback callBack);

    void setGameData(GameData gameData, int type);

    void setLogoutListener(LogoutCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Needed because runtime permission requests made against an Activity deliver their result to
     * that Activity's own onRequestPermissionsResult, not to the code that asked.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
