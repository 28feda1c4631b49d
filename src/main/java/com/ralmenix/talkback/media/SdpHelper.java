/*
 * Builds SDP offers and answers for audio/video calls with the org.zoolu.sdp classes, and turns a
 * local and remote SDP text pair into a PhoneParam for the JNI media layer. createAnswer reads the
 * remote codecs and resolution, reuses createOffer to build a matching local description, then
 * directionCompare mirrors the remote direction attributes and port-zero rejections onto it.
 * parseMediaParam parses both texts, takes addresses, ports, payloads, packet time and resolution,
 * and asks getJniRemoteSdp for a remote SDP trimmed to the chosen codecs. Shared state is the
 * atomic counter behind genPortPair and the fmtp field of the static VideoCodec.H264 object, which
 * createAnswer and getJniRemoteSdp overwrite in place.
 */
package com.ralmenix.talkback.media;

import com.ralmenix.talkback.Settings;
import com.ralmenix.talkback.jni.PhoneParam;
import com.ralmenix.talkback.utils.Logger;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.zoolu.sdp.AttributeField;
import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.MediaField;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sdp.TimeField;
import org.zoolu.tools.Parser;

/**
 * 会话描述协议辅助
 * 
 */
public class SdpHelper {

	/**
	 * Counter read by genPortPair; each call advances it by two (once in the reset check, once in
	 * the port computation) and resets it once the check sees a value above 1000.
	 */
	private static AtomicInteger atomici = new AtomicInteger(0);
	public static final String AUDIO = "audio";
	public static final String VIDEO = "video";

	/**
	 * Direction attribute names, matched against the attribute name of a=sendrecv style lines with
	 * no value.
	 */
	public static final String MODE_SEND_RECV = "sendrecv";
	public static final String MODE_RECV_ONLY = "recvonly";
	public static final String MODE_SEND_ONLY = "sendonly";
	public static final String MODE_INACTIVE = "inactive";

	private final static String TAG = "SdpHelper";

	/**
	 * 创建offer
	 * @param ac
	 * @param vc
	 * @param ms
	 * @param initAudio
	 * @param initVideo
	 * @return
	 */
	public static SessionDescriptor createOffer(AudioCodec ac, VideoCodec vc, MediaSession ms, boolean initAudio, boolean initVideo) {
		// Passes a null resolution, so createOffer falls back to Resulotion.getDefault() when
		// video is included.
		return createOffer(ac, vc, ms, initAudio, initVideo, null);
	}

	/**
	 * 创建offer
	 * @param ac
	 * @param vc
	 * @param ms
	 * @param initAudio
	 * @param initVideo
	 * @param r 
	 * @return
	 */
	public static SessionDescriptor createOffer(AudioCodec ac, VideoCodec vc, MediaSession ms, boolean initAudio, boolean initVideo, Resulotion r) {
		Logger.d(TAG, "createOffer ()initVideo:" + initVideo + "vc:" + vc);
		// Origin, session name and connection come from the MediaSession; the time field is a
		// fresh TimeField.
		SessionDescriptor local_sdp = new SessionDescriptor(ms.getO(), ms.getS(), ms.getC(), new TimeField());
		// Audio
		if (initAudio) {
			// A null codec here makes addAudioDescriptor list the default codec first and then
			// every other known codec, as in an initial offer.
			local_sdp = addAudioDescriptor(local_sdp, SdpHelper.AUDIO, ms.getMediaPort(), ac);
		}
		if (initVideo) {
			if (r == null) {
				r = Resulotion.getDefault();
			}
			// Video always uses the session media port plus two, e.g. media port 4000 gives audio
			// 4000 and video 4002.
			local_sdp = addVideoDescriptor(local_sdp, SdpHelper.VIDEO, ms.getMediaPort() + 2, vc, r);
		}

		return local_sdp;
	}

