package belvidor.realtime.sdk.eventrecorder.scribes;

import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.ATraceStrategy;
import belvidor.realtime.sdk.eventrecorder.categories.Activity;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLog;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyTrace;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.util.XMethodInapplicable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A scribe that provides trace capabilities.
 * 
 * Implementation of this scribe is done by configuring the scribe explicitly
 * with a subclass of ATraceStrategy simply by instantiating it and passing it
 * in the constructor. If a TraceScribe is configured via custom class
 * parameters, then the strategy class can be provided as a configuration
 * parameter called 'trace_strategy'.
 * 
 * @see belvidor.realtime.sdk.eventrecorder.ATraceStrategy
 * @see belvidor.realtime.sdk.env.customclasses.CustomClassParameters
 * 
 */
public class TraceScribe extends AScribe {
	// the configuration key that refers to ATraceStrategy implementation.
	private static final String STRATEGY_PARAMETER = "trace_strategy";

	// Categories of events that a trace strategy is likely to be interested in.
	private static final Class[] DEFAULT_CATEGORIES = { Systemic.class,
			Operational.class, Activity.class, Declined.class, Warning.class,
			belvidor.realtime.sdk.eventrecorder.categories.Error.class,
			LegacyTrace.class, LegacyEventLog.class };

	private ATraceStrategy tracer;

	/**
	 * Create a TraceScribe with no associated ATraceStrategy.
	 */
	public TraceScribe() {
		super();
	}

	/**
	 * Create a TraceScribe with an associated ATraceStrategy.
	 * 
	 * @param aTraceStrategy
	 *            the strategy to provide trace capabilities.
	 */
	public TraceScribe(ATraceStrategy aTraceStrategy) {
		super();
		tracer = aTraceStrategy;
	}

	/**
	 * If there is an associated ATraceStrategy, pass the specified event to it
	 * for tracing.
	 * 
	 * @param event
	 *            the event to be traced.
	 */
	public void recordEvent(AEventRecord event) throws Exception {
		// A scribe with no tracer accepts events and does nothing with them.
		if (tracer != null) {
			tracer.traceEvent(event);
		}
	}

	protected Class[] getDefaultCategories() {
		return DEFAULT_CATEGORIES;
	}

	/**
	 * Initialises this TraceScribe with the tracer strategy specified via
	 * property 'trace_strategy' which should name a class that is a concrete
	 * implementation of ATraceStrategy.
	 * 
	 * @param ccp
	 *            the custom class parameters containing 'trace_strategy'.
	 */
	public void init(CustomClassParameters ccp) throws Exception {

		// A second init, or init on a scribe built with a strategy, is refused so that the tracer
		// is never replaced.
		if (tracer != null) {
			throw new XMethodInapplicable("TraceScribe", "init");
		}

		String tracer_name = ccp.getParameterValue(STRATEGY_PARAMETER);
		if (tracer_name == null) {
			throw new XSoftwareFailure("No '" + STRATEGY_PARAMETER
					+ "' parameter specified.");
		}
		try {
			// A class name that cannot be found or accessed is not caught here. Those exceptions
			// propagate out of init.
			tracer = (ATraceStrategy) Thread
					.currentThread().getContextClassLoader()
					.loadClass(tracer_name).newInstance();
		} catch (InstantiationException x) {
			throw new XSoftwareFailure("Could not instantiate " + tracer_name,
					x);
		} catch (ClassCastException x) {
			throw new XSoftwareFailure("Class " + tracer_name
					+ " is not a subclass of ATraceStrategy", x);
		}
	}

	/**
	 * Describe this TraceScribe in terms of what trace strategy it wraps.
	 * 
	 * @return the trace strategy being wrapped.
	 */
	public String describe() {
		return "TraceScribe for: " + tracer;
	}

	/**
	 * Copy the state information from old_scribe if it is of the same type and
	 * has the same ATraceStrategy class. In that case the old scribe's
	 * ATraceStrategy, with its in-memory state, is taken over by this scribe.
	 * 
	 * @see belvidor.realtime.sdk.eventrecorder.AScribe#copyStateInformationFrom(belvidor.realtime.sdk.eventrecorder.AScribe)
	 */
	public void copyStateInformationFrom(AScribe old_scribe) {
		if (old_scribe.getClass() != this.getClass()) {
			return;
		}
		TraceScribe old_ts = (TraceScribe) old_scribe;
		// Both scribes must already hold a tracer. A null on either side throws here.
		if (old_ts.tracer.getClass() != tracer.getClass()) {
			// don't copy trace state data if we are no longer using the same
			// trace
			// strategy we used before.
			return;
		}
		// Unlike SupportFrameworkScribe, this keeps the old tracer object itself, and the freshly
		// loaded one is discarded.
		tracer = old_ts.tracer;
	}

	/**
	 * Updates the tracer strategy currently associated with this Scribe.
	 */
	public void updateTraceState() {
		try {
			if (tracer != null) {
				tracer.updateTraceState();
			}
		} catch (Exception e) {
			// updateTraceState is expected not to throw any exceptions, however,
			// just in case.
			throw new XSoftwareFailure("Could not update trace state.", e);
		}

	}
	
	protected ATraceStrategy getStrategy() {
		return tracer;
	}
}
