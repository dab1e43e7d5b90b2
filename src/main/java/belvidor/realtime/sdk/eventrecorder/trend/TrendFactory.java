package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendInitializationWarning;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 *
 * This creates the various types of <CODE>ATrend</CODE> objects specified
 * in the trend table.
 */
public class TrendFactory
{
	/**
	 * The trend factory is a singleton.  This is the only instance.
	 */
	private static TrendFactory instance = new TrendFactory();
	
	/**
	 * The database does not store the key extractor that should be used
	 * to extract node information from a context object.  It just stores that
	 * each trend is configured to monitor nodes.  This hashtable stores the
	 * relationship between different classes of <CODE>AContext</CODE> objects
	 * and the key extractor that should be used with these.
	 */
	private static Hashtable extractors = new Hashtable();
	
	/**
	 * The database does not maintain a list of what context objects should
	 * be used to identify entities to monitor.  However, in the absence of
	 * this information, the default is to monitor all entities of the type of
	 * context that is available.  This list maintains the relationship between
	 * <CODE>NodeContext</CODE> and the monitor that should be tracking all
	 * nodes.
	 */
	private static Hashtable wild_card_monitors;
	
	/**
	 * These maintain different objects that validate the configuration of
	 * each class of trend.
	 */
	private static Hashtable validators;
	
	
	/** The name of the trend counter category. */
	private static final String TREND_COUNTER_CATEGORY = "TREND COUNTER";
	
	
	/**
	 * Calculation interval limit, in milliseconds, that the validators
	 * apply to configured thresholds.
	 */
	private static final int MAX_CALC_INTERVAL = 1000;

	/**
	 * This is what is stored in the Entity field if there is no specific
	 * node.
	 */
	private static final String ALL_NODES = "NIL";

	
	/**
	 * Set up our look-ups.
	 */
	static
	{
		// 
		// The concept of caching the key extractors works for node information, but would
		// require modification for other information.
		// 
		extractors.put(NodeContext.class, new NodeContextExtractor());
		
		// Built after the extractor is cached so that the node wild card monitor shares the same
		// NodeContext extractor instance that getCachedKeyExtractor later returns for explicit
		// node lists.
		wild_card_monitors = new Hashtable();
		wild_card_monitors.put(NodeContext.class, new WildCardMonitor( (AKeyExtractor) extractors.get(NodeContext.class)));
		
		// Only trend classes with an entry here can load; getValidator rejects any other ATrend
		// subclass, so a new trend class needs a validator registered alongside it.
		validators = new Hashtable();
		validators.put(SafQueueSizeTrend.class, new SafQueueSizeTrendValidator());
		validators.put(NoTranActivityTrend.class, new NoTranActivityTrendValidator());
		validators.put(DeclinedTransTrend.class, new DeclinedTransTrendValidator());
		validators.put(LongRspTimeTrend.class, new LongRspTimeTrendValidator());
	}

	/**
	 * Use getInstance() to construct this.
	 */
	private TrendFactory() {};

	/**
	 * Gets a reference to the singleton Trend Factory object.
	 */
	public static TrendFactory getInstance() { return instance; }

	
	/**
	 * Returns an array of the trends defined in the database for the given
	 * application.
	 * <p>
	 * If no trends could be loaded for the application, null is returned.
	 * <p> 
	 * If any trends are detected to be incorrectly configured, one TrendFailedToLoad
	 * event is created for each one detected to be incorrectly configured.  These
	 * events are recorded using <code>EventRecorder.recordEvent()</code>
	 * 
	 * @throws XTrendInitFailed  if there is an irrecoverable problem
	 * 		obtaining information about the trends from the database.
	 */
	public ATrend[] getTrends(String app_name) throws XTrendInitFailed
	{
		// Read out all the trends that are configured for this application
		int trend_id = -1;
		// Declared outside the loop so that a database failure after some rows still reports the
		// name of the last trend read in XTrendInitFailed.
		String trend_name = null;
		String trend_counter = null;
		
		// Collects only trends that loaded; a trend that fails its own configuration is reported
		// and skipped rather than aborting the rest.
		Vector vc = new Vector();
		
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;		
		
		try
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call cfg_trend_get (?)}");
				stmt.setString(1, app_name);
	