	/**
	 * 创建answer
	 * @param remote_sdp
	 * @param ms
	 * @param voiceOnly
	 * @return
	 */
	public static SessionDescriptor createAnswer(SessionDescriptor remote_sdp, MediaSession ms, boolean voiceOnly) {
		Logger.d(TAG, "createAnswer ()voiceOnly:" + voiceOnly);
		boolean initAduio = false;
		AudioCodec ac = null;
		MediaDescriptor ad;
		// When the remote offers audio but AudioCodec.getCodec finds no codec for it, the answer
		// fails with a RuntimeException rather than omitting audio.
		if ((ad = remote_sdp.getMediaDescriptor(SdpHelper.AUDIO)) != null) {
			initAduio = true;
			ac = AudioCodec.getCodec(remote_sdp);
			if (ac == null) {
				throw new RuntimeException("Failed to get AUDIO CODEC: AVAILABLE : " + remote_sdp);
			}
		}
		VideoCodec vc = null;
		boolean initVideo = false;
		Resulotion localResulotion = null;
		MediaDescriptor md;
		if ((md = remote_sdp.getMediaDescriptor(SdpHelper.VIDEO)) != null) {
			initVideo = true;
			vc = VideoCodec.getCodec(remote_sdp);
			if (vc == null) {
				throw new RuntimeException("Failed to get VIDEO CODEC: AVAILABLE : " + remote_sdp);
			}

			// The resolution is worked out from the remote fmtp that carries the remote payload
			// number, so it must run before vc is swapped for VideoCodec.H264 below.
			localResulotion = defineLocalH264Resulotion(vc, md);
			// For an H264 match the answer advertises the payload number of the static
			// VideoCodec.H264 instead of the remote dynamic number, keeping the remote fmtp text;
			// the assignment writes into that shared static object, so later readers of
			// VideoCodec.H264.fmtp see it.
			if (vc.name.equals(VideoCodec.H264.name)) {//非标准H264处理
				String fmtp = vc.fmtp;
				vc = VideoCodec.H264;
				vc.fmtp = fmtp;
			}
		}

		// 保持对称性
		SessionDescriptor local_sdp = createOffer(ac, vc, ms, initAduio, initVideo, localResulotion);
		// directionCompare calls addAttribute on the local descriptor for every media type the
		// remote has; createOffer above added audio and video exactly when the remote had them, so
		// those descriptors exist.
		local_sdp = directionCompare(local_sdp, remote_sdp);
		MediaDescriptor vd = local_sdp.getMediaDescriptor(SdpHelper.VIDEO);
		// A voice-only answer keeps the video m-line but sets its port to 0, which declines video
		// while keeping the m-line count equal to the offer's.
		if (voiceOnly && vd != null) {
			vd.getMedia().setPort(0, 0);
		}
		return local_sdp;
	}

	/**
	 * 添加视频描述信息
	 * @param sdp
	 * @param media
	 * @param port
	 * @param c
	 * @param r 
	 * @return
	 */
	public static SessionDescriptor addVideoDescriptor(SessionDescriptor sdp, String media, int port, VideoCodec c, Resulotion r) {

		// With no codec chosen, the default codec is listed first and every other codec follows
		// with a skip on the default's number, each with an rtpmap and an fmtp built by
		// getSendFmtp for resolution r; e.g. number 98, name H264, rate 90000 gives "98
		// H264/90000".
		Vector<String> avpvec = new Vector<String>();
		Vector<AttributeField> afvec = new Vector<AttributeField>();
		if (c == null) {
			VideoCodec codec = VideoCodec.getDefault();
			avpvec.add(String.valueOf(codec.number));
			afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", codec.number, codec.name, codec.sample_rate)));
			afvec.add(new AttributeField("fmtp", String.format("%d %s", codec.number, VideoCodec.getSendFmtp(codec, r))));
			for (VideoCodec vc : VideoCodec.getCodecs()) {
				if (vc.number == codec.number) {
					continue;
				}
				avpvec.add(String.valueOf(vc.number));
				afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", vc.number, vc.name, vc.sample_rate)));
				afvec.add(new AttributeField("fmtp", String.format("%d %s", vc.number, VideoCodec.getSendFmtp(vc, r))));
			}
		} else {
			// With a codec given, only that payload is listed, as used when answering.
			avpvec.add(String.valueOf(c.number));
			afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", c.number, c.name, c.sample_rate)));
			afvec.add(new AttributeField("fmtp", String.format("%d %s", c.number, VideoCodec.getSendFmtp(c, r))));

		}

		sdp.addMedia(new MediaField(media, port, 0, "RTP/AVP", avpvec), afvec);
		return sdp;
	}

