/*
 * Raised when a node has no settlement currency. It sets no response code and only builds an event
 * whose sole context names the node.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyNodeSettlementCurrencyNull;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmNodeCurrencyNull extends XBelvidor
{
    public XTmNodeCurrencyNull (String node_name)
    {
        AEventRecord event_record = 
                  new CurrencyNodeSettlementCurrencyNull (
                    new AContext []
                      { 
                          new NodeContext (node_name)
                      }
                  );

        // Attaching the record through the base class is the constructor's only effect.
        super.setEventRecord (event_record);           
    }
}
