package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;
import java.util.Enumeration;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
  * When a hotcard message comes in, use this class to create 0322 hotcard 
  * notifications for every interested source node (that was not the one
  * that originated the 0302).
  *
  * This will:
  * a) create the notification with the correct Hold response code
  * b) append the notification to the source node's message queue
  */
class HotcardNotification
{
  //
  // members
  //
  private SinkNode      sink_node;
  private String        pan;
  private String        sink_node_sys_trace;
  private String        source_node_sys_trace;
  private String        local_date;
  private String        local_time;
  private String        expiry_date;
  private String        card_seq_nr;
  private String        acquiring_inst_id;
  private String        forwarding_inst_id;
  private String        ret_ref_nr;
  private String        card_acceptor_term_id;
  private String        card_acceptor_id_code;
  private String        card_acceptor_name_loc;
  private String        msg_reason_code_adv;
  private StructuredData  structured_data;
  private String        file_update_code;
  private String        hold_response_code;
  private String        source_node_key_base;
  private boolean       is_active_active_msg                    = false;
  private boolean       is_0322_issuer_file_update		= false;

 /**
  *
  * ctor
  * 
  * @param the tran that caused this notification - the sink node field
  * is used to construct the correct hotcard notifications
  */
  HotcardNotification(Tran base_tran)
    throws Exception
  {
    sink_node             = base_tran.mem.sink_node;
    source_node_key_base  = base_tran.getSinkNodeSwitchKey();
    pan                   = base_tran.db.pan;
    sink_node_sys_trace   = base_tran.db.source_node_sys_trace;
    // The traces are crossed on purpose: the base tran's source trace becomes this object's sink
    // trace and the base's advice trace becomes its source trace, because the 0322 travels the
    // opposite way, from the base tran's sink node out to the source nodes.
    source_node_sys_trace   = base_tran.db.sink_node_adv_sys_trace;
    local_date            = base_tran.db.date_local;
    local_time            = base_tran.db.time_local;
    expiry_date           = base_tran.db.expiry_date;
    card_seq_nr           = base_tran.db.card_seq_nr;
    acquiring_inst_id     = base_tran.db.sink_node_acquiring_inst;
    forwarding_inst_id    = base_tran.db.sink_node_forwarding_inst;	
    ret_ref_nr            = base_tran.db.ret_ref_no;	
    card_acceptor_term_id       = base_tran.db.card_acceptor_term_id;	
    card_acceptor_id_code       = base_tran.db.card_acceptor_id_code;	
    card_acceptor_name_loc      = base_tran.db.card_acceptor_name_loc;	
    msg_reason_code_adv   = base_tran.db.msg_reason_code_adv;

    // < retrieve any structured data from the request
    structured_data   = new StructuredData(); // initial is empty
    // With no request structured data the object stays empty, so isActiveActiveMessage() and the
    // later toMsgString() still work on it.
    if (base_tran.db.structured_data_req != null) {
      structured_data.fromMsgString(base_tran.db.structured_data_req);
    }


    // < Calculate values for 0322 that are to be sent to the source node
    // 	- the file update code to use 
    // 	- the hold response code to use 
    //
    file_update_code    = constructFileUpdateCode(base_tran, structured_data);
    // Must run after constructFileUpdateCode, since the hold response code branches on the "1" or
    // "3" chosen there.
    hold_response_code  = constructHoldResponseCode(base_tran, file_update_code, structured_data);

    // Get the type of msg being processed

    is_active_active_msg = structured_data.isActiveActiveMessage();

    // 802 and 803 are the 0322 variants, so this marks a notification that arrived from the issuer
    // rather than a 0302 request.
    if(base_tran.db.msg_type==802 || base_tran.db.msg_type==803)
    	is_0322_issuer_file_update = true;

  } // HotcardNotification()


 /**
  * Returns the file update code that will be used by this notification.
  *
  * @return the file update code used by this hotcard notification.
  */
  String getFileUpdateCode() 
  {
    return file_update_code;

  } // getFileUpdateCode()


 /**
  * Returns the hold response code that will be used by this notification.
  *
  * @return the hold response code used by this hotcard notification.
  */
  String getHoldResponseCode() 
  {
    return hold_response_code;

  } // getHoldResponseCode()


