/*
 * Static helpers shared by repair and complaint screens that build an upload list of FileInfo
 * entries from pictures and voice recordings. The list ends with a placeholder entry whose URL is
 * empty. dealPicture and dealVoice remove that placeholder, append the real entry and call
 * addNullItem, which adds a new placeholder only while the list has fewer than five entries.
 * getPicFromGallery turns a gallery result Intent into a File.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 报修单投诉建议公共方法
 */
public class RepairAndComplaintPublic {
    private static final String TAG = "RepairAndComplaintPublic";
    public static final String SAVE_KEY_VOICE_LIST = "savedInstanceState_key_voice_list";
    public static final String SAVE_KEY_PHOTO_LIST = "savedInstanceState_key_photo_list";
    public static final String SAVE_KEY_DESCRIPTION = "savedInstanceState_key_description";
    public static final String SAVE_KEY_DATE = "savedInstanceState_key_date";
    public static final String SAVE_KEY_TEMP_FILE = "savedInstanceState_key_temp_file";

    /**
     * 处理返回的图片
     *
     * @param list       上传列表
     * @param folderName 保存的文件夹名称
     * @param srcFile    返回的源文件
     * @param imgCount   当前图片数量
     */
    public static void dealPicture(Context context, List<FileInfo> list, String folderName, File srcFile, int imgCount) {
        // A missing or null source file is only logged, and the list is left unchanged.
        if (srcFile == null || !srcFile.exists()) {
            Log.v(TAG, "获取图片失败");
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日-hh时mm分ss秒");
        // The image is scaled with the limit 800 and saved under images/folderName. Its name joins
        // a timestamp with imgCount, so two pictures saved in the same second get different names.
        Bitmap smallBmp = ImageUtil.toSuitableImage(context, srcFile.getAbsolutePath(),
                800);
        File file = FileCache.getInstance().putBmp(df.format(new Date()) + imgCount +
                ".jpg", "images" + File.separator + folderName, smallBmp);

        // The list must not be empty, because its last entry is taken as the placeholder and
        // replaced.
        list.remove(list.size() - 1);
        FileInfo unit = new FileInfo();
        // Pictures are type 1 and voices type 2. Every entry built here has source type 2.
        unit.setType(1);
        unit.setFileUrl(file.getAbsolutePath());
        unit.setFileSourceType(2);
        unit.setLengthOfTime(0);
        list.add(unit);

        // For example, 4 entries after the append gets a placeholder and reaches 5. At 5 entries
        // none is added, so no further slot is offered.
        addNullItem(list, 1);
        // Recycled only after putBmp has written it to a file.
        smallBmp.recycle();
    }

    /**
     * 处理返回的音频
     *
     * @param list 上传列表
     * @param data 返回的录音数据
     */
    public static void dealVoice(Context context, List<FileInfo> list, Intent data) {
        String path = data.getStringExtra("key_path");
        Log.v(TAG, "音频地址：" + path);
        if (path == null) {
            TipsToast.showLong(context, "录音文件保存错误", R.drawable.tips_error);
            return;
        }

        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            TipsToast.showLong(context, "录音文件保存错误", R.drawable.tips_error);
            return;
        }

        // A missing extra defaults to 0, so it is rejected like any length under 2, and the file
        // is deleted.
        int len = data.getIntExtra("key_len", 0);
        if (len < 2) {
            TipsToast.showLong(context, "录音时间太短", R.drawable.tips_error);
            //无用的录音文件删除
            file.delete();
            return;
        }

        // Reached only for an existing, non-empty recording of length 2 or more.
        list.remove(list.size() - 1);
        FileInfo unit = new FileInfo();
        unit.setType(2);
        unit.setFileUrl(path);
        unit.setLengthOfTime(len);
        unit.setFileSourceType(2);
        list.add(unit);
        addNullItem(list, 2);
    }

    /**
     * 添加占位item
     *
     * @param list 上传列表
     * @return 是否添加成功
     */
    public static boolean addNullItem(List<FileInfo> list, int type) {
        // A null list or one with 5 or more entries is left as it is, and the method returns
        // false.
        if (list != null && list.size() < 5) {
            FileInfo unit = new FileInfo();
            unit.setType(type);
            unit.setFileUrl("");
            unit.setFileSourceType(2);
            list.add(unit);
            return true;
        }
        return false;
    }

    /**
     * 从相册获取图片
     *
     * @return 图片文件
     */
    public static File getPicFromGallery(Context context, Intent intent) {
        File file = null;
        Uri content = intent.getData();
        ContentResolver cr = context.getContentResolver();
        String[] proj = {MediaStore.Images.Media.DATA};

        // Reads the MediaStore DATA column for the path. A null cursor makes the method return
        // null, and the finally block closes the cursor even if the column lookup throws.
        Cursor cursor = cr.query(content, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectFilename = cursor.getString(column_index);
                file = new File(selectFilename);
            } finally {
                cursor.close();
            }
        }
        return file;
    }
}
