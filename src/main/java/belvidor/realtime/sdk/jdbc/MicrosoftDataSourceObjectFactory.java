/*
 * Builds a SQL Server data source for a JNDI lookup from a Reference whose class name is
 * SQLServerDataSource. getObjectInstance reads five string values from the reference through
 * getPropertyValue. getPropertyValue tries the address names listed for each logical key in a
 * static map, which getPropertNameMap builds on first use. The port is parsed to an int and the
 * encrypt flag to a boolean, and then all values go to DataSourceFactory; a reference to any other
 * class yields null. Other attributes on the resource, such as user, password or pool sizes, are
 * not read here.
 */
package belvidor.realtime.sdk.jdbc;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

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
 *
 * An <code>ObjectFactory</code> class that can be used for instantiating a JNDI 
 * bound data source on a Microsoft SQL Server.
 *
 * Tomcat:
 *      <Resource name="jdbc/monitor" auth="Container"
 *              type="com.microsoft.sqlserver.jdbc.SQLServerDataSource"
 *              factory="belvidor.realtime.sdk.jdbc.MicrosoftDataSourceObjectFactory"
 *              dataSourceDescription="monitor_desc"
 *              serverName="host.domain"
 *              portNumber="1433"
 *              databaseName="base24-mon"
 *              encrypt="true" 
 *              user="USER"
 *              password="PASSWORD"
 *              maxActive="200"
 *              maxTotal="500"
 *              maxIdle="100"
 *              maxWait="10000"
 *              removeAbandoned="true"
 *              removeAbandonedTimeout="60"
 *              logAbandoned="true"
 *              validationQuery="select 1"/>
 *
 */
public final class MicrosoftDataSourceObjectFactory implements ObjectFactory {
    
    /**
     * Maps each logical key to the reference address names tried in order; it stays null until the
     * first getPropertNameMap call fills it.
     */
    private static Map<String, List<String>> propertyNameMap = null;
    
    public static final String MICROSOFT_DATASOURCE = SQLServerDataSource.class.getName();
    
    /**
     * Logical keys, not address names: the map built in getPropertNameMap decides which address
     * each one reads.
     */
    private static final String PROPERTY_KEY_DESCRIPTION   = "description";
    private static final String PROPERTY_KEY_SERVER_NAME   = "serverName";
    private static final String PROPERTY_KEY_PORT_NUMBER   = "portNumber";
    private static final String PROPERTY_KEY_DATABASE_NAME = "databaseName";
    private static final String PROPERTY_KEY_ENCRYPT       = "encrypt";

    @Override
    public Object getObjectInstance(Object referenceObject, Name name, Context context, Hashtable environment) throws Exception {
        // The cast means a referenceObject that is not a Reference throws ClassCastException
        // instead of returning null.
        Reference reference;
        
        // Narrow down to a reference.
        reference = (Reference)referenceObject;
        
        // We're looking for a reference to a MICROSOFT_DATASOURCE
        if (reference.getClassName().equals(MICROSOFT_DATASOURCE)) {
            // A javax.sql.DataSource  of this type is what we're after. 
            String descriptionValue = getPropertyValue(PROPERTY_KEY_DESCRIPTION, reference);
            // Any of these values is null when no matching address holds content.
            String serverName       = getPropertyValue(PROPERTY_KEY_SERVER_NAME, reference);
            // portNumber must be present and numeric: Integer.parseInt below turns "1433" into
            // 1433, but for null or "14a3" it throws NumberFormatException out of this method.
            String portNumber       = getPropertyValue(PROPERTY_KEY_PORT_NUMBER, reference);
            String databaseName     = getPropertyValue(PROPERTY_KEY_DATABASE_NAME, reference);
            String encryptConnections = getPropertyValue(PROPERTY_KEY_ENCRYPT, reference);
            // A missing encrypt address leaves false; Boolean.parseBoolean is true only for "true"
            // in any letter case, so "TRUE" gives true and "yes" gives false.
            boolean encrypt = false;
            if (null!=encryptConnections) {
                encrypt = Boolean.parseBoolean(encryptConnections);
            }
            
            return DataSourceFactory.getMicrosoftSQLServerDataSource(descriptionValue,
                                                                     serverName,
                                                                     Integer.parseInt(portNumber),
                                                                     databaseName,
                                                                     encrypt);
        }
        
        // Not a reference to a Microsoft data source.
        return null;
    }
    
    /**
     * propertyName must be one of the PROPERTY_KEY constants, since any other key has no list in
     * the map and the loop would receive null.
     */
    private static String getPropertyValue(String propertyName, Reference reference) {
        // The property may be stored under any of several names; the first non-null value wins.
        List<String> microsoftPropertyNames = getPropertNameMap().get(propertyName);
        
        for (String microsoftPropertyName : microsoftPropertyNames) {
            RefAddr refAddr = reference.get(microsoftPropertyName);
            if (refAddr != null) {
                // The address content is cast to String, so a reference built with non-string
                // content throws ClassCastException here.
                String value = (String)refAddr.getContent();
                if (value != null) {
                    return value;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Synchronized so that concurrent first lookups fill the map only once and none of them reads
     * it half-built; each later call still takes the class lock.
     */
    private static synchronized Map<String, List<String>> getPropertNameMap() {
        if (propertyNameMap == null) {
            propertyNameMap = new HashMap<String, List<String>>();
            
            // Only the description key reads a differently named address, "dataSourceDescription",
            // which matches the attribute in the Tomcat example; each other key reads an address
            // of its own name.
            propertyNameMap.put(PROPERTY_KEY_DESCRIPTION, Arrays.asList(new String[] { "dataSourceDescription" }));
            propertyNameMap.put(PROPERTY_KEY_SERVER_NAME, Arrays.asList(new String[] { "serverName" }));
            propertyNameMap.put(PROPERTY_KEY_PORT_NUMBER, Arrays.asList(new String[] { "portNumber" }));
            propertyNameMap.put(PROPERTY_KEY_DATABASE_NAME, Arrays.asList(new String[] { "databaseName" }));
            propertyNameMap.put(PROPERTY_KEY_ENCRYPT, Arrays.asList(new String[] { "encrypt" }));
        }
        
        return propertyNameMap;
    }
}
