/*
 * Adapts a LoadingRenderer to the Drawable and Animatable interfaces. Drawing, alpha, color
 * filter, size and animation control are all forwarded to the renderer, which calls back into this
 * drawable to request redraws.
 */
package com.sp.sdk.view.render;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 由 LoadingRenderer 绘制的动画 Drawable。
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer renderer;

    public LoadingDrawable(LoadingRenderer renderer) {
        this.renderer = renderer;
        // Registering as host is what makes each animation frame invalidate this drawable, so it
        // must happen before start.
        renderer.setHost(this);
    }

    @Override
    public void draw(Canvas canvas) {
        renderer.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the renderer may draw with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The size is the renderer's pixel size computed from its dp size, and it is square.
        return renderer.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return renderer.height;
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    @Override
    public boolean isRunning() {
        return renderer.isRunning();
    }
}
