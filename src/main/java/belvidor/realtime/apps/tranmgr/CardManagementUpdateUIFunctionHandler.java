/*
 * Turns a card management UI function of type 2 or 3 into notification transactions for the
 * control nodes behind the issuer's sink nodes. process validates the issuer name and collects the
 * sink nodes whose issuer name matches. It maps each related control node to one issuer sink node,
 * then builds a transaction per control node and appends it to that transaction's
 * store-and-forward queue. The result is reported through the container's processing outcome: 1
 * for a validation failure, 3 when no sink node matches, and 2 on success, including when sink
 * notification is switched off.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.UIFunctionNoSinkNodeFound;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.CardManagementUpdateData;
import belvidor.realtime.sdk.xml.cardmanagementupdateload.CardManagementUpdateLoad;

//=============================================================================================================================
//A handler for Card Management update UI functions. A notification carrying the function data is forwarded to each
//control node associated with the sink nodes of the function's issuer.
//-----------------------------------------------------------------------------------------------------------------------------

public class CardManagementUpdateUIFunctionHandler
	extends 		AUIFunctionHandler 
{
	//---------------------------------------------------------------------------------
	public CardManagementUpdateUIFunctionHandler()
	{
		// card management update load (2) and update data request (3) function types
		super(2, 3);
	}
					
	//---------------------------------------------------------------------------------
	@Override
	public void process(UIFunctionContainer uifc) throws Exception
	{
		// Read before any work, but only acted on after the sink node lookup, so a missing sink
		// node is still reported when notification is disabled.
		boolean noSinkNotification = SystemProperties.getTranMgrUiFunctionsCardManagementNoSinkNotification();
		
		//-----------------------------------------------------------------------------
		// validate ui function
		//-----------------------------------------------------------------------------		
		try 
		{			
			validateUIFunction(uifc);
		} 
		catch(XUIFunctionHandlerValidationFailed validation_exception) 
		{
			// A validation failure is recorded as an event and ends processing without an
			// exception reaching the caller.
			EventRecorder.recordEvent(EventRecorder.constructEventRecord(validation_exception));
			uifc.setProcessingOutcome(1);
			return;
		}
		
		//-----------------------------------------------------------------------------
		// find the sink nodes matching the issuer name
		//-----------------------------------------------------------------------------	
		List<SinkNode> issuer_sink_nodes = new ArrayList<SinkNode>();
		Enumeration<SinkNode> tm_sink_nodes = Config.sink_node_mgr.getNodes();
		while (tm_sink_nodes.hasMoreElements()) 
		{
			SinkNode sink_node = tm_sink_nodes.nextElement();
			String sink_node_issuer_name = sink_node.getIssuerName();
			// The match ignores case, and sink nodes without an issuer name never match.
			if (    sink_node_issuer_name != null 
				&&  sink_node_issuer_name.equalsIgnoreCase(uifc.getIssuerName())) 
			{ 	
				issuer_sink_nodes.add(sink_node);
			}
		}
		
		//-----------------------------------------------------------------------------
		// if no sink node is setup for specified issuer then log and halt
		//-----------------------------------------------------------------------------
		if (issuer_sink_nodes.size() == 0) 
		{
			AEventRecord event_record = new UIFunctionNoSinkNodeFound();					
			event_record.setDetail(0, String.valueOf(uifc.getFunctionNr()));					
			event_record.setDetail(1, uifc.getIssuerName());					
			EventRecorder.recordEvent(event_record);			
			uifc.setProcessingOutcome(3);
			return;			
		}
		
		//-----------------------------------------------------------------------------
		// if sink notification is disabled, report success without notifying
		//-----------------------------------------------------------------------------
		if (noSinkNotification) 
		{
			uifc.setProcessingOutcome(2);
			return;
		}
		
		//-----------------------------------------------------------------------------
		// determine which control nodes are associated with the sink nodes
		//-----------------------------------------------------------------------------		
		HashMap<SinkNode, SinkNode> sink_control_node_map = getAssociatedControlNodes(issuer_sink_nodes);
		
		//-----------------------------------------------------------------------------
		// construct and forward a card management update notification to each
		// target control node
		//-----------------------------------------------------------------------------				
		Tran forward_notification = null;
		// Keys are the sink nodes of the control nodes, and each maps to the issuer sink node it
		// was first found under. This gives every control node exactly one notification.
		for (SinkNode issuer_control_node : sink_control_node_map.keySet()) 
		{
			forward_notification = null;
			try
			{		
				//-----------------------------------------------------------------------------
				// construct a notification transaction - this will only notify the control node
				// specified
				//-----------------------------------------------------------------------------	
				forward_notification = constructCardManagementUpdateNotification(
						uifc, issuer_control_node, sink_control_node_map.get(issuer_control_node)); 
			
				// The notification is appended to its own store-and-forward queue, and the finally
				// block calls release on it whether or not the append succeeds. An exception while
				// building leaves forward_notification null, so nothing is released and the
				// exception propagates out of process.
				forward_notification.mem.sfwd_queue.append(forward_notification);
			}
			finally
			{
				if (forward_notification != null) 
				{
					forward_notification.release();
				}
			}
		}
		// Reached only after every control node has been queued.
		uifc.setProcessingOutcome(2);		
	}

	//---------------------------------------------------------------------------------
	private void validateUIFunction(UIFunctionContainer uifc) throws XUIFunctionHandlerValidationFailed
	{
		// Only the issuer name is checked here. The function type is checked later, while each
		// notification is built.
		if (uifc.getIssuerName() == null) 
		{
			throw new XUIFunctionHandlerValidationFailed(
					uifc.getFunctionNr(), "Issuer name is not set");
		}
	}

	//---------------------------------------------------------------------------------
	private Tran constructCardManagementUpdateNotification(
													UIFunctionContainer uifc,
													SinkNode control_node,
													SinkNode sink_node	) throws Exception
	{
		Tran notify_tran = null;

		//------------------------------------------------------------------------------
		// build source node key		
		//------------------------------------------------------------------------------		
		String function_nr_s = String.valueOf(uifc.getFunctionNr());
		// The key joins the date part, function number and control node name with colons. With
		// date part "045", function 1234 and node "CN_ALPHA", the key is "045:1234:CN_ALPHA" (17
		// characters). Only keys longer than 32 characters are cut, which drops the tail of the
		// node name.
		String diy = new DateTime().get("DDD");
		String source_node_key = new StringBuffer().
			append(diy).append(":").append(function_nr_s).append(":").
			append(control_node.getNodeName()).toString(); 
		if (source_node_key.length() > 32) 
		{
			source_node_key = source_node_key.substring(0, 32);
		}
		
		//------------------------------------------------------------------------------
		// create the transaction 
		//------------------------------------------------------------------------------		
		String source_node_name = "";
		// Created with an empty source node name and the control node's participant ID.
		notify_tran = Config.tran_cache.createNewTran(
									source_node_name, 
									source_node_key, 
									control_node.getParticipantId());	

		//------------------------------------------------------------------------------
		// get recon entity of the control node
		//------------------------------------------------------------------------------
		ReconEntity recon_ent = control_node.getReconEntity(notify_tran, null);			
		
		//------------------------------------------------------------------------------
		// set transaction fields for the update notification request or response		
		//------------------------------------------------------------------------------
		String pan = uifc.getPan();
		// A blank PAN leaves db.pan unset.
		if (pan.trim().length() > 0) 
		{
			notify_tran.db.pan = pan;
		}
		//------------------------------------------------------------------------------
		// allocate sink node adv sys trace
		//------------------------------------------------------------------------------		
		if (control_node.shouldAllocSysTrace()) 
		{
			// Either the control node's recon entity allocates the next trace number, or the
			// function number zero-padded to six characters is used. The source node trace below
			// copies whichever was chosen.
			notify_tran.db.sink_node_adv_sys_trace = recon_ent.getNextSysTraceNumber(); 
		}
		else
		{
			notify_tran.db.sink_node_adv_sys_trace = Pack.resize(function_nr_s, 6, '0' , false);
		}			
		//------------------------------------------------------------------------------
		// set source node sys trace		
		//------------------------------------------------------------------------------		
		notify_tran.db.source_node_sys_trace = notify_tran.db.sink_node_adv_sys_trace;
		
		//------------------------------------------------------------------------------
		// create gmt_date_time datetime elements
		//------------------------------------------------------------------------------				
		String gmt_date_time = new DateTime(0).get("MMddHHmmss");
		notify_tran.db.gmt_date_time = gmt_date_time;
		
		DateTime date_logged = new DateTime(uifc.getDateLogged());
		notify_tran.db.time_local = date_logged.get("HHmmss");
		notify_tran.db.date_local = date_logged.get("MMdd");		
		notify_tran.db.expiry_date = uifc.getExpiryDate();
		
		//------------------------------------------------------------------------------
		// set date settlement
		//------------------------------------------------------------------------------
		Batch batch = recon_ent.getBatchByBatchNr(recon_ent.getCurrentBatchNr());
		notify_tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();				
		
		//------------------------------------------------------------------------------
		// we need a sequence nr for the update
		//------------------------------------------------------------------------------		
		notify_tran.db.card_seq_nr = uifc.getSeqNr();			

		//------------------------------------------------------------------------------
		// set the institution codes
		//------------------------------------------------------------------------------
		control_node.setTranInstIdCodes(notify_tran);

		//------------------------------------------------------------------------------
		// the function number, zero-padded, is used as the retrieval reference number
		//------------------------------------------------------------------------------
		notify_tran.db.ret_ref_no = Pack.resize(function_nr_s, 12, '0', false);
		
		//------------------------------------------------------------------------------
		// response code and card acceptor fields
		//------------------------------------------------------------------------------		
		notify_tran.db.rsp_code_rev = "00";
		notify_tran.db.card_acceptor_term_id = "00000000"; 			
		notify_tran.db.card_acceptor_id_code = "000000000000000";
		
		//------------------------------------------------------------------------------
		// file update fields
		//------------------------------------------------------------------------------
		notify_tran.db.file_update_code = "2";
		notify_tran.db.file_update_name = "CARD_MANAGEMENT";				
		
		//------------------------------------------------------------------------------
		// set receiving inst, source, sink, totals group and structured data
		//------------------------------------------------------------------------------		
		String function_data_str = uifc.getData();		

		// The function data has the form "<receiving inst>,<data>", where encrypted
		// data is followed by a trailing ",1" flag. The flag is stripped off here
		// and the data is decrypted further on.
        boolean encrypted = false;
        if 	(function_data_str.endsWith(",1")) 
        {
        	encrypted = true;
        	function_data_str = function_data_str.substring(0,function_data_str.length()-2);
        }
		
		// Splitting with a limit of two keeps any commas inside the data. For example, "123456,<x
		// a,b>,1" is flagged as encrypted and yields receiving institution "123456" and data "<x
		// a,b>".
		String[] function_data = function_data_str.split(",", 2);
		notify_tran.db.receiving_inst = function_data[0];

		// The source node is cleared and the control node becomes the sink node, so the
		// notification is addressed to that control node only.
		notify_tran.db.source_node = null;
		notify_tran.db.sink_node = control_node.getNodeName();
		notify_tran.db.totals_group = null;		
		StructuredData struct_data = new StructuredData();
		String user_domain = uifc.getUserDomain();
		String user_id = uifc.getUserId();
		
		// User details are added only when both the domain and the user ID are present.
		if(user_domain != null && user_id != null)
		{
			struct_data.put("Belvidor:UserDomain", user_domain);
			struct_data.put("Belvidor:UserID", user_id);
		}
		
		String data = function_data[1];
		
		// Decryption happens after the split, so only the data part is decrypted, never the
		// receiving institution.
		if (encrypted)
		{			
			data = Config.encryption_manager.decrypt(data);
		}
		
        // Type 2 data is parsed as a card management update load and stored as its response. Type
        // 3 data is parsed as update data and stored as a request.
        if (uifc.getFunctionType() == 2) 
        { 
            CardManagementUpdateLoad cmul = (CardManagementUpdateLoad) 
					XmlObjectFactory.fromXml(CardManagementUpdateLoad.class, data);
			struct_data.putCardManagementUpdateLoadResponse(cmul);
		}
        else if (uifc.getFunctionType() == 3) 
        {
        	CardManagementUpdateData cmud = (CardManagementUpdateData) 
        			XmlObjectFactory.fromXml(CardManagementUpdateData.class, data);
        	struct_data.putCardManagementUpdateDataRequest(cmud);
        }
        else 
        {
			throw new XSoftwareFailure("Invalid function type (" + uifc.getFunctionType()
					+ ") specified for CardManagementUpdateUIFunctionHandler");
		}
		 
		notify_tran.db.structured_data_req = struct_data.toMsgString();

		//------------------------------------------------------------------------------
		// set recon data
		//------------------------------------------------------------------------------		
		notify_tran.db.sink_node_settlement_entity = recon_ent.getId();				
		notify_tran.db.sink_node_batch = recon_ent.getCurrentBatchNr();
		Batch recon_batch = recon_ent.getBatchByBatchNr(notify_tran.db.sink_node_batch);
		notify_tran.db.sink_node_date_settlement = recon_batch.getSettlementDateAsString();
		notify_tran.db.sink_node_batch_settlement_date = recon_batch.getSettlementDateAsTimestamp();

		//------------------------------------------------------------------------------
		// set tran state and transaction type		
		//------------------------------------------------------------------------------
		notify_tran.db.state = 97;
		notify_tran.db.msg_class = 3;
		notify_tran.db.msg_type = 37664;
		// Set before mem.init, which is called early so that mem.control_node can be read for the
		// notification record.
		notify_tran.db.control_node = control_node.getNodeName();
		
		// Remaining db fields are initialised, and track 2 validated, only once all explicit
		// fields above are set.
		notify_tran.initOtherDbFields();		
		notify_tran.validateTrack2();
		
		//------------------------------------------------------------------------------
		// init memory fields early so that the control node can be accessed
		//------------------------------------------------------------------------------
		notify_tran.mem.init(true); 						
		
		//------------------------------------------------------------------------------
		// add notification record for the control node
		//------------------------------------------------------------------------------
		ArrayList<SinkNode> control_nodes = new ArrayList<SinkNode>();
		control_nodes.add(notify_tran.mem.control_node);
		// Only this one control node is flagged for notification. Its notification record is
		// looked up by db.sink_node, which holds the control node name, and gets state 97 like the
		// transaction itself.
		notify_tran.indicateControlNodeNotifications(control_nodes);		
		notify_tran.getNotificationTran(notify_tran.db.sink_node).setState(97);

		//------------------------------------------------------------------------------
		// assign a server identifier 
		//------------------------------------------------------------------------------		
		if (sink_node.shouldSendServerIDInSwitchKey()) 
		{
			// Whether to set a server ID depends on the issuer sink node passed in, not on the
			// control node the notification is sent to.
			notify_tran.db.server_id = Config.server_id_manager.getServerID();
		}
		
		return notify_tran;
	}

	//---------------------------------------------------------------------------------
	private HashMap<SinkNode, SinkNode> getAssociatedControlNodes(List<SinkNode> issuer_sink_nodes)
	{
		// For each issuer sink node, its control nodes are looked up and turned into the sink node
		// of the same name. A control node shared by several issuer sink nodes keeps the first
		// issuer in list order, because containsKey skips the later ones.
		HashMap<SinkNode, SinkNode> ctrl_node_sink_node_map = new HashMap<SinkNode, SinkNode>();
		
		for (SinkNode issuer_sink_node : issuer_sink_nodes) 
    	{			
			List<ControlNode> sink_node_control_nodes = 
					Config.control_node_mgr.getControlNodes(null, issuer_sink_node);
			
			for (ControlNode control_node : sink_node_control_nodes) 
			{
				SinkNode control_sink_node = Config.sink_node_mgr.get(control_node.getName());
				if (!ctrl_node_sink_node_map.containsKey(control_sink_node)) 
				{
					ctrl_node_sink_node_map.put(control_sink_node, issuer_sink_node);											
				}
			}
    	}
		
	    return ctrl_node_sink_node_map;
	}
}
