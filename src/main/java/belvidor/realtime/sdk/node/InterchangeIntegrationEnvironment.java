package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Integration driver environment for Interchange.
 * 
 */
public class InterchangeIntegrationEnvironment extends AIntegrationDriverEnvironment
{
	private Interchange interchange;

	/**
	 * Standard constructor.
	 * 
	 * @param interchange
	 *            an interchange.
	 */
	public InterchangeIntegrationEnvironment(Interchange interchange)
	{
		this.interchange = interchange;
	}

	/**
	 * Retrieves the name associated with this {@link Interchange interchange}.
	 * 
	 * @return the name associated with this {@link Interchange interchange}.
	 */
	@Override
	public String getName()
	{
		return interchange.getName();
	}

	/**
	 * Returns the support team assigned to this {@link Interchange}.
	 */
	@Override
	public int getSupportTeam()
	{
		return interchange.getInterchangeConfig().getSupportTeam();
	}

	/**
	 * Returns the user parameters for this {@link Interchange}.
	 */
	@Override
	public String getUserParameters()
	{
		return interchange.getInterchangeConfig().getUserParameters();
	}

	/**
	 * Returns the sink node name.
	 */
	@Override
	public String getSinkNodeName()
	{
		return interchange.getInterchangeConfig().getTranMgrSinkNodeName();
	}

	/**
	 * Returns the source node name.
	 */
	@Override
	public String getSourceNodeName()
	{
		return interchange.getInterchangeConfig().getTranMgrSourceNodeName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActiveActive()
	{
		// A node counts as active/active only when the interchange has an active link, and the
		// leadership methods below depend on this.
		return (interchange.getActiveLink() != null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isConnectedToActiveActivePartner()
	{
		if (isActiveActive())
			return interchange.getActiveLink().isConnected();
		else
			return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerElectionContext(String election_context)
	{
		if (isActiveActive())
			interchange.getActiveLink().registerElectionContext(election_context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isElectedLeader(String election_context) throws XLeadershipElectionPending
	{
		// Without a partner there is nobody to elect against, so this node is always leader and
		// never throws election pending.
		if (isActiveActive())
			return interchange.getActiveLink().isElectedLeader(election_context);
		else
			return true; // no choice, but to assume this node is the leader
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void relinquishLeadership(String election_context)
	{
		// This does nothing when not active/active.
		if (isActiveActive())
			interchange.getActiveLink().relinquishLeadership(election_context);
	}

	// protected methods

	/**
	 * Invoke this method to record an event.
	 * 
	 * @param e
	 *            an exception.
	 */
	@Override
	protected void recordEvent(Throwable e)
	{
		interchange.recordEvent(e);
	}

	/**
	 * Invoke this method to record an event.
	 * 
	 * @param event
	 *            an event.
	 */
	@Override
	protected void recordEvent(AEventRecord event)
	{
		interchange.recordEvent(event);
	}
}
