package belvidor.realtime.sdk.eventrecorder;

import java.util.Date;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The superclass of classes which record events which are subject to aggregation.
 */
public abstract class AEventAggregator implements Timer.ICallbackUser {
	
	/**
	 * Class used to hold information about an aggregation "criteria" (just an Event ID at the moment and the default).
	 * The configuration for the event aggregation of a particular EventRecord is returned by an abstract method in the superclass
	 * AEventAggregator which must be implemented by subclasses. This method (getEventAggregationConfig) returns an 
	 * instance of EventAggregationConfig which is used internally by the AEventAggregator superclass to process events. 
	 */
	protected static class EventAggregationConfig {
		
		/**
		 * This is the only criterion defined. Keying by event ID is the default behaviour of
		 * getAggregationKey.
		 */
		public static final int AGGREG_CRITERIUM_EVENT_ID = 0; 
		
		private boolean enable_aggregation        = false;
		private int aggregation_criteria          = AGGREG_CRITERIUM_EVENT_ID;
		/**
		 * These field initialisers are always overwritten by the constructor, so they never take
		 * effect.
		 */
		private int aggreg_high_volume            = 5; 
		/**
		 * The array is stored without copying, so later changes to the caller's array affect
		 * period lengths in use.
		 */
		private int aggreg_period_lens[];
		private int aggreg_period_time_unit       = 5;
		
		
		public EventAggregationConfig(boolean enable_aggregation, int aggregation_criteria, int aggreg_high_volume, int aggreg_period_lens[], int aggreg_period_time_unit) {
			this.enable_aggregation = enable_aggregation;
			this.aggregation_criteria = aggregation_criteria;
			this.aggreg_high_volume = aggreg_high_volume;
			this.aggreg_period_lens = aggreg_period_lens;
			this.aggreg_period_time_unit = aggreg_period_time_unit;
		}

		
		public int getAggregationCriteria() {
			return aggregation_criteria;
		};
		
		public boolean isAggregationEnabled() {
			return enable_aggregation;
		};
		
		public int getAggregationHighVolume() {
			return aggreg_high_volume;
		};
		
		public int[] getAggregationPeriodLengths() {
			return aggreg_period_lens;
		};
		
		public int getAggregationPeriodTimeUnit() {
			return aggreg_period_time_unit;
		};
	}
	
	
	/**
	 * Class used internally by classes that derive from AEventAggregator to hold aggregation-related settings for a particular 
	 * "criteria" (just an Event ID at the moment).
	 */
	protected static class AggregationRecord {

		private EventAggregationConfig aggreg_config    = null;
		private DateTime first_event_time               = null;
		private int event_id;
		private int event_count                         = 1;
		private boolean is_prev_period_high_volume      = false;
		private int period_length_index 		        = 0;
		private Timer period_timer;                     
		
		
		public AggregationRecord(EventAggregationConfig aggreg_config, DateTime first_event_time, int event_id, boolean is_high_volume) { 
			this.aggreg_config = aggreg_config;
			this.first_event_time = first_event_time;
			// Callers in this class always pass false. The high-volume flag is only set later by
			// the timer callback.
			this.is_prev_period_high_volume = is_high_volume;
			this.event_id = event_id;
		}
		
		
		public void startAggregationPeriodTimer(AEventAggregator event_aggreg, String aggreg_key) {
			// Duration in ms is time unit * current period length * 1000. Example: unit 5, length
			// 2 gives 10000 ms. The key passed here is returned to processCallbackTimerExpired as
			// user_ref.
			period_timer = new Timer(event_aggreg, this.aggreg_config.getAggregationPeriodTimeUnit()*this.getCurrentAggregationPeriodLength()*1000, aggreg_key);
		}

		
		public void stopAggregationPeriodTimer() {
			period_timer.stop();
		}
		

		public EventAggregationConfig getAggregConfig() {
			return aggreg_config;
		}
		

		public DateTime getFirstEventTime() {
			return first_event_time;
		}
		

		public void setFirstEventTime(DateTime first_event_time) {
			this.first_event_time = first_event_time;
		}
		

		public int getEventId() {
			return event_id;
		}		
		
		
		public int getEventCount() {
			return event_count;
		}
		
		
		public void setEventCount(int event_count) {
			this.event_count = event_count;
		}
		

		public void incrementEventCount() {
			this.event_count++;
		} 
		
		
		public boolean isPrevPeriodHighVolume() {
			return is_prev_period_high_volume;
		}
		

