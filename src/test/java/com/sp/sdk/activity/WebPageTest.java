/*
 * Tests the H5 login page and the "spsdk" JavaScript bridge that SPWebviewActivity installs.
 * launchWithH5Login rewrites the server config's native flag to 0 and installs a WebView package,
 * after which the game's login opens the page instead of the native dialog. openLoginPage picks
 * the started intent and builds the activity itself, since Robolectric does not start it. callPage
 * acts as the page's script: it calls wv_data on the bridge and polls for the JavaScript callback
 * the SDK evaluates. After each test, restoreConfig puts back nativeStatus and the config file.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sp.sdk.SdkTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.logic.JsBridge;
import com.sp.sdk.logic.UrlConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The H5 login page (config native 0) and its "spsdk" bridge to AccountJsHandler and back. */
public class WebPageTest extends SdkTestBase {

    /**
     * Every LoginResult the game's login callback received, in order. Tests check its size to tell
     * an answer from silence.
     */
    private final List<LoginResult> logins = new ArrayList<>();
    private Activity game;

    @After
    public void restoreConfig() throws Exception {
        MasterAPI.getInstance().nativeStatus = 1; // the next game's login must not find this one's H5 choice
        Files.copy(new File("stubs/server/platform/config.json").toPath(), serverConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Starts the game on a device with the WebView package, with the server asking for the H5 login. */
    private void launchWithH5Login() throws Exception {
        // The replace only works if the stub holds exactly "\"native\": \"1\"". With other spacing
        // the config stays unchanged and openLoginPage finds no page.
        Files.write(serverConfig.toPath(), new String(Files.readAllBytes(serverConfig.toPath()), StandardCharsets.UTF_8)
                .replace("\"native\": \"1\"", "\"native\": \"0\"").getBytes(StandardCharsets.UTF_8));
        // A package named com.google.android.webview is installed in the shadow package manager,
        // so the device appears to have the WebView package.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        // The old config is kept so the wait can compare identity and accept only a config object
        // fetched after this launch.
        ConfigInfo before = MasterAPI.getInstance().getConfigInfo();
        game = launchGame();
        waitFor("the config", () -> MasterAPI.getInstance().getConfigInfo() != before);
    }

    /** The game's login opens the H5 login page; returns that page, started. */
    private ActivityController<SPWebviewActivity> openLoginPage() {
        MainController.getInstance().login(logins::add);
        Intent started = null;
        // Drains every started activity and keeps the last one aimed at SPWebviewActivity,
        // skipping others such as the splash.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SPWebviewActivity.class.getName())) {
                started = i;
            }
        }
        assertNotNull("the H5 login page", started);
        // No shown dialog proves the login went to the page and not to the native dialog.
        assertTrue("no native login dialog", ShadowDialog.getShownDialogs().isEmpty());
        return Robolectric.buildActivity(SPWebviewActivity.class, started).setup();
    }

