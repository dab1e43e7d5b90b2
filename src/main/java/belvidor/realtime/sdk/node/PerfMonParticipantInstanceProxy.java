/*
 * Attaches a participant id and name to a PosEntityProcessor perfmon instance that is handed to
 * the superclass proxy; both values are set once in the constructor and only read afterwards.
 */
package belvidor.realtime.sdk.node;

class PerfMonParticipantInstanceProxy
extends PosEntityProcessor.PerfMonInstanceProxy
{
	private final Integer participantId;
	private final String participantName;

	PerfMonParticipantInstanceProxy(Integer participanId, String particpantName, PerfMonPosEntityProcessorInstance perfInstance)
	{
		super(perfInstance);
		this.participantId = participanId;
		this.participantName = particpantName;
	}

	Integer getParticipanId() { return participantId; }
	String getParticipantName() { return participantName; }
}
