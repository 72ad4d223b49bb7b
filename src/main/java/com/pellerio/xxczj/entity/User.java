/*
 * Extends the Bmob user row with profile columns as plain getters and setters with no checks, so
 * each field stays null until something sets and saves it.
 */
package com.pellerio.xxczj.entity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

/**
 * The Bmob user row with the profile columns. headImage is an uploaded picture, avatarUrl the
 * WeChat head picture; the other fields come from the settings or from WeChat.
 */
public class User extends BmobUser {
    private BmobFile headImage;//上传的头像
    private String avatarUrl;//微信头像地址
    private String nickName;//昵称
    private String sign;//签名
    /**
     * city, country, province, sex and unionid share their names with WXUserInfo's fields, while
     * avatarUrl and nickName sit beside that class's headimgurl and nickname, so a WeChat profile
     * can be copied across one field at a time.
     */
    private String city;
    private String country;
    private String province;
    /**
     * sex is kept as text, not as a number or enum, so whatever string is stored comes back
     * unchanged.
     */
    private String sex;
    private String unionid;

    public BmobFile getHeadImage() {
        return headImage;
    }

    public void setHeadImage(BmobFile headImage) {
        this.headImage = headImage;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
