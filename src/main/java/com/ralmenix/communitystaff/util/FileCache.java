/*
 * Lazily created singleton that maps named subfolders of a "communitystaff" folder on external
 * storage to File objects, creating each folder when it is asked for. The Generate methods only
 * build paths. putBmp writes a bitmap into a subfolder as PNG or JPEG. deleteDirFile removes a
 * folder tree depth first.
 */
package com.ralmenix.communitystaff.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 外部存储上的文件缓存：images（图片）、voices（语音）、avatar（头像）及其它子目录
 */
public class FileCache {
    private static final String TAG = "FileCache";
    private static FileCache instance;

    /**
     * Resolved once, when the singleton is built.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), "communitystaff");

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    public File getCachaDir(String sub) {
        File dir = new File(root, sub);
        // The result of mkdirs is not checked; the File is returned even if the folder could not
        // be made.
        dir.mkdirs();
        return dir;
    }

    public String getImageDir() {
        return getCachaDir("images").getAbsolutePath();
    }

    public String getIVoiceDir() {
        return getCachaDir("voices").getAbsolutePath();
    }

    /** 只生成路径，不创建文件；name 为空时随机命名 */
    public File GenerateVoiceFile(String name) {
        // A null name gives a random UUID name ending in ".amr". Any other name is used exactly as
        // passed.
        return new File(getIVoiceDir(), name == null ? UUID.randomUUID().toString() + ".amr" : name);
    }

    public File GenerateImageFile(String name) {
        return new File(getImageDir(), name);
    }

    public File putImage(String name, Bitmap bitmap) {
        return putBmp(name, "images", bitmap);
    }

    public File putAvatar(String name, Bitmap bitmap) {
        return putBmp(name, "avatar", bitmap);
    }

    public File putBmp(String name, String subDir, Bitmap bitmap) {
        File file = new File(getCachaDir(subDir), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Only names ending in ".png" are stored as PNG. Anything else, such as ".jpg" or no
            // extension, is written as JPEG at quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "putBmp", e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                // ignore
            }
        }
        return file;
    }

    /** 删除目录及其中的文件 */
    public void deleteDirFile(File dir) {
        if (dir == null || !dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders are emptied first, because File.delete does not remove a folder that
                // still has entries.
                if (f.isDirectory())
                    deleteDirFile(f);
                else
                    f.delete();
            }
        }
        // The folder itself goes last, once it is empty.
        dir.delete();
    }
}
