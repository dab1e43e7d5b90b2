package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import belvidor.realtime.sdk.util.IRawDataContainer;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class creates servers for both remote and local processes and
 * generates asynchronous events when, for example, communication data or 
 * disconnect or connect events occur. The type of Sap hierarchy instantiated 
 * by the user depends on the specific protocol required for communication.
 */
public class Sap extends Thread
{

  /**
   * Create an instance. The thread is marked as a daemon thread.
   */
  protected Sap(String description, Queue event_q, Object user_ref)
  {
    m_description = description;
    m_event_q     = event_q;
    m_user_ref = user_ref;
    this.setDaemon(true);
  }

  /**
   * Add an endpoint to the list of connections managed by this server. This
   * method should be invoked only after the connect is accepted and an endpoint
   * created.
   */
  protected synchronized boolean addEndpoint(IEndpoint endpoint)
  {
    /*
     * Don't accept endpoints once the Sap is closed
     */
    if (m_closed)
      return false;

    // BEGIN CRITICAL SECTION
    synchronized(sap_closing_lock) {
      // The endpoint is stored as both key and value, so adding the same endpoint twice leaves a
      // single entry.
      m_endpoints.put(endpoint, endpoint);
    }
    // END CRITICAL SECTION
    return true;
  }
  
  /** 
   * Close this SAP and disconnect all endpoints. This method does not generate
   * disconnect events. 
   */
  public synchronized void close()
  {
    // Setting the flag first makes any later addEndpoint call return false, so no endpoint can
    // slip in after closeAll has taken its snapshot.
    m_closed = true;

    // Passing false means close() queues no disconnect events, unlike disconnectAll().
    closeAll(false);
  }

  /**
   * Remove all connections from this SAP. Disconnect event will be queued for
   * each endpoint removed.
   */
  public synchronized void disconnectAll()
  {
    // Passing true queues one disconnect event for each endpoint that was in the list when the
    // snapshot was taken.
    closeAll(true);
  }
  
  /*
   * Close all active connections from this SAP.
   */
  private synchronized void closeAll(boolean disconnect_events)
  {
    /*
     * Copy the current list of endpoints.
     */
    Vector copy = new Vector();
    
    // BEGIN CRITICAL SECTION
    synchronized(sap_closing_lock) {
      // The lock is static, so it is shared by every Sap instance, and adding, removing and
      // copying endpoints are serialized across all of them. The copy lets endpoint.close() run
      // outside the lock.
      Enumeration e = m_endpoints.elements();
      while(e.hasMoreElements())
        copy.addElement(e.nextElement());
    }
    // END CRITICAL SECTION
    
    /*
     * Close all the endpoints. We cant remove the endpoints from the endpoint
     * list because enumerators are not synchronous with the vector and will
     * become invalid.
     */
    Enumeration e = copy.elements();
    while(e.hasMoreElements()) {
      IEndpoint endpoint = (IEndpoint)e.nextElement();
      // Endpoints are closed but never removed from m_endpoints here, so nrEndpoints() still
      // counts them unless removeEndpoint is called separately.
      endpoint.close();
      if(disconnect_events)
        sendDisconnectEvent(endpoint);
    }      
  }

  /** Return number of endpoints managed by this Sap */
  public int nrEndpoints()
  {
    // This read takes neither lock, so the count may already be stale when the caller uses it.
    return m_endpoints.size();
  }
  
  /**
   * Remove an endpoint from the list of connections managed by this server.
   */
  protected boolean removeEndpoint(IEndpoint endpoint)
  {
    // BEGIN CRITICAL SECTION
    synchronized(sap_closing_lock) {
      // Removing an endpoint that is not in the list does nothing, and the method returns true
      // regardless.
      m_endpoints.remove(endpoint);
    }
    // END CRITICAL SECTION   
    return true;
  }

  /**
   * Send connect event.
   */
  public final void sendConnectEvent(IEndpoint endpoint)
  {
    // Connect, disconnect and error events call the two-argument append with true, while data
    // events use the single-argument form.
    m_event_q.append(new ConnectEvent(this, endpoint), true);
  }

