/*
 * Holds configuration read from the server and has only getters, so its fields can be filled only
 * from outside, by field name. Fields left unset read as 0 for ints and null for strings. Callers
 * should treat those defaults as meaning the value was absent.
 */
package com.sp.sdk.entity;

/**
 * 服务器下发的配置信息(config), 字段名即 JSON 名
 */
public class ConfigInfo {

    private int update_switch;
    private String download_url;
    private int version_code;
    private String gm_phone;
    private String gm_qq;
    private String gm_qq_group;
    private String gm_qq_group_key;
    private String bind_cellphone;

    public int getUpdate_switch() {
        return update_switch;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getGm_phone() {
        return gm_phone;
    }

    public String getGm_qq() {
        return gm_qq;
    }

    public String getGm_qq_group() {
        return gm_qq_group;
    }

    public String getGm_qq_group_key() {
        return gm_qq_group_key;
    }

    public String getBind_cellphone() {
        return bind_cellphone;
    }
}
