/*
 * Reads private fields by reflection to recover the sockets behind endpoints and SAPs.
 * getLocalPort picks a field according to the endpoint's concrete type. getRemotePort parses the
 * endpoint's remote address text. getServerSocket returns the listening socket of a raw TCP server
 * SAP. Reflection failures are logged and reported as 0 or null instead of being thrown.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.apache.mina.common.IoSession;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.IServerEndpoint;
import belvidor.realtime.sdk.ipc.ServerSap;
import belvidor.realtime.sdk.ipc.TcpAsyncRawEndpoint;
import belvidor.realtime.sdk.ipc.TcpMinaRawClientEndpoint;
import belvidor.realtime.sdk.ipc.TcpNioRawEndpoint;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;

public class TCPUtil
{
    public static int count = 0;

    public static int getLocalPort(IEndpoint endpoint)
    {
        // 0 is returned when no branch matches or any lookup fails.
        int port = 0;

        try
        {
            // the socket is read by reflection from the endpoint's superclass
            if (endpoint instanceof TcpNioRawEndpoint)
            {
                // getSuperclass is taken on the runtime class, so the field must be declared on
                // its direct superclass. Otherwise getDeclaredField throws and the method returns
                // 0.
                Field socket_channel_field
                    = endpoint.getClass().getSuperclass().getDeclaredField("socket_channel");
                // Needed before a private field can be read.
                socket_channel_field.setAccessible(true);
                SocketChannel socket_channel = (SocketChannel)socket_channel_field.get(endpoint);
                port = socket_channel.socket().getLocalPort();
            }
            else if (endpoint instanceof TcpAsyncRawEndpoint)
            {
                Field socket_field
                    = endpoint.getClass().getSuperclass().getDeclaredField("socket");
                socket_field.setAccessible(true);
                Socket socket = (Socket)socket_field.get(endpoint);
                port = socket.getLocalPort();
            }
            else if (endpoint instanceof IClientEndpoint)
            {
                // A Mina-based client endpoint holds an IoSession rather than a Socket, so the
                // port comes from the session's local address.
                if (endpoint instanceof TcpMinaRawClientEndpoint)
                {
                    Field io_session_field = endpoint.getClass().getSuperclass().getDeclaredField("io_session");
                    io_session_field.setAccessible(true);
                    IoSession io_session = (IoSession)io_session_field.get(endpoint);
                    port = ((InetSocketAddress)io_session.getLocalAddress()).getPort();
                }
                else
                {
                    Field socket_field
                    = endpoint.getClass().getSuperclass().getDeclaredField("socket");
                    socket_field.setAccessible(true);
                    Socket socket = (Socket)socket_field.get(endpoint);
                    port = socket.getLocalPort();
                }
            }
            else if (endpoint instanceof IServerEndpoint)
            {
                   Field socket_field = endpoint.getClass().getSuperclass().getDeclaredField("socket");
                   socket_field.setAccessible(true);
                   Socket socket = (Socket)socket_field.get(endpoint);
                   port = socket.getLocalPort();
            }
        }
        catch(Exception e)
        {
            // Any reflection or cast failure ends here: it is logged at level 3 and port stays at
            // 0.
            TestLog.logln(3,e.toString());
        }

        return port;
    }

    public static int getRemotePort(IEndpoint endpoint)
    {
    	String remote_address = endpoint.getRemoteAddress();
    	// Takes the text after the first comma as the port: "host,5000" gives 5000. With no comma,
    	// indexOf returns -1 and the whole string is parsed, which throws NumberFormatException
    	// unless it is all digits.
    	return Integer.parseInt(remote_address.substring(remote_address.indexOf(',')+1));    	
    }

    public static ServerSocket getServerSocket(ServerSap server_sap)
    {
        ServerSocket socket = null;

        if (server_sap instanceof TcpRawServerSap)
        {
            try
            {
                // Unlike getLocalPort, this looks up the field on the SAP's own runtime class, not
                // its superclass.
                Field socket_field = server_sap.getClass().getDeclaredField("socket");
                socket_field.setAccessible(true);
                socket = (ServerSocket)socket_field.get(server_sap);
            }
            catch(Exception e)
            {
                // On failure the stack trace is printed and the error logged, and null is
                // returned.
                e.printStackTrace();
                TestLog.logln(3,e.toString());
            }
        }

        // Also null for any SAP that is not a TcpRawServerSap.
        return socket;
    }
}
