/*
 * Base for loading animations. A linear ValueAnimator repeats from 0 to 1 every second. Each
 * update calls the subclass's computeRender with the progress, then invalidates the host drawable,
 * which calls draw. Subclasses keep their frame state between computeRender and draw.
 */
package com.sp.sdk.view.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画的绘制器: 一个循环的 0~1 进度驱动 computeRender,每次进度变化都让宿主 Drawable(LoadingDrawable)重绘。
 */
public abstract class LoadingRenderer {

    private static final long DEFAULT_DURATION = 1000;

    private final ValueAnimator animator;
    private Drawable host;

    /** 绘制区域宽高(像素) */
    protected final int width;
    protected final int height;

    protected LoadingRenderer(Context context, int sizeDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp are converted to pixels with the screen density. For example, 40 dp at density 3
        // gives 120 px, and height is the same.
        width = (int) (sizeDp * density);
        height = width;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DEFAULT_DURATION);
        // Repeats forever and restarts at 0 each cycle, so the progress jumps from 1 back to 0
        // rather than reversing.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((Float) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
    }

    /** 按进度(0~1)更新绘制状态 */
    protected abstract void computeRender(float progress);

    /** 在 bounds 内绘制当前帧 */
    protected abstract void draw(Canvas canvas, Rect bounds);

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter colorFilter);

    /** 进度变化时要重绘的 Drawable */
    void setHost(Drawable host) {
        // Set only by LoadingDrawable's constructor. Until then, updates compute frames but
        // trigger no redraw.
        this.host = host;
    }

    void start() {
        animator.start();
    }

    void stop() {
        // end() jumps the animator to its final value. computeRender(0f) afterwards leaves the
        // drawable showing the progress-0 frame.
        animator.end();
        computeRender(0f);
        invalidateSelf();
    }

    boolean isRunning() {
        return animator.isRunning();
    }

    private void invalidateSelf() {
        // The null check lets the animator run and stop before any host is attached.
        if (host != null) {
            host.invalidateSelf();
        }
    }
}
