package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.Queue;

/**
 * The environment through which a POS Entity interacts with the node.
 */

public abstract class APosEntityEnvironment
{
	/** Default context. */
	public static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";

	/**
	 * Get the name of the interchange.
	 * 
	 * @return the interchange name.
	 */
	public abstract String getName();

	/**
	 * Determine whether or not we are connected to Tranmgr.
	 * 
	 * @return true if we are connected to Tranmgr.
	 */
	public abstract boolean isConnectedToTranmgr();

	/**
	 * Check if this node is an Active/Active node.
	 * 
	 * @return true if this instance is an Active/Active node, false if it is a
	 *         Stand-alone node.
	 */
	public abstract boolean isActiveActive();

	/**
	 * Check whether an Active/Active node is connected to its partner.
	 * 
	 * @return true if the Active/Active node is connected to its partner.
	 */
	public abstract boolean isConnectedToActiveActivePartner();

	/**
	 * Get the queue.
	 * 
	 * @return the queue object.
	 */
	public abstract Queue getQueue();

	/**
	 * Update the status of the port.
	 * 
	 * @param status
	 *            the port status as an integer constant.
	 * @param description
	 *            a description of the status.
	 * @throws Exception
	 *             if an error occurs.
	 */
	public abstract void updateStatus(int status, String description) throws Exception;

	/**
	 * Get the name of the source node.
	 * 
	 * @return the source node name.
	 */
	public abstract String getSourceNodeName();

	/**
	 * Get the participant ID.
	 * 
	 * @return the participant ID, or null by default.
	 */
	public Integer getParticipantId()
	{
		// Subclasses that have a participant ID override this; callers must allow for the null
		// default.
		return (null);
	}

	/**
	 * Load the KWP for the source node.
	 * 
	 * @param name
	 *            the KWP logical name.
	 * @param kwp
	 *            the KWP.
	 * @return true if the KWP was loaded, false otherwise.
	 */
	public abstract boolean loadSourceNodeKwp(String name, String kwp) throws Exception;

	/**
	 * Get the source node KWP.
	 * 
	 * @return the source node KWP.
	 */
	public abstract DesKwp getSourceNodeKwp() throws XCrypto;

	/**
	 * Get the user parameter.
	 * 
	 * @return the user parameter.
	 */
	public abstract String getUserParameter();

	/**
	 * Register a named election context.
	 * 
	 * @param context_name
	 *            The context name.
	 */
	public abstract void registerElectionContext(String context_name);

	/**
	 * Determine whether or not this node instance is the elected leader of this
	 * context.
	 * 
	 * @param context_name
	 *            The context name.
	 * @return boolean True if this node instance is the elected leader of this
	 *         context.
	 * @throws XLeadershipElectionPending
	 *             Thrown if a leadership election is in progress.
	 */
	public abstract boolean isElectedLeader(String context_name) throws XLeadershipElectionPending;

	/**
	 * Relinquish leadership of this context.
	 * 
	 * @param context_name
	 *            The context name.
	 */
	public abstract void relinquishLeadership(String context_name);

	/** Record an event. */
	public abstract void recordEvent(Throwable event);

	/** Record an event record. */
	public abstract void recordEvent(AEventRecord event_record);
}
