package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityParticipantMismatch;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used if the participantID for a PoS Entity is not the same as the 
 * participant ID of the node the PoS Entity is configured on.
 */
class XNodePosEntityParticipantMismatch extends XBelvidor {
    /**
     * thrown when the participant of a pos entity does not match the current environment's participant.
     */
    public XNodePosEntityParticipantMismatch(ApplicationContext appContext, String posEntityId,
                                             Integer termInfoPartId, String termInfoParticipant,
                                             Integer currentEnvPartId, String currentEnvParticipant){

        // Name and id are joined into one detail string, for example a participant named A with ID
        // 7 gives "A (ID: 7)". A null name or id is printed as "null" rather than failing.
        String termParticipant = String.format("%s (ID: %s)", termInfoParticipant, termInfoPartId);
        String envParticipant = String.format("%s (ID: %s)", currentEnvParticipant, currentEnvPartId);

        // Details are ordered pos entity id, its participant, then the current environment's
        // participant, so the two participants can be compared side by side.
        AEventRecord eventRecord = new NodePosEntityParticipantMismatch(new AContext[] { appContext },
                                                                        new String[] { posEntityId, termParticipant, envParticipant });
        super.setEventRecord(eventRecord);
    }
}
