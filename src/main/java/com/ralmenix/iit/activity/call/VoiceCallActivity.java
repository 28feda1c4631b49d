/*
 * Shows an active voice call over the lock screen. It starts media for handleID on the first
 * resume with the screen on, and ends the call if the screen is left while it is still on. A
 * proximity-level wake lock is acquired at creation and released at destruction so the display can
 * blank when the phone is held to the ear. Gesture checking is switched off for the same span.
 * Buttons toggle mic mute and speaker through BaseEngine while local flags track which background
 * to show, and a receiver handles phone commands for this call plus an IM data reply that fills in
 * the caller's nickname and avatar.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.utils.Logger;

public class VoiceCallActivity extends BaseTalkingActivity implements View.OnClickListener,SensorEventListener {
	private static final String TAG = "VoiceCallActivity";
	private static final float PROXIMITY_THRESHOLD = 5.0F;

    private TextView voice_name;
	private PhoneCall call = null;
	private AudioManager audiomanage;
	private int maxVolume, currentVolume;
	private int flag_sound = 0, flag_mic = 0, flag_handfree = 0;
	LinearLayout audio_talking_btn, voip_big_talker;
	private Chronometer chronometer;
	private Button hang_up, close_mic, handsfree;
	private ImageView voice_head;
	
	private MyReceiver myReceiver;
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
		        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setContentView(R.layout.voip_video);
        init();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Turned back on in onDestroy, so gesture checking is skipped only while this call screen
        // exists.
        GuestureController.getInstance().setSkipChecking(true);
        enableProximitySensor();
	}
	
	PowerManager.WakeLock mWakeLock;
	/**
	 * Matches the value of PowerManager's proximity-screen-off wake lock level. Holding a lock at
	 * this level lets the platform turn the screen off while the proximity sensor is covered.
	 */
	int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;
	public void enableProximitySensor() {
	    // The null check means repeated calls acquire at most one lock. disableProximitySensor
	    // nulls the field after releasing it, so a later call can acquire a new one.
	    if(mWakeLock == null) {
	        Log.d(TAG, "亮屏");
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE );
            mWakeLock =  pm.newWakeLock( PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG );
            mWakeLock.acquire();
	    }
	}
	
	public void disableProximitySensor() {
        if(mWakeLock != null && mWakeLock.isHeld()) {
            Log.d(TAG, "黑屏");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

	@Override
    protected void onResume() {
        super.onResume();

        updateWidget();
        // mediaStarted is set in the handler, so a second resume does not restart media. Unlike
        // the video screen, no preview containers are handed to the engine.
        if(!mediaStarted && isScreenOn()){
            getHandler().sendEmptyMessage(MSG_START_MEDIA);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause with the screen on hangs up a call that is neither TERMINATE nor IDLE. Pauses
        // caused by the screen going off keep the call.
        if (isScreenOn()) {
            PhoneCall call = BaseEngine.getPhoneCall(handleID);
            if (call != null && call.getState() != PhoneCall.State.TERMINATE && call.getState() != PhoneCall.State.IDLE) {
                BaseEngine.triggerRejectcall(handleID);
            }
        }
    }

	@Override
    public void onStop() {
	    Log.d(TAG, "onStop() " + this);
        super.onStop();
        // Removing before sending leaves exactly one pending MSG_ACCEPT, and handling it calls
        // enableProximitySensor.
        mHandler.removeMessages(MSG_ACCEPT);
        mHandler.sendEmptyMessage(MSG_ACCEPT);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		GuestureController.getInstance().setSkipChecking(false);
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		// Clears every code the handler acts on, including the literal 2 and 3, so none of them
		// runs after the activity is destroyed. The wake lock is released after that.
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
		mHandler.removeMessages(MSG_ACCEPT);
		if (flag_sound == 1) {
			audiomanage.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
		disableProximitySensor();
		
		PhoneManager.getInstance().resumeAudioPlayerFixed();
	}

	void init() {
		voip_big_talker = (LinearLayout) findViewById(R.id.voip_big_talker);
		voip_big_talker.setVisibility(View.VISIBLE);
		audio_talking_btn = (LinearLayout) findViewById(R.id.audio_talking_btn);
		audio_talking_btn.setVisibility(View.VISIBLE);
		chronometer = (Chronometer) findViewById(R.id.voip_time_tv_center);
		chronometer.setFormat("通话时长：%s");
		audiomanage = (AudioManager) getSystemService(this.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		voice_head = (ImageView) findViewById(R.id.voip_avatar_big);
		hang_up = (Button) findViewById(R.id.voip_hangup_btn);
		hang_up.setOnClickListener(this);

		close_mic = (Button) findViewById(R.id.mute_switch_checkbox);
		close_mic.setOnClickListener(this);
		handsfree = (Button) findViewById(R.id.speaker_switch_checkbox);
		handsfree.setOnClickListener(this);
		voice_name = (TextView) findViewById(R.id.voip_avatar_big_name);
		// If no call exists for handleID, the activity finishes before registering the receiver.
		// That leaves myReceiver null, so onDestroy skips unregistering.
		PhoneCall phone = BaseEngine.getPhoneCall(handleID);
		if (phone == null) {
			finish();
			return;
		}
		number = phone.getNumber();

		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		// Registering before queryIMData means an IM_DATA_RESULT reply cannot arrive before there
		// is a receiver to take it.
		registerReceiver(myReceiver, filter);
		
		queryIMData(number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mute_switch_checkbox:
			Logger.d(TAG, "切换麦克风静音");
			BaseEngine.triggerMuteMic(handleID);
			// flag_mic mirrors the mute toggle sent to the engine: 0 shows the normal icon and 1
			// the focused one. Each tap flips it along with the engine's state.
			if (flag_mic == 0) {
				close_mic.setBackgroundResource(R.drawable.voip_voiceoff_focus);
				flag_mic = 1;
			} else if (flag_mic == 1) {
				close_mic
						.setBackgroundResource(R.drawable.voip_voiceoff_normal);
				flag_mic = 0;
			}
			break;

		case R.id.speaker_switch_checkbox:
			Logger.d(TAG, "切换免提功能");
			BaseEngine.mediaSwitchSpeaker();
			// flag_handfree uses the same two-value toggle for the speaker, swapping the on and
			// off icons on each tap.
			if (flag_handfree == 0) {
				handsfree.setBackgroundResource(R.drawable.voip_speaker_off);
				flag_handfree = 1;
			} else if (flag_handfree == 1) {
				handsfree.setBackgroundResource(R.drawable.voip_speaker_on);
				flag_handfree = 0;
			}
			break;

		case R.id.voip_hangup_btn:
			BaseEngine.triggerRejectcall(handleID);
			break;

		}
	}

	//================= handler ===================
	private static final int MSG_START_MEDIA = 9;
	private static final int MSG_ACCEPT = 10;
	
	private boolean mediaStarted = false;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 3 takes the same path as MSG_START_MEDIA. Code 2 calls triggerRejectVoice2Voide
			// for this call.
			case MSG_START_MEDIA:
			case 3:
			    mediaStarted = true;
                BaseEngine.mediaPrepare(handleID);
                BaseEngine.mediaStart(handleID);
				break;
			case 2:
				BaseEngine.triggerRejectVoice2Voide(handleID);
				break;
			case MSG_ACCEPT:
			    enableProximitySensor();
			    break;
			}
		};
	};
	
	
	private void updateWidget() {
		// In TALKING the chronometer starts from the call's base time, so the shown duration
		// counts from the start of the call. TERMINATE and IDLE stop it, and other states leave it
		// unchanged.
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
			Log.i(TAG, "OnReceive 获取消息");
			String action = intent.getAction();

			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
                // Replies are used only when their package extra equals this app's package name;
                // any other reply leaves the name and avatar untouched.
                if(context.getPackageName().equals(intent.getStringExtra("package"))){
                    Bundle bundle = intent.getExtras();
                    String nickname = bundle.getString("nickName");
                    String logo = bundle.getString("logoUrl");
                    Logger.d(TAG, "nickName\t:" + nickname);
                    Logger.d(TAG, "logo\t\t:" + logo);
                    voice_name.setText(nickname);
                    
                    setHeadImage(voice_head, logo);
                }
			} else {
                Bundle bundle = intent.getExtras();
				// A missing handleID extra reads as -1 and matches every call screen; otherwise
				// the broadcast must carry this activity's handleID. Only the end-call, close and
				// handsfree commands are acted on here.
				int broadcastID = bundle.getInt("handleID", -1);
				if (broadcastID < 0 || broadcastID == handleID) {
					int cmd = bundle.getInt("cmd");
					if (cmd == Commands.CMD_END_CALL) {
						Log.i(TAG, "-----------pqr----------   挂机");
						updateWidget();
						showCalloffReason(bundle.getString("calloffReason"));
					} else if (cmd == Commands.CMD_CLOSE_SCREEN) {
						Log.i(TAG, "-----------sam----------   关闭");
						finish();
					} else if (cmd == Commands.CMD_HANDSFREE) {
						Log.i(TAG, "-----------sam----------   免提广播");

					}
				}
			}
		}
    }
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Logger.d(TAG, "onSensorChanged");
    }
}
