/*
 * Removes old rows from the at_log table by handing that table, its date_time column and the
 * command-line retention period and unit to a Purger. Both switches are mandatory. Argument errors
 * are recorded, print usage and exit with status 1; purge failures are recorded and exit with
 * status 2.
 */
package belvidor.realtime.apps.utils;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.purge.ERetentionUnit;
import belvidor.realtime.sdk.purge.Purger;
import belvidor.realtime.sdk.purge.XPurgeException;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * Purges records from the Audit Trail table that are older than the retention
 * period given on the command line.
 */
public class PurgeAuditTrail
{
	public static void main( String[] args )
	{
		try
		{
			CommandLineArgs cmdline_args = new CommandLineArgs( args );
			// Presence is checked first, so a missing switch reports its own "mandatory" message.
			if ( !cmdline_args.containsNamedArg("retention_period") ) {
				throw new XInvalidCommandlineArg( "retention_period", "This mandatory parameter was not specified." );
			}
			if ( !cmdline_args.containsNamedArg("retention_unit") ) {
				throw new XInvalidCommandlineArg( "retention_unit", "This mandatory parameter was not specified." );
			}

			int retention_period =
				cmdline_args.getNamedArgAsInt(
					"retention_period",
					"The value of this parameter could not be unpacked into an integer data type." );

			// valueOf needs an exact constant name such as DAYS; the "None" default never applies
			// because the switch is known to be present.
			ERetentionUnit.Unit retention_unit =
				ERetentionUnit.Unit.valueOf(
					cmdline_args.getNamedArgAsString( "retention_unit", "None" ) );

			Purger purger = new Purger( "at_log", "date_time", retention_period, retention_unit );

			purger.purge();
		}
		catch( XInvalidCommandlineArg e )
		{
			EventRecorder.recordEvent( e );
			// The exception's message is printed above the usage text.
			printCommandLineHelp( e.getMessage() );
			System.exit( EXIT_INVALID_COMMANDLINE_PARAMETER );
		}
		catch ( XPurgeException pe )
		{
			EventRecorder.recordEvent( pe );
			System.exit( EXIT_PROBLEM_PURGING_AUDIT_TRAIL );
		}
	}

	private static void printCommandLineHelp( String errorMessage )
	{
		if ( null != errorMessage )
		{
			System.out.println( "Error: " + errorMessage );
			System.out.println();
		}

		StringBuilder builder = new StringBuilder();
		builder.append( "  postjava " + PurgeAuditTrail.class.getName() );
		builder.append( " -retention_period:<retention_period>" );
		builder.append( " -retention_unit:<retention_unit>" );

		System.out.println( "Usage:" );
		System.out.println( builder.toString() );
		System.out.println();
		System.out.println( "Mandatory parameters:" );
		System.out.println( "  <retention_period> - any records older than this will be removed from the table. Specified in <retention_unit> units." );
		System.out.println( "  <retention_unit> - the unit that <retention_period> is measured in. Valid values are: \"HOURS\", \"DAYS\", and \"MONTHS\"." );
	}

	/**
	 * Separate exit codes let callers tell bad arguments (1) apart from a failed purge (2).
	 */
	private static final int EXIT_INVALID_COMMANDLINE_PARAMETER = 1;
	private static final int EXIT_PROBLEM_PURGING_AUDIT_TRAIL = 2;
}
