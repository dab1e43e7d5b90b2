/*
 * Splits Transaction Manager traffic between a pluggable split sink driver and the standard
 * interchange driver. init() hands the standard driver name to the superclass and creates the
 * split driver by reflection only when both node names are configured; otherwise every override
 * defers to the superclass. Messages from the sink or source node go to the split driver, and each
 * resulting Action passes through an ActionTranslator. Its hooks send outbound remote messages
 * through the standard driver and inbound Transaction Manager messages back through the split
 * driver. Timer names registered by the translator are kept in split_driver_timers, so their
 * expiry reaches the split driver rather than the superclass.
 */
package belvidor.realtime.sdk.node;

import java.util.Hashtable;
import java.util.Set;

import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Interchange that passes the messages of the Transaction Manager sink node
 * and source node legs through a split sink driver, in addition to the
 * standard interchange driver.
 */
public class SplitSinkInterchange extends Interchange {
	/**
	 * Constructor.
	 */
	public SplitSinkInterchange() {
		super();
	}

	/**
	 * Initialisation.
	 * <p>
	 * The standard driver name is taken from the application arguments. The
	 * split driver is only created when both a Transaction Manager sink node
	 * and source node name are configured; otherwise the split handling is
	 * disabled.
	 * 
	 * @param name
	 *            interchange name.
	 * @param split_driver_name
	 *            class name of the split sink driver.
	 * @param q
	 *            interchanges send and receive queue.
	 */
	@Override
	public synchronized void init(String name, String split_driver_name,
			Queue q) throws Exception {
		// The superclass gets the standard driver name from application argument 4. The
		// split_driver_name parameter is used only for the split driver created below.
		String standard_driver_name = App.getArg(4);
		super.init(name, standard_driver_name, q);
		if ((interchange_config.getTranMgrSinkNodeName() != null)
				&& (interchange_config.getTranMgrSourceNodeName() != null)) {
			split_driver = createSplitDriverInstance(split_driver_name);
		} else {
			// split_driver stays null here, so every override checks isEnabled() before touching
			// it.
			enabled = false;
		}
	}

	protected SplitSinkInterchangeDriver getSplitDriver() {
		return split_driver;
	}

	protected boolean isEnabled() {
		return enabled;
	}

	@Override
	protected Action processMsgFromTranmgr(Sap.DataEvent event, Iso8583Post msg)
			throws Exception {
		if (!isEnabled()) {
			return super.processMsgFromTranmgr(event, msg);
		}
		Action action = null;
		// The event's origin picks the split driver entry point; an event from neither node is
		// treated as a software failure.
		if (isSinkNodeDataEvent(event)) {
			action = split_driver.processMsgFromTranmgrSinkNode(
					splitdriver_callback, msg);
		} else if (isSourceNodeDataEvent(event)) {
			action = split_driver.processMsgFromTranmgrSourceNode(
					splitdriver_callback, msg);
		} else {
			throw new XSoftwareFailure(
					"Unable to determine origin for message from Transaction Manager");
		}
		// A fresh inner translator per call reaches this instance's driver, split_driver and
		// splitdriver_callback directly.
		ActionTranslator translator = new ActionTranslator();
		return translator.translateAction(action, true);
	}

	@Override
	protected Action processMsgFromRemote(Sap.DataEvent event, IMessage msg)
			throws Exception {
		if (!isEnabled()) {
			return super.processMsgFromRemote(event, msg);
		}
		// The standard driver decodes the remote message first. The translator's
		// translateMsgToTranmgr hook can then pass Iso8583Post results to the split driver's
		// processMsgFromRemote.
		Action action = driver.processMsgFromRemote(getInterchangeProxy(), msg);
		ActionTranslator translator = new ActionTranslator();
		return translator.translateAction(action, false);
	}

	@Override
	protected void processTimerExpired(String timer_name, Object echo_data)
			throws Exception {
		if (!isEnabled()) {
			super.processTimerExpired(timer_name, echo_data);
			return;
		}
		// While the interchange cannot process events, an expiry is dropped without reaching
		// either driver.
		if (!canInterchangeProcessEvents()) {
			return;
		}
		if (isSplitDriverTimer(timer_name)) {
			// The name is removed before the driver runs. If the driver re-arms a timer of the
			// same name, addSplitDriverTimer records it again and the entry survives.
			removeSplitDriverTimer(timer_name);
			Action action = split_driver.processTimeout(splitdriver_callback,
					timer_name, echo_data);
			ActionTranslator translator = new ActionTranslator();
			performAction(translator.translateAction(action, true));
		} else {
			super.processTimerExpired(timer_name, echo_data);
		}
	}

