package belvidor.realtime.sdk.datamigration;

import java.io.OutputStream;
import java.io.PrintStream;

import belvidor.realtime.sdk.util.convert.Format;

/**
 * Listens to events from a Data Migrator and outputs detailed messages to an
 * OutputStream.
 */
public class OutputStreamMigrationListener extends AMigrationListener {

	/**
	 * Creates a new OutputStreamMigrationListener that will write to the specified
	 * OutputStream.
	 * 
	 * @param stream
	 *            the stream to write debug messages to.
	 */
	public OutputStreamMigrationListener(OutputStream stream) {
		// Every write goes through a PrintStream, which does not throw IOException; write failures
		// are recorded inside the PrintStream, not reported.
		this.stream = new PrintStream(stream);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startedMigration() {
		stream.println(String.format(MIGRATION_STARTED, getTableName(), getKeyColumnName(), columnNamesToString()));
		if (isNewMigration()) {
			stream.println(BATCH_STARTED_NEW_MIGRATION);
		} else {
			stream.println(String.format(BATCH_STARTED_RESUMING_MIGRATION, getMigrationStart()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startedBatch(Long start) {

		if (start != null) {
			stream.println(String.format(BATCH_STARTED_START_KNOWN, start));
		} else {
			stream.println(BATCH_STARTED_FIRST_BATCH);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishedBatch(long millis, int[] results) {
		// Counts entries in the batch result array, one per statement, not affected-row counts;
		// e.g. batches of 1000 and 250 give 1250.
		rows_processed += results.length;
		stream.println(String.format(BATCH_FINISHED, millis, results.length));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishedMigration(long millis) {
		stream.println(String.format(MIGRATION_FINISHED, millis, rows_processed));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onException(Throwable throwable) {
		stream.println(EXCEPTION_HEADER);
		String msg = throwable.getMessage();
		// A throwable with no message prints only the header and the stack trace.
		if (msg != null) {
			stream.println(msg);
		}
		stream.println(Format.toStackBackTrace(throwable));
	}

	/**
	 * Constant message for the migration started event
	 */
	private static final String MIGRATION_STARTED =
			"Migration started for %s (Key column: %s) (Columns: %s).";

	/**
	 * Constant message for a newly started migration
	 */
	private static final String BATCH_STARTED_NEW_MIGRATION =
			"A new data migration was started.";

	/**
	 * Constant message for a resumed migration
	 */
	private static final String BATCH_STARTED_RESUMING_MIGRATION =
			"A data migration was resumed at row with key %s.";

	/**
	 * Constant message for <code>BATCH_STARTED</code> event
	 */
	private static final String BATCH_STARTED_START_KNOWN =
			"Migrating batch of rows starting with key %s.";

	/**
	 * Constant message for <code>BATCH_STARTED</code> event
	 */
	private static final String BATCH_STARTED_FIRST_BATCH =
			"Migrating first batch of rows.";

	/**
	 * Constant message for BATCH_FINISHED event.
	 */
	private static final String BATCH_FINISHED =
			"Batch finished. Took %sms to migrate %s rows.";

	/**
	 * Constant message for MIGRATION_FINISHED event.
	 */
	private static final String MIGRATION_FINISHED =
			"Migration finished. Took %sms to migrate %s rows.";


	/**
	 * constant message for the EXCEPTION_THROWN event.
	 */
	final static String EXCEPTION_HEADER = "An exception occurred during migration:";

	/** Number of rows processed */
	private long rows_processed = 0L;
	/**
	 * The stream to write debug messages to.
	 */
	private PrintStream stream = null;

}
