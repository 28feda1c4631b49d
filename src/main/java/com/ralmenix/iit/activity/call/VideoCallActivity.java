/*
 * Shows an active video call. On resume it passes the local and remote preview containers to
 * BaseEngine and starts media, once per activity instance, through the handler's MSG_START_MEDIA
 * message. The call is identified by handleID, inherited from BaseTalkingActivity, and every
 * engine call, state lookup and broadcast filter here uses it. Broadcasts on the phone action
 * drive the screen: end-of-call updates the timer and shows the reason, while close, pause and
 * video-to-voice commands finish the activity. Leaving the screen while it is on hangs up a call
 * that is still live. The toolbar hides itself after a delay and comes back when the remote view
 * is tapped.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.ralmenix.communitystaff.R;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.jni.MediaControl;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.utils.Logger;

public class VideoCallActivity extends BaseTalkingActivity implements View.OnClickListener {
	private static final String TAG = "VideoCallActivity";

	/**
	 * LinearLayout containers that the engine renders into. checkOrientation resizes the local
	 * one, and the remote one also serves as the tap target that brings the hang-up button back.
	 */
	private LinearLayout mLlRemoteSurface = null;
	private LinearLayout mLlLocalSurface = null;
	private PhoneCall call = null;
	private boolean muted = false;
	private AudioManager audiomanage;
	
	private Chronometer chronometer;
	private LinearLayout toolbar;
	private Button hang_up, swich_voice, voip_switch_camera_btn;
	
	private MyReceiver myReceiver;
	
	/**
	 * Set once MSG_HIDE_TOOLBAR has run. onClick checks it so that a tap only schedules a new hide
	 * when the buttons are actually hidden, which keeps hide messages from stacking up.
	 */
	private boolean isToolbarHide = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the call screen appear over the lock screen, wake the display and keep
		// it on for the whole call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.voip_video);
        init();
        // While this screen has focus, the hardware volume keys adjust the in-call voice stream
        // rather than the ringer or media stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        checkOrientation();
        updateWidget();
        
        // mediaStarted is set inside the handler, so resuming after media has started does not
        // prepare and start it a second time. With the screen off, starting waits for a later
        // resume. The toolbar is hidden 6000 ms after this first start.
        if(!mediaStarted && isScreenOn()){
            getHandler().sendEmptyMessage(MSG_START_MEDIA);
            getHandler().sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 6000);
        }        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause while the screen is on ends the call, so locking or blanking the display
        // keeps it going. A call already in TERMINATE or IDLE is not rejected again.
        if(isScreenOn()){
            PhoneCall call = BaseEngine.getPhoneCall(handleID);
            if(call != null && call.getState() != PhoneCall.State.TERMINATE && call.getState() != PhoneCall.State.IDLE){
                BaseEngine.triggerRejectcall(handleID);
            }
        }
    }
	
	@Override
	public void onDestroy() {
	    Log.i(TAG, "onDestroy() " + this);
		super.onDestroy();
		if(myReceiver != null)
			unregisterReceiver(myReceiver);
		// Drops any pending hide so the handler does not touch the buttons after the activity is
		// gone.
		getHandler().removeMessages(MSG_HIDE_TOOLBAR);
		PhoneManager.getInstance().resumeAudioPlayerFixed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Log.d(TAG, "onConfigurationChanged.........");
	    super.onConfigurationChanged(newConfig);
	}
	
	/**  手机屏幕方向改变监测函数  */
    private void checkOrientation()
    {
        // The display rotation is passed to the media layer as the opposite angle: ROTATION_90
        // sends 270 and ROTATION_270 sends 90, while 0 and 180 map to themselves. Any unknown
        // value falls through to 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Log.d(TAG, "=========" + rotation);
        switch (rotation)
        {
            case Surface.ROTATION_0:
            default:
                MediaControl.getInstance().onOrientation(0);
                break;
            case Surface.ROTATION_90:
                MediaControl.getInstance().onOrientation(270);
                break;
            case Surface.ROTATION_180:
                MediaControl.getInstance().onOrientation(180);
                break;
            case Surface.ROTATION_270:
                MediaControl.getInstance().onOrientation(90);
                break;
        }

        // The local preview box swaps width and height with orientation: 176 by 144 pixels in
        // landscape and 144 by 176 in portrait. Any other orientation value leaves it unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.d(TAG, "landscape横屏");
            ViewGroup.LayoutParams lp = null;
            lp = mLlLocalSurface.getLayoutParams();
            lp.width = 176;
            lp.height = 144;
            mLlLocalSurface.setLayoutParams(lp);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d(TAG, "portrait竖屏 ");
            ViewGroup.LayoutParams lp = null;
            lp = mLlLocalSurface.getLayoutParams();
            lp.width = 144;
            lp.height = 176;
            mLlLocalSurface.setLayoutParams(lp);
        }
    }
	
	void init()
	{
	    chronometer = (Chronometer) findViewById(R.id.voip_time_tv);
	    chronometer.setVisibility(View.VISIBLE);
	    chronometer.setFormat("%s");
	    audiomanage = (AudioManager) getSystemService(this.AUDIO_SERVICE);
	    
        voip_switch_camera_btn = (Button) findViewById(R.id.voip_switch_camera_btn);
        // The switch-camera button is only wired up and shown when the device has more than one
        // camera. Otherwise it keeps the visibility set by the layout.
        if (Camera.getNumberOfCameras() > 1) {
            voip_switch_camera_btn.setOnClickListener(this);
            voip_switch_camera_btn.setVisibility(View.VISIBLE);
        }
        
        hang_up = (Button) findViewById(R.id.voip_hangup_btn);
        hang_up.setOnClickListener(this);

        swich_voice = (Button) findViewById(R.id.voip_switchto_audio_btn);
        swich_voice.setOnClickListener(this);
        
        mLlLocalSurface = (LinearLayout) findViewById(R.id.second_surfaceView);
        mLlLocalSurface.setVisibility(View.VISIBLE);
        mLlRemoteSurface = (LinearLayout) findViewById(R.id.main_surfaceView);
        mLlRemoteSurface.setVisibility(View.VISIBLE);
        mLlRemoteSurface.setOnClickListener(this);
        // Registered here and unregistered in onDestroy. The filter matches the single phone
        // action that carries the cmd and handleID extras.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralmenix.talkback.action.phone");
        registerReceiver(myReceiver, filter);
	}

	@Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.voip_switch_camera_btn:
                MediaControl.getInstance().switchCamera();
                break;
            // Tapping switch-to-voice only logs; no engine call is made here.
            case R.id.voip_switchto_audio_btn:
                Logger.d(TAG, "点击切换到语音通话");
                break;
            case R.id.voip_hangup_btn:
                BaseEngine.triggerRejectcall(handleID);
                break;
            case R.id.main_surfaceView:
                if (isToolbarHide) {
                    isToolbarHide = false;
                    hang_up.setVisibility(View.VISIBLE);
                    getHandler().sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, 4000);
                }
                break;
            default:
                break;
        }
    }
	
	/**
	 * Message codes for mHandler. MSG_START_MEDIA runs the media setup on the main thread, and
	 * MSG_HIDE_TOOLBAR hides the call buttons.
	 */
	public static final int MSG_START_MEDIA = 5;
	public static final int MSG_HIDE_TOOLBAR = 6;
	
    private boolean mediaStarted = false;
	//=================== handler ===================
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_MEDIA:
                mediaStarted = true;
                // The order matters: the engine is prepared, given both preview containers, then
                // started, so the rendering targets exist before media flows.
                BaseEngine.mediaPrepare(handleID);
                BaseEngine.mediaSetLocalPreview(handleID, mLlLocalSurface);
                BaseEngine.mediaSetRemotePreview(handleID, mLlRemoteSurface);
                BaseEngine.mediaStart(handleID);
                break;
            case MSG_HIDE_TOOLBAR:
                isToolbarHide =  true;
                hang_up.setVisibility(View.GONE);
                swich_voice.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        };
    };
    
    @Override
    Handler getHandler() {
        return mHandler;
    }

    @Override
    String getTAG() {
        return TAG;
    }

    public class MyReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i(TAG,"OnReceive 获取消息");
            Bundle bundle = intent.getExtras();
            int broadcastID = bundle.getInt("handleID", -1);
            // A missing handleID extra reads as -1, so such broadcasts apply to every call screen.
            // Otherwise the id must match this activity's call.
            if (broadcastID < 0 || broadcastID == handleID) {
            	int cmd = bundle.getInt("cmd");
            	if (cmd == Commands.CMD_END_CALL) {
            		Log.i(TAG,"-----------pqr----------   挂机");
                    updateWidget();
                    showCalloffReason(bundle.getString("calloffReason"));
                }else if (cmd == Commands.CMD_CLOSE_SCREEN) {
                	Log.i(TAG,"-----------sam----------   关闭");
                	finish();
                } else if(cmd == Commands.CMD_VIDEO2VOICE){
                	Log.i(TAG,"-----------sam----------   视频转音频");
                	// Clearing handleID before finishing means the onPause that follows looks up
                	// -1 rather than this call's id. As a result, the reject there is not aimed at
                	// the call being switched to voice.
                	handleID = -1;
                	finish();
                } else if(cmd == Commands.CMD_PAUSE_CALL){
                	Log.i(TAG,"-----------sam----------   通话暂停，关闭窗口");
                	finish();
                }else if(cmd == Commands.CMD_HANDSFREE){
                	Log.i(TAG,"-----------sam----------   免提广播");
                	
                }
            }
        }

    }
    //根据handle和状态更新控件显示状态
    private void updateWidget() {
        // Syncs the timer with the call. In TALKING the chronometer starts from the call's own
        // base time, so it shows the time since the call began even after a resume. TERMINATE and
        // IDLE stop it, and any other state leaves it as it is.
        call = BaseEngine.getPhoneCall(handleID);
        Log.i(TAG, handleID + "-" + call + "对讲状态" + call.getState());
        switch (call.getState()) {

            case TALKING:
                if (chronometer != null) {
                    Logger.v(TAG, "Base:" + call.getBase());
                    chronometer.setBase(call.getBase());
                    chronometer.start();
                }
                break;

            case TERMINATE:
            case IDLE:
                chronometer.stop();
                break;
        }
    }
}
