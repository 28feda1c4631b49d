/*
 * Reuses the picture adapter's row handling but binds each FileInfo as a recording: an empty
 * fileUrl shows the record button, any other shows the voice background with its length.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;

import java.util.List;

/**
 * 待提交的录音，fileUrl为""的一项是录音按钮
 */
public class AddRepairVoiceAdapter extends AddRepairPictureAdapter {

    public AddRepairVoiceAdapter(Context c, List<FileInfo> l, int r) {
        super(c, l, r);
    }

    @Override
    void show(FileInfo info, ImageView im, TextView tv) {
        if ("".equals(info.getFileUrl())) {
            im.setImageResource(R.drawable.ic_add_repair_voice);
            tv.setText("");
        } else {
            im.setImageResource(R.drawable.bg_voice_record_selector);
            // A lengthOfTime of 12 shows as 12 followed by a double quote.
            tv.setText(info.getLengthOfTime() + "\"");
        }
    }
}
