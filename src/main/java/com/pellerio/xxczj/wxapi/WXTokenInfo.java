package com.pellerio.xxczj.wxapi;

/**
 * The token answer of WeChat's OAuth (access_token or refresh_token). expiresIn is kept as a
 * string, as Bmob's third-party auth takes it.
 */
public class WXTokenInfo {
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String scope;
    private String expiresIn;

    public WXTokenInfo(String openId, String accessToken, String refreshToken, String scope,
                       String expiresIn) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
        this.expiresIn = expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
