/*
 * Wraps another APosEntityEmulator and forwards each call to it, measuring most calls with
 * System.currentTimeMillis and reporting the elapsed milliseconds to a PerfMonInterchangeInstance.
 * The perf instance is fixed at construction, but the wrapped emulator arrives later through
 * setPosEntity. That call must come before any forwarding method, since each one dereferences the
 * delegate. Timed methods take the exit time and report it in a finally block, so calls that throw
 * are measured too. getEmulatorClass, getCurrentDetails, newActiveActiveMsgHandler and
 * hasActiveActiveMsgHandler forward without timing, as do the delegate's own getter and setter.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/*package*/class ProfilingPosEntityEmulator extends APosEntityEmulator
{
	/*package*/APosEntityEmulator getPosEntity()
	{
		// Returns the delegate itself rather than this wrapper, and gives null until setPosEntity
		// has been called.
		return emulator;
	}

	public void setPosEntity(APosEntityEmulator emulator)
	{
		// Swaps the delegate with no synchronization, so calls already running keep the previous
		// emulator while later calls reach the new one.
		this.emulator = emulator;
	}

	/*package*/ProfilingPosEntityEmulator(PerfMonInterchangeInstance perf_instance)
	{
		// Only the perf instance is set here; the wrapper stays unusable until setPosEntity
		// supplies a delegate.
		this.perf_instance = perf_instance;
	}

	/**
	 * Target of every forwarding method; while it is null, each of them throws
	 * NullPointerException before any timing is reported.
	 */
	private APosEntityEmulator emulator						= null;
	/**
	 * Receives one elapsed-time sample per timed call; if it is null, each timed call throws
	 * NullPointerException from its finally block, which replaces the delegate's return value or
	 * exception.
	 */
	private PerfMonInterchangeInstance perf_instance		= null;

	public void commit(APosEntityEmulatorEnvironment interchange) throws Exception
	{
		// The start time is taken before the delegate runs, so the sample covers the delegate's
		// whole execution, including any time it spends blocked.
		long enter_time = System.currentTimeMillis();
		try
		{
			emulator.commit(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			// With enter_time 1000 and exit_time 1007, a sample of 7 ms is reported, whether
			// commit returned normally or threw.
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public String getId()
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// Even this plain getter is timed, so every id lookup adds one sample to the same
			// statistic as message processing.
			return emulator.getId();
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public String getId(Iso8583Post msg)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.getId(msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public boolean init(APosEntityEmulatorEnvironment interchange, String id) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// The boolean from the delegate's init is returned unchanged; the wrapper keeps no
			// record of the id or of whether init succeeded.
			return emulator.init(interchange, id);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public IMessage newMsg(byte[] data) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.newMsg(data);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	protected Iso8583Post getOfflineRspToTranmgr(
		APosEntityEmulatorEnvironment pos_entity_emulator, Iso8583Post msg)
		throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// The protected delegate method is callable here because both classes are in the same
			// package, and the two methods share one name.
			return emulator.getOfflineRspToTranmgr(pos_entity_emulator, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processConnected(APosEntityEmulatorEnvironment interchange) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processConnected(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processDisconnected(APosEntityEmulatorEnvironment interchange) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processDisconnected(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processInvalidMsgFromInterchange(
		APosEntityEmulatorEnvironment interchange, byte[] data, Throwable e)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// No checked exception is declared here, so only an unchecked exception from the
			// delegate can leave this method, and it is still timed.
			return emulator.processInvalidMsgFromInterchange(interchange, data, e);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processInvalidMsgFromTranmgr(
		APosEntityEmulatorEnvironment interchange, byte[] data, Throwable e)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processInvalidMsgFromTranmgr(interchange, data, e);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processMsg(APosEntityEmulatorEnvironment interchange, IMessage msg)
		throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// Main message path; the Action the delegate chooses is passed back untouched, so the
			// wrapper never changes routing decisions.
			return emulator.processMsg(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processMsgFromTranmgr(
		APosEntityEmulatorEnvironment interchange, Iso8583Post msg)
		throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processMsgFromTranmgr(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processOpenCommand(APosEntityEmulatorEnvironment interchange) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processOpenCommand(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processResyncCommand(
		APosEntityEmulatorEnvironment interchange, String interchange_name)
		throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processResyncCommand(interchange, interchange_name);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processTimeout(
		APosEntityEmulatorEnvironment interchange,
		String timer_name,
		Object echo_data)
		throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// timer_name and echo_data are forwarded unchanged, so the delegate gets back exactly
			// the echo data it supplied when it set the timer.
			return emulator.processTimeout(interchange, timer_name, echo_data);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public String processVersionCommand(APosEntityEmulatorEnvironment interchange) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processVersionCommand(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	// active-active
	public Action processActiveActivePartnerConnected(
		APosEntityEmulatorEnvironment interchange) throws Exception
	{
		// The active-active partner callbacks follow the same pattern and feed the same statistic,
		// so partner traffic and interchange traffic cannot be told apart in the samples.
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActivePartnerConnected(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActivePartnerDisconnected(
		APosEntityEmulatorEnvironment interchange) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActivePartnerDisconnected(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public ActiveActiveMessage newActiveActiveMsgFromPartner(
		byte[] msg_data, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// The msg argument goes to the delegate as given, and the ActiveActiveMessage it
			// returns comes back unchanged.
			return emulator.newActiveActiveMsgFromPartner(msg_data, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public String getActiveActiveEntityId(ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.getActiveActiveEntityId(msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveOnlineMsgFromPartner(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveOnlineMsgFromPartner(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveOnlineRspFromPartner(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveOnlineRspFromPartner(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveOnlineMsgToPartnerTimeout(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveOnlineMsgToPartnerTimeout(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.handleActiveActiveFailureSendingOnlineMsgToPartner(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveSafMsgFromPartner(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveSafMsgFromPartner(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveSafRspFromPartner(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveSafRspFromPartner(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public Action processActiveActiveSafMsgToPartnerAbort(
		APosEntityEmulatorEnvironment interchange, ActiveActiveMessage msg) throws Exception
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.processActiveActiveSafMsgToPartnerAbort(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public void registerElectionContexts(APosEntityEmulatorEnvironment interchange)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// This void call is timed the same way, so registering election contexts adds one
			// sample.
			emulator.registerElectionContexts(interchange);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	protected String getMsgType(IMessage msg)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.getMsgType(msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public boolean shouldDiscardMsgFromInterchange(
		APosEntityEmulatorEnvironment interchange,
		IMessage msg)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			// The discard decision is only forwarded and timed; the message is not inspected here.
			return emulator.shouldDiscardMsgFromInterchange(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	public boolean shouldDiscardMsgFromTranMgr(
		APosEntityEmulatorEnvironment interchange,
		Iso8583Post msg)
	{
		long enter_time = System.currentTimeMillis();
		try
		{
			return emulator.shouldDiscardMsgFromTranMgr(interchange, msg);
		}
		finally
		{
			long exit_time = System.currentTimeMillis();
			updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	protected Class getEmulatorClass()
	{
		// Not timed: the delegate's class is returned, so callers see the wrapped emulator's type
		// rather than this wrapper's.
		return emulator.getEmulatorClass();
	}

	public String getCurrentDetails()
	{
		// Not timed, unlike the other accessors.
		return emulator.getCurrentDetails();
	}

	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(
		APosEntityEmulatorEnvironment interchange, int aa_msg_type) throws Exception
	{
		// Handler creation is not timed; only the calls made directly on the wrapper are measured,
		// not the work of the handler returned.
		return emulator.newActiveActiveMsgHandler(interchange, aa_msg_type);
	}

	public boolean hasActiveActiveMsgHandler(
		APosEntityEmulatorEnvironment interchange,
		ActiveActiveMessage aa_msg) throws Exception
	{
		// Not timed, so checking for a handler adds no sample.
		return emulator.hasActiveActiveMsgHandler(interchange, aa_msg);
	}

	/**
	 * No average is computed here; one elapsed difference is passed per call.
	 */
	private void updateAverageProcessingTime(long enter_time, long exit_time)
	{
		// The long difference is cast to int, so a span beyond Integer.MAX_VALUE milliseconds
		// would wrap; because the wall clock is used, a clock adjustment during a call can make
		// the sample negative or too large.
		perf_instance.updateDriverMethodCallTime((int)(exit_time-enter_time));
	}
}
