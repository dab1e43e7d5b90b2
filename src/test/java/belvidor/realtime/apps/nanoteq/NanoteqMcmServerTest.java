package belvidor.realtime.apps.nanoteq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.env.BehindLicenceCheck;
import belvidor.realtime.sdk.util.Crc16;

/**
 * The Nanoteq MCM server and firmware download against the stand-in MCM card and driver
 * (stubs/native/post_mcm.c, one card MCMDev0 in a directory of the build): a packet through the
 * server reaches the card and its answer comes back over UDP and TCP; an answer whose CRC arrives
 * corrupted is refused by the host's check; the firmware download sends its header and blocks and
 * refuses an image of the wrong size.
 */
public class NanoteqMcmServerTest
{
    /**
     * Both the UDP and TCP listeners of the server use this port, which is given to the
     * application as its argument.
     */
    private static final String APP_NAME = "Nanoteq MCM Server";
    private static final int PORT = 47430;

    private static File cards;

    /** The server processor, set up behind the licence check on its own thread. */
    private static class McmServerSetUp extends NanoteqMcmServer
    {
        protected boolean processEvent(Object event)
        {
            return BehindLicenceCheck.setUp(this, event) || super.processEvent(event);
        }
    }

    @BeforeClass
    public static void card() throws Exception
    {
        TestHome.use();
        cards = new File(TestHome.dir(), "post_mcm");
        // An existing card directory is kept and a missing one is made, so this passes on a first
        // run and on later ones.
        assertTrue(new File(cards, "MCMDev0").isDirectory() || new File(cards, "MCMDev0").mkdirs());
        // A line_fault marker left behind by an earlier run would corrupt every answer's CRC.
        new File(cards, "MCMDev0/line_fault").delete();
        // Set before any host is opened, so the driver finds MCMDev0 here.
        System.setProperty("standin.post_mcm.dir", cards.getPath());
    }

