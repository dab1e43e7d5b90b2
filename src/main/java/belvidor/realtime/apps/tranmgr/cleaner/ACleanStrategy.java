package belvidor.realtime.apps.tranmgr.cleaner;

import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Base for the cleaner strategies. Subclasses must implement the three-argument transaction clean,
 * batch, settlement-entity and UI-function cleans. The four-argument transaction clean and the
 * expired-transaction clean default to returning null, so callers must handle null unless a
 * subclass overrides them.
 */
public abstract class ACleanStrategy
{
	public abstract String getDescription ();

	/**
     * Delete the transactions older than <code>maximum_retention_period</code> days in
     * <code>throttle</code> row delete batches, only during the specified hours.
     * @param maximum_extended_retention_period The number of days before a compliance transaction is deleted. 
     * @param maximum_retention_period The number of days before a transaction is deleted. 
     * @param drop_dead_days If the  cleaner does not start the clean process for the specified number of days, it will perform a &quot;drop-dead&quot; clean. 
     * @param throttle Throtlle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.  
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */    
    public TranCleanResults cleanTransactions (int maximum_extended_retention_period, 
                                               int maximum_retention_period, 
                                               int drop_dead_days, 
                                               int throttle) throws Exception
	{
		// Default for strategies without extended retention. Callers get null, not a result
		// object, so they must check before use.
		return null;
	}

	/**
     * Delete the transactions older than <code>maximum_retention_period</code> days in
     * <code>throttle</code> row delete batches, only during the specified hours.
     * @param maximum_retention_period The number of days before a transaction is deleted. 
     * @param drop_dead_days If the  cleaner does not start the clean process for the specified number of days, it will perform a &quot;drop-dead&quot; clean. 
     * @param throttle Throtlle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.  
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */
    public abstract TranCleanResults cleanTransactions (int maximum_retention_period, 
                                                        int drop_dead_days, 
                                                        int throttle) throws Exception;

	/**
     * Delete the batches older than <code>maximum_retention_period</code> days in
     * <code>throttle</code> row delete batches, only during the specified hours.
     * @param maximum_retention_period The number of days before a batch is deleted. 
     * @param drop_dead_days If the  cleaner does not start the clean process for the specified number of days, it will perform a &quot;drop-dead&quot; clean. 
     * @param throttle Throtlle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.  
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */    
	public abstract CleanResults cleanBatches (int maximum_retention_period, 
	                                           int drop_dead_days, 
	                                           int throttle) throws Exception;

	/**
     * Deletes the transactions without any reconciliation entities in <code>throttle</code> row delete
     * batches, only during the specified hours.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */
	public abstract CleanResults cleanSettlementEntities (int throttle) throws Exception;

	/**
     * Delete the functions older than <code>maximum_retention_period</code> days in
     * <code>throttle</code> row delete batches, only during the specified hours.
     * @param maximum_retention_period The number of days before a function is deleted. 
     * @param throttle Throtlle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.  
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */    
	public abstract CleanResults cleanTmUiFunctionsToTm (int maximum_retention_period, int throttle) throws Exception;

	/**
     * Delete the aged expired transactions in <code>throttle</code> row delete batches.
     * @param throttle Throttle the clean to a maximum of <code><i>&lt;throttle&gt;</i></code> rows at a time.
     * @return A structure containing the results of the clean.
     * @throws Exception if and error occurs.
     */    
	public Map<String, CleanResults> cleanExpiredTransactions (int throttle) throws Exception
	{
		// Default returns null rather than an empty map, so callers must tell "not supported"
		// apart from "nothing cleaned".
		return null;
	}
	
    /**
     * Optional sink for phase progress. While it is null, every notify method below does nothing,
     * so strategies may call them without checking.
     */
    private TranCleanerProcessLog log = null;

	/**
	 * Replaces any earlier log. Passing null turns progress reporting off.
	 */
	public void setProcessLog (TranCleanerProcessLog log)
	{
		this.log = log;
	}

	/**
	 * Each started phase should be closed with notifyPhaseEnded; the strategies call both in that
	 * order on their success paths.
	 */
	public void notifyPhaseStarted (String phase, String phase_description)
	{
		if (log != null) { log.logPhaseStarted (phase, phase_description); }
	}

	public void notifyPhaseEnded ()
	{
		if (log != null) { log.logPhaseEnded (); }
	}

	/**
	 * Either message may be null; how a null is handled is up to the process log.
	 */
	public void notifyPhaseDetail (AEventRecord event, String success_msg, String fail_msg)
	{
		if (log != null) { log.logPhaseDetail (event, success_msg, fail_msg); }
	}
}
