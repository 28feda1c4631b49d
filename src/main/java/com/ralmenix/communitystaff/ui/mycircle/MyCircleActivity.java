/*
 * Shows a two-page ViewPager of contacts and group chats, keeps two radio buttons matched to the
 * current page, and opens a drop-down menu under the top bar. The same onClick handles both view
 * clicks and menu item ids, because each DropDownTabWin gets this activity as its click listener
 * and as its TabWinListener. onChange reports whether a menu is open, and that flag decides
 * whether the next toggle dismisses the window or builds a new one. Adding a group or room goes
 * through a CustomDialog whose input callback checks the name, runs the network call on a new
 * thread and posts the resulting toast back through handler.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.MyFragmentPagerAdapter;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.widget.DropDownTabWin;
import com.ralmenix.communitystaff.ui.widget.DropDownTabWin.TabWinListener;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 我的圈子界面，包括联系人和聊天群fragment
 */
public class MyCircleActivity extends XmppBaseActivity implements OnClickListener, TabWinListener {

    /**
     * Holds the most recently created instance, assigned in onCreate and cleared in onDestroy, so
     * other code can reach setContactsNew and setChatroomsNew.
     */
    public static MyCircleActivity instance = null;

    public static final String TAG = MyCircleActivity.class.getSimpleName();


    private ViewPager vPager;// 用来放置界面切换
    private ArrayList<Fragment> fragmentsList;// Fragment 每个Tab页面
    private RadioButton chatRoomsButton, contactsButton;
    private CheckBox showPopupButton;
    private LinearLayout showChatMenuButton,
            showRouteMenuButton;// 顶部菜单按钮
    private ImageView contactsNew;// 好友邀请红点提示
    private ImageView chatroomsNew;// 群聊申请或邀请红点提示
      /**
       * Set only in onChange, when the menu built from tabs reports its state; switchShowPopUpMenu
       * reads it to choose between dismissing the menu and showing it.
       */
      private boolean chatMenuShown = false;
    /**
     * Set only in onChange for the menu built from routeTabs; switchRouteMenu reads it the same
     * way.
     */
    private boolean routeMenuShown = false;
    /**
     * The one drop-down window. Every show dismisses any window already showing and replaces it
     * with a new instance, so only one menu is on screen at a time.
     */
    private DropDownTabWin popWin;
    private ChatRosterFragment contactListFragment;// 联系人页面
    private ChatRoomFragment groupChatListFragment;// 群聊页面
    private RelativeLayout topBar;
    private CustomDialog.OnInputClickListner onAddGroupInputClickListner;
    private CustomDialog.OnInputClickListner onAddRoomInputClickListner;
    /**
     * These ids travel in IconTab items, and onClick switches on them beside R.id values, so each
     * must differ from the view ids handled there.
     */
    private static final int ID_ADD_FRIEND = 2;
    private static final int ID_ADD_GROUP = 3;
    private static final int ID_ADD_ROOM = 4;

    private List<IconTab> tabs;
    /**
     * Route menu item ids, handled in onClick by finishing this screen and opening MainActivity_
     * on a given tab.
     */
    private static final int ID_HOME = 10000;
    private static final int ID_TALKBACK = 10001;
    private static final int ID_PERSONAL = 100002;
    private List<IconTab> routeTabs;
    /**
     * The no-argument constructor binds this Handler to the thread that builds the activity. The
     * worker threads in handleAddGroup and handleAddRoom post their toasts through it.
     */
    protected Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code that runs during the base class setup already
        // finds this instance. setContactsNew and setChatroomsNew check for null views, so they
        // still work when the views are not yet bound.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_my_circle);
        // The custom title view is added to titleCustom with wrap-content width and the full
        // height of its parent.
        View customView=View.inflate(this,R.layout.title_bar_my_circle,null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleCustom.addView(customView,params);

        // initViews must run first, because initFragments uses the vPager it finds.
        initViews();
        initFragments();
    }



