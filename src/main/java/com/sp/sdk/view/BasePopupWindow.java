/*
 * Base for popup windows that build their own content. The constructor makes the popup focusable
 * and outside-touchable, then calls the abstract hooks in a fixed order: initLayout, then width
 * fixed and height wrap-content, then initViews, initListeners and adjustSize. contentView is the
 * shared state that every hook and findViewById rely on.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.sdk.utils.XResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
    protected View contentView;
    protected Context context;

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void adjustSize();

    public abstract void initLayout();

    public BasePopupWindow(final Context context, final int width) {
        super(context);
        initWindow(context, width);
    }

    /**
     * The hooks run inside the superclass constructor, before subclass field initializers, so
     * fields set in them must have no initializers; initLayout must set contentView, because
     * initViews and adjustSize read it.
     */
    private void initWindow(final Context context, int width) {
        this.context = context;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        initLayout();
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        initListeners();
        adjustSize();
    }

    public void inflateLayout(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        super.setContentView(contentView);
    }

    public void inflateLayout(String layoutName) {
        contentView = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, layoutName), null);
        super.setContentView(contentView);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void dismissPopup() {
        super.dismiss();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Keeps contentView in step with the shown view so findViewById and getContentView see the
     * same view.
     */
    @Override
    public void setContentView(View contentView) {
        this.contentView = contentView;
        super.setContentView(this.contentView);
    }

}
