/*
 * Result holder for an image upload: a list of entries, each with two path strings, o_path and
 * t_path, read through getters only.
 */
package com.ralmenix.communitystaff.util;

import java.util.List;

/**
 * 文件服务器 imagesUpload 的返回
 */
public class ImagesUploadResult {
    private List<ImageUpload> list;

    public List<ImageUpload> getList() {
        return list;
    }

    public static class ImageUpload {
        private String o_path;
        private String t_path;

        public String getO_path() {
            return o_path;
        }

        public String getT_path() {
            return t_path;
        }
    }
}
