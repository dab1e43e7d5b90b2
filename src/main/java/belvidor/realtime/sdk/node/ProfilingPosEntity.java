/*
 * Wraps another APosEntity and forwards the entity callbacks to it, timing most of them and
 * reporting each elapsed interval to a per-participant performance proxy. The constructor only
 * stores the proxy manager, and setPosEntity must run before any forwarded method, because every
 * method dereferences pos_entity. Each timed method reads Timing.timeMillis before delegating and
 * again in a finally block. The participant is taken from the environment, or from the
 * ActiveActiveMessage for the three methods that receive no environment. Both paths end in
 * updateAverageProcessingTime(Integer, long, long).
 */
package belvidor.realtime.sdk.node;

import java.util.Vector;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.terminal.TerminalInfo;
import belvidor.realtime.sdk.util.Timing;

/**
 * <EM>ProfilingPosEntity</EM> acts as a decorator around a user-defined POS
 * Entity class enabling call time statistics to be taken.
 * 
 *  A brief description of how we record call times:
 *  
 *  1)  ProfilingPosEntity wraps up the user-defined POS Entity Driver such that method invocations 
 *  pass through ProfilingPosEntity before reaching the user defined Driver method. 
 *  
 *  2)  When a profiled method is invoked on ProfilingPosEntity, prior to calling the wrapped 
 *  user-defined object, ProfilingPosEntity records the current time.  
 *  When the method returns (even if a Exception is thrown) ProfilingPosEntity records 
 *  the current time.
 *  The call time is the current time when the method returns subtracted from the current
 *  time when the method was started.
 *  
 *  This call time is registered with the participant's performance proxy obtained from the 
 *  ParticipantPerfProxyManager passed into the constructor of ProfilingPosEntity.
 */
class ProfilingPosEntity extends APosEntity 
{
	/**
	 * The target of every forwarded call. It stays null until setPosEntity runs, so an earlier
	 * call fails with NullPointerException at the delegation line; in timed methods the finally
	 * block still records that failed call.
	 */
	private APosEntity pos_entity;
	/**
	 * Assigned only in the constructor and consulted on every timed call to find the proxy for the
	 * current participant. If it were null, every timed call would throw from its finally block.
	 */
	private ParticipantPerfProxyManager participant_proxy_manager; 
	
	/**
	 * Leaves pos_entity unset, so wiring takes two steps: construct with the manager, then hand
	 * the wrapped entity to setPosEntity.
	 */
	ProfilingPosEntity (ParticipantPerfProxyManager participant_proxy_manager) {
		this.participant_proxy_manager = participant_proxy_manager;
	}

	/**
	 * May be called again to swap the target; later calls go to the new entity, while timings keep
	 * going to the same proxy manager.
	 */
	void setPosEntity(APosEntity pos_entity) {
		this.pos_entity = pos_entity;
	} 
	
