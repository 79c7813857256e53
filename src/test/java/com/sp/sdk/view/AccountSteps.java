/*
 * Shared steps for the account tests: start launches the game logged out and counts logouts from
 * then on, newPhone makes an 11-digit number, bindPhone requests an SMS code from the stub server
 * and submits it, and clickInPopup acts on the latest popup window.
 */
package com.sp.sdk.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.utils.XResourceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: start logged out, bind a phone, tap in a popup. */
abstract class AccountSteps extends SdkTestBase {

    private static int seq;
    protected GameActivity game;
    protected int logouts;

    /** Starts the game logged out (no float menu left by an earlier test) and counts the game's logouts. */
    protected GameActivity start() {
        game = launchGame();
        MainController.getInstance().logout();
        MainController.getInstance().setLogoutListener(() -> logouts++);
        // Zeroed after the logout and the listener are set, so only logouts the test itself causes
        // are counted.
        logouts = 0;
        return game;
    }

    protected static String newPhone() {
        // The value mod 100000000 is zero-padded to eight digits, always giving 11: 1234567
        // becomes 13901234567; seq separates calls in the same microsecond.
        return String.format("139%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
    }

    /** Asks BindMobileDialog for the SMS code and binds the phone with it. */
    protected void bindPhone(Dialog bind, String phone) {
        type(bind, "et_phone", phone);
        // The toast count before the request; a new toast marks the code as sent, after which
        // lastCode holds it.
        int toasts = ShadowToast.shownToastCount();
        click(bind, "btn_code");
        waitFor("the SMS code", () -> ShadowToast.shownToastCount() > toasts);
        type(bind, "et_code", server.lastCode());
        click(bind, "btn_binding_phone");
        // The dialog closes only once the bind is done, which is what the wait relies on.
        waitFor("the phone bound", () -> !bind.isShowing());
    }

    /** Clicks a view in the latest popup window (CanNotLoginPopupWindow, the float menu). */
    protected static void clickInPopup(String idName) {
        // The application's most recent popup, so this must follow the tap that opened the wanted
        // one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.findViewById(XResourceUtil.getId(content.getContext(), idName)).performClick();
        idle();
    }
}
