package belvidor.realtime.apps.scheduler;

import java.sql.Timestamp;
import java.util.logging.Handler;

/**
 * Single point of access to the engine strategy and the job cache. Each job operation checks the
 * cache first, then calls the engine, and updates the cache only if the engine succeeds.
 */
public class SchedulerManager {
	private static SchedulerManager instance;
	
	private AEngineStrategy engine_strategy;
	
	private AScheduledJobCache job_cache;
	
	
	/**
	 * Creates an instance of the {@link SchedulerManager} class. If no strategy is specified,
	 * defaults to the Quartz engine strategy; if no cache is specified, defaults to the
	 * standard job cache.
	 * @param strategy
	 * @param job_cache
	 */
	private SchedulerManager(AEngineStrategy strategy, AScheduledJobCache job_cache) {
		// A null argument selects the default Quartz strategy.
		if (strategy == null) {
			strategy = new QuartzEngineStrategy();
		}
		
		// A null argument selects the default job cache.
		if (job_cache == null) {
			job_cache = new ScheduledJobCache();
		}
		
		this.engine_strategy = strategy;
		this.job_cache = job_cache;
	}
	
	
	/**
	 * Returns an instance of this class. The strategy is only used when creating the first
	 * instance; a default strategy is used if it is <code>NULL</code>.
	 * @param strategy	The strategy associated with the engine.
	 * @return A singleton instance of this class. Never returns <code>NULL</code>. 
	 */
	public static synchronized SchedulerManager getInstance(AEngineStrategy strategy) {
		return SchedulerManager.getInstance(strategy, null);
	}

	
	/**
	 * Returns an instance of this class. The strategy is only used when creating the first
	 * instance. In addition, you can also override the default cache used to persist the 
	 * schedule jobs.
	 * @param strategy	The start strategy.
	 * @param job_cache	The cache that will be used to persist the schedule jobs.
	 * @return Singleton instance of this class.
	 */
	public static synchronized SchedulerManager getInstance(AEngineStrategy strategy, AScheduledJobCache job_cache) {
		// Only the first call sets the strategy and cache; arguments passed on later calls are
		// ignored without notice.
		if (SchedulerManager.instance == null) {
			SchedulerManager.instance = new SchedulerManager(strategy, job_cache);
		}
		
		return SchedulerManager.instance;		
	}
	
	
	/**
	 * Returns the existing instance of the {@link SchedulerManager} class.
	 * @return The instance of this class.
	 * @throws IllegalStateException if no instance has been created yet.
	 */
	public static SchedulerManager getInstance() {
		if (SchedulerManager.instance != null) {
			return SchedulerManager.instance;
		}

		// Requires an earlier call to one of the overloads that take a strategy.
		throw new IllegalStateException();
	}
	

