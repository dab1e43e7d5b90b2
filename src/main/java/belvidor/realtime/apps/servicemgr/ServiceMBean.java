package belvidor.realtime.apps.servicemgr;

/**
 * The <code>public</code> interface to {@link ServiceMBeanImpl}.
 */
public interface ServiceMBean 
{		
	/**
	 * Starts the service.
	 */
	public void start();
	
	/**
	 * Stops the service.
	 */
	public void stop();
	
	/**
	 * Synchronizes the state of this service with the underlying operating system.
	 */
	public void sync();
	
	/**
	 * Turns trace on for this service.
	 */
	public void traceOn();

	/**
	 * Turns trace off for this service.
	 */
	public void traceOff();

	/**
	 * Clears the logs on this service.
	 */
	public void traceClear();
	
	/**
	 * Sets the version of this service.
	 * @param version the service version.
	 */
	public void setVersion(String version);

	/**
	 * @return the version of this service.
	 */
	public String getVersion();
	
	/**
	 * Sets the date and time that this service was started.
	 */
	public void setLastStartDate(String startDate);
	
	/**
	 * @return the date and time that this service was started.
	 */
	public String getLastStartDate();
	
	/**
	 * Sets the last date and time this service was checked.
	 * @param lastChecked the date and time this service was last checked.
	 */
	public void setLastChecked(String lastChecked);
	
	/**
	 * @return the last date and time this service was checked.
	 */
	public String getLastChecked();
	
	/**
	 * Sets the percentage uptime of this service.
	 * @param percUptime the percentage uptime.
	 */
	public void setPercentageUptime(String percUptime);

	/**
	 * @return the percentage uptime of this service.
	 */
	public String getPercentageUptime();
	
	/**
	 * Sets the downtime in seconds of this service.
	 * @param downTimeinSecs the downtime in seconds.
	 */
	public void setDowntimeInSecs(String downTimeinSecs);
	
	/**
	 * @return the downtime in seconds of this service.	
	 */
	public String getDowntimeInSecs();
	
	/**
	 * Sets the state of this service.
	 * @param state the service state.
	 */
	public void setState(String state);
	
	/**
	 * @return the state of this service.
	 */
	public String getState();
	
	/**
	 * Sets the command port of this service.
	 * @param commandPort the command port.
	 */
	public void setCommandPort(String commandPort);
	
	/**
	 * @return the command port of this service.
	 */
	public String getCommandPort();
	
	/**
	 * Sets the host of this service.
	 * @param host the host.
	 */
	public void setHost(String host);
	
	/**
	 * @return the host of this service.
	 */
	public String getHost();
	
	/**
	 * Sets the task type.
	 * @param taskType the task type. E.g. 'FI/POSFI'
	 */
	public void setTaskType (String taskType);
	
	/**
	 * @return the service Manager Task Type
	 */
	public String getTaskType();
	
	/**
	 * Sets the service Manager Task Name.
	 * @param taskName the service Manager Task Name.
	 */
	public void setTaskName (String taskName);
	
	/**
	 * @return the service Manager Task Name.
	 */
	public String getTaskName();
	
	/**
	 * Returns the application state of this service.
	 * @return the application state of this service.
	 */
	
	public String getApplicationState();
	
	/**
	 * Sets the application state of this service.
	 * @param appState the application state of this service.
	 */
	public void setApplicationState(String appState);
}
