/*
 * Scheduled task that starts the SIP engine with the stored suffix, unless cancelled before it
 * runs.
 */
package com.ralmenix.talkback.schedule;

import com.ralmenix.talkback.sip.sipua.SipEngine;

public class ParseProxyTimerTask extends MyTask{
	
	private String suffix;

	public ParseProxyTimerTask(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public void run() {
		if(!shutdown){
			SipEngine.getInstance().start(suffix);
		}
	}
}
