/*
 * Drives GameActivity end to end through the SDK's dialogs. SdkTestBase helpers find the newest
 * shown dialog, tap or type into views by resource name, and idle or wait until a condition holds.
 * The order matters: the register dialog is reached only from the login dialog, and login must
 * finish before the game is entered and paid for.
 */
package com.sp.example;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sp.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the example game under Robolectric against the platform server stand-in: a new account is typed into
 * the SDK's register dialog, then login, enter game, pay, logout and exit are tapped in order.
 * Run with: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
public class ExampleRun extends SdkTestBase {

    @Test
    public void play() {
        GameActivity game = launchGame();

        game.loginButton.performClick();
        idle();
        Dialog login = latestDialog();
        click(login, "txt_register");
        Dialog register = latestDialog();
        // The account is "player" plus the last five digits of the millisecond clock, so repeated
        // runs rarely register the same name. For example, a clock of 987654321 gives 987654321 %
        // 100000 = 54321, so the account is player54321.
        String account = "player" + (System.currentTimeMillis() % 100000);
        type(register, "et_register_username", account);
        type(register, "et_register_password", "secret123");
        click(register, "btn_register_register");
        // Registering replaces the register dialog with a fresh login dialog. Waiting for a
        // showing dialog that is not the register dialog keeps the next tap from landing on the
        // old one.
        waitFor("the login dialog again", () -> latestDialog() != register && latestDialog().isShowing());
        login = latestDialog();
        click(login, "btn_login_login");
        // This copy is needed because login is reassigned above, and a lambda can capture only an
        // effectively final local.
        Dialog finalLogin = login;
        waitFor("login", () -> !finalLogin.isShowing());

        game.enterButton.performClick();
        game.payButton.performClick();
        idle();
        game.logoutButton.performClick();
        game.exitButton.performClick();
        idle();
        click(latestDialog(), "btn_main_dialog_confirm");
        assertTrue(ShadowDialog.getShownDialogs().size() > 0);
    }
}
