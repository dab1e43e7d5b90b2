package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * HSM service configuration, as read from the database
 *  
 */
public class HsmServiceConfig 
{
	/** The default short timeout, used when no short timeout is configured
	 * NB: for manual operations, we use {@link HsmServiceConfig#DEFAULT_MANUAL_TIMEOUT_VALUE_IN_MS} */
	public static final int DEFAULT_SHORT_TIMEOUT_VALUE_IN_MS = 2000; // default to 2 seconds
	
	/** 
	 * The default long timeout, used when no long timeout is configured
	 * NB: for manual operations, we use {@link HsmServiceConfig#DEFAULT_MANUAL_TIMEOUT_VALUE_IN_MS} */
	public static final int DEFAULT_LONG_TIMEOUT_VALUE_IN_MS = 5000; // default to 5 seconds
	
	/** 
	 *  The default manual timeout value - using 2 minutes. */
	public static final int DEFAULT_MANUAL_TIMEOUT_VALUE_IN_MS = 120 * 1000; // default manual timeout
	
	/**
	 * The default size of the suspend q used by the hsm service internally when working with the hsm devices.
	 */
	public static final int DEFAULT_SERVICE_QUEUE_MAX_SUSPEND_SIZE = 1000;  

	/**
	 * The number of milliseconds to wait on the suspend q before we re-try commands
	 */
	public static final int DEFAULT_SERVICE_QUEUE_TIMEOUT_VALUE_IN_MS = 2000; 

	/** 
	 * The default count of the number of request timeouts allowed per connection before the 
	 * connection is temporarily closed
	 */
	public static final int DEFAULT_MAX_REQ_TIMEOUTS_PER_CONNECTION = 3; 
		
	/** the type of HSM **/
	private HsmType type; 
	
	/** description of this HSM device **/
	private String description;
	
	/** the address of the HSM **/
	private String address;

	/** the port on which the HSM is listening **/
	private int port;
	
	/** the secure port on which the HSM is listening **/
	private Integer secure_port;

	/** the HSM specific parameters, which can follow IP and port when configuring an HSM **/
	private String parameters;

	/** is this hsm configuration the default **/
	private boolean is_default;
	
	/**
	 * Short, long and manual timeouts in milliseconds; a zero from the database is replaced by the
	 * matching default in the constructor.
	 */
	private int timeout_short;
	private int timeout_long;
	private int timeout_manual;
	
	/** the properties for the configuration **/
	private Map<String, String> hsm_properties;

	// name of the client used for the service
	public static final String _HSM_CLIENT_ = "_HSM_CLIENT_";
	
	/**
	 * private constructor, called by getDefaultHsmConfig
	 * @param type the type of the HSM 
	 * @param description description of the HSM
	 * @param address the address of the HSM 
	 * @param port the port of the HSM 
	 * @param secure_port the secure port of the HSM 
	 * @param parameters parameters of the HSM
	 * @param is_default is this the default?
	 * @param timeout_short the short timeout, 0 for the default
	 * @param timeout_long the long timeout, 0 for the default
	 * @param timeout_manual the manual timeout, 0 for the default
	 * @param hsm_properties HSM specific properties
	 */
	private HsmServiceConfig(HsmType type, String description, String address, int port, Integer secure_port, String parameters, boolean is_default, 
	                     int timeout_short, int timeout_long, int timeout_manual, Map<String, String> hsm_properties)
	{
		// record info for this hsm
		this.type = type;
		this.description = description;
		this.address = address;
		this.port = port;
		this.secure_port = secure_port;
		this.is_default = is_default;
		this.parameters = parameters;
		this.hsm_properties = hsm_properties;
		// Zero means not configured, e.g. 0 becomes 2000 ms; negative values are kept as given.
		this.timeout_short = (timeout_short == 0) ? DEFAULT_SHORT_TIMEOUT_VALUE_IN_MS : timeout_short;
		this.timeout_long = (timeout_long == 0) ? DEFAULT_LONG_TIMEOUT_VALUE_IN_MS : timeout_long;
		this.timeout_manual = (timeout_manual == 0) ? DEFAULT_MANUAL_TIMEOUT_VALUE_IN_MS : timeout_manual;
	}

	/**
	 * Retrieves the default HSM configuration from the database using basic JDBC.
	 * @return returns the default hsm configuration, or null if no row was returned
	 * @throws XCrypto if a db error occurs
	 * @throws XSoftwareFailure if no default HSM is configured
	 */
	public static HsmServiceConfig getDefaultHsmConfig() throws XCrypto
	{
		// create local vars
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		// retrieve the settings from the db
		String db_hsm_type = null;
		String db_description = null;
		String db_address = null;
		int db_port = 0;
		Integer db_secure_port = null;
		String db_parameters = null;
		int db_is_default = 0;
		int device_timeout_short = 0;
		int device_timeout_long = 0;
		int device_timeout_manual = 0;
 
		boolean default_hsm_returned = false;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call crypto_hsms_get_default}");
			// execute returns true only when the first result is a result set; false means the
			// procedure returned no rows set, which is reported as not configured below.
			default_hsm_returned = stmt.execute();

