package belvidor.realtime.sdk.eventrecorder;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.categories.Activity;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.Approved;
import belvidor.realtime.sdk.eventrecorder.categories.Authorization;
import belvidor.realtime.sdk.eventrecorder.categories.BatchProcess;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.CommsActivity;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.Disconnected;
import belvidor.realtime.sdk.eventrecorder.categories.GeneralSupportTeam;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Initialization;
import belvidor.realtime.sdk.eventrecorder.categories.Legacy;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyCryptoTrace;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLog;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogMechanism;
import belvidor.realtime.sdk.eventrecorder.categories.LegacySupportFramework;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyTrace;
import belvidor.realtime.sdk.eventrecorder.categories.LocalDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.MediaSupportTeam;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.categories.SecuritySupportTeam;
import belvidor.realtime.sdk.eventrecorder.categories.Severity;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.categories.SuppliesSupportTeam;
import belvidor.realtime.sdk.eventrecorder.categories.SupportFrameworkError;
import belvidor.realtime.sdk.eventrecorder.categories.SupportTeam;
import belvidor.realtime.sdk.eventrecorder.categories.SuppressCouldNotProcessMsg;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.categories.TimerActivity;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.util.ATrace;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;

/** Describes an object that traces event records. */
public abstract class ATraceStrategy
{
	private IParameterFormatter formatter = new PreTagFormatter();
	private static final String FORMATTER_TAG = "PRE format=object"; 

	/**
	 * Indicates that this object should trace a specified event record.
	 *
	 * @param event The event record.
	 *
	 * @exception Exception An error occured while tracing the event.
	 * 
	 * @see belvidor.realtime.sdk.util.ATrace#traceRawEvent
	 */
	public void traceEvent(AEventRecord event) 
		throws Exception
	{		
		// The trace is looked up before the switch so the control events below can tell whether
		// one must be created first; only the start, clear and start-new events create a missing
		// trace, while stop acts only on traces that already exist.
		ATrace trace = getTrace(event);
		int id = event.getEventId();
		ATrace[] traces = getTraces(event);
		
		// Only the four trace-control ids are handled here; every other id falls through to normal
		// tracing. A control id that yields no traces also falls through and is then traced like
		// an ordinary event.
		switch (id)
		{
			// Start the traces
			case 1073741844	: 			
			{
				if (trace == null)
				{
					String trace_name = getTraceName(event);
					
					if (trace_name != null)
					{
						// The returned trace is kept only for the null check after the switch; the
						// traces acted on are looked up again so a subclass whose getTraces reads
						// state filled in by getNewTrace sees the new trace.
						trace = getNewTrace(trace_name, event);
						traces = getTraces(event);
					}
				}
				
				if (traces != null)
				{
					for (int i = 0; i < traces.length; i++)
					{
						// A control event that reaches any trace returns here without being
						// written to the trace itself.
						traces[i].start();
					}
								
					return;
				}
				break;
			}
			// Stop the traces
			case 1073741845	: 
			{
				if (traces != null)
				{
					for (int i = 0; i < traces.length; i++)
					{
						traces[i].stop();
					}
								
					return;
				}
				break;
			}  
			// Clear the traces
			case 1073741846	: 			
			{
				// Clearing creates a missing trace, as starting does, so the clear reaches a trace
				// that did not exist before the event.
				if (trace == null)
				{
					String trace_name = getTraceName(event);
					
					if (trace_name != null)
					{
						trace = getNewTrace(trace_name, event);
						traces = getTraces(event);
					}
				}
				
				if (traces != null)
				{
					for (int i = 0; i < traces.length; i++)
					{
						traces[i].clear();
					}
								
					return;
				}
				break;
			}
			// Start new traces
			case 1073741859 :
			{				
				if (trace == null)
				{
					String trace_name = getTraceName(event);
					
					if (trace_name != null)
					{
						trace = getNewTrace(trace_name, event);
						traces = getTraces(event);
					}
				}
				if (traces != null)
				{
					for (int i = 0; i < traces.length; i++)
					{
						traces[i].startNew();
					}
								
					return;
				}
				break;
			}
			default:
				break;
		}

		// With no trace for an ordinary event the subclass hook decides what happens; the default
		// hook does nothing, so the event is dropped.
		if (trace == null)
		{			
			handleInapplicableEvent(event);
			return;
		}

		// The running-state check comes before the category filter so a stopped trace costs no
		// category scan.
		if (!trace.isTracing())
		{
			return;
		}
		if (!TraceFilterValidator.mustTrace(event))
		{			
			return;
		}

		// The exception is passed separately so the trace can render it; the formatter wraps
		// non-string values in PRE tags.
		trace.traceRawEvent(event, getException(event), formatter, shouldDesensitizeEvents());
	}

