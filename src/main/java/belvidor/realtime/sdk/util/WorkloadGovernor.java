package belvidor.realtime.sdk.util;

public class WorkloadGovernor
{
    /**
     * Start of the current work period, in wall-clock milliseconds.
     */
    private long    time_check;
    private long    work_period;
    private long    sleep_period;
    private int     enqueue_threshold             = 0;
    private Queue   monitored_queue               = null;
    /**
     * Upper bound in milliseconds on one queue backoff wait.
     */
    private static long MAX_TIMECHECK_BACKOFF     = 10000;
    
    // ==========================================================================================
    // Constructors
    // ==========================================================================================
    
    // Constructor
    public WorkloadGovernor(int background_processing_throttle)
    {
        this(background_processing_throttle, null, 0);
    }
    
    // Constructor
    public WorkloadGovernor(int background_processing_throttle, Queue queue, int enqueue_threshold)
    {
        // Configurable Workload Throttle
        double processing_throttle = (double) background_processing_throttle / 100.0;
        
        // Throttle is a percentage of each second spent working: 70 gives 700 ms work and 300 ms
        // sleep.
        work_period = (long) (processing_throttle * 1000.0);
        sleep_period = 1000L - work_period;    
        // Rounds the sleep to the nearest 10 ms, e.g. 255 becomes 260. A throttle above 100 makes
        // the sleep negative and Thread.sleep then throws IllegalArgumentException, which is not
        // caught.
        sleep_period =  ((sleep_period + 5)/10) * 10;
    
        time_check = System.currentTimeMillis();
        
        monitored_queue = queue;        
        this.enqueue_threshold = enqueue_threshold;                        
    }
    
    // ==========================================================================================
    // timeCheck()
    //
    // To be called repeatedly by a background task. Once the work period has elapsed since the
    // last check, the current thread sleeps for the sleep period. If a queue is monitored, the
    // thread then waits in steps of 100 milliseconds while the queue holds more than the
    // enqueue threshold, for at most MAX_TIMECHECK_BACKOFF milliseconds.
    // ==========================================================================================
    
    public void timeCheck()
    {
        if (System.currentTimeMillis() - time_check >= work_period)
        {
            try {Thread.sleep(sleep_period);} catch (InterruptedException ignored){}
                  // Restart the work period only after sleeping so the sleep is not counted as
                  // work.
                  time_check = System.currentTimeMillis();
        }
        if(null !=monitored_queue)
        {
            long time_started_waiting = System.currentTimeMillis();
            
            while(monitored_queue.size() > enqueue_threshold)
            {
                try {Thread.sleep(100);} catch (InterruptedException ignored){}
                // Updating time_check here also restarts the work period after the backoff.
                time_check = System.currentTimeMillis();
                
                // Leaves the loop after about 10 seconds even if the queue is still above the
                // threshold.
                if ((time_check - time_started_waiting) >= MAX_TIMECHECK_BACKOFF)
                {
                    break;
                }
            }
        }
    }       
}
