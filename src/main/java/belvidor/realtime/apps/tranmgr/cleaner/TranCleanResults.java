/*
 * Carries the figures of the transaction table step, namely dropped and archived table counts with
 * their timestamps and elapsed time, plus the optional row-step CleanResults attached afterwards.
 * getLogMessage reports one set or the other, depending on whether that row-step result is
 * present.
 */
package belvidor.realtime.apps.tranmgr.cleaner;

import java.sql.Timestamp;

public class TranCleanResults
{
    /**
     * Set only through setLegacyCleanerResults; while null, getLogMessage reports the table
     * counts.
     */
    private CleanResults legacy_cleaner_results = null;

    private int archived_tables = 0;
    private Timestamp archived_date = null;
    private Timestamp archive_start_date = null;
    private Timestamp archive_end_date = null;

    private int dropped_tables = 0;
    private Timestamp expiry_date = null;
    private Timestamp start_date = null;
    private Timestamp end_date = null;

    private long time_taken = 0;

    /**
     * Leaves the archive count at 0 and the archive timestamps null, which their getters report as
     * 0 and empty strings.
     */
    public TranCleanResults(int dropped_tables, Timestamp expiry_date, Timestamp start_date, Timestamp end_date,
                            long time_taken)
    {
        this.dropped_tables = dropped_tables;
        this.expiry_date = expiry_date;
        this.start_date = start_date;
        this.end_date = end_date;
        this.time_taken = time_taken;
    }

    public TranCleanResults(int num_deleted_tables, Timestamp expiry_date,
                            Timestamp start_date, Timestamp end_date, int num_archived_tables,
                            Timestamp archived_date, Timestamp archive_start_date,
                            Timestamp archive_end_date,
                            long time_taken)
    {
        // Delegates the drop fields and elapsed time to the five-argument constructor, then fills
        // the archive fields.
        this(num_deleted_tables, expiry_date, start_date, end_date, time_taken);

        this.archived_tables = num_archived_tables;
        this.archived_date = archived_date;
        this.archive_start_date = archive_start_date;
        this.archive_end_date = archive_end_date;
    }


    public int getDroppedTables()
    {
        return dropped_tables;
    }

    /**
     * Each timestamp getter returns an empty string for null instead of the text "null", so
     * callers building text get a blank for a missing value.
     */
    public String getExpiryDate()
    {
        return (expiry_date == null) ? "" : expiry_date.toString();
    }

    public String getStartDate()
    {
        return (start_date == null) ? "" : start_date.toString();
    }

    public String getEndDate()
    {
        return (end_date == null) ? "" : end_date.toString();
    }

    public int getArchivedTables()
    {
        return archived_tables;
    }

    public String getArchivedDate()
    {
        return (archived_date == null) ? "" : archived_date.toString();
    }

    public String getArchiveStartDate()
    {
        return (archive_start_date == null) ? "" : archive_start_date.toString();
    }

    public String getArchiveEndDate()
    {
        return (archive_end_date == null) ? "" : archive_end_date.toString();
    }

    public long getTimeTaken()
    {
        return time_taken;
    }

    public CleanResults getLegacyCleanerResults()
    {
        return legacy_cleaner_results;
    }

    public void setLegacyCleanerResults(CleanResults legacy_cleaner_results)
    {
        this.legacy_cleaner_results = legacy_cleaner_results;
    }

    /**
     * Chooses by the presence of the row-step results. With none, it reports table counts and
     * whole seconds, so 2500 ms prints as 2; otherwise it reports that step's speed and counts,
     * and leaves out the dropped and archived table counts.
     */
    public String getLogMessage ()
    {
        String msg = "";
        if(legacy_cleaner_results == null)
        {
            msg = "\nTransaction information:\n" +
                  "      Dropped " + getDroppedTables() + " transaction tables.\n" +
                  "      Archived " +  getArchivedTables() + " transaction tables.\n" +
                  "      Time taken was " + getTimeTaken() / 1000 + " seconds.\n";
        }
        else
        {
            // old_cleaner_results
            msg = "\nTransaction information:\n" +
                  "      Processing speed was " + legacy_cleaner_results.getProcessingSpeed () + " transactions per second.\n" +
                  "      Scanned " + legacy_cleaner_results.getScannedRows () + " transactions.\n" +
                  "      Deleted " + legacy_cleaner_results.getDeletedRows () + " transactions.\n";
        }

        return msg;
    }
}
