/*
 * Deletes rows from the tbp_tran_counts table by their category_date column, through the Purger
 * base class. The base class supplies the retention cut-off, and this class binds it into the
 * delete statement as a yyyyMMdd string rather than a timestamp. main runs a single purge and
 * exits with status 2 if it throws XPurgeException.
 */
package belvidor.realtime.apps.tranmgr.tbp;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.purge.ERetentionUnit;
import belvidor.realtime.sdk.purge.Purger;
import belvidor.realtime.sdk.purge.XPurgeException;
import belvidor.realtime.sdk.util.DateTime;

/**
 * Purges old transaction count rows from the {@code tbp_tran_counts} table.
 * 
 */
public class TransactionCountPurger extends Purger {
    /**
     * Must match the yyyyMMdd pattern that TransactionCountManager uses to write category_date, or
     * the cut-off string will not line up with the stored values.
     */
    private static final String KEY_DATE_FORMAT_PATTERN = "yyyyMMdd";

    /**
     * Constructs a TransactionCountPurger
     */
    public TransactionCountPurger() {
        super("realtime", "tbp_tran_counts", "category_date", 397, ERetentionUnit.Unit.DAYS, 2000, 80);
    }

    @Override
    protected void setDeleteStatementStartTimeParameter(PreparedStatement statement, int parameterIndex, long startTime)
        throws SQLException {
        // calculate the retention cut-off timestamp
        java.sql.Timestamp retentionThreshold = calculateRetentionCutoffTimestamp(startTime);
        // yyyyMMdd strings sort in date order, so comparing them as text against category_date
        // gives the same result as comparing the dates.
        String categoryDateStrVal = new DateTime(retentionThreshold).get(KEY_DATE_FORMAT_PATTERN);
        statement.setString(parameterIndex, categoryDateStrVal);
    }

    /**
     * The entry point.
     * 
     * @param arguments
     */
    public static void main(String[] arguments) {
        try {
            TransactionCountPurger transactionCountPurger = new TransactionCountPurger();
            transactionCountPurger.purge();
        } catch (XPurgeException pe) {
            EventRecorder.recordEvent(pe);
            // Only XPurgeException is caught here; any other exception thrown by purge propagates
            // out of main.
            System.exit(2);
        }
    }
}
