/*
 * Read-only model of the login reply: top-level status, msg, session id and timestamp plus a
 * nested user object. With no setters or constructors, its fields can only be filled by
 * reflection, such as JSON parsing.
 */
package com.sp.sdk.entity;

/**
 * 登录接口(/login)返回的用户信息, 字段名即 JSON 名
 */
public class LoginUserInfo {

    private int status;
    private String msg;
    private String session_id;
    private long timestamp;
    /**
     * user stays null when the reply has no user object, so callers must check it before reading
     * the username, token, phone or id_card.
     */
    private User user;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    /**
     * 用户信息(user)
     */
    public static class User {

        private String username;
        private String token;
        private String phone;
        private String id_card;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getPhone() {
            return phone;
        }

        public String getId_card() {
            return id_card;
        }
    }
}
