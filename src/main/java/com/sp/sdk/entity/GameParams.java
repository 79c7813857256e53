/*
 * Mutable holder for game-level settings set at initialisation. ParamsGenerate reads gameId and
 * referer from it, through MasterAPI, when it builds a request with common parameters.
 */
package com.sp.sdk.entity;

/**
 * 游戏参数(初始化时生成)
 */
public class GameParams {

    /**
     * If MasterAPI holds no GameParams, ParamsGenerate leaves both the game_id and the referer
     * keys out of the request rather than sending them empty.
     */
    private String gameId;
    private String referer;
    private String union;
    private String developerServer;
    private String ad_param;
    private int platform;
    /**
     * _server and server are separate fields with separate setters, so setting one never changes
     * the other.
     */
    private String _server;
    private String server;
    private String device_imei;
    /**
     * platform and screenOrientation are ints and read as 0 until they are set.
     */
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public String getAd_param() {
        return ad_param;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String get_server() {
        return _server;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