  /**
   * Send data event.
   */
  public final void sendDataEvent(IEndpoint endpoint, byte[] data)
  {
    m_event_q.append(new DataEvent(this, endpoint, data));
  }

  /**
   * Send disconnect event.
   */
  public final void sendDisconnectEvent(IEndpoint endpoint)
  {
    sendDisconnectEvent(endpoint, null);
  }

  /**
   * Send disconnect event.
   */
  public final void sendDisconnectEvent(IEndpoint endpoint, Throwable e)
  {
    m_event_q.append(new DisconnectEvent(this, endpoint, e), true);
  }

  /**
   * Send error event.
   */
  public final void sendErrorEvent()
  {
    sendErrorEvent(null);
  }

  /**
   * Send error event with exception.
   */
  public final void sendErrorEvent(Throwable e)
  {
    m_event_q.append(new ErrorEvent(this, e), true);
  }

  /**
   * When the object is garbage-collected, close() runs, which closes any remaining endpoints
   * without queuing disconnect events.
   */
  protected void finalize()
  {
    close();
  }

  /**
   * Add a filter class at the application layer. This method is only
   * supported for SAP's that support DataEvent's.
   */
  public boolean insertApplicationLevelFilter(Class filter)
  {
    // The base Sap does not support filters, so calling this always throws.
    throw new XSoftwareFailure("Sap.insertApplicationLevelFilter() called");
  }

  /**
   * Add a filter class at the protocol layer. This method is only supported for
   * SAP's that support DataEvent's.
   */
  public boolean insertProtocolLevelFilter(Class filter)
  {
    throw new XSoftwareFailure("Sap.insertProtocolLevelFilter() called");
  }

  /** Description - set at initialisation time */
  private String m_description;
  
  /* User reference object - supplied by user */
  private Object m_user_ref = null;  
  
  /** Shared event queue */
  private Queue m_event_q;
  
  /** Filter properties */
  private Properties m_filter_properties = null;

  /**
   * Closed.
   */
  private boolean m_closed = false;

  /**
   * Object to synchronize access to the endpoint list while endpoints are
   * being added, removed or closed.
   */
  private static Object sap_closing_lock = new Object();

  /**
   * A list of active connections on this SAP.
   */
  private Hashtable m_endpoints = new Hashtable(50);

  /**
   * The ConnectEvent instance is used to dispatch information to receiving
   * objects when a connection request has been accepted and a connection to a
   * remote peer has been established.
   * <p>
   * The user of the <code>ConnectEvent</code> instance can then elect to
   * either respond immediately to the connection using the <code>endpoint</code>
   * association in the instance or to save the instance for later use.
   */
  public static class ConnectEvent
  {
    ConnectEvent(Sap sap, IEndpoint endpoint)
    {
      this.sap = sap;
      this.endpoint = endpoint;
    }

    private ConnectEvent()
    {
    }

    /** The server from which the event was initiated */
    public Sap sap;

    /** The connected endpoint */
    public IEndpoint endpoint;
    
    public String toString()
    {
      // Each toString substitutes "[unknown]" for a null sap or endpoint, so events built with the
      // private constructors can still be printed.
      String sap_name = sap == null ? "[unknown]" : sap.getDescription(); 
      String remote_address = endpoint == null ? "[unknown]" : endpoint.getRemoteAddress(); 
      
      return "Sap.ConnectEvent on Sap (" + sap_name + ") connected to remote (" + remote_address + ").";
    }
  }

  /**
   * The DisconnectEvent instance is used to dispatch information to receiving
   * objects when a connection with a remote peer has been lost. Note that a
   * server might have many connections.
   */
  public static class DisconnectEvent
  {
    DisconnectEvent(Sap sap, IEndpoint endpoint)
    {
      this(sap, endpoint, null);
    }

    DisconnectEvent(Sap sap, IEndpoint endpoint, Throwable exception)
    {
      this.sap = sap;
      this.endpoint = endpoint;
      this.exception = exception;
    }

    private DisconnectEvent()
    {
    }

    /** The server from which the event was initiated */
    public Sap sap;

    /** The disconnected endpoint */
    public IEndpoint endpoint;

