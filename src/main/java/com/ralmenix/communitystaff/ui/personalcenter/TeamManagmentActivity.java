/*
 * Lists the members of the organization in TaskCenterFragment.organizationSeq and lets the user
 * open, add or delete them. Every onResume dismisses the popup, shows progress and calls
 * queryWorkPeoples; its success callback fills peopleList and rebuilds the adapter through
 * initListView on the UI thread. The title edit button switches between edit and finish modes.
 * Edit mode flags each Worker and shows a bottom popup whose delete and cancel tabs land in
 * onClickListener, while finish or cancel clears the selection. A confirmed delete calls
 * delWorkPeople once per selected worker, and each success reloads the list through updateData.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.IconTab;
import com.ralmenix.communitystaff.model.bean.personalcenter.Team;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.adapter.TeamAdapter;
import com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment;
import com.ralmenix.communitystaff.ui.widget.PopupHorizontalMenu;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_team)
public class TeamManagmentActivity extends BaseInjectActivity implements View.OnClickListener,
        PopupHorizontalMenu.PopupMenuOnClickListener, AdapterView.OnItemClickListener {

    /**
     * editBtn's text doubles as the mode state; onClick compares it against these two strings.
     */
    private static final String TXT_EDIT = "编辑";
    private static final String TXT_FINISH = "完成";

    @ViewById
    ListView lv_members;


    private ImageButton addBtn;
    private Button editBtn;

    /**
     * onClickListener compares the popup view ids against these values.
     */
    private static final int ID_DELET = 1;
    private static final int ID_CLEAN = 2;
    TeamAdapter adapter;
    private PopupHorizontalMenu popupMenu = null;
    /**
     * Copied once when the activity is constructed, so a later change to the static field is not
     * seen by this instance.
     */
    private String organizationSeq = TaskCenterFragment.organizationSeq;
    private List<Worker> peopleList = new ArrayList<>();

    @Inject
    UUMS mUUMS;

    @AfterViews
    void initView() {
        setCustomTitle("团队管理");

        View textButton = View.inflate(this, R.layout.title_bar_btns, null);
        titleCustom.addView(textButton);

        // The title views are inflated without a parent and added to titleCustom first, so
        // findViewById can then reach btn_one and ib_one in the activity hierarchy.
        editBtn = (Button) findViewById(R.id.btn_one);
        editBtn.setText(TXT_EDIT);
        editBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editBtn.setOnClickListener(this);

        View imageButton = View.inflate(this, R.layout.title_bar_image_btns, null);
        titleCustom.addView(imageButton);
        addBtn = (ImageButton) findViewById(R.id.ib_one);

        // Adding opens ModifyMemberActivity_ with only a title; onItemClick also passes the
        // Worker, which is how the editor is told which member to edit.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加团队成员
                Intent intent = new Intent(mContext, ModifyMemberActivity_.class);
                intent.putExtra("title", "添加成员");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload rebuilds the adapter and resets the edit button, so any open edit popup is
        // closed first.
        dismissPopupWindow(popupMenu);
        showProgress("数据加载中，请稍候......");
        queryWorkPeoples();
    }

    private void queryWorkPeoples() {
        // No executor is passed, so the continuation runs on whichever thread completes the task;
        // that is why initListView is annotated @UiThread.
        mUUMS.queryWorkPeoples(organizationSeq).onSuccess(new Continuation<Team, Void>() {
            @Override
            public Void then(Task<Team> task) throws Exception {
                Team result = task.getResult();
                if (result.ok()) {
                    // An ok result with code 1 means the user is not the responsible person; codes
                    // other than 0 and 1 only hide the progress.
                    if (result.getCodeInt() == 1) {
                        showMsg("该工作人员不是责任人!");
                    } else if (result.getCodeInt() == 0) {
                        peopleList = result.getPeopleList();
                        initListView();
                    }
                } else {
                    showMsg(result.getReason());
                }
                hidProgress();
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    protected void delWorkPeople(String peopleId,String serviceTypeId) {
        showProgress("正在删除所选成员......");
        mUUMS.delWorkPeople(peopleId,serviceTypeId).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson result = task.getResult();
                if (result.ok()) {
                    if (result.getCodeInt() == 0) {
                        showMsg("删除成功！");
                        // A successful delete reloads the whole list; with several members
                        // selected, each success triggers its own reload.
                        updateData();
                    } else if (result.getCodeInt() == 1) {
                        showMsg("该人员有任务处理，无法删除该成员信息!");
                    }
                } else {
                    showMsg(result.getReason());
                }
                hidProgress();
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @UiThread
    protected void updateData() {
        // Calling onResume directly repeats the popup dismissal, the progress display and the
        // query.
        onResume();
    }

    //团队成员列表
    @UiThread
    protected void initListView() {
        // An empty list hides the edit button, so edit mode cannot start without members.
        if (peopleList.size() == 0) {
            editBtn.setVisibility(View.GONE);
        }else {
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setText(TXT_EDIT);
        }
        // A new adapter on every load means its selected list starts empty.
        adapter = new TeamAdapter(this,peopleList);
        lv_members.setAdapter(adapter);
        lv_members.setOnItemClickListener(this);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_one://编辑
                // adapter stays null until the first load succeeds, so edit does nothing before
                // then.
                if (adapter == null) {
                    break;
                }
                if (editBtn.getText().toString().equals(TXT_EDIT)) {
                    //改变title
                    editBtn.setText(TXT_FINISH);
                    List<IconTab> tabs = new ArrayList<>();
                    tabs.add(new IconTab(ID_DELET, "删除", R.drawable.visitor_record_del));
                    tabs.add(new IconTab(ID_CLEAN, "取消", R.drawable.visitor_record_clean));
                    //底部popwindow
                    popupMenu = new PopupHorizontalMenu(this, tabs);
                    popupMenu.setPopupMenuOnClickListener(this);
                    popupMenu.showAtLocation(lv_members, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                    //lv_members的adapter：带复选框与复选按钮
                    for (Worker worker : peopleList) {
                        worker.setShow(true);
                    }
                    adapter.notifyDataSetChanged();
                    //ListView的item点击监听
                    lv_members.setOnItemClickListener(this);

                } else if (editBtn.getText().toString().equals(TXT_FINISH)) {
                    //改变title
                    editBtn.setText(TXT_EDIT);
                    //取消状态
                    clearList();
                    adapter.notifyDataSetChanged();
                    //dismiss popwindow
                    dismissPopupWindow(popupMenu);
                    //ListView的item点击监听
                    lv_members.setOnItemClickListener(this);
                }
                break;

        }
    }

    private void clearList() {
        for (Worker worker : peopleList) {
            worker.setShow(false);
            worker.setChecked(false);
        }
        // Clears the adapter's selection as well as each worker's flags, so the next edit session
        // starts with nothing selected.
        adapter.getSelectedList().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickListener(View view) {
        switch (view.getId()) {

            case ID_DELET://删除
                // This is the adapter's own selection list, captured for use when the dialog is
                // confirmed.
                final List<Worker> selectedList = adapter.getSelectedList();
                if (selectedList.size() == 0) {
                    showMsg("请选择要删除的成员！");
                } else {
                    showDefaultConfirmDialog("删除", "您确定要将所选中的成员删除吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button acts; any other button leaves the dialog
                            // open and deletes nothing.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                                for (Worker worker : selectedList) {
                                    String peopleId = worker.getId();
                                    String serviceTypeId = worker.getTypeId();
                                    // One request per worker, started without waiting; each shows
                                    // its own progress and reloads on success.
                                    delWorkPeople(peopleId, serviceTypeId);
                                }
                            }
                        }
                    });
                }
                break;

            case ID_CLEAN://取消
                // Cancel resets the same state as the finish branch of onClick.
                editBtn.setText(TXT_EDIT);
                clearList();
                adapter.notifyDataSetChanged();
                dismissPopupWindow(popupMenu);
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes peopleList, the same list the adapter shows, and the click opens the
        // editor in either mode.
        Worker worker = peopleList.get(position);
        Intent intent = new Intent(mContext, ModifyMemberActivity_.class);
        intent.putExtra("worker", worker);
        intent.putExtra("title", "编辑成员");
        startActivity(intent);
    }
}
