package belvidor.realtime.apps.tranmgr.cleaner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ApplicationSupportStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanNotSuccessful;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanStarted;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanSuccessfulStats;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanUsage;
import belvidor.realtime.sdk.eventrecorder.events.TrancleanWarning;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.eventrecorder.scribes.SupportFrameworkScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * This is the core class of the transaction cleaner. This is where the main
 * method that starts the cleaning is located. The transaction cleaner can be
 * configured using the following parameters:
 * <ul type="replacing">
 *             <li><b>-mrp</b> - Maximum Retention Period</li> 
 *             <li><b>-merp</b> - Maximum Extended Retention Period</li> 
 *             <li><b>-ddd</b> - Drop Dead Day</li> 
 *             <li><b>-s</b> - Strategy</li> 
 *             <li><b>-t</b> - Throttle</li>
 * </ul>
 *         
 */
public final class TransactionCleaner {

	private static final int DEFAULT_THROTTLE = 80; // percent
	private static final String DEFAULT_STRATEGY = "servercursors";
	private static final int IGNORE_DROP_DEAD_DAYS_FOR_BATCHES_VALUE = -1;
	
	//
	// Instance vars...
	//

	private ACleanStrategy strategy = null;
	private CaselessHashtable parameters = new CaselessHashtable();
	private int maximum_extended_retention_period = 0;
	private int maximum_retention_period = -1;
	private int drop_dead_days = -1;
	private int throttle = 0;
	private boolean ignore_drop_dead_days_for_batches = true;
	private boolean use_legacy_batch_cleaning_behavior = false;
	//
	// Log info...
	//
	private TranCleanerProcessLog log = null;
	
	
	public TransactionCleaner() throws XTransactionCleaner 
	{
		// The process log scribe is registered before the log is created. Without it, the process
		// start event would not be recorded.
		EventRecorder.register(new ProcessLogScribe());
		log = new TranCleanerProcessLog("Transaction Cleaner",
									    "Transaction Cleaner");
		log.logProcessStart();
	}
	
	
	
	/**
	 * Reads the parameters from the command line arguements and stores them in the
	 * instance variables. If any "required" parameters were not specified
	 * default values are defined for them. The "required" parameters are:
	 * <ul type="replacing">
	 *             <li>throttle</li> 
	 *             <li>maximum extended retention period</li>
	 *             <li>maximum retention period</li> 
	 *             <li>drop dead days</li> 
	 *             <li>strategy</li> 
	 * </ul>
	 * @param args  The command line arguments.
	 * 
	 */
	public void loadArguments (String args[]) throws XTransactionCleaner {
				
		log.logPhaseStarted(TranCleanerProcessLog.Phases.INIT_PHASE,
							TranCleanerProcessLog.Phases.INIT_PHASE_DESC);
		// read any arguments
		readParameters(args);
		
		// The strategy must receive the log before any cleaning step, because it logs against the
		// same process log.
		strategy.setProcessLog(log);
		
		// show startup info
		System.out.println("Strategy: " + strategy.getDescription());
		System.out.println("Throttle: " + throttle + "%");
		System.out.println("Maximum Retention Period: " + maximum_retention_period);
		System.out.println("Maximum extended retention period: " + maximum_extended_retention_period);
		System.out.println("Drop Dead Days: " + drop_dead_days);
		System.out.println("Ignore Drop Dead Days for Batches: " + ignore_drop_dead_days_for_batches);
		System.out.println("Use Legacy Batch Cleaning Behavior: " + use_legacy_batch_cleaning_behavior);
		AEventRecord event = new TrancleanStarted( new String [] {strategy.getDescription(), 
									  			  String.valueOf(throttle),
									  			  String.valueOf(maximum_retention_period), 
									  			  String.valueOf(maximum_extended_retention_period), 
									  			  String.valueOf(drop_dead_days),
									  			  (ignore_drop_dead_days_for_batches ? "ignored" : "used")});
		
		// Parameter warnings are recorded through the log, so the log has to exist before the
		// parameters are read.
		recordEvent(event, log, "System properties and parameters loaded successfully");
		
		log.logPhaseEnded();
	}	
		