	@Override
	public void processGetCommand(String param, IEndpoint ep) throws Exception {
		if (!isEnabled()) {
			super.processGetCommand(param, ep);
			return;
		}
		if (!canInterchangeProcessEvents()) {
			// The command is refused with a resubmit request rather than queued.
			ep.send("PLEASE RESUBMIT THIS COMMAND");
			return;
		}
		String msg = split_driver.processGetCommand(splitdriver_callback, param);
		// A null reply means the split driver does not handle the parameter. The base driver
		// always returns null, so unless it is overridden, every get command reaches the
		// superclass.
		if (msg != null) {
			ep.send(msg);
		} else {
			super.processGetCommand(param, ep);
		}
	}

	@Override
	public void processSetCommand(String param, String value, IEndpoint ep)
			throws Exception {
		if (!isEnabled()) {
			super.processSetCommand(param, value, ep);
			return;
		}
		if (!canInterchangeProcessEvents()) {
			ep.send("PLEASE RESUBMIT THIS COMMAND");
			return;
		}
		// "OK" is sent only after the split driver's action has been performed. The base driver
		// throws XNodeParameterUnknown for every parameter, so by default set commands fall
		// through to the superclass.
		try {
			Action action = split_driver.processSetCommand(splitdriver_callback,
					param, value);
			ActionTranslator translator = new ActionTranslator();
			performAction(translator.translateAction(action, true));
			ep.send("OK");
		} catch (XNodeParameterUnknown e) {
			super.processSetCommand(param, value, ep);
		} catch (XNodeParameterValueInvalid e) {
			ep.send("INVALID PARAMETER VALUE");
		}
	}

	@Override
	public void processResyncCommand(IEndpoint ep) throws Exception {
		if (!isEnabled()) {
			super.processResyncCommand(ep);
			return;
		}
		if (!canInterchangeProcessEvents()) {
			ep.send("PLEASE RESUBMIT THIS COMMAND");
			return;
		}
		// The order is the subclass hook, then the split driver's resync action, then the
		// superclass resync, which answers the endpoint.
		processSplitSinkResyncCommand();
		Action action = split_driver.processResyncCommand(splitdriver_callback);
		ActionTranslator translator = new ActionTranslator();
		performAction(translator.translateAction(action, true));
		super.processResyncCommand(ep);
	}

	/**
	 * Runs before the split driver's resync when enabled; the default does nothing.
	 */
	protected void processSplitSinkResyncCommand() throws Exception {
		// Left unimplemented.
		// Intended for derived class overrides.
	}

	private void addSplitDriverTimer(String timer_name) {
		// The Hashtable serves as a set, with the name as both key and value, so registering a
		// name twice keeps one entry.
		split_driver_timers.put(timer_name, timer_name);
	}

	private void removeSplitDriverTimer(String timer_name) {
		split_driver_timers.remove(timer_name);
	}

	private boolean isSplitDriverTimer(String timer_name) {
		return split_driver_timers.containsKey(timer_name);
	}

	private SplitSinkInterchangeDriver createSplitDriverInstance(
			String driver_name) throws Exception {
		// The class is loaded through the thread context class loader. It needs a public
		// no-argument constructor and must extend SplitSinkInterchangeDriver, or the cast below
		// throws.
		Object obj = Thread.currentThread().getContextClassLoader()
				.loadClass(driver_name).newInstance();
		SplitSinkInterchangeDriver split_driver = (SplitSinkInterchangeDriver) obj;
		// The source node name is passed before the sink node name, matching the driver's
		// init(environment, source, sink) parameter order.
		split_driver.init(getInterchangeProxy(),
				interchange_config.getTranMgrSourceNodeName(),
				interchange_config.getTranMgrSinkNodeName());
		return split_driver;
	}

	/**
	 * Supplies the three hooks the base translator calls: where an outbound remote message is
	 * encoded, where an inbound Transaction Manager message is decoded, and where split driver
	 * timers are recorded.
	 */
	private class ActionTranslator extends SplitSinkActionTranslator {
		@Override
		protected Action translateMsgToRemote(Iso8583Post msg) throws Exception {
			return SplitSinkInterchange.this.driver.processMsgFromTranmgr(
					SplitSinkInterchange.this.getInterchangeProxy(), msg);
		}

