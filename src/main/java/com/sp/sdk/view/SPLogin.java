/*
 * Shows the SDK login dialog, which offers a username/password tab, a phone-and-captcha tab, an
 * optional three-second auto-login, quick registration and an optional quick-login button.
 * processLogic fills in the last saved account and creates the Handler. doLogin posts the
 * credentials over HTTP, and its callback posts Messages to that Handler, which switches between
 * the auto-login and manual modules and shows toasts or the bind-phone and real-name dialogs.
 * Phone login, captcha sending and quick registration go through AccountJsHandler, and their
 * results come back as "com.sp.loginpage" broadcasts to LoginPageReceiver, which is registered in
 * onStart and unregistered in onStop or on back. The `password` field holds the real password
 * while the input may only show a mask, and the text watchers, fillLastAccount, the account
 * dropdown and doLogin all read or write it.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.AccountJsHandler;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SPLogin extends BaseDialog {

    private TextView registerText;
    private TextView quickRegisterText;
    private TextView forgetPasswordText;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private ImageView moreImage;
    private LoginPageReceiver loginPageReceiver;
    /**
     * The constructor casts this context to Activity for AccountJsHandler, so the dialog must be
     * created with an Activity.
     */
    private Context context;
    private TextView phoneLoginTab;
    private TextView userLoginTab;
    /**
     * Assigned only in processLogic. The HTTP callback in doLogin and LoginPageReceiver both post
     * to it, so they rely on processLogic having run first.
     */
    private Handler handler;
    private TextView enLogoName;
    private TextView cnLogoName;
    private TextView sendCodeButton;
    private EditText verificationCodeInput;
    private EditText phoneInput;
    private RelativeLayout usernameLayout;
    /**
     * Holds only the auto-login timer started in onShow. Back and "change account" cancel it so
     * doLogin does not fire later. The captcha countdown in LoginPageReceiver is a separate local
     * timer.
     */
    private CountDownTimer countDownTimer;
    private RelativeLayout autoLoginModule;
    /**
     * Loaded in processLogic from the "account_auto_login" preference, which defaults to true.
     * onShow reads it to decide whether the three-second auto-login runs.
     */
    private boolean enabledAutoLogin = false;
    private TextView autoLoginUsername;
    private LinearLayout manualLoginModule;
    private ImageView cleanImageView;
    private ImageView backImageView;

    /**
     * Message code for a network failure, or for any server status other than 0, -1 or -5. The
     * handler shows the carried text and switches back to manual login.
     */
    private final int LOGIN_NO_COMPLETE = 404;
    /**
     * Equal to the server status -5. doLogin forwards that status unchanged as Message.what, so
     * this handler case receives it.
     */
    private final int LOGIN_IN_VALID = -5;
    private int loginType = 0;
    private LinearLayout phoneLoginModule;
    private LinearLayout usernameLoginModule;
    private TextView phoneLoginButton;
    /**
     * The real password used by doLogin. When the input shows "*******", this field still holds
     * the saved password. The password watcher overwrites it on every edit, so any code that fills
     * the input must assign this field afterwards.
     */
    private String password;
    private TextView otherAccountLogin;
    private AccountJsHandler loginHelper;
    private SPCallback<LoginResponse> loginCallback;
    private CheckBox autoLoginCheckBox;
    private TextView changeAccountText;
    /**
     * Equal to the server status -1, which doLogin forwards unchanged. The handler then clears the
     * password and shows an expired-account toast.
     */
    private final int LOGIN_STATUS_INVAILD = -1;
    /**
     * Local codes that carry a LoginResponse to the handler. 101 opens the real-name dialog and
     * 102 opens the bind-phone dialog.
     */
    private final int LOGIN_STATUS_REALNAME = 101;
    private final int LOGIN_STATUS_BINDPHONE = 102;


    //切换账号取当前有效账号，反之取最近登录成功的账号
    private boolean toggleAccount = false;

    /**
     * 登陆界面初始化
     *
     * @param context
     */
    public SPLogin(Context context) {
        // 1.0f is passed to BaseDialog unchanged.
        super(context, 1.0f);
        loginHelper = new AccountJsHandler((Activity) context);
        // The callback is captured once here, and every later success or failure report in this
        // dialog goes to this instance.
        loginCallback = MasterAPI.getInstance().getLoginCallback();
        this.context = context;
    }

    /**
     * 记录登录状态并通知登录失败
     */
    private void saveFailedLoginState() {

        // The state file path includes the game id, so each game keeps its own
        // sp_<gameId>_login_sys.json under the SDK base path.
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String filePath = FileManagerUtils.BASE_FILE_PATH + "/sp_" + gameId + "_login_sys.json";
        try {
            JSONObject jsonObject = null;
            // An existing file is read, deleted and rewritten with "status" set to 0, so its other
            // keys are kept. A missing file gets a new object holding only status 0 and game_id.
            // On a JSON parse error the exception is only printed, and the delete has already
            // happened.
            if (FileManagerUtils.exists(filePath)) {
                String loginSysInfoString = FileManagerUtils.readFile(filePath);
                FileManagerUtils.deleteFile(filePath);
                jsonObject = new JSONObject(loginSysInfoString);
                jsonObject.put("status", 0);
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("status", 0);
                jsonObject.put("game_id", gameId);
            }
            FileManagerUtils.writeFile(filePath, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (loginCallback != null) {
            // Reports failure code 8 after the state file is written; the "other account" button
            // uses this before it dismisses.
            loginCallback.onFailure(8);
        }
    }

    /**
     * 处理登陆成功逻辑
     *
     * @param loginResponse
     */
    private void handleLoginSuccess(LoginResponse loginResponse) {
        // Session, token, timestamp and the full response are stored only when a callback exists.
        // The account save, dismiss and analytics steps below run either way.
        if (loginCallback != null) {

            String sessionId = loginResponse.getSession_id();
            String token = loginResponse.getToken();
            long timestamp = loginResponse.getTimestamp();
            loginResponse.setSession_id(sessionId);
            loginResponse.setUsername(loginResponse.getUsername());
            MasterAPI.getInstance().setUsername(loginResponse.getUsername());
            // The session id, token and timestamp are saved as separate string preferences. The
            // timestamp is turned into a string by concatenating it with "".
            XPreferenceUtil.savePreference(context, "sessionId", sessionId);
            XPreferenceUtil.savePreference(context, "token", token);
            XPreferenceUtil.savePreference(context, "timestamp", timestamp + "");

            //** 记录登录信息
            XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(loginResponse));

            loginCallback.onSuccess(1, loginResponse);
        }
        // Saves the username with the `password` field, which is either the typed password or the
        // one restored from a saved account, so the next fillLastAccount can refill it.
        CommonUtil.saveLoginAccount(context, loginResponse.getUsername(), password, "cslogin");
        dismiss();
        // Runs after dismiss and passes the server's username to the analytics agent.
        setAnalyticsUserId(loginResponse.getUsername());

    }

    /**
     * 统计SDK设置用户id
     *
     * @param userName
     */
    private void setAnalyticsUserId(String userName) {
        // The user id is set only when getJrttType() is 1 and the name is non-empty. The empty
        // string sent from doLogin's failure path therefore does nothing.
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(userName)) {
            TeaAgent.setUserUniqueID(userName);
        }
    }

    /**
     * 显示手机登录界面
     */
    private void showPhoneLoginView() {
        usernameLoginModule.setVisibility(View.GONE);
        phoneLoginModule.setVisibility(View.VISIBLE);

        // The tag records that the phone tab is active; showUsernameLoginView resets it to false.
        phoneLoginTab.setTag(true);
        phoneLoginTab.setTextColor(Color.parseColor("#5efffa"));
        userLoginTab.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * 显示用户名登录界面
     */
    private void showUsernameLoginView() {
        usernameLoginModule.setVisibility(View.VISIBLE);
        phoneLoginModule.setVisibility(View.GONE);
        phoneLoginTab.setTag(false);
        phoneLoginTab.setTextColor(Color.parseColor("#ffffff"));
        userLoginTab.setTextColor(Color.parseColor("#5efffa"));
    }

    @Override
    protected void findViewById() {
        // Every view id is looked up by its resource name at runtime through XResourceUtil, so the
        // layout must define all of these names or the lookups return nothing usable.
        usernameInput = (EditText) findViewById(XResourceUtil.getId(context, "et_login_username"));
        passwordInput = (EditText) findViewById(XResourceUtil.getId(context, "et_login_password"));
        loginButton = (TextView) findViewById(XResourceUtil.getId(context, "btn_login_login"));
        quickRegisterText = (TextView) findViewById(XResourceUtil.getId(context, "quick_register"));
        forgetPasswordText = (TextView) findViewById(XResourceUtil.getId(context, "txt_login_forget_password"));
        registerText = (TextView) findViewById(XResourceUtil.getId(context, "txt_register"));
        moreImage = (ImageView) findViewById(XResourceUtil.getId(context, "img_login_more"));
        backImageView = (ImageView) findViewById(XResourceUtil.getId(context, "back_main"));
        phoneLoginTab = (TextView) findViewById(XResourceUtil.getId(context, "txt_login_phone"));
        userLoginTab = (TextView) findViewById(XResourceUtil.getId(context, "txt_user_login"));
        cnLogoName = (TextView) findViewById(XResourceUtil.getId(context, "cn_logo_name"));
        enLogoName = (TextView) findViewById(XResourceUtil.getId(context, "en_logo_name"));
        usernameLayout = (RelativeLayout) findViewById(XResourceUtil.getId(context, "login_rlayout_username"));
        autoLoginModule = (RelativeLayout) findViewById(XResourceUtil.getId(context, "rl_auto_login"));
        cleanImageView = (ImageView) findViewById(XResourceUtil.getId(context, "clean_text"));
        phoneLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(context, "phone_login_module"));
        usernameLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(context, "username_login_module"));
        manualLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(context, "ll_manual_login"));
        sendCodeButton = (TextView) findViewById(XResourceUtil.getId(context, "bt_send_verification_code"));
        phoneLoginButton = (TextView) findViewById(XResourceUtil.getId(context, "btn_login_phone"));
        verificationCodeInput = (EditText) findViewById(XResourceUtil.getId(context, "et_verification_code"));
        phoneInput = (EditText) findViewById(XResourceUtil.getId(context, "et_login_phone"));
        otherAccountLogin = (TextView) findViewById(XResourceUtil.getId(context, "tv_ohter_login"));
        autoLoginCheckBox = (CheckBox) findViewById(XResourceUtil.getId(context, "cb_auto_login"));
        changeAccountText = (TextView) findViewById(XResourceUtil.getId(context, "tv_change_account"));
        autoLoginUsername = (TextView) findViewById(XResourceUtil.getId(context, "tv_auto_login_username"));

        // Starts in the username-tab state to match the default visible module.
        phoneLoginTab.setTag(false);
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(context, "sp_dialog_login"));
    }

    @Override
    public void onBackPressed() {
        // Stops a pending auto-login so doLogin cannot run after the user backs out.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loginCallback != null) {
            // Reports failure code 202 for a user cancel, then unregisters the receiver before the
            // dialog closes.
            loginCallback.onFailure(202);
        }
        unregisterLoginReceiver();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The ids are resolved by name on each click and are not compile-time constants, which is
        // why an if/else chain is used instead of a switch.
        if (view.getId() == XResourceUtil.getId(context, "btn_login_login")) { //登陆
            doLogin();
        } else if (view.getId() == XResourceUtil.getId(context, "txt_register")) { //注册
            openRegister();
        } else if (view.getId() == XResourceUtil.getId(context, "img_login_more")) { //显示所有账号
            showAccountDropdown();
        } else if (view.getId() == XResourceUtil.getId(context, "txt_login_forget_password")) { //忘记密码
            // When getNativeStatus() is 0, the password-recovery page opens in SPWebviewActivity.
            // Any other value shows CanNotLoginPopupWindow anchored under the link.
            if (MasterAPI.getInstance().getNativeStatus() == 0) {
                XCommUtil.startWebViewActivity(context, "", UrlConfig.getPasswordSdk3Path, "spsdk", false, SPWebviewActivity.class);
            } else {
                CanNotLoginPopupWindow window = new CanNotLoginPopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.showAtView(forgetPasswordText);
            }

        } else if (view.getId() == XResourceUtil.getId(context, "txt_login_phone")) { //手机登陆
            showPhoneLoginView();
        } else if (view.getId() == XResourceUtil.getId(context, "txt_user_login")) { //账号登陆
            showUsernameLoginView();
        } else if (view.getId() == XResourceUtil.getId(context, "quick_register")) { //快速注册
            // Quick registration is offered only when no account has been saved. Otherwise a toast
            // appears and the saved account is filled in instead.
            if (CommonUtil.getLastLoginAccount() == null) {
                startQuickRegister();
            } else {
                ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "sp_you_have_account"));
                fillLastAccount();
            }
        } else if (view.getId() == XResourceUtil.getId(context, "clean_text")) {
            // Clearing the username also triggers the username watcher, which empties the
            // password.
            usernameInput.setText("");
        } else if (view.getId() == XResourceUtil.getId(context, "back_main")) {
            onBackPressed();
        } else if (view.getId() == XResourceUtil.getId(context, "btn_login_phone")) { //手机登录
            // Phone and captcha are trimmed and checked in that order, so an empty phone is
            // reported before an empty captcha. A JSON put failure is only printed and the request
            // is still sent.
            String phone = phoneInput.getText().toString().trim();
            String captcha = verificationCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "edt_phone"));
            } else if (TextUtils.isEmpty(captcha)) {
                ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "edt_validate"));
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("method_name", "Native");
                    object.put("username", phone);
                    object.put("captcha", captcha);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The outcome arrives later as a "phone_login" broadcast, which dismisses this
                // dialog.
                loginHelper.loginWithCaptcha(object, new ParamsGenerate(context));
            }
        } else if (view.getId() == XResourceUtil.getId(context, "bt_send_verification_code")) { //请求验证码
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "edt_phone"));
            } else {
                JSONObject object = new JSONObject();
                try {
                    object.put("method_name", "Native");
                    object.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A successful send comes back as a "verification_code" broadcast, which starts
                // the 60-second button countdown.
                loginHelper.sendCaptcha(object, new ParamsGenerate(context));
            }
        } else if (view.getId() == XResourceUtil.getId(context, "tv_ohter_login")) {
            // Leaving for the other login records status 0 and reports failure 8 before
            // dismissing.
            saveFailedLoginState();
            dismiss();
        } else if (view.getId() == XResourceUtil.getId(context, "tv_change_account")) {
            // Switches from the auto-login view back to manual entry and cancels the pending
            // three-second login.
            autoLoginModule.setVisibility(View.GONE);
            manualLoginModule.setVisibility(View.VISIBLE);

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * 显示已经成功登陆的账号
     */
    private void showAccountDropdown() {
        // The arrow icon flips while the popup is open and is restored in the dismiss listener
        // below.
        moreImage.setImageResource(XResourceUtil.getDrawableId(context, "sp_more_less"));

        // The popup is sized to the username row's width and shown directly under it.
        MultiAccountPopupWindow popupWindow = new MultiAccountPopupWindow(context, usernameLayout.getWidth());
        popupWindow.setOnItemClickListener(new MultiAccountPopupWindow.OnAccountSelectedListener() {
            @Override
            public void onAccountSelected(Account account) {
                if (account != null) {
                    // An account with status 0 clears both inputs instead of filling them.
                    if (account.getStatus() == 0) {
                        usernameInput.setText("");
                        passwordInput.setText("");
                    } else {
                        // Setting the username fires the username watcher, which clears the
                        // password input. The mask is set next, and the real password is assigned
                        // last so the watcher's "*******" value does not stay in `password`.
                        usernameInput.setText(account.getUserName());
                        if (!TextUtils.isEmpty(account.getUserName())) {
                            usernameInput.setSelection(account.getUserName().length());
                        }
                        if (TextUtils.isEmpty(account.getPassword())) {
                            passwordInput.setText("");
                        } else {
                            passwordInput.setText("*******");
                        }
                        password = account.getPassword();
                    }
                }

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreImage.setImageResource(XResourceUtil.getDrawableId(context, "sp_up_unfold"));
            }
        });
        popupWindow.showAsDropDown(usernameLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the dialog is started and is removed again in
        // onStop.
        registerLoginReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterLoginReceiver();

    }

    /**
     * 注册登陆页面广播
     */
    private void registerLoginReceiver() {
        // The null check prevents a second registration when onStart runs again.
        if (loginPageReceiver == null) {
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.loginpage");
            // On API 33 and above, the overload with flags is used and the receiver is marked not
            // exported, so only this app's broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(loginPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(loginPageReceiver, filter);
            }
        }
    }

    /**
     * 取消注册登陆页面广播
     */
    private void unregisterLoginReceiver() {
        // The null check and the reset make this idempotent. Both onBackPressed and onStop call
        // it, and a second unregister would otherwise throw.
        if (loginPageReceiver != null) {
            context.unregisterReceiver(loginPageReceiver);
            loginPageReceiver = null;
        }
    }



    /**
     * 填充最近一个账户
     */
    private void fillLastAccount() {
        // The toggleAccount value set in processLogic decides the source: the last effective
        // account when switching accounts, otherwise the last successful login.
        Account account = null;
        if (toggleAccount) {
            account = CommonUtil.getLastEffectiveAccount();
        } else {
            account = CommonUtil.getLastLoginAccount();
        }
        if (account != null) {
            String username = account.getUserName();
            // Same order as in the dropdown: the username watcher clears the password, the mask
            // sets `password` to "*******", and the final assignment restores the real value. An
            // empty saved password leaves `password` empty.
            usernameInput.setText(username);
            if (!TextUtils.isEmpty(username)) {
                usernameInput.setSelection(username.length());
            }
            if (TextUtils.isEmpty(account.getPassword())) {
                passwordInput.setText("");
            } else {
                passwordInput.setText("*******");
            }
            password = account.getPassword();

        }
    }


    /**
     * Native注册
     */
    private void startQuickRegister() {
        // Only the method name is sent. The result comes back as a "quick_register" broadcast,
        // which shows a toast and refills the fields.
        JSONObject params = new JSONObject();
        try {
            params.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginHelper.quickRegister(params, new ParamsGenerate(context));
    }



    /**
     * 执行登陆
     */
    private void doLogin() {
        // The username is trimmed but the password is used exactly as stored. An empty username is
        // reported before an empty password.
        final String username = usernameInput.getText().toString().trim();
        if (!TextUtils.isEmpty(username)) {
            if (!TextUtils.isEmpty(password)) {
                ParamsGenerate paramsGenerate = new ParamsGenerate(context);
                paramsGenerate.put("username", username);
                paramsGenerate.put("password", password);
                // The credentials are turned into one encoded string for the login path, and that
                // string is posted as the single form field "data" to the host URL built by
                // ParamsGenerate.
                String data = paramsGenerate.getHttpParams(UrlConfig.loginPath, 1);

                OkHttpParams params = new OkHttpParams();
                params.put("data", data);
                String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
                // The loading text given to OKHttpCallback is the same string the auto-login
                // banner shows.
                String loginLoding = context.getString(XResourceUtil.getStringId(context, "sp_login_loding"));
                OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback(loginLoding) {

                    @Override
                    public void onFailure(Exception e) {
                        // The failure is posted as LOGIN_NO_COMPLETE with the exception text,
                        // which sends the handler back to manual login.
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = LOGIN_NO_COMPLETE;
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                        setAnalyticsUserId("");
                    }

                    public void handleUserInfo(String json, LoginUserInfo loginUserInfo) {
                        Message message = new Message();
                        // Status 0 means the server accepted the credentials. The phone number and
                        // id card are stored whatever the checks below decide.
                        if (loginUserInfo.getStatus() == 0) {
                            boolean realnameValid = false;
                            boolean bindPhoneValid = false;
                            String phone = loginUserInfo.getUser().getPhone();
                            String idcard = loginUserInfo.getUser().getId_card();
                            XPreferenceUtil.savePreference(SPLogin.this.context, "phone", phone);
                            XPreferenceUtil.savePreference(SPLogin.this.context, "id_card", idcard);
                            Account account = CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                            // A LoginResponse is rebuilt from the user info so the success path
                            // and the dialog path receive the same object.
                            LoginResponse loginResponse = new LoginResponse();
                            loginResponse.setStatus(String.valueOf(loginUserInfo.getStatus()));
                            loginResponse.setUsername(loginUserInfo.getUser().getUsername());
                            loginResponse.setSession_id(loginUserInfo.getSession_id());
                            loginResponse.setToken(loginUserInfo.getUser().getToken());
                            loginResponse.setMsg(loginUserInfo.getMsg());
                            loginResponse.setTimestamp(loginUserInfo.getTimestamp());

                            //** 手机号和实名认证是通过 布尔值去判断的

                            //** 判断绑定手机号
                            if ("1".equals(MasterAPI.getInstance().getConfigInfo().getBind_cellphone())) {
                                if (TextUtils.isEmpty(phone)) { //phone
                                    bindPhoneValid = false;
                                } else {
                                    bindPhoneValid = true;
                                }
                            } else {
                                bindPhoneValid = true;
                            }

                            //** 判断实名认证
                            if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                                if (TextUtils.isEmpty(idcard)) {
                                    realnameValid = false;
                                } else {
                                    realnameValid = true;
                                }
                            } else {
                                realnameValid = true;
                            }

                            //** 如果手机信息和实名认证信息都是true 的话，就调用登录成功
                            if (bindPhoneValid && realnameValid) {
                                handleLoginSuccess(loginResponse);
                            }else{
                                showPhoneAndRealNameDialog(bindPhoneValid, loginResponse, message);
                            }
                        } else {

                            // Statuses -1 and -5 blank the stored password for this username, so
                            // neither the fill methods nor auto-login reuse it. An unknown
                            // username is saved as a new entry with an empty password.
                            if(loginUserInfo.getStatus() == -1 || loginUserInfo.getStatus() == -5){
                                Account account = CommonUtil.getLoginAccount(username);
                                if (account != null) {
                                    account.setPassword("");
                                    CommonUtil.saveLoginAccount(account);
                                } else {
                                    account = new Account();
                                    account.setUserName(username);
                                    account.setPassword("");
                                    account.setStatus(1);
                                    CommonUtil.saveLoginAccount(SPLogin.this.getContext(), username, "", "");
                                }

                                // The server status is forwarded as Message.what, so -1 reaches
                                // the LOGIN_STATUS_INVAILD case and -5 reaches the LOGIN_IN_VALID
                                // case.
                                message.what = loginUserInfo.getStatus();
                                message.obj = loginUserInfo.getMsg();
                                handler.sendMessage(message);
                            }else{
                                // Any other non-zero status shows the server's message through the
                                // LOGIN_NO_COMPLETE case.
                                message.what = LOGIN_NO_COMPLETE;
                                message.obj = loginUserInfo.getMsg();
                                handler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String json, Object obj) {
                        // OKHttpCallback must deliver a LoginUserInfo here, because the object is
                        // cast without a check.
                        handleUserInfo(json, (LoginUserInfo) obj);
                    }
                });
            } else {
                ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "sp_txt_edt_password"));
            }
        } else {
            ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "sp_txt_edt_account"));
        }
    }

    /**
     * 手机和实名认证处理
     *
     * @param bindPhoneValid
     * @param loginInfo
     */
    private void showPhoneAndRealNameDialog(boolean bindPhoneValid, LoginResponse loginInfo, Message message) {

        // 手机号
        if (!bindPhoneValid) {
            // Phone binding is checked first and returns, so when both checks fail only the
            // bind-phone dialog is shown.
            message.what = LOGIN_STATUS_BINDPHONE;
            message.obj = loginInfo;
            handler.sendMessage(message);
            return;
        }
        // 实名认证
        if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
            message.what = LOGIN_STATUS_REALNAME;
            message.obj = loginInfo;
            handler.sendMessage(message);
        }
    }

    private void openRegister() {
        // hide keeps this dialog and its registered receiver alive behind the register dialog, so
        // a later "register" broadcast can still refill the fields.
        hide();
        new SPRegister(context).show();
    }

    @Override
    protected void setListener() {
        loginButton.setOnClickListener(this);
        quickRegisterText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        phoneLoginTab.setOnClickListener(this);
        userLoginTab.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        cleanImageView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        otherAccountLogin.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);

        // The choice is only saved here. It is read back in processLogic, so it affects the next
        // time the dialog is set up.
        autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                XPreferenceUtil.savePreference(context, "account_auto_login", isChecked);
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // This runs before the change. onTextChanged then sets the final visibility from
                // the full text length.
                if (after > 0) {
                    cleanImageView.setVisibility(View.VISIBLE);
                } else {
                    cleanImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String psw = passwordInput.getText().toString();
                if (charSequence.length() > 0) {
                    cleanImageView.setVisibility(View.VISIBLE);
                } else {
                    cleanImageView.setVisibility(View.GONE);
                }
                // Any username edit clears a non-empty password. The password watcher then empties
                // `password`, so a newly typed username never logs in with another account's saved
                // password.
                if (!TextUtils.isEmpty(psw)) {
                    passwordInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps `password` equal to whatever the input holds, including the "*******" mask
                // when code sets it.
                password = editable.toString();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Auto-login needs the saved preference and a stored password. The inner check
                // also rejects an empty username and the mask value.
                if (enabledAutoLogin && !TextUtils.isEmpty(SPLogin.this.password)) {
                    String username = usernameInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(SPLogin.this.password) && !"*******".equals(SPLogin.this.password)) {
                        // Long usernames are partly hidden. For example, a 16-character name keeps
                        // its first 7 and last 4 characters with "****" between them, giving 15
                        // shown characters.
                        if (username.length() >= 16) {
                            username = username.substring(0, 7) + "****" + username.substring(username.length() - 4);
                        }
                        // The username is colored through HTML and followed by the loading text in
                        // the auto-login banner.
                        String autoLoginUsernameText = "<font color='#DB5961'>" + username + "</font>" + "  " + context.getString(XResourceUtil.getStringId(context, "sp_login_loding"));
                        autoLoginUsername.setText(Html.fromHtml(autoLoginUsernameText));
                        // The total time and the interval are both 3000 ms, so the timer works as
                        // a three-second delay before doLogin. Back or "change account" can cancel
                        // it.
                        countDownTimer = new CountDownTimer(3000, 3000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                doLogin();
                            }
                        };
                        countDownTimer.start();
                    }
                    autoLoginModule.setVisibility(View.VISIBLE);
                    manualLoginModule.setVisibility(View.GONE);
                } else {
                    // Without auto-login, only the manual username/password module is shown.
                    autoLoginModule.setVisibility(View.GONE);
                    manualLoginModule.setVisibility(View.VISIBLE);

                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-down from a hardware keyboard submits the form.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Logs in only when a username exists and `password` is real, not empty or the
                    // mask.
                    if (!TextUtils.isEmpty(usernameInput.getText().toString().trim()) && !TextUtils.isEmpty(password) && !"*******".equals(password)) {
                        doLogin();
                    } else {
                        ToastUtils.toastShort(context, XResourceUtil.getStringId(context, "sp_you_have_account"));
                    }
                }
                // Returns true for every action, so the editor action is always consumed.
                return true;
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    protected void processLogic() {
        //读取快登游戏平台
        String quickLogin = MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");
        // "NONE" hides the other-login button. In that case toggleAccount is true only when
        // getObtainedStatus() is 1 and the game's SDK_CHANNEL is "1".
        if ("NONE".equals(quickLogin)) {
            otherAccountLogin.setVisibility(View.GONE);
            if (MasterAPI.getInstance().getObtainedStatus() == 1 && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                toggleAccount = true;
            } else {
                toggleAccount = false;
            }
        } else {
            otherAccountLogin.setVisibility(View.VISIBLE);
            // The button label is the configured platform name followed by "登陆". With a
            // quick-login platform set, toggleAccount is always true.
            otherAccountLogin.setText(quickLogin + "登陆");
            toggleAccount = true;
        }

        // Must run after toggleAccount is decided above, because that flag picks which saved
        // account is filled in.
        fillLastAccount();
        enabledAutoLogin = XPreferenceUtil.getPreference(context, "account_auto_login", true);
        // setChecked can fire the checkbox listener, which saves the same value back.
        autoLoginCheckBox.setChecked(enabledAutoLogin);

        // spGame is fixed at 3, so the branch that blanks both logo labels is the one that runs.
        int spGame = 3;
        switch (spGame) {
            case 1:
                cnLogoName.setText(XResourceUtil.getStringId(context, "qr_game"));
                enLogoName.setText("Qr1024 Games");
                break;
            case 2:
                cnLogoName.setText("");
                enLogoName.setText("");
                break;
            case 3:
                cnLogoName.setText("");
                enLogoName.setText("");
                break;
        }
        // The Handler is tied to the looper of the thread that runs processLogic, so the network
        // callback and the receiver post their UI changes through it.
        handler = new Handler() {
            // Keeps the response carried by the bind-phone or real-name message.
            LoginResponse loginResponse;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent by LoginPageReceiver for an unmatched broadcast that has extras. The
                    // password is applied only if the username in the input still matches, and the
                    // password watcher then copies it into `password`.
                    case 1:
                        Bundle data = (Bundle) msg.obj;
                        String user = data.getString("userName");
                        String savedPassword = data.getString("password");
                        String curUsername = usernameInput.getText().toString().trim();
                        if (curUsername.equals(user)) {
                            passwordInput.setText(savedPassword);
                        }
                        break;
                    case LOGIN_NO_COMPLETE:
                        autoLoginModule.setVisibility(View.GONE);
                        manualLoginModule.setVisibility(View.VISIBLE);
                        CommonUtil.showMessage(context, (String) msg.obj);
                        break;
                    // The expired case clears the password and shows a fixed toast instead of the
                    // server message.
                    case LOGIN_STATUS_INVAILD:
                        passwordInput.setText("");
                        autoLoginModule.setVisibility(View.GONE);
                        manualLoginModule.setVisibility(View.VISIBLE);
                        ToastUtils.toastShort(context, "账号信息已过期,请重新输入密码进行登陆");
                        break;
                    // Status -5 also clears the password but shows the server's message.
                    case LOGIN_IN_VALID:
                        passwordInput.setText("");
                        autoLoginModule.setVisibility(View.GONE);
                        manualLoginModule.setVisibility(View.VISIBLE);
                        CommonUtil.showMessage(context, (String) msg.obj);
                        break;
                    // The bind-phone and real-name cases both return to manual login before
                    // opening their dialog over this one.
                    case LOGIN_STATUS_BINDPHONE: // 绑定手机号
                        ToastUtils.toastShort(context, "为了您的账号安全,需要绑定手机才能进入游戏!");
                        autoLoginModule.setVisibility(View.GONE);
                        manualLoginModule.setVisibility(View.VISIBLE);
                        loginResponse = (LoginResponse) msg.obj;
                        BindMobileDialog dialog = new BindMobileDialog(context);
                        dialog.show();
                        break;
                    case LOGIN_STATUS_REALNAME: // 实名认证
                        ToastUtils.toastShort(context, "必须实名认证，才能正常登录游戏");
                        autoLoginModule.setVisibility(View.GONE);
                        manualLoginModule.setVisibility(View.VISIBLE);
                        loginResponse = (LoginResponse) msg.obj;
                        AccSecurityDialog accSecurityDialog = new AccSecurityDialog(context);
                        accSecurityDialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
    }



    public class LoginPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored. The broadcast's type is read from the "Native" string
            // extra.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.sp.loginpage")) {
                String type = intent.getStringExtra("Native");
                if ("register".equals(type)) { //注册成功
                    // After a full registration, the newly saved account is filled in.
                    fillLastAccount();
                } else if ("quick_register".equals(type)) { //接收快速注册
                    ToastUtils.toastLong(SPLogin.this.context, "注册成功,请点击'" + SPLogin.this.context.getString(XResourceUtil.getStringId(SPLogin.this.context, "sign")) + "' 按钮进入游戏");
                    fillLastAccount();
                } else if ("phone_login".equals(type)) {//接收登录
                    // A successful phone login is completed by the helper, so this dialog only
                    // closes.
                    dismiss();
                } else if ("verification_code".equals(type)) { //接收验证码
                    // The send button stays disabled until the 60-second countdown finishes.
                    if (sendCodeButton.isEnabled()) {
                        sendCodeButton.setEnabled(false);
                    }
                    // 60000 ms in 1000 ms ticks. This timer is local and is not the countDownTimer
                    // field, so back or "change account" does not cancel it.
                    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {//第一个参数总时间，第二个参数间隔回调时间
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Shows whole seconds left. For example, 59999 ms remaining divided by
                            // 1000 gives "59s".
                            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends, the button is enabled again and its
                            // original label is restored.
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(SPLogin.this.context.getString(XResourceUtil.getStringId(SPLogin.this.context, "btn_validatecode")));
                        }
                    };
                    countDownTimer.start();
                } else if ("error_tip".equals(type)) {
                    // Shows the helper's error text and refills the last saved account.
                    String msg = intent.getStringExtra("msg");
                    ToastUtils.toastLong(SPLogin.this.context, msg);
                    fillLastAccount();
                } else {
                    // Any other type with extras is handed to the Handler as message 1. Its bundle
                    // must contain "userName" and "password".
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Message message = new Message();
                        message.obj = bundle;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }
    }
}
