/*
 * Holds the scanned and deleted row counts, elapsed milliseconds and an optional result code from
 * one clean step, and turns them into log text. getLogMessage combines getProcessingSpeed with the
 * counts and, only when a result code is present, puts the matching text from the nested
 * ArchivedCleanerResultCodes table in front.
 */
package belvidor.realtime.apps.tranmgr.cleaner;

/**
 * This is used to hold information about the results of a clean for logging purposes.
 * It is passed back from the concrete strategies.
 */
public class CleanResults
{
	private int 	scanned = 0;
	private int   deleted = 0;
	private long  time_taken = 0;
	/**
	 * Stays null through the three-argument constructor; a null code makes getLogMessage leave out
	 * the description line.
	 */
	private String result_code = null;

	public CleanResults (int scanned_, int deleted_, long time_taken_)
	{
	  this(scanned_, deleted_, time_taken_, null);
	}

	public CleanResults (int scanned_, int deleted_, long time_taken_, String result_code)
	{
		scanned = scanned_;
		deleted = deleted_;
		time_taken = time_taken_;
		this.result_code = result_code;
	}

	public int getScannedRows ()
	{
		return (scanned);
	}

	public int getDeletedRows ()
	{
		return (deleted);
	}

	public long getTimeTakenMillis ()
	{
		return (time_taken);
	}

	/**
	 * Returns whole rows per second, using integer division on whole seconds, and gives 0 when no
	 * row was scanned. For example, 5000 rows in 2500 ms gives 5000 / 2 = 2500.
	 */
	public long getProcessingSpeed ()
	{
		if (scanned <= 0)
		{
			return (0);
		}

		else
		{
  		long seconds_taken = time_taken / 1000;  // divide by 1000 for msec to secs;

  		// Under one second of elapsed time the division would be by zero, so the scanned count
  		// itself is returned: 5000 rows in 800 ms reports 5000.
  		if (seconds_taken <= 0)
  		{
  			return (scanned); // set to rows per sec, at least this will be a guideline
  		}

  		long processing_speed = scanned / seconds_taken;

    	// Integer division drops to 0 when fewer rows than seconds were scanned, as with 3 rows in
    	// 5000 ms (3 / 5), so the raw count is reported instead.
    	if (processing_speed <= 0)
    	{
    		processing_speed = scanned; // set to rows per sec, at least this will be a guideline
    	}

  		return (processing_speed);
		}
	}

  public String getLogMessage ()
  {
    String msg = "";
    // Checked first because a switch on a null String throws NullPointerException inside
    // getResultCodeDescription.
    if(getResultCode() != null)
    {
      msg = getResultCodeDescription(getResultCode()) + "\n";
    }
  	msg = msg + "Processing speed was " + getProcessingSpeed () + " rows per second.\n" +
  	      "Scanned " + getScannedRows () + " rows.\n" +
  	      "Deleted " + getDeletedRows () +" rows.\n";

  	return (msg);
  }

  public String getResultCode()
  {
    return result_code;
  }

  /**
   * Maps a code to its text by exact string match; any code not in the table, such as "05", yields
   * the UNKNOWN text rather than failing.
   */
  private String getResultCodeDescription(String result_code)
  {
    String description = null;

    switch (result_code)
    {
      case ArchivedCleanerResultCodes._00_ROWS_DELETED:
        description = ArchivedCleanerResultCodes._00_ROWS_DELETED_DESC;
        break;
      case ArchivedCleanerResultCodes._01_NO_ARCHIVED_PARTITION_TABLE:
        description = ArchivedCleanerResultCodes._01_NO_ARCHIVED_PARTITION_TABLE_DESC;
        break;
      case ArchivedCleanerResultCodes._02_NO_ROWS:
        description = ArchivedCleanerResultCodes._02_NO_ROWS_DESC;
        break;
      case ArchivedCleanerResultCodes._03_NO_ROWS_TO_DELETE:
        description = ArchivedCleanerResultCodes._03_NO_ROWS_TO_DELETE_DESC;
        break;
      case ArchivedCleanerResultCodes._04_ALL_ROWS_DELETED:
        description = ArchivedCleanerResultCodes._04_ALL_ROWS_DELETED_DESC;
        break;
      case ArchivedCleanerResultCodes._99_TABLE_PROCESSING_FAILED:
        description = ArchivedCleanerResultCodes._99_TABLE_PROCESSING_FAILED_DESC;
        break;
      default:
        description = ArchivedCleanerResultCodes.UNKNOWN;
    }

    return description;
  }

  /**
   * Two-character codes read from column 1 of the archive clean result row, each paired with the
   * text shown in the log.
   */
  public static class ArchivedCleanerResultCodes
  {
    public static final String _00_ROWS_DELETED = "00";
    public static final String _00_ROWS_DELETED_DESC = "Rows in the archived partitioned table deleted.";
    public static final String _01_NO_ARCHIVED_PARTITION_TABLE = "01";
    public static final String _01_NO_ARCHIVED_PARTITION_TABLE_DESC = "Archived partitioned table does not exist.";
    public static final String _02_NO_ROWS = "02";
    public static final String _02_NO_ROWS_DESC = "No rows exist in the archived partitioned table.";
    public static final String _03_NO_ROWS_TO_DELETE = "03";
    public static final String _03_NO_ROWS_TO_DELETE_DESC = "No rows to delete exist in the archived partitioned table.";
    public static final String _04_ALL_ROWS_DELETED = "04";
    public static final String _04_ALL_ROWS_DELETED_DESC = "All rows in the archived partitioned table deleted.";
    public static final String _99_TABLE_PROCESSING_FAILED = "99";
    public static final String _99_TABLE_PROCESSING_FAILED_DESC = "Archived partition table processing failed.";
    public static final String UNKNOWN = "Unknown result code returned.";
  }

}
