/*
 * Command-line entry point that removes old rows from pki_exchange_log by passing a retention
 * period and unit to Purger. main checks that both named arguments are present, parses them and
 * runs the purge. Failures map to exit codes: 1 after printing usage for bad arguments, and 2 when
 * the purge fails.
 */
package belvidor.realtime.apps.certmgr.purge;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.purge.ERetentionUnit;
import belvidor.realtime.sdk.purge.Purger;
import belvidor.realtime.sdk.purge.XPurgeException;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

public class PurgePkiExchangeLog   {
    public static void main(String ars[]) {
        try {
            CommandLineArgs cmdline_args = new CommandLineArgs(ars);
            // Presence is checked before any parsing, and retention_period first, so when both
            // arguments are missing only retention_period is reported.
            if (!cmdline_args.containsNamedArg("retention_period"))  {
                throw new XInvalidCommandlineArg("retention_period", "This mandatory parameter was not specified.");
            }
            if (!cmdline_args.containsNamedArg("retention_unit"))  {
                throw new XInvalidCommandlineArg("retention_unit", "This mandatory parameter was not specified.");
            }
            int retention_period = cmdline_args.getNamedArgAsInt("retention_period", "The value of this parameter could not be unpacked into an integer data type.");
            // Enum valueOf matches the exact constant name, so days fails where DAYS works. A name
            // that matches no constant throws IllegalArgumentException, which neither catch clause
            // below handles.
            ERetentionUnit.Unit retention_unit = ERetentionUnit.Unit.valueOf(cmdline_args.getNamedArgAsString("retention_unit", "None"));
            // Purger gets the literal names pki_exchange_log and end_exchange together with the
            // parsed period and unit.
            Purger purger = new Purger("pki_exchange_log", "end_exchange", retention_period, retention_unit);
            purger.purge();
        }
        catch (XInvalidCommandlineArg e) {
            EventRecorder.recordEvent(e);
            printCommandLineHelp(e.getMessage());
            System.exit(1);
        }
        catch (XPurgeException pe) {
            EventRecorder.recordEvent(pe);
            System.exit(2);
        }
    }

    private static void printCommandLineHelp(String errorMessage) {
        // The Error line and its blank line appear only when a message is given; the usage text
        // prints either way.
        if (null != errorMessage) {
            System.out.println("Error: " + errorMessage);
            System.out.println();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("  postjava belvidor.realtime.apps.certmgr.purge.PurgePkiExchangeLog");
        builder.append(" -retention_period:<retention_period>");
        builder.append(" -retention_unit:<retention_unit>");

        System.out.println("Usage:");
        System.out.println(builder.toString());
        System.out.println();

        System.out.println("Mandatory parameters:");
        System.out.println("  <retention_period> - any records older than this will be removed from the table. Specified in <retention_unit> units.");
        System.out.println("  <retention_unit> - the unit that <retention_period> is measured in. Valid values are: \"HOURS\", \"DAYS\", and \"MONTHS\".");
    }
}
