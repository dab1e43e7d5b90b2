package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * The <CODE>PerfMonKeyTypeInstance</CODE> class is used to hold PerfMon data regarding a single
 * key type of a single process.
 */
class PerfMonKeyTypeInstance
extends PerfMonInstance
{
	// ******************************************************************
	// Member Variables
	// ******************************************************************

	/**
	 * A reference to the instance representing the total or non interchange specific counters.
	 */
	private PerfMonKeyTypeInstance total_instance;

	/**
	 * Numeric counter for operations per second.
	 */
	private ICounterNumeric operations_per_second; 

	/**
	 * Numeric counter for timeouts per second.
	 */
	private ICounterNumeric timeouts_per_second; 

	/**
	 * Fractional counter for average response time.
	 */
	private ICounterFractional average_response_time; 

	// ******************************************************************
	// Constructors
	// ******************************************************************

	/**
	 * Creates a new instance of the <CODE>PerfMonKeyTypeInstance</CODE> class.
	 * 
	 * @param perf_object the perf object owning this perfmon instance
	 * @param name the name of this instance
	 * @param node_type type of node (interchange or terminal driver)
	 */
	PerfMonKeyTypeInstance(PerfObject perf_object, String name, PerfMonManager.NodeType node_type)
	{
		// Creates an instance with no total, so updates stay local to it.
		this(perf_object, null, name, node_type);
	}

	/**
	 * Creates a new instance of the <CODE>PerfMonKeyTypeInstance</CODE> class.
	 * 
	 * @param perf_object the perf object owning this perfmon instance
	 * @param name the name of this instance
	 * @param total_instance the perfmon instance representing total, if any
	 * @param node_type type of node (interchange or terminal driver)
	 */
	PerfMonKeyTypeInstance(PerfObject perf_object, PerfMonKeyTypeInstance total_instance, String name, PerfMonManager.NodeType node_type)
	{
		// The base instance must exist before the inherited counter getters are used below.
		super(perf_object, name);

		// Dummy instances never open and keep their counters null; isClosed protects every update
		// method.
		if (PerfMonManager.useDummyInstances())
		{
			return;
		}
		this.total_instance = total_instance;

		// Only the interchange and terminal driver node types get counters; for any other type the
		// fields stay null while the instance is still opened, so an update on it would throw a
		// NullPointerException.
		if (node_type == PerfMonManager.NodeType.INTERCHANGE)
		{
			// initialize interchange specific counters
			operations_per_second = getNumericCounter(InterchangePerfDefns.CRYPTO_OPERATIONS_PER_SECOND);
			timeouts_per_second = getNumericCounter(InterchangePerfDefns.CRYPTO_TIMEOUTS_PER_SECOND);
			average_response_time = getFractionalCounter(InterchangePerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME);
		}
		else if (node_type == PerfMonManager.NodeType.TERMINAL_DRIVER)
		{
			// initialize terminal driver specific counters
			operations_per_second = getNumericCounter(PosEntityProcessorPerfDefns.CRYPTO_OPERATIONS_PER_SECOND);
			timeouts_per_second = getNumericCounter(PosEntityProcessorPerfDefns.CRYPTO_TIMEOUTS_PER_SECOND);
			average_response_time = getFractionalCounter(PosEntityProcessorPerfDefns.CRYPTO_OPERATIONS_AVERAGE_RESPONSE_TIME);
		}
		
		// since all counters have been created, the PerfMon instance can be safely opened
		super.open();

	}

	/* -----------------------------------------------------------------------------------------------------
	 * PUBLIC METHODS
	 ------------------------------------------------------------------------------------------------------*/

	@Override
	public void initializeCounterValues()
	{
		if (isClosed()) return;
		// no values are set explicitly
	}
	
	/**
	 * Updates the number of operations per second.
	 */
	public void updateOperationsPerSecond()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			// Forwarding goes to the total first, so the total counts operations from every key
			// type that shares it.
			total_instance.updateOperationsPerSecond();
		}

		operations_per_second.increment(1);
	}
	
	/**
	 * Updates the average response time of operations.
	 * 
	 * @param response_time time taken to complete the operation
	 */
	public void updateAverageResponseTime(long response_time)
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateAverageResponseTime(response_time);
		}

		// Records the response time with the same fixed second argument of 100 that the JDBC call
		// duration uses.
		average_response_time.increment(response_time, 100);
	}
	
	
	/**
	 * Updates the number of timed out operations per second.
	 */
	public void updateTimeoutsPerSecond()
	{
		if (isClosed()) return;
		
		if (total_instance != null)
		{
			total_instance.updateTimeoutsPerSecond();
		}

		timeouts_per_second.increment(1);
	}


}
