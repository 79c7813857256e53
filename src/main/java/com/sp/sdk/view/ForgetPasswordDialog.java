/*
 * Resets a forgotten password in three server steps sent through AccountJsHandler. Tapping the
 * code button posts step 0 with the username and the answer to a captcha image; if that passes,
 * requestCode posts step 1 to send a verification code and starts a 60-second countdown on the
 * button. Submitting posts step 2 with the code and the new password. The captcha image is fetched
 * over HTTP and passed to a Handler created in processLogic, which switches between the image and
 * a text label. A failed step 0 or step 1 reloads the captcha. On success the saved password for
 * that username is cleared and the login page is notified by broadcast.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.Callback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.Response;
import com.sp.sdk.logic.AccountJsHandler;
import com.sp.sdk.logic.JsonCallback;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *
 *   密码找回界面
 *
 */
public class ForgetPasswordDialog extends BaseDialog {

	private Context context;
	private ImageView captchaImage;
	private TextView codeButton, answerLabel, titleView, contactServiceView;
	private Button submitButton;
	private ImageView backView;
	private EditText accountInput, answerInput, codeInput, passwordInput,
			passwordAgainInput;
	private Handler handler;
	/**
	 * username is set in onClick before each request and read again by requestCode, so step 1 goes
	 * out for the same account that passed step 0; captcha holds the typed image answer.
	 */
	private String username, captcha;
	private AccountJsHandler requestHelper;

	public ForgetPasswordDialog(Context context) {
		super(context, true);
		this.context = context;
		// The context must be an Activity because it is cast here for AccountJsHandler; any other
		// Context throws ClassCastException in the constructor.
		requestHelper = new AccountJsHandler(((Activity) this.context));
	}

	/**
	 * 
	 *   加载验证码图片
	 * 
	 */
	private void loadCaptcha() {

		// Both callbacks post to handler, so loadCaptcha needs handler to be set already;
		// processLogic assigns it before the first call. Message what 1 carries the image bytes
		// and what 2 signals a network failure.
		OkHttp.getInstance(context).get(UrlConfig.captchaPath,
				new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);

						e.printStackTrace();
					}

