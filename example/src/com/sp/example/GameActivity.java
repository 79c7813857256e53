/*
 * Builds a one-column screen of five buttons and a log view, then starts the SDK with GameChannel
 * as its channel. Every Activity lifecycle, result and permission callback is forwarded to the
 * MainController singleton. Each button calls one MainController method, and each SDK answer is
 * written by print to standard output and the on-screen log. MainSDK.init runs before
 * MainController.onCreate, and the buttons are public so a test can click them directly.
 */
package com.sp.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;

/**
 * A game's Activity as a game uses the SDK: init, then login, enter game, pay, logout and exit buttons.
 */
public class GameActivity extends Activity {

    /**
     * These are public so ExampleRun can call performClick on them; they are assigned in onCreate
     * and are null before it runs.
     */
    public Button loginButton, enterButton, payButton, logoutButton, exitButton;
    private TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginButton = addButton(layout, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        // Only the status, username and message of the returned LoginResult are
                        // shown; the game keeps nothing from it.
                        print("login: status " + result.getStatus() + ", " + result.getUsername() + ", " + result.getMsg());
                    }
                });
            }
        });
        enterButton = addButton(layout, "进入游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role data is fixed, so every click reports the same role, on server "1" at
                // level "1".
                GameData data = new GameData();
                data.setServerid("1");
                data.setRoleName("剑客");
                data.setLevel("1");
                MainController.getInstance().setGameData(data, 1);
                print("enter game: server 1");
            }
        });
        payButton = addButton(layout, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order arguments are fixed, and only the status of the returned PayOrder is
                // printed.
                MainController.getInstance().pay("6", "p1", "钻石", "order-1", new PayCallback() {
                    @Override
                    public void onResult(PayOrder order) {
                        print("pay: status " + order.getStatus());
                    }
                });
            }
        });
        logoutButton = addButton(layout, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainController.getInstance().logout();
            }
        });
        exitButton = addButton(layout, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainController.getInstance().exit(new ExitListener() {
                    @Override
                    public void onExit(int code, String msg) {
                        print("exit: code " + code + ", " + msg);
                    }
                });
            }
        });
        // print appends to output, so output has to exist before any SDK call below can answer
        // through print.
        output = new TextView(this);
        layout.addView(output);
        setContentView(layout);

        // GameChannel is registered with the SDK before MainController.onCreate starts
        // initialisation in portrait orientation.
        MainSDK.init(this, new GameChannel(), false);
        MainController.getInstance().onCreate(this, savedInstanceState, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                print("init: code " + code + ", " + msg);
            }
        });
        // logout() takes no callback, so this listener is the only way a logout reaches the game.
        MainController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                print("logout");
            }
        });
    }

    /**
     * Creates a button, wires its listener and appends it to the column, then returns it so
     * onCreate can keep a reference.
     */
    private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Each line goes to standard output with the "[game]" prefix, where a test run shows it, and
     * also to the on-screen log.
     */
    private void print(String line) {
        System.out.println("[game] " + line);
        output.append(line + "\n");
    }

    /**
     * Each lifecycle override calls super first and then passes the same event, with this
     * Activity, to MainController, so the SDK sees events in the Activity's own order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MainController.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MainController.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainController.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainController.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainController.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainController.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainController.getInstance().onNewIntent(this, intent);
    }

    /**
     * Activity results and permission answers are handed on with every argument unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * MainController is told before super, because Activity's default back handling finishes the
     * Activity.
     */
    @Override
    public void onBackPressed() {
        MainController.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}
