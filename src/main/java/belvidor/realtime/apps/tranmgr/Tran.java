package belvidor.realtime.apps.tranmgr;

import java.util.Hashtable;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.Track2Indicator;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;

class Tran implements IResource
{
  public Hashtable<String, TranmgrMsg> control_node_msgs = new Hashtable<String, TranmgrMsg>();
  
  /**
   * The mutex that synchronizes access to this Transaction Object.
   */
  private Mutex mutex = new Mutex();

  public static class State extends ATranProxy.State
  {
    
    public static boolean isSfwdState(int state)
    {
      // States 3 to 96 inclusive count as store-and-forward; 2 and 97 are excluded.
      return (state > 2  && state < 97);
    }
    
  }
  
  /**
   * Don't need to do any track recon for no_track data mode
   */
  class NoTrackReconSensitiveDataHandler extends SensitiveDataHandler
  {
    @Override
    protected void processTrack2AfterRetrieval(boolean is_pci, boolean tran_is_complete) 
    {
      boolean should_original_track2_be_stored = shouldOriginalTrack2BeStored();
      
      // track2 is cleared first, so it stays null unless every condition below holds.
      db.track2 = null;
      
      // The desensitized track 2 is kept only when the data is not PCI or the transaction is not
      // complete, the original track 2 should be stored, and an aborted advice does not require
      // track 2 to be cleared.
      if( (!is_pci || !tran_is_complete)
          && should_original_track2_be_stored
          && !tranIsAbortedAndShouldClearTrack2ForAbortedAdvices() )
      {
        db.track2 = db.desensitized_track2;
      }
    }

    @Override
    public boolean isDataDesensitized()
    {
      return false;
    }
  }
  
  static final DCCStatusCode DCC_STATUS_CODE_OFFER_ACCEPTED = new DCCStatusCode("Y", "Y", "Y");

  MemoryImage mem = new MemoryImage();
  DatabaseImage db = new DatabaseImage();
  /**
   * The handler is chosen once per instance, from the reconstitution property as it stands when
   * the Tran is built.
   */
  SensitiveDataHandler sdh = getSensitiveDataHandler();
  public TranmgrMsg msg = null;
  public String receiving_control_node_name = null;
  public boolean in_cache = false;
  protected AuthorizingTranProxy cached_tran_proxy = null;
  private boolean in_db = false;

  public Tran()
  {

  }

  /**
   * A constructor.
   */
  public Tran(long tran_nr, String source_node, String source_node_key, Integer participant_id)
  {
    db.tran_nr = tran_nr;
    db.source_node = source_node;
    db.source_node_key = source_node_key;

    mem.participant_id = participant_id;
  }

  public Tran(long tran_nr, Node node, TranmgrMsg msg)
  {
    // Private field 2 of the incoming message becomes the source node key.
    this(tran_nr, node.getNodeName(), msg.getPrivField(2), node.getParticipantId());

    // The node must be either a SourceNode or a SinkNode; any other type fails the SinkNode cast.
    if (node instanceof SourceNode)
      mem.source_node = (SourceNode) node;
    else
      mem.sink_node = (SinkNode) node;

    this.msg = msg;
  }

  /**
   * Used for database-related actions.
   */
  public ATranProxy getTranProxy()
  {
    return db;
  }

  /**
   * Used for authorizing-related actions.
   */
  public AuthorizingTranProxy getAuthorizingTranProxy()
  {
    if (cached_tran_proxy == null)
      cached_tran_proxy = new AuthorizingTranProxy(this);

    return cached_tran_proxy;
  }

