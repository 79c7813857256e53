/*
 * Read-only marquee notice filled from JSON: the text, a link, a time value and a status. It has
 * no setters and no logic.
 */
package com.sp.sdk.entity;

/**
 * 跑马灯公告, 字段名即 JSON 名
 */
public class Notice {

    private int time;
    private String notice;
    private String link;
    private int status;

    public int getTime() {
        return time;
    }

    public String getNotice() {
        return notice;
    }

    public String getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }
}