	/**
	 * 添加音频描述信息
	 * @param sdp
	 * @param media
	 * @param port
	 * @param c
	 * @return
	 */
	public static SessionDescriptor addAudioDescriptor(SessionDescriptor sdp, String media, int port, AudioCodec c) {
		// Same listing scheme as the video method, but audio gets only rtpmap lines and no fmtp.
		Vector<String> avpvec = new Vector<String>();
		Vector<AttributeField> afvec = new Vector<AttributeField>();
		if (c == null) {
			AudioCodec codec = AudioCodec.getDefault();
			avpvec.add(String.valueOf(codec.number));
			afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", codec.number, codec.name, codec.sample_rate)));
			for (AudioCodec ac : AudioCodec.getCodecs()) {
				if (ac.number == codec.number) {
					continue;
				}
				avpvec.add(String.valueOf(ac.number));
				afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", ac.number, ac.name, ac.sample_rate)));
			}
		} else {
			avpvec.add(String.valueOf(c.number));
			afvec.add(new AttributeField("rtpmap", String.format("%d %s/%d", c.number, c.name, c.sample_rate)));
		}

		// Telephone-event is always appended after the codecs, at 8000 Hz with events 0-15,
		// followed by a 20 ms ptime attribute.
		avpvec.add(String.valueOf(Settings.dtmf_avp));
		afvec.add(new AttributeField("rtpmap", String.format("%d telephone-event/%d", Settings.dtmf_avp, 8000)));
		afvec.add(new AttributeField("fmtp", String.format("%d 0-15", Settings.dtmf_avp)));
		afvec.add(new AttributeField("ptime", "20"));
		
		sdp.addMedia(new MediaField(media, port, 0, "RTP/AVP", avpvec), afvec);
		return sdp;
	}
	
	/**
	 * 协商比较
	 * @param local_sdp
	 * @param remote_sdp
	 * @return
	 */
	public static SessionDescriptor directionCompare(SessionDescriptor local_sdp, SessionDescriptor remote_sdp) {
		MediaDescriptor remote_vd = remote_sdp.getMediaDescriptor(SdpHelper.VIDEO);
		MediaDescriptor local_vd = local_sdp.getMediaDescriptor(SdpHelper.VIDEO);

		MediaDescriptor remote_ad = remote_sdp.getMediaDescriptor(SdpHelper.AUDIO);
		MediaDescriptor local_ad = local_sdp.getMediaDescriptor(SdpHelper.AUDIO);

		// Mirrors the remote direction: remote sendonly gives local recvonly and the reverse,
		// inactive and sendrecv stay the same, and no remote attribute adds none; only the first
		// match in this inactive, sendonly, recvonly, sendrecv order is applied.
		if (remote_vd != null) {
			if (remote_vd.getAttribute(SdpHelper.MODE_INACTIVE) != null) {
				local_vd.addAttribute(new AttributeField(SdpHelper.MODE_INACTIVE));
			} else if (remote_vd.getAttribute(SdpHelper.MODE_SEND_ONLY) != null) {
				local_vd.addAttribute(new AttributeField(SdpHelper.MODE_RECV_ONLY));
			} else if (remote_vd.getAttribute(SdpHelper.MODE_RECV_ONLY) != null) {
				local_vd.addAttribute(new AttributeField(SdpHelper.MODE_SEND_ONLY));
			} else if (remote_vd.getAttribute(SdpHelper.MODE_SEND_RECV) != null) {
				local_vd.addAttribute(new AttributeField(SdpHelper.MODE_SEND_RECV));
			}

			// A remote port of 0 means the remote rejected the stream, so the local m-line is also
			// set to port 0.
			if (remote_vd.getMedia().getPort() == 0) {
				local_vd.getMedia().setPort(0, 0);
			}
		}

		if (remote_ad != null) {
			if (remote_ad.getAttribute(SdpHelper.MODE_INACTIVE) != null) {
				local_ad.addAttribute(new AttributeField(SdpHelper.MODE_INACTIVE));
			} else if (remote_ad.getAttribute(SdpHelper.MODE_SEND_ONLY) != null) {
				local_ad.addAttribute(new AttributeField(SdpHelper.MODE_RECV_ONLY));
			} else if (remote_ad.getAttribute(SdpHelper.MODE_RECV_ONLY) != null) {
				local_ad.addAttribute(new AttributeField(SdpHelper.MODE_SEND_ONLY));
			} else if (remote_ad.getAttribute(SdpHelper.MODE_SEND_RECV) != null) {
				local_ad.addAttribute(new AttributeField(SdpHelper.MODE_SEND_RECV));
			}

			if (remote_ad.getMedia().getPort() == 0) {
				local_ad.getMedia().setPort(0, 0);
			}
		}

		return local_sdp;
	}
	
