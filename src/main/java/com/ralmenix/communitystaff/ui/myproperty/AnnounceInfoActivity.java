/*
 * Shows one stored system message, looked up by the "_id" extra read in onCreate. After the views
 * are injected, init() loads that row through ChatDAO and picks the title, date and body according
 * to the message type. It then shows the body as plain text, or loads a page URL into the WebView
 * with a progress dialog. Repair and complaint messages also get a "more" link that opens
 * RepairDetailActivity_. When the row's getUnread() is 0, init() finishes by calling
 * updateSystemMessageIsDealed for the same id.
 */
package com.ralmenix.communitystaff.ui.myproperty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.model.bean.AnnounceContent;
import com.ralmenix.communitystaff.model.bean.BaseAnnounceContent;
import com.ralmenix.communitystaff.model.bean.Unread;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity_;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.TimeUtils;
import com.ralmenix.communitystaff.xmpp.XmppMsgHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_announce_info)
public class AnnounceInfoActivity extends BaseActivity {
    private static final String TAG = AnnounceInfoActivity.class.getSimpleName();

    @ViewById
    TextView titleView;
    @ViewById
    TextView date;
    @ViewById
    TextView content;
    @ViewById
    WebView webview;
    @ViewById
    TextView more;
    /**
     * Key of the stored row; init() uses it both for the lookup and for the final
     * updateSystemMessageIsDealed call.
     */
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "_id" string extra, because init() queries ChatDAO
        // with it before any view is filled.
        id = getIntent().getExtras().getString("_id");
        setCustomTitle("信息详情");
    }

    @AfterViews
    void init() {
        // The stored row supplies the default title and date. TYPE_POPERTY_ANNOUNCE replaces both from
        // its content JSON.
        final Unread announce = ChatDAO.getInstance(mContext).getUnreadById(id);
        String title = announce.getTitle();
        String dateValue = TimeUtils.getTime(announce.getDate());
        String remark = null;
        String url = null;
        // Final for the same reason: the listener compares it at click time to choose the action
        // code.
        final int type = announce.getType();
        // Only TYPE_POPERTY_ANNOUNCE can set url. All other types show the parsed remark as plain text.
        switch (type) {
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_ANNOUNCE:
                AnnounceContent content4 = GsonUtil.json2bean(announce.getContent(), AnnounceContent.class);
                title = content4.getTitle();
                remark = content4.getMsgRemark();
                dateValue = content4.getPublishTime();
                url = content4.getMsgPageUrl();
                break;
            // These two types share one layout and differ only in the action extra they pass on: 3
            // for TYPE_POPERTY_REPAIR and 4 for TYPE_POPERTY_COMPLAIN.
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_REPAIR:
            case SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_COMPLAIN:
                remark = XmppMsgHelper.parse(announce.getType(),announce.getContent());
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts as the repair code and is switched to 4 only for complaints, so
                        // any other type reaching this listener would send 3.
                        int action=3;
                        if (type==SystemMessageProvider.SystemMessageConstants.TYPE_POPERTY_COMPLAIN){
                             action=4;
                        }
                        // The content is parsed only when clicked, and as BaseAnnounceContent, to
                        // get the id and serviceTypeId that the detail screen needs.
                        BaseAnnounceContent ac4s = GsonUtil.json2bean(announce.getContent(), BaseAnnounceContent.class);
                        Intent intentNew = new Intent(mContext, RepairDetailActivity_.class);
                        intentNew.putExtra("id",ac4s.getId());
                        intentNew.putExtra("currentActivity", action);
                        intentNew.putExtra("serviceTypeId", ac4s.getServiceTypeId());
                        // If a RepairDetailActivity_ is already in the task, the activities above
                        // it are cleared and that one is reused instead of stacking a new copy.
                        intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentNew);

                    }
                });
                break;
            default:
                remark = XmppMsgHelper.parse(announce.getType(),announce.getContent());
        }
        titleView.setText(title);
        date.setText(dateValue);
        // A null or empty url falls back to text. That covers every non-announce type, and an
        // announce whose msgPageUrl is empty still shows its remark.
        if (TextUtils.isEmpty(url)) {
            content.setText(remark);
        } else {
            // The text view and the "more" link are hidden so only the WebView holds the body.
            more.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            loadWeb(url);
        }
        if (announce.getUnread() == 0) {
            ChatDAO.getInstance(mContext).updateSystemMessageIsDealed(id, null);
        }
    }

    /**
     * Sets up the WebView and loads url. The dialog shown before loadUrl stays up until the chrome
     * client reports 100 percent progress.
     */
    private void loadWeb(String url) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        Log.d(TAG, "url:" + url);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final progress value closes the dialog; intermediate values such as 40
                // or 80 leave it showing.
                if (newProgress == 100) {
                    hidProgress();
                }
            }
        });
        // Shown before loadUrl so the dialog is already up when progress callbacks begin.
        showProgress("加载中...");
        webview.loadUrl(url);
    }


}
