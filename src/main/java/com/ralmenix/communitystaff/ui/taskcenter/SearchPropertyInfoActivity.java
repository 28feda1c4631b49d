/*
 * Search screen for the task centre that takes a keyword and hands it back to the activity that
 * opened it. AndroidAnnotations binds the views and calls afterViews(), while onCreate() has the
 * application inject UUMS. Pressing search hides the keyboard, puts the typed text in the launch
 * intent and finishes with result code 1. An item tap in the list opens the repair detail screen,
 * and while the activity is started it is registered on EventBus so request failures appear as
 * toasts.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.model.bean.PropertyRepairDetailUnit;
import com.ralmenix.communitystaff.ui.adapter.PropertyRepairDetailAdapter;
import com.ralmenix.communitystaff.ui.widget.ClearEditText;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.ui.widget.list.PullListView;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.uums.UUMS;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_searchpropertyinfo)
public class SearchPropertyInfoActivity extends Activity  implements AdapterView.OnItemClickListener{

    private static final String TAG = "SearchPropertyInfoActivity";
    private static final int PAGE_DEFAULT = 20;
    CustomProgressDialog mPgDialog = null;

    /**
     * Filled by MerchantApp.inject() in onCreate(), through the generated adapter for this class.
     */
    @Inject
    UUMS mUUMS;

    private Animation inAnimation = null;
    private Animation outAnimation = null;

    @ViewById(R.id.etxt)
    ClearEditText etxt;

    @ViewById(R.id.btn_search)
    Button btn_search;

    @ViewById(R.id.lvw)
    PullListView lvw;
    Button btn_back;

    /**
     * Reset to 1 in afterViews(); nothing in this class advances it.
     */
    private int mPageNum;

    private PropertyRepairDetailAdapter selectCellAdapter = null;
    private List<PropertyRepairDetailUnit> mList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MerchantApp) getApplication()).inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The register here pairs with the unregister in onStop(), so events only arrive while the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // 请求异常的接收类
    public void onEventMainThread(ALLEvents.RequestException event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @AfterViews
    void afterViews(){

        // 选择单元页分页用mPageNum
        mPageNum = 1;

        inAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_vertical_in);
        outAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_vertical_out);

        // Clears the shared Global cell fields to empty strings each time the views are bound, so
        // no cell chosen earlier carries over into this screen.
        Global.mOpenCellImage = "";
        Global.mOpenCellSerial = "";
        Global.mOpenCellAddress = "";
        Global.mOpenCellName = "";

        mList = new ArrayList<PropertyRepairDetailUnit>();
        // Pull-to-refresh, load-more and the timestamp view are switched off, so the list never
        // pages by itself.
        lvw.setPullRefreshEnable(false);
        lvw.setPullLoadEnable(false);
        lvw.setTimeView(false);

        lvw.setOnItemClickListener(this);
        // selectCellAdapter has not been assigned at this point, so the list starts with whatever
        // adapter value the field holds.
        lvw.setAdapter(selectCellAdapter);

        // 输入框清空时清空列表
        etxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Reads the field's current text rather than the s argument; only a fully empty
                // field clears mList, and the adapter is notified only if one exists.
                if(etxt.getText().toString().length()==0){
                    mList.clear();
                    if (selectCellAdapter != null) {
                        selectCellAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
    }

    // 搜索按钮。
    @Click(R.id.btn_search)
    void onClickSearch(){
        Log.v(TAG, "搜索按键");
        downloadInfo();
    }

    private void downloadInfo(){

        // The keyboard is hidden before finish() so it does not stay open over the screen that
        // becomes visible.
        hideKeyWord(etxt);

        // Concatenating with "" turns the Editable into a String; empty input gives an empty
        // keyword rather than null.
        String keyWord = etxt.getText()+"";

        Intent intent = getIntent();
        // The keyword is added to this activity's own launch intent, which is then returned
        // through setResult() under the key "keyWord".
        intent.putExtra("keyWord", keyWord);
        // The caller has to check for result code 1 in onActivityResult to read the keyword.
        setResult(1, intent);
        this.finish();
    }

    public void hideKeyWord(View v) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the view it is given, so the view must be attached to a window
        // for the keyboard to close.
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 封装ListView数据
     */
    private List<PropertyRepairDetailUnit> getData(){
        List<PropertyRepairDetailUnit> propertyRepairList = new ArrayList<PropertyRepairDetailUnit>();
        for (int i = 0;i<10 ;i++){
            PropertyRepairDetailUnit propertyRepair = new PropertyRepairDetailUnit();
            propertyRepair.setAddress("1栋2单元5楼501室");
            propertyRepair.setDate("2015-03-05 11:23");
            propertyRepair.setTitle("连续停水几天，此前并未收到任何通知！");
            propertyRepair.setState("处理完毕");
            propertyRepairList.add(propertyRepair);
        }

        return propertyRepairList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any progress dialog held in mPgDialog is dismissed through MerchantApp, so it cannot
        // outlive the window.
        MerchantApp.dismissCustomDialog(mPgDialog);
        Log.v(TAG, "onDestroy()");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts the AndroidAnnotations-generated RepairDetailActivity_ subclass with no extras,
        // so the position and id of the tapped row are not passed on.
        Intent intent = new Intent(this, RepairDetailActivity_.class);
        startActivity(intent);
    }
}
