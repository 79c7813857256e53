/*
 * Plain holder for a payment result handed to the game. It carries the status and message, the
 * amount, order and product identifiers and names, account fields, extra info, a processing flag
 * and a raw result string. It has no logic or validation.
 */
package com.sp.sdk.entity;

/**
 * 支付订单结果, 交给游戏的 PayCallback
 */
public class PayOrder {

    /**
     * status reads 0 when it was never set.
     */
    private int status;
    private String msg;
    /**
     * money is kept as a String exactly as set, so a reader must parse it before doing arithmetic.
     */
    private String money;
    /**
     * extendInfo is stored unchanged, so a caller can match this result to its own request through
     * it.
     */
    private String extendInfo;
    private String account;
    private String accountname;
    private String orderid;
    /**
     * processing is independent of status, so a result can carry a status and still be marked in
     * progress. It defaults to false.
     */
    private boolean processing;
    private String productid;
    private String productname;
    private String productdesc;
    private String result;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
