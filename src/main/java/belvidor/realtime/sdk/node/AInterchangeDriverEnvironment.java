package belvidor.realtime.sdk.node;

import java.util.Collections;
import java.util.Set;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.Queue;

/**
 * This class provides information about the environment from which the
 * interchange driver is running.
 *
 */
public abstract class AInterchangeDriverEnvironment {

	
	/**
	 * This is the name of the base context that is used for elections where
	 * only a single election context is required.
	 */
	public static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";
	
	/**
	 * @return The node name for this environment.
	 */
	public abstract String getName();
	
	/**
	 * @return The node user parameter assigned to this environment.
	 */
	public abstract String getUserParameter();
	
	/**
	 * @return true if this interchange environment is connected to the
	 * transaction manager.
	 */
	public abstract boolean isConnectedToTranmgr();
	
	/**
	 * @return True if this node is part of an active-active node pair.
	 */
	public abstract boolean isActiveActive();
	
	/**
	 * @return True if the partner node in the active-active node pair 
	 * is currently connected.
	 */
	public abstract boolean isConnectedToActiveActivePartner();
	
	/**
	 * Indicates whether the remote node for the given destination id is
	 * connected. The base implementation always returns false.
	 * @param destination_id
	 * @return True if the remote node for the destination id is connected.
	 * @see #getDestinationIds()
	 */
	public boolean isConnectedToRemoteNode(String destination_id) {
		// A subclass that tracks remote nodes must override both this method and
		// getDestinationIds; otherwise every destination id reads as not connected.
		return false;
	}
	
	/**
	 * @return The set of destination ids known to this environment. The base
	 * implementation returns an empty set.
	 * @see #isConnectedToRemoteNode(String)
	 */
	public Set<String> getDestinationIds() {
		// The set returned by Collections.emptySet() is immutable, so a caller that tries to add
		// to it gets an UnsupportedOperationException.
		return Collections.emptySet();
	}
	
	/**
	 * @return True if this is a sink node.
	 */
	public abstract boolean isSinkNode();
	
	/**
	 * @return True if this is a source node.
	 */
	public abstract boolean isSourceNode();
	
	/**
	 * 
	 * @return True if this node is able to relay Sign On to active-active partner.
	 */
	public abstract boolean relaySignOnToActiveActivePartner();

	/**
	 * 
	 * @return True if this node is able to relay Key Sync to active-active partner.
	 */
	public abstract boolean relayKeySyncToActiveActivePartner();
	
	/**
	 * This method records the status of the interchange.
	 * @param status The new status.
	 * @param info
	 */
	public abstract void updateStatus(int status, String info) throws Exception;
	
	/**
	 * @return The interchange msg queue for this environment.
	 * @see belvidor.realtime.sdk.util.Queue
	 */
	public abstract Queue getQueue();
	
	/**
	 * @return The name of the sink node.
	 */
	public abstract String getSinkNodeName();

	/**
	 * @return The name of the source node.
	 */
	public abstract String getSourceNodeName();

	/**
	 * Each interchange driver that will call {@link #isElectedLeader(String)} must register a
	 * String value for the election context.
	 *
	 * @param context An element of an interchange driver needing or requiring a leadership election.
	 */
	public abstract void registerElectionContext(String context);
	
	/**
	 * @param context The context value provided when {@link #registerElectionContext(String)} was called.
	 * @return True if the current node is the elected leader for the provided context.
	 * @throws XLeadershipElectionPending If the leadership election has not completed.
	 */
	public abstract boolean isElectedLeader(String context) throws XLeadershipElectionPending;

	/**
	 * Relinquishes leadership for the context provided when
	 * {@link #registerElectionContext(String)} was called.
	 */
	public abstract void relinquishLeadership(String context);
	
	/**
	 * The source node and sink node each have a key through the get, load and generate methods
	 * that follow.
	 */
	public abstract DesKwp getSourceNodeKwp() throws Exception;
	
	public abstract DesKwp getSinkNodeKwp() throws Exception;
	
	/**
	 * The boolean result reports whether the named key was loaded. checkValue is passed along with
	 * the name so the key can be checked as it loads.
	 */
	public abstract boolean loadSourceNodeKwp(String sourceNodeKwpName, String checkValue) throws Exception;

	public abstract boolean loadSinkNodeKwp(String sinkNodeKwpName, String checkValue)  throws Exception;

	/**
	 * The generate methods declare no return value, so any failure is reported only through the
	 * declared Exception.
	 */
	public abstract void generateSourceNodeKwp() throws Exception;

	public abstract void generateSinkNodeKwp() throws Exception;
	
	/**
	 * Records an event.
	 * @param event
	 */
	public abstract void recordEvent(Throwable event);
	/**
	 * This overload takes a structured event record, while the overload above records a Throwable.
	 */
	public abstract void recordEvent(AEventRecord aEvent);
}
