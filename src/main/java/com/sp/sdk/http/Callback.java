/*
 * Receives the outcome of OkHttp.get or download. onFailure is called for an I/O error before a
 * response exists, and onResponse for any status, including HTTP error codes.
 */
package com.sp.sdk.http;

import java.io.IOException;

/**
 * get/download 的回调，在后台线程执行。
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}
