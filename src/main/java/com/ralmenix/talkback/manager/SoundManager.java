/*
 * Plays short cue sounds through one shared MediaActionSound, created on the first init call; id 1
 * plays the shutter click, and playSound does nothing until init has run.
 */
package com.ralmenix.talkback.manager;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * 提示音播放，id 1 为抓拍的快门声
 */
public class SoundManager {
	public static final int SOUND_SNAPSHOT = 1;

	private static MediaActionSound actionSound;

	public static void init(Context context) {
		if (actionSound == null) {
			actionSound = new MediaActionSound();
		}
	}

	public static void playSound(int id, float vol) {
		if (id == SOUND_SNAPSHOT && actionSound != null) {
			actionSound.play(MediaActionSound.SHUTTER_CLICK);
		}
	}
}
