package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.DatabaseCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;

/**
 * Postcard section.
 *
 */
public class PostcardSectionCollector extends ASectionCollector
{

	private static final String APP_NAME = "PostCard";

	/*
	 * (non-Javadoc)
	 *
	* @see
	* belvidor.realtime.apps.systeminfo.infocollection.collectors.ASectionCollector
	* #collect()
	*/
	@Override
	public Section collect() throws XInfoCollection
	{
		Section postcard_section = null;

		// Checks the application registry rather than the database, so without PostCard no queries
		// are run and null is returned.
		if ( postcardInstalled() )
		{
			postcard_section = new Section( "Postcard Information" );
			// The order of these calls sets the order of the subsections in the report.
			postcard_section.addSection( getCustomClasses() );
			postcard_section.addSection( getIssuers() );
			postcard_section.addSection( getCardPrograms() );
			postcard_section.addSection( getCardCount() );
		}

		return postcard_section;
	}

	/**
	 * Checks if postcard is installed
	 *
	 * @return true if installed
	 */
	private boolean postcardInstalled()
	{
		ApplicationRegistry registry = Shell.getApplicationRegistry();
		Map<String, ApplicationRegistry.ApplicationDefn> applications = registry.getApplications();
		return applications.containsKey( APP_NAME );
	}

	/**
	 * Creates the Card Count section
	 *
	 * @return corresponding section with properties if present
	 * @throws XInfoCollection
	 */
	private Section getCardCount() throws XInfoCollection
	{
		// create the section
		Section cc_section = new Section( "Card Count" );
		DatabaseCollectionHelper helper = DatabaseCollectionHelper.getInstance();

		// execute the query
		List<Section> sections = helper.getPropertyBySectionStatistics(
				"issuer_name", "card_program",
				helper.getQuery( DatabaseCollectionHelper.EQuery.PC_CARD_COUNT, "postcard" ),
				"postcard" );

		// A placeholder property stops the section from appearing empty when no rows come back.
		if ( sections.isEmpty() )
		{
			cc_section.addProperty( new Property( "No issuers found", "" ) );
		}
		else
		{
			for ( Section s : sections )
			{
				cc_section.addSection( s );
			}
		}

		return cc_section;
	}

	/**
	 * Creates the card program section
	 *
	 * @return corresponding section with properties if present
	 * @throws XInfoCollection
	 */
	private Section getCardPrograms() throws XInfoCollection
	{
		// create the section
		Section cp_section = new Section( "Card Programs" );
		DatabaseCollectionHelper helper = DatabaseCollectionHelper.getInstance();

		// establish the values for the column to section by
		String[] section_columns =
		{ "card_program", "issuer_name" };

		// execute the query and extract results into the section
		List<Section> sections = helper.getSectionOnColumnForQuery(
				section_columns,
				helper.getQuery( DatabaseCollectionHelper.EQuery.PC_CARD_PROGRAMS, "postcard" ),
				"postcard" );

		if ( sections.isEmpty() )
		{
			cp_section.addProperty( new Property( "No card programs found", "" ) );
		}
		else
		{
			for ( Section s : sections )
			{
				cp_section.addSection( s );
			}
		}

		return cp_section;
	}

	/**
	 * Creates the Custom Classes section, if any
	 *
	 * @return corresponding section with properties if present
	 * @throws XInfoCollection
	 */
	private Section getCustomClasses() throws XInfoCollection
	{
		// create the section
		Section cc_section = new Section( "Custom Classes" );
		DatabaseCollectionHelper helper = DatabaseCollectionHelper.getInstance();

		// establish the values for the column to section by
		String[] section_columns =
		{ "unique_name" };

		// execute the query and extract results into the section
		List<Section> sections = helper.getSectionOnColumnForQuery(
				section_columns, "select * from pc_custom_classes",
				"postcard" );

		if ( sections.isEmpty() )
		{
			cc_section.addProperty( new Property( "No custom classes found", "" ) );
		}
		else
		{
			for ( Section section : sections )
			{
				cc_section.addSection( section );
			}
		}

		return cc_section;
	}

	/**
	 * Creates the Issuers section, if any
	 *
	 * @return corresponding section with properties if present
	 * @throws XInfoCollection
	 */
	private Section getIssuers() throws XInfoCollection
	{
		// create the section
		Section issuer_section = new Section( "Issuers" );
		DatabaseCollectionHelper helper =
				DatabaseCollectionHelper.getInstance();

		// establish the values for the column to section by
		String[] section_columns =
		{ "issuer_name" };

		// execute the query and extract results into the section
		List<Section> sections =
				helper.getSectionOnColumnForQuery( section_columns,
						"select * from pc_issuers", "postcard" );

		if ( sections.isEmpty() )
		{
			issuer_section.addProperty( new Property( "No issuers found", "" ) );
		}
		else
		{
			for ( Section section : sections )
			{
				issuer_section.addSection( section );
			}
		}

		return issuer_section;
	}

}