					@Override
					public void onResponse(Call call, Response response) {
						// An unsuccessful response, or a body that fails to read, posts nothing,
						// so whichever of image or label was showing stays as it is.
						if (response.isSuccessful()) {
							byte[] bytes = null;
							try {
								bytes = response.body().bytes();

								Message msg = handler.obtainMessage();
								msg.obj = bytes;
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * 
	 *   请求手机验证码
	 * 
	 */
	private void requestCode() {

		// The button stays disabled while step 1 is in flight and during the countdown, so a code
		// cannot be requested twice; the failure branch enables it again.
		if (codeButton.isEnabled()) {
			codeButton.setEnabled(false);
		}
		JSONObject object = new JSONObject();
		try {
			object.put("username", username);
			object.put("step", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestHelper.submitPhoneStep(object, new JsonCallback<com.sp.sdk.entity.Response>() {
			@Override
			public void onParsedResult(String json, com.sp.sdk.entity.Response response) {
				if (response.getStatus() == 0) {
					ToastUtils.toastShort(context, "验证码发送成功，请注意查收");

					// Counts 60000 ms in 1000 ms ticks; with 59000 ms left the label reads 59s,
					// and onFinish restores the button's normal text and enables it.
					new CountDownTimer(60000, 1000) {

						@Override
						public void onFinish() {
							codeButton.setEnabled(true);
							codeButton.setText(getContext().getString(
									XResourceUtil.getStringId(getContext(),
											"btn_validatecode")));
						}

						@Override
						public void onTick(long millisUntilFinished) {
							codeButton.setText(millisUntilFinished / 1000 + "s");
						}
					}.start();

				} else {
					// A rejected step 1 fetches a new captcha, so the user must answer a fresh
					// image before trying again, and the server's message is shown.
					loadCaptcha();
					codeButton.setEnabled(true);
					ToastUtils.toastLong(context, response.getMsg());
				}
			}
		});
	}

	@Override
	protected void setListener() {
		captchaImage.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		answerLabel.setOnClickListener(this);
		captchaImage.setOnClickListener(this);
		contactServiceView.setOnClickListener(this);
	}

	@Override
	protected void findViewById() {
		accountInput = (EditText) findViewById(XResourceUtil.getId(getContext(),
				"et_account"));
		answerInput = (EditText) findViewById(XResourceUtil.getId(getContext(),
				"et_answer"));
		codeInput = (EditText) findViewById(XResourceUtil.getId(getContext(),
				"et_code"));
		passwordInput = (EditText) findViewById(XResourceUtil.getId(getContext(),
				"et_password"));
		passwordAgainInput = (EditText) findViewById(XResourceUtil.getId(getContext(),
				"et_password_again"));
		captchaImage = (ImageView) findViewById(XResourceUtil.getId(getContext(),
				"img_answer"));
		answerLabel = (TextView) findViewById(XResourceUtil.getId(getContext(),
				"tv_answer"));
		titleView = (TextView) findViewById(XResourceUtil.getId(getContext(),
				"tv_title"));
		contactServiceView = (TextView) findViewById(XResourceUtil.getId
				(getContext(), "tv_contact_service"));
		codeButton = (TextView) findViewById(XResourceUtil.getId(getContext(),
				"btn_code"));
		submitButton = (Button) findViewById(XResourceUtil.getId(getContext(),
				"btn_forget_password"));
		backView = (ImageView) findViewById(XResourceUtil.getId(getContext(),
				"iv_back"));
		titleView.setText(context.getString(XResourceUtil.getStringId(context,
				"sp_forget_password")));

	}

	@Override
	protected void processLogic() {

		// A Handler built without a Looper delivers messages on the thread that creates it, so the
		// bitmap and visibility changes run there and not inside the HTTP callbacks.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					byte[] bytes = (byte[]) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
					captchaImage.setImageBitmap(bitmap);
					captchaImage.setVisibility(View.VISIBLE);
					answerLabel.setVisibility(View.GONE);
					break;
				// After a failed fetch the image is hidden and the label shown; tapping either the
				// image or the label calls loadCaptcha again through onClick.
				case 2:
					answerLabel.setVisibility(View.VISIBLE);
					captchaImage.setVisibility(View.GONE);
					break;
				}
			}
		};

		loadCaptcha();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		} else if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {

			// Both fields are read again on every tap, and the empty checks stop the flow before
			// any network call is made.
			username = accountInput.getText().toString();
			captcha = answerInput.getText().toString();

			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastShort(context, "请输入您的账号");
			} else if (TextUtils.isEmpty(captcha)) {
				ToastUtils.toastShort(context, "您还没输入图片中的答案");
			} else {
				JSONObject object = new JSONObject();
				try {
					object.put("captcha", captcha);
					object.put("username", username);
					object.put("step", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestHelper.submitPhoneStep(object,
						new JsonCallback<com.sp.sdk.entity.Response>() {
							@Override
							public void onParsedResult(String json,
									com.sp.sdk.entity.Response response) {

								// Only status 0 leads on to requestCode; any other status replaces
								// the captcha and shows the server's message.
								if (response.getStatus() == 0) {
									requestCode();
								} else {
									loadCaptcha();
									ToastUtils.toastLong(context,
											response.getMsg());
								}
							}
						});
			}

		} else if (v.getId() == XResourceUtil.getId(getContext(),
				"btn_forget_password")) {
			String code = codeInput.getText().toString();
			String password = passwordInput.getText().toString();
			String passwordAgain = passwordAgainInput.getText().toString();
			username = accountInput.getText().toString();
			// Checks run in this order and stop at the first failure: username, code, new
			// password, and then an exact match of the two password fields.
			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastShort(context, "请输入您的账号");
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.toastShort(context, "您还没输入验证码");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.toastShort(context, context.getString(XResourceUtil.getStringId(context, "sp_new_password")));
			} else if (!password.equals(passwordAgain)) {
				ToastUtils.toastLong(context, "两次密码不一致");
			} else {

				JSONObject object = new JSONObject();
				try {
					object.put("username", username);
					object.put("step", "2");
					object.put("code", code);
					object.put("password", password);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				requestHelper.submitPhoneCode(object, new ParamsGenerate(
						context), new JsonCallback<com.sp.sdk.entity.Response>() {
					@Override
					public void onParsedResult(String json, com.sp.sdk.entity.Response response) {

						// On status 0 the stored account for this username, if there is one, has
						// its password blanked and is saved again. A com.sp.loginpage broadcast
						// with Native set to register is then sent and the dialog closes. The
						// server message toast below runs for every status.
						if (response.getStatus() == 0) {

							ToastUtils.toastShort(context, "密码修改成功");
							Account account = CommonUtil
									.getLoginAccount(username);
							if (account != null) {
								account.setPassword("");
								CommonUtil.saveLoginAccount(account);
								Intent intent = new Intent();
								// 发送广播
								intent.setAction("com.sp.loginpage");
								intent.putExtra("Native", "register");
								getContext().sendBroadcast(intent);
							}
							dismiss();

						}
						ToastUtils.toastLong(context, response.getMsg());
					}
				});
			}
		} else if (v.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
			loadCaptcha();
		} else if (v.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
			loadCaptcha();
		} else if (v.getId() == XResourceUtil.getId(getContext(),
				"tv_contact_service")) {
			CustomerDialog d = new CustomerDialog(context);
			d.show();
		}
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_forget_password");
	}

}
