/*
 * Runs tasks once after a millisecond delay on one shared single-threaded scheduler.
 */
package com.ralmenix.talkback.schedule;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalTimer {

	private static ScheduledExecutorService single_timer = null;

	static {
		single_timer = new ScheduledThreadPoolExecutor(1);
	}

	public static void schedule(Runnable task, long delay) {
		single_timer.schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public static void cancel() {
		// Drops every pending task and interrupts a running one; the new executor lets later
		// schedule calls work.
		single_timer.shutdownNow();
		single_timer = null;
		single_timer = new ScheduledThreadPoolExecutor(1);
	}

}