		public void setPrevPeriodHighVolume(boolean is_high_volume) {
			this.is_prev_period_high_volume = is_high_volume;
		}

		
		public int getCurrentAggregationPeriodLength() {
			// The lengths array must be non-null and non-empty, or this throws.
			return this.aggreg_config.getAggregationPeriodLengths()[period_length_index];
		}
		

		/**
		 * Moves the aggregation period onto the next higher index within the period length array, as long as we have not reached the last element in the array.
		 */
		public void advanceAggregationPeriod() {
			// The index stops at the last element, so a sustained high-volume key keeps using the
			// longest configured period.
			if (this.period_length_index != (this.aggreg_config.getAggregationPeriodLengths().length-1)) {
				this.period_length_index++;
			}
		}		
	}
	
	
	
	/**
	 * Key is the string from getAggregationKey, the event ID by default. Every entry has exactly
	 * one live period timer that carries the same key as its user reference.
	 */
	private Hashtable<String, AggregationRecord> aggregated_events = new Hashtable<String, AggregationRecord>();
	
	
	/**
	 * Processes a received event in order to determine whether or not it may be logged.
	 * This method does the following:
	 * <ul>
	 * <li>Retrieves the aggregation configuration for the received event, by calling the abstract getEventAggregationConfig() method, implemented by the subclass.
	 *     If aggregation is not configured or disabled, or the event is itself an event-aggregation event, the event is always logged.
	 * <li>Calls getAggregationKey() to determine the aggregation key corresponding to the received event (Subclasses may override getAggregationKey(), should this be desired).
	 * <li>If no aggregation-record exists for the key, one is created, its period timer is started and the event is logged.
	 * <li>If an aggregation-record exists with an event count of 0, the first event time is set, the count is incremented and the event is logged.
	 * <li>If an aggregation-record exists with an event count greater than 0, the count is incremented. If the previous period was a high-volume period,
	 *     the event is not logged. Otherwise the event is logged only while the event count does not exceed
	 *     aggregation high volume * current period length.
	 * </ul>
	 * 
	 * @return true if the event may be logged, false if it is aggregated
	 */
	public synchronized boolean processEvent(AEventRecord event_record) 
	{
		// Null input is rejected before the subclass config hook is called.
		if (event_record == null) {
			throw new XInvalidInput("Parameter event_record may not be null");
		}
		
		// get the aggregation configuration for this event:
		EventAggregationConfig aggreg_config = this.getEventAggregationConfig(event_record);

		// Important: first ensure that this is not already one of those pesky aggregation-related events that need/should not be subjected to aggregation!
		// this is a fail-safe "trap", just in case...
		if (aggreg_config == null || !aggreg_config.isAggregationEnabled() || this.isEventAggregationID(event_record.getEventId())) {
			// log all the events which are not aggregated
			return true; 
		}
		
		// determine the aggregation key:
		String aggreg_key = getAggregationKey(event_record, aggreg_config);  
		// The lookup and insert depend on this method being synchronized with the timer callback's
		// removals. Otherwise two threads could both create a record and a timer for the same key.
		AggregationRecord aggreg_record = this.aggregated_events.get(aggreg_key);

		if (aggreg_record == null) {           // no aggregation record found, create a new one and store it in the Hashtable:
			// A new record starts with count 1 (the field default) and no high-volume state. That
			// one logged event counts toward the threshold.
			AggregationRecord new_aggreg_record = new AggregationRecord(aggreg_config, new DateTime(new Date(event_record.getTimeStamp())), event_record.getEventId(), false);
			this.aggregated_events.put(aggreg_key, new_aggreg_record);
			
			// must also start the associated timer:
			new_aggreg_record.startAggregationPeriodTimer(this, aggreg_key);
			
			// this is the very first occurrence of this event (within this logging period), so we MUST log the event:
			return true;
			
		} else if (aggreg_record.getEventCount() == 0) {  // event should be logged, set the first_event_time in the aggregation record for reference later:  
			// Count 0 means the timer reset the record and started a new period. This first event
			// is always logged and its time starts the new period.
			aggreg_record.setFirstEventTime(new DateTime(new Date(event_record.getTimeStamp())));
			aggreg_record.incrementEventCount();
			
			// first event of a new logging period, so log it
			return true;
			
		} else if (aggreg_record.getEventCount() > 0) {
			// Events keep being counted after the threshold is passed, so the timer can tell that
			// the period was high-volume.
			aggreg_record.incrementEventCount();

			if (!aggreg_record.isPrevPeriodHighVolume()) {
				// determine if we should aggregate events for this type or not:
				int high_vol_for_period_len = aggreg_record.getAggregConfig().getAggregationHighVolume() * aggreg_record.getCurrentAggregationPeriodLength();
				
				// only return false when the event volume for this type exceeds the current "high-volume threshold":
				if (aggreg_record.getEventCount() > high_vol_for_period_len) {
					return false;
				} else {
					return true;
				}
			} else {
				// Once the previous period was high-volume, every event after the first in a
				// period is suppressed. The timer callback reports them as a repeat count.
				return false;
			}
			
		} else {
			throw new XSoftwareFailure("aggreg_record.event_count should never be < 0");
		}
	}
	
  

