package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.Queue;

/**
 * The environment through which a POS Entity emulator interacts with the
 * node.
 */

public abstract class APosEntityEmulatorEnvironment
{
	/** Default context. */
	public static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";

	/**
	 * Get the POSEntity name.
	 * 
	 * @return the POS Entity name.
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
	 * Update the node status.
	 * 
	 * @param status
	 *            the status.
	 * @param text
	 *            the text to display.
	 */
	public abstract void updateStatus(int status, String text) throws Exception;

	/**
	 * Get the queue.
	 * 
	 * @return the queue.
	 */
	public abstract Queue getQueue();

	/**
	 * Get the sink node name.
	 * 
	 * @return the sink node name.
	 */
	public abstract String getSinkNodeName();

	/**
	 * Load the KWP for the sink node.
	 * 
	 * @param name
	 *            the KWP logical name.
	 * @param kwp
	 *            the KWP.
	 * @return true if the KWP was loaded, false otherwise.
	 */
	public abstract boolean loadSinkNodeKwp(String name, String kwp) throws Exception;

	/**
	 * Get the sink node KWP.
	 * 
	 * @return the sink node KWP.
	 */
	public abstract DesKwp getSinkNodeKwp() throws Exception;

	/**
	 * Generate a new sink node KWP.
	 */
	public abstract void generateSinkNodeKwp() throws Exception;

	/**
	 * Get the user parameter.
	 * 
	 * @return parameter as string.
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
