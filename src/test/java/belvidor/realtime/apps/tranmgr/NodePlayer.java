package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;

/**
 * An interchange that the Transaction Manager connects to, played in the test's JVM: it listens on
 * 127.0.0.1 at the port and approves the sign-ons and echo tests (0800) itself. What else it is
 * sent goes to received(): unless a test overrides that, the node keeps the message and answers
 * the requests and advices with 00 (the 0200s only if it is made to answer them).
 */
class NodePlayer extends Processor
{
    /** The messages other than sign-ons and echo tests that the node was sent, in order (where received() is not overridden). */
    final BlockingQueue<Iso8583Post> received = new LinkedBlockingQueue<Iso8583Post>();

    private final TcpServerSap sap;
    private final boolean answer_0200;
    /**
     * volatile because the processor thread sets it on connect and drop(), while the test thread
     * reads it in send().
     */
    private volatile IEndpoint endpoint;

    NodePlayer(String name, int port)
    {
        this(name, port, true);
    }

    NodePlayer(String name, int port, boolean answer_0200)
    {
        setName(name);
        this.answer_0200 = answer_0200;
        Queue queue = new Queue();
        putQueue(queue);
        sap = new TcpServerSap(name, queue, null, false, 10, "127.0.0.1", port);
    }

    void open()
    {
        sap.start();
        start();
    }

    void shut()
    {
        sap.close();
        getQueue().close();
    }

    @Override
    protected boolean processEvent(Object event)
    {
        try
        {
            if (event instanceof Sap.ConnectEvent)
            {
                endpoint = ((Sap.ConnectEvent) event).endpoint;
            }
            else if (event instanceof Sap.DataEvent)
            {
                Iso8583Post msg = new Iso8583Post();
                msg.fromMsg(((Sap.DataEvent) event).data);
                // A 0800 is answered as a 0810 with 00 and never reaches received(), so tests see
                // only other traffic.
                if (msg.getMsgType() == 0x800)
                {
                    // sign-on and echo tests are approved
                    msg.putMsgType(0x810);
                    msg.putField(39, "00");
                    ((Sap.DataEvent) event).endpoint.send(msg.toMsg());
                }
                else
                {
                    received(((Sap.DataEvent) event).endpoint, msg);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /** Drops the Transaction Manager's connection (it connects again). */
    void drop()
    {
        // The field is cleared before the close, so send() waits for the new connection rather
        // than use the closed one; this throws if no connection has been made.
        IEndpoint dropped = endpoint;
        endpoint = null;
        dropped.close();
    }

    /** Sends the message once the Transaction Manager has connected (within 60 s). */
    void send(Iso8583Post msg) throws Exception
    {
        long deadline = System.currentTimeMillis() + 60000;
        while (endpoint == null)
        {
            // The deadline is checked only while there is no connection yet; once connected, the
            // send happens at once.
            assertTrue(getName() + ": the Transaction Manager did not connect within 60 s", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        endpoint.send(msg.toMsg());
    }

    /** A copy of the message as received, kept while the message itself is made into the response. */
    static Iso8583Post copy(Iso8583Post msg) throws Exception
    {
        Iso8583Post copy = new Iso8583Post();
        copy.fromMsg(msg.toMsg());
        return copy;
    }

    /** Answers a request or advice with 00 (a 0200 only if the node answers them), and keeps the message. */
    void received(IEndpoint endpoint, Iso8583Post msg) throws Exception
    {
        int msg_type = msg.getMsgType();
        // Responses are never answered, and a 0200 is answered only when answer_0200 is set.
        if (!Iso8583Post.MsgType.isResponse(msg_type) && (answer_0200 || msg_type != 0x200))
        {
            Iso8583Post rsp = new Iso8583Post();
            // The response is built from a copy of msg, so the message that is kept stays as it
            // was received.
            rsp.fromMsg(msg.toMsg());
            rsp.putMsgType(Iso8583Post.MsgType.getResponse(msg_type));
            rsp.putField(39, "00");
            endpoint.send(rsp.toMsg());
        }
        received.offer(msg);
    }

    /** The first message of the type that the node has kept (waiting up to 20 s). */
    Iso8583Post next(int msg_type) throws Exception
    {
        long deadline = System.currentTimeMillis() + 20000;
        for (;;)
        {
            for (Iso8583Post msg : received)
            {
                // remove() returns false if another caller took the message first, so each message
                // is returned only once.
                if (msg.getMsgType() == msg_type && received.remove(msg))
                {
                    return msg;
                }
            }
            // The deadline is checked only after a full pass, so a message already present is
            // found even after 20 s.
            assertTrue("no " + Integer.toHexString(msg_type) + " within 20 s", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /**
     * A request of the type for the card, from the test terminal (card acceptor 000000000000001,
     * acquirer 12345678) to the institution (field 100): 10.00 rand, its retrieval reference number
     * made of the trace number.
     */
    static Iso8583Post request(int msg_type, String pan, String stan, String institution) throws Exception
    {
        Iso8583Post msg = terminalMessage(msg_type, institution);
        msg.putField(2, pan);
        msg.putField(3, "000000");
        msg.putField(4, "000000001000");
        msg.putField(7, "0101120000");
        msg.putField(11, stan);
        msg.putField(12, "120000");
        msg.putField(13, "0101");
        msg.putField(14, "3012");
        msg.putField(32, "12345678");
        // Track 2 is the PAN, a "=" separator and the same expiry, 3012, as field 14.
        msg.putField(35, pan + "=30121010000000000000");
        // Six zeros and a six-digit trace number make the twelve digits of field 37, for example
        // "000000000071".
        msg.putField(37, "000000" + stan);
        msg.putField(40, "101");
        msg.putField(49, "710");
        return msg;
    }

    /** A message of the type with the fields of the test terminal (22, 25, 41-43, 123) that every class carries, to the institution (field 100). */
    static Iso8583Post terminalMessage(int msg_type, String institution) throws Exception
    {
        Iso8583Post msg = new Iso8583Post();
        msg.putMsgType(msg_type);
        msg.putField(22, "051");
        msg.putField(25, "00");
        msg.putField(41, "00010001");
        msg.putField(42, "000000000000001");
        msg.putField(43, "Belvidor test terminal   Pretoria     ZA");
        msg.putField(100, institution);
        msg.putField(123, "211401213144002");
        return msg;
    }
}
