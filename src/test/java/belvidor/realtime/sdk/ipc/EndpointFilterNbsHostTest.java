package belvidor.realtime.sdk.ipc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The NBS host filter, fed as its endpoint would feed it, passing messages on to a list.
 */
public class EndpointFilterNbsHostTest
{
    private static final String TRAILER = "\u001f\u0003";

    private static EndpointFilterNbsHost filter(final List<String> received)
    {
        EndpointFilterNbsHost filter = new EndpointFilterNbsHost();
        filter.mutex = new Object();
        filter.initFilterReceive(new IEndpointFilterReceive()
        {
            public void initFilterReceive(IEndpointFilterReceive receive_filter) {}
            public void connectedEvent() {}
            public void disconnectedEvent(Throwable exception) {}
            public void dataEvent(byte[] data)
            {
                received.add(Transform.getString(data));
            }
        });
        return filter;
    }

    @Test
    public void twoEndpointsReceivingAtOnceEachGetTheirOwnMessage()
    {
        List<String> received_a = new ArrayList<String>();
        List<String> received_b = new ArrayList<String>();
        EndpointFilterNbsHost a = filter(received_a);
        EndpointFilterNbsHost b = filter(received_b);

        a.dataEvent(Transform.getData("NCR 1"));
        b.dataEvent(Transform.getData("BPAY 2"));
        a.dataEvent(Transform.getData(TRAILER));
        b.dataEvent(Transform.getData(TRAILER));

        assertEquals(Arrays.asList("NCR 1" + TRAILER), received_a);
        assertEquals(Arrays.asList("BPAY 2" + TRAILER), received_b);
    }

    @Test
    public void oneReadOfTwoMessagesPassesOnBoth()
    {
        List<String> received = new ArrayList<String>();
        filter(received).dataEvent(Transform.getData("NCR 1" + TRAILER + "NCR 2" + TRAILER));

        assertEquals(Arrays.asList("NCR 1" + TRAILER, "NCR 2" + TRAILER), received);
    }

    @Test
    public void oneReadOfABpayAndThenAnNcrMessagePassesOnBoth()
    {
        List<String> received = new ArrayList<String>();
        filter(received).dataEvent(Transform.getData("BPAY 1" + TRAILER + "NCR 2" + TRAILER));

        assertEquals(Arrays.asList("BPAY 1" + TRAILER, "NCR 2" + TRAILER), received);
    }
}
