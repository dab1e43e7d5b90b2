package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.util.Queue;

/**
 * Public abstract base for split sink driver callbacks, built on
 * AInterchangeDriverEnvironment.
 */

public abstract class ASplitSinkDriverCallback extends AInterchangeDriverEnvironment
{

	/** Determine whether we are connected to Tranmgr. */
	@Override
	public abstract boolean isConnectedToTranmgr();

	/** Get the port name. */
	@Override
	public abstract String getName();

	/** Update status. */
	@Override
	public abstract void updateStatus(int status, String description) throws Exception;

	/** Get the queue. */
	@Override
	public abstract Queue getQueue();

	/**
	 * Get the user parameter.
	 * 
	 * @return String The user parameter
	 */
	@Override
	public abstract String getUserParameter();
}