  /**
   * To obtain an exclusive lock on the transaction.
   */
  public void getExclusiveLock()
  {
    Processor.addResource(this);
    mutex.getExclusiveLock();
  }

  
  /**
   * To obtain an exclusive lock on the transaction. If the thread is unable to
   * get a lock on the transaction, it will wait on the lock for the configured
   * amount of time. If a lock is obtained, this method returns to the caller.
   * However, if the lock is not obtained within the allotted time, the
   * processor debug info is written to a log file and
   * {@link XTmTranExclusiveLockTimeout} is thrown.
   * 
   * @exception XTmTranExclusiveLockTimeout
   *                If a lock is not obtained within the configured time.
   * 
   */
  public void tryGetExclusiveLock()
  {
    Processor.addResource(this);

    long timeout = SystemProperties.getTranMgrTransactionLockTimeout();  

    // If the lock is not taken within the configured timeout, a debug dump of the processor is
    // written and XTmTranExclusiveLockTimeout is always thrown, even if the dump fails.
    if (!mutex.tryGetExclusiveLock(timeout))
    {
      //this thread failed to get a lock in a reasonable time. Lets print a stack trace of this thread & all other 
      //threads to help us figure out the problem
      String file_name = null;
      try
      {
        // The file is opened in append mode, so a second dump that resolves to the same name is
        // added to the existing file rather than replacing it.
        file_name = constructLockTimeoutLogFilename() + ".txt";
        java.io.PrintWriter writer = new java.io.PrintWriter(new java.io.FileOutputStream(file_name, true));
        belvidor.realtime.sdk.env.ServiceApp.writeProcessorDebugInfo(writer);
        writer.flush();
        writer.close();
      }
      catch (Throwable t)
      {
        // Any failure while writing the dump is swallowed. The exception then carries this marker
        // instead of a file name, so the timeout is still reported.
        file_name = "<Error while recording log file: " + file_name + ">";
      }

      throw new XTmTranExclusiveLockTimeout(this, timeout, java.lang.Thread.currentThread().getName(), file_name);
    }
  }

  /**
   * Constructs the full path name of the lock timeout dump file.
   * 
   * @return Full path name of lock timeout dump filename
   */
  private static String constructLockTimeoutLogFilename()
  {
    String directory_name = Shell.joinPaths(Shell.getBelvidorDirectory(), "log");
    String filename = "Transaction_Lock_Timeout_";
    
    // current date and time
    java.util.Date now = new java.util.GregorianCalendar().getTime();
    java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS");
    filename += new String(formatter.format(now));
   
    // append thread name
    filename += "_(" + java.lang.Thread.currentThread().getName() + ")";
    
    return Shell.joinPaths(directory_name, filename);
  }
  
  /**
   * To retrieve a reference to the thread that currently holds an exclusive
   * lock on the transaction. A null reference is returned if no thread has
   * obtained an exclusive lock.
   */
  public synchronized Thread getExclusiveLockThread()
  {
    return mutex.getExclusiveLockThread();
  }

  public synchronized int getNrExclusiveLocksRequested()
  {
    return mutex.getNrExclusiveLocksRequested();
  }

  synchronized TranLockingInfoSnapshot getLockingInfoSnapshot()
  {
    // The thread and its acquisition time are read while holding the mutex monitor, so the
    // snapshot pairs a thread with its own acquisition time.
    synchronized (mutex)
    {
      Thread exclusive_lock_thread = mutex.getExclusiveLockThread();
      String exclusive_lock_thread_name = null;

      if (null != exclusive_lock_thread)
        exclusive_lock_thread_name = exclusive_lock_thread.getName(); // get name now so we don't have to worry about
                                                                      // thread terminating

      return new TranLockingInfoSnapshot(db.tran_nr, this.hashCode(), exclusive_lock_thread_name,
          mutex.getExclusiveLockAcquisitionTime());
    }
  }

  /**
   * To release an exclusive lock on the transaction.
   * 
   */
  @Override
  public void release()
  {
    Tran original_tran = mem.orig_tran;

    // The original is released only when it is a different object; if orig_tran pointed back at
    // this transaction, calling release() on it would recurse without end. The reference is
    // cleared before the call so a re-entrant release cannot release the original a second time.
    boolean release_original = (original_tran != null && original_tran != this);
    if (release_original)
    {
      mem.orig_tran = null;
      original_tran.release();
    }

    // The transaction leaves the cache only when this thread holds the lock, it is not in flight,
    // no external processing is pending and its state is not 2. This must run before
    // mutex.release(), so no other thread can lock it while it is being removed.
    if (mutex.isExclusiveLockHeldByCurrentThread() && !isInFlight()
        && !hasIncompleteExternalProcessing() && db.state != 2)
    {
      Config.tran_cache.remove(this);
    }
    
    mutex.release();
  } 