	/**
	 * Replaces the direction attribute of whichever of audio and video exist, using removeDirect
	 * before adding so the descriptor ends up with the given direction strings.
	 */
	public static SessionDescriptor setMediaDirect(SessionDescriptor local_sdp,String audioDirect,String videoDirect) {
		
		MediaDescriptor local_vd = local_sdp.getMediaDescriptor(SdpHelper.VIDEO);
		MediaDescriptor local_ad = local_sdp.getMediaDescriptor(SdpHelper.AUDIO);
		
		if (local_ad != null) {
			local_ad.removeDirect();
			local_ad.addAttribute(new AttributeField(audioDirect));
		}
		
		if (local_vd != null) {
			local_vd.removeDirect();
			local_vd.addAttribute(new AttributeField(videoDirect));
		}
		
		return local_sdp;
	}
	
	/**
	 * 解析对应param
	 * @param handleID
	 * @param localsdp
	 * @param remotesdp
	 * @param imOffer
	 * @return
	 */
	public static PhoneParam parseMediaParam(int handleID,String localsdp,String remotesdp,boolean imOffer) {
		
		// Both texts are parsed fresh on each call, so changes made below (removing m-lines) never
		// touch the caller's strings.
		SessionDescriptor remote_sdp = new SessionDescriptor(remotesdp);
		SessionDescriptor local_sdp = new SessionDescriptor(localsdp);
		PhoneParam param = new PhoneParam();
		param.handle = handleID;
		
		MediaDescriptor local_vd = local_sdp.getMediaDescriptor(SdpHelper.VIDEO);
		MediaDescriptor local_ad = local_sdp.getMediaDescriptor(SdpHelper.AUDIO);

		MediaDescriptor remote_vd = remote_sdp.getMediaDescriptor(SdpHelper.VIDEO);
		MediaDescriptor remote_ad = remote_sdp.getMediaDescriptor(SdpHelper.AUDIO);
		
		// 本地
		int local_audio_port = 0;
		int local_video_port = 0;
		String local_media_address = new Parser(local_sdp.getConnection().toString()).skipString().skipString().getString();
		if (local_ad != null) {
			local_audio_port = local_ad.getMedia().getPort();
			// media direct
			param.audioDirect = getMediaDirect(local_ad);
		}
		if (local_vd != null) {
			local_video_port = local_vd.getMedia().getPort();
			param.videoDirect = getMediaDirect(local_vd);
		}
		// 对于JNI
		param.localSessionid = local_sdp.getOrigin().getSessionId();
		param.localIP = local_media_address;
		param.localAudioPort = local_audio_port;
		param.localVideoPort = local_video_port;
		
		// 远程
		int remote_audio_port = 0;
		int remote_video_port = 0;
		String remote_media_address = new Parser(remote_sdp.getConnection().toString()).skipString().skipString().getString();
		if (remote_ad != null) {
			// DTMF mode and packet time are taken only from the remote audio description.
			param.dtmfInband = isDtmfInband(remote_ad);
			remote_audio_port = remote_ad.getMedia().getPort();
			AttributeField ptf = remote_ad.getAttribute("ptime");
			if (ptf!=null) {
				try {
					int packettime = Integer.valueOf(ptf.getAttributeValue().trim());
					// Only positive multiples of 20 replace the PhoneParam default: 40 is stored,
					// 30 and non-numeric values are logged and ignored, and 0 or -20 pass the
					// modulo test but fail the positive check, so they are dropped without a log.
					if (packettime % 20 != 0) {
						printLog("packettime 参数错误:" + packettime, 1);
					}else if(packettime > 0){
						param.packettime = packettime;
					}
				} catch (NumberFormatException e) {
					printLog("packettime 参数错误:" + ptf.getAttributeValue(), 1);
				}
			}
		}
		if (remote_vd != null) {
			remote_video_port = remote_vd.getMedia().getPort();
		}
		// 对于JNI
		param.remoteSessionid = remote_sdp.getOrigin().getSessionId();
		param.remoteIP = remote_media_address;
		param.remoteAudioPort = remote_audio_port;
		param.remoteVideoPort = remote_video_port;
		
		// 端口为0表示拒绝该m行
		if (param.remoteVideoPort <= 0 || param.localVideoPort <= 0) {
			param.remoteVideoPort = param.localVideoPort = 0;
			remote_sdp.removeMediaDescriptor(SdpHelper.VIDEO);
		}

		if (param.remoteAudioPort <= 0 || param.localAudioPort <= 0) {
			param.remoteAudioPort = param.localAudioPort = 0;
			remote_sdp.removeMediaDescriptor(SdpHelper.AUDIO);
		}
		
		
		// When this side made the offer, the remote answer's first format is the agreed payload;
		// when this side answered, the local first audio format is used and the video payload
		// comes from the codec that VideoCodec.getCodec picks from the remote SDP.
		if (imOffer) {
			if (remote_ad != null) {
				// Payloads are only set when both ports are positive, so a rejected stream leaves
				// that payload field at its PhoneParam default.
				if (local_audio_port > 0 && remote_audio_port > 0)
					param.audioPayload = Integer.valueOf(remote_ad.getMedia().getFormatList().get(0));
			}
			if (remote_vd != null) {
				if (local_video_port > 0 && remote_video_port > 0)
					param.videoPayload = Integer.valueOf(remote_vd.getMedia().getFormatList().get(0));
			}
		} else {
			if (local_ad != null) {
				if (local_audio_port > 0 && remote_audio_port > 0)
					param.audioPayload = Integer.valueOf(local_ad.getMedia().getFormatList().get(0));
			}
			if (local_vd != null) {
				if (local_video_port > 0 && remote_video_port > 0) { // 对方为主
					param.videoPayload = VideoCodec.getCodec(remote_sdp).number;
				}
			}
		}
		
		// Codecs are looked up by the chosen payload numbers; resolution fields are filled only
		// when a video codec is found, using the remote video fmtp.
		AudioCodec ac = AudioCodec.get(param.audioPayload);
		VideoCodec vc = VideoCodec.get(param.videoPayload);
		Resulotion res = null;
		if (vc != null) {
			res = defineLocalH264Resulotion(vc,remote_vd);
			param.resulotion = res.number;
			param.videoWidth = res.width;
			param.videoHeight = res.height;
			param.bitRate = res.bitrate;
			param.frameRate = res.framerate;
		}
		
		// The trimmed remote SDP text is what the JNI layer receives as spec.
		param.spec = getJniRemoteSdp(remote_sdp,ac,vc,res);
		
		return param;
	}
	
