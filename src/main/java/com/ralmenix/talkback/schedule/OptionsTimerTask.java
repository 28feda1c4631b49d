/*
 * Scheduled task that asks the given register agent to send options unless cancel was called
 * first.
 */
package com.ralmenix.talkback.schedule;

import com.ralmenix.talkback.sip.sipua.RegisterAgent;

public class OptionsTimerTask extends MyTask{

	private RegisterAgent ra;

	public OptionsTimerTask(RegisterAgent ra) {
		this.ra = ra;
	}

	@Override
	public void run() {
		if(!shutdown){
			ra.options();
		}
	}
}
