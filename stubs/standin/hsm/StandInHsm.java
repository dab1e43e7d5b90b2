// Stand-in for a Thales RG7000 HSM on the network, for the HSM Load Balancer (apps.hsm) to run
// against on this machine: a TCP server on 127.0.0.1 that takes RG7000 messages behind a 2-byte
// big-endian length (the framing of the load balancer's protocol 0 client SAP) and answers each on
// the same connection with the request's 8-character header, the response code (the command code
// with its second letter advanced, NC -> ND) and an error code:
//  - NC (diagnostics): "00", a zero LMK check value and, as the firmware number, the stand-in's name;
//  - NO (status, the load balancer's poll): "00", buffer size, Ethernet type, socket count and name;
//  - anything else: "68" (command disabled).
// It does no cryptography. Run: java standin.hsm.StandInHsm <name> <port>
package standin.hsm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInHsm extends Thread
{
    private static final int HEADER_LENGTH = 8;

    private final String name;
    private final ServerSocket server;
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();

    public StandInHsm(String name, int port) throws IOException
    {
        super("StandInHsm " + name);
        this.name = name;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    /** Accepts connections until closed, each served on its own thread. */
    public void run()
    {
        try
        {
            while (true)
            {
                final Socket socket = server.accept();
                connections.add(socket);
                Thread serve = new Thread(() -> serve(socket), getName() + " " + socket.getRemoteSocketAddress());
                serve.setDaemon(true);
                serve.start();
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    /** Stops listening and drops every connection, as a switched-off HSM does. */
    public void close() throws IOException
    {
        server.close();
        for (Socket socket : connections)
        {
            socket.close();
        }
    }

    private void serve(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true)
            {
                byte[] request = new byte[in.readUnsignedShort()];
                in.readFully(request);
                byte[] response = answer(new String(request, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
                synchronized (out)
                {
                    out.writeShort(response.length);
                    out.write(response);
                    out.flush();
                }
            }
        }
        catch (IOException e)
        {
            // the connection ended
        }
        finally
        {
            connections.remove(socket);
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** The answer to one request. */
    String answer(String request)
    {
        if (request.length() < HEADER_LENGTH + 2)
        {
            return (request + "00000000").substring(0, HEADER_LENGTH) + "ZZ15";
        }
        String header = request.substring(0, HEADER_LENGTH);
        String command = request.substring(HEADER_LENGTH, HEADER_LENGTH + 2);
        String response = header + command.charAt(0) + (char) (command.charAt(1) + 1);
        if (command.equals("NC"))
        {
            return response + "00" + "0000000000000000" + name;
        }
        if (command.equals("NO"))
        {
            return response + "00" + "2" + "1" + "04" + name;
        }
        return response + "68";
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.out.println("usage: java standin.hsm.StandInHsm <name> <port>");
            System.exit(2);
        }
        StandInHsm hsm = new StandInHsm(args[0], Integer.parseInt(args[1]));
        hsm.setDaemon(false);
        System.out.println("Stand-in HSM " + args[0] + " listening on 127.0.0.1:" + args[1]);
        hsm.start();
    }
}
