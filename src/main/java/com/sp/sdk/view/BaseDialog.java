/*
 * Base class for SDK dialogs. onCreate runs the subclass hooks in a fixed order: set the layout,
 * find views, attach listeners, load data. It then sizes the window from the values chosen by the
 * constructor.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sp.sdk.utils.XResourceUtil;

/**
 * SDK 对话框基类
 * <p>
 * 对话框使用 edit_dialog 样式(无标题、透明背景)。两个构造方法决定窗口大小:
 * (Context, float) 窗口宽度为屏幕宽度乘以该比例,高度随内容;
 * (Context, boolean) 为 true 时窗口铺满屏幕,false 时宽高随内容。
 * onCreate 中依次调用 loadLayout、findViewById、setListener、processLogic。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays 0 when the boolean constructor is used, which turns off the ratio branch in onCreate.
     */
    private float widthRatio;
    private boolean fullScreen;

    /**
     * @param widthRatio 窗口宽度占屏幕宽度的比例,例如 1.0f 为与屏幕同宽
     */
    public BaseDialog(Context context, float widthRatio) {
        // If the edit_dialog style is missing, the id is 0 and Dialog uses its default theme.
        super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
        this.widthRatio = widthRatio;
    }

    /**
     * @param fullScreen true 铺满屏幕
     */
    public BaseDialog(Context context, boolean fullScreen) {
        super(context, XResourceUtil.getStyleId(context, "edit_dialog"));
        this.fullScreen = fullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLayout must set the content view first, since findViewById in subclasses needs the
        // inflated views.
        loadLayout();
        findViewById();
        setListener();
        processLogic();

        Window window = getWindow();
        // A positive ratio wins over fullScreen. For example, a screen 1080 px wide with ratio 0.8
        // gives a window 864 px wide with content height.
        if (widthRatio > 0) {
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 按布局名设置内容
     */
    public void setContentView(String layoutName) {
        // An unknown layout name gives id 0, which setContentView cannot inflate.
        setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }

    /** 设置布局 */
    protected abstract void loadLayout();

    /** 查找控件 */
    protected abstract void findViewById();

    /** 设置监听 */
    protected abstract void setListener();

    /** 初始化数据 */
    protected abstract void processLogic();
}
