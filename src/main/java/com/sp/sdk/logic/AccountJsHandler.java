/*
 * Handles account requests that arrive as JSON objects from a web page: password and SMS-captcha
 * login, registration, password changes, phone binding, real-name verification, logout and the
 * saved account list. Each public entry reads "method_name" and its other fields, builds the
 * request body with ParamsGenerate and posts it with OkHttp. In the async callback it saves
 * credentials through CommonUtil and XPreferenceUtil, then reports back with
 * "action_js_callback_result" broadcasts. Entries set the shared fields methodName and resultStr
 * before posting, and the private helpers onLoginSuccess, onRegisterSuccess and sendErrorResult
 * read them when the response arrives. When methodName is "Native", a second "com.sp.loginpage"
 * broadcast drives the native login page.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.AccSecurityDialog;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsHandler {

    /**
     * Used for sendBroadcast and as the context for preferences, toasts and dialogs; every result
     * goes out through it.
     */
    private Activity activity;
    /**
     * Raw server response, or an error JSON built by sendErrorResult, that the helpers send as the
     * "resultStr" extra. The login and register callbacks set it before calling a helper.
     */
    private String resultStr;
    /**
     * The "method_name" of the latest request, echoed in every result broadcast so the page can
     * match replies. Each new call overwrites it, and the value "Native" also triggers the extra
     * login-page broadcasts.
     */
    private String methodName;
    public AccountJsHandler(Activity activity){
        this.activity = activity;
    }

    /**
     * 保存登录信息并通知登录成功
     * @param output
     * @param password
     */
    private void onLoginSuccess(LoginResponse output, String password) {
        // Session preferences and the success callback depend on a login callback being registered
        // with MasterAPI. Account saving and the broadcasts below run either way.
        SPCallback<LoginResponse> loginCallback = MasterAPI.getInstance().getLoginCallback();
        if(loginCallback != null) {
            String sessionId = output.getSession_id();
            String token = output.getToken();
            long timestamp = output.getTimestamp();
            output.setSession_id(sessionId);
            output.setUsername(output.getUsername());
            MasterAPI.getInstance().setUsername(output.getUsername());
            // Session id, token and timestamp are stored as separate string preferences, with the
            // timestamp turned into text by concatenation (1700 becomes "1700"). The whole
            // response is also stored as JSON under "loginInfo".
            XPreferenceUtil.savePreference(activity, "sessionId", sessionId);
            XPreferenceUtil.savePreference(activity, "token", token);
            XPreferenceUtil.savePreference(activity, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(activity, "loginInfo", new Gson().toJson(output));
            // The SDK login callback always gets code 1 with the assembled LoginResponse.
            loginCallback.onSuccess(1, output);
        }
        // Saves the account tagged "cslogin", then reloads it and marks it type "1". Under forced
        // real-name verification, loginWithPassword skips the verification dialog for accounts of
        // type "1".
        CommonUtil.saveLoginAccount(activity, output.getUsername(), password, "cslogin");
        Account lastAccount = CommonUtil.getLoginAccount(output.getUsername());
        if(lastAccount != null){
            lastAccount.setType("1");
            CommonUtil.saveLoginAccount(lastAccount, "cslogin");
        }
        // Broadcasts only when MainSDK.getJrttType() is 1 and the username is not empty.
        sendTeaAgentEvent(output.getUsername());

        // resultStr holds the raw server login response at this point, because handleLoginResult
        // sets it before calling here.
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);

        // For the native login page, "phone_login" tells it the login finished.
        if ("Native".equals(methodName)) {
            Intent loginPageIntent = new Intent();
            loginPageIntent.setAction("com.sp.loginpage");
            loginPageIntent.putExtra("Native", "phone_login");
            activity.sendBroadcast(loginPageIntent);
        }
    }


    /**
     * Reports a failure to the page, and to the native login page when methodName is "Native". A
     * null result (for example an exception with no message) becomes the default failure text.
     */
    private void sendErrorResult(String result) {
        if (result == null) {
            result = "操作失败";
        }
        int status = -1;
        String msg = result;
        try {
            // Text that already looks like JSON, such as a server reply with a non-zero status, is
            // passed through unchanged. Any other text is wrapped, so "timeout" becomes
            // {"status":-1,"msg":"timeout"}.
            if(result.startsWith("{")){
                this.resultStr = result;
            }else{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", status);
                jsonObject.put("msg", msg);
                this.resultStr = jsonObject.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);

        // 原生登录页额外显示带错误码的提示
        if ("Native".equals(methodName)) {
            // Re-reads msg and status from a JSON result so the tip shows the server's values. If
            // parsing fails, the default text is shown with status -1.
            if(result.startsWith("{")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    msg = jsonObject.optString("msg");
                    status = jsonObject.optInt("status");
                } catch (JSONException e) {
                    msg = "操作失败";
                }
            }

            // Appends the code: {"status":3,"msg":"x"} gives "x[错误码: 3]", and plain "timeout"
            // gives "timeout[错误码: -1]".
            msg = msg + "[错误码: "+status+"]";
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.sp.loginpage");
            errorIntent.putExtra("Native", "error_tip");
            errorIntent.putExtra("msg", msg);
            activity.sendBroadcast(errorIntent);
        }
    }



    /**
     * Reports a registration outcome with type "tea_agent_register", only when
     * MainSDK.getJrttType() is 1.
     */
    private void sendTeaRegisterResult(String regist_type, boolean success) {
        if(MainSDK.getJrttType() == 1) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "tea_agent_register");
            intent.putExtra("regist_type", regist_type);
            intent.putExtra("is_success", success);
            activity.sendBroadcast(intent);
        }
    }



    /**
     * 保存注册的账号并通知注册结果
     * @param account
     * @param password
     */
    private void onRegisterSuccess(boolean fromPhone, String account, String password){
        // The account is saved tagged "csregister", then reloaded and re-saved as type "1" under
        // "cslogin", the same marking that onLoginSuccess applies.
        CommonUtil.saveLoginAccount(activity, account, password, "csregister");
        Account lastAccount = CommonUtil.getLoginAccount(account);
        if(lastAccount != null){
            lastAccount.setType("1");
            CommonUtil.saveLoginAccount(lastAccount, "cslogin");
        }
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        // quickRegister passes true and gets "h5_result"; registerAccount passes false and gets
        // "h5_result_register". Both include the username extra.
        intent.putExtra("type", fromPhone ? "h5_result" : "h5_result_register");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        intent.putExtra("username", account);
        activity.sendBroadcast(intent);
        if ("Native".equals(methodName)) {
            Intent loginPageIntent = new Intent();
            loginPageIntent.setAction("com.sp.loginpage");
            loginPageIntent.putExtra("Native", "quick_register");
            activity.sendBroadcast(loginPageIntent);
        }
    }

    private void showRealNameAuth(final LoginResponse response, final String password) {
        // runOnUiThread shows the toast and the dialog on the main thread, whichever thread
        // delivers the response callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastShort(activity, "必须实名认证，才能正常登录游戏");
                new AccSecurityDialog(activity).show();
            }
        });

    }

    private void sendTeaAgentEvent(String account) {
        if(MainSDK.getJrttType() == 1){
            if(!TextUtils.isEmpty(account)) {
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "tea_agent");
                intent.putExtra("username", account);
                activity.sendBroadcast(intent);
            }
        }
    }

    public void sendAccountList(JSONObject jsonObject) {
        // Uses a local methodName, so the shared field that pending network requests rely on is
        // left untouched.
        String methodName = jsonObject.optString("method_name");
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if(accounts.size() > 0) {
                for (Account account : accounts) {
                    // Each Account is serialised with Gson and parsed back into a JSONObject, so
                    // the array holds objects rather than strings. An empty list sends "[]".
                    jsonArray.put(new JSONObject(new Gson().toJson(account)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("action_js_callback_result");
        refreshIntent.putExtra("type", "h5_result");
        refreshIntent.putExtra("methodName", methodName);
        refreshIntent.putExtra("resultStr", jsonArray.toString());
        activity.sendBroadcast(refreshIntent);
    }

    /**
     * 获取短信验证码接口（用于老用户修改密码）
     * &step=0&username=138**********
     * @param jsonObject
     * @param callback
     */
    public void submitPhoneStep(JSONObject jsonObject, final NativeCallback callback) {
        String step = jsonObject.optString("step");
        methodName = jsonObject.optString("method_name");
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("username", jsonObject.optString("username"));
        // Only step "0" adds the captcha field to the request.
        if(step.equals("0")){
            /**
             * 获取短信验证码
             */
            paramsGenerate.put("captcha", jsonObject.optString("captcha"));
        }else if(step.equals("1")){
        }
        // The fields are packed into a single "data" form value for the getPasswordPath endpoint.
        String data = paramsGenerate.getHttpParams(UrlConfig.getPasswordPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        Log.i("SPH5", "send_url : "+ url);
        // Any server reply, whatever its status, goes unchanged to the NativeCallback and the
        // page. Only transport failures reach sendErrorResult.
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : "+ resultStr);
                if(callback != null) {
                    callback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                activity.sendBroadcast(intent);
            }
        });
    }

    /**
     * 短信登录 - 发送短信验证码接口
     * &username=138**********&send_captcha=1
     * @param jsonObject
     * @param paramsGenerate
     */
    public void sendCaptcha(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        String phone = jsonObject.optString("phone");
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", phone);
        // Uses the same loginByPhonePath endpoint as loginWithCaptcha, but with send_captcha set
        // to 1.
        paramsGenerate.put("send_captcha", 1);
        String data = paramsGenerate.getHttpParams(UrlConfig.loginByPhonePath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : "+ resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    // Status 0 is success; the native page also gets "verification_code". Any
                    // other status goes to sendErrorResult with the raw JSON, so the server's msg
                    // and status reach the tip.
                    if(status == 0){
                        Intent intent = new Intent();
                        intent.setAction("action_js_callback_result");
                        intent.putExtra("type", "h5_result");
                        intent.putExtra("methodName", methodName);
                        intent.putExtra("resultStr", resultStr);
                        activity.sendBroadcast(intent);

                        if ("Native".equals(methodName)) {
                            Intent loginPageIntent = new Intent();
                            loginPageIntent.setAction("com.sp.loginpage");
                            loginPageIntent.putExtra("Native", "verification_code");
                            activity.sendBroadcast(loginPageIntent);
                        }
                    }else{
                        sendErrorResult(resultStr);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is reported by its own text (wrapped with status
                    // -1), or by the parser message when the reply is empty.
                    if(TextUtils.isEmpty(resultStr)){
                        sendErrorResult(e.getMessage());
                    }else{
                        sendErrorResult(resultStr);
                    }
                }
            }
        });
    }

    /**
     * 短信验证码接口[修改密码(老用户） - 验证码以及设置密码]
     * &step=0&username=138**********&password=******&code=*****
     * @param jsonObject
     * @param paramsGenerate
     */
    public void submitPhoneCode(JSONObject jsonObject, ParamsGenerate paramsGenerate, final NativeCallback callback) {
        String code = jsonObject.optString("code");
        String password = jsonObject.optString("password");
        String phone = jsonObject.optString("username");
        // Captured in a final local so the success broadcast carries this request's name even if a
        // later call has changed the field.
        final String method_name = jsonObject.optString("method_name");
        methodName = method_name;
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", jsonObject.optString("step"));
        paramsGenerate.put("code", code);
        paramsGenerate.put("password", password);
        paramsGenerate.put("username", phone);
        String data = paramsGenerate.getHttpParams(UrlConfig.getPasswordPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // The failure path writes this request's name back into the field, because
                // sendErrorResult reads the field rather than a parameter.
                methodName = method_name;
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : "+ resultStr);
                Log.i("SPH5", "data : "+ data);
                if(callback != null) {
                    callback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", method_name);
                intent.putExtra("resultStr", resultStr);
                activity.sendBroadcast(intent);
            }
        });
    }

    /**
     * 删除账号
     * {"method_name":"delAccount","type":"account","username":"xxxxx"}
     * @param jsonObject
     */
    public void deleteAccount(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        String username = jsonObject.optString("username");
        // Removes the saved account, then replies with the remaining accounts in the same format
        // as sendAccountList.
        CommonUtil.deleteLoginAccount(username);
        // 返回剩余的账号列表
        List<Account> accounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jsonArray = new JSONArray();
        try {
            if(accounts.size() > 0) {
                for (Account account : accounts) {
                    jsonArray.put(new JSONObject(new Gson().toJson(account)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", jsonArray.toString());
        activity.sendBroadcast(intent);
    }

    /**
     * 更改密码
     * &old_password=######&password=########
     * @param jsonObject
     * @param callback
     */
    public void changePassword(JSONObject jsonObject, final NativeCallback callback) {
        String old_password = jsonObject.optString("old_password");
        String password = jsonObject.optString("password");
        final String method_name = jsonObject.optString("method_name");
        methodName = method_name;

        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("password", password);
        paramsGenerate.put("old_password", old_password);
        String data = paramsGenerate.getHttpParams(UrlConfig.editPasswordPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        // Like every request here, it posts to the host URL with the fields packed into "data",
        // this time for editPasswordPath.
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback("修改中...") {
            @Override
            public void onFailure(Exception e) {
                methodName = method_name;
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                // The NativeCallback gets the raw reply before it is parsed, whatever the status.
                if(callback != null) {
                    callback.onResult(resultStr);
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    // After a successful change, the saved password of the last login account is
                    // cleared and the user is logged out on the main thread, so the next login
                    // needs the new password.
                    if(status == 0){
                        Account account = CommonUtil.getLastLoginAccount();
                        account.setPassword("");
                        CommonUtil.saveLoginAccount(account);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", method_name);
                intent.putExtra("resultStr", resultStr);
                activity.sendBroadcast(intent);
            }
        });
    }

    /**
     * 验证码登录
     * @param jsonObject
     * @param paramsGenerate
     */
    public void loginWithCaptcha(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        final String username = jsonObject.optString("username");
        String captcha = jsonObject.optString("captcha");
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("captcha", captcha);
        String data = paramsGenerate.getHttpParams(UrlConfig.loginByPhonePath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            // Converts the parsed LoginUserInfo into a LoginResponse, then chooses between
            // real-name verification, success and error. onSuccess casts the callback's data to
            // LoginUserInfo for this.
            public void handleLoginResult(String result, LoginUserInfo loginUserInfo) {
                // Set first so that onLoginSuccess and sendErrorResult broadcast the raw server
                // reply.
                resultStr = result;
                if(loginUserInfo.getStatus() == 0){
                    String idCard = loginUserInfo.getUser().getId_card();
                    Account lastAccount = CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                    LoginResponse output = new LoginResponse();
                    output.setStatus(String.valueOf(loginUserInfo.getStatus()));
                    output.setUsername(loginUserInfo.getUser().getUsername());
                    output.setSession_id(loginUserInfo.getSession_id());
                    output.setToken(loginUserInfo.getUser().getToken());
                    output.setMsg(loginUserInfo.getMsg());
                    output.setTimestamp(loginUserInfo.getTimestamp());

                    String uniqueId = XDeviceManager.getInstance().getImei(activity);
                    // Captcha login has no typed password, so the password saved with the account
                    // is derived from the device identifier through AESEncryptor.
                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", uniqueId);
                    // 存储手机号码
                    XPreferenceUtil.savePreference(activity, "phone", loginUserInfo.getUser().getPhone());
                    // 强制实名认证
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(idCard)) {
                        // 去实名认证
                        showRealNameAuth(output, password);
                    }else {
                        // Verification is forced only when mIsIdcardVerify is 1 and the user has
                        // no id card on record; otherwise the login completes at once.
                        onLoginSuccess(output, password);
                    }
                }else{
                    // A non-zero status sends the raw reply, so the server's own msg and status
                    // reach the page.
                    sendErrorResult(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                sendErrorResult(e.getMessage());
                sendTeaAgentEvent("");
            }

            @Override
            public void onSuccess(String result, Object data) {
                handleLoginResult(result, (LoginUserInfo) data);
            }
        });

    }

    /**
     * 退出登录，并返回固定的成功结果
     * @param jsonObject
     */
    public void logout(JSONObject jsonObject) {
        // Logs out locally without any network request, then always reports
        // {"status":0,"msg":"登出成功"}, or "{}" if building that JSON throws.
        methodName = jsonObject.optString("method_name");
        MainController.getInstance().logout();


        try {
            JSONObject result = new JSONObject();
            result.put("status", 0);
            result.put("msg", "登出成功");
            resultStr = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "{}";
        }

        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "h5_result");
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        activity.sendBroadcast(intent);
    }

    /**
     * 绑定手机
     * @param jsonObject
     * @param callback
     */
    public void bindPhone(JSONObject jsonObject, final NativeCallback callback) {
        String phone = jsonObject.optString("binding_phone");
        String code = jsonObject.optString("binding_code");
        String step = jsonObject.optString("step");
        final String method_name = jsonObject.optString("method_name");
        methodName = method_name;

        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        // The page's binding_phone and binding_code are sent as phone and captcha, with step
        // passed through.
        paramsGenerate.put("phone", phone);
        paramsGenerate.put("captcha", code);
        paramsGenerate.put("step", step);
        String data = paramsGenerate.getHttpParams(UrlConfig.bindCellphonePath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                methodName = method_name;
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                // Every reply is passed through unchanged. Only transport failures go through
                // sendErrorResult.
                if(callback != null) {
                    callback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", method_name);
                intent.putExtra("resultStr", resultStr);
                activity.sendBroadcast(intent);
            }
        });
    }

    /**
     * 密码登录
     * @param jsonObject
     * @param paramsGenerate
     */
    public void loginWithPassword(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        final String username = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        // The typed password is kept in a final local so onLoginSuccess can save it with the
        // account.
        String data = paramsGenerate.getHttpParams(UrlConfig.loginPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);

        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            public void handleLoginResult(String result, LoginUserInfo loginUserInfo) {
                resultStr = result;
                if(loginUserInfo.getStatus() == 0){
                    Account lastAccount = CommonUtil.getLoginAccount(loginUserInfo.getUser().getUsername());
                    LoginResponse output = new LoginResponse();
                    output.setStatus(String.valueOf(loginUserInfo.getStatus()));
                    output.setUsername(loginUserInfo.getUser().getUsername());
                    output.setSession_id(loginUserInfo.getSession_id());
                    output.setToken(loginUserInfo.getUser().getToken());
                    output.setMsg(loginUserInfo.getMsg());
                    output.setTimestamp(loginUserInfo.getTimestamp());
                    // 强制实名认证
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        if(lastAccount != null && "1".equals(lastAccount.getType())){
                            onLoginSuccess(output, password);
                        }else {
                            // 去实名认证
                            showRealNameAuth(output, password);
                        }
                    } else {
                        onLoginSuccess(output, password);
                    }
                }else if (loginUserInfo.getStatus() == -1 || loginUserInfo.getStatus() == -5) {
                    // Statuses -1 and -5 are replaced by a fixed message. sendErrorResult wraps it
                    // with status -1, so the tip shows "[错误码: -1]" in both cases.
                    sendErrorResult("账号信息已过期,请重新输入密码进行登陆");
                }else {
                    sendErrorResult(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                sendErrorResult(e.getMessage());
                sendTeaAgentEvent("");
            }

            @Override
            public void onSuccess(String result, Object data) {
                handleLoginResult(result, (LoginUserInfo) data);
            }
        });
    }

    /**
     * 实名认证
     *
     * @param jsonObject
     * @param callback
     */
    public void authenticateRealName(JSONObject jsonObject, final NativeCallback callback) {
        String realName = jsonObject.optString("bd_name");
        String bd_idcard = jsonObject.optString("bd_idcard");
        methodName = jsonObject.optString("method_name");
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        // The page's bd_name and bd_idcard are sent as name and id_card. The callbacks read the
        // shared methodName field rather than a captured copy.
        paramsGenerate.put("name", realName);
        paramsGenerate.put("id_card", bd_idcard);
        String data = paramsGenerate.getHttpParams(UrlConfig.certificationPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback("认证中...") {
            @Override
            public void onFailure(Exception e) {
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                if(callback != null) {
                    callback.onResult(resultStr);
                }

                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "h5_result");
                intent.putExtra("methodName", methodName);
                intent.putExtra("resultStr", resultStr);
                activity.sendBroadcast(intent);
            }
        });
    }

    public void quickRegister(JSONObject jsonObject, ParamsGenerate paramsGenerate){
        // Uses the device identifier as the account name when one is available (empty string as
        // the fallback). Otherwise the name is a random number below 1e9; for example, 0.123456789
        // × 1e9 cast to int gives 123456789.
        String uniqueId = XDeviceManager.getInstance().getImei(activity, "");
        String account;
        String password;
        if(TextUtils.isEmpty(uniqueId)){
            account = "" + (int)(Math.random() * 1E09);
            // nextInt(900000) returns 0..899999, and adding 100000 gives 100000..999999, so the
            // password always has six digits.
            password = "" + (new SecureRandom().nextInt(900000) + 100000);
        }else{
            account = uniqueId;
            password = "" + (new SecureRandom().nextInt(900000) + 100000);
        }
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", account);
        paramsGenerate.put("password", password);
        String data = paramsGenerate.getHttpParams(UrlConfig.registerPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);

        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean success = false;
                try {
                    // Qualified with AccountJsHandler.this because the callback parameter
                    // resultStr shadows the field.
                    AccountJsHandler.this.resultStr = resultStr;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    // Statuses 0 and 1 both save the account and report the result, but only
                    // status 0 counts as success in the registration report.
                    if (status == 0) {
                        success = true;
                        onRegisterSuccess(true, account, password);
                    }else if(status == 1){
                        onRegisterSuccess(true, account, password);
                    }else{
                        sendErrorResult(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResult(e.getMessage());
                }
                // Sent once for every server reply, including ones that fail to parse (as false).
                // Transport failures do not send it.
                sendTeaRegisterResult("quickRegister", success);
            }
        });
    }

    /**
     * 账号注册
     * &username=yyyy&password=yyyy
     * @param jsonObject
     * @param paramsGenerate
     */
    public void registerAccount(JSONObject jsonObject, ParamsGenerate paramsGenerate){
        final String username = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        methodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        String data = paramsGenerate.getHttpParams(UrlConfig.registerPath, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);


        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                sendErrorResult(e.getMessage());
            }

            @Override
            public void onSuccess(String result, Object data) {
                boolean success = false;
                try {
                    // Stored before parsing so onRegisterSuccess broadcasts the raw reply.
                    resultStr = result;
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        success = true;
                        // fromPhone is false, so the page gets "h5_result_register" along with the
                        // typed username.
                        onRegisterSuccess(false, username, password);
                    }else{
                        sendErrorResult(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResult(e.getMessage());
                }
                sendTeaRegisterResult("registerAccount", success);
            }
        });
    }
}