	public void commit(APosEntityEnvironment env) throws Exception 
	{ 
		// Read before the try so the finally block always has a start time, even when the wrapped
		// call throws immediately.
		long enter_time = Timing.timeMillis();
		try { 
			pos_entity.commit(env); 
		} 
		finally {
			// Runs on both normal and exceptional exit. If recording itself throws, that exception
			// replaces any exception from the wrapped commit, because a throw from finally
			// supersedes the pending one.
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
		
	public void rollback(APosEntityEnvironment env) throws Exception 
	{
		// Timed the same way as commit, so a rollback that throws still produces a sample for its
		// participant.
		long enter_time = Timing.timeMillis();
		try { 
			pos_entity.rollback(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public int getAppState(APosEntityEnvironment env) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			// The return value is computed before the finally block runs, so the interval covers
			// the whole wrapped call; the int is returned unchanged after the sample is reported.
			return pos_entity.getAppState(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	/**
	 * The three determineId overloads each forward to the wrapped overload with the same parameter
	 * type. A caller whose argument has static type Iso8583Post reaches the overload taking
	 * Iso8583Post.
	 */
	public String determineId(APosEntityEnvironment env, IEndpoint endpoint) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.determineId(env, endpoint); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
		
	public String determineId(APosEntityEnvironment env, IMessage msg) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.determineId(env, msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public String determineId(APosEntityEnvironment env, Iso8583Post msg) throws Exception
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.determineId(env, msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
		
	/**
	 * Declares no checked exception, so only unchecked exceptions can escape the wrapped call; the
	 * finally block still records them.
	 */
	public String getId(APosEntityEnvironment env) 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.getId(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public String getCurrentDetails() 
	{
		// Forwarded without timing, so calls to it never reach the performance proxy.
		return pos_entity.getCurrentDetails();
	}

	/**
	 * The Action from the wrapped entity is returned as is; this wrapper never inspects or
	 * replaces any result it forwards.
	 */
	public Action processUpstreamConnectivityLoss(APosEntityEnvironment env, IMessage msg) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processUpstreamConnectivityLoss(env, msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public TerminalInfo getTerminalInfo(APosEntityEnvironment env, String id)
	throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.getTerminalInfo(env, id); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action handleFailureSendingMsgToRemote(IMessage msg, APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.handleFailureSendingMsgToRemote(msg, env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	/**
	 * A null env is still passed to the wrapped entity, but updateAverageProcessingTime then
	 * returns early, so the call leaves no sample.
	 */
	public void initEnvironment(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			pos_entity.initEnvironment(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public boolean init(APosEntityEnvironment env, String pos_entity_id) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			// pos_entity_id is only forwarded; the time is charged to the participant read from
			// env, not to this id.
			return pos_entity.init(env, pos_entity_id); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public IMessage newMsg(APosEntityEnvironment env, byte[] msg_data) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			// msg_data reaches the wrapped entity without being copied here. The interval covers
			// the wrapped entity's turning of those bytes into an IMessage.
			return pos_entity.newMsg(env, msg_data); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processConnected(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processConnected(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processDisconnected(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processDisconnected(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processMsg(APosEntityEnvironment env, IMessage msg) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processMsg(env, msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processMsgFromTransactionManager(APosEntityEnvironment env, Iso8583Post msg) throws Exception 
	{ 		 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processMsgFromTransactionManager(env, msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processCloseCommand(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processCloseCommand(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processOpenCommand(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processOpenCommand(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public String processGetCommand(APosEntityEnvironment env, String param_name) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processGetCommand(env, param_name); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public void processResyncCommand(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			pos_entity.processResyncCommand(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processSetCommand(APosEntityEnvironment env, String param_name, String param_value) 
	throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			// XNodeParameterUnknown and XNodeParameterValueInvalid propagate to the caller
			// unchanged, after the interval has been reported.
			return pos_entity.processSetCommand(env, param_name, param_value); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time); 		
		}
	}
	
	public Action processTimeout(
		APosEntityEnvironment env, 
		String timer_name, 
		Object echo_data) 
	throws Exception 
	{  
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processTimeout(env, timer_name, echo_data); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	} 
	
	public String processVersionCommand(APosEntityEnvironment env) throws Exception
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processVersionCommand(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	 
	/**
	 * env is the last parameter here, but it still selects the participant, so a null env skips
	 * recording as in the other methods.
	 */
	public Action processInvalidMsgFromRemote(byte msg[], Throwable cause, APosEntityEnvironment env) throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processInvalidMsgFromRemote(msg, cause, env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	/**
	 * Returns the raw Vector from the wrapped entity; nothing here reads or alters its elements.
	 */
	public Vector processTranmgrConnected(APosEntityEnvironment env) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processTranmgrConnected(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 	
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}	

	public Action processUserEvent(APosEntityEnvironment env, Object object) throws Exception 
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processUserEvent(env, object); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}	 
	
	/**
	 * Declares no checked exceptions, like shouldDiscardMsgFromTranMgr and
	 * registerElectionContexts, so only unchecked failures can leave these through the finally
	 * block.
	 */
	public boolean shouldDiscardMsgFromRemote(IMessage msg, APosEntityEnvironment env)
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.shouldDiscardMsgFromRemote(msg, env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public boolean shouldDiscardMsgFromTranMgr(Iso8583Post msg, APosEntityEnvironment env)
	{ 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.shouldDiscardMsgFromTranMgr(msg, env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public Action processActiveActivePartnerConnected (APosEntityEnvironment env) throws Exception {
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActivePartnerConnected(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}		
	}

	public Action processActiveActivePartnerDisconnected (APosEntityEnvironment env) throws Exception {
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActivePartnerDisconnected(env); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}		
	}
	
	/**
	 * There is no environment here, so the participant is read from the message inside the try. If
	 * active_active_msg is null or getParticipantId throws, participant_id stays null and the
	 * finally block passes null to the proxy manager.
	 */
	public ActiveActiveMessage newActiveActiveMsgFromPartner (byte[] msg_data, ActiveActiveMessage active_active_msg)
	throws Exception
	{
		long enter_time = Timing.timeMillis();
		Integer participant_id = null;
		try {  
			// Read before delegating so the id is already known if the wrapped call throws. It
			// reflects the message as it was before the wrapped entity handled it.
			participant_id = active_active_msg.getParticipantId();
			return pos_entity.newActiveActiveMsgFromPartner(msg_data, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (participant_id, enter_time, exit_time);
		}		
	}
	
	/**
	 * Uses the same message-based participant lookup as newActiveActiveMsgFromPartner. The
	 * returned id comes from the wrapped entity, while the time is charged to the participant
	 * carried in the message.
	 */
	public String getActiveActiveEntityId(ActiveActiveMessage active_active_msg) throws Exception {
		long enter_time = Timing.timeMillis();
		Integer participant_id = null;
		try { 
			participant_id = active_active_msg.getParticipantId();
			return pos_entity.getActiveActiveEntityId(active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 
			updateAverageProcessingTime (participant_id, enter_time, exit_time);
		}
	}

	/**
	 * The active-active callbacks that take an environment use the env-based lookup, not the
	 * participant id inside active_active_msg.
	 */
	public Action processActiveActiveOnlineMsgFromPartner (
		APosEntityEnvironment env, 
		ActiveActiveMessage active_active_msg) 
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveOnlineMsgFromPartner(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();  			 
			updateAverageProcessingTime (env, enter_time, exit_time);
		}		
	}

	public Action processActiveActiveOnlineRspFromPartner (APosEntityEnvironment env, ActiveActiveMessage active_active_msg)
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveOnlineRspFromPartner(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public Action processActiveActiveOnlineMsgToPartnerTimeout (APosEntityEnvironment env, ActiveActiveMessage active_active_msg)
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveOnlineMsgToPartnerTimeout(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public Action handleActiveActiveFailureSendingOnlineMsgToPartner (
		APosEntityEnvironment env, ActiveActiveMessage active_active_msg)	
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.handleActiveActiveFailureSendingOnlineMsgToPartner(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public Action processActiveActiveSafMsgFromPartner (
		APosEntityEnvironment env, 
		ActiveActiveMessage active_active_msg) 
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveSafMsgFromPartner(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	public Action processActiveActiveSafRspFromPartner (
		APosEntityEnvironment env, 
		ActiveActiveMessage active_active_msg) 
	throws Exception 
	{			 
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveSafRspFromPartner(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}
	
	public Action processActiveActiveSafMsgToPartnerAbort (
		APosEntityEnvironment env, 
		ActiveActiveMessage active_active_msg) 
	throws Exception 
	{
		long enter_time = Timing.timeMillis();
		try { 
			return pos_entity.processActiveActiveSafMsgToPartnerAbort(env, active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	/**
	 * Timed even though it returns nothing and declares no checked exceptions, so each
	 * registration pass yields one sample.
	 */
	public void registerElectionContexts (APosEntityEnvironment env) {
		long enter_time = Timing.timeMillis();
		try { 
			pos_entity.registerElectionContexts(env);
		} 
		finally {
			long exit_time = Timing.timeMillis();
			updateAverageProcessingTime (env, enter_time, exit_time);
		}
	}

	/**
	 * Forwarded without timing, as are hasActiveActiveMsgHandler and every protected helper below
	 * except getDefaultActiveActiveEntityId.
	 */
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler (APosEntityEnvironment env, int msg_type)
	throws Exception 
	{
		return pos_entity.newActiveActiveMsgHandler(env, msg_type);
	}

	public boolean hasActiveActiveMsgHandler (APosEntityEnvironment env, ActiveActiveMessage active_active_msg)
	throws Exception 
	{
		return pos_entity.hasActiveActiveMsgHandler(env, active_active_msg);
	}

	/**
	 * Timed through the message-based participant lookup, with the same null participant_id case
	 * as getActiveActiveEntityId.
	 */
	protected String getDefaultActiveActiveEntityId(ActiveActiveMessage active_active_msg) throws Exception {
		long enter_time = Timing.timeMillis();
		Integer participant_id = null;
		try { 
			participant_id = active_active_msg.getParticipantId();
			return pos_entity.getDefaultActiveActiveEntityId(active_active_msg); 
		} 
		finally {
			long exit_time = Timing.timeMillis(); 		 
			updateAverageProcessingTime (participant_id, enter_time, exit_time);
		}
	}
	
	protected Class getPosEntityClass() {
		// The answer comes from the wrapped entity, not from this wrapper.
		return pos_entity.getPosEntityClass();
	}

	protected void registerVersion() {
		pos_entity.registerVersion();
	}

	protected TerminalInfo getCachedTerminalInfo(String pos_entity_id) {
		return pos_entity.getCachedTerminalInfo(pos_entity_id);
	}

	protected void registerMethod (String method_name) {
		pos_entity.registerMethod(method_name);
	}

	protected void enterMethod (String method_name) {
		// Forwarded only; these method-registration hooks are separate from the call-time sampling
		// done in this class and add no sample of their own.
		pos_entity.enterMethod(method_name);
	}

	protected void exitMethod (String method_name) {
		pos_entity.exitMethod (method_name);
	}
    
	/**
	 * Skips recording entirely when the environment is null. Otherwise the participant id from env
	 * chooses which proxy receives the sample.
	 */
	private void updateAverageProcessingTime (APosEntityEnvironment pos_entity_environment, long enter_time, long exit_time) {
		if (pos_entity_environment == null) {
			return;
		}
		Integer participant_id = pos_entity_environment.getParticipantId();
		updateAverageProcessingTime (participant_id, enter_time, exit_time);
	}

	private void updateAverageProcessingTime (Integer participant_id, long enter_time, long exit_time) {
		// The proxy is used without a null check, so the manager must return a proxy for every id
		// it is given, including null from the message-based paths; otherwise the finally block
		// throws.
		PosEntityProcessor.PerfMonInstanceProxy participant_perf_proxy = participant_proxy_manager.getParticipantPerfProxy(participant_id);		
		// The long difference is narrowed to int before reporting. For example, readings of 1000
		// and 1042 give a sample of 42; a difference beyond the int range would wrap on the cast.
		participant_perf_proxy.updateDriverMethodCallTime((int)(exit_time-enter_time));		
	}

}
