package belvidor.realtime.sdk.ipc;

/**
 * Class representing an instance of a .{@link belvidor.realtime.sdk.ipc.VisaNetTcpServerSap VisaNetTcpServerSap}. This is an
 * asynchronous SAP that listens for incoming VisaNet TCP connections, using the VisaNet header stream filter.
 * {@link belvidor.realtime.sdk.ipc.VisaNetTcpClientSap VisaNetTcpClientSaps} will connect to a
 * .{@link belvidor.realtime.sdk.ipc.VisaNetTcpServerSap VisaNetTcpServerSap}.
 */
public class VisaNetTcpServerSap extends TcpRawServerSap {
  /**
   * Static and shared, so every VisaNet server endpoint is given the same single header stream
   * filter.
   */
  private static java.lang.Class[] filter_classes = {EndpointFilterHeaderStreamVisaNet.class};

  /**
   * Constructor.
   * 
   * @param description human-readable string displayed in error messages.
   * @param event_q the event queue.
   * @param user_ref object stored in .{@link belvidor.realtime.sdk.ipc.VisaNetTcpServerSap VisaNetTcpServerSap} in order to associate
   *        user data
   * @param secure if true, checking of listing of allowed address is done
   * @param max_nr_endpoints the maximum number of Endpoints that may connect.
   * @param local_port_nr the local port on which to listen for connections.
   */
  public VisaNetTcpServerSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
      int local_port_nr) {
    // Listens on all local addresses; the other constructor binds to one address.
    super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, local_port_nr);
  }

  /**
   * Constructor.
   * 
   * @param description human-readable string displayed in error messages.
   * @param event_q the event queue.
   * @param user_ref object stored in .{@link belvidor.realtime.sdk.ipc.VisaNetTcpServerSap VisaNetTcpServerSap} in order to associate
   *        user data
   * @param secure if true, checking of listing of allowed address is done
   * @param max_nr_endpoints the maximum number of Endpoints that may connect.
   * @param ip_address the local IP address on which to listen for connections.
   * @param local_port_nr the local port on which to listen for connections.
   */
  public VisaNetTcpServerSap(String description, belvidor.realtime.sdk.util.Queue event_q, Object user_ref, boolean secure, int max_nr_endpoints,
      String ip_address, int local_port_nr) {
    super(description, event_q, user_ref, secure, max_nr_endpoints, filter_classes, ip_address, local_port_nr);
  }
}