		@Override
		protected Action translateMsgToTranmgr(Iso8583Post msg) throws Exception {
			return SplitSinkInterchange.this.split_driver.processMsgFromRemote(
					SplitSinkInterchange.this.splitdriver_callback, msg);
		}

		@Override
		protected void addSplitDriverTimer(String timer_name) {
			SplitSinkInterchange.this.addSplitDriverTimer(timer_name);
		}
	}

	/**
	 * Every method forwards unchanged to the interchange proxy captured at construction, so the
	 * split driver sees the same environment as the standard driver.
	 */
	private class SplitDriverCallback extends ASplitSinkDriverCallback {
		private AInterchangeDriverEnvironment proxy;

		public SplitDriverCallback(AInterchangeDriverEnvironment proxy) {
			this.proxy = proxy;
		}

		@Override
		public String getName() {
			return proxy.getName();
		}

		@Override
		public Queue getQueue() {
			return proxy.getQueue();
		}

		@Override
		public String getUserParameter() {
			return proxy.getUserParameter();
		}

		@Override
		public boolean isConnectedToTranmgr() {
			return proxy.isConnectedToTranmgr();
		}

		@Override
		public boolean isActiveActive() {
			return proxy.isActiveActive();
		}

		@Override
		public boolean isConnectedToActiveActivePartner() {
			return proxy.isConnectedToActiveActivePartner();
		}

		@Override
		public void updateStatus(int status_condition, String status)
				throws Exception {
			proxy.updateStatus(status_condition, status);
		}

		@Override
		public void generateSinkNodeKwp() throws Exception {
			proxy.generateSinkNodeKwp();
		}

		@Override
		public void generateSourceNodeKwp() throws Exception {
			proxy.generateSourceNodeKwp();
		}

		@Override
		public DesKwp getSinkNodeKwp() throws Exception {
			return proxy.getSinkNodeKwp();
		}

		@Override
		public DesKwp getSourceNodeKwp() throws Exception {
			return proxy.getSourceNodeKwp();
		}

		@Override
		public boolean isSinkNode() {
			return proxy.isSinkNode();
		}

		@Override
		public boolean isSourceNode() {
			return proxy.isSourceNode();
		}

		@Override
		public boolean relaySignOnToActiveActivePartner() {
			return proxy.relaySignOnToActiveActivePartner();
		}

		@Override
		public boolean relayKeySyncToActiveActivePartner() {
			return proxy.relayKeySyncToActiveActivePartner();
		}

		@Override
		public boolean loadSinkNodeKwp(String key, String check_digits)
				throws Exception {
			return proxy.loadSinkNodeKwp(key, check_digits);
		}

		@Override
		public boolean loadSourceNodeKwp(String key, String check_digits)
				throws Exception {
			return proxy.loadSourceNodeKwp(key, check_digits);
		}

		@Override
		public String getSinkNodeName() {
			return proxy.getSinkNodeName();
		}

		@Override
		public String getSourceNodeName() {
			return proxy.getSourceNodeName();
		}

		@Override
		public void registerElectionContext(String election_context) {
			proxy.registerElectionContext(election_context);
		}

		@Override
		public boolean isElectedLeader(String election_context)
				throws XLeadershipElectionPending {
			return proxy.isElectedLeader(election_context);
		}

		@Override
		public void relinquishLeadership(String election_context) {
			proxy.relinquishLeadership(election_context);
		}

		@Override
		public void recordEvent(Throwable t) {
			proxy.recordEvent(t);
		}

		@Override
		public void recordEvent(AEventRecord event) {
			proxy.recordEvent(event);
		}

		@Override
		public boolean isConnectedToRemoteNode(String destination_id) {
			return proxy.isConnectedToRemoteNode(destination_id);
		}

		@Override
		public Set<String> getDestinationIds() {
			return proxy.getDestinationIds();
		}
	}

	private SplitSinkInterchangeDriver split_driver;
	/**
	 * Holds only names registered through the translator. processTimerExpired uses it to tell
	 * split driver timers from the superclass's own.
	 */
	private Hashtable split_driver_timers = new Hashtable();
	/**
	 * Built by a field initializer, so the proxy is fetched once when the object is constructed,
	 * before init() runs.
	 */
	private SplitDriverCallback splitdriver_callback = new SplitDriverCallback(
			getInterchangeProxy());
	/**
	 * Starts true; only init() clears it, when a node name is missing.
	 */
	private boolean enabled = true;
}
