/*
 * A modal progress dialog that shows a message over a transparent window. The constructor inflates
 * the layout, sets the message and turns off both back-key and outside-touch cancelling, so the
 * caller must dismiss it. setMessage changes the text later.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 
 * 加载提示对话框
 * 
 */
public class MainLoadingDialog extends Dialog {

	private TextView messageView;

	public MainLoadingDialog(Context context, String message) {
		super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View layout = mInflater.inflate(
				XResourceUtil.getLayoutId(context, "sp_loding_dialog"), null);

		// Only the dialog_view node of the inflated layout becomes the dialog content, set to
		// match the parent in both directions.
		RelativeLayout view = (RelativeLayout) layout.findViewById(XResourceUtil
				.getId(context, "dialog_view"));
		messageView = (TextView) layout.findViewById(XResourceUtil.getId(context,
				"tv_loding_tip"));
		messageView.setText(message);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
