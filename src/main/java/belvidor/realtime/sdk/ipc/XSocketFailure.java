package belvidor.realtime.sdk.ipc;

import java.net.UnknownHostException;

/**
 * This exception occurs when a peer cannot establish a connection.
 */
public class XSocketFailure extends belvidor.realtime.sdk.util.XBelvidor {

  /**
   * Constructor.
   * @param sap the calling Sap.
   * @param exception the original exception that gave rise to this exception.
   * @param local_host the name of the local host.
   * @param local_port the local port that was bound.
   * @param remote_host the name of the remote host.
   * @param remote_port the remote port number.
   */
  public XSocketFailure(belvidor.realtime.sdk.ipc.Sap sap, Throwable exception, String local_host,
      int local_port, String remote_host, int remote_port) {
	  
	  // The generic record is set first so that every input has an event, even a null exception.
	  // The specific branches below replace it.
	  belvidor.realtime.sdk.eventrecorder.AEventRecord event = null;    
    if (exception == null) {
      event = new belvidor.realtime.sdk.eventrecorder.events.IpcSocketFailure(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {"<no exception thrown>"});
      super.setEventRecord(event);
    } else {
      super.initCause(exception);
      event = new belvidor.realtime.sdk.eventrecorder.events.IpcSocketFailure(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(exception), new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {exception.getMessage()});
      super.setEventRecord(event);
    }

    // The branches are tested from most to least specific, so BindException, UnknownHostException
    // and ConnectException never reach the generic Throwable branch.
    if (exception instanceof java.net.BindException) {//bind failed
      // local port specified
      String local_port_str = "<system allocated or unspecified port>";
      String sap_str = "<unspecified sap>";
      String local_host_str = "";
      // Computed but not used in the bind event; only the host:port text is passed.
      String exception_str = (exception.getMessage() == null) ? exception.toString() : exception.getMessage();

      // if Sap not null & Sap Description not null
      if (sap != null && sap.getDescription() != null)
        sap_str = sap.getDescription();

      // if there was a local host given
      if (local_host != null)
        local_host_str = local_host + ":";
      else
        local_host_str = "<system allocated address>" + ":";

      // local port specified
      if (local_port >= 0)
        local_port_str = Integer.toString(local_port);

      event = new belvidor.realtime.sdk.eventrecorder.events.IpcBindError(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(exception), new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {local_host_str + local_port_str});
      super.setEventRecord(event);
      return;

    } else if (exception instanceof java.net.UnknownHostException) {
      String sap_str = "<unspecified sap>";
      String unknown_host = "<not determined>";
      String exception_str = (exception.getMessage() == null) ? exception.toString() : exception.getMessage();

      // if Sap not null & Sap Description not null
      if (sap != null && sap.getDescription() != null)
        sap_str = sap.getDescription();

      // The local host is tested first. If it fails to resolve, it is reported and the remote host
      // is not checked.
      boolean unknown_host_determined = false;
      // if local host not null
      if (local_host != null) {
        try {
          // check if local host is resolvable
          Inet.getIp(local_host);
        } catch (UnknownHostException uhe) {
          unknown_host = local_host;
          unknown_host_determined = true;
        }
      }

      // if local host was fine, i.e. didn't need to be changed
      // and the remote host not null
      if (remote_host != null && !unknown_host_determined) {
        try {
          // check if remote host is resolvable
          Inet.getIp(remote_host);
        } catch (UnknownHostException uhe) {
          // If both hosts resolve, the placeholder "<not determined>" is reported.
          unknown_host = remote_host;
        }
      }

      event = new belvidor.realtime.sdk.eventrecorder.events.IpcUnknownHost(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(exception), new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {unknown_host});
      super.setEventRecord(event);
      return;

    } else if (exception instanceof java.net.ConnectException) {
      String sap_str = "<unspecified sap>";
      String remote_host_str = "<unspecified hostname>";
      String remote_port_str = "<unspecified port>";
      String exception_str = (exception.getMessage() == null) ? exception.toString() : exception.getMessage();

      // if Sap not null & Sap Description not null
      if (sap != null && sap.getDescription() != null)
        sap_str = sap.getDescription();

      // if remote host not null
      if (remote_host != null)
        remote_host_str = remote_host;

      // if remote port set
      if (remote_port >= 0)
        remote_port_str = Integer.toString(remote_port);

      // The remote host and port are two separate arguments. A remote port of -1, as passed by
      // UdpServerSap, shows as "<unspecified port>".
      event = new belvidor.realtime.sdk.eventrecorder.events.IpcConnectionRefused(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(exception), new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {remote_host_str, remote_port_str});
      super.setEventRecord(event);
      return;

    } else if (exception instanceof java.lang.Throwable) {
      String sap_str = "<unspecified sap>";
      String local_host_str = "<unspecified local host name>";
      String local_port_str = "<unspecified local port>";
      String remote_host_str = "<unspecified remote host name>";
      String remote_port_str = "<unspecified remote port>";
      String exception_str = (exception.getMessage() == null) ? exception.toString() : exception.getMessage();

      // if Sap not null & Sap Description not null
      if (sap != null && sap.getDescription() != null)
        sap_str = sap.getDescription();

      // if local host not null
      if (local_host != null)
        local_host_str = local_host;

      // if local port set
      if (local_port >= 0)
        local_port_str = Integer.toString(local_port);

      // if remote host not null
      if (remote_host != null)
        remote_host_str = remote_host;

      // if remote port set
      if (remote_port >= 0)
        remote_port_str = Integer.toString(remote_port);

      // Only exception_str reaches the event. The host and port strings built above are not used
      // here.
      event = new belvidor.realtime.sdk.eventrecorder.events.IpcSocketFailure(new belvidor.realtime.sdk.eventrecorder.AContext[] {new belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext(exception), new belvidor.realtime.sdk.eventrecorder.contexts.SapContext(sap)}, new String[] {exception_str});
      super.setEventRecord(event);
      return;
    }
  }
}
