package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineRoutingErrorToSource;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateAdv;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrDuplicateTransaction;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreNodeMsg;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Handles an issuer file update advice received from a sink node, either forwarding it to a source
 * node or completing it locally, and always responds to the sink.
 */
class EventHandlerIssuerFileUpdateAdvice extends EventHandlerAdvReqMessage
{
	/**
	 * Overrides method in EventHandlerAdvReqMessage.
	 */
	protected void processTran(TranmgrMsg msg, Tran tran) throws Exception 
	{
		try
		{
			// initialize trace flags
			initTraceFlags(msg, tran);
			
			// copy the fields from the message to the transaction
			copyFieldsFromMsgToTran(msg, tran);
		
			// complete initialization of tran
			completeTranInitialization(tran);
			
			// update tran with reconciliation information
			tran.mem.sink_node.setReconEntityInfo(tran, msg);
	
			// apply the routing logic
			if ((tran.db.receiving_inst != null) && tran.mem.sink_node.shouldRouteToSource())
			{
				// apply routing per institution and node reconciliation settings
				if (!Config.route_mgr.applyRoutePerSinkInstitution(tran))
				{
					// a routing error has occurred so record 
					// an event to report the nature of the error
					EventRecorder.recordEvent(
						new TranmgrDeclineRoutingErrorToSource(
							new AContext[]
							{
								tran.mem.sink_node.getAsContext(),
								new MessageContext(msg.getMsgType()),
								new TransactionContext(tran.db)
							},
							new String[]
							{
								tran.db.receiving_inst
							}
						)
					);

					// prepare a response to the received Issuer File Update Request message
					tran.db.rsp_code_req_rsp = Iso8583.RspCode._92_ROUTING_ERROR;
					// On a routing error the error response goes to the sink straight away through
					// the normal respond step.
					tran.setTraceMsgTypeSink(Iso8583.MsgType._803_ISSUER_FILE_UPDT_ADV_RSP);
					respond(tran);
					return;
				}
				// set the reconciliation entity information from the source node
				tran.mem.source_node.setReconEntityInfo(tran, msg);
			}
			// we dont need to forward - tranmgr is simply completing the transaction
			else
			{
				// the tranmgr semantics is always: 
				//     sink_node_fields == source_node_fields
				tran.db.sink_node_settlement_entity = tran.db.source_node_settlement_entity;
				// When the advice is not forwarded, the sink reconciliation fields mirror the
				// source ones.
				tran.db.sink_node_batch = tran.db.source_node_batch;
				tran.db.sink_node_date_settlement = tran.db.source_node_date_settlement;
			}
			
			// set the authorize service
			if (tran.db.file_update_name.equals("HOTCARDS") || tran.db.file_update_name.equals("CARD_MANAGEMENT"))
			{
				// the file is handled by the authorization service: set the 
				// authorizer from the sink node and post the advice to it
				tran.mem.sink_node.setAuthorizer(tran);
				// Only the HOTCARDS and CARD_MANAGEMENT files are handed to the authorizer; any
				// other name gets response code 24.
				tran.mem.authorizer.postAdviceFromSink(tran.getAuthorizingTranProxy(), msg);
			}
			else
			{
				// the file update name is not supported - respond immediately
				tran.db.rsp_code_req_rsp = Iso8583.RspCode._24_FILE_UPDATE_NAME_NOT_SUPPORTED;
			}
		}
		catch (XTmDeclineTran e)
		{
			// an expected decline tran exception has occurred so just log it and 
			// set that the transaction is to be declined with the given response code
			EventRecorder.recordEvent(e);
			// The decline is also recorded as an ignored node message, with the origin node name
			// as the event parameter.
			EventRecorder.recordEvent(
				new TranmgrIgnoreNodeMsg(
					new AContext[] 
					{
						tran.mem.sink_node.getAsContext(),
						new MessageContext(msg.getMsgType()),
						new TransactionContext(tran.db),
						new ExceptionContext(e)
					},
					new String[] {msg.getPrivField(Iso8583.Bit.P_002_ORIGIN_NODE_NAME)}
				)
			);
			// The decline response code from the exception overrides whatever was set before.
			tran.db.rsp_code_req_rsp = e.getRspCode();
		}
		catch (Exception e)
		{
			// an unexpected exception has occurred, so record it 
			// and send an error response to the received message
			EventRecorder.recordEvent(e);
			// Any other failure still reaches respond, with response code 29.
			tran.db.rsp_code_req_rsp = Iso8583.RspCode._29_FILE_UPDATE_UNSUCCESSFUL;
		}
		
		// respond
		respond(tran);	
	}
	
