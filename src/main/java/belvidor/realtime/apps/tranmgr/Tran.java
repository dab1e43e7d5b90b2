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
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.RoutingInfo;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToAddSubfield;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield;
import belvidor.realtime.sdk.card.CardScheme;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.RetrieveOriginalTrnRiskAnalysisError;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysisFactory;
import java.util.ArrayList;
import java.util.List;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.Card;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.CardManagementUpdateData;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.Request;
import belvidor.realtime.sdk.env.ParticipantProperties;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.Track2;
import java.util.Map;
import belvidor.realtime.sdk.eventrecorder.events.RetrieveOriginalTranTokenDataError;
import belvidor.realtime.sdk.extract.TranProxyImpl;
import belvidor.realtime.sdk.message.bitmap.AccountTypeQualifiers;
import java.util.HashMap;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchResult;
import belvidor.realtime.sdk.card.AccountParameters;
import belvidor.realtime.sdk.card.TotalsGroup;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrLoadingTranControlNodeNotFound;
import belvidor.realtime.sdk.message.bitmap.ATrack1;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;

/**
 * Holds one transaction's state in mem and db and builds its outgoing messages from them.
 * Responses to the source node (0x0110, 0x0130) use source-node values: processing code, system
 * trace, settlement date and settlement amounts. Messages to the sink node (0x0120/0x0121,
 * 0x0200/0x0201) use the sink-node values in the same places. Mixing the two sets in one builder
 * would send a node values meant for the other side.
 * <p>
 * belvidor.realtime.apps.tranmgr.Tran is used to map source requests to sink
 * requests, to process sink responses and to process sink advices and map
 * them to source advices.
 * <p>
 * This class holds one transaction as an in-memory image and a database image. It builds each
 * outbound 03xx and 04xx message from those images. Every builder returns a new TranmgrMsg, so
 * calling one twice gives two independent messages.
 * <p>
 * Builds the outgoing messages of one transaction from two images: db and mem. Requests and
 * advices to the sink use the sink_node_* identifiers, and responses back to the source use the
 * source-node ones. Keep that split when adding fields.
 * <p>
 * Holds one transaction's db and mem images and builds its outbound notification messages from
 * them. Each builder returns a new TranmgrMsg. is_original picks the message type, and a
 * non-original send always uses the type one above the original.
 * <p>
 * Transaction state is split between mem and db. The original transaction, when one exists, is
 * reached through mem.getOriginalTran(), and its fields through its own db and mem.
 * <p>
 * A transaction as the transaction manager holds it. Working state lives in mem and persisted
 * fields in db. msg is the message currently being processed and may be null.
 * <p>
 * In-memory copy of a transaction.
 */
class Tran implements IResource
{
  public Hashtable<String, TranmgrMsg> control_node_msgs = new Hashtable<String, TranmgrMsg>();
  
  /**
   * The mutex that synchronizes access to this Transaction Object.
   */
  private Mutex mutex = new Mutex();

	/**
	 * Transaction processing states.
	 */
	public static class State extends ATranProxy.State
	{
		/**
		 * Tests whether the supplied state is a store-and-forward state.
		 * 
		 * @param state
		 * @return True if the state lies strictly between 2 and 97, otherwise false.
		 */
		public static boolean isSfwdState(int state)
		{
			// Accepts 3 to 96 inclusive; 2 and 97 themselves are excluded.
			return state > 2 && state < 97;
		}
	}

	/**
	 * Don't need to do any track recon for no_track data mode
	 * <p>
	 * Sensitive data handler whose data is never desensitized; the track2 is
	 * restored from the desensitized track2 where it should be stored.
	 */
	class NoTrackReconSensitiveDataHandler extends SensitiveDataHandler
	{
		NoTrackReconSensitiveDataHandler()
		{
			super();
		}

		@Override
		protected void processTrack2AfterRetrieval(boolean is_pci, boolean tran_is_complete)
		{
			///	Clear the existing track2 in memory
			final boolean should_original_track2_be_stored = shouldOriginalTrack2BeStored();
			db.track2 = null;

			// The desensitized track2 is restored only for a non-PCI or incomplete tran, when the
			// original may be stored and the aborted-advice rule does not ask for clearing.
			// Otherwise track2 stays null.
			if (!is_pci || !tran_is_complete)
			{
				if (should_original_track2_be_stored
						&& (!tranIsAbortedAndShouldClearTrack2ForAbortedAdvices()))
				{
					db.track2 = db.desensitized_track2;
				}
			}
		}

		@Override
		public boolean isDataDesensitized()
		{
			// This handler always reports its data as not desensitized.
			return false;
		}

	}
  
  static final DCCStatusCode DCC_STATUS_CODE_OFFER_ACCEPTED = new DCCStatusCode("Y", "Y", "Y");

  /**
   * Responses to the source take trace numbers, settlement dates, institutions and terminal ids
   * from the source-side fields. Requests and advices to the sink use the sink_node_
   * counterparts of those fields.
   * <p>
   * In-memory data of the transaction.
   * <p>
   * The builders read node configuration such as sink_node and source_node from mem, and stored
   * transaction data from db.
   * <p>
   * Our memory image
   */
  MemoryImage mem = new MemoryImage();
  /**
   * Database image of the transaction.
   * <p>
   * Our database image
   */
  DatabaseImage db = new DatabaseImage();
  /**
   * The handler is chosen once per instance, from the reconstitution property as it stands when
   * the Tran is built.
   * <p>
   * Field initializers run in textual order, so when getSensitiveDataHandler() is called, mem
   * and db are already set. Moving this line above them would change that.
   */
  SensitiveDataHandler sdh = getSensitiveDataHandler();
  /**
   * getAcquirerReconAdvRsp reads this field to pick the response type. The builders declare
   * their own local msg, which shadows it.
   * <p>
   * The message being processed, if any.
   * If this field is null, the tran being processed was not derived from an actual message.
   * <p>
   * The ISO message which triggered this transaction.
   */
  public TranmgrMsg msg = null;
  public String receiving_control_node_name = null;
  public boolean in_cache = false;
  protected AuthorizingTranProxy cached_tran_proxy = null;
  /**
   * Starts false and changes only through markAsInserted and markAsNotInserted; nothing here
   * checks the database itself.
   */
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

