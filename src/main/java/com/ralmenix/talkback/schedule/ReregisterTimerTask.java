/*
 * Scheduled task that makes the given register agent register again, unless cancelled before it
 * runs.
 */
package com.ralmenix.talkback.schedule;

import com.ralmenix.talkback.sip.sipua.RegisterAgent;

public class ReregisterTimerTask extends MyTask{

	private RegisterAgent ra;

	public ReregisterTimerTask(RegisterAgent ra) {
		this.ra = ra;
	}

	@Override
	public void run() {
		if(!shutdown){
			ra.register();
		}
	}
}