				rs = stmt.executeQuery(); 
				while(rs.next())
				{
					trend_id = rs.getInt(1);
					trend_counter = rs.getString(2);
					trend_name = rs.getString(3);
					
					// Only node granularity is supported
					int trend_granularity = 1;
	
					try
					{
						// getTrend opens its own connections for entities and thresholds while
						// this result set is still open, so each trend needs a second and third
						// connection at the same time.
						ATrend temp = getTrend(trend_name, app_name, trend_id, trend_granularity, trend_counter);
						if (temp != null) vc.addElement(temp);
					}
					catch (XTrendFailedToLoad x)
					{
						//
						// This trend did not configure properly.  Inform the world and move on to the next one.
						//
						EventRecorder.recordEvent(x);
					}
				}
				
				// Commit runs only after every row is read; cleanup in the finally block releases
				// the connection on success and on failure alike.
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		catch (Throwable x)
		{
			// Any failure other than a single trend's XTrendFailedToLoad, including errors from
			// the cleanup, aborts the whole load.
			throw new XTrendInitFailed(x, trend_name);
		}
		
		// Callers get null, never an empty array, when nothing loaded, whether no rows came back
		// or every trend failed.
		if (vc.size() == 0) return null;

		ATrend result[] = new ATrend[vc.size()];
		vc.copyInto(result);
		return result;
	}
	
	/**
	 * Steps run in a fixed order: create the instance, pick its validator from its concrete class,
	 * then check application, entities, thresholds and granularity; the first failure stops the
	 * trend.
	 */
	private ATrend getTrend(String trend_name, String app_name, int trend_id, int trend_granularity, String trend_counter)
	throws XTrendFailedToLoad
	{
		try
		{
			ATrend trend = createTrendCounter(trend_counter);
	
			//
			// Each type of trend may have a different set of constraints on configuration.
			// Grab the validator that will check the trend configuration.
			//
			TrendValidator validator = getValidator(trend);
			
			validator.validateApplication(app_name, trend_name);
	
			AMonitor monitor = getMonitoredEntities(trend_id, trend_name, validator, trend_granularity);
			
			AThreshold threshold = getThreshold(trend_id, trend_name, validator);
			
			AKeyExtractor key_extractor = getKeyExtractor(trend_name, trend_granularity, validator);
								
			trend.init(trend_name, threshold, monitor, key_extractor, trend_granularity);
			
			return trend;
		}
		catch (XTrendFailedToLoad x)
		{
			// Rethrown unchanged so the event record built with the specific reason is kept
			// instead of being wrapped a second time.
			throw x;
		}
		catch (Exception x)
		{	
			// Any other error, such as an unknown class name or a failed instantiation, is turned
			// into a per-trend failure so getTrends can move on.
			throw new XTrendFailedToLoad(x, trend_name);
		}
	}
	
	
	/**
	 * The counter column holds the unique name of a custom class in the trend counter category;
	 * the class needs a public no-argument constructor and must extend ATrend or the cast fails.
	 */
	private ATrend createTrendCounter(String trend_counter_name) throws Exception
	{
		ACustomClassSource class_source =
			CustomClassSourceFactory.getCustomClassSource(TREND_COUNTER_CATEGORY);
		
		CustomClass cc = class_source.getCustomClassByUniqueName(trend_counter_name);
		Class trend_counter_class = cc.getClassDefinition();
		return (ATrend) trend_counter_class.newInstance();
	}
	
	
	private AKeyExtractor getKeyExtractor(String trend_name, int trend_granularity,
										  TrendValidator validator)
		throws XTrendFailedToLoad
	{
		// The validator runs before the switch, so a class-specific granularity error is reported
		// ahead of the generic unrecognized-granularity message.
		validator.validateTrendGranularity(trend_granularity, trend_name);
		
		switch (trend_granularity)
		{
		case 1:
			try
			{
				return getCachedKeyExtractor(NodeContext.class);
			}
			catch (XBelvidor x)
			{
				throw new XTrendFailedToLoad("Requires an AContext subclass, not " + NodeContext.class, trend_name);
			}
		default:
			throw new XTrendFailedToLoad("Unrecognized trend granularity: " + trend_granularity , trend_name);
		}
	}
	
	
	/**
	 * Use this to create a new threshold to be associated with a
	 * trend.  This grabs all thresholds associated with a given
	 * trend.
	 * <p>
	 * If a threshold has a to_time less than or equal to its from_time,
	 * the to_time is moved on by 23:59:59.999 so that the period spans
	 * midnight.
	 * 
	 * @throws XTrendFailedToLoad if there was a problem
	 * 		retrieving or validating the thresholds.
	 */
	private AThreshold getThreshold(int trend_id, String trend_name, TrendValidator validator)
		throws SQLException, XTrendFailedToLoad
	{
		//Create a vector to hold more than one threshold.
		Vector thresholds = new Vector();
		// Holds the last threshold built; only the vector below is used after the loop.
		AThreshold thresh = null;
		
		Connection cn = null;
		CallableStatement stmt = null;    
		ResultSet rs = null;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call cfg_trend_get_thresholds (?)}");
			stmt.setInt(1, trend_id);

			rs = stmt.executeQuery();
			
			// Get the threshold details from the results
				
			while (rs.next())
			{
				// A null timestamp in either time column throws here and the trend fails to load
				// through getTrend.
				Timestamp from_time = rs.getTimestamp(1);
				Timestamp to_time = rs.getTimestamp(2);
				
				int calculation_interval = rs.getInt(3);
				int trip_threshold = rs.getInt(4);
				int clear_threshold = rs.getInt(5);
				int counter_measure = rs.getInt(6);
				
				// Ensure we have a valid from and to time
				if (to_time.getTime() <= from_time.getTime())
				{
					// Alter to add 23:59:59.999
					to_time.setTime(to_time.getTime() + 86399999);
				}
				
				// The threshold is validated after the midnight adjustment, so validators see the
				// extended to_time and may also change interval or counter measure before it is
				// stored.
				thresh = new BasicThreshold(calculation_interval, trip_threshold, clear_threshold,
									        counter_measure, from_time, to_time);
				
				//
				// We allow the derived classes to tighten validation and throw an exception here
				//
				validator.validateThreshold(thresh, trend_name);
				thresholds.addElement(thresh);
			}
			
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}

		// Create a threshold object with the threshold details
		if (thresholds.size() == 0) throw new XTrendFailedToLoad("No thresholds were configured for trend " + trend_name, trend_name);

		// Rows are kept in the order the procedure returns them.
		AThreshold schedule[] = new AThreshold[thresholds.size()];
		thresholds.copyInto(schedule);
		TimeSlicedThreshold time_sliced_threshold = new TimeSlicedThreshold(schedule);
		
		// A single threshold is returned directly instead of being wrapped in a time-sliced
		// schedule.
		if (time_sliced_threshold.getNumComponents() == 1) return schedule[0];		

		return time_sliced_threshold;
	}
	
		
	/**
	 * A row with the wild card entity stops the scan and returns the shared monitor for all nodes,
	 * ignoring named nodes read before or after it.
	 */
	private AMonitor getMonitoredEntities(int trend_id, String trend_name, TrendValidator validator, int granularity)
	throws SQLException, XTrendFailedToLoad
	{
		Vector nodes = new Vector();
		AMonitor early_result = null;
		
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call cfg_trend_get_entities (?)}");
			stmt.setInt(1, trend_id);

			// Run the query
			rs = stmt.executeQuery();
			
			// Get entity list from result set
			while (rs.next())
			{
				String node_name = rs.getString(1);
				
				// Validation runs on the raw value, before the wild card entity is turned into
				// null.
				validator.validateMonitoredEntity(node_name, granularity, trend_name);
				
				// A null entity column is treated the same as the wild card and also selects all
				// nodes.
				if (ALL_NODES.equals(node_name)) node_name = null;
				
				if (node_name != null)
				{
					nodes.addElement(node_name);
				}
				else
				{
					try
					{
						early_result = getWildCardMonitor(NodeContext.class);
					}
					catch (XBelvidor x)
					{
						throw new XTrendFailedToLoad("Requires an AContext subclass, not " + NodeContext.class, trend_name);
					}
					break;
				}
			}
			
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
		
		// Returned only after the finally block has released the connection.
		if (early_result != null) return early_result;
		
		//Make sure the entity vector is populated
		if (nodes.size() == 0)
		{
			throw new XTrendFailedToLoad("There were no entities to monitor configured for trend " + trend_name, trend_name);
		}

		// Create an object which will be responsible for populating this trend object
		// with the necessary counter data
		AMonitor node_monitor = null;
		// Always true here because the empty case has already thrown.
		if (nodes.size() > 0)
		{
			Object node_names[] = new Object[nodes.size()];
			nodes.copyInto(node_names);
			
			try
			{
				node_monitor = new EntitySetMonitor(node_names, getCachedKeyExtractor(NodeContext.class));
			}
			catch (XBelvidor x)
			{
				throw new XTrendFailedToLoad("Requires an AContext subclass, not " + NodeContext.class, trend_name);
			}
		}
		
		return node_monitor;
	}
	

	/**
	 * Throws XBelvidor for any class that is not an AContext subclass; callers turn that into a
	 * per-trend load failure.
	 */
	private AKeyExtractor getCachedKeyExtractor(Class context_class) throws XBelvidor
	{
		if (!AContext.class.isAssignableFrom(context_class)) throw new XBelvidor();
			
		AKeyExtractor key = (AKeyExtractor) extractors.get(context_class);
		
		// Fall back to a generic extractor for context classes that are not cached.
		if (key == null) key = new ContextClassExtractor(context_class);
			
		return key;
	}
	
	private AMonitor getWildCardMonitor(Class context_class) throws XBelvidor
	{
		if (!AContext.class.isAssignableFrom(context_class)) throw new XBelvidor();

		AMonitor mon = (AMonitor) wild_card_monitors.get(context_class);
		
		// Fall back to a new wild card monitor for context classes that are not cached.
		if (mon == null) mon = new WildCardMonitor(getCachedKeyExtractor(context_class));
			
		return mon;
	}
	
	
	private TrendValidator getValidator(ATrend trend)
	throws XTrendFailedToLoad
	{
		// Looked up by exact class, so a subclass of a registered trend class has no validator and
		// is rejected.
		TrendValidator temp = (TrendValidator) validators.get(trend.getClass());
		if (temp == null)
			throw new XTrendFailedToLoad("Unrecognised trend class: " + trend.getClass(), trend.getName());
		
		return temp;
	}
	
	/**
	 * The final validate methods apply the checks common to every trend and then call the custom
	 * hook, which subclasses override to tighten or adjust a threshold.
	 */
	private static class TrendValidator
	{
		private static final String TM = "Transaction Manager";
		
		final void validateThreshold(AThreshold threshold, String trend_name) throws XTrendFailedToLoad
		{
			// Rejects zero and negative trips; a SQL NULL column reads as 0 through getInt, which
			// is why the message mentions null.
			if (threshold.getTripThreshold() <= 0 )
				throw new XTrendFailedToLoad("Cannot configure a zero or null trip_threshold", trend_name,
											 (new DateTime(threshold.getFromTime())).get("HH:mm"),
											 (new DateTime(threshold.getToTime())).get("HH:mm"));
				
			customValidateThreshold(threshold, trend_name);
		}
		
		final void validateMonitoredEntity(String node, int granularity, String trend_name)
		{
			customValidateMonitoredEntity(node, granularity, trend_name);
		}
		
		final void validateTrendGranularity(int granularity, String trend_name) throws XTrendFailedToLoad
		{
			customValidateTrendGranularity(granularity, trend_name);
		}
		
		final void validateApplication(String application, String trend_name) throws XTrendFailedToLoad
		{
			// Compared without regard to case, so the application name must match this text apart
			// from letter case.
			if (!TM.equalsIgnoreCase(application))
			{
				throw new XTrendFailedToLoad("Trends can currently only be configured for " + TM, trend_name);
			}
			
			customValidateApplication(application, trend_name);
		}
		
		void customValidateThreshold(AThreshold threshold, String trend_name) throws XTrendFailedToLoad {}
		void customValidateMonitoredEntity(String node, int granularity, String trend_name) {}
		void customValidateTrendGranularity(int granularity, String trend_name) throws XTrendFailedToLoad {}
		void customValidateApplication(String application, String trend_name) {}
		
	}
	
	private static class SafQueueSizeTrendValidator extends TrendValidator
	{
		void customValidateThreshold(AThreshold threshold, String trend_name)
		throws XTrendFailedToLoad
		{
			// Equal trip and clear values pass this check.
			if (threshold.getTripThreshold() < threshold.getClearThreshold())
				throw new XTrendFailedToLoad("Store-and-Forward-Queue is Size Trend must have trip threshold greater than clear threshold", trend_name,
						   				     (new DateTime(threshold.getFromTime())).get("HH:mm"),
						   				     (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			if (threshold.getClearThreshold() < 0)
				throw new XTrendFailedToLoad("Store-and-Forward-Queue Size Trend must have clear threshold greater than or equal to 0", trend_name,
  				     						 (new DateTime(threshold.getFromTime())).get("HH:mm"),
  				     						 (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			// Raised to the limit first, so the multiple check below sees at least 1000; for
			// example 1500 passes this step and then warns about the extra 500.
			if (threshold.getCalculationInterval() < MAX_CALC_INTERVAL)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
                    new String[] { trend_name, "Store-and-Forward-Queue Size Trend was configured with a calculation interval that was less than " + MAX_CALC_INTERVAL + " milliseconds.  A value of " + MAX_CALC_INTERVAL + " will be used instead",
                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
				threshold.setCalculationInterval(MAX_CALC_INTERVAL);
			}
			
			if (threshold.getCalculationInterval() % MAX_CALC_INTERVAL != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "Store-and-Forward-Queue Size Trend was configured with a calculation interval that is not a multiple of " + MAX_CALC_INTERVAL + " milliseconds.  The extra fraction of a second will be ignored",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
			
			if (threshold.getCounterMeasure() != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "Store-and-Forward-Queue Size Trend was configured with a non-null counter measure.  This trend does not use this field and it will be ignored",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
		}
		
		void customValidateTrendGranularity(int granularity, String trend_name) throws XTrendFailedToLoad
		{
			if (granularity != 1)
			{
				throw new XTrendFailedToLoad("Store-and-Forward-Queue Size Trend configured with a non-node trend granularity of "
											 + granularity, trend_name);
			}
		}
	}
	
	private static class DeclinedTransTrendValidator extends TrendValidator
	{
		void customValidateThreshold(AThreshold threshold, String trend_name)
		throws XTrendFailedToLoad
		{
			if (threshold.getTripThreshold() < threshold.getClearThreshold())
				throw new XTrendFailedToLoad("Declined Trans Trend must have trip threshold greater than or equal to clear threshold", trend_name,
								   (new DateTime(threshold.getFromTime())).get("HH:mm"),
								   (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			// The trip count cannot exceed the interval as limited to 1000 by the later clamp, so
			// a trip above 1000 is rejected here even when the configured interval is larger.
			if (threshold.getTripThreshold() > Math.min(threshold.getCalculationInterval(), MAX_CALC_INTERVAL))
				throw new XTrendFailedToLoad("Declined Trans Trend must have trip threshold less than or equal to calculation interval", trend_name,
				     						 (new DateTime(threshold.getFromTime())).get("HH:mm"),
				     						 (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			if (threshold.getCounterMeasure() != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "Declined Trans Trend was configured with a non-null counter measure.  This trend does not use this field and it will be ignored",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
			
			// This clamp runs after the trip comparison above, so it does not re-check trip
			// against the new interval.
			if (threshold.getCalculationInterval() > MAX_CALC_INTERVAL)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
						new String[] { trend_name, "This trend was configured with a calculation interval of " +
			                           threshold.getCalculationInterval() + ".  The maximum calculation " +
			                           "interval allowed is " + MAX_CALC_INTERVAL + " and this " +
			                           " value will be used instead",
			                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"), 
			                        (new DateTime ( threshold.getToTime() )) .get("HH:mm") } ));
				threshold.setCalculationInterval(MAX_CALC_INTERVAL);
			}
		}
	}
	
	private static class NoTranActivityTrendValidator extends TrendValidator
	{
		void customValidateThreshold(AThreshold threshold, String trend_name)
		{
			if (threshold.getCalculationInterval() != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "No Transaction Activity Trend was configured with a non-zero calculation interval.  This trend does not use this field and it will be ignored",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
			
			if (threshold.getClearThreshold() != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "No Transaction Activity Trend was configured with a non-zero clear threshold.  This trend does not use this field and a zero will be used instead",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
			
			if (threshold.getCounterMeasure() != 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "No Transaction Activity Trend was configured with a non-zero counter measure.  This trend does not use this field and it will be ignored",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
			}
		}
	}
	
	private static class LongRspTimeTrendValidator extends TrendValidator
	{
		void customValidateThreshold(AThreshold threshold, String trend_name)
		throws XTrendFailedToLoad
		{
			// Zero and negative counter measures are replaced with 1000.
			if (threshold.getCounterMeasure() <= 0)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
	                    new String[] { trend_name, "This trend was configured with a counter_measure of less than or equal to 0.  " +
	                    		   "A value of " + MAX_CALC_INTERVAL + " will be used instead",
	                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"),
	                        (new DateTime ( threshold.getToTime() )).get("HH:mm") } ));
				threshold.setCounterMeasure(MAX_CALC_INTERVAL);
			}
			
			// Clamped before the trip checks, so the final comparison uses the interval as limited
			// to 1000.
			if (threshold.getCalculationInterval() > MAX_CALC_INTERVAL)
			{
				EventRecorder.recordEvent( new TrendInitializationWarning( new AContext[] { new ApplicationContext( App.getName()) },
						new String[] { trend_name, "This trend was configured with a calculation interval of " +
			                           threshold.getCalculationInterval() + ".  The maximum calculation " +
			                           "interval allowed is " + MAX_CALC_INTERVAL + " and this " +
			                           " value will be used instead",
			                        (new DateTime ( threshold.getFromTime() )).get("HH:mm"), 
			                        (new DateTime ( threshold.getToTime() )) .get("HH:mm") } ));
				threshold.setCalculationInterval(MAX_CALC_INTERVAL);
			}
			
			if (threshold.getTripThreshold() < threshold.getClearThreshold())
				throw new XTrendFailedToLoad("Long Rsp Time Trend must have trip threshold greater than clear threshold", trend_name,
								   (new DateTime(threshold.getFromTime())).get("HH:mm"),
								   (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			if (threshold.getClearThreshold() < 0)
				throw new XTrendFailedToLoad("Long Rsp Time Trend must have clear threshold greater than or equal to 0", trend_name,
				     (new DateTime(threshold.getFromTime())).get("HH:mm"),
				     (new DateTime(threshold.getToTime())).get("HH:mm"));
			
			// Equal interval and trip pass; only a trip greater than the interval fails.
			if (threshold.getCalculationInterval() < threshold.getTripThreshold())
				throw new XTrendFailedToLoad("Long Rsp Time Trend must have trip threshold less than calculation interval", trend_name,
	     			(new DateTime(threshold.getFromTime())).get("HH:mm"),
	     			(new DateTime(threshold.getToTime())).get("HH:mm"));
		}
	}
}
