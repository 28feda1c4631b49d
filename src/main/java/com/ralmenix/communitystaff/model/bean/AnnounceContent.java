/*
 * Announcement bean that adds a title, publish time and page URL to the inherited fields. All
 * fields have getters only, so no code here assigns them.
 */
package com.ralmenix.communitystaff.model.bean;

public class AnnounceContent extends BaseAnnounceContent {
    private String title;
    private String publishTime;
    private String msgPageUrl;

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getMsgPageUrl() {
        return msgPageUrl;
    }
}
