package belvidor.realtime.sdk.node;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Abstract factory for creating Client or Server Sap objects for a node.
 * Factories are selected by the protocol of the Sap configuration.
 */

public abstract class ASapFactory
{
	// The factories created so far, keyed by protocol, or by class name for
	// generic factories.
	private static Hashtable factory_cache = new Hashtable<>();
	/**
	 * The cache is registered once when the class loads, so it is visible through the registry for
	 * the whole life of the process.
	 */
	static
	{
		CollectionRegistry.getInstance().registerDictionary("ASapFactory.factory_cache", factory_cache);
	}

	/**
	 * Create a Server Sap.
	 * 
	 * @param nodesap_config
	 *            the Sap Configuration object.
	 * @param q
	 *            the queue to use when asynchronous messages arrive for the
	 *            Sap.
	 * @param echo_data
	 *            the echo data.
	 * @return the newly created Server Sap object.
	 * @throws Exception
	 *             if an error occurs.
	 */
	public abstract Sap createServerSap(
		NodeSapConfiguration nodesap_config,
		Queue q,
		Object echo_data) throws Exception;

	/**
	 * Create a Client Sap.
	 * 
	 * @param nodesap_config
	 *            the Sap Configuration object.
	 * @param q
	 *            the queue to use when asynchronous messages arrive for the
	 *            Sap.
	 * @param echo_data
	 *            the echo data.
	 * @return the newly created Client Sap object.
	 * @throws Exception
	 *             if an error occurs.
	 */
	public abstract Sap createClientSap(
		NodeSapConfiguration nodesap_config,
		Queue q,
		Object echo_data) throws Exception;

	/**
	 * Get an IClientEndpoint from the Client Sap.
	 * 
	 * @param client_sap
	 *            the Client Sap that was used to get this IClientEndpoint.
	 * @param nodeconn_config
	 *            the connection configuration to which this IClientEndpoint
	 *            will be related.
	 * @return the IClientEndpoint object.
	 */
	public abstract IClientEndpoint getEndpoint(
		Sap client_sap,
		NodeConnectionConfiguration nodeconn_config);

	/**
	 * Allow an endpoint on the Client Sap.
	 * 
	 * @param client_sap
	 *            the Client Sap.
	 * @param nodeconn_config
	 *            the connection configuration of the endpoint.
	 */
	public abstract void allowEndpoint(
		Sap client_sap,
		NodeConnectionConfiguration nodeconn_config);

	/**
	 * Get the Sap factory for a particular configuration, based on its
	 * protocol. Factories are created on first use and cached.
	 * 
	 * @param nodesap_config
	 *            the configuration object.
	 * @return the Sap factory.
	 */
	public static ASapFactory getNodeSapFactory(NodeSapConfiguration nodesap_config)
	{
		// The lookup is keyed by protocol number, but generic factories are stored under their
		// class name, so protocol 100 never hits here and always goes to createGenericSapFactory.
		ASapFactory sap_factory = null;

		// Check whether the factory has been created previously for this
		// protocol.
		sap_factory = (ASapFactory) factory_cache.get(new Integer(nodesap_config.getProtocol()));
		if (sap_factory != null)
			return (sap_factory);

		// Not in the cache - create one.
		Object factory_key = new Integer(nodesap_config.getProtocol());
		switch (nodesap_config.getProtocol())
		{
			// Generic factories are cached by class name.
			case 100:
			{
				sap_factory = createGenericSapFactory(nodesap_config);
				// Keying by class name lets several generic setups naming the same class share one
				// factory instance.
				factory_key = sap_factory.getClass().getName();
				break;
			}

			// All of these protocol numbers share the raw TCP factory; each one still gets its own
			// cache entry under its own number.
			case 0:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			{
				sap_factory = new TcpRawSapFactory();
				break;
			}

			case 10:
			{
				sap_factory = new Apacs30SapFactory();
				break;
			}

			case 6:
			{
				sap_factory = new UdpSapFactory();
				break;
			}
		}

		// Ensure that we have a valid Sap factory.
		if (sap_factory == null)
			throw new XSoftwareFailure("Request for core Sap factory with unknown protocol (" + nodesap_config.getProtocol() + ")");

		// Cache the factory.
		factory_cache.put(factory_key, sap_factory);

		// Return the Sap factory.
		return (sap_factory);
	}

	/**
	 * Create the Generic sap factory. The setup data holds the factory class
	 * name before the first comma.
	 */
	private static ASapFactory createGenericSapFactory(NodeSapConfiguration nodesap_config)
	{
		// See if we have instantiated this factory before.
		int comma_idx = nodesap_config.getSetupData().indexOf(",");
		// If the setup data has no comma, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String factory_class_name = nodesap_config.getSetupData().substring(0, comma_idx);
		// A factory already created for this class name is reused, so its constructor runs at most
		// once per class name.
		ASapFactory sap_factory = (ASapFactory) factory_cache.get(factory_class_name);
		if (sap_factory != null)
			return (sap_factory);

		// Create the object.
		try
		{
			// The class is loaded through the thread's context class loader, so it must be visible
			// to that loader when the first Sap is created.
			Class factory_class =
				Thread.currentThread().getContextClassLoader().loadClass(factory_class_name);
			sap_factory = (ASapFactory) factory_class.newInstance();
		}
		catch (Exception ee)
		{
			// Any load, access or instantiation failure, including a class that is not an
			// ASapFactory, turns into one XSoftwareFailure that gives the class name; only the
			// cause text is kept, not the exception itself.
			throw new XSoftwareFailure("Custom Protocol SAP factory class ("
				+ factory_class_name
				+ ") could not be created: "
				+ ee.toString());
		}

		return (sap_factory);
	}
}