    /** Exception if disconnect was abnormally terminated (optional) */
    public Throwable exception = null;
    
    /**
     * 
     * @return A string representation of the disconnect event.
     */
    public String toString()
    {
      String sap_name = sap == null ? "[unknown]" : sap.getDescription(); 
      String remote_address = endpoint == null ? "[unknown]" : endpoint.getRemoteAddress(); 

     return "Sap.DisconnectEvent on Sap (" + sap_name + ") disconnected from remote (" + remote_address + ").";
    }
  }

  /**
   * The DataEvent instance is used to dispatch information to receiving
   * objects when communication TPDU information has been received on
   * a remote connection.
   */
  public static class DataEvent implements IRawDataContainer
  {
    DataEvent(Sap sap, IEndpoint endpoint, byte[] data)
    {
      this.sap = sap;
      this.endpoint = endpoint;
      this.data = data;
    }

    private DataEvent()
    {
    }

    /** The service access point from which the event was initiated */
    public Sap sap;

    /** The endpoint from which the request was received */
    public IEndpoint endpoint;

    /** The data */
    public byte[] data;
    
    /**
     * 
     * @return A string representation of the data event.
     */
    public String toString()
    {
      String sap_name = sap == null ? "[unknown]" : sap.getDescription(); 
      String remote_address = endpoint == null ? "[unknown]" : endpoint.getRemoteAddress(); 
      
      return "Sap.DataEvent on Sap (" + sap_name + ") received data from remote (" + remote_address + ").";
    }

    /**
     * This method can be used if the data in the <code>DataEvent</code> is
     * required in the form of a byte array.
     */
    public byte[] getRawData()
    {
      // Callers get their own copy, so changing it leaves the event's data untouched. This throws
      // if data is null.
      byte[] dest = new byte[data.length];
      System.arraycopy(data, 0, dest, 0, data.length);
      return dest;
    }

  }

  /**
   * The ErrorEvent instance is used to dispatch information to receiving
   * objects when error information occurs during communication with a
   * remote peer.
   */
  public static class ErrorEvent
  {
    ErrorEvent(Sap sap, Throwable exception)
    {
      this.sap = sap;
      this.exception = exception;
    }

    private ErrorEvent()
    {
    }

    /** The service access point from which the event was initiated */
    public Sap sap;

    /** The exception thrown */
    public Throwable exception = null;
    
    /**
     * 
     * @return A string representation of the error event.
     */
    public String toString()
    {
      String sap_name = sap == null ? "[unknown]" : sap.getDescription(); 
      String exception_msg = exception == null ? "[unknown]" : exception.toString();       
      return "Sap.ErrorEvent on Sap (" + sap_name + ") reported error event (" + exception_msg + ").";
    }
  }
  
  /**
   * This method returns the description of this Sap - provided by the user at
   * Sap construction.
   */
  public final String getDescription() { return m_description; } 
  
  /**
   * This method returns the event queue shared by the Sap instances
   * created simultaneously.
   */
  public final Queue getEventQ() { return m_event_q; } 
  
  /**
   * This method returns the user reference object - provided by the user at
   * Sap construction.
   */
  public final Object getUserRef() { return m_user_ref; } 
  
  /**
   * Set the run-time properties for a SAP. This method should be used if the
   * SAP has event filters configured. This object is also passed to the
   * event filters for filtering on trace and other run-time related issues.
   * <p>
   * Applications using filters must call setFilterProperties, with certain
   * instances containing a system/process indentifier, before other methods
   * are called.
   * <p>
   * This object is copied in this method so that the caller can safely make
   * further changes to that object after returning from this method.
   * 
   * @see Properties
   */
  public void setFilterProperties(Properties filter_properties)
  {
    if (filter_properties == null)
      throw new XInvalidParameter("setFilterProperties", "filter_properties", "null");
    // The properties are cloned, so later changes the caller makes to its own object are not seen
    // here. A null argument is rejected before anything is stored.
    m_filter_properties = (Properties)filter_properties.clone();
  }

  /**
   * Get the filter properties.
   *
   * @return filter properties or null if none have been set.
   */
  Properties getFilterProperties()
  {
    return m_filter_properties;
  }
}
