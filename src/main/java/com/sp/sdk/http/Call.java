/*
 * Empty handle passed to Callback. Its constructor is package-private, so only code in this
 * package, such as OkHttp, creates it.
 */
package com.sp.sdk.http;

/**
 * 一次 get/download 请求，交给 {@link Callback}。
 */
public class Call {

    Call() {
    }
}