    /**
     * Builds the 0x0110. Field 4 carries the approved amount, not the requested one, and the
     * settlement amounts at the end also use the source-node approved amount. Field 11 echoes the
     * source node's trace number. The routing info is built from the sink node's request trace
     * number, so it points at the request that went on to the sink.
     */
    public TranmgrMsg getAuthReqRsp() throws Exception
    {
        // Purpose: Construct an authorisation response
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();
        msg.putMsgType(272); // 0x0110

        msg.putField(2,          db.pan                  );
        // The stored processing code is translated for the source node before it is placed. The
        // advice and the financial request use the sink-node translation of the same value.
        ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_approved );
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.source_node_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );

        msg.putField            (15,
                                                    db.source_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_net         );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.acquiring_inst       );
        msg.putField            (33,
                                                    db.forwarding_inst      );
        msg.putField            (35,
                                                    db.track2               );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (38,
                                                    db.auth_id_rsp          );

        msg.putField            (39,
                                 db.rsp_code_req_rsp    );

        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                    db.card_acceptor_term_id);
        msg.putField            (42,
                                                    db.card_acceptor_id_code);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (44,
                                                    db.additional_rsp_data  );
        msg.putField            (45,
                                                    db.track1               );
        msg.putField            (48,
                                                    mem.additional_data     );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // The approved amounts are only added when the balances do not
        // already hold an amount of type 53.
        //
        AdditionalAmounts amounts = mem.balances;
        // A null balances value counts as having no type 53 entry. The null test comes first, so
        // searchAdditionalAmount is never called on null, and setSourceNodeApprovedAmounts may
        // receive null.
        if (amounts == null  ||
            amounts.searchAdditionalAmount(null,
                                           "53",
                                           null)
            == null) {

            amounts = setSourceNodeApprovedAmounts(amounts);
        }

        // Cash amounts are applied after the approved-amount step, to whichever list that step
        // produced. The list returned here, which may have been replaced, is the one placed in the
        // message.
        amounts = setCash(amounts,
                          db.from_account,
                          db.source_node_currency_code,
                          db.amount_cash_approved,
                          db.source_node_cash_approved,
                          mem.source_node              );
        msg.putAdditionalAmounts(amounts      );

        msg.putField            (58,
                                                    db.authorizing_inst     );
        msg.putField            (59,
                                                    db.source_node_echo_data);
        msg.putField            (67,
                                                    db.extended_payment_code);

        msg.putField            (90,
                                                    db.source_node_original_data);
        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    db.pos_data_code        );

        msg.putPrivField        (2,
                                                    getSourceNodeSwitchKey());
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_req_sys_trace));
        msg.putPrivField        (4,
                                                    db.pos_data             );
        msg.putPrivField        (5,
                                                    db.service_station_data );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                                    db.check_data           );
        msg.putPrivField        (9,
                                                    mem.sink_node_additional_data);
        msg.putPrivField        (11,
                                                    db.source_node_original_key);
        msg.putPrivField        (12,
                                                    db.terminal_owner       );
        msg.putPrivField        (13,
                                                    db.pos_geographic_data  );
        msg.putPrivField        (14,
                                                    db.sponsor_bank         );
        msg.putPrivField        (15,
                                                    db.address_verification_data);
        msg.putPrivField        (16,
                                                    db.address_verification_result);
        msg.putPrivField        (17,
                                                    mem.cardholder_info     );
        msg.putPrivField        (19,
                                                    db.bank_details         );

        // This uses the response variant. The advice and the financial request call the request
        // variant at the same point, between private fields 19 and 22.
        setOriginatorAuthorizerDateSettleRsp(msg);

        msg.putPrivField        (22,
                                                    db.structured_data_rsp  );
        msg.putPrivField        (23,
                                                    db.payee_name_and_address);
        msg.putPrivField        (24,
                                                    db.payer_account        );
        msg.putPrivField        (25,
                                                    getResponseIccDataString());
        msg.putPrivField        (26,
                                                    db.source_node_original_node);
        msg.putPrivField        (27,
                                                    db.card_verification_result);
        msg.putPrivField        (30,
                                                    db.secure_3d_result     );
        msg.putPrivField        (31,
                                                    db.issuer_network_id    );
        msg.putPrivField        (32,
                                                    mem.ucaf_data_rsp       );
        msg.putPrivField        (33,
                                                    db.extended_tran_type   );
        msg.putPrivField        (37,
                                                    db.extended_response_code_req_rsp);

        msg.putPrivField        (41,
                                                    db.originating_remote_address);
        // The transaction number is sent as a string built by convertLongToString with a length
        // argument of 20. The 0x0130 sends it the same way.
        msg.putPrivField        (42,
                                                    convertLongToString(db.tran_nr, 20));
        msg.putPrivField        (48,
                                                    db.dcc_status_code      );
        msg.putPrivField        (58,
                                                    db.getCorrelationId()   );
        // Runs after every field placed directly above, in both response builders.
        setSinkMappedFieldsInRsp(msg);

        // The amount passed is the source-node approved amount, matching field 4. The 0x0130
        // passes the source-node requested amount instead.
        setSourceNodeSettlementAmounts(msg,
                                       db.source_node_amount_approved,
                                       db.source_node_fee_net,
                                       db.source_node_fee_proc);

        return msg;
    }

    /**
     * Takes a new card acceptor name/location from a response and keeps the value it replaces. A
     * null message is ignored. Nothing changes unless the message is a request response, the sink
     * node is set to update from responses, and field 43 is present.
     */
    void populateCardAcceptorNameLocationFromResponse(TranmgrMsg rsp_msg)
        throws XBelvidor
    {
        if (rsp_msg == null) {

            return;
        }

        // Only take the card acceptor name/location from a request response
        // that carries field 43, when the sink node is set up to do so.
        if (Iso8583.MsgType.isRequestResponse(rsp_msg.getMsgType()) &&
                                              mem.sink_node.shouldUpdateCardAcceptorNameLocFromResponses() &&
                                              rsp_msg.isFieldSet(43))
        {
            // The message type is tested first, so the sink node's setting is only read for
            // request responses.
            String old_value = db.card_acceptor_name_loc;
            String rsp_value = rsp_msg.getField(43);
            // A response carrying the current value changes nothing, so a saved original stays. A
            // stored value of null counts as different, and the saved original then becomes null.
            // Each change keeps only the value just before it: "A", then a response "B", gives
            // original "A" and current "B"; a later response "C" gives original "B" and current
            // "C".
            if(old_value == null || !old_value.equals(rsp_value))
            {
                db.original_card_acceptor_name_location = old_value;
                db.card_acceptor_name_loc = rsp_value;
            }
        }
    }

    /**
     * Builds the 0x0120 (is_original true) or 0x0121 advice to the sink node. Field 4 carries the
     * requested amount and field 28 the original fee. Field 11 and the routing info both use the
     * sink node's advice trace number, while the financial request uses the request trace number
     * for both.
     */
    public TranmgrMsg getAuthAdv(boolean is_original) throws Exception
    {
        TranmgrMsg msg = new TranmgrMsg();

        if (is_original) // First message to sink.
        {
            msg.putMsgType(288); // 0x0120
        }
        else             // Repeat message to sink.
        {
            msg.putMsgType(289); // 0x0121
        }

        msg.putField            (2,
                                                    db.pan                  );
        // The processing code is translated for the sink node, as in the financial request.
        ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_requested);
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.sink_node_adv_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );
        msg.putField            (15,
                                                    db.sink_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_original    );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.sink_node_acquiring_inst);
        msg.putField            (33,
                                                    db.sink_node_forwarding_inst);

        // Tracks 2 and 1 are placed by helpers here. The responses and the 0x0200 copy db.track2
        // and db.track1 into fields 35 and 45 directly.
        setTrack2Adv            (msg                                        );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (38,
                                                    db.auth_id_rsp          );
        // Without a response code from the request, the advice carries "00".
        if (db.rsp_code_req_rsp != null)
        {
            msg.putField            (39,
                                         db.rsp_code_req_rsp            );
        } else
        {
            msg.putField            (39, "00");
        }
        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                     db.sink_node_card_acceptor_term_id);
        msg.putField            (42,
                                                     db.sink_node_card_acceptor_id);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (44,
                                                    db.additional_rsp_data  );

        setTrack1Adv            (msg                                        );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // The list starts empty, so the advice never carries the balances kept in mem. Cash is
        // taken from the final amounts, not the requested or approved ones.
        AdditionalAmounts amounts = null;
        amounts = setCash(amounts,
                          db.from_account,
                          db.sink_node_currency_code,
                          db.amount_cash_final,
                          db.sink_node_cash_final,
                          mem.sink_node             );

        // Approved amounts are derived from the transaction amounts and added after the cash
        // amounts, to the list setCash returned.
        amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
        msg.putAdditionalAmounts(amounts);

        msg.putField            (56,
                                                    db.msg_reason_code_adv  );
        msg.putField            (57,
                                                    db.auth_life_cycle      );
        msg.putField            (58,
                                                    db.authorizing_inst     );
        msg.putField            (59,
                                                    getSinkNodeEchoData()   );
        msg.putField            (67,
                                                    db.extended_payment_code);

        msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    getSinkNodePosDataCode());

        msg.putPrivField        (2,
                                 getSinkNodeSwitchKey()                     );
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_adv_sys_trace));
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                 db.check_data                              );
        msg.putPrivField        (9,
                                 db.source_node_additional_data             );
        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );
        msg.putPrivField        (15,
                                 db.address_verification_data               );
        msg.putPrivField        (16,
                                 db.address_verification_result             );
        msg.putPrivField        (19,
                                 db.bank_details                            );
        setOriginatorAuthorizerDateSettleReq(msg                            );

        msg.putPrivField        (22,
                                 db.structured_data_req                     );
        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );
        msg.putPrivField        (25,
                                 db.icc_data_req                            );
        msg.putPrivField        (27,
                                 db.card_verification_result                );
        msg.putPrivField        (30,
                                 db.secure_3d_result                        );

        msg.putPrivField        (32,
                                 db.ucaf_data_req                           );
        msg.putPrivField        (33,
                                 db.extended_tran_type                      );
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers()     );
        msg.putPrivField        (35,
                                 db.acquirer_network_id                     );
        msg.putPrivField        (36,
                                 db.customer_id                             );
        msg.putPrivField        (37,
                                 db.extended_response_code_req_rsp          );
        msg.putPrivField        (40,
                                 db.tran_reference                          );
        msg.putPrivField        (43,
                                 db.network_id_actual                       );
        msg.putPrivField        (44,
                                 db.extended_card_acceptor_term_id          );
        msg.putPrivField        (45,
                                 db.extended_card_acceptor_id               );
        msg.putPrivField        (48,
                                                    db.dcc_status_code      );
        // Sub-field 2 holds the card acceptor phone number.
        msg.putPrivSubField     (49,
                                 2,
                                 db.card_acceptor_phone_nr                  );
        msg.putPrivField        (58,
                                                    db.getCorrelationId()   );

        // The original card acceptor terminal ID and ID code are set after fields 41 and 42, which
        // carry the sink-node values. The financial request follows the same order.
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // The advice refers to itself when it follows an original or repeat
        // authorisation request (0x0100/0x0101) with stand-in 0 or 3.
        boolean refers_to_itself =
            (
             (db.msg_type == 256 ||
              db.msg_type == 257) &&
             (db.stand_in == 0 ||
              db.stand_in == 3)
            );

        // The 0x0200 always passes false at this call, so only the advice can mark itself as the
        // original transaction.
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        setSinkNodeSettlementAmounts(msg,
                                     db.sink_node_amount_requested,
                                     db.sink_node_fee_original,
                                     db.sink_node_fee_proc);

        // Must follow private field 25, because the response ICC data is added to the request ICC
        // data already placed there from db.icc_data_req.
        msg.addResponseIccDataToRequestIccData(this);
        // Runs last, after the ICC merge, so the mapping sees the complete ICC data for the sink
        // node.
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }


    /**
     * Builds the 0x0130. Unlike the 0x0110, field 4 and the settlement amounts use requested
     * amounts. Field 39 and private field 37 come from the advice response-code getters, not from
     * the stored request response. The routing info uses the sink node's advice trace, while field
     * 11 echoes the source node's trace.
     */
    TranmgrMsg getAuthAdvRsp() throws Exception
    {
        // Purpose: Construct an authorisation advice response
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();
        msg.putMsgType(304); // 0x0130

        msg.putField            (2,
                                 db.pan                                     );
        // The processing code is translated for the source node, as in the 0x0110.
        ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                 db.amount_tran_requested                   );
        msg.putField            (7,
                                 db.gmt_date_time                           );
        msg.putField            (11,
                                 db.source_node_sys_trace                   );
        msg.putField            (12,
                                 db.time_local                              );
        msg.putField            (13,
                                 db.date_local                              );
        msg.putField            (14,
                                 db.expiry_date                             );
        msg.putField            (15,
                                 db.source_node_date_settlement             );
        msg.putField            (18,
                                 db.merchant_type                           );
        msg.putField            (22,
                                 db.pos_entry_mode                          );
        msg.putField            (23,
                                 db.card_seq_nr                             );
        msg.putField            (25,
                                 db.pos_condition_code                      );
        msg.putSignedFee        (28,
                                 db.fee_tran_original                       );
        msg.putSignedFee        (30,
                                 db.fee_tran_proc                           );
        msg.putField            (32,
                                 db.acquiring_inst                          );
        msg.putField            (33,
                                 db.forwarding_inst                         );

        msg.putField            (35,
                                 db.track2                                  );
        msg.putField            (37,
                                 getRetrievalReferenceNumber()              );
        msg.putField            (38,
                                 db.auth_id_rsp                             );
        msg.putField            (39,
                                 getAdviceResponseCode()                    );
        msg.putField            (40,
                                 db.service_restriction_code                );
        msg.putField            (41,
                                 db.card_acceptor_term_id                   );
        msg.putField            (42,
                                 db.card_acceptor_id_code                   );
        msg.putField            (43,
                                 db.card_acceptor_name_loc                  );
        msg.putField            (44,
                                 db.additional_rsp_data                     );
        msg.putField            (45,
                                 db.track1                                  );

        msg.putField            (49,
                                 db.currency_code_tran                      );

        // The list starts empty and approved amounts are always added, with no type 53 check and
        // no balances from mem as in the 0x0110.
        AdditionalAmounts amounts = null;
        amounts = setSourceNodeApprovedAmounts(amounts);

        amounts = setCash(amounts,
                          db.from_account,
                          db.source_node_currency_code,
                          db.amount_cash_approved,
                          db.source_node_cash_approved,
                          mem.source_node              );

        msg.putAdditionalAmounts(amounts      );

        msg.putField            (58,
                                 db.authorizing_inst                        );
        msg.putField            (59,
                                 db.source_node_echo_data                   );
        msg.putField            (67,
                                 db.extended_payment_code                   );

        msg.putField            (90,
                                 db.source_node_original_data               );

        // Replacement amounts use the source-node values. The advice uses the sink-node values.
        msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

        msg.putField            (98,
                                 db.payee                                   );
        msg.putField            (100,
                                 db.receiving_inst                          );
        msg.putField            (102,
                                 db.account_id_1                            );
        msg.putField            (103,
                                 db.account_id_2                            );
        msg.putField            (123,
                                 db.pos_data_code                           );

        msg.putPrivField        (2,
                                 getSourceNodeSwitchKey()                   );
        // The routing info uses the advice trace number, not the request trace number used in the
        // 0x0110.
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_adv_sys_trace));
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putAuthProfile      (db.getAuthProfile());
        msg.putPrivField        (7,
                                 db.check_data                              );
        msg.putPrivField        (11,
                                 db.source_node_original_key                );
        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );

        msg.putPrivField        (19,
                                 db.bank_details                            );

        setOriginatorAuthorizerDateSettleRsp(msg                            );

        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );

        msg.putPrivField        (26,
                                 db.source_node_original_node               );

        msg.putPrivField        (33,
                                 db.extended_tran_type                      );

        msg.putPrivField        (37,
                                 getAdviceExtendedResponseCode()            );

        msg.putPrivField        (41,
                                 db.originating_remote_address              );
        msg.putPrivField        (42,
                                 convertLongToString(db.tran_nr, 20)        );
        msg.putPrivField        (48,
                                 db.dcc_status_code                         );
        msg.putPrivField        (58,
                                 db.getCorrelationId()                      );
        setSinkMappedFieldsInRsp(msg);

        // The requested amount is passed to match field 4 of this message.
        setSourceNodeSettlementAmounts(msg,
                                       db.source_node_amount_requested,
                                       db.source_node_fee_net,
                                       db.source_node_fee_proc);

        return msg;
    }


    /**
     * Builds the 0x0200 (is_original true) or 0x0201 financial request to the authorizer node.
     * This is the only builder here that places fields 26, 27, 52 and 53 and private fields 10,
     * 18, 28 and 29. It carries no field 38, 39 or 44. Field 11 and the routing info both use the
     * sink node's request trace number.
     */
    public TranmgrMsg getTranReq(boolean is_original) throws Exception
    {
        // Purpose: Construct a financial transaction request
        // message using elements derived from Tran's attributes.

        TranmgrMsg msg = new TranmgrMsg();

        if (is_original) // First message to authorizer node.
        {
            msg.putMsgType(512); // 0x0200
        }
        else             // Repeat message to authorizer node.
        {
            msg.putMsgType(513); // 0x0201
        }

        msg.putField            (2,
                                                    db.pan                  );
        ProcessingCode processing_code = getSinkNodeProcessingCode(db.getProcessingCode());
        msg.putProcessingCode                       (processing_code        );
        msg.putAmount           (4,
                                                    db.amount_tran_requested);
        msg.putField            (7,
                                                    db.gmt_date_time        );
        msg.putField            (11,
                                                    db.sink_node_req_sys_trace);
        msg.putField            (12,
                                                    db.time_local           );
        msg.putField            (13,
                                                    db.date_local           );
        msg.putField            (14,
                                                    db.expiry_date          );
        msg.putField            (15,
                                                    db.sink_node_date_settlement);
        msg.putField            (18,
                                                    db.merchant_type        );
        msg.putField            (22,
                                                    db.pos_entry_mode       );
        msg.putField            (23,
                                                    db.card_seq_nr          );
        msg.putField            (25,
                                                    db.pos_condition_code   );
        msg.putField            (26,
                                                    db.pos_pin_capture_code );
        msg.putField            (27,
                                                    db.auth_id_rsp_length   );
        msg.putSignedFee        (28,
                                                    db.fee_tran_original    );
        msg.putSignedFee        (30,
                                                    db.fee_tran_proc        );
        msg.putField            (32,
                                                    db.sink_node_acquiring_inst);
        msg.putField            (33,
                                                    db.sink_node_forwarding_inst);
        msg.putField            (35,
                                                    db.track2               );
        msg.putField            (37,
                                                    getRetrievalReferenceNumber());
        msg.putField            (40,
                                                    db.service_restriction_code);
        msg.putField            (41,
                                                     db.sink_node_card_acceptor_term_id);
        msg.putField            (42,
                                                     db.sink_node_card_acceptor_id);
        msg.putField            (43,
                                                    db.card_acceptor_name_loc);
        msg.putField            (45,
                                                    db.track1               );

        msg.putField            (49,
                                                    db.currency_code_tran   );

        // PIN data and security information come from sink-node getters, not directly from db.
        msg.putField            (52,
                                                    getSinkNodePinData());
        msg.putField            (53,
                                                    getSinkNodeSecurityInfo());

        AdditionalAmounts amounts = null;
        amounts = setCash(amounts,
                          db.from_account,
                          db.sink_node_currency_code,
                          db.amount_cash_requested,
                          db.sink_node_cash_requested,
                          mem.sink_node               );
        msg.putAdditionalAmounts(amounts);

        msg.putField            (56,
                                                    db.msg_reason_code_req_out);
        msg.putField            (57,
                                                    db.auth_life_cycle      );
        msg.putField            (59,
                                                    db.sink_node_echo_data  );
        msg.putField            (67,
                                                    db.extended_payment_code);
        msg.putField            (98,
                                                    db.payee                );
        msg.putField            (100,
                                                    db.receiving_inst       );
        msg.putField            (102,
                                                    db.account_id_1         );
        msg.putField            (103,
                                                    db.account_id_2         );
        msg.putField            (123,
                                                    getSinkNodePosDataCode());

        msg.putPrivField        (2,
                                 getSinkNodeSwitchKey()                     );
        msg.putRoutingInfo      (getRoutingInfo(db.sink_node_req_sys_trace) );
        msg.putPrivField        (4,
                                 db.pos_data                                );
        msg.putPrivField        (5,
                                 db.service_station_data                    );
        msg.putPrivField        (7,
                                 db.check_data                              );

        msg.putPrivField        (9,
                                 db.source_node_additional_data             );

        // The CVV2 value is read from mem through a getter, not from db.
        msg.putPrivField        (10,
                                 mem.getCVV2()                              );

        msg.putPrivField        (12,
                                 db.terminal_owner                          );
        msg.putPrivField        (13,
                                 db.pos_geographic_data                     );
        msg.putPrivField        (14,
                                 db.sponsor_bank                            );
        msg.putPrivField        (15,
                                 db.address_verification_data               );
        msg.putPrivField        (16,
                                 db.address_verification_result             );

        msg.putPrivField        (18,
                                 mem.validation_data                        );
        msg.putPrivField        (19,
                                 db.bank_details                            );

        setOriginatorAuthorizerDateSettleReq(msg                            );

        msg.putPrivField        (22,
                                 db.structured_data_req                     );
        msg.putPrivField        (23,
                                 db.payee_name_and_address                  );
        msg.putPrivField        (24,
                                 db.payer_account                           );

        msg.putPrivField        (25,
                                 db.icc_data_req                            );
        msg.putPrivField        (27,
                                 db.card_verification_result                );
        msg.putPrivField        (28,
                                 mem.american_express_cid                   );

        msg.putPrivField        (29,
                                 mem.secure_3d_data                         );
        msg.putPrivField        (30,
                                 db.secure_3d_result                        );
        msg.putPrivField        (32,
                                 db.ucaf_data_req                           );
        msg.putPrivField        (33,
                                 db.extended_tran_type                      );
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers()      );
        msg.putPrivField        (35,
                                 db.acquirer_network_id                     );
        msg.putPrivField        (36,
                                 db.customer_id                             );

        msg.putPrivField        (38,
                                 db.additional_pos_data_code                );
        msg.putPrivField        (40,
                                 db.tran_reference                          );
        msg.putPrivField        (43,
                                 db.network_id_actual                       );
        msg.putPrivField        (44,
                                 db.extended_card_acceptor_term_id          );
        msg.putPrivField        (45,
                                 db.extended_card_acceptor_id               );
        msg.putPrivField        (48,
                                 db.dcc_status_code                         );
        // Sub-field 2 holds the card acceptor phone number.
        msg.putPrivSubField     (49,
                                 2,
                                 db.card_acceptor_phone_nr                  );
        msg.putPrivField        (58,
                                                   db.getCorrelationId()   );

        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);
        // Always false for a financial request. Only the advice can mark itself as the original
        // transaction.
        setSinkNodeOriginalTranInfo(msg, false);
        setSinkNodeSettlementAmounts(msg,
                                     db.sink_node_amount_requested,
                                     db.sink_node_fee_original,
                                     db.sink_node_fee_proc);

        // Unlike the advice, no response ICC data is merged in. Only the ICC data placed in
        // private field 25 is mapped, and the mapping runs after that field is set.
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }

	/**
	 * Builds the type 528 response to the source from the stored transaction. It uses the source
	 * node's processing code, the approved amount and the source-side settlement amounts.
	 */
	public TranmgrMsg getTranReqRsp() 
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(528); 
		rsp.putField(2, db.pan);
	
		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		rsp.putAmount(4, db.amount_tran_approved);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);
		
		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);
		
		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
		rsp.putField(39, db.rsp_code_req_rsp);
		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(44, db.additional_rsp_data);
		rsp.putField(45, db.track1);
		rsp.putField(48, mem.additional_data);
		rsp.putField(49, db.currency_code_tran);

		// Add the {53} Amount Type = Approved amount if it doesnt exist in {54}
		AdditionalAmounts add_amts = mem.balances;

		// A null balance set takes the same branch as a set with no type 53 entry, so
		// setSourceNodeApprovedAmounts can receive null. An existing type 53 entry is kept and no
		// second one is added.
		if (add_amts == null || add_amts.searchAdditionalAmount(null, "53", null) == null)
		{
			add_amts = setSourceNodeApprovedAmounts(add_amts);
		}

		add_amts = setCash(
				add_amts, db.from_account, db.source_node_currency_code,
				db.amount_cash_approved, db.source_node_cash_approved, 
				mem.source_node);

		rsp.putAdditionalAmounts(add_amts);

		rsp.putField(58, db.authorizing_inst);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putField(67, db.extended_payment_code);
		rsp.putField(90, db.source_node_original_data);
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(103, db.account_id_2);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putPrivField(5,	db.service_station_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(7,	db.check_data);
		rsp.putPrivField(9,	mem.sink_node_additional_data);
		rsp.putPrivField(11, db.source_node_original_key);
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);
		rsp.putPrivField(15, db.address_verification_data);
		rsp.putPrivField(16, db.address_verification_result);
		rsp.putPrivField(17, mem.cardholder_info);
		rsp.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(22, db.structured_data_rsp);
		rsp.putPrivField(23, db.payee_name_and_address);
		rsp.putPrivField(24, db.payer_account);
		rsp.putPrivField(25, getResponseIccDataString());
		rsp.putPrivField(26, db.source_node_original_node);
		rsp.putPrivField(27, db.card_verification_result);
		rsp.putPrivField(30, db.secure_3d_result);
		rsp.putPrivField(31, db.issuer_network_id);
		rsp.putPrivField(32, mem.ucaf_data_rsp);
		rsp.putPrivField(33, db.extended_tran_type);
		rsp.putPrivField(37, db.extended_response_code_req_rsp);
		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());
		
		setSinkMappedFieldsInRsp(rsp);

		// Settlement amounts use the approved amount here, but the requested amount in the
		// completion response and the advice response.
		setSourceNodeSettlementAmounts(rsp,db.source_node_amount_approved,db.source_node_fee_net,db.source_node_fee_proc);
		
		return rsp;
	}

	/**
	 * first_attempt selects type 514, and any later attempt is sent as 515. The processing code is
	 * mapped to the sink node's code.
	 */
	TranmgrMsg getTranCompletion(boolean first_attempt) 
		throws Exception
	{
		TranmgrMsg req = new TranmgrMsg();
		if (first_attempt)
			req.putMsgType(514);
		else
			req.putMsgType(515);

		req.putField(2, db.pan);

		// Get the sink node processing code, based on the source node processing code
		ProcessingCode pcode_sink = getSinkNodeProcessingCode(db.getProcessingCode());
		req.putProcessingCode(pcode_sink);
		
		req.putAmount(4, db.amount_tran_requested);
		req.putField(7, db.gmt_date_time);
		req.putField(11, db.sink_node_req_sys_trace);
		req.putField(12, db.time_local);
		req.putField(13, db.date_local);
		req.putField(14, db.expiry_date);
		req.putField(15, db.sink_node_date_settlement);
		req.putField(18, db.merchant_type); 
		req.putField(22, db.pos_entry_mode);
		req.putField(23, db.card_seq_nr);
		req.putField(25, db.pos_condition_code);
		
		req.putSignedFee(28, db.fee_tran_net);
		req.putSignedFee(30, db.fee_tran_proc);
		
		req.putField(32, db.sink_node_acquiring_inst);
		req.putField(33, db.sink_node_forwarding_inst);
		req.putField(35, db.track2);
		req.putField(37, getRetrievalReferenceNumber());
		req.putField(38, db.auth_id_rsp);

		// The completion sends the completion response code, not the code stored from the request
		// response.
		req.putField(39, db.rsp_code_cmp);
		
		req.putField(40, db.service_restriction_code);
		req.putField(41, db.sink_node_card_acceptor_term_id);
		req.putField(42, db.sink_node_card_acceptor_id);
		req.putField(43, db.card_acceptor_name_loc);
		req.putField(44, db.additional_rsp_data);
		req.putField(45, db.track1);
		req.putField(49, db.currency_code_tran);

		AdditionalAmounts add_amts = mem.balances;
		// Unlike the 528 response, approved amounts are added only when there are no balances at
		// all. An existing balance set is passed on without checking it for a type 53 entry.
		if (add_amts == null){
			add_amts = setSinkNodeApprovedAmountsFromTranAmounts(add_amts);
		}

		// The same check also gates the replacement amounts below, so cash and replacement amounts
		// are copied together or not at all.
		if (shouldCopyReplacementAmounts()){
			add_amts = setCash(add_amts, db.from_account, db.sink_node_currency_code, db.amount_cash_approved, db.sink_node_cash_approved, mem.sink_node);
		}
		req.putAdditionalAmounts(add_amts);
		req.putField(56, db.msg_reason_code_rev);
		req.putField(58, db.authorizing_inst);
		req.putField(59, db.sink_node_echo_data);
		req.putField(67, db.extended_payment_code);
		req.putField(90, db.source_node_original_data);

		if (shouldCopyReplacementAmounts()){
			req.putReplacementAmounts(getSinkNodeReplacementAmounts());
		} else {
			// When copying is off, a zero-valued replacement set is still put, so the field is
			// present with 0.00 in all four amounts.
			req.putReplacementAmounts(new ReplacementAmounts(0.00, 0.00, 0.00, 0.00));
		}
		req.putField(100, db.receiving_inst);
		req.putField(102, db.account_id_1);
		req.putField(103, db.account_id_2);
		req.putField(123, getSinkNodePosDataCode());
		req.putPrivField(2,	getSinkNodeSwitchKey());
		req.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		req.putPrivField(4,	db.pos_data);
		req.putPrivField(5,	db.service_station_data);
		req.putAuthProfile(db.getAuthProfile());
		req.putPrivField(7,	db.check_data);
		req.putPrivField(9,	db.source_node_additional_data);
		req.putPrivField(12, db.terminal_owner);
		req.putPrivField(13, db.pos_geographic_data);
		req.putPrivField(14, db.sponsor_bank);
		setOriginatorAuthorizerDateSettleReq(req);
		req.putPrivField(22, db.structured_data_req);
		req.putPrivField(33, db.extended_tran_type);
		req.putPrivField(43, db.network_id_actual);
		req.putPrivField(44, db.extended_card_acceptor_term_id);
		req.putPrivField(45, db.extended_card_acceptor_id);
		req.putPrivField(48, db.dcc_status_code);
		req.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		req.putPrivField(58, db.getCorrelationId());
		
		setOriginalCardAcceptorTerminalId(req);
		setOriginalCardAcceptorIdCode(req);

		// The completion settles on the sink node's approved amount, while the advice settles on
		// the sink node's requested amount.
		setSinkNodeSettlementAmounts(req, db.sink_node_amount_approved,db.sink_node_fee_net,db.sink_node_fee_proc);
		
		return req;
	}

	/**
	 * Builds the type 530 response to a completion. Whatever code the sink returned, the response
	 * code sent here is always "00".
	 */
	TranmgrMsg getTranCompletionRsp() 
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(530);
		rsp.putField(2, db.pan);

		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		// Field 4 carries the requested amount, whereas the 528 response carries the approved
		// amount.
		rsp.putAmount(4, db.amount_tran_requested);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);
		
		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);
		
		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
		
		// Hardcode the response code to '00'
		rsp.putField(39, "00");

		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(45, db.track1);
		rsp.putField(49, db.currency_code_tran);

		// Built from null, so the stored balances are not carried into the completion response.
		// Only the final cash and the final amounts appear.
		AdditionalAmounts add_amts = null;
		add_amts = setCash(add_amts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		add_amts = this.setFinalAmounts(add_amts);
		rsp.putAdditionalAmounts(add_amts);
		
		// The reason code echoes the one stored for the incoming request, not the advice or
		// reversal reason codes used in the sink messages.
		rsp.putField(56, db.msg_reason_code_req_in);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putReplacementAmounts(getSourceNodeReplacementAmounts());
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);
		rsp.putPrivField(15, db.address_verification_data);
		rsp.putPrivField(16, db.address_verification_result);
		rsp.putPrivField(17, mem.cardholder_info);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(22, db.structured_data_rsp);	
		rsp.putPrivField(33, db.extended_tran_type);
		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());

		setSourceNodeSettlementAmounts(rsp, db.source_node_amount_requested, db.source_node_fee_net, db.source_node_fee_proc);		
			
		return rsp;
	}

	// first_attempt selects the original advice type (544) over the repeat (545)
	public TranmgrMsg getTranAdv(boolean first_attempt)
		throws Exception
	{
		TranmgrMsg req = new TranmgrMsg();
		if (first_attempt)
			req.putMsgType(544);
		else
			req.putMsgType(545);
		req.putField(2, db.pan);

		// Get the sink node processing code, based on the source node processing code
		ProcessingCode pcode_sink = getSinkNodeProcessingCode(db.getProcessingCode());
		req.putProcessingCode(pcode_sink);
		
		req.putAmount(4, db.amount_tran_requested);
		req.putField(7, db.gmt_date_time);
		// The advice carries its own sink trace number, separate from the request trace number
		// used by the completion.
		req.putField(11, db.sink_node_adv_sys_trace);
		req.putField(12, db.time_local);
		req.putField(13, db.date_local);
		req.putField(14, db.expiry_date);
		req.putField(15, db.sink_node_date_settlement);
		req.putField(18, db.merchant_type); 
		req.putField(22, db.pos_entry_mode);
		req.putField(23, db.card_seq_nr);
		req.putField(25, db.pos_condition_code);
			
		req.putSignedFee(28, db.fee_tran_net);
		req.putSignedFee(30, db.fee_tran_proc);
			
		req.putField(32, db.sink_node_acquiring_inst);
		req.putField(33, db.sink_node_forwarding_inst);
		// Track 2 goes through setTrack2Adv here instead of being copied from db.track2 as in the
		// responses. Track 1 is handled the same way by setTrack1Adv below.
		setTrack2Adv(req);
		req.putField(37, getRetrievalReferenceNumber());
		req.putField(38, db.auth_id_rsp);

		if (db.rsp_code_req_rsp!=null){
			req.putField(39, db.rsp_code_req_rsp);
		}else{
			req.putField(39, "00"); // If none is specified in {39}, use '00' by default
		}
		req.putField(40, db.service_restriction_code);
		req.putField(41, db.sink_node_card_acceptor_term_id);
		req.putField(42, db.sink_node_card_acceptor_id);
		req.putField(43, db.card_acceptor_name_loc);
		req.putField(44, db.additional_rsp_data);

		setTrack1Adv(req);
		req.putField(49, db.currency_code_tran);

		// Stored balances are ignored here as well. The final cash is added first, then the
		// approved amounts derived from the transaction amounts.
		AdditionalAmounts add_amts = null;

		add_amts = setCash(add_amts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		add_amts = setSinkNodeApprovedAmountsFromTranAmounts(add_amts);
		req.putAdditionalAmounts(add_amts);
		req.putField(56, db.msg_reason_code_adv);
		req.putField(58, db.authorizing_inst);
		req.putField(59, getSinkNodeEchoData());
		req.putField(67, db.extended_payment_code);
		req.putReplacementAmounts(getSinkNodeReplacementAmounts());
		req.putField(98, db.payee);
		req.putField(100, db.receiving_inst);
		req.putField(102, db.account_id_1);
		req.putField(103, db.account_id_2);
		req.putField(123, getSinkNodePosDataCode());
		req.putPrivField(2,	getSinkNodeSwitchKey());
		// Advices and their responses route on the advice trace number. The 514/515 completion and
		// the 528 response use the request trace number instead.
		req.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		req.putPrivField(4,	db.pos_data);
		req.putPrivField(5,	db.service_station_data);
		req.putAuthProfile(db.getAuthProfile());
		req.putPrivField(7,	db.check_data);
		req.putPrivField(9,	db.source_node_additional_data);
		req.putPrivField(12, db.terminal_owner);
		req.putPrivField(13, db.pos_geographic_data);
		req.putPrivField(14, db.sponsor_bank);			
		req.putPrivField(15, db.address_verification_data);
		req.putPrivField(16, db.address_verification_result);
		req.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleReq(req);
		req.putPrivField(22, db.structured_data_req);			
		req.putPrivField(23, db.payee_name_and_address);
		req.putPrivField(24, db.payer_account);				
		req.putPrivField(25, db.icc_data_req);					
		req.putPrivField(27, db.card_verification_result);
		req.putPrivField(30, db.secure_3d_result);
		req.putPrivField(32, db.ucaf_data_req);
		req.putPrivField(33, db.extended_tran_type);
		req.putAccountTypeQualifiers(db.getAccountTypeQualifiers());
		req.putPrivField(35, db.acquirer_network_id);
		req.putPrivField(36, db.customer_id);
		req.putPrivField(37, db.extended_response_code_req_rsp);
		req.putPrivField(40, db.tran_reference);
		req.putPrivField(43, db.network_id_actual);
		req.putPrivField(44, db.extended_card_acceptor_term_id);
		req.putPrivField(45, db.extended_card_acceptor_id);		
		req.putPrivField(48, db.dcc_status_code);
		req.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		req.putPrivField(58, db.getCorrelationId());
		
		setOriginalCardAcceptorTerminalId(req);
		setOriginalCardAcceptorIdCode(req);

		// The flag is true only when the stored message type is 512 or 513 and stand_in is 0 or 3.
		// Every other combination passes false to setSinkNodeOriginalTranInfo.
		boolean refers_to_itself = ((db.msg_type == 512 ||
							db.msg_type == 513) &&
							(db.stand_in == 0 || db.stand_in == 3));
		
		setSinkNodeOriginalTranInfo(req, refers_to_itself);	
		
		setSinkNodeSettlementAmounts(req, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);
		
		// Add the Response ICC and MAg Stripe to request messages if desired.
		req.addResponseIccDataToRequestIccData(this);
		// Both ICC steps run after every field, including the request ICC data in private field
		// 25, has been put.
		req.mapIccToMagStripe(this.mem.sink_node);	

		return req;
	}

	/**
	 * Builds the type 560 response to an advice. Both response codes come from
	 * getAdviceResponseCode and getAdviceExtendedResponseCode, not from the stored request
	 * response codes.
	 */
	public TranmgrMsg getTranAdvRsp()
		throws Exception
	{
		TranmgrMsg rsp = new TranmgrMsg();
		rsp.putMsgType(560); 
		rsp.putField(2, db.pan);

		// Get the source node processing code, based on the sink node processing code
		ProcessingCode pcode_src = getSourceNodeProcessingCode(db.getProcessingCode());
		rsp.putProcessingCode(pcode_src);
		
		rsp.putAmount(4, db.amount_tran_requested);
		rsp.putField(7, db.gmt_date_time);
		rsp.putField(11, db.source_node_sys_trace);
		rsp.putField(12, db.time_local);
		rsp.putField(13, db.date_local);
		rsp.putField(14, db.expiry_date);
		rsp.putField(15, db.source_node_date_settlement);
		rsp.putField(18, db.merchant_type); 
		rsp.putField(22, db.pos_entry_mode);
		rsp.putField(23, db.card_seq_nr);
		rsp.putField(25, db.pos_condition_code);			

		rsp.putSignedFee(28, db.fee_tran_net);
		rsp.putSignedFee(30, db.fee_tran_proc);

		rsp.putField(32, db.acquiring_inst);
		rsp.putField(33, db.forwarding_inst);
		rsp.putField(35, db.track2);
		rsp.putField(37, getRetrievalReferenceNumber());
		rsp.putField(38, db.auth_id_rsp);
	
		// This code replaces db.rsp_code_req_rsp, which the advice itself sends to the sink.
		String rsp_code_tag = getAdviceResponseCode();
		rsp.putField(39, rsp_code_tag); 

		rsp.putField(40, db.service_restriction_code);
		rsp.putField(41, db.card_acceptor_term_id);
		rsp.putField(42, db.card_acceptor_id_code);
		rsp.putField(43, db.card_acceptor_name_loc);
		rsp.putField(44, db.additional_rsp_data);
		rsp.putField(45, db.track1);
		rsp.putField(49, db.currency_code_tran);
		rsp.putField(58, db.authorizing_inst);
		rsp.putField(59, db.source_node_echo_data);
		rsp.putField(67, db.extended_payment_code);
		rsp.putField(90, db.source_node_original_data);
		rsp.putReplacementAmounts(getSourceNodeReplacementAmounts());
		rsp.putField(98, db.payee);
		rsp.putField(100, db.receiving_inst);
		rsp.putField(102, db.account_id_1);
		rsp.putField(103, db.account_id_2);
		rsp.putField(123, db.pos_data_code);
		rsp.putPrivField(2,	getSourceNodeSwitchKey());
		rsp.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		rsp.putPrivField(4,	db.pos_data);
		rsp.putPrivField(5,	db.service_station_data);
		rsp.putAuthProfile(db.getAuthProfile());
		rsp.putPrivField(7,	db.check_data);
		rsp.putPrivField(11, db.source_node_original_key);
		rsp.putPrivField(12, db.terminal_owner);
		rsp.putPrivField(13, db.pos_geographic_data);
		rsp.putPrivField(14, db.sponsor_bank);			
		rsp.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(rsp);
		rsp.putPrivField(23, db.payee_name_and_address);
		rsp.putPrivField(24, db.payer_account);				
		rsp.putPrivField(26, db.source_node_original_node);
		rsp.putPrivField(33, db.extended_tran_type);

		String rsp_code_ext_tag = getAdviceExtendedResponseCode();
		rsp.putPrivField(37, rsp_code_ext_tag); 

		rsp.putPrivField(41, db.originating_remote_address);
		rsp.putPrivField(42, this.convertLongToString(db.tran_nr, 20));
		rsp.putPrivField(48, db.dcc_status_code);
		rsp.putPrivField(58, db.getCorrelationId());
		
		setSinkMappedFieldsInRsp(rsp);

		// The order here is the reverse of getTranAdv: approved amounts first, then the final
		// cash.
		AdditionalAmounts add_amts = null;
		add_amts = setSourceNodeApprovedAmounts(add_amts);
		add_amts = setCash(add_amts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		rsp.putAdditionalAmounts(add_amts);

		setSourceNodeSettlementAmounts(rsp, db.source_node_amount_requested, db.source_node_fee_net, db.source_node_fee_proc);

		return rsp;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Request Message (300, 301)                       *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 */
	public TranmgrMsg getAcquirerFileUpdateReq(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x300. Any other call sends 0x301, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x300);
		} else {
			msg.putMsgType(0x301);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_req_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putField(26, db.pos_pin_capture_code);
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_rev);
		msg.putField(41, db.sink_node_card_acceptor_term_id);
		msg.putField(42, db.sink_node_card_acceptor_id);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		// PIN data and security info come from the in-memory image, not the database image.
		msg.putField(52, mem.sink_node_pin_data);
		msg.putField(53, mem.sink_node_security_info);
		msg.putField(56, db.msg_reason_code_adv);
		// The 300/301 request sends the advice reason code in field 56 and the reversal response
		// code in field 39.
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);
		msg.putField(123, db.pos_data_code);

		// The request carries the sink node switch key. Responses put the source node switch key
		// in the same field.
		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(21, db.record_id);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivField(28, mem.american_express_cid);
		msg.putPrivField(37, db.extended_response_code_rev);
		msg.putPrivField(44, db.extended_card_acceptor_term_id);
		msg.putPrivField(45, db.extended_card_acceptor_id);
		msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);
		// The original card acceptor terminal and ID codes are set after private fields 44 and 45
		// are in place.
		setOriginalCardAcceptorTerminalId(msg);
		setOriginalCardAcceptorIdCode(msg);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Response Message (310)                           *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getAcquirerFileUpdateReqRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x310);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);
		msg.putField(123, db.pos_data_code);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// The routing info keys on the sink node request trace even though field 11 carries the
		// source trace. This lets the response follow the same route as the request it answers.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(21, db.record_id);
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		// The transaction number is sent in private field 42, converted to a string with a length
		// argument of 20.
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));
		setSinkMappedFieldsInRsp(msg);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Advice Message (320, 321)                        *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 */
	public TranmgrMsg getAcquirerFileUpdateAdv(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x320. Any other call sends 0x321, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x320);
		} else {
			msg.putMsgType(0x321);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_adv_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		// CARD_MANAGEMENT advices go out with neither a response code (39) nor an extended
		// response code (private 37). Every other file update name sends both reversal codes.
		if ("CARD_MANAGEMENT".equals(db.file_update_name)) {
			msg.clearField(39);
			msg.clearPrivField(37);
		} else {
			msg.putField(39, db.rsp_code_rev);
			msg.putPrivField(37, db.extended_response_code_rev);
		}
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  File Update Advice Response Message (330)                    *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getAcquirerFileUpdateAdvRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x330);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// Advice responses route on the sink node advice trace, not the request trace, matching
		// the advice that created them.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Issuer File Update Advice Message (322, 323)                 *
	 * ------------------------------------------------------------- */
	/**
	 * issuer->acquirer
	 */
	public TranmgrMsg getIssuerFileUpdateAdv(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();

		// When is_original is true the message goes out as 0x322. Any other call sends 0x323, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x322);
		} else {
			msg.putMsgType(0x323);
		}

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.sink_node_adv_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.sink_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_rev);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSinkNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(9, db.source_node_additional_data);
		msg.putPrivField(22, db.structured_data_req);
		msg.putPrivField(37, db.extended_response_code_rev);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Issuer File Update Advice Response Message (332)             *
	 * ------------------------------------------------------------- */
	/**
	 * acquirer->issuer
	 * issuer->acquirer
	 */
	public TranmgrMsg getIssuerFileUpdateAdvRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x332);

		msg.putField(2, db.pan);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(23, db.card_seq_nr);
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(56, db.msg_reason_code_adv);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(91, db.file_update_code);
		msg.putField(100, db.receiving_inst);
		msg.putField(101, db.file_update_name);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		// The route is taken from the sink node advice trace, the same as the 322/323 advice.
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_adv_sys_trace));
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Reversal Request Message (400, 401)                          *
	 * ------------------------------------------------------------- */
	/**
	 * source->sink
	 * sink->next
	 */
	public TranmgrMsg getRevReq(boolean is_original) throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		// When is_original is true the message goes out as 0x400. Any other call sends 0x401, the
		// repeat.
		if (is_original) {
			msg.putMsgType(0x400);
		} else {
			msg.putMsgType(0x401);
		}

		msg.putField(2, db.pan);
		// The stored processing code is translated into the form the sink node expects. The
		// response maps it for the source node instead.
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
		// These fees come from the reversal fee getters and are written as signed fees, so a
		// negative value keeps its sign.
		msg.putSignedFee(28, getRevTransactionFee());
		msg.putSignedFee(30, getRevTranProcessingFee());
		msg.putField(32, db.sink_node_acquiring_inst);
		msg.putField(33, db.sink_node_forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(38, db.auth_id_rsp);
		msg.putField(39, db.rsp_code_rev);
		msg.putField(40, db.service_restriction_code);
		msg.putField(41, db.sink_node_card_acceptor_term_id);
		msg.putField(42, db.sink_node_card_acceptor_id);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(45, db.track1);
		msg.putField(49, db.currency_code_tran);
		// For reversals the PIN block and security info come from the sink node getters, not
		// directly from the in-memory fields.
		msg.putField(52, getSinkNodePinData());
		msg.putField(53, getSinkNodeSecurityInfo());

		AdditionalAmounts amounts = null;
		// The additional amounts start as null and are built up by each helper, which takes the
		// running value and returns it. The result of every call must be reassigned, or the
		// earlier entries are lost.
		amounts = setCash(amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
		msg.putAdditionalAmounts(amounts);

		// Field 56 carries the outbound request reason code here, unlike the file update messages.
		msg.putField(56, db.msg_reason_code_req_out);

		msg.putField(57, db.auth_life_cycle);
		msg.putField(59, db.sink_node_echo_data);
		msg.putField(67, db.extended_payment_code);

		// These are the replacement amounts as seen by the sink node.
		msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

		msg.putField(98, db.payee);
		msg.putField(100, db.receiving_inst);
		msg.putField(102, db.account_id_1);
		msg.putField(103, db.account_id_2);
		msg.putField(123, getSinkNodePosDataCode());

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
		// The incremental auth indicator is cleared only when this reversal did not come from
		// downstream. A downstream reversal keeps whatever private field 22 carries.
		if (!isReversalFromDownstream())
			clearIncrementalAuthIndicator(msg);
		msg.putPrivField(23, db.payee_name_and_address);
		msg.putPrivField(24, db.payer_account);
		msg.putPrivField(25, db.icc_data_req);
		msg.putPrivField(27, db.card_verification_result);
		msg.putPrivField(28, mem.american_express_cid);
		msg.putPrivField(29, mem.secure_3d_data);
		msg.putPrivField(30, db.secure_3d_result);
		msg.putPrivField(33, db.extended_tran_type);

		msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

		msg.putPrivField(35, db.acquirer_network_id);
		msg.putPrivField(36, db.customer_id);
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
		// The original sink fee is negated because a reversal settles against the original. For
		// example, a fee of 2.50 is passed here as -2.50, alongside the sink node requested amount
		// and the reversal processing fee.
		setSinkNodeSettlementAmounts(msg, db.sink_node_amount_requested, (db.sink_node_fee_original * -1.0), getRevSinkNodeProcessingFee());

		// Map the ICC data to the magnetic stripe fields for the sink node
		msg.mapIccToMagStripe(mem.sink_node);

		return msg;
	}

	/* ------------------------------------------------------------- *
	 *  Reversal Response Message (410)                              *
	 * ------------------------------------------------------------- */
	/**
	 * source->sink
	 * sink->next
	 */
	public TranmgrMsg getRevReqRsp() throws Exception {
		TranmgrMsg msg = new TranmgrMsg();
		msg.putMsgType(0x410);

		msg.putField(2, db.pan);
		// The processing code is translated for the source node, mirroring the sink-side mapping
		// used on the request.
		ProcessingCode processing_code = getSourceNodeProcessingCode(db.getProcessingCode());
		msg.putProcessingCode(processing_code);
		msg.putAmount(4, db.amount_tran_requested);
		msg.putField(7, db.gmt_date_time);
		msg.putField(11, db.source_node_sys_trace);
		msg.putField(12, db.time_local);
		msg.putField(13, db.date_local);
		msg.putField(14, db.expiry_date);
		msg.putField(15, db.source_node_date_settlement);
		msg.putField(18, db.merchant_type);
		msg.putField(22, db.pos_entry_mode);
		msg.putField(23, db.card_seq_nr);
		msg.putField(25, db.pos_condition_code);
		msg.putSignedFee(28, getRevTransactionFee());
		msg.putSignedFee(30, getRevTranProcessingFee());
		msg.putField(32, db.acquiring_inst);
		msg.putField(33, db.forwarding_inst);
		msg.putField(35, db.track2);
		msg.putField(37, getRetrievalReferenceNumber());
		msg.putField(38, db.auth_id_rsp);
		msg.putField(39, db.rsp_code_req_rsp);
		msg.putField(40, db.service_restriction_code);
		msg.putField(41, db.card_acceptor_term_id);
		msg.putField(42, db.card_acceptor_id_code);
		msg.putField(43, db.card_acceptor_name_loc);
		msg.putField(44, db.additional_rsp_data);
		msg.putField(45, db.track1);
		msg.putField(49, db.currency_code_tran);

		AdditionalAmounts amounts = null;
		// This builds the same running accumulator as the request, but here the approved amounts
		// are added before the cash amounts.
		amounts = setSourceNodeApprovedAmounts(amounts);
		amounts = setCash(amounts, db.from_account, db.source_node_currency_code, db.amount_cash_final, db.source_node_cash_final, mem.source_node);
		msg.putAdditionalAmounts(amounts);
		msg.putField(58, db.authorizing_inst);
		msg.putField(59, db.source_node_echo_data);
		msg.putField(67, db.extended_payment_code);
		msg.putField(90, db.source_node_original_data);

		// These are the replacement amounts as seen by the source node.
		msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

		msg.putField(98, db.payee);
		msg.putField(100, db.receiving_inst);
		msg.putField(102, db.account_id_1);
		msg.putField(103, db.account_id_2);
		msg.putField(123, db.pos_data_code);

		msg.putPrivField(2, getSourceNodeSwitchKey());
		msg.putRoutingInfo(getRoutingInfo(db.sink_node_req_sys_trace));
		msg.putPrivField(4, db.pos_data);
		msg.putPrivField(5, db.service_station_data);
		msg.putAuthProfile(db.getAuthProfile());
		msg.putPrivField(7, db.check_data);
		// The response returns the additional data received from the sink node. The request
		// forwards the source node's data instead.
		msg.putPrivField(9, mem.sink_node_additional_data);
		msg.putPrivField(11, db.source_node_original_key);
		msg.putPrivField(12, db.terminal_owner);
		msg.putPrivField(13, db.pos_geographic_data);
		msg.putPrivField(14, db.sponsor_bank);
		msg.putPrivField(15, db.address_verification_data);
		msg.putPrivField(16, db.address_verification_result);
		msg.putPrivField(17, mem.cardholder_info);
		msg.putPrivField(19, db.bank_details);
		setOriginatorAuthorizerDateSettleRsp(msg);
		msg.putPrivField(22, db.structured_data_rsp);
		msg.putPrivField(23, db.payee_name_and_address);
		msg.putPrivField(24, db.payer_account);
		msg.putPrivField(25, getResponseIccDataString());
		msg.putPrivField(26, db.source_node_original_node);
		msg.putPrivField(27, db.card_verification_result);
		msg.putPrivField(30, db.secure_3d_result);
		msg.putPrivField(31, db.issuer_network_id);
		msg.putPrivField(33, db.extended_tran_type);
		msg.putPrivField(37, db.extended_response_code_req_rsp);
		msg.putPrivField(41, db.originating_remote_address);
		msg.putPrivField(42, convertLongToString(db.tran_nr, 20));
		msg.putPrivField(48, db.dcc_status_code);
		msg.putPrivField(58, db.getCorrelationId());

		setSinkMappedFieldsInRsp(msg);
		// The source node fee is negated the same way as on the request side. An original fee of
		// 2.50 goes into the source settlement amounts as -2.50.
		setSourceNodeSettlementAmounts(msg, db.source_node_amount_requested, (db.source_node_fee_original * -1.0), getRevSourceNodeProcessingFee());

		return msg;
	}

	/**
	 * Determines whether the replacement amounts should be copied, based on
	 * the message type and, for 200/201 messages, the stand-in flag.
	 */
	private boolean shouldCopyReplacementAmounts() {
		// For 200 and 201, replacement amounts are copied only when stand_in is 0. For 400, 401,
		// 420 and 421 they are always copied. Any other type returns false, so 0x200 with stand_in
		// 1 gives false and 0x410 gives false.
		if ((db.msg_type == 0x200) || (db.msg_type == 0x201)) {
			if (db.stand_in == 0)
				return true;
		} else if (db.msg_type == 0x400) {
			return true;
		} else if (db.msg_type == 0x401) {
			return true;
		} else if (db.msg_type == 0x420) {
			return true;
		} else if (db.msg_type == 0x421) {
			return true;
		}
		return false;
	}

    /*
     * This part of the Tran class holds the builders for reversal
     * advices, reversal advice responses and acquirer reconciliation advices, and it
     * relies on helper members declared elsewhere in the class:
     *   public String getSinkNodeSwitchKey()
     *   public String getRetrievalReferenceNumber()
     *   public String getSourceNodeSwitchKey()
     *   private boolean shouldCopyReplacementAmounts()
     *   String convertLongToString(long value, int nb)
     *   AdditionalAmounts setCash(AdditionalAmounts amounts, String account_type, String currency_code_settlement, double cash_tran, double cash_settlement, Node recipient_node) throws Exception
     *   private void setOriginatorAuthorizerDateSettleReq(TranmgrMsg msg) throws Exception
     *   private RoutingInfo getRoutingInfo(String sink_node_sys_trace) throws Exception
     *   final ReplacementAmounts getSinkNodeReplacementAmounts() throws Exception
     *   final String getSinkNodeEchoData() throws Exception
     *   private String getAdviceResponseCode()
     *   private String getAdviceExtendedResponseCode()
     *   final double getRevTransactionFee() throws Exception
     *   private double getRevTranProcessingFee() throws Exception
     *   private String getSinkNodePosDataCode() throws XFieldUnableToPutSubfield, XFieldUnableToConstruct
     *   private ProcessingCode getSinkNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield
     *   private void setOriginalCardAcceptorTerminalId(Iso8583Post msg) throws XBelvidor
     *   private void setOriginalCardAcceptorIdCode(Iso8583Post msg) throws XBelvidor
     */

    /**
     * Constructs and returns a message rev_advice or rev_advice_repeat
     * constructed from db.
     *
     */
    public TranmgrMsg getRevAdv(boolean is_original) throws Exception {
        // Overage reversals take a separate path that uses the pre-auth amount, fee and cash, not
        // the requested ones. None of the field logic below runs in that case.
        if (isAuthorizationOverageReversal())
            return getRevAdvAuthOverage(is_original);

        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_original)
            msg.putMsgType(1056);
        else
            msg.putMsgType(1057);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSinkNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_requested);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_rev_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, getRevTransactionFee());

        // field: 30
        msg.putSignedFee(30, getRevTranProcessingFee());

        // field: 32
        msg.putField(32, db.sink_node_acquiring_inst);

        // field: 33
        msg.putField(33, db.sink_node_forwarding_inst);

        // track 2 data
        setTrack2Adv(msg);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        if (db.rsp_code_rev == null) // Not yet reversed.
            msg.putField(39, db.rsp_code_req_rsp)
                    ;
        else
            msg.putField(39, db.rsp_code_rev);

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.sink_node_card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.sink_node_card_acceptor_id);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // track 1 data
        setTrack1Adv(msg);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;

        // Cash amounts are copied from the stored final cash amounts only when replacement amounts
        // are copied too. This keeps fields 54 and 95 consistent with each other.
        if (shouldCopyReplacementAmounts()) {
			amounts = setCash(amounts, db.from_account,
                    db.sink_node_currency_code,
                    db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
		}
		else {
			// When replacement amounts are not copied, cash is set with zero amounts rather than
			// left out.
			amounts = setCash(amounts, db.from_account,
                    db.sink_node_currency_code, 0, 0, mem.sink_node);
		}

        // The additional amounts are built either way, but field 54 is put only when a transaction
        // currency is stored.
        if (db.currency_code_tran != null) {
            amounts = setSinkNodeApprovedAmountsFromTranAmounts(amounts);
            msg.putAdditionalAmounts(amounts);
        }

        // field: 56
        msg.putField(56, db.msg_reason_code_rev);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, getSinkNodeEchoData());

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 95
        if (shouldCopyReplacementAmounts()) {
			// This uses the same condition as the cash amounts in field 54.
			msg.putReplacementAmounts(getSinkNodeReplacementAmounts());
		}
		else {
			// When not copying, all four replacement amounts are sent as zero rather than omitting
			// field 95.
			msg.putReplacementAmounts(new ReplacementAmounts(0, 0, 0, 0));
		}

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, getSinkNodePosDataCode());

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(getAuthProfileForRevAdv());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleReq(msg);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 23
        if (isReversalFromDownstream() == false)
			clearIncrementalAuthIndicator(msg);
        // clearIncrementalAuthIndicator runs on msg just before this line, and only when the
        // reversal did not come from downstream.
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 25
        msg.putPrivField(25, db.icc_data_req);

        // private field: 27
        msg.putPrivField(27, db.card_verification_result);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // Set account type and qualifiers.
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

        // private field: 35
        msg.putPrivField(35, db.acquirer_network_id);

        // private field: 36
        msg.putPrivField(36, db.customer_id);

        // private field: 37
        if (db.extended_response_code_rev == null) { // Not yet reversed.
            // With no reversal yet recorded, the extended response code falls back to the request
            // response. This mirrors the choice made for field 39.
            msg.putPrivField(37, db.extended_response_code_req_rsp)
                    ;
        } else {
			// Once a reversal has been recorded, its extended response code takes precedence.
			msg.putPrivField(37, db.extended_response_code_rev);
		}

        // private field: 40
        msg.putPrivField(40, db.tran_reference);

        // private field: 43
        msg.putPrivField(43, db.network_id_actual);

        // private field: 44
        msg.putPrivField(44, db.extended_card_acceptor_term_id);

        // private field: 45
        msg.putPrivField(45, db.extended_card_acceptor_id);

        // private field: 48
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 49:02
        msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

        // private field: 58
        msg.putPrivField(58, db.getCorrelationId());

        // required original tran info fields
        // --
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // the stored message is not itself a reversal or financial advice
        boolean refers_to_itself = db.msg_type != 1024
                && db.msg_type != 1025
                && db.msg_type != 1056
                && db.msg_type != 1057;
        // The flag is true only when db.msg_type is none of 1024, 1025, 1056 or 1057.
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        // --

        setSinkNodeSettlementAmounts(msg, db.sink_node_amount_requested,
                db.sink_node_fee_original * -1.0, getRevSinkNodeProcessingFee());

        // The order matters here. Response ICC data is merged into the request ICC data, which was
        // put in private field 25, before the ICC to mag stripe mapping runs for the sink node.
        msg.addResponseIccDataToRequestIccData(this);
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }

    /**
     * Constructs and returns a reversal advice or reversal advice repeat for
     * an authorization overage reversal based on db.
     */
    public TranmgrMsg getRevAdvAuthOverage(boolean is_original) throws Exception {
        // This differs from getRevAdv in several ways. Field 4 carries amount_tran_pre_auth. Field
        // 28 is the negated pre-auth fee and field 30 is zero. Cash and replacement amounts are
        // always copied. The auth profile comes straight from db.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_original)
            msg.putMsgType(1056);
        else
            msg.putMsgType(1057);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSinkNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_pre_auth);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_rev_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, db.fee_tran_pre_auth * -1.0);

        // field: 30
        msg.putSignedFee(30, 0.0);

        // field: 32
        msg.putField(32, db.sink_node_acquiring_inst);

        // field: 33
        msg.putField(33, db.sink_node_forwarding_inst);

        // track 2 data
        setTrack2Adv(msg);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        if (db.rsp_code_rev == null) // Not yet reversed.
            msg.putField(39, db.rsp_code_req_rsp)
                    ;
        else
            msg.putField(39, db.rsp_code_rev);

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.sink_node_card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.sink_node_card_acceptor_id);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // track 1 data
        setTrack1Adv(msg);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;
        // Unlike getRevAdv, the final cash amounts are copied whether or not replacement amounts
        // are copied.
        amounts = setCash(amounts, db.from_account,
                db.sink_node_currency_code, db.amount_cash_final,
                db.sink_node_cash_final, mem.sink_node);

        if (db.currency_code_tran != null) {
            // Approved amounts are taken from the pre-auth amounts of both the transaction and the
            // sink node. Field 54 is still put only when a transaction currency is stored.
            amounts = setSinkNodeApprovedAmounts(db.amount_tran_pre_auth,
                    db.sink_node_amount_tran_pre_auth, amounts);
            msg.putAdditionalAmounts(amounts);
        }

        // field: 56
        msg.putField(56, db.msg_reason_code_rev);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, getSinkNodeEchoData());

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 95
        msg.putReplacementAmounts(getSinkNodeReplacementAmounts());

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, getSinkNodePosDataCode());

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(db.getAuthProfile());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleReq(msg);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 23
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 25
        msg.putPrivField(25, db.icc_data_req);

        // private field: 27
        msg.putPrivField(27, db.card_verification_result);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // Set account type and qualifiers.
        msg.putAccountTypeQualifiers(db.getAccountTypeQualifiers());

        // private field: 35
        msg.putPrivField(35, db.acquirer_network_id);

        // private field: 36
        msg.putPrivField(36, db.customer_id);

        // private field: 37
        if (db.extended_response_code_rev == null) // Not yet reversed.
			msg.putPrivField(37, db.extended_response_code_req_rsp);
		else
			msg.putPrivField(37, db.extended_response_code_rev);

        // private field: 40
        msg.putPrivField(40, db.tran_reference);

        // private field: 43
        msg.putPrivField(43, db.network_id_actual);

        // private field: 44
        msg.putPrivField(44, db.extended_card_acceptor_term_id);

        // private field: 45
        msg.putPrivField(45, db.extended_card_acceptor_id);

        // private field: 48
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 49:02
        msg.putPrivSubField(49, 2, db.card_acceptor_phone_nr);

        // required original tran info fields
        // --
        setOriginalCardAcceptorTerminalId(msg);
        setOriginalCardAcceptorIdCode(msg);

        // An authorization overage reversal always passes false here, whatever the stored message
        // type is. getRevAdv instead derives this flag from db.msg_type.
        final boolean refers_to_itself = false;
        setSinkNodeOriginalTranInfo(msg, refers_to_itself);

        // --

        if (mem.sink_node.shouldConvertCurrency()
                && !db.sink_node_currency_code
                .equals(db.currency_code_tran)) {
		    // Conversion fields are added only when the sink node converts currency and its
		    // currency differs from the transaction currency. Otherwise fields 5, 9, 16, 29, 31
		    // and 50 are left unset.
		    msg.putAmount(5, db.sink_node_amount_tran_pre_auth);

		    if (db.sink_node_conversion_rate == null) {
                // If no conversion rate is stored, a zero-filled value of length 8 is sent, so
                // field 9 is never empty when the other conversion fields are present.
                msg.putField(9, Convert.resize("", 8, '0', true));
		    } else {
                msg.putField(9, db.sink_node_conversion_rate);
		    }

		    msg.putField(16, getConversionDate());
		    // The pre-auth fee is sent negated for the reversal, so a sink node pre-auth fee of
		    // 2.50 goes out as -2.50. Field 31 carries a zero processing fee to match field 30.
		    msg.putSignedFee(29, db.sink_node_fee_tran_pre_auth * -1.0);
		    msg.putSignedFee(31, 0.0);

		    if (db.sink_node_currency_code == null) {
                // If the sink node currency is null, a zero-filled value of length 3 is used
                // instead.
                msg.putField(50, Convert.resize("", 3, '0', true));
		    } else {
                msg.putField(50, db.sink_node_currency_code);
		    }
        }

        // This follows the same order as getRevAdv: merge the response ICC data first, then map to
        // mag stripe.
        msg.addResponseIccDataToRequestIccData(this);
        msg.mapIccToMagStripe(mem.sink_node);

        return msg;
    }

    /**
     * Constructs and returns a reversal advice response built from db. Builds
     * itself around source node data such as amount_tran etc.
     */
    public TranmgrMsg getRevAdvRsp() throws Exception {
        // The response mirrors the advice but uses source node values: system trace, settlement
        // date, institutions, raw track 1 and 2, and switch key. Response codes come from the
        // advice response getters, not from the stored codes.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        msg.putMsgType(1072);

        // field: 2
        msg.putField(2, db.pan);

        // field: 3
        ProcessingCode processing_code = getSourceNodeProcessingCode(db
                .getProcessingCode());
        msg.putProcessingCode(processing_code);

        // field: 4
        msg.putAmount(4, db.amount_tran_requested);

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.source_node_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 14
        msg.putField(14, db.expiry_date);

        // field: 15
        msg.putField(15, db.source_node_date_settlement);

        // field: 18
        msg.putField(18, db.merchant_type);

        // field: 22
        msg.putField(22, db.pos_entry_mode);

        // field: 23
        msg.putField(23, db.card_seq_nr);

        // field: 25
        msg.putField(25, db.pos_condition_code);

        // field: 28
        msg.putSignedFee(28, getRevTransactionFee());

        // field: 30
        msg.putSignedFee(30, getRevTranProcessingFee());

        // field: 32
        msg.putField(32, db.acquiring_inst);

        // field: 33
        msg.putField(33, db.forwarding_inst);

        // field: 35
        msg.putField(35, db.track2);

        // field: 37
        msg.putField(37, getRetrievalReferenceNumber());

        // field: 38
        msg.putField(38, db.auth_id_rsp);

        // field: 39
        msg.putField(39, getAdviceResponseCode());

        // field: 40
        msg.putField(40, db.service_restriction_code);

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 43
        msg.putField(43, db.card_acceptor_name_loc);

        // field: 44
        msg.putField(44, db.additional_rsp_data);

        // field: 45
        msg.putField(45, db.track1);

        // field: 49
        msg.putField(49, db.currency_code_tran);

        // field: 54
        AdditionalAmounts amounts = null;
        // Approved amounts are set first, and the cash entries are then added to the same object.
        // Field 54 is put even when the transaction currency is null.
        amounts = setSourceNodeApprovedAmounts(amounts);
        amounts = setCash(amounts, db.from_account,
                db.source_node_currency_code, db.amount_cash_final,
                db.source_node_cash_final, mem.source_node);
        msg.putAdditionalAmounts(amounts);

        // field: 58
        msg.putField(58, db.authorizing_inst);

        // field: 59
        msg.putField(59, db.source_node_echo_data);

        // field: 67
        msg.putField(67, db.extended_payment_code);

        // field: 90
        msg.putField(90, db.source_node_original_data);

        // field: 95
        msg.putReplacementAmounts(getSourceNodeReplacementAmounts());

        // field: 98
        msg.putField(98, db.payee);

        // field: 100
        msg.putField(100, db.receiving_inst);

        // field: 102
        msg.putField(102, db.account_id_1);

        // field: 103
        msg.putField(103, db.account_id_2);

        // field: 123
        msg.putField(123, db.pos_data_code);

        // private field: 2
        msg.putPrivField(2, getSourceNodeSwitchKey());

        // private field: 3
        msg.putRoutingInfo(getRoutingInfo(db.sink_node_rev_sys_trace));

        // private field: 4
        msg.putPrivField(4, db.pos_data);

        // private field: 5
        msg.putPrivField(5, db.service_station_data);

        // private field: 6
        msg.putAuthProfile(db.getAuthProfile());

        // private field: 7
        msg.putPrivField(7, db.check_data);

        // private field: 11
        msg.putPrivField(11, db.source_node_original_key);

        // private field: 12
        msg.putPrivField(12, db.terminal_owner);

        // private field: 13
        msg.putPrivField(13, db.pos_geographic_data);

        // private field: 14
        msg.putPrivField(14, db.sponsor_bank);

        // private field: 19
        msg.putPrivField(19, db.bank_details);

        // private field: 20
        setOriginatorAuthorizerDateSettleRsp(msg);

        // private field: 23
        msg.putPrivField(23, db.payee_name_and_address);

        // private field: 24
        msg.putPrivField(24, db.payer_account);

        // private field: 26
        msg.putPrivField(26, db.source_node_original_node);

        // private field: 33
        msg.putPrivField(33, db.extended_tran_type);

        // private field: 37
        msg.putPrivField(37, getAdviceExtendedResponseCode());

        // private field: 41 - remote ip address
        msg.putPrivField(41, db.originating_remote_address);

        // private field: 42 - tran nr
        msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

        // private field: 48 - dcc status code
        msg.putPrivField(48, db.dcc_status_code);

        // private field: 58
        msg.putPrivField(58, db.getCorrelationId());

        // Fields mapped from the sink node are applied only after all source node fields are in
        // place.
        setSinkMappedFieldsInRsp(msg);

        // The original source node fee is negated for the reversal, so a fee of 1.00 is sent as
        // -1.00.
        setSourceNodeSettlementAmounts(msg, db.source_node_amount_requested,
                db.source_node_fee_original * -1.0,
                getRevSourceNodeProcessingFee());

        return msg;
    }

    /**
     * Constructs and returns an acquirer or issuer reconciliation advice (or
     * its repeat) built from db and the totals of the sink node batch.
     */
    public TranmgrMsg getAcquirerReconAdv(boolean is_original,
                                          boolean is_acquirer) throws Exception {
        // is_acquirer picks the message pair (1312/1313 for acquirer, 1314/1315 for issuer), and
        // is_original picks the first of the pair over the repeat. getAcquirerReconAdvRsp relies
        // on 1314/1315 to answer with 1330.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (is_acquirer) { // this is the acquirer
            if (is_original) {
                msg.putMsgType(1312);
            } else {
			    msg.putMsgType(1313);
			}
        } else {
            if (is_original) {
			    msg.putMsgType(1314);
			} else {
			    msg.putMsgType(1315);
			}
        }

        // build Batch and BatchTotals objects to get data for fields
        Batch batch = new Batch(db.sink_node_settlement_entity,
                db.sink_node_batch);
        // Totals come from the sink node settlement entity and batch, unlike the response builder,
        // which uses the source node batch. There is no batch-not-found handling here, so any
        // exception from Batch or getTotals reaches the caller.
        BatchTotals totals = batch.getTotals();

        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.sink_node_adv_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 15
        msg.putField(15, db.sink_node_date_settlement);

        // field: 32
        msg.putField(32, db.acquiring_inst); // this is the source node acquir.
        // inst

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 50
        msg.putField(50, db.sink_node_currency_code);

        // field: 74 - 89, 97
        msg.putField(74, AmountFormat.toString(totals.getNrCredits(), 10));
        // Each count is formatted to width 10, as in fields 74 to 81.
        msg.putField(75, AmountFormat.toString(totals
                .getNrCreditsDueToReversals(), 10));
        msg.putField(76, AmountFormat.toString(totals.getNrDebits(), 10));
        msg.putField(77, AmountFormat.toString(totals
                .getNrDebitsDueToReversals(), 10));
        msg.putField(78, AmountFormat.toString(totals.getNrTransfers(), 10));
        msg.putField(79, AmountFormat.toString(totals
                .getNrTransfersReversals(), 10));
        msg.putField(80, AmountFormat.toString(totals.getNrInquiries(), 10));
        msg.putField(81, AmountFormat
                .toString(totals.getNrAuthorizations(), 10));

        // Fields 82 to 85 carry fee totals and are written as amounts. Fields 86 to 89 below are
        // written as settlement amounts.
        msg.putAmount(82, totals.getAmountOfCreditProcessingFees());
        msg.putAmount(83, totals.getAmountOfCreditTransactionFees());
        msg.putAmount(84, totals.getAmountOfDebitProcessingFees());
        msg.putAmount(85, totals.getAmountOfDebitTransactionFees());

        msg.putSettleAmount(86, totals.getAmountOfCredits());
        msg.putSettleAmount(87, totals.getAmountOfCreditsDueToReversals());
        msg.putSettleAmount(88, totals.getAmountOfDebits());
        msg.putSettleAmount(89, totals.getAmountOfDebitsDueToReversals());

        // The net reconciliation amount can go either way, so field 97 is the only signed
        // settlement amount.
        msg.putSignedSettleAmount(97, totals.getNetReconciliationAmount());

        // field: 118, 119
        msg.putField(118, Convert.fromDoubleToString(totals.getNrPayments(), 10));
        // Payment counts go through Convert.fromDoubleToString with width 10, rather than the
        // AmountFormat used for fields 74 to 81.
        msg.putField(119, Convert.fromDoubleToString(totals
                .getNrPaymentsDueToReversals(), 10));

        // private field: 2
        msg.putPrivField(2, getSinkNodeSwitchKey());

        // private field: 9
        msg.putPrivField(9, db.source_node_additional_data);

        // private field: 22
        msg.putPrivField(22, db.structured_data_req);

        // private field: 41 - remote ip address
        msg.putPrivField(41, db.originating_remote_address);

        return msg;
    }

    /**
     * Constructs and returns an acquirer or issuer reconciliation advice
     * response built from db. Builds itself around source node data such as
     * the source node batch totals.
     */
    public TranmgrMsg getAcquirerReconAdvRsp() throws Exception {
        // The local msg shadows the msg field, so this.msg is the stored request. When it is one
        // of the issuer reconciliation advice types (1314 or 1315, as built by getAcquirerReconAdv
        // with is_acquirer false), the response type is 1330. In every other case, including a
        // null field, it is 1328.
        TranmgrMsg msg = new TranmgrMsg();

        // field: 0
        if (this.msg != null
                && (this.msg.getMsgType() == 1314
                || this.msg.getMsgType() == 1315)) {
            msg.putMsgType(1330);
		} else {
            msg.putMsgType(1328);
		}
        // field: 7
        msg.putField(7, db.gmt_date_time);

        // field: 11
        msg.putField(11, db.source_node_sys_trace);

        // field: 12
        msg.putField(12, db.time_local);

        // field: 13
        msg.putField(13, db.date_local);

        // field: 15
        msg.putField(15, db.source_node_date_settlement);

        // field: 32
        msg.putField(32, db.acquiring_inst); // this is the source node acquir.
        // inst

        // field: 39
        msg.putField(39, db.rsp_code_req_rsp);

        // field: 41
        msg.putField(41, db.card_acceptor_term_id);

        // field: 42
        msg.putField(42, db.card_acceptor_id_code);

        // field: 50
        msg.putField(50, db.source_node_currency_code);

        // field: 59
        msg.putField(59, db.source_node_echo_data);

        // field: 66, 74 - 89, 97, 118, 119
        try {
            // The whole batch block sits in one try. If the source node batch cannot be found,
            // none of fields 74 to 89, 97, 118 or 119 is set. Any exception other than
            // XBatchNotFound propagates to the caller.
            BatchTotals totals;
            Batch batch = new Batch(db.source_node_settlement_entity,
                    db.source_node_batch);
            totals = batch.getTotals();

            msg.putField(66, batch.getSettlementCode());

            msg.putField(74, AmountFormat.toString(totals.getNrCredits(), 10));
            msg.putField(75, AmountFormat.toString(totals
                    .getNrCreditsDueToReversals(), 10));
            msg.putField(76, AmountFormat.toString(totals.getNrDebits(), 10));
            msg.putField(77, AmountFormat.toString(totals
                    .getNrDebitsDueToReversals(), 10));
            msg.putField(78, AmountFormat.toString(totals.getNrTransfers(), 10));
            msg.putField(79, AmountFormat.toString(totals
                    .getNrTransfersReversals(), 10));
            msg.putField(80, AmountFormat.toString(totals.getNrInquiries(), 10));
            msg.putField(81, AmountFormat.toString(totals.getNrAuthorizations(),
                    10));

            msg.putAmount(82, totals.getAmountOfCreditProcessingFees());
            msg.putAmount(83, totals.getAmountOfCreditTransactionFees());
            msg.putAmount(84, totals.getAmountOfDebitProcessingFees());
            msg.putAmount(85, totals.getAmountOfDebitTransactionFees());

            msg.putSettleAmount(86, totals.getAmountOfCredits());
            msg.putSettleAmount(87, totals.getAmountOfCreditsDueToReversals());
            msg.putSettleAmount(88, totals.getAmountOfDebits());
            msg.putSettleAmount(89, totals.getAmountOfDebitsDueToReversals());

            msg.putSignedSettleAmount(97, totals.getNetReconciliationAmount());

            // field: 118, 119
            msg.putField(118, Convert
                    .fromDoubleToString(totals.getNrPayments(), 10));
            msg.putField(119, Convert.fromDoubleToString(totals
                    .getNrPaymentsDueToReversals(), 10));
        } catch (XBatchNotFound e) // only when there is no batch
        {
            // This is the fallback when XBatchNotFound is caught: field 66 gets the literal "3"
            // instead of the batch settlement code, and the totals fields stay absent.
            msg.putField(66, "3");
        }

        // private field: 2
        msg.putPrivField(2, getSourceNodeSwitchKey());

        // private field: 37
        msg.putPrivField(37, db.extended_response_code_req_rsp);

        // private field: 41
        msg.putPrivField(41, db.originating_remote_address);

        // private field: 42 - tran nr
        msg.putPrivField(42, convertLongToString(db.tran_nr, 20));

        return msg;
    }

  // ==================================================================

  /**
   * Construct an Acquirer Reconciliation request response message.
   *
   * @return The Acquirer Reconciliation request response message
   *
   * @exception  Exception  An error occurred.
   */
  public TranmgrMsg getAcquirerReconReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();
     // The settlement code in field 66 is derived from the source node's settlement entity and
     // batch.
     Batch batch    = new Batch (db.source_node_settlement_entity, db.source_node_batch);

     // Field 39 below carries the stored request response code. No request message is built for
     // this response.
     msg.putMsgType (0x0510);
     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (50,  db.source_node_currency_code);
     msg.putField (66,  batch.getSettlementCode());

     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));
     msg.putAuthProfile (db.getAuthProfile ());

     msg.putPrivField (22, db.structured_data_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     // tran_nr is carried as a string, with 20 passed as the width to convertLongToString.
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative request or reversal.
   * @param is_original True if this is an original request; else construct
   *                    a reversal.
   * @return The administrative request or reversal message.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getAdminReq (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0600);
     }
     else
     {
        msg.putMsgType (0x0601);
     }

     msg.putField (2, db.pan);

     ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     // Field 4 is sent when a currency is present even if the amount is zero. It is left out only
     // when the currency is null and the amount is 0.0.
     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.sink_node_req_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putField (26,  db.pos_pin_capture_code);
     msg.putSignedFee (28, db.fee_tran_original);
     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());

     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (45,  db.track1);

     msg.putField (49,  db.currency_code_tran);
     msg.putField (52,  getSinkNodePinData());
     msg.putField (53,  getSinkNodeSecurityInfo());
     msg.putField (56,  db.msg_reason_code_req_in);
     msg.putField (59,  db.sink_node_echo_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, getSinkNodePosDataCode());

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     // The routing key is the same sys trace placed in field 11 above. Keep the two in step if
     // either one changes.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (4,  db.pos_data);

     msg.putPrivField (9,  db.source_node_additional_data);
     msg.putPrivField (10, mem.getCVV2());
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (15, db.address_verification_data);
     msg.putPrivField (16, db.address_verification_result);
     msg.putPrivField (18, mem.validation_data);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, db.icc_data_req);
     msg.putPrivField (27, db.card_verification_result);
     msg.putPrivField (28, mem.american_express_cid);
     msg.putPrivField (33, db.extended_tran_type);
     msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers ());
     msg.putPrivField (35, db.acquirer_network_id);
     msg.putPrivField (36, db.customer_id);
     msg.putPrivField (40, db.tran_reference);
     msg.putPrivField (43, db.network_id_actual);
     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     // Requests always pass false. Only advices work out whether the original data refers to this
     // transaction.
     setSinkNodeOriginalTranInfo (msg, false);

     // There are no earlier additional amounts, so setCash starts from null. Only the
     // cash-requested amount on from_account is carried, with 0.0 as the other amount.
     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.sink_node);

     msg.putAdditionalAmounts (amounts);
     // Runs last, after field 25 and the tracks are already in the message.
     msg.mapIccToMagStripe (mem.sink_node);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative request response.
   * @return The construct administrative request response
   * @exception Exception Thrown if there is a problem constructing.
   */
  public TranmgrMsg getAdminReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0610);

     msg.putField (2, db.pan);
     // Responses map the processing code for the source node, and requests and advices map it for
     // the sink node.
     ProcessingCode processing_code = getSourceNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }
     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putSignedFee (28, db.fee_tran_original);
     msg.putField (32,  db.acquiring_inst);
     msg.putField (33,  db.forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (44,  db.additional_rsp_data);
     msg.putField (45,  db.track1);
     msg.putField (48,  mem.additional_data);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (56,  db.msg_reason_code_req_in);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (90,  db.source_node_original_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (103, db.account_id_2);
     msg.putField (123, db.pos_data_code);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     // Routing normally follows the request sys trace. If that is null, the advice sys trace is
     // used, so a response can still be routed when no request trace was recorded.
     String sys_trace = db.sink_node_req_sys_trace;

     if (sys_trace == null)
     {
        sys_trace = db.sink_node_adv_sys_trace;
     }
     msg.putRoutingInfo (getRoutingInfo (sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());
     msg.putPrivField (9,  mem.sink_node_additional_data);
     msg.putPrivField (11, db.source_node_original_key);
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (15, db.address_verification_data);
     msg.putPrivField (16, db.address_verification_result);
     msg.putPrivField (17, mem.cardholder_info);
     msg.putPrivField (22, db.structured_data_rsp);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, getResponseIccDataString());
     msg.putPrivField (26, db.source_node_original_node);
     msg.putPrivField (27, db.card_verification_result);
     msg.putPrivField (31, db.issuer_network_id);
     msg.putPrivField (33, db.extended_tran_type);
     msg.putPrivField (37, db.extended_response_code_req_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     msg.putPrivField (48, db.dcc_status_code);
     // Called after every field is put, so whatever it writes is applied last.
     setSinkMappedFieldsInRsp (msg);

     AdditionalAmounts amounts = null;

     // Responses use the source node for the cash amount, where requests and advices use the sink
     // node.
     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.source_node);

     msg.putAdditionalAmounts (amounts);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative advice or reversal.
   * @param is_original True if this is an original advice; else construct
   *                    a reversal.
   * @return The administrative advice or reversal.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getAdminAdv (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0620);
     }
     else
     {
        msg.putMsgType (0x0621);
     }
     ProcessingCode processing_code = db.getProcessingCode ();
     String extended_tran_type = db.extended_tran_type;

     /*
        When the request was not approved, adjust the extended transaction type,
        and send tran type 92 with the processing code of tran type 91.
     */
     if (!Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp)) {
       // This tests db.extended_tran_type, not the local, so it sees the stored value. The
       // branches cannot both match, because tran_type is either 91 or 92.
       if("91".equals(db.tran_type)
           && "3000".equals(db.extended_tran_type)) {
    	   extended_tran_type = "3002";
       }

       if("92".equals(db.tran_type)) {
          // The substitute keeps the stored from and to accounts. It must be built before the
          // sink-node mapping below so that the mapping applies to the substituted code.
          processing_code = new ProcessingCode("91", db.from_account, db.to_account);
          extended_tran_type = "3001";
       }
     }

     msg.putField (2, db.pan);
     // Sink-node mapping runs after the decline adjustment. Moving it above would send the
     // unadjusted code for declined tran type 92.
     processing_code = getSinkNodeProcessingCode (processing_code);
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     // Field 5 is present only for a non-zero source-node amount, so a real amount of exactly 0.0
     // is never sent.
     if (db.source_node_amount_requested != 0.0D)
     {
        msg.putAmount (5, db.source_node_amount_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (9,   db.source_node_conversion_rate);
     msg.putField (11,  db.sink_node_adv_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     // Field 28 is always put. Field 29 below is added only when the source-node fee is non-zero.
     msg.putSignedFee (28, db.fee_tran_original);

     // A source-node fee of 0.0 leaves field 29 out entirely rather than sending a zero fee.
     if (db.source_node_fee_original != 0.0D)
     {
        msg.putSignedFee (29, db.source_node_fee_original);
     }

     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     // Advices set tracks 2 and 1 through these helpers instead of copying db.track2 and db.track1
     // directly as requests and responses do.
     setTrack2Adv (msg);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (44,  db.additional_rsp_data);
     setTrack1Adv (msg);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (50,  db.source_node_currency_code);

     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (56,  db.msg_reason_code_adv);
     msg.putField (59,  getSinkNodeEchoData());
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, getSinkNodePosDataCode());

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     // Advices route on the advice sys trace, matching field 11, not on the request trace.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());
     msg.putPrivField (9,  db.source_node_additional_data);

     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (23, db.payee_name_and_address);
     msg.putPrivField (25, db.icc_data_req);
     msg.putPrivField (27, db.card_verification_result);
     // Uses the local, which may have been changed to 3001 or 3002 above, not
     // db.extended_tran_type as the response builders do.
     msg.putPrivField (33, extended_tran_type);
     msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers ());
     msg.putPrivField (35, db.acquirer_network_id);
     msg.putPrivField (36, db.customer_id);
     msg.putPrivField (37, db.extended_response_code_req_rsp);

     msg.putPrivField (40, db.tran_reference);
     msg.putPrivField (43, db.network_id_actual);
     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     // 1568 and 1569 are 0x0620 and 0x0621, the two types this method builds. refers_to_itself is
     // false only when the stored transaction already has one of those types. In every other case
     // the original-transaction info is taken to point at this transaction itself.
     boolean refers_to_itself = db.msg_type != 1568 && db.msg_type != 1569;
     setSinkNodeOriginalTranInfo (msg, refers_to_itself);

     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.sink_node);

     msg.putAdditionalAmounts (amounts);

     // Response ICC data is merged into the request ICC data before the ICC-to-magstripe mapping
     // runs, so the mapping works on the merged data.
     msg.addResponseIccDataToRequestIccData (this);
     msg.mapIccToMagStripe (mem.sink_node);
     return msg;
  }

  // ==================================================================

  /**
   * Construct an administrative advice response.
   * @return The compiled administrative advice response.
   * @exception Exception Thrown if there is a problem constructing.
   */
  public TranmgrMsg getAdminAdvRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0630);

     msg.putField (2, db.pan);
     ProcessingCode processing_code = getSourceNodeProcessingCode (db.getProcessingCode ());
     msg.putProcessingCode (processing_code);

     if (db.currency_code_tran != null || db.amount_tran_requested != 0.0D)
     {
        msg.putAmount (4, db.amount_tran_requested);
     }

     if (db.source_node_amount_requested != 0.0D)
     {
        msg.putAmount (5, db.source_node_amount_requested);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (9,   db.source_node_conversion_rate);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (14,  db.expiry_date);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (18,  db.merchant_type);
     msg.putField (22,  db.pos_entry_mode);
     msg.putField (23,  db.card_seq_nr);
     msg.putField (25,  db.pos_condition_code);
     msg.putSignedFee (28, db.fee_tran_original);

     if (db.source_node_fee_original != 0.0D)
     {
        msg.putSignedFee (29, db.source_node_fee_original);
     }

     msg.putField (32,  db.acquiring_inst);
     msg.putField (33,  db.forwarding_inst);
     msg.putField (35,  db.track2);
     msg.putField (37,  getRetrievalReferenceNumber());
     msg.putField (38,  db.auth_id_rsp);
     // The advice response code and the extended code at 463 come from helpers, not from the
     // stored request response code.
     msg.putField (39,  getAdviceResponseCode());
     msg.putField (40,  db.service_restriction_code);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (43,  db.card_acceptor_name_loc);
     msg.putField (45,  db.track1);
     msg.putField (49,  db.currency_code_tran);
     msg.putField (50,  db.source_node_currency_code);
     msg.putField (56,  db.msg_reason_code_adv);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (90,  db.source_node_original_data);
     msg.putField (100, db.receiving_inst);
     msg.putField (102, db.account_id_1);
     msg.putField (123, db.pos_data_code);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putAuthProfile (db.getAuthProfile ());

     msg.putPrivField (11, db.source_node_original_key);
     msg.putPrivField (12, db.terminal_owner);
     msg.putPrivField (13, db.pos_geographic_data);
     msg.putPrivField (14, db.sponsor_bank);
     msg.putPrivField (23, db.payee_name_and_address);

     msg.putPrivField (26, db.source_node_original_node);
     msg.putPrivField (33, db.extended_tran_type);

     msg.putPrivField (37, getAdviceExtendedResponseCode());
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     setSinkMappedFieldsInRsp (msg);

     AdditionalAmounts amounts = null;

     amounts = setCash (amounts, db.from_account, null, db.amount_cash_requested, 0.0d, mem.source_node);

     msg.putAdditionalAmounts (amounts);
     return msg;
  }

  // ==================================================================

  /**
   * Construct a network management request or reversal.
   * @param is_original True if this is an original request; else construct
   *                    a reversal.
   * @return The network management request or reversal message.
   * @exception Exception Thrown if there is a problem constructing the message.
   */
  TranmgrMsg getNwrkMngReq (boolean is_original) throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     if (is_original)
     {
        msg.putMsgType (0x0800);
     }
     else
     {
        msg.putMsgType (0x0801);
     }

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.sink_node_req_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (15,  db.sink_node_date_settlement);
     msg.putField (32,  db.sink_node_acquiring_inst);
     msg.putField (33,  db.sink_node_forwarding_inst);
     msg.putField (41,  db.sink_node_card_acceptor_term_id);
     msg.putField (42,  db.sink_node_card_acceptor_id);
     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (70,  db.network_mng_info_code);
     msg.putField (100, db.receiving_inst);

     msg.putPrivField (2,  getSinkNodeSwitchKey());
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (4,  db.pos_data);
     msg.putPrivField (9,  db.source_node_additional_data);
     msg.putPrivField (22, db.structured_data_req);

     msg.putPrivField (44, db.extended_card_acceptor_term_id);
     msg.putPrivField (45, db.extended_card_acceptor_id);
     setOriginalCardAcceptorTerminalId (msg);
     setOriginalCardAcceptorIdCode (msg);
     return msg;
  }

  // ==================================================================

  /**
   * Construct a network management response.
   * @return Compiled network management response.
   * @exception Exception Thrown if there is a problem constructing.
   */
  TranmgrMsg getNwrkMngReqRsp () throws Exception
  {
     TranmgrMsg msg = new TranmgrMsg ();

     msg.putMsgType (0x0810);

     msg.putField (7,   db.gmt_date_time);
     msg.putField (11,  db.source_node_sys_trace);
     msg.putField (12,  db.time_local);
     msg.putField (13,  db.date_local);
     msg.putField (15,  db.source_node_date_settlement);
     msg.putField (32,  db.acquiring_inst);
     msg.putField (39,  db.rsp_code_req_rsp);
     msg.putField (41,  db.card_acceptor_term_id);
     msg.putField (42,  db.card_acceptor_id_code);
     msg.putField (53,  mem.sink_node_security_info);
     msg.putField (70,  db.network_mng_info_code);
     msg.putField (59,  db.source_node_echo_data);
     msg.putField (100, db.receiving_inst);

     msg.putPrivField (2,  getSourceNodeSwitchKey());
     msg.putPrivField (4,  db.pos_data);
     // Unlike the admin response, there is no fallback here. A null request sys trace is passed
     // straight to getRoutingInfo.
     msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

     msg.putPrivField (9,  mem.sink_node_additional_data);
     msg.putPrivField (22, db.structured_data_rsp);
     msg.putPrivField (37, db.extended_response_code_req_rsp);
     msg.putPrivField (41, db.originating_remote_address);
     msg.putPrivField (42, convertLongToString(db.tran_nr,20));
     setSinkMappedFieldsInRsp (msg);
     return msg;
  }

  // ==================================================================

   /**
    * Get the system trace audit number to be used in advices/reversals for
    * the control node. The sink node reversal (message class 4) or advice
    * system trace is used. If that is not set, the sink node request system
    * trace is used; failing that, &quot;000000&quot; if the sink node
    * allocates its own sys trace, else the source node system trace.
    *
    * @return System trace to be used in advice for the control node.
    */
   private String getSysTraceForControlNode ()
   {
      String control_node_sys_trace;

      // Message class 4 is a reversal and takes the reversal sys trace. Any other class takes the
      // advice sys trace.
      if (db.msg_class == 4)
      {
         control_node_sys_trace = db.sink_node_rev_sys_trace;
      }
      else
      {
         control_node_sys_trace = db.sink_node_adv_sys_trace;
      }

      // The request trace is used only when the reversal or advice trace is null. An empty string
      // is not treated as missing.
      if (control_node_sys_trace == null)
      {
         if (db.sink_node_req_sys_trace != null)
         {
            control_node_sys_trace = db.sink_node_req_sys_trace;
         }
         else if (mem.sink_node.shouldAllocSysTrace())
         {
            // When the sink node allocates its own sys trace, the fixed value 000000 is used
            // instead of borrowing the source node's trace.
            control_node_sys_trace = "000000";
         }
         else
         {
            // This is the last resort and can still return null if the source node sys trace is
            // also unset.
            control_node_sys_trace = db.source_node_sys_trace;
         }
      }
      return control_node_sys_trace;
   }

   /**
    * Builds the acquirer file update notification. Field 11 takes the sink node advice trace
    * directly instead of getSysTraceForControlNode. Routing uses the request trace, and the
    * response fields use the reversal codes.
    */
   TranmgrMsg getAcqFileUpdateNotification (boolean is_original) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37664);
      else
         msg.putMsgType (37665);
      msg.putField (2, db.pan);
      msg.putField (7, db.gmt_date_time);
      msg.putField (11, db.sink_node_adv_sys_trace);
      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (23, db.card_seq_nr);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);
      msg.putField (37, getRetrievalReferenceNumber());

      msg.putField (39, db.rsp_code_rev);
      msg.putField (41, db.card_acceptor_term_id);

      msg.putField (42, db.card_acceptor_id_code);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (91, db.file_update_code);
      msg.putField (100, db.receiving_inst);
      msg.putField (101, db.file_update_name);

      // Fields here differ from the other notifications: no processing code, amounts, track data
      // or ICC mapping are set.
      msg.putPrivField (2, getSinkNodeSwitchKey());
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_req_sys_trace));

      msg.putPrivField (9, db.source_node_additional_data);

      msg.putPrivField (22, db.structured_data_req);
      msg.putPrivField (37, db.extended_response_code_rev);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);
      setSinkNodeOriginalTranInfo (msg, false);

      return msg;
   }

   /**
    * Builds the authorization notification. It matches the tran notification except that it also
    * sends field 57 and sets settlement amounts before the private fields.
    */
   TranmgrMsg getAuthNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37152);
      else
         msg.putMsgType (37153);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      // The control node trace goes in field 11, while db.sink_node_adv_sys_trace is used below
      // for routing info.
      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putSignedFee (30, db.fee_tran_proc);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);
      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      // Starts as null. setCash and setSinkNodeApprovedAmountsFromTranAmounts each return the set
      // to carry on with, so every result must be reassigned, not dropped.
      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (57, db.auth_life_cycle);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);

      msg.putPrivField (2, getSinkNodeSwitchKey());

      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);
      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (15, db.address_verification_data);
      msg.putPrivField (16, db.address_verification_result);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);
      msg.putPrivField (30, db.secure_3d_result);
      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (32, db.ucaf_data_req);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_req_rsp);

      msg.putPrivField (38, db.additional_pos_data_code);
      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      // Runs before mapIccToMagStripe so the mapping works on request ICC data that already
      // includes the response data.
      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the transaction notification. It has the auth notification's fields without field 57,
    * and settlement amounts are set after the original tran info.
    */
   TranmgrMsg getTranNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37408);
      else
         msg.putMsgType (37409);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putSignedFee (30, db.fee_tran_proc);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_adv);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      msg.putPrivField (2, getSinkNodeSwitchKey());
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);

      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (15, db.address_verification_data);
      msg.putPrivField (16, db.address_verification_result);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);
      msg.putPrivField (30, db.secure_3d_result);
      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (32, db.ucaf_data_req);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_req_rsp);

      msg.putPrivField (38, db.additional_pos_data_code);
      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_net, db.sink_node_fee_proc);

      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the reversal notification. It omits field 57 and private fields 15, 16, 30, 32 and 38,
    * and does not merge response ICC data.
    */
   TranmgrMsg getRevNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (37920);
      else
         msg.putMsgType (37921);
      msg.putField (2, db.pan);

      ProcessingCode processing_code = getSinkNodeProcessingCode (db.getProcessingCode());
      msg.putProcessingCode (processing_code);

      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);

      // Fees come from the reversal getters, not from db.fee_tran_net and db.fee_tran_proc as in
      // the other notifications.
      msg.putSignedFee (28, getRevTransactionFee());
      msg.putSignedFee (30, getRevTranProcessingFee());
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      // The response code, the reason code in field 56 and private field 37 all take the reversal
      // values here.
      msg.putField (39, db.rsp_code_rev);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);

      AdditionalAmounts amounts = null;

      // Cash is reported only when replacement amounts are copied. Otherwise both cash amounts go
      // to setCash as zero, still with the account and sink node currency.
      if (shouldCopyReplacementAmounts())
      {
         amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);
      }
      else
      {
         amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, 0.0D, 0.0D, mem.sink_node);
      }

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);
      msg.putField (56, db.msg_reason_code_rev);
      msg.putField (58, db.authorizing_inst);
      msg.putField (59, getSinkNodeEchoData());
      msg.putField (67, db.extended_payment_code);
      msg.putReplacementAmounts (getSinkNodeReplacementAmounts());
      msg.putField (98, db.payee);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);
      msg.putField (103, db.account_id_2);
      msg.putField (123, getSinkNodePosDataCode());

      // The amount passes unchanged, but the original sink node fee has its sign flipped, e.g. an
      // original fee of 2.50 is sent as -2.50. Processing fee comes from the reversal getter.
      setSinkNodeSettlementAmounts (msg, db.sink_node_amount_requested, db.sink_node_fee_original * -1.0d, getRevSinkNodeProcessingFee());

      msg.putPrivField (2, getSinkNodeSwitchKey());

      // Routing uses the reversal trace. Auth, tran and admin notifications use the advice trace,
      // and the file update uses the request trace.
      msg.putRoutingInfo (getRoutingInfo (db.sink_node_rev_sys_trace));

      msg.putPrivField (4, db.pos_data);
      msg.putPrivField (5, db.service_station_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (7, db.check_data);
      msg.putPrivField (9, db.source_node_additional_data);
      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (19, db.bank_details);

      setOriginatorAuthorizerDateSettleReq (msg);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);
      msg.putPrivField (24, db.payer_account);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);

      msg.putPrivField (31, db.issuer_network_id);
      msg.putPrivField (33, db.extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_rev);

      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivField (48, db.dcc_status_code);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      // Unlike the auth, tran and admin notifications, no response ICC data is merged before the
      // mapping.
      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

   /**
    * Builds the administrative notification. Only this one carries fields 26, 52, 53 and 90 and
    * private fields 10, 18 and 28, the last three taken from mem. It sends only the net fee and no
    * processing fee.
    */
   TranmgrMsg getAdminNotification (boolean is_original, String control_node_name) throws Exception
   {
      TranmgrMsg msg = new TranmgrMsg();

      if (is_original)
         msg.putMsgType (38432);
      else
         msg.putMsgType (38433);

      // The remapping below only reassigns these locals, and this method never writes them back to
      // db.
      ProcessingCode processing_code = db.getProcessingCode();
      String extended_tran_type = db.extended_tran_type;

      // For a declined request, the processing code and extended tran type sent in the advice are remapped
      if (!Iso8583Post.RspCode.isApprove (db.rsp_code_req_rsp))
      {
         // Only the tran type 91 with extended type 3000 pair is changed here. The extended type
         // becomes 3002 and the processing code keeps its tran type.
         if ("91".equals (db.tran_type) && "3000".equals (db.extended_tran_type))
         {
            extended_tran_type = "3002";
         }

         // This check runs independently of the one above. A declined 92 is sent as tran type 91
         // with its original from and to accounts, and its extended type is forced to 3001
         // whatever it held.
         if ("92".equals (db.tran_type))
         {
            processing_code = new ProcessingCode ("91", db.from_account, db.to_account);
            extended_tran_type = "3001";
         }
      }

      msg.putField (2, db.pan);
      // Applied after the remapping, so the sink node conversion sees tran type 91 for a declined
      // 92.
      processing_code = getSinkNodeProcessingCode (processing_code);
      msg.putProcessingCode (processing_code);
      msg.putAmount (4, db.amount_tran_requested);
      msg.putField (7, db.gmt_date_time);

      msg.putField (11, getSysTraceForControlNode());

      msg.putField (12, db.time_local);
      msg.putField (13, db.date_local);
      msg.putField (14, db.expiry_date);
      msg.putField (15, db.sink_node_date_settlement);
      msg.putField (18, db.merchant_type);
      msg.putField (22, db.pos_entry_mode);
      msg.putField (23, db.card_seq_nr);
      msg.putField (25, db.pos_condition_code);
      msg.putField (26, db.pos_pin_capture_code);

      msg.putSignedFee (28, db.fee_tran_net);
      msg.putField (32, db.sink_node_acquiring_inst);
      msg.putField (33, db.sink_node_forwarding_inst);

      setTrack2Adv (msg);

      msg.putField (37, getRetrievalReferenceNumber());
      msg.putField (38, db.auth_id_rsp);
      msg.putField (39, db.rsp_code_req_rsp);
      msg.putField (40, db.service_restriction_code);
      msg.putField (41, db.sink_node_card_acceptor_term_id);
      msg.putField (42, db.sink_node_card_acceptor_id);
      msg.putField (43, db.card_acceptor_name_loc);
      msg.putField (44, db.additional_rsp_data);

      setTrack1Adv (msg);

      msg.putField (49, db.currency_code_tran);
      // PIN data and security info come from the sink node getters, not straight from db.
      msg.putField (52, getSinkNodePinData());
      msg.putField (53, getSinkNodeSecurityInfo());

      AdditionalAmounts amounts = null;

      amounts = setCash (amounts, db.from_account, db.sink_node_currency_code, db.amount_cash_final, db.sink_node_cash_final, mem.sink_node);

      amounts = setSinkNodeApprovedAmountsFromTranAmounts (amounts);

      msg.putAdditionalAmounts (amounts);

      // A request-type record reports the inbound request reason code. Any other type reports the
      // advice reason code.
      if (Iso8583Post.MsgType.isRequestRequest (db.msg_type))
         msg.putField (56, db.msg_reason_code_req_in);
      else
         msg.putField (56, db.msg_reason_code_adv);
      msg.putField (59, getSinkNodeEchoData());
      // Sends the source node's original data elements, which only this notification carries.
      msg.putField (90, db.source_node_original_data);
      msg.putField (100, db.receiving_inst);
      msg.putField (102, db.account_id_1);

      msg.putField (123, getSinkNodePosDataCode());

      msg.putPrivField (2, getSinkNodeSwitchKey());

      msg.putRoutingInfo (getRoutingInfo (db.sink_node_adv_sys_trace));

      msg.putPrivField (4, db.pos_data);

      msg.putAuthProfile (db.getAuthProfile());

      msg.putPrivField (9, db.source_node_additional_data);
      msg.putPrivField (10, mem.getCVV2());
      msg.putPrivField (12, db.terminal_owner);
      msg.putPrivField (13, db.pos_geographic_data);
      msg.putPrivField (14, db.sponsor_bank);
      msg.putPrivField (15, db.address_verification_data);
      msg.putPrivField (16, db.address_verification_result);
      msg.putPrivField (18, mem.validation_data);

      msg.putPrivField (22, db.structured_data_req);

      msg.putPrivField (23, db.payee_name_and_address);

      msg.putPrivField (25, db.icc_data_req);

      msg.putPrivField (27, db.card_verification_result);
      msg.putPrivField (28, mem.american_express_cid);

      // Must stay the local rather than db.extended_tran_type, or the declined-request remapping
      // never reaches the message.
      msg.putPrivField (33, extended_tran_type);
      msg.putAccountTypeQualifiers (db.getAccountTypeQualifiers());
      msg.putPrivField (35, db.acquirer_network_id);
      msg.putPrivField (36, db.customer_id);

      msg.putPrivField (37, db.extended_response_code_req_rsp);

      msg.putPrivField (40, db.tran_reference);
      msg.putPrivField (43, db.network_id_actual);
      msg.putPrivField (44, db.extended_card_acceptor_term_id);
      msg.putPrivField (45, db.extended_card_acceptor_id);
      msg.putPrivSubField (49, 2, db.card_acceptor_phone_nr);

      setOriginalCardAcceptorTerminalId (msg);
      setOriginalCardAcceptorIdCode (msg);

      setSinkNodeOriginalTranInfo (msg, false);

      msg.addResponseIccDataToRequestIccData (this);

      SinkNode control_node = Config.sink_node_mgr.get (control_node_name);
      msg.mapIccToMagStripe (control_node);

      return msg;
   }

	/**
	 * Convert a long value to a String, prefix it with leading zero's such that
	 * result is at least nb characters long.
	 * 
	 * @param value
	 * @param nb
	 * @return The contents of value as a string, prefixed with nb - len
	 *         zero's.
	 */
	String convertLongToString(long value, int nb) {
		// Values already nb characters or longer are returned unchanged. Example: 42 with nb 5
		// gives "00042".
		String string = String.valueOf(value);
		while (string.length() < nb) {
			string = "0" + string;
		}
		return string;
	}

	/**
	 * Convert a positive value to a negative; then leave it at that (don't go
	 * convert a negative value to a positive)
	 */
	private double debitAmount(double x) {
		// The result is never positive. 12.5 gives -12.5, -3 stays -3, and 0 stays 0, so applying
		// it twice changes nothing.
		if (x > 0) {
			return -x;
		} else {
			return x;
		}
	}

	// ===========================================================================
	private AuthProfile getAuthProfileForRevAdv() {
		AuthProfile auth_profile = null;
		Tran original_tran = mem.getOriginalTran();
		// For message types 1024 and 1025 that have an original transaction, the auth profile
		// comes from the original. Otherwise it comes from this transaction.
		if (original_tran != null && (db.msg_type == 1024 || db.msg_type == 1025)) // also
		// for
		// 1025
		{
			auth_profile = original_tran.db.getAuthProfile();
		} else {
			auth_profile = db.getAuthProfile();
		}

		return auth_profile;
	}


	// ===========================================================================
	private AdditionalAmounts setSourceNodeApprovedAmounts(AdditionalAmounts amounts) throws Exception {
		// With no currency or transaction type this returns null, not the amounts passed in.
		if (db.currency_code_tran == null || db.tran_type == null) { 
			return null;
		}

		// Debit entries are forced negative through debitAmount. Credit entries keep their sign
		// and are added only when the system property allows credits. For other transaction types
		// the amounts are returned unchanged, which may be null.
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				// The container is created only on a path that adds an entry, so a null argument
				// can come back null.
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,debitAmount(db.amount_tran_approved));
				amounts.addAdditionalAmount(amount);

				// A second entry in the source node currency is added only when that node converts
				// currency and its currency differs, so at most two entries are added per call.
				if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.source_node_currency_code, debitAmount(db.source_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran, db.amount_tran_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.source_node_currency_code, db.source_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}
	
	
	/*
	 * Adds the approved amounts of the transaction (and of the sink node, when
	 * it converts currency) to the given additional amounts.
	 */
	AdditionalAmounts setSinkNodeApprovedAmountsFromTranAmounts(AdditionalAmounts amounts) throws Exception {
		return setSinkNodeApprovedAmounts(db.amount_tran_approved, db.sink_node_amount_approved, amounts);
	}

	private AdditionalAmounts setSinkNodeApprovedAmounts(double amount_approved, double sink_node_amount_approved,
			AdditionalAmounts amounts) throws Exception {
		// Unlike setSourceNodeApprovedAmounts, there is no early return for a null currency or
		// transaction type, so callers need both set.
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,
						debitAmount(amount_approved));
				amounts.addAdditionalAmount(amount);

				if (mem.sink_node != null && mem.sink_node.shouldConvertCurrency() && db.sink_node_currency_code != null
						&& !db.currency_code_tran.equals(db.sink_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.sink_node_currency_code,
							debitAmount(sink_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran,
							amount_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.sink_node != null && mem.sink_node.shouldConvertCurrency() && db.sink_node_currency_code != null
							&& !db.currency_code_tran.equals(db.sink_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.sink_node_currency_code,
								sink_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}

	/**
	 * This builds the same entries as setSourceNodeApprovedAmounts, but without the null guard on
	 * currency and transaction type.
	 */
	private AdditionalAmounts setFinalAmounts(AdditionalAmounts amounts) throws Exception {
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,
						debitAmount(db.amount_tran_approved));
				amounts.addAdditionalAmount(amount);

				if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null
						&& !db.currency_code_tran.equals(db.source_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.source_node_currency_code,
							debitAmount(db.source_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran, db.amount_tran_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.source_node_currency_code, db.source_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}

	/**
	 * 
	 * @param amounts
	 * @param account_type
	 * @param currency_code_settlement
	 * @param cash_tran
	 * @param cash_settlement
	 * @param recipient_node
	 * @return the set amounts object
	 * @throws Exception
	 */
	AdditionalAmounts setCash(AdditionalAmounts amounts, String account_type, String currency_code_settlement,
			double cash_tran, double cash_settlement, Node recipient_node) throws Exception {
		if (db.currency_code_tran == null) {
			return null;
		}

		// Amounts are added only for goods and services with cash back. All other transactions
		// return the amounts unchanged.
		if (isGoodsAndServicesWithCashBack()) {
			// Default account type when none is supplied
			if (account_type == null)
				account_type = "00";

			// Change sign 
			cash_tran = 0 - cash_tran;
			cash_settlement = 0 - cash_settlement;
			
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(account_type, "40", db.currency_code_tran, cash_tran);
				amounts.addAdditionalAmount(amount);

				// The settlement currency entry needs a recipient node that converts currency,
				// plus a settlement currency that differs from the transaction currency.
				if (recipient_node != null && recipient_node.shouldConvertCurrency() && currency_code_settlement != null && !db.currency_code_tran.equals(currency_code_settlement)) {
					amount = new AdditionalAmount(account_type, "40", currency_code_settlement, cash_settlement);
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		}
		return amounts;
	}

	// ===========================================================================

	private void setOriginatorAuthorizerDateSettleReq(TranmgrMsg msg) throws Exception {
		String orig_auth_date_settle = db.orig_auth_date_settle_req;
		// This falls back to the source node settlement date formatted as YYYYMMDD. If both are
		// absent, null is put into private field 20.
		if ((orig_auth_date_settle == null) && (db.source_node_date_settlement != null)) {
			orig_auth_date_settle = DateTime.getYYYYMMDD(db.source_node_date_settlement); 
		}
		msg.putPrivField(20, orig_auth_date_settle);
	}

	// ===========================================================================

	private void setOriginatorAuthorizerDateSettleRsp(TranmgrMsg msg) throws Exception {
		String orig_auth_date_settle = db.orig_auth_date_settle_rsp;
		if ((orig_auth_date_settle == null) && (db.sink_node_date_settlement != null)) {
			orig_auth_date_settle = DateTime.getYYYYMMDD(db.sink_node_date_settlement); 
		}
		msg.putPrivField(20, orig_auth_date_settle);
	}

	// ===========================================================================

	private RoutingInfo getRoutingInfo(String sink_node_sys_trace) throws Exception {
		String destination_sink_node = null;
		// A customer sink node name overrides db.sink_node as the routing destination.
		if (mem.customer_sink_node != null) {
			destination_sink_node = mem.customer_sink_node.getNodeName();
		} else{
			destination_sink_node = db.sink_node;
		}
		RoutingInfo routing_info = new RoutingInfo(db.source_node, destination_sink_node, db.source_node_sys_trace,
				sink_node_sys_trace, db.totals_group);
		return routing_info;
	}

	// ===========================================================================

	/**
	 * Returns the ReplacementAmounts for the source node.
	 * <p>
	 * For a reversal with an original transaction, the original net fees are
	 * added to the fees; when an IncAuth chain is indicated, the fee_original
	 * fields are added instead.
	 * 
	 * @return the ReplacementAmounts.
	 * @throws Exception
	 */
	final ReplacementAmounts getSourceNodeReplacementAmounts() throws Exception {
		/*
		 * Local copies of db.fee_tran_net and db.source_node_fee_net, to which
		 * further fees may be added below.
		 */
		double fee_tran = db.fee_tran_net;
		double settlement_fee = db.source_node_fee_net;
		Tran original_tran = mem.getOriginalTran();
		// For message class 4 with an original, the original's net fees are added. When an IncAuth
		// chain is indicated, this transaction's fee_original fields are added instead.
		if (original_tran != null
				&& db.msg_class == 4) {
			if (!isIncAuthChainIndicated()) // not in AuthChain
			{
				fee_tran += original_tran.db.fee_tran_net;
				settlement_fee += original_tran.db.source_node_fee_net;
			} else {
				fee_tran += db.fee_tran_original;
				settlement_fee += db.source_node_fee_original;
			}
		}
		return (new ReplacementAmounts(db.amount_tran_final, db.source_node_amount_final, fee_tran, settlement_fee));
	}

	// ===========================================================================

	/**
	 * Returns the ReplacementAmounts for the sink node.
	 * <p>
	 * <dl>
	 * <dt><b>Processing Logic:</b>
	 * <dd>
	 * <ol>
	 * <li>In addition to summing the final amounts and fees, if the transaction
	 * is a reversal from downstream, add the original fees to the amounts.
	 * <li>return the sink_node settlement amount and fee as zero's if the sink
	 * node does not convert currency.
	 * </ol>
	 * </dl>
	 * 
	 * @return the ReplacementAmounts.
	 * @throws Exception
	 */
	final ReplacementAmounts getSinkNodeReplacementAmounts() throws Exception {
		double fee_tran = db.fee_tran_net;
		double settlement_amount = db.sink_node_amount_final;
		double settlement_fee = db.sink_node_fee_net;
		// This uses isReversalFromDownstream, which also excludes TM timeout reversals.
		// getSourceNodeReplacementAmounts tests only the original transaction and message class 4.
		// Example: fee_tran_net 1.50 plus an original fee_tran_net of 2.00 gives 3.50.
		if (isReversalFromDownstream()) {
			if (!isIncAuthChainIndicated()) // not in AuthChain
			{
				// The original transaction is non-null here because isReversalFromDownstream
				// returned true only when it exists.
				Tran original_tran = mem.getOriginalTran();
				fee_tran += original_tran.db.fee_tran_net;
				settlement_fee += original_tran.db.sink_node_fee_net;
			} else {
				fee_tran += db.fee_tran_original;
				settlement_fee += db.sink_node_fee_original;
			}
		}

		/*
		 * No settlement if sink node does not convert currency
		 */
		if (mem.sink_node == null || !mem.sink_node.shouldConvertCurrency()) {
			settlement_amount = 0;
			settlement_fee = 0;
		}

		return (new ReplacementAmounts(db.amount_tran_final, settlement_amount, fee_tran, settlement_fee));
	}

	// ===========================================================================
	/*
	 * A reversal with an original transaction, unless it is a TM timeout
	 * reversal.
	 */
	private boolean isReversalFromDownstream() {

		Tran original_tran = mem.getOriginalTran();
		boolean is_rev_from_downstr = original_tran != null && db.msg_class == 4;

		// If this is a TM Timeout then ignore it
		if (is_rev_from_downstr && db.getStructuredDataReq() != null && db.getStructuredDataReqInstance().isTmTimeoutRev()) {
			is_rev_from_downstr = false;
		}
		return is_rev_from_downstr;
	}

	private void setSinkNodeSettlementAmounts(TranmgrMsg msg, double amount_settle, double tran_fee_settle,
			double proc_fee_settle) throws Exception {
		// don't add the settlement fields if no conversion required
		if (mem.customer_sink_node != null) {
			if (!mem.customer_sink_node.shouldConvertCurrency()) {
				return;
			}
		} else {
			if (!mem.sink_node.shouldConvertCurrency()) {
				return;
			}
		}

		/**
		 * Same currency - nothing to settle
		 */
		if (db.sink_node_currency_code.equals(db.currency_code_tran)) {
			return;
		}
		msg.putAmount(5, amount_settle);
		// When the conversion rate is missing, eight zeros are sent. When the conversion date is
		// missing, the local date is sent.
		msg.putField(9, (db.sink_node_conversion_rate == null) ? Convert.resize("", 8, '0', true)
				: db.sink_node_conversion_rate);
		msg.putField(16, (db.sink_node_date_conversion == null) ? db.date_local : db.sink_node_date_conversion); // default
		// to the local date
		msg.putSignedFee(29, tran_fee_settle);
		msg.putSignedFee(31, proc_fee_settle);
		msg.putField(50, (db.sink_node_currency_code == null) ? Convert.resize("", 3, '0', true)
				: db.sink_node_currency_code);
	}

	private void setSourceNodeSettlementAmounts(TranmgrMsg msg, double amount_settle, double tran_fee_settle,
			double proc_fee_settle) throws Exception {
		// A source node without a currency code gets no settlement fields at all.
		if (db.source_node_currency_code == null) {
			return;
		}

		/**
		 * Same currency - nothing to settle
		 */
		if (db.source_node_currency_code.equals(db.currency_code_tran)) {
			return;
		}

		msg.putAmount(5, amount_settle);
		msg.putField(9, db.source_node_conversion_rate);
		msg.putField(16, db.source_node_date_conversion);
		msg.putSignedFee(29, tran_fee_settle);
		msg.putSignedFee(31, proc_fee_settle);
		msg.putField(50, db.source_node_currency_code);
	}

	final String getSinkNodeEchoData() throws Exception {
		Tran original_tran = mem.getOriginalTran();
		StructuredData structured_data = db.getStructuredDataReqInstance();

		/*
		 * See comment in isReversalFromDownstream()
		 */
		if (original_tran == null || (structured_data != null && structured_data.isTmTimeoutRev())) {
			return db.sink_node_echo_data;
		} else {
			return original_tran.db.sink_node_echo_data;
		}
	}

	// ===========================================================================

	private String getAdviceResponseCode() {
		String rsp_code = null;
		// The abort response code is used only in state 100 with abort reason 0 or 5. Otherwise,
		// or when it is null, the code is "00".
		if (db.state == 100
				&& (db.abort_reason == 0 || db.abort_reason == 5)) {
			rsp_code = db.abort_rsp_code;
		}
		if (rsp_code == null) {
			rsp_code = "00";
		}
		return rsp_code;
	}

	// ===========================================================================

	private String getAdviceExtendedResponseCode() {
		String extended_response_code_abort = null;
		// This is set only for abort reason 5, so abort reason 0 yields null here.
		if (db.state == 100 && db.abort_reason == 5) {
			extended_response_code_abort = db.extended_response_code_abort;
		}
		return extended_response_code_abort;
	}

	// ===========================================================================

	final double getRevTransactionFee() throws Exception {
		// The fee is always negated. 2.00 gives -2.00 and -2.00 gives 2.00.
		double fee = db.fee_tran_original;
		return (fee * -1);
	}

	private double getRevTranProcessingFee() throws Exception {
		// Message class 4 gets the stored fee as is. Every other class gets it negated, for
		// example 0.75 gives -0.75.
		if (db.msg_class == 4) {
			return db.fee_tran_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.fee_tran_proc * -1);
	}

	private double getRevSinkNodeProcessingFee() throws Exception {
		if (db.msg_class == 4) {
			return db.sink_node_fee_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.sink_node_fee_proc * -1);
	}

	private double getRevSourceNodeProcessingFee() throws Exception {
		if (db.msg_class == 4) {
			return db.source_node_fee_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.source_node_fee_proc * -1);
	}

	/*
	 * Returns the POS data code for the sink node; when a credit/debit
	 * conversion is required, the converted cardholder authentication method
	 * is put into it.
	 */
	private String getSinkNodePosDataCode() throws XFieldUnableToPutSubfield, XFieldUnableToConstruct {
		EConversionType conversion_type = db.getCreditDebitConversionType();

		// No conversion required -- just pass on the original Pos data code
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return db.pos_data_code;
		}

		String converted_auth_method = db.getCardHolderAuthMethodConverted();

		// A required conversion that produced no auth method leaves the POS data code untouched.
		if (converted_auth_method == null) {
			return db.pos_data_code; // no conversion was done, so pass on the
			// original
		}

		// Only the cardholder authentication method subfield is replaced. All other subfields are
		// kept.
		PosDataCode pos_data_code = new PosDataCode(db.pos_data_code);
		pos_data_code.putCardholderAuthMethod(converted_auth_method);
		return pos_data_code.toString();
	}

	// Puts the converted from and to account types, where set, into the
	// processing code.
	private ProcessingCode convertProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		// Each account type is replaced only when a converted value exists. The processing code
		// passed in is changed in place and returned.
		String converted_from_acc_type = db.getFromAccountTypeConverted();
		if (converted_from_acc_type != null) {
			processing_code.putFromAccount(converted_from_acc_type);
		}

		String converted_to_acc_type = db.getToAccountTypeConverted();
		if (converted_to_acc_type != null) {
			processing_code.putToAccount(converted_to_acc_type);
		}

		return processing_code;
	}

	private ProcessingCode getSinkNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (EConversionType.conversionIsRequired(conversion_type)) {
			return convertProcessingCode(processing_code);
		}

		return processing_code;
	}

	private ProcessingCode getSourceNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (EConversionType.conversionIsRequired(conversion_type)) {
			return convertProcessingCode(processing_code);
		}

		return processing_code;
	}

	private String getSinkNodePinData() {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		// PIN data and security information are withheld whenever a credit/debit conversion is
		// required.
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return mem.sink_node_pin_data;
		}

		// no PIN data when a credit/debit conversion is required
		return null;
	}

	private String getSinkNodeSecurityInfo() {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return mem.sink_node_security_info;
		}

		// no security information when a credit/debit conversion is required
		return null;
	}

	/**
	 * Three cases apply. (null, "A") gives "A". ("A", null) gives "A". ("A", "A") gives "A". ("A",
	 * "B") throws XSoftwareFailure.
	 */
	private String checkFieldEqualsIfSet(String current_value, String new_value) {
		// new value is not set - return the current one if set
		if (new_value == null) {
			return current_value;
		}

		// current value is set and it is not equal to the new value - exception
		if (current_value != null && !current_value.equals(new_value)) {
			throw new XSoftwareFailure();
		}

		// current value is not set - take the new value
		return new_value;
	}

	/**
	 * Checks that this transaction may financially complete the original
	 * transaction and throws an XTmInvalidFinancialCompletion otherwise.
	 * 
	 * @param original_tran
	 *            the original transaction.
	 * @throws Exception
	 *             if this transaction is not a valid financial completion.
	 */
	private void validateFinancialCompletion(Tran original_tran) throws Exception {
		// check that the PAN entry mode of field 22 is not 99
		if (db.pos_entry_mode != null && "99".equals(db.pos_entry_mode.substring(0, 2))) {
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The PAN entry mode (subfield of field 22) of the message is 99 (Same as original transaction).");
		}

		String this_pan = db.pan;
		String orig_pan = original_tran.db.pan;

		// A null PAN on this message passes the check. A PAN that is set must equal the original's
		// PAN, which may itself be null.
		if (this_pan != null && !this_pan.equals(orig_pan)) {
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The PANs of the message and its original transaction differ.");
		}

		// db.tran_type must be non-null because equals is called on it. The type check is skipped
		// for message classes 6 and 4.
		if (!db.tran_type.equals(original_tran.db.tran_type) //
				&& 6 != db.msg_class //
				&& 4 != db.msg_class) { // unless
			// reversal
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The transaction types of the message and its original transaction differ.");
		}

		// The DCC checks are skipped for message class 4. For any other class, either both
		// transactions carry an accepted DCC offer or neither does.
		if ((original_tran.isAcceptedDCCOffer() || isAcceptedDCCOffer())//
				&& 4 != db.msg_class //
				) {
			// If either the original tran or the message contains an accepted
			// DCC offer, then BOTH must contain an accepted DCC offer.
			// Accepted DCC Offers must match in their Provider Routing Ids and
			// Currencies.
			//
			// Both contain accepted offers
			if (original_tran.isAcceptedDCCOffer() && isAcceptedDCCOffer()) {
				// A null currency or routing id on the original skips that match, so only values
				// the original actually holds are enforced.
				if (original_tran.db.currency_code_tran != null
						&& !original_tran.db.currency_code_tran.equals(db.currency_code_tran)) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"The currency code of a linked accepted DCC offer must match the currency code of the original transaction.");
				}

				if (original_tran.mem.dcc_provider_routing_id != null
						&& !original_tran.mem.dcc_provider_routing_id.equals(mem.dcc_provider_routing_id)) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"The DCC Provider Routing ID of a linked accepted DCC offer must match the DCC Provider Routing ID of the original transaction.");
				}
			} else {
				// Only one contains an accepted offer
				// Original does and the transaction does not
				if (original_tran.isAcceptedDCCOffer() && !isAcceptedDCCOffer()) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"A transaction that contained an accepted DCC offer must be financially completed by a transaction that also contains an accepted DCC offer.");
				}

				// Original does not and the transaction does
				if (!original_tran.isAcceptedDCCOffer() && isAcceptedDCCOffer()) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"A transaction that contains an accepted DCC offer cannot financially complete a transaction that did not contain an accepted DCC offer.");
				}
			}
		}
	}

	/**
	 * This method will return true if this transaction is considered to be a
	 * financial completion of the original transaction.
	 * 
	 * @return true if this transaction is considered to be a financial
	 *         completion of the original transaction.
	 */
	public boolean isTranFinancialCompletion() throws Exception {
		Tran original_tran = mem.getOriginalTran();

		/*
		 * No original transaction - not a completion.
		 */
		if (original_tran == null) {
			return false;
		}

		return isTranFinancialCompletion(original_tran);
	}

	/**
	 * This method will return true if this transaction is considered to be a
	 * non-financial / non monetary completion of the original transaction.
	 * 
	 * @return true if this transaction has an original transaction and its PAN
	 *         entry mode is 99.
	 */
	public boolean isTranNonFinancialCompletion() {
		Tran original_tran = mem.getOriginalTran();

		/*
		 * No original transaction - not a completion.
		 */
		if (original_tran == null) {
			return false;
		}

		return ( (db.pos_entry_mode != null) && ("99".equals(db.pos_entry_mode.substring(0, 2))) );
		
	}

	/**
	 * This will return true if the transaction has an original reference / is a linked transaction. 
	 * 
	 * @return true if the transaction has an original reference / is a linked transaction
	 */
	public boolean isLinkedTransaction() {
		/*
		 * The source node supplied an original key
		 */
		if (db.source_node_original_key != null) {
			return true;
		}
		
		/*
		 * The transaction reference holds original references
		 */
        TransactionReference tr = db.getTranReference();
        if (tr != null && tr.getOriginalReferenceCount() > 0) {
        	return true;

        }
		return false;
	}
	
	
    /**
     * Decides from the message classes of this and the original transaction
     * whether this transaction completes the original.
     *
     * @param original_tran the original transaction.
     * @return true if this transaction is a financial completion of the original.
     * @throws Exception
     */
    private boolean isTranFinancialCompletion(Tran original_tran) throws Exception
    {
    	// Message classes 3, 5 and 8 never complete anything. Class 6 completes only a class 6
    	// original that passes isPinOperationReversal. Class 4 completes an original of class 1 or
    	// 2. Class 2 completes a class 1 original only when the transaction types match. Every
    	// other pairing returns false.
    	if (db.msg_class == 3 || 
    			db.msg_class == 5 || 
    			db.msg_class == 8
    			) {
    		return false;
    	} else if (db.msg_class == 6 && original_tran.db.msg_class == 6) { // a PIN operation reversal
    		return isPinOperationReversal(original_tran);
    	} else if ((original_tran.db.msg_class == 1 || original_tran.db.msg_class == 2) && db.msg_class == 4) {
    		return true;
    	} else if (original_tran.db.msg_class == 1 && db.msg_class == 2) {
    		return db.tran_type.equals(original_tran.db.tran_type);
    	} else {
    		return false;
    	}
    }
    
    private boolean isPinOperationReversal(Tran original_tran) {
    	// Only two pairings are accepted. An original of type 92 pairs with 91/3001. An original
    	// of 91/3000 pairs with 91/3002. Any other original type gives false.
    	if ("92".equals(original_tran.db.tran_type)) {
    		return "91".equals(db.tran_type)
    				&& "3001".equals(db.extended_tran_type); 
			
		} else if ("91".equals(original_tran.db.tran_type) 
					&& "3000".equals(original_tran.db.extended_tran_type)) {
			return "91".equals(db.tran_type)
					&& "3002".equals(db.extended_tran_type);
		} else {
			return false;
		}
	}


	/** 
	 * Method to fill in db data from a different tran which already has extraction completed.
	 */
	private void populateFinancialCompletion (Tran original_tran)
	{
		//
		// Where a track 2 has not been extracted, we can populate track 2, expiry date,
		// service restriction code, PAN, authorizing inst and AuthIdRsp 
		// from the original message.
		//
		if (db.track2 == null && original_tran.db.track2 != null)
		{
			//
			// The original's track data was desensitized: adjust the PAN entry mode to match
			//
			db.track2 = original_tran.db.track2;
			if (original_tran.sdh.isDataDesensitized() && db.pos_entry_mode != null)
			{
			    // This slicing needs a PAN entry mode of at least 3 characters, and the rebuilt
			    // value keeps only 3. For example, "901" becomes "021" and "071" becomes "951".
			    String panem = db.pos_entry_mode.substring(0, 2);
			    if ("90".equals(panem) || "91".equals(panem))
			    {
			        panem = "02";
			    }
			    else if ("05".equals(panem) || "07".equals(panem))
			    {
			        panem = "95";
			    }
			    // Only the first character after the PAN entry mode is kept, so anything past
			    // position 3 is dropped.
			    db.pos_entry_mode = panem + db.pos_entry_mode.substring(2,3);
			}
		}
		if (db.pan == null)
		{
			db.pan = original_tran.db.pan;
		}

		if (db.expiry_date == null)
		{
			db.expiry_date = original_tran.db.expiry_date;
		}

		if (db.service_restriction_code == null)
		{
			db.service_restriction_code = original_tran.db.service_restriction_code;
		}

		if (db.authorizing_inst == null)
		{
			db.authorizing_inst = original_tran.db.authorizing_inst;
		}

		if (db.auth_id_rsp == null)
		{
			db.auth_id_rsp = original_tran.db.auth_id_rsp;
		}

		if (db.receiving_inst == null)
		{
			db.receiving_inst = original_tran.db.receiving_inst;
		}
		// copy the original auth reason and type, except for reversal requests (0400/0401)
		// and auth type 6, which keep their own.
		if (db.msg_type != 1024 && db.msg_type != 1025 && !"6".equals(db.getAuthType()))
		{
			// copy over the auth reason and type
			db.auth_reason = original_tran.db.auth_reason;
			db.auth_type = original_tran.db.auth_type;			
		}

		if (db.ret_ref_no == null)
		{
			db.ret_ref_no = original_tran.db.ret_ref_no;
		}

		if (db.account_id_1 == null)
		{
			db.account_id_1 = original_tran.db.account_id_1;
		}

		if (db.account_id_2 == null)
		{
			db.account_id_2 = original_tran.db.account_id_2;
		}

		if (db.card_seq_nr == null)
		{
			db.card_seq_nr = original_tran.db.card_seq_nr;
		}

		if (db.track1 == null)
		{
			db.track1 = original_tran.db.track1;
		}
		
		if (db.extended_tran_type == null)
		{
			db.extended_tran_type = original_tran.db.extended_tran_type;
		}
		
		this.copyCorrelationIdFromOriginal(original_tran);
		
		//
		// Merge the original's risk analysis into this tran's Structured Data Request
		//
		try
		{
			// A failure to read the original's structured data is ignored without any event. Only
			// failures in the merge below are recorded.
			StructuredData orig_struct_data = original_tran.db.getStructuredDataReqInstance();
			try
			{
				TrnRiskAnalysis orig_risk_analysis = null;
				if (orig_struct_data != null)
				{
					orig_risk_analysis = orig_struct_data.getTrnRiskAnalysis();
				}
				
				// Now pick up the risk scores included by the new structured data and merge them into the new
				StructuredData struct_data = this.db.getStructuredDataReqInstance();
				if (struct_data == null)
				{
					struct_data = new StructuredData();
				}

				TrnRiskAnalysis risk_analysis = struct_data.getTrnRiskAnalysis();
				TrnRiskAnalysis new_tran_risk_analysis = null;
				
				// The order matters. The merged analysis starts from the original's recommended
				// disposition, then this tran's own risk model scores are added to it. Either call
				// may leave it null.
				new_tran_risk_analysis = TrnRiskAnalysisFactory.updateLinkedWithOrigRecommendedDisposition(orig_risk_analysis, new_tran_risk_analysis);
				new_tran_risk_analysis = TrnRiskAnalysisFactory.updateWithAdditionalRiskModelScores(risk_analysis, new_tran_risk_analysis);
				if (new_tran_risk_analysis != null)
				{
					struct_data.putTrnRiskAnalysis(new_tran_risk_analysis);
				}
				
				// An empty structured data leaves structured_data_req as it was, rather than
				// replacing it with an empty string.
				if (!struct_data.isEmpty())
				{
					this.db.structured_data_req = struct_data.toMsgString();
				}
			}
			catch (Exception e)
			{
				RetrieveOriginalTrnRiskAnalysisError event = new RetrieveOriginalTrnRiskAnalysisError(new Object[]{Long.valueOf(original_tran.db.tran_nr),Long.valueOf(this.db.tran_nr)});
				event.addContext(new ExceptionContext(e));
				EventRecorder.recordEvent(event);		
				// ok to continue
			}
		}
		catch (Exception e)
		{
			// ok to continue here
		}
		
		copyLinkedOriginalRoutingInfo(original_tran);
		copyTokenStructuredDataFromOriginal(original_tran);
	}
	
	/**
	 * Method to copy the routing information from the original tran.
	 */
	private void copyLinkedOriginalRoutingInfo(Tran original_tran)
	{
		//
		// Note sink node, draft capture flag, totals group, card product and network
		// fields to be used for routing of this transaction.
		//
		if (original_tran.db.sink_node != null)
		{
			//
			// Force the routing to be the same as for the original transaction.
			//
			db.sink_node				= original_tran.db.sink_node;
			db.draft_capture			= original_tran.db.draft_capture;
			// The sink node currency code below is read from this looked-up node, so it must come
			// after the lookup.
			mem.sink_node				= Config.sink_node_mgr.get(db.sink_node);

			// re-calculated from the original's sink node
			db.sink_node_currency_code	= mem.sink_node.getCurrencyCode(this);
			
			db.totals_group				= original_tran.db.totals_group;

			db.card_product				= original_tran.db.card_product;

			db.network_id_actual		= original_tran.db.network_id_actual;
			db.network_id_max			= original_tran.db.network_id_max;
			db.network_id_min			= original_tran.db.network_id_min;

			db.network_program_id_actual = original_tran.db.network_program_id_actual;
			db.network_program_id_max	= original_tran.db.network_program_id_max;
			db.network_program_id_min	= original_tran.db.network_program_id_min;

			db.network_fee_actual		= original_tran.db.network_fee_actual;
			db.network_fee_max			= original_tran.db.network_fee_max;
			db.network_fee_min			= original_tran.db.network_fee_min;
			
			db.credit_debit_conversion	= original_tran.db.credit_debit_conversion;
			db.from_account_type_converted = original_tran.db.from_account_type_converted;
			db.to_account_type_converted = original_tran.db.to_account_type_converted;
			db.card_holder_auth_method_converted = original_tran.db.card_holder_auth_method_converted;
			
			this.copyCorrelationIdFromOriginal(original_tran);
		}
	}

	/**
	 * Method to fill in db data from a different tran which already has extraction completed.
	 */
	private void populateNonFinancialCompletion (Tran original_tran)
	{
		//
		// Take the PAN entry mode from the original message, keeping this message's
		// PIN entry capability
		//
		if (original_tran.db.pos_entry_mode != null)
		{
			// This method requires db.pos_entry_mode to be set with at least 2 characters, in both
			// branches. Everything from position 2 onward is kept. For example, original "051"
			// with this "901" gives "051", and no original gives "001".
			String panem = original_tran.db.pos_entry_mode.substring (0, 2);
			String pinem = db.pos_entry_mode.substring (2);
			db.pos_entry_mode = panem + pinem;
		}
		else
		{
			String pinem = db.pos_entry_mode.substring (2);
			db.pos_entry_mode = "00" + pinem;
		}
			

		// This runs after the PAN entry mode was taken from the original above, so the
		// desensitized adjustment applies to that copied value.
		if (db.track2 == null && original_tran.db.track2 != null)
		{
			//
			// The original's track data was desensitized: adjust the PAN entry mode to match
			//
			db.track2 = original_tran.db.track2;
			if (original_tran.sdh.isDataDesensitized() && db.pos_entry_mode != null)
			{
			    String panem = db.pos_entry_mode.substring(0, 2);
			    if ("90".equals(panem) || "91".equals(panem))
			    {
			        panem = "02";
			    }
			    else if ("05".equals(panem) || "07".equals(panem))
			    {
			        panem = "95";
			    }
			    db.pos_entry_mode = panem + db.pos_entry_mode.substring(2,3);
			}
		}

		if (db.pan == null)
		{
			db.pan = original_tran.db.pan;
		}

		if (db.expiry_date == null)
		{
			db.expiry_date = original_tran.db.expiry_date;
		}

		if (db.service_restriction_code == null)
		{
			db.service_restriction_code = original_tran.db.service_restriction_code;
		}

		if (db.card_seq_nr == null)
		{
			db.card_seq_nr = original_tran.db.card_seq_nr;
		}

		if (db.track1 == null)
		{
			db.track1 = original_tran.db.track1;
		}
		
		this.copyCorrelationIdFromOriginal(original_tran);
		
		this.copyTokenStructuredDataFromOriginal(original_tran);
	}
	
	/**
	 * Method to retrieve the original tran information, if this tran is linked to another tran.
	 */
	protected void retrieveOriginalTranInfo() throws Exception
	{
		if (isLinkedTransaction())
		{
			try
			{
				// retrieve the original transaction with the number of retries specified
				Tran original_tran = null;
				
				// get the number of retry attempts included in the SystemProperties
				int max_attempts = SystemProperties.getTranMgrOriginalTranRetrievalRetryCount();
				// i counts misses. The limit is checked only when the lookup throws
				// XTmTranNotFound, with 10 ms between tries. With max_attempts 3, the fourth miss
				// is rethrown. With 0, the first miss is.
				int i = 0;
				
				// obtain the source node for the original transaction
				String source_node_name = null;
				// Falls back to this tran's own source node when the original node name is unset
				// or is not a configured source node.
				if (null != db.source_node_original_node &&
					null != Config.source_node_mgr.get(db.source_node_original_node))
					source_node_name = db.source_node_original_node;
				else
					source_node_name = db.source_node;
								
				do
				{
					try
					{
						original_tran = mem.initOriginalTran(source_node_name, db.source_node_original_key);
					}
					catch (XTmTranNotFound e)
					{
						if (i >= max_attempts)
							throw e;
					}
										
					if (null != original_tran)
						break;
					else
					{			
						i++;
						Thread.sleep(10);
					}
				}
				while (true);
				
				// This check comes before any field is copied, so a throw here leaves this tran
				// untouched by the original.
				if (original_tran.hasIncompleteExternalProcessing())
				{
					// the original trans has not finished external processing yet, so will
					// throw an exception to allow auth req/resp to be returned and the auth
					// advice to be queued
					if(Iso8583.MsgType.isRequestRequest(msg.getMsgType()))
					{
						throw new XTmRequestOriginalTranExternalProcIncomplete(this, msg, original_tran, original_tran.mem.external_processing_node_name);	
					}
					else
					{
						throw new XTmAdviceOriginalTranExternalProcIncomplete(this, msg, original_tran, original_tran.mem.external_processing_node_name);	
					}
				}
				
				// message class 4: reversal
				if (4 == db.msg_class)
				{
					// Take the processing code from the original message if this tran has none 
					if(db.getProcessingCode() == null)
						db.putProcessingCode(original_tran.db.getProcessingCode());
					
					// Copy the correlation id from the original tran
					this.copyCorrelationIdFromOriginal(original_tran);
				}

				// Validation runs before population, so a rejected completion never receives the
				// original's fields.
				if (isTranFinancialCompletion (original_tran))
				{
					validateFinancialCompletion (original_tran);
					populateFinancialCompletion (original_tran);
				}
				else 
				{

					if (isTranNonFinancialCompletion ())
					{
						populateNonFinancialCompletion (original_tran);
					}
					// copy routing data across from the original tran to administrative messages (class 6)
					// when they are to be routed to the original destination
					if (db.msg_class == 6
						&& (shouldRouteToOriginalDestination()
							|| Config.source_node_mgr.get(db.source_node).routeAdminToOriginalDestination()))
					{
						copyLinkedOriginalRoutingInfo(original_tran);
					}
				}
				//
				// Build the original data elements from the original tran when not yet set,
				// otherwise make sure their message type matches the original tran's.
				//
				if (db.source_node_original_data == null)	
				{
					// Original data elements are built only when the original has both a system
					// trace and a transmission date and time. Otherwise they stay null.
					if (original_tran.db.source_node_sys_trace != null && original_tran.db.gmt_date_time != null)
					{
						OriginalDataElements data = new 
						OriginalDataElements(original_tran.db.msg_type, 
							original_tran.db.source_node_sys_trace, 
							original_tran.db.gmt_date_time, 
							original_tran.db.acquiring_inst, 
							original_tran.db.forwarding_inst);
						db.source_node_original_data = data.toString();						
					}
				}
				else
				{
					// Replace the message type if its class differs from the original's
					String msg_class = Convert.fromLongToString (original_tran.db.msg_class, 2);
					if (!db.source_node_original_data.startsWith (msg_class))
					{
						OriginalDataElements cur_data = new OriginalDataElements (db.source_node_original_data);
						cur_data.putMsgType (Convert.fromIntToMsgType (original_tran.db.msg_type));
						db.source_node_original_data = cur_data.toString();
					}
				}
			}
			catch (XTmTranNotFound e)
			{
				// A miss during retrieval is reported as original-not-found, keeping the lookup
				// exception as the cause.
				throw (XTmOriginalTranNotFound) new XTmOriginalTranNotFound(this).initCause(e);
			}
		}
		else if (   db.pos_entry_mode != null
			 && "99".equals(db.pos_entry_mode.substring(0, 2)))
		{
			// Response code "12": PAN entry mode 99 only has a meaning when there is an original
			// to refer to.
			throw new XTmPanEntryModeInvalid(this, "12", "A PAN entry mode of 99 (Same as original transaction) is not allowed for a transaction that is not linked to an original transaction.");	
		}
		
	}
	
	/**
	 * Does the structured_data_req (if it exists) indicate that the original message destination should be included for routing? 
	 * @return true if the structured data request asks for routing to the original destination
	 */
	private boolean shouldRouteToOriginalDestination()
	{
		if (this.db.structured_data_req == null)
		{
			return false;
		}
		StructuredData structured_data = null;
		
		try 
		{
			// Any parse failure falls through to false, so unreadable structured data never forces
			// original-destination routing.
			structured_data = new StructuredData();
			structured_data.fromMsgString(this.db.structured_data_req);
			return structured_data.shouldRouteAdminToOriginalDestination();
		}
		catch (Exception e)
		{
			// Best effort only: structured data that cannot be read means no.
		}
		
		return false;
	}

	protected void initOriginalTranInfo() throws Exception
	{
		Tran original_tran = mem.getOriginalTran();
		
		if (original_tran == null)
		{
			return;
		}

		//
		// Retrieve sink node echo data from the original transaction
		//
		if (   (db.sink_node != null)
			&& (original_tran.db.sink_node != null)
			&& (db.sink_node.equals (original_tran.db.sink_node)))
		{
			// Echo data is only carried over when this tran goes to the same sink node as the
			// original.
			db.sink_node_echo_data = original_tran.db.sink_node_echo_data;
		}

		initSinkNodeOriginalTranInfo (original_tran);
	}

	/**
	 * Populates the card_verification_result and address_verification_result database fields.
	 */
	protected void initCardAndAddressVerificationResults()
	{
		if (mem.getCVV2() != null  &&  db.card_verification_result == null)
		{
			// "U" is only a default. A result already set is never overwritten.
			db.card_verification_result = "U";
		}
		if (db.address_verification_data != null  &&  db.address_verification_result == null)
		{
			// Same rule for address verification: "U" only when data is present and no result is
			// set yet.
			db.address_verification_result = "U";
		}
	}

	/**
	 * Sets the sink node original data elements from the original tran.
	 * @param original_tran
	 * @exception java.lang.Exception
	 */
	public void initSinkNodeOriginalTranInfo(Tran original_tran) throws Exception
	{
		// Precedence: the advice is referenced when it was sent and no conceptual advice is
		// pending. Otherwise the request is referenced. The advice is the last resort when there
		// is no request trace.
		if (original_tran.db.sink_node_adv_sys_trace != null
			&& !original_tran.isConceptualSinkNodeAdvRequired())
		{
			// Need to reference the adv info if it has been forwarded
			int	msg_type = 
				constructOriginalAdviceMessageTypeForOriginalDataElements(
					original_tran.db.msg_class, 
					original_tran.db.msg_type);
				
				db.sink_node_original_data = constructAdviceOriginalDataElementsString (msg_type, original_tran.db);
		}
		else if (original_tran.db.sink_node_req_sys_trace != null)
		{
			int msg_type;

			// authorization class or draft capture originals reference an 0100 request,
			// financial class originals an 0200 request, all others the original message type
			if (original_tran.db.msg_class != 1 && original_tran.db.draft_capture == 0)
			{
				if (original_tran.db.msg_class == 2)
				{
					msg_type = 512;
				}
				else
				{
					msg_type = original_tran.db.msg_type;
				}
			}
			else
			{
				msg_type = 256;
			}
			
			OriginalDataElements data = new OriginalDataElements (msg_type, 
				original_tran.db.sink_node_req_sys_trace,
				original_tran.db.gmt_date_time,
				original_tran.db.sink_node_acquiring_inst,
				original_tran.db.sink_node_forwarding_inst);
				db.sink_node_original_data = data.toString();
		}
		else if (original_tran.db.sink_node_adv_sys_trace != null)
		{
			int	msg_type = 
				constructOriginalAdviceMessageTypeForOriginalDataElements(
					original_tran.db.msg_class, 
					original_tran.db.msg_type);
				
				db.sink_node_original_data = constructAdviceOriginalDataElementsString (msg_type, original_tran.db);
		}
		else
		{
			db.sink_node_original_data = null;
		}
	}

	/**
	 * Method to construct the original message type to be included in the Original Data Elements
	 * field when referencing the advice sent for the original transaction.  This method determines
	 * the original message type based on the message class of the original transaction.
	 * 
	 * @param original_message_class
	 * @param original_message_type
	 * @return the message type to use in the Original Data Elements
	 */
	private int	constructOriginalAdviceMessageTypeForOriginalDataElements(
		int	original_message_class, 
		int	original_message_type)
	{
		//
		// Authorization class: 0120 advice
		//
		if (original_message_class == 1)
		{
			// 288 is 0x120 (0120) and, below, 544 is 0x220 (0220).
			return 288;
		}
		//
		// Financial class: 0220 advice
		//
		else if (original_message_class == 2)
		{
			return 544;
		}
		//
		// For all other messages set original message type the same as the original 
		// transaction message type. 
		//
		else
		{
			return original_message_type;
		}
	}

	private String constructAdviceOriginalDataElementsString (int msg_type, DatabaseImage orig_tran_db_image) throws XFieldUnableToConstruct
	{
		OriginalDataElements data = 
			new OriginalDataElements (msg_type, orig_tran_db_image.sink_node_adv_sys_trace,
				orig_tran_db_image.gmt_date_time,
				orig_tran_db_image.sink_node_acquiring_inst,
				orig_tran_db_image.sink_node_forwarding_inst);
			
			return data.toString();
	}

	public final void initCardFields() throws Exception
	{
		// Precondition: the acquirer card must be set up, because every check below reads its
		// settings.
		if (mem.acq_card == null)
		{
			throw new XSoftwareFailure ("Tran.initCardFields() should never be called before tran.mem.acq_card is set up!");
		}
		
		String pan_entry_mode = null;
		
		//
		// Check service_restriction_code
		//
		if (mem.pos_entry_mode != null)
		{
			pan_entry_mode = mem.pos_entry_mode.getPanEntryMode();
			// A missing service restriction code only declines non-advice messages whose track 2
			// is unmodified, and only when the card is configured to check it.
			if (    db.service_restriction_code == null
				 && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)
				 &&  PosEntryMode.PanEntryMode.isTrack2Unmodified (pan_entry_mode))
			{
				if (mem.acq_card.shouldCheckServiceRestrictionCode())
				{
					throw new XTmTrack2Invalid (this, "Service Restriction Code", "14");
				}
			}
		}
		
		//
		//Check card and CVV fields
		//
		if (db.track2 == null && db.track1 == null)
		{
			//
			// No track 2 and no track 1: only check that a required card sequence
			// number is present
			//
			if (   db.card_seq_nr == null
				&& mem.acq_card.isCardSequenceNumberRequired())
			{
				throw new XTmCardSequenceNumberNotPresent (this);
			}
			return;
		}
		
		String track2_discretionary_data = null;
		if (mem.track2 != null)
		{
			track2_discretionary_data = mem.track2.getDiscretionaryData();
		}
		//
		// Extract the track 1 discretionary data, if any
		//
		String track1_discretionary_data = null;	
		if (db.track1 != null)
		{
			mem.track1 = mem.acq_card.getTrack1();
			if (mem.track1 != null)
			{
				mem.track1.init (db.track1);
				track1_discretionary_data = mem.track1.getDiscretionaryData();
			}
		}
		
		//
		//Validate and extract current values of Card Seq Nr, CVV and PIN Code
		//
		try
		{
			// For a chip transaction, a card sequence number already present is kept as sent.
			// Otherwise it is derived from the track data.
			if (!this.isIccChipTransaction() || db.card_seq_nr == null)
			{
				db.card_seq_nr = retrieveCardSeqNr (track2_discretionary_data, 
					track1_discretionary_data, 
					pan_entry_mode, 
					db.card_seq_nr, 
					mem.acq_card.isCardSequenceNumberRequired());
			}
			if (    db.card_seq_nr == null
				&& mem.acq_card.isCardSequenceNumberRequired())
			{
				throw new XTmCardSequenceNumberNotPresent (this);
			}
		}
		catch (XTmDeclineTran e)
		{
			// With unmodified track 2 the card sequence number decline always stands, even for
			// advices. Otherwise a missing required number becomes a not-present decline with the
			// cause kept, and any other decline is reversed so processing goes on.
			if (isTrack2Unmodified (pan_entry_mode))
			{
				throw e;
			}
			else if (   (    db.card_seq_nr == null
							&& mem.acq_card.isCardSequenceNumberRequired()))
			{
				XTmCardSequenceNumberNotPresent cnf = new XTmCardSequenceNumberNotPresent (this);
				cnf.initCause (e);
				throw cnf;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
		
		try
		{
			mem.setCVV ( retrieveCardCVV (track2_discretionary_data, 
				track1_discretionary_data, 
				pan_entry_mode,  
				mem.getCVV()));
		}
		catch (XTmDeclineTran e)
		{
			// The CVV is marked unavailable on every failed extraction, whether the decline is
			// rethrown or reversed.
			db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			// Unlike the card sequence number, CVV and PIN declines on unmodified track 2 are
			// reversed for advices.
			if (isTrack2Unmodified (pan_entry_mode) && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)) 
			{
				throw e;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
		
		try
		{
			mem.pin_code = retrieveCardPinCode (track2_discretionary_data, 
				track1_discretionary_data, 
				pan_entry_mode, 
				mem.pin_code);
		}
		catch (XTmDeclineTran e)
		{
			if (isTrack2Unmodified (pan_entry_mode) && !Iso8583Post.MsgType.isRequestAdvice (db.msg_type)) 
			{
				throw e;
			}

			// Reverse the track 2 declines
			e.reverseDecline();
		}
	}

	/**
	 * Method to retrieve the current card sequence number and validate it against the value
	 * extracted from the track data.
	 * 
	 * @param track2_discretionary_data This field is appropriately populated with the discretionary data portion from track2
	 * @param track1_discretionary_data This field is appropriately populated with the discretionary data portion from track1
	 * @param pan_entry_mode	This field represents the pos entry mode field sent in by the source node on the inbound message.
	 * @param current_card_seq_nr The current card sequence number value, if any.
	 * @param is_card_seq_nr_required Whether the card sequence number is required for the given card
	 * @return The derived value of card sequence number to use for the incoming message.
	 * @throws XBelvidor Thrown on failures
	 */
	private String retrieveCardSeqNr (String track2_discretionary_data, String track1_discretionary_data, String pan_entry_mode, String current_card_seq_nr, boolean is_card_seq_nr_required) throws XBelvidor
	{
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Precondition: db.track2 or db.track1 is not null
		if (PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode)
				&& track1_discretionary_data != null && mem.acq_card.getTrack1CardSeqNrOffset() != 0)
		{
			// reconstructed track 2: use track 1
			track1_extracted_field = getCardSeqNr(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		}
		else
		{
			try
			{
				track2_extracted_field = getCardSeqNr(track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			}
			catch( XTmTrack2Invalid e )
			{
				// If card seq nr is not required, or it can be taken from track 1, reverse the decline
				if( !is_card_seq_nr_required || (track1_discretionary_data != null && mem.acq_card.getTrack1CardSeqNrOffset() != 0) )
				{
					e.reverseDecline();
				}
				else
					throw e;
			}

			if (track1_discretionary_data != null)
			{
				// Track 1 data present
				if (track2_extracted_field == null
						|| ! Validator.isValidN(track2_extracted_field))
				{
					// Track 2 data not valid or absent need to use Track 1
					track1_extracted_field = getCardSeqNr(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				}
			}
			else
			{
			    // Unknown whether track 2 data is required.  Using this method to validate 
                // track 2 whether it is required or not will cause a false fault!
				if(track2_extracted_field != null && !Validator.isValidN(track2_extracted_field) )
				{
					throw createTrack2InvalidException("Card Sequence Number", "14");
				}
			}
		}

		// When track 1 produced a value it wins. Otherwise the track 2 value, possibly null, is
		// validated against the current one.
		if (track1_extracted_field == null)
		{
			return getValidatedField (current_card_seq_nr, track2_extracted_field, 
				CardScheme.ECardTrack.Track2, "Card Sequence Number");
		}
		else
		{
			return getValidatedField (current_card_seq_nr, track1_extracted_field, 
				CardScheme.ECardTrack.Track1, "Card Sequence Number");
		}
	}

	/**
	 * Method to retrieve a card CVV and validate it against the value extracted from the track data.
	 * 
	 * @param track2_discretionary_data This field is appropriately populated with the discretionary data portion from track2
	 * @param track1_discretionary_data This field is appropriately populated with the discretionary data portion from track1
	 * @param pan_entry_mode	This field represents the pos entry mode field sent in by the source node on the inbound message.
	 * @param current_cvv The current CVV, if any, specified on the original message.
	 * @return String
	 * @throws XBelvidor
	 */
	private String retrieveCardCVV (String track2_discretionary_data, String track1_discretionary_data,
			String pan_entry_mode, String current_cvv) throws XBelvidor
	{
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Precondition: db.track2 or db.track1 is not null
		if( PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode)
				&& track1_discretionary_data != null && mem.acq_card.getTrack1CVVOffset() != 0)
		{
			// reconstructed track 2: use track 1
			track1_extracted_field = getCvv (track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		}
		else
		{
			try
			{
				track2_extracted_field = getCvv (track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			}
			catch( XTmTrack2Invalid e )
			{
				// If the CVV can be taken from track 1, reverse the decline
				if( track1_discretionary_data != null && mem.acq_card.getTrack1CVVOffset() != 0 )
				{
					e.reverseDecline();
				}
				else
					throw e;
			}

			if (track1_discretionary_data != null)
			{
				// Track 1 data present
				if (track2_extracted_field == null
						|| ! Validator.isValidN(track2_extracted_field))
				{
					// Track 2 data not valid or absent need to use Track 1
					track1_extracted_field = getCvv (track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				}
			}
			else
			{
			    // Unknown whether track 2 data is required.  Using this method to validate 
                // track 2 whether it is required or not will cause a false fault!
				if(track2_extracted_field != null && !Validator.isValidN(track2_extracted_field) )
				{
					throw createTrack2InvalidException("CVV", "14");
				}
			}
		}

		if (track1_extracted_field == null)
		{
			// Records which track the CVV came from, set alongside the chosen value on every
			// return path.
			mem.setCVVOriginatedFromTrack1 (false);
			return getValidatedField (current_cvv, track2_extracted_field, 
				CardScheme.ECardTrack.Track2, "CVV");
		}
		else
		{
			mem.setCVVOriginatedFromTrack1 (true);
			return getValidatedField (current_cvv, track1_extracted_field, 
				CardScheme.ECardTrack.Track1, "CVV");
		}
	}

	/**
	 * Retrieves the pin code from the track 1 or track 2 discretionary data and
	 * validates it against the current pin code.
	 */
	private String retrieveCardPinCode(String track2_discretionary_data, String track1_discretionary_data,
			String pan_entry_mode, String current_pin_code)
			throws XBelvidor {
		String track1_extracted_field = null;
		String track2_extracted_field = null;

		// Track 1 is read first only for reconstructed track 2 data with a non-zero track 1 pin
		// offset. Otherwise track 2 is read without numeric validation, so a non-numeric value can
		// still fall back to track 1 below.
		if (PosEntryMode.PanEntryMode.isTrack2Reconstructed(pan_entry_mode) && track1_discretionary_data != null
				&& mem.acq_card.getTrack1PinCodeOffset() != 0) {
			/**
			 * Check track1 first if track2 is reconstructed
			 */
			track1_extracted_field = getPinCode(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
		} else {
			try {
				track2_extracted_field = getPinCode(track2_discretionary_data, CardScheme.ECardTrack.Track2, false);
			} catch (XTmTrack2Invalid e) {
				// A track 2 failure is withdrawn only when track 1 data and a non-zero track 1 pin
				// offset exist. track2_extracted_field then stays null, so the branch below reads
				// the pin code from track 1 instead.
				if (track1_discretionary_data != null && mem.acq_card.getTrack1PinCodeOffset() != 0) {
					/**
					 * Check track1 if track2 is invalid
					 */
					e.reverseDecline();
				} else {
					/**
					 * Throw exception if there is no track1 to check
					 */
					throw e;
				}
			}

			// When track 1 data exists, a numeric track 2 value wins and track 1 is not read. A
			// null or non-numeric track 2 value is replaced by the validated track 1 value.
			if (track1_discretionary_data != null) {
				/**
				 * If track2 is invalid.
				 */
				if (track2_extracted_field == null || !Validator.isValidN(track2_extracted_field))
					track1_extracted_field = getPinCode(track1_discretionary_data, CardScheme.ECardTrack.Track1, true);
				/**
				 * Validate if track2 is not null. If null don't check.
				 */
			} else if (track2_extracted_field != null && !Validator.isValidN(track2_extracted_field)) {
				// Without track 1 data, a non-numeric track 2 value declines with "14". A null
				// value passes, and the current pin code is kept by getValidatedField.
				throw createTrack2InvalidException("Pin Code", "14");
			}
		}

		/**
		 * Set and validate pin code to the pin offset value for the card
		 * being used (track 1 or 2)
		 */
		if (track1_extracted_field == null)
			return (getValidatedField(current_pin_code,
					track2_extracted_field, CardScheme.ECardTrack.Track2, "Pin Code"));
		else
			return (getValidatedField(current_pin_code,
					track1_extracted_field, CardScheme.ECardTrack.Track1, "Pin Code"));
	}

	/**
	 * Extracts the card sequence number from the discretionary data of the
	 * given track, optionally validating that it is numeric.
	 */
	private String getCardSeqNr(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Same failure and validation handling as getPinCode, for the card sequence number.
		try {
			String extracted_field = mem.acq_card.getCardSeqNr(discretionary_data, track);

			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("Card Sequence Number", "14");
				else
					throw createTrack2InvalidException("Card Sequence Number", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("Card Sequence Number", "14");
			} else {
				throw createTrack2InvalidException("Card Sequence Number", "14");
			}
		}
	}

	/**
	 * Extracts the CVV from the discretionary data of the given track,
	 * optionally validating that it is numeric.
	 */
	private String getCvv(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Same failure and validation handling as getPinCode, for the CVV.
		try {
			String extracted_field = mem.acq_card.getCvv(discretionary_data, track);

			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("CVV", "14");
				else
					throw createTrack2InvalidException("CVV", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("CVV", "14");
			} else {
				throw createTrack2InvalidException("CVV", "14");
			}
		}
	}

	/**
	 * Extracts the pin code from the discretionary data of the given track,
	 * optionally validating that it is numeric.
	 */
	private String getPinCode(String discretionary_data, CardScheme.ECardTrack track, boolean validate)
			throws XTmDeclineTran {
		// Extraction failures become a track-specific decline with response code "14". Without
		// validate, a non-numeric value is returned for the caller to judge.
		try {
			String extracted_field = mem.acq_card.getPinCode(discretionary_data, track);
			if (validate && extracted_field != null && !Validator.isValidN(extracted_field)) {
				if (CardScheme.ECardTrack.Track1.equals(track))
					throw createTrack1InvalidException("Pin Code", "14");
				else
					throw createTrack2InvalidException("Pin Code", "14");
			}
			return extracted_field;
		} catch (XSoftwareFailure xsf) {
			/**
			 * Throw Track1/2 Invalid Decline Exception
			 */
			if (CardScheme.ECardTrack.Track1.equals(track)) {
				throw createTrack1InvalidException("Pin Code", "14");
			} else {
				throw createTrack2InvalidException("Pin Code", "14");
			}
		}
	}

	/**
	 * Compares the two previously extracted values for discretionary data and
	 * returns the valid field value
	 */
	private String getValidatedField(String current_value_field,
			String extracted_field, CardScheme.ECardTrack track, String field_name) throws XTmDeclineTran {
		// A missing extracted value keeps the current one, which may itself be null. A differing
		// non-null current value declines on the track it came from. A null current value accepts
		// the extracted one.
		if (extracted_field == null)
			return current_value_field;
		if (current_value_field != null
				&& !current_value_field.equals(extracted_field)) {
			if (track.equals(CardScheme.ECardTrack.Track1))
				throw createTrack1InvalidException(field_name, "14");
			throw createTrack2InvalidException(field_name, "14");
		}
		return extracted_field;
	}

	/**
	 * Creates a track2 invalid exception.
	 */
	private XTmTrack2Invalid createTrack2InvalidException(String field, String rsp_code) {
		return (new XTmTrack2Invalid(this, field, rsp_code));
	}

	/**
	 * Creates a track1 invalid exception.
	 */
	private XTmTrack1Invalid createTrack1InvalidException(String field, String rsp_code) {
		return (new XTmTrack1Invalid(this, field, rsp_code));
	}

	/**
	 * Gets a pre-formatted status string. The string contains tran information
	 * that is useful for diagnosing recovery problems.
	 * 
	 * @returns The status String.
	 */
	public String getStatus() {
		// Example output:
		// "[tran.db.tran_nr:1234,tran.db.state:5,tran.db.msg_class:1,tran.db.msg_type:512]".
		String s = "";
		s += "[tran.db.tran_nr:" + db.tran_nr;
		s += ",tran.db.state:" + db.state;
		s += ",tran.db.msg_class:" + db.msg_class;
		s += ",tran.db.msg_type:" + db.msg_type;
		s += "]";
		return s;
	}

	/**
	 * Initialises the transmit counter for the request message.
	 */
	public void initTransmitCounterForRequest() {
		mem.retransmit_count = 0;
		// Request limits are used as given. A limit of 0 makes shouldRetransmit false at once.
		mem.retransmit_max = mem.sink_node.getTransmitLimit();
	}

	/**
	 * Initialises the transmit counter for an advice. A store-and-forward
	 * transmit limit of 0 means no limit.
	 */
	public void initTransmitCounterForAdvice() {
		mem.retransmit_count = 0;
		mem.retransmit_max =
				mem.sink_node.getSfwdTransmitLimit();
		// A store-and-forward limit of 0 becomes Integer.MAX_VALUE, so retries then stop only on
		// disconnection.
		if (mem.retransmit_max == 0)
			mem.retransmit_max = Integer.MAX_VALUE;
	}

	/**
	 * Increments the transmit counter.
	 */
	public void incTransmitCounter() {
		mem.retransmit_count++;
	}

	/**
	 * Determines whether or not the transmission of the message should be
	 * retried.
	 * 
	 * @returns Whether or not the transmission of the message should be retried.
	 */
	public boolean shouldRetransmit() {
		// A disconnected sink stops retries whatever the count.
		return mem.sink_node.isConnected() && mem.retransmit_count < mem.retransmit_max;
	}

	/**
	 * Gets the currency conversion date (MMdd) from the current date.
	 */
	protected String getConversionDate() {
		DateTime date_time = new DateTime();
		// The day of 5 March gives "0305".
		return date_time.get("MMdd");
	}

	/**
	 * Is the source node completion required for this tran req
	 */
	public final boolean isSourceNodeCompletionRequiredForTranReq() {
		int cmp_ind = mem.source_node.getCompletionIndicator();
		// Indicator 0 always requires completion. Indicator 1 requires it only for an approved
		// request response, and a null response code means false. Indicator 2 never requires it.
		// Any other value is a software failure.
		switch (cmp_ind) {
		case 0:
			return true;

		case 1:
			String rsp_code = db.rsp_code_req_rsp;
			if (rsp_code == null)
				return false;
			if (Iso8583.RspCode.isApprove(rsp_code))
				return true;
			return false;

		case 2:
			return false;

		default:
			throw new XSoftwareFailure();
		}
	}

	/**
	 * Check with the tran proxy whether this is an ICC chip transaction.
	 */
	public boolean isIccChipTransaction() {
		return getTranProxy().isIccChipTransaction();
	}

	/**
	 * Check POS data code and service restriction code to determine if it was a
	 * chip card transaction that was completed as a magstripe transaction.
	 */
	public boolean isIccFallbackToMagstripeTransaction() {
		String card_data_input_capability;

		// A missing POS data code skips the capability check rather than ruling out fallback.
		// Fallback also requires that the chip was not used.
		if (mem.service_restriction_code != null && mem.service_restriction_code.isChipOnCard()) {
			if (mem.pos_data_code != null) {
				card_data_input_capability = mem.pos_data_code.getCardDataInputCapability();

				/*
				 * Fallback only applies when the card data input capability
				 * is 5, 8, 9 or A.
				 */
				if (card_data_input_capability == null ||
						!card_data_input_capability.equals("5") &&
						!card_data_input_capability.equals("8") &&
						!card_data_input_capability.equals("9") &&
						!card_data_input_capability.equals("A")) {
					return (false);
				}
			}
		} else
			return (false);

		/**
		 * Chip was not used.
		 */
		if (isIccChipTransaction())
			return false;

		/**
		 * Chip card read as magstripe.
		 */
		return (true);
	}

	/**
	 * Check if this tran represents an hotcard update.
	 */
	public boolean isHotcardUpdate() {
		if ("HOTCARDS".equals(db.file_update_name))
			return true;

		if ("90".equals(db.tran_type))
			return true;

		if ("CARD_MANAGEMENT".equals(db.file_update_name)) {
			try {
				StructuredData struc_data = new StructuredData();
				if (db.structured_data_req == null)
					return false;
				// A null request, card or parse failure throws inside this block and is treated as
				// not a hotcard update.
				struc_data.fromMsgString(db.structured_data_req);

				CardManagementUpdateData update_request = struc_data.getCardManagementUpdateDataRequest();
				if (update_request == null)
					return false;

				Request req = update_request.getRequest();
				Card card = req.getCard();
				String hrc = card.getHoldResponseCode();
				return (hrc != null);
			} catch (Exception e) {
				return false;
			}
		}

		return false;
	}

	/** Returns whether a reversal is necessary for the given sink node. */
	public boolean isSinkNodeReversalRequiredForAuthOrTranReq() throws Exception {
		if (mem.sink_node == null)
			return false;

		// A sink with auth capability 2 that is not notified for full auth never gets a reversal.
		if (mem.sink_node.getAuthCapability() == 2 &&
				!mem.sink_node.shouldNotifyForFullAuth())
			return false;
		
        // Reversal reason codes 4020 and 4358 require a reversal.
		if (db.msg_reason_code_rev != null && 
			(db.msg_reason_code_rev.equals("4020") ||
    			db.msg_reason_code_rev.equals("4358")))
			return true;
		
		else if (db.auth_reason != null && db.auth_reason.equals("3") 
                && wasStandinDone())
			return true;
		
		else 
			return false;
	}

	/** Returns whether an advice is necessary for the given sink node. */
	public boolean isSinkNodeAdviceRequiredForAuthOrTranReq() throws Exception {
		if (shouldNodeKnowAboutTransaction(mem.sink_node) &&
				!doesSinkNodeKnowAboutTransaction())
			return true;
		else
			return false;
		
	}

    private boolean shouldNodeKnowAboutTransaction(SinkNode sink_node)
        throws Exception 
    {
        if (sink_node == null)
        	return false;

		if (sink_node.getAuthCapability() == 2 &&
				!sink_node.shouldNotifyForFullAuth())
			return false;
        // Pin failures are checked before the zero-value filter. A zero-value pin failure still
        // reaches a node that asks for pin failures.
        if (isPinFailure() && sink_node.shouldNotifyPinFailure()) {
        	return true;
        }
        
        if (isZeroValueTransaction() && !this.shouldAdviseZeroValues(sink_node)) {
        	// not interested in zero value transactions
            return false;
        }
        
    	return true;
    }

    /**
     * Determines if the transaction was a pin failure.
     * @return true if transaction was a pin failure
     */
    boolean isPinFailure() {
    	// A null request response code is not a pin failure.
    	return "38".equals(db.rsp_code_req_rsp) ||
			"55".equals(db.rsp_code_req_rsp) ||
			"75".equals(db.rsp_code_req_rsp);    	
    }

    boolean isGoodsAndServicesWithCashBack() {
        // Extended type 6600 counts only with type 03, and 6601 only with type 04.
        return ("09".equals(db.tran_type) ||
        	("03".equals(db.tran_type) && "6600".equals(db.extended_tran_type)) ||
        	("04".equals(db.tran_type) && "6601".equals(db.extended_tran_type)));
    }

	private boolean isNodeAdviceRequiredForDeclinedReq(SinkNode sink_node)
			throws Exception {
		// Class 4 messages declined with "25" or "96" are never advised to any node.
		if (db.msg_class == 4 &&
				(db.rsp_code_req_rsp.equals("25") ||
				db.rsp_code_req_rsp.equals("96")))
			return false;
		
    	if (!shouldNodeKnowAboutTransaction(sink_node))
    		return false;

		return true;
	}

    private boolean doesSinkNodeKnowAboutTransaction() {
        if (db.msg_class == 2) {
        	boolean standin_done = wasStandinDone();

        	if (db.draft_capture == 0 && standin_done)
        		return false;
        	
        	boolean draft_capture_sfwd_or_batch_upload =
				db.draft_capture == 1 ||
				db.draft_capture == 3;
        	boolean tran_approved = Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp);
        	if (draft_capture_sfwd_or_batch_upload &&
        			(tran_approved || standin_done))
        		return false;
        	
            return true;
        } else {
        	return !wasStandinDone();
        }
    }

    /** Returns whether an advice is necessary for the given sink node. */
	public boolean isSinkNodeAdviceRequiredForDeclinedReq() throws Exception {
		if (!isNodeAdviceRequiredForDeclinedReq(mem.sink_node))
			return false;
		
		// Draft capture 2 suppresses the declined-request advice, except for class 1 messages.
		return (db.draft_capture != 2 ||
			db.msg_class == 1);
	}

	public boolean isControlNode(String node_name) {
		if (db.notification_trans != null) {
			for (NotificationTran notification_tran: db.notification_trans) {
	        	// node_name must not be null when notification transactions exist.
	        	if (node_name.equals(notification_tran.getControlNodeName()))
	        		return true;
	        }
		}
        return false;
    }
    
	public SinkNode getControlNode()
	{
		// Only a single control node is returned.
		ControlNode control_node = Config. control_node_mgr.get(this);
		if(control_node == null)
			return null;
		return Config.sink_node_mgr.get(control_node.getName());
	}

    public List<SinkNode> getConfiguredControlNodes() {
		List<ControlNode> control_nodes =
				Config.control_node_mgr.getControlNodes(this);
    	// Returns null instead of an empty list when no control nodes are configured. Callers test
    	// for null.
    	if(control_nodes==null || control_nodes.size()==0)return null;
		    	
		ArrayList<SinkNode> control_sinks = new ArrayList<SinkNode>();
		for (ControlNode control_node : control_nodes) {
			control_sinks.add(Config.sink_node_mgr.get(control_node.getName()));
		}
		return control_sinks;
    }
    
	public boolean isControlNodeNotificationRequired() throws Exception {
		// A null list means no node, and every non-null list returned is non-empty, so this test
		// is enough.
		return (getControlNodesToBeNotified() != null);
	}

	public List<SinkNode> getControlNodesToBeNotified() throws Exception {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;

		// Only message classes 1, 2, 3, 4 and 6 can notify control nodes. Class 4 notifies every
		// configured node. Class 3 depends on the sink's acquirer file update setting. Class 6 is
		// skipped for extended type 3040 and otherwise follows the system property.
		if (db.msg_class != 1 &&
			db.msg_class != 2 &&
			db.msg_class != 3 &&
			db.msg_class != 4 &&
            db.msg_class != 6) 
		    return null;
		    
		if (db.msg_class == 3) {
			if (mem.sink_node.shouldNotifyAcquirerFileUpdate())
				return configured_control_nodes;
			else
				return null;
			
		} else if (db.msg_class == 4) {
				return configured_control_nodes;
				
		} else if (db.msg_class == 6) {
			if ("3040".equals(db.extended_tran_type)) {
				return null;
			}

			if (SystemProperties.shouldSendAdminNotifications()) {
				return configured_control_nodes;
			} else {
				return null;
			}

		} else if (db.msg_class == 1 ||
			db.msg_class == 2) {

			// Response "70" on a class 1 or 2 message never notifies control nodes. Other
			// responses are filtered per node.
			if ("70".equals(db.rsp_code_req_rsp))
				return null;

			ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();
			for (SinkNode control_node: configured_control_nodes) {
				if (shouldNodeKnowAboutTransaction(control_node)) {
					nodes_to_be_advised.add(control_node);
				}
			}

			if (nodes_to_be_advised.size() > 0)
				return nodes_to_be_advised;

		}
		
		return null;
	}
	
	public boolean isControlNodeNotificationRequiredForDeclinedReq()
		throws Exception 
	{
		return (getControlNodesToBeNotifiedOfDeclinedReq() != null);
	}

    public List<SinkNode> getControlNodesToBeNotifiedOfDeclinedReq()
        throws Exception 
    {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;
		
		// Class 3 is excluded here, unlike the approved path. Nodes are filtered by the
		// declined-request advice rule.
		if (db.msg_class != 1 &&
			db.msg_class != 2 &&
			db.msg_class != 4 &&
            db.msg_class != 6) 
		    return null;
		
		if ((db.msg_class == 1 ||
			db.msg_class == 2) &&
			"70".equals(db.rsp_code_req_rsp))
			return null;

        if (db.msg_class == 6 &&
            "3040".equals(db.extended_tran_type))
			return null;

		ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();
		for (SinkNode control_node: configured_control_nodes) {
			if (isNodeAdviceRequiredForDeclinedReq(control_node)) {
				nodes_to_be_advised.add(control_node);
			}
		}

		if (nodes_to_be_advised.size() > 0)
			return nodes_to_be_advised;

		return null;
	}
	
	/**
	 * Whether the given reversal transaction requires reversal notifications to control nodes.
	 */
	public boolean isControlNodeReversalNotificationRequired(Tran original_tran) {
		return (getControlNodesToBeNotifiedOfReversal(original_tran) != null);
	}

    private void clearIncrementalAuthIndicator(TranmgrMsg msg) {
        try {
            StructuredData structured_data = msg.getStructuredData();
            if (structured_data == null)
                return;
            // An empty structured data block clears private field 22 instead of writing empty
            // data. Any exception is swallowed, so this never fails the caller.
            if (structured_data.get("IncAuth") != null)
                structured_data.remove("IncAuth");
            if (structured_data.isEmpty())
                msg.clearPrivField(22);
            else
                msg.putStructuredData(structured_data);
        } catch (Exception e) {
            // no-op
        }
    }
    
	public List<SinkNode> getControlNodesToBeNotifiedOfReversal(
			Tran original_tran) {
		List<SinkNode> configured_control_nodes = getConfiguredControlNodes();
		if (configured_control_nodes == null)
			return null;		
		
		// filter out declined authorization transactions
		if (original_tran.db.rsp_code_req_rsp != null &&
			Iso8583.RspCode.isDecline(original_tran.db.rsp_code_req_rsp))
			return null;
			
		ArrayList<SinkNode> nodes_to_be_advised = new ArrayList<SinkNode>();

		boolean is_zero_val_tran = original_tran.isZeroValueTransaction();

		for (SinkNode control_node: configured_control_nodes) {
			// Zero-value originals are filtered per node. The later checks on original data and
			// draft capture drop the whole list, so the result is the same whichever comes first.
			if (is_zero_val_tran && !original_tran.shouldAdviseZeroValues(control_node)) {
				continue;
			}
			nodes_to_be_advised.add(control_node);
		}

		if (nodes_to_be_advised.size() <= 0) {
			return null;
		}
		
		if (db.sink_node_original_data == null)
			return null;
		
		// Originals of type 544 or 545 with draft capture 2 are never reversed to control nodes.
		if ((original_tran.db.msg_type == 544 ||
			original_tran.db.msg_type == 545) &&
			original_tran.db.draft_capture == 2)
			return null;
		
		return nodes_to_be_advised;
	}

    /**
     * Whether control node notifications are indicated.
     */
    public boolean isControlNodeNotificationIndicated() {
        return isControlNodeNotificationsIndicated();
    }

    public boolean isControlNodeNotificationsIndicated() {
		return (db.notification_trans != null &&
			db.notification_trans.size() > 0);
    }

	public boolean hasIncompleteControlNodeNotifications() {
		if (!isControlNodeNotificationsIndicated())
			return false;

		for (NotificationTran notification_tran: db.notification_trans) {
        	if (!State.isFinalState(notification_tran.getState())) {
        		return true;
        	}
        }
        return false;
	}

	// see if the current transaction is suspended while in state 1
	public boolean hasIncompleteExternalProcessing() {
		// A suspension counts as incomplete external processing only in state 1.
		return (db.suspended && db.state == 1);
	}

	public boolean hasUnsentControlNodeNotifications() {
		if (!isControlNodeNotificationsIndicated())
			return false;

		for (NotificationTran notification_tran: db.notification_trans) {
        	// Any notification below state 97 counts as unsent. Incomplete notifications, above,
        	// are judged by final state instead.
        	if (notification_tran.getState() < 97) {
        		return true;
        	}
        }
        return false;
	}

	public boolean shouldSendEarlyControlNodeNotifications() {
		if (mem.control_nodes == null)
			return false;
		for (SinkNode control_node : mem.control_nodes) {
			if (control_node.shouldNotifyEarlyForAdvices())
				return true;
		}
		return false;
	}
	
	public boolean isSinkNodeAdviceIndicated() {
		return (db.sink_node_adv_sys_trace != null);
	}

	public boolean isSinkNodeReversalIndicated() {
		return (db.sink_node_rev_sys_trace != null);
	}

	public boolean isConceptualTimeoutRevIndicated() {
		return db.conceptual_timeout_rev_indicated;
	}

	public boolean hasRevForConceptualTimeoutBeenQueued() {
		return db.rev_queued_for_conceptual_timeout;
	}

    public boolean wasTrack2AbsentWhenRemoved() {
        return db.track2_absent_when_removed;
    }

	public boolean shouldReverseLateOnlineResponses() {
		if (mem.sink_node == null)
			return false;
		
		// if the sink node reverses inflight transactions, the late response
		// is not reversed separately
		if (mem.sink_node.shouldReverseInflightTrans())
			return false;
		return (mem.sink_node.shouldReverseLateOnlineResponses());
	}

	/**
	 * Check whether a sink node advice is indicated even though the
	 * transaction was not inflight at the sink node.
	 */
	public boolean isConceptualSinkNodeAdvRequired() throws Exception {
		// Unlike the reversal and advice checks, a sink with auth capability 2 that is not
		// notified for full auth makes this advice required. mem.sink_node must not be null here.
		if (mem.sink_node.getAuthCapability() == 2 && !mem.sink_node.shouldNotifyForFullAuth())
			return true;
		// With draft capture 2, a class 2 message always needs the advice. A class 4 message needs
		// it only when its original is class 2: an original 512 needs it unless a reversal was
		// already indicated, and an original 544 always does.
		if (db.draft_capture == 2) {
			if (db.msg_class == 2) {
				return true;
			} else if (db.msg_class == 4) {
				Tran original_tran = mem.getOriginalTran();
				if (original_tran != null && original_tran.db.getMsgClass() == 2) {
					int original_tran_msg_type = Iso8583.MsgType.getOriginalMsgType(original_tran.db.getMsgType());
					if (original_tran_msg_type == 512)
						return (!original_tran.isSinkNodeReversalIndicated());
					else if (original_tran_msg_type == 544)
						return true;
				}
			}
		}
		return false;
	}

	/// ----------  Completion
	
	/**
	 * Whether the sink node requires a completion for this tran req.
	 */
	public boolean isSinkNodeCompletionRequiredForTranReq() throws Exception {
		if (mem.sink_node == null)
			return false;
		
		if (mem.sink_node.getAuthCapability() == 2)
			return false;
		
		// Completion is only sent for stand_in 3 without draft capture, and never to a sink with
		// completion indicator 2.
		if (db.stand_in != 3)
			return false;
		
		if (db.draft_capture == 0 &&
			mem.sink_node.getCompletionIndicator() != 2)
			return true;
		
		return false;
	}

	/**
	 * Whether the given transaction requires a reversal to the sink node of the original transaction.
	 */
	public boolean isReversalRequiredForOriginalTran()
			throws Exception {
		Tran original_tran = mem.getOriginalTran();
		// With no original transaction found, a reversal is always required.
		if (original_tran == null)
			return true;

		// Payment failure types "1" and "2" force a reversal when the sink opts in. This check
		// must stay ahead of the decline and zero-value filters, which would otherwise suppress
		// it.
		if (mem.sink_node != null && mem.sink_node.alwaysSendFailureAndDeclineReversalMsgs()) {
			StructuredData structured_data = db.getStructuredDataReqInstance();
			if (structured_data != null) {
				String payment_failure_type = structured_data.getPaymentFailureType();
				if ("1".equals(payment_failure_type) || "2".equals(payment_failure_type))
					return true;				
			}
		}

		// filter out declined authorization transactions
		if (original_tran.db.rsp_code_req_rsp != null &&
				Iso8583.RspCode.isDecline(original_tran.db.rsp_code_req_rsp))
			return false;

		if (original_tran.isZeroValueTransaction() && !original_tran.shouldAdviseZeroValues()) {
			// not interested in zero value transactions
			return false;
		}

		// Acquirer sinks skip the auth capability check. Both kinds of sink need
		// sink_node_original_data.
		if (mem.sink_node.isAcquirer()) {
			if (db.sink_node_original_data == null)
				return false;
		} else {
			if (mem.sink_node.getAuthCapability() == 2 && !mem.sink_node.shouldNotifyForFullAuth())
				return false;
			
			if (db.sink_node_original_data == null)
                return false;
		}

		// Originals of type 544 or 545 with draft capture 2 need no reversal.
		if ((original_tran.db.msg_type == 544 ||
			original_tran.db.msg_type == 545) &&
			original_tran.db.draft_capture == 2)
			return false;

		return true;
	}

    /**
     * Is a transaction a zero-value transaction?
     */
    public boolean isZeroValueTransaction()
    {
        // This is an exact double comparison, so both amounts must be precisely 0.0. A fee of
        // 0.001 makes the transaction non-zero.
        if (db.amount_tran_final == 0.0 && db.fee_tran_net == 0.0)
        {
        	return true;
        }

        if (db.tran_type.equals("04"))
        {
            // Transaction type 04 always counts as zero value
            return true;
        }

        return false;
    }

    /**
     * Determines if transaction is 3D-Secure.
     */
    public boolean is3dSecureTransaction()
    {
        // Both the POS data code and the 3-D Secure data must be present. Then only terminal types
        // 91, 92 and 95 qualify.
        if (mem.pos_data_code != null && mem.secure_3d_data != null)
        {
            String terminal_type = mem.pos_data_code.getTerminalType();
            if (terminal_type.equals("91") || terminal_type.equals("92") || terminal_type.equals("95"))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if transaction is UCAF.
     */
    public boolean isUcafTransaction()
    {
        // The request UCAF data is checked before the response. Either one counts when its first
        // character is something other than '0' or '1'.
        if (db.ucaf_data_req != null)
        {
            char ucaf_indicator = db.ucaf_data_req.charAt(0);
            if ('0' != ucaf_indicator
                && '1' != ucaf_indicator)
            {
                return true;
            }
        }

        if (mem.ucaf_data_rsp != null)
        {
            char ucaf_indicator = mem.ucaf_data_rsp.charAt(0);
            if ('0' != ucaf_indicator
                && '1' != ucaf_indicator)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the completion indicator from the request structured data
     * 
     * @return the completion indicator. Can be null if not supplied in the
     *         structured data.
     */
    public String getCompletionIndicator()
    {
        // Any exception while reading the request structured data is treated the same as the field
        // being absent, and null is returned.
        AuthorizingTranProxy auth_tran_proxy = getAuthorizingTranProxy();
        String completion_indicator = null;
        try
        {
            StructuredData structured_data_req = auth_tran_proxy.getStructuredDataReqInstance();
            if (structured_data_req == null)
            {
                return null;
            }

            completion_indicator = structured_data_req.getCompletionIndicator();
        }
        catch (Exception ex)
        {
            return null;
        }

        return completion_indicator;
    }

    /**
     * Returns true if it is required to route a response message back to an
     * acceptor via AID.
     * 
     * @return true or false
     */
    public boolean isAidRoutingRequired()
    {
        AuthorizingTranProxy auth_tran_proxy = getAuthorizingTranProxy();
        Integer participant_id = auth_tran_proxy.getParticipantId();
        if (participant_id == null)
        {
            // -1 is used for the property lookup when the proxy has no participant id. The
            // system-wide AID routing setting is passed as the default.
            participant_id = -1;
        }

        // When AID routing is disabled, nothing else is examined.
        boolean isAidRoutingDisabled = ParticipantProperties.getAsBoolean(
        		"belvidor.tranmgr.routing.disable_aid_routing",
                SystemProperties.shouldDisableAidRouting(), 
                participant_id);
        if (isAidRoutingDisabled)
        {
            return false;
        }

        // Is it an AID request message?
        String routing_ind = null;
        // Throwable is caught, so any failure to read the routing indicator means no AID routing.
        try
        {
            StructuredData structured_data_req = auth_tran_proxy.getStructuredDataReqInstance();
            if (structured_data_req == null)
            {
                return false;
            }
            routing_ind = structured_data_req.getRoutingIndicator();
        }
        catch (Throwable t)
        {
            return false;
        }

        // Only routing indicators "2" and "3" ask for AID routing. A null indicator gives false.
        boolean aid_routing_indicated = ("2".equalsIgnoreCase(routing_ind) || "3"
                .equalsIgnoreCase(routing_ind));

        // Is it a financial message?
        int msg_class = auth_tran_proxy.getMsgClass();
        boolean financial_msg = false;
        // Only message classes 1 and 2 count as financial. There is no default branch, so every
        // other class stays false.
        switch (msg_class)
        {
            case 1:
            case 2:
                financial_msg = true;
        }

        return (aid_routing_indicated && financial_msg);
    }

    /**
     * Checks if the transaction is of a type for which stand in is allowed.
     * 
     * @return true if allowed. false if not.
     */
    public boolean isStandinAllowedForThisTranType()
    {
        if (db.tran_type != null && TranmgrMsg.TranType.isStandinAllowed(db.tran_type))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get whether or not this is considered a card present or CNP transaction
     * according to the POS data code.
     * 
     * @return Returns whether or not this is a card present transaction.
     */
    public boolean cardPresent()
    {
        if (mem.pos_data_code != null)
        {
            return (mem.pos_data_code.getCardPresent().equals("1"));
        }

        return false;
    }

    public String getCardIssuer()
    {
        return mem.sink_node.getIssuerName();
    }

    // shouldAdviseZeroValues
    // -----------------------------------------------------------------
    // Returns 'true' if zero value authorisation/financial transactions
    // should generate advices to the sink.
    public boolean shouldAdviseZeroValues(SinkNode p_sink_node)
    {
        // Without a sink node there is no one to advise.
        if (p_sink_node == null)
        {
        	return false;
        }

        // Only message classes 1, 2 and 4 can produce zero-value advices.
        if (db.msg_class == 1
                || db.msg_class == 2
                || db.msg_class == 4)
        {
            // The EMV check runs before the tran type checks. A chip transaction whose sink does
            // not map ICC to magstripe is governed only by the EMV setting, whatever its tran
            // type.
            if (isIccChipTransaction() && !p_sink_node.shouldMapIccToMagstripe())
            {
                // EMV transactions
                return p_sink_node.shouldAdviseDeclinedOrZeroValueEMVTrans();
            }

            if (Iso8583Post.TranType.isDebit(db.tran_type)
                    || Iso8583Post.TranType.isCredit(db.tran_type)
                    || Iso8583Post.TranType.isTransfer(db.tran_type)
                    || Iso8583Post.TranType.isPayment(db.tran_type))
            {
                // Magstripe and MSD transactions
                return p_sink_node.shouldAdviseDeclinedOrZeroValueTrans();
            }
            else if (Iso8583Post.TranType.isInquiry(db.tran_type))
            {
                if (!p_sink_node.shouldAdviseInquiryTrans())
                {
                    return false;
                }

                // A null response code is treated as approved, so the inquiry is advised.
                if (db.rsp_code_req_rsp != null
                        && !Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp))
                {
                    return p_sink_node.shouldAdviseDeclinedOrZeroValueTrans();
                }

                return true;
            }
        }
        return false;
    }

    public boolean shouldAdviseZeroValues()
    {
        return shouldAdviseZeroValues(mem.sink_node);
    }

    /**
     * Checks if transaction should be injected or not.
     * 
     * @return true if transaction should be injected. false if not.
     */
    public boolean shouldInjectMessage()
    {
        return (mem.node_to_inject_at != null);
    }

    public String getNodeToInjectAt()
    {
        return mem.node_to_inject_at;
    }

    /**
     * Checks if stand in was done.
     * 
     * @return true if stand in was done. false if not.
     */
    public boolean wasStandinDone()
    {
        return (db.stand_in != 0);
    }

    public boolean wasAdviceSentForTran() throws Exception
    {
        if (mem.sink_node == null)
        {
            return false;
        }

        // Return false if the sink node has auth capability 2 and does not
        // get notifications for full auth.
        if (mem.sink_node.getAuthCapability() == 2
                && !mem.sink_node.shouldNotifyForFullAuth())
        {
            return false;
        }

        if (Iso8583Post.MsgType.isRequestAdvice(db.msg_type))
        {
            if (isZeroValueTransaction() && !shouldAdviseZeroValues())
            {
                return false;
            }

            // Message types 544 and 545 are not advised when draft_capture is 2.
            if ((db.msg_type == 544
                    || db.msg_type == 545)
                    && db.draft_capture == 2)
            {
                return false;
            }

            return true;
        }
        else if (Iso8583Post.MsgType.isRequestRequest(db.msg_type))
        {
            if (wasStandinDone() && Iso8583Post.RspCode.isApprove(db.rsp_code_req_rsp)
                    && db.draft_capture != 2)
            {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * @return true if the transaction was approved by a POST_AUTH RISK_ANALYSIS external agent but is currently declined 
     */
    public boolean wasApprovedTranDeclined()
    {
        ExternalProcessingInfo epi = db.getExternalProcessingInfo();
        if (epi != null) 
        {
            // A null response code never counts as declined.
            if (db.rsp_code_req_rsp != null && Iso8583.RspCode.isDecline(db.rsp_code_req_rsp))
            {
                for (ExternalProcessingTranState ept : epi.getExternalProcessingTransactions())
                {
                    // One matching external processing entry is enough. The processing type is
                    // compared ignoring case.
                    if (ept.getProcessingType().equalsIgnoreCase(SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS.getUniqueName())) {
                        return true;
                    } 
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the most recent in message type.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeIn()
    {
        return mem.trace_msg_type_in;
    }
    
    /**
     * Gets the most recent trace message type source.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeSource()
    {
        return mem.trace_msg_type_source;
    }
    
    /**
     * Gets the most recent trace message type sink.
     * 
     * @return msg_type 
     */
    public int getTraceMsgTypeSink()
    {
        return mem.trace_msg_type_sink;
    }
    
    /**
     * Sets the in message type and associated timestamp (latest one recorded in the memory image).
     * 
     * @param msg_type 
     */
    public void setTraceMsgTypeIn(int msg_type)
    {
        // This uses the current msg. If msg is null, the current time is recorded instead of an
        // unpack time.
        setTraceMsgTypeIn( msg_type, msg );
    }
    
    /**
     * Sets the in message type and associated timestamp (latest one recorded in the memory image).
     * 
     * @param msg_type, incoming_msg 
     */
    public void setTraceMsgTypeIn(int msg_type, TranmgrMsg incoming_msg)
    {
        // Use the current time by default, or the unpack time of the
        // message if one is passed in.
        java.sql.Timestamp now = null;
        // The unpack time is preferred so that the recorded time reflects when the message
        // arrived, not when it was traced.
        if ( incoming_msg == null )
        {
            now = new java.sql.Timestamp( System.currentTimeMillis() );
        }
        else
        {
            now = new java.sql.Timestamp( incoming_msg.getUnpackTime() );
        }

        mem.trace_msg_type_in = msg_type;
        // Request-side slots (0, 2, 4, 6, 8) keep the first arrival, so a repeated message does
        // not move them. Response slots (1, 3, 5, 7, 9, 11) take the latest. Any other slot only
        // updates the trace message type.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            // When setting database timestamps, ensure that previously
            // set timestamps are not overwritten.
            if (db.in_req == null)
            {
                db.in_req = now;
            }
            break;

        case 1:
            db.in_req_rsp = now;
            break;

        case 2:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_adv == null)
            {
                db.in_adv = now;
            }
            break;

        case 3:
            db.in_adv_rsp = now;
            break;

        case 4:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_cmp == null)
            {
                db.in_cmp = now;
            }

            break;

        case 5:
            db.in_cmp_rsp = now;
            break;

        case 6:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_rev == null)
            {
                db.in_rev = now;
            }

            break;

        case 7:
            db.in_rev_rsp = now;
            break;

        case 8:
            // Do not overwrite a timestamp that has already been set.
            if (db.in_recon_adv == null)
            {
                db.in_recon_adv = now;
            }

            break;

        case 9:
            db.in_recon_adv_rsp = now;
            break;

        case 11:
            db.in_notify_adv_rsp = now;
            break;
        }
    }

    public void setTraceMsgTypeControlNodeIn(int msg_type, TranmgrMsg incoming_msg, String control_node_name)
    {
        // Like setTraceMsgTypeIn, but also records the response time on the
        // notification tran if the message is a notification advice response.
        setTraceMsgTypeIn(msg_type, incoming_msg);
        // setTraceMsgTypeIn must run first, because it fills db.in_notify_adv_rsp, which is then
        // copied to the node's notification transaction. A missing notification transaction is a
        // software failure.
        if (Timestamp.getTimestamp(msg_type) == 11)
        {
            NotificationTran notification_tran = getNotificationTran(control_node_name);
            if (notification_tran == null)
            {
                throw new XSoftwareFailure("There is no notification transaction for control node '" 
                        + control_node_name
                        + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
            }
            notification_tran.setInNotifyAdvRspTime(db.in_notify_adv_rsp);
        }
    }

    /**
     * Sets the system trace message type as source and the associated time stamp.
     * @param msg_type 
     */
    public void setTraceMsgTypeSource(int msg_type)
    {
        // Every outbound timestamp is written only once. out_adv and out_recon_adv are shared with
        // setTraceMsgTypeSink, so whichever side writes first wins.
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        mem.trace_msg_type_source = msg_type;
        switch (Timestamp.getTimestamp(msg_type))
        {

        case 1:
            if (db.out_req_rsp == null)
            {
                db.out_req_rsp = now;
            }
            break;

        case 2:
            if (db.out_adv == null)
            {
                db.out_adv = now;
            }
            break;

        case 3:
            if (db.out_adv_rsp == null)
            {
                db.out_adv_rsp = now;
            }
            break;

        case 5:
            if (db.out_cmp_rsp == null)
            {
                db.out_cmp_rsp = now;
            }
            break;

        case 7:
            if (db.out_rev_rsp == null)
            {
                db.out_rev_rsp = now;
            }
            break;

        case 8:
            if (db.out_recon_adv == null)
            {
                db.out_recon_adv = now;
            }
            break;

        case 9:
            if (db.out_recon_adv_rsp == null)
            {
                db.out_recon_adv_rsp = now;
            }
            break;
        }
    }

    /**
     * Sets the system trace message type as sink and the associated time stamp.
     * @param msg_type 
     */
    public void setTraceMsgTypeSink(int msg_type)
    {
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        mem.trace_msg_type_sink = msg_type;
        // Sink slots are also first-write-wins. As a result, a non-null out timestamp later marks
        // that message as already sent once.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            if (db.out_req == null)
            {
                db.out_req = now;
            }
            break;

        case 2:
            if (db.out_adv == null)
            {
                db.out_adv = now;
            }
            break;

        case 3:
            if (db.out_adv_rsp == null)
            {
                db.out_adv_rsp = now;
            }
            break;

        case 4:
            if (db.out_cmp == null)
            {
                db.out_cmp = now;
            }
            break;

        case 6:
            if (db.out_rev == null)
            {
                db.out_rev = now;
            }
            break;

        case 8:
            if (db.out_recon_adv == null)
            {
                db.out_recon_adv = now;
            }
            break;

        case 9:
            if (db.out_recon_adv_rsp == null)
            {
                db.out_recon_adv_rsp = now;
            }
            break;

        case 10:
            if (db.out_notify_adv == null)
            {
                db.out_notify_adv = now;
            }
            break;
        }
    }

    public void setTraceMsgTypeControlNodeSink(int msg_type, String control_node_name)
    {
        setTraceMsgTypeSink(msg_type);
        // db.out_notify_adv keeps the first send of any notification. Each control node's
        // notification transaction receives its own current send time.
        if (Timestamp.getTimestamp(msg_type) == 10)
        {
            NotificationTran notification_tran = getNotificationTran(control_node_name);
            if (notification_tran == null)
            {
                throw new XSoftwareFailure("There is no notification transaction for control node '" 
                        + control_node_name
                        + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
            }

            notification_tran.setOutNotifyAdvTime(new java.sql.Timestamp(System.currentTimeMillis()));
        }
    }

    public void indicateControlNodeNotification()
    {
        Config.control_node_mgr.setControlNode(this);
    }

    public void indicateControlNodeNotifications(List<SinkNode> p_control_nodes)
    {
        // An empty list leaves the transaction untouched and unregistered with the control node
        // manager.
        if (p_control_nodes.size() == 0)
        {
            return;
        }

        mem.control_nodes = p_control_nodes;

        // Create one notification transaction for each control node
        ArrayList<NotificationTran> notification_trans = new ArrayList<NotificationTran>();
        for (SinkNode control_node : mem.control_nodes)
        {
            // Each notification transaction starts in state 0 and is keyed by node name. Any
            // previous list is replaced.
            notification_trans.add(new NotificationTran(control_node.getNodeName(), 0));
        }
        db.notification_trans = notification_trans;

        // Registration happens only after the notification transactions exist, because lookups by
        // node name depend on them.
        Config.control_node_mgr.setControlNode(this);
        return;
    }

    /**
     * This is used to indicate that we are still waiting for a response to a sink advice.
     * @throws Exception 
     */
    public void indicateSinkNodeAdvice() throws Exception
    {
        mem.sink_node.setAdvSysTrace(this);
    }

    /**
     * This is used to indicate that we are still waiting for a response to a sink reversal.
     * @throws Exception 
     */
    public void indicateSinkNodeReversal() throws Exception
    {
        mem.sink_node.setRevSysTrace(this);
    }

    public void indicateConceptualTimeoutReversal()
    {
        db.conceptual_timeout_rev_indicated = true;
    }

    public void setRevQueuedForConceptualTimeout()
    {
        db.rev_queued_for_conceptual_timeout = true;
    }

    public void setTrack2AbsentWhenRemoved()
    {
        db.track2_absent_when_removed = true;
    }

    public void sendControlNodeNotifications() throws Exception
    {
        if (mem.control_nodes == null)
        {
            throw new XSoftwareFailure("This method may only be called if this transaction has control node "
                    + "notifications associated with it.");
        }

        for (SinkNode control_node : mem.control_nodes)
        {
            NotificationTran notification_tran = getNotificationTran(control_node.getNodeName());
            // A state below 97 means the notification has not been queued yet. Setting 97 before
            // appending makes repeated calls queue each node at most once.
            if (notification_tran.getState() < 97)
            {
                notification_tran.setState(97);
                control_node.getStoreAndForwardQueue().append(this);
            }
        }
    }

    //
    // Method that sends early control node notifications (for those control
    // nodes that are configured for early notifications).
    //
    public void sendEarlyControlNodeNotifications() throws Exception
    {
        if (mem.control_nodes == null)
        {
            throw new XSoftwareFailure("This method may only be called if this transaction has control node "
                    + "notifications associated with it.");
        }

        for (SinkNode control_node : mem.control_nodes)
        {
            // Skip all control nodes that are configured not to get early
            // notifications
            if (!control_node.shouldNotifyEarlyForAdvices())
            {
                continue;
            }

            NotificationTran notification_tran = getNotificationTran(control_node.getNodeName());
            if (notification_tran.getState() < 97)
            {
                notification_tran.setState(97);
                control_node.getStoreAndForwardQueue().append(this);
            }
        }
    }

    protected void sendControlNodeNotification() throws Exception
    {
        mem.control_node.getStoreAndForwardQueue().append(this);
    }

    public NotificationTran getNotificationTran(String control_node_name)
    {
        if (db.notification_trans == null)
        {
            return null;
        }

        for (NotificationTran notification_tran : db.notification_trans)
        {
            // Returns the first notification transaction whose control node name matches.
            if (control_node_name.equals(notification_tran.getControlNodeName()))
            {
                return notification_tran;
            }
        }

        return null;
    }

    //
    // This method is used to check if the state of the transaction should
    // be changed to a final state. This method must only be called when
    // this transaction has control node notifications associated
    // with it.
    //
    public void completeTranIfControlNodeNotificationsComplete()
    {
        if (db.notification_trans == null)
        {
            throw new XSoftwareFailure("This method may only be called if the transaction "
                    + "has control node notifications associated with it.");
        }

        // A transaction that is already final is left as it is.
        if (State.isFinalState(db.state))
        {
            return;
        }

        // Below 97, this is only allowed when at least one control node takes early notifications.
        if (db.state < 97 && shouldSendEarlyControlNodeNotifications() == false)
        {
            throw new XSoftwareFailure("This method may not be called if the transaction is in a "
                + "state less than 97 and early notifications are not turned on on at least "
                + "one of the control nodes.");
        }

        // States other than 97, including early-notification states below 97, return without
        // completing.
        if (db.state != 97)
        {
            return;
        }

        // Every notification transaction must be in a final state before the transaction can
        // become final.
        boolean notification_trans_completed = true;
        for (NotificationTran notification_tran : db.notification_trans)
        {
            if (!State.isFinalState(notification_tran.getState()))
            {
                notification_trans_completed = false;
                break;
            }
        }
            
        if ( notification_trans_completed )
        {
            // The final state is 99, unless draft_capture is 2. In that case it becomes 98 for
            // class 2 or 3, for class 4 whose original transaction is class 2, or for class 6
            // types 1568 and 1569 when online PDC admin advices are off.
            int final_tran_state = 99;
            if (db.draft_capture == 2)
            {
                if (db.msg_class == 2)
                {
                    final_tran_state = 98;
                }
                else if (db.msg_class == 3)
                {
                    final_tran_state = 98;
                }
                else if (db.msg_class == 4)
                {
                    Tran original_tran = mem.getOriginalTran();
                    if (original_tran != null
                            && original_tran.db.msg_class == 2)
                    {
                        final_tran_state = 98;
                    }
                }
                else if (db.msg_class == 6
                        && (db.msg_type == 1568 || db.msg_type == 1569))
                {
                    if (!SystemProperties.getTranMgrOnlinePdcAdminAdvices())
                    {
                        final_tran_state = 98;
                    }
                }
            }

            db.state = final_tran_state;

        }
    } // end of "completeTranIfControlNodeNotificationsComplete"

    public java.sql.Timestamp getReceiveTimestamp(int msg_type)
    {
        java.sql.Timestamp timestamp = null;
        // Slot 10 has no receive timestamp and yields null, as does any unlisted slot.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            timestamp = db.in_req;
            break;

        case 1:
            timestamp = db.in_req_rsp;
            break;

        case 2:
            timestamp = db.in_adv;
            break;

        case 3:
            timestamp = db.in_adv_rsp;
            break;

        case 4:
            timestamp = db.in_cmp;
            break;

        case 5:
            timestamp = db.in_cmp_rsp;
            break;

        case 6:
            timestamp = db.in_rev;
            break;

        case 7:
            timestamp = db.in_rev_rsp;
            break;

        case 8:
            timestamp = db.in_recon_adv;
            break;

        case 9:
            timestamp = db.in_recon_adv_rsp;
            break;

        case 11:
            timestamp = db.in_notify_adv_rsp;

        }
        return timestamp;
    }

    public java.sql.Timestamp getSentTimestamp(int msg_type)
    {
        java.sql.Timestamp timestamp = null;
        // Per-node notification send times are kept on each NotificationTran, so slot 10 cannot be
        // answered here and is reported as a failure.
        switch (Timestamp.getTimestamp(msg_type))
        {
        case 0:
            timestamp = db.out_req;
            break;

        case 1:
            timestamp = db.out_req_rsp;
            break;

        case 2:
            timestamp = db.out_adv;
            break;

        case 3:
            timestamp = db.out_adv_rsp;
            break;

        case 4:
            timestamp = db.out_cmp;
            break;

        case 5:
            timestamp = db.out_cmp_rsp;
            break;

        case 6:
            timestamp = db.out_rev;
            break;

        case 7:
            timestamp = db.out_rev_rsp;
            break;

        case 8:
            timestamp = db.out_recon_adv;
            break;

        case 9:
            timestamp = db.out_recon_adv_rsp;
            break;

        case 10:
            // getSentTimeStamp not supported for control node notifications
            throw new XSoftwareFailure("Assertion Failure: Tran.getSentTimeStamp() not supported for notification messages. "
                    + "This information should be retrieved from the NotificationTran for transaction number: " + db.tran_nr);
            
        }
        return timestamp;
    }

    public boolean isFirstAdviceDeliveryAttempt()
    {
        boolean is_first_attempt = false;
        // This is valid only in states 3 to 6 and 97. Because sent timestamps are written once, a
        // null timestamp for the matching advice kind means it has never been sent.
        switch (db.state)
        {
        case 3:
            is_first_attempt = (db.out_cmp == null);
            break;

        case 4:
            is_first_attempt = (db.out_rev == null);
            break;

        case 5:
            is_first_attempt = (db.out_adv == null);
            break;

        case 6:
            is_first_attempt = (db.out_recon_adv == null);
            break;

        case 97:
            is_first_attempt = (db.out_notify_adv == null);
            break;

        default:
            throw new XTmTranStateInvalid(this, "isFirstAdviceDeliveryAttempt");
        }

        return is_first_attempt;
    }

    //
    // This method is intended to be called if this transaction has
    // advice-like control node notifications (e.g. away or trouble).
    //
    public boolean isFirstControlNodeNotificationDeliveryAttempt(String control_node_name)
    {
        NotificationTran notification_tran = getNotificationTran(control_node_name);
        if (notification_tran != null)
        {
            boolean is_resubmitted_notification = (notification_tran.getResubmitTime() != null);

            // This is allowed in state 97, for a resubmitted notification, or when any control
            // node takes early notifications.
            if (db.state != 97 && 
                is_resubmitted_notification == false && 
                shouldSendEarlyControlNodeNotifications() == false)
            {
                throw new XSoftwareFailure("This method may only be called if the transaction is in "
                    + "state 97 or if early notifications are turned on on at least one of the "
                    + "control nodes" + " or if this is the delivery attempt of a resubmitted notification.");
            }

            // The first attempt is judged by the notification's own send time, not the
            // transaction's.
            return (notification_tran.getOutNotifyAdvTime() == null);
        }
        throw new XSoftwareFailure("There is no notification transaction for control node '" 
                + control_node_name 
                + "' that is associated with the transaction with tran_nr " + db.tran_nr + ".");
    }

    public void incInFlightCounter()
    {
        mem.in_flight_counter++;
    }

    public void decInFlightCounter()
    {
        // The counter never goes below 0. An unmatched decrement is a software failure.
        if (mem.in_flight_counter <= 0)
        {
            throw new XSoftwareFailure("Assertion Failure: Tran.decInFlightCounter(): "
                    + "Attempt to decrement in-flight count below 0 for transaction number: " + db.tran_nr);
        }
        mem.in_flight_counter--;
    }

    public void resetInFlightCounter()
    {
        mem.in_flight_counter = 0;
    }

    public boolean isInFlight()
    {
        boolean out_timestamp_setup = false;

        switch (db.state)
        {
            // An unknown state records an event and then falls through to the next case, returning
            // false.
            default:
                EventRecorder.recordEvent(new XTmTranStateInvalid(this, "isInFlight"));
            case 0:
            case 100:
            case 101:
                return false;

            // In state 1 the transaction is in flight once the request has gone out to the sink.
            case 1:
                return db.out_req != null;

            case 2:
                return false;

            case 3:
                out_timestamp_setup = (db.out_cmp != null);
                break;

            case 4:
                out_timestamp_setup = (db.out_rev != null);
                break;

            case 5:
                out_timestamp_setup = (db.out_adv != null);
                break;

            case 6:
                out_timestamp_setup = (db.out_recon_adv != null);
                break;

            case 97:
                return (mem.in_flight_counter > 0);

            case 98:
            case 99:
                return (mem.in_flight_counter > 0);
            }

        // In states 3 to 6, the transaction is in flight if the advice was sent at least once or
        // messages are still outstanding.
        if (out_timestamp_setup)
        {
            return true;
        }
        if (mem.in_flight_counter > 0)
        {
            return true;
        }
        return false;
    }

    StoreAndForwardQueue getControlNodeStoreAndForwardQueue(String control_node_name)
    {
        if (mem.control_nodes != null)
        {
            for (SinkNode control_node : mem.control_nodes)
            {
                if (control_node_name.equals(control_node.getNodeName()))
                {
                    return control_node.getStoreAndForwardQueue();
                }
            }
        }
        // The control node is not one of this transaction's control nodes
        throw new XSoftwareFailure("The control node '" + control_node_name 
                + "' is not associated with the transaction with tran_nr " + db.tran_nr + ".");
    }
    
    /**
     * The result is in milliseconds and is 0 if either timestamp is missing. For example, in_req
     * at 1000 ms and out_req_rsp at 1250 ms gives 250.
     */
    public long getSourceRequestResponseTime() {
    	if (db.in_req != null && db.out_req_rsp != null) {
            long rcv_time = db.in_req.getTime();
            long rsp_time = db.out_req_rsp.getTime();
            return (rsp_time - rcv_time);
    	}
        return 0;
    }
    
    public long getSourceAdviceResponseTime() {
    	if (db.in_adv != null && db.out_adv_rsp != null) {
            long rcv_time = db.in_adv.getTime();
            long rsp_time = db.out_adv_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }

    public long getSourceReversalResponseTime() {
    	if (db.in_rev != null && db.out_rev_rsp != null) {
            long rcv_time = db.in_rev.getTime();
            long rsp_time = db.out_rev_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }

    public long getSourceReconAdviceResponseTime() {
    	if (db.in_recon_adv != null && db.out_recon_adv_rsp != null) {
            long rcv_time = db.in_recon_adv.getTime();
            long rsp_time = db.out_recon_adv_rsp.getTime();
            return rsp_time - rcv_time;
    	}
        return 0;
    }    

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received request for this tran. 
     */
    public long getSinkRequestResponseTime()
    {
        // Returns 0 unless both the outgoing request and its response are recorded, so 0 also
        // covers "not yet answered". The result is not clamped: a send at 1000 ms and a receive at
        // 1250 ms gives 250, and a response stamped earlier than the send gives a negative value.
        if (db.out_req != null && db.in_req_rsp != null)
        {
            long snd_time = db.out_req.getTime();
            long rcv_time = db.in_req_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received advice for this tran. 
     */
    public long getSinkAdviceResponseTime()
    {
        // Same rule as the request timing. A missing advice or advice response yields 0.
        if (db.out_adv != null && db.in_adv_rsp != null)
        {
            long snd_time = db.out_adv.getTime();
            long rcv_time = db.in_adv_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received reversal for this tran. 
     */
    public long getSinkReversalResponseTime()
    {
        // Same rule as the request timing. A missing reversal or reversal response yields 0.
        if (db.out_rev != null && db.in_rev_rsp != null)
        {
            long snd_time = db.out_rev.getTime();
            long rcv_time = db.in_rev_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Get the snd/rcv time difference in milliseconds for the most recently  sent and received recon advice for this tran. 
     */
    public long getSinkReconAdviceResponseTime()
    {
        // Same rule as the request timing. A missing recon advice or its response yields 0.
        if (db.out_recon_adv != null && db.in_recon_adv_rsp != null)
        {
            long snd_time = db.out_recon_adv.getTime();
            long rcv_time = db.in_recon_adv_rsp.getTime();
            return rcv_time - snd_time;
        }
        return 0;
    }

    /**
     * Determines whether an Incremental Authorization message chain is indicated  by the Structured Data DE or not.
     */
    public boolean isIncAuthChainIndicated()
    {
        // An absent Structured Data field and one that fails to parse both read as "not
        // indicated". Any exception is absorbed, so callers never see a parse error from here.
        if (db.structured_data_req == null)
        {
            return false;
        }
        StructuredData structured_data = null;
        try
        {
            structured_data = new StructuredData();
            structured_data.fromMsgString(db.structured_data_req);
            return structured_data.isIncrementalAuthMessage();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Determines whether a Replacement Authorization message chain is indicated  by the Structured Data DE or not.
     */
    public boolean isReplacementAuthIndicated()
    {
        // Same handling as the incremental check: null or unparseable Structured Data gives false.
        if (db.structured_data_req == null)
        {
            return false;
        }
        StructuredData structured_data = null;
        try
        {
            structured_data = new StructuredData();
            structured_data.fromMsgString(db.structured_data_req);
            return structured_data.isReplacementAuth();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Fills the PAN, expiry date and service restriction code from track 2 where they are not yet set.
     */
    public void initOtherDbFields() throws Exception
    {
        // Only fields still null are filled, so values taken from their own data elements always
        // win over track 2. A track 2 that cannot be parsed throws to the caller.
        if (db.track2 != null)
        {
            Track2 track2 = new Track2(db.track2);
            if (db.pan == null)
            {
                db.pan = track2.getPan();
            }
            if (db.expiry_date == null)
            {
                db.expiry_date = track2.getExpiryDate();
            }
            if (db.service_restriction_code == null)
            {
                db.service_restriction_code = track2.getServiceRestrictionCode();
            }
        }
    }

    /**
     *  Reject the transaction if it contains inconsistent data, that could  pose a security risk.
     *  <ul>
     * <li>Check that the PAN in field 35 (track2) matches the PAN from field 2.
     * <li>Check that the expiry date in the track2 field also matches the value in DE 14.
     * <li>Check that the service code in the track2 field also matches the value in DE 40.
     * </ul>
     */
    public void validateTrack2() throws Exception
    {
        Integer participant_id = mem.participant_id;
        if (participant_id == null)
        {
            participant_id = -1;
        }

        if (db.track2 != null)
        {
            Track2 track2 = new Track2(db.track2);
            // Cross-validation runs only when a sink node is known and that node does not disable
            // it; with no sink node every track 2 consistency check is skipped, even when track 2
            // is present.
            if (mem.sink_node != null && !mem.sink_node.disableTrack2CrossValidation())
            {
                try
                {
                    // Checks run in a fixed order: PAN, then expiry date, then service restriction
                    // code. A mismatch surfaces here as XSoftwareFailure and is rethrown as a
                    // typed exception, so the first mismatch stops the remaining checks.
                    checkFieldEqualsIfSet(db.pan, track2.getPan());
                }
                catch (XSoftwareFailure e)
                {
                    throw new XTmInconsistentPanData(this, db.pan, track2);
                }
                try
                {
                    checkFieldEqualsIfSet(db.expiry_date, track2.getExpiryDate());
                }
                catch (XSoftwareFailure e)
                {
                    // The rejection records the field name, both field numbers (14 and 35) and
                    // both values, so the log shows which side disagreed.
                    throw new XTmInconsistentMessageFields(this,
                                                           "Expiry Date",
                                                           String.valueOf(14),
                                                           db.expiry_date,
                                                           String.valueOf(35),
                                                           track2.getExpiryDate(),
                                                           "30");
                }
                try
                {
                    checkFieldEqualsIfSet(db.service_restriction_code, track2.getServiceRestrictionCode());
                }
                catch (XSoftwareFailure e)
                {
                    throw new XTmInconsistentMessageFields(this,
                                                           "Service Restriction Code",
                                                           String.valueOf(40),
                                                           db.service_restriction_code,
                                                           String.valueOf(35),
                                                           track2.getServiceRestrictionCode(),
                                                           "30");
                }
            }
        }
    }

    /**
     * Prints (to stdout) this transfer object, in no particular order. 
     */
    public void print()
    {
        System.out.println("\n");
        System.out.println("============================================================");
        System.out.println("============================================================");
        System.out.println("tran.db.state = " + db.state);
        System.out.println("tran.db.msg_class = " + db.msg_class);
        System.out.println("tran.db.msg_type = " + db.msg_type);
        System.out.println("tran.db.draft_capture = " + db.draft_capture);
        System.out.println("tran.db.stand_in = " + db.stand_in);
        System.out.println("tran.db.source_node = " + db.source_node);
        System.out.println("tran.db.source_node_key = " + db.source_node_key);
        System.out.println("tran.db.source_node_settlement_entity = " + db.source_node_settlement_entity);
        System.out.println("tran.db.source_node_sys_trace = " + db.source_node_sys_trace);
        System.out.println("tran.db.source_node_amount_requested = " + db.source_node_amount_requested);
        System.out.println("tran.db.source_node_amount_approved = " + db.source_node_amount_approved);
        System.out.println("tran.db.source_node_amount_final = " + db.source_node_amount_final);
        System.out.println("tran.db.source_node_cash_requested = " + db.source_node_cash_requested);
        System.out.println("tran.db.source_node_cash_approved = " + db.source_node_cash_approved);
        System.out.println("tran.db.source_node_cash_final = " + db.source_node_cash_final);
        System.out.println("tran.db.source_node_fee_original = " + db.source_node_fee_original);
        System.out.println("tran.db.source_node_fee_net = " + db.source_node_fee_net);
        System.out.println("tran.db.source_node_fee_proc = " + db.source_node_fee_proc);
        System.out.println("tran.db.source_node_currency_code = " + db.source_node_currency_code);
        System.out.println("tran.db.source_node_conversion_rate = " + db.source_node_conversion_rate);
        System.out.println("tran.db.source_node_date_conversion = " + db.source_node_date_conversion);
        System.out.println("tran.db.source_node_retention_data = " + db.source_node_retention_data);
        System.out.println("tran.db.source_node_original_data = " + db.source_node_original_data);
        System.out.println("tran.db.source_node_echo_data = " + db.source_node_echo_data);
        System.out.println("tran.db.source_node_additional_data = " + db.source_node_additional_data);
        System.out.println("tran.db.sink_node = " + db.sink_node);
        System.out.println("tran.db.sink_node_settlement_entity = " + db.sink_node_settlement_entity);
        System.out.println("tran.db.sink_node_req_sys_trace = " + db.sink_node_req_sys_trace);
        System.out.println("tran.db.sink_node_rev_sys_trace = " + db.sink_node_rev_sys_trace);
        System.out.println("tran.db.sink_node_adv_sys_trace = " + db.sink_node_adv_sys_trace);
        System.out.println("tran.db.sink_node_amount_requested = " + db.sink_node_amount_requested);
        System.out.println("tran.db.sink_node_amount_approved = " + db.sink_node_amount_approved);
        System.out.println("tran.db.sink_node_amount_final = " + db.sink_node_amount_final);
        System.out.println("tran.db.sink_node_cash_requested = " + db.sink_node_cash_requested);
        System.out.println("tran.db.sink_node_cash_approved = " + db.sink_node_cash_approved);
        System.out.println("tran.db.sink_node_cash_final = " + db.sink_node_cash_final);
        System.out.println("tran.db.sink_node_fee_original = " + db.sink_node_fee_original);
        System.out.println("tran.db.sink_node_fee_net = " + db.sink_node_fee_net);
        System.out.println("tran.db.sink_node_fee_proc = " + db.sink_node_fee_proc);
        System.out.println("tran.db.sink_node_currency_code = " + db.sink_node_currency_code);
        System.out.println("tran.db.sink_node_conversion_rate = " + db.sink_node_conversion_rate);
        System.out.println("tran.db.sink_node_date_conversion = " + db.sink_node_date_conversion);
        System.out.println("tran.db.sink_node_retention_data = " + db.sink_node_retention_data);
        System.out.println("tran.db.sink_node_original_data = " + db.sink_node_original_data);
        System.out.println("tran.db.sink_node_echo_data = " + db.sink_node_echo_data);
        // A null list prints as "null" on one line. An empty list prints a single blank line,
        // because the buffer stays empty.
        if (db.notification_trans == null)
        {
            System.out.println("tran.db.notification_trans = " + db.notification_trans);
        }
        else
        {
            // All entries are gathered first and written in one println, indexed from 0 in list
            // order.
            StringBuffer notification_trans_buf = new StringBuffer();
            int notification_idx = 0;
            for (NotificationTran notification_tran : db.notification_trans)
            {
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getControlNodeName() = ")
                                        .append(notification_tran.getControlNodeName())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getState()() = ")
                                        .append(notification_tran.getState())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getOutNotifyAdvTime()() = ")
                                        .append(notification_tran.getOutNotifyAdvTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getInNotifyAdvRspTime()() = ")
                                        .append(notification_tran.getInNotifyAdvRspTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortState()() = ")
                                        .append(notification_tran.getAbortState())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortTime()() = ")
                                        .append(notification_tran.getAbortTime())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortReason()() = ")
                                        .append(notification_tran.getAbortReason())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortRspCode()() = ")
                                        .append(notification_tran.getAbortRspCode())
                                        .append("\n");
                notification_trans_buf.append("tran.db.notification_trans[")
                                        .append(notification_idx)
                                        .append("].getAbortExtendedRspCode()() = ")
                                        .append(notification_tran.getAbortExtendedRspCode())
                                        .append("\n");
                notification_idx++;
            }
            System.out.println(notification_trans_buf);
        }
        System.out.println("tran.db.control_node = " + db.control_node);
        System.out.println("tran.db.totals_group = " + db.totals_group);
        System.out.println("tran.db.card_product = " + db.card_product);
        System.out.println("tran.db.pan = " + db.pan);
        System.out.println("tran.db.tran_type = " + db.tran_type);
        System.out.println("tran.db.from_account = " + db.from_account);
        System.out.println("tran.db.to_account = " + db.to_account);
        System.out.println("tran.db.amount_tran_requested = " + db.amount_tran_requested);
        System.out.println("tran.db.amount_tran_approved = " + db.amount_tran_approved);
        System.out.println("tran.db.amount_tran_final = " + db.amount_tran_final);
        System.out.println("tran.db.amount_cash_requested = " + db.amount_cash_requested);
        System.out.println("tran.db.amount_cash_approved = " + db.amount_cash_approved);
        System.out.println("tran.db.amount_cash_final = " + db.amount_cash_final);
        System.out.println("tran.db.gmt_date_time = " + db.gmt_date_time);
        System.out.println("tran.db.time_local = " + db.time_local);
        System.out.println("tran.db.date_local = " + db.date_local);
        System.out.println("tran.db.expiry_date = " + db.expiry_date);
        System.out.println("tran.db.merchant_type = " + db.merchant_type);
        System.out.println("tran.db.pos_entry_mode = " + db.pos_entry_mode);
        System.out.println("tran.db.pos_condition_code = " + db.pos_condition_code);
        System.out.println("tran.db.pos_data_code = " + db.pos_data_code);
        System.out.println("tran.db.pos_pin_capture_code = " + db.pos_pin_capture_code);
        System.out.println("tran.db.auth_id_rsp_length = " + db.auth_id_rsp_length);
        System.out.println("tran.db.fee_tran_original = " + db.fee_tran_original);
        System.out.println("tran.db.fee_tran_net = " + db.fee_tran_net);
        System.out.println("tran.db.fee_tran_proc = " + db.fee_tran_proc);
        System.out.println("tran.db.acquiring_inst = " + db.acquiring_inst);
        System.out.println("tran.db.forwarding_inst = " + db.forwarding_inst);
        System.out.println("tran.db.track2 = " + db.track2);
        System.out.println("tran.db.ret_ref_no = " + db.ret_ref_no);
        System.out.println("tran.db.auth_id_rsp = " + db.auth_id_rsp);
        System.out.println("tran.db.rsp_code_req_rsp = " + db.rsp_code_req_rsp);
        System.out.println("tran.db.rsp_code_rev = " + db.rsp_code_rev);
        System.out.println("tran.db.service_restriction_code = " + db.service_restriction_code);
        System.out.println("tran.db.card_acceptor_term_id = " + db.card_acceptor_term_id);
        System.out.println("tran.db.card_acceptor_id_code = " + db.card_acceptor_id_code);
        System.out.println("tran.db.card_acceptor_name_loc = " + db.card_acceptor_name_loc);
        System.out.println("tran.db.additional_rsp_data = " + db.additional_rsp_data);
        System.out.println("tran.db.currency_code_tran = " + db.currency_code_tran);
        System.out.println("tran.db.auth_life_cycle = " + db.auth_life_cycle);
        System.out.println("tran.db.authorizing_inst = " + db.authorizing_inst);
        System.out.println("tran.db.extended_payment_code = " + db.extended_payment_code);
        System.out.println("tran.db.payee = " + db.payee);
        System.out.println("tran.db.receiving_inst = " + db.receiving_inst);
        System.out.println("tran.db.account_id_1 = " + db.account_id_1);
        System.out.println("tran.db.account_id_2 = " + db.account_id_2);
        System.out.println("tran.db.pos_data = " + db.pos_data);
        System.out.println("tran.db.auth_reason = " + db.auth_reason);
        System.out.println("tran.db.auth_type = " + db.auth_type);
        System.out.println("tran.db.service_station_data = " + db.service_station_data);
        System.out.println("tran.db.check_data = " + db.check_data);
        System.out.println("tran.db.msg_reason_code_req_in = " + db.msg_reason_code_req_in);
        System.out.println("tran.db.msg_reason_code_req_out = " + db.msg_reason_code_req_out);
        System.out.println("tran.db.msg_reason_code_rev = " + db.msg_reason_code_rev);
        System.out.println("tran.db.msg_reason_code_adv = " + db.msg_reason_code_adv);
        System.out.println("tran.db.terminal_owner = " + db.terminal_owner);
        System.out.println("tran.db.pos_geographic_data = " + db.pos_geographic_data);
        System.out.println("tran.db.sponsor_bank = " + db.sponsor_bank);
        System.out.println("tran.db.address_verification_data = " + db.address_verification_data);
        // The label reads payee_bank_account but the value printed is db.bank_details; search
        // output by this label.
        System.out.println("tran.db.payee_bank_account = " + db.bank_details);
        System.out.println("tran.db.card_seq_nr = " + db.card_seq_nr);
        System.out.println("tran.mem.trace_msg_type_in = " + mem.trace_msg_type_in);
        System.out.println("tran.mem.trace_msg_type_source = " + mem.trace_msg_type_source);
        System.out.println("tran.mem.trace_msg_type_sink = " + mem.trace_msg_type_sink);
        System.out.println("tran.db.in_req = " + db.in_req);
        System.out.println("tran.db.in_req_rsp = " + db.in_req_rsp);
        System.out.println("tran.db.in_cmp = " + db.in_cmp);
        System.out.println("tran.db.in_cmp_rsp = " + db.in_cmp_rsp);
        System.out.println("tran.db.in_adv = " + db.in_adv);
        System.out.println("tran.db.in_adv_rsp = " + db.in_adv_rsp);
        System.out.println("tran.db.in_rev = " + db.in_rev);
        System.out.println("tran.db.in_rev_rsp = " + db.in_rev_rsp);
        System.out.println("tran.db.in_recon_adv = " + db.in_recon_adv);
        System.out.println("tran.db.in_recon_adv_rsp = " + db.in_recon_adv_rsp);
        System.out.println("tran.db.in_activ_adv = " + db.in_activ_adv);
        System.out.println("tran.db.in_activ_adv_rsp = " + db.in_activ_adv_rsp);
        System.out.println("tran.db.in_notify_adv_rsp = " + db.in_notify_adv_rsp);
        System.out.println("tran.db.out_req = " + db.out_req);
        System.out.println("tran.db.out_req_rsp = " + db.out_req_rsp);
        System.out.println("tran.db.out_cmp = " + db.out_cmp);
        System.out.println("tran.db.out_cmp_rsp = " + db.out_cmp_rsp);
        System.out.println("tran.db.out_adv = " + db.out_adv);
        System.out.println("tran.db.out_adv_rsp = " + db.out_adv_rsp);
        System.out.println("tran.db.out_rev = " + db.out_rev);
        System.out.println("tran.db.out_rev_rsp = " + db.out_rev_rsp);
        System.out.println("tran.db.out_recon_adv = " + db.out_recon_adv);
        System.out.println("tran.db.out_recon_adv_rsp = " + db.out_recon_adv_rsp);
        System.out.println("tran.db.out_activ_adv = " + db.out_activ_adv);
        System.out.println("tran.db.out_activ_adv_rsp = " + db.out_activ_adv_rsp);
        System.out.println("tran.db.out_notify_adv = " + db.out_notify_adv);
        System.out.println("============================================================");
        System.out.println("============================================================");
    }

    private void setTrack1Adv(TranmgrMsg msg) throws XBelvidor
    {
        // Field 45 is written only when the sensitive data handler permits storing track 1;
        // otherwise the message is left unchanged.
        if (sdh.shouldTrack1BeStored())
        {
            msg.putField(45, db.track1);
        }
    }

    private void setTrack2Adv(TranmgrMsg msg) throws XBelvidor
    {
        // Field 35 is chosen in order of preference: the original track 2 when it may be stored,
        // otherwise a reconstituted track 2 without the masked data, otherwise nothing, and the
        // message keeps whatever field 35 it already had.
        if (sdh.shouldOriginalTrack2BeStored())
        {
            msg.putField(35, db.track2);
        }
        else if (SystemProperties.allowTrack2ReconstitutionWhenNotReceived() || !db.track2_absent_when_removed)
        {
            msg.putField(35, sdh.reconstituteTrack2WithoutMaskedData());
        }
    }

    /**
     * Whether this transaction has been marked as inserted into the database.
     */
    public boolean hasBeenInserted()
    {
        return in_db;
    }
    
    public void markAsInserted()
    {
        in_db = true;
    }
    
    public void markAsNotInserted()
    {
        in_db = false;
    }

    /**
     * Sets the various (source/sink) final amount and fee fields to zero. Also  zeros the impact amounts.
     */
    public void zeroFinalAmountsAndNetFees()
    {
        // Requested, approved, original and processing fee fields are not touched. Only final
        // amounts, net fees and, through zeroImpactAmounts, the impact amounts go to zero.
        db.amount_tran_final = 0;
        db.amount_cash_final = 0;
        db.fee_tran_net = 0;

        db.source_node_amount_final = 0;
        db.source_node_cash_final = 0;
        db.source_node_fee_net = 0;

        db.sink_node_amount_final = 0;
        db.sink_node_cash_final = 0;
        db.sink_node_fee_net = 0;

        zeroImpactAmounts();
    }

    /**
     * Zeros the approved amounts for a transaction.
     */
    public void zeroApprovedAmounts()
    {
        // Only approved amounts change here. Final and impact amounts keep their values.
        db.amount_tran_approved = 0;
        db.amount_cash_approved = 0;
        db.source_node_amount_approved = 0;
        db.source_node_cash_approved = 0;
        db.sink_node_amount_approved = 0;
        db.sink_node_cash_approved = 0;
    }

    /**
     * Zeros the amount_tran_impact, source_node_amount_impact and sink_node_amount_impact fields.
     */
    public void zeroImpactAmounts()
    {
        db.amount_tran_impact = 0;
        db.source_node_amount_impact = 0;
        db.sink_node_amount_impact = 0;
    }

    /**
     * Should the transaction be appended to the database previous transaction chain. External processing
     * transactions are not appended.
     */
    boolean shouldAppendToDbNextPrevTranChain()
    {
        if (isExternalProcessingTran())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private void setSinkNodeOriginalTranInfo(Iso8583Post msg, boolean refers_to_itself)
            throws XBelvidor
    {
        // When the message refers to this transaction itself, field 90 and PFI 11 and 26 are
        // always set. Otherwise they are set only when an original switch key exists.
        if (refers_to_itself)
        {
            //
            // For message class 1 or 2 with a reversal system trace, build the original data
            // elements from the reversal trace; otherwise use the stored original data.
            //
            if ((msg.getMsgClass() == 1 || msg.getMsgClass() == 2) &&
                db.sink_node_rev_sys_trace != null)
            {
                // For message class 1 or 2 the original data elements are rebuilt from the
                // reversal system trace, and the original message type recorded is always 1056,
                // whatever the type of msg.
                OriginalDataElements orig_elems = new OriginalDataElements(1056, //
                    db.sink_node_rev_sys_trace, //
                    db.gmt_date_time, //
                    db.sink_node_acquiring_inst, //
                    db.sink_node_forwarding_inst);
                msg.putOriginalDataElements(orig_elems);    
            }
            else
            {
                msg.putField(90, db.sink_node_original_data);
            }
            //
            // For resubmitted messages, the original transaction number is substituted
            // into PFI 11 instead of the sink node switch key.
            //
            if ((msg.getMsgType() == 1056 ||
                 msg.getMsgType() == 1057) && 
                    db.resubmit_adv_original_tran_nr != null)
            {
                // A resubmit original transaction number that is not numeric makes Long.parseLong
                // throw NumberFormatException, which is not caught here. When an original server
                // id is known, the key becomes "<server id>:<converted number>".
                String original_key = convertLongToString(Long.parseLong(db.resubmit_adv_original_tran_nr), 10);
                if (mem.orig_tran_server_id != null)
                {
                    original_key = mem.orig_tran_server_id + ":" + original_key;
                }
                //
                // Set PFI 11 to the original_key.
                //
                msg.putPrivField(11, original_key);
            }
            else
            {
                msg.putPrivField(11, getSinkNodeSwitchKey());
            }
            // PFI 26 names the original transaction's sink node when an original transaction is
            // linked, and this transaction's sink node otherwise.
            msg.putPrivField(26, getSinkNodeOriginalNode());
        }
        else
        {
            // A null original switch key means no original is referenced, so fields 90, PFI 11 and
            // PFI 26 are all left untouched.
            String original_switch_key = getSinkNodeOriginalSwitchKey();
            if (null != original_switch_key)
            {
                msg.putField(90, db.sink_node_original_data);
                msg.putPrivField(11, original_switch_key);
                msg.putPrivField(26, getSinkNodeOriginalNode());
            }
        }
    }

    private String getSinkNodeOriginalNode()
    {
        // Falls back to this transaction's own sink node when no original transaction is linked in
        // memory.
        Tran original_tran = mem.getOriginalTran();
        if (original_tran != null)
        {
            return original_tran.db.sink_node;
        }
        else
        {
            return db.sink_node;
        }
    }
    /**
     * Sets PFI 46 to the original card acceptor terminal id when it differs from the sink node's value.
     */
    private void setOriginalCardAcceptorTerminalId(Iso8583Post msg)
            throws XBelvidor
    {
        // A null terminal id sets nothing. When the sink node value is null and the terminal id is
        // set, equals is false and PFI 46 is written.
        if (db.card_acceptor_term_id != null && !db.card_acceptor_term_id.equals(db.sink_node_card_acceptor_term_id))
        {
            msg.putPrivField(46, db.card_acceptor_term_id);
        }
    }

    /**
     * Sets PFI 47 to the original card acceptor id code when it differs from the sink node's value.
     */
    private void setOriginalCardAcceptorIdCode(Iso8583Post msg) throws XBelvidor
    {
        // A null card acceptor id code sets nothing. When the sink node value is null and the code
        // is set, PFI 47 is written.
        if (db.card_acceptor_id_code != null && !db.card_acceptor_id_code.equals(db.sink_node_card_acceptor_id))
        {
            msg.putPrivField(47, db.card_acceptor_id_code);
        }
    }

	/**
	 * Records the in-memory state of a Tran so that it can later be restored with <tt>applyMemento</tt>.
	 * <p>
	 * Holds a subset of the tran's state. The cache field refers to the same map object as the
	 * tran's memory image, not a copy.
	 */
	static class TranMemento
	{
		private long tran_nr = -1;
		private AAuthorizer authorizer = null;
		private TranmgrMsg msg = null;
		private int type_of_local_auth_attempted = -1;
		private int type_of_offline_auth_performed = -1;
		private Map<String, Object> volatile_cache = null;

		/**
		 * Holds references, not copies, so later changes inside the same volatile_cache map or msg
		 * object also show up in the memento.
		 */
		private TranMemento(Tran tran)
		{
			tran_nr = tran.db.tran_nr;
			authorizer = tran.mem.authorizer;
			msg = tran.msg;
			type_of_local_auth_attempted = tran.mem.type_of_local_auth_attempted;
			type_of_offline_auth_performed = tran.mem.type_of_offline_auth_performed;
			volatile_cache = tran.mem.volatile_cache;
		}
	}

	/**
	 * Puts the extended or sink node card acceptor terminal id, card acceptor id and acquiring institution
	 * into private fields 55, 56 and 57 of the given message.
	 */
	private void setSinkMappedFieldsInRsp(TranmgrMsg msg) throws XBelvidor
	{
		// An extended terminal id always wins. Otherwise the sink node's id is sent only when this
		// transaction has its own id and it differs from the sink's, so field 55 is left unset
		// when they match.
		if (db.extended_card_acceptor_term_id == null) {
			if (db.card_acceptor_term_id != null && !db.card_acceptor_term_id.equals(db.sink_node_card_acceptor_term_id))
				msg.putPrivField(55, db.sink_node_card_acceptor_term_id);
		}
		else
			msg.putPrivField(55, db.extended_card_acceptor_term_id);

		if (db.extended_card_acceptor_id == null) {
			if (db.card_acceptor_id_code != null && !db.card_acceptor_id_code.equals(db.sink_node_card_acceptor_id))
				msg.putPrivField(56, db.sink_node_card_acceptor_id);
		}
		else
			msg.putPrivField(56, db.extended_card_acceptor_id);

		// There is no extended value here; the sink acquiring institution is sent whenever it is
		// set and differs from the transaction's own.
		if (db.sink_node_acquiring_inst != null && !db.sink_node_acquiring_inst.equals(db.acquiring_inst))
			msg.putPrivField(57, db.sink_node_acquiring_inst);
	}



	TranMemento constructMemento()
	{
		return new TranMemento(this);
	}

	/**
	 * Restores the authorizer, message, auth types and volatile cache; tran_nr is captured by the
	 * memento but not written back here.
	 */
	void applyMemento(TranMemento tran_memento)
	{
		msg = tran_memento.msg;
		mem.authorizer = tran_memento.authorizer;
		mem.type_of_local_auth_attempted = tran_memento.type_of_local_auth_attempted;
		mem.type_of_offline_auth_performed = tran_memento.type_of_offline_auth_performed;
		mem.volatile_cache = tran_memento.volatile_cache;
	}

	/**
	 * Determines if the Tran should store host balances.
	 * 
	 * @return True if the host balances should be stored, false otherwise
	 */
	public boolean shouldStoreHostBalances()
	{
		// The setting is system-wide, so the answer is the same for every transaction.
		return SystemProperties.shouldStoreHostBalances();
	}

	/**
	 * Sets host balances for the transaction
	 * 
	 * @param additional_amounts - current host balance
	 * @throws XFieldUnableToConstruct
	 */
	public void setHostBalances(AdditionalAmounts additional_amounts) throws XFieldUnableToConstruct
	{
		// Null leaves both stored balances unchanged.
		if (additional_amounts == null)
			return;

		// Amount type "02" feeds amount_available and "01" feeds ledger_balance; a type absent
		// from the list leaves the earlier stored value in place.
		AdditionalAmount additional_amount = additional_amounts.searchAdditionalAmount(null, "02", null);

		if (additional_amount != null)
			db.amount_available = Double.valueOf(additional_amount.getAmount());

		additional_amount = additional_amounts.searchAdditionalAmount(null, "01", null);

		if (additional_amount != null)
			db.ledger_balance = Double.valueOf(additional_amount.getAmount());
	}

	public boolean isAcceptedDCCOffer()
	{
		// Accepted only when all three parts of the status code are "Y".
		return DCC_STATUS_CODE_OFFER_ACCEPTED.equals(db.getDCCStatusCode());
	}

	/**
	 * Sets the completion state of the transaction.
	 */
	public void setCompletionState(int completion_state)
	{
		db.completion_state = completion_state;
	}
	public int getCompletionState()
	{
		return db.completion_state;
	}

	/**
	 * Copies the correlation ID of an original transaction to this transaction if this transaction has no
	 * correlation ID of its own.
	 */
	private void copyCorrelationIdFromOriginal(Tran original_tran)
	{
		// An existing correlation ID is kept; if the original has none, this transaction stays
		// without one.
		if (db.getCorrelationId() == null)
			db.putCorrelationId(original_tran.db.getCorrelationId());
	}

	private void copyTokenStructuredDataFromOriginal(Tran original_tran)
	{
		try {
			StructuredData orig_struct_data = original_tran.db.getStructuredDataReqInstance();

			if (orig_struct_data == null)
				return;

			StructuredData struct_data = db.getStructuredDataReqInstance();
			if (struct_data == null)
				struct_data = new StructuredData();

			boolean struct_data_updated = false;
			// A key is copied only when the original has it and this transaction does not, so
			// values already on this transaction are never overwritten.
			if (orig_struct_data.get("Belvidor:Token:Card") != null && struct_data.get("Belvidor:Token:Card") == null) {
				struct_data.copyStructuredDataKey(orig_struct_data, "Belvidor:Token:Card");
				struct_data_updated = true;
			}

			if (orig_struct_data.get("Belvidor:Token:Transaction") != null && struct_data.get("Belvidor:Token:Transaction") == null) {
				struct_data.copyStructuredDataKey(orig_struct_data, "Belvidor:Token:Transaction");
				struct_data_updated = true;
			}

			// structured_data_req is rewritten only if a key was copied, so an untouched request
			// keeps its stored string.
			if (struct_data_updated)
				db.structured_data_req = struct_data.toMsgString();
		}
		catch (Exception e) {
			// Any failure is recorded as an event with both transaction numbers and then
			// swallowed; the caller carries on without the token data.
			RetrieveOriginalTranTokenDataError event = new RetrieveOriginalTranTokenDataError(new Object []{ Long.valueOf(original_tran.db.tran_nr),
					Long.valueOf(db.tran_nr) });
			event.addContext(new ExceptionContext(e));
			EventRecorder.recordEvent(event);
		}
	}

	/**
	 * Reasons for which a transaction can be aborted.
	 */
	public static class AbortReason
	{
		public static final int UNKNOWN = -1;
		public static final int COULD_NOT_ALLOC_RESOURCES = 0;
		public static final int SFWD_RSP_ERROR = 1;
		public static final int ABORTED_BY_OPERATOR = 2;
		public static final int AGED_AND_INCOMPLETE = 3;
		public static final int SFWD_UNDELIVERABLE = 4;
		public static final int ADV_DECLINED_BY_TM = 5;
		public static final int SFWD_UNDELIVERABLE_NO_REV = 6;
		public static final int MAIN_TRAN_ABORTED = 7;
		public static final int ORPHANED_TRAN_ABORTED = 8;
		public static final int SFWD_UNDELIVER_NO_REV_DECL = 9;

		AbortReason()
		{
		}

		/**
		 * Gets the description of the abort reason
		 * 
		 * @param abort_reason
		 * @return Description of the abort reason
		 */
		public static String getDescription(int abort_reason)
		{
			// Result is the number, a dash and the text, e.g. 3 gives "3-Aged and incomplete";
			// unlisted codes give "<Undefined>" after the dash.
			String desc = abort_reason + "-";

			switch (abort_reason) {
				case UNKNOWN:
					return desc + "Unknown";

				case COULD_NOT_ALLOC_RESOURCES:
					return desc + "Error allocating resources";

				case SFWD_RSP_ERROR:
					return desc + "Advice declined by Sink";

				case ABORTED_BY_OPERATOR:
					return desc + "Advice aborted by operator";

				case AGED_AND_INCOMPLETE:
					return desc + "Aged and incomplete";

				case SFWD_UNDELIVERABLE:
					return desc + "Sink did not respond";

				case ADV_DECLINED_BY_TM:
					return desc + "Advice declined by Transaction Manager";

				case SFWD_UNDELIVERABLE_NO_REV:
					return desc + "Sink did not respond and no reversal sent";

				case MAIN_TRAN_ABORTED:
					return desc + "Tran that control node notification is associated" + "with was aborted";

				case ORPHANED_TRAN_ABORTED:
					return desc + "Orphaned transaction aborted";

				default:
					return desc + "<Undefined>";
			}
		}
	}

	/**
	 * Stand-in types.
	 * 
	 * <pre>
	 * Options:
	 * _0_NONE
	 * _1_ONLINE
	 * _2_OFFLINE
	 * _3_TIMEOUT
	 * </pre>
	 */
	public static class StandIn
	{
		public static final int _0_NONE = 0;
		public static final int _1_ONLINE = 1;
		public static final int _2_OFFLINE = 2;
		public static final int _3_TIMEOUT = 3;

		StandIn()
		{
		}
	}

	/**
	 * Indexes of the transaction's timestamps.
	 * 
	 * <pre>
	 * 0 - request
	 * 1 - request response
	 * 2 - advice
	 * 3 - advice response
	 * 4 - completion
	 * 5 - completion response
	 * 6 - reversal
	 * 7 - reversal response
	 * 8 - reconciliation advice
	 * 9 - reconciliation advice response
	 * 10 - notification advice
	 * 11 - notification advice response
	 * </pre>
	 */
	public static class Timestamp
	{
		public static final int _00_REQ = 0;
		public static final int _01_REQ_RSP = 1;
		public static final int _02_ADV = 2;
		public static final int _03_ADV_RSP = 3;
		public static final int _04_CMP = 4;
		public static final int _05_CMP_RSP = 5;
		public static final int _06_REV = 6;
		public static final int _07_REV_RSP = 7;
		public static final int _08_RECON_ADV = 8;
		public static final int _09_RECON_ADV_RSP = 9;
		public static final int _10_NOTIFY_ADV = 10;
		public static final int _11_NOTIFY_ADV_RSP = 11;

		Timestamp()
		{
		}

		/**
		 * Maps a message type to the index of its timestamp.
		 * 
		 * @param msg_type
		 * @return timestamp index
		 */
		public static int getTimestamp(int msg_type)
		{
			// Any message type not listed throws XSoftwareFailure rather than falling back to an
			// index.
			switch (msg_type) {
				case 256:
				case 257:
				case 512:
				case 513:
				case 768:
				case 769:
				case 1024:
				case 1025:
				case 1280:
				case 1281:
				case 1282:
				case 1283:
				case 1536:
				case 1537:
				case 2048:
				case 2049: {
					return Timestamp._00_REQ;
				}

				case 272:
				case 528:
				case 784:
				case 1040:
				case 1296:
				case 1298:
				case 1552:
				case 2064: {
					return Timestamp._01_REQ_RSP;
				}

				case 288:
				case 289:
				case 544:
				case 545:
				case 800:
				case 801:
				case 802:
				case 803:
				case 1568:
				case 1569: {
					return Timestamp._02_ADV;
				}

				case 304:
				case 560:
				case 816:
				case 818:
				case 1584: {
					return Timestamp._03_ADV_RSP;
				}

				case 514:
				case 515: {
					return Timestamp._04_CMP;
				}

				case 530: {
					return Timestamp._05_CMP_RSP;
				}

				case 1056:
				case 1057: {
					return Timestamp._06_REV;
				}

				case 1072: {
					return Timestamp._07_REV_RSP;
				}

				case 1312:
				case 1313:
				case 1314:
				case 1315: {
					return Timestamp._08_RECON_ADV;
				}

				case 1328:
				case 1330: {
					return Timestamp._09_RECON_ADV_RSP;
				}

				case 37152:
				case 37153:
				case 37408:
				case 37409:
				case 37664:
				case 37665:
				case 37920:
				case 37921:
				case 38432:
				case 38433: {
					return Timestamp._10_NOTIFY_ADV;
				}

				case 37168:
				case 37424:
				case 37680:
				case 37936:
				case 38448: {
					return Timestamp._11_NOTIFY_ADV_RSP;
				}

				default:
					throw new XSoftwareFailure("Unexpected message type: " + Convert.fromIntToMsgType(msg_type));
			}
		}
	}

	/**
	 * In-memory image of the transaction's database record.
	 */
	final class DatabaseImage extends TranProxyImpl
	{
		/**
		 * Network management information code.
		 */
		String network_mng_info_code = null;

		String desensitized_track1 = null;
		String desensitized_track2 = null;

		/**
		 * @see belvidor.realtime.sdk.extract.TranProxyImpl#reconstituteTrack1(java.lang.String)
		 */
		@Override
		protected String reconstituteTrack1(String desensitized_track1)
		{
			// Overriding a protected method here makes it callable from other classes in this
			// package.
			return super.reconstituteTrack1(desensitized_track1);
		}

		/**
		 * @see belvidor.realtime.sdk.extract.TranProxyImpl#reconstituteTrack2(java.lang.String)
		 */
		@Override
		protected String reconstituteTrack2(String desensitized_track2)
		{
			return super.reconstituteTrack2(desensitized_track2);
		}

		/**
		 * Updates the Processing Code received from the sink node
		 * 
		 * @param processing_code The Processing Code received from the sink
		 * @throws Exception
		 */
		public void updateProcessingCodeReceivedInResponse(String processing_code) throws Exception
		{
			// A null processing code leaves both accounts as they are, and a null account within
			// it keeps the stored one, so the sink can change an account but never clear it.
			if (processing_code != null) {
				ProcessingCode processing = new ProcessingCode(processing_code);
				String new_from_account = processing.getFromAccount();
				String new_to_account = processing.getToAccount();

				// update the accounts with those returned from the sink node
				if (new_from_account != null && !new_from_account.equals(from_account))
					from_account = new_from_account;

				if (new_to_account != null && !new_to_account.equals(to_account))
					to_account = new_to_account;
			}
		}

		/**
		 * Applies the AuthProfile received from the sink. A missing AuthProfile, or one starting with "A" or "B",
		 * sets the default auth reason and auth type instead.
		 * 
		 * @param auth_profile The AuthProfile received from the sink.
		 * @throws Exception
		 */
		public void updateAuthProfileReceivedInResponse(String auth_profile) throws Exception
		{
			// With no profile, or one starting with "A" or "B", the profile itself is not stored;
			// only auth reason and auth type are set to "1".
			if (auth_profile == null) {
				putAuthReason("1");
				putAuthType("1");
			}

			else if (auth_profile.startsWith("A") || auth_profile.startsWith("B")) {
				putAuthReason("1");
				putAuthType("1");
			}

			else
				putAuthProfile(auth_profile);
		}

		/**
		 * Returns the hold response code: "43" if the message reason code is 1802 or 3001, otherwise "41".
		 * 
		 * @return String response code
		 */
		public String getHoldResponseCode()
		{
			// Tran.this.db is the enclosing transaction's image, which is this same object when
			// called on the db field.
			String msg_reason_code = null;

			// The incoming request's reason code wins over the advice's even when both are set;
			// with neither set the answer is "41".
			if (Tran.this.db.msg_reason_code_req_in != null)
				msg_reason_code = Tran.this.db.msg_reason_code_req_in;
			else if (Tran.this.db.msg_reason_code_adv != null)
				msg_reason_code = Tran.this.db.msg_reason_code_adv;

			if (null != msg_reason_code && (msg_reason_code.equals("1802") || msg_reason_code.equals("3001")))
				return "43";

			return "41";
		}

		/**
		 * Determines whether the transaction counts as authorised for persist-until-authorised processing.
		 * 
		 * @return <code>true</code> if the transaction counts as authorised, otherwise <code>false</code>.
		 */
		public boolean isAuthorizedForPeristUntilAuth()
		{
			// For message class 5 and message types 802, 803 and 818 only the completed state counts
			if (Tran.this.db.msg_class == 5 || Tran.this.db.msg_type == 802 || Tran.this.db.msg_type == 803
					|| Tran.this.db.msg_type == 818) {
				return Tran.this.db.isCompletedState();
			}

			// States 98 and 99 count as authorised when the request response was not an approval.
			// An approved one counts only once the sent advice has its response, or, with no
			// advice sent, the sent request has its response. Approved with neither sent gives
			// false. State 101 always counts; every other state, including all store-and-forward
			// states, does not.
			switch (Tran.this.db.state) {
			case 98:
			case 99:
				if (Tran.this.db.rsp_code_req_rsp != null
						&& Iso8583.RspCode.isApprove(Tran.this.db.rsp_code_req_rsp)) {
					if (Tran.this.db.out_adv != null)
						return Tran.this.db.in_adv_rsp != null;
					if (Tran.this.db.out_req != null)
						return Tran.this.db.in_req_rsp != null;
					return false;
				}
				return true;

			case 100:
				// Aborted with reason 4, 2 or 6 never counts, since it can be tried again.
				// Otherwise, as && binds before ||, it counts unless it was aborted in a
				// store-and-forward state or in state 97 after an approved request response.
				boolean can_try_again = Tran.this.db.abort_reason == AbortReason.SFWD_UNDELIVERABLE || Tran.this.db.abort_reason == AbortReason.ABORTED_BY_OPERATOR
						|| Tran.this.db.abort_reason == AbortReason.SFWD_UNDELIVERABLE_NO_REV;

				// Check whether the transaction can be tried again
				if (can_try_again)
					return false;

				// Check if the message has received approved response
				return !Tran.State.isSfwdState(Tran.this.db.abort_state) && Tran.this.db.abort_state != 97
						|| Tran.this.db.rsp_code_req_rsp == null
						|| !Iso8583.RspCode.isApprove(Tran.this.db.rsp_code_req_rsp);

			case 101:
				return true;

			default:
				return false;
			}
		}

		@Override
		public void putAuthProfile(AuthProfile auth_profile)
		{
			super.putAuthProfile(auth_profile);
		}

		@Override
		public void putAuthProfile(String auth_profile) throws Exception
		{
			super.putAuthProfile(auth_profile);
		}

		@Override
		public void putProcessingCode(ProcessingCode processing_code)
		{
			super.putProcessingCode(processing_code);
		}

		@Override
		public void putProcessingCode(String processing_code) throws Exception
		{
			super.putProcessingCode(processing_code);
		}

		@Override
		public void putAccountTypeQualifiers(String account_type_qualifiers) throws Exception
		{
			super.putAccountTypeQualifiers(account_type_qualifiers);
		}

		@Override
		public void putAccountTypeQualifiers(AccountTypeQualifiers account_type_qualifiers)
		{
			super.putAccountTypeQualifiers(account_type_qualifiers);
		}

		@Override
		public void putExternalProcessingInfo(ExternalProcessingInfo epi)
		{
			super.putExternalProcessingInfo(epi);
		}
	}

	/**
	 * Member object containing mem attributes
	 */
	final class MemoryImage
	{

		/**
		 * Store and forward queue
		 */
		public StoreAndForwardQueue sfwd_queue;

		/**
		 * Store Authorizer
		 */
		public AAuthorizer authorizer;

		/**
		 * Participant id
		 */
		public Integer participant_id;

		/**
		 * Acquiring
		 */
		public CardScheme acq_card;

		/**
		 * Account Parms
		 */
		public AccountParameters account_params;

		/**
		 * Card Set
		 */
		public String card_set;

		/**
		 * Card Type
		 */
		public String card_type;

		/**
		 * Limits Class
		 */
		public String limits_class;

		/**
		 * Routing Group
		 */
		public String routing_group;

		/**
		 * currency code of Account
		 */
		public String currency_code_account;

		/**
		 * Card Acceptor
		 */
		public CardAcceptor card_acceptor;

		/**
		 * Source MetaNode
		 */
		public SourceNode source_node;

		/**
		 * Sink MetaNode
		 */
		public SinkNode sink_node;

		/**
		 * Control node of the trans, looked up from the control node name stored
		 * with the trans.
		 */
		public SinkNode control_node;

		public List<SinkNode> control_nodes;

		/**
		 * Customer Service Sink Node.
		 */
		public SinkNode customer_sink_node;

		/**
		 * Totals Group
		 */
		public TotalsGroup totals_group;

		/**
		 * Track2
		 */
		public Track2 track2;

		/**
		 * Track1.
		 */
		public ATrack1 track1;

		/**
		 * ServiceRestrictionCode
		 */
		public ServiceRestrictionCode service_restriction_code;

		/**
		 * pos_geographic_data object
		 */
		public PosGeographicData pos_geographic_data;

		/**
		 * pos_entry_mode object
		 */
		public PosEntryMode pos_entry_mode;

		/**
		 * pos_data_code object
		 */
		public PosDataCode pos_data_code;

		/**
		 * Our Additional Amounts
		 */
		public AdditionalAmounts additional_amounts;

		/**
		 * Our balances
		 */
		public AdditionalAmounts balances;

		/**
		 * PIN
		 */
		public String pin_code;

		/**
		 * Source node PIN Verification Data, e.g. pvki, pvv, etc
		 */
		public String source_node_pin_data;

		/**
		 * Sink node PIN Verification Data, e.g. pvki, pvv, etc
		 */
		public String sink_node_pin_data;

		/**
		 * Card Validation Data
		 */
		public String validation_data;

		/**
		 * Cardholder information
		 */
		public String cardholder_info;

		/**
		 * Source node security information
		 */
		public String source_node_security_info;

		/**
		 * Sink node security information
		 */
		public String sink_node_security_info;

		/**
		 * Additional Data
		 */
		public String additional_data;

		/**
		 * Sink node additional data
		 */
		public String sink_node_additional_data;

		/**
		 * American Express CID for the transaction.
		 */
		public String american_express_cid;
		
		/**
		 * 3-D Secure data
		 */
		public String secure_3d_data;
		
		/**
		 * UCAF data
		 */
		public String ucaf_data_rsp;
		
		public String masked_pan;

		/**
		 * Status of tran when loaded from db
		 */
		public int original_state;

		/**
		 * Type of local authorization attempted
		 */
		public int type_of_local_auth_attempted = 0;

		/**
		 * Type of offline authorization performed
		 */
		public int type_of_offline_auth_performed = 0;

		/**
		 * is set when a trans is processed by an external node
		 */
		public String external_processing_node_name = null;

		/**
		 * is set when a trans is processed by an external node
		 */
		public SinkNode.EExternalProcessingType external_processing_type = null;

		/**
		 * Auto-acquirer retransmit count
		 */
		public int retransmit_count = 0;

		/**
		 * Auto-acquirer maximum number of times to retransmit, negative is default value
		 */
		public int retransmit_max = -1;

		public Integer original_tran_completion_state = null;

		private int trace_msg_type_in = -1;

		private int trace_msg_type_source = -1;

		private int trace_msg_type_sink = -1;

		/**
		 * -1 means the original tran number is unknown. getOriginalTran tests for it.
		 */
		public long source_node_original_tran_nr = -1;

		public boolean standin_allowed = true;

		public int msg_type_original = -1;

		public String sink_node_date_settlement_original = null;

		public String node_to_inject_at;

		/**
		 * Local transaction date-time, built from the local date and time.
		 */
		public DateTime datetime_local = null;

		public int in_flight_counter = 0;

		/**
		 * This is used to hold the value of the variant provided not stored in
		 * the database.
		 */
		private String cvv = null;

		private boolean cvv_originated_from_track1 = false;

		/**
		 * This is used to hold the value of the variant provided not stored in
		 * the database.
		 */
		private String cvv2 = null;

		/**
		 * The Dynamic Currency Conversion provider routing id if applicable,
		 * taken from the currency conversion info of the request.
		 */
		public String dcc_provider_routing_id;

		/**
		 * Set if an attempt was made to match a tran to a tran-profile
		 */
		public TranMatchResult tran_profile_routing_result;

		public String related_tran_type;

		/**
		 * Server id of the original transaction.
		 */
		public String orig_tran_server_id;

		/**
		 * If this transaction is linked to another transaction in some way
		 * (e.g. a completion advice linked to the original transaction), this is
		 * the linked transaction.
		 */
		private Tran orig_tran = null;

		/** Application extension cache. */
		private Map<String, Object> volatile_cache;

		/**
		 * Checks if a node can be a dualnode
		 * 
		 * @return
		 */
		private boolean canBeDualNode()
		{
			// Only these four original message types may have their source or sink name resolved
			// through the opposite node manager. Any other type whose node is missing fails to
			// load.
			if (Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 800
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 802
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 1312
			|| Iso8583.MsgType.getOriginalMsgType(db.msg_type) == 1314)
			{
				return true;
			}
			return false;
		}

		/**
		 * Constructor
		 */
		public MemoryImage()
		{
			this.sfwd_queue = null;
			this.authorizer = null;
			this.participant_id = null;
			this.acq_card = null;
			this.account_params = null;
			this.card_set = null;
			this.card_type = null;
			this.limits_class = null;
			this.routing_group = null;
			this.currency_code_account = null;
			this.card_acceptor = null;
			this.source_node = null;
			this.sink_node = null;
			this.control_node = null;
			this.control_nodes = null;
			this.customer_sink_node = null;
			this.totals_group = null;
			this.track2 = null;
			this.track1 = null;
			this.service_restriction_code = null;
			this.pos_geographic_data = null;
			this.pos_entry_mode = null;
			this.pos_data_code = null;
			this.additional_amounts = null;
			this.balances = null;
			this.pin_code = null;
			this.source_node_pin_data = null;
			this.sink_node_pin_data = null;
			this.validation_data = null;
			this.cardholder_info = null;
			this.source_node_security_info = null;
			this.sink_node_security_info = null;
			this.additional_data = null;
			this.sink_node_additional_data = null;
			this.american_express_cid = null;
			this.secure_3d_data = null;
			this.ucaf_data_rsp = null;

			this.type_of_local_auth_attempted = 0;
			this.type_of_offline_auth_performed = 0;
			this.external_processing_node_name = null;
			this.external_processing_type = null;
			this.retransmit_count = 0;
			this.retransmit_max = -1;

			this.original_tran_completion_state = null;

			trace_msg_type_in = -1;
			trace_msg_type_source = -1;
			trace_msg_type_sink = -1;

			source_node_original_tran_nr = -1;

			this.standin_allowed = true;
			this.msg_type_original = -1;
			this.sink_node_date_settlement_original = null;

			this.node_to_inject_at = null;

			datetime_local = null;

			this.in_flight_counter = 0;

			cvv = null;
			cvv_originated_from_track1 = false;
			cvv2 = null;

			this.dcc_provider_routing_id = null;
			this.tran_profile_routing_result = null;

			this.related_tran_type = null;
			this.orig_tran_server_id = null;
			this.orig_tran = null;

			// The volatile cache is the only member created non-null, so the volatile data methods
			// can use it without a null check.
			this.volatile_cache = new HashMap<String, Object>();
		}

		public void init() throws Exception
		{
			init(true);
		}

		/**
		 * Initialises the memory image from the database image.
		 */
		void init(boolean is_new_tran) throws Exception
		{
			try
			{
				PerfMonManager.enterMethod("Tran.MemoryImage.init");

				// Remember the state the tran had when it was loaded.
				original_state = db.state;
				/*
				 * Determine backup-copy of sink_node_security_info.
				 */
				if (sink_node_security_info == null)
				{
					// The sink security info falls back to the source node's copy when no sink
					// value has been set.
					sink_node_security_info = source_node_security_info;
				}

				if (db.track2 != null)
				{
					this.track2 = new Track2(db.track2);
				}

				if (db.pos_geographic_data != null)
				{
					this.pos_geographic_data = new PosGeographicData(db.pos_geographic_data);
				}

				if (db.pos_entry_mode != null)
				{
					this.pos_entry_mode = new PosEntryMode(db.pos_entry_mode);
				}

				if (db.service_restriction_code != null)
				{
					this.service_restriction_code = new ServiceRestrictionCode(db.service_restriction_code);
					// A "000" service restriction code on a manually keyed PAN is dropped, so the
					// tran carries none. This relies on pos_entry_mode being parsed just above.
					// Any other code or entry mode keeps the parsed value.
					if (db.service_restriction_code.equals("000"))
					{
						if ((pos_entry_mode != null) && pos_entry_mode.getPanEntryMode().equals("01")) //01 Manual entry
						{
							this.service_restriction_code = null;
						}
					}
				}

				if (db.pos_data_code != null)
				{
					this.pos_data_code = new PosDataCode(db.pos_data_code);
				}

				// Initialise the balances array
				if (additional_amounts != null)
				{
					// A subfield failure here is ignored, so balances may hold only the amounts
					// added before the failure.
					try
					{
						initBalances();
					}
					catch (XFieldUnableToAddSubfield e)
					{
					}
				}

				// source_node
				if (db.source_node != null)
				{
					// When the source name is not a source node, source_node stays null. For
					// dual-node types the participant id is then taken from a sink node of that
					// name, if one exists.
					this.source_node = Config.source_node_mgr.get(db.source_node);
					if (this.source_node == null)
					{
						// For dual-node message types the node may be configured as a sink node
						if (!canBeDualNode())
						{
							throw new XTmOriginalTranNodeNotFound(Tran.this,
									db.source_node_key, true);
						}

						final Node node = Config.sink_node_mgr.get(db.source_node);
						if (node != null)
						{
							participant_id = node.getParticipantId();
						}
					}
					else
					{
						this.participant_id = this.source_node.getParticipantId();
					}
				}

				// sink_node
				if (db.sink_node != null)
				{
					// The participant id found from the source side wins. The sink side only fills
					// it while it is still null.
					this.sink_node = Config.sink_node_mgr.get(db.sink_node);
					if (this.sink_node == null)
					{
						// For dual-node message types the node may be configured as a source node
						if (!canBeDualNode())
						{

							// Unlike the source-side failure, this exception is keyed by the tran
							// number rather than a node key.
							throw new XTmOriginalTranNodeNotFound(Tran.this,
									String.valueOf(db.tran_nr), false);
						}

						final Node node = Config.source_node_mgr.get(db.sink_node);
						if ((participant_id == null) && (node != null))
						{
							participant_id = node.getParticipantId();
						}

						if (node != null)
						{
							this.sfwd_queue = node.getStoreAndForwardQueue();
						}
					}
					else
					{
						this.sfwd_queue = this.sink_node.getStoreAndForwardQueue();
						// The sink node is told to authorize against this tran as part of loading
						// it.
						this.sink_node.setAuthorizer(Tran.this);
						if (participant_id == null)
						{
							this.participant_id = this.sink_node.getParticipantId();
						}
					}
				}

				if (db.notification_trans != null)
				{
					// control_nodes holds only the names that resolved. Unresolved names are
					// reported, not stored, so the list can be shorter than notification_trans.
					this.control_nodes = new ArrayList<SinkNode>();
					final ArrayList<String> control_nodes_missing = new ArrayList<String>();
					
					for (NotificationTran notification_tran : db.notification_trans)
					{
						SinkNode control_node = Config.sink_node_mgr.get(notification_tran.getControlNodeName());
						if (control_node == null)
						{
							// Each missing name is reported once. Names already marked as logged
							// are skipped, and the new ones are marked before the event is raised.
							if (!Config.control_node_mgr
									.isMissingControlNodeEventLogged(notification_tran.getControlNodeName()))
							{
								control_nodes_missing.add(notification_tran.getControlNodeName());
								Config.control_node_mgr.missingControlNodeEventLogged(notification_tran
										.getControlNodeName());
							}
						}
						else
						{
							this.control_nodes.add(control_node);
						}
					}
					// All newly missing names go into one event, joined by ", ". For example,
					// missing A and B give "A, B". The separator test uses indexOf, so it assumes
					// each name appears once in the list.
					if (control_nodes_missing.size() > 0)
					{
						String control_node_str = "";
						for (String control_node : control_nodes_missing)
						{
							control_node_str += control_node;
							if (control_nodes_missing.indexOf(control_node) != control_nodes_missing.size() - 1)
							{
								control_node_str += ", ";
							}
						}
						EventRecorder.recordEvent(new TranmgrLoadingTranControlNodeNotFound(
								new Object[] { control_node_str }));
					}
				}

				if (db.control_node != null)
				{
					this.control_node = Config.sink_node_mgr.get(db.control_node);
					if (this.control_node == null)
					{
						// A missing control node is only reported once per name. The tran still
						// loads with control_node null.
						if (!Config.control_node_mgr.isMissingControlNodeEventLogged(db.control_node))
						{
							EventRecorder
									.recordEvent(new TranmgrLoadingTranControlNodeNotFound(new Object[] { db.control_node }));
							Config.control_node_mgr.missingControlNodeEventLogged(db.control_node);
						}
					}
				}

				// totals_group
				if (db.totals_group != null && !db.totals_group.equals(""))
				{
					totals_group = Config.cards_config_mgr.getCardsConfiguration().getTotalsGroup(db.totals_group);
					if (totals_group == null)
					{
						throw new XSoftwareFailure("Totals Group '" + db.totals_group
								+ "' does not exist");
					}
				}

				// This must run after the node lookups because it needs participant_id, which may
				// still be null here.
				this.card_acceptor = Config.card_acceptor_mgr.get(db.card_acceptor_id_code, participant_id);

				if (db.date_local != null)
				{
					// The year comes from the first two characters of date_local via the DateTime
					// helpers. It is prefixed to date_local and time_local to fill the
					// 14-character pattern, so those two must supply the remaining 10 characters.
					String year = DateTime.getYYYY(DateTime.getYY(db.date_local.substring(0, 2)));
					datetime_local = new DateTime("yyyyMMddHHmmss", year + db.date_local + db.time_local);
				}

				// The DCC routing id is only taken from the request's structured data for an
				// accepted offer and when not already set. Any failure leaves it null.
				if (isAcceptedDCCOffer() && (dcc_provider_routing_id == null))
				{
					try
					{
						StructuredData structured_data_req = db.getStructuredDataReqInstance();
						if (structured_data_req != null)
						{
							CurrencyConvInfo currency_conv_info;
							if ((currency_conv_info = structured_data_req.getCurrencyConvInfo()) != null)
							{
								dcc_provider_routing_id = currency_conv_info.getProviderRoutingId();
							}
						}
					}
					catch (Throwable t)
					{
					}
				}

				// Only for a tran loaded from storage is card and account info re-derived.
				// Failures in either step are ignored and leave those fields as they were.
				if (!is_new_tran)
				{
					if (source_node != null)
					{
						try
						{
							source_node.setCardInfo(Tran.this);
						}
						catch (Exception e)
						{
						}
					}
					if ((db.pan != null) && (db.card_product != null))
					{
						try
						{
							CardParms.setCardAndAccountUsingCardProduct(Tran.this);
						}
						catch (Exception e)
						{
						}
					}
				}

			}
			finally
			{
				PerfMonManager.exitMethod("Tran.MemoryImage.init");
			}
		}

		/**
		 * -1 marks each trace message type as not set, matching the constructor.
		 */
		public void clearTraceFlags()
		{
			trace_msg_type_in = -1;
			trace_msg_type_sink = -1;
			trace_msg_type_source = -1;
		}

		/**
		 * Initialize balances
		 */
		void initBalances() throws Exception
		{
			// Initialise balances array from original additional amounts
			if (additional_amounts != null)
			{
				for (int i = 0, n = additional_amounts.getNrAdditionalAmounts(); i < n; i++)
				{
					AdditionalAmount amount = additional_amounts.getAdditionalAmount(i);
					String amount_type = amount.getAmountType();
					// Amount types "40" and "53" are never copied into balances. The balances
					// object is created lazily, so it stays null when there is nothing to copy.
					if (!amount_type.equals("40") && !amount_type.equals("53"))
					{
						if (balances == null)
						{
							balances = new AdditionalAmounts();
						}
						// Whether a repeated amount is appended or replaces the earlier one
						// depends on the system property.
						if (SystemProperties.allowDuplicateAdditionalAmounts())
						{
							balances.addAdditionalAmount(amount);
						}
						else
						{
							balances.addOrReplaceAdditionalAmount(amount);
						}
					}
				}
			}
		}

		/**
		 * Returns whether this transaction contains an additional amount with the
		 * given account type, amount type and currency.
		 */
		boolean containsAdditionalAmount(String account_type, String amount_type, String currency_code) throws Exception
		{
			if (additional_amounts != null)
			{
				AdditionalAmount amount = additional_amounts.searchAdditionalAmount(account_type, amount_type,
						currency_code);
				if (amount != null)
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Get the additional amount for a given set of params. Note that
		 * Double.MIN_VALUE is returned if no additional amount with the given params
		 * could be found.
		 */
		double getAdditionalAmount(String account_type, String amount_type, String currency_code) throws Exception
		{
			if (additional_amounts == null)
			{
				// Double.MIN_VALUE is the smallest positive double, not a negative number. It is
				// the not-found sentinel that getNullableAdditionalAmount maps to null.
				return Double.MIN_VALUE;
			}

			AdditionalAmount amount = additional_amounts.searchAdditionalAmount(account_type, amount_type, currency_code);
			if (amount == null)
			{
				return Double.MIN_VALUE;
			}
			else
			{
				return Double.valueOf(amount.getAmount());
			}
		}

		/**
		 * Get the additional amount for a given set of params. Note that NULL is
		 * returned if no additional amount with the given params could be found.
		 */
		Double getNullableAdditionalAmount(String account_type, String amount_type, String currency_code)
				throws Exception
		{
			double amount = getAdditionalAmount(account_type, amount_type, currency_code);
			if (amount == Double.MIN_VALUE)
			{
				return null;
			}
			else
			{
				return amount;
			}
		}

		/**
		 * Stores the given CVV for this transaction and records whether a CVV is
		 * available during authorization.
		 */
		void setCVV(String cvv)
		{
			this.cvv = cvv;

			if (this.cvv != null)
			{
				// Setting the CVV also records on the database image whether a CVV was available
				// during authorization.
				db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.AVAILABLE_DURING_AUTH;
			}
			else
			{
				db.cvv_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			}
		}

		/**
		 * Returns the CVV stored for this transaction.
		 */
		String getCVV()
		{
			return cvv;
		}

		/**
		 * Sets that indicates if this cvv1 originated from a track1 de-sensitization
		 * 
		 * @param originated_from_track1
		 */
		void setCVVOriginatedFromTrack1(boolean originated_from_track1)
		{
			this.cvv_originated_from_track1 = originated_from_track1;
		}

		/**
		 * Gets that indicates if this cvv1 originated from a track1 de-sensitization
		 * 
		 * @return
		 */
		boolean isCVVOriginatedFromTrack1()
		{
			return this.cvv_originated_from_track1;
		}

		/**
		 * Stores the given CVV2 for this transaction and records whether a CVV2 is
		 * available during authorization.
		 */
		void setCVV2(String cvv2)
		{
			this.cvv2 = cvv2;
			if (this.cvv2 != null)
			{
				// Same rule as setCVV, applied to the CVV2 availability flag.
				db.cvv2_auth_availability = ATranProxy.ECVVAuthAvailability.AVAILABLE_DURING_AUTH;
			}
			else
			{
				db.cvv2_auth_availability = ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
			}
		}

		/**
		 * Returns the CVV2 stored for this transaction.
		 */
		String getCVV2()
		{
			return cvv2;
		}

		/**
		 * Attempt to find the original transaction for this transaction's message
		 * and copy its identifying data into this transaction.
		 * 
		 * @throws Exception 
		 */
		private Tran initOriginalTran(String source_node_name, String source_node_original_key) throws Exception
		{
			// for the search related to reference number we need a TransactionReference
			// instance
			String tran_reference_string = null;
			boolean should_prioritize_tran_references = true;

			TransactionReference tr = db.getTranReference();
			if (tr != null)
			{
				tran_reference_string = tr.getOriginalReferences();
				should_prioritize_tran_references = tr.areOriginalReferencesPrioritized();
			}

			// The transaction reference, when present, lets the cache search by original
			// references and choose whether they take priority over the node key.
			orig_tran = Config.tran_cache.getWithSourceNodeKey(source_node_name, source_node_original_key,
					tran_reference_string, should_prioritize_tran_references);

			// Original key and node already on this tran are kept. Only missing ones are copied
			// from the found original.
			if (db.source_node_original_key == null)
			{
				db.source_node_original_key = orig_tran.db.source_node_key;
			}
			if (db.source_node_original_node == null)
			{
				db.source_node_original_node = orig_tran.db.source_node;
			}

			// A tran number other than -1 lets later getOriginalTran calls use the sink-node-key
			// lookup.
			source_node_original_tran_nr = orig_tran.db.tran_nr;
			msg_type_original = orig_tran.db.msg_type;
			sink_node_date_settlement_original = orig_tran.db.sink_node_date_settlement;
			mem.orig_tran_server_id = orig_tran.db.server_id;

			return orig_tran;
		}

		/**
		 * Lookup the original transaction parent and return it
		 * 
		 * @return the parent transaction or null if none could be found
		 */
		public Tran getOriginalTran()
		{
			// Once found, the original tran is cached in this image and never looked up again.
			if (orig_tran != null)
			{
				return orig_tran;
			}

			try
			{
				// The original tran number is preferred. The source key search is used only when
				// no number is known.
				if (source_node_original_tran_nr != -1)
				{
					orig_tran = Config.tran_cache.getWithSinkNodeKey(String.valueOf(source_node_original_tran_nr));
				}
				else if (db.source_node_original_key != null)
				{
					// we want to search using a specific key and node
					String source_node_name;
					// The recorded original node is used only if it is still a configured source
					// node. Otherwise this tran's own source node is searched.
					if (null != db.source_node_original_node
							&& null != Config.source_node_mgr.get(db.source_node_original_node))
					{
						source_node_name = db.source_node_original_node;
					}
					else
					{
						source_node_name = db.source_node;
					}
					initOriginalTran(source_node_name, db.source_node_original_key);
				}
			}
			catch (Exception e)
			{
				// Any lookup failure clears the original tran number, so the next call falls back
				// to the key search and null is returned now.
				source_node_original_tran_nr = -1;
			}

			return orig_tran;
		}

		/**
		 * Fetch a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be fetched
		 */
		public Object getVolatileData(String key)
		{
			// Null keys are rejected explicitly, although the HashMap itself would accept them.
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.get(key);
		}

		/**
		 * Add or replace a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be added or replaced
		 * @param value Object containing volatile data
		 */
		public Object putVolatileData(String key, Object value)
		{
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.put(key, value);
		}

		/**
		 * Remove a volatile image data attribute with the given key
		 * 
		 * @param key String containing key of the attribute to be removed
		 */
		public Object removeVolatileData(String key)
		{
			if (key == null)
			{
				throw new NullPointerException("Null is an invalid volatile data key");
			}

			return volatile_cache.remove(key);
		}
	}

    class SensitiveDataHandler {

		/**
		 * The character which will be used to replace each character of
		 * sensitive data.
		 */
    	private char mask_character = '*';
            
    	private static final String TRACK2_SEPARATOR = "=";

    	public SensitiveDataHandler(){
    	}

        // State 100 is the aborted state.
        private boolean tranIsAbortedAndShouldClearTrack1ForAbortedAdvices() {
            return SystemProperties.shouldClearTrack1InAbortedAdvices()
                       && db.state == 100
                       && !db.isCompletedState();
        }

        protected boolean
                tranIsAbortedAndShouldClearTrack2ForAbortedAdvices() {
            return SystemProperties.shouldClearTrack2InAbortedAdvices()
                       && db.state == 100
                       && !db.isCompletedState();
        }

        /**
         * Outside the PCI-and-complete case, desensitized_track1 carries clear track 1 or null.
         * The retrieval path copies it straight back to track1.
         */
        private void processTrack1BeforeStoring(
                boolean is_pci,
                boolean tran_is_complete) {
            boolean should_track1_be_stored = shouldTrack1BeStored();

            if (is_pci && tran_is_complete) {
                if (should_track1_be_stored) {

                    /*
                     * Don't store track 1 in the database. Store its desensitized form.
                     */
                    desensitizeTrack1();
                } else {
                    db.desensitized_track1 = null;
                }
            } else {
                if (should_track1_be_stored
                    && !tranIsAbortedAndShouldClearTrack1ForAbortedAdvices()) {

                    /*
                     * Just preserve bit 45 in memory.
                     */
                    db.desensitized_track1 = db.track1;
                } else {

                    /*
                     * Don't store track 1 at all.
                     */
                    db.desensitized_track1 = null;
                }
            }
        }

        /**
         * Mirrors processTrack1BeforeStoring. When track 2 is dropped, it also records whether it
         * was absent so retrieval can decide whether to rebuild it. The modified indicator is set
         * to "1" unless track 2 was absent and reconstitution of unreceived tracks is disallowed.
         */
        private void processTrack2BeforeStoring(
                boolean is_pci,
                boolean tran_is_complete) {
            boolean should_original_track2_be_stored =
                shouldOriginalTrack2BeStored();

            if (is_pci && tran_is_complete) {
                boolean track2_modified = true;

                if (should_original_track2_be_stored) {
                    desensitizeTrack2();
                } else {
                    db.desensitized_track2 = null;

                    if (db.track2 == null)
                    {
                    	// Persisted so that processTrack2AfterRetrieval returns null instead of
                    	// building a track 2 the source never sent.
                    	db.track2_absent_when_removed = true;
                        /*
                         * Check whether a track 2 may be built for
                         * transactions in which the source did not send one.
                         */
                        if (!SystemProperties
                                 .allowTrack2ReconstitutionWhenNotReceived())
                            track2_modified = false;
                    }
                }

                if (SystemProperties.shouldTranMgrSetTrack2Indicator()
                    && track2_modified)
                    setTrack2ModifiedIndicator("1");
            } else {
                if (should_original_track2_be_stored
                    && !tranIsAbortedAndShouldClearTrack2ForAbortedAdvices()) {

                    /*
                     * Just preserve bit 35 in memory
                     */
                    db.desensitized_track2 = db.track2;
                } else {

                    /*
                     * Don't store track 2 at all.
                     */
                    db.desensitized_track2 = null;

                    boolean track2_modified = true;

                    if (db.track2 == null)
                    {
                    	db.track2_absent_when_removed = true;
                        /*
                         * Check whether a track 2 may be built for
                         * transactions in which the source did not send one.
                         */
                        if (!SystemProperties
                                 .allowTrack2ReconstitutionWhenNotReceived())
                            track2_modified = false;
                    }

                    if (SystemProperties.shouldTranMgrSetTrack2Indicator()
                        && track2_modified)
                        setTrack2ModifiedIndicator("1");
                }
            }
        }

		/**
		 * Both the store and retrieval paths derive the PCI flag and completed state the same way;
		 * if they disagree, retrieval picks a branch that does not match how the tracks were
		 * stored.
		 */
		public void processBeforeStoring() {
            boolean is_pci = shouldEnableVisaCispCompliance();
            boolean tran_is_complete = db.isCompletedState();

            processTrack1BeforeStoring(is_pci, tran_is_complete);
            processTrack2BeforeStoring(is_pci, tran_is_complete);
		}

        private void
                processTrack1AfterRetrieval(
                        boolean is_pci,
                        boolean tran_is_complete) {
            boolean should_track1_be_stored = shouldTrack1BeStored();

            if (is_pci && tran_is_complete) {
                if (should_track1_be_stored) {

                    /*
                     * Track 1 was not stored in the database. It was desensitized and the desensitized form stored. So we
                     * have to reconstitute real track 1 from desensitized track 1.
                     */
                    reconstituteTrack1();
                } else {
                    db.track1 = null;
                }
            } else {
                if (should_track1_be_stored
                    && !tranIsAbortedAndShouldClearTrack1ForAbortedAdvices())
                    db.track1 = db.desensitized_track1;
                else {
                    db.track1 = null;
                }
            }
        }

        protected void processTrack2AfterRetrieval(boolean is_pci, boolean tran_is_complete)
        {
            boolean should_original_track2_be_stored =
                shouldOriginalTrack2BeStored();

            // Each branch undoes the matching branch of processTrack2BeforeStoring. When the
            // original was not kept, a track 2 is rebuilt from stored fields unless it was absent
            // and reconstitution is disallowed.
            if (is_pci && tran_is_complete) {
                if (should_original_track2_be_stored)
                {
                    reconstituteTrack2();
                } else {
                    if (!SystemProperties
                            .allowTrack2ReconstitutionWhenNotReceived()
                            && db.track2_absent_when_removed)
                    	db.track2 = null;
                    else
                        db.track2 = reconstituteTrack2WithoutMaskedData();
                }
            } else {
                if (should_original_track2_be_stored
                    && !tranIsAbortedAndShouldClearTrack2ForAbortedAdvices())
                    db.track2 = db.desensitized_track2;
                else if (!SystemProperties
                              .allowTrack2ReconstitutionWhenNotReceived()
                         && db.track2_absent_when_removed)
                	db.track2 = null;
                else
                    db.track2 = reconstituteTrack2WithoutMaskedData();
            }
        }

		public void processAfterRetrieval() {
            boolean is_pci = shouldEnableVisaCispCompliance();
            boolean tran_is_complete = db.isCompletedState();

            processTrack1AfterRetrieval(is_pci, tran_is_complete);
            processTrack2AfterRetrieval(is_pci, tran_is_complete);
		}

		private void desensitizeTrack1() {
			db.desensitized_track1 = null;

			if (db.track1 != null) {
				// Built from an empty string, so the stored value keeps only the length of track
				// 1, filled with the mask character.
				db.desensitized_track1 = Convert.resize(new String(), db.track1.length(), mask_character, true);
			}
		}

		private void desensitizeTrack2() {
			// Cleared first so that a null track 2 or any failure while parsing leaves no
			// desensitized form. The Throwable is recorded, not rethrown.
			db.desensitized_track2 = null;
			if (db.track2 != null) {
				try {
					// The track already parsed in memory is preferred; db.track2 is parsed only
					// when none exists.
					Track2 track2 = mem.track2;
					if (track2 == null)
						track2 = new Track2(db.track2);
					String desensitizedTrack2 = track2.toSensitizedString();

					if (SystemProperties.shouldMaskPanCompletely()) {
						// Replaces the leading PAN-length characters with a single '*'. For a
						// 16-digit PAN, those 16 characters become one '*'.
						desensitizedTrack2 = "*" + desensitizedTrack2.substring(track2.getPan().length());
					}

					db.desensitized_track2 = desensitizedTrack2;
				} catch (Throwable t) {
					EventRecorder.recordEvent(t);
				}
			}
		}

		private void reconstituteTrack1() {
			db.track1 = db.reconstituteTrack1(db.desensitized_track1);
		}
		private void reconstituteTrack2() {
			db.track2 = db.reconstituteTrack2(db.desensitized_track2);
		}

		/**
		 * Returns the track 2 separator in place of a null or empty string.
		 */
		private String getSafeString(String str) {
			if (str == null || str.length() == 0)
				return TRACK2_SEPARATOR;
			else
				return str;
		}
		
		/**
		 * Falls back to db.track2 when no PAN is stored. A null or empty expiry date or service
		 * restriction code becomes a separator. For example, PAN "4000", no expiry, and code "101"
		 * give "4000==101". A PAN starting with "59" gets one more separator.
		 */
		public String reconstituteTrack2WithoutMaskedData() {
			if (db.pan == null) {
				return db.track2;
			}
			String include = "";
			if (db.pan.startsWith("59") ) {
				include = TRACK2_SEPARATOR;
			}
			return db.pan + TRACK2_SEPARATOR + include + getSafeString(db.expiry_date)
					+ getSafeString(db.service_restriction_code);
		}

		/**
		 * False only when the original track 2 is stored and compliance is off, or when the stored
		 * desensitized track 2 holds no mask character.
		 */
		public boolean isDataDesensitized() {

            if (shouldOriginalTrack2BeStored()) {
                if (shouldEnableVisaCispCompliance()) {
                    if (db.desensitized_track2 != null) {
                        int first_mask_character =
                            db.desensitized_track2.indexOf(mask_character);

                        return first_mask_character != -1;
                    }

                    return true;
                }

                return false;
            }

            return true;
		}

		/**
		 * With no sink node in memory, the sink node manager decides.
		 */
		public boolean shouldEnableVisaCispCompliance() {
		    if (mem.sink_node == null) {
		        return Config.sink_node_mgr.shouldDesensitizeData();
		    } else {
		        return mem.sink_node.shouldDesensitizeData();
		    }
		}
		
        // Returns null when no node name is given; callers then fall back to the source node.
        private SinkNode getSinkNodeByName(SinkNodeManager sink_node_mgr, String node_name) {
            return node_name == null ? null : sink_node_mgr.get(node_name);
        }
        
		/**
		 * The sink node named on the tran is checked first, then the source node name is looked up
		 * in the same sink node manager. If neither is found, the answer is false.
		 */
		public boolean shouldTrack1BeStored() {
	        SinkNodeManager sink_node_mgr = Config.sink_node_mgr;
		    
            SinkNode sink_node = getSinkNodeByName(sink_node_mgr, db.sink_node);

            if (sink_node != null) return sink_node.shouldTrack1BeStored(); 
            
            sink_node = getSinkNodeByName(sink_node_mgr, db.source_node);
            
	        if (sink_node != null) return sink_node.shouldTrack1BeStored();
	        
	        return false;
		}
		
		public boolean shouldOriginalTrack2BeStored() {
            SinkNodeManager sink_node_mgr = Config.sink_node_mgr;

            SinkNode sink_node = getSinkNodeByName(sink_node_mgr, db.sink_node);

            if (sink_node != null) return sink_node.shouldOriginalTrack2BeStored(); 

            sink_node = getSinkNodeByName(sink_node_mgr, db.source_node);

            if (sink_node != null) return sink_node.shouldOriginalTrack2BeStored();

            return false;
		}
    }


    class TranLockingInfoSnapshot {
        
        TranLockingInfoSnapshot(long tran_nr, int hashcode, String exclusive_lock_thread_name,
                long exclusive_lock_acquisition_time) {
            this.tran_nr = tran_nr;
            this.hashcode = hashcode;
            this.exclusive_lock_thread_name = exclusive_lock_thread_name;
            this.exclusive_lock_acquisition_time = exclusive_lock_acquisition_time;
        }
        
        protected long exclusive_lock_acquisition_time = -1;

        protected String exclusive_lock_thread_name = null;
    
        protected long tran_nr = -1;

        protected int hashcode = -1;
        
        public String toString() {
            return toString(System.currentTimeMillis());
        }

        /**
         * The duration is now minus the acquisition time. For a lock acquired at 1000 and now
         * 1250, the text reads "for 250 ms".
         */
        public String toString(long now) {
            if (exclusive_lock_thread_name == null)
                return tran_nr + " (@" + hashcode + ") - <Not locked>"; 
            else {
                final long time_lock_was_acquired = now - exclusive_lock_acquisition_time;

                return tran_nr + " (@" + hashcode + ") - Locked by <" + exclusive_lock_thread_name + "> for "
                        + time_lock_was_acquired + " ms";
            }
        }
    }

}
