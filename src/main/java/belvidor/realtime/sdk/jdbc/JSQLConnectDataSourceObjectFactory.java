package belvidor.realtime.sdk.jdbc;

import com.jnetdirect.jsql.JSQLDataSource;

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
 * Object factory to reconstruct a data source from a {@link Reference}.  
 */
public final class JSQLConnectDataSourceObjectFactory implements ObjectFactory {
    
    // properties...
    private static Map<String, List<String>> propertyNameMap = null;
    
    // JNDI properties...
    public static final String JSQLCONNECT_DATASOURCE = JSQLDataSource.class.getName();
    
    private static final String PROPERTY_KEY_DESCRIPTION = "description";
    private static final String PROPERTY_KEY_SERVER_NAME = "serverName";
    private static final String PROPERTY_KEY_PORT_NUMBER = "portNumber";
    private static final String PROPERTY_KEY_DATABASE_NAME = "databaseName";
    private static final String PROPERTY_KEY_USERNAME = "userName";
    private static final String PROPERTY_KEY_PASSWORD = "password";
    

    /**
     * Recreates an object based on the given reference.
     * 
     * @param referenceObject the reference to recreate the object from.
     * @param name the name of the object.
     * @param context the context of the object.
     * @param environment the environment that the object was created using.
     * 
     * @throws Exception 
     * 
     * @return An object instance based upon the refernce.
     */
    public Object getObjectInstance(
        Object referenceObject, Name name, Context context, Hashtable environment)
        throws Exception {

        // A non-Reference argument throws ClassCastException here rather than returning null.
        Reference reference = (Reference)referenceObject;
        
        // Only references to JSQLDataSource are rebuilt. Any other class returns null, which lets
        // JNDI try other factories.
        if(reference.getClassName().equals(JSQLCONNECT_DATASOURCE)) {
            
            String description = getPropertyValue(PROPERTY_KEY_DESCRIPTION, reference);
            String serverName = getPropertyValue(PROPERTY_KEY_SERVER_NAME, reference);
            String portNumber = getPropertyValue(PROPERTY_KEY_PORT_NUMBER, reference);
            String databaseName = getPropertyValue(PROPERTY_KEY_DATABASE_NAME, reference);
            String userName = getPropertyValue(PROPERTY_KEY_USERNAME, reference);
            String password = getPropertyValue(PROPERTY_KEY_PASSWORD, reference);
            
            // A username selects the authenticated overload. Without one, the password is dropped
            // even if present.
            if(userName != null) {
                return DataSourceFactory.getJSQLConnectSQLServerDataSource(
                    description,
                    serverName,
                    Integer.parseInt(portNumber),
                    databaseName,
                    userName,
                    password);
            } 
            
            // no username/password
            return DataSourceFactory.getJSQLConnectSQLServerDataSource(
                description,
                serverName,
                Integer.parseInt(portNumber),
                databaseName);
        }
        
        return null;
    }
    
    
    /**
     * Gets the reference value identified by the given system-independent 
     * property name. There may be more than one reference property name 
     * per unique system-independent name.
     * 
     * @param propertyName System-independent property name.
     * @param reference The reference.
     * 
     * @return The value matching the identified SQLServer property.
     */
    private static String getPropertyValue(String propertyName, Reference reference) {
        
        // Every key passed here is in the map; an unknown key would make the loop below throw
        // NullPointerException.
        List<String> jSQLConnectPropertyNames =
            getPropertNameMap().get(propertyName);

        // Aliases are tried in list order, and entries that are absent or hold null are skipped.
        // Each key currently has one alias.
        for(String jSQLConnectPropertyName : jSQLConnectPropertyNames) {
            RefAddr refAddr = reference.get(jSQLConnectPropertyName);
            
            if(refAddr != null) {
                String value = (String)refAddr.getContent();
                if (value != null) {
                    return value; 
                }
            } 
        }
        
        return null;
    }
    
    
    /**
     * @return The map of system-idenpendent property names to JSQLConnect 
     *      specific property names.
     */
    private static synchronized Map<String, List<String>> getPropertNameMap() {
        
        // The map is built lazily on first use; the synchronized method keeps concurrent first
        // calls from building it twice.
        if(propertyNameMap == null) {
            
            propertyNameMap = new HashMap<String, List<String>>();

            propertyNameMap.put(
                PROPERTY_KEY_DESCRIPTION,
                Arrays.asList(new String[] {
                    "Description"}));
            
            propertyNameMap.put(
                PROPERTY_KEY_SERVER_NAME,
                Arrays.asList(new String[] {
                    "ServerName"}));
            
            propertyNameMap.put(
                PROPERTY_KEY_PORT_NUMBER,
                Arrays.asList(new String[] {
                    "PortNumber"}));
            
            propertyNameMap.put(
                PROPERTY_KEY_DATABASE_NAME,
                Arrays.asList(new String[] {
                    "DatabaseName"}));
            
            propertyNameMap.put(
                PROPERTY_KEY_USERNAME,
                Arrays.asList(new String[] {
                    "User"}));
            
            propertyNameMap.put(
                PROPERTY_KEY_PASSWORD,
                Arrays.asList(new String[] {
                    "Password"}));
        }
        
        return propertyNameMap;
    }
    
}
