/*
 * Shows one chat conversation, either one-to-one or a group chat, for the jid passed in the
 * launching intent. It pages the message history from ChatProvider through an AsyncQueryHandler
 * into a ChatAdapter, and sends text, picture, voice and smart-bill messages through the inherited
 * xmppService. onResume registers a ContentObserver and calls reload, which resolves the title and
 * rebuilds the list from the first page. onPause unregisters the observer, marks messages read and
 * collapses the input panels. The input area below the list is driven by switchTab: tab 0 hides
 * everything, 1 shows the keyboard, 2 the face grid pager and 3 the extra chat types panel. Paging
 * state (pagesize, total, needGetTotal) is shared by setChatWindowAdapter, onRefresh and
 * ChatObserver.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.ChatAdapter;
import com.ralmenix.communitystaff.ui.adapter.FaceAdapter;
import com.ralmenix.communitystaff.ui.adapter.FacePageAdeapter;
import com.ralmenix.communitystaff.ui.widget.CirclePageIndicator;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.list.PullListView;
import com.ralmenix.communitystaff.ui.widget.list.XListView;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.PhotoUtil;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;
import com.ralmenix.communitystaff.xmpp.Smack;
import com.ralmenix.iit.IMController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as its own touch, click, pull-refresh and list item listener; all of these are attached in
 * initView.
 */
