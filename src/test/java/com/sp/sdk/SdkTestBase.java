/*
 * Base for Robolectric tests that run the example game against a PlatformServer. The server starts
 * once per test class on the port named in SDK_URL and is fed a temporary copy of the server
 * config, which subclasses may rewrite. A test calls launchGame first: it clears the SDK config,
 * grants every permission request and waits for a fresh config. The login helpers then drive the
 * SDK's dialogs by id name through view, type and click. Server answers arrive on other threads,
 * so waitFor keeps running the main looper until a condition holds or ten seconds pass.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.view.FloatWindowManager;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Runs the example game against the platform server stand-in, and drives the SDK's views as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Counter appended by newName, so names made within the same millisecond still differ inside
     * one JVM.
     */
    private static int seq;
    protected static PlatformServer server;
    /**
     * Temporary copy handed to the server. Tests that edit it must copy the stub back afterwards,
     * because every later test class and test reads it.
     */
    protected static File serverConfig;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() throws Exception {
        // Copying first means edits made by tests never reach the stub under stubs/.
        serverConfig = File.createTempFile("config", ".json");
        Files.copy(new File("stubs/server/platform/config.json").toPath(), serverConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/plugin_config.properties")) {
            settings.load(in);
        }
        // Only the port of SDK_URL is used, so the SDK's requests to that URL reach this local
        // server.
        server = PlatformServer.start(new URL(settings.getProperty("SDK_URL")).getPort(), serverConfig);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Starts the game, allows each permission the SDK asks for, and waits for the SDK's init answer. */
    protected GameActivity launchGame() {
        // Clearing the config lets the wait below tell a freshly fetched config from one left
        // behind by an earlier test in the same JVM.
        MasterAPI.getInstance().setConfigInfo(null);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        Object answered = null;
        // Each answer may make the game ask again, so the loop keeps answering. It stops once the
        // last request is the very object answered in the round before. If the game asked for
        // nothing, the last request is null and the loop never runs.
        while (shadowOf(game).getLastRequestedPermission() != answered) {
            answered = shadowOf(game).getLastRequestedPermission();
            int requestCode = shadowOf(game).getLastRequestedPermission().requestCode;
            // The shadow application grants all three permissions, so permission checks agree with
            // the answer. The answer always carries three GRANTED results, whatever was actually
            // asked.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            game.onRequestPermissionsResult(requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        waitFor("the server config", () -> MasterAPI.getInstance().getConfigInfo() != null);
        // The float menu kept by FloatWindowManager would otherwise carry over from the previous
        // test into this one.
        FloatWindowManager.getInstance(game).clearInstance(); // a new process has no float menu yet
        return game;
    }

    protected static String newName() {
        // For example, a clock ending in 123456 ms with seq at 3 gives "t123456n3".
        return "t" + System.currentTimeMillis() % 1000000 + "n" + seq++;
    }

    /** Registers a new account in SPRegister, then logs in with it on the login dialog it returns to. */
    protected String registerAndLogin(String password) {
        // A one-element array lets the callback lambda store the answer while the variable stays
        // effectively final.
        LoginResult[] result = new LoginResult[1];
        MainController.getInstance().login(r -> result[0] = r);
        // Runs the main looper so the login dialog posted by login() is showing before it is read.
        idle();
        click(latestDialog(), "txt_register");
        Dialog register = latestDialog();
        String name = newName();
        type(register, "et_register_username", name);
        type(register, "et_register_password", password);
        click(register, "btn_register_register");
        // Registering replaces the register dialog with a new login dialog. The wait needs a
        // dialog that is both different and showing.
        waitFor("the login dialog again", () -> latestDialog() != register && latestDialog().isShowing());
        // Status 1 is the successful login the game's callback receives; a refusal would give null
        // from submit and fail here.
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

    private LoginResult submit(Dialog login, String name, String password, LoginResult[] result) {
        click(login, "tv_change_account"); // stops the auto-login countdown
        type(login, "et_login_username", name);
        type(login, "et_login_password", password);
        // The toast count is taken before the click, so a refusal shows up as a larger count even
        // when earlier toasts exist.
        int toasts = ShadowToast.shownToastCount();
        click(login, "btn_login_login");
        waitFor("the login answer", () -> result[0] != null || ShadowToast.shownToastCount() > toasts);
        // On a refusal the dialog is dismissed so it is not left open for the steps that follow.
        if (result[0] == null) {
            login.dismiss();
        }
        return result[0];
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten second deadline. The assertion names what was awaited, so a hung server call fails
        // with a readable message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling each round runs the callbacks that worker threads post to the main looper.
            // The 20 ms sleep gives those threads time to progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T view(Dialog dialog, String idName) {
        // The id is looked up by its resource name. A layout without that view fails the assertion
        // with the name as its message.
        T view = dialog.findViewById(XResourceUtil.getId(dialog.getContext(), idName));
        assertNotNull(idName, view);
        return view;
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        T view = activity.findViewById(XResourceUtil.getId(activity, idName));
        assertNotNull(idName, view);
        return view;
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static void click(Dialog dialog, String idName) {
        // performClick returns false when the view has no click listener, which fails the test.
        // The idle afterwards runs whatever the click posted.
        assertTrue(idName, view(dialog, idName).performClick());
        idle();
    }
}