	/**
	 * Updates the global state of all traces known to this strategy.
	 *
	 * @exception Exception An error occured while accessing the current
	 * global trace state.
	 * @see ATrace#updateGlobalState
	 * @see ATrace#isTracing
	 */
	public void updateTraceState()
		throws Exception
	{
		ATrace[] traces = getAllTraces();

		// A strategy that knows no traces has nothing to update; this is not an error.
		if (traces == null)
		{
			return;
		}
		
		for (ATrace trace : traces)
		{
			trace.updateGlobalState();
		}
	}

	/**
	 * Returns an array of all <code>ATrace</code> instances which are used to
	 * trace events.
	 *
	 * @return An array of traces; <code>null</code> if no traces are
	 * known.
	 * @exception Exception An error occured while locating traces.
	 *
	 */
	protected ATrace[] getAllTraces()
		throws Exception
	{
		// Subclasses that are asked for all their traces must override this; the base version
		// always throws.
		throw new XAbstractMethodCalled(ATraceStrategy.class, getClass(),
			"getAllTraces()");
	}

	/**
	 * Returns an array of traces suitable for handling <i>event</i>.
	 *
	 * @param event The event record being traced.
	 *
	 * @return An array of traces; <code>null</code> if no traces can
	 * be found for processing the event record.
	 *
	 * @exception Exception An error occured while creating the trace.
	 *
	 */
	protected ATrace[] getTraces(AEventRecord event)
		throws Exception
	{
		// The default wraps the single trace in a one-element array and returns null, not an empty
		// array, when there is none, because traceEvent tests for null.
		ATrace trace = getTrace(event);
		ATrace[] traces = null;

		if (trace != null)
		{			
			traces = new ATrace[1];
			traces[0] = trace;
		}

		return(traces);
	}

	/**
	 * Returns the trace suitable for handling <i>event</i>.
	 *
	 * @param event The event record being traced.
	 *
	 * @return The trace; <code>null</code> if no trace can
	 * be found for processing the event record.
	 *
	 * @exception Exception An error occured while locating the trace.
	 * 
	 * @see #getAllTraces
	 */
	protected abstract ATrace getTrace(AEventRecord event) 
		throws Exception;
	
	/**
	 * Returns a new trace identified by <i>name</i>. The default
	 * implementation calls {@link #getNewTrace(String)}.
	 *
	 * @param name The name of the trace.
	 * @param new_trace_event The event that generated this new trace.
	 *
	 * @return The new trace or <code>null</code> if no such trace
	 * 
	 * @exception Exception An error occured while creating the trace.
	 * 
	 * @see #getAllTraces
	 */
	protected ATrace getNewTrace(String name, AEventRecord new_trace_event)
		throws Exception
	{
		// Subclasses that need the creating event override this overload; others only implement
		// the single-argument form.
		return getNewTrace(name); 
	}
	
	protected abstract ATrace getNewTrace(String name)
	throws Exception;

	/**
	 * Returns the name of the trace to create for an event that has no
	 * trace yet.
	 * 
	 * @param event The event that generated this trace.
	 * @return The trace name. Default implementation throws
	 * XAbstractMethodCalled exception.
	 */
	protected String getTraceName(AEventRecord event) 
	{
		// Reached only when a trace-control event arrives for an event with no trace, so
		// strategies that never see those events need not override it.
		throw new XAbstractMethodCalled(ATraceStrategy.class, getClass(),
				"getTraceName()");		
	}
	
