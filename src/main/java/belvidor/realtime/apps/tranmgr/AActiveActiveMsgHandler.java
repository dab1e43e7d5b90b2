package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageFromActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageSafToActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageToActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrMessageToActiveActivePartnerTimeout;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNoRequestCachedForActiveActive;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrReqToTranmgr;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrRspFromTranmgr;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

//=================================================================================================
abstract class AActiveActiveMsgHandler
{
	//---------------------------------------------------------------------------------------------
	//	Manifest constants
	//---------------------------------------------------------------------------------------------

	//	Time after which the timed hash table should expire items (one day)
	protected static final int CACHE_TIMEOUT = 24 * 60 * 60 * 1000;

	// The name of the TM originating server field in the active/active data
	public static final String TM_ORIGINATING_SERVER = "TM:OriginatingServer";
	
	// The name of the PostCard originating server field in the active/active data
	public static final String POSTCARD_ORIGINATING_SERVER = "PostCard:OriginatingServer";
	
	//---------------------------------------------------------------------------------------------
	//	Member variables
	//---------------------------------------------------------------------------------------------

	//	Cache of details of messages exchanged with an active/active partner. Items expire
	//	after CACHE_TIMEOUT.
	protected TimedHashtable aa_msg_details_cache = new TimedHashtable(CACHE_TIMEOUT);

	//---------------------------------------------------------------------------------------------
	//	Abstract methods
	//---------------------------------------------------------------------------------------------

	/**
	 *	Gets the message type this object handles.
	 */
	public abstract int getHandledMsgType();

	//---------------------------------------------------------------------------------------------
	//	Interface methods - TranmgrMsg
	//---------------------------------------------------------------------------------------------