  void releaseLock()
  { 
    mutex.release();
  }

  /**
   * To use when aborting a transaction.
   * 
   */
  public void abort(int reason, String rsp_code, String extended_response_code)
  {
    db.abort_time = new java.sql.Timestamp(System.currentTimeMillis());
    db.abort_reason = reason;
    // The state before the abort is saved before it is overwritten with 100, so this order must be
    // kept.
    db.abort_state = db.state;
    db.abort_rsp_code = rsp_code;
    db.extended_response_code_abort = extended_response_code;

    db.state = 100;
  }
  
  public void abortNotificationTran(String control_node_name, int reason, String rsp_code, String extended_response_code)
  {
    NotificationTran notification_tran = getNotificationTran(control_node_name);

    // A missing notification transaction is a hard failure. A notification already in a final
    // state is left unchanged.
    if (notification_tran == null) 
    {
      throw new XSoftwareFailure("There is no notification transaction for control node '" + 
          control_node_name + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
    }
    else if (!State.isFinalState(notification_tran.getState()))
    {
      notification_tran.setAbortTime(new java.sql.Timestamp(System.currentTimeMillis()));
      notification_tran.setAbortReason(reason);
      notification_tran.setAbortState(notification_tran.getState());
      notification_tran.setAbortRspCode(rsp_code);
      notification_tran.setAbortExtendedRspCode(extended_response_code);
      notification_tran.setState(100);
    }
  }

  /**
   * To determine if the current transaction is a budget transaction or not.
   * 
   *         <ul>
   *         <li>true = is a budget transaction</li>
   *         <li>false = is not a budget transaction</li>
   *         </ul>
   */
  public boolean isBudget()
  {
    // extended_payment_code must be numeric; a non-numeric value throws NumberFormatException. A
    // value such as "00" parses to 0 and is not a budget transaction.
    if (Iso8583.TranType.isDebit(db.tran_type) && db.extended_payment_code != null
        && Integer.valueOf(db.extended_payment_code).intValue() != 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Used internally to determine if this advice is a resubmit, based on the
   * source node switch key.
   */
  boolean isResubmittedAdvice()
  {
    String src_switch_key = getSourceNodeSwitchKey();

    if (src_switch_key == null)
    {
      return false;
    }
    else
    {

      boolean src_switch_key_contains_resubmit;
      src_switch_key_contains_resubmit = src_switch_key.startsWith("RESUBMIT");
      // A key starting with "RESUBMIT" counts only while no inbound advice, reversal or
      // reconciliation advice has been recorded.
      return (src_switch_key_contains_resubmit && (db.in_adv == null) && (db.in_rev == null) && (db.in_recon_adv == null));
    }
  }

  /**
   * Used internally to determine if this transaction is due to an overage of a
   * pre-auth
   */
  boolean isAuthorizationOverageReversal()
  {
    if (db.state != 4)
    {
      return false;
    }

    if (db.msg_type != 544
        && db.msg_type != 545)
    {
      return false;
    }

    // An overage reversal needs a positive pre-auth total. For example, amount 100 with fee 0
    // qualifies, but 0 plus 0 does not.
    if ((db.amount_tran_pre_auth + db.fee_tran_pre_auth) <= 0.0) 
    {
      return false;
    }

    return true;
  }

  boolean isExternalProcessingTran()
  {
    // -1 is the value meaning no customer transaction number has been set.
    return (db.customer_tran_nr != -1); // external processing tran if
    // customer tran nr has been set
  }

  /**
   * Retrieves the switch key used by the Sink Node for the current transaction.
   */
  public String getSinkNodeSwitchKey()
  {
    String sink_node_switch_key = convertLongToString(db.tran_nr, 10);

    if (db.server_id != null)
    {
      // When a server id is set, it prefixes the key with a colon. For example, server id "S1"
      // gives "S1:" followed by the converted transaction number.
      sink_node_switch_key = db.server_id + ":" + sink_node_switch_key;
    }

    return sink_node_switch_key;
  }

  /**
   * Retrieves the switch key used by the Sink Node to refer to the original
   * transaction. Will return null if this field is not applicable for the
   * transaction.
   */
  private String getSinkNodeOriginalSwitchKey()
  {
    // -1 means there is no original transaction, so null is returned.
    if (mem.source_node_original_tran_nr != -1)
    {
      String sink_node_switch_key = convertLongToString(mem.source_node_original_tran_nr,
          10);

      if (mem.orig_tran_server_id != null)
      {
        sink_node_switch_key = mem.orig_tran_server_id + ":"
            + sink_node_switch_key;
      }

      return sink_node_switch_key;
    }
    else
    {
      return null;
    }
  }

  /**
   * Retrieves the reference number to use when performing a reserved funds
   * authorization: the source node name and the source node key.
   */
  public String getReservedFundsAuthRefNr()
  {
    return (db.source_node + ":" + db.source_node_key);
  }

  /**
   * Retrieves the transaction reference nr of this transaction in the source
   * node format
   */
  public String getTranRefNr()
  {
    return (db.source_node + ":" + db.source_node_key);
  }

  /**
   * Retrieves the current transaction object based on the transaction reference nr in the source node format
   */
  public Tran getTran(String tran_ref_nr) throws Exception
  {

    // The reference must contain a colon; without one, indexOf gives -1 and substring throws. The
    // split is at the first colon, so the node name cannot contain one, but the key may.
    int index_of_tran_ref_nr_separator = tran_ref_nr.indexOf(':');
    String source_node_name = tran_ref_nr.substring(0, index_of_tran_ref_nr_separator);
    String source_node_switch_key = tran_ref_nr.substring(index_of_tran_ref_nr_separator + 1, tran_ref_nr.length());
    return Config.tran_cache.getWithSourceNodeKey(source_node_name, source_node_switch_key);
  }

  public DateTime getTranLocalDateTime()
  {
    return (mem.datetime_local);
  }

  /**
   * Retrieves the reserved funds reference number of the original transaction:
   * the source node name and the source node original key.
   * 
   * @return Null if this id does not make sense to the current transaction.
   */
  public String getReservedFundsAuthRefNrOriginalTran()
  {
    if (db.source_node_original_key != null)
    {
      return (db.source_node + ":" + db.source_node_original_key);
    }

    return null;
  }

  /**
   * Gets the transaction reference number of this transaction's original
   * transaction (e.g. this value is non-null if this transaction is an advice,
   * reversal, etc.).
   * 
   * The node name is the original node if it is a known source node, otherwise
   * this transaction's source node. It is followed by the source node original
   * key that was supplied in the message.
   * 
   * @return Null if this id does not make sense to the current transaction.
   */
  public String getOriginalTranRefNr()
  {
    if (null == db.source_node_original_key)
    {
      return null;
    }

    String node_name;

    // The original node name is used only if it is a known source node; otherwise this
    // transaction's own source node is used.
    if ((db.source_node_original_node != null)
        && (null != Config.source_node_mgr.get(db.source_node_original_node)))
    {
      node_name = db.source_node_original_node;
    }
    else
    {
      node_name = db.source_node;
    }

    return (node_name + ":" + db.source_node_original_key);
  }

  /**
   * Retrieves the retrieval reference number of this transaction, or 0
   * converted to 12 characters if none is set.
   */
  public String getRetrievalReferenceNumber()
  {
    if (db.ret_ref_no == null)
    {
      // With no retrieval reference number, 0 converted to 12 characters is used.
      return convertLongToString(0, 12);
    }

    return db.ret_ref_no;
  }

  /**
   * Used to retrieve the representation of this transaction's key for the source node.
   */
  public String getSourceNodeSwitchKey()
  {
    return db.source_node_key;
  }

   /**
   * Retrieves the ICC data provided with the request (if it was available).
   * 
   * @return Null if the ICC data is not available.
   */
  public IccData getRequestIccData() throws XBelvidor
  {
    return db.getIccDataReq();
  }

  /**
   * Retrieves the ICC data used in the response message (if any was set).
   * 
   * @return Null if the ICC data has not been set.
   */
  public IccData getResponseIccData() throws XBelvidor
  {
    return db.icc_data_rsp;
  }

  /**
   *  To be used within this Java class only. Returns an xml string containing Chip Data.
   *
   */
  protected String getResponseIccDataString()
  {
    if (db.icc_data_rsp == null) { return null; }

    try
    {
      // A conversion failure is recorded as an event and null is returned, so callers cannot tell
      // a failure apart from absent data.
      return new StructuredIccData(db.icc_data_rsp).toMsgString();
    }
    catch (Exception e)
    {
      EventRecorder.recordEvent(e);
      return null;
    }
  }
  
 /**
   * Sets the ICC data to be used in the request to the sink node. Calling this method will overwrite the ICC data sent by the source node.
   */
  public void setRequestIccData(IccData icc_data) throws XBelvidor
  {
    // Request ICC data is stored as a message string, while response ICC data is kept as an
    // IccData object.
    StructuredIccData struct_icc_data = new StructuredIccData(icc_data);
    db.icc_data_req = struct_icc_data.toMsgString();
  }

  /**
   * Sets the ICC data to be used in the response to the source node.
   */
  public void setResponseIccData(IccData icc_data) throws XBelvidor
  {
    db.icc_data_rsp = icc_data;
  }
  
  public void setResponseIccData(String icc_data) throws XBelvidor
  {
    // Passing null clears the response ICC data.
    if (icc_data == null)
    {
      db.icc_data_rsp = null;
    }
    else
    {
      StructuredIccData struct_icc_data = new StructuredIccData();
      struct_icc_data.fromMsgString(icc_data);
      db.icc_data_rsp = struct_icc_data.getIccData();
    }
  }

  /**
   * Get the appropriate SensitiveDataHandler depending on the reconstitution mode
   */
  protected SensitiveDataHandler getSensitiveDataHandler()
  {
    if (SystemProperties.shouldReconstituteTrackData())
      return new SensitiveDataHandler();
    else
      return new NoTrackReconSensitiveDataHandler();
  }
  
  private StructuredData getNonNullStructuredDataReqInstance()
  {
    StructuredData structured_data = db.getStructuredDataReqInstance();
    // A fresh StructuredData is used when none exists. The indicator setters write it back to
    // structured_data_req, so the field is created on the first call.
    if (structured_data == null)
      structured_data = new StructuredData();
    return structured_data;
  }
  
  private void setTrack2PresentIndicator(String value)
  {
    try 
    {
      StructuredData structured_data = getNonNullStructuredDataReqInstance();
      
      // Each setter re-reads structured_data_req from db and writes the whole value back, so
      // setting the present indicator and then the modified indicator keeps both. On a parse or
      // format error the indicator is silently left unchanged.
      Track2Indicator new_track2_ind = structured_data.getTrack2Indicator();
      new_track2_ind.setPresentIndicator(value);
      
      structured_data.putTrack2Indicator(new_track2_ind.toString());
      db.structured_data_req = structured_data.toMsgString();
    } 
    catch (XHashtableMessageDataInconsistent e) { } 
    catch (XFormatFailure e) { }
  }

  private void setTrack2ModifiedIndicator(String value)
  {
    try 
    {
      StructuredData structured_data = getNonNullStructuredDataReqInstance();
      
      Track2Indicator new_track2_ind = structured_data.getTrack2Indicator();
      new_track2_ind.setModifiedIndicator(value);
      
      structured_data.putTrack2Indicator(new_track2_ind.toString());
      db.structured_data_req = structured_data.toMsgString();
    } 
    catch (XHashtableMessageDataInconsistent e) { } 
    catch (XFormatFailure e) { }
  }
  
  private boolean isTrack2Unmodified(String pan_entry_mode)
  {
    // The entry mode must say unmodified. Beyond that, missing, unreadable or empty indicator data
    // counts as unmodified; otherwise it counts only if present is "1" and modified is not "1".
    if (PosEntryMode.PanEntryMode.isTrack2Unmodified(pan_entry_mode))
    {
      if (db.structured_data_req == null)
        return true;
      Track2Indicator track2_ind;
      try
      {
        StructuredData structured_data = db.getStructuredDataReqInstance();
        track2_ind = structured_data.getTrack2Indicator();
      }
      catch (Exception e)
      {
        return true;
      }
      
      if (track2_ind.isEmpty())
        return true;
      
      String present = track2_ind.getPresentIndicator();
      String modified = track2_ind.getModifiedIndicator();
      
      if("1".equals(present) && !"1".equals(modified))
        return true;
      
    }
    
    return false;
  }
  
  public void initTrack2Indicator()
  {
    try 
    {
      StructuredData structured_data = getNonNullStructuredDataReqInstance();
      Track2Indicator track2_ind = structured_data.getTrack2Indicator();
      
      // Only indicators that are still null get defaults, so values supplied by the source are
      // kept. Without track 2 the defaults are present "0" and modified " "; with track 2 they are
      // "1" and "0".
      if (db.track2 == null)
      {
        if (track2_ind.getPresentIndicator() == null)
          setTrack2PresentIndicator("0");
        
        if (track2_ind.getModifiedIndicator() == null)
          setTrack2ModifiedIndicator(" ");
      }
      else 
      {
        if (track2_ind.getPresentIndicator() == null)
          setTrack2PresentIndicator("1");
        
        if (track2_ind.getModifiedIndicator() == null)
          setTrack2ModifiedIndicator("0");
      }
    } 
    catch (XHashtableMessageDataInconsistent e) { } 
    catch (XFormatFailure e) { }
  }

  /**
   * Constructs a TranmgrMsg message using data from the current transaction.
   * 
   * @param is_original
   *          <ul>
   *          <li>true indicates that the message type used will be an
   *          original auth (256)</li>
   *          <li>false indicates that the message type used will be a repeat
   *          auth (257)</li>
   *          </ul>
   */
  TranmgrMsg getAuthReq(boolean is_original) throws Exception
  {
    // ---------------------------------------------------
    // create authorization request
    // ---------------------------------------------------
    TranmgrMsg msg = new TranmgrMsg();
    
    if (is_original) 
    {
      msg.putMsgType(256);
    } 
    else 
    {
      msg.putMsgType(257);
    }
    msg.putField(2, db.pan);

    // The processing code is mapped for the sink node rather than copied from the source.
    ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
    msg.putProcessingCode(processing_code);

    msg.putAmount(4, db.amount_tran_requested);    
    msg.putField(7, db.gmt_date_time);
    msg.putField(11, db.sink_node_req_sys_trace);
    msg.putField(12, db.time_local);
    msg.putField(13, db.date_local);
    msg.putField(14, db.expiry_date);
    msg.putField(15, db.sink_node_date_settlement);
    msg.putField(18, db.merchant_type);

    msg.putField(22, db.pos_entry_mode);
    
    msg.putField(23, db.card_seq_nr);
    msg.putField(25, db.pos_condition_code);
    msg.putField(26, db.pos_pin_capture_code);
    msg.putField(27, db.auth_id_rsp_length);
    msg.putSignedFee(28, db.fee_tran_original);
    msg.putSignedFee(30, db.fee_tran_proc);
    msg.putField(32, db.sink_node_acquiring_inst);
    msg.putField(33, db.sink_node_forwarding_inst);
    
    msg.putField(35, db.track2);
    msg.putField(37, getRetrievalReferenceNumber());
    msg.putField(40, db.service_restriction_code);
    msg.putField(41, db.sink_node_card_acceptor_term_id);
    msg.putField(42, db.sink_node_card_acceptor_id);
    msg.putField(43, db.card_acceptor_name_loc);
    
    msg.putField(45, db.track1);
    
    msg.putField(49, db.currency_code_tran);

    msg.putField(52, getSinkNodePinData());
    msg.putField(53, getSinkNodeSecurityInfo());
    
    AdditionalAmounts amounts = null;
    
    // setCash builds the additional amounts starting from null, and its result is what goes into
    // the message.
    amounts = setCash( amounts,
        db.from_account, 
        db.sink_node_currency_code,
        db.amount_cash_requested, 
        db.sink_node_cash_requested,
        mem.sink_node);
      
    msg.putAdditionalAmounts(amounts);
    
    msg.putField(56, db.msg_reason_code_req_out);
    msg.putField(57, db.auth_life_cycle);
    msg.putField(59, db.sink_node_echo_data);


    msg.putField(67, db.extended_payment_code);

    msg.putField(98, db.payee);
    
    msg.putField(100, db.receiving_inst);
    msg.putField(102, db.account_id_1);
    msg.putField(103, db.account_id_2);

    msg.putField(123, getSinkNodePosDataCode());
    
    // private fields

    msg.putPrivField(2, getSinkNodeSwitchKey());
    msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
    msg.putPrivField(4, db.pos_data);
    msg.putPrivField(5, db.service_station_data);
    msg.putPrivField(7, db.check_data);
    msg.putPrivField(9, db.source_node_additional_data);
    msg.putPrivField(10, mem.getCVV2());
    msg.putPrivField(12, db.terminal_owner);
    msg.putPrivField(13, db.pos_geographic_data);
    msg.putPrivField(14, db.sponsor_bank);
    msg.putPrivField(15, db.address_verification_data);
    msg.putPrivField(16, db.address_verification_result);
    msg.putPrivField(18, mem.validation_data);
    msg.putPrivField(19, db.bank_details);

    setOriginatorAuthorizerDateSettleReq(msg);

    msg.putPrivField(22, db.structured_data_req);      
    msg.putPrivField(23, db.payee_name_and_address);
    msg.putPrivField(24, db.payer_account);
    msg.putPrivField(25, db.icc_data_req);
    msg.putPrivField(27, db.card_verification_result);
    msg.putPrivField(28, mem.american_express_cid);
    msg.putPrivField(29, mem.secure_3d_data);
    msg.putPrivField(30, db.secure_3d_result);
    msg.putPrivField(32, db.ucaf_data_req);
    msg.putPrivField(33, db.extended_tran_type);

    msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

    msg.putPrivField(35, db.acquirer_network_id);
    msg.putPrivField(36, db.customer_id);
    msg.putPrivField(38, db.additional_pos_data_code);
    msg.putPrivField(40, db.tran_reference);

    msg.putPrivField(43, db.network_id_actual);
    msg.putPrivField(44, db.extended_card_acceptor_term_id);
    msg.putPrivField(45, db.extended_card_acceptor_id);

    msg.putPrivField(48, db.dcc_status_code);

    msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

    msg.putPrivField(58, db.getCorrelationId());
    
    setOriginalCardAcceptorTerminalId(msg);
    
    setOriginalCardAcceptorIdCode(msg);

    setSinkNodeOriginalTranInfo(msg, false);                
    
    setSinkNodeSettlementAmounts(msg,
        db.sink_node_amount_requested,
        db.sink_node_fee_original, 
        db.sink_node_fee_proc);

    // This call is made last, after every field above has been set.
    msg.mapIccToMagStripe(mem.sink_node);
    
    return msg;
  }

}
