/*
 * Response that adds one URL string, picRandomUrl, to the common ResponseJson fields.
 */
package com.ralmenix.communitystaff.uums.response;

public class PicRandomServletUnit extends ResponseJson {
    private String picRandomUrl;

    public String getPicRandomUrl() {
        return picRandomUrl;
    }

    public void setPicRandomUrl(String picRandomUrl) {
        this.picRandomUrl = picRandomUrl;
    }
}