	/**
	 * Configures the Java Logging Handler that will receive publications from
	 * the native scheduler.
	 * @param handler	The logging handler to use during this session.
	 */
	public void setEngineLogger(Handler handler) {
		JdkLoggerConfiguration.install(handler);
	}
	
	
	public CommandResult startEngine() {
		return engine_strategy.startEngine();
	}
	
	
	public CommandResult stopEngine() {
		return engine_strategy.stopEngine();
	}
	
	
	public CommandResult shutdownEngine() {
		return engine_strategy.shutdownEngine();
	}
	
	
	/**
	 * Adds a new scheduled job to the engine. 
	 * @param scheduled_job		Scheduled job to add.
	 * @return The result of this operation.
	 */
	public CommandResult addScheduledJob(ScheduledJobDefn scheduled_job) {
		// The cache, not the engine, decides whether the name already exists.
		CommandResult result = this.getScheduledJob(scheduled_job.getName());
		
		if (result.getResults().size() > 0) {
			result.setMessage("Cannot add the job " + scheduled_job.getName() + " because another job with the same name already exists.");
			// Response code 01 means the request was refused because of the current state of the
			// jobs; nothing was changed.
			result.setResponseCode("01");
			
			// Return with the error state. Someone is trying to add a job with the same name as another job.
			return result;
		}

		
		// The result from the duplicate check is discarded here; the reply carries the engine's
		// result instead.
		result = engine_strategy.addScheduledJob(scheduled_job);
		
		if (result.isOk()) {
			result.addResult(scheduled_job);
			
			try {
				// This should only happen after the scheduler has properly scheduled the job.
				// This code should only be executed if the scheduled job has been added successfully,
				// otherwise, we can end up with a job in the cache that does not exist in the
				// scheduler.
				job_cache.addScheduledJob(scheduled_job);
				
			} catch (XSchedulerException e) {
				// Response code 03 means the cache failed. The engine is rolled back so it does
				// not keep a job the cache does not know about.
				String message = "Although the internal scheduler successfully added the job, the cache has reported an error. Extended information: " + e.getMessage();

				// If we end up here, it means that the cache fell over when storing the job definition
				// in the cache. In this case, we try to update the result message and response code to
				// reflect the combined action. We also need to try remove the job from the scheduler.
				result.setResponseCode("03");
				
				// Rollback deletes the job from the engine. The response code stays 03 whether or
				// not the rollback succeeds.
				CommandResult rollback_result = engine_strategy.deleteScheduledJob(scheduled_job);
				
				if (! rollback_result.isOk()) {
					message += " The internal scheduler has failed to rollback this operation.";

					// The RC stays at 03. If the engine fails to remove the job from the scheduler
					// and the cache failed to add the job, the job will have to be removed manually.
					result.setResponseCode("03");
				}
				else {
					message += " This operation has been sucessfully reversed.";
				}
				
				result.setMessage(message);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Deletes the specified job from the scheduler.
	 * @param scheduled_job		Definition of the job to delete.
	 * @return The result of this operation.
	 */
	public CommandResult deleteScheduledJob(ScheduledJobDefn scheduled_job) {
		CommandResult result = this.getScheduledJob(scheduled_job.getName());
		
		// A job missing from the cache is refused with 01, even if the engine still holds it.
		if (result.getResults().size() == 0) {
			result.setMessage("Cannot delete the job " + scheduled_job.getName() + " because it was not found.");
			result.setResponseCode("01");
			
			// Return with the error state. Someone is trying to delete a job that does not exist.
			return result;
		}

		
		// If the cache delete fails after this, nothing is rolled back: the job is gone from the
		// engine but still in the cache, and the reply returns 03.
		result = engine_strategy.deleteScheduledJob(scheduled_job);
		
		if (result.isOk()) {
			result.addResult(scheduled_job);
			
			try {
				// This should only happen after we have successful unloaded the job.
				job_cache.deleteScheduledJob(scheduled_job);
				
			} catch (XSchedulerException e) {
				result.setMessage("Although the internal scheduler has successfully deleted the job, the cache has reported an error. Extended information: " + e.getMessage());

				// If we end up here, it means that the cache fell over when delete / removing the job
				// from the cache. In this case, we try to update the result message and response code to
				// reflect the combined action. 
				result.setResponseCode("03");
			}
		}

		return result;
	}
	
	
	/**
	 * Updates the specified scheduled job to the collection. 
	 * <p>
	 * @param scheduled_job		Definition of the job to update. The job name is used to figure out
	 * 							which job to update. If the name associated with the scheduled job
	 * 							matches a known job, all the job's current properties are overwritten
	 * 							by the definition object in <code>scheduled_job</code>.
	 * @return The result of the update operation.
	 */
	public CommandResult updateScheduledJob(ScheduledJobDefn scheduled_job) {
		CommandResult result = this.getScheduledJob(scheduled_job.getName());
		
		if (result.getResults().size() == 0) {
			result.setMessage("Cannot update the job " + scheduled_job.getName() + " because a job with that name does not exist.");
			result.setResponseCode("01");
			
			// Return with the error state. Someone is trying to update a job that does not exist.
			return result;
		}

		
		// The same lookup rule applies as for delete. If the cache update fails, the engine keeps
		// the new definition and the reply returns 03.
		result = engine_strategy.updateScheduledJob(scheduled_job);
		
		if (result.isOk()) {
			result.addResult(scheduled_job);
			
			try {
				// This should only happen after the scheduler has properly scheduled the job.
				job_cache.updateScheduledJob(scheduled_job);
				
			} catch (XSchedulerException e) {
				result.setMessage("Although the internal scheduler has successfully updated the job, the cache has reported an error. Extended information: " + e.getMessage());

				// If we end up here, it means that the cache fell over when updating the job definition
				// in the cache. In this case, we try to update the result message and response code to
				// reflect the combined action. 
				result.setResponseCode("03");
			}
		}

		return result;
	}
	

	/**
	 * Returns all the scheduled jobs <u>known</u> by the engine.
	 * <p>
	 * <b>Warning</b>
	 * <p>
	 * This call is particularly resource intensive. As a result it is best 
	 * to use this call sparingly. Also note that, at the moment, this call 
	 * will only return the jobs cached by this instance.
	 * @return All the scheduled jobs being managed by the engine instance.
	 */
	public CommandResult getScheduledJobs() {
		// "*" is the wildcard that getScheduledJob treats as meaning all cached jobs.
		return getScheduledJob("*");
	}
	

	/**
	 * Returns the associated scheduled job definition object for the specified
	 * job name.
	 * 
	 * @param job_name	Name of the job for which the definition must be 
	 * 					returned.
	 * @return A scheduled job definition object. *** THIS METHOD CAN RETURN 
	 * 		   NULL *** if no definition object is found.
	 */
	public ScheduledJobDefn getScheduledJobDefn(String job_name) throws XSchedulerException {
		// Reads the cache directly. Cache errors propagate to the caller as exceptions instead of
		// being turned into a result.
		return job_cache.loadScheduledJob(job_name);
	}
	
	
	/**
	 * Returns the specified scheduled job, if one exists.
	 * @param job_name	Name of the scheduled job to return with this result.
	 * <p>
	 * <b>Wildcard operator</b>
	 * <p>
	 * You can provide the wildcard character (<code>"*"</code>) as the job name. This
	 * will return all the jobs in the cache.
	 * <p>
	 * <b>Warning</b>
	 * <p>
	 * This call is particularly resource intensive. Also note that, at the moment, this 
	 * call will only return the jobs cached by this instance.
	 * @return The 	result of this operation.
	 */
	public CommandResult getScheduledJob(String job_name) {
		CommandResult result = new CommandResult();
		// Response code 00 covers both a successful match and no match; callers tell them apart by
		// the size of the result list.
		result.setResponseCode("00");
		
		try {
			if ("*".equals(job_name)) {
				result.setResults(job_cache.loadScheduledJobs());
				result.setMessage("Please note that this operation is resource intensive.");
			}
			else {
				ScheduledJobDefn scheduled_job = job_cache.loadScheduledJob(job_name);
				
				if (scheduled_job != null) {
					result.addResult(scheduled_job);
				}
			}
			
			// Finding no job is not an error here. The add, delete and update methods depend on
			// this and check the list size instead.
			if (result.getResults().size() == 0) {
				result.setMessage("No matches found for the specified job name, " + job_name);
				result.setResponseCode("00");
			}
			
		} catch (XSchedulerException e) {
			result.setMessage("Error accessing the schedule cache. Extended information: " + e.getMessage());
			// If the cache cannot be read, the result list stays empty and the response code is
			// 03. Add then goes ahead, while delete and update refuse with 01, which overwrites
			// that code.
			result.setResponseCode("03");
		}
		
		return result;
	}

	
	/**
	 * Starts the specified job. This action works as if the service hosting the scheduler
	 * process has been woken up to run the job. If the job is successfully executed, the 
	 * command result returned by this method will contain the result generated within
	 * the scope of the job itself, if available. You can query this value by examining the
	 * message property.
	 * @param scheduled_job		Job to start, as constructed by the client.
	 * @return A VERY BASIC command result which contains the result of the
	 * 		   operation. DO NOT IGNORE THE RESPONSE CODE. This might not be 
	 * 		   reliable. The interpretation of the response code depends on
	 * 		   the implementation of the specified job.
	 */
	public CommandResult startScheduledJob(ScheduledJobDefn scheduled_job) {
		// Does not check the cache; the engine alone decides whether the job exists.
		return engine_strategy.startScheduledJob(scheduled_job);
	}
	
	
	/**
	 * Stops the specified job. This action works as if the service hosting the scheduler
	 * process requested the job to end it's operation for whatever reason. If the job is 
	 * in the middle of execution when this method if called, the job will break out and/or
	 * return as soon as possible.
	 * @param scheduled_job		Job to stop or break out of.
	 * @return A VERY BASIC command result which contains the result of the
	 * 		   operation. DO NOT IGNORE THE RESPONSE CODE. This might not be 
	 * 		   reliable. The interpretation of the response code depends on
	 * 		   the implementation of the specified job.
	 */
	public CommandResult stopScheduledJob(ScheduledJobDefn scheduled_job) {
		return engine_strategy.stopScheduledJob(scheduled_job);
	}
	
	
	public Timestamp getNextRunDate(ScheduledJobDefn scheduled_job) {
		return engine_strategy.getNextRunDate(scheduled_job);
	}
	
	
	public String getEngineVersion() {
		return engine_strategy.getVersion();
	}

	
	
	
	/**
	 * Package-level access to the engine strategy.
	 * @return The engine strategy in use.
	 */
	AEngineStrategy getEngineStrategy() {
		return this.engine_strategy;
	}



	/**
	 * Package-level access to the scheduled job cache.
	 */
	AScheduledJobCache getScheduledJobCache() {
		return job_cache;
	}
}
