/*
 * Shows one drawable, looked up by name, full screen on a white background, and closes itself
 * after SPLASH_TIME through a Handler. onDestroy removes the pending task, so leaving early does
 * not call finish again on a destroyed Activity.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 闪屏页: 全屏显示 extra "splashImgName" 指定的图片,约 2 秒后自动关闭。
 * extra "orientation" 与游戏传入 SDK 的屏幕方向相同,取 Configuration.ORIENTATION_* 的值
 * (1 竖屏, 2 横屏, 其他值不锁定方向)。
 */
public class SplashActivity extends Activity {

    /**
     * This is the delay in milliseconds before finish runs.
     */
    private static final long SPLASH_TIME = 2000;

    private final Handler handler = new Handler();

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which falls through both branches, and 2 requests landscape.
        int orientation = getIntent().getIntExtra("orientation", 0);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView splashImage = new ImageView(this);
        splashImage.setBackgroundColor(Color.WHITE);
        // FIT_CENTER keeps the image's aspect ratio and centres it, and the white background fills
        // the borders.
        splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splashImage.setImageResource(XResourceUtil.getDrawableId(this, getIntent().getStringExtra("splashImgName")));
        setContentView(splashImage);

        // The Handler is created on the UI thread, so finish runs there.
        handler.postDelayed(finishTask, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(finishTask);
        super.onDestroy();
    }
}
