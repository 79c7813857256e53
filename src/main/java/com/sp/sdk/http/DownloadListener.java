/*
 * Progress hooks for OkHttp.download. OkHttp itself only calls loading, through its progress
 * stream, with a running total that includes the start offset.
 */
package com.sp.sdk.http;

/**
 * 下载进度监听。
 */
public interface DownloadListener {

    void complete(String fileName);

    void fail(int status, String msg);

    void loadfail(String msg);

    /**
     * @param currentSize 已下载的大小 (KB)
     */
    void loading(int currentSize);

    void start(long totalSize);
}