	/**
	 * 根据参数生成jni 的 remote sdp
	 * 
	 * @param offers
	 * @param ac
	 * @param vc
	 * @param res
	 * @return
	 */
	private static String getJniRemoteSdp(SessionDescriptor offers,AudioCodec ac,VideoCodec vc,Resulotion res) {
		
		// 负载号大于99时换成 VideoCodec.H264 的负载号
		if (vc != null && vc.number > 99) {
			// Payload numbers above 99 are rewritten as text to the H264 number in every ":<n>"
			// and "RTP/AVP <n>" occurrence, then reparsed; e.g. payload 126 turns "a=rtpmap:126"
			// and "m=video 5000 RTP/AVP 126" into the H264 number.
			String s = offers.toString();
			String fmtp = vc.fmtp;
			s = s.replace(":" + vc.number, ":" + VideoCodec.H264.number);
			s = s.replace("RTP/AVP " + vc.number, "RTP/AVP " + VideoCodec.H264.number);
			offers = new SessionDescriptor(s);
			vc = VideoCodec.H264;
			vc.fmtp = fmtp;
		}
		
		// Works on a copy; each media line is removed and re-added with a single format, the
		// chosen payload number.
		SessionDescriptor newSdp = new SessionDescriptor(offers);
		// audio
		MediaDescriptor ad = offers.getMediaDescriptor(AUDIO);
		if (ad != null) {
			MediaField mo = ad.getMedia();
			newSdp.removeMediaDescriptor(AUDIO);
			// ac must be non-null whenever the SDP still has audio, since its number becomes the
			// only listed format.
			MediaField m = new MediaField(mo.getMedia(), mo.getPort(), 0, mo.getTransport(), String.valueOf(ac.number));
			Vector<AttributeField> attrs = ad.getAttributes();
			Iterator<AttributeField> it = attrs.iterator();
			boolean find = false;
			while (it.hasNext()) {
				AttributeField af = it.next();
				// Attributes other than rtpmap and fmtp, such as ptime or direction, are kept;
				// rtpmap and fmtp lines for any other payload are removed from the descriptor's
				// attribute vector in place.
				if (!"rtpmap".equals(af.getAttributeName()) && !"fmtp".equals(af.getAttributeName())) {
					continue;
				}
				int playload = parsePayloadNumber(af.getAttributeValue());
				if (playload != ac.number) {
					it.remove();
					continue;
				}
				find = true;
			}
			// Static payloads often come without an rtpmap line, so one is added from the codec
			// when no rtpmap or fmtp for the chosen payload survived.
			if (!find) {
				attrs.add(new AttributeField("rtpmap", String.format("%d %s/%d", ac.number, ac.name, ac.sample_rate)));
			}
			MediaDescriptor md = new MediaDescriptor(m, ad.getConnection(), attrs);
			newSdp.addMediaDescriptor(md);
		}
		
		// video
		MediaDescriptor vd = newSdp.getMediaDescriptor(VIDEO);
		if (vd != null) {
			boolean h264Special = false;
			Resulotion h264Resulotion = null;
			MediaField mo = vd.getMedia();
			newSdp.removeMediaDescriptor(VIDEO);
			MediaField m = new MediaField(mo.getMedia(), mo.getPort(), 0, mo.getTransport(), String.valueOf(vc.number));
			Vector<AttributeField> attrs = vd.getAttributes();
			Iterator<AttributeField> it = attrs.iterator();
			while (it.hasNext()) {
				AttributeField af = it.next();
				if (!"rtpmap".equals(af.getAttributeName()) && !"fmtp".equals(af.getAttributeName())) {
					continue;
				}
				int playload = parsePayloadNumber(af.getAttributeValue());
				if (playload != vc.number) {
					it.remove();
					continue;
				}
				// 处理非标准的h264的fmtp
				if (playload >= 96 && playload <= 99 && "fmtp".equals(af.getAttributeName())) {
					it.remove();// 不能发送非标准fmpt
					h264Special = true;
					h264Resulotion = res;
					Resulotion remoteResulotion = getH264Resulotion(af.getAttributeValue());
					// 对方fmtp为D1，但协商结果为VGA
					if (remoteResulotion.name.equals(Resulotion.D1.name) && h264Resulotion.name.equals(Resulotion.VGA.name)) {
						h264Resulotion = Resulotion.D1; // 就以D1处理
					}
				}

			}
			if (h264Special) {
				attrs.add(new AttributeField("fmtp", String.format("%d %s", vc.number, VideoCodec.getFmtp(vc, h264Resulotion))));
			}
			MediaDescriptor md = new MediaDescriptor(m, vd.getConnection(), attrs);
			newSdp.addMediaDescriptor(md);
		}
		
		// 不在含有视频信息
		if (vd != null && vd.getMedia().getPort() == 0) {
			newSdp.removeMediaDescriptor(SdpHelper.VIDEO);
			printLog("移除视频信息");
		}
		// 传给JNI的sdp
		String jniSdp = newSdp.toString();
		printLog("JNI sdp:" + jniSdp);
		return jniSdp;
	}