 /**
  * Constructs a file update code for a 0322 in response to 0302.
  * 
  * If the base tran is a reversal the file update code is '1'.  For a
  * 0302 the file update code set on the base tran is used, unless it is
  * '2', in which case '3' is used when the hold response code approves
  * and '1' otherwise.
  *
  * @return the File Update Code to use. 
  */
  private String constructFileUpdateCode(Tran base_tran, StructuredData struct_data)
    throws Exception
  {
    // Stays null for any message type other than 1568, 1569 or 800 to 803;
    // constructHoldResponseCode then finds no "1" or "3" and, on the HOTCARDS path, throws.
    String	file_update_code = null;
        
    // 1568 and 1569 are the 0620 and 0621 reversal types; a reversal always yields "1".
    if (base_tran.db.msg_type == 1568 || base_tran.db.msg_type == 1569) {
      // base tran is a reversal
      file_update_code = "1";	
    }
    else if (		base_tran.db.msg_type == 800 
    		|| 	base_tran.db.msg_type == 801 
    		|| 	base_tran.db.msg_type == 802 
    		|| 	base_tran.db.msg_type == 803) {
      //
      // base tran is a 0302 and the auth profile has set the file 
      // update code.  If its 2, then the switch decides based on what the
      // issuer has set in the context of the request - ie in the card
      // update data or in the response code.
      // 
      if ("2".equals(base_tran.db.file_update_code)) {
	// Only when the auth profile left the code as "2" does the switch decide: an approving
	// response code gives "3" and anything else gives "1".
	String	rsp_code;

        // default is updating hotcard files
        // only the CARD_MANAGEMENT update is concerned about the holdresponsecode
        if ("CARD_MANAGEMENT".equals(base_tran.db.file_update_name)) {
          rsp_code = getHoldResponseCodeFromUpdateData(struct_data);
        } else {
          // decide based on the response code that has been returned on the request
          if (base_tran.db.rsp_code_rev != null) {
            // A response code set on the request wins over the one held on the base tran.
            rsp_code = base_tran.db.rsp_code_rev;
          } else {
            rsp_code = base_tran.db.getHoldResponseCode();
          }
        }

        // For example, a response code of "00" approves and yields "3", while a declining code
        // such as "05" yields "1".
        if (Iso8583Post.RspCode.isApprove(rsp_code)) {
		file_update_code = "3";
	}
	else {
		file_update_code = "1";
	}
      }
      else {
	// use the validated/enriched file update code
	file_update_code = base_tran.db.file_update_code;
      }
     
    }

    return file_update_code;

  } // constructFileUpdateCode()


