/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface, linking a web page
 * to the hosting Activity. Most calls do no work of their own. They send an
 * "action_js_callback_result" broadcast whose "type" extra (idcard_verify, wx_referer,
 * syncCookies, back_page, cancel_play, close_page) tells receivers which event happened, and the
 * call's arguments go along as further extras. The clipboard and QQ calls act directly. wv_data
 * routes account operations to an AccountJsHandler that the constructor builds once for the same
 * Activity.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;

public class JsBridge {
	private Activity activity;
	private AccountJsHandler helper;
	private ClipboardManager clipboardManager;

	public JsBridge(Activity activity) {
		this.activity = activity;
		helper = new AccountJsHandler(activity);
	}

	@JavascriptInterface
	public void copy(String text) {
		// copy shows a fixed toast, while wv_clipboard below does the same and also appends the
		// copied text to the toast.
		Toast.makeText(activity, "已经复制在剪切板中了哦！", Toast.LENGTH_SHORT).show();
		clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

	@JavascriptInterface
	public boolean isSupportH5() {
		return MasterAPI.getInstance().isSupportH5();
	}
	
	@JavascriptInterface
	public void onVerifyResult(int status, String msg) {
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "idcard_verify");
		intent.putExtra("status", status);
		intent.putExtra("msg", msg);
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void setReferer(String referer) {
		// The referer is saved under the "referer" preference key as well as carried in the
		// broadcast extra.
		XPreferenceUtil.savePreference(activity, "referer", referer);
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "wx_referer");
		intent.putExtra("referer", referer);
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void startQQ(String qq) {
		try {
			// The qq argument is appended as the uin parameter of the chat URI without any
			// encoding.
			String url = "mqqwpa://im/chat?chat_type=wpa" + "&uin=" + qq;// uin是发送过去的qq号码
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.toastLong(activity, "QQ启动失败,请检查是否安装QQ");
		}
	}

	@JavascriptInterface
	public void syncCookies(int inputType) {
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "syncCookies");
		intent.putExtra("inputType", inputType);
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void wv_back() {
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "back_page");
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void wv_cancel_play(String msg) {
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "cancel_play");
		intent.putExtra("msg", msg);
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void wv_clipboard(String text) {
		Toast.makeText(activity, "已经复制在剪切板中了哦！" + text, Toast.LENGTH_SHORT)
				.show();
		clipboardManager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

	@JavascriptInterface
	public void wv_close() {
		Intent intent = new Intent();
		intent.setAction("action_js_callback_result");
		intent.putExtra("type", "close_page");
		activity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void wv_data(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// optInt gives 0 when "type" is missing or not numeric, which falls to default and
			// does nothing.
			int type = jo.optInt("type");
			// A new ParamsGenerate is built for every call and handed to the operations that take
			// one.
			ParamsGenerate genrate = new ParamsGenerate(activity);
			switch (type) {
			case 1:
				helper.sendCaptcha(jo, genrate);
				break;
			case 2:
				// Types 2 and 13 write a "step" value ("2" or "1") into the same JSON object
				// before passing it on, which is how the phone steps are told apart.
				jo.put("step", "2");
				helper.submitPhoneCode(jo, genrate, null);
				break;
			case 3:
				helper.changePassword(jo, null);
				break;
			case 4:
				helper.bindPhone(jo, null);
				break;
			case 5:
				helper.authenticateRealName(jo, null);
				break;
			case 6:
				helper.loginWithPassword(jo, genrate);
				break;
			case 7:
				helper.sendAccountList(jo);
				break;
			case 8:
				helper.registerAccount(jo, genrate);
				break;
			case 9:
				helper.deleteAccount(jo);
				break;
			case 10:
				helper.quickRegister(jo, genrate);
				break;
			case 11:
				helper.loginWithCaptcha(jo, genrate);
				break;
			case 12:
				helper.logout(jo);
				break;
			case 13:
				jo.put("step", "1");
				helper.submitPhoneStep(jo, null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
