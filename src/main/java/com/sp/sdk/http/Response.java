/*
 * Status code plus a streaming body for OkHttp.get and download. OkHttp builds it on a worker
 * thread and closes the connection once Callback.onResponse returns, so the body must be consumed
 * inside that call.
 */
package com.sp.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * get/download 的响应。
 */
public class Response {

    private final int code;
    private final Body body;

    Response(int code, Body body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Any 2xx counts, so a 206 partial reply to a Range download is successful. 3xx, 4xx and
        // 5xx replies are not.
        return code >= 200 && code < 300;
    }

    public Body body() {
        return body;
    }

    /**
     * 响应体
     */
    public static class Body {

        private final long contentLength;
        private final InputStream stream;

        Body(long contentLength, InputStream stream) {
            this.contentLength = contentLength;
            this.stream = stream;
        }

        /**
         * @return 长度，未知时为 -1
         */
        public long contentLength() {
            return contentLength;
        }

        public InputStream byteStream() {
            // The raw stream, wrapped for downloads so that reads report progress. It can be read
            // only once, and bytes() closes it.
            return stream;
        }

        /**
         * Reads in 4096-byte chunks until the end of the stream and always closes it, even on
         * error, so a second call reads a closed stream.
         */
        public byte[] bytes() throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toByteArray();
            } finally {
                stream.close();
            }
        }
    }
}
