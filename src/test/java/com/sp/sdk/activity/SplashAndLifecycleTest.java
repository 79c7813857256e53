/*
 * Tests how the SDK relays messages, activity lifecycle calls and activity results from the
 * example game, and how SplashActivity shows and closes. Each test starts through launchGame. The
 * lifecycle test replaces the channel with a recording proxy. The file chooser test filters the
 * application's broadcasts by action. The jrtt test switches a private static flag of MainSDK on
 * through reflection and switches it off in a finally block, so later tests see it off again.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages, lifecycle pass-through with the analytics, and the splash. */
public class SplashAndLifecycleTest extends SdkTestBase {

    @Test
    public void sdkMessagesShowAsToastsUntilTheGameIsDestroyed() {
        GameActivity game = launchGame();
        // The message is broadcast and shows as a toast once the main looper has run.
        XCommUtil.sendBroadcast(game, "服务器维护中,请稍后再试");
        idle();
        assertEquals("服务器维护中,请稍后再试", ShadowToast.getTextOfLatestToast());

        // After the game is destroyed, a second message must produce no toast, so the count stays
        // at the first one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        XCommUtil.sendBroadcast(game, "游戏已关闭");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachLifecycleCallReachesTheChannel() {
        GameActivity game = launchGame();
        List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for IChannelAPI and records each call by method name. Every
        // call must pass the game as its first argument.
        MainController.getInstance().setChannelAPI((IChannelAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IChannelAPI.class}, (proxy, method, args) -> {
                    // A call with a different first argument is recorded as, for example, "onPause
                    // (another activity)", which then fails the list comparison below.
                    calls.add(method.getName() + (args[0] == game ? "" : " (another activity)"));
                    return null;
                }));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

        instrumentation.callActivityOnPause(game);
        instrumentation.callActivityOnStop(game);
        instrumentation.callActivityOnRestart(game);
        instrumentation.callActivityOnStart(game);
        instrumentation.callActivityOnResume(game);
        instrumentation.callActivityOnNewIntent(game, new Intent("com.example.push"));
        // Request code 7 with null data only checks that the result is forwarded to the channel.
        shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
        game.onRequestPermissionsResult(9, new String[0], new int[0]);
        game.onBackPressed();
        instrumentation.callActivityOnDestroy(game);

        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult", "onRequestPermissionsResult", "onBackPressed", "onDestroy"), calls);
    }

    @Test
    public void fileChooserResultIsBroadcastToTheWebPage() {
        GameActivity game = launchGame();
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/1"));
        // Request code 1234 produces no page broadcast. Only 51426, used below, is relayed to the
        // page.
        shadowOf(game).callOnActivityResult(1234, Activity.RESULT_OK, picked);
        assertTrue(pageBroadcasts().isEmpty());

        shadowOf(game).callOnActivityResult(51426, Activity.RESULT_OK, picked);
        List<Intent> sent = pageBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("file_select", sent.get(0).getStringExtra("type"));
        assertEquals(Activity.RESULT_OK, sent.get(0).getIntExtra("resultCode", 0));
        // The broadcast carries the original result intent, so its Uri must match the picked one.
        assertEquals(picked.getData(), ((Intent) sent.get(0).getParcelableExtra("data")).getData());
    }

    @Test
    public void splashShowsItsImageInTheGivenOrientationThenCloses() {
        GameActivity game = launchGame();
        // Each pair holds the orientation passed as an extra and the requested orientation the
        // splash must set for it.
        int[][] orientations = {{Configuration.ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Configuration.ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] orientation : orientations) {
            Intent intent = new Intent(game, SplashActivity.class).putExtra("splashImgName", "sp_splash_img")
                    .putExtra("orientation", orientation[0]);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            assertEquals(orientation[1], splash.getRequestedOrientation());
            // The splash's whole content is a single ImageView, the first child of the content
            // frame.
            ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(XResourceUtil.getDrawableId(splash, "sp_splash_img"), shadowOf(image.getDrawable()).getCreatedFromResId());

            // Still open after 1.5 s but finishing after 2.5 s, so the splash closes itself
            // somewhere between those two times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(splash.isFinishing());
        }
    }

    /**
     * The shadow keeps every broadcast sent during the test, so only those with the page's action
     * are kept.
     */
    private static List<Intent> pageBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_js_callback_result".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void jrttChannelReportsPauseResumeAndThePayOnTheNextResume() throws Exception {
        // jrttStatus is private and static, so it is set through reflection and reset in the
        // finally below.
        Field jrtt = MainSDK.class.getDeclaredField("jrttStatus");
        jrtt.setAccessible(true);
        jrtt.set(null, 1); // as MainSDK.init sets it for an "sp_channel" holding "jrtt"
        try {
            GameActivity game = launchGame();
            registerAndLogin("secret123");
            game.enterButton.performClick();
            game.payButton.performClick();
            idle();
            // Clearing the log leaves only lines written by this pause and resume.
            ShadowLog.clear();
            MainController.getInstance().onPause(game);
            MainController.getInstance().onResume(game);
            // The pay made above is reported on the first resume after it, alongside the TeaAgent
            // pause and resume lines.
            waitFor("the pay report", () -> logged("SPSDK", "支付回调开始上报"));
            assertTrue(logged("TeaAgent", "onPause") && logged("TeaAgent", "onResume"));

            // A second resume must not report the same pay again.
            ShadowLog.clear();
            MainController.getInstance().onResume(game);
            idle();
            assertFalse("one report a pay", logged("SPSDK", "支付回调开始上报"));
        } finally {
            jrtt.set(null, 0);
        }
    }

    private static boolean logged(String tag, String text) {
        // Matches any message under the tag that contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
