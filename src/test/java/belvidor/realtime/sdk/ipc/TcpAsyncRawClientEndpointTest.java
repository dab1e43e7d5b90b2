package belvidor.realtime.sdk.ipc;

import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import belvidor.realtime.sdk.util.Queue;

/**
 * The asynchronous client endpoint on loopback, against a server that accepts nobody.
 */
public class TcpAsyncRawClientEndpointTest
{
    @Test(timeout = 30000)
    public void connectReturnsWhileTheRemoteHostIsSlowToAnswer() throws Exception
    {
        List<Socket> waiting = new ArrayList<Socket>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // Once the server's backlog is full, a further connect waits for an answer that does not come.
            InetSocketAddress address = new InetSocketAddress(server.getInetAddress(), server.getLocalPort());
            for (boolean full = false; !full && waiting.size() < 100; )
            {
                Socket socket = new Socket();
                waiting.add(socket);
                try
                {
                    socket.connect(address, 500);
                }
                catch (SocketTimeoutException e)
                {
                    full = true;
                }
            }

            TcpAsyncRawClientEndpoint endpoint = new TcpAsyncRawClientEndpoint(new TcpRawClientSap("Slow host", new Queue(), null, null),
                    null, null, 0, "127.0.0.1", server.getLocalPort(), false);
            Thread caller = new Thread(endpoint::connect);
            caller.setDaemon(true);
            caller.start();
            caller.join(2000);

            assertFalse("connect() waits for the remote host", caller.isAlive());
        }
        finally
        {
            for (Socket socket : waiting)
                socket.close();
        }
    }
}
