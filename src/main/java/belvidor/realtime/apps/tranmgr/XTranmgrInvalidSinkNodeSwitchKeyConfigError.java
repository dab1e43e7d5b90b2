/*
 * Carries a configuration-error event naming the sink node whose switch key setting is invalid.
 * The record goes straight to the base constructor rather than through setEventRecord, and its
 * context is the fixed application name "Transaction Manager".
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidSinkNodeSwitchKeyConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

public class XTranmgrInvalidSinkNodeSwitchKeyConfigError extends XBelvidor
{
  public XTranmgrInvalidSinkNodeSwitchKeyConfigError (String sinkNode)
  {
    super (new TranmgrInvalidSinkNodeSwitchKeyConfigError (
        new AContext[] { new ApplicationContext ("Transaction Manager") },
        new Object[] { sinkNode  }
      ));    
  }
}
