/*
 * Queue for pos entity events that lets connect and disconnect events skip the ordering rule,
 * which applies to every other object.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Queue;

class PosEntityQueue extends Queue
{
    protected boolean mustHonourObjectOrdering( Object obj )
    {
        // connect and disconnect events are exempt from ordering
        if ( obj instanceof Sap.ConnectEvent || obj instanceof Sap.DisconnectEvent )
        {
            return false;
        }
        
        return true;
    }
}
