/*
 * Drives the float menu and the user centre by touch and clicks on a game started logged out, with
 * each account registered at the stub server. The menu is found among the window manager's views;
 * drag and tap send raw touch events and then advance the main looper so its slide and popup run.
 * halfHideShift evaluates the icon's running animation to tell which edge it hides at. The
 * user-centre tests reach the centre through the menu's account entry, change the account at the
 * server, and check the outcome by logging in again, reading stored preferences and counting
 * logouts.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The float menu and the user centre, each acting on the logged-in user at the server. */
public class FloatMenuAndUserCenterTest extends AccountSteps {

    @Test
    public void floatMenuHalfHidesDocksOpensItsEntriesAndHidesAtTheBottom() throws Exception {
        start();
        registerAndLogin("secret123");
        FloatLayout menu = floatMenu();
        assertNotNull("shown after login", menu);
        // After login the icon sits at the left and its half-hide animation moves left.
        waitFor("half-hidden at the left edge", () -> halfHideShift(menu) < 0);

        Display display = game.getWindowManager().getDefaultDisplay();
        int width = display.getWidth(), height = display.getHeight();
        // Dropped at three quarters of the width it slides to the right edge; dropped at a quarter
        // it slides back to x 0.
        drag(menu, 40, 100, width * 3 / 4, 200);
        assertTrue("docked right", ((WindowManager.LayoutParams) menu.getLayoutParams()).x >= width - menu.getWidth());
        waitFor("half-hidden at the right edge", () -> halfHideShift(menu) > 0);
        drag(menu, 40, 100, width / 4, 200);
        assertEquals("docked left", 0, ((WindowManager.LayoutParams) menu.getLayoutParams()).x);

        tap(menu);
        // The popup from the first tap is kept to show that the second tap closes it.
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(first.isShowing());
        Thread.sleep(1100); // past the icon's one-second tap guard
        tap(menu);
        assertFalse("a second tap closes the first popup", first.isShowing());
        clickInPopup("ll_float_main_btn");
        assertEquals("the icon's width back", WindowManager.LayoutParams.WRAP_CONTENT, ((WindowManager.LayoutParams) menu.getLayoutParams()).width);
        Thread.sleep(1100);
        tap(menu);
        clickInPopup("ll_float_account");
        assertTrue(latestDialog() instanceof UserCenterDialog);
        clickInPopup("ll_float_setting");
        assertTrue(latestDialog() instanceof CustomerDialog);
        clickInPopup("ll_float_package");
        assertTrue(startedPage().endsWith("/game_gift/card/list/game_id/1001?sdk=3"));
        clickInPopup("ll_float_task");
        assertTrue(startedPage().endsWith("/api/taskSystem.php?do=taskList"));

        // Dropping near the bottom asks whether to hide the menu: the other button keeps it,
        // confirm removes it from the window manager.
        drag(menu, 40, 100, width / 2, height - 20);
        click(latestDialog(), "btn_main_dialog_other");
        assertNotNull("kept after 取消", floatMenu());
        drag(menu, 40, 100, width / 2, height - 20);
        click(latestDialog(), "btn_main_dialog_confirm");
        assertNull("hidden after 隐藏", floatMenu());
    }

