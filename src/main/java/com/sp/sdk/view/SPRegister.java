/*
 * Registration dialog that reads a username and password, checks them with CommonUtil and posts
 * them through ParamsGenerate and OkHttp. It then decrypts the JSON reply. On status 0 it stores
 * the account and, unless registerType is 1, saves a screenshot of the form. A Handler built in
 * processLogic then returns to the login dialog and broadcasts an intent. Every error also reaches
 * that Handler and is shown as a toast, so processLogic must have created it before any request
 * completes.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.UrlConfig;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPRegister extends BaseDialog {
    private Context context;
    private Account loginAccount;
    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    private TextView registerButton;
    private TextView phoneLoginText;
    private ImageView backLoginView;
    private TextView agreementText;
    private Handler handler;
    private TextView enLogoText;
    private TextView cnLogoText;
    /**
     * When true, processLogic fills the fields with a generated username and password before
     * anything else runs.
     */
    private boolean autoFill;
    /**
     * The value 1 makes processLogic register at once, and stores the account with a fixed masked
     * password and no screenshot.
     */
    private int registerType = 0;
    /**
     * Starts true to match processLogic, which shows the password as plain text and checks the
     * box.
     */
    private boolean passwordVisible = true;
    /**
     * The Handler switches on these two codes, so they must stay constant and distinct.
     */
    private final int successWhat = 1;
    private final int errorWhat = 404;

    public SPRegister(Context context) {
        super(context, 1.0F);
        this.context = context;
    }

    private void doRegister() {
        String originName = usernameInput.getText().toString().trim();
        // String.replace is case-sensitive and replaces every occurrence, so each case variant
        // needs its own line. For example, "mysexy" becomes "my***y", but "mySexy" is left as is.
        String username = originName.replace("fuck", "****");
        username = username.replace("AIDS", "****");
        username = username.replace("aids", "****");
        username = username.replace("Aids", "****");
        username = username.replace("DICK", "****");
        username = username.replace("dick", "****");
        username = username.replace("Dick", "****");
        username = username.replace("penis", "****");
        username = username.replace("sex", "***");
        username = username.replace("SM", "**");
        username = username.replace("urban", "*****");
        username = username.replace("cao", "***");
        username = username.replace("TMD", "***");
        // The replacements run in sequence on the running result. "urban" has already turned into
        // "*****" here, so "urban-rivals" goes to "*****-rivals" and then to "*****-****" on the
        // next line.
        username = username.replace("urban-rivals", "****");
        username = username.replace("rivals", "****");
        // Two-letter patterns also match inside ordinary words, for example "your" becomes "yo**".
        username = username.replace("UR", "**");
        username = username.replace("ur", "**");
        username = username.replace("bt", "**");
        username = username.replace("butthead", "****");
        username = username.replace("butthole", "****");
        username = username.replace("cctv", "****");
        username = username.replace("CCTV", "****");
        username = username.replace("@sshole", "****");
        username = username.replace("a$$hole", "****");
        username = username.replace("a$shole", "****");
        username = username.replace("Admin", "****");
        username = username.replace("as$hole", "****");
        username = username.replace("ASS", "**");
        username = username.replace("asshole", "****");
        username = username.replace("bastard", "****");
        username = username.replace("bbscity", "****");
        username = username.replace("beijingspring", "****");
        username = username.replace("bignews", "****");
        username = username.replace("bitch", "****");
        username = username.replace("Bitch", "****");
        username = username.replace("bjzc", "****");
        username = username.replace("boxun", "****");
        username = username.replace("chengmingmag", "****");
        username = username.replace("chinesenewsweek", "****");
        username = username.replace("cunt", "****");
        username = username.replace("dajiyuan", "****");
        username = username.replace("damm", "****");
        username = username.replace("damn", "****");
        username = username.replace("dick", "****");
        username = username.replace("Dick", "****");
        username = username.replace("DICK", "****");
        username = username.replace("epochtimes", "****");
        username = username.replace("F.L.G", "***");
        username = username.replace("falun", "****");
        username = username.replace("fawanghuihui", "****");
        username = username.replace("fgmtv", "****");
        username = username.replace("flg", "***");
        username = username.replace("FLG", "***");
        username = username.replace("fofg", "****");
        username = username.replace("fosaon", "****");
        username = username.replace("fu(", "***");
        username = username.replace("fuc", "***");
        username = username.replace("Fuck", "****");
        username = username.replace("FUCK", "****");
        username = username.replace("FUCKYOU", "****");
        username = username.replace("fuckyou", "****");
        username = username.replace("fuk", "***");
        username = username.replace(",fv(", "**");
        username = username.replace("fvc", "***");
        username = username.replace("gamemaster", "****");
        username = username.replace("GAMEMASTER", "****");
        username = username.replace("gameMASTER", "****");
        username = username.replace("GAMEmaster", "****");
        username = username.replace("\uff27\uff21\uff2d\uff25\u3000\uff4d\uff41\uff53\uff54\uff45\uff52", "****");
        username = username.replace("\uff47\uff41\uff4d\uff45\u3000\uff2d\uff21\uff33\uff34\uff25\uff32", "****");
        username = username.replace("\uff27\uff21\uff2d\uff25\u3000\uff2d\uff21\uff33\uff34\uff25\uff32", "****");
        username = username.replace("\uff47\uff41\uff4d\uff45\u3000\uff4d\uff41\uff53\uff54\uff45\uff52", "****");
        username = username.replace("GameMaste", "****");
        username = username.replace("GameMaster", "****");
        username = username.replace("GAMEMASTER", "****");
        username = username.replace("gc365", "****");
        username = username.replace("globalrescue", "****");
        username = username.replace("Gm", "**");
        username = username.replace("gM", "**");
        // For example, "sigma" becomes "si**a" here.
        username = username.replace("gm", "**");
        username = username.replace("minghui", "****");
        username = username.replace("mingpaonews", "****");
        username = username.replace("minhui", "****");
        username = username.replace("NMD", "**");
        username = username.replace("NND", "***");
        username = username.replace("nnd", "***");
        username = username.replace("on9", "***");
        username = username.replace("ON9", "***");
        username = username.replace("orgasmus", "****");
        username = username.replace("T.M.D", "****");
        username = username.replace("JB", "**");
        username = username.replace("jb", "**");
        username = username.replace("peacehall", "****");
        username = username.replace("penis", "****");
        username = username.replace("phuc", "****");
        username = username.replace("piss", "****");
        username = username.replace("PUSSY", "****");
        username = username.replace("pussy", "****");
        username = username.replace("renminbao", "****");
        // For example, "Chris" becomes "Ch**s".
        username = username.replace("ri", "**");
        username = username.replace("SB", "**");
        username = username.replace("sb", "**");
        username = username.replace("screw", "****");
        username = username.replace("secretchina", "****");
        username = username.replace("sega", "****");
        username = username.replace("sex", "****");
        username = username.replace("sf", "****");
        username = username.replace("sh!t", "****");
        username = username.replace("shengda", "****");
        username = username.replace("SHIT", "****");
        username = username.replace("shit", "****");
        username = username.replace("shyt", "****");
        username = username.replace("SM", "**");
        username = username.replace("snatch", "****");
        username = username.replace("soundofhope", "****");
        username = username.replace("SUCK", "****");
        username = username.replace("suck", "****");
        username = username.replace("Suck", "****");
        username = username.replace("TMD", "****");
        username = username.replace("tmd", "***");
        username = username.replace("TNND", "****");
        username = username.replace("tnnd", "****");
        username = username.replace("WG", "**");
        username = username.replace("wg", "**");
        username = username.replace("WG", "**");
        username = username.replace("Wg", "**");
        username = username.replace("wG", "**");
        username = username.replace("wg", "**");
        username = username.replace("xinguangming", "****");
        username = username.replace("xinsheng", "****");
        username = username.replace("yuanming", "****");
        username = username.replace("zhengjian", "****");
        username = username.replace("zhengqing", "****");
        username = username.replace("zhengwunet", "****");
        username = username.replace("zhongguohun", "****");
        username = username.replace("j8", "**");
        username = username.replace("NPC", "***");

        // Writes the masked name to standard output, which Android routes to the system log.
        System.out.println(username);
        // The field now shows the masked text, so pressing register again starts from it.
        usernameInput.setText(username);
        String password = passwordInput.getText().toString().trim();
        XDeviceManager.getInstance().getImei(context);
        String model = Build.MODEL;// 手机型号
        String os = "Android " + Build.VERSION.RELEASE;
        XNetworkUtil.getNetworkType(context);
        MasterAPI.getInstance().getGameParams().getReferer();
        MasterAPI.getInstance().getGameParams().getAd_param();
        SDKManagerUtils.getMetaValues(context, "app_id");
        // Nothing is sent unless checkFormat accepts the masked name together with the password.
        if (CommonUtil.checkFormat(context, username, password)) {
            ParamsGenerate generate = new ParamsGenerate(context);
            generate.put("username", originName);
            generate.put("password", password);
            // The register path and flag 1 are packed into a single string, which travels as the
            // only form field, "data". The URL prefix comes from the same generator.
            String httpParams = generate.getHttpParams(UrlConfig.registerPath, 1);
            OkHttpParams okHttpParams = new OkHttpParams();
            okHttpParams.put("data", httpParams);
            String prefixURL = generate.getPrefixURL(UrlConfig.hostUrl);
            OkHttp.getInstance(context).post(prefixURL, okHttpParams, new OKHttpCallback() {
                @Override
                public void onFailure(Exception e) {
                    // Network failures are printed and then toasted through the Handler, since the
                    // callback may not run on the UI thread.
                    e.printStackTrace();
                    postMessage(e.getMessage());
                }

                @Override
                public void onSuccess(String msg, Object data) {
                    try {
                        // The reply must be a JSON array: element 0 is the IV and element 1 the
                        // ciphertext. Decrypting with ParamsGenerate's key must yield a JSON
                        // object carrying "status" and "msg". Any parse or decrypt error drops
                        // into the catch below and is toasted.
                        JSONArray array = new JSONArray(msg);
                        array.length();
                        String iv = array.optString(0);
                        msg = array.optString(1);
                        msg = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), msg,iv);
                        JSONObject json = new JSONObject(msg);
                        String info = json.optString("msg");
                        boolean success = true;
                        // Status 0 counts as success. Any other value toasts the server's "msg"
                        // text.
                        if (json.optInt("status") == 0) {
                            saveAccountAndFinish(null, originName, password);
                        } else {
                            success = false;
                            postMessage(info);
                        }
                        // Reported for both outcomes, always with medium "mobile".
                        reportRegisterResult(originName, "mobile", success);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postMessage(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Saves the account under the tag "csregister", then reloads it by name. It marks the reloaded
     * account with type "1" and saves it again under "cslogin". Only after that does it send the
     * success code that closes the dialog.
     */
    private void saveAccountAndFinish(LoginResponse loginResponse, String username, String password) {
        if (registerType == 1) {
            // The password here is replaced by a fixed string of asterisks, and no screenshot is
            // taken.
            CommonUtil.saveLoginAccount(context, username, "*******", "csregister");
        } else {
            CommonUtil.saveLoginAccount(context, username, password, "csregister");
            // The screenshot's toast is queued on the same Handler before the success message, so
            // the Handler processes it first.
            saveScreenshot(username);
        }

        loginAccount = CommonUtil.getLoginAccount(username);
        if (loginAccount != null) {
            loginAccount.setType("1");
            CommonUtil.saveLoginAccount(loginAccount, "cslogin");
        }
        handler.sendEmptyMessage(successWhat);
    }

    /**
     * Draws the dialog's root view into a full-display ARGB_8888 bitmap and writes it as a PNG to
     * the root of external storage. The file is named "sp_", then the username, "_", a 14-digit
     * timestamp and ".png". For user "abc" that is "sp_abc_" followed by 14 digits and ".png".
     */
    private void saveScreenshot(String username) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        // The username goes into the path unchanged, so any characters that a file name cannot
        // hold make the open below fail.
        String picFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + username + "_" + format.format(date) + ".png";

        // Requires the loaded layout to contain "register_root"; findViewById returns null
        // otherwise.
        View rootLayout = findViewById(XResourceUtil.getId(context, "register_root"));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootLayout.draw(canvas);

        File picFile = new File(picFileName);
        FileOutputStream os = null;
        // If the file cannot be opened, an error toast is queued and the method returns before
        // compressing.
        try {
            os = new FileOutputStream(picFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            postMessage("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            return;
        }
        // The toast shown depends only on compress's result; a failed close is just printed.
        boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both outcomes go through postMessage, so success also appears as a plain toast from the
        // error code.
        if (compress) {
            postMessage("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } else {
            postMessage("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }

    /**
     * Reports to analytics only when MainSDK.getJrttType() returns 1. The user id is set only when
     * the name is not empty.
     */
    private void reportRegisterResult(String username, String medium, boolean success) {
        if (MainSDK.getJrttType() == 1) {
            EventUtils.setRegister(medium, success);
            if (!TextUtils.isEmpty(username)) {
                TeaAgent.setUserUniqueID(username);
            }
        }
    }

    /**
     * Closes this dialog and shows the login dialog held by MasterAPI, if there is one.
     */
    private void backToLogin(boolean isLoading) {
        dismiss();
        SPLogin loginPage = MasterAPI.getInstance().getLoginDialog();
        if (loginPage != null) {
            loginPage.show();
        }
    }



    /**
     * Routes the text to the Handler so the toast runs on the thread that created it in
     * processLogic, not in a network callback.
     */
    private void postMessage(String msg) {
        Message m = new Message();
        m.obj = msg;
        m.what = errorWhat;
        handler.sendMessage(m);
    }

    @Override
    protected void findViewById() {
        // IDs are resolved by name at run time, and each name must exist in the "sp_register"
        // layout set by loadLayout.
        usernameInput = (EditText) findViewById(XResourceUtil.getId(context, "et_register_username"));
        passwordInput = (EditText) findViewById(XResourceUtil.getId(context, "et_register_password"));
        registerButton = (TextView) findViewById(XResourceUtil.getId(context, "btn_register_register"));
        phoneLoginText = (TextView) findViewById(XResourceUtil.getId(context, "txt_login_phone"));
        backLoginView = (ImageView) findViewById(XResourceUtil.getId(context, "txt_register_back_login"));
        agreementText = (TextView) findViewById(XResourceUtil.getId(context, "txt_user_agreement"));
        showPasswordCheckBox = (CheckBox) findViewById(XResourceUtil.getId(context, "check_box"));
        cnLogoText = (TextView) findViewById(XResourceUtil.getId(context, "cn_logo_name"));
        enLogoText = (TextView) findViewById(XResourceUtil.getId(context, "en_logo_name"));
    }

    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(context, "sp_register"));
    }

    @Override
    public void onBackPressed() {
        // backToLogin already dismisses this dialog; super.onBackPressed then runs the default
        // back handling as well.
        backToLogin(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with a resource id looked up by name on every click.
        if (v.getId() == XResourceUtil.getId(context, "btn_register_register")) {
            doRegister();
        } else if (v.getId() == XResourceUtil.getId(context, "txt_login_phone")) {
            // Phone login is not handled on this page
        } else if (v.getId() == XResourceUtil.getId(context, "txt_register_back_login")) {
            backToLogin(false);
        } else if (v.getId() == XResourceUtil.getId(context, "txt_user_agreement")) {
            XCommUtil.startWebViewActivity(context, "", UrlConfig.agreementPath, "spsdk", false, null);
        } else if (v.getId() == XResourceUtil.getId(context, "check_box")) {
            // Showing the password happens at once, while hiding it needs confirmation. Cancel and
            // the other button both re-check the box, undoing the toggle that CheckBox made before
            // onClick ran. Confirm masks the field and clears passwordVisible.
            if(!passwordVisible){
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisible = true;
            }else if(passwordVisible){
                MainDialog dialog = new MainDialog(context);
                dialog.setCancelIsGone(true);
                dialog.setConfimText("确定");
                dialog.setCancelText("取消");
                dialog.setOtherText("取消");
                dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showPasswordCheckBox.setChecked(true);
                    }
                });
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                    }
                });
                dialog.setOnOhterListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showPasswordCheckBox.setChecked(true);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void processLogic() {
        // Success closes this dialog, shows the login dialog, then broadcasts action
        // "com.sp.loginpage" with extra "Native" set to "register". Errors show msg.obj as a long
        // toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case successWhat:
                        backToLogin(false);
                        Intent in = new Intent();
                        in.setAction("com.sp.loginpage");
                        in.putExtra("Native","register");
                        context.sendBroadcast(in);
                        break;
                    case errorWhat:
                        ToastUtils.toastLong(context, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        // Without an IMEI, the username is a Math.random number from 0 to 999999999, and the
        // password a SecureRandom number from 100000 to 999999. With an IMEI, the username is the
        // IMEI, and the password has one random digit per character of its second half. A
        // 15-character IMEI gives l = 7, a substring of 8 characters, and so 8 digits.
        if (autoFill) {
            String imei = XDeviceManager.getInstance().getImei(context, "");
            if (TextUtils.isEmpty(imei)) {
                int num = (int) (1000000000 * Math.random());
                usernameInput.setText(num + "");
                num = new SecureRandom().nextInt(900000) + 100000;
                passwordInput.setText(num + "");
            } else {
                usernameInput.setText(imei);
                int l = imei.length();
                l = l / 2;
                imei = imei.substring(l);
                SecureRandom random = new SecureRandom();
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < imei.length(); i++) {
                    password.append(random.nextInt(10));
                }
                passwordInput.setText(password.toString());
            }
        }
        // Starts with the password visible and the box checked, matching passwordVisible's initial
        // value.
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        showPasswordCheckBox.setChecked(true);

        // Runs after the Handler and the fields are set up, so an immediate registration can post
        // its results and read any autofilled values.
        if (registerType == 1) {
            doRegister();
        }

        // sdk_channel is fixed at 3, so only the third case runs: both logo texts are cleared and
        // the "eula_user" agreement text is set.
        int sdk_channel = 3;
        switch (sdk_channel) {
            case 1:
                cnLogoText.setText(XResourceUtil.getStringId(context, "qr_game"));
                enLogoText.setText(XResourceUtil.getStringId(context, "qr1024_games"));
                agreementText.setText(XResourceUtil.getStringId(context, "eula_qr"));
                break;
            case 2:
                cnLogoText.setText("");
                enLogoText.setText("");
                agreementText.setText(XResourceUtil.getStringId(context, "eula_user"));
                break;
            case 3:
                cnLogoText.setText("");
                enLogoText.setText("");
                agreementText.setText(XResourceUtil.getStringId(context, "eula_user"));
                break;
        }

    }

    @Override
    protected void setListener() {
        // All clickable views share this dialog's onClick. The password field's editor action
        // below also starts registration.
        registerButton.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        backLoginView.setOnClickListener(this);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key counts only on ACTION_DOWN, so a single press registers once rather
                // than on both down and up.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    doRegister();
                }
                // Returning false lets the default editor action run after registration starts.
                return false;
            }
        });
    }

}
