package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/** Logging in with the SDK's own dialog (SPLogin). */
public class LoginDialogTest extends AccountFlows {

    @Test
    public void accountAndPasswordLoginReachesTheGame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freshGame();
        SPLogin login = openLogin();
        String name = register(login);
        click(login, "btn_login_login");

        LoginResult result = waitForResult();
        assertEquals(1, result.getStatus());
        assertEquals(name, result.getUsername());
        assertFalse(result.getSession_id().isEmpty());
        assertFalse(result.getToken().isEmpty());
        assertTrue(result.getTimestamp() > 0);
        assertFalse(login.isShowing());
        Account saved = CommonUtil.getLastLoginAccount();
        assertEquals(name, saved.getUserName());
        assertEquals(PASSWORD, saved.getPassword());
        assertTrue("accounts kept in the game's own storage", game.getDatabasePath(CommonUtil.DB_NAME + ".db").exists());
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        assertTrue("float menu shown", windows.getViews().stream().anyMatch(v -> v instanceof FloatLayout));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        freshGame();
        SPLogin login = openLogin();
        register(login);
        type(login, "et_login_password", "wrong999");
        click(login, "btn_login_login");

        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void lastAccountLogsInAfterTheCountdown() {
        freshGame();
        SPLogin login = openLogin();
        String name = register(login);
        click(login, "btn_login_login");
        waitForResult();
        results.clear();

        SPLogin again = openLogin();
        assertEquals(View.VISIBLE, view(again, "rl_auto_login").getVisibility());
        assertTrue(text(again, "tv_auto_login_username").startsWith(name));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginResult result = waitForResult();
        assertEquals(1, result.getStatus());
        assertEquals(name, result.getUsername());
    }

    @Test
    public void dropDownPicksAndDeletesSavedAccounts() throws Exception {
        freshGame();
        CommonUtil.saveLoginAccount(game, "older01", "pw1111", "");
        Thread.sleep(5);
        CommonUtil.saveLoginAccount(game, "newer02", "pw2222", "");
        SPLogin login = openLogin();
        assertEquals("newer02", text(login, "et_login_username"));

        ListView list = openDropDown(login);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("older01", text(login, "et_login_username"));

        list = openDropDown(login);
        int row = ((Account) list.getItemAtPosition(0)).getUserName().equals("newer02") ? 0 : 1;
        assertTrue(list.getChildAt(row).findViewById(XResourceUtil.getId(game, "img_multiaccount_delete")).performClick());
        idle();
        click(latestDialog(), "btn_main_dialog_confirm");
        assertEquals(0, CommonUtil.getLoginAccount("newer02").getStatus());
        assertEquals("older01", CommonUtil.getLastLoginAccount().getUserName());
        assertEquals("older01", text(login, "et_login_username"));
    }

    private ListView openDropDown(SPLogin login) {
        click(login, "img_login_more");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof MultiAccountPopupWindow && popup.isShowing());
        ListView list = popup.getContentView().findViewById(XResourceUtil.getId(game, "cs_lv_miltiaccount"));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void phoneNumberAndSmsCodeLogIn() {
        freshGame();
        SPLogin login = openLogin();
        click(login, "txt_login_phone");
        type(login, "et_login_phone", "13800138000");
        click(login, "bt_send_verification_code");
        waitFor("the code countdown", () -> !view(login, "bt_send_verification_code").isEnabled());

        type(login, "et_verification_code", "0000".equals(server.lastCode()) ? "1111" : "0000");
        click(login, "btn_login_phone");
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码错误"));
        assertTrue(results.isEmpty());

        type(login, "et_verification_code", server.lastCode());
        click(login, "btn_login_phone");
        LoginResult result = waitForResult();
        assertEquals(1, result.getStatus());
        assertEquals("13800138000", result.getUsername());
        waitFor("the dialog to close", () -> !login.isShowing());
        assertNotNull(CommonUtil.getLoginAccount("13800138000"));
    }

    @Test
    public void quickRegisterFillsANewAccountOnlyOnce() {
        freshGame();
        SPLogin login = openLogin();
        click(login, "quick_register");
        waitFor("the new account", () -> CommonUtil.getLastLoginAccount() != null);
        idle();
        String name = CommonUtil.getLastLoginAccount().getUserName();
        assertEquals(name, text(login, "et_login_username"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册成功"));

        click(login, "quick_register");
        assertEquals("您已有账号,请直接登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CommonUtil.getNotDeleteAccounts().size());
        click(login, "btn_login_login");
        assertEquals(name, waitForResult().getUsername());
    }

    @Test
    public void quickRegisterWithTheDeviceIdGivesAPasswordNotTakenFromIt() {
        freshGame();
        String deviceId = "86" + System.nanoTime() % 10000000000000L;
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        click(openLogin(), "quick_register");
        waitFor("the new account", () -> CommonUtil.getLastLoginAccount() != null);
        assertEquals(deviceId, CommonUtil.getLastLoginAccount().getUserName());
        assertFalse(deviceId.endsWith(CommonUtil.getLastLoginAccount().getPassword()));
    }

    @Test
    public void otherLoginFallsBackToTheChannel() throws Exception {
        freshGame();
        String loginSys = FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json";
        byte[] before = Files.readAllBytes(Paths.get(loginSys));
        try {
            MainSDK.getSdkBaseConfig().put("SDK_QUICK_LOGIN", "QQ");
            SPLogin login = openLogin();
            assertEquals(View.VISIBLE, view(login, "tv_ohter_login").getVisibility());
            click(login, "tv_ohter_login");
            LoginResult result = waitForResult();
            assertEquals(404, result.getStatus());
            assertEquals("渠道没有登录", result.getMsg());
            assertFalse(login.isShowing());
        } finally {
            Files.write(Paths.get(loginSys), before);
        }
    }

    @Test
    public void backCancels() {
        freshGame();
        SPLogin login = openLogin();
        click(login, "back_main");
        LoginResult result = waitForResult();
        assertEquals(404, result.getStatus());
        assertEquals("用户取消登陆", result.getMsg());
        assertFalse(login.isShowing());
    }

    @Test
    public void serverConfigGatesBindPhoneThenRealName() throws Exception {
        byte[] config = Files.readAllBytes(serverConfig.toPath());
        try {
            gate(config, "\"bind_cellphone\": \"1\"", BindMobileDialog.class);
            gate(config, "\"adult_verify\": \"1\"", AccSecurityDialog.class);
        } finally {
            Files.write(serverConfig.toPath(), config);
        }
    }

    private void gate(byte[] config, String setting, Class<? extends Dialog> gateDialog) throws Exception {
        String changed = new String(config, "UTF-8").replace(setting.replace("1", "0"), setting);
        Files.write(serverConfig.toPath(), changed.getBytes("UTF-8"));
        results.clear();
        freshGame();
        SPLogin login = openLogin();
        register(login);
        click(login, "btn_login_login");
        waitFor(gateDialog.getSimpleName(), () -> gateDialog.isInstance(latestDialog()) && latestDialog().isShowing());
        assertTrue(results.isEmpty());
        assertTrue(login.isShowing());
    }
}
