package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;

/**
 * Counts responses per interval and reports no capacity once the count reaches the configured TPS
 * limit.
 */
public class StoreAndForwardQueueGovernor implements Runnable
{
    private Thread calculator;
    private long transaction_counter = 0L;
    private int update_interval = 1; // Seconds

    public StoreAndForwardQueueGovernor()
    {
        this.calculator =
            new Thread(this, "StoreAndForwardQueueGovernor Calculator");
        // Daemon thread, so the endless reset loop never keeps the JVM alive.
        calculator.setDaemon(true);
        calculator.start();
    }
    
    /**
     * Query whether the StoreAndForward queues still has capacity
     *  to process transactions.
     * 
     * @return boolean If this method returns <b>true</b>, the queue still 
     *                 has capacity and more transactions can be sent to the 
     *                 StoreAndForward queue. If the method returns <b>false</b>,
     *                 no more transactions should be sent to the queue.
     */
    public boolean hasCapacity()
    {
        // If capacity is not set, the queues do not have limited capacity
        long threshold = SystemProperties.getSafqTpsLimit();
        // A limit of zero means no limit is applied.
        if (threshold == 0L)
        {
            return true;
        }

        synchronized (this)
        {
            // Check if the threshold has been reached        
            if (this.transaction_counter >= threshold)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * notifyResponseReceived
     *     
     * The receipt of any response message from the destination 
     *     context.
     * 
     * @param tran the transaction to which the response belongs.
     */
    public synchronized void notifyResponseReceived(Tran tran)
    {
        this.transaction_counter++;
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(update_interval * 1000);
                // Resets once per interval; the write is taken under the same lock as the
                // increments and reads.
                synchronized (this)
                {
                    this.transaction_counter = 0L;
                }
            }
            catch (InterruptedException ie) {}
        }
    }
}
