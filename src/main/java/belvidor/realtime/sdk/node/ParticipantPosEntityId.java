/*
 * Identifies a POS entity by its id together with the owning participant, so the same id under two
 * participants gives different keys and different event contexts.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.util.Parameters;

class ParticipantPosEntityId extends PosEntityId 
{    
    protected Integer participantId  = null;
    
    ParticipantPosEntityId (String id, Integer participantId) 
    {
        super(id);
        
        // Construction rejects a null participant, although setParticipantId can still set one
        // later.
        Parameters.requireNonNull(participantId, "participantId");
        
        this.participantId = participantId;
    }
    
    
    public Integer getParticipantId() {
        return participantId;
    }

    public void setParticipantId(Integer participantId) {
        this.participantId = participantId;
    }


    // Ensure the subclass burns the appropriate context
    @Override
    public PosEntityIdContext getPosEntityIdContext()
    {   
        // If no participant name is found, the numeric form is used instead; for example, id 7
        // gives "Participant ID 7".
        String participantName = PosEntityProcessor.participant_cfg_mgr.getParticipantName(participantId);
        if (participantName == null)
        {
            participantName = "Participant ID "+participantId;
        }

        return new PosEntityIdContext(id, participantName);
    }
    
    
    @Override
    public boolean equals(Object obj)
    {   
        // Participant ids are compared first, null-safely, and a mismatch returns false.
        // Otherwise, or when obj is not a ParticipantPosEntityId, the base class equality decides.
        if (obj instanceof ParticipantPosEntityId)
        {
            ParticipantPosEntityId other = (ParticipantPosEntityId) obj;
            if (this.participantId == null)
            {
                if(other.getParticipantId() != null)
                {
                    return false;
                }
            }
            else if (!this.participantId.equals(other.getParticipantId()))
            {
                return false;
            }                      
        }
        
        return super.equals(obj);
    }
    
    
    @Override
    public String toString()
    {
        // For example, participant 7 and id "T1" give "7:T1".
        return participantId+":"+id;
    }
}
