package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.ValueProperty;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.ADatabaseInfoCollectionStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Data miner for Database Information.
 * 
 */
public class DatabaseSectionCollector extends ASectionCollector
{
    /**
     * The qualified names of the realtime, office and postcard databases.
     */
    public enum EDataSource
    {
        REALTIME, OFFICE, POSTCARD, BELVIDOR_OFFICE
    }

    /**
     * Built once when the class loads, so the realtime data source name is read from JdbcManager
     * only at that point.
     */
    private static final Map<EDataSource, String> MAP_DATA_SOURCES = initDataSourceMap();

    private static Map<EDataSource, String> initDataSourceMap()
    {
        Hashtable<EDataSource, String> data_sources = new Hashtable<EDataSource, String>();
        data_sources.put( EDataSource.REALTIME, JdbcManager.getRealtimeDataSourceName() );
        data_sources.put( EDataSource.POSTCARD, "postcard" );
        data_sources.put( EDataSource.OFFICE, "office" );
        data_sources.put( EDataSource.BELVIDOR_OFFICE, "belvidor_office" );
        return data_sources;
    }

    /**
     * The name of the Database Information section.
     */
    public static final String SECTION_DATABASE = "Database Information";

    /**
     * The name of the Database.Schema subsection.
     */
    public static final String SECTION_SCHEMAS = "Schemas";

    @Override
    protected ArrayList<ConfigOption> getConfigOptions()
    {
        ArrayList<ConfigOption> config_options = new ArrayList<ConfigOption>();
        config_options.add( GeneralSectionCollector.CFG_LEGACY_GENERAL_SECTION );
        return config_options;
    }

    /**
     * An error has occurred while attempting to retrieve the specified data source.
     * Create a corresponding property.
     *
     * @param error_name The property name.
     * @param error_message The property value.
     * @param info_entry_name The data source that the data miner could not retrieve.
     *
     * @return The error property.
     */
    protected Property createGeneralEntryErrorProperty( String error_name, String error_message, String info_entry_name )
    {
        // create the property to hold the information
        Property error = new Property( error_name, error_message, "There was an error retrieving the information for this entry (" + info_entry_name + ")."
                + "  Please see the Realtime Monitor or application event log which may contain information regarding the cause of the problem." );

        // Marked ERROR directly so the report shows the entry as an error without going through a
        // monitor's flags.
        error.putMetaData( "severity", ProactiveMonitoringFlag.ESeverity.ERROR );
        return error;
    }

