/*
 * Timer task that, when fired, hangs up the call identified by the handle captured at
 * construction.
 */
package com.ralmenix.talkback.schedule;

import com.ralmenix.talkback.manager.CallManager;

import java.util.TimerTask;

public class AutoRejectTimerTask extends TimerTask{

	private int handleID;

	public AutoRejectTimerTask(int handleID) {
		this.handleID = handleID;
	}

	@Override
	public void run() {
		CallManager.getInstance().hangup(handleID);
	}
}
