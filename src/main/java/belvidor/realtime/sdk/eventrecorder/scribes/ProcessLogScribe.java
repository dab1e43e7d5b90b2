/*
 * Tracks runs of batch processes from their events and writes each run, its phases and per-event
 * details to ProcessLogStorage. recordEvent ignores events without a ProcessContext and sends the
 * rest by exact event class: a process start opens a session keyed by the process and entity
 * contexts, phase start and completion events advance or close the current phase, a process
 * completion closes and removes the session, and any other event is stored as a detail of the
 * current phase. Each session's counters and run id live in a SessionInfo held in session_info_ht.
 * SQL failures are turned back into framework error events instead of being thrown.
 */
package belvidor.realtime.sdk.eventrecorder.scribes;

import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.SupportFrameworkError;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Scribe for persisting process run information.
 */
public class ProcessLogScribe extends AScribe
{
	// ==========================================================================
	// Data Members

	protected static final Class[] DEFAULT_CATEGORIES = new Class[] { BatchProcess.class };

	/**
	 * Holds one entry per running session; an entry is added at process start and removed at
	 * process completion. copyStateInformationFrom hands this same table to a replacement scribe.
	 */
	protected Hashtable session_info_ht = new Hashtable();	// key: String, value: SessionInfo
	
	// ==========================================================================
	// Methods

	protected String buildSessionKey(ProcessContext process_ctx, ProcessEntityContext entity_ctx)
	{
		// The key joins the two contexts' parameter strings with ":", so the same process run for
		// two different entities gives two separate sessions.
		StringBuffer sb = new StringBuffer();
		sb.append(process_ctx.toParameterString());
		sb.append(":");
		sb.append(entity_ctx.toParameterString());
		return sb.toString();
	}

	protected SessionInfo getSessionInfo(String key)
	{
		return (SessionInfo)session_info_ht.get(key);
	}

	protected void storeOrUpdateSessionInfo(String key, SessionInfo si)
	{
		session_info_ht.put(key, si);
	}

	protected boolean hasSessionInProgress(String key)
	{
		// A stored SessionInfo is never null, so the presence of a key alone marks a running
		// session.
		return (getSessionInfo(key) != null);
	}

	protected void removeSession(String key)
	{
		session_info_ht.remove(key);
	}

	protected void startSession(ProcessContext process_ctx, ProcessEntityContext entity_ctx, ProcessPhaseContext phase_ctx) throws SQLException
	{
		String key = buildSessionKey(process_ctx, entity_ctx);
		// A second start for the same process and entity key fails before anything is written to
		// storage.
		if (hasSessionInProgress(key) == true)
			throw new XSoftwareFailure("According to the Processlog scribe a session for process under key '" + key + "' is already in progress. " + "Multiple concurrent sessions of the same type are not allowed");
		
		// initialize session information
		long process_run_id = ProcessLogStorage.recordProcessLogRunStart(process_ctx, entity_ctx);		
		// Counters start at -1 from the constructor; the run id comes from storage, and the first
		// startPhase makes them phase 0, detail 0.
		SessionInfo si = new SessionInfo();
		si.process_run_id = process_run_id;
		si.process_ctx = process_ctx;
		si.last_entity_ctx = entity_ctx;
		si.last_phase_ctx = phase_ctx;
		
		// store session information
		storeOrUpdateSessionInfo (key, si);
	}

	protected void endSession(ProcessContext process_ctx, ProcessEntityContext entity_ctx) throws SQLException
	{
		String key = buildSessionKey(process_ctx, entity_ctx);
		// A completion with no matching start throws XSoftwareFailure; only SQLException is caught
		// in recordEvent, so this failure reaches the caller.
		if (hasSessionInProgress(key) == false)
			throw new XSoftwareFailure("According to the Processlog scribe a session for process under key '" + key + "' is not in progress. However an active session was expected.");

		// close full process run
		SessionInfo si = getSessionInfo(key);	
		// The run is closed in storage before the entry is removed, so a failing write leaves the
		// session open.
		ProcessLogStorage.recordProcessLogRunEnd(si.process_run_id);		
		
		// remove session information
		removeSession(key);
	}

