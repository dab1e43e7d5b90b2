/*
 * Collects diagnostic information about a Microsoft SQL Server database for a system information
 * report, turning query results and Windows registry values into Section and Property items. The
 * constructor derives the server release once from the product version string and stores it in
 * sql_server_version. That field later picks registry key paths and decides whether the
 * catalog-view queries in getOptions and getFileOptions run at all. getDatabaseInformation
 * assembles five sections from serverproperty calls, sp_configure, the ODBC driver registry key,
 * sp_helpdb with sp_spaceused, and dbcc sqlperf. getPlatformSpecificInformation adds option and
 * file sections for the configured database and for tempdb, dropping any that come back empty.
 * Each query opens its own connection through getConnection and releases it through
 * JdbcManager.cleanup, and most failures surface as XInfoCollection.
 */
package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.enums.ERealtimeAppInstallType;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.MappedValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.items.MegabyteValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.SQLUtility;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * Database information strategy for SQL Server. The release is recognised once at construction, so
 * an instance describes a single server for its whole life.
 */
public class SQLServerInfoCollectionStrategy
    extends ADatabaseInfoCollectionStrategy
{
    /**
     * Supported releases, each with an explicit rank that atLeast compares. Adding a release needs
     * a larger rank, a matching branch in the constructor and a case in the registry switch of
     * collectSQLServerProperties.
     */
    public enum EMSSQLVersion
    {
        // Note: Order matters
        SQL_SERVER_2000 (0),
        SQL_SERVER_2005 (1),
        SQL_SERVER_2008 (2),
        SQL_SERVER_2012 (3),
        SQL_SERVER_2014 (4),
        SQL_SERVER_2016 (5),;

        /**
         * Rank compared by atLeast. Every constant passes its own value to the constructor, so the
         * initial -1 never survives.
         */
        private int order = -1;

        private EMSSQLVersion ( int order )
        {
            this.order = order;
        }

        @Override
        public String toString()
        {
            // Splits the constant name on underscores and keeps the last piece, so SQL_SERVER_2008
            // renders as "Microsoft SQL Server 2008".
            String[] parts = super.toString( ).split( "_" );

            return "Microsoft SQL Server " + parts[ parts.length - 1 ];
        }

        /**
         * Reverses toString: "Microsoft SQL Server 2014" gives the last word "2014", which is
         * looked up as SQL_SERVER_2014. A year with no constant returns null rather than throwing.
         */
        public static EMSSQLVersion find ( String name_version_string )
        {
            // The last space-separated word is taken as the version year
            String[] parts = name_version_string.toString( ).split( " " );

            // String.split drops trailing empty strings, so only an all-space input produces no
            // parts. An empty input yields one empty part instead, which fails the valueOf lookup
            // below and also returns null.
            if ( parts.length == 0 )
            {
                return null;
            }

            try
            {
                // valueOf needs an exact match of the constant name, so a last word such as "2012"
                // matches while one carrying any extra suffix returns null.
                return EMSSQLVersion.valueOf( "SQL_SERVER_" + parts[ parts.length - 1 ] );
            }
            catch ( IllegalArgumentException iae )
            {
                return null;
            }
        }

        /**
         * Compares ranks, not declaration positions. For example, SQL_SERVER_2008 (rank 2) is at
         * least SQL_SERVER_2005 (rank 1), while SQL_SERVER_2000 (rank 0) is not.
         */
        public boolean atLeast ( EMSSQLVersion desired_version )
        {
            return order >= desired_version.order;
        }
    }

    /**
     * Selects which of the four file sections getFileOptions builds. Both data-file types share
     * the type=0 filter and both log types share type=1; only the database name and section title
     * differ.
     */
    private static enum EFileType
    {
        DB_FILE,
        LOG_FILE,
        TEMPDB_DB_FILE,
        TEMPDB_LOG_FILE
    }

    /**
     * File growth settings read from sys.database_files. Growth and max size are converted to
     * megabytes before they get here, except a percentage growth, which stays a percentage, and a
     * max size of -1, which means grow until the disk is full.
     */
    public static class GrowthPolicy
    {
        private int growth;
        private boolean is_percentage;
        private int max_size;

        public GrowthPolicy ( int growth, boolean is_percentage, int max_size )
        {
            this.growth = growth;
            this.is_percentage = is_percentage;
            this.max_size = max_size;
        }

        /**
         * A policy counts as fixed when either the growth or the maximum size is 0, whatever the
         * percentage flag says. A maximum of -1 is not fixed. GrowthPolicyStringConverter tests
         * this before anything else.
         */
        public boolean isFixed ( )
        {
            return getGrowth( ) == SETTING_GROWTH_FIXED || getMaxSize( ) == SETTING_MAX_SIZE_FIXED;
        }

        public int getGrowth ( )
        {
            return growth;
        }

        public boolean isPercentage ( )
        {
            return is_percentage;
        }

        public int getMaxSize ( )
        {
            return max_size;
        }
    }

    /**
     * Set only by the constructor, which throws on unrecognised versions, so it is never null once
     * an instance exists.
     */
    private EMSSQLVersion sql_server_version;

    /**
     * Titles of the sections and properties built by getPlatformSpecificInformation and its
     * helpers.
     */
    public static final String SECTION_OPTIONS = "Options";
    public static final String SECTION_DBFILE = "Database File";
    public static final String SECTION_LOGFILE = "Log File";
    public static final String SECTION_TEMPDB_DBFILE = "tempdb Database File";
    public static final String SECTION_TEMPDB_LOGFILE = "tempdb Log File";
    public static final String PROPERTY_COLLATION = "Collation";
    public static final String PROPERTY_AUTO_SHRINK = "Auto Shrink";
    public static final String PROPERTY_AUTO_CREATE_STATS = "Auto Create Statistics";
    public static final String PROPERTY_AUTO_UPDATE_STATS = "Auto Update Statistics";
    public static final String PROPERTY_AUTO_UPDATE_STATS_ASYNC = "Auto Update Statistics Asynchronously";
    public static final String PROPERTY_RECOVERY_MODEL = "Recovery Model";
    public static final String PROPERTY_FILE_PATH = "Full Path";
    public static final String PROPERTY_FILE_SIZE = "Current Size";
    public static final String PROPERTY_FILE_GROWTH_POLICY = "Growth Policy";
    public static final String PROPERTY_PAGE_VERIFY_OPTION = "Page Verify";

    /**
     * Numeric codes as SQL Server stores them in sys.databases and sys.database_files. getOptions
     * and GrowthPolicyStringConverter map them to display text.
     */
    public static final int SETTING_RECOVERY_MODEL_FULL = 1;
    public static final int SETTING_RECOVERY_MODEL_BULK = 2;
    public static final int SETTING_RECOVERY_MODEL_SIMPLE = 3;
    public static final int SETTING_GROWTH_FIXED = 0;
    public static final int SETTING_MAX_SIZE_FIXED = 0;
    public static final int SETTING_MAX_SIZE_DISK_FULL = -1;
    public static final int SETTING_PAGE_VERIFY_OPTION_NONE = 0;
    public static final int SETTING_PAGE_VERIFY_OPTION_TORN_PAGE_DETECTION = 1;
    public static final int SETTING_PAGE_VERIFY_OPTION_CHECKSUM = 2;

    /**
     * Derives the release from the major version at the start of the product version string. For
     * example, "09.00..." loses its leading zero and matches '9', giving SQL_SERVER_2005, while
     * "13.0..." gives SQL_SERVER_2016.
     */
    public SQLServerInfoCollectionStrategy ( SystemInfoConfig systeminfo_config, String data_source_name ) throws XInfoCollection
    {
        super( systeminfo_config, data_source_name );
        String database_version = getProductVersion( );

        // remove leading 0 if present
        if ( database_version.charAt( 0 ) == '0' )
        {
            // Stripping one leading zero lets zero-padded majors such as "08" and "09" reach the
            // single-character tests below.
            database_version = database_version.substring( 1 );
        }

        // Map the major version number to the SQL Server release
        if ( database_version.charAt( 0 ) == '8' )
        {
            sql_server_version = EMSSQLVersion.SQL_SERVER_2000;
        }
        else if ( database_version.charAt( 0 ) == '9' )
        {
            sql_server_version = EMSSQLVersion.SQL_SERVER_2005;
        }
        else if ( database_version.startsWith( "10" ) )
        {
            // startsWith compares two characters, so "10" through "13" cannot be confused with the
            // single-digit majors tested above.
            sql_server_version = EMSSQLVersion.SQL_SERVER_2008;
        }
        else if ( database_version.startsWith( "11" ) )
        {
            sql_server_version = EMSSQLVersion.SQL_SERVER_2012;
        }
        else if ( database_version.startsWith( "12" ) )
        {
            sql_server_version = EMSSQLVersion.SQL_SERVER_2014;
        }
        else if ( database_version.startsWith( "13" ) )
        {
            sql_server_version = EMSSQLVersion.SQL_SERVER_2016;
        }
        else
        {
            // Any major outside 8 to 13 ends here, so no instance exists for a release that the
            // registry switch and the enum cannot describe.
            throw new XInfoCollection( "Unsupported SQL Server Version " + database_version );

        }
    }

    /**
     * The five collectors run in a fixed order. None of their exceptions are caught here, so one
     * failing collector, such as a missing ODBC registry key, aborts the whole section.
     */
    @Override
    public Section getDatabaseInformation ( ) throws XInfoCollection
    {
        Section database_information_section = new Section( "SQL Server Database Information" );

        database_information_section.addSection( collectSQLServerProperties( ) );

        database_information_section.addSection( collectSQLServerSettings( ) );

        database_information_section.addSection( collectODBCSettings( ) );

        database_information_section.addSection( collectDBSizes( ) );

        database_information_section.addSection( collectLogSpaceUsage( ) );

        return database_information_section;
    }

    /**
     * Returns the display form of the stored release, for example "Microsoft SQL Server 2012".
     */
    @Override
    public String getServerVersion ( )
    {
        return sql_server_version.toString( );
    }

    /**
     * Builds up to five sections and keeps only the non-empty ones. On SQL Server 2000, getOptions
     * and getFileOptions add no properties, so the list comes back empty.
     */
    @Override
    public List<AInfoItem> getPlatformSpecificInformation ( ) throws XInfoCollection
    {
        ArrayList<AInfoItem> items = new ArrayList<AInfoItem>( );
        Section options_section = getOptions( );
        if ( options_section.numberOfChildItems( ) > 0 )
        {
            items.add( options_section );
        }

        // The first two file sections query the configured database through getDatabaseName; the
        // tempdb sections below pass the literal name instead.
        Section dbfile_section = getFileOptions( EFileType.DB_FILE, getDatabaseName( ) );
        if ( dbfile_section.numberOfChildItems( ) > 0 )
        {
            items.add( dbfile_section );
        }

        Section logfile_section = getFileOptions( EFileType.LOG_FILE, getDatabaseName( ) );
        if ( logfile_section.numberOfChildItems( ) > 0 )
        {
            items.add( logfile_section );
        }

        Section tempdb_dbfile_section = getFileOptions( EFileType.TEMPDB_DB_FILE, "tempdb" );
        if ( tempdb_dbfile_section.numberOfChildItems( ) > 0 )
        {
            items.add( tempdb_dbfile_section );
        }

        Section tempdb_logfile_section = getFileOptions( EFileType.TEMPDB_LOG_FILE, "tempdb" );
        if ( tempdb_logfile_section.numberOfChildItems( ) > 0 )
        {
            items.add( tempdb_logfile_section );
        }

        return items;
    }

    /**
     * Chooses between the two JdbcManager sources by comparing data source names. The caller owns
     * the returned connection and releases it through JdbcManager.cleanup.
     */
    private Connection getConnection ( ) throws SQLException
    {
        // Use the Realtime connection when the configured data source is the Realtime data source
        if ( getDataSourceName( ).equals( JdbcManager.getRealtimeDataSourceName( ) ) )
        {
            return JdbcManager.getRealtimeConnection( );
        }
        else
        {
            return JdbcManager.getConnection( getDataSourceName( ) );
        }
    }

    /**
     * One property per row of getLogSize, kept in the order the server returned the databases.
     */
    private Section collectLogSpaceUsage ( ) throws XInfoCollection
    {
        Section sql_server_log_space_section = new Section( "SQLServer Log Space Usage" );
        List<Property> properties = getLogSize( );
        for ( Property property : properties )
        {
            sql_server_log_space_section.addProperty( property );
        }

        return sql_server_log_space_section;
    }

    /**
     * One property per database listed by getDBSize, including those reported as "Unknown".
     */
    private Section collectDBSizes ( ) throws XInfoCollection
    {
        Section sql_server_db_size_section = new Section( "SQLServer Database Size" );

        List<Property> properties = getDBSize( );
        for ( Property property : properties )
        {
            sql_server_db_size_section.addProperty( property );
        }

        return sql_server_db_size_section;
    }

    /**
     * Reads DriverODBCVer from the ODBC driver's registry key. Unlike the registry reads in
     * collectSQLServerProperties, a RegistryException here is rethrown, which aborts
     * getDatabaseInformation.
     */
    private Section collectODBCSettings ( ) throws XInfoCollection
    {
        Section sql_server_odbc_settings = new Section( "ODBC Settings" );
        RegistryKey odbc_reg;
        try
        {
            odbc_reg = new RegistryKey( 2, "Software\\ODBC\\ODBCINST.INI\\SQL Server\\", 1 );
            String odbc_version = odbc_reg.getStringValue( "DriverODBCVer" );
            sql_server_odbc_settings.addProperty( new Property( "ODBC Version", odbc_version ) );
            odbc_reg.close( );
        }
        catch ( RegistryException reg_e )
        {
            throw new XInfoCollection( "Exception reading ODBC Version from registry", reg_e );
        }
        return sql_server_odbc_settings;
    }

    private Section collectSQLServerSettings ( ) throws XInfoCollection
    {
        Section sql_server_settings_section = new Section( "SQLServer Settings" );
        List<Property> properties = getDatabaseSettings( );

        for ( Property property : properties )
        {
            sql_server_settings_section.addProperty( property );
        }

        return sql_server_settings_section;
    }

    /**
     * Reads a fixed list of serverproperty values, each over its own connection. Then, only for
     * local installs, it reads authentication mode, SQL path and backup directory from the
     * registry; otherwise those three carry an explanatory message.
     */
    private Section collectSQLServerProperties ( ) throws XInfoCollection
    {
        Section sql_server_properties_section = new Section( "SQLServer Properties" );

        ERealtimeAppInstallType install_type = InfoCollectionHelper.getInstance( ).getRealtimeInstallationType( );
        boolean is_aux_server = install_type == ERealtimeAppInstallType.AUXILIARY_SERVER;
        boolean is_remote_db = ApplicationRegistry.EDatabaseServerType.REMOTE_SERVER == InfoCollectionHelper.getInstance( )
                .getRealtimeDatabaseServerType( );

        // When an install is both auxiliary and remote, the remote-database wording is used,
        // because only is_remote_db is tested.
        StringBuilder not_collected_msg = new StringBuilder( "This property is not collected on " );
        if ( is_remote_db )
        {
            not_collected_msg.append( "remote database" );
        }
        else
        {
            not_collected_msg.append( "auxiliary" );
        }
        not_collected_msg.append( " server installations of Realtime Framework." );

        // A null report name makes readServerProperty use the server property name as the label,
        // so "Collation" is reported under that same name.
        sql_server_properties_section.addProperty( readServerProperty( "ServerName", "Server Name" ) );
        sql_server_properties_section.addProperty( readServerProperty( "Edition", "Product Edition" ) );
        sql_server_properties_section.addProperty( readServerProperty( "EngineEdition", "Engine Edition" ) );
        sql_server_properties_section.addProperty( readServerProperty( "ProductVersion", "Product Version" ) );
        sql_server_properties_section.addProperty( readServerProperty( "ProductLevel", "Product Level" ) );
        sql_server_properties_section.addProperty( readServerProperty( "LicenseType", "License Type" ) );
        sql_server_properties_section.addProperty( readServerProperty( "NumLicenses", "Num Licenses" ) );
        sql_server_properties_section.addProperty( readServerProperty( "Collation", null ) );
        sql_server_properties_section.addProperty( readServerProperty( "IsClustered", null ) );
        sql_server_properties_section.addProperty( readServerProperty( "IsFullTextInstalled", null ) );
        sql_server_properties_section
                .addProperty( readServerProperty( "IsIntegratedSecurityOnly", "IsIntegratedSecurity" ) );
        sql_server_properties_section.addProperty( readServerProperty( "IsSingleUser", null ) );

        RegistryKey reg_key = null;
        String property_help = "Information read from the Software\\Microsoft\\MSSQLServer Registry key";
        // Stays 0 if the registry read fails, which the switch below maps to "Unknown".
        int login_mode = 0;
        String auth_mode = null;
        String sql_path = null;
        String sql_backup_path = null;

        if ( !is_aux_server && !is_remote_db )
        {
            // The key path depends on the release, and every enum constant has a case, so
            // key_location always receives a release-specific suffix.
            String key_location = "Software\\Microsoft\\";
            switch ( sql_server_version )
            {
                case SQL_SERVER_2000:
                    key_location += "MSSQLServer\\MSSQLServer\\";
                    break;
                case SQL_SERVER_2005:
                    key_location += "Microsoft SQL Server\\MSSQL.1\\MSSQLServer\\";
                    break;
                case SQL_SERVER_2008:
                    key_location += "Microsoft SQL Server\\MSSQL10.MSSQLSERVER\\MSSQLServer\\";
                    break;
                case SQL_SERVER_2012:
                    key_location += "Microsoft SQL Server\\MSSQL11.MSSQLSERVER\\MSSQLServer\\";
                    break;
                case SQL_SERVER_2014:
                    key_location += "Microsoft SQL Server\\MSSQL12.MSSQLSERVER\\MSSQLServer\\";
                    break;
                case SQL_SERVER_2016:
                    key_location += "Microsoft SQL Server\\MSSQL13.MSSQLSERVER\\MSSQLServer\\";
                    break;
            }
            try
            {
                // Registry failures are swallowed, leaving login_mode at 0 and the backup path
                // null, both shown as "Unknown" later. The finally block closes the key if opening
                // succeeded but a value read threw.
                reg_key = new RegistryKey( 2, key_location, 1 );
                login_mode = reg_key.getIntValue( "LoginMode" );
                sql_backup_path = reg_key.getStringValue( "BackupDirectory" );
                reg_key.close( );
            }
            catch ( RegistryException reg_e )
            {
                // ignore
            }
            finally
            {
                if ( reg_key != null )
                {
                    reg_key.close( );
                }
            }
            try
            {
                // SQLPath comes from the same setup key for every release, unlike the
                // release-specific key above.
                reg_key = new RegistryKey( 2, "Software\\Microsoft\\MSSQLServer\\Setup\\", 1 );
                sql_path = reg_key.getStringValue( "SQLPath" );
                reg_key.close( );
            }
            catch ( RegistryException reg_e )
            {
                // ignore
            }
            finally
            {
                if ( reg_key != null )
                {
                    reg_key.close( );
                }
            }
            // The registry value 1 maps to Windows-only authentication and 2 to mixed mode. Any
            // other value, including the default 0, maps to "Unknown".
            switch ( login_mode )
            {
                case 1:
                    auth_mode = "Windows NT Only";
                    break;
                case 2:
                    auth_mode = "SQL Server and Windows NT";
                    break;
                default:
                    auth_mode = "Unknown";
            }
        }
        else
        {

            // All three properties receive the same not-collected message, so they never reach the
            // null fallbacks below.
            sql_backup_path = not_collected_msg.toString( );
            sql_path = not_collected_msg.toString( );
            auth_mode = not_collected_msg.toString( );

        }

        // A null value, left by a failed registry read, is shown as "Unknown". All three
        // properties share the help text naming the registry key.
        sql_server_properties_section.addProperty( new Property( "Authentication", ( auth_mode != null ? auth_mode
                : "Unknown" ), property_help ) );
        sql_server_properties_section.addProperty( new Property( "SQL Path", ( sql_path != null ? sql_path : "Unknown" ),
                property_help ) );
        sql_server_properties_section.addProperty( new Property( "SQL Backup Directory", ( sql_backup_path != null ? sql_backup_path : "Unknown" ),
                property_help ) );

        return sql_server_properties_section;
    }

    /**
     * Builds one query over master.sys.databases for the configured database, only on 2005 or
     * later. On 2000 it returns an empty section, which getPlatformSpecificInformation then drops.
     */
    private Section getOptions ( ) throws XInfoCollection
    {
        Section options_section = new Section( SECTION_OPTIONS );

        // NB: Microsoft calls SQL Server 2000 MSSQL 8.0, hence we test if >= MSSQL 9
        Map<String, Object> results = null;
        if ( sql_server_version.atLeast( EMSSQLVersion.SQL_SERVER_2005 ) )
        {
            String[] columns = new String[]{"collation_name", "is_auto_shrink_on", "is_auto_create_stats_on",
                    "is_auto_update_stats_on", "is_auto_update_stats_async_on", "recovery_model",
                    "page_verify_option"};
            // Brackets each column and adds a comma after every column but the last, which is
            // appended separately so the list has no trailing comma.
            StringBuffer query_buffer = new StringBuffer( "SELECT " );
            for ( int i = 0; i < columns.length - 1; i++ )
            {
                query_buffer.append( "[" );
                query_buffer.append( columns[ i ] );
                query_buffer.append( "]," );
            }
            // Single quotes in the database name are doubled, so a'b becomes 'a''b' inside the
            // literal. The query selects the seven bracketed columns from master.sys.databases
            // with NOLOCK.
            query_buffer.append( "["
                    + columns[ columns.length - 1 ]
                    + "] FROM master.sys.databases WITH (NOLOCK) WHERE name='"
                    + getDatabaseName( ).replace( "'", "''" ) + "';" );
            // runQuery keys the first row's values by column name, so the get calls below use the
            // same strings as the columns array.
            results = runQuery( query_buffer.toString( ) );
        }

        // Shared Yes/No lookup; each of the four boolean properties receives these two entries
        // through putAll.
        Hashtable<Boolean, String> yes_no = new Hashtable<Boolean, String>( );
        yes_no.put( true, "Yes" );
        yes_no.put( false, "No" );

        // Do null pointer safe conversion of string properties.
        ValueProperty.NullStringStringConverter string_converter = new ValueProperty.NullStringStringConverter( );

        // NB: If we have obtained results, we are on MS SQL Server 2005 and later
        if ( results != null
                && sql_server_version.atLeast( EMSSQLVersion.SQL_SERVER_2005 ) )
        {
            options_section
                    .addProperty( new ValueProperty<String>( PROPERTY_COLLATION, (String)results.get( "collation_name" ),
                            string_converter,
                            "A collation encodes the rules governing the proper use of characters for either a language, such as Greek or Polish, or an alphabet, such as Latin1_General (the Latin alphabet used by western European languages)." ) );

            // The Boolean casts assume the driver returns the bit columns as Boolean objects; any
            // other type would throw ClassCastException.
            MappedValueProperty<Boolean> auto_shrink = new MappedValueProperty<Boolean>(
                    PROPERTY_AUTO_SHRINK, (Boolean)results.get( "is_auto_shrink_on" ),
                    "Whether the database files are available for periodic shrinking" );
            auto_shrink.putAll( yes_no );
            options_section.addProperty( auto_shrink );

            MappedValueProperty<Boolean> auto_create_stats = new MappedValueProperty<Boolean>(
                    PROPERTY_AUTO_CREATE_STATS,
                    (Boolean)results.get( "is_auto_create_stats_on" ),
                    "Whether the database automatically creates missing optimization statistics" );
            auto_create_stats.putAll( yes_no );
            options_section.addProperty( auto_create_stats );

            MappedValueProperty<Boolean> auto_update_stats = new MappedValueProperty<Boolean>(
                    PROPERTY_AUTO_UPDATE_STATS,
                    (Boolean)results.get( "is_auto_update_stats_on" ),
                    "Whether the database automatically updates out-of-date optimization statistics" );
            auto_update_stats.putAll( yes_no );
            options_section.addProperty( auto_update_stats );

            MappedValueProperty<Boolean> auto_update_stats_async = new MappedValueProperty<Boolean>(
                    PROPERTY_AUTO_UPDATE_STATS_ASYNC,
                    (Boolean) results.get( "is_auto_update_stats_async_on" ),
                    "When True, queries that initiate an automatic update of out-of-date statistics will not wait for the statistics to be updated before compiling. Subsequent queries will use the updated statistics when they are available;\nWhen False, queries that initiate an automatic update of out-of-date statistics, wait until the updated statistics can be used in the query optimization plan" );
            auto_update_stats_async.putAll( yes_no );
            options_section.addProperty( auto_update_stats_async );

            // The driver may return the value as a Short
            Object recovery_model_value = results.get( "recovery_model" );
            // A Short cannot be cast to Integer, so it is widened first. For example, a stored 3
            // arrives as Short 3, becomes Integer 3, and maps to "Simple".
            if ( recovery_model_value instanceof Short )
            {
                recovery_model_value = new Integer( ( (Short)recovery_model_value ).intValue( ) );
            }
            MappedValueProperty<Integer> recovery_model = new MappedValueProperty<Integer>(
                    PROPERTY_RECOVERY_MODEL, (Integer)recovery_model_value,
                    "Recovery model used when performing backup and recovery operations" );
            // Only codes 1 to 3 have display text registered on this property.
            recovery_model.put( SETTING_RECOVERY_MODEL_FULL, "Full" );
            recovery_model.put( SETTING_RECOVERY_MODEL_BULK, "Bulk Logged" );
            recovery_model.put( SETTING_RECOVERY_MODEL_SIMPLE, "Simple" );
            options_section.addProperty( recovery_model );

            // The driver may return the value as a Short
            Object page_verify_option_value = results.get( "page_verify_option" );
            if ( page_verify_option_value instanceof Short )
            {
                page_verify_option_value = new Integer( ( (Short)page_verify_option_value ).intValue( ) );
            }
            MappedValueProperty<Integer> page_verify_option = new MappedValueProperty<Integer>(
                    PROPERTY_PAGE_VERIFY_OPTION,
                    (Integer)page_verify_option_value,
                    "The page verify option is used to discover and report incomplete I/O transactions caused by disk I/O errors" );
            page_verify_option.put( SETTING_PAGE_VERIFY_OPTION_NONE, "None" );
            page_verify_option.put( SETTING_PAGE_VERIFY_OPTION_TORN_PAGE_DETECTION,
                    "Torn page detection" );
            page_verify_option.put( SETTING_PAGE_VERIFY_OPTION_CHECKSUM, "Checksum" );
            options_section.addProperty( page_verify_option );
        }

        return options_section;
    }

    /**
     * Gets the properties for a database or log file
     * 
     * @param file_type
     *            the file type
     * @param database_name
     *            the name of the database to query
     * @return a section containing the file options
     * @throws XInfoCollection
     */
    private Section getFileOptions ( EFileType file_type, String database_name ) throws XInfoCollection
    {
        // Picks the section title from the file type. The final else cannot be reached with the
        // four current enum values.
        Section file_section;
        if ( file_type == EFileType.DB_FILE )
        {
            file_section = new Section( SECTION_DBFILE );
        }
        else if ( file_type == EFileType.LOG_FILE )
        {
            file_section = new Section( SECTION_LOGFILE );
        }
        else if ( file_type == EFileType.TEMPDB_DB_FILE )
        {
            file_section = new Section( SECTION_TEMPDB_DBFILE );
        }
        else if ( file_type == EFileType.TEMPDB_LOG_FILE )
        {
            file_section = new Section( SECTION_TEMPDB_LOGFILE );
        }
        else
        {
            throw new XInfoCollection( "Unsupported file type: '" + file_type.toString( ) + "'" );
        }

        String where_clause;
        Map<String, Object> results = null;

        // NB: Microsoft calls SQL Server 2000 MSSQL 8.0, hence we test if >= MSSQL 9
        if ( sql_server_version.atLeast( EMSSQLVersion.SQL_SERVER_2005 ) )
        {
            // size, max_size and growth come back in 8 KB pages and are converted to megabytes
            // below.
            String[] columns = new String[]{"physical_name", "size", "max_size", "is_percent_growth", "growth"};
            switch ( file_type )
            {
                case DB_FILE:
                case TEMPDB_DB_FILE:
                    where_clause = " WHERE [type]=0"; // 0 is a database file
                    break;
                case LOG_FILE:
                case TEMPDB_LOG_FILE:
                    where_clause = " WHERE [type]=1"; // 1 is a log file
                    break;
                default:
                    throw new XInfoCollection( "Unsupported file type: '" + file_type.toString( ) + "'" );
            }
            StringBuffer query_buffer = new StringBuffer( "SELECT " );
            for ( int i = 0; i < columns.length - 1; i++ )
            {
                query_buffer.append( "[" );
                query_buffer.append( columns[ i ] );
                query_buffer.append( "]," );
            }
            // For tempdb data files this builds: SELECT
            // [physical_name],[size],[max_size],[is_percent_growth],[growth] FROM
            // tempdb.sys.database_files WITH (NOLOCK)  WHERE [type]=0; with two spaces because
            // where_clause begins with one. runQuery reads only the first row, so with several
            // matching files just one is reported.
            query_buffer.append( "["
                    + columns[ columns.length - 1 ]
                    + "] FROM "
                    + database_name
                    + ".sys.database_files WITH (NOLOCK) " + where_clause + ";" );

            results = runQuery( query_buffer.toString( ) );
        }

        // NB: If we have obtained results, we are on MS SQL Server 2005 and later
        if ( sql_server_version.atLeast( EMSSQLVersion.SQL_SERVER_2005 ) )
        {
            // results is always set when this test passes, because the same test guarded the query
            // and runQuery either returns a map or throws.
            file_section.addProperty( new ValueProperty<String>( PROPERTY_FILE_PATH, (String)results.get( "physical_name" ),
                    new ValueProperty.NullStringStringConverter( ) ) );

            // SQL shows size in pages = 8K, convert result to MB
            file_section.addProperty( new MegabyteValueProperty( PROPERTY_FILE_SIZE,
                    ( (Integer)results.get( "size" ) ).intValue( ) / 128, "Provisioned file size." ) );

            // compose the growth policy property
            Integer max_size = (Integer)results.get( "max_size" );
            // -1 means unrestricted and is kept as is. Other values divide by 128 with integer
            // division: 262144 pages becomes 2048 MB, while a positive maximum under 128 pages
            // becomes 0, which GrowthPolicy.isFixed treats as fixed.
            if ( max_size.intValue( ) >= 0 )
            {
                max_size = max_size.intValue( ) / 128;
            }
            // Growth is divided by 128 only when it is given in pages; a percentage is kept as is.
            // With a page growth, 1280 pages gives 10 MB.
            boolean is_percent_growth = ( (Boolean)results.get( "is_percent_growth" ) ).booleanValue( );
            int growth = ( (Integer)results.get( "growth" ) ).intValue( );
            // A growth of 0 pages stays 0 and marks the policy fixed. A percentage growth of 10 is
            // passed through unchanged as 10.
            GrowthPolicy growth_policy = new GrowthPolicy( is_percent_growth ? growth : growth / 128, // growth
                    is_percent_growth, // is_percent_growth
                    max_size ); // max_size

            // Rendering is left to the converter; for example, 10 percent growth with a maximum of
            // -1 reads "increments of 10% of current size, unrestricted".
            file_section.addProperty( new ValueProperty<GrowthPolicy>( PROPERTY_FILE_GROWTH_POLICY, growth_policy,
                    new GrowthPolicyStringConverter( ),
                    "File size growth policy used when the file's data usage approaches the provisioned file size." ) );
        }

        return file_section;
    }

    /**
     * Executes a query
     * 
     * @param query
     *            the query to execute
     * @return a list of name-value pairs where the columns have been resolved
     *         against the values in the first (and only) row
     * @throws XInfoCollection
     */
    private Map<String, Object> runQuery ( String query ) throws XInfoCollection
    {
        // Returns the first row as a map from column name to value. Any rows after the first are
        // ignored.
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Hashtable<String, Object> results = new Hashtable<String, Object>( );
        try
        {
            // getConnection sits inside the outer try, so a failure to connect is also wrapped
            // with the query text; the inner finally is not entered in that case.
            cn = getConnection( );

            try
            {
                stmt = cn.createStatement( );
                rs = stmt.executeQuery( query );
                ResultSetMetaData rsmd = rs.getMetaData( );

                int num_columns = rsmd.getColumnCount( );

                // Only one row is expected; move to it.
                rs.next( );

                // Columns are indexed from 1.
                for ( int i = 1; i <= num_columns; i++ )
                {
                    String column_name = rsmd.getColumnName( i );
                    results.put( column_name, rs.getObject( i ) );
                }
                // Commit runs before cleanup. The finally block releases the connection, statement
                // and result set whether the commit succeeds or throws.
                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }
            // Values were copied out with getObject before cleanup closed the result set, so the
            // map stays usable after the connection is released.
            return results;
        }
        catch ( SQLException se )
        {
            throw new XInfoCollection( "Failed to query SQL Server, query was:\n" + query, se );
        }
    }

    /**
     * ServerProperty reader
     * 
     */
    protected Property readServerProperty ( String db_property_name, String report_property_name ) throws XInfoCollection
    {
        // The label falls back to the server property name when no report name is given. The help
        // text marks the value as coming from serverproperty.
        Property property = null;
        String property_value = null;
        String property_name = ( report_property_name == null ) ? db_property_name
                : report_property_name;
        String property_help = "Information read using the Microsoft SQL Server serverproperty method";
        try
        {
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {
                cn = getConnection( );
                stmt = cn.createStatement( );
                // The server property name is placed inside a quoted SQL literal, for example
                // serverproperty('Edition'), and the result is converted to nvarchar(128) so it
                // can be read as a string.
                rs = stmt
                        .executeQuery( "select convert(nvarchar(128), serverproperty('" + db_property_name + "'))" );
                rs.next( );
                property_value = rs.getString( 1 );

                // serverproperty returns NULL for names it does not recognise or that do not
                // apply, and that is reported as "Unknown".
                if ( property_value == null )
                {
                    property_value = "Unknown";
                }

                property = new Property( property_name, property_value, property_help );

                JdbcManager.commit( cn, stmt, rs );

            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }

            return property;
        }
        catch ( Exception e )
        {
            // Every exception, including runtime ones, is wrapped, so a single failed property
            // aborts collectSQLServerProperties.
            throw new XInfoCollection( "Exception while reading SQL Server properties", e );
        }
    }

    /**
     * Turns each sp_configure row into a property. Column 1 is the option name and column 5 is its
     * running value.
     */
    protected List<Property> getDatabaseSettings ( ) throws XInfoCollection
    {
        List<Property> info = new java.util.ArrayList<Property>( );
        String property_help = "Information read using the Microsoft SQL Server sp_configure method";
        try
        {
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {

                cn = getConnection( );
                stmt = cn.createStatement( );
                rs = stmt.executeQuery( "exec sp_configure" );

                // A null result set or an empty one simply produces an empty list.
                while ( rs != null && rs.next( ) )
                {
                    String property_name = rs.getString( 1 );
                    String property_value = rs.getString( 5 );
                    Property property = new Property( property_name, property_value, property_help );
                    info.add( property );
                }

                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }

            return info;
        }
        catch ( Exception e )
        {
            throw new XInfoCollection( "Exception getting database settings with sp_configure", e );
        }
    }

    /**
     * Works in two phases. It first lists every database name with sp_helpdb and releases that
     * connection, then runs sp_spaceused on a fresh connection per database.
     */
    protected List<Property> getDBSize ( ) throws XInfoCollection
    {
        List<Property> info = new java.util.ArrayList<Property>( );

        List<String> db_names = new java.util.ArrayList<String>( );
        String property_help = "Information read using the Microsoft SQL Server sp_helpdb method";

        try
        {
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {

                cn = getConnection( );
                stmt = cn.createStatement( );
                rs = stmt.executeQuery( "exec sp_helpdb" );

                while ( rs.next( ) )
                {
                    String db = rs.getString( 1 );
                    db_names.add( db );
                }

                JdbcManager.commit( cn, stmt, rs );

            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }

            for ( String db_name : db_names )
            {
                // Only query the size of databases whose names are valid identifiers; others are reported as unknown
                boolean is_identifier_valid = SQLUtility.validateIdentifier( JdbcManager.DatabasePlatform.SQL_SERVER, db_name );
                if ( is_identifier_valid )
                {
                    try
                    {

                        cn = getConnection( );
                        // Resetting rs and stmt before reuse ensures that if createStatement
                        // throws, cleanup does not close objects left over from the sp_helpdb call
                        // or an earlier iteration.
                        rs = null;
                        stmt = null;
                        stmt = cn.createStatement( );
                        rs = stmt.executeQuery( "exec " + db_name + ".dbo.sp_spaceused" );
                        if ( rs.next( ) )
                        {
                            String property_name = db_name;
                            // Columns 2 and 3 of sp_spaceused's first result set hold the database
                            // size and unallocated space, for example "120.50 MB (12.30 MB
                            // unallocated)". A database with no row adds no property.
                            String property_value = rs.getString( 2 ) + " (" + rs.getString( 3 ) + " unallocated)";
                            info.add( new Property( property_name, property_value, property_help ) );
                        }
                        JdbcManager.commit( cn, stmt, rs );
                    }
                    finally
                    {
                        // An exception in any iteration reaches the outer catch, so one failing
                        // database aborts the whole size list.
                        JdbcManager.cleanup( cn, stmt, rs );
                    }
                }
                else
                {
                    info.add( new Property( db_name, "Unknown", property_help ) );
                }
            }

            return info;
        }
        catch ( Exception e )
        {
            throw new XInfoCollection( "Exception while fetching database sizes", e );
        }
    }

    /**
     * Each row of dbcc sqlperf(logspace) gives a database name, log size in megabytes and percent
     * used. For example, 2.5 and 40 become "2.5 MB  (40% used)", with two spaces before the
     * parenthesis.
     */
    protected List<Property> getLogSize ( ) throws XInfoCollection
    {
        List<Property> info = new java.util.ArrayList<Property>( );

        String property_help = "Information read using the Microsoft SQL Server dbcc sqlperf(logspace) method";
        try
        {
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;

            try
            {

                cn = getConnection( );
                stmt = cn.createStatement( );
                rs = stmt.executeQuery( "dbcc sqlperf(logspace)" );

                while ( rs.next( ) )
                {
                    String property_name = rs.getString( 1 );
                    String property_value = rs.getString( 2 ) + " MB  (" + rs.getString( 3 ) + "% used)";
                    info.add( new Property( property_name, property_value, property_help ) );
                }

                JdbcManager.commit( cn, stmt, rs );
            }
            finally
            {
                JdbcManager.cleanup( cn, stmt, rs );
            }

            return info;
        }
        catch ( Exception e )
        {
            throw new XInfoCollection( "Exception reading SQL Server log space sizes", e );
        }
    }


    /**
     * This class implements the IStringConverter interface and is used to e.g. convert 
     * values for display in reporting
     */
    private static class GrowthPolicyStringConverter implements ValueProperty.IStringConverter<GrowthPolicy>
    {
        /**
         * One megabyte formatter is shared by the growth step and the maximum size.
         */
        private MegabyteValueProperty.MegabyteStringConverter mb_converter = new MegabyteValueProperty.MegabyteStringConverter( );

        /**
         * Because the fixed test comes first, a zero growth or a zero maximum yields the fixed
         * text whatever the other fields hold. Otherwise a 64 MB step with a 1024 MB maximum reads
         * "increments of " followed by the formatted 64, then ", up to " and the formatted 1024.
         */
        @Override
        public String convert ( GrowthPolicy policy )
        {
            String value;
            if ( policy.isFixed( ) )
            {
                value = "Fixed size (file will not grow)";
            }
            else
            {
                value = "increments of ";
                if ( policy.isPercentage( ) )
                {
                    value += String.valueOf( policy.getGrowth( ) ) + "% of current size";
                }
                else
                {
                    value += mb_converter.convert( Integer.valueOf( policy.getGrowth( ) ) );
                }
                // Only -1 counts as unrestricted; any other maximum that reaches this point is
                // printed as an upper limit.
                if ( policy.getMaxSize( ) == SETTING_MAX_SIZE_DISK_FULL )
                {
                    value += ", unrestricted";
                }
                else
                {
                    value += ", up to " + mb_converter.convert( Integer.valueOf( policy.getMaxSize( ) ) );
                }
            }
            return value;
        }
    }
}
