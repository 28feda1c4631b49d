/*
 * Chat settings screen that shows and changes the video quality kept in HoriConstants. init shows
 * the stored value. Tapping the field opens a two-item list dialog, and the chosen label is saved
 * with HoriConstants.saveResolution and shown in the text view.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.iit.common.HoriConstants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_media_setting)
public class MediaSettingActivity extends BaseActivity {
    @ViewById LinearLayout chatReslutionField;
    @ViewById TextView chatReslution;

    @AfterViews
    public void init(){
        setCustomTitle("聊天设置");
        chatReslution.setText(HoriConstants.resolution);
    }

    @Click
    void chatReslutionFieldClicked(){
        // The order of these labels must match the switch cases: index 0 is "普通" and index 1 is
        // "清晰".
        final String[] actions = {"普通","清晰"};
        DialogInterface.OnClickListener onButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each case saves and shows the same label it lists; any other index changes
                // nothing.
                switch (which) {
                    case 0:
                        HoriConstants.saveResolution("普通");
                        chatReslution.setText("普通");

                        break;
                    case 1:
                        HoriConstants.saveResolution("清晰");
                        chatReslution.setText("清晰");

                        break;
                }
            }
        };
        DialogMaker.getInstance(mContext).showListDialog("视频质量", actions, onButtonClickListener);
    }
}