	/**
	 * reads the parameters from the command line arguments and stores them in the instance variables
	 * 
	 * 
	 * If any "required" parameters were not specified
	 * default values are defined for them. The "required" parameters are: 
	 * <ul type="replacing">
	 *             <li>throttle</li> 
	 *             <li>maximum extended retention period</li>
	 *             <li>maximum retention period</li> 
	 *             <li>drop dead days</li> 
	 *             <li>strategy</li> 
	 * </ul>
	 * @param args				command line arguments
	 * 
	 */
	public void readParameters (String [] args) throws XTransactionCleaner 
	{
		// get parameters
		if (args.length % 2 != 0) {
			throw new XTransactionCleaner(
					"Incorrect number of parameters specified on " +
					"command line. Please check the command line or SQL " +
					"scheduled job step details.");
		}
		
		for (int i = 0; i < args.length; i += 2) {
			// Names are matched without regard to case. When a name is repeated, the last value
			// given wins.
			parameters.put(args[i], args[i+1]);
		}
		
		// assign maximum retention period
		
		try {
			// The long name takes precedence over its short alias. The same rule applies to every
			// parameter below.
			String max_ret_period_string = (String)parameters.get("-maximum_retention_period");			
			if (max_ret_period_string == null) {
				max_ret_period_string = (String)parameters.get("-mrp");
			}				
			
			if (max_ret_period_string != null) {
				maximum_retention_period = Integer.parseInt(max_ret_period_string);
			}
			else {
				Connection cn = null;
				CallableStatement stmt = null;
				ResultSet rs = null;
				
				try {
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call tm_cl_get_max_ret_period}");
					rs = stmt.executeQuery();
					if (rs.next())
					{
						maximum_retention_period = rs.getInt(1);
						// A stored value of 0 falls back to 3. If the procedure returns no row,
						// the field keeps its initial -1.
						if (maximum_retention_period == 0)
							maximum_retention_period = 3;
					}
					JdbcManager.commit(cn, stmt, rs);
				}
				finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}
			}
		}
		catch (SQLException e)
		{
			throw (XTransactionCleaner) new XTransactionCleaner("Maximum retention period could not be read from the database due to the follow exception:").initCause(e);
		}
		catch (Throwable t) {
			throw (XTransactionCleaner) new XTransactionCleaner(
				"Maximum retention period incorrectly specified on " +
				"command line. Please check the command line or the SQL " +
				"scheduled job step details.").initCause(t);
		}
		
		// assign maximum extended retention period
		try {
			String maximum_extended_retention_period_string = (String)parameters.get("-maximum_extended_retention_period");
			if (maximum_extended_retention_period_string == null) {
				maximum_extended_retention_period_string = (String)parameters.get("-merp");
			}
			
			if (maximum_extended_retention_period_string != null) {
				maximum_extended_retention_period = Integer.parseInt(maximum_extended_retention_period_string);
			}
			else {
				Connection cn = null;
				CallableStatement stmt = null;
				ResultSet rs = null;
				
				try {
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call tm_cl_get_max_ext_ret_period}");
					rs = stmt.executeQuery();
					if (rs.next())
					{
						maximum_extended_retention_period = rs.getInt(1);
						// A non-positive stored value falls back to the maximum retention period,
						// so this must be resolved after it.
						if (maximum_extended_retention_period <= 0)
						{
							maximum_extended_retention_period = maximum_retention_period;
						}
					}
					JdbcManager.commit(cn, stmt, rs);
				}
				finally {
					JdbcManager.cleanup(cn, stmt, rs);
				}
			}
		}
		catch (SQLException e)
		{
			throw (XTransactionCleaner) new XTransactionCleaner("Maximum extended retention period could not be read from the database due to the follow exception:").initCause(e);
		}
		catch (Throwable t) {
			throw (XTransactionCleaner) new XTransactionCleaner(
				"Maximum extended retention period incorrectly specified on " +
				"command line. Please check the command line or the SQL " +
				"scheduled job step details.").initCause(t);		
		}		
		
		// assign cleaning strategy
		String strategy_string = (String)parameters.get("-strategy");
		if (strategy_string == null) {
			strategy_string = (String)parameters.get("-s");
		}
		
		// if no strategy was defined for start up, set to default
		if (strategy_string == null) {
			strategy_string = DEFAULT_STRATEGY;
		}
		
		// instantiate the appropriate cleaning strategy
		if (DEFAULT_STRATEGY.equalsIgnoreCase(strategy_string)) {
			strategy = new ServerSideCursorCleanStrategy();
		}
		else {
			throw new XTransactionCleaner(
				"Strategy incorrectly specified on " +
				"command line. Please check the command line or " +
				"SQL scheduled job step details.");
		}
		
		// assign drop dead days
		try {
			String drop_dead_days_string = (String)parameters.get("-drop_dead_days");
			if (drop_dead_days_string == null) {
				drop_dead_days_string = (String)parameters.get("-ddd");
			}
			
			if (drop_dead_days_string != null) {
				drop_dead_days = Integer.parseInt(drop_dead_days_string);
			}
			else {
				// Defaults to twice the maximum retention period. This must run after the
				// retention period is resolved, since it reads that value.
				drop_dead_days = maximum_retention_period * 2;
			}
		}
		catch (Throwable t) {
			throw (XTransactionCleaner) new XTransactionCleaner(
				"Drop dead days incorrectly specified on " +
				"command line. Please check the command line or " +
				"SQL scheduled job step details.").initCause(t);
		}
		
		// ensure drop dead days is not less than max retention period
		if (drop_dead_days < maximum_retention_period) {
			recordEvent(new TrancleanWarning(new String [] {"The drop dead days (" + drop_dead_days + 
							  ") is less than the maximum retention period (" + maximum_retention_period +
							  ")", "The drop dead days will be set to twice the maximum retention period " +
							  "for this run"}), getLog(), null);
			
			drop_dead_days = maximum_retention_period * 2;
		}
		
		// assign throttle
		try {
			String throttle_string = (String)parameters.get("-throttle");
			if (throttle_string == null) {
				throttle_string = (String)parameters.get("-t");
			}
			
			if (throttle_string != null) {
				throttle = Integer.parseInt(throttle_string);
			}
			else {
				throttle = DEFAULT_THROTTLE;
			}
			
			// A negative value is rejected outright. Values from 0 to 9 are raised to 10 further
			// down, and values above 100 are capped, so the throttle always ends in the range 10
			// to 100 percent.
			if (throttle < 0) {
				throw new NumberFormatException("Throttle is negative");
			}
		}
		catch (Throwable t) {
			throw (XTransactionCleaner) new XTransactionCleaner(
				"Throttle incorrectly specified on " +
				"command line. Please check the command line or " +
				"SQL scheduled job step details.").initCause(t);
		}
		
		// ensure throttle is not less than 10
		if (throttle < 10) {
			recordEvent(new TrancleanWarning(new String [] {"The throttle (" + throttle + 
					  ") is less than 10", "The throttle will be set to " +
					  "10 for this run"}), getLog(), null);
			
			throttle = 10;			
		}
		
		// ensure throttle is not more than 100
		if (throttle > 100) {
			recordEvent(new TrancleanWarning(new String [] {"The throttle (" + throttle + 
					  ") is more than 100", "The throttle will be set to " +
					  "100 for this run"}), getLog(), null);
			
			throttle = 100;			
		}
		
		// assign ignore drop dead days for batches
		String ignore_drop_dead_days_for_batches_string = 
			(String)parameters.get("-ignore_drop_dead_days_for_batches");
		if (ignore_drop_dead_days_for_batches_string == null) {
			ignore_drop_dead_days_for_batches_string = 
				(String)parameters.get("-idddb");
		}
		
		// Defaults to true when the parameter is absent. Any value other than true or false, in
		// any case, is rejected.
		if (ignore_drop_dead_days_for_batches_string == null) {
			ignore_drop_dead_days_for_batches = true;
		}
		else {
			try {
				if (ignore_drop_dead_days_for_batches_string.equalsIgnoreCase("true")) {
					ignore_drop_dead_days_for_batches = true;
				}
				else if (ignore_drop_dead_days_for_batches_string.equalsIgnoreCase("false")) {
					ignore_drop_dead_days_for_batches = false;
				}
				else {
					throw new XTransactionCleaner("Incorrect ignore_drop_dead_days_for_batches parameter");
				}		
			}
			catch (Throwable t) {
				throw (XTransactionCleaner) new XTransactionCleaner(
					"Ignore drop dead days for batched incorrectly specified on " +
					"command line. Please check the command line or " +
					"SQL scheduled job step details.").initCause(t);
			}	
		}
		
		// assign use legacy batch cleaning behavior
		String use_legacy_batch_cleaning_behavior_string = 
			(String)parameters.get("-use_legacy_batch_cleaning_behavior");
		if (use_legacy_batch_cleaning_behavior_string == null) {
			use_legacy_batch_cleaning_behavior_string = 
				(String)parameters.get("-ulbcb");
		}
		
		if (use_legacy_batch_cleaning_behavior_string != null) {
			if (use_legacy_batch_cleaning_behavior_string.equalsIgnoreCase("true")) {
				use_legacy_batch_cleaning_behavior = true;
			}
			else if (use_legacy_batch_cleaning_behavior_string.equalsIgnoreCase("false")) {
				use_legacy_batch_cleaning_behavior = false;
			}
			else {
				// This is thrown directly, without the command line advice wrapper used for the
				// other parameters.
				throw new XTransactionCleaner("Incorrect use_legacy_batch_cleaning_behavior parameter");
			}	
		}
	}

	public String getStrategyDescription() {
		return strategy.getDescription();
	}
	
	public int getThrottle() {
		return throttle;
	}
	
	public int getMaximumExtendedRetentionPeriod ()
	{
		return maximum_extended_retention_period;
	}
	
	public int getMaximumRetentionPeriod() {
		return maximum_retention_period;
	}

	public int getDropDeadDays() {
		return drop_dead_days;
	}
	
	public boolean ignoreDropDeadDaysForBatches() {
		return ignore_drop_dead_days_for_batches;
	}
	
	public boolean useLegacyBatchCleaning() {
		return use_legacy_batch_cleaning_behavior;
	}
	
	public TranCleanerProcessLog getLog() {
		return log;
	}
	
	/**
	 * Cleans the transaction tables.
	 * @return	TranCleanResults instance that contains information about
	 * 			the executed cleaning, including the number of dropped
	 * 			tables, archived tables, the relevant dates and the time used.
	 */
	private TranCleanResults cleanTransactions() 
	throws Exception
	{	
		return strategy.cleanTransactions(maximum_extended_retention_period, maximum_retention_period, 
			  		     				  drop_dead_days, throttle);
	}
	
	/**
	 * Cleans the batches using the maximum retention period.
	 * @return	CleanResults instance that contains information about
	 * 			the executed cleaning, including the number of scanned
	 * 			and deleted rows and the time used.
	 */
	private CleanResults cleanBatches() 
	throws Exception
	{	
		return cleanBatches(maximum_retention_period);
	}
	
	/**
	 * Cleans the batches using the given retention period.
	 * @return	CleanResults instance that contains information about
	 * 			the executed cleaning, including the number of scanned
	 * 			and deleted rows and the time used.
	 */
	private CleanResults cleanBatches (int retention_period) 
	throws Exception
	{	
		// When drop dead days are ignored for batches, -1 is passed in their place so the strategy
		// can tell the value is not meant to be applied.
		return strategy.cleanBatches(retention_period, 
			 					 ((ignore_drop_dead_days_for_batches) ?	
									IGNORE_DROP_DEAD_DAYS_FOR_BATCHES_VALUE : 
									drop_dead_days ), 
							 		throttle);
	}
	
	/**
	 * Cleans the settlement entities.
	 * @return	CleanResults instance that contains information about
	 * 			the executed cleaning, including the number of scanned
	 * 			and deleted rows and the time used.
	 */
	private CleanResults cleanSettlementEntities() 
	throws Exception
	{	
		return strategy.cleanSettlementEntities(throttle);
	}
	
	/**
	 * Cleans the UI functions to TM table.
	 * @return	CleanResults instance that contains information about
	 * 			the executed cleaning, including the number of scanned
	 * 			and deleted rows and the time used.
	 */
	private CleanResults cleanTmUiFunctionsToTm() 
	throws Exception
	{			
		return strategy.cleanTmUiFunctionsToTm(maximum_retention_period, throttle);
	}	

	/**
	 * Cleans expired transactions from the archived transaction tables.
	 * @return	map of partition number to the CleanResults for that
	 * 			archived transaction table.
	 */
	private Map<String , CleanResults> cleanExpiredTransactions() 
	throws Exception
	{			
		return strategy.cleanExpiredTransactions(getThrottle());
	}	
	
	
	/**
	 * Ends the transaction cleaner
	 *
	 */
	private void endCleaner() {
		
		log.logProcessEnd();
	}
	
	
	/**
	 * Core transaction cleaning
	 * @param args The command line arguments.
	 */
	public static void main (String args[]) throws Exception {
		
		// Register the scribes so that events are actually recorded.
		EventRecorder.register(new SupportFrameworkScribe(new ApplicationSupportStrategy()));
		EventRecorder.register(new EventLogScribe("Transaction Cleaner"));
		
		// Construct a TransactionCleaner.
		TransactionCleaner tc = new TransactionCleaner();

		// Attempt to read in parameters
		try {
		
			tc.loadArguments(args);
		}
		catch (XTransactionCleaner x) {
			
			recordException(x, tc.getLog());
			recordEvent(new TrancleanUsage(), tc.getLog(), null);
			recordEvent(new TrancleanNotSuccessful(), tc.getLog(), null);
			tc.endCleaner();
			System.out.println(x.getMessage());			
			System.exit(1);
		}
		
		// Begin cleaning cycle
		try {
					
			// Clean transactions
			System.out.println("\n\tCleaning transactions...");
			TranCleanResults transaction_cleaning_results = tc.cleanTransactions();
			int num_dropped_tables = transaction_cleaning_results.getDroppedTables();
			int num_archived_tables = transaction_cleaning_results.getArchivedTables();
			
			// Summarize transaction cleaning results
			
			// Transaction tables were dropped or archived
			CleanResults legacy_cleaner_results = transaction_cleaning_results.getLegacyCleanerResults();
			// A non-null legacy result means the table itself was cleaned row by row, rather than
			// whole tables being dropped or archived.
			if (legacy_cleaner_results == null) {
				
				System.out.println("\t... Dropped " + num_dropped_tables + " transaction tables");
				System.out.println("\t... Archived " + num_archived_tables + " transaction tables");
				System.out.println("\t... Time taken: " + transaction_cleaning_results.getTimeTaken() + "ms");
				if (num_dropped_tables > 0) {
					System.out.println("\t... Scanned for transaction tables older than: " +
							transaction_cleaning_results.getExpiryDate());
					System.out.println("\t... Start date of oldest deleted table: " +  
							transaction_cleaning_results.getStartDate()); 
					System.out.println("\t... End date of newest deleted table: " + 
							transaction_cleaning_results.getEndDate());
				}
			
				if(num_archived_tables > 0) {
					System.out.println("\t... Scanned for transaction archive tables older than  : " +
							transaction_cleaning_results.getArchivedDate());
					System.out.println("\t... Start date of oldest archived table  : " +
							transaction_cleaning_results.getArchiveStartDate() );
					System.out.println("\t... End date of newest archived table  : " +
							transaction_cleaning_results.getArchiveEndDate());
				}
			} // The original tm_trans table was cleaned
			else {
				
				System.out.println("\t... Scanned " + legacy_cleaner_results.getScannedRows() + " transactions in original tm_trans.");
				System.out.println("\t... Deleted " + legacy_cleaner_results.getDeletedRows() + " transactions in original tm_trans.");
				System.out.println("\t... Time taken: " + legacy_cleaner_results.getTimeTakenMillis() + "ms");
				System.out.println("\t... Processing speed : " + legacy_cleaner_results.getProcessingSpeed() + 
								   " ( Transactions per second )");
			}
			
			// Clean batches								   
			System.out.println("\n\tCleaning batches...");
							   
			// Stays null in the new mode when no table was dropped, and the summaries then report
			// that no batches were cleaned.
			CleanResults batch_cleaning_results = null;							
			// Legacy batch cleaning where the retention period is used
			if (tc.useLegacyBatchCleaning()) {
			
				// Legacy mode cleans batches by the maximum retention period, whether or not any
				// transaction table was dropped.
				batch_cleaning_results = tc.cleanBatches();
			} // New batch cleaning method where batches that are too old for
			  // any transactions will be cleaned.
			else {
				// At least 1 transaction table was dropped
				if (transaction_cleaning_results != null && 
					transaction_cleaning_results.getDroppedTables() > 0)
				{
					// The end date of the newest dropped table must parse in the JDBC timestamp
					// escape format, or this throws and the run is reported as not successful.
					Timestamp end_ts = Timestamp.valueOf(transaction_cleaning_results.getEndDate());
					long end_millis = end_ts.getTime();
					long now_millis = (new Date()).getTime();
					long diff_millis = now_millis - end_millis;
					double duration = (diff_millis / (1000.0 * 60.0 * 60.0 * 24.0));
					// Whole days since the newest dropped table ended, plus one, so batches are
					// only cleaned when older than every dropped table. For example, 2.3 days ago
					// floors to 2 and gives a retention of 3 days.
					int time_days = (int) Math.floor(duration) + 1;
					batch_cleaning_results = tc.cleanBatches(time_days);
				}				
			}
			
			// Summarise batch cleaning results		
			if (batch_cleaning_results != null)
			{
				System.out.println("\t... Scanned " + batch_cleaning_results.getScannedRows() + " batches");
				System.out.println("\t... Deleted " + batch_cleaning_results.getDeletedRows() + " batches");
				System.out.println("\t... Time taken: " + batch_cleaning_results.getTimeTakenMillis() + "ms");
				System.out.println("\t... Processing speed : " + batch_cleaning_results.getProcessingSpeed() + 
								   " ( Batches per second )");
			}
			else
			{
				System.out.println("\t... There were no batches to be cleaned.");
			}
			
			// Clean settlement entities								   
			System.out.println("\n\tCleaning settlement_entities...");
			CleanResults settlement_entities_cleaning_results = tc.cleanSettlementEntities();
			
			// Summarise settlement entity cleaning results
			System.out.println("\t... Scanned " +  (settlement_entities_cleaning_results.getScannedRows()) + " settlement_entities");
			System.out.println("\t... Deleted " +  settlement_entities_cleaning_results.getDeletedRows() + " settlement_entities");
			System.out.println("\t... Time taken: " + settlement_entities_cleaning_results.getTimeTakenMillis() + "ms");
			System.out.println("\t... Processing speed : " + settlement_entities_cleaning_results.getProcessingSpeed() + 
							   " ( Settlement_entities per second )");
			
			// Clean TM UI Functions to TM
			System.out.println("\n\tCleaning ui functions to tm table...");
			CleanResults ui_functions_to_tm_cleaning_results = tc.cleanTmUiFunctionsToTm();
			
			// Summarise ui functions to tm cleaning results
			System.out.println("\t... Scanned " +  (ui_functions_to_tm_cleaning_results.getScannedRows()) + " rows");
			System.out.println("\t... Deleted " +  ui_functions_to_tm_cleaning_results.getDeletedRows() + " rows");
			System.out.println("\t... Time taken: " + ui_functions_to_tm_cleaning_results.getTimeTakenMillis() + "ms");
			System.out.println("\t... Processing speed : " + ui_functions_to_tm_cleaning_results.getProcessingSpeed() + 
							   " ( rows per second )");							
							   
			// Clean expired transactions from the archived tables
			System.out.println("\n\tCleaning expired transactions from archived tables...");
			Map<String,CleanResults> tm_trans_clean_by_row_results = tc.cleanExpiredTransactions();
			
	        // Summarize tm_trans partition cleaning results							   
			// Get the number of transactions that were scanned and deleted
			int archived_transactions_scanned = 0;
			int archived_transactions_deleted = 0;
			// number of tables that were scanned
			if (tm_trans_clean_by_row_results != null)
			{
				System.out.println("\t... Cleaned " +  tm_trans_clean_by_row_results.size() + " archived transaction tables");
				
				// extract each archived transaction tables results
				for (String partitionNumber : tm_trans_clean_by_row_results.keySet()) {
					CleanResults results = tm_trans_clean_by_row_results.get(partitionNumber);
					System.out.println("\t - tm_trans_" + partitionNumber);
					System.out.println("\t   ... Scanned " +  results.getScannedRows() + " rows");
					System.out.println("\t   ... Deleted " +  results.getDeletedRows() + " rows");
					System.out.println("\t   ... Time taken: " + results.getTimeTakenMillis() + "ms");
					// Row counts from every archived partition are summed into one total for the
					// success event.
					archived_transactions_scanned += results.getScannedRows();
					archived_transactions_deleted += results.getDeletedRows();
				}
			}

			// Create the log message for the transaction table cleaning
			String transaction_log_message = transaction_cleaning_results.getLogMessage();
			
			// Create the log message for the batch cleaning
			String batch_log_message = "\nNo batches cleaned.\n";
			if (batch_cleaning_results != null)
			{
				batch_log_message = "\nBatch information:\n      Processing speed was " + 
						batch_cleaning_results.getProcessingSpeed() + " batches per second." +
						"\n      Scanned " + batch_cleaning_results.getScannedRows() + " batches." +
						"\n      Deleted " + batch_cleaning_results.getDeletedRows() + " batches.\n";
			}
			
			// Create the log message for the settlement entity cleaning							   
			String settlement_entity_log_message = "\nSettlement entity information:\n      Processing speed was " + 
						settlement_entities_cleaning_results.getProcessingSpeed() + " settlement entities per second." +
						"\n      Scanned " + settlement_entities_cleaning_results.getScannedRows() + " settlement entities." +
						"\n      Deleted " + settlement_entities_cleaning_results.getDeletedRows() + " settlement entities.\n";
			
			// Create the log message for the ui functions to tm cleaning					
			String ui_functions_log_message = "\nUI functions to TM table information:\n      Processing speed was " + 
						ui_functions_to_tm_cleaning_results.getProcessingSpeed() + " rows per second." +
						"\n      Scanned " + ui_functions_to_tm_cleaning_results.getScannedRows() + " rows." +
						"\n      Deleted " + ui_functions_to_tm_cleaning_results.getDeletedRows() + " rows.\n";
	
			// Create the log message for the expired transaction cleaning
			String expired_tran_log_message = "\nNo expired transactions cleaned.\n";
			if (tm_trans_clean_by_row_results != null)
			{
				expired_tran_log_message = "\nExpired Transaction information:" +
						"\n      Scanned " + tm_trans_clean_by_row_results.size() + " archived partition tables." +
						"\n      Scanned a total of " + archived_transactions_scanned + " transactions." +
						"\n      Deleted a total of " + archived_transactions_deleted + " transactions.\n";
			}
			
			
			// The program is about to end, record a successful run
			String complete_log_message = transaction_log_message + batch_log_message + settlement_entity_log_message + ui_functions_log_message + expired_tran_log_message;
			recordEvent(new TrancleanSuccessfulStats (new String [] {complete_log_message}), tc.getLog(), null);
			tc.endCleaner();
		}
		catch (Throwable t) {
			
			recordException((Exception)t, tc.getLog());
			recordEvent(new TrancleanNotSuccessful(), tc.getLog(), null);
			tc.endCleaner();	
			System.out.println(t);
			System.exit(1);
		}
	}
	

	/**
	 * records an event using the correct context (ProcessLogContext if corresponding log is available) 
	 * @param event 
	 * @param log 
	 * @param msg 	is added to the context element of the event only if the log is provided
	 */
	private static void recordEvent(AEventRecord event, TranCleanerProcessLog log, String msg) 
	{
		// A null event is ignored. The msg is used only when a log is present. Without a log, the
		// event is recorded with an application context instead.
		if (event != null)
		{
				if (log != null)
					log.logPhaseDetail(event, msg, null);
				else
				{
					event.addContext(new ApplicationContext("Transaction Cleaner"));
					EventRecorder.recordEvent(event);
				}
		}
	}	

	/**
	 * records an exception event using the correct context(ProcessLogContext if corresponding log is available) 
	 */
	private static void recordException(Exception e, TranCleanerProcessLog log) 
	{
		// With no log, the exception is turned into an event carrying the application context.
		if (e != null)
		{
			if (log != null)
				log.LogPhaseException(e);
			else
			{
				AEventRecord event = EventRecorder.constructEventRecord(e);
				event.addContext(new ApplicationContext("Transaction Cleaner"));
				EventRecorder.recordEvent(event);
			}
		}
	}	
}
