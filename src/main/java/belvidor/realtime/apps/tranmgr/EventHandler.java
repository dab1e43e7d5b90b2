package belvidor.realtime.apps.tranmgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingRequired;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Base class for handlers. It owns the injector used to send messages and a registry of external
 * processing helpers, with one helper per type.
 */
abstract class EventHandler 
{
	// ======================================================================
    // Private Class Data
	
	private InjectedMessageHandler injector;
	private Map< SinkNode.EExternalProcessingType, 
					AExternalProcessingHelper > external_processing_helpers;
	
	
    // ======================================================================
    // Constructor

	EventHandler()
	{
		injector = new InjectedMessageHandler();
		external_processing_helpers = 
			new HashMap<SinkNode.EExternalProcessingType, 
							AExternalProcessingHelper>();
	}

	
    // ======================================================================
    // Protected Methods

	// ----------------------------------------------------------------------
	// Methods delegating sendToSourceNodeOrNotifyAuthorizer to the injector.
	
	protected void sendToSourceNodeOrNotifyAuthorizer(Tran tran, TranmgrMsg msg) 
									throws Exception
	{
		getInjector().sendToSourceNodeOrNotifyAuthorizer(tran, msg);
	}

	protected void sendToSourceNodeOrNotifyAuthorizer(
	                                Tran tran, TranmgrMsg msg, Node node) 
									            throws Exception
	{
		getInjector().sendToSourceNodeOrNotifyAuthorizer(tran, msg, node);
	}
	
	
	// ----------------------------------------------------------------------
	// Methods
	
	/*
	 * Returns the injector helper that is to be used when sending messages.
	 */
	public InjectedMessageHandler getInjector()
	{
		return injector;
	}
	
	/*
	 * Registers a helper deriving from AExternalProcessingHelper under its
	 * external processing type.
	 */
	public void registerExternalProcessingHelper(
								AExternalProcessingHelper external_processing_helper)
	{
		SinkNode.EExternalProcessingType external_processing_type = 
			external_processing_helper.getExternalProcessingType();
		
		// Registering a second helper of the same type replaces the earlier one.
		external_processing_helpers.put( external_processing_type, 
				external_processing_helper );
	}
	
	/*
	 * Returns the helper class that has been associated with the relative
	 * external processing type. If no helper class is registered to the
	 * external processing type then null is returned.
	 */
	protected AExternalProcessingHelper getExternalProcessingHelper(
			SinkNode.EExternalProcessingType external_processing_type) 
	{
		Parameters.requireNonNull(external_processing_type, 
				"external_processing_type");
		
		// Returns null for an unregistered type. Callers in this class dereference the result, so
		// an unregistered type ends in a NullPointerException.
		return external_processing_helpers.get( external_processing_type );
	}
	
	/*
	 * Performs the relative external processing by delegating to the
	 * relative external processing helper class.
	 * 
	 * Params : 
	 * ext_proc_required_ex -
	 *         This can be null if the external processing required was 
	 *         caused by something else other than XTmExternalProcessingRequired.
	 */
	protected void performExternalProcessing(
			TranmgrMsg msg, Tran customer_tran, Node node, 
			SinkNode.EExternalProcessingType external_processing_type, 
			int ext_proc_pipeline_pos, 
			XTmExternalProcessingRequired ext_proc_required_ex)
			throws Exception
	{
		// Multiple external processing transactions cannot be in flight on a
		// single customer transaction. If the customer transaction already
		// has incomplete external processing, throw an exception.
		if (customer_tran.hasIncompleteExternalProcessing() == true)
		{
			throw new XSoftwareFailure("Multiple external processing " +
					"transactions cannot be in flight for the customer " +
					"transaction.");					
		}
		
		AExternalProcessingHelper external_processing_helper = 
				getExternalProcessingHelper( external_processing_type );
		
		AEventRecord ext_proc_required_event = null;
		
		// The event carried by the exception is reused, so it keeps its original contexts.
		// Otherwise a fresh event is built that names the processing type.
		if (ext_proc_required_ex != null)
		{
			ext_proc_required_event = ext_proc_required_ex.getEventRecord();
		}
		else
		{
			AuthorizingTranProxy tran_proxy = 
				new AuthorizingTranProxy( customer_tran );
			
			ext_proc_required_event = 
				new TranmgrExternalProcessingRequired(
							new AContext[] { new TranInfoContext( tran_proxy ) }, 
							new Object[] { 
									external_processing_type.getUniqueName() } );
		}

		// The event is recorded before processing is initiated, so it is logged even if initiation
		// fails.
		recordEvent(ext_proc_required_event, customer_tran, msg, node);
		
		try 
		{
			// A nested request for external processing raised here is only
			// tolerated when this call did not itself originate from an
			// XTmExternalProcessingRequired.
			external_processing_helper.initiateExternalProcessing(
									this, customer_tran, 
									external_processing_type, 
									ext_proc_pipeline_pos);
		}
		catch( XTmExternalProcessingRequired nested_ext_proc_required_ex )
		{
			// An empty branch deliberately swallows the nested request; it is rethrown as a
			// failure only when this call was itself triggered by an
			// XTmExternalProcessingRequired.
			if (ext_proc_required_ex == null )
			{
				// Internal call to perform external processing: the external
				// processing is expected to be required for the first time,
				// so the nested request is not rethrown.
			}
			else
			{
				throw new XSoftwareFailure( "Unexpected external processing " +
						"request encountered. Multiple external processing " +
						"transactions cannot be in flight for the customer " +
						"transaction." );
			}
		}	
    }

