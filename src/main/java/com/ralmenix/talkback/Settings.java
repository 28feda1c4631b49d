/*
 * Shared, mutable defaults for SIP threading, the media port, preferred codecs and resolution, the
 * DTMF payload value and auto-reject.
 */
package com.ralmenix.talkback;

import com.ralmenix.talkback.media.AudioCodec;
import com.ralmenix.talkback.media.Resulotion;
import com.ralmenix.talkback.media.VideoCodec;

public class Settings {
	public static boolean sip_mutithread = true;
	public static int sip_thread_num = 1;
	public static int media_port = 21000;
	public static int prefer_video = VideoCodec.H264.number;
	public static int prefer_audio = AudioCodec.PCMA.number;
	public static int prefer_resulotion = Resulotion.CIF.number;
	public static int dtmf_avp = 101;
	public static boolean auto_reject = false;
}
