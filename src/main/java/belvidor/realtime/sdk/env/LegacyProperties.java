package belvidor.realtime.sdk.env;

import java.util.HashMap;

/**
 * Accessor for legacy properties and their alternative property names.
 * <P>
 * Define here the legacy properties and their alternatives. This ensures that when
 * attempting to set the (legacy) properties, you will always get the appropriate alternative.
 * For example, when a setter method is used to set the value of a property, say 
 * "v1_property" (an alternative to legacy property "legacy_property") through the use of 
 * a setter, we would like the latter property to be always set to avoid confusion.
 * <P>
 * To create a new list, simply define the properties and their alternatives in
 * registerRealtimeFrameworkLegacyProperties.
 *<P>
 */
public class LegacyProperties
{
	/**
	 * This holds legacy name to alternative name; a null value marks a legacy property with no
	 * alternative, so containsKey, not get, tells whether a name is registered.
	 */
	private static HashMap map;

	static
	{
		// The map must exist before the registration call below, because registration locks on it.
		map = new HashMap();

		registerRealtimeFrameworkLegacyProperties();
	}
	

	
	private LegacyProperties()
	{
	}

	/**
	 * Check for a legacy property.
	 * <P>
	 * @param	name	the property name
	 * @return	true if this is a legacy property
	 */
	public static boolean isRegistered(String name)
	{
		synchronized	(map)
		{
			// This returns true even when the registered alternative is null.
			return map.containsKey(name);
		}
	}

	/**
	 * Get the alternative property name.
	 * <P>
	 * @param	name	the property name
	 * @return	the alternative property name or null if no alternative 
	 * 				has been defined
	 */
	public static String getAlternative(String name)
	{
		synchronized	(map)
		{
			// A null result means either that the name is not registered or that it has no
			// alternative; use isRegistered to tell the two apart.
			return (String)map.get(name);
		}
	}

	/**
	 * Register a new legacy property.
	 * <P>
	 * @param	legacy_name	the legacy property name
	 * @param	alternative Can be <code>null</code> if the property has no alternative
	 *
	 * @exception	IllegalArgumentException	is thrown when attempting to register an 
	 * 		existing legacy property name.
	 */
	public static void registerProperty(String legacy_name, String alternative)
	{
		synchronized	(map)
		{
			// A name registered with a null alternative still counts as taken, so it cannot be
			// re-registered with an alternative later.
			if	(map.containsKey(legacy_name))
			{
				throw	(new IllegalArgumentException(legacy_name + " has a registered alternative: " + map.get(legacy_name)));
			}
			map.put(legacy_name, alternative);
		}
	}
	
	/**
	 * Register the Realtime Framework legacy properties and their replacements here. 
	 */
	private static void registerRealtimeFrameworkLegacyProperties()
	{
		// These use put directly, so they skip the duplicate check in registerProperty; a name
		// listed twice, such as the tcp num_active_threads entry, keeps its last value.
		synchronized	(map)
		{
			map.put("belvidor.jdbc.username", "belvidor.jdbc.default.username");
			map.put("belvidor.jdbc.password", "belvidor.jdbc.default.password");
			map.put("belvidor.jdbc.catalog", null);
			map.put("belvidor.jdbc.driver", null);
			map.put("belvidor.jdbc.url", null);
			map.put("belvidor.jdbc.enable_connection_pooling", null);
			map.put("belvidor.jdbc.max_connections", null);
			map.put("belvidor.jdbc.prepopulate_pool", null);
			map.put("belvidor.jdbc.refresh_interval", null);
			map.put("belvidor.dir", "belvidor.env.dir");
			map.put("belvidor.ipc.tcp.use_belvidor_driver",null);
			map.put("belvidor.comms.tcp.use_belvidor_driver",null);
			map.put("num_worker_threads",null);
			map.put("belvidor.realtime.sdk.ipc.post_tcp.num_worker_threads",null);
			map.put("belvidor.realtime.sdk.ipc.tcp.num_worker_threads",null);
			map.put("num_active_threads",null);
			map.put("belvidor.realtime.sdk.ipc.tcp.num_active_threads",null);
			map.put("belvidor.realtime.sdk.ipc.post_tcp.num_active_threads",null);
			map.put("belvidor.realtime.sdk.ipc.tcp.num_active_threads",null);
			map.put("belvidor.ipc.tcp.num_active_threads",null);
			map.put("belvidor.support.enable_tracing_at_startup", "belvidor.env.enable_tracing_at_startup");
			map.put("belvidor.max_pin_retries", null);
			map.put("belvidor.pin_retries_exceeded_rsp_code", null);

			// Two legacy names can share the same alternative; the mapping runs only from legacy
			// name to alternative.
			map.put("belvidor.limits_currency_code", "belvidor.tranmgr.acquirer_limits.currency_code");
			map.put("belvidor.tranmgr.limits_currency_code", "belvidor.tranmgr.acquirer_limits.currency_code");
			map.put("belvidor.realtime.sdk.crypto.atalla.max_message_size", null);
			
			map.put("belvidor.realtime.sdk.scope",null);
			map.put("belvidor.realtime.sdk.scope.application_name",null);
			map.put("belvidor.realtime.sdk.scope.max_client_queue_size",null);

			map.put("belvidor.crypto.dea1_key_class",null);
			map.put("belvidor.crypto.dea2_key_class",null);
			map.put("belvidor.crypto.keyspace_class",null);
			map.put("belvidor.crypto.rg7000.max_msg_length",null);
			map.put("belvidor.crypto.rg7000.max_msg_trailer_length",null);
			map.put("belvidor.crypto.rg7000.msg_header_length",null);
			map.put("belvidor.crypto.rg7000.zmk_length",null);

			map.put("belvidor.env.log_events_to_trace_file", null);
			map.put("belvidor.env.show_jdbc_driver_name", null);
			
		    map.put("belvidor.tranmgr.advise_declined_admin_requests", null);
			
			map.put("belvidor.version.revert_to_4_0_behaviour", null);
		}
	}
}
