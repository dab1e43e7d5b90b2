package belvidor.realtime.apps.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import standin.hsm.StandInHsm;

/**
 * The HSM Load Balancer of the seeded configuration (50_hsm.sql: "HSM Load Balancer" on
 * 127.0.0.1:47400 over HSM1 on 47401 and HSM2 on 47402), set up behind the licence check, with
 * two stand-in HSMs: requests from a UDP and a TCP client go to the HSMs in turn and each answer
 * comes back to its sender; with HSM2 down, every request goes to HSM1.
 */
public class HsmLoadBalancerTest
{
    private static final String APP_NAME = "HSM Load Balancer";
    private static final int LB_PORT = 47400;

    /** The load balancer processor, set up behind the licence check on its own thread. */
    private static class LoadBalancerSetUp extends HsmLoadBalancer
    {
        protected boolean processEvent(Object event)
        {
            // An event that the licence-check set-up consumes never reaches the load balancer.
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @Test
    public void requestsGoToTheHsmsInTurnAndAllToTheOtherWhenOneIsDown() throws Exception
    {
        TestHome.use();
        StandInHsm hsm1 = new StandInHsm("HSM1", 47401);
        StandInHsm hsm2 = new StandInHsm("HSM2", 47402);
        hsm1.start();
        hsm2.start();
        BehindLicenceCheck app = new BehindLicenceCheck(APP_NAME, "1", HsmLoadBalancer.class.getName());
        app.start(new LoadBalancerSetUp(), 20);
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             Socket tcp = connect(LB_PORT))
        {
            tcp.setSoTimeout(5000);
            // Taking turns is checked only once both HSMs are active.
            awaitActiveHsms(2);
            awaitUdpServer(udp);
            udp.setSoTimeout(5000);

            List<String> served = new ArrayList<String>();
            for (int i = 0; i < 4; i++)
            {
                // Even turns go over UDP and odd turns over TCP, so the turns are shared across
                // both transports.
                served.add(i % 2 == 0 ? diagnoseOverUdp(udp) : diagnoseOverTcp(tcp));
            }
            for (int i = 1; i < served.size(); i++)
            {
                // No HSM may serve two requests in a row.
                assertNotEquals("not in turn: " + served, served.get(i - 1), served.get(i));
            }
            assertTrue(served.toString(), served.contains("HSM1") && served.contains("HSM2"));

            hsm2.close();
            // Requests are sent only after the balancer has seen HSM2 go down.
            awaitActiveHsms(1);
            for (int i = 0; i < 4; i++)
            {
                assertEquals("HSM1", i % 2 == 0 ? diagnoseOverUdp(udp) : diagnoseOverTcp(tcp));
            }
        }
        finally
        {
            HsmLoadBalancer.load_manager.close();
            app.getQueue().close();
            hsm1.close();
            hsm2.close();
        }
    }

    @Test
    public void anotherThreadGetsTheExclusiveLockOnceTheOwnerReleasedASharedLockTakenUnderIt() throws Exception
    {
        NestedMutex mutex = new NestedMutex();
        mutex.getExclusiveLock();
        mutex.getSharedLock();
        mutex.releaseSharedLock();
        mutex.releaseExclusiveLock();

        // The thread is a daemon, so one stuck waiting does not keep the JVM running.
        Thread other = new Thread(mutex::getExclusiveLock);
        other.setDaemon(true);
        other.start();
        // A thread still alive after 5 s means the exclusive lock was never granted.
        other.join(5000);
        assertFalse("exclusive lock not granted: " + mutex, other.isAlive());
    }

    /** Waits until the load balancer has the given number of HSMs active. */
    private static void awaitActiveHsms(int count) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 20000;
        // Counts the occurrences of "status = 0". The limit -1 keeps a trailing empty piece, so "a
        // status = 0 b status = 0" splits into 3 pieces, which means 2 active HSMs.
        while (HsmLoadBalancer.load_manager.toString().split("status = 0", -1).length - 1 != count)
        {
            assertTrue("not " + count + " HSM(s) active within 20 s: " + HsmLoadBalancer.load_manager,
                    System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /** Connects to the port once the server listens there (its SAP binds on its own thread). */
    private static Socket connect(int port) throws Exception
    {
        long deadline = System.currentTimeMillis() + 20000;
        while (true)
        {
            try
            {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            }
            catch (ConnectException e)
            {
                assertTrue("nothing listens on " + port + " within 20 s", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
    }

    /**
     * Waits until the UDP server answers a request (its SAP binds on its own thread, and a datagram
     * sent before then is lost), then drops any answer to a request sent twice.
     */
    private static void awaitUdpServer(DatagramSocket udp) throws Exception
    {
        // A request left unanswered for 500 ms is sent again.
        udp.setSoTimeout(500);
        long deadline = System.currentTimeMillis() + 20000;
        while (true)
        {
            try
            {
                diagnoseOverUdp(udp);
                break;
            }
            catch (SocketTimeoutException e)
            {
                assertTrue("no answer over UDP within 20 s", System.currentTimeMillis() < deadline);
            }
        }
        try
        {
            // A late answer to an earlier resend would otherwise be read as the answer to the next
            // request, so answers are read until 500 ms pass in silence.
            while (true)
            {
                udp.receive(new DatagramPacket(new byte[1024], 1024));
            }
        }
        catch (SocketTimeoutException e)
        {
            // none left
        }
    }

    /** Sends an RG7000 diagnostics request (NC) over UDP; answers the firmware field, the HSM's name. */
    private static String diagnoseOverUdp(DatagramSocket udp) throws Exception
    {
        // An 8-character header followed by the command NC.
        byte[] request = "0000TEST".concat("NC").getBytes(StandardCharsets.ISO_8859_1);
        udp.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), LB_PORT));
        DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
        udp.receive(answer);
        return hsmOf(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.ISO_8859_1));
    }

    /** The same over TCP, behind a 2-byte length. */
    private static String diagnoseOverTcp(Socket tcp) throws Exception
    {
        byte[] request = "0000TEST".concat("NC").getBytes(StandardCharsets.ISO_8859_1);
        DataOutputStream out = new DataOutputStream(tcp.getOutputStream());
        // The 2-byte length prefix that the TCP side frames its messages with.
        out.writeShort(request.length);
        out.write(request);
        out.flush();
        DataInputStream in = new DataInputStream(tcp.getInputStream());
        byte[] answer = new byte[in.readUnsignedShort()];
        in.readFully(answer);
        return hsmOf(new String(answer, StandardCharsets.ISO_8859_1));
    }

    private static String hsmOf(String answer)
    {
        // The 8-character header comes back first, then ND00; the firmware field starts 16
        // characters later and runs to the end.
        assertEquals("ND00", answer.substring(8, 12));
        return answer.substring(12 + 16);
    }
}