	public static boolean isHold(SessionDescriptor mSdp) {
		return mSdp.getConnection().getAddress().equals("0.0.0.0") || mSdp.toString().indexOf(SdpHelper.MODE_SEND_ONLY) > -1;
	}

	// 每次调用计数器前进两步，端口按4递增，超过1000后归零
	public static int genPortPair(int before) {
		// With a fresh counter the check reads 0 and the computation reads 1, giving before + 4;
		// the next call reads 2 then 3, giving before + 12. When the check reads 1002 the counter
		// resets and the computation reads 0, returning before unchanged.
		if (atomici.getAndIncrement() > 1000) {
			atomici.set(0);
		}
		int after = before + atomici.getAndIncrement() * 4;

		return after;
	}

	// 端口为0或inactive时返回0，其余情况返回3
	public static int getMediaDirect(MediaDescriptor md) {
		int direct = 0;
		// A null descriptor also yields 0; recvonly and sendonly both leave the value at 3.
		if (md != null && md.getMedia().getPort() != 0) {
			direct = 3;
			if (md.getAttribute(SdpHelper.MODE_INACTIVE) != null) {
				direct = 0;
			} else if (md.getAttribute(SdpHelper.MODE_RECV_ONLY) == null) {
				md.getAttribute(SdpHelper.MODE_SEND_ONLY);
			}
		}
		return direct;
	}

