/*
 * Holds a channel name and one mutable JSONObject; getCPData returns the same object each time, so
 * callers add data through it.
 */
package com.sp.sdk.entity;

import org.json.JSONObject;

/**
 * CP(渠道)参数: 名称和随登录/下单一起上报的数据
 */
public class CPParams {

    private String cpName;
    private JSONObject cpData = new JSONObject();

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }

    public JSONObject getCPData() {
        return cpData;
    }
}
