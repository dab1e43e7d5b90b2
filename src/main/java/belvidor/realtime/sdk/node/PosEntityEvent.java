package belvidor.realtime.sdk.node;

/******************************************************************************
 * An instance of this class represents an object originating from a pos 
 * entity. It comprises the object itself plus details of the pos entity from 
 * which the object originated.
 *
 */
public class PosEntityEvent
{
	private String pos_entity_id;
	private Integer participant_id = null;
	private Object object;

	/**
	 * Participant id is captured from the calling thread only when the event is created on a
	 * PosEntityProcessor thread that has a current source node; otherwise it stays null.
	 */
	public PosEntityEvent( String pos_entity_id, Object object )
	{
		this.pos_entity_id = pos_entity_id;
		this.object = object;
		
		Thread thread = Thread.currentThread();
		
		if ( thread instanceof PosEntityProcessor )
		{
			PosEntityProcessor pep = (PosEntityProcessor) thread;
			APosEntityEnvironment current_source_node_info = pep.getCurrentSourceNode();

			if ( current_source_node_info != null )
			{
				participant_id = current_source_node_info.getParticipantId();
			}
			else
			{
				participant_id = null;
			}
		}
	}

	/**
	 * Explicit participant id, bypassing the lookup on the current thread.
	 */
	public PosEntityEvent( String pos_entity_id, Integer participant_id, Object object )
	{
		this.pos_entity_id = pos_entity_id;
		this.participant_id = participant_id;
		this.object = object;
	}

	
	/**
	 * This method will be used by the application to access the unique
	 * identifier of the pos entity from which the object represented by this
	 * event originated.
	 *
	 * @return the pos entity identifier
	 */
	public final String getPosEntityId()
	{
		return pos_entity_id;
	}
	
	/**
	 * Returns the participant id associated with this event if it is known, otherwise null.
	 * 
	 * @return participant id associated with this event
	 */
	public final Integer getParticipantId()
	{
		return participant_id;
	}
	

	/**
	 * This method will be used by the application to access the object
	 * associated with this event.
	 *
	 * @return the object associated with this event
	 */
	public final Object getObject()
	{
		return object;
	}

	/**
	 * Combines the entity id with a participant id, which may be null, into the key used by
	 * PosEntityProcessor.
	 */
	PosEntityId getPosEntityIdObject()
	{
		return PosEntityProcessor.createPosEntityId( pos_entity_id, participant_id );
	}
	
	public String toString()
	{
		// When an object is present only its own text is returned; the entity and participant
		// details appear only when the object is null.
		if ( object != null )
		{
			return object.toString();
		}

		return "PosEntityEvent object=[" + object + "] pos_entity_id=[" + pos_entity_id + "] participant_id=[" + participant_id + "]";
	}
}
