package belvidor.realtime.sdk.ipc;

/**
 * Class representing an instance of a .{@link belvidor.realtime.sdk.ipc.VisaNetTcpClientSap VisaNetTcpClientSap}. This is used
 * to connect to a remote .{@link belvidor.realtime.sdk.ipc.VisaNetTcpServerSap VisaNetTcpServerSap}, using the VisaNet
 * header stream filter.
 */
public class VisaNetTcpClientSap extends TcpRawClientSap {
  /**
   * Shared by every instance, so all VisaNet client connections use only the header stream filter.
   */
  private static java.lang.Class[] filter_classes = {EndpointFilterHeaderStreamVisaNet.class};

  /**
   * Constructor.
   * 
   * @param description human-readable string displayed in error messages.
   * @param event_q the event queue.
   * @param user_ref object stored in .{@link belvidor.realtime.sdk.ipc.VisaNetTcpClientSap VisaNetTcpClientSap} in order to associate
   *        user data
   */
  public VisaNetTcpClientSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref) {
    // A null address and port 0 let the local address and port be assigned automatically.
    super(description, event_q, user_ref, filter_classes, null, 0);
  }

  /**
   * Constructor.
   * 
   * @param description human-readable string displayed in error messages.
   * @param event_q the event queue.
   * @param user_ref object stored in .{@link belvidor.realtime.sdk.ipc.VisaNetTcpClientSap VisaNetTcpClientSap} in order to associate
   *        user data
   * @param ip_address the local IP address to use. Use null to assign address automatically.
   * @param local_port_nr the local port number to use. Use 0 to assign port number automatically.
   */
  public VisaNetTcpClientSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, String ip_address,
      int local_port_nr) {
    super(description, event_q, user_ref, filter_classes, ip_address, local_port_nr);
  }
}
