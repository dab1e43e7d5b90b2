package belvidor.realtime.apps.tranmgr;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.UIFunctionFormatFailure;
import belvidor.realtime.sdk.eventrecorder.events.UIFunctionNoSinkNodeFound;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;

/**
  * Handles the hotcard notification UI function.
  * 
  * In many ways builds upon HotcardNotification.
  * 
  */
public class HotcardNotificationUIFunctionHandler extends AUIFunctionHandler
{

  /**
   * Ctor
   */
  public HotcardNotificationUIFunctionHandler()
  {
    super(1);
  }


  /**
   * Process a hotcard notification command from the user interface (same as
   * from a 0302 message) to handle the response code supplied in the
   * Management Tool Transaction Search screen.
   *
   *
   * @param uifc   the UIFunction message
   */
  @Override
  public void process(UIFunctionContainer uifc) throws Exception
  {

    // When set, only the first matching sink node gets a tran built and nothing is queued to any
    // sink; the source nodes are still sent their notifications.
    boolean noSinkNotification = SystemProperties.getTranMgrUiFunctionsHotcardNoSinkNotification();
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 1 - validate request
    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    String validation_result = validateUIFunction(uifc);

    if (validation_result != null)
    {
      AEventRecord event_record = new UIFunctionFormatFailure();
      // The UI gets outcome 1 and returns before any tran is created.
      event_record.setDetail(0, String.valueOf(uifc.getFunctionNr()));
      event_record.setDetail(1, validation_result);
      EventRecorder.recordEvent(event_record);
      uifc.setProcessingOutcome(1);
      return;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 2 - validate that there is a sinknode mapped to this issuer name
    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    
    //get all the sinknodes for the issuer name
    Vector sink_nodes = new Vector();
    Enumeration sink_node_list = Config.sink_node_mgr.getNodes();
    while (sink_node_list.hasMoreElements())
    {
      SinkNode e_sinknode = (SinkNode) sink_node_list.nextElement();
      String snk_issuername = e_sinknode.getIssuerName();
      // Issuer names are matched without regard to case, and nodes with no issuer name are
      // skipped.
      if ((snk_issuername != null) && (snk_issuername.equalsIgnoreCase(uifc.getIssuerName())))
      {
        sink_nodes.addElement(e_sinknode);
      }
    }
    if (sink_nodes.size() == 0)
    {
      AEventRecord event_record = new UIFunctionNoSinkNodeFound();
      event_record.setDetail(0, String.valueOf(uifc.getFunctionNr()));
      event_record.setDetail(1, uifc.getIssuerName());
      EventRecorder.recordEvent(event_record);
      uifc.setProcessingOutcome(1);      
      // Overwrites the 1 set just above, so the caller sees only 3.
      uifc.setProcessingOutcome(3);
      return;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // conversion to HotcardNotification-aware entity later for creation of 0322's.
    // to source nodes.  Use same Tran to send to all sourcenodes
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    
    Enumeration sn_enum = sink_nodes.elements();
    Tran forward_notification=null;
    while (sn_enum.hasMoreElements())
    {
	SinkNode sn_e = (SinkNode)sn_enum.nextElement();
        // A tran is built even for a sink node that is then skipped, and only the last one built
        // is kept to drive the source notifications.
        if (forward_notification != null)
        {
          forward_notification.release();
        }
        forward_notification = constructForwardHotcardNotification(uifc, sn_e);
	if (noSinkNotification)
	{
	  break;
	}
        else if ((sn_e.getAuthCapability() == 2) && (!sn_e
            .shouldNotifyForFullAuth()))
        {
          // A node with auth capability 2 gets no forward unless it asks for notification on full
          // auth.
          continue;
        }
        else
        {
          // /////////////////////////////////////////////////////////////////////////////////////////////////////
          // 3 - send it to the sink node
          // /////////////////////////////////////////////////////////////////////////////////////////////////////
          try
          {
            forward_notification.mem.sfwd_queue.append(forward_notification);
          }
          catch (Exception e)
          {
            if (forward_notification != null)
            {
              // The tran is released here only when the append fails; otherwise it is kept for the source notifications.
              forward_notification.release();
            }            
            throw e;
          }
        }
    }
      
    

      // /////////////////////////////////////////////////////////////////////////////////////////////////////
      // 4 - send it to the source node(s)
      // /////////////////////////////////////////////////////////////////////////////////////////////////////

      try
      {
        HotcardNotification notification = new HotcardNotification(forward_notification);
        // no originating source node is excluded
        notification.performNotification(null);
      }
      finally
      {
        forward_notification.release();
      }
      
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 5 - update processing outcome (ie complete the function) on successful send
    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    uifc.setProcessingOutcome(2);

  } // process()


  /**
   * Validates a UI function before converting/sending it. Checks the
   * response code (data) length and that the issuer name is set.
   *
   */
  private String validateUIFunction(UIFunctionContainer uifc)
  {
    // Data may be null, which later defaults to "00", but when present it must be exactly 2
    // characters.
    if (uifc.getData() != null && uifc.getData().length() != 2)
    {
      return "Response code (data) not valid";
    }
    else if (uifc.getIssuerName() == null)
    {
      return "Issuer name not set";
    }
    return null;

  } // validateUIFunction()
  
  /**
   * Helper to create the ForwardTran for the sink_node
   */
  private Tran constructForwardHotcardNotification(UIFunctionContainer uifc,
          SinkNode sink_node) throws Exception
  {

    Tran notify_tran = null;

    String function_nr_s = String.valueOf(uifc.getFunctionNr());

    // /////////////////////////////////////////////////////////////////////////////////////
    // now construct the hotcard notification tran
    // /////////////////////////////////////////////////////////////////////////////////////

    // /////////////////////////////////
    // create non valid source node key
    // ////////////////////////////////
    String source_node_key = function_nr_s + ":" + sink_node.getNodeName();
    // Has no source node: the tran starts in the UI rather than at a node.
    String source_node_name = "";

    notify_tran = Config.tran_cache.createNewTran(source_node_name, source_node_key, sink_node.getParticipantId());
    
    notify_tran.db.card_acceptor_term_id = "00000000"; // there is no way the mgmt app can get this info - set it as zeros
    notify_tran.db.card_acceptor_id_code = "000000000000000"; // there is no way the mgmt app can get this info - set it as zeros

    // /////////////////////////////////////////////////////
    // source node batch -- NONE
    // use the sinknodes recon entity as reference
    // /////////////////////////////////////////////////////

    ReconEntity recon_ent = sink_node.getReconEntity(notify_tran, null);

    notify_tran.db.pan = uifc.getPan();
    // /////////////////////////////////////////////////////////////////////////////////////
    // determine sys_trace_nr
    // Base on function_nr_s if the SinkNode.shouldAllocSysTrace() does NOT
    // return true
    // /////////////////////////////////////////////////////////////////////////////////////

    if (sink_node.shouldAllocSysTrace())
    {
      // Without node-allocated traces, the trace comes from the function number instead.
      notify_tran.db.sink_node_adv_sys_trace = recon_ent.getNextSysTraceNumber();
    }
    else
    {
      // /////////////////////////////////////////
      // resize sys_trace to 6 character
      // prepend 0's, e.g.
      // 123456 -> 123456
      // 12345 -> 012345
      // 1234 -> 001234
      // /////////////////////////////////////////

      String formatted_snkb = Convert.resize(function_nr_s, 6, '0', false);

      // trim to last 6 chars if necessary
      if (formatted_snkb.length() > 6)
      {
        int len = formatted_snkb.length();
        formatted_snkb = formatted_snkb.substring(len - 6, len);
      }

      notify_tran.db.sink_node_adv_sys_trace = formatted_snkb;

    }

    // source sys trace mirrors the sink node advice sys trace
    notify_tran.db.source_node_sys_trace = notify_tran.db.sink_node_adv_sys_trace;

    String gmt_date_time = new DateTime(0).get("MMddHHmmss");
    notify_tran.db.gmt_date_time = gmt_date_time;
    

    // set time/date from uifc date_logged
    DateTime date_logged = new DateTime();
    date_logged.fromSqlTimestamp(uifc.getDateLogged());
    notify_tran.db.time_local = date_logged.get("HHmmss");
    notify_tran.db.date_local = date_logged.get("MMdd");

    notify_tran.db.expiry_date = uifc.getExpiryDate();

    Batch batch = recon_ent.getBatchByBatchNr(recon_ent.getCurrentBatchNr()); // get the current open batch
    notify_tran.db.sink_node_date_settlement = batch.getSettlementDateAsString();

    notify_tran.db.card_seq_nr = uifc.getSeqNr();
    
    // set the institution id codes from the sink node
    sink_node.setTranInstIdCodes(notify_tran);

    // need this msg to be searchable in the future...
    String formatted_function_nr = Convert.resize(function_nr_s, 12, '0', false);
    // Padded to 12 digits so the tran can be found by function number. For example, 42 becomes
    // 000000000042.
    notify_tran.db.ret_ref_no = formatted_function_nr;

    // this should be the response code to update with - the sinknode should
    // use it to create the correct hotcard notification
    String destination_response_code = uifc.getData();
    if (destination_response_code == null)
    {
      // A missing response code means "00", which removes the card.
      destination_response_code = "00";
    }

    // set the hold code so it can be used as a forward....
    notify_tran.db.rsp_code_rev = destination_response_code;

    // check whether it's an add or remove...'00' removes the card
    if ("00".equals(destination_response_code))
    {
      // remove from hotcards
      notify_tran.db.file_update_code = "3";
    }
    else
    {
      // add to hotcards
      notify_tran.db.file_update_code = "1";
    }

    // Later read as a 0302 on the HOTCARDS path, so the hold code comes from rsp_code_rev set
    // above.
    notify_tran.db.file_update_name = "HOTCARDS";
    // set the sinknode to whom it's being forwarded
    notify_tran.db.sink_node = sink_node.getNodeName();

    notify_tran.db.totals_group = null;

    // if requested add structured data
    String user_domain = uifc.getUserDomain();
    String user_id = uifc.getUserId();

    // User details are added only when both domain and id are present.
    if (user_domain != null && user_id != null)
    {
      StructuredData struct_data = new StructuredData();
      struct_data.put("Belvidor:UserDomain", user_domain);
      struct_data.put("Belvidor:UserID", user_id);

      notify_tran.db.structured_data_req = struct_data.toMsgString();
    }

    notify_tran.db.sink_node_settlement_entity = recon_ent.getId();
    notify_tran.db.sink_node_batch = recon_ent.getCurrentBatchNr();
    Batch recon_batch = recon_ent.getBatchByBatchNr(notify_tran.db.sink_node_batch);
    // Overwrites the settlement date set above, this time taken from the batch stored in
    // sink_node_batch.
    notify_tran.db.sink_node_date_settlement = recon_batch.getSettlementDateAsString(); //which is used as the recon stlt date
    notify_tran.db.sink_node_batch_settlement_date = recon_batch.getSettlementDateAsTimestamp();      

    notify_tran.db.state = 5;

    // hotcard notification message class
    notify_tran.db.msg_class = 3;
    // 800 is type 0302, so HotcardNotification treats the tran as a request and takes
    // file_update_code as given.
    notify_tran.db.msg_type = 800; // as required by sink node

    // /////////////////////////////////////////////////
    // Set the message blobs on the request and return
    // /////////////////////////////////////////////////

    notify_tran.initOtherDbFields();

    // Run last, after every db field above is set.
    notify_tran.validateTrack2();

    notify_tran.mem.init(true);

    //
    // add the server id if the sink node sends it in the switch key
    //
    if (sink_node.shouldSendServerIDInSwitchKey())
    {
      // Set after mem.init, so whatever init builds from the db fields does not include it.
      notify_tran.db.server_id = Config.server_id_manager.getServerID();
    }

    return notify_tran;

  } // constructForwardHotcardNotification


} // HotcardNotificationUIFunctionHandler