	/**
	 * Action to perform if no trace is found for the event.
	 */
	protected void handleInapplicableEvent(AEventRecord event) 
		throws Exception
	{
	}
	
	/**
	 * Returns the name of the application associated with a specified event.
	 *
	 * @param event The event record whose application must be found.
	 *
	 * @return The application name; <code>"[unknown]"</code> if no
	 * application name could be determined.
	 *
	 */
	protected String getAppName(AEventRecord event)
	{
		ApplicationContext context = (ApplicationContext)event.getContext(
			ApplicationContext.class);
		String app_name;

		if (context == null)
		{
			// Without an application context the name of the running application is used.
			app_name = App.getName();
		}
		else
		{
			app_name = context.getName();
		}

		if (app_name == null)
		{
			app_name = "[unknown]";
		}

		return(app_name);
	}

	/**
	 * Returns the exception associated with a specified event.
	 *
	 * @param event The event record whose exception should be returned.
	 *
	 * @return The exception or <code>null</code> if the record does not have an
	 * exception context.
	 *
	 */
	protected Throwable getException(AEventRecord event)
	{
		ExceptionContext context = (ExceptionContext)
			event.getContext(ExceptionContext.class);

		return((context == null) ? null : context.getException());
	}

	/**
	 * Returns <i>true</i> if application data should be sanitized when written
	 * to the trace. Superseded by {@link #shouldDesensitizeEvents}, which this
	 * method delegates to.
	 * 
	 * @return <code>true</code> if event data should be sanitized when tracing
	 * events.
	 */
	@Deprecated
	protected boolean shouldSanitizeEvents()
	{
		return(shouldDesensitizeEvents());
	}
	
	/**
	 * Returns <code>true</code> if sensitive data should be removed from
	 * the event while writing it to the trace. The actual desensitization
	 * is performed in {@link ATrace#traceRawEvent(AEventRecord, Throwable, IParameterFormatter, boolean)}.
	 */
	protected boolean shouldDesensitizeEvents()
	{
		return SystemProperties.shouldDesensitizeEventData();
	}
	
	/**
	 * The parameter formatter used by this trace strategy.
	 */
	private class PreTagFormatter
		implements IParameterFormatter
	{
	
		/**
		 * Inserts PRE tags around objects and exceptions.
		 */
		public String format(Object param, Object hint)
		{
			boolean preformatted = false;
			// A Class hint means the parameter came from a context; only exception contexts are
			// wrapped. Otherwise strings and numbers are left as they are and any other object is
			// wrapped.
			if (hint instanceof Class)
			{
				Class context = (Class)hint;
				if (context != null && ExceptionContext.class.isAssignableFrom(context))
					preformatted = true;
			
			} else if (!(param instanceof String) && !(param instanceof Number))
				preformatted = true;
			
			// The parameter must not be null, as toString is called on it in both branches.
			if (preformatted)
				return "<"+FORMATTER_TAG+">"+param.toString()+"</"+FORMATTER_TAG+">";
			return param.toString();
		}		
	}
	
	/**
	 * Validates the trace filter property and keeps the list of category
	 * classes that is used to filter the events that are traced.
	 */
	public static final class TraceFilterValidator extends PropertiesManager.APropertyValidator
	{		
		/**
		 * List of category classes used in filtering.
		 */
		private static List<Class<?>> parsed_trace_filter;
		
		/**
		 * Map of category class simple names to the class objects.
		 */
		private static Map<String, Class<?>> categories_map;
			
		/**
		 * Parses and validates the trace filter.
		 * 
		 * @param property The property this validator is for.
		 * @param proposed_value The proposed value.
		 * @param associated_properties <b>Unused.</b>
		 * @return The validated value.
		 */
		public synchronized String validateValue(String property, String proposed_value, HashMap<String, String> associated_properties)
		{			
			// The method is synchronized so two validations do not build the filter list at the
			// same time; readers in mustTrace take no lock and rely on the whole list being
			// swapped in one assignment.
			String validated_result = parseTraceFilter(property, proposed_value);
			return validated_result; 
		}		
		
