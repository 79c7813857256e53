/*
 * An ImageView that plays a LoadingDrawable while it is attached and visible. The renderer is
 * built in the XML constructor or supplied through setLoadingRenderer. The attach, detach and
 * visibility callbacks start and stop the drawable.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sp.sdk.view.render.LoadingDrawable;
import com.sp.sdk.view.render.LoadingRenderer;
import com.sp.sdk.view.render.LoadingRendererFactory;

/**
 * 
 * 动画加载控件
 * 
 */
public class LoadingView extends ImageView {

	private LoadingDrawable drawable;

	/**
	 * This constructor sets no renderer, so nothing animates until setLoadingRenderer is called;
	 * the null checks in startAnimation and stopAnimation cover that case.
	 */
	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer(context, attrs);
	}

	/**
	 * 设置主题
	 * @param renderer LoadingRenderer实体
	 */
	public void setLoadingRenderer(LoadingRenderer renderer) {
	    drawable = new LoadingDrawable(renderer);
		setImageDrawable(drawable);

	}

	/**
	 * 开始动画
	 */
	private void startAnimation(){
		if(null != drawable){
			drawable.start();
		}
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation(){
		if(null != drawable){
			drawable.stop();
		}
	}

	/**
	 * 初始化样式
	 */
	private void initRenderer(Context context, AttributeSet attrs) {
		try {
			LoadingRenderer loadingRenderer = LoadingRendererFactory
					.createLoadingRenderer(context, 6);
			setLoadingRenderer(loadingRenderer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Both the changed view and this view must be VISIBLE; for example, a parent turning GONE
		// stops the animation even while this view's own visibility stays VISIBLE.
		final boolean visible = visibility == VISIBLE && getVisibility() == VISIBLE;
		if (visible) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

}
