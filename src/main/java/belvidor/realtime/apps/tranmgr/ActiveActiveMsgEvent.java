/*
 * Node message event type for active-active messages, adding nothing to Node.MsgEvent.
 */
package belvidor.realtime.apps.tranmgr;

public class ActiveActiveMsgEvent extends Node.MsgEvent
{
    ActiveActiveMsgEvent (Node node, TranmgrMsg msg, byte[] data)
    {
        super (node, msg, data);
    }
}