		/**
		 * Parses a comma separated list of category names into the list of
		 * category classes used in filtering. If any name is not a known
		 * category, the improper value is logged and filtering is disabled.
		 * 
		 * @param property The name of the property.
		 * @param new_filter The trace filter string.
		 * @return The accepted filter string; an empty string if the filter
		 * is empty or contains an unknown category.
		 */
		String parseTraceFilter(String property, String new_filter)
		{			
			String result = new_filter;
			String default_str = "";
			List<Class<?>> result_list = new LinkedList<Class<?>>();
			// An empty or absent filter installs an empty list, which mustTrace treats as tracing
			// everything.
			if (new_filter == null || "".equals(new_filter))
			{
				parsed_trace_filter = result_list;
				return default_str;
				
			}
			initCategoriesMap();
			// Names are matched exactly as split, so spaces around commas make a name unknown;
			// "Warning, Error" fails because of " Error".
			String [] class_strings = new_filter.split(",");	
			 
			boolean incorrect_format = false;
			
			for (String str : class_strings)													
			{
				
				if ((categories_map != null) && categories_map.containsKey(str))
				{
					result_list.add(categories_map.get(str));
				}
				else
				{
					incorrect_format = true;						
				} 
			}
			// One unknown name rejects the whole filter: the value becomes the empty string, the
			// list is set to null so filtering is off, and the bad value is logged.
			if (incorrect_format)
			{
				result = default_str;	
				result_list = null;
				logImproperPropertyValue(property, new_filter, result);
			}
						
			// The new list is built fully before this single assignment, so mustTrace never sees a
			// half-filled list.
			parsed_trace_filter = result_list;
			
			return result;	
		}
		