	protected void startPhase(ProcessContext process_ctx, ProcessEntityContext entity_ctx, ProcessPhaseContext phase_ctx) throws SQLException
	{
		String key = buildSessionKey(process_ctx, entity_ctx);
		if (hasSessionInProgress(key) == false)
			throw new XSoftwareFailure("According to the Processlog scribe a session for process under key '" + key + "' is not in progress. However an active session was expected.");

		// update process phase information
		SessionInfo si = getSessionInfo(key);
		// Phase numbers count up from -1, so the first phase is 0 and the third is 2; detail
		// numbering starts again at 0 for each phase.
		si.run_phase_nr++;
		si.run_phase_detail_nr = 0;

		ProcessLogStorage.recordProcessLogPhaseStart(si.process_run_id, phase_ctx, si.run_phase_nr);
	}

	protected void endPhase(ProcessContext process_ctx, ProcessEntityContext entity_ctx, ProcessPhaseContext phase_ctx) throws SQLException
	{
		String key = buildSessionKey(process_ctx, entity_ctx);
		if (hasSessionInProgress(key) == false)
			throw new XSoftwareFailure("According to the Processlog scribe a session for process under key '" + key + "' is not in progress. However an active session was expected.");

		// close process phase
		SessionInfo si = getSessionInfo(key);
		// The phase closed is the session's current number; the passed phase context is not used
		// to select it.
		ProcessLogStorage.recordProcessLogPhaseEnd(si.process_run_id, si.run_phase_nr);
	}

	protected void logEventDetails(ProcessContext process_ctx, ProcessEntityContext entity_ctx, ProcessPhaseContext phase_ctx, ProcessPhaseDetailContext phasedetail_ctx, AEventRecord event) throws SQLException
	{
		String key = buildSessionKey(process_ctx, entity_ctx);
		if (hasSessionInProgress(key) == false)
			throw new XSoftwareFailure("According to the Processlog scribe a session for process under key '" + key + "' is not in progress. However an active session was expected.");

		// store logging details within the current phase as inferred by the
		// current context
		SessionInfo si = getSessionInfo(key);
		// The running worst value keeps the highest seen: after WARNING (20) and then SUCCESS (10)
		// it stays 20.
		int result_value = getResultValue(event);		
    si.worst_result_value = ResultValue.getWorstResultValue(result_value, si.worst_result_value);
		
		// The detail number is used before it is incremented. After a phase start two detail
		// events are stored as 0 and 1, and the counter ends at 2. Details logged before any phase
		// start are stored under phase -1 with numbering from -1.
		ProcessLogStorage.recordProcessLogPhaseDetail( si.process_run_id, si.run_phase_nr, si.run_phase_detail_nr, result_value, AEventRecord.getLowWord(event.getEventId()), event.getSupportInterface(), event.getParameters());
		si.run_phase_detail_nr++;
	}
	
