/*
 * Pairs an avatar URL with a cache time value, both behind plain getters and setters.
 */
package com.ralmenix.communitystaff.model.bean;

/**
 * @ClassName: AvatarSession
 * @Description: 用来存储头像信息， 包括缓存时间，url
 */
public class AvatarSession{

    private String url;
    /**
     * Reads as -1 until setCachetime is called.
     */
    private long cachetime = -1;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCachetime() {
        return cachetime;
    }

    public void setCachetime(long cachetime) {
        this.cachetime = cachetime;
    }
}