    @Override
    public void onDestroy() {
        // Cleared only when it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        // dismissNow closes any open menu, so the window does not outlive the activity.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismissNow();
        }
    }

    /**
     * 初始化控件
     */

    private void initViews() {
        setCustomTitle("我的圈子");
        vPager = (ViewPager) findViewById(R.id.vPager);
        topBar = (RelativeLayout)findViewById(R.id.title_container);

        showPopupButton = (CheckBox) findViewById(R.id.btn_show_popup);
        chatRoomsButton = (RadioButton) findViewById(R.id.chatrooms);
        contactsButton = (RadioButton) findViewById(R.id.contacts);

        showChatMenuButton = (LinearLayout) findViewById(R.id.showChatMenuButton);
        showRouteMenuButton = (LinearLayout) findViewById(R.id.showRouteMenuButton);
        contactsNew = (ImageView) findViewById(R.id.contactsNew);
        chatroomsNew = (ImageView) findViewById(R.id.chatroomsNew);

        chatRoomsButton.setOnClickListener(this);
        contactsButton.setOnClickListener(this);
        showRouteMenuButton.setOnClickListener(this);
        showChatMenuButton.setOnClickListener(this);

        // The route menu button starts hidden, though its click listener stays registered.
        showRouteMenuButton.setVisibility(View.GONE);

        // Both input listeners are built once and reused by every add-group or add-room dialog
        // that onClick opens.
        onAddGroupInputClickListner = new CustomDialog.OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, String input) {
                handleAddGroup(dialog, input);
            }
        };

        onAddRoomInputClickListner = new CustomDialog.OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, String input) {
                handleAddRoom(dialog, input);
            }
        };

        // The list object itself matters: onChange compares its source argument by reference with
        // tabs and routeTabs to tell which menu changed.
        tabs = new ArrayList<IconTab>();
        tabs.add(new IconTab(ID_ADD_FRIEND, mContext.getString(R.string.add_friend), R.drawable.btn_chat_drop_friend));
        tabs.add(new IconTab(ID_ADD_GROUP, mContext.getString(R.string.add_group), R.drawable.btn_chat_drop_group));
        tabs.add(new IconTab(ID_ADD_ROOM, mContext.getString(R.string.add_room), R.drawable.btn_chat_drop_room));


        routeTabs = new ArrayList<IconTab>();
        routeTabs.add(new IconTab(ID_HOME, "首页", R.drawable.navbar_ic_home));
        routeTabs.add(new IconTab(ID_TALKBACK, "门禁对讲", R.drawable.navbar_ic_talkback));
        routeTabs.add(new IconTab(ID_PERSONAL, "个人中心", R.drawable.navbar_ic_personal));
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Page order is fixed as contacts at index 0 and group chats at index 1.
        // MyOnPageChangeListener and the setCurrentItem calls in onClick depend on this order.
        contactListFragment = new ChatRosterFragment();
        groupChatListFragment = new ChatRoomFragment();

        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(contactListFragment);
        fragmentsList.add(groupChatListFragment);

        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面发生变化监听器
        vPager.setCurrentItem(0);// 设置当前是第一个页面
    }


    /**
     * ViewPager切换监听方法类
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
        /**
         * Keeps the radio buttons in step whether the user swiped or tapped. Positions other than
         * 0 and 1 change nothing.
         */
        public void onPageSelected(int position) {// 页面选择响应函数
            switch (position) {
                case 0:// 联系人页面
                    contactsButton.setChecked(true);
                    chatRoomsButton.setChecked(false);
                    break;
                case 1:// 群聊页面
                    contactsButton.setChecked(false);
                    chatRoomsButton.setChecked(true);
                    break;
            }
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private synchronized void switchShowPopUpMenu() {
        // When the chat menu is open, the tap only dismisses it. Otherwise any open window,
        // possibly the route menu, is dismissed, and a new one is built from tabs. For example,
        // the first tap finds chatMenuShown false and shows the menu; once onChange sets the flag
        // to true, the next tap dismisses it.
        if (chatMenuShown) {
            if(popWin!=null&&popWin.isShowing())
            {
                popWin.dismiss();
            }

        } else {
            if(popWin!=null&&popWin.isShowing())
            {
                popWin.dismiss();
            }
            popWin = new DropDownTabWin(this, tabs, this,this);
            popWin.setAnimationStyle(0);
            popWin.showAsDropDown(topBar);
        }
    }
    /**
     * Same toggle as switchShowPopUpMenu, driven by routeMenuShown and built from routeTabs.
     */
    private synchronized void switchRouteMenu() {
        if (routeMenuShown) {
            if(popWin!=null&&popWin.isShowing())
            {
                popWin.dismiss();
            }
        } else {
            if(popWin!=null&&popWin.isShowing())
            {
                popWin.dismiss();
            }
            popWin = new DropDownTabWin(this, routeTabs, this,this);
            popWin.setAnimationStyle(0);
            popWin.showAsDropDown(topBar);
        }
    }

    /**
     * Dismisses whichever menu popWin holds, without checking which list it came from.
     */
    private synchronized void hidePopupMenu() {
        if (popWin != null) {
            popWin.dismissNow();
        }
    }
    private void handleAddGroup(Dialog dialog, String input) {
        // Checks run in this order after trimming: empty, longer than 30 characters, not
        // connected, group already exists. For example, "  " trims to "" and gets the empty toast.
        // On any of these failures the dialog stays open, because only the final branch dismisses
        // it.
        final String groupName = input.trim();
        if (TextUtils.isEmpty(groupName)) {
            T.showLong(mContext, R.string.add_group_is_empty);
        } else if (groupName.length() > 30) {
            T.showLong(mContext, R.string.add_group_name_too_long);
        } else if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
        } else if (xmppService.isGroupExist(groupName)) {
            T.show(mContext, getString(R.string.add_group_exist), Toast.LENGTH_SHORT);
        } else {
            new Thread() {
                public void run() {
                    // The roster call runs off the main thread. The success toast is posted
                    // through handler once the call returns.
                    xmppService.addRosterGroup(groupName, "3");

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            T.show(mContext, mContext.getString(R.string.add_group_succeed), Toast.LENGTH_SHORT);
                        }
                    });
                }

                ;

            }.start();

            // The dialog closes as soon as the thread starts, before the group is created.
            dialog.dismiss();

        }

    }

    private void handleAddRoom(Dialog dialog, String input) {

        // Uses the same validation order as handleAddGroup, with messages for rooms.
        final String roomName = input.trim();
        if (TextUtils.isEmpty(roomName)) {
            T.showLong(mContext, R.string.add_room_is_empty);
        } else if (roomName.length() > 30) {
            T.showLong(mContext, R.string.add_room_name_too_long);
        } else if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
        } else if (xmppService.isGroupExist(roomName)) {
            T.show(mContext, getString(R.string.add_room_exist), Toast.LENGTH_SHORT);
        } else {
            // The nickname is read on the calling thread before the worker starts. A null result
            // from createChatRoom is reported as a failure toast.
            final String nickName = Global.sLoginUser.getUserAccount();
            new Thread() {
                public void run() {
                    final MultiUserChat result = xmppService.createChatRoom(nickName, roomName);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (result != null) {
                                T.showLong(mContext,mContext.getString( R.string.add_room_succeed));
                            } else {
                                T.showLong(mContext, mContext.getString(R.string.add_room_fail));
                            }
                        }
                    });

                }
            }.start();

            dialog.dismiss();

        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including page switching, is ignored unless a user is logged in.
        if (Global.isLogin()) {
            switch (v.getId()) {
                case R.id.mask:
                    switchShowPopUpMenu();
                    break;
                case R.id.contacts:
                    vPager.setCurrentItem(0);
                    break;
                case R.id.chatrooms:
                    vPager.setCurrentItem(1);
                    break;


                // Menu item ids from the drop-down arrive here, because DropDownTabWin was given
                // this activity as its click listener. Each one closes the menu through
                // hidePopupMenu.
                case ID_ADD_FRIEND:// 添加好友
                    Intent addIntent = new Intent(mContext, AddFriendActivity.class);
                    startActivity(addIntent);
                    hidePopupMenu();
                    break;

                case ID_ADD_ROOM://添加群聊
                    CustomDialog.Builder roomBuilder = new CustomDialog.Builder(mContext);
                    roomBuilder.setTitle(getString(R.string.add_room_info));
                    roomBuilder.setInputButton(getString(R.string.ok), onAddRoomInputClickListner);
                    roomBuilder.setInputHintText("请输入群聊名称");
                    roomBuilder.setSingleLine(true);
                    // Caps the input at 30 characters, the same limit handleAddRoom checks.
                    roomBuilder.setInputMaxLength(30);
                    CustomDialog dlgRoom = roomBuilder.create();
                    dlgRoom.show();
                    hidePopupMenu();
                    break;
                case ID_ADD_GROUP://添加分组
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.add_group_info));
                    builder.setInputButton(getString(R.string.ok), onAddGroupInputClickListner);
                    builder.setInputHintText("请输入分组名称");
                    builder.setSingleLine(true);
                    builder.setInputMaxLength(30);
                    CustomDialog dlg = builder.create();
                    dlg.show();
                    hidePopupMenu();
                    break;
                case R.id.btn_show_popup:
                case R.id.showChatMenuButton:
                    switchShowPopUpMenu();
                    break;
                case R.id.showRouteMenuButton:
                    switchRouteMenu();
                    break;
                // Each route item finishes this screen and opens MainActivity_ with
                // FLAG_ACTIVITY_CLEAR_TOP and a selected_tab extra: 0 for home, 1 for talkback, 3
                // for personal.
                case ID_HOME:
                    finish();
                    Intent homeIntent = new Intent(mContext, MainActivity_.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.putExtra("selected_tab", 0);
                    startActivity(homeIntent);

                    break;
                case ID_TALKBACK:
                    finish();
                    Intent talkbackIntent = new Intent(mContext, MainActivity_.class);
                    talkbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    talkbackIntent.putExtra("selected_tab", 1);
                    startActivity(talkbackIntent);

                    break;
                case ID_PERSONAL:
                    finish();
                    Intent personalIntent = new Intent(mContext, MainActivity_.class);
                    personalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    personalIntent.putExtra("selected_tab", 3);
                    startActivity(personalIntent);
                    break;
            }
        }
    }


    @Override
    public void onChange(List<IconTab> source, boolean isShow) {
        // The source list's identity tells which menu changed. The showPopupButton checkbox
        // mirrors the chat menu's open state.
        if (source == tabs) {
            chatMenuShown = isShow;
            showPopupButton.setChecked(isShow);
        } else if (source == routeTabs) {
            routeMenuShown = isShow;
        }
    }


    /***
     * 设置好友邀请申请红点的显示
     */
    public void setContactsNew(int size) {
        // The null check covers calls made before initViews. Any size above 0 shows the dot; 0 or
        // a negative size hides it with INVISIBLE, which keeps its layout space.
        if (contactsNew != null) {
            if (size > 0) {
                contactsNew.setVisibility(View.VISIBLE);
            } else {
                contactsNew.setVisibility(View.INVISIBLE);
            }
        }
    }

    /***
     * 设置群聊申请或邀请的显示
     */
    public void setChatroomsNew(int count) {
        // Same rule as setContactsNew: count above 0 shows the dot, anything else hides it.
        if (chatroomsNew != null) {
            if (count > 0) {
                chatroomsNew.setVisibility(View.VISIBLE);
            } else {
                chatroomsNew.setVisibility(View.INVISIBLE);
            }
        }
    }
}
