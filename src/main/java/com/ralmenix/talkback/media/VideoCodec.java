/*
 * Describes H.264 RTP payload types and the fmtp strings that go with each resolution. getDefault
 * and get pick a codec by payload number from settings. getCodec picks one from an SDP offer's
 * video line and then stamps it with the fmtp for Resulotion.getDefault(). getFmtp and getSendFmtp
 * read two static tables keyed by the codec name followed by the resolution name, such as
 * "H264CIF". Every H264 constant has the name "H264", so all eight payload numbers share the same
 * entries.
 */
package com.ralmenix.talkback.media;

import android.annotation.TargetApi;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.Settings;
import com.ralmenix.talkback.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.SessionDescriptor;

public class VideoCodec {
	
	public static final VideoCodec H264 = new VideoCodec(99, "H264", 90000, null);
	public static final VideoCodec H264b = new VideoCodec(97, "H264", 90000, null);
	public static final VideoCodec H264c = new VideoCodec(98, "H264", 90000, null);
	public static final VideoCodec H264d = new VideoCodec(96, "H264", 90000, null);
	public static final VideoCodec H264e = new VideoCodec(109, "H264", 90000, null);
	public static final VideoCodec H264f = new VideoCodec(110, "H264", 90000, null);
	public static final VideoCodec H264g = new VideoCodec(111, "H264", 90000, null);
	public static final VideoCodec H264h = new VideoCodec(112, "H264", 90000, null);
	public static final VideoCodec H263 = new VideoCodec(34, "H263", 90000, null);
	
	/**
	 * Only this array is exposed through getCodecs, so that method lists payload 99 alone.
	 */
	private static final VideoCodec[] sCodecs = new VideoCodec[]{
		H264,
	};
	
	/**
	 * get and getCodec search this list; H263 is in neither array.
	 */
	private static final VideoCodec[] supportedCodecs = new VideoCodec[]{
		H264, H264b, H264c, H264d, H264e, H264f, H264g, H264h,
	};
	
	public final int number;
	public final String name;
	/**
	 * This field is not final: getCodec writes it on the shared constant, so every holder of that
	 * instance sees the new value.
	 */
	public String fmtp;
	public final int sample_rate;
	
	private static Map<String, String> fmtpMap = null;
	private static Map<String, String> fmtpMapSend = null;
	
	static {
		// Both maps are filled once, when the class loads. fmtpMap entries carry profile-level-id,
		// sprop-parameter-sets, packetization-mode and max-br, while fmtpMapSend entries carry
		// only profile-level-id and max-br. SVGA has entries in both maps, even though
		// Resulotion.get never returns SVGA.
		fmtpMap = new HashMap<String, String>();
		fmtpMapSend = new HashMap<String, String>();
		fmtpMap.put(H264.name + Resulotion.QCIF.name, "profile-level-id=42e00a;"
				+ "sprop-parameter-sets=Z0LgCtsLExA=,aM4wpIA=;packetization-mode=1;max-br=250");
		fmtpMap.put(H264.name + Resulotion.CIF.name, "profile-level-id=42e014;"
				+ "sprop-parameter-sets=Z0LgFNsFglE=,aM4wpIA=;packetization-mode=1;max-br=320");
		fmtpMap.put(H264.name + Resulotion.D1.name, "profile-level-id=42e01e;"
				+ "sprop-parameter-sets=Z0LgHtsCwEkQ,aM4wpIA=;packetization-mode=1;max-br=704");
		fmtpMap.put(H264.name + Resulotion.VGA.name, "profile-level-id=42E028;"
				+ "sprop-parameter-sets=J0LgKI1oCgPaEAAAAwAQAAADAPDxB6g=,KM4ySA==;packetization-mode=1;max-br=640");
		fmtpMap.put(H264.name + Resulotion.SVGA.name, "profile-level-id=42E020;"
				+ "sprop-parameter-sets=J0LgII1oFgloQAAAAwBAAAAHg8QeoA==,KM4GSSA=;packetization-mode=1;max-br=800");
		
		fmtpMapSend.put(H264.name + Resulotion.QCIF.name, "profile-level-id=42080B;max-br=320");
		fmtpMapSend.put(H264.name + Resulotion.CIF.name, "profile-level-id=420815;max-br=320");
		fmtpMapSend.put(H264.name + Resulotion.D1.name, "profile-level-id=42081E;max-br=704");
		fmtpMapSend.put(H264.name + Resulotion.VGA.name, "profile-level-id=420828;max-br=640");
		fmtpMapSend.put(H264.name + Resulotion.SVGA.name, "profile-level-id=420820;max-br=800");
		
	}
	
	/**
	 * The third argument is stored as sample_rate.
	 */
	private VideoCodec(int number, String name, int frame_rate, String fmtp) {
		this.number = number;
		this.name = name;
		this.fmtp = fmtp;
		this.sample_rate = frame_rate;
	}
	
	@TargetApi(9)
	public static VideoCodec[] getCodecs(){
		return Arrays.copyOf(sCodecs, sCodecs.length);
	}
	
	/**
	 * "H.264" in HoriConstants.videoFormat forces payload 99. Otherwise Settings.prefer_video must
	 * be one of the eight numbers in supportedCodecs, or the result is null.
	 */
	public static VideoCodec getDefault(){
		int type = Settings.prefer_video;
		if("H.264".equals(HoriConstants.videoFormat)){
			type = VideoCodec.H264.number;
		}
		return VideoCodec.get(type);
	}
	
	public static VideoCodec get(int type){
		VideoCodec hint = null;
		for(VideoCodec codec: supportedCodecs){
			if(type == codec.number){
				hint = codec;
				break;
			}
		}
		return hint;
	}
	
	public static VideoCodec getCodec(SessionDescriptor offers){
		MediaDescriptor md = offers.getMediaDescriptor("video");
		if(md == null){
			return null;
		}
		MediaField m = md.getMedia();
		VideoCodec hint = null;
		if(m == null){
			return null;
		}
		String proto = m.getTransport();
		if(proto.equals("RTP/AVP") || proto.equals("RTP/SAVP")){
			Vector<String> formats = m.getFormatList();
			// The hint == null test ends the scan at the first match, so for formats "96 99"
			// payload 96 wins and the result is H264d.
			for(int i = 0; i < formats.size() && hint == null; i++){
				String fmt = formats.elementAt(i);
				try {
					int type = Integer.parseInt(fmt);
					for(VideoCodec codec: supportedCodecs){
						if(type == codec.number){
							hint = codec;
							break;
						}
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		if(hint != null){
			Logger.d("VideoCodec", hint.name + Resulotion.getDefault().name);
			// The key comes from the current default resolution, not from the offer; for example,
			// with CIF as the default the key is "H264CIF".
			hint.fmtp = fmtpMap.get(hint.name + Resulotion.getDefault().name);
		}
		return hint;
	}
	
	/**
	 * Returns null when no entry exists for the pair.
	 */
	public static String getFmtp(VideoCodec vc, Resulotion res){
		String key = vc.name + res.name;
		return fmtpMap.get(key);
	}
	
	public static String getSendFmtp(VideoCodec vc, Resulotion res){
		String key = vc.name + res.name;
		return fmtpMapSend.get(key);
	}
}
