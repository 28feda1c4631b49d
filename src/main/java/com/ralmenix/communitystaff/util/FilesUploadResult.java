/*
 * Result holder for a file upload: a list of entries, each carrying one path string, read through
 * getters only.
 */
package com.ralmenix.communitystaff.util;

import java.util.List;

/**
 * 文件服务器 filesUpload 的返回
 */
public class FilesUploadResult {
    private List<FileUpload> list;

    public List<FileUpload> getList() {
        return list;
    }

    public static class FileUpload {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
