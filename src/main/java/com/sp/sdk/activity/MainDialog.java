/*
 * Wraps the SDK layout sp_main_dialog in a Dialog with the edit_dialog style. The tip text and
 * three buttons are looked up by resource name through XResourceUtil. Callers set texts,
 * visibility and click listeners, then call show. The buttons have no listener of their own, so a
 * tap does nothing, not even dismiss the dialog, until a listener is set.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用提示对话框: 一段提示文字和取消、其他、确定三个按钮(布局 sp_main_dialog)。
 * 布局在构造时加载,所以 show() 之前即可设置文字和监听。
 */
public class MainDialog extends Dialog {

    private TextView tipText;
    private Button cancelButton;
    private Button otherButton;
    private Button confirmButton;

    public MainDialog(Context context) {
        // Style, layout and view ids are resolved by name at runtime, so those names must exist in
        // the app's resources. findViewById returns null for an id the layout lacks.
        super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
        setContentView(XResourceUtil.getLayoutId(context, "sp_main_dialog"));
        tipText = (TextView) findViewById(XResourceUtil.getId(context, "tv_main_dialog_tip"));
        cancelButton = (Button) findViewById(XResourceUtil.getId(context, "btn_main_dialog_cancel"));
        otherButton = (Button) findViewById(XResourceUtil.getId(context, "btn_main_dialog_other"));
        confirmButton = (Button) findViewById(XResourceUtil.getId(context, "btn_main_dialog_confirm"));
    }

    /** 隐藏取消按钮 */
    public void setCancelIsGone(boolean gone) {
        // GONE, unlike INVISIBLE, also gives up the button's layout space.
        cancelButton.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /** 隐藏其他按钮 */
    public void setOhterIsGone(boolean gone) {
        otherButton.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOtherText(String text) {
        otherButton.setText(text);
    }

    public void setConfimText(String text) {
        confirmButton.setText(text);
    }

    /**
     * This takes a View.OnClickListener, so it overloads Dialog's setOnCancelListener rather than
     * replacing it. It sets the cancel button's tap, not the dialog's cancel event.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnOhterListener(View.OnClickListener listener) {
        otherButton.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
