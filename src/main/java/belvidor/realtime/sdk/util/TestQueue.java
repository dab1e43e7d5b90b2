/*
 * Times how long one thread takes either to append 10000 Integer events to a shared Queue or to
 * take 10000 events from it, printing the duration in milliseconds; a consumer also prints how
 * many of the events it took were Integers.
 */
package belvidor.realtime.sdk.util;

/**
 * Measures the time taken to append events to and take events from a queue.
 */
class TestQueue extends Thread
{
    private Queue q;
    private boolean producer;

    TestQueue(boolean producer, Queue q)
    {
        this.producer = producer;
        this.q = q;
    }

    public void run()
    {
        int nr_events = 0;
        long begin_time = System.currentTimeMillis();
        if (producer)
        {
            for (int i=0; i<10000; i++)
            {
                q.append(new Integer(0));
            }
        }
        else
        {
            for (int i=0; i<10000; i++)
            {
                Object event = q.next();
                String name = event.getClass().getName();
                // Events of any other class are still taken but not counted, so the printed count
                // can fall below 10000.
                if (name.equals("java.lang.Integer"))
                    nr_events++;
            }
        }
        long end_time = System.currentTimeMillis();
        System.out.print("Duration: ");
        System.out.println(end_time - begin_time);
        if (!producer)
        {
            System.out.print("Nr events: ");
            System.out.println(nr_events);
        }
    }
}