    @Test
    public void packetThroughTheServerReachesTheCardAndItsAnswerComesBack() throws Exception
    {
        BehindLicenceCheck app = new BehindLicenceCheck(APP_NAME, "1", NanoteqMcmServer.class.getName(), Integer.toString(PORT), "1");
        app.start(new McmServerSetUp(), 20);
        assertEquals(1, NanoteqMcmHost.getNumberOfDevicesInUse());

        // Generate session key (3): 19 bytes asked, 24 answered.
        byte[] packet = packet(3, 19);
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             Socket tcp = connect(PORT))
        {
            tcp.setSoTimeout(5000);
            // The UDP SAP binds on its own thread: a datagram sent before then is lost, so it is
            // sent again until answered.
            udp.setSoTimeout(500);
            DatagramPacket datagram = new DatagramPacket(new byte[2048], 2048);
            long deadline = System.currentTimeMillis() + 20000;
            while (true)
            {
                udp.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), PORT));
                try
                {
                    udp.receive(datagram);
                    break;
                }
                catch (SocketTimeoutException e)
                {
                    // The deadline is checked only after a 500 ms timeout, so at most about 20000
                    // / 500 = 40 datagrams are sent before the test fails.
                    assertTrue("no answer over UDP within 20 s", System.currentTimeMillis() < deadline);
                }
            }
            assertCardAnswer(packet, Arrays.copyOf(datagram.getData(), datagram.getLength()), 24);

            DataOutputStream out = new DataOutputStream(tcp.getOutputStream());
            // A TCP frame is a 2-byte big-endian length followed by the packet, and the answer
            // comes back framed the same way.
            out.writeShort(packet.length);
            out.write(packet);
            out.flush();
            DataInputStream in = new DataInputStream(tcp.getInputStream());
            // Read unsigned, so a length from 32768 to 65535 does not turn negative.
            byte[] answer = new byte[in.readUnsignedShort()];
            in.readFully(answer);
            assertCardAnswer(packet, answer, 24);
        }
        finally
        {
            // Closed in finally, so the application is closed even when an assertion fails.
            app.getQueue().close();
        }
    }

    @Test
    public void answerWithABadCrcIsRefused() throws Exception
    {
        // Opens card 0 directly, without going through the server.
        NanoteqMcmHost host = new NanoteqMcmHost(0);
        File line_fault = new File(cards, "MCMDev0/line_fault");
        try
        {
            // The marker makes the card's answer arrive with a corrupted CRC, and createNewFile
            // returns true only if the marker did not exist yet.
            assertTrue(line_fault.createNewFile());
            byte[] response = new byte[24];
            assertFalse("answer with a corrupted CRC accepted", host.rpc(packet(3, 19), 19, response, 24));
            // The answer still arrives (code 3 + 1 = 4 at byte 2); only its CRC check fails.
            assertEquals("the card's answer", 4, response[2]);
        }
        finally
        {
            line_fault.delete();
            host.close(false);
        }
    }

    @Test
    public void firmwareDownloadSendsItsHeaderAndBlocks() throws Exception
    {
        // A 128-byte header and two 512-byte blocks make 1152 bytes, the count the download
        // reports. The fixed seed gives the same image on every run.
        byte[] image = new byte[128 + 2 * 512];
        new Random(7).nextBytes(image);
        File file = new File(TestHome.dir(), "mcm-firmware.bin");
        Files.write(file.toPath(), image);

        String output = download(file, 0);
        assertTrue(output, output.contains("Bytes downloaded    : 1152"));
        // The card keeps the whole image, header included.
        assertArrayEquals(image, Files.readAllBytes(new File(cards, "MCMDev0/firmware").toPath()));

        // 128 + 100 = 228 bytes is a header and a part block, and the download refuses it with
        // status 255.
        Files.write(file.toPath(), Arrays.copyOf(image, 128 + 100));
        output = download(file, 255);
        assertTrue(output, output.contains("Error reading file (wrong size)."));
    }

    /** Connects to the port once the server listens there (its SAP binds on its own thread). */
    private static Socket connect(int port) throws Exception
    {
        long deadline = System.currentTimeMillis() + 20000;
        while (true)
        {
            try
            {
                // Only ConnectException is retried; any other failure ends the test at once.
                return new Socket(InetAddress.getLoopbackAddress(), port);
            }
            catch (ConnectException e)
            {
                assertTrue("nothing listens on " + port + " within 20 s", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
    }

    /** Runs the firmware download on card 0 and answers its output, checking its exit status. */
    private static String download(File file, int exit_status) throws Exception
    {
        File output = new File(TestHome.dir(), "mcm-firmware-download.txt");
        // Runs in its own JVM so that its exit status can be checked; the library path and card
        // directory are passed so it reaches the same driver and card.
        Process download = new ProcessBuilder("java", "-cp", TestHome.classpath(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dstandin.post_mcm.dir=" + cards, "-Dbelvidor.env.dir=" + System.getProperty("belvidor.env.dir"),
                NanoteqMcmFirmwareDownload.class.getName(), file.getPath(), "0")
                .redirectErrorStream(true).redirectOutput(output).start();
        assertTrue("still running after 60 s", download.waitFor(60, TimeUnit.SECONDS));
        // ISO-8859-1 maps every byte to a character, so any output decodes.
        String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
        assertEquals(text, exit_status, download.exitValue());
        return text;
    }

    /** A request packet of the command with numbered data after its CRC field and code. */
    private static byte[] packet(int command, int length)
    {
        byte[] packet = new byte[length];
        // Bytes 0 and 1 (the CRC) stay zero. Each data byte holds its own index: 3, 4, ..., 18 for
        // a length of 19.
        packet[2] = (byte) command;
        for (int i = 3; i < length; i++)
        {
            packet[i] = (byte) i;
        }
        return packet;
    }

    /** The card's answer: the code plus one, result 0, the request data echoed, a valid CRC. */
    private static void assertCardAnswer(byte[] packet, byte[] answer, int length)
    {
        assertEquals(length, answer.length);
        assertEquals(packet[2] + 1, answer[2]);
        assertEquals(0, answer[3]);
        // The result byte at 3 shifts the data by one: request bytes 3..18 must appear at answer
        // bytes 4..19. Answer bytes 20..23 are not checked.
        assertArrayEquals(Arrays.copyOfRange(packet, 3, packet.length), Arrays.copyOfRange(answer, 4, packet.length + 1));
        // The CRC covers everything after its own 2 bytes and is stored big-endian in bytes 0 and
        // 1.
        int crc = new Crc16().getCRC16(answer, 2, answer.length - 2);
        assertEquals(crc, ((answer[0] & 0xFF) << 8) | (answer[1] & 0xFF));
    }
}
