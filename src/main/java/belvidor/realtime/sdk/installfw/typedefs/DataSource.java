package belvidor.realtime.sdk.installfw.typedefs;

import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;

/**
 * Holds the connection attributes of one data source; when this object is a reference, every
 * getter reads from the referred data source instead of its own fields.
 */
public class DataSource extends ADataType {
	private String								name								= null; 	
	private String								type								= null;
	private String								server								= null;
	private String								port								= null;
	private String								database							= null;
	private String								schema								= null;
	private String								username							= null;
	private String								password							= null;
	private String								security_mechanism					= null;
	private String								encryption_algorithm				= null;
	private javax.sql.DataSource 		datasource							= null;
	private boolean								encrypt_connections					= false;        
/**
 * Create a data source without a project
 */
public DataSource() {
}

/**
 * Create a data source belonging to the given project
 */
public DataSource(Project project) {
	super.setProject(project);		
}

/**
 * Get a connection from the custom DataSource object
 * @throws SQLException
 */
public Connection getConnection()
throws SQLException {
	return DataSourceHelper.getInstance(getProject()).constructConnection(this);
}

/**
 * Return the databases name
 */  
public String getDatabase() {
	if (isReference())
		return getReferenceObject().getDatabase();
	else {
		return replaceProperties(database);             
	}
}

/**
 * Return the datasource specified by the attributes, constructing it when needed
 */
public javax.sql.DataSource getDataSource() {
	if (isReference()) {
		return getReferenceObject().getDataSource();
	} else {      
		// The constructed data source is cached; every setter clears this cache so the next call
		// rebuilds it from the current attributes.
		if (datasource == null) {
			datasource = DataSourceHelper.getInstance(getProject()).constructDataSource(this);
		}
		return datasource;
	}
}

/**
 * Return the description of the data source, defaulting to the project name
 */  
@Override
public String getDescription() {
	// Falls back to the project name, then to an empty string, so this never returns null unless
	// the base class does; it assumes a project is set.
	String description = super.getDescription();
	if (description == null) {
		if (getProject().getName() != null) {
			description = getProject().getName();
		} else {
			description = "";
		}
	}
	return description;
}

/**
 * Return the encryption algorithm for the connection
 */    
public String getEncryptionAlgorithm() {
	if (isReference()) {
		return getReferenceObject().getEncryptionAlgorithm();
	} else {
		return replaceProperties(encryption_algorithm);
	}
}

/**
 * Return the descriptive name ascribed to the data source
 */  
public String getName() {
	if (isReference()) {
		return getReferenceObject().getName();
	} else {
		return replaceProperties(name);
	}
}

/**
 * Return the password for this data source
 */
public String getPassword() {
	if (isReference()) {
		return getReferenceObject().getPassword();
	} else {
		return replaceProperties(password);
	}        
}    

/**
 * Return the port at which the server can be connected to
 */ 
public String getPort() {
	if (isReference()) {
		return getReferenceObject().getPort();
	} else {
		return replaceProperties(port);
	}  
}

/**
 * Return the file extension for SQL files pertaining to this schema
 */
public String getScriptExtension() {
	// Only SQL Server and DB2 LUW have a script extension; a custom type or a null type fails
	// here, the null type with a NullPointerException.
	if (getType().equals(DataSourceType.SQLSERVER))
		return "tsql";
	else if (getType().equals(DataSourceType.DB2LUW))
		return "db2sql";                                
	else
		throw new InstallException(this, "No script extension available for datasource \"" + getName() + "\" with type \"" + getType() + "\".", 1);    
}

/**
 * Return the schema of this datasource
 */
public String getSchema() {
	if (isReference()) {
		return getReferenceObject().getSchema();
	} else {
		return replaceProperties(schema);
	}
}

/**
 * Return the security mechanism for the connection
 */    
public String getSecurityMechanism() {
	if (isReference()) {
		return getReferenceObject().getSecurityMechanism();
	} else {
		return replaceProperties(security_mechanism);
	}
}

/**
 * Return the server to which to connect
 */
public String getServer() {
	if (isReference()) {
		return getReferenceObject().getServer();
	} else {
		return replaceProperties(server);
	}
}

/**
 * Get a connection to the data source server
 */
public Connection getServerConnection() {        
	Connection cn = null;
	javax.sql.DataSource datasource = null;
	try {
		// A null type throws a NullPointerException here, which the SQLException handler below
		// does not catch.
		if (getType().equals(DataSourceType.SQLSERVER)) {
			// Connect to the server's master database rather than the configured database
			datasource = DataSourceHelper.getInstance(getProject()).constructDataSource(getType(), getDescription(), getServer(), Integer.parseInt(getPort()), "master", getSchema(), getUsername(), getPassword(), getSecurityMechanism(), getEncryptionAlgorithm(), getEncryptConnections());
			cn = DataSourceHelper.getInstance(getProject()).constructConnection(datasource, getType());
		} else if (getType().equals(DataSourceType.DB2LUW)) {
			// DB2 LUW connects with the configured data source itself, including its configured
			// database.
			cn = DataSourceHelper.getInstance(getProject()).constructConnection(this);
		} else {
			throw new InstallException("Unrecognised datasource platform type \"" + getType() + "\".", 1);
		} 
		return cn;
	} catch (SQLException e) {
		throw new InstallException(this, "Error occurred while performing a server connection to datasource \"" + getName() + "\".", 1, e);
	}           
}  

/**
 * Return the platform of the database to which to connect
 */
public String getType() {
	if (isReference()) {
		return getReferenceObject().getType();
	} else {
		return replaceProperties(type);
	}
}

/**
 * Return the username for this data source
 */    
public String getUsername() {
	if (isReference()) {
		return getReferenceObject().getUsername();
	} else {
		return replaceProperties(username);
	}
}

/**
 * Return whether the connection driver should encrypt its connections
 */   
public boolean getEncryptConnections() {
	if (isReference()) {
		return getReferenceObject().getEncryptConnections();
	} else {  
		// This flag is returned without property replacement, unlike the string attributes.
		return encrypt_connections; 
	}
}

/**
 * Return whether the connections will be established using trusted authentication
 */   
public boolean isTrustedAuthentication() {
	if (isReference()) {
		return getReferenceObject().isTrustedAuthentication();
	} else {   
		// Trusted authentication is inferred from the raw username field, before property
		// replacement, so a username of only a property placeholder still counts as not trusted.
		return (username == null);
	}
}

/**
 * Set the databases name
 */  
public void setDatabase(String database) {
	// Each setter drops the cached data source so a later getDataSource call rebuilds it with the
	// new value.
	datasource = null;    
	this.database = database;            
}

/**
 * Set the DataSource object directly
 */
public void setDataSource(javax.sql.DataSource datasource) {
	// For a reference the data source is set on the referred object as well as cached locally,
	// though getDataSource on a reference never reads the local cache.
	if (isReference())
		getReferenceObject().setDataSource(datasource);
	this.datasource = datasource;
}

/**
 * Set the descriptive name ascribed to the data source
 */  
public void setName(String name) {
	datasource = null;    
	this.name = name;
}

/**
 * Set the encryption algorithm for the connection
 */    
public void setEncryptionAlgorithm(String algorithm) {
	datasource = null;     
	encryption_algorithm = algorithm;
}

/**
 * Set whether the connection driver should encrypt its connections
 */   
public void setEncryptConnections(boolean encrypt_connections) {
	datasource = null;     
	this.encrypt_connections = encrypt_connections;
}

/**
 * Set the password for this data source
 */
public void setPassword(String password) {
	datasource = null;     
	this.password = password;
}

/**
 * Set the port at which the server can be connected to
 */ 
public void setPort(String port) {
	datasource = null;     
	this.port = port;
}

/**
 * Set the schema of this datasource
 */
public void setSchema(String schema) {
	datasource = null;     
	this.schema = schema;
}

/**
 * Set the security mechanism for the connection
 */    
public void setSecurityMechanism(String mechanism) {
	datasource = null;     
	security_mechanism = mechanism;
}

/**
 * Set the server to which to connect
 */
public void setServer(String server) {
	datasource = null;     
	this.server = server;
}

/**
 * Set the platform of the database to which to connect
 * @param type - the enumerated attribute whose value signifies the data source type
 */
public void setType(DataSourceType type) {
	datasource = null;     
	// Stores the enumerated value's string, so both setType overloads keep the same
	// representation.
	this.type = type.getValue();
}

/**
 * Set the platform of the database to which to connect
 */
public void setType(String type) {
	datasource = null;     
	this.type = type;
}

/**
 * set the username for this data source
 */    
public void setUsername(String username) {
	datasource = null;     
	this.username = username;
}

/**
 * Return the data source this object refers to, from which attributes are
 * obtained when this object is a reference.
 */    
protected DataSource getReferenceObject() {
	// The "datasource" string is passed with the expected class to the checked reference lookup.
	return (DataSource)super.getCheckedReferenceObject(DataSource.class, "datasource");
}

/**
 * The allowed type values; only SQLSERVER and DB2LUW are handled by the script and server
 * connection methods.
 */
public static class DataSourceType extends AEnumeratedAttribute {
	public static final String SQLSERVER = "sqlserver";
	public static final String DB2LUW = "db2luw";
	public static final String CUSTOM = "custom";

	@Override
	public String[] getValues() {
		return new String[]{CUSTOM, DB2LUW, SQLSERVER};
	}
}
}
