/*
 * Marks an event as queued when enqueue appends it to a queue, and unmarks it when notifyDequeued
 * is called; isOnQueue reports the flag.
 */
package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.util.Queue;

class InitEvent
{
	private boolean is_on_queue; 
	
	public InitEvent()
	{
		is_on_queue = false;
	}
	
	synchronized void enqueue(Queue queue)
	{
		queue.append(this, true);
		is_on_queue = true;
	}

	synchronized void notifyDequeued()
	{
		is_on_queue = false;
	}
	
	boolean isOnQueue()
	{
		return is_on_queue;
	}
}
