package belvidor.realtime.sdk.node;

/**
 * An IntegrationEvent object allows an {@link IIntegrationDriver integration driver} to receive an {@link Interchange} object and be
 * used to pass an object to an {@link IIntegrationDriver integration driver}.
 */
public class IntegrationEvent
{
	private AIntegrationDriver integration_driver;
	private Object object = null;
	private String interchange_remote_connection_address = null;
	private PosEntityProcessorIntegrationEnvironment pep_int_env = null;

	/**
	 * Constructor.
	 */
	public IntegrationEvent(AIntegrationDriver integration_driver, Object object)
	{
		this.integration_driver = integration_driver;
		this.object = object;

		// get remote connection address if transient integration driver
		Thread thread = Thread.currentThread();
		// The remote address or PEP environment is captured from the creating thread at
		// construction time. Events built on other threads carry neither.
		if (thread instanceof InterchangeProcessor)
		{
			InterchangeProcessor ip = (InterchangeProcessor) thread;
			interchange_remote_connection_address = ip.getRemoteConnectionAddress();
		}
		else if (thread instanceof PosEntityProcessor)
		{
			PosEntityProcessor pep = (PosEntityProcessor) thread;
			pep_int_env = pep.getCurrentIntegrationEnv();
		}
	}

	/**
	 * Return the integration driver object that invoked the creation of this integration event object.
	 * 
	 * @return the integration driver.
	 */
	public final AIntegrationDriver getIntegrationDriver()
	{
		return integration_driver;
	}

	/**
	 * Return the Object object associated with this integration event object.
	 * 
	 * @return the object.
	 */
	public final Object getObject()
	{
		return object;
	}

	/**
	 * Returns address of remote connection that originated this interchange event. This can only be non NULL in the
	 * case of an integration driver embedded inside an interchange driver such as the message filter integration driver.
	 * 
	 * @return the remote connection address of PC used by POS entity to initiate the processing of the message. It is
	 *         in the Java standard URI syntax.
	 */
	String getRemoteConnectionAddress()
	{
		return interchange_remote_connection_address;
	}

	PosEntityProcessorIntegrationEnvironment getPEPIntegrationEnv()
	{
		return pep_int_env;
	}

	/**
	 * Returns a description of this event.
	 * 
	 * @return String
	 */
	@Override
	public String toString()
	{
		// If the object is null, the fallback text always shows "object=[null]". It requires a
		// non-null integration driver.
		if (object != null)
			return object.toString();
		else
			return ("IntegrationEvent object=[" + object + "] Integration driver=["
					+ integration_driver.toString() + "]");
	}
}
