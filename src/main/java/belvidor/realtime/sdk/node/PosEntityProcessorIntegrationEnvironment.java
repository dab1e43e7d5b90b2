/*
 * Gives a pos entity processor's integration driver its environment. Values come from the
 * processor's config, but the processor's current source node overrides them when one is set. The
 * main constructor registers the environment on the processor and captures the participant id
 * once. The deprecated constructor has only a config, so every processor-based method falls back
 * to config, null, false or no action. Leadership calls go to the active link when one is present;
 * otherwise the node is treated as leader.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Integration environment of a pos entity processor. Exposes the driver configuration 
 * and the information of the current source node.
 */
public class PosEntityProcessorIntegrationEnvironment extends AIntegrationDriverEnvironment
{
	private PosEntityProcessor.PEPConfig config;
	private PosEntityProcessor pep;
	/**
	 * Fixed at construction, so later changes of the processor's current source node do not change
	 * it.
	 */
	private Integer participant_id = null;
	
// -------------------------------- PosEntityProcessorIntegrationEnvironment -------------------------------------
	
    public PosEntityProcessorIntegrationEnvironment( PosEntityProcessor pep )
	{
		this.config = pep.getPosEntityProcessorConfig();
		this.pep = pep;
		
		// Registers this environment on the processor before the source node is read.
		this.pep.setCurrentIntegrationEnv( this );
		
		PosEntityProcessor.SourceNodeInfo source_node = pep.getCurrentSourceNode();

		if ( source_node != null )
		{
			// A null source node leaves the participant id null.
			participant_id = source_node.getParticipantId();
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
    public PosEntityProcessorIntegrationEnvironment( PosEntityProcessor.PEPConfig config )
	{
		// pep stays null here, so only config-based values are available.
		this.config = config;
	}

    public PosEntityProcessorIntegrationEnvironment( PosEntityProcessor pep, Integer participant_id )
	{
		this( pep );
		// Overrides the id captured from the source node, even when the given id is null.
		this.participant_id = participant_id;
	}
// --------------------------------------------------------------------------------------------------------------
	
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.node.AIntegrationDriverEnvironment#getName()
	 */
	public String getName()
	{
		// Process-wide application name, not tied to the processor or its source node.
		return App.getName();
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.node.AIntegrationDriverEnvironment#getSupportTeam()
	 */
	public int getSupportTeam()
	{
		return config.support_team;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.node.AIntegrationDriverEnvironment#getUserParameters()
	 */
	public String getUserParameters()
	{
		// The current source node's user parameter takes precedence over the configured one. It is
		// read on each call, so it follows whichever source node is current.
		PosEntityProcessor.SourceNodeInfo source_node = pep == null ? null : pep.getCurrentSourceNode();
		
		if ( source_node != null )
		{
			return source_node.getUserParameter();
		}
		
		return config.user_parameters;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.node.AIntegrationDriverEnvironment#getSinkNodeName()
	 */
	public String getSinkNodeName()
	{
		// Never names a sink node.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.node.AIntegrationDriverEnvironment#getSourceNodeName()
	 */
	public String getSourceNodeName()
	{
		PosEntityProcessor.SourceNodeInfo source_node = pep == null ? null : pep.getCurrentSourceNode();
		
		if ( source_node != null )
		{
			return source_node.getSourceNodeName();
		}
		
		// Falls back to the configured default when no source node is current or no processor is
		// attached.
		return config.default_source_node;
	}

	public APosEntity getCurrentPosEntity()
	{
		if ( pep == null )
		{
			return null;
		}
		
		return pep.getCurrentPosEntity();
	}

	public Integer getParticipantId()
	{
		return participant_id;
	}

	public boolean isActiveActive()
	{
		// False whenever no processor is attached, as with the deprecated constructor.
		return pep != null && pep.getActiveLink() != null;
	}

	public boolean isConnectedToActiveActivePartner()
	{
		if ( isActiveActive() )
		{
			return pep.getActiveLink().isConnected();
		}
		
		return false;
	}

	public void registerElectionContext( String election_context )
	{
		if ( isActiveActive() )
		{
			pep.getActiveLink().registerElectionContext( election_context );
		}
	}

	public boolean isElectedLeader( String election_context ) throws XLeadershipElectionPending
	{
		if ( isActiveActive() )
		{
			return pep.getActiveLink().isElectedLeader( election_context );
		}
		
		// Without an active-active link this node is always the leader
		return true;
	}
	
	public void relinquishLeadership( String election_context )
	{
		if ( isActiveActive() )
		{
			pep.getActiveLink().relinquishLeadership( election_context );
		}
	}

	protected void recordEvent( Throwable e )
	{
		// Events are dropped when no processor is attached.
		if ( pep == null )
		{
			return;
		}
		
		pep.recordEvent( e );
	}
	
	protected void recordEvent( AEventRecord event )
	{
		if ( pep == null )
		{
			return;
		}
		
		pep.recordEvent( event );
	}
}
