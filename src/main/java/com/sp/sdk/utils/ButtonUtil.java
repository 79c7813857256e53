/*
 * Suppresses repeated clicks on the same view within 500 ms, using one static last-click record
 * shared by all callers.
 */
package com.sp.sdk.utils;

import android.os.SystemClock;

/**
 * 防止同一控件被快速重复点击
 */
public class ButtonUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime = 0;
    private static int lastViewId = 0;

    /**
     * @return 同一控件在500ms内再次点击时为true
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = SystemClock.elapsedRealtime();
        // A repeat click does not update lastClickTime, so the window runs from the last accepted
        // click. For example, same id at 1000, 1300 and 1600 ms gives false, true, false. A
        // different id always passes and becomes the new record.
        if (lastViewId == viewId && time >= lastClickTime && time - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        lastViewId = viewId;
        return false;
    }
}
