/*
 * Lists video resolution presets, each with a size, frame rate and bitrate, and chooses the
 * default one from settings. get finds only the four presets in supported, so neither get nor
 * getDefault ever returns SVGA.
 */
package com.ralmenix.talkback.media;

import android.annotation.TargetApi;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.Settings;

import java.util.Arrays;

@TargetApi(9)
public class Resulotion {
	public static final Resulotion QCIF = new Resulotion(1, "QCIF", 176, 144, 10, 96000);
	/**
	 * 128000 + 16000 = 144000 bits.
	 */
	public static final Resulotion CIF = new Resulotion(2, "CIF", 352, 288, 10, 128000 + 16000);
	public static final Resulotion D1 = new Resulotion(3, "D1", 704, 576, 10, 768000);
	public static final Resulotion VGA = new Resulotion(4, "VGA", 640, 480, 10, 768000);
	public static final Resulotion SVGA = new Resulotion(5, "SVGA", 800, 600, 10, 1024000);
	
	private static final Resulotion[] supported = new Resulotion[]{
		CIF,
		QCIF,
		D1,
		VGA,
	};
	
	public int number;
	public String name;
	public int width;
	public int height;
	public int bitrate;
	public int framerate;
	
	/**
	 * The frame rate comes before the bitrate; for example QCIF passes 10 and 96000.
	 */
	public Resulotion(int number, String name, int width, int height, int fr, int s) {
		this.number = number;
		this.name = name;
		this.width = width;
		this.height = height;
		this.bitrate = s;
		this.framerate = fr;
	}
	
	/**
	 * The copy is shallow: it holds the same instances, whose fields are public and writable.
	 */
	@TargetApi(9)
	public static Resulotion[] getSupported(){
		return Arrays.copyOf(supported, supported.length);
	}
	
	/**
	 * Settings.prefer_resulotion is the fallback, and the three HoriConstants.resolution labels
	 * map to VGA (4), CIF (2) and QCIF (1). A number outside supported yields null.
	 */
	public static Resulotion getDefault(){
		int type = Settings.prefer_resulotion;
		if("高清".equals(HoriConstants.resolution)){
			type = Resulotion.VGA.number;
		}else if("清晰".equals(HoriConstants.resolution)){
			type = Resulotion.CIF.number;
		}else if("普通".equals(HoriConstants.resolution)){
			type = Resulotion.QCIF.number;
		}
		return Resulotion.get(type);
	}
	
	public static Resulotion get(int type){
		Resulotion hint = null;
		for(Resulotion res: supported){
			if(type == res.number){
				hint = res;
				break;
			}
		}
		return hint;
	}
	
	
}