	// 根据profile-level-id中的level确定分辨率
	public static Resulotion getH264Resulotion(String fmtp){
		// 获取levelid
		int index = fmtp.indexOf("profile-level-id=");
		// The key "profile-level-id=" is 17 characters and is followed by six hex digits, of which
		// the last two are parsed as the level; a missing key, a value shorter than six characters
		// or non-hex digits return the default resolution.
		if (index < 0 || fmtp.length() < index + 17 + 6) {
			return Resulotion.getDefault();
		}
		String s = fmtp.substring(index + 17 + 4, index + 17 + 6);
		int level;
		try {
			level = Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			return Resulotion.getDefault();
		}
		Resulotion resulotion = null;
		// Parsed values map as: 40 to VGA, 32 to SVGA, 11 or below to QCIF, other values from 30
		// up to D1 and 12 through 29 to CIF; e.g. "42e01f" reads "1f" = 31, which gives D1.
		if (level == 40) {
			resulotion = Resulotion.VGA;
			Logger.v(TAG, level + "分辨率:" + Resulotion.VGA.name);
		} else if (level == 32) {
			resulotion = Resulotion.SVGA;
			Logger.v(TAG, level + "分辨率:" + Resulotion.SVGA.name);
		} else if (level <= 11) {
			resulotion = Resulotion.QCIF;
			Logger.v(TAG, level + "分辨率:" + Resulotion.QCIF.name);
		} else if (level >= 30) {
			resulotion = Resulotion.D1;
			Logger.v(TAG, level + "分辨率:" + Resulotion.D1.name);
		} else {
			resulotion = Resulotion.CIF;
			Logger.v(TAG, level + "分辨率:" + Resulotion.CIF.name);
		}

		return resulotion;
	}

	// 取本地与对端中宽度较小的分辨率
	public static Resulotion defineLocalH264Resulotion(VideoCodec vc, MediaDescriptor vd) {
		String remoteFmtp = "";
		// Only the first fmtp attribute is examined because the loop breaks after it; it is used
		// only when its payload number equals vc.number, otherwise the remote resolution stays the
		// local default.
		Vector<AttributeField> attrs = vd.getAttributes();
		Iterator<AttributeField> it = attrs.iterator();
		while (it.hasNext()) {
			AttributeField af = it.next();
			if (!"fmtp".equals(af.getAttributeName())) {
				continue;
			}
			int playload = parsePayloadNumber(af.getAttributeValue());
			if (playload == vc.number) {
				remoteFmtp = af.getAttributeValue();
			}

			break;
		}

		Resulotion localResulotion = Resulotion.getDefault();
		Resulotion remoteResulotion = localResulotion;
		if (!"".equals(remoteFmtp)) {
			remoteResulotion = getH264Resulotion(remoteFmtp);
		}

		Logger.d(TAG, "对端指定的fmtp：" + remoteFmtp);
		Logger.d(TAG, "对端指定的分辨率为：" + remoteResulotion.name);
		Logger.d(TAG, "本地指定的分辨率为：" + localResulotion.name);
		// The remote resolution wins only when it is strictly narrower than the local default;
		// equal widths keep the local one.
		if (localResulotion.width > remoteResulotion.width) {
			Logger.d(TAG, "协商结果分辨率:" + remoteResulotion.name);
		} else {
			Logger.d(TAG, "协商结果分辨率:" + localResulotion.name);
			remoteResulotion = localResulotion;
		}

		return remoteResulotion;
	}

	/**
	 * 拼成hold
	 * @param sd
	 * @return
	 */
	public static String toHold(SessionDescriptor sd) {
		// Changes sd in place: in each media description the first direction attribute found
		// becomes sendonly, and a description without one gets sendonly added; the modified text
		// is returned.
		Vector<MediaDescriptor> mds = sd.getMediaDescriptors();
		Iterator<MediaDescriptor> mdit = mds.iterator();
		while (mdit.hasNext()) {
			MediaDescriptor md = mdit.next();
			if (md != null) {
				Vector<AttributeField> attrs = md.getAttributes();
				Iterator<AttributeField> it = attrs.iterator();
				boolean add = true;
				while (it.hasNext()) {
					AttributeField af = it.next();
					String afn = af.getAttributeName();
					if (MODE_INACTIVE.equals(afn)) {
						af.setAttributeName(MODE_SEND_ONLY);
						add = false;
						break;
					} else if (MODE_RECV_ONLY.equals(afn)) {
						af.setAttributeName(MODE_SEND_ONLY);
						add = false;
						break;
					} else if (MODE_SEND_RECV.equals(afn)) {
						af.setAttributeName(MODE_SEND_ONLY);
						add = false;
						break;
					} else if (MODE_SEND_ONLY.equals(afn)) {
						add = false;
						break;
					}
				}
				if (add) {
					md.addAttribute(new AttributeField(MODE_SEND_ONLY));
				}
			}
		}

		String ret = sd.toString();
		Logger.d(TAG, ret);
		return ret;
	}