	/*
	 * Response handler for issuer-file-update request. 
	 */
	protected void respond(Tran tran) throws Exception 
	{
		// set the trace msg type for the response
		tran.setTraceMsgTypeSource(Iso8583.MsgType._818_KEY_MGMT_ADV_RSP);
		
		// Both flags must be true to skip the store and forward queue.
		boolean is_active_active_msg = false;
		boolean is_0322_issuer_file_update = false;
		
		// Only 802 and 803 message types are checked for an active/active marker.
		if (tran.db.msg_type == Iso8583.MsgType._802_ISSUER_FILE_UPDT_ADV ||
			tran.db.msg_type == Iso8583.MsgType._803_ISSUER_FILE_UPDT_ADV_RSP)
		{
			// message was received from sink - examined for active/active situ-
			// ation. Only of relevance to 0322 (802) received message
			is_0322_issuer_file_update = true;
			if (tran.db.structured_data_req != null)
			{
				StructuredData structured_data = new StructuredData();
				try
				{
					// Unparseable structured data is treated as not active/active rather than
					// failing the response.
					structured_data.fromMsgString(tran.db.structured_data_req);
					is_active_active_msg = structured_data.isActiveActiveMessage();
				}
				catch (XSoftwareFailure xsf)
				{
					is_active_active_msg = false;
				}
			}
		}
	
		/*
		 * Check whether to put the response on the StoreAndForward queue, 
		 * or whether the response is to just be sent. If the response 
		 * code is an approve response code, and a routing has been 
		 * performed, and this is not a 0322 Issuer File Update Request 
		 * Advice that is of the Active/Active type, then put the response 
		 * on the queue, otherwise we just want to send it directly 
		 * (without adding it to the queue).
		 */
		if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp) && 
			(tran.db.receiving_inst != null) && 
			tran.mem.sink_node.shouldRouteToSource())
		{
			// An approved, routed advice is queued for the source node in state 5 unless it is a
			// 0322 active/active message, which is completed in state 99 and only inserted.
			if(is_active_active_msg && is_0322_issuer_file_update)
			{
				tran.db.state = 99;
				Config.tran_cache.insert(tran);
			}
			else
			{
				// State 5 is the state the advice response handler expects when the source node
				// replies.
				tran.db.state = 5;
				
				tran.mem.sink_node.setAdvSysTrace(tran);
				tran.mem.sfwd_queue = tran.mem.source_node.getStoreAndForwardQueue();		
				tran.mem.sfwd_queue.append(tran);
			}
		}
		else
		{
			// Declined or unrouted advices are completed at once.
			tran.db.state = 99;
			Config.tran_cache.insert(tran);
		}
		
		/*
		 * perform 'loop back' notification if this was an approved 
		 * hot card file update that was not forwarded
		 */
		if (Iso8583.RspCode.isApprove(tran.db.rsp_code_req_rsp) && 
			tran.db.receiving_inst == null && 
			tran.isHotcardUpdate())
		{
			// The loop back notification only runs for approved hot card updates that had no
			// receiving institution and so were not forwarded.
			HotcardNotification notification = new HotcardNotification(tran);
			notification.performNotification(null);
		}
		
		// and finally do the response
		tran.mem.sink_node.send(tran, tran.getIssuerFileUpdateAdvRsp());
	}
		
	/*
	 * Overrides method in EventHandler.
	 */
	protected void validateNode(Node node, TranmgrMsg msg) 
    {
    	// Issuer file update advices are only accepted from sink nodes.
    	if (! (node instanceof SinkNode))
    	{
    		throw new XTmNodeMsgTypeMismatch(node, msg);
    	}
    }
	
	/*
	 * Overrides method in EventHandlerAdvReqMessage.
	 */
	protected void copyFieldsFromMsgToTran(TranmgrMsg msg, Tran tran) throws Exception 
	{
		// normal data fields
		tran.db.msg_type = msg.getMsgType();
		tran.db.msg_class = msg.getMsgClass();
		// Field 56 is stored as the advice message reason code.
		tran.db.pan = msg.getField(Iso8583.Bit._002_PRIMARY_ACCT_NR);
		tran.db.gmt_date_time = msg.getField(Iso8583.Bit._007_TRAN_DATE_TIME);
		tran.db.source_node_sys_trace = msg.getField(Iso8583.Bit._011_SYS_TRACE_AUDIT_NR);
		tran.db.time_local = msg.getField(Iso8583.Bit._012_LOCAL_TIME);
		tran.db.date_local = msg.getField(Iso8583.Bit._013_LOCAL_DATE);
		tran.db.expiry_date = msg.getField(Iso8583.Bit._014_DATE_EXPIRATION);
		tran.db.source_node_date_settlement = msg.getField(Iso8583.Bit._015_SETTLE_DATE);
		tran.db.card_seq_nr = msg.getField(Iso8583.Bit._023_CARD_SEQ_NR);
		tran.db.acquiring_inst = msg.getField(Iso8583.Bit._032_ACQUIRING_INST_ID_CD);
		tran.db.forwarding_inst = msg.getField(Iso8583.Bit._033_FORWARDING_INST_ID_CD);
		tran.db.ret_ref_no = msg.getField(Iso8583.Bit._037_RETRIEVAL_REF_NR);
		tran.db.rsp_code_rev = msg.getField(Iso8583.Bit._039_RSP_CODE);
		tran.db.card_acceptor_term_id = msg.getField(Iso8583.Bit._041_CARD_ACCEPTOR_TERM_ID);
		tran.db.card_acceptor_id_code = msg.getField(Iso8583.Bit._042_CARD_ACCEPTOR_ID_CODE);
		tran.db.card_acceptor_name_loc = msg.getField(Iso8583.Bit._043_CARD_ACCEPTOR_NAME_LOC);
		tran.db.msg_reason_code_adv = msg.getField(Iso8583.Bit._056_PAYMNT_IND);
		tran.db.source_node_echo_data = msg.getField(Iso8583.Bit._059_ECHO_DATA);
		tran.db.file_update_code = msg.getField(Iso8583.Bit._091_FILE_UPDATE_CODE);
		// Field 100 decides routing: when it is null the advice is completed locally.
		tran.db.receiving_inst = msg.getField(Iso8583.Bit._100_RECEIVING_INST_ID_CD);
		tran.db.file_update_name = msg.getField(Iso8583.Bit._101_FILE_NAME);
		
		// private data fields
		tran.db.source_node_key = msg.getPrivField(Iso8583.Bit.P_002_ORIGIN_NODE_NAME);
		tran.db.source_node_retention_data = msg.getPrivField(Iso8583.Bit.P_008_RETENTION_DATA);
		tran.db.source_node_additional_data = msg.getPrivField(Iso8583.Bit.P_009_ADDITIONAL_DATA);
		tran.db.structured_data_req = msg.getPrivField(Iso8583.Bit.P_022_STRUCTURED_DATA_REQ);
		tran.db.extended_response_code_rev = msg.getPrivField(Iso8583.Bit.P_037_EXTRA_RSP_CODE);
		tran.db.originating_remote_address = msg.getPrivField(Iso8583.Bit.P_041_REMOTE_ADDRESS);
		
		// set sink_node_fields
		tran.db.sink_node_acquiring_inst = tran.db.acquiring_inst;
		tran.db.sink_node_card_acceptor_id = tran.db.card_acceptor_id_code;
		tran.db.sink_node_card_acceptor_term_id = tran.db.card_acceptor_term_id;

		// make sure we have a response code
		if (tran.db.rsp_code_rev == null)
		{
			// Only reached when field 39 was absent, so the held response code from the
			// transaction is used.
			tran.db.rsp_code_rev = getHoldResponseCode(tran);
		}
	}
	
	/*
	 * Gets the response code to be used to respond when 
	 * this message is held by TranMgr. 
	 */
	private String getHoldResponseCode(Tran tran)
	{
		if (tran.db.rsp_code_rev != null)
		{
			return tran.db.rsp_code_rev;
		}

		return tran.db.getHoldResponseCode();
	}

	/**
	 * @see belvidor.realtime.apps.tranmgr.EventHandlerAdvReqMessage#getRepeatDuplicateRspMsg(belvidor.realtime.apps.tranmgr.Tran)
	 */
	protected TranmgrMsg getRepeatDuplicateRspMsg(Tran tran) throws Exception 
	{
		return tran.getIssuerFileUpdateAdvRsp();
	}
	
    /**
	 * @see belvidor.realtime.apps.tranmgr.EventHandlerAdvReqMessage#handleRepeatDuplicate(belvidor.realtime.apps.tranmgr.Node, belvidor.realtime.apps.tranmgr.Tran, belvidor.realtime.apps.tranmgr.TranmgrMsg, belvidor.realtime.apps.tranmgr.XTmDuplicateTran)
	 */
	protected void handleRepeatDuplicate(Node node, Tran orig_tran, TranmgrMsg repeat_msg, XTmDuplicateTran e) throws Exception 
	{
		TranmgrMsg response_msg = orig_tran.getIssuerFileUpdateAdvRsp();

		// echo the data from the repeat message
		response_msg.putField(Iso8583.Bit._059_ECHO_DATA, repeat_msg.getField(Iso8583.Bit._059_ECHO_DATA));

		// Nodes that accept duplicate responses get code 94, with the original code kept in
		// private field 39.
		if (node.respondToDuplicateMessages())
		{
			// respond with response code 94 (duplicate transmission), 
			// keeping the original response code in the private field
			response_msg.putPrivField(Iso8583.Bit.P_039_ORIGINAL_RSP_CODE, response_msg.getField(Iso8583.Bit._039_RSP_CODE));
			response_msg.putField(Iso8583.Bit._039_RSP_CODE, Iso8583.RspCode._94_DUPLICATE_TRANMISSION);
			response_msg.putPrivField(Iso8583.Bit.P_041_REMOTE_ADDRESS, repeat_msg.getPrivField(Iso8583.Bit.P_041_REMOTE_ADDRESS));
			String key = repeat_msg.getPrivField(Iso8583.Bit.P_002_ORIGIN_NODE_NAME);
			TranmgrDuplicateTransaction event_record = new TranmgrDuplicateTransaction(
				new AContext[] 
				{
					new ApplicationContext(App.getName()),
					new MessageContext(repeat_msg.getMsgType()),
					node.getAsContext(),
					new TransactionContext(orig_tran.db),
					new ExceptionContext(e)
				},
				new Object[]
				{
					key, 
					repeat_msg	
				}				
			);
			event_record.setData(repeat_msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);
		}
		else
		{
			// 91/96: set the extended response code to 9196
			if (Iso8583.RspCode._91_ISSUER_OR_SWITCH_INOPERATIVE.equals(response_msg.getResponseCode()) ||
				Iso8583.RspCode._96_SYSTEM_ERROR.equals(response_msg.getResponseCode()))
			{
				response_msg.putPrivField(
					Iso8583.Bit.P_037_EXTRA_RSP_CODE, 
					Iso8583.RspCode._9196_DO_NOT_RETRY_REVERSAL);
			}
			String key = repeat_msg.getPrivField(Iso8583.Bit.P_002_ORIGIN_NODE_NAME);
			TranmgrDuplicateAdv event_record = new TranmgrDuplicateAdv(
				new AContext[] 
				{
					new ApplicationContext(App.getName()),
					new MessageContext(repeat_msg.getMsgType()),
					node.getAsContext(),
					new TransactionContext(orig_tran.db),
					new ExceptionContext(e)
				},
				new Object[]
				{
					key, 
					repeat_msg	
				}				
			);
			event_record.setData(repeat_msg.getBinaryEventData());
			EventRecorder.recordEvent(event_record);
		}

		// The repeat's echo data is used in place of the original's in the response.
		sendToSourceNodeOrNotifyAuthorizer(orig_tran, response_msg, node);
	}
	
    /**
     * Handles exceptions that occur while processing the issuer file update advice.
     */
    class ProcessingExceptionHandler extends EventHandlerAdvReqMessage.ProcessingExceptionHandler
	{
		/*
		 * Overrides method in EventHandlerAdvReqMessage.
		 */
		protected TranmgrMsg getRspMsg(Tran tran) throws Exception
		{
			return tran.getIssuerFileUpdateAdvRsp();
		}
		
		/*
		 * Overrides method in EventHandlerAdvReqMessage.
		 */
		protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran tran) throws Exception		
		{
			// we do not need to send any advice to sink node
			return false;
		}
	}
}
