package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.enums.EDatabasePlatform;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/*
 * Abstract strategy that provides hooks for implementation of abstract behaviour in subclasses.
 */
public abstract class ADatabaseInfoCollectionStrategy
{
	private SystemInfoConfig config = null;
	
	private String data_source_name = null;
	private String database_name = null;
	private String schema = null;	
	private String product_version = null;
	
	/**
	 * Meta data property names.
	 */
	public static final String PROPERTY_SERVER_VERSION = "DBMS Server Version";
	public static final String PROPERTY_PRODUCT_VERSION = "DBMS Product Version";
	public static final String PROPERTY_DATA_SOURCE = "Data Source Name";

	/**
	 * Class constructor.
	 */
	@SuppressWarnings("all")
	protected ADatabaseInfoCollectionStrategy(SystemInfoConfig systeminfo_config, String data_source_name)
		throws XInfoCollection
	{
		// Metadata is read once when the object is built, and the getters return those cached
		// values.
		this.config = systeminfo_config;
		this.data_source_name = data_source_name;

		Connection cn = null;
		try
		{
		try
		{
			cn = JdbcManager.getConnection(this.data_source_name);
			DatabaseMetaDataAdapter meta_adapter = new DatabaseMetaDataAdapter(cn.getMetaData());
			
			this.product_version = meta_adapter.getDatabaseProductVersion();
			this.database_name = meta_adapter.getCatalog();
			this.schema = meta_adapter.getCurrentSchema();
			
			// The commit ends the read-only work on the pooled connection before it is cleaned up.
			JdbcManager.commit(cn);
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}
		}
		catch (SQLException e)
		{
			// Only SQL errors are wrapped here; the connection is always released in the finally
			// block.
			throw new XInfoCollection("Exception reading data source meta data", e);	
		}
	}
	
	/**
	 * @return The name of the database source.
	 */
	public String getDataSourceName()
	{
		return this.data_source_name;
	}

	/**
	 * @return The name of the currently active database.
	 */
	public String getDatabaseName()
	{
		return this.database_name;
	}

	/**
	 * @return The default (active) schema.
	 */
	public String getSchema()
	{
		return this.schema;
	}

	/**
	 * @return The database product version.
	 */
	public String getProductVersion() 
	{
		return this.product_version;
	}

	/**
	 * @return Gets the SystemInfo configuration instance.
	 */
	public SystemInfoConfig getInfoConfig()
	{
		return this.config;
	}

	/**
	 * Gets a list of database meta data properties.
	 * 
	 * @return A list containing information about a Relational Database Management System.
	 */
	public List<ValueProperty<String>> getDBMSProperties()
	{
		// The order is fixed: server version, product version, then data source; null values show
		// as "<Undefined>".
		List<ValueProperty<String>> dbms_properties = new ArrayList<ValueProperty<String>>();
		
		ValueProperty.NullStringStringConverter string_converter = new ValueProperty.NullStringStringConverter();
		// Calls the abstract getServerVersion, so a subclass must be able to answer it once
		// construction is finished.
		dbms_properties.add(new ValueProperty<String>(PROPERTY_SERVER_VERSION, this.getServerVersion(), string_converter));
		dbms_properties.add(new ValueProperty<String>(PROPERTY_PRODUCT_VERSION, this.getProductVersion(), string_converter));
		dbms_properties.add(new ValueProperty<String>(PROPERTY_DATA_SOURCE, this.getDataSourceName(), string_converter));	
		
		return dbms_properties;
	}

	/**
	 * @return A list of any platform specific information.
	 */
	public List<AInfoItem> getPlatformSpecificInformation()
		throws XInfoCollection
	{
		// Returns an empty list by default; subclasses override it to add items.
		return new ArrayList<AInfoItem>();
	}
	
	/**
	 * @return The section aggregating all database related information.
	 */
	abstract public Section getDatabaseInformation()
		throws XInfoCollection;
	
	/**
	 * @return The server version of the Relational Database Management System.
	 */
	abstract public String getServerVersion();
	
	/**
	 * @return The ADatabaseInfoCollectionStrategy specific to the platform of the default data source.
	 */
	@SuppressWarnings("all")
	public static ADatabaseInfoCollectionStrategy getStrategy(SystemInfoConfig systeminfo_config)
		throws XInfoCollection
	{
		return ADatabaseInfoCollectionStrategy.getStrategy(systeminfo_config, JdbcManager.getDefaultDataSourceName());
	}
	
	/**
	 * @return The ADatabaseInfoCollectionStrategy specific to the platform of the specified data source.
	 */
	@SuppressWarnings("all")
	public static ADatabaseInfoCollectionStrategy getStrategy(SystemInfoConfig systeminfo_config, String data_source_name)
		throws XInfoCollection
	{
		ADatabaseInfoCollectionStrategy strategy = null;

		try
		{
			// The platform name has its slashes removed to match an enum constant. For example,
			// "DB2/400" becomes "DB2400"; a name with no matching constant makes valueOf throw
			// IllegalArgumentException, which is not caught here.
			String platform_string = JdbcManager.getDatabasePlatform(data_source_name).toString();
			EDatabasePlatform platform = EDatabasePlatform.valueOf(platform_string.replace("/", ""));
			switch(platform)
			{
				// Both DB2 variants share one strategy.
				case DB2LUW:
				case DB2400:
					strategy = new DB2InfoCollectionStrategy(systeminfo_config, data_source_name);
					break;
					
				case SQL_SERVER:
					strategy = new SQLServerInfoCollectionStrategy(systeminfo_config, data_source_name);
					break;
				default:
					throw new XInfoCollection("Unable to determine database platform");
			}
		}
		catch (SQLException e)
		{
			throw new XInfoCollection("SQL exception during database platform determination", e);
		}
		
		return strategy;
	}
}
