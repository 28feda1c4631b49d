/*
 * Renders each reply as a header, an optional text line and two rows of attachment cells, all
 * built in code on every bind. The header puts a bracketed tag, colored dark yellow, before the
 * reply time. Pictures become tappable thumbnails, and recordings become voice icons with their
 * length overlaid. Each row that has entries is padded with blank cells to five, so cells keep a
 * fixed share of the width. Taps open an image viewer or an audio player for the tapped entry and,
 * when the host is a RepairDetailActivity, turn off its refresh flag.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo;
import com.ralmenix.communitystaff.ui.mycircle.ImageViewerActivity;
import com.ralmenix.communitystaff.ui.taskcenter.PlayAudioAcitity;
import com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity;
import com.ralmenix.communitystaff.ui.widget.list.ScrollListView;
import com.ralmenix.communitystaff.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfoAdapter extends BaseAdapter {

    private List<ComplaintBillsInfo.ReplyInfo> replyInfoList = null;
    private Context context = null;
    /**
     * Overwritten on each bind with the pictures of the row just bound. The click listeners don't
     * read it; they fetch their row through getItem instead.
     */
    List<ComplaintBillsInfo.PVfile> pics = new ArrayList<>();

    public ReplyInfoAdapter(Context context,
                            List<ComplaintBillsInfo.ReplyInfo> replyInfoList) {
        this.context = context;
        this.replyInfoList = replyInfoList;
    }

    @Override
    public int getCount() {
        return replyInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_complaint_reply, null);
            holder.tv_date_complaint = (TextView) convertView.findViewById(R.id.tv_date_complaint);
            holder.tv_content_complaint = (TextView) convertView.findViewById(R.id.tv_content_complaint);
            holder.ll_showPics = (LinearLayout) convertView.findViewById(R.id.ll_showPics);
            holder.ll_showVoices = (LinearLayout) convertView.findViewById(R.id.ll_showVoices);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComplaintBillsInfo.ReplyInfo replyInfo = (ComplaintBillsInfo.ReplyInfo) getItem(position);
        ComplaintBillsInfo.Reply reply = replyInfo.getReply();
        String time = reply.getReplyTime();
        List<ComplaintBillsInfo.PVfile> pics = reply.getPics();
        List<ComplaintBillsInfo.PVfile> voices = reply.getVoices();
        List<String> contents = reply.getContents();
        this.pics = pics;
        String topTxt = "[物业的] " + time;
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.dark_yellow));
        SpannableString spanStr = new SpannableString(topTxt);
        // The span runs from 0 to just past the first ']'. For the five-character bracketed prefix
        // that covers indexes 0 to 4, so only the tag is colored and the time keeps the default
        // color.
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_yellow)), 0,
                topTxt.indexOf("]") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_date_complaint.setText(spanStr);
        // Only the first content string is shown. An empty list or an empty first entry hides the
        // text view.
        if (contents.size() >= 1 && !contents.get(0).equals("")) {
            holder.tv_content_complaint.setText(contents.get(0) + "");
            holder.tv_content_complaint.setVisibility(View.VISIBLE);
        } else {
            holder.tv_content_complaint.setVisibility(View.GONE);
        }
        // Recycled rows still hold the previous reply's cells, so both rows are cleared before
        // they are rebuilt.
        holder.ll_showPics.removeAllViews();
        holder.ll_showVoices.removeAllViews();
        int width = (int) context.getResources().getDimension(
                R.dimen.pic_width);
        // One weighted params object is shared by every cell in both rows, which gives each cell
        // an equal width. Its bottomMargin is set to a third of pic_width; for example, 60 px
        // gives 20.
        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(width, width);
        for (int i = 0; i < pics.size(); i++) {
            ImageView img = new ImageView(context);
            img.setId(i);
            // A null entry yields an empty URL, which is passed on to showPreviewImage.
            String s =  pics.get(i)==null?"":pics.get(i).getFileUrl();
            // Image loading is skipped while ScrollListView.isMeasuring(parent) returns true, but
            // the cell and its listener are still added.
            if(!ScrollListView.isMeasuring(parent)){
                ImageUtil.showPreviewImage(img, s,
                        R.drawable.ic_launcher, context, 80);
            }
            img.setScaleType(ScaleType.FIT_XY);
            // The listener keeps the picture index and row position rather than the view, so the
            // URL is looked up when the tap happens.
            img.setOnClickListener(new ImgViewClickListener(i, position));
            LinearLayout ll = new LinearLayout(context);
            ll.addView(img, picParams);
            layparams.bottomMargin = width/3;
            holder.ll_showPics.addView(ll, layparams);
        }
        // Padding example: 2 pictures add 3 blank cells, so each thumbnail takes a fifth of the
        // row. No pictures leave the row empty, and five or more add no blank cells.
        if(pics.size()<5&&pics.size()>0){
            for(int i=pics.size();i<5;i++){
                LinearLayout ll = new LinearLayout(context);
                ImageView img = new ImageView(context);
                img.setLayoutParams(picParams);
                ll.addView(img);
                layparams.bottomMargin = width/3;
                holder.ll_showPics.addView(ll, layparams);
            }
        }

        for(int i=0;i<voices.size();i++){
            ImageView img = new ImageView(context);
            // Voice ids start at 10, apart from the picture ids 0, 1, 2 set above.
            img.setId(i+10);
            img.setImageResource(R.drawable.bg_voice_record_selector);
            img.setScaleType(ScaleType.FIT_XY);
            img.setOnClickListener(new VoiceClickListener(i, position));
            img.setLayoutParams(picParams);
            LinearLayout.LayoutParams timeLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(context);
            // The concatenation binds tighter than the conditional, so a null entry shows nothing
            // and a length of 8 shows 8".
            tv.setText(voices.get(i)==null?"":voices.get(i).getLengthOfTime() + "\"");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setLayoutParams(timeLayParams);
            // The FrameLayout stacks the duration text over the top-start corner of the voice
            // icon.
            FrameLayout framelay = new FrameLayout(context);
            framelay.addView(img);
            framelay.addView(tv);
            LinearLayout ll = new LinearLayout(context);
            ll.addView(framelay);
            layparams.bottomMargin = width/3;
            holder.ll_showVoices.addView(ll, layparams);
        }
        // The voice row is padded by the same five-cell rule as the picture row.
        if(voices.size()<5&&voices.size()>0){
            for(int i=voices.size();i<5;i++){
                LinearLayout ll = new LinearLayout(context);
                ImageView img = new ImageView(context);
                img.setLayoutParams(picParams);
                ll.addView(img);
                layparams.bottomMargin = width/3;
                holder.ll_showVoices.addView(ll, layparams);
            }
        }
        return convertView;
    }

    /**
     * Holds the four fixed views. Attachment cells are not cached; they are rebuilt on each bind.
     */
    class ViewHolder {
        TextView tv_date_complaint;
        TextView tv_content_complaint;
        LinearLayout ll_showPics;
        LinearLayout ll_showVoices;
    }

    /**
     * Opens PlayAudioAcitity for voice entry id of the reply at position. It passes the clip URL
     * as key_path, or an empty string for a null entry.
     */
    class VoiceClickListener implements OnClickListener {
        int id = 0;
        int position;

        public VoiceClickListener(int id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ComplaintBillsInfo.ReplyInfo info = (ComplaintBillsInfo.ReplyInfo) getItem(position);
            List<ComplaintBillsInfo.PVfile> voices = info.getReply().getVoices();
            Intent intent = new Intent(context, PlayAudioAcitity.class);
            intent.putExtra("key_path", voices.get(id)==null?"":voices.get(id).getFileUrl());
            context.startActivity(intent);
            // Clears the refresh flag only when the host is a RepairDetailActivity; other hosts
            // are left alone.
            if (context instanceof RepairDetailActivity) {
                ((RepairDetailActivity) context)
                        .setNeedToRefresh(false);
            }
        }
    }

    /**
     * Works like VoiceClickListener but for pictures, sending the URL under url to
     * ImageViewerActivity.
     */
    class ImgViewClickListener implements OnClickListener {
        int id = 0;
        int position;

        public ImgViewClickListener(int id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ComplaintBillsInfo.ReplyInfo info = (ComplaintBillsInfo.ReplyInfo) getItem(position);
            List<ComplaintBillsInfo.PVfile> pics = info.getReply().getPics();
            Intent intent = new Intent(context, ImageViewerActivity.class);
            intent.putExtra("url", pics.get(id)==null?"":pics.get(id).getFileUrl());
            context.startActivity(intent);
            if (context instanceof RepairDetailActivity) {
                ((RepairDetailActivity) context)
                        .setNeedToRefresh(false);
            }
        }

    }

}
