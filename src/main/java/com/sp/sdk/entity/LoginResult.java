/*
 * Plain holder for a login result passed to the game: status, message, money, session id,
 * timestamp, token, username and a raw result text. It contains only accessors, with no
 * validation.
 */
package com.sp.sdk.entity;

/**
 * 登录结果(联合登录接口返回, 交给游戏的 LoginCallback), 字段名即 JSON 名
 */
public class LoginResult {

    /**
     * status and money are ints, so an unset or missing value reads as 0, and a reader cannot tell
     * it apart from an explicit 0.
     */
    private int status;
    private String msg;
    private int money;
    private String session_id;
    private long timestamp;
    private String token;
    private String username;
    /**
     * resultStr is set separately from the parsed fields and has no getter here.
     */
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
