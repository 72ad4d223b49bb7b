/*
 * Holds one WeChat user profile as plain fields with getters and setters and no checks, so any
 * value stays null until it is set.
 */
package com.pellerio.xxczj.wxapi;

/**
 * The profile from WeChat's sns/userinfo answer; field names follow its JSON keys.
 */
public class WXUserInfo {
    private String headimgurl;
    private String nickname;
    private String sex;
    private String province;
    private String city;
    private String country;
    /**
     * Together with sex, province, city and country, unionid has a field of the same name in User,
     * whereas headimgurl and nickname are spelled avatarUrl and nickName there.
     */
    private String unionid;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    /**
     * Prints only nickname and unionid, keeping the other profile fields out of logs.
     */
    @Override
    public String toString() {
        return "WXUserInfo{nickname='" + nickname + "', unionid='" + unionid + "'}";
    }
}
