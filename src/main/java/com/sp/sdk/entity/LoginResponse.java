/*
 * Result of the SDK's own login, handed to the game. Its status is a String while LoginResult's is
 * an int, so the two types cannot parse the same JSON interchangeably.
 */
package com.sp.sdk.entity;

/**
 * SDK自有登录的结果, 交给游戏(字段名即 JSON 名)
 */
public class LoginResponse {

    private String status;
    private String username;
    private String session_id;
    private String token;
    private String msg;
    /**
     * timestamp holds whatever long the setter receives; no unit is enforced here.
     */
    private long timestamp;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
