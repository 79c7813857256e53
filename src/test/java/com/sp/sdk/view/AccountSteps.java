package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.XResourceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: start clean, register and log in through SPLogin, bind a phone. */
abstract class AccountSteps extends SdkTestBase {

    private static int seq;
    protected GameActivity game;
    protected int logouts;

    /** Starts the game logged out (no float menu left by an earlier test) and counts the game's logouts. */
    protected GameActivity start() {
        MasterAPI.getInstance().setConfigInfo(null);
        game = launchGame();
        waitFor("the config", () -> MasterAPI.getInstance().getConfigInfo() != null);
        MainController.getInstance().logout();
        MainController.getInstance().setLogoutListener(() -> logouts++);
        logouts = 0;
        return game;
    }

    protected static String newName() {
        return "t" + System.currentTimeMillis() % 1000000 + "n" + seq++;
    }

    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
    }

    /** Registers a new account in SPRegister, then logs in with it on the login dialog it returns to. */
    protected String registerAndLogin(String password) {
        LoginResult[] result = new LoginResult[1];
        MainController.getInstance().login(r -> result[0] = r);
        idle();
        click(latestDialog(), "txt_register");
        Dialog register = latestDialog();
        String name = newName();
        type(register, "et_register_username", name);
        type(register, "et_register_password", password);
        click(register, "btn_register_register");
        waitFor("the login dialog again", () -> latestDialog() != register && latestDialog().isShowing());
        assertEquals(1, submit(latestDialog(), name, password, result).getStatus());
        return name;
    }

    /** The game's login call answered on SPLogin: the game's result, or null when SPLogin refused (a toast). */
    protected LoginResult login(String name, String password) {
        LoginResult[] result = new LoginResult[1];
        MainController.getInstance().login(r -> result[0] = r);
        idle();
        return submit(latestDialog(), name, password, result);
    }

    protected LoginResult submit(Dialog login, String name, String password, LoginResult[] result) {
        click(login, "tv_change_account"); // stops the auto-login countdown
        type(login, "et_login_username", name);
        type(login, "et_login_password", password);
        int toasts = ShadowToast.shownToastCount();
        click(login, "btn_login_login");
        waitFor("the login answer", () -> result[0] != null || ShadowToast.shownToastCount() > toasts);
        if (result[0] == null) {
            login.dismiss();
        }
        return result[0];
    }

    /** Asks BindMobileDialog for the SMS code and binds the phone with it. */
    protected void bindPhone(Dialog bind, String phone) {
        type(bind, "et_phone", phone);
        int toasts = ShadowToast.shownToastCount();
        click(bind, "btn_code");
        waitFor("the SMS code", () -> ShadowToast.shownToastCount() > toasts);
        type(bind, "et_code", server.lastCode());
        click(bind, "btn_binding_phone");
        waitFor("the phone bound", () -> !bind.isShowing());
    }

    /** Clicks a view in the latest popup window (CanNotLoginPopupWindow, the float menu). */
    protected static void clickInPopup(String idName) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.findViewById(XResourceUtil.getId(content.getContext(), idName)).performClick();
        idle();
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }
}
