/*
 * Dialog showing the current account, with rows to change the password, bind a phone, verify
 * identity, log out or close. The initial row state comes from saved preferences when views are
 * looked up; while the dialog is started, a broadcast receiver updates the same rows live or
 * dismisses the dialog. Each row that is already bound or verified is disabled, so its click
 * listener no longer fires.
 */
package com.sp.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

/**
 * 用户中心页面
 */
public class UserCenterDialog extends BaseDialog {

    private TextView usernameText;//用户名
    // 修改密码
    private RelativeLayout changePasswordLayout;
    // 用户验证
    private RelativeLayout userSafeSettingLayout;
    //实名认证
    private RelativeLayout identityVerificationLayout;
    // 退出当前账号
    private TextView exitText;

    // 用户验证
    private TextView safeSettingNextText;

    //实名认证
    private TextView identityNextText;

    //关闭按钮
    private ImageView closeImage;

    /**
     * Non-null only while registered, between onStart and onStop.
     */
    private UserPageReceiver userPageReceiver;


    /**
     * Kept for resource id lookups and as the parent context of the child dialogs opened from the
     * rows.
     */
    protected Context context;

    public UserCenterDialog(Context context) {
        super(context, true);
        this.context = context;
    }

    /**
     * The null check stops a second registration when onStart runs again before onStop.
     */
    private void registerUserPageReceiver() {
        if (userPageReceiver == null) {
            userPageReceiver = new UserPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.userpage");
            getContext().registerReceiver(userPageReceiver, filter);
        }
    }

    private void unregisterUserPageReceiver() {
        if (userPageReceiver != null) {
            getContext().unregisterReceiver(userPageReceiver);
            userPageReceiver = null;
        }
    }

    /**
     * Handles three "type" values: "idcard" marks identity as verified, "bd_phone" shows the new
     * phone number, and "dismiss" closes the dialog; any other type is ignored. Both update
     * branches also disable the row.
     */
    public class UserPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.sp.userpage")) {
                String type = intent.getStringExtra("type");//消息类型
                if ("idcard".equals(type)) {
                    identityNextText.setText("已认证");
                    if(identityVerificationLayout.isEnabled()){
                        identityVerificationLayout.setEnabled(false);
                    }
                } else if ("bd_phone".equals(type)) {
                    String phone = intent.getStringExtra("phone");
                    safeSettingNextText.setText(phone);
                    if(userSafeSettingLayout.isEnabled()){
                        userSafeSettingLayout.setEnabled(false);
                    }
                } else if ("dismiss".equals(type)) {
                    dismiss();
                }
            }
        }
    }

    @Override
    protected void findViewById() {
        changePasswordLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context, "rl_change_password"));
        userSafeSettingLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context, "rl_user_safe_setting"));
        identityVerificationLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context, "rl_identity_verification"));
        exitText = (TextView) findViewById(XResourceUtil.getId(context, "txt_exit"));

        safeSettingNextText = (TextView) findViewById(XResourceUtil.getId(context, "txt_user_safe_setting_next"));
        usernameText = (TextView) findViewById(XResourceUtil.getId(context, "tv_username"));
        identityNextText = (TextView) findViewById(XResourceUtil.getId(context, "txt_rl_identity_verification_next"));
        closeImage = (ImageView) findViewById(XResourceUtil.getId(context, "img_user_close"));


        // Both preferences default to an empty string, which is treated as not yet bound or
        // verified.
        String bind_phone = XPreferenceUtil.getPreference(context, "phone", "");
        String id_card = XPreferenceUtil.getPreference(context, "id_card", "");

        if (!TextUtils.isEmpty(bind_phone)) {
            safeSettingNextText.setText(bind_phone);
            if(userSafeSettingLayout.isEnabled()){
                userSafeSettingLayout.setEnabled(false);
            }
        }
        if (!TextUtils.isEmpty(id_card)) {
            identityNextText.setText("已认证");
            if(identityVerificationLayout.isEnabled()){
                identityVerificationLayout.setEnabled(false);
            }
        }
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_user_center");
        // Back press can close the dialog, but touches outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // usernameText is used right after super.onCreate, so this relies on the base class having
        // looked the views up there.
        usernameText.setText(MasterAPI.getInstance().getUsername());
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerUserPageReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver is not left registered after
        // the dialog stops.
        unregisterUserPageReceiver();
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改密码
                new ModifyPasswordDialog(context).show();
            }

        });

        userSafeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 手机号
                 */
                new BindMobileDialog(context).show();

            }
        });

        identityVerificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               new AccSecurityDialog(context).show();
            }
        });

        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out before closing, so the dialog stays visible until the logout call
                // returns.
                MainController.getInstance().logout();
                dismiss();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }
}
