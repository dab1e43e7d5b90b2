/*
 * Starts three processors on one shared Queue, holds each on a shared mutex until all have
 * announced they are waiting, enqueues a mix of ordered and unordered events with sleep delays,
 * then wakes them together so the printed processing order shows how the queue hands out ordered
 * and unordered events.
 */
package belvidor.realtime.sdk.util;

class TestQueueOrdering
{
    Queue q = new Queue();
    Object mutex = new Object();
    /**
     * Static and read or written only through the class-locked getNumWaiting and incNumWaiting, so
     * the constructor's busy-wait sees each increment.
     */
    static int num_waiting = 0;

    TestProcessor[] processors = new TestProcessor[3];

    TestQueueOrdering()
    {
        for (int i=0; i< processors.length; i++)
        {
            processors[i] = new TestProcessor(mutex);
            processors[i].putQueue(q);
            processors[i].start();
        }

        q.append(new TestEvent("Ordered   - A1", 500),   true);
        q.append(new TestEvent("Unordered - B1",   100), false);
        q.append(new TestEvent("Ordered   - A2",   200),   true);
        q.append(new TestEvent("Ordered   - A3",   1000),   true);
        q.append(new TestEvent("Ordered   - A4",   100),   true);

        q.append(new TestEvent("Unordered - B2",   0), false);
        q.append(new TestEvent("Unordered - B3",   0), false);
        q.append(new TestEvent("Unordered - B4", 100), false);
        q.append(new TestEvent("Unordered - B5",   0), false);
        q.append(new TestEvent("Unordered - B6",   0), false);
        q.append(new TestEvent("Unordered - B7",   0), false);

        q.append(new TestEvent("Ordered   - A5",   100),   true);


        while (getNumWaiting() < processors.length);

        // Reached only once every processor has incremented num_waiting while holding mutex; since
        // wait releases mutex only after that increment, notifyAll here cannot run before a
        // processor is waiting, so none misses the wake-up.
        synchronized(mutex)
        {
            System.out.println("Notifying all threads to start");
            mutex.notifyAll();
        }
    }

    static synchronized int getNumWaiting()
    {
        return num_waiting;
    }

    static synchronized void incNumWaiting()
    {
        num_waiting++;
    }

    static class TestEvent
    {
        public String name;
        public int delay = 0;

        TestEvent(String name, int delay)
        {
            this.name = name;
            this.delay = delay;
        }
    }

    static class TestProcessor extends Processor
    {
        Object mutex;

        TestProcessor(Object mutex)
        {
            this.mutex = mutex;
        }

        public void run()
        {
            synchronized(mutex)
            {
                try
                {
                    System.out.println(Thread.currentThread() + " waiting to start");
                    incNumWaiting();
                    mutex.wait();
                }
                catch (InterruptedException e)
                {}
            }

            super.run();
        }

        public boolean processEvent(Object obj)
        {
            TestEvent event = (TestEvent) obj;
            System.out.println(Thread.currentThread() + " -> Processing " + event.name);
            try
            {
                // A zero delay skips the sleep; an interrupted sleep is ignored and the event is
                // still reported as processed.
                if (event.delay>0)
                    Thread.sleep(event.delay);
            }
            catch (InterruptedException e)
            {}
            System.out.println(Thread.currentThread() + " -> Processed " + event.name);

            getQueue().size();

            return true;
        }
    }
}
