/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier. This
 * lets SDK code find views, layouts and styles without compile-time R references. A missing name
 * gives 0, and callers must treat 0 as not found.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 按名称查找本应用包名下的资源id，找不到时返回0。
 */
public class XResourceUtil {

    /**
     * Each public getter fixes the resource type string passed here.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }
}
