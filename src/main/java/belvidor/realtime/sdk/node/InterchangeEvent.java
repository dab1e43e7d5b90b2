package belvidor.realtime.sdk.node;

/**
 * An InterchangeEvent object allows an {@link Interchange interchange driver} to receive an {@link Interchange} object
 * and be used to pass an object to an {@link Interchange interchange driver}.
 */
public class InterchangeEvent
{
	private AInterchangeDriverEnvironment interchange_environment;
	private Object object = null;
	private String remote_connection_address = null;

	/**
	 * Constructor.
	 */
	public InterchangeEvent(AInterchangeDriverEnvironment interchange_environment, Object object)
	{
		this.interchange_environment = interchange_environment;
		this.object = object;

		// get remote connection address if transient interchange driver
		Thread thread = Thread.currentThread();
		// The remote address is only known when the event is created on an InterchangeProcessor
		// thread. Otherwise it stays null.
		if (thread instanceof InterchangeProcessor)
		{
			InterchangeProcessor ip = (InterchangeProcessor) thread;
			remote_connection_address = ip.getRemoteConnectionAddress();
		}
	}

	/**
	 * Return the interchange driver object that invoked the creation of this interchange event object.
	 * 
	 * @return the interchange driver.
	 */
	public final AInterchangeDriverEnvironment getInterchangeProxy()
	{
		return interchange_environment;
	}

	/**
	 * Return the Object object associated with this interchange event object.
	 * 
	 * @return the object.
	 */
	public final Object getObject()
	{
		return object;
	}

	/**
	 * Returns address of remote connection that originated this interchange event. This can only be non NULL in the
	 * case of an interchange driver embedded inside an interchange driver such as the message filter interchange
	 * driver.
	 * 
	 * @return the remote connection address of PC used by POS entity to initiate the processing of the message. It is
	 *         in the Java standard URI syntax.
	 */
	String getRemoteConnectionAddress()
	{
		return remote_connection_address;
	}

	/**
	 * Returns a description of this event.
	 * 
	 * @return String
	 */
	@Override
	public String toString()
	{
		// If the object is null, this always prints "object=[null]". It requires a non-null
		// interchange environment.
		if (object != null)
			return object.toString();
		else
			return ("InterchangeEvent object=[" + object + "] interchange=[" + interchange_environment.getName()
					+ "]");
	}
}
