package belvidor.realtime.apps.cbp.termcounts;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.purge.ERetentionUnit;
import belvidor.realtime.sdk.purge.Purger;
import belvidor.realtime.sdk.purge.XPurgeException;
import belvidor.realtime.sdk.util.DateTime;

/**
 * Purges old rows from cbp_term_counts using count_date as the age column.
 */
public class TerminalCountPurger extends Purger {

    /**
     * The YYYYMM pattern. Used to convert the cut-off dates into a YYYYMM equivalent value
     */
    private static final String KEY_DATE_FORMAT_PATTERN = "yyyyMM";

    public TerminalCountPurger(){
        // Keeps 397 days of rows and commits deletes in batches of 2000 rows.
        super("realtime", "cbp_term_counts",
              "count_date",
               397, ERetentionUnit.Unit.DAYS,
               2000,  /* default batch rows to commit */
               80  /* default batch tx size */
         );
    }

    /**
     * Overridden because count_date holds a yyyyMM string, not a timestamp.
     */
    @Override
    protected void setDeleteStatementStartTimeParameter(PreparedStatement deleteStatement, int parameterIndex, long txStartTime)throws SQLException {
        // Retrieve the eligible date for record deletion and transform it in to a YYYYMM value,
        // which is what the cbp_term_counts table's count_date column expects
        String categoryDateStrVal = new DateTime(calculateRetentionCutoffTimestamp(txStartTime))
                .get(KEY_DATE_FORMAT_PATTERN);
        // A cut-off in mid-March 2024 becomes "202403", so only whole months are compared.
        deleteStatement.setString(parameterIndex, categoryDateStrVal);
    }

    public static void main(String[] args) {
        try {
            EventRecorder.register(new ProcessLogScribe());
            TerminalCountPurger purger = new TerminalCountPurger();
            purger.purge();
        } catch (XPurgeException pe) {
            // record this event
            EventRecorder.recordEvent(pe);
            // dump this for the human operator
            System.err.println("An exception occurred during the purge operation:");
            // The stack trace goes to stderr and the process exits with code 2 so a caller can
            // detect the failure.
            pe.printStackTrace(System.err);
            // abort
            System.exit(2);
        }
    }
}
