/*
 * Static helpers for the terminal's phone side: screen wake and keyguard control, ringtone,
 * ringback and DTMF key tones, Wi-Fi status, pausing and resuming other media playback, and
 * forwarding system-time updates. State lives in static fields (context, wake lock, keyguard lock,
 * ringtone, ringback generator), so every instance shares it. getInstance returns a lazily created
 * singleton, and init or the Context constructor must set mContext before any method that uses it.
 * stopRingtone stops both the ringtone played here and MediaManager's player.
 */
package com.ralmenix.talkback.manager;

import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.talkback.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PhoneManager {

    public static final String TAG = "PhoneManager";

    public static Context mContext;

    private static PhoneManager phoneManager;

    private static KeyguardManager.KeyguardLock kl;

    private static PowerManager.WakeLock wl;

    private static final int DTMF_DURATION_MS = 120;

    private Object mToneGeneratorLock = new Object();

    private ToneGenerator mToneGenerator;

    private static int imsState = -1;
    private static int spsState = -1;

    public static final int SIP_UNKNOWN = -1;
    public static final int SIP_OFFLINE = 0;
    public static final int SIP_ONLINE = 1;

    private static boolean isNeed2PauseAudioPlay = false;

    // 当前时间校准来源，只有更高的来源才会再次设置时间
    public static int timeSetting = 0;
    public static final int TIME_NONE = 0;
    public static final int TIME_SPS = 1;
    public static final int TIME_NTP = 2;
    public static final int TIME_IMS = 3;


    private PhoneManager() {

    }

    /**
     * Only stores the context in the shared static field; the object created here is not the one
     * getInstance returns.
     */
    public PhoneManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static PhoneManager getInstance() {
        if (phoneManager == null) {
            phoneManager = new PhoneManager();
        }

        return phoneManager;
    }

    /**
     * The keyguard lock is created once and reused, so reenableKeyguard acts on the same lock that
     * disabled it.
     */
    public void disableKeyguard() {
        if (kl == null) {
            KeyguardManager km = (KeyguardManager) mContext
                    .getSystemService(Context.KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("horitalk");
        }

        log("解锁屏幕");

        kl.disableKeyguard();
    }

    public void reenableKeyguard() {
        if (kl != null) {
            log("允许锁屏幕");

            kl.reenableKeyguard();
        }
    }

    /**
     * Releases a held wake lock first so repeated calls don't stack acquisitions. It then
     * dismisses the keyguard and acquires without a timeout, so the lock stays held until
     * releaseWakeLock.
     */
    public void acquireWakeLock() {
        log("激活屏幕");

        if (wl != null) {
            if (wl.isHeld()) {
                log("释放锁");

                wl.release();
            }
        }

        disableKeyguard();

        if (wl == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "horitalk");
        }

        wl.acquire();
    }

    /**
     * Same as acquireWakeLock, except the acquisition times out after 5000 ms, so the screen stays
     * lit only briefly unless acquireWakeLock is called.
     */
    public void tempAcquireWakeLock() {
        log("激活屏幕");

        disableKeyguard();

        if (wl != null) {
            if (wl.isHeld()) {
                log("释放锁");

                wl.release();
            }
        }

        if (wl == null) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "horitalk");
        }

        wl.acquire(5000);
    }

    public void releaseWakeLock() {
        if (wl != null) {
            if (wl.isHeld()) {
                log("关闭屏幕");

                wl.release();
            }
        }
    }

    /**
     * Type 1 plays the doorbell through MediaManager. Any other type plays the system default
     * ringtone, but only when the ring stream volume is above zero; the Ringtone is kept in
     * oRingtone for stopRingtone.
     */
    public void playRingTone(int type) {
        if (type == 1) {
            MediaManager.getInstance().playDoorBell();
        } else {
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                String sUriSipRingtone = Settings.System.DEFAULT_RINGTONE_URI
                        .toString();
                if (!TextUtils.isEmpty(sUriSipRingtone)) {
                    oRingtone = RingtoneManager.getRingtone(mContext,
                            Uri.parse(sUriSipRingtone));
                    if (oRingtone != null) oRingtone.play();
                }
            }
        }
    }

    private static Ringtone oRingtone;

    public void stopRingtone() {
        if (oRingtone != null) {
            // The field is cleared before stop, so a second stopRingtone finds nothing to stop.
            Ringtone oRingtone2Bstopped = oRingtone;
            oRingtone = null;
            oRingtone2Bstopped.stop();
        }

        MediaManager.getInstance().resetPlayer();
    }

    /**
     * Maps each dial-pad character, 0 to 9, # and *, to its ToneGenerator DTMF constant; filled
     * once by the static block below.
     */
    static public final HashMap<String, Integer> mToneMap = new HashMap<String, Integer>();

    // 初始化DTMF音频
    static {
        mToneMap.put("1", ToneGenerator.TONE_DTMF_1);
        mToneMap.put("2", ToneGenerator.TONE_DTMF_2);
        mToneMap.put("3", ToneGenerator.TONE_DTMF_3);
        mToneMap.put("4", ToneGenerator.TONE_DTMF_4);
        mToneMap.put("5", ToneGenerator.TONE_DTMF_5);
        mToneMap.put("6", ToneGenerator.TONE_DTMF_6);
        mToneMap.put("7", ToneGenerator.TONE_DTMF_7);
        mToneMap.put("8", ToneGenerator.TONE_DTMF_8);
        mToneMap.put("9", ToneGenerator.TONE_DTMF_9);
        mToneMap.put("0", ToneGenerator.TONE_DTMF_0);
        mToneMap.put("#", ToneGenerator.TONE_DTMF_P);
        mToneMap.put("*", ToneGenerator.TONE_DTMF_S);
    }

    private static ToneGenerator ringbackPlayer;

    /**
     * The generator is created on first use at volume 100 and reused; stopRingBack releases it, so
     * the next call creates a fresh one.
     */
    public void playRingBack() {
        log("开始播放回铃声（彩铃）");

        if (ringbackPlayer == null) {
            ringbackPlayer = new ToneGenerator(AudioManager.STREAM_RING,
                    100);
        }

        ringbackPlayer.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stopRingBack() {
        if (ringbackPlayer != null) {
            ringbackPlayer.stopTone();
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
    }

    public void checkWifi() {
        WifiManager wm = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        log("wifi状态" + wm.getWifiState());
    }

    /**
     * True only when Wi-Fi has a non-zero IP address and its supplicant state maps to
     * OBTAINING_IPADDR or CONNECTED; without connection info it returns false.
     */
    public static boolean isFast() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        if (wi != null) {
            Log.i("SipUA:", "isFastWifi() " + WifiInfo.getDetailedStateOf(wi.getSupplicantState()) + " " + wi.getIpAddress());
            if (!(wi.getIpAddress() == 0 || (WifiInfo.getDetailedStateOf(wi.getSupplicantState()) != NetworkInfo.DetailedState.OBTAINING_IPADDR && WifiInfo.getDetailedStateOf(wi.getSupplicantState()) != NetworkInfo.DetailedState.CONNECTED))) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public void playTone(int tone) {
        // 静音或震动模式下不播放按键音
        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }


        // The DTMF generator is created once under mToneGeneratorLock, which also serializes
        // startTone calls; each tone lasts DTMF_DURATION_MS (120 ms).
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
                        100);
            }
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

    /**
     * send broadcast
     *
     * @param intent
     */
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void pauseAudioPlayer() {
    }

    public void resumeAudioPlayer() {
    }

    /**
     * 设置系统时间
     *
     * @param d
     */
    public void setSystemTime(int type, Date d) {
        if (timeSetting < type) {
            Logger.d(TAG, "进行时间同步");

            Calendar c = Calendar.getInstance();
            c.setTime(d);

            if (type != TIME_NTP)
                c.add(Calendar.HOUR, 8);

            long when = c.getTimeInMillis();
            Intent intent = new Intent();
            intent.putExtra("when", when);
            intent.setAction("com.ralmenix.talkback.action.SET_SYSTEM_CLOCK");
            sendBroadcast(intent);

            timeSetting = type;
        }
    }

    private void log(String msg) {
        Logger.d(TAG, msg);
    }


    /**
     * Sets isNeed2PauseAudioPlay only when music is actually playing, so resumeAudioPlayerFixed
     * resumes only playback this method paused.
     */
    public void pauseAudioPlayerFixed(){
        if (mContext != null) {
            AudioManager am = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am.isMusicActive()) {
                Logger.d(TAG, "Now pause system audio player.");
                isNeed2PauseAudioPlay = true;
                Logger.i(TAG, "暂停音乐音乐...");

                try {
                    PausePlayMusicThread thread = new PausePlayMusicThread(0);
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                isNeed2PauseAudioPlay = false;
            }
        }
    }

    /**
     * Clears the flag first, so one pause yields at most one resume, and sends the key only if
     * music is not already active again.
     */
    public void resumeAudioPlayerFixed() {
        Log.d(TAG, "resumeAudioPlayerFixed");
        if (mContext != null) {
            AudioManager am = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "isNeed2PauseAudioPlay:" + isNeed2PauseAudioPlay);
            if (isNeed2PauseAudioPlay) {
                isNeed2PauseAudioPlay = false;
                Log.d(TAG, "am.isMusicActive():" + am.isMusicActive());
                if (!am.isMusicActive()) {
                    Logger.i(TAG, "继续音乐...");
                    try {
                        PausePlayMusicThread thread = new PausePlayMusicThread(1);
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends one media key press as a down/up pair: action 0, used when pausing, selects key code
     * 0x7f, and any other value selects 0x7e. It runs on its own thread because
     * Instrumentation.sendKeyDownUpSync blocks and cannot be called from the main thread; failures
     * are only printed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class PausePlayMusicThread extends Thread {

        int key = 0x7f;

        public PausePlayMusicThread(int action) {
            if (action == 0) {
                key = 0x7f;
            } else {
                key = 0x7e;
            }
        }

        @Override
        public void run() {
            try {
                Instrumentation inst = new Instrumentation();

                inst.sendKeyDownUpSync(key);

                Log.i(TAG, "调整播放器" + key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
