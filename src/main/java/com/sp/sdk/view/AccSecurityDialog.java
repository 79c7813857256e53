/*
 * Collects a person's name and ID card number, sends them to the account handler for real-name
 * verification and reflects the result. The base dialog hooks load the sp_dialog_idcard layout,
 * bind the views and register this class as click listener, and onClick then checks input, builds
 * a JSON request and handles the asynchronous callback. On status 0 it stores the ID card number
 * in preferences under id_card, broadcasts to com.sp.userpage listeners and closes, and the server
 * message is toasted on every response.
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

import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.JsonCallback;
import com.sp.sdk.logic.AccountJsHandler;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 *
 */
public class AccSecurityDialog extends BaseDialog {
    private EditText nameField;
    private EditText idCardField;
    private Button verifyButton;
    private ImageView backImage;
    private TextView titleView;
    private Context context;
    /**
     * Set on each verify click and read by the callback when it runs, so the saved value is
     * whatever this field holds when the response arrives.
     */
    private String idCard;
    private String name;

    /**
     * The context must be an Activity, because onClick casts it to build the AccountJsHandler and
     * uses it for toasts and the broadcast.
     */
    public AccSecurityDialog(Context context) {
        super(context, true);
        this.context = context;
    }

    @Override
    protected void findViewById() {
        // Ids are resolved by name at runtime through XResourceUtil, so the layout must define
        // views with exactly these names.
        nameField = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_name"));
        idCardField = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_id_card"));
        verifyButton = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_identity_verification"));
        backImage = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        titleView = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        titleView.setText("实名认证");
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_idcard");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        backImage.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids come from runtime lookups rather than constants, which is why an if/else chain is
        // used instead of a switch.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_identity_verification")) {
            name = nameField.getText().toString();
            idCard = idCardField.getText().toString();
            // The name is checked before the ID card, so with both empty only the name prompt
            // shows and no request is sent; input of only spaces is not empty and passes.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.toastShort(context, "请输入您的姓名");
            } else if (TextUtils.isEmpty(idCard)) {
                ToastUtils.toastShort(context, "您还没输入身份证号码");
            } else {
                AccountJsHandler accountJsHandler = new AccountJsHandler((Activity) context);
                JSONObject json = new JSONObject();
                // Keys are literals and values are non-null strings, so put does not fail here;
                // the catch only satisfies the checked exception.
                try {
                    json.put("bd_name", name);
                    json.put("bd_idcard", idCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                accountJsHandler.authenticateRealName(json, new JsonCallback<Response>() {
                    @Override
                    public void onParsedResult(String result, Response response) {
                        // Status 0 is the only success case; any other status leaves the dialog
                        // open so the user can correct the input.
                        if (response.getStatus()==0){
                            //实名认证成功需要修改本地存储的IdCard。
                            XPreferenceUtil.savePreference(context,"id_card",idCard);
                            //实名认证成功需要广播通知mainPage
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("type", "idcard");
                            context.sendBroadcast(intent);
                            dismiss();
                        }
                        // Runs on success and failure alike, so the server message is the user's
                        // only feedback either way.
                        ToastUtils.toastLong(context,response.getMsg());
                    }
                });
            }

        }
    }

}
