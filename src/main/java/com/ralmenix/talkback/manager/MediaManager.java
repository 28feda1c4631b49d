/*
 * Plays notification audio through one shared MediaPlayer on the ring stream. Public methods pick
 * a sound (a raw resource found by name, or a caller path) plus looping and volume, and pass it to
 * playByUri, which resets the player first, so starting a sound cuts off any sound still playing.
 * init must run before any play method, since its Context resolves resources and URIs.
 */
package com.ralmenix.talkback.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ralmenix.talkback.utils.Logger;

public class MediaManager {

	public static final String TAG = "MediaManager";
	
	public static Context mContext;

	private static MediaManager mediaManager;

	private static MediaPlayer audioPlayer;

	public static final int WHAT_PLAY_AUDIO = 0x01;
	public static final int WHAT_LOOP_PLAY_AUDIO = 0x02;

	private MediaManager() {

	}

	public static MediaManager getInstance() {
		if (mediaManager == null) {
			mediaManager = new MediaManager();
		}

		return mediaManager;
	}

	// 保存context
	public static void init(Context context) {
		mContext = context;
	}

	public void playCall() {
	}

	public void palyRingtone(String path) {
		loopPlayAudio(path, 100);
	}

	/**
	 * getIdentifier returns 0 when no raw resource named phonering exists. A positive id is looped
	 * at level 60 through an android.resource URI; otherwise PhoneManager plays the system default
	 * ringtone.
	 */
	public void palyRingtone() {

		// 通过Resource播放
		int ringId = mContext.getResources().getIdentifier("phonering", "raw",
				mContext.getPackageName());
		if (ringId > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("android.resource://");
			sb.append(mContext.getPackageName());
			sb.append("/raw/").append(ringId);
			loopPlayAudio(sb.toString(), 60);
		} else {
			PhoneManager.getInstance().playRingTone(2);
		}
	}

	public void playEndTone() {
		// 通过Resource播放
		int ringId = mContext.getResources().getIdentifier("playend", "raw",
				mContext.getPackageName());

		if (ringId > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("android.resource://");
			sb.append(mContext.getPackageName());
			sb.append("/raw/").append(ringId);

			playAudio(sb.toString(), 60);
		}
	}

	public void playDoorBell() {
	}

	/**
	 * level is a percentage: 60 gives setVolume(0.6F, 0.6F). prepare runs synchronously before
	 * start, and any failure is only printed, leaving the player in whatever state it reached.
	 */
	private void playByUri(boolean isLoop, String path, int level) {
		Logger.d(TAG, "Path=" + path);

		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer();
		}

		audioPlayer.reset();

		try {
			audioPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			Uri uri = Uri.parse(path);
			audioPlayer.setDataSource(mContext, uri);

			audioPlayer.setLooping(isLoop);
			audioPlayer.setVolume(level / 100F, level / 100F);
			audioPlayer.prepare();

			audioPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 播放指定路径的音频文件
	 * @param isLoop
	 * @param path
	 */
	private void playByPath(boolean isLoop, String path) {
		// Takes a plain file path instead of a URI and always plays at a fixed volume of 0.1.
		Logger.d(TAG, "Path=" + path);

		if (audioPlayer == null) {
			audioPlayer = new MediaPlayer();
		}

		audioPlayer.reset();

		try {
			audioPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			audioPlayer.setDataSource(path);

			audioPlayer.setLooping(isLoop);
			audioPlayer.setVolume(0.1F, 0.1F);
			audioPlayer.prepare();

			audioPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Stops and resets the shared player but keeps it for reuse; errors are ignored.
	 */
	public void resetPlayer(){
		if(audioPlayer != null){
			try {
				if(audioPlayer.isPlaying())
					audioPlayer.stop();
				
				audioPlayer.reset();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * 一般音频
	 * 
	 * @param path
	 * @param level
	 */
	private void playAudio(String path, int level) {
		playByUri(false, path, level);
	}

	/**
	 * 循环铃声
	 * 
	 * @param path
	 * @param level
	 */
	private void loopPlayAudio(String path, int level) {
		playByUri(true, path, level);
	}

	private void log(String msg) {
	}

}