    @Test
    public void userCentreBindsPhoneVerifiesRealNameChangesPasswordAndLogsOut() {
        start();
        String name = registerAndLogin("oldpass1");
        Dialog centre = openUserCentre();
        assertEquals(name, text(centre, "tv_username"));

        String phone = newPhone();
        // Masks digits four to seven: 13901234567 is shown as 139****4567.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        click(centre, "rl_user_safe_setting");
        bindPhone(latestDialog(), phone);
        assertEquals(masked, text(centre, "txt_user_safe_setting_next"));
        // The row is disabled once a phone is bound.
        assertFalse(view(centre, "rl_user_safe_setting").isEnabled());

        click(centre, "rl_identity_verification");
        Dialog realName = latestDialog();
        type(realName, "et_name", "张三");
        type(realName, "et_id_card", "11010119900307001X");
        click(realName, "btn_identity_verification");
        waitFor("the real-name check", () -> !realName.isShowing());
        assertEquals("已认证", text(centre, "txt_rl_identity_verification_next"));

        click(centre, "rl_change_password");
        Dialog modify = latestDialog();
        type(modify, "et_old_password", "oldpass1");
        type(modify, "et_password", "newpass2");
        type(modify, "et_password_again", "newpass2");
        click(modify, "btn_modify_password");
        // A successful password change logs the user out, closing both dialogs and the float menu.
        waitFor("the logout after the change", () -> logouts == 1);
        assertFalse(modify.isShowing() || centre.isShowing());
        assertNull(floatMenu());

        // The old password gives no result any more, the new one logs in.
        assertNull(login(name, "oldpass1"));
        assertEquals(1, login(name, "newpass2").getStatus());
        // the login answer carries what the server keeps
        assertEquals(masked, XPreferenceUtil.getPreference(game, "phone", ""));
        // The id card comes back with all but its first three and last four characters masked: 18
        // characters become 3 + 11 stars + 4.
        assertEquals("110***********001X", XPreferenceUtil.getPreference(game, "id_card", ""));

        centre = openUserCentre();
        click(centre, "txt_exit");
        // Exit is the second logout, after the one from the password change.
        assertEquals(2, logouts);
        assertFalse(centre.isShowing());
        assertNull(floatMenu());
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void userCentreRefusesWrongOldPasswordSmsCodeAndIdCard() {
        start();
        String name = registerAndLogin("oldpass1");
        Dialog centre = openUserCentre();

        click(centre, "rl_change_password");
        Dialog modify = latestDialog();
        type(modify, "et_old_password", "oldpass1");
        type(modify, "et_password", "oldpass1");
        type(modify, "et_password_again", "oldpass1");
        click(modify, "btn_modify_password");
        // A new password equal to the old one is refused without a request, so the toast is read
        // at once; the wrong old password needs the server and is waited for.
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(modify, "et_old_password", "wrongpass");
        type(modify, "et_password", "newpass2");
        type(modify, "et_password_again", "newpass2");
        click(modify, "btn_modify_password");
        waitForToast("原密码错误");
        assertTrue(modify.isShowing() && centre.isShowing());
        modify.dismiss();

        click(centre, "rl_user_safe_setting");
        Dialog bind = latestDialog();
        type(bind, "et_phone", newPhone());
        click(bind, "btn_code");
        // Picks a code that differs from the one the server issued, whatever it was.
        type(bind, "et_code", "000000".equals(server.lastCode()) ? "111111" : "000000");
        click(bind, "btn_binding_phone");
        waitForToast("验证码错误");
        assertTrue(bind.isShowing() && view(centre, "rl_user_safe_setting").isEnabled());
        bind.dismiss();

        click(centre, "rl_identity_verification");
        Dialog realName = latestDialog();
        type(realName, "et_name", "张三");
        type(realName, "et_id_card", "12345");
        click(realName, "btn_identity_verification");
        // Five digits fail the format check; the dialog stays open and the centre's row stays
        // enabled.
        waitForToast("姓名或身份证号码格式不正确");
        assertTrue(realName.isShowing() && view(centre, "rl_identity_verification").isEnabled());

        // None of the refusals logged the user out, and the old password still works.
        assertEquals(0, logouts);
        assertEquals(1, login(name, "oldpass1").getStatus());
    }

    /** The float menu on the game's window, or null. */
    private static FloatLayout floatMenu() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View v : windows.getViews()) {
            if (v instanceof FloatLayout) {
                return (FloatLayout) v;
            }
        }
        return null;
    }

    /** How far the button's half-hide animation moves a 100 px wide button (negative: to the left). */
    private static float halfHideShift(FloatLayout menu) {
        Animation animation = menu.getView().getAnimation();
        // No running animation means the icon is not half-hidden, reported as 0.
        if (animation == null) {
            return 0;
        }
        // Initializing with 100 px sizes turns relative translations into pixels; evaluating at
        // the animation's duration gives its final offset, read from the matrix's X translation.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(animation.getDuration(), t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags the menu from (x, y) in it to the screen point (toX, toY), then lets it slide to its edge. */
    private static void drag(View menu, float x, float y, float toX, float toY) {
        touch(menu, MotionEvent.ACTION_DOWN, x, y);
        touch(menu, MotionEvent.ACTION_MOVE, toX, toY);
        touch(menu, MotionEvent.ACTION_UP, toX, toY);
        // 600 ms lets the slide to the nearest edge finish before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void tap(View menu) {
        touch(menu, MotionEvent.ACTION_DOWN, 10, 10);
        touch(menu, MotionEvent.ACTION_UP, 10, 10);
        idle();
    }

    private Dialog openUserCentre() {
        // Opens the menu, then its account entry, and fails unless the latest dialog is the user
        // centre.
        tap(floatMenu());
        clickInPopup("ll_float_account");
        assertTrue(latestDialog() instanceof UserCenterDialog);
        return latestDialog();
    }

    private String startedPage() {
        // Takes only the next started intent, so each menu entry is checked right after it is
        // clicked.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }
}
