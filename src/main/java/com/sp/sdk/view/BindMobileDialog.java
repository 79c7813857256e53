/*
 * Binds a phone number to the account in two requests to the account handler: step 1 sends the
 * number to get a verification code, and step 2 sends the number with the code. The send-code view
 * is disabled while that request or the 60-second countdown runs, and it is restored when the
 * countdown ends or the request fails. After a successful bind the number is masked, stored under
 * phone in preferences and broadcast with type bd_phone to com.sp.userpage listeners before the
 * dialog closes, and the server message is toasted on every response.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.JsonCallback;
import com.sp.sdk.logic.AccountJsHandler;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class BindMobileDialog extends BaseDialog {

    private EditText phoneField;
    private EditText codeField;
    private TextView sendCodeView;
    private Button bindButton;
    private ImageView backImage;
    private TextView titleView;
    private Context context;


    /**
     * The context must be an Activity, since onClick casts it to build the AccountJsHandler.
     */
    public BindMobileDialog(Context context) {
        super(context, true);
        this.context = context;
    }

    @Override
    protected void findViewById() {
        phoneField = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_phone"));
        codeField = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_code"));
        sendCodeView = (TextView) findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        bindButton = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_binding_phone"));
        backImage = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        titleView = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        titleView.setText("账号安全方式");
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_binding_phone");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        backImage.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new handler is built on every click, including back, and both request callbacks below
        // use it.
        final AccountJsHandler accountJsHandler = new AccountJsHandler((Activity) context);
        // The id checks are separate if statements rather than a chain, so after dismissing, a
        // back click still runs the remaining checks.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            // Trimmed, so a number of only spaces counts as empty and returns before anything is
            // disabled or sent.
            final String phone = phoneField.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
                return;
            }
            // Disabled before the request so that further taps do nothing while the send is
            // pending.
            if (sendCodeView.isEnabled()) {
                sendCodeView.setEnabled(false);
            }

            JSONObject json = new JSONObject();
            try {
                json.put("binding_phone", phone);
                json.put("step", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The send-code view stays disabled until this callback either starts the countdown or
            // restores the view.
            accountJsHandler.bindPhone(json, new JsonCallback<Response>() {

                @Override
                public void onParsedResult(String result, Response response) {
                    if (response.getStatus() == 0) {
                        ToastUtils.toastShort(context, "验证码发送成功，请注意查收");
                        // Counts down 60,000 ms in 1,000 ms ticks; with 45,300 ms left the label
                        // reads 45s, because integer division drops the fraction.
                        new CountDownTimer(1000 * 60, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                sendCodeView.setText((millisUntilFinished / 1000) + "s");
                            }

                            @Override
                            public void onFinish() {
                                // Re-enables the view and restores its label from the string
                                // resource btn_validatecode so that a new code can be requested.
                                sendCodeView.setEnabled(true);
                                sendCodeView.setText(getContext().getString(
                                        XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                            }
                        }.start();
                    } else {
                        // On failure the view is restored at once, with no countdown, and the
                        // server's reason is shown.
                        sendCodeView.setEnabled(true);
                        sendCodeView.setText(getContext().getString(
                                XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                        ToastUtils.toastLong(context, response.getMsg());
                    }

                }
            });

        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_binding_phone")) {
            final String phone = phoneField.getText().toString().trim();
            String code = codeField.getText().toString().trim();
            // The phone is checked before the code; if either is empty a prompt shows and no
            // request is sent.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(getContext(), "请输入手机号");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShort(getContext(), "请输入验证码");
            } else {
                // Step 2 sends the same binding_phone key as step 1, plus the code the user
                // received.
                JSONObject json = new JSONObject();
                try {
                    json.put("binding_phone", phone);
                    json.put("binding_code", code);
                    json.put("step", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                accountJsHandler.bindPhone(json, new JsonCallback<Response>() {
                    @Override
                    public void onParsedResult(String result, Response response) {
                        if (response.getStatus()==0){
                            // Keeps the first three characters and everything from index 7,
                            // replacing indices 3 to 6: 13812345678 becomes 138****5678, so the
                            // number needs at least seven characters.
                            String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                            // The preference and the broadcast both get only the masked form,
                            // while the full number went only into the request.
                            XPreferenceUtil.savePreference(context,"phone",maskedPhone);
                            //绑定成功需要广播通知mainPage
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("phone", maskedPhone);
                            intent.putExtra("type", "bd_phone");
                            context.sendBroadcast(intent);
                            dismiss();
                        }
                        // Toasted on success and failure alike.
                        ToastUtils.toastLong(context,response.getMsg());
                    }
                });
            }
        }
    }



}