	/**
	 *	Called after receiving an incoming message from the partner we return 'true' if we
	 *	handled the message. Otherwise false is returned.
	 *
	 *	@param	source_node	The Source Node the message came from.
	 *	@param	tranmgr_msg	The TranmgrMsg.
	 *	
	 *	@return	True if we handled the message, false otherwise.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public boolean processIncomingSourceNodeMsg(SourceNode source_node,TranmgrMsg tranmgr_msg)throws Exception
	{
		// The default reports the message as not handled, so the caller does its own processing; a
		// subclass returns true only when it has fully handled the message.
		return false;
	}//processIncomingSourceNodeMsg

	/**
	 *	Called after creating a message object for sending to the partner. We return 'true' 
	 *	if we handled the message. Otherwise false is returned.
	 *
	 *	@param	source_node	The Source Node the message came from.
	 *	@param	tran
	 *	@param	tranmgr_msg
	 *
	 *	@return	True if we handled the message, false otherwise.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public boolean processOutgoingSourceNodeMsg(SourceNode source_node,Tran tran,TranmgrMsg tranmgr_msg)throws Exception
	{
		// The default returns false, leaving the outgoing message to the caller's normal
		// processing.
		return false;
	}//processOutgoingSourceNodeMsg

	/**
	 *	Called after receiving an incoming message from the partner we return 'true' if we
	 *	handled the message. Otherwise false is returned.
	 *
	 *	@param	sink_node	The Sink Node the message came from.
	 *	@param	tranmgr_msg	The TranmgrMsg.
	 *	
	 *	@return	True if we handled the message, false otherwise.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public boolean processIncomingSinkNodeMsg(SinkNode sink_node,TranmgrMsg tranmgr_msg)throws Exception
	{
		// The default returns false, so incoming sink node messages are not handled here unless a
		// subclass overrides this.
		return false;
	}//processIncomingSinkNodeMsg

	/**
	 *	Called after creating a message object for sending to the partner. We return 'true' 
	 *	if we handled the message. Otherwise false is returned.
	 *
	 *	@param	sink_node	The Sink Node the message came from.
	 *	@param	tran
	 *	@param	tranmgr_msg
	 *
	 *	@return	True if we handled the message, false otherwise.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public boolean processOutgoingSinkNodeMsg(SinkNode sink_node,Tran tran,TranmgrMsg tranmgr_msg)throws Exception
	{
		// The default returns false, leaving outgoing sink node messages to the caller.
		return false;
	}//processOutgoingSinkNodeMsg

	//---------------------------------------------------------------------------------------------
	//	Interface methods - ActiveActiveMessage fun
	//---------------------------------------------------------------------------------------------

	/**
	 *	Called right before we send an active/active message through to the Partner Switch. 
	 *	
	 *	@param	aa_msg	The message about to be sent to the Active/Active partner.
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processBeforeSendingRequest(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.

		//	Remove private fields 43 to 47 before the message goes to the partner
		Iso8583Post msg = aa_msg.getTranmgrMessage();
		// Each private field is cleared only when set, so a message without 43 to 47 passes
		// through unchanged apart from being written back.
		if(msg.isPrivFieldSet(43))		msg.clearPrivField(43);
		if(msg.isPrivFieldSet(44))		msg.clearPrivField(44);
		if(msg.isPrivFieldSet(45))		msg.clearPrivField(45);
		if(msg.isPrivFieldSet(46))		msg.clearPrivField(46);
		if(msg.isPrivFieldSet(47))		msg.clearPrivField(47);
		// The edited copy must be put back into the active/active message, or the cleared fields
		// would still be sent.
		aa_msg.putTranmgrMessage(msg);
	}//processBeforeSendingRequest
	
	/**
	 *	Sends the specified request over the active link and does any tran mgr specific processing
	 *	required with the outgoing message.
	 *	
	 *	@param	orig_msg
	 *	@param	active_link
	 *	
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public void sendOnlineRequest(ActiveActiveMessage orig_msg,ActiveLink active_link)throws Exception
	{
		//	Perform some pre-sending processing
		processBeforeSendingRequest(orig_msg);

		//	Send the message
		active_link.sendOnlineRequest(orig_msg);
	}//sendOnlineRequest

	/**
	 *	Sends the specified request over the active link and does any tran mgr specific processing
	 *	required with the outgoing message.
	 *	
	 *	@param	orig_msg
	 *	@param	active_link
	 *	
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public void sendStoreAndForwardRequest(ActiveActiveMessage orig_msg,ActiveLink active_link)throws Exception
	{
		//	Perform some pre-sending processing
		processBeforeSendingRequest(orig_msg);

		//	Send the message
		active_link.sendStoreAndForwardRequest(orig_msg);
	}//sendStoreAndForwardRequest

	/**
	 *	Called each time an active/active message is received from an active/active partner. 
	 *	By default the message is returned unchanged.
	 *	
	 *	@param	aa_msg_data
	 *	@param	aa_msg
	 *	
	 *	@return	The ActiveActiveMessage to use.
	 *
	 *	@exception	Exception	Thrown if there is an error.
	 */
	public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] aa_msg_data,ActiveActiveMessage aa_msg)throws Exception
	{
		// A subclass may return a different message object, and the caller must use the returned
		// one instead of the argument.
		return aa_msg;
	}//newActiveActiveMsgFromPartner

	/**
	 *	Called each time an active/active message is received from an active/active partner. 
	 *	By default nothing is done.
	 *	
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveOnlineMsgFromPartner(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveOnlineMsgFromPartner

	/**
	 *	Called each time an response to an active/active message is received from an active/active 
	 *	partner. By default nothing is done.
	 *
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveOnlineRspFromPartner(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveOnlineRspFromPartner

	/**
	 *	Called in the event that we do not receive a response within the timeout period.
	 *
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveOnlineMsgToPartnerTimeout(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveOnlineMsgToPartnerTimeout

	/**
	 *	Called each time an active/active store and forward message is received from an 
	 *	active/active partner.
	 *
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveSafMsgFromPartner(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveSafMsgFromPartner

	/**
	 * Returns false by default, so store and forward messages from the partner are not redirected
	 * locally unless a subclass overrides this.
	 */
	public boolean processActiveActiveSafMsgLocalRedirect(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
		return false;
	}//processActiveActiveSafMsgLocalRedirect
	
	/**
	 *	Called each time an active/active store and forward response is received from an 
	 *	active/active partner. By default nothing is done.
	 *
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveSafRspFromPartner(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveSafRspFromPartner

	/**
	 *	Called when a store and forward message to the partner is aborted.
	 *
	 *	@param	aa_msg
	 *
	 *	@exception	Exception Thrown if there is an error.
	 */
	public void processActiveActiveSafMsgToPartnerAbort(ActiveActiveMessage aa_msg)throws Exception
	{
		//	It is the responsibility of the caller to make sure we do not get called for
		//	unsupported message types.
	}//processActiveActiveSafMsgToPartnerAbort

	//---------------------------------------------------------------------------------------------
	//	Static helper methods - StructuredData Fields
	//---------------------------------------------------------------------------------------------

	/**
	 *	Sets the TM originating server in a Transaction Manager message. 
	 *
	 *	@param	tranmgr_msg	The Transaction Manager message.								
	 *
	 *	@exception	XBelvidor thrown if there is an error.
	 */
	public static void setTranmgrMsgTMOriginatingServer(TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		// Writes this host's name under the TM key, replacing any earlier value of that key.
		setTranmgrMsgOriginatingServer(tranmgr_msg,TM_ORIGINATING_SERVER);
	}//setTranmgrMsgTMOriginatingServer
	
	/**
	 *	Sets the PostCard originating server in a Transaction Manager message. 
	 *
	 *	@param	tranmgr_msg	The Transaction Manager message.								
	 *
	 *	@exception	XBelvidor thrown if there is an error.
	 */
	public static void setTranmgrMsgPostCardOriginatingServer(TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		// Writes this host's name under the PostCard key, replacing any earlier value of that key.
		setTranmgrMsgOriginatingServer(tranmgr_msg,POSTCARD_ORIGINATING_SERVER);
	}//setTranmgrMsgPostCardOriginatingServer
	
	/** 
	 *	Clears the TM originating server information from the specified Transaction Manager
	 *	message. Errors are ignored.
	 *
	 *	@param	tranmgr_msg	The Transaction Manager message.
	 *								
	 *	@exception	XBelvidor thrown if there is an error.
	 */
	public static void clearTranmgrMsgTMOriginatingServer(TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		// Every failure is swallowed, so a caller cannot tell whether the field was removed.
		try
		{
			// No structured data means there is nothing to clear, and the message is left
			// untouched.
			StructuredData structured_data = tranmgr_msg.getStructuredData();
			if(structured_data == null)
				return;
	
			HashtableMessage active_active_data_hashtable = structured_data.getActiveActiveData();
			if(active_active_data_hashtable == null)
				return;
	
			// Only the TM key is removed, and any PostCard originating server entry stays.
			active_active_data_hashtable.remove(TM_ORIGINATING_SERVER);
	
			// An empty active/active table is removed outright instead of being stored back empty.
			if(active_active_data_hashtable.isEmpty())
				structured_data.remove("Belvidor:ActiveActiveData"); 
			else
				structured_data.putActiveActiveData(active_active_data_hashtable);
	
			// When no structured data remains, private field 22 is cleared instead of being
			// written with an empty value.
			if(structured_data.isEmpty())
				tranmgr_msg.clearPrivField(22);
			else
				tranmgr_msg.putStructuredData(structured_data);
		}
		catch(Exception e)
		{
			// Ignored
		}
		
	}//clearTranmgrMsgTMOriginatingServer
	
	/** 
	 *	Clears the originating server information from the specified Transaction Manager
	 *	message.
	 *
	 *	@param	tranmgr_msg	The Transaction Manager message.
	 *								
	 *	@exception	XBelvidor thrown if there is an error.
	 */
	public static void clearTranmgrMsgOriginatingServer(TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		// Unlike the TM-only variant, errors here reach the caller.
		StructuredData structured_data = tranmgr_msg.getStructuredData();
		if(structured_data == null)
			return;

		HashtableMessage active_active_data_hashtable = structured_data.getActiveActiveData();
		if(active_active_data_hashtable == null)
			return;

		// Both originating server keys are removed, so neither the TM nor the PostCard server
		// survives.
		active_active_data_hashtable.remove(TM_ORIGINATING_SERVER);
		active_active_data_hashtable.remove(POSTCARD_ORIGINATING_SERVER);

		if(active_active_data_hashtable.isEmpty())
			structured_data.remove("Belvidor:ActiveActiveData"); 
		else
			structured_data.putActiveActiveData(active_active_data_hashtable);

		// Private field 22 is cleared once the structured data is empty, so the message carries no
		// empty structured data.
		if(structured_data.isEmpty())
			tranmgr_msg.clearPrivField(22);
		else
			tranmgr_msg.putStructuredData(structured_data);
	}//clearTranmgrMsgOriginatingServer
	
	//---------------------------------------------------------------------------------------------
	//	Protected helper methods
	//---------------------------------------------------------------------------------------------

	/**
	 *	Gets a unique key for a Transaction_db
	 *
	 *	@param	node
	 *	@param	message_key
	 *
	 *	@return	A unique key
	 */
	protected static String getUniqueKey(Node node,String message_key)
	{
		// The node name prefix lets two nodes share a message key without clashing, for example
		// "NodeA:123" and "NodeB:123".
		return node.getNodeName() + ":" + message_key;
	}//getUniqueKey

	/**
	 *	Records the specified message sent to the active/active partner.
	 *
	 *	@param	node		
	 *	@param	tran		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrMsgToActiveActivePartner(Node node,Tran tran,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// The record carries the application, message type and node contexts, plus the message
		// itself as its argument.
		event_record = new TranmgrMessageToActiveActivePartner(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		// The binary form of the message is attached as the event's data.
		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		// Terminal (field 41) and card acceptor (field 42) contexts are both tagged with the
		// participant name of the node.
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);
		// The transaction context is added only when a transaction row is present, so it may be
		// null here.
		if(tran != null && tran.db != null)
			event_record.addContext(new TransactionContext(tran.db));

		EventRecorder.recordEvent(event_record);
	}//recordTranmgrMsgToActiveActivePartner

	/**
	 *	Records the specified store and forward message sent to the active/active partner.
	 *
	 *	@param	node		
	 *	@param	tran		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrMsgSafToActiveActivePartner(Node node,Tran tran,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// Same as the online record, but logged as a store and forward send.
		event_record = new TranmgrMessageSafToActiveActivePartner(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);
		if(tran != null && tran.db != null)
			event_record.addContext(new TransactionContext(tran.db));

		EventRecorder.recordEvent(event_record);
	}//recordTranmgrMsgSafToActiveActivePartner
	
	/**
	 *	Records the specified message received from the active/active partner.
	 *
	 *	@param	node		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrMsgFromActiveActivePartner(Node node,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// There is no transaction context here, because only the node and message are passed in.
		event_record = new TranmgrMessageFromActiveActivePartner(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);

		EventRecorder.recordEvent(event_record);
	}//recordTranmgrMsgFromActiveActivePartner

	/**
	 *	Records the specified message sent to the active/active partner has timed out.
	 *
	 *	@param	node		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrMsgToActiveActivePartnerTimeout(Node node,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// Records a timeout of a message sent to the partner, with node and message contexts but
		// no transaction context.
		event_record = new TranmgrMessageToActiveActivePartnerTimeout(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);
		
		EventRecorder.recordEvent(event_record);
	}//recordTranmgrMsgToActiveActivePartnerTimeout

	/**
	 *	Records that no message for Active/Active could be found in the cache.
	 *
	 *	@param	node		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrNoRequestCachedForActiveActive(Node node,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// Unlike the other records, this one carries no message argument and no binary data.
		event_record = new TranmgrNoRequestCachedForActiveActive(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				}
			);
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);
		
		EventRecorder.recordEvent(event_record);
	}//recordTranmgrNoRequestCachedForActiveActive

	/**
	 *	Records the specified request sent to the Transaction Manager.
	 *
	 *	@param	node		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrReqToTranmgr(Node node,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// Records a request sent to the Transaction Manager, with node and message contexts.
		event_record = new TranmgrReqToTranmgr(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);

		EventRecorder.recordEvent(event_record);
	}//recordTranmgrReqToTranmgr

	/**
	 *	Records the specified response received from the Transaction Manager.
	 *
	 *	@param	node		
	 *	@param	tran		
	 *	@param	tranmgr_msg	
	 *
	 *	@exception	XBelvidor	Thrown if some error occurs.
	 */
	protected static void recordTranmgrRspFromTranmgr(Node node,Tran tran,TranmgrMsg tranmgr_msg)
	throws XBelvidor
	{
		AEventRecord event_record;
		
		// Records a response from the Transaction Manager, adding the transaction context when a
		// transaction row is present.
		event_record = new TranmgrRspFromTranmgr(
			new AContext[]{
				new ApplicationContext(App.getName()), 
				new MessageContext(tranmgr_msg.getMsgType()),
				node.getAsContext()
				},
				new Object[]{tranmgr_msg}
			);

		event_record.setData(tranmgr_msg.getBinaryEventData());
		
		String participant_name = Config.participant_config_manager.getParticipantName(node.getParticipantId());
		String term_id = tranmgr_msg.getField(41);
		TerminalIdContext.initEventRecordContext(event_record,term_id,participant_name);
		String card_acceptor_id = tranmgr_msg.getField(42);
		CardAcceptorContext.initEventRecordContext(event_record,card_acceptor_id,participant_name);
		if(tran != null && tran.db != null)
			event_record.addContext(new TransactionContext(tran.db));

		EventRecorder.recordEvent(event_record);
	}//recordTranmgrRspFromTranmgr

	/**
	 *	Obtains the Source Node specified in an active/active message.
	 *
	 *	@param	aa_msg
	 *
	 *	@return	The Source Node
	 *	
	 *	@exception	XBelvidor	Thrown if we were not able to find the Source Node.
	 */
	protected static SourceNode getSourceNodeFromActiveActiveMsg(ActiveActiveMessage aa_msg)
	throws XBelvidor
	{
		// Field 7 holds the node name, and both a missing name and an unknown name raise
		// XSoftwareFailure.
		String node_name = aa_msg.getField(7);
		if(node_name == null)
			throw new XSoftwareFailure("Active/active message does not contain a source node name in field 7.");
		SourceNode node = Config.source_node_mgr.get(node_name);
		if(node == null)
			throw new XSoftwareFailure("Active/active message contains a source node name in field 7 that points to a non-existent source node.");

		return node;
	}//getSourceNodeFromActiveActiveMsg

	/**
	 *	Obtains the Sink Node specified in an active/active message.
	 *
	 *	@param	aa_msg
	 *
	 *	@return	The Sink Node
	 *	
	 *	@exception	XBelvidor	Thrown if we were not able to find the Sink Node.
	 */
	protected static SinkNode getSinkNodeFromActiveActiveMsg(ActiveActiveMessage aa_msg)
	throws XBelvidor
	{
		// Looks only among sink nodes, so a name that belongs only to a source node fails here.
		String node_name = aa_msg.getField(7);
		if(node_name == null)
			throw new XSoftwareFailure("Active/active message does not contain a sink node name in field 7.");
		SinkNode node = Config.sink_node_mgr.get(node_name);
		if(node == null)
			throw new XSoftwareFailure("Active/active message contains a sink node name in field 7 that points to a non-existent sink node.");

		return node;
	}//getSinkNodeFromActiveActiveMsg

	/**
	 *	Obtains the Node specified in an active/active message.
	 *
	 *	@param	aa_msg
	 *
	 *	@return	The Node
	 *	
	 *	@exception	XBelvidor	Thrown if we were not able to find the Node.
	 */
	protected static Node getNodeFromActiveActiveMsg(ActiveActiveMessage aa_msg)
	throws XBelvidor
	{
		String node_name = aa_msg.getField(7);
		if(node_name == null)
			throw new XSoftwareFailure("Active/active message does not contain a node name in field 7.");

		//	See if it is a source node first
		SourceNode src_node = Config.source_node_mgr.get(node_name);
		if(src_node != null)
			return src_node;

		//	Otherwise see if it is a sink node
		SinkNode sink_node = Config.sink_node_mgr.get(node_name);
		if(sink_node != null)
			return sink_node;

		throw new XSoftwareFailure("Active/active message contains a node name in field 7 that points to a non-existent node.");
	}//getNodeFromActiveActiveMsg

	/**
	 *	Obtains the Transaction Manager message specified in an active/active message.
	 *
	 *	@param	aa_msg
	 *	@param	node
	 *	@param	requests	True if the message must be a request, false if it must be a response.
	 *
	 *	@return	The Transaction Manager message.
	 *	
	 *	@exception	XBelvidor	Thrown if we were not able to find the Transaction Manager message.
	 */
	protected static TranmgrMsg getTranmgrMsgFromActiveActiveMsg(ActiveActiveMessage aa_msg,Node node,boolean requests)
	throws XBelvidor
	{
		// Field 9 holds the Transaction Manager message in string form, which Transform.getData
		// turns into bytes before parsing.
		String tranmgr_msg_data_str = aa_msg.getField(9);
		if(tranmgr_msg_data_str == null)
			throw new XSoftwareFailure("Active/active message does not contain a Transaction Manager message in field 9.");

		byte[] tranmgr_msg_data = Transform.getData(tranmgr_msg_data_str);

		TranmgrMsg tranmgr_msg;
		tranmgr_msg = new TranmgrMsg();
		// The message is parsed against the given node before its type is checked.
		tranmgr_msg.fromMsg(tranmgr_msg_data,node);

		//	Make sure the Transaction Manager message is of the expected kind.
		if(requests)
		{	
			// With requests set to true, a response in field 9 is rejected, and with false a
			// request is rejected.
			if(!Iso8583.MsgType.isRequest(tranmgr_msg.getMsgType()))
				throw new XSoftwareFailure(
					"Active/active message contains a Transaction Manager " +
					"message in field 9" +
					" that is not a request message."
					);
		}
		else
		{
			if(!Iso8583.MsgType.isResponse(tranmgr_msg.getMsgType()))
				throw new XSoftwareFailure(
					"Active/active message contains a Transaction Manager " +
					"message in field 9" +
					" that is not a response message."
					);
		}

		return tranmgr_msg;
	}//getTranmgrMsgFromActiveActiveMsg

	/**
	 *	Sets the active/active status of a message to the specified value.
	 *
	 *	@param	tranmgr_msg	
	 *	@param	active_active	
	 *	@exception	XBelvidor	
	 */
	protected static void setTranmgrMsgActiveActiveStatus(TranmgrMsg tranmgr_msg,boolean active_active)
	throws XBelvidor
	{
		//	Get the structured data
		StructuredData structured_data = tranmgr_msg.getStructuredData();
		// Clearing the flag on a message without structured data does nothing and does not create
		// an empty structure.
		if(structured_data == null)
		{
			//	If there is no structured data there is nothing to do, unless we are setting the
			//	flag
			if(!active_active)
				return;
			
			// A fresh structure is created only when the flag is being set.
			structured_data = new StructuredData();
		}

		//	Set/Clear the flag
		if(active_active)
			structured_data.setActiveActiveMessage();
		else
			structured_data.remove("Belvidor:ActiveActive");

		//	Update the structured data
		if(structured_data.isEmpty())
			tranmgr_msg.clearPrivField(22);
		else
			tranmgr_msg.putStructuredData(structured_data);
	}//setTranmgrMsgActiveActiveStatus
	
	//---------------------------------------------------------------------------------------------
	//	Private helper methods
	//---------------------------------------------------------------------------------------------

	/** 
	 *	Puts the local host name as the originating server of the given type in the specified
	 *	Transaction Manager message. If it already exists, it is replaced. 
	 *
	 *	@param	tranmgr_msg	The Transaction Manager message.								
	 *	@param	originator	The originating server field name.
	 *
	 *	@exception	XBelvidor	Thrown if there is an error.
	 */
	private static void setTranmgrMsgOriginatingServer(TranmgrMsg tranmgr_msg,String originator)
	throws XBelvidor
	{
		// Missing structured data or a missing active/active table is created here, so this never
		// fails just because they are absent.
		StructuredData structured_data = tranmgr_msg.getStructuredData();
		if (structured_data == null) 
			structured_data = new StructuredData();

		HashtableMessage active_active_data_hashtable = structured_data.getActiveActiveData();
		if (active_active_data_hashtable == null) 
			active_active_data_hashtable = new HashtableMessage();		    

		// The value is the local host name, so it names the server that is running this code.
		active_active_data_hashtable.put(originator, Inet.getLocalHostName());
		structured_data.putActiveActiveData(active_active_data_hashtable);
		tranmgr_msg.putStructuredData(structured_data);
	}//setTranmgrMsgOriginatingServer
}//class AActiveActiveMsgHandler
