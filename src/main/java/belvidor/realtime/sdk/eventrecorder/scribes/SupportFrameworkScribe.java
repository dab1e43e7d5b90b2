package belvidor.realtime.sdk.eventrecorder.scribes;

import java.sql.SQLException;

import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.ASupportStrategy;
import belvidor.realtime.sdk.eventrecorder.AppSupportEventAggregConfig;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.SupportFrameworkError;
import belvidor.realtime.sdk.support.XSupportConfigError;
import belvidor.realtime.sdk.util.XMethodInapplicable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This scribe provides support for applications in production by passing
 * event records to an ASupportStrategy.
 * 
 * Implementation of this scribe should be done by implementing a subclass of
 * ASupportStrategy, and configuring the SupportFrameworkScribe with the name of
 * such an implementation.
 * 
 * @see belvidor.realtime.sdk.eventrecorder.ASupportStrategy
 * 
 */
public class SupportFrameworkScribe extends AScribe {
	// the configuration key that refers to the specific ASupportStrategy
	// implementation.
	private static final String STRATEGY_PARAMETER = "support_strategy";

	// List the categories of events for which the log stategy will be asked to
	// process.
	private static final Class[] DEFAULT_CATEGORIES = { ACategory.class };

	private ASupportStrategy log;

	/**
	 * Create a SupportFrameworkScribe with no associated ASupportStrategy.
	 */
	public SupportFrameworkScribe() {
		super();
	}

	/**
	 * Create a SupportFrameworkScribe with an associated ASupportStrategy.
	 * 
	 * @param log
	 *            the strategy to process application support events.
	 */
	public SupportFrameworkScribe(ASupportStrategy log) {
		super();
		this.log = log;
	}

	/**
	 * Processes the specified event by passing it to the associated
	 * ASupportStrategy.
	 * 
	 * If the strategy fails with an SQLException, then an event is constructed
	 * from it, categorised as a SupportFrameworkError and recorded. Events that
	 * belong to the SupportFrameworkError category are neither processed by
	 * the strategy nor recorded, in an attempt to avoid a loop.
	 * 
	 * @param event
	 *            the event to be processed.
	 */
	public void recordEvent(AEventRecord event) throws Exception {
		if (log == null) {
			throw new XSoftwareFailure(
					"SupportFrameworkScribe has no associated ASupportLog");
		}
		// SupportFrameworkError events are dropped before they reach the strategy. The catch below
		// records events of that category, so handing them to the strategy could fail and record
		// again without end.
		if (event.belongsTo(SupportFrameworkError.class)) {
			// processing this event may fail again and cause an infinite
			// loop, therefore we do not process this event.
			return;
		}
		try {
			log.processEvent(event);
		} catch (SQLException e) {
			// Only SQLException and XSupportConfigError are turned into recorded events. Any other
			// exception from the strategy propagates to the caller.
			AEventRecord er = EventRecorder.constructEventRecord(e);
			er.addCategory(SupportFrameworkError.getInstance());
			EventRecorder.recordEvent(er);
		} catch (XSupportConfigError e) {
			EventRecorder.recordEvent(e);
		}
	}

	protected Class[] getDefaultCategories() {
		return DEFAULT_CATEGORIES;
	}

	/**
	 * Initialises this SupportFrameworkScribe with the application support
	 * strategy specified via property 'support_strategy' which should
	 * name a class that is a concrete implementation of ASupportStrategy.
	 * 
	 * @param ccp
	 *            the custom class parameters containing 'support_strategy'.
	 */
	public void init(CustomClassParameters ccp) throws Exception {

		// init may only run on a scribe that has no strategy yet. This includes one created with a
		// strategy through the constructor.
		if (log != null) {
			throw new XMethodInapplicable("SupportFrameworkScribe", "init");
		}

		String log_class = ccp.getParameterValue(STRATEGY_PARAMETER);

		if (log_class == null) {
			throw new XSoftwareFailure("No '" + STRATEGY_PARAMETER
					+ "' parameter specified.");
		}
		try {
			// The class is loaded through the thread's context class loader, so strategy classes
			// visible only to that loader can be named. A class without an accessible no-argument
			// constructor fails here.
			log = (ASupportStrategy) Thread.currentThread()
					.getContextClassLoader().loadClass(log_class).newInstance();
		} catch (InstantiationException x) {
			throw new XSoftwareFailure("Could not instantiate " + log_class, x);
		} catch (ClassCastException x) {
			throw new XSoftwareFailure("Class " + log_class
					+ " is not a subclass of ASupportStrategy", x);
		}
	}

	/**
	 * Fires up event aggregation in the associated strategy.
	 * 
	 * @param app_aggreg_config
	 *            the configuration of the application that contains this
	 *            SupportFrameworkScribe.
	 */
	public void initEventAggregation(AppSupportEventAggregConfig app_aggreg_config) {
		if (log == null) {
			throw new XSoftwareFailure("The"
					+ " SupportFrameworkScribe has no associated ASupportStrategy.");
		}
		log.initEventAggregation(app_aggreg_config);
	}

	/**
	 * Describe this scribe in terms of the strategy it wraps.
	 * 
	 * @return a description of this scribe and its strategy.
	 */
	public String describe() {
		// toString comes from the superclass; a null strategy prints as "null".
		return toString() + " for [" + log + "]";
	}

	/**
	 * Copy the state information from old Scribe if it is of the same type and
	 * has the same ASupportStrategy class. Note that the intent here is to copy
	 * the in-memory state of the old ASupportStrategy concrete implementation.
	 */
	public void copyStateInformationFrom(AScribe old_scribe) {
		if (old_scribe.getClass() != this.getClass()) {
			return;
		}
		SupportFrameworkScribe old_sfs = (SupportFrameworkScribe) old_scribe;
		// Both scribes must have a non-null strategy at this point. The new strategy receives the
		// old one's state; it does not replace the object.
		if (old_sfs.log.getClass() != log.getClass()) {
			return;
		}
		log.copyStateInformationFrom(old_sfs.log);
	}

	/**
	 * Register a listener waiting for certain support events to be raised
	 * through the associated ASupportStrategy.
	 * 
	 * @see ISupportFrameworkScribeListener
	 */
	public void registerListener(
			ISupportFrameworkScribeListener supp_frmwrk_scribe_listener) {
		// This needs a strategy to be set, since there is no null check here.
		log.registerListener(supp_frmwrk_scribe_listener);
	}

	protected ASupportStrategy getStrategy() {
		return log;
	}
}
