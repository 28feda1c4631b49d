/*
 * Mutable description of one attached file: a type code, a URL or local path, a length of time and
 * a source type. The adapters in this package show an item whose fileUrl is empty as an add
 * button, and print lengthOfTime followed by a quote mark; fileSourceType can be set but not read
 * here.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

public class FileInfo {
    private int type;
    private String fileUrl;
    private int lengthOfTime;
    private int fileSourceType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getLengthOfTime() {
        return lengthOfTime;
    }

    public void setLengthOfTime(int lengthOfTime) {
        this.lengthOfTime = lengthOfTime;
    }

    public void setFileSourceType(int fileSourceType) {
        this.fileSourceType = fileSourceType;
    }
}
