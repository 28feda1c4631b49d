/*
 * Holds a single picture address string behind a plain getter and setter.
 */
package com.ralmenix.communitystaff.model.bean;

/**
 * 明细信息
 */

public class AddRepairPictureUnit {
    /**
     * 图片地址
     */
    private String pictureAdr;

    public String getPictureAdr() {
        return pictureAdr;
    }

    public void setPictureAdr(String pictureAdr) {
        this.pictureAdr = pictureAdr;
    }
}
