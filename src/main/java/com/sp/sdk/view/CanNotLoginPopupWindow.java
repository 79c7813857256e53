/*
 * A popup offering three recovery paths to users who cannot log in: forgotten password, forgotten
 * account and contacting support. Each path opens its own dialog and closes the popup. The popup
 * inflates sp_can_not_login_pop on a transparent background and wires the three text views during
 * construction. It also measures its content in advance so that showAtView can place it next to an
 * anchor before it has ever been laid out.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

public class CanNotLoginPopupWindow extends BasePopupWindow {

    private TextView forgetPasswordView;
    private TextView forgetAccountView;
    private TextView contactUsView;

    public CanNotLoginPopupWindow(Context context, int width) {
        super(context, width);
    }

    /**
     * Wrap-content maps to UNSPECIFIED so the content picks its own size; any other value becomes
     * an exact size, so a width of 600 becomes EXACTLY 600.
     */
    private static int toMeasureSpec(int size) {
        final int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    @Override
    public void initLayout() {
        inflateLayout("sp_can_not_login_pop");
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtView(View anchorView) {

        // With content 300 px tall and an anchor 40 px tall, the offset is -(300 + 40*7) = -580,
        // which moves the popup 580 px up from its drop-down position; the x offset moves it left
        // by its full measured width.
        int yOffset = -(getContentView().getMeasuredHeight() + anchorView.getHeight() * 7);
        int xOffset = -getContentView().getMeasuredWidth();
        PopupWindowCompat.showAsDropDown(this, anchorView, xOffset, yOffset, Gravity.START);
    }

    @Override
    public void initViews() {
        forgetPasswordView = (TextView) findViewById(XResourceUtil.getId(context, "tv_forget_password"));
        forgetAccountView = (TextView) findViewById(XResourceUtil.getId(context, "tv_forget_account"));
        contactUsView = (TextView) findViewById(XResourceUtil.getId(context, "tv_contact_us"));
    }

    @Override
    public void initListeners() {
        forgetPasswordView.setOnClickListener(this);
        forgetAccountView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
    }

    @Override
    public void adjustSize() {
        // Measures at the end of construction because showAtView needs measured sizes before the
        // popup is first shown.
        int xSpec = toMeasureSpec(getWidth());
        int ySpec = toMeasureSpec(getHeight());
        contentView.measure(xSpec, ySpec);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(context, "tv_forget_password")) {
            // Each branch shows the new dialog first and then dismisses the popup; both use the
            // popup's context.
            new ForgetPasswordDialog(context).show();
            dismissPopup();
        } else if (v.getId() == XResourceUtil.getId(context, "tv_contact_us")) {
            new CustomerDialog(context).show();
            dismissPopup();
        } else if (v.getId() == XResourceUtil.getId(context, "tv_forget_account")) {
            new ForgetAccountDialog(context).show();
            dismissPopup();
        }
    }

}
