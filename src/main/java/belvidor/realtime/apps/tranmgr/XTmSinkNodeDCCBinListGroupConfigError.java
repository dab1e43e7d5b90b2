/*
 * Raises a configuration error event, tagged with the "Transaction Manager" application context,
 * that names a sink node, that sink node's participant and the BIN list group's participant.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrSinkNodeDCCBinListGroupConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmSinkNodeDCCBinListGroupConfigError extends XBelvidor
{
  /**
   * The three names fill the event parameters in argument order.
   */
  public XTmSinkNodeDCCBinListGroupConfigError (String sinkNodeName, String sinkNodeParticipantName, String binListGroupParticipantName)
  {
    super 
    (
      new TranmgrSinkNodeDCCBinListGroupConfigError
      (
        new AContext [] { new ApplicationContext ("Transaction Manager") }, 
        new Object[] { sinkNodeName, sinkNodeParticipantName, binListGroupParticipantName }
      )
    );
  }
}
