/*
 * Builds one instance of every message and timeout event handler when constructed and then routes
 * each incoming message or request timeout to one of them. Both lookups first ask
 * Config.sink_node_mgr whether the node is an external processing node; if so, the message type is
 * checked against that node's processing type and the handler comes from a map keyed by that type;
 * otherwise a switch on the ISO 8583 message type picks a handler. The constructor also gives each
 * handler taking part in risk analysis or currency conversion a helper that refers back to this
 * cache. Nested adapters wrap the auth, tran, reversal and admin handlers behind shared abstract
 * method sets. The methods shown set these fields only in the constructor and afterwards only read
 * them.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Caches instances of the event handlers and selects the appropriate event
 * handler for a message or a request timeout, based on the node and the
 * message type.
 */

class EventHandlerCache
{
   //-------------------------------------------------------------------------
	EventHandlerAuthReq                             event_handler_auth_req; 
	/**
	 * Built around the tran request response handler, so the constructor creates it only after
	 * event_handler_tran_req_rsp exists.
	 */
	EventHandlerAuthReqRsp                          event_handler_auth_req_rsp;
	EventHandlerAuthAdv                             event_handler_auth_adv; 
	EventHandlerAuthAdvRsp                          event_handler_auth_adv_rsp;
	EventHandlerTranReq                             event_handler_tran_req; 
	EventHandlerTranReqRsp                          event_handler_tran_req_rsp;
	EventHandlerTranAdv                             event_handler_tran_adv; 
	EventHandlerTranAdvRsp                          event_handler_tran_adv_rsp;
	EventHandlerTranCmp                             event_handler_tran_cmp; 
	EventHandlerTranCmpRsp                          event_handler_tran_cmp_rsp;
	EventHandlerRevReq                              event_handler_rev_req; 
	EventHandlerRevReqRsp                           event_handler_rev_req_rsp;
	EventHandlerRevAdv                              event_handler_rev_adv; 
	EventHandlerRevAdvRsp                           event_handler_rev_adv_rsp;
	EventHandlerAcquirerFileUpdateReq               event_handler_acquirer_file_update_req; 
	EventHandlerAcquirerFileUpdateReqRsp            event_handler_acquirer_file_update_req_rsp;
	EventHandlerAcquirerFileUpdateAdvice            event_handler_acquirer_file_update_advice; 
	EventHandlerAcquirerFileUpdateAdviceRsp         event_handler_acquirer_file_update_advice_rsp; 
	EventHandlerIssuerFileUpdateAdvice              event_handler_issuer_file_update_advice; 
	EventHandlerIssuerFileUpdateAdviceRsp           event_handler_issuer_file_update_advice_rsp; 
	EventHandlerAcquirerReconReq                    event_handler_acquirer_recon_req; 
	EventHandlerAcquirerReconAdv                    event_handler_acquirer_recon_adv; 
	EventHandlerAcquirerReconAdvRsp                 event_handler_acquirer_recon_adv_rsp;
	EventHandlerAdminReq                            event_handler_admin_req; 
	/**
	 * Holds the admin request response handler even though the name drops "req";
	 * getEventHandlerAdminReqRsp and adminReqRspAdapter both use this field.
	 */
	EventHandlerAdminReqRsp                         event_handler_admin_rsp;
	EventHandlerAdminAdv                            event_handler_admin_adv; 
	EventHandlerAdminAdvRsp                         event_handler_admin_adv_rsp;
	EventHandlerNetworkManagementReq                event_handler_network_management_req; 
	EventHandlerNetworkManagementReqRsp             event_handler_network_management_req_rsp;
	EventHandlerNotifyRsp                           event_handler_notify_rsp; 
	/**
	 * Timeout handlers exist only for the six request families that expect a response: auth, tran,
	 * file update, reversal, admin and network management.
	 */
	EventHandlerTranReqTimeout                      event_handler_tran_req_timeout;
	EventHandlerNetworkManagementReqTimeout         event_handler_network_management_req_timeout;
	EventHandlerAuthReqTimeout                      event_handler_auth_req_timeout;
	EventHandlerAdminReqTimeout                     event_handler_admin_req_timeout;
	EventHandlerAcquirerFileUpdateReqTimeout        event_handler_acquirer_file_update_req_timeout;
	EventHandlerRevReqTimeout                       event_handler_rev_req_timeout;
	
	/**
	 * Adapters start as null and are filled in by the constructor, each wrapping the matching
	 * cached handler instance rather than a new one.
	 */
	EventHandlerAuthReqAdapter      authReqAdapter        = null;
	EventHandlerTranReqAdapter      tranReqAdapter        = null;
	EventHandlerRevReqAdapter       revReqAdapter         = null;
	EventHandlerAdminReqAdapter     adminReqAdapter       = null;
	EventHandlerAuthReqTimeoutAdapter  authReqTimeoutAdapter  = null;
	EventHandlerTranReqTimeoutAdapter  tranReqTimeoutAdapter  = null;
	EventHandlerAuthReqRspAdapter   authReqRspAdapter     = null;
	EventHandlerTranReqRspAdapter   tranReqRspAdapter     = null;
	EventHandlerRevReqRspAdapter    revReqRspAdapter      = null;
	EventHandlerAdminReqRspAdapter  adminReqRspAdapter    = null;

	/**
	 * Response handlers for external processing nodes, keyed by processing type; the constructor
	 * fills all three types, so a lookup for any other key returns null.
	 */
	Map<SinkNode.EExternalProcessingType, AEventHandlerExtProcRsp> event_handlers_external_processing_rsp = new HashMap<SinkNode.EExternalProcessingType, 
	                                                                                                                     AEventHandlerExtProcRsp>();  
	/**
	 * Timeout handlers for external processing nodes, keyed the same way; each wraps the response
	 * handler registered for the same type.
	 */
	Map<SinkNode.EExternalProcessingType, EventHandlerExtProcTimeout> event_handlers_external_processing_timeout = new HashMap<SinkNode.EExternalProcessingType, 
	                                                                                                                            EventHandlerExtProcTimeout>();

