/*
 * Mutable holder for the in-game role data the game fills in, for example for
 * IChannelAPI.setGameData. It has no logic or validation, so every field stays null or 0 until it
 * is set.
 */
package com.sp.sdk.entity;

/**
 * 游戏角色数据, 由游戏填写
 */
public class GameData {

    private int dataType;
    private String serverid;
    private String roleName;
    /**
     * level is a String, not a number, so any ordering done on it is textual.
     */
    private String level;
    private String gameName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
