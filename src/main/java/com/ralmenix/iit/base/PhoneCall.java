/*
 * Read-only view of one call: its handle id, state, direction, number, media parameters, talkback
 * type and timing. State groups its values with helper checks, and TalkBackType names the kind of
 * talkback a call carries.
 */
package com.ralmenix.iit.base;

import com.ralmenix.talkback.jni.PhoneParam;

public interface PhoneCall {
	
	
	public int getHandleId();
	
	public State getState();
	
	public boolean isIncoming();
	
	public boolean isVideoCall();
	
	public String getNumber();

    public PhoneParam getPhoneParam();
	
	public long getBase();
	
	public TalkBackType getTalkbackType();
	
	/**
	 * 通话开始时间
	 * @return
	 */
	public long getDate();
	
	/**
	 * 获取通话时长，单位：ms
	 * @return
	 */
	public int getDuration();
	
	public enum State {
		IDLE,
		INCOMING,
		DIALING,
		TALKING,
		HOLDING,
		HELD,
		WAITING,
		ALERTING,
		TERMINATE;		
		
		/**
		 * isAlive and isIdle are exact opposites, so each state is exactly one of the two.
		 */
		public boolean isAlive() {
			return this != IDLE && this != TERMINATE;
		}
		
		/**
		 * TALKING, HOLDING and HELD are alive but neither ringing nor dialing.
		 */
		public boolean isRinging() {
			return this == INCOMING || this == WAITING;
		}
		
		public boolean isDialing() {
			return this == DIALING || this == ALERTING;
		}
		
		public boolean isIdle() {
			return this == IDLE || this == TERMINATE;
		}
	}
	
	/**
	 * An enum nested in an interface is implicitly public and static, like State.
	 */
	enum TalkBackType{
		UNDIFINED,//未定义
		DOOR_TALK,//来自门口机视频对讲
		VIDEO_TALK,//普通视频通话
		DOOR_MONITORING,//门口机视频监视
		VOICE_TALK; //对讲话机语音对讲
	}
}
