/*
 * Holds one saved login record as plain data, with a getter and setter per field. AccountDao
 * builds it from a row through the nine-argument constructor and writes it back through the
 * getters.
 */
package com.sp.sdk.entity;

/**
 * 登录账号记录(greenDAO 实体, 表 ACCOUNT, 由 {@link AccountDao} 读写)
 */
public class Account {

    /**
     * The id is null until the row is inserted. AccountDao.hasKey treats null as not yet stored,
     * and updateKeyAfterInsert fills in the row id.
     */
    private Long id;
    private String userName;
    private String password;
    private String loginTime;
    private String gameName;
    private String iconPath;
    /**
     * This field is primitive, so it is 0 unless set, which always satisfies its NOT NULL column;
     * status works the same way.
     */
    private long timesTamp;
    private int status;
    private String type;

    public Account() {
    }

    /**
     * The argument order differs from the field order: icon path comes first and login time last.
     * The id stays null, so an insert gets a fresh row id, and the time value and status stay 0
     * and type stays null.
     */
    public Account(String iconPath, String userName, String password, String gameName, String loginTime) {
        this.iconPath = iconPath;
        this.userName = userName;
        this.password = password;
        this.gameName = gameName;
        this.loginTime = loginTime;
    }

    /**
     * The arguments follow the ACCOUNT column order, 0 to 8, which AccountDao.readEntity relies
     * on.
     */
    public Account(Long id, String userName, String password, String loginTime, String gameName,
            String iconPath, long timesTamp, int status, String type) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.loginTime = loginTime;
        this.gameName = gameName;
        this.iconPath = iconPath;
        this.timesTamp = timesTamp;
        this.status = status;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public long getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(long timesTamp) {
        this.timesTamp = timesTamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
