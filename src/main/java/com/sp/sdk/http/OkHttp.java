/*
 * Runs HTTP work on a shared pool of three daemon threads and keeps one cookie store for all
 * requests. post sends a URL-encoded form, optionally decrypts an IV-and-ciphertext reply, and
 * parses the result through the callback. It reports on the main thread, with a loading dialog
 * shown around the request. get and download hand a Response to the Callback on the worker thread,
 * which must read the body there, because the connection is closed once onResponse returns.
 * Cookies from every reply are stored by name and sent with every later request.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 基于 HttpURLConnection 的网络请求，请求在后台线程执行。
 * 服务器设置的 Cookie 保存在静态的 Cookie 存储里，之后的请求都会带上。
 */
public class OkHttp {

    /**
     * One instance serves all callers, and getInstance replaces its context on each call. A post
     * therefore shows its dialog on the context that was set last before post was called.
     */
    private static OkHttp instance;

    /** Cookie 名 -> "名=值" */
    private static final Map<String, String> COOKIES = new LinkedHashMap<String, String>();

    /**
     * At most three requests run at once, and later ones wait in the pool's queue. The threads are
     * daemons, so they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sp-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Context context;

    private OkHttp() {
    }

    /**
     * @param context 当前的 Activity，请求的加载提示框显示在它上面
     */
    public static synchronized OkHttp getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp();
        }
        // The context is overwritten on every call, even when the instance already exists.
        instance.context = context;
        return instance;
    }

    public static void cleanCookie() {
        synchronized (COOKIES) {
            COOKIES.clear();
        }
    }

    /**
     * 表单 POST，回调得到原始的响应内容
     */
    public void post(String url, OkHttpParams params, OKHttpCallback callback) {
        post(url, params, false, callback);
    }

    /**
     * 表单 POST
     *
     * @param decrypt true: 响应是 [iv, 密文]，解密后再回调
     */
    public void post(final String url, final OkHttpParams params, final boolean decrypt, final OKHttpCallback callback) {
        // The handler targets the main looper, so dialog and callback code run on the UI thread
        // whatever thread called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The context is captured now, so a later getInstance with another context does not move
        // this request's dialog.
        final Context ctx = context;
        // This is posted before the work is queued, and the main looper runs posted messages in
        // order. showLoading therefore always runs before the dismissLoading that the worker
        // posts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.showLoading(ctx);
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result;
                final Object data;
                try {
                    String body = doPost(url, params);
                    // With decrypt true, the body must be the JSON array [iv, ciphertext].
                    // Anything else throws and ends in onFailure.
                    result = decrypt ? decryptBody(body) : body;
                    // Parsing runs here on the worker thread, off the UI thread. result is plain
                    // text in both modes.
                    data = callback.parseData(result);
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.dismissLoading();
                            callback.onFailure(e);
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.dismissLoading();
                        callback.onSuccess(result, data);
                    }
                });
            }
        });
    }

    public void get(String url, Callback callback) {
        request(url, null, 0, null, callback);
    }

    /**
     * 从 startOffset 开始下载 (Range 请求)，读取时通过 listener.loading 通知进度
     */
    public void download(String url, DownloadListener listener, long startOffset, Callback callback) {
        // For example, startOffset 2048 sends "Range: bytes=2048-", and progress reporting starts
        // at 2 KB.
        request(url, "bytes=" + startOffset + "-", startOffset, listener, callback);
    }

    private void request(final String url, final String range, final long startOffset,
                         final DownloadListener listener, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A new Call per request; it carries no data.
                Call call = new Call();
                HttpURLConnection conn = null;
                Response response;
                try {
                    conn = open(url);
                    if (range != null) {
                        conn.setRequestProperty("Range", range);
                    }
                    // getResponseCode sends the request and reads the status. Cookies are saved
                    // before the body is read.
                    int code = conn.getResponseCode();
                    saveCookies(conn);
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in == null) {
                        in = new ByteArrayInputStream(new byte[0]);
                    }
                    // Only download passes a listener, so only downloads report progress.
                    if (listener != null) {
                        in = new ProgressInputStream(in, startOffset, listener);
                    }
                    // contentLength comes from the header and is -1 when absent. For a Range
                    // request it is the length remaining, not the full file size.
                    response = new Response(code, new Response.Body(conn.getContentLength(), in));
                } catch (IOException e) {
                    // Only IOException is caught here. The connection is closed and onFailure runs
                    // on the worker thread.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    callback.onFailure(call, e);
                    return;
                }
                // The body stream stays open until onResponse returns. The finally block then
                // disconnects, so the callback must read or copy the stream before returning.
                try {
                    callback.onResponse(call, response);
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Blocking form POST, run on a pool thread. It returns the body as UTF-8 text, or throws
     * IOException for any status other than 200.
     */
    private String doPost(String url, OkHttpParams params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are UTF-8 URL-encoded and joined with & in put order; for example,
            // a="x y", b="1" gives a=x+y&b=1. A null value makes URLEncoder throw
            // NullPointerException, which post reports through onFailure.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The form must be written before getResponseCode, because that call sends the
            // request.
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            saveCookies(conn);
            // Only 200 counts as success here; even 201 or 204 throws.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            // Body.bytes reads the stream to its end and closes it. The length passed is -1
            // because it is not needed.
            return new String(new Response.Body(-1, conn.getInputStream()).bytes(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 解密 ["iv","密文"]
     */
    private static String decryptBody(String body) throws Exception {
        JSONArray array = new JSONArray(body);
        // Element 0 is the IV and element 1 the ciphertext, matching the array ParamsGenerate
        // builds. The same static key is used in both directions.
        return AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), array.getString(1), array.getString(0));
    }

    private static HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect yet, so callers can still set request headers after open
        // returns.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        StringBuilder cookie = new StringBuilder();
        synchronized (COOKIES) {
            // All stored cookies are sent, joined by "; ", whatever the URL's host.
            for (String pair : COOKIES.values()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                cookie.append(pair);
            }
        }
        if (cookie.length() > 0) {
            conn.setRequestProperty("Cookie", cookie.toString());
        }
        return conn;
    }

    private static void saveCookies(HttpURLConnection conn) {
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // Header names are matched case-insensitively. The status line's entry has a null key,
            // which equalsIgnoreCase treats as no match.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                // Only the name=value part before the first ";" is kept; attributes such as Path
                // or Expires are dropped.
                String pair = value.split(";", 2)[0].trim();
                int eq = pair.indexOf('=');
                // eq > 0 skips values without "=" and values with an empty name, such as "=x".
                if (eq > 0) {
                    synchronized (COOKIES) {
                        COOKIES.put(pair.substring(0, eq), pair);
                    }
                }
            }
        }
    }

    /**
     * 读取时把已下载的总大小 (KB) 通知给 listener.loading
     */
    private static class ProgressInputStream extends FilterInputStream {

        private final DownloadListener listener;
        private long total;
        /**
         * Starts at -1 so the first read always reports, even when the total stays in the starting
         * KB.
         */
        private int lastKb = -1;

        ProgressInputStream(InputStream in, long start, DownloadListener listener) {
            super(in);
            // Counting from the start offset makes reports cover the whole file, not just the
            // bytes of this response.
            this.total = start;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                progress(1);
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                progress(n);
            }
            return n;
        }

        private void progress(int n) {
            total += n;
            // Truncating division: 1023 bytes is 0 KB, 1024 is 1 KB, and 2047 is still 1 KB.
            int kb = (int) (total / 1024);
            // Reports only when the KB count changes, so many small reads within one KB cause a
            // single call.
            if (kb != lastKb) {
                lastKb = kb;
                listener.loading(kb);
            }
        }
    }
}
