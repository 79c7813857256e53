/*
 * Drives the SDK's pay and channel-login paths against the stub server and checks what reaches the
 * game: PayOrder callbacks collected in orders, toasts, and the web pay page the SDK starts. Most
 * tests launch the game, pass the channel login check, then set game data with enterGame, in that
 * order, since pay is refused without login or game data. startedWebPage drains the
 * started-activity queue, so it is called once before paying to discard earlier starts and again
 * afterwards to find the pay page, which postAsThePage then loads the way the page would.
 */
package com.sp.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sp.example.GameActivity;
import com.sp.sdk.SdkTestBase;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Pay (MainController.pay), the channel's pay order (MasterAPI.reqPayOrder) and login check (MasterAPI.verificationLogin). */
public class PayTest extends SdkTestBase {

    /**
     * Every PayOrder callback in arrival order, so the first answer is at index 0 and the second
     * at index 1.
     */
    private final List<PayOrder> orders = new ArrayList<>();

    @After
    public void restoreConfig() throws Exception {
        // Copies the stub config back over the served file after every test, because one test
        // rewrites its web_pay flag in place and the change would otherwise reach later tests.
        Files.copy(new File("stubs/server/platform/config.json").toPath(), serverConfig.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static LoginResult channelLogin(String cp) {
        // A one-element array lets the callback lambda store the result, since a captured local
        // must be effectively final; waitFor polls until the callback has filled it.
        LoginResult[] result = new LoginResult[1];
        MasterAPI.getInstance().verificationLogin(new CPParams(cp), r -> result[0] = r);
        waitFor("the login check", () -> result[0] != null);
        return result[0];
    }

    private static void enterGame() {
        GameData data = new GameData();
        data.setServerid("1");
        MainController.getInstance().setGameData(data, 1);
    }

    private static Intent startedWebPage(Activity game) {
        // Pops started intents until a web view activity turns up; every other intent popped on
        // the way is discarded, and null means the queue ran empty.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && SPWebviewActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** What the pay page shows once the web page POSTs the data it was started with. */
    private static String postAsThePage(Intent page) throws Exception {
        // The page's post data is JSON whose data field is sent on as a URL-encoded form field
        // named data to the url extra; setDoOutput turns the request into a POST.
        String data = new JSONObject(page.getStringExtra("postData")).getString("data");
        HttpURLConnection conn = (HttpURLConnection) new URL(page.getStringExtra("url")).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void channelLoginCheck() {
        launchGame();
        LoginResult first = channelLogin("spgame");
        assertEquals(first.getMsg(), 1, first.getStatus());
        assertTrue(first.getUsername(), first.getUsername().startsWith("spgame_"));
        assertFalse(first.getToken().isEmpty());
        assertEquals("the same channel data is the same player", first.getUsername(), channelLogin("spgame").getUsername());

        // A login check without channel data is refused with status 404 and error code 1 in the
        // message.
        LoginResult refused = channelLogin("");
        assertEquals(404, refused.getStatus());
        assertEquals("缺少渠道信息[错误码: 1]", refused.getMsg());
    }

    @Test
    public void webPayStartsThePayPageWithTheOrder() throws Exception {
        GameActivity game = launchGame();
        String user = channelLogin("spgame").getUsername();
        enterGame();
        // Drains intents started during launch, so the lookup after pay can only find the page pay
        // started.
        startedWebPage(game);

        MainController.getInstance().pay("6", "p1", "钻石", "order-1", orders::add);
        idle();
        // The callback has answered with status 7 before the page is posted, and the page shows
        // the amount "6" formatted as 6.0.
        assertEquals(7, orders.get(0).getStatus());
        Intent page = startedWebPage(game);
        String html = postAsThePage(page);
        assertTrue(html, html.contains("金额: ¥6.0") && html.contains("商品: 钻石") && html.contains("账号: " + user));
    }

    @Test
    public void payRefusedWithoutGameDataOrLogin() {
        GameActivity game = launchGame();
        channelLogin("spgame");
        // Game data is cleared on MasterAPI directly, so pay fails its game-data check first and
        // toasts error 1001.
        MasterAPI.getInstance().setGameData(null);
        MainController.getInstance().pay("6", "p1", "钻石", "order-1", orders::add);
        idle();
        assertEquals("无法获取游戏信息请确认已经进入游戏[错误码: 1001]", ShadowToast.getTextOfLatestToast());

        enterGame();
        // With game data back, logging out makes pay fail its login check instead, with error
        // 1003.
        MainController.getInstance().logout();
        MainController.getInstance().pay("6", "p1", "钻石", "order-1", orders::add);
        idle();
        assertEquals("您还没登陆,请登陆之后再支付[错误码: 1003]", ShadowToast.getTextOfLatestToast());
        // The queue was never drained in this test, so null proves no web view was started at
        // launch or by either refused pay.
        assertNull("no pay page", startedWebPage(game));
    }

    @Test
    public void channelPayOrder() {
        launchGame();
        channelLogin("spgame");
        enterGame();
        MasterAPI.getInstance().reqPayOrder("6", "ext-1", "p1", "钻石", orders::add);
        waitFor("the order", () -> orders.size() == 1);
        assertEquals(orders.get(0).getStatus(), 7, orders.get(0).getStatus());
        assertTrue(orders.get(0).getOrderid(), orders.get(0).getOrderid().startsWith("SP"));
        assertEquals("6.0", orders.get(0).getMoney());

        // An amount of 0 is refused by the server with 404, and the refusal still arrives through
        // the same callback as a PayOrder.
        MasterAPI.getInstance().reqPayOrder("0", "ext-2", "p1", "钻石", orders::add);
        waitFor("the refusal", () -> orders.size() == 2);
        assertEquals(404, orders.get(1).getStatus());
        assertEquals("支付金额不正确", orders.get(1).getMsg());
    }

    @Test
    public void channelPayOrderGoesToTheWebPayWhenTheServerSaysSo() throws Exception {
        // A literal text replace: it matches only the stub file's exact spacing, otherwise the
        // file is written back unchanged.
        Files.write(serverConfig.toPath(), new String(Files.readAllBytes(serverConfig.toPath()), StandardCharsets.UTF_8)
                .replace("\"web_pay\": false", "\"web_pay\": true").getBytes(StandardCharsets.UTF_8));
        GameActivity game = launchGame();
        String user = channelLogin("spgame").getUsername();
        enterGame();
        startedWebPage(game);
        MasterAPI.getInstance().reqPayOrder("6", "ext-1", "p1", "钻石", orders::add);
        Intent[] page = new Intent[1];
        waitFor("the pay page", () -> (page[0] = startedWebPage(game)) != null);
        String html = postAsThePage(page[0]);
        assertTrue(html, html.contains("金额: ¥6.0") && html.contains("账号: " + user));
        // With web_pay on, the order goes to the page and the game's callback is never called.
        assertTrue("the pay page answers, not the callback", orders.isEmpty());
    }

    @Test
    public void channelPayOrderErrors() {
        launchGame();
        MainController.getInstance().logout();
        MasterAPI.getInstance().reqPayOrder("6", "ext-1", "p1", "钻石", orders::add);
        // The toast is read straight after the call, so the logged-out refusal, error 1004, is
        // shown without waiting.
        assertEquals("[错误码: 1004]无法获取渠道信息,请确认是否登陆", ShadowToast.getTextOfLatestToast());

        channelLogin("spgame");
        MasterAPI.getInstance().reqPayOrder("6", "ext-1", "p1", "钻石", orders::add);
        // Logged in but without enterGame, the missing game data gives error 1001.
        assertEquals("[错误码: 1001]无法获取服务器信息,请重新登陆游戏", ShadowToast.getTextOfLatestToast());

        MasterAPI.getInstance().setGameParams(null);
        // With the game params cleared, the call shows error 1002 and then throws, so the toast is
        // checked after assertThrows.
        assertThrows(RuntimeException.class, () -> MasterAPI.getInstance().reqPayOrder("6", "e", "p1", "钻石", orders::add));
        assertEquals("[错误码: 1002]游戏未能正常初始化,请重启游戏", ShadowToast.getTextOfLatestToast());
        idle();
        // After idling, none of the three failures has queued a callback.
        assertTrue(orders.isEmpty());
    }
}
