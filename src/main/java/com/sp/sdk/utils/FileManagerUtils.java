/*
 * Gives small file helpers for a directory on external storage. Reads and writes are whole-file
 * UTF-8, and IO errors are printed and swallowed instead of thrown.
 */
package com.sp.sdk.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK在外部存储上的文件读写(与账号数据库一样放在外部存储，各游戏共用)
 */
public class FileManagerUtils {

    /** SDK文件目录 */
    public static final String BASE_FILE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/SPSDK";

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 读取文件内容(UTF-8)，失败时返回null
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until end of stream and decodes the whole byte buffer once at
            // the end. This way a multi-byte UTF-8 character split across chunks is not corrupted.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 写入文件(UTF-8，覆盖原内容)，目录不存在时创建
     */
    public static void writeFile(String path, String content) {
        // The method replaces the whole file. A null content throws NullPointerException at
        // getBytes, because only IOException is caught.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static void deleteFile(String path) {
        // The delete result is ignored, so a missing file or a failed delete is silent.
        new File(path).delete();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
