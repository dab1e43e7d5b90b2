package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;

/**
 * The id of a PoS entity, used as the key of the entity caches and trace sets.
 * A plain id never equals a participant-qualified one ({@link ParticipantPosEntityId}), even 
 * when the base ids match.
 */
class PosEntityId 
{
    /**
     * Protected so ParticipantPosEntityId can read it; this class never changes it after
     * construction.
     */
    protected String id = null;

    PosEntityId (String id) 
    {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The context with which events about this PoS entity are recorded.
     */
    public PosEntityIdContext getPosEntityIdContext()
    {
        return new PosEntityIdContext(id);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only ids of the same class compare equal, so a plain id and a participant id stay
        // distinct keys.
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }
        // The id must not be null, or equals and hashCode throw NullPointerException when the id
        // is used as a key.
        return id.equals(((PosEntityId) obj).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id;
    }
}
