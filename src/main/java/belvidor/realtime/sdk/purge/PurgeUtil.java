/*
 * Runs a purge from the command line. It checks that table_name, age_column, retention_period and
 * retention_unit were given, reads them with the optional batch_size and throttle_percentage, and
 * range-checks the two optional values. It then builds a Purger on the "realtime" datasource,
 * attaches a console listener and runs it. Bad arguments print usage help and exit with status 1;
 * an XPurgeException exits with status 2.
 */
package belvidor.realtime.sdk.purge;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * Purges records from a Realtime table.
 * 
 */
public class PurgeUtil
{
    // ========================================================================
    // Main

    /**
     * Program entry point for the command-line version of Purge.
     *
     * @param args the command-line arguments passed to the program.
     */
    public static void main(String[] args)
    {
        // Each catch clause below maps its exception type to its own exit status, so callers can
        // tell an argument error from a failed purge.
        try
        {
            // Extract command-line args
            CommandLineArgs cmdline_args = new CommandLineArgs(args);
            
            // Check for mandatory params
            if (! cmdline_args.containsNamedArg(CommandLineParameters.TABLE_NAME))
                throw new XInvalidCommandlineArg(CommandLineParameters.TABLE_NAME, Messages.MISSING_MANDATORY_PARAMETER);

            // These presence checks all run before any value is extracted, so extraction below
            // only ever handles named arguments.
            if (! cmdline_args.containsNamedArg(CommandLineParameters.AGE_COLUMN))
                throw new XInvalidCommandlineArg(CommandLineParameters.AGE_COLUMN, Messages.MISSING_MANDATORY_PARAMETER);

            if (! cmdline_args.containsNamedArg(CommandLineParameters.RETENTION_PERIOD))
                throw new XInvalidCommandlineArg(CommandLineParameters.RETENTION_PERIOD, Messages.MISSING_MANDATORY_PARAMETER);

            if (! cmdline_args.containsNamedArg(CommandLineParameters.RETENTION_UNIT))
                throw new XInvalidCommandlineArg(CommandLineParameters.RETENTION_UNIT, Messages.MISSING_MANDATORY_PARAMETER);

            // Extract mandatory params
            String table_name = cmdline_args.getNamedArgAsString(CommandLineParameters.TABLE_NAME, "None");
            String age_column = cmdline_args.getNamedArgAsString(CommandLineParameters.AGE_COLUMN, "None");
            int retention_period = cmdline_args.getNamedArgAsInt(CommandLineParameters.RETENTION_PERIOD, Messages.COULD_NOT_UNPACK_AS_INTEGER);
            // Enum valueOf needs the exact, case-sensitive constant name, so "DAYS" parses but
            // "days" does not.
            ERetentionUnit.Unit retention_unit = ERetentionUnit.Unit.valueOf(cmdline_args.getNamedArgAsString(CommandLineParameters.RETENTION_UNIT, "None"));

            // Batch size param
            int batch_size = 2000;
            // batch_size keeps the default of 2000 unless the argument is named.
            if (cmdline_args.containsNamedArg(CommandLineParameters.BATCH_SIZE))
                batch_size = cmdline_args.getNamedArgAsInt(CommandLineParameters.BATCH_SIZE, Messages.COULD_NOT_UNPACK_AS_INTEGER, 2000);
            
            // The allowed range is 0 to 4000 inclusive. For example, 4000 passes, 4001 throws, and
            // the catch below turns that into usage help and exit 1.
            if (batch_size < 0 || batch_size > 4000)
                throw new XInvalidCommandlineArg(CommandLineParameters.BATCH_SIZE, Messages.VALUE_OUT_OF_RANGE);

            // Throttle param
            int throttle_percentage = 80;
            // The throttle defaults to 80 percent unless the argument is named.
            if (cmdline_args.containsNamedArg(CommandLineParameters.THROTTLE_PERCENTAGE))
                throttle_percentage = cmdline_args.getNamedArgAsInt(CommandLineParameters.THROTTLE_PERCENTAGE, Messages.COULD_NOT_UNPACK_AS_INTEGER, 80);
            
            // The allowed range is 0 to 100 inclusive. OutputStreamPurgeListener reports "will not
            // be throttled" only for exactly 100, so 0 is shown as "throttled to 0%".
            if (throttle_percentage < 0 || throttle_percentage > 100)
                throw new XInvalidCommandlineArg(CommandLineParameters.THROTTLE_PERCENTAGE, Messages.VALUE_OUT_OF_RANGE);

            // The datasource name is fixed here; only the table, column, retention and batching
            // settings come from the command line.
            Purger purger = new Purger("realtime", table_name, age_column, retention_period, retention_unit, batch_size, throttle_percentage);
            // Progress goes to standard output through a PrintWriter that flushes on each println,
            // so lines appear as each batch finishes.
            purger.addListener(new OutputStreamPurgeListener(System.out));
            
            purger.purge();
        }
        catch (XInvalidCommandlineArg e)
        {
            // The argument error is recorded first, then the usage text is printed with its
            // message before the exit.
            EventRecorder.recordEvent(e);
            
            printCommandLineHelp(e.getMessage());
            System.exit(1);
        }
        catch (XPurgeException pe)
        {
            // A purge failure is recorded and the process exits with status 2, without printing
            // usage help.
            EventRecorder.recordEvent(pe);            
            System.exit(2);
        }
    }

    
    // ========================================================================
    // Private Helper Functions


