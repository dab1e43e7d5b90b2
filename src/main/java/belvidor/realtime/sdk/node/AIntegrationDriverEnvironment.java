package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * The environment in which an IntegrationDriver runs.
 */
public abstract class AIntegrationDriverEnvironment
{
	/**
	 * Name of the context used when no specific election context is given.
	 */
	public static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";
	
	public AIntegrationDriverEnvironment()
	{		
	}
	
	/**
	 * Get the name of this node.
	 * 
	 * @return name of this node
	 */
	public abstract String getName ();

	/**
	 * Get the configured support team for this node.
	 * 
	 * @return the Support Team that is responsible for errors in this node.
	 */
	public abstract int getSupportTeam ();
	
	/**
	 * Get the user parameters for this node.
	 * 
	 * @return the user parameters for this node
	 */
	public abstract String getUserParameters ();

	/**
	 * Get the configured name of the sink node.
	 * 
	 * @return the sink node name
	 */
	public abstract String getSinkNodeName ();

	/**
	 * Get the configured name of the source node.
	 * 
	 * @return the source node name
	 */
	public abstract String getSourceNodeName ();
	
	//------------------------------------------------------------------------
	// Methods for Active/Active
	//------------------------------------------------------------------------

	/**
	 * Get the active/active participant ID.
	 * 
	 * @return the participant ID for active/active, null by default
	 */
	public Integer getParticipantId ()
	{
		// Null means no participant ID; subclasses in active/active setups override this.
		return null;
	}
	
	/**
	 * Check whether this is an active/active node.
	 * 
	 * @return true if this node is participating in active/active.
	 */
	public abstract boolean isActiveActive ();
	
	/**
	 * Check if this node is connected to its active/active partner.
	 * 
	 * @return true If this node is an active/active node AND is connected to its partner.
	 */
	public abstract boolean isConnectedToActiveActivePartner ();
	
	/**
	 * Registers the given context for leadership election.
	 * 
	 * @param context
	 */
	public abstract void registerElectionContext (String context);

	/**
	 * This may throw XLeadershipElectionPending while the election for the context is still
	 * undecided, so callers must handle a result that is not yet known.
	 */
	public abstract boolean isElectedLeader (String context)
	throws XLeadershipElectionPending;
	
	/**
	 * Gives up leadership of the named context only; other registered contexts are left as they
	 * are.
	 */
	public abstract void relinquishLeadership (String context);
	
	protected abstract void recordEvent (Throwable t);
	
	protected abstract void recordEvent (AEventRecord _record);
}
