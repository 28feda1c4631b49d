/*
 * Shows a chat-style feedback screen and submits the user's feedback to the server. init seeds
 * suggestFeedbackBeans with one greeting entry stamped with the current time, and the adapter
 * renders that same list. The sex and age buttons open list dialogs whose choices are kept in the
 * button text and in the age field. send() checks the input, builds a SendAdviceData from those
 * choices, adds the user's message to the list, then posts the data through sendAdvice. The local
 * entry is added before the server answers, and a failed request only shows a toast.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.entities.SuggestMsgEntity;
import com.ralmenix.communitystaff.model.bean.SendAdviceData;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.adapter.SuggestViewAdapter;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_suggest_feedback)
public class SuggestFeedbackActivity extends BaseInjectActivity{


    @ViewById
    ListView listview;
    @ViewById
    Button ageBtn;
    @ViewById
    Button sexBtn;

    @ViewById
    Button btn_send;

    /**
     * Bounds the seeding loop in init; msgArray and dataArray each hold one entry, so a larger
     * value would index past them.
     */
    private static final int COUNT = 1;//固定agent发的消息个数

    private List<SuggestMsgEntity> suggestFeedbackBeans;// 消息对象数组
    private SuggestViewAdapter adapter;// 消息视图的Adapter

    @ViewById
    EditText chat_text_input;

    /**
     * Holds the index chosen in the age dialog; the default 1 matches the middle option, so send()
     * reports "55" if the dialog is never opened.
     */
    private int age = 1;  //默认年龄段为35~55岁
    private String[] msgArray = new String[]{"您好!我是产品经理，欢迎您给我们提产品的使用感受和建议"};//发一条消息

    @AfterViews
    protected void initVIew() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
    }

    private void init() {
        setCustomTitle("意见反馈");
        suggestFeedbackBeans = new ArrayList<SuggestMsgEntity>();
        btn_send.setOnClickListener(mClick);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String curentTime = formatter.format(curDate);
        String[] dataArray = new String[]{curentTime};//发送一条消息
        // Even indexes become agent entries (msgType true) and odd ones customer entries; with
        // COUNT 1 only index 0 runs, so the single seeded entry is the agent greeting.
        for (int i = 0; i < COUNT; i++) {
            SuggestMsgEntity entity = new SuggestMsgEntity();
            entity.setDate(dataArray[i]);
            if (i % 2 == 0) {   //模拟服务人员消息
                entity.setName(getResources().getString(R.string.app_name)+"\n产品经理");
                entity.setMsgType(true);
            } else {
                entity.setName("客户");
                entity.setMsgType(false);
            }
            entity.setText(msgArray[i]);
            suggestFeedbackBeans.add(entity);
        }
        // The adapter keeps this same list instance, which is why send() can add to it and call
        // notifyDataSetChanged to show the new entry.
        adapter = new SuggestViewAdapter(this, suggestFeedbackBeans);
        listview.setAdapter(adapter);

    }

    @Click
    public void sexBtnClicked() {
        final String[] actions = new String[]{"男", "女"};
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sexBtn.setText(actions[which]);
            }
        };

        DialogMaker.getInstance(mContext).showListDialog("性别", actions, onClickListener);
    }

    @Click
    public void ageBtnClicked() {
        final String[] actions = new String[]{"35岁以下", "35~55岁", "55岁以上"};
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the raw index is stored here; send() turns it into the age string for the
                // request.
                age = which;
                ageBtn.setText(actions[which]);
            }
        };

        DialogMaker.getInstance(mContext).showListDialog("年龄段", actions, onClickListener);
    }

    /**
     * 发送按钮点击监听
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // mClick is attached only to btn_send, so this switch has a single case.
            switch (v.getId()) {
                case R.id.btn_send:
                    send();
                    break;

            }
        }
    };

    private void send() {
        // The text is trimmed first, so whitespace-only input counts as empty.
        String contString = chat_text_input.getText().toString().trim();
        if (TextUtils.isEmpty(contString)) {
            T.showLong(mContext, "请输入反馈内容");
        } else if (contString.length() > 200) {
            T.showLong(mContext, "反馈内容长度超出范围（200字以内）");
        } else {

            //发送反馈请求
            SendAdviceData sendAdviceData = new SendAdviceData();
            // Global.sLoginUser must already be set by the time feedback is sent.
            sendAdviceData.userId = Global.sLoginUser.getUserId();
            sendAdviceData.sex = sexBtn.getText().toString();
            // Maps the dialog index to the value sent: 0 gives "35", 1 gives "55", 2 gives "56";
            // any other value leaves age unset.
            if (age == 0)
                sendAdviceData.age = "35";
            else if (age == 1)
                sendAdviceData.age = "55";
            else if (age == 2)
                sendAdviceData.age = "56";
            sendAdviceData.msg = contString;

            if (contString.length() > 0) {
                SuggestMsgEntity entity = new SuggestMsgEntity();
                entity.setDate(getDate());
                entity.setName("客户");
                entity.setMsgType(false);
                entity.setText(contString);

                suggestFeedbackBeans.add(entity);//目前能显示的刚发的消息
                adapter.notifyDataSetChanged();
                chat_text_input.setText("");

                // Scrolls to the last row so the message just added is visible.
                listview.setSelection(listview.getCount() - 1);//将ListView定位到最后一行
            }

            Log.d("SuggestFeedbackActivity", "sendAdviceData:" + sendAdviceData);
            // The request starts after the local entry is shown; its outcome does not remove that
            // entry.
            sendAdvice(sendAdviceData);
        }
    }

    /**
     * 发送消息时，获取当前时间
     *
     * @return 当前时间
     */
    private String getDate() {
        // Uses the same pattern as init so seeded and sent entries show matching timestamps.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    private void sendAdvice(SendAdviceData sendAdviceData) {
        // onSuccess skips its continuation when the task faults or is cancelled and passes that
        // state on; it runs on the UI thread so the toast can be shown. Throwing ResponseException
        // faults the resulting task, so both network failures and rejected responses reach
        // UUMS.REQUEST_FAILED_CONTINUATION through continueWith.
        MerchantApp.getInstance().getUUMS().sendAdvice(sendAdviceData).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson rsp = task.getResult();
                if (!rsp.ok()) {
                    T.showShort(getApplicationContext(), "发送意见反馈失败！");
                    throw new ResponseException(rsp.getReason());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }
}
