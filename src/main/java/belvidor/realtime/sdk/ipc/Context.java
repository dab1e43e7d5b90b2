package belvidor.realtime.sdk.ipc;

/**
 * References a context and has a means of notifying threads waiting on the his
 * object's lock of the context. Client applicatoins are provided with
 * references to contexts and must notify the SDK regarding the context's
 * status.
 */
class Context {

	/**
	 * The context.
	 */
	private long context;

	/**
	 * Sets a context (or that referenced by this context object) and wakes
	 * threads waiting on this context's lock.
	 * @param context the context to be set on this context object.
	 */
	@Deprecated
	public void notify(long context) {
		// This overloads Object.notify(). It sets the value and wakes one waiting thread while
		// holding the lock, so the woken thread sees the new value.
		synchronized (this) {
			this.context = context;
			this.notify();
		}
	}

	/**
	 * Sets a context.
	 * @param context the context to be set on this context object.
	 */
	void setContext(long context) {
		// Unlike notify(long), this sets the value without taking the lock and without waking
		// anyone.
		this.context = context;
	}

	/**
	 * Gets a context.
	 * @return the context referenced on this context object.
	 */
	public long getContext() {
		return context;
	}
}
