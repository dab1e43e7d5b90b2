/*
 * Exception for invalid external processing node participant configuration, recording the three
 * node and participant pairs so the source, sink and external processing sides can be compared in
 * one event.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExternalProcessingNodeParticipantConfigError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Instances of this exception are thrown when an invalid external processing node participant configuration is detected.
 */
class XTmInvalidExtProcNodeParticipantConfigError extends XBelvidor
{
	/**
	 * Constructor.
	 */
	public XTmInvalidExtProcNodeParticipantConfigError(String sourceNode, String sourceNodeParticipant, String sinkNode, String sinkNodeParticipant,
													   String extProcSinkNode, String extProcSinkNodeParticipant)
	{
		// The detail order is source node, source participant, sink node, sink participant,
		// external processing sink node and its participant. The event goes to the superclass
		// constructor under a fixed application context instead of being set afterwards.
		super(new TranmgrInvalidExternalProcessingNodeParticipantConfigError(new AContext[]{new ApplicationContext("Transaction Manager")}, 
		                                                                     new Object[]{sourceNode, sourceNodeParticipant, sinkNode, sinkNodeParticipant, extProcSinkNode, extProcSinkNodeParticipant}));
	}
}
