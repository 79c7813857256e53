/*
 * Minimal {status, msg} result with no setters. Its fields are filled only by reflection such as
 * JSON parsing; otherwise they read as 0 and null.
 */
package com.sp.sdk.entity;

/**
 * 通用接口结果 {status, msg}
 */
public class Response {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
