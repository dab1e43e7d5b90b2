package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.ipc.ICallbackTimerUser;
import belvidor.realtime.sdk.util.XInvalidParameter;

//--------------------------------------------------------------------------------------------------
/**
 * This internal class implements a TimerRef timer reference
 * that identifies a registered timer.
 */
class TimerRef
{
	//------------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 *
	 * @param  user        the timer user
	 * @param  timer_name  the timer name
	 * @param  echo_data   the echo data
	 */
	public TimerRef
	(
		ICallbackTimerUser user,
		String timer_name,
		Object echo_data
	)
	throws
		XInvalidParameter
	{
		// Only the user is validated; a null timer name or echo data is accepted and stored as
		// given.
		if (user == null)
		{
			// The method name is built from the runtime class, so a subclass reports its own name
			// in the exception.
			String method_name = (getClass().getName() + "." + "TimerRef(user,timer_name,echo_data)");
			throw new XInvalidParameter(method_name,"user","null");
		}
		// The user is fixed at construction and has no setter, so a reference always belongs to
		// one non-null user.
		this.user       = user;
		this.timer_name = timer_name;
		this.echo_data  = echo_data;
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Returns the timer user.
	 *
	 * @return the timer user
	 */
	public ICallbackTimerUser getUser()
	{
		return user;
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Returns the timer name.
	 *
	 * @return the timer name
	 */
	public String getTimerName()
	{
		return timer_name;
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Returns the echo data.
	 *
	 * @return the echo data
	 */
	public Object getEchoData()
	{
		return echo_data;
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Sets the timer name.
	 *
	 * @param timer_name  the timer name
	 */
	public void putTimerName(String timer_name)
	{
		// The name can be changed after construction, so code holding this reference must not
		// assume it still matches the name it was created with.
		this.timer_name = timer_name;
	}
	//------------------------------------------------------------------------------------------
	/**
	 * Sets the echo data.
	 *
	 * @param echo_data  the echo data
	 */
	public void putEchoData(Object echo_data)
	{
		// The echo data is stored by reference, so changes to the object are seen by anyone
		// holding this timer reference.
		this.echo_data = echo_data;
	}
	//------------------------------------------------------------------------------------------
	// --- implementation
	//------------------------------------------------------------------------------------------
	private ICallbackTimerUser user;
	private String timer_name;
	private Object echo_data;
}
