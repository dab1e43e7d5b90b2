/*
 * Both constructors pass only the SAP, filter classes and keep-alive flag to the MINA endpoint
 * base; the shorter one uses false for keep-alive.
 */
package belvidor.realtime.sdk.ipc;

/**
 * Server end of a TCP connection built on MINA.
 */
public class TcpMinaRawServerEndpoint
    extends TcpMinaRawEndpoint
    implements IServerEndpoint
{
    public TcpMinaRawServerEndpoint(Sap sap, Class[] filter_classes,
        String ip_address, int port_nr)
    {
        this(sap, filter_classes, ip_address, port_nr, false);
    }
     

    public TcpMinaRawServerEndpoint(Sap sap, Class[] filter_classes,
        String ip_address, int port_nr, boolean enable_keep_alives)
    {
        super(sap, filter_classes, enable_keep_alives);
    }
}
