/*
 * Hosts one WebView page whose URL, title, bridge name, optional POST data and login flag come
 * from the launching Intent. The page calls the SDK through a JsBridge object, and the SDK answers
 * with "action_js_callback_result" broadcasts. JsCallbackReceiver turns each broadcast into a
 * JavaScript call, a reload, a toast, a cookie flush or finishing the Activity. File picks go out
 * through startActivityForResult, pass through MasterAPI, and return as a file_select broadcast
 * that completes the stored chooser callback. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.logic.JsBridge;
import com.sp.sdk.utils.ToastUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK的网页容器：H5登录、用户中心、礼包、客服、网页支付等，页面通过JsBridge("spsdk")调用SDK，
 * 结果经 "action_js_callback_result" 广播回到页面
 */
public class SPWebviewActivity extends Activity {

    /**
     * This is the request code for the file chooser that the page opens.
     */
    public static final int FILE_CHOOSER_REQUEST = 51426;

    private WebView webView;
    /**
     * Taken from the isLogin extra; when it is true, leaving the first page with back reports a
     * cancelled login.
     */
    private boolean isLogin;
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until a file_select
     * broadcast delivers the pick. It is cleared afterwards, so the callback is answered at most
     * once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private JsCallbackReceiver jsCallbackReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String tag = intent.getStringExtra("tag");
        String postData = intent.getStringExtra("postData");
        isLogin = intent.getBooleanExtra("isLogin", false);

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // With no tag extra, the page reaches the bridge as window.spsdk.
        if (TextUtils.isEmpty(tag)) {
            tag = "spsdk";
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true tells WebView the chooser is handled here, so the stored callback
                // must later receive onReceiveValue.
                filePathCallback = callback;
                startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        webView.addJavascriptInterface(new JsBridge(this), tag);
        setContentView(webView);

        // The receiver is registered before the first load, so answers to calls the page makes
        // early are not missed.
        registerJsCallbackReceiver();

        if (postData != null) {
            // 网页支付：以表单方式POST data
            try {
                // Only the JSON's "data" field is sent, URL-encoded as the form body data=... For
                // example, {"data":"a b"} posts data=a+b, and a missing field posts data=. If
                // parsing or encoding fails, the error is printed and no page is loaded.
                String data = new JSONObject(postData).optString("data");
                webView.postUrl(url, ("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 交给SDK，由其广播 file_select
        MasterAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; only on the first page does it end the
        // Activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (isLogin) {
            // 与原生登录框返回一致：用户取消登录
            SPCallback<LoginResponse> loginCallback = MasterAPI.getInstance().getLoginCallback();
            if (loginCallback != null) {
                loginCallback.onFailure(202);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the WebView is destroyed, so no later broadcast can
        // reach callJs.
        unregisterReceiver(jsCallbackReceiver);
        webView.destroy();
        super.onDestroy();
    }

    private void registerJsCallbackReceiver() {
        jsCallbackReceiver = new JsCallbackReceiver();
        IntentFilter filter = new IntentFilter("action_js_callback_result");
        // On TIRAMISU and later, a runtime receiver must declare whether it is exported;
        // NOT_EXPORTED accepts only this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(jsCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(jsCallbackReceiver, filter);
        }
    }

    /**
     * 把结果交给页面的JS方法
     */
    private void callJs(String methodName, String resultStr) {
        // JSONObject.quote makes resultStr a JavaScript string literal, so a result of {"a":1}
        // becomes method("{\"a\":1}"). The method name is inserted as given, and the script's
        // return value is ignored.
        webView.evaluateJavascript(methodName + "(" + JSONObject.quote(resultStr) + ")", null);
    }

    private class JsCallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra picks one action, and unknown types are ignored. Both h5_result types
            // call the named page method with the result string.
            String type = intent.getStringExtra("type");
            if ("h5_result".equals(type) || "h5_result_register".equals(type)) {
                callJs(intent.getStringExtra("methodName"), intent.getStringExtra("resultStr"));
            } else if ("close_page".equals(type)) {
                finish();
            } else if ("back_page".equals(type)) {
                // This runs the same back logic as the key: go back in history, or report a
                // cancelled login and finish.
                onBackPressed();
            } else if ("cancel_play".equals(type)) {
                ToastUtils.toastShort(SPWebviewActivity.this, intent.getStringExtra("msg"));
                finish();
            } else if ("idcard_verify".equals(type)) {
                ToastUtils.toastShort(SPWebviewActivity.this, intent.getStringExtra("msg"));
            } else if ("wx_referer".equals(type)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", intent.getStringExtra("referer"));
                // Reloads the current URL with the Referer header taken from the broadcast.
                webView.loadUrl(webView.getUrl(), headers);
            } else if ("syncCookies".equals(type)) {
                CookieManager.getInstance().flush();
            } else if ("file_select".equals(type)) {
                // A file_select that arrives with no pending chooser is dropped. Otherwise,
                // parseResult turns the forwarded result code and Intent into the Uri array the
                // page receives.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(
                            intent.getIntExtra("resultCode", RESULT_CANCELED), (Intent) intent.getParcelableExtra("data")));
                    filePathCallback = null;
                }
            } else if ("tea_agent".equals(type)) {
                // The username and the registration outcome are passed on to the TeaAgent and
                // EventUtils analytics calls.
                TeaAgent.setUserUniqueID(intent.getStringExtra("username"));
            } else if ("tea_agent_register".equals(type)) {
                EventUtils.setRegister(intent.getStringExtra("regist_type"), intent.getBooleanExtra("is_success", false));
            }
        }
    }
}
