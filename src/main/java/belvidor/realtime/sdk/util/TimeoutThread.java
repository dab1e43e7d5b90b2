package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Use this thread to interrupt a thread which is being timed-out.
 * 
 */
public  	class TimeoutThread extends Thread  {
	
	// Private variables.
	private int time_period;
	private Thread thread_to_interrupt;
	
	/**
	 * Constructor.
	 * 
	 * @param time_period The length of the timeout period.
	 * @param thread_to_interrupt The thread to interrupt after the timeout period has expired.
	 */
	public TimeoutThread(int time_period, Thread thread_to_interrupt)  {
		// thread_to_interrupt must not be null, since its name is read here.
		super.setName("TimeoutThread(" + thread_to_interrupt.getName() + ")");
		this.time_period = time_period;
		this.thread_to_interrupt = thread_to_interrupt;
	}
	
	/**
	 * Thread run method.
	 */
	public void run()  {
		try {
			// The interrupt in finally runs even when the sleep itself is interrupted, so the
			// target is interrupted early in that case.
			Thread.sleep(this.time_period);
		} catch (Exception e)  { EventRecorder.recordEvent(e); } 
		finally  { this.thread_to_interrupt.interrupt(); }
	}
}
