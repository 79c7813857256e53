/*
 * Shows a customer-service dialog that offers a phone line, a chat contact, a chat group, a web
 * form and an appeal page. Contact values are read from MasterAPI's config twice: once when
 * processLogic fills the labels, and again at click time, so each click uses the current config.
 * findViewById must fill the view fields before setListener and processLogic use them. An empty
 * contact value disables its row. Every outbound launch is wrapped in a try block, so a missing
 * handler app ends in a toast instead of an uncaught exception.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

public class CustomerDialog extends BaseDialog {

	private RelativeLayout qqLayout;

	private TextView callPhoneText;

	/**
	 * Used both for resource lookups and to start activities. callPhone casts it to Activity, so a
	 * phone call works only when the dialog was built from an Activity.
	 */
	protected Context context;

	private TextView webUrlText;

	private ImageView backImage;

	private TextView titleText;

	private Button contactButton;

	private TextView qqText;

	private RelativeLayout qqGroupLayout;

	private TextView qqGroupText;

	public CustomerDialog(Context context) {
		super(context, true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the fullscreen flags after the base onCreate, so the dialog window hides the status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 进群
	 * 
	 * @param key
	 *            即加群url中key后面的值
	 */
	public void joinQqGroup(String key) {
		// An empty key yields a toast instead of a launch. The group row is enabled by the group
		// display value in processLogic, not by this key, so the row can be clickable while the
		// key is empty.
		if (TextUtils.isEmpty(key)) {
			ToastUtils.toastLong(context, "暂时无法打开QQ群,请点击'联系客服'");
			return;
		}
		Intent intent = new Intent();
		// The key is appended as-is after the already-encoded prefix, forming the final k
		// parameter inside the nested url value.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		// startActivity throws when no installed app handles this scheme, and the catch turns that
		// into a toast.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.toastLong(context, "未安装手Q或安装的版本不支持");
		}
	}

	/**
	 * 打开QQ聊天
	 * 
	 * @param qq
	 */
	public void openQqChat(String qq) {
		// There is no empty check here. processLogic disables the row when the number is empty, so
		// a disabled row never reaches this call.
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.toastLong(context, "请检查是否安装QQ");
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNum
	 */
	public void callPhone(String phoneNum) {
		// 检测是否有该权限,如果没有则申请
		if (!PermissionUtils.cheackPermissionAndRequest((Activity) context,
				"android.permission.CALL_PHONE", 103)) {
			// When the check returns false, nothing is dialed on this tap. Request code 103
			// identifies the permission request to the activity.
			return;
		}
		try {
			// 直接拨打
			Intent i = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL dials directly rather than opening the dialer, which is why the
			// permission check above must pass first. Any launch failure lands in the catch.
			i.setData(Uri.parse("tel:" + phoneNum));
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.toastLong(context, "您的手机暂时无法拨打客服电话");
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void findViewById() {
		// Ids are resolved by name at run time, so the sp_customer_service layout must contain
		// every one of these names. Otherwise a field stays null and setListener throws when it
		// calls setOnClickListener on it.
		qqLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context,
				"rlayout_qq"));
		qqGroupLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context, "rlayout_qq_group"));
		callPhoneText = (TextView) findViewById(XResourceUtil.getId(context,
				"txt_callPhone"));
		webUrlText = (TextView) findViewById(XResourceUtil.getId(context,
				"txt_web_url"));
		backImage = (ImageView) findViewById(XResourceUtil.getId(context,
				"iv_back"));
		titleText = (TextView) findViewById(XResourceUtil.getId(context,
				"tv_title"));
		contactButton = (Button) findViewById(XResourceUtil.getId(context,
				"btn_contact"));
		qqText = (TextView) findViewById(XResourceUtil.getId(context,
				"txt_customer_service_qq"));
		qqGroupText = (TextView) findViewById(XResourceUtil.getId(context,
				"txt_customer_service_qq_group"));
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_customer_service");
		// The dialog can be cancelled with the back key but not by touching outside it, so users
		// leave through back or the back image.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void setListener() {
		callPhoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the phone from config again rather than from the label, because the label
				// holds a prefixed display string.
				callPhone(MasterAPI.getInstance().getConfigInfo().getGm_phone());
			}
		});
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openQqChat(MasterAPI.getInstance().getConfigInfo().getGm_qq());
			}
		});
		qqGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinQqGroup(MasterAPI.getInstance().getConfigInfo().getGm_qq_group_key());
			}
		});
		webUrlText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				try {
					// Opens a fixed form address in an external browser. The catch covers devices
					// with no app for ACTION_VIEW on http.
					Uri uri = Uri.parse("http://m.gamesdk.example/form/###");
					intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.toastShort(context,
							"您未安装浏览器,无法打开网页,请'联系客服'进行解决");
				}
			}
		});

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 申诉界面
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The appeal page address comes from the SDK base config map, not from the
				// per-game config used by the other contacts.
				String userServiceUrl = MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
				XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "sp_txt_appeal")), userServiceUrl, null);
			}
		});
	}

	@Override
	protected void processLogic() {
		titleText.setText(context.getString(XResourceUtil.getStringId(context,
				"sp_customer_service")));
		String phone = MasterAPI.getInstance().getConfigInfo().getGm_phone();
		// An empty value shows a placeholder and disables the row, so the click listener set in
		// setListener does not fire for it.
		if (TextUtils.isEmpty(phone)) {
			phone = "暂无";
			callPhoneText.setEnabled(false);
		}
		// Label format is the resource text, then " :", then the value; for example, a label L and
		// phone 12345 display as "L :12345".
		phone = context.getString(XResourceUtil.getStringId(context,
				"sp_phone_number"))
				+ " :" + phone;
		callPhoneText.setText(phone);
		String qq = MasterAPI.getInstance().getConfigInfo().getGm_qq();
		if (TextUtils.isEmpty(qq)) {
			qq = "暂无";
			qqLayout.setEnabled(false);
		}
		qq = context.getString(XResourceUtil
				.getStringId(context, "txt_server")) + "QQ :" + qq;
		qqText.setText(qq);
		String qqGroup = MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
		if (TextUtils.isEmpty(qqGroup)) {
			qqGroup = "暂无";
			qqGroupLayout.setEnabled(false);
		}
		qqGroup = context.getString(XResourceUtil
				.getStringId(context, "txt_server")) + "QQ群 :" + qqGroup;
		qqGroupText.setText(qqGroup);
	}
}