 /**
  * Constructs a hold code for a 0322 hotcard notification.
  * 
  * If the base tran is a reversal the hold response code of the base tran
  * is used.  For a 0302 the code depends on the file update name and the
  * file update code.
  *
  * @return the Hold Response Code to use. 
  */
  private String constructHoldResponseCode(Tran base_tran, String file_update_code, StructuredData struct_data)
    throws Exception
  {
    String	hrc = null;
        
    if (base_tran.db.msg_type == 1568 || base_tran.db.msg_type == 1569) {
      // base tran is a reversal 
      // use validated/enriched response code	
      hrc = base_tran.db.getHoldResponseCode();
    } else if (		base_tran.db.msg_type == 800 
    		||	base_tran.db.msg_type == 801 
    		||	base_tran.db.msg_type == 802 
    		|| 	base_tran.db.msg_type == 803) {
      // base tran is a 0302 

      // default is updating hotcard files
      // only the CARD_MANAGEMENT update is concerned about the holdresponsecode
      if ("HOTCARDS".equals(base_tran.db.file_update_name)) {
        // For an add ("1") only a declining request code may serve as the hold code; an approving
        // one is replaced by the base tran's own hold code.
        if ("1".equals(file_update_code)) {
          // get rsp code from the source node on the request - decline   
          if (base_tran.db.rsp_code_rev != null && !Iso8583Post.RspCode.isApprove(base_tran.db.rsp_code_rev)) {
            hrc = base_tran.db.rsp_code_rev;
          } else {
            // default when the request was approved or no rev_code is filled
            hrc = base_tran.db.getHoldResponseCode();
          }
        } else if ("3".equals(file_update_code)) {
          // For a remove ("3") only an approving request code is kept; otherwise "00" is used.
          if (base_tran.db.rsp_code_rev!= null && Iso8583Post.RspCode.isApprove(base_tran.db.rsp_code_rev)) {
            hrc = base_tran.db.rsp_code_rev;
          } else {
            // default when the request was declined or no rev_code is filled
            hrc ="00";
          }
        }
      } else if ("CARD_MANAGEMENT".equals(base_tran.db.file_update_name)) {
        // May throw if the structured data holds no CMUDR card entry or it has no
        // HoldResponseCode.
        hrc = getHoldResponseCodeFromUpdateData(struct_data);
      }
    }
    // Reached with null for an unhandled message type, an unmatched file update name or a file
    // update code other than "1" or "3"; the constructor then fails and no notification is built.
    if (hrc == null) {
      throw new XSoftwareFailure("Failure constructing Hold Response Code for 0322");
    }

    return hrc;

  } // constructHoldResponseCode()

  
 /**
  * Helper method that creates a new notify tran that is passed to the source 
  * nodes.
  *
  * @param target_source_node  the source node to whom the notification  
  * message is being sent
  *
  * @throws SQLException  
  */
  private Tran createTran(SourceNode target_source_node)
    throws Exception, SQLException
  {
    String 	source_node_name  = target_source_node.getNodeName();
    // Each target source node gets its own key, so the notifications from one base tran do not
    // share a switch key.
    String 	source_node_key   = source_node_key_base + ":" + source_node_name;
      
    // truncate if necessary
    if (source_node_key.length() > 32) {
      // Keeps the last 32 characters, so the node name at the end survives. For example, a
      // 40-character key loses its first 8 characters.
      int len = source_node_key.length();
      source_node_key = source_node_key.substring(len-32, len);
    }

    //
    // Create a new tran
    //
    Tran notify_tran = Config.tran_cache.createNewTran(
				  	sink_node.getNodeName(),
					source_node_key,
				  	target_source_node.getParticipantId());
    
    notify_tran.db.msg_class            = 3;
    // 802 is type 0322, the notification sent back out to source nodes whatever the base tran's
    // type was.
    notify_tran.db.msg_type             = 802;
    notify_tran.db.source_node          = sink_node.getNodeName(); 
    notify_tran.db.sink_node            = source_node_name; 
    notify_tran.db.source_node_sys_trace= source_node_sys_trace;
    notify_tran.db.totals_group         = null;
    notify_tran.db.state                = 5;
    notify_tran.db.pan                  = pan;

    notify_tran.db.sink_node_adv_sys_trace         = sink_node_sys_trace;
    String gmt_date_time = new DateTime(0).get("MMddHHmmss");
    notify_tran.db.gmt_date_time = gmt_date_time;
    notify_tran.db.time_local           = local_time;
    notify_tran.db.date_local           = local_date;
    notify_tran.db.expiry_date          = expiry_date;
    notify_tran.db.card_seq_nr          = card_seq_nr;
    notify_tran.db.acquiring_inst     = acquiring_inst_id;
    notify_tran.db.forwarding_inst    = forwarding_inst_id;
    if (ret_ref_nr == null) {
      // Without a retrieval reference number from the base tran, one is taken from the new tran.
      notify_tran.db.ret_ref_no         = notify_tran.getRetrievalReferenceNumber();
    } else {
      notify_tran.db.ret_ref_no         = ret_ref_nr;
    }
    notify_tran.db.card_acceptor_term_id = card_acceptor_term_id;
    notify_tran.db.card_acceptor_id_code = card_acceptor_id_code; 
    notify_tran.db.card_acceptor_name_loc= card_acceptor_name_loc;
    notify_tran.db.msg_reason_code_adv =  msg_reason_code_adv;
    notify_tran.db.file_update_code    = file_update_code;
    notify_tran.db.rsp_code_rev            = hold_response_code;

    // When dealing with hotcards this field has to be statically set
    notify_tran.db.file_update_name = "HOTCARDS";
      
    // Strip all CMUDR's from the structured data
    structured_data.remove("Belvidor:CardManagementUpdateData");

    // Populate the structured data field if there is any data there still
    String struct_data_str = structured_data.toMsgString();
    // An empty string means nothing is left, and the field then stays unset rather than being
    // blank.
    if (struct_data_str.length()>0) {
      notify_tran.db.structured_data_req = struct_data_str;
    }

    // 
    // Assign the correct recon ids
    //
    ReconEntity   recon_ent = target_source_node.getReconEntity(notify_tran, null);
    
    //
    //  source node batch -- taken from the sink node of the base tran
    //
    ReconEntity  sink_recon_ent = sink_node.getReconEntity(notify_tran, null);
    // The roles are swapped: the base tran's sink node batch fills the source side of the 0322 and
    // the target node's batch fills the sink side.
    Batch 	current_source_batch = sink_recon_ent.getCurrentBatch();
		    
    notify_tran.db.source_node_settlement_entity        = sink_recon_ent.getId();
    notify_tran.db.source_node_batch                    = current_source_batch.getNr();
    notify_tran.db.source_node_date_settlement          = current_source_batch.getSettlementDateAsString();
    notify_tran.db.source_node_batch_settlement_date    = current_source_batch.getSettlementDateAsTimestamp();

    //
    //  sink node batch -- the node the 322 is being sent to
    //
    Batch  current_sink_batch = recon_ent.getCurrentBatch();
        
    notify_tran.db.sink_node_settlement_entity           = recon_ent.getId();      
    notify_tran.db.sink_node_batch                       = current_sink_batch.getNr();      
    notify_tran.db.sink_node_date_settlement             = current_sink_batch.getSettlementDateAsString();
    notify_tran.db.sink_node_batch_settlement_date       = current_sink_batch.getSettlementDateAsTimestamp();

    // Runs only after every db field above is set, so the derived fields see the final values.
    notify_tran.initOtherDbFields();

    notify_tran.validateTrack2();

    notify_tran.mem.init(true);

    return notify_tran;

  } // createTran()


