/*
 * Changes the logged-in user's password after checking the three inputs locally, then sends the
 * old and new passwords through AccountJsHandler. processLogic sets the title. For an account
 * whose username is the device IMEI and whose saved password is the second half of that IMEI,
 * processLogic also fills in and hides the old password field. On success the dialog closes and a
 * broadcast tells the user page to dismiss.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.AccountJsHandler;
import com.sp.sdk.logic.JsonCallback;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *
 *   修改密码界面
 *
 */
public class ModifyPasswordDialog extends BaseDialog {

	private Context context;
	private ImageView backView;
	private TextView titleView;
	private Button submitButton;
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private View oldPasswordDivider;

	public ModifyPasswordDialog(Context context) {
		super(context, true);
		this.context = context;
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
		backView = (ImageView) findViewById(XResourceUtil.getId(getContext(),
				"iv_back"));
		titleView = (TextView) findViewById(XResourceUtil.getId(getContext(),
				"tv_title"));
		submitButton = (Button) findViewById(XResourceUtil.getId(getContext(),
				"btn_modify_password"));
		newPasswordInput = (EditText) findViewById(XResourceUtil.getId(
				getContext(), "et_password"));
		confirmPasswordInput = (EditText) findViewById(XResourceUtil.getId(
				getContext(), "et_password_again"));
		oldPasswordInput = (EditText) findViewById(XResourceUtil.getId(
				getContext(), "et_old_password"));
		oldPasswordDivider = findViewById(XResourceUtil.getId(getContext(),
				"v_old_password"));
	}

	@Override
	protected void processLogic() {
		titleView.setText(context.getString(XResourceUtil.getStringId(context,
				"txt_modifypwd")));

		// This step expects getImei to return a non-null value and a saved login account to exist
		// for the current username, because both are used directly.
		String imei = XDeviceManager.getInstance().getImei(context);
		String password = CommonUtil.getLoginAccount(
				MasterAPI.getInstance().getUsername()).getPassword();
		// substring starts at length / 2, so a 15-character IMEI starts at index 7 and keeps its
		// last 8 characters.
		String imeiHalf = imei.substring(imei.length() / 2);
		if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(password)
				&& MasterAPI.getInstance().getUsername().equals(imei)
				&& imeiHalf.equals(password)) {
			// The field is hidden but still holds the old password, so the empty check in onClick
			// passes and this value is sent as old_password.
			oldPasswordInput.setVisibility(View.GONE);
			oldPasswordInput.setText(imeiHalf);
			oldPasswordDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		}
		if (v.getId() == XResourceUtil.getId(getContext(),
				"btn_modify_password")) {
			String oldPassword = oldPasswordInput.getText().toString();
			String password = newPasswordInput.getText().toString();
			String passwordAgain = confirmPasswordInput.getText().toString();
			// Checks stop at the first failure: old password present, new password present, both
			// new fields equal, and the new password different from the old one.
			if (TextUtils.isEmpty(oldPassword)) {
				ToastUtils.toastLong(context, context
						.getString(XResourceUtil.getStringId(context,
								"sp_old_password")));
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.toastLong(context, context
						.getString(XResourceUtil.getStringId(context,
								"sp_new_password")));
			} else if (!password.equals(passwordAgain)) {
				ToastUtils.toastLong(context, "两次密码不一致");
			} else if (oldPassword.equals(password)) {
				ToastUtils.toastLong(context, "新密码不能与旧密码相同");
			} else {
				// A new helper is built on each submit, and the context must be an Activity for
				// this cast.
				AccountJsHandler helper = new AccountJsHandler(
						(Activity) context);

				JSONObject object = new JSONObject();
				try {
					object.put("old_password", oldPassword);
					object.put("password", password);
					helper.changePassword(object, new JsonCallback<Response>() {
						@Override
						public void onParsedResult(String json,
								Response response) {

							// Only status 0 closes the dialog and sends com.sp.userpage with type
							// dismiss; the server message is shown for every status.
							if (response.getStatus() == 0) {
								dismiss();
								Intent intent = new Intent();
								// 发送广播
								intent.setAction("com.sp.userpage");
								intent.putExtra("type", "dismiss");
								context.sendBroadcast(intent);
							}
							ToastUtils.toastLong(context, response.getMsg());
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void loadLayout() {
		setContentView("sp_modify_password");
	}

}
