/*
 * Describes the RTP audio payload types the app knows and picks one, either from settings or from
 * an SDP offer. Five constants exist, but get and getCodec search only sCodecs, so they can return
 * only PCMA, PCMU or null. getDefault passes a payload number to get; getCodec walks the offer's
 * audio formats in their listed order.
 */
package com.ralmenix.talkback.media;

import android.annotation.TargetApi;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.Settings;
import com.ralmenix.talkback.utils.Logger;

import java.util.Arrays;
import java.util.Vector;

import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.SessionDescriptor;

public class AudioCodec {
	
	private static String TAG = "AudioCodec";
	
	public static final AudioCodec PCMU = new AudioCodec(0, "PCMU", 8000, null);
	public static final AudioCodec PCMA = new AudioCodec(8, "PCMA", 8000, null);
	public static final AudioCodec GSM = new AudioCodec(3, "GSM", 8000, null);
	public static final AudioCodec GSM_EFR = new AudioCodec(96, "GSM-EFR", 8000, null);
	public static final AudioCodec AMR = new AudioCodec(97, "AMR", 8000, null);
	
	/**
	 * The order here does not decide negotiation, because getCodec follows the offer's format
	 * order.
	 */
	private static final AudioCodec[] sCodecs = new AudioCodec[]{
		PCMA,
		PCMU,
	};
	
	public final int number;
	public final String name;
	public final String fmtp;
	public final int sample_rate;
	
	private AudioCodec(int number, String name, int frame_rate, String fmtp) {
		this.number = number;
		this.name = name;
		this.fmtp = fmtp;
		this.sample_rate = frame_rate;
	}
	
	/**
	 * Returns a new array that holds the same shared instances.
	 */
	@TargetApi(9)
	public static AudioCodec[] getCodecs(){
		return Arrays.copyOf(sCodecs, sCodecs.length);
	}
	
	/**
	 * Settings.prefer_audio is the fallback, and a recognised HoriConstants.audioFormat label
	 * overrides it; for example "G.711u" gives 0 and so PCMU. Any number other than 0 or 8 yields
	 * null.
	 */
	public static AudioCodec getDefault(){
		int type = Settings.prefer_audio;
		if("G.711a".equals(HoriConstants.audioFormat)){
			type = AudioCodec.PCMA.number;
		}else if("G.711u".equals(HoriConstants.audioFormat)){
			type = AudioCodec.PCMU.number;
		}
		return AudioCodec.get(type);
	}
	
	public static AudioCodec get(int type){
		AudioCodec hint = null;
		for(AudioCodec codec: sCodecs){
			if(type == codec.number){
				hint = codec;
				break;
			}
		}
		return hint;
	}
	
	public static AudioCodec getCodec(SessionDescriptor offers){
		if(offers.getMediaDescriptor("audio") == null){
			return null;
		}
		MediaField m = offers.getMediaDescriptor("audio").getMedia();
		AudioCodec hint = null;
		if(m == null){
			return null;
		}
		String proto = m.getTransport();
		// Any other transport skips the search, so the result is null.
		if(proto.equals("RTP/AVP") || proto.equals("RTP/SAVP")){
			Vector<String> formats = m.getFormatList();
			Logger.d(TAG, "formats:" + formats);
			for(String fmt: formats){
				Logger.d(TAG, "check fmt:" + fmt);
				try {
					// Non-numeric formats throw and are skipped. For formats "101 8 0", 101
					// matches nothing, 8 matches PCMA, and 0 is never checked.
					int type = Integer.parseInt(fmt);
					for(AudioCodec codec: sCodecs){
						if(type == codec.number) {
							hint = codec;
							Logger.d(TAG, "hint:" + hint.number + ", " + hint.name);
							break;
						}
					}
				} catch (NumberFormatException e) {
				}
				if(hint != null){
					break;
				}
			}
		}
		return hint;
	}
}