	/**
	 * 拼成unhold
	 * @param sd
	 * @return
	 */
	public static String toUnhold(SessionDescriptor sd) {
		// Mirror of toHold: the first direction attribute in each media description becomes
		// sendrecv, or sendrecv is added when none exists.
		Vector<MediaDescriptor> mds = sd.getMediaDescriptors();
		Iterator<MediaDescriptor> mdit = mds.iterator();
		while (mdit.hasNext()) {
			MediaDescriptor md = mdit.next();
			if (md != null) {
				Vector<AttributeField> attrs = md.getAttributes();
				Iterator<AttributeField> it = attrs.iterator();
				boolean add = true;
				while (it.hasNext()) {
					AttributeField af = it.next();
					String afn = af.getAttributeName();
					if (MODE_INACTIVE.equals(afn)) {
						af.setAttributeName(MODE_SEND_RECV);
						add = false;
						break;
					} else if (MODE_RECV_ONLY.equals(afn)) {
						af.setAttributeName(MODE_SEND_RECV);
						add = false;
						break;
					} else if (MODE_SEND_RECV.equals(afn)) {
						add = false;
						break;
					} else if (MODE_SEND_ONLY.equals(afn)) {
						af.setAttributeName(MODE_SEND_RECV);
						add = false;
						break;
					}
				}
				if (add) {
					md.addAttribute(new AttributeField(MODE_SEND_RECV));
				}
			}
		}

		String ret = sd.toString();
		Logger.d(TAG, ret);
		return ret;
	}

	/**
	 * 通话禁用视频
	 * @return
	 */
	public static SessionDescriptor disableVideo(SessionDescriptor sd) {
		// Keeps the video m-line with port 0, which declines video while leaving the m-line count
		// unchanged.
		MediaDescriptor vd = sd.getMediaDescriptor(SdpHelper.VIDEO);
		if (vd != null) {
			vd.getMedia().setPort(0, 0);
		}
		return sd;
	}

	
	/**
	 * 是否开启视频
	 * @param sdp
	 * @return
	 */
	public static boolean hasVideo(String sdp){
		SessionDescriptor sd = new SessionDescriptor(sdp);
		MediaDescriptor vd = sd.getMediaDescriptor(SdpHelper.VIDEO);
		// Video counts as on when the m-line exists, its port is positive and it is not inactive;
		// sendonly and recvonly video still count as on.
		return vd != null && vd.getMedia().getPort() > 0 && vd.getAttribute(MODE_INACTIVE) == null;
	}
	
	/**
	 * 是否开启视频
	 * @param sd
	 * @return
	 */
	public static boolean hasVideo(SessionDescriptor sd) {
		MediaDescriptor vd = sd.getMediaDescriptor(SdpHelper.VIDEO);
		return vd != null && vd.getMedia().getPort() > 0 && vd.getAttribute(MODE_INACTIVE) == null;
	}
	
	/**
	 * 判断带内还是带外
	 * @param remote_ad
	 * @return 对端格式列表含有dtmf负载号时为0，否则为1
	 */
	private static int isDtmfInband(MediaDescriptor remote_ad) {
		// Format entries that are not numbers are skipped, so only a numeric match on
		// Settings.dtmf_avp returns 0.
		MediaField m = remote_ad.getMedia();
		Vector<String> formats = m.getFormatList();
		for (String fmt : formats) {
			try {
				int type = Integer.parseInt(fmt);
				if (type == Settings.dtmf_avp) {
					return 0;
				}
			} catch (NumberFormatException e) {
			}
		}

		return 1;
	}
	
	/**
	 * Reads the payload number before the first space, e.g. "98 H264/90000" gives 98; no space, a
	 * leading space or a non-numeric prefix give -1, so such attributes fail the payload checks in
	 * the filters above.
	 */
	private static int parsePayloadNumber(String value) {
		int sp = value.indexOf(" ");
		if (sp <= 0) {
			return -1;
		}
		try {
			return Integer.parseInt(value.substring(0, sp));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Logs the text at verbose level under TAG.
	 */
	static void printLog(String str) {
		printLog(str, 1);
	}

	static void printLog(String str, int length) {
		Logger.v(TAG, str);
	}
}