			if (default_hsm_returned)
			{
				rs = stmt.getResultSet();
				if (rs.next())
				{
					db_hsm_type = rs.getString(1);
					db_description = rs.getString(2);
					db_address = rs.getString(3);
					db_port = rs.getInt(4);
					db_parameters = rs.getString(5);
					db_is_default = rs.getInt(6);
					device_timeout_short = rs.getInt(7);
					device_timeout_long = rs.getInt(8);
					device_timeout_manual = rs.getInt(9);
					
					// The secure port is nullable; checking the string first keeps a null column
					// as null rather than getInt's 0.
					if(rs.getString(10) != null) 
					{
						db_secure_port = rs.getInt(10);
					}
				}
				else
				{
					// A result set with no rows returns null, unlike no result set at all, which
					// throws XSoftwareFailure.
					JdbcManager.commit(cn, stmt, rs);
					return null;
				}
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		catch (SQLException e)
		{
		    throw new XCryptoDatabaseFailure(e, "Retrieve the default HSM type.");
		}
		finally
		{
			try
			{
				// Cleanup runs on every path, including the early return and the database failure.
				JdbcManager.cleanup(cn, stmt, rs);
			}
			catch (SQLException e)
			{
				// in this case its safe to ignore this
				EventRecorder.recordEvent(e);
			}
		}

		// Checked after cleanup so the connection is released before throwing.
		if(default_hsm_returned == false)		
		{
			throw new XSoftwareFailure("Default HSM not configured.");
		}

		//if we get to here we have what we need
		HsmType type= HsmType.getFromValue(db_hsm_type);
		// Any non-zero database value counts as default.
		boolean is_default = (db_is_default == 0 ? false : true);

		return new HsmServiceConfig(
				type, db_description, db_address, db_port, db_secure_port, db_parameters, is_default, 
				device_timeout_short, device_timeout_long, device_timeout_manual, loadHSMProperties(type, db_description));
	}
	
	/**
	 * this method loads the enabled hsm specific properties from the db
	 * @param hsm_type the type of hsm
	 * @param hsm_description the description of the hsm to use 
	 * @return returns a Map of hsm properties as strings, or an empty Map if none
	 * @throws XCrypto if db errors occur
	 */
	static Map<String, String> loadHSMProperties(HsmType hsm_type, String hsm_description) throws XCrypto
	{
		// create hsm properties map
		Map<String, String> hsm_properties_map = new HashMap<String, String>();
		
		// create local vars
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// retrieve the settings from the db
		try
		{
			cn = JdbcManager.getDefaultConnection();
			// Only rows with enabled = 1 for this exact type and description are loaded.
			stmt = cn.prepareStatement("SELECT property, value FROM crypto_hsm_properties WHERE hsm_type= ? AND hsm_description = ? AND enabled = ?");
			stmt.setString(1, hsm_type.getValue());
			stmt.setString(2, hsm_description);
			stmt.setInt(3, 1);
			
			rs = stmt.executeQuery();

			// populate local map
			while(rs.next())
			{
				String property = rs.getString(1);
				String property_val = rs.getString(2);
				// A repeated property name keeps the last value read from the result set.
				hsm_properties_map.put(property, property_val);
			}

			// commit to db
			JdbcManager.commit(cn, stmt, rs);
		}
		catch (SQLException e)
		{
		    throw new XCryptoDatabaseFailure(e, "Retrieve the HSM properties.");
		}
		finally
		{
			try
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
			catch (SQLException e)
			{
				// in this case its safe to ignore this
				EventRecorder.recordEvent(e);
			}
		}
		
		return hsm_properties_map;
	}

	/**
	 * returns the hsm type
	 * @return returns the hsm type
	 */
	public HsmType getType()
	{
		return type;		
	}
	
	/**
	 * returns the description of the hsm
	 * @return returns the description of the hsm
	 */
	public String getDescription() 
	{
		return description;
	}

	/**
	 * returns the address of the hsm
	 * @return returns the address of the hsm
	 */
	public String getAddress()
	{
		return address;
	}
	
	/**
	 * returns the port of the hsm
	 * @return returns the port of the hsm
	 */
	public int getPort()
	{
		return port;
	}
	
	public Integer getSecurePort()
	{
		return secure_port;
	}

	/**
	 * returns the properties of the hsm
	 * @return returns the properties of the hsm
	 */
	public Map<String, String> getHsmProperties()
	{
		// The map is returned as held, not copied, so callers share it with this object.
		return hsm_properties;
	}

	/**
	 * returns the timeout to use when sending a request to the HSM for non manual operations (in milli-seconds)
	 * @return returns the timeout to use when sending a request to the HSM (in milli-seconds)
	 */
	int getShortTimeout()
	{
		return timeout_short;
	}
	
	/**
	 * returns the timeout to use when sending a request to the HSM for non manual operations (in milli-seconds)
	 * @return returns the timeout to use when sending a request to the HSM (in milli-seconds)
	 */
	int getLongTimeout()
	{
		return timeout_long;
	}
	
	/**
	 * returns a manual timeout to use when sending a request to the HSM for manual operations (UI) (in milli-seconds)
	 * @return returns the timeout to use when sending a request to the HSM (in milli-seconds)
	 */
	int getManualTimeout()
	{
		return timeout_manual;
	}
		
	int getDefaultTimeout() 
	{
		// Always the long default constant, whatever long timeout is configured.
		return DEFAULT_LONG_TIMEOUT_VALUE_IN_MS;
	}

	/**
	 * returns the hsm parameters
	 * @return returns the hsm parameters
	 */
    public String getParameters()
    {
        return parameters;
    }

    /**
	 * returns true if is the default
	 * @return true if is the default
	 */
    public boolean isDefault()
    {
        return is_default;
    }
}
