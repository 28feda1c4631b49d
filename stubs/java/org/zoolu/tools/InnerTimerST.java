// Stand-in for the customised MjSip's org.zoolu.tools.InnerTimerST: the stack's single timer thread.
package org.zoolu.tools;

import java.util.Timer;
import java.util.TimerTask;

public class InnerTimerST {
	private static Timer timer;

	public static synchronized void schedule(TimerTask task, long delay) {
		if (timer == null)
			timer = new Timer("InnerTimerST", true);
		timer.schedule(task, delay);
	}

	/** Drops every pending stack timer. */
	public static synchronized void canel() {
		if (timer != null)
			timer.cancel();
		timer = null;
	}
}
