/*
 * Singleton facade that sits between the game and two login/payment back ends: the injected
 * IChannelAPI and MasterAPI. onCreate loads configuration, checks runtime permissions, initialises
 * MasterAPI and then the channel, and sets isInit when the channel reports back. Login, pay, exit
 * and logout are then routed by SDK_CHANNEL (0 forces MasterAPI) and by MasterAPI's login system
 * (0 or unknown means the channel, 1 and 2 mean MasterAPI). Activity lifecycle events are
 * forwarded to the channel and usually to MasterAPI as well. setChannelAPI must be called before
 * onCreate, because initChannel calls the channel without a null check.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主控制类
 */
public class MainController implements IGameController {

    /**
     * Assigned from DEBUG_TAG inside init, so the first log line in onCreate runs before it has a
     * value.
     */
    private String TAG;
    /**
     * Set the first time the splash is launched and never cleared, so the singleton opens
     * SplashActivity at most once even if onCreate runs again.
     */
    private boolean isRunSplash = false;
    /**
     * Injected through setChannelAPI and dereferenced without checks in initChannel, the lifecycle
     * forwards, login, pay and setLogoutListener.
     */
    private IChannelAPI mIChannelAPI;  // 渠道的具体实现
    private LogoutCallback mLogoutListener;
    private Activity mGameActivity;
    /**
     * Receives the channel's init result and also the 404 messages sent when a permission request
     * is denied.
     */
    private InitCallback mSPInitCallback;

    /**
     * Passed to MasterAPI.init; onCreate gives its own argument straight to the splash intent.
     */
    private int mScreenOrientation = 0;
    /**
     * Stored before init runs, so later reruns of initChannel from permission results hand the
     * same Bundle to the channel.
     */
    private Bundle mSavedInstanceState;

    private ConfigParams mConfigParams;

    /**
     * Becomes true as soon as the channel answers onCreate, whatever resultCode it reports; login
     * and pay refuse to run while it is false.
     */
    private boolean isInit = false;//初始化结果

    //SDK通道
    private int SDK_CHANNEL = 1;

