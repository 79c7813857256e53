/*
 * Supplies the SDK's loading animation. The factory ignores the requested type and always builds a
 * SpinRenderer. LoadingRenderer drives it by calling computeRender with a progress value and then
 * draw with the current bounds. computeRender only stores an angle, so nothing changes on screen
 * until the next draw. Alpha and colour filter changes go to both paints.
 */
package com.sp.sdk.view.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 创建加载动画绘制器。目前只有一种样式: 旋转的圆弧,任何 type 都返回它。
 */
public class LoadingRendererFactory {

    private LoadingRendererFactory() {
    }

    public static LoadingRenderer createLoadingRenderer(Context context, int type) {
        // The type argument is never read, and every call builds a new renderer with its own
        // paints.
        return new SpinRenderer(context);
    }

    /**
     * 旋转的圆弧: 灰色底圈上一段 90 度的彩色弧,每个周期转一圈。
     */
    private static class SpinRenderer extends LoadingRenderer {

        private static final int SIZE_DP = 40;
        private static final float STROKE_DP = 4f;

        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        private final float strokeWidth;
        private float rotation;

        SpinRenderer(Context context) {
            super(context, SIZE_DP);
            // Converts the stroke from dp to pixels, so a density of 2 gives an 8 px stroke on
            // both paints.
            strokeWidth = STROKE_DP * context.getResources().getDisplayMetrics().density;
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(0x55FFFFFF);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(strokeWidth);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setColor(0xFF29B6F6);
        }

        @Override
        protected void computeRender(float progress) {
            // The angle grows with progress, so a progress of 0.25 gives 90 degrees and a full
            // cycle gives one turn.
            rotation = progress * 360f;
        }

        @Override
        protected void draw(Canvas canvas, Rect bounds) {
            // The stroke width is subtracted because a stroke is centred on the oval's edge. With
            // 100 x 80 bounds and an 8 px stroke, the circle is 72 px across and the 4 px
            // half-stroke on each side stays inside the 80 px side.
            float size = Math.min(bounds.width(), bounds.height()) - strokeWidth;
            arcBounds.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                    bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
            canvas.drawOval(arcBounds, trackPaint);
            // Canvas angles start at three o'clock, so subtracting 90 puts the arc's start at
            // twelve o'clock when rotation is 0. The 90 degree sweep then runs clockwise from
            // there.
            canvas.drawArc(arcBounds, rotation - 90f, 90f, false, arcPaint);
        }

        @Override
        protected void setAlpha(int alpha) {
            // setAlpha replaces the alpha of the colour set in the constructor, so the track's
            // 0x55 is scaled by the requested alpha instead. An alpha of 255 keeps 85, and 128
            // gives 85 * 128 / 255 = 42 by integer division.
            trackPaint.setAlpha(alpha * 0x55 / 255);
            arcPaint.setAlpha(alpha);
        }

        @Override
        protected void setColorFilter(ColorFilter colorFilter) {
            trackPaint.setColorFilter(colorFilter);
            arcPaint.setColorFilter(colorFilter);
        }
    }
}
