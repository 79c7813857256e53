/*
 * Checks the SDK's update flow and its notice banner against the stub server. offerUpdate rewrites
 * the served config to offer the update, forced or not, before the game launches; the launch then
 * shows the update dialog or, for a package already begun, installs without asking. assertInstalls
 * waits for the install intent and compares the downloaded file byte for byte with updateBytes,
 * the content the server serves. FileProvider's cached roots are cleared before each test and the
 * config is restored after it. The notice test steps the main looper by exact times to catch the
 * banner's delay, then works its link and close controls.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The update (dialog, download with resume, install through the FileProvider) and the notice marquee. */
public class UpdateAndNoticeTest extends SdkTestBase {

    /**
     * 256 KiB, 262144 bytes: the length of the full package the server serves and the length
     * assertInstalls expects.
     */
    private static final int UPDATE_SIZE = 256 * 1024;
    private final List<LoginResult> logins = new ArrayList<>();

    /** FileProvider keeps each authority's roots for the process, but Robolectric gives each test new storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static sCache map; clearing it makes the next lookup
        // parse each authority again against this test's directories, so content URIs point into
        // the new download folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void restoreConfig() throws Exception {
        Files.copy(new File("stubs/server/platform/config.json").toPath(), serverConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void offerUpdate(int updateSwitch) throws Exception {
        // Literal text replaces that only take effect if the stub file has exactly these strings;
        // switch 1 gives the forced update and 0 the optional one.
        Files.write(serverConfig.toPath(), new String(Files.readAllBytes(serverConfig.toPath()), StandardCharsets.UTF_8)
                .replace("\"download_url\": \"\"", "\"download_url\": \"/update/sp_update.apk\"")
                .replace("\"update_switch\": 0", "\"update_switch\": " + updateSwitch).getBytes(StandardCharsets.UTF_8));
    }

    private static File download(String name) {
        // download("") is the Download folder itself, which one test creates with mkdirs.
        return new File(Environment.getExternalStorageDirectory() + "/Download", name);
    }

    /** The update file the server serves: byte i = (i * 31 + 7) & 0xff. */
    private static byte[] updateBytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The byte cast keeps the low eight bits, the same as & 0xff: i = 9 gives 286, stored
            // as 30.
            bytes[i] = (byte) (i * 31 + 7);
        }
        return bytes;
    }

    private static Intent waitForStarted(Activity game, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor("a started activity", () -> {
            // Each poll drains the started-activity queue and keeps only the first wanted intent;
            // the others are dropped for good.
            for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void assertInstalls(Activity game) throws Exception {
        Intent install = waitForStarted(game, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The install must view an APK through a content URI of the SDK's FileProvider authority
        // with read permission granted, since the installer reads the file from another process.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sp.sdk.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(updateBytes(UPDATE_SIZE), Files.readAllBytes(download("sp_update.apk").toPath()));
    }

    private static Dialog waitForDialogWith(String tip) {
        // Matches the tip text, not just any showing dialog, because the update prompt and the
        // prompt after it both use the tv_main_dialog_tip view.
        waitFor("the dialog \"" + tip + "\"", () -> latestDialog() != null && latestDialog().isShowing()
                && tip.equals(((TextView) view(latestDialog(), "tv_main_dialog_tip")).getText().toString()));
        return latestDialog();
    }

    @Test
    public void forcedUpdateFromConfigAndLogin() throws Exception {
        offerUpdate(1);
        Activity game = launchGame();
        Dialog update = waitForDialogWith("发现新版本,是否安装?");
        // A forced update hides the second button, leaving no way to decline.
        assertEquals(View.GONE, view(update, "btn_main_dialog_other").getVisibility());
        // Down and up are both sent because a dialog handles back on the up event.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not skip a forced update", update.isShowing());

        // While the forced update is pending, login answers 404 through the callback and opens no
        // login dialog.
        MainController.getInstance().login(logins::add);
        idle();
        assertEquals(404, logins.get(0).getStatus());
        assertEquals("游戏版本过低需要更新才能游玩", logins.get(0).getMsg());
        assertTrue(update.isShowing());
        assertTrue("no login dialog", latestDialog() == update);

        click(update, "btn_main_dialog_confirm");
        // Confirming the update brings a second prompt; only confirming that one starts the
        // download.
        click(waitForDialogWith("当前为使用数据流量,是否安装?"), "btn_main_dialog_confirm");
        assertInstalls(game);
        // The progress dialog is dismissed by the time the install starts, so it is looked for
        // among all dialogs ever shown.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MainLoadingDialog).findFirst().orElse(null);
        assertNotNull("the download progress", progress);
        assertTrue(((TextView) view(progress, "tv_loding_tip")).getText().toString().startsWith("下载中"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void resumesAPartialDownloadAndDropsAnOlderOne() throws Exception {
        // An optional update, so the test can show that a package already begun skips any dialog.
        offerUpdate(0);
        download("").mkdirs();
        File older = download("sp_update_old.apk");
        Files.write(older.toPath(), new byte[]{1, 2, 3});
        // The stored last download URL names a different file, which marks the older package to be
        // deleted.
        XPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "last_download_url", "http://127.0.0.1/update/sp_update_old.apk");
        byte[] partial = updateBytes(100000);
        // The formula puts 72 at index 99999; zeroing it means the final file matches only if that
        // byte is fetched again, so appending from byte 100000 would fail assertInstalls.
        partial[partial.length - 1] = 0;
        Files.write(download("sp_update.apk").toPath(), partial);

        Activity game = launchGame();
        assertInstalls(game);
        assertFalse("the older package is deleted", older.exists());
        assertTrue("no dialog for a package already begun", ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void noticeMarquee() {
        Activity game = launchGame();
        registerAndLogin("secret123");
        String session = (String) XPreferenceUtil.getPreference(game, "sessionId", "");

        Notice notice = new Gson().fromJson("{\"time\":3,\"notice\":\"今晚八点停服维护\",\"link\":\"http://127.0.0.1/notice?id=7\",\"status\":1}", Notice.class);
        MasterAPI.getInstance().showScrollText(notice);
        // With the notice time of 3, no banner is attached at 2900 ms and one is after another 200
        // ms, at 3100 ms.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull("not before the notice time", banner(game));
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(200));
        View banner = banner(game);
        assertNotNull("the banner over the game", banner);
        assertEquals("今晚八点停服维护", ((TextView) banner.findViewById(XResourceUtil.getId(game, "auto_scroll_text"))).getText().toString());

        View content = banner.findViewById(XResourceUtil.getId(game, "goto_webview"));
        assertTrue(content.performClick());
        Intent page = waitForStarted(game, i -> i.getComponent() != null
                && SPWebviewActivity.class.getName().equals(i.getComponent().getClassName()));
        // The stored session id is appended to the link as a second query parameter.
        assertEquals("http://127.0.0.1/notice?id=7&session_id=" + session, page.getStringExtra("url"));

        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(banner.findViewById(XResourceUtil.getId(game, "close_marquee")).performClick());
        // Close hides the scrolling content, checked on the same view instance that was clicked.
        assertEquals(View.GONE, content.getVisibility());
    }

    private static View banner(Activity game) {
        // Looks through every view the shadow window manager holds and returns the one containing
        // the scroll text, whatever its root class.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(XResourceUtil.getId(game, "auto_scroll_text")) != null) {
                return v;
            }
        }
        return null;
    }
}
