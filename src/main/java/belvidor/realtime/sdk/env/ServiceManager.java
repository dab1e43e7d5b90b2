package belvidor.realtime.sdk.env;

/**
 * The <code>ServiceManager</code> class registers cleanup threads to be
 * run on JVM shutdown.
 */
@Deprecated
public class ServiceManager
{
    /**
     * private singleton constructor to enforce just a static class
     */
	private ServiceManager() { }

    /**
     * Registers a thread that needs to be run on JVM shutdown.
     * 
     * @param shutdown_hook the thread to run on JVM shutdown.
     * 
     * @see    Runtime#addShutdownHook
     */
    @Deprecated
    public static void registerForCleanup(Thread shutdown_hook)
    {
        Runtime.getRuntime().addShutdownHook(shutdown_hook);
    }

    /**
     * Equality and hashing use the identity of the wrapped thread, so two wrappers of the same
     * Thread are equal even if Thread overrides equals.
     */
    private static class WrappedHook
    {
    	private Thread hook;
    	
    	WrappedHook(Thread t) { hook = t; }
    	public int hashCode() { return System.identityHashCode(hook); }
    	public boolean equals(Object o)
    	{
    		if (o instanceof WrappedHook)
    		{
    			return ((WrappedHook) o).hook == hook;
    		}
    		return false;
    	}
    	public void start() { hook.start(); }
    	public void join() throws InterruptedException { hook.join(); }
    }
    
	private static Object shutdown_mutex = new Object();
	private static boolean shutting_down = false;
	private static Runtime runtime;
	
	private static void cleanupVirtualMachine()
	{
		synchronized (shutdown_mutex)
		{
			// Only the first caller proceeds; later or concurrent calls return at once. The flag
			// is set under the mutex so the check and the set happen together.
			if (shutting_down)
			{
				return;
			}
			
			// mark us as shutting down
			shutting_down = true;
		}
		
		// run finalizers on exit
		Runtime.getRuntime().runFinalization();
	}
}
