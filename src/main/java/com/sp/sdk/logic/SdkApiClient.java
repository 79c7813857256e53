/*
 * Talks to the SDK backend and runs the game's self-update flow. Each request method follows one
 * path: fill a ParamsGenerate, encode it with getHttpParams, post it as the single form field
 * "data" to the prefix URL built from UrlConfig.hostUrl, and handle the reply in an
 * OKHttpCallback. fetchConfig stores the server config in MasterAPI and then calls checkUpdate,
 * which reads update_switch from that config, so the config has to be stored first. checkUpdate
 * may start downloadApk. Its listener runs on the network thread and sends messages to
 * downloadHandler, which updates the loading dialog and finally calls installApk. The activity
 * field the handler uses is assigned only in reportActivation, so that call must come before any
 * download reports back.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.http.Response;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;
import com.ss.android.common.lib.EventUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiClient {

    /**
     * Context for the download handler's toasts, dialog and install. Only reportActivation assigns
     * it, so it stays null until that method has run.
     */
    private Activity activity;
    /**
     * Reused across checkUpdate calls so that repeated config fetches reconfigure one dialog
     * instead of stacking new ones.
     */
    private MainDialog updateDialog;
    /**
     * Created lazily on the first start message and then kept. It is hidden, not dismissed, so the
     * next download shows the same dialog again.
     */
    private MainLoadingDialog loadingDialog;
    /**
     * Makes downloadApk return early while it is true. It becomes true when the start message is
     * handled and false when the complete or fail message is handled.
     */
    private boolean downloading = false;
    /**
     * Message codes for downloadHandler: start, progress, complete and fail. They can be case
     * labels because final int fields with constant initialisers are compile-time constants, and
     * -1 and 0 are valid labels.
     */
    private final int msgStart = 2;
    private final int msgProgress = 7;
    private final int msgComplete = 0;
    private final int msgFail = -1;

    /**
     * Built with the no-arg constructor, so it is bound to the Looper of the thread that creates
     * this SdkApiClient. The listener posts here from the network thread so that dialog and toast
     * work runs on that thread.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msgFail:
                    if (loadingDialog != null)
                        loadingDialog.hide();
                    // A network type of -1 shows the no_network string resource. Otherwise the
                    // error text passed through the listener appears in the toast.
                    if (XNetworkUtil.getAPNType(activity) == -1)
                        ToastUtils.toastShort(activity,activity.getString(XResourceUtil.getStringId(activity,"no_network")));
                    else
                        ToastUtils.toastShort(activity, "下载失败[" + msg.obj + "]");
                    downloading = false;

                    break;
                case msgComplete:
                    // msg.obj is only the file name, and installApk rebuilds the full path under
                    // the Download directory. The install is started before the progress dialog is
                    // hidden.
                    installApk(activity, (String) msg.obj);
                    if (loadingDialog != null)
                        loadingDialog.hide();
                    downloading = false;
                    break;
                case msgProgress:
                    if (loadingDialog != null)
                        loadingDialog.setMessage("下载中 " + msg.obj);
                    break;
                case msgStart:
                    // With update_switch 1 the progress dialog is shown. Any other value downloads
                    // without it, which matches the background-download toast shown in
                    // checkUpdate.
                    final int updateSwitch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
                    if (loadingDialog == null)
                        loadingDialog = new MainLoadingDialog(activity, "下载中 0m/0m");
                    if (updateSwitch == 1)
                        loadingDialog.show();
                    downloading = true;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Downloads an .apk URL into the Download folder of external storage, resuming a partial file,
     * and reports progress through downloadHandler. A URL lacking "http" or ".apk" is ignored
     * without any message.
     */
    private void downloadApk(Activity activity, String url) {
        if (url.contains("http") && url.contains(".apk")) {
            if (downloading)
                return;
            // The file name is everything after the last slash, so .../game_v2.apk gives
            // game_v2.apk. checkUpdate derives names the same way, so both must keep this rule to
            // find the same file.
            String name = url.substring(url.lastIndexOf("/") + 1);
            String parent = Environment.getExternalStorageDirectory() + "/Download";
            File destFileParent = new File(parent);
            if (!destFileParent.exists()) {
                // mkdir creates only the last level of the path and its result is not checked, so
                // a failure only shows later, when the file is opened for writing.
                destFileParent.mkdir();
            }
            final File target = new File(parent, name);
            final String fileName = name;
            final DownloadListener listener = new DownloadListener() {
                // Set by start so that progress text can show the total. It equals the server's
                // remaining length plus the resume offset.
                private long totalSize = 0;

                @Override
                public void complete(String fileName) {
                    Message message = new Message();
                    message.what = msgComplete;
                    message.obj = fileName;
                    downloadHandler.sendMessage(message);
                }

                @Override
                public void fail(int status, String msg) {
                    Message message = new Message();
                    message.what = msgFail;
                    message.obj = msg;
                    downloadHandler.sendMessage(message);
                }

                @Override
                public void loadfail(String msg) {
                    Message message = new Message();
                    message.what = msgFail;
                    message.obj = msg;
                    downloadHandler.sendMessage(message);
                }

                @Override
                public void loading(int currentSize) {
                    String total = (totalSize / 1024 / 1024) + "m";
                    String current = (currentSize / 1024) + "m";
                    Message message = new Message();
                    message.what = msgProgress;
                    message.obj = current + "/" + total;
                    downloadHandler.sendMessage(message);
                }

                @Override
                public void start(long totalSize) {
                    this.totalSize = totalSize;
                    downloadHandler.sendEmptyMessage(msgStart);
                }
            };
            // Resume offset: an existing file of 1000 bytes gives 999, so the transfer restarts
            // one byte early and the write overwrites that last byte. A missing or empty file
            // gives 0, because File.length returns 0 for a missing file.
            long tempSize = 0;
            if (target.length() > 0)
                tempSize = target.length() - 1;
            else
                tempSize = target.length();

            final long finalTempSize = tempSize;
            // The same offset is passed to download and later used for the seek. The two must
            // match, or the new bytes land at the wrong place in the file.
            OkHttp.getInstance(activity).download(url, listener, tempSize, new com.sp.sdk.http.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.loadfail(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    RandomAccessFile fos = null;
                    BufferedInputStream is = null;
                    InputStream inputStream = null;
                    // With the resume offset sent, a zero length is taken to mean the file on disk
                    // is already whole, so it goes straight to installation.
                    long downloadSize = response.body().contentLength();
                    if (downloadSize == 0) {
                        //找到新包并存在于下载目录则直接跳转安装
                        listener.complete(fileName);
                        return;
                    }
                    // The progress total is the remaining bytes plus the bytes already held. For
                    // example, 4,000,000 remaining after a 999 offset gives 4,000,999.
                    listener.start((downloadSize + finalTempSize));
                    byte[] dataSource = new byte[2048];
                    try {
                        inputStream = response.body().byteStream();
                        is = new BufferedInputStream(inputStream);
                        // Mode rwd writes file content synchronously to the device, so an
                        // interrupted download leaves on disk whatever was written for the next
                        // resume.
                        fos = new RandomAccessFile(target, "rwd");
                        // Seeking to the offset keeps the earlier bytes and writes the new range
                        // after them.
                        fos.seek(finalTempSize);
                        int cachSize;
                        while ((cachSize = is.read(dataSource)) != -1) {
                            fos.write(dataSource, 0, cachSize);
                        }
                        // complete runs only after the whole stream has been written. Any read or
                        // write exception goes to loadfail instead, which the handler reports as a
                        // failure before clearing downloading.
                        listener.complete(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.loadfail(e.getMessage());
                    } finally {
                        try {
                            if (inputStream != null) inputStream.close();
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the system package installer for a file in the Download folder.
     */
    private void installApk(Activity activity, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("SPSDK", "版本 :" + Build.VERSION.SDK_INT);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri contentUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName()
                            + ".fileprovider", new File(Environment.getExternalStorageDirectory() + "/Download", fileName));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Older versions take a plain file Uri. FLAG_ACTIVITY_NEW_TASK is set only in this
            // branch.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download", fileName)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);


    }

    /**
     * Decides at startup whether to resume, install or offer an update, based on the last URL
     * stored by fetchConfig. fetchConfig saves the new last_download_url only after this call
     * returns, so downUrl here is still the previous URL.
     */
    public void checkUpdate(Activity activity, int version_code, String download_url) {
        //获取上一次下载地址
        final String downUrl = XPreferenceUtil.getPreference(activity, "last_download_url", "");
        File lastPageFile = null;
        // The old file name is derived the same way downloadApk names its target, so lastPageFile
        // points at the package downloaded earlier.
        if (!TextUtils.isEmpty(downUrl)) {
            String oldAppPackageName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
            lastPageFile = new File(Environment.getExternalStorageDirectory() + "/Download", oldAppPackageName);
        }
        // An empty URL means no update is offered, so any leftover package is removed.
        if (TextUtils.isEmpty(download_url)) {//下次下载地址不存在
            if (lastPageFile != null && lastPageFile.exists())
                lastPageFile.delete();
        } else {
            // A changed URL makes the old package obsolete. With the same URL the file is kept so
            // it can be reused or resumed.
            if (!download_url.equals(downUrl) && lastPageFile != null && lastPageFile.exists())
                lastPageFile.delete();
            String name = download_url.substring(download_url.lastIndexOf("/") + 1);
            File apkFile = new File(Environment.getExternalStorageDirectory() + "/Download", name);
            // A file already on disk skips the prompt. downloadApk resumes it, and if the server
            // has nothing more to send, it goes straight to the installer.
            if (apkFile.exists()) {
                downloadApk(activity, download_url);
            } else {
                if (updateDialog == null) {
                    updateDialog = new MainDialog(activity);
                }
                updateDialog.setCancelIsGone(true);
                int updateSwitch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
                // update_switch 1 is the forced mode. The other button is hidden, and back,
                // touch-outside and every key except search are swallowed, so the dialog cannot be
                // dismissed by those means.
                if (updateSwitch == 1) {
                    updateDialog.setOhterIsGone(true);
                    updateDialog.setCancelable(false);
                    updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // 拦截除搜索键外的按键
                            return keyCode != KeyEvent.KEYCODE_SEARCH;
                        }
                    });
                    updateDialog.setCanceledOnTouchOutside(false);
                }
                updateDialog.setTipText("发现新版本,是否安装?");
                updateDialog.setCancelText("继续游玩");
                updateDialog.setOtherText("下次再说");
                updateDialog.setConfimText("立即安装");
                updateDialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                updateDialog.setOnOhterListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                updateDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 非wifi环境提示
                        if (XNetworkUtil.getAPNType(activity) != 1) {
                            final MainDialog dialog = new MainDialog(activity);
                            dialog.setCancelIsGone(true);
                            dialog.setTipText("当前为使用数据流量,是否安装?");
                            dialog.setCancelText("继续游玩");
                            dialog.setOtherText("稍后下载");
                            dialog.setConfimText("立即安装");
                            dialog.setOnOhterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With update_switch 0 no progress dialog appears, so this
                                    // toast is the only sign that the download has started.
                                    if (updateSwitch == 0) {
                                        ToastUtils.toastShort(activity, "将在后台下载,请稍后...");
                                    }
                                    downloadApk(activity, download_url);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            if (updateSwitch == 0) {
                                ToastUtils.toastShort(activity, "将在后台下载,请稍后...");
                            }
                            downloadApk(activity, download_url);
                        }
                        // The update dialog closes right after confirm in both branches. The
                        // data-traffic dialog, if shown, stays up on its own.
                        updateDialog.dismiss();
                    }
                });
                updateDialog.setCancelable(true);
                // Prevents a second show call when fetchConfig runs again while the dialog is
                // still open.
                if (!updateDialog.isShowing()) {
                    updateDialog.show();
                }
            }
        }
    }

    /**
     * Asks the server whether the extra payment options apply and passes 1 or 0 to result.
     */
    public void fetchPaySystems(final Activity activity, final MasterAPI.PaySysResult result) {
        final ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        //获取支付选项
        paramsGenerate.put("page", "game");
        paramsGenerate.put("postfix", "sdk_android_pay");
        paramsGenerate.put("name", "sdk_安卓支付");
        String paysysParams = paramsGenerate.getHttpParams(UrlConfig.yapswPath, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", paysysParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            // A result code kept per request. It stays 0 on network failure, unparsable JSON or
            // any reply other than status 0 with bool true; for example, {"status":0,"bool":false}
            // gives 0.
            private int resultCode = 0;

            @Override
            public void onFailure(final Exception e) {

                Log.e(UrlConfig.logTag + "_ERROR", "支付选项请求失败" + e.getMessage());

                // A failure is reported directly on the callback's thread, while a success is
                // posted to the UI thread below.
                result.onResult(resultCode);
            }

            @Override
            public void onSuccess(final String resultStr, Object data) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    int status = json.optInt("status");
                    boolean bool = json.optBoolean("bool");
                    if (status == 0 && bool) {
                        resultCode = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(UrlConfig.logTag + "_ERROR", "错误提示,支付选项解析异常");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(resultCode);
                    }
                });
            }
        });
    }

    /**
     * Creates a pay order on the server and turns the reply into a PayOrder for payCallBack and
     * MasterAPI. Status 7 means the order exists and channel payment can start, and every failure
     * uses 404.
     */
    public void submitPayOrder(final Activity activity, final String money, final String pt,
                               final String productid, final String productname, CPParams cpParams, String cpName, JSONObject data, String username, String serverid,
                               final PayCallback payCallBack) {

        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        // CP-specific fields are added first, each read as a string. A JSONException stops the
        // copying, but the request still goes out with the keys added so far.
        if (cpParams!=null) {
            try {
                JSONObject cpData = cpParams.getCPData();
                Iterator<String> keys = cpData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    paramsGenerate.put(key, cpData.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OkHttpParams httpParams = new OkHttpParams();
        paramsGenerate.put("cp", cpName);
        paramsGenerate.put("data", data);
        paramsGenerate.put("username", username);
        paramsGenerate.put("amount", money);
        paramsGenerate.put("extra", pt);
        paramsGenerate.put("_sid", serverid);

        String payParams = paramsGenerate.getHttpParams(UrlConfig.combinePayPath, 1);
        httpParams.put("data", payParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);

        OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                e.printStackTrace();
                Log.e(UrlConfig.logTag + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                // The toast and the broadcast carry the exception text, while payCallBack gets a
                // fixed connection message with status 404.
                Toast.makeText(activity, "支付请求失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(404);
                payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallBack != null)
                    payCallBack.onResult(payOrder);

                XCommUtil.sendBroadcast(activity,e.getMessage());
            }

            @Override
            public void onSuccess(final String result, Object data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder payOrder = new PayOrder();
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.optInt("status");
                            String msg = json.optString("msg");
                            if (status == 0) {
                                // getString throws when order_id is missing, which sends a
                                // status-0 reply into the catch below as a 404 parse error.
                                String orderId = json.getString("order_id");//返回order_id字段
                                // optDouble yields NaN for a missing amount, so the money string
                                // becomes "NaN". An amount of 6 becomes "6.0".
                                payOrder.setMoney(String.valueOf(json.optDouble("amount")));
                                payOrder.setOrderid(orderId);
                                payOrder.setExtendInfo(orderId);
                                payOrder.setProductid(productid);
                                payOrder.setProductname(productname);
                                payOrder.setProductdesc("用于购买" + productname);
                                payOrder.setStatus(7);
                                payOrder.setMsg("获取支付信息成功,启动渠道支付");
                                payOrder.setResult(result);
                                if (payCallBack != null)
                                    payCallBack.onResult(payOrder);
                            } else {
                                payOrder.setStatus(404);
                                // A failure reply without msg gets a generic parse-error text, so
                                // the callback never receives an empty message.
                                if (TextUtils.isEmpty(msg))
                                    msg = "数据解析错误,服务器返回的信息有误";
                                payOrder.setMsg(msg);
                                Log.e(UrlConfig.logTag + "_ERROR", msg);

                                XCommUtil.sendBroadcast(activity,"支付请求失败: " + msg);

                                if (payCallBack != null)
                                    payCallBack.onResult(payOrder);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(UrlConfig.logTag + "_ERROR", "错误提示,支付信息数据解析异常");
                            payOrder.setStatus(404);
                            payOrder.setMsg("支付信息数据解析异常");
                            if (payCallBack != null)
                                payCallBack.onResult(payOrder);

                            XCommUtil.sendBroadcast(activity,"错误提示,支付信息数据解析异常");
                        }
                        // For every reply that reaches onSuccess, the outcome is stored, 404 cases
                        // included, so MasterAPI holds the result of the latest answered order
                        // attempt.
                        MasterAPI.getInstance().setPayOrder(payOrder);
                    }
                });
            }
        });
    }

    /**
     * Sends a device activation once per install. context must be an Activity, because it is cast
     * and kept in the activity field that the download handler uses.
     */
    public void reportActivation(Context context) {
        activity = (Activity) context;
        boolean activation = XPreferenceUtil.getPreference(activity, "data_active", false);
        if (!activation) {
            ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
            String activeParams = paramsGenerate.getHttpParams(UrlConfig.deviceActivePath, 1);
            OkHttpParams httpParams = new OkHttpParams();
            httpParams.put("data", activeParams);
            String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
            OkHttp.getInstance(activity).post(url, httpParams, true, new OKHttpCallback() {
                @Override
                public void onFailure(final Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(final String result, Object data) {
                    try {
                        // The flag is saved only on a successful post, so a failed post is retried
                        // on the next call. The reply body is not inspected.
                        XPreferenceUtil.savePreference(activity, "data_active", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Exchanges the CP login data for an SDK login. The cp name and data sent come from cpParams,
     * and the cpName argument is used only for the gdt check.
     */
    public void login(Context context, CPParams cpParams, String cpName, final LoginCallback loginCallback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("cp", cpParams.getCpName());
        paramsGenerate.put("data", cpParams.getCPData());
        String loginParams = paramsGenerate.getHttpParams(UrlConfig.combineLoginPath, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", loginParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(context).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                LoginResult loginResult = new LoginResult();
                Log.e(UrlConfig.logTag + "_ERROR", e.getMessage());

                loginResult.setStatus(404);
                loginResult.setMsg(e.getMessage());

                loginCallback.onResult(loginResult);
                XCommUtil.sendBroadcast(context,e.getMessage());
            }

            @Override
            public void onSuccess(final String result, Object data) {
                // data is expected to be the LoginResult already parsed by the HTTP layer. Any
                // other type fails the cast.
                handleLoginResult(result, (LoginResult) data);
            }

            public void handleLoginResult(final String resultStr, LoginResult loginResult) {
                // Server status 0 means success. The result is stored and then rewritten to 1, the
                // success code callers see, while failures become 404.
                if (loginResult != null && loginResult.getStatus() == 0) {
                    MasterAPI.getInstance().setUsername(loginResult.getUsername());
                    loginResult.setResultStr(resultStr);
                    String token = loginResult.getToken();
                    long timestamp = loginResult.getTimestamp();

                    // The token, the timestamp as a string, and the whole result as Gson JSON are
                    // persisted for later sessions.
                    XPreferenceUtil.savePreference(context, "token", token);
                    XPreferenceUtil.savePreference(context, "timestamp", "" + timestamp);
                    XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(loginResult));

                    loginResult.setStatus(1);

                    //广点通数据解析
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // optBoolean gives false when is_register is missing, so the gdt branch is
                        // skipped.
                        boolean isRegister = jsonObject.optBoolean("is_register");
                        if (isRegister && cpName.contains("gdt")) {
                            JSONObject extMap = new JSONObject();
                            extMap.put("timestamp", timestamp);
                            extMap.put("username", loginResult.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (loginResult==null)
                        loginResult=new LoginResult();
                    // The server status is kept in the message before being replaced. For example,
                    // msg "bad" with status 3 becomes "bad[错误码: 3]" with status 404.
                    String msg = loginResult.getMsg() + "[错误码: " + loginResult.getStatus() + "]";
                    Log.e(UrlConfig.logTag + "_ERROR", msg);
                    loginResult.setMsg(msg);
                    loginResult.setStatus(404);

                    XCommUtil.sendBroadcast(context,msg);
                }

                // The callback runs once for both branches, on the thread that delivered
                // onSuccess.
                loginCallback.onResult(loginResult);
            }
        });
    }

    /**
     * Reports that a role entered the game. It is fire-and-forget, and both outcomes are only
     * logged.
     */
    public void reportEnterGame(Context context, GameData gameData, String username) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("username", username);
        paramsGenerate.put("_sid", gameData.getServerid());
        paramsGenerate.put("role", gameData.getRoleName());
        // Data type 1 sends level "0" instead of the role's level.
        if (gameData.getDataType() == 1)
            paramsGenerate.put("role_level", "0");
        else
            paramsGenerate.put("role_level", gameData.getLevel());

        String enterGameParams = paramsGenerate.getHttpParams(UrlConfig.enterGamePath, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", enterGameParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(context).post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onFailure(final Exception e) {
                LogUtil.e(UrlConfig.logTag, "进入游戏发送失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(final String result, Object data) {
                LogUtil.e(UrlConfig.logTag, "进入游戏发送成功: " + result);
            }
        });
    }

    /**
     * Opens the payment page in SPWebviewActivity instead of posting from here. The encoded
     * parameters are wrapped as {"data": ...} and passed with the URL to startWebViewActivity.
     */
    public void openWebPay(Context context, GameData gameData, String username, String money, String productId, String pt) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(context, false);
        paramsGenerate.put("username", username);
        paramsGenerate.put("_sid", gameData.getServerid());
        paramsGenerate.put("amount", money);
        paramsGenerate.put("product", productId);
        paramsGenerate.put("extra", pt);
        paramsGenerate.put("sdk", 3);
        paramsGenerate.put("plf", 3);
        paramsGenerate.put("device_info", XDevicesUtil.getIMEI(context));
        paramsGenerate.put("mch_app_name", CommonUtil.getAppName(context));
        paramsGenerate.put("mch_app_id", context.getPackageName());
        String payParams = paramsGenerate.getHttpParams(UrlConfig.payOrderSubmitPath, 0);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", payParams);
            String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
            XCommUtil.startWebViewActivity(context, url, jsonObject.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the remote config, copies its fields into MasterAPI, writes the login option file if
     * none exists, stores ConfigInfo and runs checkUpdate. A JSON error stops processing at that
     * point, so later steps such as the update check are skipped.
     */
    public void fetchConfig(final Context context) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        String ver = XDeviceManager.getVersionName(context);
        paramsGenerate.put("ver", ver);
        String configParams = paramsGenerate.getHttpParams(UrlConfig.configPath, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", configParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);
        OkHttp.getInstance(context).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(final String result, Object data) {
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject conf = jo.getJSONObject("config");
                    String loginSwift = conf.optString("login_swift");//登陆选项
                    MasterAPI.getInstance().gameurl = conf.optString("enter_url");//进入游戏地址
                    try {
                        // A missing or non-numeric adult_verify becomes 0.
                        MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(conf.optString("adult_verify"));//实名认证
                    } catch (Exception ex) {
                        MasterAPI.getInstance().mIsIdcardVerify = 0;
                    }
                    // A login_swift that is empty or not a number leaves status at 0.
                    int status = 0;
                    try {
                        status = Integer.parseInt(loginSwift);
                    } catch (NumberFormatException ex) {
                    }
                    if (!TextUtils.isEmpty(conf.optString("buoy"))) {
                        MasterAPI.getInstance().buoy = Integer.parseInt(conf.optString("buoy"));//悬浮窗
                    }
                    // Without H5 support, nativeStatus is forced to 1 whatever the server sends.
                    if (MasterAPI.getInstance().isSupportH5()) // 支持H5
                    {
                        if (!TextUtils.isEmpty(conf.optString("native"))) {
                            MasterAPI.getInstance().nativeStatus = Integer.parseInt(conf.optString("native"));
                        }
                    } else {
                        MasterAPI.getInstance().nativeStatus = 1;
                    }

                    MasterAPI.getInstance().obtainedStatus = conf.optInt("channel_offline");
                    // 磁盘写入登录选项
                    final String fileName = FileManagerUtils.BASE_FILE_PATH + "/sp_" +
                            MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";

                    // The file is written, and mLoginSys set, only when the file is absent. The
                    // first login_swift fetched therefore stays on disk across later fetches.
                    if (!FileManagerUtils.exists(fileName)) {
                        JSONObject object = new JSONObject();
                        object.put("status", status);
                        object.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        MasterAPI.getInstance().mLoginSys = status;
                        FileManagerUtils.writeFile(fileName, object.toString());
                    }

                    //保存配置信息
                    ConfigInfo configInfo = new Gson().fromJson(conf.toString(), ConfigInfo.class);
                    MasterAPI.getInstance().setConfigInfo(configInfo);

                    //检查更新
                    String download_url = conf.optString("download_url");
                    int version_code = conf.optInt("version_code");
                    // context must be an Activity here, since checkUpdate and its dialogs need
                    // one.
                    checkUpdate((Activity) context, version_code, download_url);
                    // Saved after checkUpdate so that the call compares against the previous URL.
                    // An empty URL leaves the stored value in place.
                    if (!TextUtils.isEmpty(download_url))
                        XPreferenceUtil.savePreference(context, "last_download_url", download_url);//保存上一次下载地址
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    // On a Gson mismatch, a default ConfigInfo is installed only if none exists,
                    // so checkUpdate and the handler can still read update_switch later.
                    if (MasterAPI.getInstance().getConfigInfo() == null)//当获取配置信息失败 手动创建配置信息对象,采用默认值
                        MasterAPI.getInstance().setConfigInfo(new ConfigInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //上报支付回调
    public void reportPaymentCallback(Context context) {

        // Queries the latest order state and, for a paid amount of at least 1, records a purchase
        // event.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);

        String queryOrderParams = paramsGenerate.getHttpParams(UrlConfig.payOrderQueryPath, 1);
        final OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", queryOrderParams);
        String url = paramsGenerate.getPrefixURL(UrlConfig.hostUrl);

        OkHttp.getInstance(context).post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onFailure(final Exception e) {
                LogUtil.e(UrlConfig.logTag, "支付回调上报失败: " + e.getMessage());
            }

            @Override
            public void onSuccess(final String data, Object data1) {
                LogUtil.e(UrlConfig.logTag, "支付回调开始上报: " + data);
                try {
                    JSONObject jo = new JSONObject(data);
                    int status = jo.optInt("status");
                    if (status == 0) {

                        // amount arrives as a string. A missing value gives "", and parseDouble
                        // then throws NumberFormatException, which the catch below handles.
                        double amount = Double.parseDouble(jo.optString("amount"));

                        // Amounts below 1 are not reported; for example, 0.5 is skipped.
                        if (amount >= 1) {

                            switch (Integer.parseInt(jo.optString("result"))) {
                                case 0:
                                    break;
                                case 1:
                                    LogUtil.e(UrlConfig.logTag, "支付回调已上报: " + data);
                            }

                            // The success flag is result == 1, and the amount is cut to an int, so
                            // 6.9 is reported as 6.
                            EventUtils.setPurchase("","","",0,"","",Integer.parseInt(jo.optString("result"))==1,(int)amount);

                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
