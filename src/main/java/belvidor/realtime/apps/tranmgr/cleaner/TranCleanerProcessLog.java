/*
 * Records process-log events for a cleaning run through the shared EventRecorder, and tags each
 * event with the process and entity contexts fixed at construction. A caller starts the process
 * and then opens phases. The current phase context is kept in a field and attached to phase start,
 * completion and detail events. Ending the process first closes a phase that is still open. The
 * error and exception helpers wrap their text in a TrancleanError event and record it as a phase
 * detail that carries only a fail message.
 */
package belvidor.realtime.apps.tranmgr.cleaner;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanError;
import belvidor.realtime.sdk.util.convert.Format;

public class TranCleanerProcessLog
{

    public TranCleanerProcessLog(String processName, String entityName)
    {
        processContext = new ProcessContext(processName);
        processEntityContext = new ProcessEntityContext(entityName);
    }

    public void logProcessStart()
    {
        EventRecorder.recordEvent(new ProcessLogProcessStarted(new AContext[] {
            processContext, processEntityContext
        }));
    }

    public void logProcessEnd()
    {
        // Closes a phase left open, so its completion event is recorded before the process
        // completion event.
        if (phaseContext != null)
            logPhaseEnded();

        EventRecorder.recordEvent(new ProcessLogProcessCompleted(new AContext[] {
            processContext, processEntityContext
        }));
    }


    public void logPhaseStarted(String phase, String phaseDescription)
    {
        // Replaces any earlier phase context without recording a completion for it, so only the
        // latest phase is held.
        phaseContext = new ProcessPhaseContext(phase, phaseDescription);
        EventRecorder.recordEvent(new ProcessLogPhaseStarted(new AContext[] {
            processContext, processEntityContext, phaseContext
        }));
    }

    public void logPhaseEnded()
    {
        EventRecorder.recordEvent(new ProcessLogPhaseCompleted(new AContext[] {
            processContext, processEntityContext, phaseContext
        }));
        // Clearing the field marks that no phase is open, so logProcessEnd will not record a
        // second completion for this phase.
        phaseContext = null;
    }

    /**
     * Adds the process, entity, current phase and detail contexts to the caller's event, in that
     * order, and then records it.
     */
    public void logPhaseDetail(AEventRecord event, String successMsg, String failMessage)
    {
        ProcessPhaseDetailContext phaseDetail = new ProcessPhaseDetailContext(successMsg, failMessage);
        event.addContext(processContext);
        event.addContext(processEntityContext);
        event.addContext(phaseContext);
        event.addContext(phaseDetail);

        EventRecorder.recordEvent(event);
    }

    public void LogPhaseException(Exception e)
    {
        // The exception message and the stack trace from Format.toStackBackTrace each start on a
        // new line after the fixed text.
        String exceptionDetail = String.format("An exception occurred during the clean operation: \n%s \n%s",
                                                e.getMessage(), Format.toStackBackTrace(e));
        // The success message is null, and the same text is both the event's argument and the fail
        // message.
        logPhaseDetail(new TrancleanError(new String[] {exceptionDetail}), null, exceptionDetail);
    }

    public void LogPhaseError(String errorMsg)
    {
        logPhaseDetail(new TrancleanError(new String[] {errorMsg}), null, errorMsg);
    }

    /**
     * Each phase name constant is paired with a matching _DESC description, which fit the two
     * arguments of logPhaseStarted.
     */
    static class Phases
    {
        public static String INIT_PHASE = "Initialization";
        public static String INIT_PHASE_DESC = "Reading system properties and arguments";

        public static String CLEAN_TABLES = "Cleaning active transaction tables";
        public static String CLEAN_TABLES_DESC = "Archiving aged partition tables, and deleting expired partition tables";

        public static String CLEAN_BATCHES = "Cleaning batches";
        public static String CLEAN_BATCHES_DESC = "Deleting expired batch entries";

        public static String CLEAN_SETTLEMENT_ENTITIES = "Cleaning settlement entities";
        public static String CLEAN_SETTLEMENT_ENTITIES_DESC = "Deleting expired settlement entity entries";

        public static String CLEAN_TM_UI_FUNCTIONS = "Cleaning TM UI functions";
        public static String CLEAN_TM_UI_FUNCTIONS_DESC = "Deleting expired TM UI function entries";

        public static String CLEAN_ARCHIVED_TABLES = "Cleaning archived transaction tables";
        public static String CLEAN_ARCHIVED_TABLES_DESC = "Deleting expired transactions from archived partitions";
    }

    private ProcessContext processContext;
    private ProcessEntityContext processEntityContext;
    /**
     * Null while no phase is open; logPhaseStarted sets it and logPhaseEnded clears it.
     */
    private ProcessPhaseContext phaseContext;

}
