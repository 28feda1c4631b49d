/*
 * Shows a two-page pager of contacts and group chats under a title bar whose button opens a
 * drop-down menu for adding a friend, a roster group or a chat room. onViewCreated adds the title
 * bar, then initViews wires views, dialog listeners and the menu tab lists, then initFragments
 * builds the pager; initViews must come first because initFragments uses vPager. The fragment
 * handles clicks from the tab buttons, the title bar and the menu items in one onClick that
 * dispatches by view id. The popup reports its open state back through onChange, which updates the
 * flags the toggle methods read. Group and room creation run on worker threads and post their
 * toasts through handler.
 */
package com.ralmenix.communitystaff.ui.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.model.bean.IconTab;
import com.ralmenix.communitystaff.ui.XmppBaseFragment;
import com.ralmenix.communitystaff.ui.adapter.MyFragmentPagerAdapter;
import com.ralmenix.communitystaff.ui.mycircle.AddFriendActivity;
import com.ralmenix.communitystaff.ui.mycircle.ChatRoomFragment;
import com.ralmenix.communitystaff.ui.mycircle.ChatRosterFragment;
import com.ralmenix.communitystaff.ui.widget.DropDownTabWin;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class MyCircleFragment extends XmppBaseFragment implements View.OnClickListener, DropDownTabWin.TabWinListener {

    public static final String TAG = MyCircleFragment.class.getSimpleName();

    /**
     * Static handle to the live fragment, set in onCreate and cleared in onDestroy; it is null
     * before creation and after destruction, so callers such as those updating the red dots must
     * check for null.
     */
    public static MyCircleFragment instance = null;

    /**
     * Ids of the chat menu entries; onClick matches a clicked view's id against them, alongside
     * the layout ids it also handles.
     */
    private static final int ID_ADD_FRIEND = 2;

    private static final int ID_ADD_GROUP = 3;

    private static final int ID_ADD_ROOM = 4;

    private List<IconTab> tabs;
    /**
     * Ids of the route menu entries; each one restarts the main activity on a different tab.
     */
    private static final int ID_HOME = 10000;

    private static final int ID_TALKBACK = 10001;
    private static final int ID_PERSONAL = 100002;
    private List<IconTab> routeTabs;

    /**
     * One popup shared by both menus: each toggle method dismisses any showing popup before
     * building a new one, so at most one menu is on screen at a time.
     */
    private DropDownTabWin popWin;

    private ViewPager vPager;
    private RelativeLayout topBar;

    private CheckBox showPopupButton;
    private RadioButton chatRoomsButton;
    private RadioButton contactsButton;

    /**
     * Order fixes the pager positions: 0 is contacts and 1 is group chats, which the page listener
     * and the contacts and chatrooms clicks depend on.
     */
    private ArrayList<Fragment> fragmentsList;
    // 联系人/会话界面的红点提示
    private ImageView contactsNew;
    private ImageView chatroomsNew;

    private ChatRosterFragment contactListFragment;

    private ChatRoomFragment groupChatListFragment;

    /**
     * Set only by onChange when the popup reports its state, not by switchShowPopUpMenu; it
     * decides whether the next toggle hides or shows the chat menu.
     */
    private boolean chatMenuShown = false;

    private boolean routeMenuShown = false;
    private LinearLayout showChatMenuButton;
    private LinearLayout showRouteMenuButton;

    /**
     * Built in initViews and handed to the input dialogs created in onClick; they forward the
     * entered text to handleAddGroup and handleAddRoom.
     */
    private CustomDialog.OnInputClickListner onAddGroupInputClickListner;
    private CustomDialog.OnInputClickListner onAddRoomInputClickListner;

    public MyCircleFragment() {
    }
    /**
     * Bound to the looper of the thread that constructs the fragment; the add-group and add-room
     * worker threads post their toasts through it.
     */
    protected Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
       // From creation on, the fragment is reachable through the static instance until
       // onDestroy clears it.
       MyCircleFragment.instance = this;
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.chat_my_circle, container, false);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with no parent, then added to title_custom with wrap-content width and
        // match-parent height so it fills the bar vertically.
        View customView = View.inflate(mContext, R.layout.title_bar_my_circle, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout titleCustom = (LinearLayout) view.findViewById(R.id.title_custom);
        titleCustom.addView(customView,params);

        // initViews must run before initFragments, which sets the adapter on the vPager found
        // here.
        initViews(view);
        initFragments();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses at once so the popup window does not stay on screen after the fragment is
        // destroyed.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismissNow();
        }
        // Clears the static handle only when it still points at this fragment, so a newer instance
        // that has already replaced it is kept.
        if (MyCircleFragment.instance == this) {
            MyCircleFragment.instance = null;
        }

    }

    private void initViews(View view) {
        vPager = (ViewPager) view.findViewById(R.id.vPager);
        topBar = (RelativeLayout) view.findViewById(R.id.title_container);
        showPopupButton = (CheckBox) view.findViewById(R.id.btn_show_popup);
        chatRoomsButton = (RadioButton) view.findViewById(R.id.chatrooms);
        contactsButton = (RadioButton) view.findViewById(R.id.contacts);
        showChatMenuButton = (LinearLayout) view.findViewById(R.id.showChatMenuButton);
        showRouteMenuButton = (LinearLayout) view.findViewById(R.id.showRouteMenuButton);

        // 联系人/会话界面的红点提示
        contactsNew = (ImageView) view.findViewById(R.id.contactsNew);
        chatroomsNew = (ImageView) view.findViewById(R.id.chatroomsNew);

        chatRoomsButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        showRouteMenuButton.setOnClickListener(this);
        showChatMenuButton.setOnClickListener(this);

        //隐藏首页菜单按钮
        showRouteMenuButton.setVisibility(View.GONE);
        onAddGroupInputClickListner = new CustomDialog.OnInputClickListner() {

            @Override
            public void onClick(Dialog dialog, String which) {
                handleAddGroup(dialog, which);
            }
        };
        onAddRoomInputClickListner = new CustomDialog.OnInputClickListner() {

            @Override
            public void onClick(Dialog dialog, String which) {
                handleAddRoom(dialog, which);
            }
        };

        // Chat menu entries; the list's identity, not its contents, lets onChange tell this menu
        // from routeTabs.
        tabs = new ArrayList<IconTab>();
        tabs.add(new IconTab(ID_ADD_FRIEND, mContext.getString(R.string.add_friend), R.drawable.btn_chat_drop_friend));
        tabs.add(new IconTab(ID_ADD_GROUP, mContext.getString(R.string.add_group), R.drawable.btn_chat_drop_group));
        tabs.add(new IconTab(ID_ADD_ROOM, mContext.getString(R.string.add_room), R.drawable.btn_chat_drop_room));

        routeTabs =new ArrayList<IconTab>();
        routeTabs.add(new IconTab(ID_HOME,"首页",R.drawable.navbar_ic_home));
        routeTabs.add(new IconTab(ID_TALKBACK, "门禁对讲", R.drawable.navbar_ic_talkback));
        routeTabs.add(new IconTab(ID_PERSONAL, "个人中心", R.drawable.navbar_ic_personal));
    }

    /**
     * Shows the contacts red dot for any positive count and hides it with INVISIBLE, keeping its
     * layout space, for zero or negative. For example, 3 makes it visible and 0 hides it. A call
     * before initViews is ignored because the view is still null.
     */
    public void setContactsNew(int num) {
        if (contactsNew != null) {
            if (num > 0) {
                contactsNew.setVisibility(View.VISIBLE);
            } else {
                contactsNew.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same rule as setContactsNew, for the group-chat red dot.
     */
    public void setChatroomsNew(int num) {
        if (chatroomsNew != null) {
            if (num > 0) {
                chatroomsNew.setVisibility(View.VISIBLE);
            } else {
                chatroomsNew.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The pager's adapter uses the child fragment manager, so both list fragments belong to this
     * fragment.
     */
    private void initFragments() {
        contactListFragment = new ChatRosterFragment();

        groupChatListFragment = new ChatRoomFragment();

        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(contactListFragment);
        fragmentsList.add(groupChatListFragment);

        vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));

        vPager.setOnPageChangeListener(new MyOnPageChangeListener());

        vPager.setCurrentItem(0);

    }

    /**
     * Keeps the two radio buttons in step when the user swipes between pages; clicking a button
     * instead moves the pager through onClick.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 leave both buttons unchanged.
            switch (position) {
                case 0:
                    contactsButton.setChecked(true);
                    chatRoomsButton.setChecked(false);
                    break;

                case 1:
                    contactsButton.setChecked(false);
                    chatRoomsButton.setChecked(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Toggles the chat menu from chatMenuShown. To show it, a fresh DropDownTabWin is built from
     * tabs each time, with this fragment as both click and state listener, and shown below topBar
     * with no animation.
     */
    private synchronized void switchShowPopUpMenu() {
        if (chatMenuShown) {
            // 隐藏菜单
            Log.d(TAG, "隐藏菜单");
            if (popWin != null && popWin.isShowing()) {
                popWin.dismiss();
            }
        } else {
            // 显示菜单
            if (popWin != null && popWin.isShowing()) {
                popWin.dismiss();
            }
            Log.d(TAG, "显示菜单");
            popWin = new DropDownTabWin(mContext, tabs, this, this);

            popWin.setAnimationStyle(0);
            popWin.showAsDropDown(topBar);
        }
    }

    //切换首页菜单
    private synchronized void switchRouteMenu() {
        if (routeMenuShown) {
            if (popWin != null && popWin.isShowing()) {
                popWin.dismiss();
            }
        } else {
            if (popWin != null && popWin.isShowing()) {
                popWin.dismiss();
            }
            popWin = new DropDownTabWin(mContext, routeTabs, this, this);
            popWin.setAnimationStyle(0);
            popWin.showAsDropDown(topBar);
        }
    }

    /**
     * Closes whatever menu popWin holds after an entry has been handled; does nothing if no popup
     * has been created yet.
     */
    private synchronized void hidePopupMenu() {
        if (popWin != null) {
            popWin.dismissNow();
        }
    }

    /**
     * Checks the trimmed input in order: empty, over 30 characters, offline, group already exists.
     * The first failing check shows a toast and leaves the dialog open. For example, "  Staff  "
     * becomes "Staff", 5 characters, which passes the length check. Only when every check passes
     * is the dialog closed and the group added on a worker thread.
     */
    private void handleAddGroup(Dialog dialog, String input) {
        final String groupName = input.trim();
        if (!TextUtils.isEmpty(groupName)) {
            if (groupName.length() > 30) {
                T.showLong(mContext, R.string.add_group_name_too_long);
            } else if (!isConnected()) {
                T.showShort(mContext, R.string.conversation_net_error_label);
            } else if (xmppService.isGroupExist(groupName)) {
                T.show(mContext, getString(R.string.add_group_exist), Toast.LENGTH_SHORT);
            } else {
                // 开始添加分组
                new Thread() {
                    public void run() {
                        // Runs off the main thread; the success toast is posted back through
                        // handler because it must be shown on the handler's thread.
                        xmppService.addRosterGroup(groupName, "3");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                T.show(mContext, mContext.getString(R.string.add_group_succeed), Toast.LENGTH_SHORT);

                            }
                        });

                    };
                }.start();
                // The dialog closes right after the thread starts, before the group has been
                // added.
                dialog.dismiss();
            }
        } else {
            T.showLong(mContext, R.string.add_group_is_empty);
        }
    }

    /**
     * Uses the same order of checks as handleAddGroup, with the room messages. On success it
     * creates the room on a worker thread, using the logged-in account as the nickname, and posts
     * a toast for the outcome.
     */
    private void handleAddRoom(Dialog dialog, String input) {
        final String roomName = input.trim();
        if (!TextUtils.isEmpty(roomName)) {
            if (roomName.length() > 30) {
                T.showLong(mContext, R.string.add_room_name_too_long);
            } else if (!isConnected()) {
                T.showShort(mContext, R.string.conversation_net_error_label);
            } else if (xmppService.isGroupExist(roomName)) {
                T.show(mContext, getString(R.string.add_room_exist), Toast.LENGTH_SHORT);
            } else {
                // Read on the calling thread before the worker starts; Global.sLoginUser must be
                // set at this point.
                final String nickName = Global.sLoginUser.getUserAccount();
                // 开始创建房间
                new Thread() {
                    public void run() {
                        final MultiUserChat muc = xmppService.createChatRoom(nickName, roomName);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A null MultiUserChat from createChatRoom is treated as a failed
                                // creation.
                                if (muc != null) {
                                    T.showLong(mContext, mContext.getString(R.string.add_room_succeed));
                                } else {
                                    T.showLong(mContext, mContext.getString(R.string.add_room_fail));
                                }

                            }
                        });

                    };
                }.start();
                dialog.dismiss();
            }
        } else {
            T.showLong(mContext, R.string.add_room_is_empty);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case ID_ADD_FRIEND:
                Intent addIntent = new Intent(mContext, AddFriendActivity.class);
                startActivity(addIntent);
                hidePopupMenu();
                break;

            case ID_ADD_GROUP:
                final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(getString(R.string.add_group_info));
                builder.setInputButton(getString(R.string.ok), onAddGroupInputClickListner);
                builder.setInputHintText("请输入分组名称");
                builder.setSingleLine(true);
                builder.setInputMaxLength(30);
                CustomDialog dialog = builder.create();
                dialog.show();
                hidePopupMenu();
                break;

            case ID_ADD_ROOM:
                final CustomDialog.Builder builder2 = new CustomDialog.Builder(mContext);
                builder2.setTitle(getString(R.string.add_room_info));
                builder2.setInputButton(getString(R.string.ok), onAddRoomInputClickListner);
                builder2.setInputHintText("请输入群聊名称");
                builder2.setSingleLine(true);
                builder2.setInputMaxLength(30);
                CustomDialog dialog2 = builder2.create();
                dialog2.show();
                hidePopupMenu();
                break;
            case ID_HOME:
                Intent homeIntent = new Intent(mContext, MainActivity_.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("selected_tab",0);
                startActivity(homeIntent);
                break;
            case ID_TALKBACK:
                Intent TalkBackIntent = new Intent(mContext, MainActivity_.class);
                TalkBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TalkBackIntent.putExtra("selected_tab",1);
                startActivity(TalkBackIntent);
                break;
            case ID_PERSONAL:
                Intent PersonalIntent = new Intent(mContext, MainActivity_.class);
                PersonalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PersonalIntent.putExtra("selected_tab",3);
                startActivity(PersonalIntent);
                break;
            // The mask view toggles the chat menu in the same way as the title button.
            case R.id.mask:
                switchShowPopUpMenu();
                break;
            // Clicking a radio button moves the pager; the page listener then sets the checked
            // states.
            case R.id.contacts:
                vPager.setCurrentItem(0);
                break;
            case R.id.chatrooms:
                vPager.setCurrentItem(1);
                break;
            // Both the title-bar area and the check box toggle the same chat menu.
            case R.id.showChatMenuButton:
            case R.id.btn_show_popup:
                switchShowPopUpMenu();
                break;
            case R.id.showRouteMenuButton:
                switchRouteMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange(List<IconTab> tabs, boolean checked) {
        if(tabs == this.tabs){
            chatMenuShown = checked;
            showPopupButton.setChecked(checked);
        }else if(tabs == routeTabs){
            routeMenuShown = checked;
        }

    }



}