		/**
		 * Initializes a map of category names to their classes
		 */
		private void initCategoriesMap()
		{
			// The map is built once and then reused; later calls keep it as it is.
			if(categories_map == null)
			{
				// Entries go into a local map and are published only at the end, so the shared map
				// is never seen while partly filled.
				Map<String, Class<?>> temp_categories_map = new HashMap<String, Class<?>>();
				try{					
					temp_categories_map.put(Activity.class.getSimpleName(), Activity.class);
					temp_categories_map.put(AlertUserOfDecline.class.getSimpleName(), AlertUserOfDecline.class);
					temp_categories_map.put(Approved.class.getSimpleName(), Approved.class);
					temp_categories_map.put(Authorization.class.getSimpleName(), Authorization.class);
					temp_categories_map.put(BatchProcess.class.getSimpleName(), BatchProcess.class);
					temp_categories_map.put(CommandReceived.class.getSimpleName(), CommandReceived.class);
					temp_categories_map.put(CommsActivity.class.getSimpleName(), CommsActivity.class);
					temp_categories_map.put(ConfigurationError.class.getSimpleName(), ConfigurationError.class);
					temp_categories_map.put(Connected.class.getSimpleName(), Connected.class);
					temp_categories_map.put(DatabaseError.class.getSimpleName(), DatabaseError.class);
					temp_categories_map.put(Declined.class.getSimpleName(), Declined.class);
					temp_categories_map.put(Disconnected.class.getSimpleName(), Disconnected.class);
					// Qualified to avoid clashing with java.lang.Error.
					temp_categories_map.put(belvidor.realtime.sdk.eventrecorder.categories.Error.class.getSimpleName(),
						belvidor.realtime.sdk.eventrecorder.categories.Error.class);
					temp_categories_map.put(GeneralSupportTeam.class.getSimpleName(), GeneralSupportTeam.class);
					temp_categories_map.put(Informational.class.getSimpleName(), Informational.class);
					temp_categories_map.put(Initialization.class.getSimpleName(), Initialization.class);
					temp_categories_map.put(Legacy.class.getSimpleName(), Legacy.class);
					temp_categories_map.put(LegacyCryptoTrace.class.getSimpleName(), LegacyCryptoTrace.class);
					temp_categories_map.put(LegacyEventLog.class.getSimpleName(), LegacyEventLog.class);
					temp_categories_map.put(LegacyEventLogEvent.class.getSimpleName(), LegacyEventLogEvent.class);
					temp_categories_map.put(LegacyEventLogMechanism.class.getSimpleName(), LegacyEventLogMechanism.class);
					temp_categories_map.put(LegacySupportFramework.class.getSimpleName(), LegacySupportFramework.class);
					temp_categories_map.put(LegacyTrace.class.getSimpleName(), LegacyTrace.class);
					temp_categories_map.put(LocalDisconnected.class.getSimpleName(), LocalDisconnected.class);
					temp_categories_map.put(MediaSupportTeam.class.getSimpleName(), MediaSupportTeam.class);
					temp_categories_map.put(MessagePacked.class.getSimpleName(), MessagePacked.class);
					temp_categories_map.put(MessageProcessing.class.getSimpleName(), MessageProcessing.class);
					temp_categories_map.put(MessageUnpacked.class.getSimpleName(), MessageUnpacked.class);
					temp_categories_map.put(Operational.class.getSimpleName(), Operational.class);
					temp_categories_map.put(OperationalIssue.class.getSimpleName(), OperationalIssue.class);
					temp_categories_map.put(OperationalState.class.getSimpleName(), OperationalState.class);
					temp_categories_map.put(RemoteDisconnected.class.getSimpleName(), RemoteDisconnected.class);
					temp_categories_map.put(SecuritySupportTeam.class.getSimpleName(), SecuritySupportTeam.class);
					temp_categories_map.put(Severity.class.getSimpleName(), Severity.class);
					temp_categories_map.put(SoftwareError.class.getSimpleName(), SoftwareError.class);
					temp_categories_map.put(SuppliesSupportTeam.class.getSimpleName(), SuppliesSupportTeam.class);
					temp_categories_map.put(SupportFrameworkError.class.getSimpleName(), SupportFrameworkError.class);
					temp_categories_map.put(SupportTeam.class.getSimpleName(), SupportTeam.class);
					temp_categories_map.put(SuppressCouldNotProcessMsg.class.getSimpleName(), SuppressCouldNotProcessMsg.class);
					temp_categories_map.put(Systemic.class.getSimpleName(), Systemic.class);
					temp_categories_map.put(SystemicAlert.class.getSimpleName(), SystemicAlert.class);
					temp_categories_map.put(TimerActivity.class.getSimpleName(), TimerActivity.class);
					temp_categories_map.put(TimerExpired.class.getSimpleName(), TimerExpired.class);
					temp_categories_map.put(Warning.class.getSimpleName(), Warning.class);
				}
				
				catch (Throwable t){									
					String desc = "Trace filtering disabled. Category map could not be loaded for the following reason.";
					AEventRecord event_record = new SoftwareFailureDescription(new AContext[] {new ExceptionContext(t)}, new String[] {desc});
					EventRecorder.recordEvent(event_record);
				}
				categories_map = temp_categories_map;
			}						
		}
						
		/**
		 * Checks whether the event should be traced out or not. Filtering is
		 * disabled if the trace filter is empty; otherwise the event is traced
		 * if any of its categories is assignable to a class in the filter.
		 * 
		 * @param event The event record.
		 * @return True if the event must be traced; False otherwise.
		 */
		static boolean mustTrace(AEventRecord event)
		{
			boolean must_trace = false;
			// The field is read once into a local so a concurrent replacement of the filter cannot
			// change the list in the middle of the scan.
			List<Class<?>> current_parsed_trace_filter = parsed_trace_filter;
			if ((current_parsed_trace_filter == null) || current_parsed_trace_filter.isEmpty())
			{
				must_trace = true;
				return must_trace;
			}
						
			Enumeration<?> enumerate = event.getCategories();
			while (enumerate.hasMoreElements())		
			{				
				Class<?> cur_class = (Class<?>) enumerate.nextElement();
								
				for (Class<?> clazz : current_parsed_trace_filter)
				{
					// Matching uses assignability, so a filter naming a parent category also
					// passes events tagged with any of its subcategories.
					if (clazz.isAssignableFrom(cur_class))
					{
						must_trace = true;
												
						break;						
					}
				}
				// The first category that matches decides the result; the outer loop stops there.
				if (must_trace)
				{
					break;			
					
				}
			}
			return must_trace;
		}			
	}
}
