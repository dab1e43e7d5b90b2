/*
 * Wraps another interchange driver and forwards calls to it, timing most of them. Each timed
 * method reads a millisecond clock before and after the delegate call. It then passes both
 * readings to updateAverageProcessingTime, which reports the difference to the shared perf monitor
 * instance. The reporting sits in a finally block, so a call that throws is still measured, and
 * its exception still reaches the caller afterwards. Two clocks are used: the connect, disconnect
 * and first/last remote hooks read Timing.timeMillis, and the rest read System.currentTimeMillis.
 * newActiveActiveMsgHandler, getDriverClass, getCurrentDetails and hasActiveActiveMsgHandler
 * forward without timing, and registerVersion does nothing.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Timing;

/**
 * Wraps an interchange driver and reports the time spent in each delegated call
 * to the performance monitor instance.
 */
/* package */class ProfilingInterchangeDriver extends AInterchangeDriver {
	/**
	 * Wrapped driver that does the real work. It is set once in the constructor and never
	 * reassigned, and every forwarding method dereferences it, so it must be non-null before the
	 * first call.
	 */
	private AInterchangeDriver driver;
	/**
	 * Receives one elapsed-time sample per timed call. It is dereferenced inside each finally
	 * block, so if it were null the resulting exception would replace whatever the delegate
	 * returned or threw.
	 */
	private PerfMonInterchangeInstance perf_instance;

	/**
	 * Stores both references as given, without copying or checking them, so the wrapper and any
	 * other holder of the same driver share its state.
	 */
	public ProfilingInterchangeDriver(AInterchangeDriver driver, PerfMonInterchangeInstance perf_instance) {
		this.driver = driver;
		this.perf_instance = perf_instance;
	}

	/**
	 * Starts the clock before delegating, so the sample covers the wrapped close in full,
	 * including a close that ends by throwing.
	 */
	@Override
	public void close() throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			driver.close();
		} finally {
			long exit_time = System.currentTimeMillis();
			// Runs whether the delegate returned or threw; after reporting, the delegate's
			// exception continues to the caller unchanged.
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public void init(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			driver.init(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The delegate's result is computed before the finally block runs, and the finally block does
	 * not change it, so the caller gets the wrapped driver's answer unaltered. This query is timed
	 * like the handlers, so it adds one sample to the monitor on every call.
	 */
	@Override
	public boolean isFreeThreaded() {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.isFreeThreaded();
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public boolean isSignedOn(AInterchangeDriverEnvironment interchange) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.isSignedOn(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The raw bytes go to the delegate untouched. Parse errors from the delegate propagate, and
	 * their time is still reported.
	 */
	@Override
	public IMessage newMsg(byte[] data) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.newMsg(data);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Calling the delegate's protected method compiles because AInterchangeDriver is referenced
	 * without an import and so shares this package, where protected members are accessible.
	 */
	@Override
	protected Iso8583Post getOfflineRspToTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg)
			throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.getOfflineRspToTranmgr(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Returns whatever Action the wrapped driver chooses; the wrapper never substitutes or
	 * inspects it.
	 */
	@Override
	public Action processCloseCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processCloseCommand(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The parameter name is passed through as given, and a null reply from the delegate is
	 * returned as is.
	 */
	@Override
	public String processGetCommand(AInterchangeDriverEnvironment interchange, String param) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processGetCommand(interchange, param);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Messages from the transaction manager are handed over unchanged. Only the delegate's
	 * handling time is measured, not any work done later with the returned Action.
	 */
	@Override
	public Action processMsgFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processMsgFromTranmgr(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Reads Timing.timeMillis for both samples instead of System.currentTimeMillis. Both readings
	 * in one call come from the same source, so their difference is still a valid elapsed time.
	 */
	@Override
	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processInterchangeConnected(interchange);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * This overload carries a destination id and is timed separately from the one-argument form.
	 * Each call contributes its own sample.
	 */
	@Override
	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange, String destination_id)
			throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processInterchangeConnected(interchange, destination_id);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Same Timing clock as the connect handlers; destination_id is forwarded unchanged.
	 */
	@Override
	public Action processFirstConnectToRemote(AInterchangeDriverEnvironment interchange, String destination_id)
			throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processFirstConnectToRemote(interchange, destination_id);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Disconnect counterpart of the one-argument connect handler, using the same clock.
	 */
	@Override
	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processInterchangeDisconnected(interchange);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange, String destination_id)
			throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processInterchangeDisconnected(interchange, destination_id);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Last of the hooks measured with Timing.timeMillis; the handlers below go back to
	 * System.currentTimeMillis.
	 */
	@Override
	public Action processLastDisconnectFromRemote(AInterchangeDriverEnvironment interchange, String destination_id)
			throws Exception {
		long enter_time = Timing.timeMillis();
		try {
			return driver.processLastDisconnectFromRemote(interchange, destination_id);
		} finally {
			long exit_time = Timing.timeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Declares no checked exceptions, matching the overridden signature. A runtime exception from
	 * the delegate still passes through after the time is reported.
	 */
	@Override
	public Action processInvalidMsgFromInterchange(AInterchangeDriverEnvironment interchange, byte[] data, Throwable e) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processInvalidMsgFromInterchange(interchange, data, e);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processInvalidMsgFromTranmgr(AInterchangeDriverEnvironment interchange, byte[] data, Throwable e) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processInvalidMsgFromTranmgr(interchange, data, e);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Open, resync, set, get, version and close commands are all timed the same way, so the
	 * command samples mix into the same monitor as message handling.
	 */
	@Override
	public Action processOpenCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processOpenCommand(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processResyncCommand(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The specific parameter exceptions thrown by the delegate pass through with their types
	 * intact, because the try has no catch clause.
	 */
	@Override
	public Action processSetCommand(AInterchangeDriverEnvironment interchange, String param, String value)
			throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processSetCommand(interchange, param, value);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * timer_name and echo_data are forwarded as received; the wrapper keeps no timer state of its
	 * own.
	 */
	@Override
	public Action processTimeout(AInterchangeDriverEnvironment interchange, String timer_name, Object echo_data)
			throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processTimeout(interchange, timer_name, echo_data);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Connection-state hooks for the transaction manager are measured like message handlers, not
	 * with the Timing clock used for interchange connects.
	 */
	@Override
	public Action processTranmgrConnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processTranmgrConnected(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processTranmgrDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processTranmgrDisconnected(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processUserEvent(AInterchangeDriverEnvironment interchange, Object user_ref) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processUserEvent(interchange, user_ref);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The version text comes entirely from the wrapped driver, since registerVersion below does
	 * nothing.
	 */
	@Override
	public String processVersionCommand(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processVersionCommand(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The active-active partner handlers that follow all use the same forward-and-time pattern
	 * with System.currentTimeMillis.
	 */
	@Override
	public Action processActiveActivePartnerConnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActivePartnerConnected(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActivePartnerDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActivePartnerDisconnected(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Both the raw bytes and the message object go to the delegate, and whatever message it
	 * returns, possibly a different object, is handed back.
	 */
	@Override
	public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg)
			throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.newActiveActiveMsgFromPartner(msg_data, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Even this lookup adds a sample, so frequent id queries raise the call count the monitor
	 * sees.
	 */
	@Override
	public String getActiveActiveEntityId(ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.getActiveActiveEntityId(msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveOnlineMsgFromPartner(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveOnlineMsgFromPartner(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveOnlineRspFromPartner(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveOnlineRspFromPartner(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveOnlineMsgToPartnerTimeout(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveOnlineMsgToPartnerTimeout(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action handleActiveActiveFailureSendingOnlineMsgToPartner(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.handleActiveActiveFailureSendingOnlineMsgToPartner(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveSafMsgFromPartner(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveSafMsgFromPartner(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveSafRspFromPartner(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveSafRspFromPartner(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public Action processActiveActiveSafMsgToPartnerAbort(AInterchangeDriverEnvironment interchange,
			ActiveActiveMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processActiveActiveSafMsgToPartnerAbort(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * A void call that declares no checked exceptions. Its timing still runs in finally if the
	 * delegate throws a runtime exception.
	 */
	@Override
	public void registerElectionContexts(AInterchangeDriverEnvironment interchange) {
		long enter_time = System.currentTimeMillis();
		try {
			driver.registerElectionContexts(interchange);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * The discard decision belongs wholly to the delegate. The time taken to decide is reported
	 * even when the answer is false and the message proceeds.
	 */
	@Override
	public boolean shouldDiscardMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage msg) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.shouldDiscardMsgFromInterchange(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	@Override
	public boolean shouldDiscardMsgFromTranMgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.shouldDiscardMsgFromTranMgr(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Protected like getOfflineRspToTranmgr, and reachable on the delegate for the same package
	 * reason.
	 */
	@Override
	protected String getMsgType(IMessage msg) {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.getMsgType(msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Left empty and not forwarded, so creating or using the wrapper registers no version of its
	 * own.
	 */
	@Override
	protected void registerVersion() {
	}

	/**
	 * Forwarded without timing, so the cost of building a handler adds no sample to the monitor.
	 */
	@Override
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange,
			int aa_msg_type) throws Exception {
		return driver.newActiveActiveMsgHandler(interchange, aa_msg_type);
	}

	/**
	 * Returns the wrapped driver's runtime class rather than this wrapper's, so anything keyed on
	 * the driver class sees the real driver.
	 */
	@Override
	protected Class getDriverClass() {
		return driver.getClass();
	}

	/**
	 * Untimed pass-through. The details string describes the wrapped driver's current state.
	 */
	@Override
	public String getCurrentDetails() {
		return driver.getCurrentDetails();
	}

	/**
	 * Incoming remote messages are timed like messages from the transaction manager, so the
	 * monitor cannot tell the two directions apart.
	 */
	@Override
	public Action processMsgFromRemote(AInterchangeDriverEnvironment interchange, IMessage msg) throws Exception {
		long enter_time = System.currentTimeMillis();
		try {
			return driver.processMsgFromRemote(interchange, msg);
		} finally {
			long exit_time = System.currentTimeMillis();
			this.updateAverageProcessingTime(enter_time, exit_time);
		}
	}

	/**
	 * Untimed, like newActiveActiveMsgHandler; checking whether a handler exists adds nothing to
	 * the monitor.
	 */
	@Override
	public boolean hasActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg)
			throws Exception {
		return driver.hasActiveActiveMsgHandler(interchange, aa_msg);
	}

	/**
	 * Reports one sample, the exit reading minus the enter reading, narrowed to int. For example,
	 * enter 1000 and exit 1042 report 42. The cast keeps only the low 32 bits, which changes the
	 * value only past about 24.8 days. If the clock steps backwards between the two reads, the
	 * negative difference is passed on as is, since nothing here clamps it.
	 */
	private void updateAverageProcessingTime(long enter_time, long exit_time) {
		perf_instance.updateDriverMethodCallTime((int) (exit_time - enter_time));
	}
}
