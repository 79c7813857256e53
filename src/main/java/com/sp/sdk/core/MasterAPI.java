/*
 * Single shared controller between the game and the SDK backend. init builds a GameParams from the
 * game config, checks WebView support in the background, and starts config fetching and activation
 * reporting through SdkApiClient. Afterwards, login shows either a web page or the native SPLogin
 * dialog, verificationLogin stores the CPParams, and setGameData records the server. reqPayOrder
 * first asks for the pay systems, then submits an order or opens web pay depending on the returned
 * status. Most methods read mActivity, mGameParams, mCpParams and username from earlier calls, so
 * init must run first and login must happen before paying.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.SdkApiClient;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatWindowManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面逻辑管理
 */
public class MasterAPI {
    /**
     * SDK版本号
     */
    public static final int SDK_VERSION = 3;
    public static int SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Holds the status that fetchPaySystems returned for the latest reqPayOrder. A value of 0
     * sends updatePayInfo to submitPayOrder and any other value sends it to thirdPay. The field is
     * static, so all callers share it.
     */
    public static int payStatus = 0;
    private Activity mActivity;
    private CPParams mCpParams;
    private GameData mGameData;
    private GameParams mGameParams;
    private SPCallback<LoginResponse> mLoginListener;
    private WindowManager mManager;
    private PayOrder mPayOrder;
    private SPLogin mSPLoginDialog;
    /**
     * Empty until setUsername is called, and logout sets it back to empty. updatePayInfo and
     * thirdPay treat an empty name as not logged in.
     */
    private String username = "";
    private SdkApiClient mMainModel = new SdkApiClient();
    private ConfigInfo mConfigInfo = new ConfigInfo();
    /**
     * thirdPay sets this when web pay opens. onResume clears it and reports the payment callback,
     * but only when the jrtt type is 1.
     */
    private boolean isPay = false;
    private boolean isVirtualDevices = false;
    /**
     * Written from the AsyncTask background thread started in init, so a read made just after init
     * can still see false.
     */
    private boolean isSupportH5 = false;

    public String gameurl = "";
    public int vouchersStatus = 0;
    public int mIsIdcardVerify = 0;
    public int buoy = 0;
    public int mLoginSys = 0;
    public int obtainedStatus = 0;
    //登录窗口状态;默认0原生，1H5
    public int nativeStatus = 1;

    private MasterAPI() {

    }

