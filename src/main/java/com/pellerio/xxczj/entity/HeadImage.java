/*
 * Bmob-stored record holding one head image as a raw byte array, read and written only through its
 * two accessors.
 */
package com.pellerio.xxczj.entity;

import cn.bmob.v3.BmobObject;

public class HeadImage extends BmobObject {
    private byte[] headImageBytes;

    public byte[] getHeadImageBytes() {
        return headImageBytes;
    }

    public void setHeadImageBytes(byte[] headImageBytes) {
        this.headImageBytes = headImageBytes;
    }
}