public class ChatActivity extends XmppBaseActivity implements View.OnTouchListener, View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public final static String TAG = ChatActivity.class.getSimpleName();
    /**
     * Extra keys for the launching intent; onCreate reads the jid and alias values with these
     * keys.
     */
    public static final String INTENT_EXTRA_JID = "jid";
    public static final String INTENT_EXTRA_ALIAS = "alias";
    public static final String INTENT_EXTRA_AVATAR = "avatar";
    /**
     * Rows added per page: reload resets pagesize to this value and each pull-down refresh adds it
     * again.
     */
    private static final int PAGE_STEP = 20;
    /**
     * Replaced on every query completion and set to null in reload and onDestroy, so code that
     * reads it checks for null first.
     */
    SimpleCursorAdapter adapter = null;
    /**
     * Field initializers run in textual order, so this runs before mainHandler is assigned and the
     * observer is built with a null Handler. onChange therefore runs on a binder thread, and it
     * moves its work onto mainHandler.
     */
    ChatObserver chatObserver = new ChatObserver();
    /**
     * Columns requested from ChatProvider, also passed to ChatAdapter as its source columns.
     */
    private static final String[] PROJECTION_FROM = new String[]{
            "_id", "jid",
            "date", "type",
            "direction",
            "message",
            "delivery_status"};
    private LinearLayout advanceField;
    private ImageButton faceBtn;
    private LinearLayout faceContainer;
    private LinearLayout moreChatTypeContainer;
    private ImageButton sendPicBtn;
    private ImageButton realtimeVoiceBtn;
    private ImageButton realtimeVideoBtn;
    private ImageButton showContactBtn;
    private ImageButton showProductBtn;
    private ImageButton showChatRoomBtn;
    private ImageButton switchModeBtn;
    private ImageButton showOtherBtn;
    private Button sendVoiceBtn;
    private FrameLayout textImputArea;
    private Button sendTextBtn;
    private EditText chatTextEt;
    private PullListView chatMessageListView;
    private ViewPager mFaceViewPager;
    /**
     * Face pager page currently shown, updated by the indicator listener; it turns a grid position
     * into an index across all faces.
     */
    private int mCurrentPage = 0;
    /**
     * Mirrors whether the face container is visible; switchTab and setShowFace set it, and the
     * Back key handler reads it.
     */
    private boolean mIsFaceShow = false;
    private String mJid = null;
    private String mAlias = null;
    /**
     * Decided from the jid in onCreate before initView runs, because initView and reload hide
     * controls based on it.
     */
    private boolean isChatRoom = false;
    /**
     * Indexed in parallel with Global.getFaceMap().values() in the face click handler, so one
     * index picks a key and its drawable id from the same map.
     */
    private List<String> faceMapKeys;
    private InputMethodManager inputMethodManager;
    private LinearLayout tradingField;
    private LinearLayout voiceChatField;
    private LinearLayout videoChatField;
    /**
     * Milliseconds; a voice recording held for this long or less is discarded instead of sent.
     */
    public int minVoiceLength = 2000;
    /**
     * Number of rows requested from the provider; it grows by PAGE_STEP on each pull-down refresh.
     */
    int pagesize = PAGE_STEP;
    /**
     * Cached message count for this jid; it is recounted only while needGetTotal is true.
     */
    int total = 0;
    /**
     * When true, the next setChatWindowAdapter call recounts total. ChatObserver sets it after any
     * provider change.
     */
    boolean needGetTotal = true;
    private Handler mainHandler = new Handler();
    private MediaRecorder mRecorder;
    private TextView currentTrading;
    private File mPictureTempFile;
    /**
     * Live reference to the window attributes; the Back key handler compares its softInputMode.
     */
    private WindowManager.LayoutParams windowNanagerParams;
    /**
     * Tab applied by the last switchTab call, from 0 to 3; it lets a second tap on the face or
     * more button fall back to the keyboard.
     */
    private int currentTab = 0;
    /**
     * Taken just before startRecording and used for the sent length in seconds.
     */
    private long voiceRecordTime = 0;
    File tempVoiceFile = null;
    /**
     * Taken just after startRecording and used for the minimum-length check, so recorder setup
     * time does not count toward minVoiceLength.
     */
    long startRecordVoiceTime = 0;
    boolean isRecordingVoice = false;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    int cameraCode = 0x101;
    int galleryCode = 0x102;
    int detailCode = 0x103;
    int smartBillCode = 0x104;
    private MediaPlayer mPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_chat);
        View customView = View.inflate(this, R.layout.chat_title_custom, null);
        titleCustom.addView(customView);
        // getExtras() must be non-null and carry a jid, because the code below and reload
        // dereference mJid.
        mJid = getIntent().getExtras().getString(INTENT_EXTRA_JID);
        mAlias = getIntent().getExtras().getString(INTENT_EXTRA_ALIAS);
        //是否是群聊窗口
        if (Smack.isChatRoom(mJid)) {
            android.util.Log.d(TAG, "这个是个群聊窗口");
            isChatRoom = true;
        } else {
            isChatRoom = false;
        }
        // initView reads isChatRoom and mJid, so it runs after both are set. initFacePage needs
        // the pager and face container that initView looks up.
        initView();
        initFaceData();
        initFacePage();
    }


    @Override
    public void onResume() {
        super.onResume();
        //注册消息数据监听
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, chatObserver);
        // Rebuilds the adapter from the first page on every resume, so the list starts again at
        // the newest messages.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContentResolver().unregisterContentObserver(chatObserver);
        // Runs after the observer is unregistered, so this update does not reach ChatObserver.
        markAsRead();
        // Collapses the keyboard and panels; switchTab returns at once if nothing is open.
        switchTab(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // changeCursor(null) closes the adapter's current cursor before the adapter is
            // dropped.
            adapter.changeCursor(null);
            adapter = null;
        }
    }

    /**
     * Resolves the window title, then discards the old adapter and queries the first page again.
     * Title order: the alias from the intent, then the stored contact alias, then a remote
     * nickname lookup.
     */
    public void reload() {

        if (TextUtils.isEmpty(mAlias)) {
            Contact contact = ChatDAO.getInstance(mContext).getContactByJid(mJid);
            if (!TextUtils.isEmpty(contact.getAlias())) {
                mAlias = contact.getAlias();
            } else {
                // Uses the account part of the jid: "user@host" gives "user". If there is no '@',
                // indexOf returns -1 and substring throws.
                final String userAccount = mJid.substring(0, mJid.indexOf("@"));
                // The bolts onSuccess step runs on the UI thread, so it may set the title. A
                // non-ok response is turned into a ResponseException, which the chained
                // continueWith then receives. mAlias stays empty on this path.
                MerchantApp.getInstance().getUUMS()
                        .viewUserInfo(userAccount)
                        .onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
                            @Override
                            public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {
                                ViewUserInfoResponseJson rsp = task.getResult();
                                if (rsp.ok()) {
                                    setCustomTitle(rsp.getNickName());
                                    AvatarCacher.cache(mJid, rsp.getImagePath(), true);
                                } else {
                                    throw new ResponseException(rsp.getReason());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
            }
        }

        if (!TextUtils.isEmpty(mAlias)) {
            setCustomTitle(mAlias);
        }

        // The old cursor is closed before the new query so two cursors are not held for this list.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
        // Back to one page, so a reload never keeps the depth reached by earlier pull-down
        // refreshes.
        pagesize = PAGE_STEP;
        setChatWindowAdapter(false);

        // Group chats hide the realtime voice and video call buttons.
        if (isChatRoom) {
            realtimeVoiceBtn.setVisibility(View.GONE);
            realtimeVideoBtn.setVisibility(View.GONE);
        }
        if (!isChatRoom) {
            //交易状态
            getTrading();
        }
    }

    /**
     * Queries up to pagesize messages for mJid in the background and installs a new ChatAdapter.
     * onTop is true when called from a pull-down refresh, and it decides where the list is
     * positioned.
     */
    private void setChatWindowAdapter(final boolean onTop) {

        // The jid is quoted with sqlEscapeString because it is concatenated into the selection and
        // not bound as an argument.
        String selection = "jid"
                + "=" + DatabaseUtils.sqlEscapeString(mJid);
        if (needGetTotal) {
            // Counted synchronously on the calling thread, and only when marked stale, so later
            // refreshes reuse the cached total.
            total = ChatDAO.getInstance(this).getChatCount(selection, isChatRoom);
            needGetTotal = false;
        }
        // The selection has no '?' placeholders; these three values go to ChatProvider in the
        // order page size, total, jid.
        String[] args = new String[]{String.valueOf(pagesize), String.valueOf(total), mJid};
        new AsyncQueryHandler(getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                if (adapter != null) {
                    adapter.changeCursor(null);
                }
                adapter = new ChatAdapter(ChatActivity.this, cursor,
                        PROJECTION_FROM, isChatRoom, mJid);
                chatMessageListView.setAdapter(adapter);
                int pos;
                // After a refresh the selection moves to the row where the previous top now sits.
                // Example: total 47 with all 47 loaded gives 47 % 20 = 7. Any count other than
                // total gives position 21. If total is a multiple of 20, the result is 0.
                if (onTop) {
                    Log.d(TAG, "adapter.getCount():" + adapter.getCount());
                    Log.d(TAG, "total:" + total);
                    if (adapter.getCount() == total) {
                        pos = total % PAGE_STEP;
                    } else {
                        pos = 21;
                    }
                } else {
                    // For a normal load, select past the last row so the newest message is shown.
                    pos = adapter.getCount();
                }
                chatMessageListView.setSelection(pos);
            }
        }.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection,
                args, null);
    }

    /**
     * Copies the face map keys into a list so that a key can be taken by index.
     */
    private void initFaceData() {
        Set<String> keySet = Global.getFaceMap().keySet();
        faceMapKeys = new ArrayList<String>();
        faceMapKeys.addAll(keySet);
    }

    /**
     * Looks up the views, hides controls that do not apply to this kind of chat, and attaches
     * every listener. It must run before anything that uses these view fields.
     */
    private void initView() {

        chatMessageListView = (PullListView) findViewById(R.id.chat_message_listView);

        faceBtn = (ImageButton) findViewById(R.id.chat_face_btn);
        faceContainer = (LinearLayout) findViewById(R.id.face_container);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        moreChatTypeContainer = (LinearLayout) findViewById(R.id.chat_more_type_container);


        switchModeBtn = (ImageButton) findViewById(R.id.chat_mode_btn);
        showOtherBtn = (ImageButton) findViewById(R.id.chat_other_btn);
        sendVoiceBtn = (Button) findViewById(R.id.chat_send_voice_btn_mm);
        textImputArea = (FrameLayout) findViewById(R.id.text_input_area);
        sendTextBtn = (Button) findViewById(R.id.chat_send_text_btn);
        chatTextEt = (EditText) findViewById(R.id.chat_text_input);

        sendPicBtn = (ImageButton) findViewById(R.id.chat_pic_btn);
        realtimeVoiceBtn = (ImageButton) findViewById(R.id.chat_realtime_voice);
        realtimeVideoBtn = (ImageButton) findViewById(R.id.chat_realtime_video_btn);
        showContactBtn = (ImageButton) findViewById(R.id.btn_contact_detail);
        showProductBtn = (ImageButton) findViewById(R.id.btn_product_detail);
        showChatRoomBtn = (ImageButton) findViewById(R.id.btn_chatroom_detail);
        tradingField = (LinearLayout) findViewById(R.id.tradingField);
        voiceChatField = (LinearLayout) findViewById(R.id.voiceChatField);
        videoChatField = (LinearLayout) findViewById(R.id.videoChatField);
        currentTrading = (TextView) findViewById(R.id.currentTrading);

        if (isChatRoom) {
            tradingField.setVisibility(View.GONE);
            showContactBtn.setVisibility(View.GONE);
            showProductBtn.setVisibility(View.GONE);
            voiceChatField.setVisibility(View.INVISIBLE);
            videoChatField.setVisibility(View.INVISIBLE);
        } else {
            // An empty jid hides the contact detail button in one-to-one mode.
            if ("".equals(mJid)) {
                showContactBtn.setVisibility(View.GONE);
            }
            tradingField.setVisibility(View.GONE);
            showProductBtn.setVisibility(View.GONE);
            showChatRoomBtn.setVisibility(View.GONE);
        }

        windowNanagerParams = getWindow().getAttributes();

        // Adjust-resize lets the window shrink the list above the keyboard instead of covering it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        chatMessageListView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_NORMAL);
        // Stacking from the bottom with normal transcript mode keeps the newest messages at the
        // bottom. The list scrolls to new rows only while already at the bottom.
        chatMessageListView.setStackFromBottom(true);
        chatMessageListView.setOnTouchListener(this);
        // Pull-up loading is off; older pages come only from pull-down onRefresh.
        chatMessageListView.setPullLoadEnable(false);
        //设置监听器
        chatMessageListView.setXListViewListener(this);
        chatMessageListView.setOnItemClickListener(this);
        chatMessageListView.setOnItemLongClickListener(this);

        sendTextBtn.setOnClickListener(this);
        sendPicBtn.setOnClickListener(this);
        showContactBtn.setOnClickListener(this);
        showProductBtn.setOnClickListener(this);
        showChatRoomBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });
        realtimeVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //呼叫
                IMController.makeCall(mJid.substring(0, mJid.indexOf("@")), 2, 1);
            }
        });
        realtimeVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //呼叫
                String number = mJid.substring(0, mJid.indexOf("@"));
                IMController.makeCall(number, 1, 1);
            }
        });
        chatTextEt.setOnClickListener(this);

        // Back is consumed only to fall back to tab 1 when the soft input mode equals visible or
        // faces are showing. Otherwise it returns false so the activity handles Back.
        chatTextEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (windowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE || mIsFaceShow) {
                        switchTab(1);
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        // A view holds one focus listener, so the one set further below replaces this one and only
        // that later listener runs.
        chatTextEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (chatTextEt.getText().length() > 0) {
                        showOtherBtn.setVisibility(View.GONE);
                        sendTextBtn.setVisibility(View.VISIBLE);
                    } else {
                        showOtherBtn.setVisibility(View.VISIBLE);
                        sendTextBtn.setVisibility(View.GONE);
                    }
                    showOtherBtn.setSelected(false);
                    moreChatTypeContainer.setVisibility(View.GONE);
                }
            }
        });
        // Swaps the send button and the more button as the field goes from empty to non-empty and
        // back.
        chatTextEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendTextBtn.setEnabled(true);
                    sendTextBtn.setVisibility(View.VISIBLE);
                    showOtherBtn.setVisibility(View.GONE);
                } else {
                    sendTextBtn.setEnabled(false);
                    sendTextBtn.setVisibility(View.GONE);
                    showOtherBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Giving focus to the text field always opens tab 1, which shows the keyboard and closes
        // the other panels.
        chatTextEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchTab(1);
                }
            }
        });
        switchModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVoiceMode();
            }
        });

        // On press: requires a connection, stops any recording already running and starts a new
        // one. On release: stops and sends only if the press lasted longer than minVoiceLength.
        // Returning false lets the button keep its normal pressed handling.
        sendVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.i(TAG, "放手，停止录音");
                    // startRecording sets isRecordingVoice only after the recorder starts, so a
                    // failed start ends here without calling stopRecording.
                    if (!isRecordingVoice) {
                        return false;
                    }
                    sendVoiceBtn.setText(R.string.chat_press_down_send_voice);
                    T.showShort(ChatActivity.this, "停止录音");
                    stopRecording();

                    long currentTime = System.currentTimeMillis();
                    if (currentTime - startRecordVoiceTime > minVoiceLength) {
                        if (checkCanSent()) {
                            // Whole seconds rounded down: held 2900 ms gives 2. Values below 1
                            // become 1.
                            long voiceLength = (currentTime - voiceRecordTime) / 1000;
                            if (voiceLength < 1) {
                                voiceLength = 1;
                            }
                            xmppService.sendVoiceMessage(mJid, tempVoiceFile, voiceLength);
                        }
                    } else {
                        T.showShort(ChatActivity.this, "录音时间太短，请重试！");
                        // A recording that is too short is deleted from the cache instead of sent.
                        tempVoiceFile.delete();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "按下，开始录音");
                    if (checkCanSent()) {
                        if (isRecordingVoice) {
                            Log.i(TAG, "先停止录音");
                            stopRecording();
                        }
                        sendVoiceBtn.setText(R.string.chat_press_up_send_voice);
                        T.showShort(ChatActivity.this, "开始录音");
                        voiceRecordTime = System.currentTimeMillis();
                        startRecording();
                        startRecordVoiceTime = System.currentTimeMillis();
                    }
                }
                return false;
            }
        });

        showOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(3);
            }
        });

        // An empty listener still makes the field clickable, so taps on it are consumed.
        tradingField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Applies one input tab: 0 none, 1 keyboard, 2 faces, 3 more chat types. Selecting the face or
     * more tab again falls back to the keyboard, e.g. currentTab 2 and tab 2 becomes tab 1.
     */
    private void switchTab(int tab) {
        // Nothing is open and nothing is asked for, so nothing changes.
        if (currentTab == 0 && tab == 0) {
            return;
        }
        if (currentTab == tab && (tab == 2 || tab == 3)) {
            tab = 1;
        }
        boolean showIme = false;
        boolean showFace = false;
        boolean showOther = false;
        if (tab == 1) {
            showIme = true;
        } else if (tab == 2) {
            showFace = true;
        } else if (tab == 3) {
            showOther = true;
        }
        Log.d(TAG, "显示tab:" + tab);

        // Blocks the UI thread for 80 ms before the face panel is shown.
        if (showFace) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            faceContainer.setVisibility(View.VISIBLE);
        } else {
            faceContainer.setVisibility(View.GONE);
        }
        mIsFaceShow = showFace;
        faceBtn.setSelected(showFace);

        // The more panel takes focus away from the text field and hides the send button.
        if (showOther) {
            showOtherBtn.setVisibility(View.VISIBLE);
            showOtherBtn.setSelected(true);
            moreChatTypeContainer.setVisibility(View.VISIBLE);
            chatTextEt.clearFocus();
            sendTextBtn.setVisibility(View.GONE);
        } else {
            // When leaving the more panel with text present, the send button comes back in place
            // of the more button.
            if (chatTextEt.getText().length() > 0) {
                showOtherBtn.setVisibility(View.GONE);
                sendTextBtn.setVisibility(View.VISIBLE);
            }
            showOtherBtn.setSelected(false);
            moreChatTypeContainer.setVisibility(View.GONE);
        }

        if (showIme) {
            // The keyboard is forced up only in text mode. In voice mode tab 1 just closes the
            // panels.
            if (sendVoiceBtn.getVisibility() == View.GONE) {
                chatTextEt.setFocusable(true);
                chatTextEt.setFocusableInTouchMode(true);
                chatTextEt.requestFocus();
                inputMethodManager.showSoftInput(chatTextEt, InputMethodManager.SHOW_FORCED);
            }
        } else
            inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);

        // Whenever any tab opens, the list jumps past its last row so the newest message stays
        // visible above the panel.
        if (tab > 0 && adapter != null) {
            chatMessageListView.setSelection(adapter.getCount());
        }

        currentTab = tab;
    }

    @Override
    public void onClick(View v) {
        // The detail screens start for result with detailCode, and onActivityResult finishes this
        // activity when they return RESULT_OK.
        switch (v.getId()) {
            case R.id.chat_send_text_btn:
                sendTextMessage();
                break;
            case R.id.chat_text_input:
                switchTab(1);
                break;
            case R.id.chat_pic_btn:
                showSentPicMenu();
                break;
            case R.id.btn_contact_detail:
                Intent fIntent = new Intent(this, FriendInfoActivity.class);
                fIntent.putExtra("jid", mJid);
                fIntent.putExtra("alias", mAlias);
                startActivityForResult(fIntent, detailCode);
                break;
            case R.id.btn_chatroom_detail:
                Intent intent = new Intent(this, ChatRoomInfoActivity.class);
                intent.putExtra("jid", mJid);
                intent.putExtra("alias", mAlias);
                startActivityForResult(intent, detailCode);
                break;
        }
    }

    /**
     * Toggles the face panel through setShowFace without going through switchTab, so currentTab is
     * left unchanged.
     */
    private void swithFace() {
        if (mIsFaceShow) {
            setShowFace(false);
        } else {
            setShowFace(true);
            showOtherBtn.setSelected(false);
            moreChatTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding faces brings the keyboard back; showing faces hides it first, then waits 80 ms before
     * the panel appears.
     */
    private void setShowFace(boolean showFace) {

        if (showFace) {
            inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            faceContainer.setVisibility(View.VISIBLE);
        } else {
            faceContainer.setVisibility(View.GONE);
            inputMethodManager.showSoftInput(chatTextEt, 0);
        }
        mIsFaceShow = showFace;
        faceBtn.setSelected(showFace);
    }

    /**
     * The visibility is changed before switchTab is called, because switchTab(1) only shows the
     * keyboard once sendVoiceBtn is gone.
     */
    private void switchVoiceMode() {
        if (sendVoiceBtn.getVisibility() == View.GONE) {
            sendVoiceBtn.setVisibility(View.VISIBLE);
            textImputArea.setVisibility(View.GONE);
            switchModeBtn.setImageResource(R.drawable.chat_text_mode_selector);
            switchTab(0);
        } else {
            sendVoiceBtn.setVisibility(View.GONE);
            textImputArea.setVisibility(View.VISIBLE);
            switchModeBtn.setImageResource(R.drawable.chat_voice_mode_selector);
            switchTab(1);
        }
    }

    /**
     * Records from the microphone into a new cache file. MediaRecorder needs the source, then the
     * format, then the output and encoder, before prepare. On failure the recorder is released,
     * isRecordingVoice stays false, and the path is still returned.
     */
    private String startRecording() {
        tempVoiceFile = FileCache.getInstance().GenerateVoiceFile(null);
        String filename = tempVoiceFile.getAbsolutePath();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(filename);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecordingVoice = true;
        } catch (Exception e) {
            Log.e("", "开始录音出错");
            mRecorder.release();
            mRecorder = null;
        }
        return filename;
    }

    /**
     * Callers call this only while isRecordingVoice is true, so mRecorder is non-null here. stop()
     * throws RuntimeException when too little was recorded; the exception is logged so that
     * release still runs.
     */
    private String stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop recording failed", e);
        }
        mRecorder.release();
        mRecorder = null;
        isRecordingVoice = false;
        return tempVoiceFile.getAbsolutePath();
    }

    /**
     * Pull-down refresh: asks for one more page while the count is stale or fewer rows are loaded
     * than total. Example: total 45 with 20 loaded sets pagesize to 40 and reloads with onTop
     * true.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        chatMessageListView.stopRefresh();
        if (needGetTotal || adapter.getCount() < total) {
            pagesize += PAGE_STEP;
            setChatWindowAdapter(true);
        }
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore");
    }

    /**
     * Requires a connection. Camera capture writes to a temp file created before launch; the
     * gallery result arrives as an intent in onActivityResult.
     */
    private void showSentPicMenu() {
        if (checkCanSent()) {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setItems(new String[]{"拍照", "从相册选择"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (which == 0) {
                                        mPictureTempFile = FileCache.getInstance().GenerateImageFile("upload_tem_file");
                                        PhotoUtil.openCamera(ChatActivity.this, cameraCode, mPictureTempFile);
                                        Log.d(TAG, "startActivityForResult---" + cameraCode);
                                    } else if (which == 1) {
                                        PhotoUtil.openPhotos(ChatActivity.this, galleryCode);
                                        Log.d(TAG, "startActivityForResult---" + galleryCode);
                                    }
                                }
                            }).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera and gallery results send a picture, and a detail screen returning RESULT_OK
        // finishes the chat. For smartBillCode the result code must equal 15; the intent must then
        // be non-null, and its "INFO" string is sent.
        if (resultCode == RESULT_OK && cameraCode == requestCode) {
            sendPicFromCamera(intent);
        } else if (resultCode == RESULT_OK && galleryCode == requestCode) {
            sendPicFromGallery(intent);
        } else if (resultCode == RESULT_OK && detailCode == requestCode) {
            finish();
        } else if (resultCode == 15 && smartBillCode == requestCode) {
            final Bundle data = intent.getExtras();
            if (data != null) {
                final String msg = data.getString("INFO");
                xmppService.sendSmartBillMessage(mJid, msg);
            }
        }
    }

    /**
     * Uses the temp file chosen in showSentPicMenu, not the returned intent. The processed file is
     * deleted if the connection is gone.
     */
    private void sendPicFromCamera(Intent intent) {
        if (mPictureTempFile != null) {
            File file = PhotoUtil.getSuitablePhoto(mContext, mPictureTempFile);
            if (checkCanSent()) {
                xmppService.sendPictureMessage(mJid, file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Decodes the selected image, scales it with toSuitableImage using 800, and stores it under a
     * random UUID name in the file cache. The bitmap is recycled after it has been written to
     * disk.
     */
    private void sendPicFromGallery(Intent intent) {
        String selectFilename = PhotoUtil.getPhotoPathByLocalUri(mContext, intent);
        Bitmap smallBmp = BitmapFactory.decodeFile(selectFilename);
        smallBmp = ImageUtil.toSuitableImage(mContext, smallBmp, 800);

        File file = FileCache.getInstance().putImage(UUID.randomUUID().toString() + ".jpg", smallBmp);
        if (checkCanSent()) {
            xmppService.sendPictureMessage(mJid, file);
        } else {
            file.delete();
        }
        ImageUtil.safeRecycle(smallBmp);
    }

    /**
     * The field is cleared whether or not the message was sent.
     */
    private void sendTextMessage() {
        if (chatTextEt.getText().length() >= 1) {
            if (checkCanSent()) {
                xmppService.sendTextMessage(mJid, chatTextEt.getText().toString());
            }
            chatTextEt.setText(null);
            sendTextBtn.setEnabled(false);
        }
    }

    /**
     * Only the message list registers this touch listener. Touching the list collapses all panels
     * and clears text focus; returning false lets the list still scroll and take clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chat_message_listView:
                switchTab(0);
                chatTextEt.clearFocus();
                break;
            case R.id.chat_text_input:
                switchTab(1);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds six face grid pages and starts with the face container hidden. Page changes are
     * tracked through the indicator bound to the pager just above, and they keep mCurrentPage
     * current.
     */
    private void initFacePage() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv);
        mFaceViewPager.setAdapter(adapter);
        mFaceViewPager.setCurrentItem(mCurrentPage);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        faceContainer.setVisibility(View.GONE);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Builds one face grid page of seven columns for page index i. Cell Global.NUM is the delete
     * key; the other cells insert a face.
     */
    @SuppressWarnings("deprecation")
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // Move events are consumed, so the grid does not scroll by itself.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == Global.NUM) { // 如果点击了最后一个回退按钮,则调用删除键事件
                    int selection = chatTextEt.getSelectionStart();
                    String text = chatTextEt.getText().toString();
                    if (selection > 0) {
                        // This takes the whole tail from one character before the cursor, not a
                        // single character. A face tag is removed as a unit only when the cursor
                        // is at the end and the text ends with ']'. The tag is then cut from the
                        // last '[' in the text up to the cursor, or only ']' when there is no '['.
                        String text2 = text.substring(selection - 1);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[");
                            if (start < 0) {
                                start = selection - 1;
                            }
                            int end = selection;
                            chatTextEt.getText().delete(start, end);
                        } else {
                            // Any other character before the cursor is removed alone.
                            chatTextEt.getText().delete(selection - 1, selection);
                        }
                    }
                } else {
                    // Maps a page and cell to an index across all faces: page 2, cell 3 gives 2 *
                    // Global.NUM + 3.
                    int count = mCurrentPage * Global.NUM + position;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ((Integer) Global.getFaceMap().values().toArray()[count]).intValue());
                    if (null != bitmap) {
                        // Scaled to 40 by 40 pixels: an 80 by 60 source gets scale factors 0.5 for
                        // width and about 0.667 for height.
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        int newHeight = 40;
                        int newWidth = 40;
                        float heightScale = (float) newHeight / rawHeigh;
                        float widthScale = (float) newWidth / rawWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                                rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(ChatActivity.this, bitmap);
                        String emojiStr = faceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The image covers the key from '[' through ']', so the key must contain
                        // both. The underlying text stays the key, so the key text is what gets
                        // sent.
                        spannableString.setSpan(imageSpan,
                                emojiStr.indexOf('['),
                                emojiStr.indexOf(']') + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // append adds the face at the end of the text, whatever the cursor
                        // position.
                        chatTextEt.append(spannableString);
                    } else {
                        // When the drawable cannot be decoded, the key text is inserted at the
                        // cursor and the cursor moves past it. Setting a plain String drops any
                        // image spans already in the field.
                        String ori = chatTextEt.getText().toString();
                        int index = chatTextEt.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, faceMapKeys.get(count));
                        chatTextEt.setText(stringBuilder.toString());
                        chatTextEt.setSelection((index + faceMapKeys.get(count).length()));
                    }
                }
            }
        });
        return gv;
    }

    /**
     * Returns a touch listener that consumes only ACTION_MOVE, letting taps through to the grid's
     * item click.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Only logs the id of the clicked view; no message action is taken.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int vid = view.getId();
        switch (vid) {
            case R.id.chat_container:
                android.util.Log.d(TAG, "chat_container");
                break;
            case R.id.chat_content:
                android.util.Log.d(TAG, "chat_content");
                break;
            default:
                android.util.Log.d(TAG, String.valueOf(vid));
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Every send path calls this first. If the service is not bound or not authenticated it shows
     * a toast and returns false.
     */
    private boolean checkCanSent() {
        if (xmppService == null || !xmppService.isAuthenticated()) {
            T.showShort(this, "未连接上平台，无法发送消息");
            return false;
        }
        return true;
    }

    /**
     * Sets delivery_status to 1 on rows for this jid whose direction is 0 and whose status is not
     * already 1.
     */
    private void markAsRead() {
        Log.d(TAG, "markAsRead: " + mJid);
        ContentValues values = new ContentValues();
        values.put("delivery_status", 1);
        getContentResolver()
                .update(
                        ChatProvider.CONTENT_URI,
                        values,
                        "jid=? AND direction=? AND delivery_status<> ?",
                        new String[]{mJid,
                                String.valueOf(0),
                                String.valueOf(1)});
    }


    private void getTrading() {
    }

    private void sendSmartBill() {
    }

    /**
     * Shows or hides the base class's network error view. A zero str_id leaves the current error
     * text unchanged.
     */
    @Override
    public void setNewErroView(int visibility, boolean clickable, int str_id) {
        mNetErrorView.setVisibility(visibility);
        mNetErrorView.setClickable(clickable);
        if(str_id != 0) {
            errorInfoTv.setText(this.getResources().getString(str_id));
        }
    }

    /**
     * Reacts to any change under ChatProvider.CONTENT_URI after 100 ms on mainHandler. It does not
     * query again itself: it marks total stale, resets the page size and scrolls to the last row.
     */
    private class ChatObserver extends ContentObserver {
        public ChatObserver() {
            super(mainHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.util.Log.d(TAG, "ChatObserver.onChange run");
                    needGetTotal = true;
                    pagesize = PAGE_STEP;
                    if (adapter != null) {
                        chatMessageListView.setSelection(adapter.getCount());
                    }
                }
            }, 100);
        }
    }

    /**
     * Same remote nickname lookup as in reload, but it only sets the title and does not cache the
     * avatar; the jid must contain '@'.
     */
    private void queryAnnoymous() {
        final String userAccount = mJid.substring(0, mJid.indexOf("@"));
        MerchantApp.getInstance().getUUMS()
                .viewUserInfo(userAccount)
                .onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
                    @Override
                    public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {
                        ViewUserInfoResponseJson rsp = task.getResult();
                        if (rsp.ok()) {
                            setCustomTitle(rsp.getNickName());

                        } else {
                            throw new ResponseException(rsp.getReason());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

    }
}
