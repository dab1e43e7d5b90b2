package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;
import java.util.Enumeration;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

/**
 * Abstract base class for the DriverStrategy pattern that encapsulates the 
 * differences between jdbc drivers. 
 * 
 */
public abstract class ADriverStrategy {

    /** Jdbc data source */
    protected DataSource datasource = null;

    /** Datasource description */
    protected String description = null;

    /** Database server name */
    protected String server = null;

    /** Database port number */
    protected String port = null;

    /** Database name */
    protected String database = null;
    
    /** Name of the default schema to use when accessing the database */ 
    protected String schema = null;

    /** Connection username */
    protected String username = null;

    /** Connection password */
    protected String password = null;

    /** Security mechanism */
    protected Short security_mechanism = null;

    /** Encryption algorithm */
    protected Short encryption_algorithm = null;

    /** Wheter or not to encrypt the connections to te database. */
    protected boolean encrypt_connections = false;

    /** Mac Address */
    protected String mac_address = null;

    /** Database platform */
    protected JdbcManager.DatabasePlatform platform = null;

    /**
     * Creates a new DriverStrategy object.
     *
     * @param datasource Jdbc DataSourcedata source
     *
     * @throws SQLException If unable to setup driver strategy
     */
    public ADriverStrategy(DataSource datasource) throws SQLException {
        // The field is assigned before populate() runs because subclass implementations read it
        // through getContent().
        this.datasource = datasource;
        try {
            // populate() is called from the constructor, so subclass field initializers have not
            // yet run when it executes; values it sets can be overwritten by those initializers
            // afterwards.
            populate();
        } catch (NamingException ne) {
            // NamingException is not an SQLException, so it is wrapped as the cause to keep the
            // constructor's declared exception type.
            throw (SQLException) new SQLException().initCause(ne);
        }
    }

    /**
     * Populates instance attributes based on Jdbc DataSource contents.
     *
     * <p>Must be implemented by derived subclass.</p>
     *
     * @throws NamingException If unable to lookup JNDI context
     */
    protected abstract void populate() throws NamingException;

    /**
     * Returns content of specified reference type.
     *
     * @param type_name Reference type
     *
     * @return Reference content string or null if unknown
     *
     * @throws NamingException If unable to lookup JNDI reference content
     */
    protected String getContent(String type_name) throws NamingException {
        Reference reference = null;
        // A Referenceable data source is asked for its Reference; one that is itself a Reference
        // is read directly. Anything else cannot be inspected.
        if (datasource instanceof Referenceable) {
            reference = ((Referenceable)datasource).getReference();
        } else if (datasource instanceof Reference) {
            reference = (Reference)datasource;
        } else {
            throw new NamingException("Unable to retrieve " +
                                      "contents of datasource ");
        }

        // Only the first address whose type matches is used; later duplicates of the same type are
        // ignored.
        Enumeration ref_addr_enum = reference.getAll();
        while(ref_addr_enum.hasMoreElements()) {
            RefAddr ref_addr = (RefAddr)ref_addr_enum.nextElement();
            // Type names are compared case-sensitively.
            if (ref_addr.getType().equals(type_name)) {
                // A matching address with null content yields null, the same result as no match at
                // all.
                return (ref_addr.getContent() == null ?
                        null : ref_addr.getContent().toString());
            }
        }
        // No address of the requested type exists.
        return null;
    }

    /**
     * Returns Jdbc DataSource.
     *
     * @return Data source
     */
    public DataSource getDataSource() {
        return datasource;
    }

    /**
     * Returns database description.
     *
     * @return Database description if configured, otherwise <code>null</code>
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns database name.
     *
     * <p>The database name is specified by implementing strategy.</p>
     *
     * @return Database name
     */
    public String getDatabase() {
        return database;
    }

    /**
     * Returns encryption_algorithm value.
     *
     * <p>The encryption algorithm to apply is specified by implementing
     * strategy.</p>
     *
     * @return Encryption algorithm
     */
    public Short getEncryptionAlgorithm() {
        return encryption_algorithm;
    }

    /**
     * Returns server name.
     *
     * <p>The server name is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manager server name.</p>
     *
     * @return Server name if configured or <code>null</code> if unknown
     */
    public String getServer() {
        return server;
    }

    /**
     * Returns server port value.
     *
     * <p>The server port is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manage server port.</p>
     *
     * @return Server port if configured or <code>null</code> if unknown
     */
    public String getPort() {
        return port;
    }

    /**
     * Returns default schema name.
     *
     * <p>The default schema is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manage the default schema.</p>
     *
     * @return Default schema name if configured or <code>null</code> if unknown
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Returns security mechanism value.
     *
     * <p>The security mechanism is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manage security mechanism.</p>
     *
     * @return Security mechanism if configured or null if unknown
     */
    public Short getSecurityMechanism() {
        return security_mechanism;
    }

    /**
     * Returns connection username
     *
     * @return Connection username or null if unknown
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns connection password
     *
     * @return Connection password or null if unknown
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns database platform
     *
     * @return Database platform
     */
    public JdbcManager.DatabasePlatform getPlatform() {
        return platform;
    }

    /**
     * Allow sub class to set application name.
     * @param name Application name
     * @throws NamingException If the subclass is unable to set the name
     */
    public void setApplicationName(String name) throws NamingException {
    	// Default to no-op
    }

    /**
     * Returns whether or not to encrypt the connections to the database.
     *
     * <p>The condition is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manage connection encryption.</p>
     *
     * @return <code>true</code> if connections to database should be encrypted,
     *         <code>false</code> otherwise
     */
    public boolean shouldEncryptConnections() {
        return encrypt_connections;
    }

    /**
     * Returns MAC address value.
     *
     * <p>The MAC address is specified by the implementing strategy.
     * Concrete subclass implementation is required if strategy must
     * manage MAC address</p>
     *
     * @return MAC address or <code>null</code> if unknown
     */
    public String getMACAddress() {
        return mac_address;
    }
}