	/**
	 * Cache each type of event handler.
	 */
	EventHandlerCache()
	{
		// Each handler is created once here and the same instance is handed out on every lookup,
		// so the handlers are shared by all messages routed through this cache.
		this.event_handler_auth_req                   = new EventHandlerAuthReq(); 
		this.event_handler_auth_adv                   = new EventHandlerAuthAdv();
		this.event_handler_auth_adv_rsp               = new EventHandlerAuthAdvRsp();
		this.event_handler_tran_req                   = new EventHandlerTranReq(); 
		this.event_handler_tran_req_rsp               = new EventHandlerTranReqRsp();
		this.event_handler_tran_adv                   = new EventHandlerTranAdv(); 
		this.event_handler_tran_adv_rsp               = new EventHandlerTranAdvRsp();
		this.event_handler_tran_cmp                   = new EventHandlerTranCmp(); 
		this.event_handler_tran_cmp_rsp               = new EventHandlerTranCmpRsp();
		this.event_handler_rev_req                    = new EventHandlerRevReq(); 
		this.event_handler_rev_req_rsp                = new EventHandlerRevReqRsp();
		this.event_handler_rev_adv                    = new EventHandlerRevAdv();
		this.event_handler_rev_adv_rsp                = new EventHandlerRevAdvRsp();
		this.event_handler_acquirer_file_update_req   = new EventHandlerAcquirerFileUpdateReq();
		this.event_handler_acquirer_file_update_req_rsp= new EventHandlerAcquirerFileUpdateReqRsp();
		this.event_handler_acquirer_file_update_advice= new EventHandlerAcquirerFileUpdateAdvice();
		this.event_handler_acquirer_file_update_advice_rsp= new EventHandlerAcquirerFileUpdateAdviceRsp();
		this.event_handler_issuer_file_update_advice  = new EventHandlerIssuerFileUpdateAdvice();
		this.event_handler_issuer_file_update_advice_rsp  = new EventHandlerIssuerFileUpdateAdviceRsp();	
		this.event_handler_acquirer_recon_req         = new EventHandlerAcquirerReconReq(); 
		this.event_handler_acquirer_recon_adv         = new EventHandlerAcquirerReconAdv(); 
		this.event_handler_acquirer_recon_adv_rsp     = new EventHandlerAcquirerReconAdvRsp();
		this.event_handler_admin_req                  = new EventHandlerAdminReq(); 
		this.event_handler_admin_rsp                  = new EventHandlerAdminReqRsp();
		this.event_handler_admin_adv                  = new EventHandlerAdminAdv(); 
		this.event_handler_admin_adv_rsp              = new EventHandlerAdminAdvRsp();
		this.event_handler_network_management_req     = new EventHandlerNetworkManagementReq(); 
		this.event_handler_network_management_req_rsp = new EventHandlerNetworkManagementReqRsp();
		this.event_handler_notify_rsp                 = new EventHandlerNotifyRsp(); 
		// Timeout handlers have no dependencies on other handlers, so their creation order does
		// not matter.
		this.event_handler_tran_req_timeout = new EventHandlerTranReqTimeout();
		this.event_handler_network_management_req_timeout = new EventHandlerNetworkManagementReqTimeout();
		this.event_handler_auth_req_timeout = new EventHandlerAuthReqTimeout();
		this.event_handler_admin_req_timeout = new EventHandlerAdminReqTimeout();
		this.event_handler_acquirer_file_update_req_timeout = new EventHandlerAcquirerFileUpdateReqTimeout();
		this.event_handler_rev_req_timeout = new EventHandlerRevReqTimeout();
		// Must come after event_handler_tran_req_rsp is assigned; moved above it, the auth
		// response handler would be built around a null reference.
		this.event_handler_auth_req_rsp = new EventHandlerAuthReqRsp(event_handler_tran_req_rsp);
		
		// These three response handlers are held only in local variables and reached later through
		// the maps, since they have no dedicated fields.
		EventHandlerExtProcPreAuthRARsp event_handler_ext_proc_pre_auth_ra_rsp = new EventHandlerExtProcPreAuthRARsp();
		EventHandlerExtProcPostAuthRARsp event_handler_ext_proc_post_auth_ra_rsp = new EventHandlerExtProcPostAuthRARsp();
		EventHandlerExtProcDCCRsp event_handler_ext_proc_dcc_rsp = new EventHandlerExtProcDCCRsp();
		
		// The map keys here must match the keys used for the timeout map and for
		// registerExternalProcessingHelpers, or a lookup by a node's processing type would return
		// null.
		event_handlers_external_processing_rsp.put(SinkNode.EExternalProcessingType.RISK_ANALYSIS, event_handler_ext_proc_pre_auth_ra_rsp);
		event_handlers_external_processing_rsp.put(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, event_handler_ext_proc_post_auth_ra_rsp);
		event_handlers_external_processing_rsp.put(SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION, event_handler_ext_proc_dcc_rsp);
		
		// Each ext proc timeout handler is given the response handler of the same type, so a
		// timeout and a late or real response for one processing type act on the same handler
		// object.
		EventHandlerExtProcTimeout event_handler_ext_proc_risk_analysis_timeout = new EventHandlerExtProcTimeout(event_handler_ext_proc_pre_auth_ra_rsp);
		EventHandlerExtProcTimeout event_handler_post_auth_ext_proc_risk_analysis_timeout = new EventHandlerExtProcTimeout(event_handler_ext_proc_post_auth_ra_rsp);
		EventHandlerExtProcTimeout event_handler_ext_proc_dcc_timeout = new EventHandlerExtProcTimeout(event_handler_ext_proc_dcc_rsp);
		
		event_handlers_external_processing_timeout.put(SinkNode.EExternalProcessingType.RISK_ANALYSIS, event_handler_ext_proc_risk_analysis_timeout);
		event_handlers_external_processing_timeout.put(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, event_handler_post_auth_ext_proc_risk_analysis_timeout);
		event_handlers_external_processing_timeout.put(SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION, event_handler_ext_proc_dcc_timeout);
		
		// Adapters wrap the field instances already created above, so calls through an adapter
		// reach the same handlers the message lookups return.
		this.authReqAdapter       = new EventHandlerAuthReqAdapter(event_handler_auth_req);
		this.tranReqAdapter       = new EventHandlerTranReqAdapter(event_handler_tran_req);
		this.revReqAdapter        = new EventHandlerRevReqAdapter(event_handler_rev_req);
		this.adminReqAdapter      = new EventHandlerAdminReqAdapter(event_handler_admin_req);
		this.authReqTimeoutAdapter = new EventHandlerAuthReqTimeoutAdapter(event_handler_auth_req_timeout);
		this.tranReqTimeoutAdapter = new EventHandlerTranReqTimeoutAdapter(event_handler_tran_req_timeout);
		this.authReqRspAdapter    = new EventHandlerAuthReqRspAdapter(event_handler_auth_req_rsp);
		this.tranReqRspAdapter    = new EventHandlerTranReqRspAdapter(event_handler_tran_req_rsp);
		this.revReqRspAdapter     = new EventHandlerRevReqRspAdapter(event_handler_rev_req_rsp);
		this.adminReqRspAdapter   = new EventHandlerAdminReqRspAdapter(event_handler_admin_rsp);
		
		// The request handlers that can send to a pre-authorization risk analysis node each get a
		// helper; the request response handlers are not included for this type.
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.RISK_ANALYSIS, event_handler_auth_req, event_handler_tran_req, event_handler_rev_req, event_handler_admin_req);
		// Post-authorization risk analysis also involves the auth and tran response and timeout
		// handlers, because it happens after the authorization outcome is known.
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, event_handler_auth_req, event_handler_tran_req, event_handler_auth_req_rsp, event_handler_tran_req_rsp, event_handler_auth_req_timeout, event_handler_tran_req_timeout);
		// Currency conversion is registered on the auth, tran and admin request handlers only; the
		// reversal handler is not included.
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION, event_handler_auth_req, event_handler_tran_req, event_handler_admin_req);
		// Each call creates a fresh helper, so the ext proc response handler for a type gets a
		// different helper instance from the one shared by the request handlers registered above.
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.RISK_ANALYSIS, event_handler_ext_proc_pre_auth_ra_rsp);
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS, event_handler_ext_proc_post_auth_ra_rsp);
		registerExternalProcessingHelpers(SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION, event_handler_ext_proc_dcc_rsp);		
	}

	/**
	 * Register an ext proc helper for each event handler that needs one. The ext proc helper will help
	 * the event handler deal with external processing scenarios (i.e. messages being sent and received
	 * for an ext proc node).
	 * 
	 * @param ext_proc_type the ext proc type (e.g. risk analysis)
	 * @param event_handlers the list of event handlers to notify with the ext proc helper
	 */
	private void registerExternalProcessingHelpers(SinkNode.EExternalProcessingType ext_proc_type, EventHandler... event_handlers)
	{
		// One helper per call, shared by every handler passed in that call.
		AExternalProcessingHelper ext_proc_helper = null;
		
		// Picks the helper class for the processing type; each helper is given this cache so it
		// can reach the other cached handlers.
		switch (ext_proc_type)
		{
			case RISK_ANALYSIS:
				ext_proc_helper = new ExternalProcessingPreAuthRAHelper(this);
				break;
				
			case POST_AUTH_RISK_ANALYSIS:
				ext_proc_helper = new ExternalProcessingPostAuthRAHelper(this);
				break;

			case DYNAMIC_CURRENCY_CONVERSION:
				ext_proc_helper = new ExternalProcessingDCCHelper(this);
				break;
				
			default:
				// Only the three processing types listed above are supported; any other enum value
				// ends construction with a software failure.
				throw new XSoftwareFailure("Unsupported external processing type '" + (ext_proc_type != null ? ext_proc_type.getUniqueName() : "null") + "'.");
		}
		
		// Each handler receives the same helper object through registerExternalProcessingHelper.
		for (EventHandler event_handler : event_handlers)
			event_handler.registerExternalProcessingHelper(ext_proc_helper);
	}
	
	public EventHandlerAuthReq getEventHandlerAuthReq()
	{
		return event_handler_auth_req;
	}

	
	public EventHandlerAuthReqRsp getEventHandlerAuthReqRsp()
	{
		return event_handler_auth_req_rsp;
	}

	public EventHandlerAuthAdv getEventHandlerAuthAdv()
	{
		return event_handler_auth_adv;
	}

	
	public EventHandlerAuthAdvRsp getEventHandlerAuthAdvRsp()
	{
		return event_handler_auth_adv_rsp;
	}

	public EventHandlerTranReq getEventHandlerTranReq()
	{
		return event_handler_tran_req;
	}

	
	public EventHandlerTranReqRsp getEventHandlerTranReqRsp()
	{
		return event_handler_tran_req_rsp;
	}

	public EventHandlerTranAdv getEventHandlerTranAdv()
	{
		return event_handler_tran_adv;
	}

	
	public EventHandlerTranAdvRsp getEventHandlerTranAdvRsp()
	{
		return event_handler_tran_adv_rsp;
	}

	public EventHandlerTranCmp getEventHandlerTranCmp()
	{
		return event_handler_tran_cmp;
	}

	
	public EventHandlerTranCmpRsp getEventHandlerTranCmpRsp()
	{
		return event_handler_tran_cmp_rsp;
	}

	public EventHandlerRevReq getEventHandlerRevReq()
	{
		return event_handler_rev_req;
	}

	public EventHandlerRevReqRsp getEventHandlerRevReqRsp()
	{
		return event_handler_rev_req_rsp;
	}

	public EventHandlerRevAdv getEventHandlerRevAdv()
	{
		return event_handler_rev_adv;
	}

	
	public EventHandlerRevAdvRsp getEventHandlerRevAdvRsp()
	{
		return event_handler_rev_adv_rsp;
	}

	public EventHandlerAcquirerFileUpdateReq   getEventHandlerAcquirerFileUpdateReq()
	{
		return event_handler_acquirer_file_update_req;
	}

	
	public EventHandlerAcquirerFileUpdateReqRsp getEventHandlerAcquirerFileUpdateReqRsp()
	{
		return event_handler_acquirer_file_update_req_rsp;
	}

	public EventHandlerAcquirerFileUpdateAdvice getEventHandlerAcquirerFileUpdateAdvice()
	{
		return event_handler_acquirer_file_update_advice;
	}

	
	public EventHandlerAcquirerFileUpdateAdviceRsp getEventHandlerAcquirerFileUpdateAdviceRsp()
	{
		return event_handler_acquirer_file_update_advice_rsp;
	}

	public EventHandlerIssuerFileUpdateAdvice  getEventHandlerIssuerFileUpdateAdvice()
	{
		return event_handler_issuer_file_update_advice;
	}

	
	public EventHandlerIssuerFileUpdateAdviceRsp getEventHandlerIssuerFileUpdateAdviceRsp()
	{
		return event_handler_issuer_file_update_advice_rsp;
	}

	public EventHandlerAcquirerReconReq getEventHandlerAcquirerReconReq()
	{
		return event_handler_acquirer_recon_req;
	}

	public EventHandlerAcquirerReconAdv getEventHandlerAcquirerReconAdv()
	{
		return event_handler_acquirer_recon_adv;
	}

	
	public EventHandlerAcquirerReconAdvRsp getEventHandlerAcquirerReconAdvRsp()
	{
		return event_handler_acquirer_recon_adv_rsp;
	}

	public EventHandlerAdminReq getEventHandlerAdminReq()
	{
		return event_handler_admin_req;
	}

	public EventHandlerAdminReqRsp getEventHandlerAdminReqRsp()
	{
		return event_handler_admin_rsp;
	}

	public EventHandlerAdminAdv getEventHandlerAdminAdv()
	{
		return event_handler_admin_adv;
	}

	
	public EventHandlerAdminAdvRsp getEventHandlerAdminAdvRsp()
	{
		return event_handler_admin_adv_rsp;
	}

	public EventHandlerNetworkManagementReq getEventHandlerNetworkManagementReq()
	{
		return event_handler_network_management_req;
	}

	
	public EventHandlerNetworkManagementReqRsp getEventHandlerNetworkManagementReqRsp()
	{
		return event_handler_network_management_req_rsp;
	}

	public EventHandlerNotifyRsp getEventHandlerNotifyRsp()
	{
		return event_handler_notify_rsp;
	}

	/**
	 * Returns null for a processing type without an entry, because only three types are put into
	 * the map.
	 */
	public AEventHandlerExtProcRsp getEventHandlerExternalProcessingRsp(SinkNode.EExternalProcessingType external_processing_type)
	{
		return event_handlers_external_processing_rsp.get(external_processing_type);
	}
	
	public EventHandlerTranReqTimeout getEventHandlerTranReqTimeout()
   {
   	return event_handler_tran_req_timeout;
   }

	public EventHandlerNetworkManagementReqTimeout getEventHandlerNetworkManagementReqTimeout()
   {
   	return event_handler_network_management_req_timeout;
   }

	public EventHandlerAuthReqTimeout getEventHandlerAuthReqTimeout()
   {
   	return event_handler_auth_req_timeout;
   }

	public EventHandlerAdminReqTimeout getEventHandlerAdminReqTimeout()
   {
   	return event_handler_admin_req_timeout;
   }

	public EventHandlerAcquirerFileUpdateReqTimeout getEventHandlerAcquirerFileUpdateReqTimeout()
   {
   	return event_handler_acquirer_file_update_req_timeout;
   }

	public EventHandlerRevReqTimeout getEventHandlerRevReqTimeout()
	{
		return event_handler_rev_req_timeout;
	}

	/**
	 * Same lookup rule as the response map: null for any type without an entry.
	 */
	public EventHandlerExtProcTimeout getEventHandlerExtProcTimeout(SinkNode.EExternalProcessingType external_processing_type)
	{
		return event_handlers_external_processing_timeout.get(external_processing_type);
	}
	
	
	// ========================================================================
	// Methods used by the Tranmgr to find the appropriate event handler to
	// handle messages and events
	// ========================================================================
	
	/**
   * Finds the appropriate {@link EventHandlerMessage} handler for the given node and message type.
   * 
	 * @param node the node to or from which the message is being sent
	 * @param msg_type the message type
	 * @return the event handler
	 * @throws XEventHandlerNotFound if no event handler exists for the message type
	 */
	public EventHandlerMessage getEventHandlerForMessage(Node node, int msg_type) throws XEventHandlerNotFound
   {
		// Stays null only if a branch below fails to assign it; every switch case assigns or
		// throws.
		EventHandlerMessage event_handler_message = null;
		// A null node is not treated as an external processing node, so it falls through to
		// routing by message type alone.
		if (isExternalProcessingNode(node))
		{
			// Assumes every node the sink node manager reports as external processing is a
			// SinkNode; any other node class would fail this cast.
			SinkNode sink_node = (SinkNode)node;
			SinkNode.EExternalProcessingType external_processing_type = sink_node.getExternalProcessingType();
			// Throws XSoftwareFailure, not XEventHandlerNotFound, when the type is wrong for the
			// node, so callers see a different exception for ext proc nodes.
			validateMsgTypeForExternalProcessingType(msg_type, sink_node);
			// Every valid message type for a given processing type goes to the single response
			// handler of that type; no switch on msg_type is made here.
			event_handler_message = getEventHandlerExternalProcessingRsp(external_processing_type);
		}
		else
		{
			// Message types are ISO 8583 MTIs given as decimal values of the hex code (e.g. 256 = 0x0100)
			switch(msg_type)
			{
				// Request and repeat share one handler: 256 is 0x0100 and 257 is 0x0101.
				case 256:
				case 257:
					event_handler_message = getEventHandlerAuthReq();
					break;
	
				// Only one response type per family is routed; 272 is 0x0110, the request type
				// plus 0x10.
				case 272:
					event_handler_message = getEventHandlerAuthReqRsp();
					break;
	
				case 288:
				case 289:
					event_handler_message = getEventHandlerAuthAdv();
					break;
	
				case 304:
					event_handler_message = getEventHandlerAuthAdvRsp();
					break;
	
				case 512:
				case 513:
					event_handler_message = getEventHandlerTranReq();
					break;
	
				// 514 is 0x0202 and 515 is 0x0203; they go to the completion handler, not the tran
				// request handler.
				case 514:
				case 515:
					event_handler_message = getEventHandlerTranCmp();
					break;
	
				case 528:
					event_handler_message = getEventHandlerTranReqRsp();
					break;
	
				case 530:
					event_handler_message = getEventHandlerTranCmpRsp();
					break;
	
				case 544:
				case 545:
					event_handler_message = getEventHandlerTranAdv();
					break;
	
				case 560:
					event_handler_message = getEventHandlerTranAdvRsp();
					break;
	
				case 768:
				case 769:
					event_handler_message = getEventHandlerAcquirerFileUpdateReq();
					break;
	
				case 784:
					event_handler_message = getEventHandlerAcquirerFileUpdateReqRsp();
					break;
	
				case 800:
				case 801:
					event_handler_message = getEventHandlerAcquirerFileUpdateAdvice();
					break;
	
				// 802 and 803 (0x0322, 0x0323) go to the issuer file update handler, while 800 and
				// 801 (0x0320, 0x0321) go to the acquirer one.
				case 802:
				case 803:
					event_handler_message = getEventHandlerIssuerFileUpdateAdvice();
					break;
	
				case 816:
					event_handler_message = getEventHandlerAcquirerFileUpdateAdviceRsp();
					break;
	
				case 818:
					event_handler_message = getEventHandlerIssuerFileUpdateAdviceRsp();
					break;
	
				case 1024:
				case 1025:
					event_handler_message = getEventHandlerRevReq();
					break;
	
				case 1040:
					event_handler_message = getEventHandlerRevReqRsp();
					break;
	
				case 1056:
				case 1057:
					event_handler_message = getEventHandlerRevAdv();
					break;
	
				case 1072:
					event_handler_message = getEventHandlerRevAdvRsp();
					break;
	
				// Four request types share the reconciliation request handler; there is no
				// reconciliation request response case, so 1296 (0x0510) reaches the default and
				// throws.
				case 1280:
				case 1281:
				case 1282:
				case 1283:
					event_handler_message = getEventHandlerAcquirerReconReq();
					break;
	
				case 1312:
				case 1313:
				case 1314:
				case 1315:
					event_handler_message = getEventHandlerAcquirerReconAdv();
					break;
	
				// 1328 is 0x0530 and 1330 is 0x0532; both responses share one handler.
				case 1328:
				case 1330:
					event_handler_message = getEventHandlerAcquirerReconAdvRsp();
					break;
	
				case 1536:
				case 1537:
					event_handler_message = getEventHandlerAdminReq();
					break;
	
				case 1552:
					event_handler_message = getEventHandlerAdminReqRsp();
					break;
	
				case 1568:
				case 1569:
					event_handler_message = getEventHandlerAdminAdv();
					break;
	
				case 1584:
					event_handler_message = getEventHandlerAdminAdvRsp();
					break;
	
				case 2048:
				case 2049:
					event_handler_message = getEventHandlerNetworkManagementReq();
					break;
	
				case 2064:
					event_handler_message = getEventHandlerNetworkManagementReqRsp();
					break;
	
				// These five values are 0x9130, 0x9230, 0x9330, 0x9430 and 0x9630, all sent to the
				// notify response handler.
				case 37168:
				case 37424:
				case 37680:
				case 37936:
				case 38448:
					event_handler_message = getEventHandlerNotifyRsp();
					break;
	
				// Any type not listed, including values outside the MTI range, ends here rather
				// than returning null.
				default:
					throw new XEventHandlerNotFound(msg_type);
			}
		}
		
		return event_handler_message;
   }


	/**
	 * Finds the appropriate {@link EventHandlerTimeout} handler for a timeout for
	 * the given node and message type. Note that an event handler cannot be found
	 * for every message type because only if there is a request for which a response
	 * is expected, is there an EventHandlerTimeout. The following are therefore
	 * some of the message types for which an event handler won't be found:
	 * <li> Responses
	 * <li> Reconciliation requests
	 * <li> Reconciliation advices
	 * <li> Administration advices
	 *  
	 * @param node the node to or from which the message is being sent
	 * @param msg_type the type of timeout message trying to be processed
	 * @return the event handler
	 * @throws XEventHandlerNotFound if no timeout event handler exists for the message type
	 */
	public EventHandlerTimeout getEventHandlerForRequestTimeout(Node node, int msg_type) throws XEventHandlerNotFound
   {
		// Timeouts only arise for requests, so the msg_type checked here is the type of the
		// request that went unanswered, not of a response.
		EventHandlerTimeout event_handler_timeout = null;
		if (isExternalProcessingNode(node))
		{
			SinkNode sink_node = (SinkNode)node;
			SinkNode.EExternalProcessingType external_processing_type = sink_node.getExternalProcessingType();
			// Validation accepts request types such as 256 for an ext proc node, while
			// getEventHandlerForMessage accepts the matching response type such as 272.
			validateTimeoutMsgTypeForExternalProcessingNode(msg_type, sink_node);
			// As in the message lookup, every accepted type maps to the one timeout handler of the
			// node's processing type.
			event_handler_timeout = getEventHandlerExtProcTimeout(external_processing_type);
		}
		else
		{
			// Only request families that have a dedicated timeout handler are listed; advices,
			// responses, completions and reconciliation messages reach the default.
			switch(msg_type)
			{
				case 256:
				case 257:
					event_handler_timeout = getEventHandlerAuthReqTimeout();
					break;
	
				case 512:
				case 513:
					event_handler_timeout = getEventHandlerTranReqTimeout();
					break;
	
				case 768:
				case 769:
					event_handler_timeout = getEventHandlerAcquirerFileUpdateReqTimeout();
					break;
	
				case 1024:
				case 1025:
					event_handler_timeout = getEventHandlerRevReqTimeout();
					break;
	
				case 1536:
				case 1537:
					event_handler_timeout = getEventHandlerAdminReqTimeout();
					break;
	
				case 2048:
				case 2049:
					event_handler_timeout = getEventHandlerNetworkManagementReqTimeout();
					break;
	
				default:
					// A 272 auth response, for example, has no timeout handler and is reported
					// here with its type.
					throw new XEventHandlerNotFound(msg_type);
			}
		}
		
		return event_handler_timeout;
   }

	// ========================================================================
	// === Support logic
	// ========================================================================
	
	
	public EventHandlerAuthReqAdapter getAuthReqAdapter() {
		return authReqAdapter;
	}

	public EventHandlerAuthReqTimeoutAdapter getAuthReqTimeoutAdapter() {
		return authReqTimeoutAdapter;
	}

	public EventHandlerTranReqTimeoutAdapter getTranReqTimeoutAdapter()
	{
		return tranReqTimeoutAdapter;
	}

	public EventHandlerTranReqAdapter getTranReqAdapter() {
		return tranReqAdapter;
	}

	public EventHandlerRevReqAdapter getRevReqAdapter() {
		return revReqAdapter;
	}

	public EventHandlerAdminReqAdapter getAdminReqAdapter() {
		return adminReqAdapter;
	}

	public EventHandlerAuthReqRspAdapter getAuthReqRspAdapter()
	{
		return authReqRspAdapter;
	}

	public EventHandlerTranReqRspAdapter getTranReqRspAdapter()
	{
		return tranReqRspAdapter;
	}

	public EventHandlerRevReqRspAdapter getRevReqRspAdapter()
	{
		return revReqRspAdapter;
	}

	public EventHandlerAdminReqRspAdapter getAdminReqRspAdapter()
	{
		return adminReqRspAdapter;
	}

	/**
	 * Gives the error messages a readable name even when the node is null.
	 */
	private String formatNodeName(Node node)
	{
		String node_name = "[unknown]";
		if (node != null)
			node_name = node.getNodeName();
		
		return node_name;
	}
	
	/**
	 * The null check comes first so a null node never reaches getNodeName.
	 */
	private boolean isExternalProcessingNode(Node node)
	{
		return node != null  &&  Config.sink_node_mgr.isExternalProcessingNode(node.getNodeName());
	}
	
	/**
	 * Validate the msg type for an external processing node.
	 * 
	 * @param msg_type the given message type for the external processing node
	 * @param sink_node the external processing node
	 * @throws XSoftwareFailure if the processing type is not recognized or the
	 * message type is not valid
	 */
	private void validateMsgTypeForExternalProcessingType(int msg_type, SinkNode sink_node)
	{
		// Both checks below require that the node's processing type is one of the three listed
		// cases; anything else throws before the type check.
		boolean valid = false;
		SinkNode.EExternalProcessingType external_processing_type = sink_node.getExternalProcessingType();
		
		switch (external_processing_type)
		{
			case RISK_ANALYSIS:
				// Each allowed type is a response: 272, 528, 1040 and 1552 are 0x0110, 0x0210,
				// 0x0410 and 0x0610, the auth, tran, reversal and admin request responses.
				valid = msg_type == 272  || 
				        msg_type == 528  || 
				        msg_type == 1040 || 
				        msg_type == 1552;
				break;
				
			// Post-authorization risk analysis accepts only auth and tran responses.
			case POST_AUTH_RISK_ANALYSIS:
				valid = msg_type == 272  || 
              msg_type == 528;
				break;
				
			case DYNAMIC_CURRENCY_CONVERSION:
				// Currency conversion accepts only the admin request response, 1552 (0x0610); an
				// auth response of 272 on such a node throws below.
				valid = msg_type == 1552;
				break;
								
			default:
				throw new XSoftwareFailure("Unrecognized external processing type (" + external_processing_type.getUniqueName() + ")");
		}
		
		// Reached only when the processing type was recognised but the message type did not match
		// it; the message names the node and type for diagnosis.
		if (!valid)
		{
			String node_name = formatNodeName(sink_node);
			throw new XSoftwareFailure("Invalid message type '" + Iso8583.MsgType.toString(msg_type) + "' for external processing node '" + node_name + "' (processing type: '" + external_processing_type.getUniqueName() + "')");
		}
	}
	
	/**
	 * Validate the msg type for a timeout on an external processing node.
	 * 
	 * @param msg_type the msg type of the timeout message (e.g. an auth request)
	 * @param sink_node the external processing node
	 * @throws XSoftwareFailure if the processing type is not recognized or the
	 * message type is not valid
	 */
	private void validateTimeoutMsgTypeForExternalProcessingNode(int msg_type, SinkNode sink_node)
	{
		// Mirrors the response check: each type accepted here is the request whose response the
		// other check accepts, e.g. 256 + 16 = 272 and 1536 + 16 = 1552.
		boolean valid = false;
		SinkNode.EExternalProcessingType external_processing_type = sink_node.getExternalProcessingType();
		
		switch (external_processing_type)
		{
			// Risk analysis accepts auth, tran, reversal and admin requests and their repeats (the
			// odd values).
			case RISK_ANALYSIS:
				valid = msg_type == 256  || 
				        msg_type == 257  ||
                msg_type == 512  ||
                msg_type == 513  ||
                msg_type == 1024 ||
                msg_type == 1025 ||
                msg_type == 1536 ||
                msg_type == 1537;
				break;
				
			// Post-authorization risk analysis accepts only auth and tran requests and repeats,
			// matching its auth and tran response types.
			case POST_AUTH_RISK_ANALYSIS:
				valid = msg_type == 256  || 
                msg_type == 257  ||
                msg_type == 512  ||
                msg_type == 513;
				break;
				
			case DYNAMIC_CURRENCY_CONVERSION:
				// Currency conversion accepts only admin requests and repeats, matching its single
				// response type 1552.
				valid = msg_type == 1536 ||
                msg_type == 1537;
				break;
								
			default:
				throw new XSoftwareFailure("Unrecognized external processing type (" + external_processing_type.getUniqueName() + ")");
		}
		
		// A reversal request timeout (1024) on a currency conversion node, for example, fails here
		// with the node name and processing type.
		if (!valid)
		{
			String node_name = formatNodeName(sink_node);
			throw new XSoftwareFailure("Invalid timeout message type '" + Iso8583.MsgType.toString(msg_type) + "' for external processing node '" + node_name + "' (processing type: '" + external_processing_type.getUniqueName() + "')");
		}
	}
	
	/**
	 * Whether or not the Tranmgr should single thread processing of
	 * received messages.
	 * 
	 * @param msg_type the message type, see {@link belvidor.realtime.sdk.message.bitmap.Iso8583} 
	 * 
	 * @return always false, i.e. multi-thread processing is not disabled
	 */
	public boolean shouldSingleThread(int msg_type)
	{
		// Returns the same value for every msg_type; the parameter is not read.
		return false;
	}
	
	// ************************************************************************
	// *** Supporting classes
	// ************************************************************************
	
	abstract static class AEventHandlerAdapter
	{
		/**
		 * Shared by every adapter so callers can record and handle a failure without knowing which
		 * handler family is wrapped.
		 */
		public abstract void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e);
		public abstract void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e);
	}
	
	/**
	 * Request adapters expose the steps of request handling: deciding locally or going online,
	 * building the online message and responding.
	 */
	abstract static class AEventHandlerReqAdapter extends AEventHandlerAdapter
	{
		public abstract void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception;
		public abstract void respond(Tran tran) throws Exception;
		public abstract TranmgrMsg buildOnlineMsg(Tran tran) throws Exception;
	}

	/**
	 * Timeout adapters expose only respond; they have no message to authorize or forward.
	 */
	abstract static class AEventHandlerTimeoutAdapter extends AEventHandlerAdapter
	{
		public abstract void respond(Tran tran) throws Exception;
	}

	/**
	 * Response adapters expose checking a response, copying its fields into the transaction and
	 * then posting and responding.
	 */
	abstract static class AEventHandlerReqRspAdapter extends AEventHandlerAdapter
	{
		public abstract boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception;
		public abstract void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception;
		public abstract void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception;		
	}
	
	/**
	 * An Adapter that delegates the request methods to the EventHandlerAuthReq
	 * event handler.
	 */
	static class EventHandlerAuthReqAdapter extends AEventHandlerReqAdapter
	{

		/**
		 * Set once by the constructor; every method below forwards to it unchanged.
		 */
		private EventHandlerAuthReq eventHandlerAuthReq = null;
		
		public EventHandlerAuthReqAdapter(EventHandlerAuthReq reqEventHandler)
		{
			eventHandlerAuthReq = reqEventHandler;
		}

		/**
		 * Each override passes its arguments straight through and adds no handling of its own.
		 */
		@Override
		public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerAuthReq.authorizeOrSendOnline(msg, tran);
		}

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerAuthReq.recordProcessingException(msg, tran, node, e);
		}

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerAuthReq.handleProcessingException(msg, tran, node, e);
		}

		@Override
		public void respond(Tran tran) throws Exception
		{
			eventHandlerAuthReq.respond(tran);
		}

		@Override
		public TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
		{
			return eventHandlerAuthReq.buildOnlineMsg(tran);
		}
	}
	
	/**
	 * An Adapter that delegates the request methods to the EventHandlerTranReq
	 * event handler.
	 */
	static class EventHandlerTranReqAdapter extends AEventHandlerReqAdapter
	{

		/**
		 * Same forwarding pattern as the auth request adapter, targeting the tran request handler.
		 */
		private EventHandlerTranReq eventHandlerTranReq = null;
		
		public EventHandlerTranReqAdapter(EventHandlerTranReq reqEventHandler)
		{
			eventHandlerTranReq = reqEventHandler;
		}

		@Override
		public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerTranReq.authorizeOrSendOnline(msg, tran);
		}

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerTranReq.recordProcessingException(msg, tran, node, e);
		}

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerTranReq.handleProcessingException(msg, tran, node, e);
		}

		@Override
		public void respond(Tran tran) throws Exception
		{
			eventHandlerTranReq.respond(tran);
		}

		@Override
		public TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
		{
			return eventHandlerTranReq.buildOnlineMsg(tran);
		}
	}
	
	/**
	 * An Adapter that delegates the request methods to the EventHandlerRevReq
	 * event handler.
	 */
	static class EventHandlerRevReqAdapter extends AEventHandlerReqAdapter
	{
		/**
		 * Forwards to the reversal request handler.
		 */
		private EventHandlerRevReq eventHandlerRevReq = null;
		
		public EventHandlerRevReqAdapter(EventHandlerRevReq reqEventHandler)
		{
			eventHandlerRevReq = reqEventHandler;
		}

		@Override
		public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerRevReq.authorizeOrSendOnline(msg, tran);
		}

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerRevReq.recordProcessingException(msg, tran, node, e);
		}

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerRevReq.handleProcessingException(msg, tran, node, e);
		}

		@Override
      public void respond(Tran tran) throws Exception
      {
			eventHandlerRevReq.respond(tran);
      }

		@Override
		public TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
		{
			return eventHandlerRevReq.buildOnlineMsg(tran);
		}
	}
	
	/**
	 * An Adapter that delegates the request methods to the EventHandlerAdminReq
	 * event handler.
	 */
	static class EventHandlerAdminReqAdapter extends AEventHandlerReqAdapter 
	{
		/**
		 * Forwards to the admin request handler.
		 */
		private EventHandlerAdminReq eventHandlerAdminReq = null;
		
		public EventHandlerAdminReqAdapter(EventHandlerAdminReq reqEventHandler)
		{
			eventHandlerAdminReq = reqEventHandler;
		}

		@Override
		public void authorizeOrSendOnline(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerAdminReq.authorizeOrSendOnline(msg, tran);
		}

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerAdminReq.recordProcessingException(msg, tran, node, e);
		}

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			eventHandlerAdminReq.handleProcessingException(msg, tran, node, e);
		}

		@Override
      public void respond(Tran tran) throws Exception
      {
			eventHandlerAdminReq.respond(tran);
      }

		@Override
		public TranmgrMsg buildOnlineMsg(Tran tran) throws Exception
		{
			return eventHandlerAdminReq.buildOnlineMsg(tran);
		}
	}
	
	/**
	 * Wraps the auth request timeout handler; only respond is forwarded to it.
	 */
	static class EventHandlerAuthReqTimeoutAdapter extends AEventHandlerTimeoutAdapter
	{

		private EventHandlerAuthReqTimeout eventHandlerAuthReqTimeout = null;
		
		public EventHandlerAuthReqTimeoutAdapter(EventHandlerAuthReqTimeout timeoutEventHandler)
		{
			eventHandlerAuthReqTimeout = timeoutEventHandler;
		}

		@Override
      public void respond(Tran tran) throws Exception
      {
			eventHandlerAuthReqTimeout.respond(tran);
      }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			// Records the exception itself through EventRecorder instead of calling the wrapped
			// timeout handler.
			EventRecorder.recordEvent(e); 
			// Note that no respond is performed for timeout event handlers
		}

		/**
		 * Left empty so a failure during timeout processing produces no further response or
		 * handling.
		 */
		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			// Nothing is done here for timeout event handlers.
      }
	}

	/**
	 * Same behaviour as the auth timeout adapter, wrapping the tran request timeout handler.
	 */
	static class EventHandlerTranReqTimeoutAdapter extends AEventHandlerTimeoutAdapter
	{

		private EventHandlerTranReqTimeout eventHandlerTranReqTimeout = null;
		
		public EventHandlerTranReqTimeoutAdapter(EventHandlerTranReqTimeout timeoutEventHandler)
		{
			eventHandlerTranReqTimeout = timeoutEventHandler;
		}

		@Override
      public void respond(Tran tran) throws Exception
      {
			eventHandlerTranReqTimeout.respond(tran);
      }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
		{
			// Records the exception through EventRecorder only, as for the auth timeout adapter.
			EventRecorder.recordEvent(e); 
			// Note that no respond is performed for timeout event handlers
		}

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			// Nothing is done here for timeout event handlers.
      }
	}

	/**
	 * Forwards all response steps, including postAndRespond, to the auth request response handler.
	 */
	static class EventHandlerAuthReqRspAdapter extends AEventHandlerReqRspAdapter
	{
		private EventHandlerAuthReqRsp eventHandlerAuthReqRsp = null;
		
		public EventHandlerAuthReqRspAdapter(EventHandlerAuthReqRsp rspEventHandler)
		{
			eventHandlerAuthReqRsp = rspEventHandler;
		}
		
		@Override
		public void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerAuthReqRsp.copyFieldsFromMsgToTran(msg,tran);
		}

		@Override
		public boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception
      {
			return eventHandlerAuthReqRsp.isValidResponse(node, msg, tran);
      }

		@Override
		public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception
      {
			eventHandlerAuthReqRsp.postAndRespond(msg, tran);
      }

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			eventHandlerAuthReqRsp.handleProcessingException(msg, tran, node, e);
      }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			eventHandlerAuthReqRsp.recordProcessingException(msg, tran, node, e);
      }
	}

	/**
	 * Forwards all response steps, including postAndRespond, to the tran request response handler.
	 */
	static class EventHandlerTranReqRspAdapter extends AEventHandlerReqRspAdapter
	{
		private EventHandlerTranReqRsp eventHandlerTranReqRsp = null;
		
		public EventHandlerTranReqRspAdapter(EventHandlerTranReqRsp rspEventHandler)
		{
			eventHandlerTranReqRsp = rspEventHandler;
		}
		
		@Override
		public void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerTranReqRsp.copyFieldsFromMsgToTran(msg,tran);
		}

		@Override
		public boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception
      {
			return eventHandlerTranReqRsp.isValidResponse(node, msg, tran);
      }

		@Override
		public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception
      {
			eventHandlerTranReqRsp.postAndRespond(msg, tran);
      }

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			eventHandlerTranReqRsp.handleProcessingException(msg, tran, node, e);
      }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
      {
			eventHandlerTranReqRsp.recordProcessingException(msg, tran, node, e);
      }
	}

   /**
    * Forwards checking, copying and exception handling to the reversal response handler, but not
    * postAndRespond.
    */
   static class EventHandlerRevReqRspAdapter extends AEventHandlerReqRspAdapter
   {
		private EventHandlerRevReqRsp eventHandlerRevReqRsp = null;
		
		public EventHandlerRevReqRspAdapter(EventHandlerRevReqRsp rspEventHandler)
		{
			eventHandlerRevReqRsp = rspEventHandler;
		}

		@Override
		public void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerRevReqRsp.copyFieldsFromMsgToTran(msg,tran);
		}

		@Override
		public boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception
        {
			return eventHandlerRevReqRsp.isValidResponse(node, msg, tran);
        }

		@Override
		public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception
        {
			// Callers of this adapter must not use postAndRespond; it always throws instead of
			// delegating.
			throw new XSoftwareFailure("Unsupported event handler adapter method.");
        }

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
        {
			eventHandlerRevReqRsp.handleProcessingException(msg, tran, node, e);
        }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
        {
			eventHandlerRevReqRsp.recordProcessingException(msg, tran, node, e);
        }
   }

   /**
    * Forwards checking, copying and exception handling to the admin response handler, but not
    * postAndRespond.
    */
   static class EventHandlerAdminReqRspAdapter extends AEventHandlerReqRspAdapter
   {
		private EventHandlerAdminReqRsp eventHandlerAdminReqRsp = null;
		
		public EventHandlerAdminReqRspAdapter(EventHandlerAdminReqRsp rspEventHandler)
		{
			eventHandlerAdminReqRsp = rspEventHandler;
		}

		@Override
		public void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception
		{
			eventHandlerAdminReqRsp.copyFieldsFromMsgToTran(msg,tran);
		}

		@Override
		public boolean isValidResponse(Node node, TranmgrMsg msg, Tran tran) throws Exception
        {
			return eventHandlerAdminReqRsp.isValidResponse(node, msg, tran);
        }

		@Override
		public void postAndRespond(TranmgrMsg msg, Tran tran) throws Exception
        {
			// As with the reversal adapter, postAndRespond always throws, so only the other
			// response steps can go through this adapter.
			throw new XSoftwareFailure("Unsupported event handler adapter method.");
        }

		@Override
		public void handleProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
        {
			eventHandlerAdminReqRsp.handleProcessingException(msg, tran, node, e);
        }

		@Override
		public void recordProcessingException(TranmgrMsg msg, Tran tran, Node node, Throwable e)
        {
			eventHandlerAdminReqRsp.recordProcessingException(msg, tran, node, e);
        }
   }
}
