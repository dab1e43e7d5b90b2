package belvidor.realtime.sdk.jdbc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

/**
 * Object factory to reconstruct a data source from a {@link Reference}.
 * 
 */
public final class JtdsDataSourceObjectFactory implements ObjectFactory {

	// properties...
	private static Map<String, List<String>> propertyNameMap = null;

	// JNDI properties...
	public static final String JTDS_DATASOURCE = JtdsDataSource.class
			.getName();

	private static final String PROPERTY_KEY_DESCRIPTION = "description";
	private static final String PROPERTY_KEY_SERVER_NAME = "serverName";
	private static final String PROPERTY_KEY_PORT_NUMBER = "portNumber";
	private static final String PROPERTY_KEY_DATABASE_NAME = "databaseName";
	private static final String PROPERTY_KEY_USERNAME = "userName";
	private static final String PROPERTY_KEY_PASSWORD = "password";
	private static final String PROPERTY_KEY_MAC_ADDRESS = "macAddress";

	/**
	 * Recreates an object based on the given reference.
	 * 
	 * @param referenceObject
	 *            the reference to recreate the object from.
	 * @param name
	 *            the name of the object.
	 * @param context
	 *            the context of the object.
	 * @param environment
	 *            the environment that the object was created using.
	 * 
	 * @throws Exception
	 * 
	 * @return An object instance based upon the refernce.
	 */
	@Override
	public Object getObjectInstance(Object referenceObject, Name name,
			Context context, Hashtable environment) throws Exception {

		// A non-Reference argument throws ClassCastException.
		Reference reference = (Reference) referenceObject;

		// Only JtdsDataSource references are rebuilt; other classes return null.
		if (reference.getClassName().equals(JTDS_DATASOURCE)) {

			String description = getPropertyValue(PROPERTY_KEY_DESCRIPTION,
					reference);
			String serverName = getPropertyValue(PROPERTY_KEY_SERVER_NAME,
					reference);
			String portNumber = getPropertyValue(PROPERTY_KEY_PORT_NUMBER,
					reference);
			String databaseName = getPropertyValue(PROPERTY_KEY_DATABASE_NAME,
					reference);
			String userName = getPropertyValue(PROPERTY_KEY_USERNAME,
					reference);
			String password = getPropertyValue(PROPERTY_KEY_PASSWORD, reference);
			String macAddress = getPropertyValue(PROPERTY_KEY_MAC_ADDRESS,
					reference);

			// A username selects the authenticated overload; the MAC address is passed in both
			// cases.
			if (userName != null) {
				return DataSourceFactory.getJtdsSQLServerDataSource(
						description, serverName, Integer
								.parseInt(portNumber), databaseName, userName,
						password, macAddress);
			}

			// no username/password
			return DataSourceFactory.getJtdsSQLServerDataSource(description,
					serverName, Integer.parseInt(portNumber), databaseName,
					macAddress);
		}

		return null;
	}

	/**
	 * Gets the reference value identified by the given system-independent
	 * property name. There may be more than one reference property name per
	 * unique system-independent name.
	 * 
	 * @param propertyName
	 *            System-independent property name.
	 * @param reference
	 *            The reference.
	 * 
	 * @return The value matching the identified JTDS property.
	 */
	private static String getPropertyValue(String propertyName,
			Reference reference) {

		// Every key passed here is in the map; an unknown key would make the loop below throw
		// NullPointerException.
		List<String> jTDSPropertyNames = getPropertNameMap().get(propertyName);

		for (String jTDSPropertyName : jTDSPropertyNames) {
			RefAddr refAddr = reference.get(jTDSPropertyName);

			// The first alias present wins, even if its content is null; unlike the JSQLConnect
			// factory, it does not fall through to the next alias.
			if (refAddr != null) {
				return (String) refAddr.getContent();
			}
		}

		return null;
	}

	/**
	 * @return The map of system-idenpendent property names to JTDS specific
	 *         property names.
	 */
	private static synchronized Map<String, List<String>> getPropertNameMap() {

		if (propertyNameMap == null) {

			propertyNameMap = new HashMap<String, List<String>>();

			propertyNameMap.put(PROPERTY_KEY_DESCRIPTION, Arrays
					.asList(new String[] { "description" }));

			// Each key is tried first in its upper-case form and then with the "prop." prefix.
			propertyNameMap.put(PROPERTY_KEY_SERVER_NAME, Arrays
					.asList(new String[] { "SERVERNAME", "prop.servername" }));

			propertyNameMap.put(PROPERTY_KEY_PORT_NUMBER, Arrays
					.asList(new String[] { "PORTNUMBER", "prop.portnumber" }));

			propertyNameMap.put(PROPERTY_KEY_DATABASE_NAME, Arrays
					.asList(new String[] { "DATABASENAME",
							"prop.databasename" }));

			propertyNameMap.put(PROPERTY_KEY_USERNAME, Arrays
					.asList(new String[] { "USER", "prop.user" }));

			propertyNameMap.put(PROPERTY_KEY_PASSWORD, Arrays
					.asList(new String[] { "PASSWORD", "prop.password" }));

			propertyNameMap.put(PROPERTY_KEY_MAC_ADDRESS, Arrays
					.asList(new String[] { "MACADDRESS", "prop.macaddress" }));

		}

		return propertyNameMap;
	}

}
