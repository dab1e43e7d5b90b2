package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when asked whether this node is the elected leader of an election 
 * context while no election has started yet or an election is still pending.
 */
public class XLeadershipElectionPending extends XBelvidor {
    /**
     * Carries no event record; the caller is expected to ask again once the election is decided.
     */
    public XLeadershipElectionPending() {
        // No event record is set here, so nothing about the election context is carried.
        super();
    }
}