    /**
     * 获取单例化类
     *
     * @return MasterAPI
     */
    public static MasterAPI getInstance() {
        // The nested holder class is initialized on the first call, so the single instance is
        // created lazily and only once.
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * 设置服务器ID
     *
     * @param serverId 服务器ID
     */
    private void setServerID(String serverId) {
        // Does nothing before init, because init creates mGameParams. Both server fields get the
        // same id, and paySys later compares that id against the "-1" placeholder.
        if (mGameParams != null) {
            mGameParams.setDeveloperServer(serverId);
            mGameParams.set_server(serverId);
        }
    }

    /**
     * 更新支付订单
     *
     * @param amount
     * @param extra_param
     * @param product_id
     * @param productName
     * @param cpParams
     * @param mPayCallback
     */
    private void updatePayInfo(String amount, String extra_param, String product_id, String productName, CPParams cpParams, final PayCallback mPayCallback) {
        // Only a logged-in user can pay. payStatus, set just before this call by reqPayOrder,
        // picks server order submission (0) or web pay (anything else).
        if (!TextUtils.isEmpty(username)) {
            if (payStatus == 0) {
                mMainModel.submitPayOrder(mActivity, amount, extra_param, product_id, productName, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(), mPayCallback);
            } else {
                thirdPay(amount, productName, extra_param);
            }
        } else {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆后支付");
        }
    }

    /**
     * 弹出退出对话框
     */
    public void exit(final ExitListener mExitListener) {
        // Cancel and the other button both dismiss the dialog and report code 404, which leaves
        // the game running. Only confirm clears the floating window and reports 1, and the
        // listener decides whether to actually quit.
        final MainDialog mDialog = new MainDialog(mActivity);
        mDialog.setCancelIsGone(true);
        mDialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        mDialog.setCancelText("继续游玩");
        mDialog.setOtherText("继续游玩");
        mDialog.setConfimText("休息一下");
        mDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mExitListener != null) {
                    mExitListener.onExit(404, "继续游戏");
                }
            }
        });
        mDialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mExitListener != null) {
                    mExitListener.onExit(404, "继续游戏");
                }
            }
        });
        mDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.getInstance(mActivity).clearInstance();
                mDialog.dismiss();
                if (mExitListener != null) {
                    mExitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        mDialog.setCancelable(true);
        mDialog.show();
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    /**
     * 获取游戏的基础信息
     *
     * @return GameData
     */
    public GameData getGameData() {
        return mGameData;
    }

    /**
     * 获取游戏的基础信息
     *
     * @return GameParams
     */
    public GameParams getGameParams() {
        return mGameParams;
    }

    /**
     * 获取登录异步回调
     *
     * @return
     */
    public SPCallback<LoginResponse> getLoginCallback() {
        return mLoginListener;
    }

    public SPLogin getLoginDialog() {
        return mSPLoginDialog;
    }

    /**
     * 获取登录方式状态
     *
     * @return
     */
    public int getLoginSys() {
        // When MainSDK.isReview is true, obtainedStatus is returned as it is. Otherwise a nonzero
        // obtainedStatus wins and 0 falls back to mLoginSys from the cached file. Example:
        // obtainedStatus 0 and mLoginSys 2 give 2, or 0 if isReview is set.
        return MainSDK.isReview ? obtainedStatus : (obtainedStatus == 0 ? mLoginSys : obtainedStatus);
    }

    public int getNativeStatus() {
        return nativeStatus;
    }

    public int getObtainedStatus() {
        return obtainedStatus;
    }

    /**
     * 获取支付订单
     *
     * @return
     */
    public PayOrder getPayOrder() {
        // Creates an empty order on first access, so callers never get null unless
        // setPayOrder(null) was called.
        if (mPayOrder == null) {
            mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUsername() {
        return username;
    }

    /**
     * 初始化相关信息
     *
     * @param mActivity
     */
    public void init(Activity mActivity, Map<String, String> mGameConfig, int orientation, boolean isDebug) {
        this.mActivity = mActivity;
        LogUtil.isDebug = isDebug;
        // Any one of the three device checks marks the device as virtual. In this class the flag
        // is only logged and returned by isVirtualDevices.
        if (XDevicesUtil.notHasLightSensorManager(mActivity) || XDevicesUtil.isFeatures() || XDevicesUtil.checkIsNotRealPhone()) {
            isVirtualDevices = true;
        }
        //检查是否支持H5游戏
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                InstallAppInfo androidWebView = XDeviceManager.getInstallAppInfo(mActivity, "com.android.webview");
                InstallAppInfo googleWebView = XDeviceManager.getInstallAppInfo(mActivity, "com.google.android.webview");
                // The Google WebView package is accepted at any version, while the system package
                // must have version code 266108650 or higher. If neither qualifies, nativeStatus
                // is forced to 1 so that login uses the native dialog.
                if (googleWebView.isInstall()) {
                    isSupportH5 = true;
                } else {
                    if (androidWebView.isInstall() && androidWebView.getVersionCode() >= 266108650) {
                        isSupportH5 = true;
                    } else {
                        isSupportH5 = false;
                    }
                }
                if (!isSupportH5) {
                    nativeStatus = 1;
                }
                LogUtil.i(UrlConfig.logTag, "WebView是否支持H5: " + isSupportH5);
                return null;
            }
        }.execute();

        LogUtil.i(UrlConfig.logTag, "是否为模拟器: " + isVirtualDevices);
        // 此处获取到的是没有usrname的GameParams
        mGameParams = new GameParams();
        String gameId = mGameConfig.get("game_id");
        String channelId = mGameConfig.get("sp_channel");
        String imei = XDeviceManager.getInstance().getImei(mActivity);
        mGameParams.setGameId(gameId);
        mGameParams.setReferer(channelId);
        mGameParams.setUnion("0");
        mGameParams.setDeveloperServer("-1");
        mGameParams.setAd_param("test");
        mGameParams.setPlatform(SDK_VERSION);
        mGameParams.set_server("-1");
        mGameParams.setServer("-1");
        mGameParams.setDevice_imei(imei);
        // An orientation of 0 means the caller gave none, so the activity's current configuration
        // orientation is used.
        if (orientation == 0) {
            mGameParams.setScreenOrientation(mActivity.getResources().getConfiguration().orientation);
        } else {
            mGameParams.setScreenOrientation(orientation);
        }
        Log.w(UrlConfig.logTag + "_CHANNEL", mGameParams.toString());
        // Integer.parseInt throws if SDK_IDCARD_VERIFY is missing or not numeric. This also needs
        // MainSDK.init to have run, because getSdkBaseConfig is null before it.
        mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));
        // 数据库
        CommonUtil.initDaoSession(mActivity);
        initUrl();
        // 获取配置信息
        mMainModel.fetchConfig(mActivity);
        // sdk激活,设备上报
        mMainModel.reportActivation(mActivity);
        // Must come after setGameId above, because the cache file name is built from the game id.
        updateLoginSys();
        if (MainSDK.getJrttType() == 1) {
            // Runs only for jrtt channels. Integer.parseInt throws if teaagent_appid is missing or
            // not a number.
            final TeaConfig config = TeaConfigBuilder.create(mActivity)
                    // 填写应用名称
                    .setAppName(CommonUtil.getAppName(mActivity))
                    // 填写申请到的渠道号
                    .setChannel(MainSDK.getSdkBaseConfig().get("teaagent_channel"))
                    // 填写申请到的App ID
                    .setAid(Integer.parseInt(MainSDK.getSdkBaseConfig().get("teaagent_appid")))
                    .createTeaConfig();
            TeaAgent.init(config);
        }
    }

    /**
     * 初始化URL
     */
    public void initUrl() {
        // Each SDK_VERSION case assigns UrlConfig.webHost, and initUrls is called only after the
        // host has been assigned.
        switch (SDK_VERSION) {
            case 0:
                UrlConfig.webHost = "https://api.example";
                break;
            case 1:
                UrlConfig.webHost = "https://api.example";
                break;
            case 2:
                UrlConfig.webHost = "https://api.example";
                break;
            case 3:
                UrlConfig.webHost = "https://api.example";
                break;
            default:
                UrlConfig.webHost = "https://api.example";
                break;
        }
        UrlConfig.initUrls();
    }

    /**
     * webview 是否支持H5游戏
     *
     * @return
     */
    public boolean isSupportH5() {
        return isSupportH5;
    }

    /**
     * 是否是模拟器
     *
     * @return
     */
    public boolean isVirtualDevices() {
        return isVirtualDevices;
    }

    /**
     * 登录
     *
     * @param mActivity
     * @param mLoginCallback
     */
    public void login(Activity mActivity, SPCallback<LoginResponse> mLoginCallback) {
        // The activity passed here replaces the one from init for later dialogs and calls. A null
        // callback keeps the listener that was stored before.
        this.mActivity = mActivity;
        if (mLoginCallback != null) {
            this.mLoginListener = mLoginCallback;
        }

        // A nativeStatus of 0 opens the web login page in a WebView activity; any other value
        // shows the native SPLogin dialog, which is kept so getLoginDialog can return it.
        if (nativeStatus == 0) {
            XCommUtil.startWebViewActivity(this.mActivity, "", UrlConfig.loginSdk3Path, "spsdk", true, null);
        } else {
            mSPLoginDialog = new SPLogin(mActivity);
            mSPLoginDialog.show();
        }
    }

    /**
     * 退出当前账户
     */
    public void logout() {
        // Clears the CP login data, the username and HTTP cookies, then hides and drops the
        // floating window. After this, paySys and updatePayInfo treat the user as logged out.
        mCpParams = null;
        username = "";
        OkHttp.cleanCookie();
        FloatWindowManager.getInstance(mActivity).hide();
        FloatWindowManager.getInstance(mActivity).clearInstance();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A file chooser result is not handled here. It is rebroadcast with type "file_select" so
        // that the WebView page waiting for it can receive it.
        switch (requestCode) {
            case SPWebviewActivity.FILE_CHOOSER_REQUEST:
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "file_select");
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("data", data);
                mActivity.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity) {
        // TeaAgent is called only when MainSDK detected a jrtt channel, in line with init.
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onPause(activity);
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onResume(activity);
            // A pending web payment is reported once when the game resumes. The flag is cleared
            // first so a second resume does not report it again.
            if (isPay) {
                isPay = false;
                mMainModel.reportPaymentCallback(mActivity);
            }
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void paySys(final PaySysResult paySysResult) {
        // Calling this before init is treated as fatal. A missing login or server is only shown as
        // a toast, and no pay systems are fetched.
        if (mGameParams == null) {
            Toast.makeText(mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT).show();
            throw new RuntimeException("请初始化SDK");
        }
        if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
            Toast.makeText(mActivity, "[错误码: 1004]无法获取渠道信息,请确认是否登陆", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
            Toast.makeText(mActivity, "[错误码: 1001]无法获取服务器信息,请重新登陆游戏", Toast.LENGTH_SHORT).show();
        } else {
            mMainModel.fetchPaySystems(mActivity, paySysResult);
        }
    }

    public void reqPayOrder(String price, String extend_info, String productId, String productName, final PayCallback payCallback) {
        reqPayOrder(price, extend_info, productId, productName, null, payCallback);
    }

    public void reqPayOrder(final String price, final String extend_info, final String productId, final String productName, final CPParams cpParams, final PayCallback payCallback) {
        paySys(new PaySysResult() {

            @Override
            public void onResult(int status) {
                // The static payStatus is stored before updatePayInfo runs, because updatePayInfo
                // reads it to choose the payment route.
                payStatus = status;
                updatePayInfo(price, extend_info, productId, productName, cpParams, payCallback);
            }
        });
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
    }

    public void setCpParams(CPParams mCpParams) {
        this.mCpParams = mCpParams;
    }

    public void setGameData(GameData mGameData) {
        this.mGameData = mGameData;
        // The data is always stored, null included. Only data types 1 and 2 also update the server
        // id and report entering the game.
        if ((mGameData == null) || ((mGameData.getDataType() != 1) && (mGameData.getDataType() != 2))) {
            return;
        }
        setServerID(mGameData.getServerid());
        mMainModel.reportEnterGame(mActivity, mGameData, username);
    }

    public void setGameParams(GameParams mGameParams) {
        this.mGameParams = mGameParams;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public void setPayOrder(PayOrder mPayOrder) {
        this.mPayOrder = mPayOrder;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 显示跑马灯
     *
     * @param data
     */
    public void showScrollText(final Notice data) {
        // The countdown lasts data.getTime() seconds, and the marquee appears only when it
        // finishes. For example, getTime() of 30 shows it after 30 s; onTick does nothing.
        new CountDownTimer(data.getTime() * 1000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                final View view = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "marquee_text_layout"), null);
                final MarqueeTextView mTextView = (MarqueeTextView) view.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
                final LinearLayout gotoWebView = (LinearLayout) view.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
                ImageView closeMarquee = (ImageView) view.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));
                mTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                    @Override
                    public void onScrollStatus(boolean scrolling) {
                        // Once scrolling ends, the link area is hidden so it cannot be tapped
                        // after the text is gone.
                        if (!scrolling) {
                            gotoWebView.setVisibility(View.GONE);
                        }
                    }
                });
                mTextView.setText(data.getNotice());
                //设置滚动次数
                mTextView.setCircleTimes(5);
                mTextView.setSpeed(80);
                mTextView.startScroll(); // 开始滚动
                mTextView.run();
                // 跳转指定地址
                gotoWebView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = data.getLink();
                        // A status of 1 adds the stored session id to the link. A link with no
                        // query gets "?session_id=", and one that already has "?" gets
                        // "&session_id=".
                        if (data.getStatus() == 1) {
                            if (link.contains("?")) {
                                link += "&session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
                            } else {
                                link += "?session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
                            }
                        }
                        XCommUtil.startWebViewActivity(mActivity, "", link, SPWebviewActivity.class);
                    }
                });
                // 关闭跑马灯
                closeMarquee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoWebView.setVisibility(View.GONE);
                        // mManager is assigned below, before the view is added, so it is set by
                        // the time this click can happen.
                        mManager.removeView(view);
                    }
                });
                // The window spans the full width at the top center. Because it is not focusable
                // and not touch-modal, touches outside it still reach the game.
                mManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                mManager.addView(view, lp);
            }

        }.start();
    }

    /**
     * 第三方支付
     *
     * @param amount
     * @param productName
     * @param extra_param
     */
    public void thirdPay(String amount, String productName, String extra_param) {
        // Each missing piece of state gets its own broadcast message and error code, and nothing
        // is sent to the server.
        if (mGameData == null) {
            XCommUtil.sendBroadcast(mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
        } else if (mGameParams == null) {
            XCommUtil.sendBroadcast(mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
        } else if (TextUtils.isEmpty(username)) {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
        } else {
            // Setting isPay before the web pay opens lets onResume report the payment when the
            // user comes back.
            isPay = true;
            mMainModel.openWebPay(mActivity, mGameData, username, amount, productName, extra_param);
        }
    }

    /**
     * 更新游戏安装包
     */
    public void updataApk() {
        if (mMainModel != null) {
            // Uses the version code and download URL from mConfigInfo, so it only has real data
            // after setConfigInfo has been called with the fetched config.
            mMainModel.checkUpdate(mActivity, mConfigInfo.getVersion_code(), mConfigInfo.getDownload_url());
        }
    }

    public void updateLoginSys() {
        // The cache file is named by game id. If the file is absent or its JSON cannot be parsed,
        // mLoginSys keeps its value; if the status key is missing, optInt gives 0.
        String loginPath = FileManagerUtils.BASE_FILE_PATH + "/sp_" + mGameParams.getGameId() + "_login_sys.json";
        if (FileManagerUtils.exists(loginPath)) {
            String content = FileManagerUtils.readFile(loginPath);
            try {
                JSONObject jsonObject = new JSONObject(content);
                mLoginSys = jsonObject.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登陆验证
     *
     * @param cp
     * @param callback
     */
    public void verificationLogin(CPParams cp, LoginCallback callback) {
        // The CPParams are stored before the request finishes, so later calls see them even if
        // verification fails. The channel id goes along as the referer.
        mCpParams = cp;
        mMainModel.login(mActivity, cp, mGameParams.getReferer(), callback);
    }

    /**
     * Receives the pay system status from fetchPaySystems. reqPayOrder uses it to store payStatus
     * and continue the order.
     */
    public interface PaySysResult {
        void onResult(int status);
    }

    /**
     * Holder whose static field creates the single MasterAPI when getInstance first loads this
     * class.
     */
    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }
}
