package belvidor.realtime.apps.tranmgr.card;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDCCBinListGroupBinListConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
* This exception is thrown when the bin list used by a bin list group does not belong to the 
* same participant as the bin list group.
*/
class XTmDCCBinListGroupBinListConfigError extends XBelvidor
{
    /**
     * Argument order must match the event's parameters: list, group, list participant name, group
     * participant name. The names may come from null participant IDs.
     */
    public XTmDCCBinListGroupBinListConfigError (String binList, String binListGroup, String binListParticipantName, String binListGroupParticipantName)
     {
          super(new TranmgrDCCBinListGroupBinListConfigError
               (new AContext[] { new ApplicationContext("Transaction Manager") },
                new Object[]   { binList, binListGroup, binListParticipantName, binListGroupParticipantName } ));
     }
}