	protected int getResultValue(AEventRecord event)
	{
		// The order decides overlapping categories: an event in both SoftwareError and Error gives
		// CRASH. One in none of the four gives UNKNOWN.
		if (event.belongsTo(SoftwareError.class) == true)
			return ResultValue.CRASH;
		else if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class) == true)
			return ResultValue.FAILURE;
		else if (event.belongsTo(Warning.class) == true)
			return ResultValue.WARNING;
		else if (event.belongsTo(Informational.class) == true)
			return ResultValue.SUCCESS;
    else
  	  return ResultValue.UNKNOWN;
	}

	// ==========================================================================
	// AScribe interface methods

	public synchronized void recordEvent(AEventRecord event) throws Exception
	{
		// we are only interested in events that deal with a particular context
		ProcessContext process_ctx= (ProcessContext)event.getContext(ProcessContext.class);
		// Entity, phase and detail contexts may all be missing; only the process context is
		// required.
		ProcessEntityContext entity_ctx= (ProcessEntityContext)event.getContext(ProcessEntityContext.class);
		// The phase context is null when the event carries none; startSession stores it as given.
		ProcessPhaseContext phase_ctx= (ProcessPhaseContext)event.getContext(ProcessPhaseContext.class);
		ProcessPhaseDetailContext phasedetail_ctx = (ProcessPhaseDetailContext)event.getContext(ProcessPhaseDetailContext.class);
		// Events with no process context are left to other scribes.
		if (process_ctx == null)
			return;
		
		// entity information is optional
		if (entity_ctx == null)
			entity_ctx= new ProcessEntityContext("");

		try
		{
			// record process log specific data
			Class evt_class= event.getClass();
			// Comparisons use the exact class, so a subclass of a start or completion event is
			// stored as an ordinary detail.
			if (evt_class == ProcessLogProcessStarted.class)
				startSession(process_ctx, entity_ctx, phase_ctx);
			else if (evt_class == ProcessLogProcessCompleted.class)
				endSession(process_ctx, entity_ctx);
			else if (evt_class == ProcessLogPhaseStarted.class)
				startPhase(process_ctx, entity_ctx, phase_ctx);
			else if (evt_class == ProcessLogPhaseCompleted.class)
				endPhase(process_ctx, entity_ctx, phase_ctx);
			else
				logEventDetails(process_ctx, entity_ctx, phase_ctx, phasedetail_ctx, event);
		}
		catch (SQLException e)
		{
			// A storage failure is reported as a new event in the SupportFrameworkError category
			// instead of being thrown to the caller.
			AEventRecord er= EventRecorder.constructEventRecord(e);
			er.addCategory(SupportFrameworkError.getInstance());
			EventRecorder.recordEvent(er);
		}
	}

	// ==========================================================================

	protected Class[] getDefaultCategories()
	{
		// Limits this scribe by default to events in the BatchProcess category.
		return DEFAULT_CATEGORIES;
	}

	// ==========================================================================
	
	public void copyStateInformationFrom(AScribe old_scribe)
	{
		// State moves only between scribes of exactly the same class; a subclass or any other
		// scribe is ignored.
		if (old_scribe.getClass() != this.getClass())
			return;

		cloneFrom((ProcessLogScribe)old_scribe);
	}
	
	private void cloneFrom(ProcessLogScribe other_scribe)
	{
		// The table is shared, not copied, so sessions opened under the old scribe can be
		// continued and closed through this one.
		this.session_info_ht = other_scribe.session_info_ht;
	}

	// ==========================================================================

	protected class SessionInfo
	{
		/**
		 * Current phase number, -1 until the first phase start.
		 */
		public int run_phase_nr;
		
		/**
		 * Number given to the next detail in the current phase; reset to 0 by each phase start.
		 */
		public int run_phase_detail_nr;
		
		/**
		 * Highest result value seen in this session; it starts at UNKNOWN (0), below every other
		 * value.
		 */
		public int worst_result_value;
		
		/**
		 * Run id from storage; every phase and detail write is keyed by it.
		 */
		public long process_run_id;
		
		public ProcessContext process_ctx;
		
		public ProcessEntityContext last_entity_ctx;
		
		public ProcessPhaseContext last_phase_ctx;
		
		public SessionInfo()
		{
			this.process_run_id= -1;
			this.run_phase_nr= -1;
			this.run_phase_detail_nr= -1;
      this.worst_result_value = ResultValue.UNKNOWN;
		}
	}

	// ==========================================================================

	public final static class ResultValue
	{
    /**
     * Values rise with severity, so a larger number is always worse.
     */
    public final static int UNKNOWN = 0;
    
		public final static int SUCCESS = 10;
		
		public final static int WARNING = 20;
		
		public final static int FAILURE = 30;
		
		public final static int CRASH = 40;
		
		public static int getWorstResultValue(int result_value_1, int result_value_2)
		{
		  // Picks the larger value, the more severe result: (30, 20) gives 30, and equal inputs
		  // return the first.
		  return result_value_1 >= result_value_2 ? result_value_1 : result_value_2;
		}
	}
}