	// ----------------------------------------------------------------------
	// Methods for external processing that are specific to the node / tran
	
	/**
	 * Returns true if the source node for the given transaction is configured
	 * to perform external processing.
	 * 
	 * @param tran the tran being checked for external processing.
	 * @param external_processing_type the type of external processing being 
	 *        checked for.
	 * @return true if the source node for the given tran is configured to 
	 *         perform external processing.
	 */
	protected boolean isExternalProcessingConfigured(
							Tran tran, 
							SinkNode.EExternalProcessingType external_processing_type) 
	{
		AExternalProcessingHelper ext_proc_helper = 
				getExternalProcessingHelper(external_processing_type);
		
		return ext_proc_helper.isExternalProcessingConfigured( tran );
	}
	
	/**
	 * Returns true if the tran is considered "eligible" for performing 
	 * external processing. 
	 * 
	 * @param tran the tran being checked for external processing.
	 * @param external_processing_type the type of external processing being 
	 *        checked.
	 * @return true if the given transaction should be performed for external 
	 *         processing. 
	 */
	protected boolean isEligibleForExternalProcessing(Tran tran, 
			SinkNode.EExternalProcessingType external_processing_type)
	{
		AExternalProcessingHelper ext_proc_helper = 
			getExternalProcessingHelper( external_processing_type );
		
		return ext_proc_helper.isEligibleForExternalProcessing( tran );
	}
	
	/**
	 * Returns true if the pipeline position of the last external processing
	 * transaction on the tran is past the given pipeline position.
	 * 
	 * @param tran The tran being checked for external processing.
	 * @param pre_source_msg_ext_proc_pipeline_pos The position to compare
	 *        against.
	 * @return True if the tran's external processing pipeline position is
	 *         greater than the given position, false otherwise. 
	 */
	protected boolean isTranStatePastExternalProcessingPipeline
						(Tran tran, int pre_source_msg_ext_proc_pipeline_pos)
	{
		int eppp = getExternalProcessingPipelinePosition(tran);
		
		// Returns false whenever the tran has no external processing info, because the position is
		// then -1.
		return ( eppp > pre_source_msg_ext_proc_pipeline_pos );
	}
	
	/**
	 * Returns true if external processing of the given type has already been
	 * performed for the customer transaction - ie - there is an entry in the
	 * ExternalProcessingTranState data.
	 */
	protected boolean hasExternalProcessingBeenPerformed(Tran tran,
			SinkNode.EExternalProcessingType external_processing_type)
	{
		Parameters.requireNonNull(external_processing_type, 
			"external_processing_type");
		
		ExternalProcessingInfo epi = tran.db.getExternalProcessingInfo();
		
		
		if ( epi != null )
		{
			List<ExternalProcessingTranState> epts = epi.getExternalProcessingTransactions();
			for(ExternalProcessingTranState ept : epts )
			{
				// Types are matched by unique name, ignoring case, against every logged
				// transaction and not only the last one.
				if ( external_processing_type.getUniqueName().equalsIgnoreCase
						( ept.getProcessingType() ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the pipeline position of the last external processing 
	 * transaction placed on the customer transaction.
	 * @return the pipeline position of the last external processing transaction 
	 *         placed on the customer tran.
	 */
	protected int getExternalProcessingPipelinePosition(Tran tran)
	{
		ExternalProcessingInfo ext_proc_info = 
			tran.db.getExternalProcessingInfo();
		
		if (ext_proc_info == null)
		{
			// No external processing transactions have been logged against the 
			// tran. Return -1, so that it can be considered less than all 
			// defined external processing pipeline positions.
			return -1;
		}
		
		ExternalProcessingTranState extProcTranState = 
		                   ext_proc_info.getLastExternalProcessingTranState();
		// Info that exists without any transaction state is treated as an inconsistency, not as
		// "none performed".
		if (extProcTranState == null)
		{
			throw new XSoftwareFailure("There are no external processing " +
					"transactions on the customer transaction, but there is " +
					"an external processing info object. This could indicate " +
					"an error while placing an external processing transaction " +
					"after creating the external processing info object.");
		}
		return extProcTranState.getPipelinePos(); 
	}
	
	
	// ----------------------------------------------------------------------
	// Tran-Manager specific methods
	
	protected void recordEvent(AEventRecord event_record, Tran tran, 
			TranmgrMsg msg, Node node) 
	{
		if (event_record == null)
		{
			throw new XInvalidInput("Method parameter 'event_record' " +
					"may not be null.");
		}
		
		// Each context is added only if the event does not already have one of that class, so
		// contexts supplied by the caller win.
		if( msg != null )
		{
			if( event_record.getContext( MessageContext.class ) == null )
			{
				event_record.addContext( 
					new MessageContext( msg.getMsgType() ) );
			}
		}
		
		if( tran != null )
		{
			if( event_record.getContext( TransactionContext.class ) == null )
			{
				event_record.addContext( 
					new TransactionContext( tran.db ) );
			}
		}
		
		if( node != null )
		{
			if( event_record.getContext( NodeContext.class ) == null )
			{
				event_record.addContext( node.getAsContext() );
			}
		}
		
		// Binary message data is attached only when the event has no data and a message was given.
		if( event_record.getData() == null )
		{
			if( msg != null )
			{
				event_record.setData( msg.getBinaryEventData() );
			}
		}
		
		EventRecorder.recordEvent(event_record);
	}
}
