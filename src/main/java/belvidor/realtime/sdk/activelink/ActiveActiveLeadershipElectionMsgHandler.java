package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;

/** Node driver handler for active/active leadership election messages. */
public class ActiveActiveLeadershipElectionMsgHandler extends AActiveActiveMsgHandler
{
    /** Default constructor. */
    public ActiveActiveLeadershipElectionMsgHandler() { }

    /** Constructor used by the Node Driver Framework to create a handler for a specific Node Driver. */
    public ActiveActiveLeadershipElectionMsgHandler(Object node_driver, NodeDriverEnvAdapter node_driver_env)
    {
        // Which node driver this handler belongs to is set only by the superclass constructor.
        super(node_driver, node_driver_env);
    }

    /**
     * Overriden to return a new
     * <code> <a href="../../../../javadocs/belvidor/realtime/sdk/activelink/ActiveActiveLeadershipElectionMsg.html">ActiveActiveLeadershipElectionMsg</a></code>
     * parsed from the message data.
     */
    public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception { ActiveActiveLeadershipElectionMsg election_msg = new ActiveActiveLeadershipElectionMsg(); election_msg.fromMsg(msg_data); return election_msg; }
}
