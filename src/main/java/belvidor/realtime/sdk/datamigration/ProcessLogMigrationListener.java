/*
 * Writes the migration's lifecycle to the Realtime Process Log through EventRecorder.
 * startedMigration builds the process and entity contexts that every later event carries, so it
 * has to run before the other callbacks or they record events with null contexts. Each batch opens
 * a phase in startedBatch, which finishedBatch then closes with a success detail.
 * finishedMigration and onException each log a final phase or error and then complete the process.
 * rows_processed adds up across batches and feeds the summary in finishedMigration.
 */
package belvidor.realtime.sdk.datamigration;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.DataMigrationError;
import belvidor.realtime.sdk.eventrecorder.events.DataMigrationSuccess;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Listens to events from a Data Migrator and outputs them to the Realtime Process Log. 
 */
public class ProcessLogMigrationListener extends AMigrationListener {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startedMigration() {	
		// These two contexts are kept in fields and reused by every later event, which ties all of
		// a migration's events to one process and entity.
		process_context = new ProcessContext(PROCESS_NAME);
		entity_context = new ProcessEntityContext(String.format(
				PROCESS_DESCRIPTION, getTableName(),
				getKeyColumnName(), columnNamesToString()));
		EventRecorder.recordEvent(new ProcessLogProcessStarted(new AContext[] { process_context, entity_context }));
		
		String description = null;
		// A resumed migration reports the key it restarts at, taken from getMigrationStart(),
		// instead of the fixed new-migration text.
		if (isNewMigration()) {
			description = PHASE_DETAIL_NEW_MIGRATION;
		} else {
			description = String.format(
					PHASE_DETAIL_RESUMING_MIGRATION, getMigrationStart());
		}
		
		// The start is logged as its own complete phase. It records phase started, then a success
		// detail repeating the description, then phase completed.
		phase_context = new ProcessPhaseContext("Data Migration Started", description);
		EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));
		ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(description, null);
		EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
		EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startedBatch(Long start) {
		if (start != null) {
			// The phase context is stored in the field so that finishedBatch attaches its success
			// detail to this batch's phase.
			phase_context = new ProcessPhaseContext(PHASE_NAME, String.format(PHASE_DETAIL_START_KNOWN, start));
		} else {
			phase_context = new ProcessPhaseContext(PHASE_NAME, PHASE_DETAIL_FIRST_BATCH);
		}
		EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishedBatch(long millis, int[] results) {
		// The running total grows by the length of results for each batch. For example, batches of
		// 1000 and 250 entries give 1250.
		rows_processed += results.length;
		ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(String.format(MIGRATION_SUCCESS, results.length), null);
		EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
		EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] { process_context, entity_context }));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishedMigration(long millis) {
		// When the total is 0, for instance because no batch finished, the text says no rows were
		// migrated instead of giving a count.
		String description = rows_processed > 0 ? "Migration of " + rows_processed + " rows completed." : "No rows were migrated.";
		phase_context = new ProcessPhaseContext("Data Migration Completed", description);
		EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] { process_context, entity_context, phase_context }));
		ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(description, null);
		EventRecorder.recordEvent(new DataMigrationSuccess(new AContext[] { process_context, entity_context, phase_context, process_ph_det_ctx }));
		EventRecorder.recordEvent(new ProcessLogPhaseCompleted( new AContext[] { process_context,
				entity_context }));
		// Closes the process opened in startedMigration, after the final phase has completed.
		EventRecorder.recordEvent(new ProcessLogProcessCompleted( new AContext[] { process_context, entity_context }));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onException(Throwable throwable) {
		String msg = throwable.getMessage();
		// A null message becomes empty, so the detail reads "Exception: " followed by the stack
		// trace.
		if (msg == null) {
			msg = "";
		}
		String exception_detail = String.format("Exception: %s\n%s", msg, Format.toStackBackTrace(throwable));
		ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(null, exception_detail);
		// The error event carries the process and entity contexts but no phase context.
		EventRecorder.recordEvent(new DataMigrationError(new AContext[] { process_context, entity_context, process_ph_det_ctx }));
		EventRecorder.recordEvent(new ProcessLogPhaseCompleted( new AContext[] { process_context, entity_context }));
		// The process is completed on error too, so the log shows it closed whichever way the
		// migration ends.
		EventRecorder.recordEvent(new ProcessLogProcessCompleted( new AContext[] { process_context, entity_context }));
	}

	private static final String PROCESS_NAME = "Data Migration";
	private static final String PROCESS_DESCRIPTION = "%s (Key column: %s) (Columns: %s)";
	private static final String PHASE_NAME = "Data Migration Batch";
	private static final String PHASE_DETAIL_NEW_MIGRATION = "A new data migration was started.";
	private static final String PHASE_DETAIL_RESUMING_MIGRATION = "Data migration was resumed at row with key %s.";
	private static final String PHASE_DETAIL_START_KNOWN = "Migrating batch of rows starting with key %s.";
	private static final String PHASE_DETAIL_FIRST_BATCH = "Migrating first batch of rows.";
	private static final String MIGRATION_SUCCESS = "Migration of batch completed successfully. Migrated %s rows.";
	private ProcessContext process_context = null;
	private ProcessEntityContext entity_context = null;
	private ProcessPhaseContext phase_context = null;
	private long rows_processed = 0;

}