    private static void printCommandLineHelp(String errorMessage) 
    { 
        // With a null message the "Error:" line and its blank line are skipped, and only the usage
        // text is printed.
        if (null != errorMessage)
        {
            System.out.println("Error: " + errorMessage);
            System.out.println();
        }
        
        // Print usage
        StringBuilder builder = new StringBuilder();
        // The usage line is built from the CommandLineParameters constants, so the names it shows
        // match the names the parser looks for.
        builder.append("  postjava ").append(PurgeUtil.class.getName());
        builder.append(" -").append(CommandLineParameters.TABLE_NAME).append(":<table_name>");
        builder.append(" -").append(CommandLineParameters.AGE_COLUMN).append(":<age_column>");
        builder.append(" -").append(CommandLineParameters.RETENTION_PERIOD).append(":<retention_period>");
        builder.append(" -").append(CommandLineParameters.RETENTION_UNIT).append(":<retention_unit>");
        builder.append(" [-").append(CommandLineParameters.BATCH_SIZE).append(":<batch_size>]");
        builder.append(" [-").append(CommandLineParameters.THROTTLE_PERCENTAGE).append(":<throttle_percentage>]");

        System.out.println("Usage:");
        System.out.println(builder.toString());
        System.out.println();
        System.out.println("Mandatory parameters:");
        System.out.println("  <table_name> - is the name of the table in the Realtime database.");
        System.out.println("  <age_column> - is the name of the column in the specified table which contains the date the record was created or updated.");
        System.out.println("  <retention_period> - any records older than this will be removed from the table. Specified in <retention_unit> units.");
        // These names match the ERetentionUnit.Unit constants that valueOf accepts.
        System.out.println("  <retention_unit> - the unit that <retention_period> is measured in. Valid values are: \"HOURS\", \"DAYS\", and \"MONTHS\".");
        System.out.println();
        System.out.println("Optional parameters:");
        // The 2000 quoted here must be kept in step with the default and fallback values in main.
        System.out.println("  <batch_size> - is the largest group of records to delete at once. Specifying this is optional, and the default value is 2000. Batch sizes larger than the default value are not recommended.");
        // The 80 quoted here must be kept in step with the throttle default in main.
        System.out.println("  <throttle_percentage> - is how much time must be spent actually deleting records (lower values will cause less usage of system resources, thereby allowing other applications running at the same time to be less affected). Specifying this is optional, and the default value is 80 (percent).");
    }

    // ========================================================================
    // Inner Classes

    /**
     * Contains messages used in error messages.
     * 
     */
    public static class Messages
    {
        /**
         * These strings are passed as the reason to XInvalidCommandlineArg, or as the
         * parse-failure message to getNamedArgAsInt.
         */
        public static final String VALUE_OUT_OF_RANGE = "Specified value is outside of the allowed range.";
        public static final String MISSING_MANDATORY_PARAMETER = "This mandatory parameter was not specified."; 
        public static final String COULD_NOT_UNPACK_AS_INTEGER = "The value of this parameter could not be unpacked into an integer data type.";
    }

    
    /**
     * The set of parameters used to determine what to purge
     * and how when running Purge from the command-line.
     * 
     */
    public static class CommandLineParameters
    {
        /**
         * Each value is both the key passed to CommandLineArgs and the name printed in usage as
         * -name:value.
         */
        public static final String TABLE_NAME   = "table_name";
        public static final String AGE_COLUMN   = "age_column";
        public static final String BATCH_SIZE        = "batch_size";
       
        public static final String RETENTION_PERIOD = "retention_period";
        public static final String RETENTION_UNIT  = "retention_unit";
        
        /**
         * This optional parameter has its default and 0 to 100 range applied in main.
         */
        public static final String THROTTLE_PERCENTAGE  = "throttle_percentage";
    }
}
