/*
 * Base for runnables whose run checks the shutdown flag that cancel sets.
 */
package com.ralmenix.talkback.schedule;

public abstract class MyTask implements Runnable{
	
	protected boolean shutdown = false;
	
	public void cancel(){
		shutdown = true;
	}
}
