package belvidor.realtime.sdk.jdbc;

import com.ibm.db2.jcc.DB2SimpleDataSource;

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

/**
 * Rebuilds a DB2 data source from a JNDI Reference whose class name is DB2SimpleDataSource; for
 * any other reference it returns null, which tells the naming manager this factory cannot create
 * the object.
 */
public final class DB2DataSourceObjectFactory implements ObjectFactory
{
	/**
	 *  Hash map of abstracted data source property name to a list (or
	 *  array) of DB2 db property names that may be equivalent (used for
	 *  mapping).
	 */
	private static Map<String, List<String>> propertyNameMap = null;
	
	public static final String DB2_SIMPLE_DATASOURCE = DB2SimpleDataSource.class.getName();


	// DB2 Property Names.
	// 
	private static final String PROPERTY_KEY_DESCRIPTION = "description";
	private static final String PROPERTY_KEY_SERVER_NAME = "serverName";
	private static final String PROPERTY_KEY_PORT_NUMBER = "portNumber";
	private static final String PROPERTY_KEY_DATABASE_NAME = "databaseName";
	private static final String PROPERTY_KEY_ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
	private static final String PROPERTY_KEY_SECURITY_MECHANISM = "securityMechanism";
	private static final String PROPERTY_KEY_USER = "user";
	private static final String PROPERTY_KEY_PASSWORD = "password";
	private static final String PROPERTY_KEY_SCHEMA = "currentSchema";

	/**
	* @see ObjectFactory#getObjectInstance(Object, Name, Context, Hashtable)
	*/
	public Object getObjectInstance(Object referenceObject, Name name, Context context, Hashtable environment) throws Exception
	{
		// A reference object that is not a Reference fails here with a ClassCastException.
		Reference reference = (Reference)referenceObject;

		if(reference.getClassName().equals(DB2_SIMPLE_DATASOURCE))
		{
			// Get the data source properties
			// 
			String description		= getPropertyValue(PROPERTY_KEY_DESCRIPTION, reference);
			String serverName		= getPropertyValue(PROPERTY_KEY_SERVER_NAME, reference);
			String databaseName		= getPropertyValue(PROPERTY_KEY_DATABASE_NAME, reference);
			// Every value comes back as a String or null. Port, security mechanism and encryption
			// algorithm are parsed below, so a missing or non-numeric entry throws
			// NumberFormatException; for example portNumber "50000" becomes the int 50000.
			String portNumber		= getPropertyValue(PROPERTY_KEY_PORT_NUMBER, reference);

			String encryptionAlgorithm		= getPropertyValue(PROPERTY_KEY_ENCRYPTION_ALGORITHM, reference);
			String securityMechanism		= getPropertyValue(PROPERTY_KEY_SECURITY_MECHANISM, reference);
			String user						= getPropertyValue(PROPERTY_KEY_USER, reference);
			String password					= getPropertyValue(PROPERTY_KEY_PASSWORD, reference);
			String schema					= getPropertyValue(PROPERTY_KEY_SCHEMA, reference);
			
			// Re-create the DB2 UDS
			//
			return DataSourceFactory.getDB2UniversalDataSource
			(
					description, serverName, Integer.parseInt(portNumber), 
					databaseName, schema, user, password, Short.valueOf(Short.parseShort(securityMechanism)),
					Short.valueOf(Short.parseShort(encryptionAlgorithm))
			);
		}
		else
		{
			return null;
		}
	}

	/**
	* Get the value of a database property that may have multiple property
	* names.
	* 
	* @param property_name - abstracted property name.
	* @param reference - <code>Reference</code> to get the property name from.
	* 
	* @return property value.
	*/
	private static String getPropertyValue(String property_name, Reference reference)
	{
		// The key must be one registered in getPropertNameMap; an unregistered key yields a null
		// list and the loop below throws a NullPointerException.
		List<String> db2_property_names = getPropertNameMap().get(property_name);

		// Names are tried in list order and the first one present in the reference wins. Each list
		// currently holds only its own key.
		for (String db2_property_name : db2_property_names)
		{
			RefAddr refAddr = reference.get(db2_property_name);

			if (refAddr != null)
			{
				// Assumes the address content is a String; any other content type throws a
				// ClassCastException.
				return (String)refAddr.getContent();
			}
		}
		
		// None of the names is present, so null goes back to the caller unchanged.
		return null;
	}

	/**
	 * Return a <tt>Map</tt> of abstracted JDBC property name to a list of
	 * database specific names that may be used.
	 * 
	 * @return <tt>Map</tt> of abstracted property name to a list of database
	 *         specific names.
	 */
	private static synchronized Map<String, List<String>> getPropertNameMap()
	{
		// Built lazily on first use. The method is synchronized so concurrent first calls cannot
		// each build and publish a separate map, and the map is never changed after it is filled.
		if (propertyNameMap == null)
		{
			propertyNameMap = new HashMap<String, List<String>>();

			propertyNameMap.put(PROPERTY_KEY_DESCRIPTION, 	Arrays.asList(new String[] { PROPERTY_KEY_DESCRIPTION }));
			propertyNameMap.put(PROPERTY_KEY_SERVER_NAME, 	Arrays.asList(new String[] { PROPERTY_KEY_SERVER_NAME }));
			propertyNameMap.put(PROPERTY_KEY_PORT_NUMBER, 	Arrays.asList(new String[] { PROPERTY_KEY_PORT_NUMBER }));
			propertyNameMap.put(PROPERTY_KEY_DATABASE_NAME, Arrays.asList(new String[] { PROPERTY_KEY_DATABASE_NAME }));
			
			propertyNameMap.put(PROPERTY_KEY_USER, 					Arrays.asList(new String[] { PROPERTY_KEY_USER }));
			propertyNameMap.put(PROPERTY_KEY_PASSWORD, 				Arrays.asList(new String[] { PROPERTY_KEY_PASSWORD }));
			propertyNameMap.put(PROPERTY_KEY_SCHEMA, 				Arrays.asList(new String[] { PROPERTY_KEY_SCHEMA }));
			propertyNameMap.put(PROPERTY_KEY_ENCRYPTION_ALGORITHM, 	Arrays.asList(new String[] { PROPERTY_KEY_ENCRYPTION_ALGORITHM }));
			propertyNameMap.put(PROPERTY_KEY_SECURITY_MECHANISM, 	Arrays.asList(new String[] { PROPERTY_KEY_SECURITY_MECHANISM }));
		}

		return propertyNameMap;
	}
}
