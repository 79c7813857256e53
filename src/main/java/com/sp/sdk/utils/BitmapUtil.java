/*
 * Renders a drawable resource into an ARGB bitmap and writes it as a PNG into the SDK's shared
 * external directory. Any failure returns null.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片资源保存为文件
 */
public class BitmapUtil {

    /**
     * 把图片资源保存为 FileManagerUtils.BASE_FILE_PATH 下的 name.png
     *
     * @return 保存的文件，失败时返回null
     */
    public static File bitmapToFile(Context context, int resId, String name) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size, such as plain colors, report -1. Clamping to 1 gives a
        // 1x1 bitmap instead of letting createBitmap throw on a non-positive size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        File dir = new File(FileManagerUtils.BASE_FILE_PATH);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If the directory cannot be created, the
            // FileOutputStream below fails and the method returns null.
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled on both paths because it is only needed for compress. The
            // returned file holds the only copy of the image.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
