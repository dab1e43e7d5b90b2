/*
 * Reports a node whose network configuration is invalid, recording the node's own context plus its
 * IP address and port text as event details.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidTmNodeConfiguration;
import belvidor.realtime.sdk.util.XBelvidor;

class XTmNodeInvalidIPConfig extends XBelvidor
{
    public XTmNodeInvalidIPConfig (Node node)
    {
        // The details are ordered address then port, and both are taken from the node as strings.
        AEventRecord event_record = 
                   new TranmgrInvalidTmNodeConfiguration
                     (
                       new AContext[] { node.getAsContext()},
                       new String[] { node.getIpAddress(), node.getPortString() }
                     );

        super.setEventRecord (event_record); 
    }
}