	/**
	 * Implementation of ICallbackUser interface. Called whenever a logging period timer expires.
	 * Does the following:
	 * <ul>
	 * <li> If no events were seen during the period, the aggregation record is deleted.
	 * <li> If the event count exceeded the high-volume threshold (aggregation high volume * current period length), the record is reset,
	 *      the aggregation period is advanced and a new period timer is started. If the previous period was not high-volume, the move into
	 *      high-volume mode is recorded via recordMoveIntoHighVolumeEvent(), otherwise recordHighVolumeEvent() is called.
	 * <li> If the event count did not exceed the threshold, the aggregation record is deleted. If the previous period was high-volume,
	 *      recordHighVolumeEvent() is called.
	 * </ul>
	 * The record methods are called outside the synchronized block.
	 */
	public void processCallbackTimerExpired(Object user_ref) {
		
		// Defaults only matter if neither log flag is set, in which case they are never passed on.
		int event_id = 0;
		int events_logged_count = 0;
		int events_recorded_count = 0;
		int event_repeated_count = 0;
		int aggregation_period_len_ms = 0;
		DateTime first_event_time = null;
		EventAggregationConfig aggreg_config = null;
		
		boolean log_move_into_high_vol_evt = false;
		boolean log_high_vol_evt = false;
		
		// Values needed by the record methods are copied into locals here. The subclass callbacks
		// then run without holding this lock, so they cannot block processEvent.
		synchronized (this) {
			String aggreg_key = (String)user_ref;
			
			AggregationRecord aggreg_record = this.aggregated_events.get(aggreg_key);
				
			if (aggreg_record == null) { // shouldn't happen
				// Every record in the table has a running timer. Timers are stopped only by
				// clearMemory, which also empties the table, so this branch should not be reached.
				throw new XSoftwareFailure("Aggregation record not found for expired timer. Aggregation key: '" + aggreg_key + "'");
				
			} else if (aggreg_record.getEventCount() == 0) {
				// we can delete the entry from the Hashtable now:
				this.aggregated_events.remove(aggreg_key);
				return;
				
			} else if (aggreg_record.getEventCount() > 0) {
				int high_vol_for_period_len = aggreg_record.getAggregConfig().getAggregationHighVolume() * aggreg_record.getCurrentAggregationPeriodLength();
				
				if (aggreg_record.getEventCount() > high_vol_for_period_len) {
					// additional variables that we can return before clearing which will be needed to persist an event via the recordHighVolumeEvent() method (if appropriate): 
					if (!aggreg_record.isPrevPeriodHighVolume()) {
						log_move_into_high_vol_evt = true;
						event_id = aggreg_record.getEventId();
						events_logged_count = aggreg_record.getEventCount();
						// The number of events actually passed for logging in this period equals
						// the threshold, because processEvent refuses every event beyond it.
						events_recorded_count = high_vol_for_period_len;
						// The value passed as a length in "ms" is period length * time unit,
						// without the *1000 used for the timer. Example: length 2, unit 5 gives 10
						// here while the timer ran 10000 ms.
						aggregation_period_len_ms = aggreg_record.getCurrentAggregationPeriodLength() * aggreg_record.getAggregConfig().getAggregationPeriodTimeUnit();
						first_event_time = aggreg_record.getFirstEventTime();
						aggreg_config = aggreg_record.getAggregConfig();
						aggreg_record.setPrevPeriodHighVolume(true);
					} else {
						log_high_vol_evt = true;
						event_id = aggreg_record.getEventId();
						// The count includes the one event that opened the period, so repeats are
						// count minus one. A single event gives 0, as the recordHighVolumeEvent
						// javadoc says.
						event_repeated_count = aggreg_record.getEventCount() - 1;
						aggregation_period_len_ms = aggreg_record.getCurrentAggregationPeriodLength() * aggreg_record.getAggregConfig().getAggregationPeriodTimeUnit();
						first_event_time = aggreg_record.getFirstEventTime();
						aggreg_config = aggreg_record.getAggregConfig();
					}
					// reset the event count instance variable before starting the next timer, the above info has already been saved:
					aggreg_record.setFirstEventTime(null);
					aggreg_record.setEventCount(0);
					
					// advance aggregation period and start timer
					aggreg_record.advanceAggregationPeriod();
					aggreg_record.startAggregationPeriodTimer(this, aggreg_key);
					
				} else { // event count within the high-volume threshold
					if (aggreg_record.isPrevPeriodHighVolume()) { // was high-volume during the last period, log the fact that we are still in high-volume
						log_high_vol_evt = true;
						event_id = aggreg_record.getEventId();
						event_repeated_count = aggreg_record.getEventCount() - 1;
						aggregation_period_len_ms = aggreg_record.getCurrentAggregationPeriodLength() * aggreg_record.getAggregConfig().getAggregationPeriodTimeUnit();
						first_event_time = aggreg_record.getFirstEventTime();
						aggreg_config = aggreg_record.getAggregConfig();
					}
					// now we can remove the aggregation record. Events which are logged after this will restart with the first entry in the period lengths array
					this.aggregated_events.remove(aggreg_key); 
				}
				
			} else {
				throw new XSoftwareFailure("aggreg_record.event_count should never be < 0");
			}
		}

		// now record the events, outside the synchronized block
		
		if (log_move_into_high_vol_evt) { 
			this.recordMoveIntoHighVolumeEvent(event_id, events_logged_count, events_recorded_count, aggregation_period_len_ms, first_event_time, aggreg_config);
		}
		if (log_high_vol_evt) { 
			this.recordHighVolumeEvent(event_id, event_repeated_count, aggregation_period_len_ms, first_event_time, aggreg_config);
		}
	}
	
	
	/**
	 * Empties internal memory, stopping all aggregation period timers.
	 */
	public synchronized void clearMemory() {
		for (AggregationRecord aggreg_rec : this.aggregated_events.values()) {
			aggreg_rec.stopAggregationPeriodTimer();
		}
		
		this.aggregated_events.clear();
	}
	
	
	/**
	 * Must be implemented by extending classes. Used to dynamically get the aggregation configuration settings for a particular event.
	 */
	protected abstract EventAggregationConfig getEventAggregationConfig(AEventRecord event_record);

	
	/**
	 * This may be overridden by implementations of EventAggregator to specify an aggregation key. If not overridden,
	 * the aggregation key will be the Event ID.
	 */
	protected String getAggregationKey(AEventRecord event_record, EventAggregationConfig aggreg_config) {
		return  Integer.toString(event_record.getEventId());
	}
	
	
	/**
	 * Should return the AggregationRecord stored for the given event, using the given aggregation key (which is normally the event ID) or null if not aggregation
	 * record could be found.
	 * Subclasses may override this.
	 * 
	 * @param aggreg_key
	 * @return the AggregationRecord stored for the given event, using the given aggregation key or null if not found
	 */
	protected AggregationRecord getAggregationRecord(String aggreg_key) {
		// Goes straight to the internal table, so a subclass override here does not change what
		// processEvent or the timer callback see.
		return aggregated_events.get(aggreg_key);
	}
	
	
	/**
	 * Inserts a loggable high-volume event into the persistence store. recordMoveIntoHighVolumeEvent() is called to record
	 * the fact that a certain event has moved into "high-volume" mode.
	 * 
	 * @param event_id
	 * @param events_logged_count
	 * @param events_recorded_count
	 * @param period_len
	 * @param first_event_time
	 * @param aggreg_config
	 */
	protected abstract void recordMoveIntoHighVolumeEvent(int event_id, int events_logged_count, int events_recorded_count, int period_len, DateTime first_event_time, EventAggregationConfig aggreg_config);
	
	
	/**
	 * Inserts a loggable high-volume event into the persistence store. recordHighVolumeEvent() is called to record
	 * the fact that a certain event is still running in "high-volume" mode.
	 * 
	 * @param event_id
	 * @param event_repeated_count
	 * 		  if the event was logged only once, this variable is 0
	 * @param period_len
	 * @param first_event_time
	 * @param aggreg_config
	 */
	protected abstract void recordHighVolumeEvent(int event_id, int event_repeated_count, int period_len, DateTime first_event_time, EventAggregationConfig aggreg_config);
	
	
	/**
	 * Returns true if the supplied Event ID is one of the event-aggregation related events, which should not be subjected to event-aggregation.
	 */
	protected abstract boolean isEventAggregationID(int event_id);
	
	
	/**
	 * Returns true if an aggregation record currently exists for the aggregation key of the supplied event.
	 */
	protected boolean isCurrentlyAggregatingEvent(AEventRecord event_record, EventAggregationConfig aggreg_config) {
		String aggreg_key = getAggregationKey(event_record, aggreg_config);
		return getAggregationRecord(aggreg_key) != null;
	}
		
}
