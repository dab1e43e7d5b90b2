/*
 * Adapts an emulator interchange to the integration driver environment, reading the name and
 * configuration values from the interchange and its config. Leadership and partner queries go to
 * the interchange's active link when one exists. Without a link the node counts as leader and as
 * not connected to a partner, and registering or relinquishing does nothing. Events are recorded
 * through the interchange.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class PosEntityEmulatorIntegrationEnvironment extends AIntegrationDriverEnvironment
{
	private PosEntityEmulatorInterchange interchange;

// -------------------------------- PosEntityEmulatorIntegrationEnvironment -------------------------------------

	public PosEntityEmulatorIntegrationEnvironment( PosEntityEmulatorInterchange interchange )
	{
		this.interchange = interchange;
	}

// --------------------------------------------------------------------------------------------------------------

	public String getName()
	{
		return interchange.getName();
	}

	public int getSupportTeam()
	{
		return interchange.getInterchangeConfig().getSupportTeam();
	}

	public String getUserParameters()
	{
		return interchange.getInterchangeConfig().getUserParameters();
	}

	public String getSinkNodeName()
	{
		return interchange.getInterchangeConfig().getTranMgrSinkNodeName();
	}

	public String getSourceNodeName()
	{
		return interchange.getInterchangeConfig().getTranMgrSourceNodeName();
	}

	public boolean isActiveActive()
	{
		// A non-null active link is what marks the node as active-active, and every leadership
		// method checks this first.
		return interchange.getActiveLink() != null;
	}

	public boolean isConnectedToActiveActivePartner()
	{
		if ( isActiveActive() )
		{
			return interchange.getActiveLink().isConnected();
		}
		
		return false;
	}

	public void registerElectionContext( String election_context )
	{
		if ( isActiveActive() )
		{
			interchange.getActiveLink().registerElectionContext( election_context );
		}
	}

	public boolean isElectedLeader( String election_context ) throws XLeadershipElectionPending
	{
		if ( isActiveActive() )
		{
			return interchange.getActiveLink().isElectedLeader( election_context );
		}
		
		// Without an active-active link this node is always the leader
		return true;
	}
	
	public void relinquishLeadership( String election_context )
	{
		if ( isActiveActive() )
		{
			interchange.getActiveLink().relinquishLeadership( election_context );
		}
	}

	protected void recordEvent( Throwable e )
	{
		interchange.recordEvent( e );
	}
	
	protected void recordEvent( AEventRecord event )
	{
		interchange.recordEvent( event );
	}
}
