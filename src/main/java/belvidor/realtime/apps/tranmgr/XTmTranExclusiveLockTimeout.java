/*
 * Reports an exclusive lock timeout on a transaction and keeps the transaction so that a handler
 * can get it with getTran. The event carries the transaction number, the timeout, the worker
 * thread name, the file name and this exception's stack trace.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrTranExclusiveLockTimeout;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

// ---------------------------------------------------------------------
// C l a s s e s
// ---------------------------------------------------------------------

public class XTmTranExclusiveLockTimeout extends XSoftwareFailure
{
  // ----------------------------------------------------------------------
  // M e m b e r s
  // ----------------------------------------------------------------------

  private Tran tran;

  public Tran getTran()
  {
    return tran;
  }

  public XTmTranExclusiveLockTimeout(Tran tran, long timeout, String worker_thread, String file_name)
  {
    // ------------------------------------------
    // Keep the transaction
    // ------------------------------------------
    this.tran = tran;

    // ------------------------------------------
    // Set the event to be thrown
    // ------------------------------------------
    AEventRecord event_record = new TranmgrTranExclusiveLockTimeout(new String[] {
        Long.toString(tran.db.tran_nr), Long.toString(timeout), worker_thread, file_name,
        Format.toStackBackTrace(this) });
    // Throwable captures the stack trace in its constructor, which runs before this body, so
    // toStackBackTrace(this) shows where the timeout was raised.
    setEventRecord(event_record);
  }

}