 /**
  * Helper that extracts the hold response code from card update data 
  * or request (i.e. data in the CMUDR sent to an issuer)
  * 
  * @return the response code to use when notifying sources.  
  */
  private String getHoldResponseCodeFromUpdateData(StructuredData struct_data) throws Exception {
    String rsp_code;
    try {
      // A null anywhere along this chain is reported as an invalid notification, not as a bare
      // NullPointerException.
      rsp_code = struct_data.getCardManagementUpdateDataRequest().getRequest().getCard().getHoldResponseCode(); 
    } catch (NullPointerException npe){
      throw new XSoftwareFailure("Invalid Hotcard notification", npe);
    }
    if (rsp_code ==null) {
      throw new XSoftwareFailure("Cannot construct a Hotcard notification from a message that does not set the <HoldResponseCode/>");
    }
    // A HoldResponseCode that is present but empty counts as "00".
    if (rsp_code.equals("")) {
      return "00";
    }

    return rsp_code;
  }

 /**
  * Performs the Hotcard notification.
  * 
  * This method must not be called more than once, since it sends 0322s
  * to all source nodes. 
  *
  * @param   originating_node_name The node that originated the hotcard 
  *          message which is either a 0302 with the function field set 
  *          or a 0322 notification from an issuer.  This node does not  
  *          receive the 0322 notification.
  *          Note: if set to null, no sources will be vetoed.
  *
  */
  void performNotification(String originating_node_name) throws Exception
  {

    // Both flags must hold: active/active 0322 issuer updates are skipped, while active/active
    // 0302s are still sent on.
    if ( is_active_active_msg && is_0322_issuer_file_update ) {
    	// active/active issuer file updates do not send notifications
    	return;
    }
    
    // do the notification process for every requesting source node
    Enumeration  hcn_sourcenodes = Config.source_node_mgr.getHotcardNotifiedSourceNodes();
    // Declared outside the loop and cleared after each release, so if createTran throws, the
    // finally finds nothing left over from the previous node.
    Tran         tran            = null; 
    while (hcn_sourcenodes.hasMoreElements()) {
      SourceNode src_n  = (SourceNode) hcn_sourcenodes.nextElement();
      //
      // leave the originating node out! 
      // except when not specified
      //
      if (!src_n.getNodeName().equals(originating_node_name)) {
	try {
          // now create the notification	
          tran = createTran(src_n);
    
          // append to the store-and-forward queue
          tran.mem.sfwd_queue.append(tran);
        } finally {
          if (tran != null) {
            tran.release();
            tran = null;
          }
        }
      }
    }

  } // performNotification()
	
} // HotcardNotification
