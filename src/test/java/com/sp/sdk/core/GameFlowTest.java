/*
 * End-to-end tests of the SDK's main flow, played through the example game: permission-gated init,
 * config fetch, entering the game, pay, logout, exit and the float menu's shake. Results are read
 * from what the game printed (the last TextView of its layout), from the SPSDK log tag, from
 * toasts and from started intents. Most tests call launchGame first, and registerAndLogin before
 * anything that needs a session. Tests that change shared statics or files (UrlConfig.configPath,
 * the server config, the login-system file) put them back in finally blocks.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.logic.SdkApiClient;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.FloatLayout;
import com.sp.sdk.view.FloatWindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Initialising, entering the game, logging out and exiting, played through the example game. */
public class GameFlowTest extends SdkTestBase {

    private static final String PASSWORD = "secret123";
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Test
    public void initAnswers404WhileAPermissionIsRefusedAndCompletesOnceGranted() throws Exception {
        // isRunSplash is private, so reflection clears it for this test.
        Field splashShown = MainController.class.getDeclaredField("isRunSplash");
        splashShown.setAccessible(true);
        splashShown.set(MainController.getInstance(), false); // a new game process: the splash shows once per process
        // Starting from an empty ConfigInfo means the later wait on gm_phone passes only once the
        // server's config has replaced it.
        MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The first request is code 107 for READ_PHONE_STATE. A denial makes init answer 404, and
        // the game prints that answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(107, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        game.onRequestPermissionsResult(107, asked.requestedPermissions, new int[]{DENIED});
        assertTrue(printed(game), printed(game).endsWith("init: code 404, 无法初始化SDK,请在设置里启用读取手机权限\n"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting 107 moves on to request 102 for storage. Denying 102 gives a second 404 about
        // auto-login.
        game.onRequestPermissionsResult(107, asked.requestedPermissions, new int[]{GRANTED});
        asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        game.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{DENIED, DENIED});
        assertTrue(printed(game).endsWith("init: code 404, 无法自动登陆,若要自动登陆请在设置中开启读写权限\n"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // With both storage permissions granted, init answers code 1.
        game.onRequestPermissionsResult(102, asked.requestedPermissions, new int[]{GRANTED, GRANTED});
        idle();
        assertTrue(printed(game).endsWith("init: code 1, 渠道初始化成功\n"));
        // data_active is set to true in the preferences once the activation report succeeds.
        waitFor("the activation report", () -> XPreferenceUtil.getPreference(game, "data_active", false));
        waitFor("the server's config", () -> "400-000-0000".equals(MasterAPI.getInstance().getConfigInfo().getGm_phone()));

        // The splash is started with the image name and orientation 1, the game's portrait.
        Intent splash = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("sp_splash_img", splash.getStringExtra("splashImgName"));
        assertEquals(1, splash.getIntExtra("orientation", -1)); // the game's portrait
        // A MsgBroadcastReceiver must be registered for "com.sp.msg", which is how SDK messages
        // become toasts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof MsgBroadcastReceiver && w.intentFilter.hasAction("com.sp.msg")));
    }

    @Test
    public void aConfigAnswerWithoutItsConfigKeepsTheOneHad() {
        GameActivity game = launchGame();
        ConfigInfo had = MasterAPI.getInstance().getConfigInfo();
        String path = UrlConfig.configPath;
        UrlConfig.configPath = "/sdk/none"; // the server refuses it: a status and a message, no config
        try {
            // No callback signals the refused answer, so waitFor is used only to run the looper
            // for one second.
            new SdkApiClient().fetchConfig(game);
            long end = System.currentTimeMillis() + 1000;
            waitFor("the answer", () -> System.currentTimeMillis() > end);
        } finally {
            UrlConfig.configPath = path;
        }
        // Identity, not equality: the refused answer must leave the same config object in place.
        assertSame(had, MasterAPI.getInstance().getConfigInfo());
    }

    @Test
    public void enterGameReportsTheRoleAndGivesTheWebPayItsServer() throws Exception {
        GameActivity game = launchGame();
        MasterAPI.getInstance().setGameData(null); // this process has not entered the game yet
        registerAndLogin(PASSWORD);
        // Drains the splash and other started activities, so the next read sees only what pay
        // starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the splash and the like
        }

        // Paying before entering the game shows a toast with error 1001 and starts no page.
        game.payButton.performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("[错误码: 1001]"));
        assertNull(shadowOf(game).getNextStartedActivity());

        game.enterButton.performClick(); // type 1, server 1, role 剑客
        // logged returns the first matching SPSDK line, or null while none exists.
        waitFor("the enter-game report", () -> logged("进入游戏已记录") != null);
        assertTrue(logged("进入游戏已记录").contains("\"role\":\"剑客\""));

        game.payButton.performClick();
        idle();
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), pay.getComponent().getClassName());
        // postData's data is a two-element array. Elements 1 and 0 are passed to
        // AESEncryptor.decrypt with the SDK's key, and the decrypted order's params carry the
        // server as _sid.
        JSONArray sealed = new JSONArray(new JSONObject(pay.getStringExtra("postData")).getString("data"));
        JSONObject order = new JSONObject(AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), sealed.getString(1), sealed.getString(0)));
        // _sid is "1", the server given by the enter button.
        assertEquals("1", order.getJSONObject("params").getString("_sid"));
    }

    @Test
    public void onlyDataTypes1And2SetTheServerThatAPayOrderNeeds() {
        GameActivity game = launchGame();
        registerAndLogin(PASSWORD);
        GameData data = new GameData();
        data.setServerid("9");
        data.setRoleName("法师");
        data.setLevel("30");
        PayOrder[] order = new PayOrder[1];

        // Data type 3 leaves the server unset, so the order is refused with 1001 and the callback
        // never runs.
        MainController.getInstance().setGameData(data, 3);
        MasterAPI.getInstance().reqPayOrder("6", "x", "p1", "钻石", o -> order[0] = o);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("[错误码: 1001]"));
        assertNull(order[0]);

        // Type 2 sets the server, and the order then returns with status 7.
        MainController.getInstance().setGameData(data, 2);
        MasterAPI.getInstance().reqPayOrder("6", "x", "p1", "钻石", o -> order[0] = o);
        waitFor("the pay order", () -> order[0] != null);
        assertEquals(7, order[0].getStatus());
        waitFor("the enter-game report", () -> logged("进入游戏已记录") != null);
        // Over the whole test, exactly one SPSDK line contains 进入游戏.
        assertEquals(1, ShadowLog.getLogsForTag("SPSDK").stream().filter(l -> l.msg.contains("进入游戏")).count());
    }

    @Test
    public void logoutTellsTheGameEndsTheSessionAndRemovesTheFloatMenu() {
        GameActivity game = launchGame();
        String player = registerAndLogin(PASSWORD);
        // The session id the login stored in the preferences, compared below with the one issued
        // after logging out.
        String firstSession = (String) XPreferenceUtil.getPreference(game, "sessionId", "");
        assertTrue(floatMenuShown(game));

        game.logoutButton.performClick();
        idle();
        // Logout prints "logout" in the game and removes the float menu from the window manager.
        assertTrue(printed(game).endsWith("logout\n"));
        assertFalse(floatMenuShown(game));

        LoginResult again = login(player, PASSWORD);
        assertEquals(1, again.getStatus());
        // Logging in again after logout must yield a new session id.
        assertNotEquals("the session cookie went with the logout", firstSession, again.getSession_id());
    }

    @Test
    public void exitDialogKeepPlayingAnswers404AndLeavingAnswers1() {
        GameActivity game = launchGame();
        // The exit dialog is opened three times and closed with a different button each time.
        // Cancel and the other button answer 404 and the game goes on; confirm answers 1.
        for (String button : new String[]{"btn_main_dialog_cancel", "btn_main_dialog_other", "btn_main_dialog_confirm"}) {
            game.exitButton.performClick();
            idle();
            Dialog dialog = latestDialog();
            assertTrue(dialog.isShowing());
            click(dialog, button);
            assertFalse(button, dialog.isShowing());
        }
        // Keeps only the printed lines that start with "exit:", in the order they were printed.
        List<String> answers = Arrays.stream(printed(game).split("\n")).filter(l -> l.startsWith("exit:")).collect(Collectors.toList());
        assertEquals(Arrays.asList("exit: code 404, 继续游戏", "exit: code 404, 继续游戏", "exit: code 1, 游戏正在退出"), answers);
    }

    /** A game built with SDK_CHANNEL=1 whose player the channel logged in (login system 0) exits through the channel. */
    @Test
    public void exitGoesToTheChannelWhenTheChannelLoggedThePlayerIn() throws Exception {
        byte[] config = Files.readAllBytes(serverConfig.toPath());
        // The login-system file's contents are saved and the file deleted, so the wait below
        // passes only once the SDK writes it again from the server.
        File loginSys = new File(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json");
        byte[] savedLoginSys = loginSys.exists() ? Files.readAllBytes(loginSys.toPath()) : null;
        loginSys.delete();
        // login_swift is set to 0 in the config text before launch; it is restored with the rest
        // of the config in the finally.
        Files.write(serverConfig.toPath(), new String(config, StandardCharsets.UTF_8)
                .replace("\"login_swift\": \"1\"", "\"login_swift\": \"0\"").getBytes(StandardCharsets.UTF_8));
        try {
            GameActivity game = launchGame();
            waitFor("the login system from the server", loginSys::exists);
            // SDK_CHANNEL is set only after the launch. Request 107 is then answered again as
            // granted, followed by an idle, before the exit is tried.
            MainSDK.getGameConfig().put("SDK_CHANNEL", "1");
            game.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{GRANTED});
            idle();
            // The last dialog shown before exit. If it is unchanged afterwards, the channel exit
            // opened no exit dialog.
            Dialog before = latestDialog();

            game.exitButton.performClick();
            idle();
            assertTrue(printed(game).endsWith("exit: code 1, 渠道退出\n"));
            assertSame("no exit dialog", before, latestDialog());
        } finally {
            // The config and the login-system file are restored even when an assertion fails. A
            // file that did not exist before is deleted.
            Files.write(serverConfig.toPath(), config);
            if (savedLoginSys != null) {
                Files.write(loginSys.toPath(), savedLoginSys);
            } else {
                loginSys.delete();
            }
        }
    }

    @Test
    public void aShakeShowsTheHiddenFloatMenuAgain() {
        GameActivity game = launchGame();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before registerAndLogin, so it already exists when the float
        // menu appears.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        registerAndLogin(PASSWORD);
        FloatWindowManager.getInstance(game).hide();
        assertFalse(floatMenuShown(game));

        // A reading of gravity alone (0, 0, 9.8) must not show the menu. After 60 ms of clock
        // time, a strong reading (25, -20, 30) shows it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        assertFalse("holding still is no shake", floatMenuShown(game));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, -20f, 30f}).build());
        idle();
        assertTrue(floatMenuShown(game));
    }

    /** What the example game printed from the SDK's callbacks. */
    private static String printed(GameActivity game) {
        // The game's layout is the first child of the content frame. Its last child is the
        // TextView that collects the SDK's answers.
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static boolean floatMenuShown(GameActivity game) {
        // The menu counts as shown while a FloatLayout is among the views added to the game's
        // window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        return windows.getViews().stream().anyMatch(v -> v instanceof FloatLayout);
    }

    /** The SDK's log line holding the text, or null. */
    private static String logged(String text) {
        return ShadowLog.getLogsForTag("SPSDK").stream().map(l -> l.msg).filter(m -> m.contains(text)).findFirst().orElse(null);
    }
}
