/*
 * Shared steps for the login and register tests: freshGame launches the game and empties the local
 * account table, openLogin asks for login and returns the SDK's dialog, and register creates an
 * account through the dialog's register page. The game's LoginCallback answers collect in results,
 * and waitForResult expects exactly one.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/** The steps the login, register and account tests share: a fresh game, the login dialog, a new account. */
abstract class AccountFlows extends SdkTestBase {

    static final String PASSWORD = "secret123";
    /**
     * Counts names handed out in this JVM, so two registers in the same millisecond still differ.
     */
    private static int seq;

    GameActivity game;
    /** What the game's LoginCallback received. */
    final List<LoginResult> results = new ArrayList<>();

    /** Starts the game on an empty account store. */
    void freshGame() {
        game = launchGame();
        CommonUtil.getDaoSession().getAccountDao().deleteAll();
    }

    /** The game calls login; the SDK's own dialog comes up. */
    SPLogin openLogin() {
        MainController.getInstance().login(results::add);
        idle();
        // The idle lets the dialog show before MasterAPI's current login dialog is read.
        return (SPLogin) MasterAPI.getInstance().getLoginDialog();
    }

    /** Registers a new account through the login dialog's register page; the login dialog is filled in after. */
    String register(SPLogin login) {
        click(login, "txt_register");
        Dialog register = latestDialog();
        // The clock's last five digits without padding plus the counter: at 1234512345 ms with seq
        // 0 the name is acct123450.
        String name = "acct" + (System.currentTimeMillis() % 100000) + (seq++);
        type(register, "et_register_username", name);
        type(register, "et_register_password", PASSWORD);
        click(register, "btn_register_register");
        waitFor("the filled-in login dialog", () -> name.equals(text(login, "et_login_username")));
        return name;
    }

    LoginResult waitForResult() {
        waitFor("the game's login callback", () -> !results.isEmpty());
        // Exactly one: a second callback would mean the flow answered the game twice.
        assertEquals(1, results.size());
        return results.get(0);
    }
}