    /**
     * 静态内部类实现单例
     */
    private static class SPGameControllerHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is created
         * lazily, and class initialisation guarantees it is created only once.
         */
        private static final MainController INSTANCE = new MainController();
    }

    private MainController() {
    }

    public static MainController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    private void init(Activity gameActivity, int screenOrientation, InitCallback initCallback) {
        // Fields are stored before the config checks so the exception messages can read the
        // package name from mGameActivity.
        this.mGameActivity = gameActivity;
        this.mSPInitCallback = initCallback;
        this.mScreenOrientation = screenOrientation;

        // Both configs must already be loaded by MainSDK's init; otherwise onCreate fails with a
        // RuntimeException that names the missing properties file.
        if (MainSDK.getSdkBaseConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用," +
                    "其次是检查文件'plugin_config.properties'是否在Assets目录下");
        }
        if (MainSDK.getGameConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用," +
                    "其次是检查文件'game_config.properties'是否在Assets目录下");
        }

        // The same DEBUG_TAG value becomes the log tag here and in UrlConfig.
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        UrlConfig.logTag = mConfigParams.getString("DEBUG_TAG");
        TAG = mConfigParams.getString("DEBUG_TAG");
        Log.i(TAG, "start sp init...");

        initChannel();
    }

    /**
     * 初始化
     */
    private void initChannel() {
        // Can stop early while permissions are pending; onRequestPermissionsResult calls it again
        // on a grant, and every pass repeats the checks in order: phone state first, then storage.
        Log.i(TAG, "start sp initChannel...");
        // A false result ends this pass; request code 107 ties the later permission result back to
        // the rerun in onRequestPermissionsResult.
        if (!PermissionUtils.cheackPermissionAndRequest(mGameActivity, Manifest.permission.READ_PHONE_STATE, 107)){
            return;
        }
        String permissionStr[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // From API 16 the storage check also covers READ_EXTERNAL_STORAGE, and both are checked
        // under request code 102.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissionStr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}; //版本16系统需要读写权限
        }
        if (!PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, permissionStr, 102)){
            return;
        }
        // game_id and sp_channel from the game config become the parameter map handed to
        // MasterAPI.init.
        String gameId = MainSDK.getGameConfig().get("game_id");
        String channel = MainSDK.getGameConfig().get("sp_channel");
        String url = mConfigParams.getString("SDK_URL");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("game_id", gameId);
        // A missing or non-numeric SDK_CHANNEL entry makes parseInt throw NumberFormatException,
        // which aborts this pass before MasterAPI or the channel is initialised.
        SDK_CHANNEL = Integer.parseInt(MainSDK.getGameConfig().get("SDK_CHANNEL"));
        paramsMap.put("sp_channel", channel);
        UrlConfig.hostUrl = url;

        // CommonUtil.DB_NAME is replaced only when SDK_URL's host differs from the built-in
        // default host; otherwise it keeps whatever value it already has.
        String hostDefault = CommonUtil.getHost("http://i.platform.example/");
        String host = CommonUtil.getHost(url);
        if (!hostDefault.equals(host)) {
            CommonUtil.DB_NAME = host;
        }

        // The string resource pupu_client_id becomes the key that the login flows pass to
        // AESEncryptor when they create stored account passwords.
        ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "pupu_client_id"));

        // MasterAPI is initialised before the channel, so its game params exist before isInit can
        // become true.
        MasterAPI.getInstance().init(mGameActivity, paramsMap, mScreenOrientation, true); // 初始化本地SDK

        mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams, new InitCallback() {
            @Override
            public void onResult(final int resultCode, final String msg) {
                // Set before the game callback is posted, so a game that logs in from inside its
                // init callback already passes the isInit check.
                isInit = true;

                if (mSPInitCallback != null) {
                    // The channel may answer on any thread; the game's callback is always posted
                    // to the UI thread.
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSPInitCallback.onResult(resultCode, msg);
                        }
                    });
                }
            }
        });
    }


    /**
     * PP的登陆流程
     */
    private void ppLogin(final LoginCallback callBack){
        // CP params are refreshed from CP_NAME on every call, including the recursive calls made
        // after a status 8 channel login.
        MasterAPI.getInstance().setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
        MasterAPI.getInstance().login(mGameActivity, new SPCallback<LoginResponse>() {


            // The login start notification is ignored.
            @Override
            public void onStartLogin(int code, String msg) {

            }

            @Override
            public void onSuccess(int code, LoginResponse data) {
                // The username stored here is what the shake listener checks before it shows the
                // float window again.
                MasterAPI.getInstance().setUsername(data.getUsername());
                // When callBack is null, the float window and the shake listener are skipped too,
                // not just the result.
                if (callBack != null) {
                    //转化pp参数到统一参数
                    final LoginResult result = new LoginResult();
                    // Status 1 with money fixed at 0 is what the game receives for a successful
                    // MasterAPI login.
                    result.setStatus(1);
                    result.setMsg("登陆成功");
                    result.setMoney(0);
                    result.setSession_id(data.getSession_id());
                    result.setTimestamp(data.getTimestamp());
                    result.setToken(data.getToken());
                    result.setUsername(data.getUsername());
                    // Delivered on whichever thread MasterAPI uses for onSuccess; only the
                    // float-window work is posted to the UI thread.
                    callBack.onResult(result);
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every successful login shows the window and builds a new
                            // SensorManagerHelper with its own shake listener.
                            FloatWindowManager.getInstance(mGameActivity).show();
                            //登陆后监听用户摇一摇,摇动时重新显示悬浮窗
                            SensorManagerHelper sensorManagerHelper = new SensorManagerHelper(mGameActivity);
                            sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {
                                    // A shake shows the window again only while MasterAPI still
                                    // holds a non-empty username.
                                    if (!TextUtils.isEmpty(MasterAPI.getInstance().getUsername())) {
                                        FloatWindowManager.getInstance(mGameActivity).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code) {
                // Code 8 switches the login system, hides the float window and retries the login
                // through the channel; every other code ends in a 404 result.
                if (code == 8) {
                    MasterAPI.getInstance().updateLoginSys();
                    FloatWindowManager.getInstance(mGameActivity).hide();
                    mIChannelAPI.login(new LoginCallback() {
                        @Override
                        public void onResult(final LoginResult response) {
                            MasterAPI.getInstance().setUsername(response.getUsername());
                            if (callBack != null) {
                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The game id from MasterAPI's params is parsed once and
                                        // used for both the account migration and the save below.
                                        int gameid = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());

                                        // If the channel also answers with status 8, stored
                                        // accounts are migrated and the MasterAPI flow restarts,
                                        // so repeated status 8 answers keep going back and forth.
                                        if (response.getStatus() == 8) {
                                            MasterAPI.getInstance().updateLoginSys();
                                            List<Account> accounts = CommonUtil.getGameAllAccount(gameid);
                                            for (Account account : accounts) {
                                                // Only accounts with an empty password get one: the
                                                // IMEI encrypted with ENCRYPT_KEY. The whole list is
                                                // then written back in one transaction.
                                                if (TextUtils.isEmpty(account.getPassword())) {
                                                    //需要密码
                                                    String passwordEncry = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                    account.setPassword(passwordEncry);
                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                            ppLogin(callBack);
                                        } else {
                                            LoginResult result = new LoginResult();
                                            result.setUsername(response.getUsername());
                                            result.setSession_id(response.getSession_id());
                                            result.setToken(response.getToken());
                                            result.setMoney(response.getMoney());
                                            result.setTimestamp(response.getTimestamp());
                                            result.setMsg(response.getMsg());
                                            result.setStatus(response.getStatus());
                                            // Any status other than 8 is copied field by field
                                            // into a new LoginResult for the game.
                                            callBack.onResult(result);
                                        }

                                        // Status 1 records the account: an account already stored
                                        // keeps its password, and a new one gets the encrypted
                                        // IMEI.
                                        if (response.getStatus() == 1) {
                                            Account loginAccount = CommonUtil.getLoginAccount(response.getUsername());
                                            if (loginAccount == null) {
                                                String passwordEncry = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), passwordEncry, gameid);
                                            } else {
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), loginAccount.getPassword(), gameid);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    });
                } else if (callBack != null) {
                    LoginResult result = new LoginResult();
                    result.setStatus(404);
                    // Code 202 yields a user-cancelled message; every other non-8 code is reported
                    // as not initialised, both with status 404.
                    result.setMsg(code == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
                    callBack.onResult(result);
                }
            }
        });
    }


    @Override
    public void exit(final ExitListener exitListener) {
        Log.i(TAG, "start sp exit...");
        // 退出SDK
        if (SDK_CHANNEL == 0){//PP走PP退出
            // With SDK_CHANNEL 0 the channel never sees the exit, whatever the login system.
            MasterAPI.getInstance().exit(exitListener);
        }else{
            // Only login system 0 exits through the channel; the wrapper passes its result on to
            // the game's listener only when that listener is non-null.
            if (MasterAPI.getInstance().getLoginSys() == 0) {
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int resultCode, String msg) {
                        if (exitListener != null) {
                            exitListener.onExit(resultCode, msg);
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().exit(exitListener);
            }
        }
    }


    /**
     * Returns the listener set by setLogoutListener; logout also invokes it directly.
     */
    public LogoutCallback getLogoutListener() {
        return mLogoutListener;
    }

    @Override
    public void login(final LoginCallback callBack) {
        Log.i(TAG, "start sp doLogin...");
        // Needs both the channel's init answer and MasterAPI's game params; the game's params are
        // used below to parse the game id.
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                LoginResult result = new LoginResult();
                result.setMsg("SDK未能正常初始化,请重启游戏");
                result.setStatus(404);
                callBack.onResult(result);
            }
            Log.i(TAG, "Login error: SDK未能初始化");
            return;
        }

        //检查游戏版本是否低于官方版本,如果低于不弹出登陆窗
        int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
        // A non-empty download URL with update_switch 1 starts the APK update and blocks login
        // with status 404; a URL with switch 0 lets login continue.
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getDownload_url()) && update_switch == 1) {
            MasterAPI.getInstance().updataApk();
            if (callBack != null) {
                LoginResult result = new LoginResult();
                result.setMsg("游戏版本过低需要更新才能游玩");
                result.setStatus(404);
                callBack.onResult(result);
            }
            return;
        }

        //强制使用PP渠道
        if(SDK_CHANNEL == 0){
            // Forced MasterAPI mode skips the login system lookup entirely.
            ppLogin(callBack);
            return;
        }

        // 登录
        LoginCallback channelCallBack = new LoginCallback() {
            // Handles a channel login result exactly as the code 8 branch of ppLogin does, but
            // reached directly when the login system is 0 or unknown.
            @Override
            public void onResult(final LoginResult response) {
                // Stored before the null check, so the username updates even when the game passed
                // no callback.
                MasterAPI.getInstance().setUsername(response.getUsername());
                if (callBack != null) {
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Parsing runs on the UI thread before the status branches, so a
                            // non-numeric game id fails before any result reaches the game.
                            int gameid = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());

                            if (response.getStatus() == 8) {
                                // Status 8 from the channel switches the login system and hands
                                // the game over to the MasterAPI flow after the accounts are
                                // migrated.
                                MasterAPI.getInstance().updateLoginSys();

                                List<Account> accounts = CommonUtil.getGameAllAccount(gameid);
                                for (Account account : accounts) {
                                    if (TextUtils.isEmpty(account.getPassword())) {
                                        //需要密码
                                        String passwordEncry = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                        account.setPassword(passwordEncry);
                                    }
                                }
                                CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);

                                ppLogin(callBack);
                            } else {
                                LoginResult result = new LoginResult();
                                result.setUsername(response.getUsername());
                                result.setSession_id(response.getSession_id());
                                result.setToken(response.getToken());
                                result.setMoney(response.getMoney());
                                result.setTimestamp(response.getTimestamp());
                                result.setMsg(response.getMsg());
                                result.setStatus(response.getStatus());
                                callBack.onResult(result);
                            }

                            // Runs after the game callback, so a status 1 account is stored only
                            // after the game already has its result.
                            if (response.getStatus() == 1) {
                                Account loginAccount = CommonUtil.getLoginAccount(response.getUsername());
                                if (loginAccount == null) {
                                    String passwordEncry = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                    CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), passwordEncry, gameid);
                                } else {
                                    CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), loginAccount.getPassword(), gameid);
                                }
                            }

                        }
                    });
                }
            }
        };
        //判断当前用户登陆使用的是什么渠道
        switch (MasterAPI.getInstance().getLoginSys()) {
            // Login system 0, and any value other than 1 or 2, goes to the channel with
            // channelCallBack.
            case 0: // 如果当前用户是通过渠道登陆的 需要用渠道的接口操作
                mIChannelAPI.login(channelCallBack);
                break;
            // Systems 1 and 2 both use the MasterAPI flow and get the raw game callback.
            case 1:
                ppLogin(callBack);
                break;
            case 2:
                ppLogin(callBack);
                break;
            default:
                mIChannelAPI.login(channelCallBack);
                break;
        }

    }

    @Override
    public void logout() {
        Log.i(TAG, "start sp doLogout...");

        //强制使用PP渠道
        if(SDK_CHANNEL == 0){
            // In forced mode only MasterAPI logs out; the channel's logout is never called.
            MasterAPI.getInstance().logout();
        }else{
            // For login system 0 both back ends log out, MasterAPI first; other systems skip the
            // channel.
            if (MasterAPI.getInstance().getLoginSys() == 0) { // 如果当前用户是通过渠道登陆的 需要用渠道的接口操作
                MasterAPI.getInstance().logout();
                mIChannelAPI.logout();
            } else {
                MasterAPI.getInstance().logout();
            }
        }
        // The game's listener runs synchronously after every logout, whichever route was taken.
        if (mLogoutListener != null) {
            mLogoutListener.onResult();
        }
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "start sp onActivityResult");
        // The channel sees the result first, then MasterAPI gets the same arguments.
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "start sp onBackPressed");

        // Back presses go only to the channel; MasterAPI is not told.
        mIChannelAPI.onBackPressed(activity);
    }

    /**
     * Created at most once, but registered again on each onCreate with the activity passed in.
     */
    private MsgBroadcastReceiver mMsgBroadcastReceiver;

    @Override
    public void onCreate(final Activity activity, final Bundle savedInstanceState, final int screenOrientation, InitCallback initCallback) {
        Log.i(TAG, "start sp onCreate");

        // Must be stored before init, because init runs initChannel, which hands this Bundle to
        // the channel.
        this.mSavedInstanceState = savedInstanceState;
        init(activity, screenOrientation, initCallback);

        // Any non-zero SDK_SPLASH value enables the splash; 0 disables it.
        int isSplash = mConfigParams.getInt("SDK_SPLASH");

        if (!isRunSplash && isSplash != 0) {
            isRunSplash = true;
            Intent intent = new Intent();
            // The splash gets a resource name and the orientation passed to this call.
            intent.setClass(mGameActivity, SplashActivity.class);
            intent.putExtra("splashImgName", "sp_splash_img");
            intent.putExtra("orientation", screenOrientation);
            mGameActivity.startActivity(intent);
        }
        if (mMsgBroadcastReceiver == null) {
            mMsgBroadcastReceiver = new MsgBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the com.sp.msg action.
        intentFilter.addAction("com.sp.msg");
        activity.registerReceiver(mMsgBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "start sp onDestroy");

        // The channel is destroyed first, then MasterAPI, then the receiver is unregistered.
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);
        if (mMsgBroadcastReceiver != null) {
            // The activity passed here must be the one the receiver was registered with in
            // onCreate, or unregisterReceiver throws IllegalArgumentException.
            activity.unregisterReceiver(mMsgBroadcastReceiver);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "start sp onNewIntent");
        // Only the channel receives new intents.
        mIChannelAPI.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "start sp onPause");

        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult");
        // The channel gets every permission result first, including codes 102 and 107 used by
        // initChannel.
        mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

        switch (requestCode) {
            case 107: { //读取手机状态的权限
                // Only the first grant result is checked; on a grant initChannel runs again from
                // the phone-state check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initChannel(); //重新初始化
                } else {
                    // A denial is reported synchronously with status 404 and isInit stays false,
                    // so login and pay keep refusing.
                    if (mSPInitCallback != null) {
                        mSPInitCallback.onResult(404, "无法初始化SDK,请在设置里启用读取手机权限");
                    }
                }
                break;
            }
            case 102: { //读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On API 16 and up only the first of the two storage permissions is checked
                    // here, yet initChannel rechecks both.
                    initChannel(); //重新初始化
                } else {
                    if (mSPInitCallback != null) {
                        // Storage denial sends its own 404 message; initialisation does not go on
                        // without the grant.
                        mSPInitCallback.onResult(404, "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "start sp onRestart");
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "start sp onResume");

        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "start sp onStart");
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "start sp onStop");
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    @Override
    public void pay(final String cpOrderId, String productId, String productName, String extra, final PayCallback callBack) {
        Log.i(TAG, "start sp doPay...");

        // Same guard as login: both isInit and MasterAPI's game params must be present.
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                PayOrder order = new PayOrder();
                order.setMsg("SDK未能正常初始化,请重启游戏");
                order.setStatus(404);
                callBack.onResult(order);
            }
            Log.i(TAG, "Pay error: SDK未能初始化");
            return;
        }
        //强制使用PP渠道
        if (SDK_CHANNEL == 0) {
            // Forced mode passes only the order id, product name and extra to thirdPay (productId
            // is dropped) and reports status 7 to the game at once.
            MasterAPI.getInstance().thirdPay(cpOrderId, productName, extra);
            PayOrder order = new PayOrder();
            order.setStatus(7);
            if (callBack != null) {
                callBack.onResult(order);
            }
            return;
        }

        // 支付
        if (MasterAPI.getInstance().getLoginSys() == 0) {
            // Channel payments are rebuilt field by field into a new PayOrder and delivered to the
            // game on the UI thread.
            mIChannelAPI.pay(cpOrderId, productId, productName, extra, new PayCallback() {
                @Override
                public void onResult(final PayOrder order) {
                    if (callBack != null) {
                        mGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PayOrder payOrder = new PayOrder();
                                payOrder.setMoney(order.getMoney());
                                payOrder.setExtendInfo(order.getExtendInfo());
                                payOrder.setAccount(order.getAccount());
                                payOrder.setAccountname(order.getAccountname());
                                payOrder.setOrderid(order.getOrderid());
                                payOrder.setProcessing(order.isProcessing());
                                payOrder.setProductid(order.getProductid());
                                payOrder.setProductname(order.getProductname());
                                payOrder.setProductdesc(order.getProductdesc());
                                payOrder.setStatus(order.getStatus());
                                callBack.onResult(payOrder);
                            }
                        });

                    }
                }
            });
        } else {
            // Any login system other than 0 pays through MasterAPI and reports status 7
            // immediately, the same as forced mode.
            MasterAPI.getInstance().thirdPay(cpOrderId, productName, extra);
            PayOrder order = new PayOrder();
            order.setStatus(7);
            if (callBack != null) {
                callBack.onResult(order);
            }
        }
    }

    /**
     * Must be called before onCreate and before setLogoutListener, which both call the channel.
     */
    public void setChannelAPI(IChannelAPI channelAPI) {
        this.mIChannelAPI = channelAPI;
    }

    @Override
    public void setGameData(GameData gameData, int type) {
        Log.i(TAG, "start sp set gameData...");

        // Changes the caller's object in place: the type and the configured game_name are set
        // before it is passed on.
        gameData.setDataType(type);
        gameData.setGameName(mConfigParams.getString("game_name"));

        MasterAPI.getInstance().setGameData(gameData);

        // In forced MasterAPI mode the channel never receives game data.
        if (SDK_CHANNEL != 0) {
            mIChannelAPI.setGameData(gameData);
        }
    }

    @Override
    public void setLogoutListener(LogoutCallback callback) {
        this.mLogoutListener = callback;
        // Also forwarded to the channel, so a channel-triggered logout can reach the same
        // callback.
        mIChannelAPI.setLogoutListener(callback);
    }

}
