package belvidor.realtime.sdk.eventrecorder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashSet;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.categories.LegacySupportFramework;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;
import belvidor.realtime.sdk.eventrecorder.events.SupportEventAggregationHighVolume;
import belvidor.realtime.sdk.eventrecorder.events.SupportEventAggregationHighVolumePerEntity;
import belvidor.realtime.sdk.eventrecorder.events.SupportEventAggregationMoveIntoHighVolume;
import belvidor.realtime.sdk.eventrecorder.events.SupportEventAggregationMoveIntoHighVolumePerEntity;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public abstract class ASupportStrategy
{
	public void initEventAggregation (AppSupportEventAggregConfig app_aggreg_config)
	{
		if (app_aggreg_config == null)
		{
			throw new XInvalidInput ("Parameter app_aggreg_config may not be null.");
		}
		else
		{
			this.event_aggregator = new SupportEventAggregator (app_aggreg_config);
		}
	}

	public void processEvent (AEventRecord event)
		throws Exception
	{
		if  (event.getSupportInterface () == null)
		{
			//No support parameters, not a support event
			return;
		}
		else if (event.belongsTo (LegacySupportFramework.class))
		{
			//Ignore events of the legacy support framework
			return;
		}

		int[] closes = event.getClosesSupportEventIds ();
		boolean will_open_event = event.belongsTo (Operational.class);
		if (closes == null && !will_open_event)
		{
			//The event neither closes open events nor opens a new one, so there is nothing to do
			return;
		}

		AContext app_context = event.getContext (ApplicationContext.class);
		String support_interface = event.getSupportInterface ();
		String application_name;
		if (app_context != null)
		{
			application_name = app_context.getName ();
		}
		else
		{
			application_name = support_interface;
		}
		AContext entity_context = getEntityContext (event);
		int id = event.getSupportEventId ();
		if (entity_context == null)
		{
			entity_context = new ApplicationContext (application_name);
		}

		//check quick close all
		boolean close_all_for_entity = (closes == AEventRecord.CLOSES_ALL);
		boolean quick_close_all_for_entity = (closes == AEventRecord.CLOSES_ALL_NO_NOTIFY);

		if (close_all_for_entity || quick_close_all_for_entity)
		{
			// The sentinels are cleared so they are never passed on as real id lists; the
			// close-all work happens below, after the event is logged or specific ids are closed.
			closes = null;
		}

		//if there are one or more events that need closing,
		//or if it closes all existing events for this support entity
		boolean will_close_events = ((closes != null && closes.length > 0) || close_all_for_entity || quick_close_all_for_entity);
		if (will_open_event || will_close_events)
		{
			//check if this event should be aggregated
			if (event_aggregator == null || event_aggregator.processEvent (event))
			{
				long process_event_start_time = System.currentTimeMillis ();

				if (will_open_event)
				{
					String[] msgs = event.getParameters (shouldDesensitizeEvents ());
					msgs = trimMessages (msgs);

					byte[] binary_data = trimBinaryData (event);

					// Opening and closing share one call here, so the specific ids in closes are
					// handled together with logging the new event rather than by
					// closeSpecificEvents.
					logEventAndCloseSpecificEvents (entity_context, application_name, support_interface, id, msgs, closes, binary_data);
				}
				else if (will_close_events)
				{
					closeSpecificEvents (entity_context, support_interface, closes);
				}

				// Only one of the two close-all flags can be true, since closes matched at most
				// one sentinel. The plain form notifies, the quick form passes notify as false.
				if (close_all_for_entity)
				{
					closeEvents (support_interface, entity_context);
				}

				if (quick_close_all_for_entity)
				{
					closeEvents (support_interface, entity_context, false);
				}

				//send event recorded event
				synchronized (listeners)
				{
					for (ISupportFrameworkScribeListener listener : listeners)
					{
						listener.eventRecorded (event, process_event_start_time, System.currentTimeMillis ());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the trimmed binary data
	 * @param event -- AEventRecord
	 * @return byte[]
	 */
	private byte[] trimBinaryData (AEventRecord event)
	{
		byte[] binary_data = event.getData ();

		if (binary_data != null && binary_data.length > MessageParams.MAX_BINARY_LENGTH)
		{
			byte[] trimmed_binary_data = new byte[MessageParams.MAX_BINARY_LENGTH];
			System.arraycopy (binary_data, 0, trimmed_binary_data, 0, MessageParams.MAX_BINARY_LENGTH);
			binary_data = trimmed_binary_data;
		}
		return binary_data;
	}

	/**
	 * if there are more than MAX_NUMBER_PARAMETERS parameters, 
	 * concatenate the parameters from index MAX_NUMBER_PARAMETERS - 1 onwards into 1
	 * parameter in a list format, so we store all parameters
	 * @param msgs 
	 * @return the parameters, at most MAX_NUMBER_PARAMETERS of them
	 */
	private static String[] trimMessages (String[] msgs)
	{
		if (msgs == null)
		{
			//Parameters are expected to always be present
			throw new NullPointerException ();
		}
		
		// Exactly MAX_NUMBER_PARAMETERS entries pass through unchanged; only longer arrays are
		// folded.
		if (msgs.length <= MessageParams.MAX_NUMBER_PARAMETERS)
		{
			return msgs;
		}
		
		// The first MAX_NUMBER_PARAMETERS - 1 entries are kept and the rest are joined into the
		// last slot. With a limit of 100 and 103 parameters, entries 0..98 are kept and slot 99
		// becomes "[p99, p100, p101, p102]".
		String[] new_msgs = new String[MessageParams.MAX_NUMBER_PARAMETERS];
		System.arraycopy (msgs, 0, new_msgs, 0, MessageParams.MAX_NUMBER_PARAMETERS - 1);
		
		StringBuffer last_param = new StringBuffer ("[");
		
		for (int i = MessageParams.MAX_NUMBER_PARAMETERS - 1; i < msgs.length; i++)
		{
			last_param.append (msgs[i]);
			if (i != msgs.length - 1)
			{
				last_param.append (", ");
			}
		}
		last_param.append ("]");
		
		new_msgs[MessageParams.MAX_NUMBER_PARAMETERS - 1] = last_param.toString ();
		
		return new_msgs;
	}
	
	/**
	 * returns the PARAMETERS_IN_BLOCK params from offset block_number * PARAMETERS_IN_BLOCK
	 * if it exists or null.  Truncate each param to MAX_PARAMETER_LENGTH
	 * @param all_params
	 * @param block_number
	 * @return the parameter block, or null if it doesn't exist
	 */
	protected static String[] getParamBlock (String[] all_params, int block_number)
	{
		// Block n starts at n * PARAMETERS_IN_BLOCK, so block 2 covers parameters 20..29.
		int offset = block_number * MessageParams.PARAMETERS_IN_BLOCK;
		
		if (offset >= MessageParams.MAX_NUMBER_PARAMETERS || offset >= all_params.length)
		{
			//paramblock doesn't exist
			return null;
		}
		
		// The block always has PARAMETERS_IN_BLOCK slots; past the end of all_params the slots
		// stay null, so the stored procedure gets nulls there.
		String[] param_block = new String[MessageParams.PARAMETERS_IN_BLOCK];
		for (int i = 0; i < MessageParams.PARAMETERS_IN_BLOCK && (i + offset) < all_params.length; i++)
		{
			String p = all_params[i + offset];
			// Each parameter is cut to at most MAX_PARAMETER_LENGTH characters. A null entry in
			// all_params makes this throw.
			int end = Math.min (MessageParams.MAX_PARAMETER_LENGTH, p.length ());
			param_block[i] = p.substring (0, end);
		}
		return param_block;
	}
	
	protected static void addEventLogParameterBlock (long event_nr, String[] param_block, int block_number)
		throws SQLException
	{
		// Exactly PARAMETERS_IN_BLOCK entries are required because the call below binds ten fixed
		// parameter slots.
		if (param_block.length != MessageParams.PARAMETERS_IN_BLOCK)
		{
			throw new XInvalidParameter ("addEventLogParameterBlock", "param_block.length", Integer.toString (param_block.length));
		}
		int offset = block_number * MessageParams.PARAMETERS_IN_BLOCK;
		// The offset may equal MAX_NUMBER_PARAMETERS, because only offsets strictly greater than
		// it are rejected.
		if (offset > MessageParams.MAX_NUMBER_PARAMETERS)
		{
			throw new XInvalidParameter ("addEventLogParameterBlock", "block_number", Integer.toString (block_number));
		}
		
		String query1 =
			"{call sf_supp_evt_log_add_params (?,?,?,?,?,?,?,?,?,?,?,?)}";
		
		Connection cn = null;
		CallableStatement stmt = null;
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount ());
		// The whole connect, bind and execute sequence is repeated while the retry manager allows
		// it. The connection and statement are released on every pass, including failed ones.
		while (r_mgr.shouldAttemptProcessing ())
		{
			try
			{
				cn = JdbcManager.getDefaultConnection ();
				stmt = cn.prepareCall (query1);
				stmt.setLong (1, event_nr);
				stmt.setInt (2, offset);
				
				stmt.setString (3, param_block[0]);
				stmt.setString (4, param_block[1]);
				stmt.setString (5, param_block[2]);
				stmt.setString (6, param_block[3]);
				stmt.setString (7, param_block[4]);
				stmt.setString (8, param_block[5]);
				stmt.setString (9, param_block[6]);
				stmt.setString (10, param_block[7]);
				stmt.setString (11, param_block[8]);
				stmt.setString (12, param_block[9]);
				
				stmt.execute ();
				
				JdbcManager.commit (cn, stmt);
			}
			catch (SQLException e)
			{
				// The retry manager takes the SQLException and decides whether another attempt
				// follows.
				r_mgr.handleException (e);
			}
			finally
			{
				JdbcManager.cleanup (cn, stmt);
			}
		}
	}
	
	/** Takes over state information from a previous strategy. If both strategies
	 *  use event aggregation, the old aggregator is kept and reinitialized with
	 *  this strategy's aggregation configuration.
	 * 
	 *  @param old_strategy The strategy whose state needs to be copied
	 */
	public void copyStateInformationFrom (ASupportStrategy old_strategy)
	{
		// The old aggregator is only taken over when both strategies aggregate, which keeps its
		// counts and timers. The new configuration is fetched first because the field is replaced
		// on the next line.
		if (event_aggregator != null && old_strategy.event_aggregator != null)
		{
			AppSupportEventAggregConfig new_app_aggreg_config = event_aggregator.getAppEventAggregationConfig ();
			event_aggregator = old_strategy.event_aggregator;
			event_aggregator.reinitialize (new_app_aggreg_config);
		}
	}
	
	/**
	 * Only one instance of a listener is allowed.  Multiple registrations of the same
	 * listener will be ignored.
	 * @param listener
	 */
	public void registerListener (ISupportFrameworkScribeListener listener)
	{
		synchronized (listeners)
		{
			// Null listeners are ignored. The set also ignores duplicates and keeps listeners in
			// registration order.
			if (listener == null || listeners.contains (listener))
			{
				return;
			}
			listeners.add (listener);
		}
	}
	
	/**
	 * Subclasses may return a narrower entity context. When this returns null, processEvent falls
	 * back to an ApplicationContext built from the application name.
	 */
	protected AContext getEntityContext (AEventRecord event)
	{
		return event.getContext (ApplicationContext.class);
	}
	
	protected abstract long logEventAndCloseSpecificEvents (AContext entity_context, String application_name, String subcategory, int id, String[] msgs, int[] closes, byte[] binary_data)
		throws Exception;
	
	protected abstract void closeSpecificEvents (AContext entity_context, String subcategory, int[] closes)
		throws Exception;
	
	/**
	 * Close a set of events specific to a certain support entity
	 * @param interface_name
	 * @param entity_context
	 * @throws SQLException
	 */
	public void closeEvents (String interface_name, AContext entity_context)
		throws SQLException
	{
		closeEvents (interface_name, entity_context, true);
	}
	
    /**
     * Close a set of events specific to a certain support entity
     * @param interface_name
     * @param entity_context
     * @param notify
     * @throws SQLException
     */
	public abstract void closeEvents (String interface_name, AContext entity_context, boolean notify)
		throws SQLException;
	
	/**
	 * This is kept only as an alias and forwards to shouldDesensitizeEvents.
	 */
	@Deprecated
	protected boolean shouldSanitizeEvents ()
	{
		return shouldDesensitizeEvents ();
	}
	
	protected SupportEventAggregator getEventAggregator ()
	{
		return this.event_aggregator;
	}

	protected boolean shouldDesensitizeEvents ()
	{
		return SystemProperties.shouldDesensitizeEventData ();
	}

	/**
	 * This aggregator lets every event through until the startup timer fires. After that,
	 * AEventAggregator decides whether an event is recorded or absorbed into high-volume
	 * reporting.
	 */
	protected class SupportEventAggregator
		extends AEventAggregator
		implements Timer.ICallbackUser
	{
		public SupportEventAggregator (AppSupportEventAggregConfig app_aggreg_config)
		{
			super ();
			this.app_aggreg_config = app_aggreg_config;
			//aggregation only starts once the startup period has passed
			new Timer (this, this.app_aggreg_config.getAggregationStartupPeriodLength(), APP_STARTUP_TIMER_REF);
		}
		
		public synchronized void reinitialize (AppSupportEventAggregConfig new_app_aggreg_config)
		{
			// Counters are only reset when the configuration really changed, so taking over a
			// strategy with the same settings keeps the aggregation state.
			if (!new_app_aggreg_config.equals (this.app_aggreg_config))
			{
				this.app_aggreg_config = new_app_aggreg_config;
				clearMemory ();
			}
		}
		
		public AppSupportEventAggregConfig getAppEventAggregationConfig ()
		{
			return app_aggreg_config;
		}

		/**
		 * Handle expiry of timers.
		 *
		 * @param	user_ref	Reference object passed with construction of the timer.
		 */
		@Override
		public void processCallbackTimerExpired (Object user_ref)
		{
			// The startup timer is told apart by its reference string; every other timer is passed
			// to the base aggregator.
			if ( ((String) user_ref).equals (APP_STARTUP_TIMER_REF))
			{
				//Aggregation startup period expired. Start aggregation now
				synchronized (this)
				{
					this.has_startup_timer_expired = true;
				}
			}
			else
			{
				super.processCallbackTimerExpired (user_ref);
			}
		}

		/**
		 * Process an event. If the event is to be processed, return true, otherwise return false.
		 * 
		 * @return True, if the event should be processed, otherwise false.
		 */
		@Override
		public synchronized boolean processEvent (AEventRecord event_record)
		{
			if (this.has_startup_timer_expired)
			{
				return super.processEvent (event_record);
			}
			else
			{
				return true;
			}
		}

	    /**
	     * Get the key used for aggregation: the event id, optionally combined with the
	     * name of the support entity.
	     * 
	     * @param event_record
	     * @param aggreg_config
	     * @return Key used for aggregation.
	     */
		@Override
	    protected String getAggregationKey (AEventRecord event_record, EventAggregationConfig aggreg_config)
		{
			SupportEventAggregationConfig support_aggreg_config = (SupportEventAggregationConfig) aggreg_config;
			AContext entity_context = support_aggreg_config.getSupportEntityContext ();
			
			// Criterion 0, or no entity context, aggregates by event id alone. For example, event
			// 17 for terminal T1 gives key "17" under criterion 0 and "17:T1" under criterion 1.
			if (aggreg_config.getAggregationCriteria () == 0 ||
				entity_context == null)
			{
				return Integer.toString (event_record.getEventId ());
			}
			else if (aggreg_config.getAggregationCriteria () == SupportEventAggregationConfig.AGGREG_CRITERIUM_EVENT_ID_SUPPORT_ENTITY)
			{
				return Integer.toString (event_record.getEventId ()) + ":" + entity_context.getName ();
			}
			else
			{
				throw new XSoftwareFailure ("Unknown aggregation criterium: " + aggreg_config.getAggregationCriteria ());
			}
		}
	
	    /**
	     * Get the EventAggregationConfig object for a certain event record.
	     * 
	     * @param event_record
	     * @return EventAggregationConfig for this event.
	     */
		@Override
	    protected EventAggregationConfig getEventAggregationConfig (AEventRecord event_record)
	    {
			// Aggregation counts as enabled only if the application config enables it and the
			// event's support id is not in the disabled list.
			return new SupportEventAggregationConfig (
				(app_aggreg_config.getAggregationEnabled () && !isDisabledEvent (event_record, app_aggreg_config.getDisabledEventIDs ())),
					app_aggreg_config.getAggregationCriteria (),
					app_aggreg_config.getAggregationHighVolume (),
					app_aggreg_config.getAggregationPeriodLengths (),
					app_aggreg_config.getAggregationPeriodTimeUnit (),
					ASupportStrategy.this.getEntityContext (event_record)
				);
	    }
		
	    /**
	     * Record a high volume event in the event log.
	     * 
	     * @param	event_id						ID of the event being aggregated.
	     * @param	event_repeated_count			The number of times this event has repeated.
	     * @param	aggregation_period_len_ms		Length of time that events of this type were received (in milliseconds)
	     * @param	first_event_time				Time stamp in event log for this event
	     * @param	aggreg_config					The aggregation configuration of the event.
	     * 
	     */
		@Override
	    protected void recordHighVolumeEvent (
	    	int event_id,
	    	int event_repeated_count,
	    	int aggregation_period_len_ms,
	    	DateTime first_event_time,
	    	EventAggregationConfig aggreg_config
	    	)
	    {
			SupportEventAggregationConfig support_aggreg_config = (SupportEventAggregationConfig) aggreg_config;
			boolean is_app_event = support_aggreg_config.getSupportEntityContext () instanceof ApplicationContext;
			// Application entities get the event form without entity text even under the
			// per-entity criterion, as do all events under criterion 0.
			if (support_aggreg_config.getAggregationCriteria () == 0 ||
				is_app_event)
			{
				// The low word of the event id is recorded, together with the first event time,
				// the repeat count and the period length in milliseconds.
				EventRecorder.recordEvent (new SupportEventAggregationHighVolume (
						new Object[] {
							Integer.valueOf (AEventRecord.getLowWord (event_id)),
					    	first_event_time.get ("MMM dd HH'h'mm:ss.SSS"),
					    	Integer.valueOf (event_repeated_count),
					    	Integer.valueOf (aggregation_period_len_ms)
						}
					));
			}
			else if (support_aggreg_config.getAggregationCriteria () == SupportEventAggregationConfig.AGGREG_CRITERIUM_EVENT_ID_SUPPORT_ENTITY)
			{
				EventRecorder.recordEvent (new SupportEventAggregationHighVolumePerEntity (
						new Object[] {
							Integer.valueOf (AEventRecord.getLowWord (event_id)),
							getSupportEntityDescription (support_aggreg_config.getSupportEntityContext ()),
					    	first_event_time.get ("MMM dd HH'h'mm:ss.SSS"),
					    	Integer.valueOf (event_repeated_count),
					    	Integer.valueOf (aggregation_period_len_ms)
						}
					));
			}
			else
			{
				throw new XSoftwareFailure ("Unknown aggregation criterium: " + support_aggreg_config.getAggregationCriteria ());
			}
	    }
	    
		/**
		 * Record an event in the event log reporting that an event moved into high volume.
		 *
		 * @param	event_id						ID of the event being aggregated.
		 * @param	events_logged_count				Number of events in total that were logged.
		 * @param	events_recorded_count			Number of events that were recorded.
		 * @param	aggregation_period_len_ms		Length of time that events of this type were received (in milliseconds)
		 * @param	first_event_time				Time stamp in event log for this event
		 * @param	aggreg_config					The aggregation configuration of the event.
		 */
		@Override
		protected void recordMoveIntoHighVolumeEvent (
			int event_id,
			int events_logged_count,
			int events_recorded_count,
			int aggregation_period_len_ms,
			DateTime first_event_time,
			EventAggregationConfig aggreg_config)
		{
			SupportEventAggregationConfig support_aggreg_config = (SupportEventAggregationConfig) aggreg_config;
			boolean is_app_event = support_aggreg_config.getSupportEntityContext () instanceof ApplicationContext;
			if (support_aggreg_config.getAggregationCriteria () == 0 ||
				is_app_event)
			{
				// The order of these parameters is logged count, period, recorded count, then
				// time. This differs from the high-volume event, and must follow what the event
				// expects.
				EventRecorder.recordEvent (new SupportEventAggregationMoveIntoHighVolume (
						new Object[] {
							Integer.valueOf (AEventRecord.getLowWord (event_id)),
							Integer.valueOf (events_logged_count),
							Integer.valueOf (aggregation_period_len_ms),
							Integer.valueOf (events_recorded_count),
							first_event_time.get ("MMM dd HH'h'mm:ss.SSS")
						}
					));
			}
			else if (support_aggreg_config.getAggregationCriteria () == SupportEventAggregationConfig.AGGREG_CRITERIUM_EVENT_ID_SUPPORT_ENTITY)
			{
				EventRecorder.recordEvent (new SupportEventAggregationMoveIntoHighVolumePerEntity (
						new Object[] {
							Integer.valueOf (AEventRecord.getLowWord (event_id)),
							getSupportEntityDescription (support_aggreg_config.getSupportEntityContext ()),
							Integer.valueOf (events_logged_count),
							Integer.valueOf (aggregation_period_len_ms),
							Integer.valueOf (events_recorded_count),
							first_event_time.get ("MMM dd HH'h'mm:ss.SSS")
						}
					));
			}
			else
			{
				throw new XSoftwareFailure ("Unknown aggregation criterium: " + support_aggreg_config.getAggregationCriteria ());
			}
		}

		/**
		 * Check if the event_id parameter is an ID of one of the events used for event aggregation.
		 * 
		 * @param event_id
		 * @return True if the event_id parameter is an ID of one of the events used for event aggregation, otherwise false.
		 */
		@Override
		protected boolean isEventAggregationID (int event_id)
		{
			// These ids belong to the aggregation events themselves.
			if (	event_id == -2147482743 ||
					event_id == -2147482742 ||
					event_id == -2147482741 ||
					event_id == -2147482740)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		

		/**
		 * Determine if aggregation is disabled for an event (if it's in the list)
		 *
		 * @param event_record
		 * @param disabled_event_ids sorted list of support event ids
		 */
		private boolean isDisabledEvent (AEventRecord event_record, int[] disabled_event_ids)
		{
			if (disabled_event_ids == null)
			{
				return false;
			}
			else
			{
				// Arrays.binarySearch only gives correct results on a sorted array, so
				// disabled_event_ids must be sorted ascending. The support event id is looked up,
				// not the full event id.
				if (Arrays.binarySearch (disabled_event_ids, event_record.getSupportEventId ()) >= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		
		private String getSupportEntityDescription (AContext entity_context)
		{
			// Unknown context types get the generic label, and a null context gives the label
			// without a name.
			String entity_type = "support entity";
			
			if (entity_context != null)
			{
				if (entity_context instanceof InterchangeContext)
				{
					entity_type = "interchange";
				}
				else if (entity_context instanceof TerminalContext ||
						entity_context instanceof PosEntityIdContext)
				{
					entity_type = "terminal";
				}
				else if (entity_context instanceof ApplicationContext)
				{
					entity_type = "application";
				}
				
				entity_type += " " + entity_context.getName ();
			}
			
			return entity_type;
		}
	
		
		//
		// Private
		//
		private AppSupportEventAggregConfig app_aggreg_config;
	
	    private static final String APP_STARTUP_TIMER_REF = "APPLICATION_STARTUP_TIMER";
	    private boolean has_startup_timer_expired = false;
	}

	/**
	 * Aggregation configuration that also holds the support entity context of the event.
	 */
	protected static class SupportEventAggregationConfig
		extends AEventAggregator.EventAggregationConfig
	{
		public static final int AGGREG_CRITERIUM_EVENT_ID_SUPPORT_ENTITY = 1;

		/**
		 * Basic constructor for the class.
		 *
		 * @param	enable_aggregation			Whether aggregation should be enabled
		 * @param	aggreg_criterium			The criterium used for aggregation.
		 * @param	aggreg_high_volume			Limit on number of events recorded within an aggreg span time.
		 * @param	period_lengths				Period lengths in units of time specified below.
		 * @param	period_time_unit			The time unit in which lengths of the time spans are specified.
		 * @param	entity_context				The support entity the event is logged to.
		 */
		public SupportEventAggregationConfig (
			boolean enable_aggregation,
			int aggreg_criterium,
			int aggreg_high_volume,
			int[] period_lengths,
			int period_time_unit,
			AContext entity_context
			)
		{
			super (enable_aggregation, aggreg_criterium, aggreg_high_volume, period_lengths, period_time_unit);
			this.entity_context = entity_context;
		}

		public AContext getSupportEntityContext ()
		{
			return entity_context;
		}
		
		/**
		 * Support entity this event is logged to.
		 */
		private AContext entity_context;
	}

	private SupportEventAggregator event_aggregator = null;
	private LinkedHashSet<ISupportFrameworkScribeListener> listeners = new LinkedHashSet<ISupportFrameworkScribeListener> ();
	
	public static class MessageParams
	{
		/**
		 * Both limits are bytes, so block arithmetic stays small. With 100 parameters and 10 per
		 * block there are blocks 0..9.
		 */
		public static final byte MAX_NUMBER_PARAMETERS = 100;
		public static final byte PARAMETERS_IN_BLOCK = 10;
		public static final int MAX_PARAMETER_LENGTH = 4000;
		public static final int MAX_BINARY_LENGTH = 4000;
	}
}
