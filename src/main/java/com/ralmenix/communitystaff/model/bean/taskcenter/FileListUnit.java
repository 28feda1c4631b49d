/*
 * Read-only pair of an int type and a file URL, exposed through getters only.
 */
package com.ralmenix.communitystaff.model.bean.taskcenter;

public class FileListUnit {
    private int type;
    private String fileUrl;

    public int getType() {
        return type;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