    /**
     * Collects all Database Information, creates a section containing all retrieved
     * information, and returns this section. Should requested information not be
     * available for any reason, null is returned to indicate that this section will
     * be skipped.
     *
     * @see belvidor.realtime.apps.systeminfo.infocollection.collectors.ASectionCollector#collect()
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Section collect()
            throws XInfoCollection
    {
        // to hold general database information
        Section database_section = new Section( SECTION_DATABASE );

        try
        {
            ADatabaseInfoCollectionStrategy db_strategy = ADatabaseInfoCollectionStrategy.getStrategy( getConfig() );

            // handle the general database items
            if ( !getConfig().getBooleanOption( "LegacyGeneralSection" ) )
            {
                database_section.addSection( db_strategy.getDatabaseInformation() );
            }
        }
        catch ( Exception e )
        {
            // Other exceptions are wrapped so the event recorder always receives an
            // XInfoCollection.
            if ( !( e instanceof XInfoCollection ) )
                EventRecorder.recordEvent( new XInfoCollection( "An unexpected exception occurred", e ) );
            else
                EventRecorder.recordEvent( e );

            database_section.addProperty( createGeneralEntryErrorProperty( "Collection Error", "Could not collect Database Information.", SECTION_DATABASE ) );
            // The section itself is marked too, because the error property is added directly and
            // its severity is not passed up the tree.
            database_section.putMetaData( "severity", ProactiveMonitoringFlag.ESeverity.ERROR );
        }

        // to hold all the schema information
        Section databases_section = new Section( SECTION_SCHEMAS );

        // process each of the database data sources
        ArrayList<EDataSource> data_sources = (ArrayList<DatabaseSectionCollector.EDataSource>) determineAvailableDataSources();

        // A failure on one data source adds an error property and carries on, so the other schemas
        // are still reported.
        for ( EDataSource data_source : data_sources )
        {
            try
            {
                // create db strategy for this data source
                ADatabaseInfoCollectionStrategy strategy = ADatabaseInfoCollectionStrategy.getStrategy( getConfig(),
                        MAP_DATA_SOURCES.get( data_source ) );

                // section for new entry
                Section db_section = new Section( strategy.getDatabaseName() + "." + strategy.getSchema() );
                databases_section.addSection( db_section );

                // general schema properties
                for ( ValueProperty<String> property : strategy.getDBMSProperties() )
                {
                    db_section.addProperty( property );
                }

                // schema properties specific to platform
                for ( AInfoItem item : strategy.getPlatformSpecificInformation() )
                {
                    db_section.addChildItem( item );
                }

            }
            catch ( Exception e )
            {
                if ( !( e instanceof XInfoCollection ) )
                    EventRecorder.recordEvent( new XInfoCollection( "An unexpected exception occurred", e ) );
                else
                    EventRecorder.recordEvent( e );

                databases_section.addProperty( createGeneralEntryErrorProperty( "Missing Schema", "Could not collect schema information for the data source (" + data_source.name() + ")", "Schema" ) );
            }
        }

        // append schema section (if there is any content)
        if ( databases_section.numberOfChildItems() > 0 )
            database_section.addSection( databases_section );

        // only need to include section if there's some content
        if ( database_section.numberOfChildItems() > 0 )
            return database_section;

        // Null tells the caller to leave this section out of the report entirely.
        return null;
    }

    /**
     * Inspects the JNDI bindings to determine which databases (realtime, office,
     * postcard etc.) are available in the system.
     *
     * @return A list of available data sources.
     */
    @SuppressWarnings( "unchecked" )
    private static Collection<EDataSource> determineAvailableDataSources()
            throws XInfoCollection
    {
        ArrayList<EDataSource> sources = new ArrayList<EDataSource>();

        try
        {
            InitialContext ctx = new InitialContext( JdbcManager.getContextEnvironment() );
            NamingEnumeration<Binding> binding_list = ctx.listBindings( "" );

            // match each binding against the known data sources
            while ( binding_list.hasMoreElements() )
            {
                Binding when_found = binding_list.next();
                // Assumes every bound object is a realtime SDK JNDI binding; any other object type
                // throws ClassCastException, which is not caught here.
                String data_source_name = ( ( belvidor.realtime.sdk.xml.jndi.Binding ) when_found.getObject() ).getName();

                // A name that matches no known data source is ignored; a duplicate binding adds
                // the same source twice.
                for ( EDataSource ds : MAP_DATA_SOURCES.keySet() )
                {
                    if ( data_source_name.equals( MAP_DATA_SOURCES.get( ds ) ) )
                    {
                        sources.add( ds );
                    }
                }
            }
        }
        catch ( NamingException e )
        {
            throw new XInfoCollection( "Could not access binding information from JNDI", e );
        }

        // handle version specific office source
        if ( sources.contains( EDataSource.OFFICE ) && sources.contains( EDataSource.BELVIDOR_OFFICE ) )
        {
            // When both office names are bound, only OFFICE is kept, so the office schema is not
            // reported twice.
            sources.remove( EDataSource.BELVIDOR_OFFICE );
        }

        return sources;
    }

    /**
     * Find the corresponding enum for the identified data source.
     *
     * @param data_source_name the string name of the data source.
     * @return the equivalent enum data source.
     */
    public static EDataSource lookupDataSource( String data_source_name )
    {
        for ( EDataSource data_source : MAP_DATA_SOURCES.keySet() )
        {
            // Returns null when no known data source has the given name.
            if ( MAP_DATA_SOURCES.get( data_source ).equals( data_source_name ) )
                return data_source;
        }

        return null;
    }
}
