package belvidor.realtime.sdk.ipc;

/**
 * One-shot timer that calls back its user on expiry. It starts when it is made; when the period
 * runs out before stop() is called, processTimeout(user_ref) is called on the user from the timer
 * thread.
 */
public class CallbackTimer
{
	/**
	 * Shared by every CallbackTimer; its thread turns expiry events into callbacks.
	 */
	private static TimerManager manager;
	/**
	 * Runs once, when the class is first used. From then on a single manager thread serves every
	 * timer.
	 */
	static
	{
		manager = new TimerManager();
		manager.start();
	}

	private ICallbackTimerUser user;
	private Object user_ref;

	/**
	 * @param user Called back when the timer expires.
	 * @param period Time-out period in milliseconds.
	 * @param user_ref Passed back to the user on expiry.
	 */
	public CallbackTimer(ICallbackTimerUser user, long period, Object user_ref)
	{
		this.user = user;
		this.user_ref = user_ref;
		// The timer runs from construction; there is no separate start.
		manager.startTimer(this, period);
	}

	/**
	 * Stops the timer, so that the user is not called back. Does nothing once it has expired.
	 */
	public void stop()
	{
		manager.stopTimer(this);
	}

	/**
	 * Called by the TimerManager when the period has run out.
	 */
	void processTimeout()
	{
		// Passes back the user_ref given at construction.
		user.processTimeout(user_ref);
	}
}