    private static ShadowWebView web(Activity page) {
        // The page's WebView is the first child of the activity's content frame.
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** What the page's script calls: spsdk.wv_data(json), then waits for its function to be called back. */
    private static String callPage(Activity page, String json, String function) {
        ((JsBridge) web(page).getJavascriptInterface("spsdk")).wv_data(json);
        // String.valueOf turns a missing evaluation into "null", which never matches, so the wait
        // keeps polling.
        waitFor(function, () -> String.valueOf(web(page).getLastEvaluatedJavascript()).startsWith(function + "("));
        return web(page).getLastEvaluatedJavascript();
    }

    @Test
    public void h5LoginThroughThePage() throws Exception {
        launchWithH5Login();
        ActivityController<SPWebviewActivity> first = openLoginPage();
        // The login page loads UrlConfig.loginSdk3Path.
        assertEquals(UrlConfig.loginSdk3Path, web(first.get()).getLastLoadedUrl());
        ((JsBridge) web(first.get()).getJavascriptInterface("spsdk")).wv_back();
        idle();
        assertTrue(first.get().isFinishing());
        assertEquals(404, logins.get(0).getStatus());
        assertEquals("用户取消登陆", logins.get(0).getMsg());
        first.pause().stop().destroy();

        ActivityController<SPWebviewActivity> page = openLoginPage();
        // nanoTime modulo 10^9 gives up to nine digits, so each run registers a new user.
        String user = "h5" + System.nanoTime() % 1000000000L;
        // Type 8 registers the user; the page's onRegister callback must mention the new name.
        String registered = callPage(page.get(), "{\"type\":8,\"method_name\":\"onRegister\",\"username\":\"" + user
                + "\",\"password\":\"secret123\"}", "onRegister");
        assertTrue(registered, registered.contains(user));
        // Type 6 logs in. The page's answer must carry the same session id and token that the game
        // receives as its second login result.
        String answer = callPage(page.get(), "{\"type\":6,\"method_name\":\"onLogin\",\"username\":\"" + user
                + "\",\"password\":\"secret123\"}", "onLogin");
        waitFor("the game's login answer", () -> logins.size() == 2);
        LoginResult login = logins.get(1);
        assertEquals(1, login.getStatus());
        assertEquals(user, login.getUsername());
        assertTrue(answer, answer.contains(login.getSession_id()) && answer.contains(login.getToken()));

        ((JsBridge) web(page.get()).getJavascriptInterface("spsdk")).wv_close();
        idle();
        assertTrue(page.get().isFinishing());
        assertEquals("closing is no answer to the game", 2, logins.size());
        page.pause().stop().destroy();
    }

    @Test
    public void refusedH5LoginAnswersOnlyThePage() throws Exception {
        launchWithH5Login();
        ActivityController<SPWebviewActivity> page = openLoginPage();
        // An unknown user makes the server refuse the login. Only the page hears of it, and it
        // stays open.
        String answer = callPage(page.get(), "{\"type\":6,\"method_name\":\"onLogin\",\"username\":\"nobody"
                + System.nanoTime() + "\",\"password\":\"x\"}", "onLogin");
        assertTrue(answer, answer.contains("账号不存在"));
        idle();
        assertTrue(logins.isEmpty());
        assertTrue(!page.get().isFinishing());
        page.pause().stop().destroy();
    }

    @Test
    public void everyDataTypeIsAnsweredOnThePage() {
        launchGame();
        registerAndLogin("secret123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SPWebviewActivity.class)
                .putExtra("url", UrlConfig.userCenterPath).putExtra("tag", "spsdk");
        ActivityController<SPWebviewActivity> page = Robolectric.buildActivity(SPWebviewActivity.class, open).setup();
        // Every data type from 1 to 13 must call its own callback with more than an empty string.
        // For type 3 the answer must be longer than cb3(""), which is 7 characters.
        for (int type = 1; type <= 13; type++) {
            String answer = callPage(page.get(), "{\"type\":" + type + ",\"method_name\":\"cb" + type + "\"}", "cb" + type);
            assertTrue(answer, answer.length() > ("cb" + type + "(\"\")").length());
        }

        String host = UrlConfig.hostUrl;
        // Types 3 and 1 then fail to reach any server.
        UrlConfig.hostUrl = "http://127.0.0.1:1/"; // nothing answers there
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        try {
            JsBridge bridge = (JsBridge) web(page.get()).getJavascriptInterface("spsdk");
            bridge.wv_data("{\"type\":3,\"method_name\":\"onPassword\"}");
            bridge.wv_data("{\"type\":1,\"method_name\":\"onCaptcha\"}");
            // Failures arrive as broadcasts with type h5_result. Only those sent after the before
            // mark are counted.
            waitFor("both failures", () -> sent.subList(before, sent.size()).stream()
                    .filter(i -> "h5_result".equals(i.getStringExtra("type"))).count() == 2);
        } finally {
            // Restored in finally so later tests reach the real server even if the wait timed out.
            UrlConfig.hostUrl = host;
        }
        assertTrue("the password page's own function is told", sent.subList(before, sent.size()).stream()
                .anyMatch(i -> "onPassword".equals(i.getStringExtra("methodName"))));
        page.pause().stop().destroy();
    }
}
