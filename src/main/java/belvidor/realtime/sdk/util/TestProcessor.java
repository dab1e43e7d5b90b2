package belvidor.realtime.sdk.util;

/**
 * Test the workings of a processor.
 */
class TestProcessor extends Processor
{
    //
    // PRIVATE
    //

    // for testing purposes
    private int nr;
    private int event_nr = 0;

    // for testing purposes
    TestProcessor(int nr, Queue q)
    {
        super(q);
        this.nr = nr;
    }

    public boolean processEvent(Object event)
    {
        // single threading for testing purposes
        if ((event_nr > 20) && (event_nr < 40))
        {
            singleThread();
            System.out.print("s:");
        }

        // dummy implementation for testing purposes
        System.out.print(nr); System.out.print(", ");
        System.out.println(event_nr);
        // The counter is not synchronized; it is only accurate while one thread processes this
        // instance.
        event_nr++;
        return true;
    }
}
