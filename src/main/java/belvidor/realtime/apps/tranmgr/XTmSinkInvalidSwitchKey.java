package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkSwitchkeyInvalid;
import belvidor.realtime.sdk.util.XBelvidor;

// ------------------------------------------------------------------------
// C l a s s e s
// ------------------------------------------------------------------------

/**
 * This exception is thrown when a sink node returns an invalid switch key
 **/
class XTmSinkInvalidSwitchKey extends XBelvidor
{
  /**
   * @param response_sender
   *          sending node name of the sink node returning the invalid key
   * @param transaction_number
   *          tran nr of the transaction
   **/
  XTmSinkInvalidSwitchKey(String response_sender, String transaction_number)
  {
    // The transaction number is the only value; the sink node name goes in as a context added
    // after construction.
    AEventRecord event_record = new TranmgrSinkSwitchkeyInvalid(new String[] { transaction_number });
    event_record.addContext(new SinkNodeContext(response_sender));
    super.setEventRecord(event_record);
  }

  /**
   * @param response_sender
   *          sending node name of the sink node returning the invalid key
   * @param transaction_number
   *          tran nr of the transaction
   * @param data
   *          the byte array that caused the error
   **/
  XTmSinkInvalidSwitchKey(String response_sender, String transaction_number, byte[] data)
  {
    // Same as above, but also passes the offending bytes to the event.
    AEventRecord event_record = new TranmgrSinkSwitchkeyInvalid(new String[] { transaction_number }, data);
    event_record.addContext(new SinkNodeContext(response_sender));
    super.setEventRecord(event_record);
  }
}
