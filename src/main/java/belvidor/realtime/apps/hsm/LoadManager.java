package belvidor.realtime.apps.hsm;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.crypto.ACryptoFactory;
import belvidor.realtime.sdk.crypto.AHsmMsgFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.HsmInitializationFailure;
import belvidor.realtime.sdk.eventrecorder.events.HsmServerSapConfigError;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbCapacityError;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbLateResponse;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbNodeConnected;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbNodeDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbPollCmdFailure;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbSetupCmdFailure;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbUnknownHsmConnected;
import belvidor.realtime.sdk.eventrecorder.events.HsmlbUnknownHsmDisconnected;
import belvidor.realtime.sdk.eventrecorder.events.NodeErrorCreatingSap;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.ICallbackTimerUser;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.ipc.UdpServerSap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.node.ASapFactory;
import belvidor.realtime.sdk.node.NodeSapConfiguration;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.Trace;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
  * Performs load balancing for a set of similar HSMs.
  */
class LoadManager implements ICallbackTimerUser
{
  //======================================================================
  // VARIABLES
  //======================================================================
  // For use with SSLManager...
  private static final String SECURE_SAP_PREFIX            = "_HSM_LB_";
  private static final String SECURE_HSM_LB_CLIENT_PREFIX = "_HSM_LB_CLIENT_";
  
  private final String CUSTOM_CLASS_CATEGORY = "HSM FACTORY";

  private final int EXPECTED_NR_HSMS            = 5;
  private final int EXPECTED_NR_CONNECTIONS     = 20;

  private final String LBQ_prefix               = "LBQ";

  private final String POLL_TIMER               = "PollTimer";

  /**
   * The poll timer fires at this interval to look for idle HSMs. An HSM is polled only once
   * poll_period has passed, so poll_period must be larger than this value.
   */
  private final int POLL_SCAN_INTERVAL     = 1000; // must be smaller than the polling interval

  private final HsmConfiguration[] NO_HSMS = new HsmConfiguration[0];

  public static final boolean do_print = false;   // Flag to display debug messages.
  public static final boolean debug    = false;
  public static final boolean debug2   = false;

  private String           app_name                = null;      // name of the application
  private Queue            app_queue               = null;      // queue to be used by this application
  private String           crypto_factory_identifier = null;    // Crypto factory used for generating crypto based messages
  private String           hsm_type                = null;
  private String           hsm_group               = null;
  private boolean          is_active               = false;
  private boolean          is_open                 = false;
  private String           local_ip                = null;
  private int              local_port              = 0;
  private Integer          local_secure_port       = null;  // Use to allocate secure SAP
  private int              long_timeout_period     = 0;  // Timeout period in milliseconds for requests taking a long time (like key generation).
  private int              manual_timeout_period   = 0;  // Timeout period in milliseconds for response a requests requiring manual intervention (like entering of parts).
  private int              max_suspend_queue_size  = 0;  // Maximum number of suspended requests.
  private int              poll_period             = 0;  // Period indicating how often the HSM will receive a poll request.
  private Timer            poll_timer              = null; // timer that triggers polling of idle HSMs
  private int              service_timeout_period  = 0;  // Period indicating how long a message may remain in the queue before being serviced.
  private int              short_timeout_period    = 0;  // Timeout period in milliseconds for all messages not included in the other two catagories.
  private long             time_of_last_capacity_error = 0;

  private int              trace_level             = 0;
  private int              max_req_timeouts_per_connection = 0;
  private NestedMutex      hsms_mutex              = new NestedMutex(); // use for synchronizing access to the HSM configurations
                                                                        // and connections.

  // Code-blocks to utilize crypto functions within this application when
  // needed
  private ACryptoFactory    crypto_factory = null;          // Crypto Factory for 
                                                            // using the appropriate crypto functions
  private AHsmMsgFactory      msg_factory    = null;

  private TcpServerSap    tcp_server_sap        = null; // The SAP to be used for receiving requests over TCP from clients.
  private TcpServerSap    tcp_secure_server_sap = null; // The SAP to be used for receiving requests over SSL/TCP from clients.
  private UdpServerSap    udp_server_sap        = null; // The SAP to be used for receiving requests over UDP from clients.
  private HsmConfiguration []         the_hsms              = NO_HSMS; // The HSMs managed by this load balancer.
                                                     // Described by array of configuration elements.
  // Endpoint mapped to HSM connection
  private Hashtable        dict_hsm_conns        = new Hashtable(EXPECTED_NR_CONNECTIONS);

  private Hashtable        dict_client_conns     = new Hashtable(EXPECTED_NR_CONNECTIONS);

  // All Saps here
  private Hashtable        dict_saps             = new Hashtable(EXPECTED_NR_HSMS);

  private TimedHashtable   suspend_queue         = null;  // Contains the suspended requests from clients
                                                      // Key is module specific
  private TimedHashtable   outstanding_req       = null;  // Contains the requests that are out for processing
                                                      // Key is module specific, value is SentRequest.

  private Trace            trace                 = null;
  private Sequencer        sequencer             = null;// Internal request router.

  /**
    * Holds all the valid trace levels. Can be combined as 
    * flags.
    */
  static final class TraceLevel
  {
    static final int NONE       = 0;
    /**
     * These are single bits that can be combined. ANY is the union of all of them (63) and is used
     * to mask configured trace levels.
     */
    static final int CLIENT_SIDE = (int) Math.pow(2, 0); // Client-side message tracing
    static final int HSM_SIDE   = (int) Math.pow(2, 1); // HSM-side message tracing
    static final int DETAILED_MSG = (int) Math.pow(2, 2); // Use detailed messages. Only for messages
                                                          // where detailed/simple version exists
    static final int RAW_ONLY    = (int) Math.pow(2, 3); // Exclude message
    static final int MAXIMUM    = (int) Math.pow(2, 4); // Include HSM in-flight summaries
    static final int STDOUT     = (int) Math.pow(2, 5); // Also print to standard output
    static final int ANY        = (CLIENT_SIDE | HSM_SIDE | DETAILED_MSG | RAW_ONLY |  MAXIMUM | STDOUT);
  }

  /**
    * Creates a new LoadManager.
    */
  protected LoadManager(String   app_name,
                        Queue    q, 
                        Trace trace) {
    this.app_name = app_name;
    this.app_queue = q;
    this.trace = trace;
    this.is_open = false;

    CollectionRegistry reg = CollectionRegistry.getInstance();

    reg.registerDictionary("LoadManager.dict_hsm_conns", dict_hsm_conns); 
    reg.registerDictionary("LoadManager.dict_client_conns", dict_client_conns); 
    reg.registerDictionary("LoadManager.dict_saps", dict_saps); 
  }

  //======================================================================
  // METHODS
  //======================================================================

  /**
    * Opens the Load Balancer and starts communicating. The method throws an
    * exception when the Load balancer could not be started.
    */
  protected void startProcessing() throws Exception {
    retrieveAppConfiguration();
    
    if (trace_level != TraceLevel.NONE)
      trace.start();

    // Create a crypto factory for processing I/O messages.
    this.crypto_factory = getNewCryptoFactory(crypto_factory_identifier);

    this.msg_factory = crypto_factory.getHsmMsgFactory();


    this.sequencer = new Sequencer();
    
    // Load SSL configuration.
    SSLManager.SSLConfig ssl_config = SSLManager.loadSSLConfiguration();
    SSLManager.activateSSLConfiguration(ssl_config);       
    this.the_hsms = retrieveHsmConfigurations(ssl_config);

    // is_open is set before the HSM connections are made, because the event handlers ignore every
    // event while it is false.
    this.is_open = true;
    
    this.initHsmConnections();

    this.startPollTimer();

    this.udp_server_sap = new UdpServerSap("UDP Sap", app_queue, null, false, 
                                           Integer.MAX_VALUE, this.local_ip,
                                           this.local_port);
    this.udp_server_sap.start();
    this.tcp_server_sap = new TcpServerSap("TCP Sap", app_queue, null, false,
                                           Integer.MAX_VALUE, this.local_ip, 
                                           this.local_port);
    this.tcp_server_sap.start();
    if (this.local_secure_port != null) {
      this.tcp_secure_server_sap = new TcpServerSap("Secure TCP Sap", app_queue, null, 
                                             false, Integer.MAX_VALUE, 
                                             this.local_ip, this.local_secure_port.intValue());
      
      ssl_config = SSLManager.getCurrentSSLConfig();
      SSLManager.Config sap_config = null;
      if (ssl_config != null)
        sap_config = ssl_config.getSapSSLConfig(getSecureSapName());    
      // Without an SSL configuration, the secure SAP is created but never started. An event is
      // recorded, and plain TCP and UDP keep working.
      if (sap_config != null) {
        SSLManager.register(this.tcp_secure_server_sap, sap_config);
        this.tcp_secure_server_sap.start();
      }
      else {
        // No SSL configuration exists for this sap.
        AEventRecord event = new HsmServerSapConfigError(
          new AContext[]{new SapContext("Secure TCP Sap"), 
          new ExceptionContext(new XCryptoConfigError(
            "An HSM Load Balancer secure port has been configured for '" + app_name + "', " +
            "but no corresponding SSL Configuration has been set."))
        }, new String[]{app_name});
        EventRecorder.recordEvent(event);      
      }
    }
  }
  
  /**
    * Returns a string containing an identifier for an HSM Load Balancer SAP
    * to be used by the SSLManager. Formed by the '_HSM_LB_' prefix, the
    * application name, a ':' and the HSM type. e.g. _HSM_LB_app_1:atalla
    */
  private String getSecureSapName() {
    return SECURE_SAP_PREFIX + app_name + ":" + hsm_type;
  }
    
  /**
    * Returns a string containing an identifier for an HSM Load Balancer's 
    * client SAP (i.e. towards the remote HSM) to be used by the SSLManager.     
    * Formed by the '_HSM_LB_CLIENT_' prefix, the HSM name, a ':' and the
    * HSM type. e.g. _HSM_LB_CLIENT_BASE1:atalla
    */
  private String getSecureHsmLoadbalancerClientSapName(String hsm_name) {
    return SECURE_HSM_LB_CLIENT_PREFIX + hsm_name + ":" + hsm_type;
  }
    
  /**
    * Returns the state of the Load balancer.
    */
  protected int getAppState() {
    int nr_connections_to_remote = 0;
    boolean fully_utilized = true;

    for (int i=0; i < the_hsms.length; i++) {
      HsmConfiguration hsm = the_hsms[i];

      nr_connections_to_remote += hsm.getNrConnections();
      fully_utilized &= (hsm.getUtilization() >= 100);
    }

    // The state codes are: 2 when no HSM connection is up, 3 when every HSM is at 100% utilization
    // or more, and 4 otherwise. Because fully_utilized starts as true, any HSM with a connection
    // and spare capacity yields 4.
    if (nr_connections_to_remote == 0)
      // No active connections means we are not in a state to perform work.
      return 2;
    else if (fully_utilized)
      return 3;
    else        

      return 4;
  }

  /**
    * Processes the connected event.
    */
  protected void processEndpointConnected(
                          Sap.ConnectEvent event) throws Exception {

    if (!is_open) {
      return;
    }

    // Request from client connected ?
    if (event.sap == udp_server_sap ||
        event.sap == tcp_server_sap ||
        event.sap == tcp_secure_server_sap) {
      this.dict_client_conns.put(
        event.endpoint, new ClientConnection(event.endpoint));
      
      if (trace.isTracing())
        this.traceIf(TraceLevel.CLIENT_SIDE, 
          "Connected to: " + event.endpoint.getRemoteAddress());
    } 
    else {  // No. HSM connected.
      HsmConnection hsm_conn = (HsmConnection) dict_hsm_conns.get(event.endpoint);

      // This endpoint is not mapped to any HSM connection, so it is closed instead of being used.
      if (hsm_conn == null) {
        // The connection initiated at this HSM does not exist anymore.
        String [] params = { app_name };
        AEventRecord event_record = new HsmlbUnknownHsmConnected(params);
        event_record.addContext(new EndpointContext(event.endpoint));
        EventRecorder.recordEvent(event_record);
                  
        event.endpoint.close();
        return;
      }

      sequencer.hsmConnected(hsm_conn, event.endpoint);
    }
  }

  /**
    * When an endpoint disconnects from one of the HSM services, it is closed
    * down and the relevant HSM connection is handed to the sequencer.
    */
  protected void processEndpointDisconnected(
                          Sap.DisconnectEvent event) throws Exception {

    if (!is_open) {
      return;
    }

    if (event.sap == udp_server_sap ||
        event.sap == tcp_server_sap ||
        event.sap == tcp_secure_server_sap) {
      ClientConnection cl_conn = 
        (ClientConnection) dict_client_conns.remove(event.endpoint);
          
      if (cl_conn != null)
        cl_conn.disconnect();
          
      if (trace.isTracing())
        this.traceIf(TraceLevel.CLIENT_SIDE,
                     "Disconnected from: " + event.endpoint.getRemoteAddress());
    }
    else {
      // Clean up the items related to the specific connection.
      event.endpoint.close();

      // Get HSM specific connection details
      this.sequencer.hsmDisconnected(
        (HsmConnection) (this.dict_hsm_conns.remove(event.endpoint)), event.exception);
    }
  }

  /**
    * Processes the data event.
    */
  protected void processEndpointData(Sap.DataEvent event)
    throws Exception {

    if (!is_open) {
      return;
    }

    if (event.sap == udp_server_sap || 
        event.sap == tcp_server_sap || 
        event.sap == tcp_secure_server_sap) {
      this.processRequestFromClient(event);
    }
    else{    
      this.processReplyFromHsm(event);
    }    
  }

  private void processRequestFromClient(Sap.DataEvent event)
          throws Exception {

    IHsmMessage req = msg_factory.newRequest(event.data);

    if(trace.isTracing()) {
      String origin = (event.sap == udp_server_sap) ? "UDP" : "TCP";

      if ((trace_level & TraceLevel.MAXIMUM) != 0)
        this.traceLog(Thread.currentThread().getName() +
                    " -->|\t" + this.hsmSummary());

      Object obj_to_trace = null;
      byte[] binary_data = null;
      String cmd = "??";
      Throwable exception = null;
      try {
        IHsmMessage trace_msg = determineReqStyle(req, TraceLevel.CLIENT_SIDE);
        
        obj_to_trace = trace_msg;        
        binary_data = event.data;
        if (trace_msg instanceof StreamMessage)
          binary_data = ((StreamMessage) trace_msg).getBinaryData();
        
        cmd = trace_msg.getCommand();
      }
      catch (XBelvidor x ) {
        if (obj_to_trace == null) {
          String newline = System.getProperty("line.separator");
          obj_to_trace = "The message could not be unpacked for tracing purposes but will be" +
            newline + "forwarded to the HSM. Please check subsequent trace file entries to" + newline + 
            "ascertain whether the message was successfully forwarded to the" + newline +
            "HSM. Information about the cause of the failure is contained in" + newline +
            "the exception stack trace below. The most common cause of this" + newline +
            "failure is when the length of the ZMK (KEK) in the current" + newline +
            "cryptographic operation does not correspond to the value of the" + newline+
            "\"zmk_length\" HSM property in the Hardware Security Module console.";
        }
        exception = x;
      }

      traceIf(TraceLevel.CLIENT_SIDE,
              "[" + cmd + "] Rx Request via " + origin + " from: " +
              event.endpoint.getRemoteAddress(),
              obj_to_trace, binary_data, exception);
    }

    ClientConnection client_conn = (ClientConnection)
      this.dict_client_conns.get(event.endpoint);

    // A client that sent data before its connect event was processed is registered here, so it
    // always has a ClientConnection.
    if (client_conn == null) {
      client_conn = new ClientConnection(event.endpoint);
      this.dict_client_conns.put(event.endpoint, client_conn);
    }

    this.sequencer.routeRequest(req, client_conn);
  }

  private IHsmMessage determineReqStyle(IHsmMessage req, int side) 
    throws XBelvidor {
    IHsmMessage trace_msg = req;
    final int DETAILED = side | TraceLevel.DETAILED_MSG;
    
    // Detailed form is used only when both the side bit and DETAILED_MSG are set in trace_level.
    if((this.trace_level & DETAILED) == DETAILED)
      trace_msg = msg_factory.newDetailedRequest(req.toMsg());
    
    return trace_msg;
  }
  
  private IHsmMessage determineRspStyle(IHsmMessage rsp, int side)
    throws XBelvidor {
    IHsmMessage trace_msg = rsp;
    final int DETAILED = side | TraceLevel.DETAILED_MSG;
    
    if((this.trace_level & DETAILED) == DETAILED)
      trace_msg = msg_factory.newDetailedResponse(rsp.toMsg());
    
    return trace_msg;
  }
  
  private void processReplyFromHsm(Sap.DataEvent event)
    throws Exception {

    boolean is_unique_context_token_present = true;

    SentRequest sent_req = null;

    IHsmMessage rsp = msg_factory.newResponse(event.data);
    String msg_id = msg_factory.getKey(rsp);

    // Without a message key, the response is matched by endpoint id. This only pairs correctly
    // when a connection has at most one request outstanding, which is why sendToHsm uses the same
    // fallback.
    if (msg_id == null) {
      // A token uniquely identifying this request could not be found. As a result, the
      // endpoint id will be used instead :(.
      // This may cause the wrong message to be matched with the correct response.
      is_unique_context_token_present = false;
      msg_id = Integer.toString(event.endpoint.getId());
    }

    // First determine if the response is a multi-part response.
    if (msg_factory.isMultiPartResponse(rsp)) {
      // Put back the timed hashtable element again until all the responses have been
      // received.
      sent_req = (SentRequest) this.outstanding_req.remove(msg_id);
      this.outstanding_req.put(msg_id, sent_req, this.long_timeout_period);
    }
    else {
      sent_req = (SentRequest) this.outstanding_req.remove(msg_id);
    }

    if(this.trace.isTracing()) {
      if ((this.trace_level & TraceLevel.MAXIMUM) != 0)
        this.traceLog(Thread.currentThread().getName() +
                    " \t|<--" + this.hsmSummary() + " (key=" + msg_id + ")");

      Object obj_to_trace = null;
      byte[] binary_data = null;
      String cmd = "??";
      Throwable exception = null;
      try {
        IHsmMessage trace_msg =determineRspStyle(rsp, TraceLevel.HSM_SIDE);
        
        obj_to_trace = trace_msg;        
        binary_data = event.data;
        if (trace_msg instanceof StreamMessage)
          binary_data = ((StreamMessage) trace_msg).getBinaryData();
        
        cmd = trace_msg.getCommand();
      }
      catch (Throwable x) {
        if (obj_to_trace == null)
          obj_to_trace = "<Could not unpack message>";
                  
        exception = x;
      }

      traceIf(TraceLevel.HSM_SIDE,
              "[" + cmd + "] Rx Response from: " + event.sap.getDescription() +
              " at " + event.endpoint.getRemoteAddress(), 
              obj_to_trace, binary_data, exception);

      if (!is_unique_context_token_present)
        traceIf(TraceLevel.CLIENT_SIDE,
                "A token uniquely identifying the response from " +
                event.sap.getDescription() + " at " +
                event.endpoint.getRemoteAddress() + " " + "can not be found. As a result, " +
                "the endpoint id will " + "be used. ");
    }

    sequencer.routeResponse(rsp, sent_req);
  }

  /**
    * Records an event when the set-up command of an HSM configured for
    * initialization failed.
    */
  private void logInitializationFailure(
          HsmConfiguration hsm_config, boolean initialization_succeeded) {
    // The event is recorded only for an HSM with status 1, meaning one that required setup, and
    // only when its setup reply was not successful.
    if (hsm_config != null &&
        hsm_config.getStatus() == 1 &&
        !initialization_succeeded) {
      String setup_cmd = new String(hsm_config.getSetupCmd());

      HsmInitializationFailure failure = new HsmInitializationFailure();
      failure.setDetail(0, hsm_config.getSapName());
      failure.setDetail(1, Convert.fromBinToHex(setup_cmd));
      failure.setDetail(2, setup_cmd);
      EventRecorder.recordEvent(failure);
    }
  }
  
  /**
    * Processes a timeout on a call-back timer: either polls idle HSMs or
    * reactivates the timed out HSM connection.
    */
  @Override
  public void processTimeout(Object user_ref) {

    if (!is_open)
      return;

    // String references come from the poll timer. HsmConnection references come from
    // per-connection reconnect timers.
    if(user_ref instanceof String) {  // Processing poll timer
      String timer_name = (String) user_ref;
      if (POLL_TIMER.equals(timer_name)) {
        this.sequencer.pollIdleHsms();
        // Start another timer
        this.startPollTimer();
      }
    }
    else if (user_ref instanceof HsmConnection) {
      HsmConnection hsm_conn = (HsmConnection) user_ref;
      hsm_conn.activateConnection(this.dict_saps, this.dict_hsm_conns);
    }

    return;
  }

  /**
    * Processes an expired entry from the timed hashtable. This may either be
    * a request sent to the HSM that has timed out or a suspended request that
    * has exceeded its service time period.
    */
  protected void processExpiredRequest(TimedHashtable.Element element)
    throws XBelvidor {

    if (!is_open)
      return;

    this.sequencer.processExpiredRequest(element);
  }

  protected String resync() {
    return "OK";
  }

  /**
    * Closes stops this load balancer from processing any more data
    * and closes all listening saps.
    */
  protected synchronized void close() {

    // The listening SAPs are closed first so that no new requests arrive while the maps are being
    // cleared. is_open is reset afterwards, which makes late events be ignored.
    this.tcp_server_sap.close();
    this.udp_server_sap.close();
    
    if (this.tcp_secure_server_sap != null)
      this.tcp_secure_server_sap.close();
    
    this.stopPollTimer();

    Enumeration e = this.dict_saps.elements();
    while (e.hasMoreElements()) {
      SapAndFactoryPair pair = (SapAndFactoryPair) e.nextElement();
      if (pair != null && pair.sap != null)
        pair.sap.close();
    }

    this.dict_saps.clear();
    this.dict_hsm_conns.clear();
    this.dict_client_conns.clear();
    
    if (this.suspend_queue != null)
      this.suspend_queue.clear();
    if (this.outstanding_req != null)
      this.outstanding_req.clear();

    this.is_open = false;

    this.the_hsms = NO_HSMS;
  }

  /**
    * Loads information about the HSM Load Balancer through the
    * crypto_services_get procedure.
    */
  private void retrieveAppConfiguration() throws SQLException, XBelvidor {

    Connection conn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;

    try {
      conn = JdbcManager.getDefaultConnection();
      stmt = conn.prepareCall("{call crypto_services_get (?)}");
      stmt.setString(1, this.app_name);

      rs = stmt.executeQuery();

      if (rs.next() == false) {
        throw new XCryptoConfigError("'" + this.app_name + 
          "' is not configured as an HSM Load Balancer.");
      } else {
        this.hsm_type                = rs.getString(1);
        this.local_ip                = rs.getString(2);
        String ip_port               = rs.getString(3);
        String params                = rs.getString(4);
        this.hsm_group               = rs.getString(5);
        this.service_timeout_period  = rs.getInt(6);
        this.max_suspend_queue_size  = rs.getInt(7);
        this.short_timeout_period    = rs.getInt(8);
        this.long_timeout_period     = rs.getInt(9);
        this.manual_timeout_period   = rs.getInt(10);
        // The configured value is in seconds and is multiplied by the 1000 ms scan interval. For
        // example, a value of 30 gives 30000 ms.
        this.poll_period             = rs.getInt(11) * POLL_SCAN_INTERVAL; // Configured as seconds
        this.crypto_factory_identifier = rs.getString(12);
        this.is_active               = (rs.getInt(13) != 0);
        
        // Secure port (null if it doesn't exist)
        if (rs.getString(14) !=null)
          this.local_secure_port = rs.getInt(14);

        // Apply default values where needed.
        if (this.service_timeout_period == 0)
          this.service_timeout_period = 2000;
        if (this.max_suspend_queue_size == 0)
          this.max_suspend_queue_size = 1000;
        if (this.short_timeout_period == 0)
          this.short_timeout_period = 2000;
        if (this.long_timeout_period == 0)
          this.long_timeout_period = 5000;
        if (this.manual_timeout_period == 0)
          this.manual_timeout_period = 120000;
        if (this.max_req_timeouts_per_connection == 0)
          this.max_req_timeouts_per_connection = 3;

        this.local_port = Integer.parseInt(ip_port);

        int level = TraceLevel.NONE;
        if (params != null) {
          String[] param = Convert.splitParams(params);
          // Only the first parameter is read as the trace level. Integer.decode accepts decimal,
          // 0x-prefixed hex and leading-0 octal, and any bits outside TraceLevel.ANY are masked
          // off.
          level = Integer.decode(param[0]).intValue() & TraceLevel.ANY;
        }
        setTraceLevel(level);

        // A second row for the same name is a configuration error, so startup fails instead of
        // using whichever row came first.
        if (rs.next()) {
          throw new XCryptoConfigError("'" + this.app_name +
                                       "' is not a unique HSM Load Balancer.");
        }

        JdbcManager.commit(conn, stmt, rs);
      }
    }
    finally {
      JdbcManager.cleanup(conn, stmt, rs);
    }
  }

  protected int traceLevel() {
    return this.trace_level;
  }

  protected void setTraceLevel(int level) {
    // RAW_ONLY suppresses the decoded message, so detailed messages would never be shown.
    // DETAILED_MSG is cleared so the detailed form is not built for nothing.
    if ((level & TraceLevel.RAW_ONLY) == TraceLevel.RAW_ONLY) {
      level = level & ~TraceLevel.DETAILED_MSG;
    }

    this.trace_level = level;
  }

  /**
    * Initializes the connections to the HSMs that this Load balancer is
    * configured for.
    */
  private void initHsmConnections() {
    // Create socket for every HSM configured
    if (this.dict_saps.isEmpty())
      this.createSapsForHsms(the_hsms);

    this.createHsmConnections(the_hsms);
  }

  /**
    * Loads information about HSMs through the crypto_services_hsms_get
    * procedure. The load balancer will then use this information to decide
    * to which HSM a request will be sent to given the current topology.
    */
  private HsmConfiguration [] retrieveHsmConfigurations(SSLManager.SSLConfig ssl_config) 
    throws Exception {

    Vector<HsmConfiguration> configs = new Vector<HsmConfiguration>();
    Connection cn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    boolean this_is_an_atalla =
      (crypto_factory_identifier.indexOf(HsmType.ATALLA.toString()) >= 0);

    try {
      cn = JdbcManager.getDefaultConnection();
      stmt = cn.prepareCall("{call crypto_services_hsms_get (?, ?)}");
      stmt.setString(1, hsm_type);
      stmt.setString(2, hsm_group);
      rs = stmt.executeQuery();

      HsmConfiguration hsm_config;
      while (rs.next()) {
        String hsm_name         = rs.getString(1);
        int priority             = rs.getInt(2);
        int protocol             = rs.getInt(3);
        String local_address     = rs.getString(4);
        String local_setup_data  = rs.getString(5);
        String remote_address    = rs.getString(6);
        String remote_setup_data = rs.getString(7);
        int max_nr_conn          = rs.getInt(8);
        int max_in_flight        = rs.getInt(9);
        String setup_cmd         = rs.getString(10);

        // Atalla HSMs on protocol 0 are handled by the Atalla SAP factory.
        if (this_is_an_atalla && protocol == 0) {
          // Set protocol to non-zero value and adjust local_setup_data variable
          protocol = 100;
          local_setup_data = "belvidor.realtime.apps.hsm.AtallaSapFactory,";
        }

        hsm_config =
          new HsmConfiguration(
            hsm_name, priority, protocol, local_address, local_setup_data,
            remote_address, remote_setup_data, max_nr_conn,
            max_in_flight, setup_cmd);
        
        // Only protocol 0 HSMs can carry an SSL configuration. It is looked up by the client name
        // built from the HSM name and the HSM type.
        if (0 == protocol) {
          SSLManager.Config hsm_ssl_config = ssl_config.getSapSSLConfig(
            getSecureHsmLoadbalancerClientSapName(hsm_name));
          if (hsm_ssl_config != null)
            hsm_config.setSslConfig(hsm_ssl_config);    
        }
        configs.addElement(hsm_config);
      }

      // Startup fails when the type and group match no HSM, because the load balancer would have
      // nowhere to route requests.
      if (configs.size() == 0)
        throw new XNoHsmConfigured(app_name, this.hsm_type, this.hsm_group);
      JdbcManager.commit(cn, stmt, rs);
    }
    finally {
      JdbcManager.cleanup(cn, stmt, rs);
    }

    HsmConfiguration[] hsms = new HsmConfiguration[configs.size()];
    for (int i=0; i<hsms.length; i++)
      hsms[i] = configs.elementAt(i);

    return hsms;
  }

  /**
    * Loads an instance of the factory class identified by the the category
    * and crypto factory identifier.
    */
  private ACryptoFactory getNewCryptoFactory(String name) 
    throws XBelvidor, SQLException {
    if (name == null)
      throw new XInputParameterError("getNewCryptoFactory", "name", name);

    ACustomClassSource class_source = 
      CustomClassSourceFactory.getCustomClassSource(this.CUSTOM_CLASS_CATEGORY);

    CustomClass cc = class_source.getCustomClassByUniqueName(name);
    // Load its instance.
    Class factory_class = cc.getClassDefinition();

    new CustomClassParameters(cc.getParameters());

    cc.getAssociatedName();

    // Create an instance of the class.
    ACryptoFactory factory = null;

    try {
      factory = (ACryptoFactory) factory_class.newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new XSoftwareFailure(e);
    }

    return factory;
  }

  private synchronized void createSapsForHsms(HsmConfiguration[] new_hsms_config) {
    // Create sockets for all connections.
    for (int i=0; i < new_hsms_config.length; i++) {
      HsmConfiguration hsm_config = new_hsms_config[i];

      try {
        // A SAP that fails to be created is reported and skipped, so the other HSMs can still be
        // used. Its HSM then has no entry in dict_saps.
        SapAndFactoryPair pair = createNewSapInstance(hsm_config);
        dict_saps.put (hsm_config.getSapName(), pair);
      }
      catch (Throwable e) {
        AEventRecord event = new NodeErrorCreatingSap();
        event.addContext(new SapContext(hsm_config.getSapName()));
        event.addContext(new ExceptionContext(e));
        EventRecorder.recordEvent(event);
      }
    }
   
    // Initiate the socket properly
    for (int i=0; i < new_hsms_config.length; i++) {
      SapAndFactoryPair pair = 
        (SapAndFactoryPair) this.dict_saps.get(new_hsms_config[i].getSapName());             
      
      if (pair != null)
        pair.sap.start();
    }
  }
   
  private SapAndFactoryPair createNewSapInstance(NodeSapConfiguration sap_config)
    throws Exception {
    ASapFactory factory = ASapFactory.getNodeSapFactory(sap_config);
    Sap sap = factory.createClientSap(sap_config, this.app_queue, this);

    if (sap == null) 
      throw new XSapNotConfigured(sap_config.getSapName());

    // Protocol 25 gets the asynchronous RG7000 filter. Protocol 6 on a Racal HSM gets the
    // Belvidor header stream filter.
    if (sap_config.getProtocol() == 25)
      sap.insertProtocolLevelFilter(EndpointFilterRG7000Async.class);
    
    if (sap_config.getProtocol() == 6 &&
        HsmType.RACAL.equals(HsmType.getFromValue(this.hsm_type)))
      sap.insertProtocolLevelFilter(EndpointFilterHeaderStreamBelvidor.class);
    
    // For SSL on protocol 0...
    if (0 == sap_config.getProtocol()) {
      SSLManager.Config ssl_config = sap_config.getSSLConfig();
      if (ssl_config != null)
        SSLManager.register(sap, ssl_config);
    }

    return new SapAndFactoryPair(sap, factory);
  }

  private synchronized void createHsmConnections(HsmConfiguration [] hsm_config) {

    for (int i=0; i<hsm_config.length; i++) {
      // Only the first connection slot of each HSM is activated here. Already connected or
      // connecting slots are left alone, so calling this again is harmless.
      HsmConnection hsm_conn = hsm_config[i].connections[0];

      if (!hsm_conn.isConnectedOrBusyConnecting())
        hsm_conn.activateConnection(this.dict_saps, this.dict_hsm_conns);
    }
  }

  private void startPollTimer() {
    // Any timer that is still running is stopped first, so at most one poll timer is ever active.
    this.stopPollTimer();

    // No timer is created when poll_period is 0, so polling is disabled. processTimeout restarts
    // the timer each time it fires, which makes this a repeating scan.
    if (this.poll_period > 0)
      this.poll_timer = new Timer(this.app_queue, POLL_SCAN_INTERVAL, 
        new TimerRef(this, POLL_TIMER, POLL_TIMER));
  }

  private void stopPollTimer() {
    if (this.poll_timer != null) {
      this.poll_timer.stop();
      this.poll_timer = null;
    }
  }

  private void sendToClient(IEndpoint ep, IHsmMessage reply, 
                            IHsmMessage orig_req) throws XBelvidor {

    if (ep == null)
      return;

    byte[] data = this.msg_factory.getResponseData(reply, orig_req);

    if (this.trace.isTracing()) {
      if ((this.trace_level & TraceLevel.MAXIMUM) != 0)
        this.traceLog(Thread.currentThread().getName() +
                      " <--|  " + this.hsmSummary());

      Object obj_to_trace = null;
      byte[] binary_data = null;
      String cmd = "??";
      Throwable exception = null;
      try {
        IHsmMessage trace_msg = determineRspStyle(reply, TraceLevel.CLIENT_SIDE);
        
        obj_to_trace = trace_msg;        
        binary_data = data;
        if (trace_msg instanceof StreamMessage)
          binary_data = ((StreamMessage) trace_msg).getBinaryData();

        cmd = trace_msg.getCommand();
      }
      catch (Throwable x) {
        if (obj_to_trace == null)
          obj_to_trace = "<Could not unpack message>";
                  
        exception = x;
      }

      this.traceIf(TraceLevel.CLIENT_SIDE,
                   "[" + cmd + "] Tx Response to: " + ep.getRemoteAddress(), 
                   obj_to_trace, binary_data, exception);
    }

    ep.send(data);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer val =
      new StringBuffer("LoadBalancer for " + this.hsm_type + ", " + this.hsm_group +
                       "\nSuspended msgs = " + this.suspend_queue.size() +
                       " of " + max_suspend_queue_size + "\nAwaiting response = " +
                       this.outstanding_req.size() + "\nHSMs: " + this.the_hsms.length);

    HsmConfiguration[] hsms = the_hsms;
    for (int i=0; i<hsms.length; i++) {
      val.append("\n");
      val.append(hsms[i].toString());
    }

    return val.toString();
  }

  private String hsmSummary() {
    StringBuffer summary = new StringBuffer();

    HsmConfiguration[] hsms = the_hsms;
    for (int i=0; i<hsms.length; i++) {
      summary.append(" ");
      summary.append(hsms[i].getSapName());
      summary.append(":");
      summary.append(hsms[i].getNrMessagesInFlight());
    }

    return summary.toString();
  }

  public void traceIf(int mask, String str, Object obj,
                      byte[] raw, Throwable x) {
    if ((this.trace_level & mask) != TraceLevel.NONE)
      this.traceLog(str, obj, raw, x);
  }

  public void traceIf(int mask, String str, Object obj, byte[] raw) {
    if ((this.trace_level & mask) != TraceLevel.NONE)
      this.traceLog(str, obj, raw);
  }

  public void traceIf(int mask, String str, byte[] raw) {
    if ((this.trace_level & mask) != TraceLevel.NONE)
      this.traceLog(str, null, raw);
  }

  public void traceIf(int mask, String str) {
    if ((this.trace_level & mask) != TraceLevel.NONE)
      this.traceLog(str);
  }

  public void traceLog(String str, Object obj, byte[] raw, Throwable x) {
    // With RAW_ONLY set, only the raw bytes are logged and the decoded object is dropped.
    if ((this.trace_level & TraceLevel.RAW_ONLY) != TraceLevel.NONE)
      obj = null;

    if ((this.trace_level & TraceLevel.STDOUT) != TraceLevel.NONE) {
      System.out.println(new DateTime().get("mm:ss.SSS") + " " + str);
      if (raw != null)
        System.out.println(Convert.fromDataToStringHexDump(raw, ""));
    }

    try {
      if (this.trace != null)
        if (obj != null)
          this.trace.log(null, str, obj, raw, null, x);
        else
          this.trace.log(null, str, raw, null, null, x);
    }
    catch (Throwable e) {
      // Tracing failures are recorded as events and never propagate into message processing.
      EventRecorder.recordEvent(e);  // Log cause of throwable and continue normal operation.
    }
  }

  public void traceLog(String str, Object obj, byte[] raw) {
    traceLog(str, obj, raw, null);
  }

  public void traceLog(String str) {

    if ((this.trace_level & TraceLevel.STDOUT) != TraceLevel.NONE)
      System.out.println(new DateTime().get("mm:ss.SSS") + " " + str);

    try {
      if (this.trace != null)
        this.trace.log(str);
    }
    catch (Throwable e) {
      EventRecorder.recordEvent(e);  // Log cause of throwable and continue normal operation.
    }
  }

  class Sequencer {

    private long last_enqueued_id = 0;

    /**
     * Both timed tables post their expiries to app_queue. They must exist before any request is
     * routed, which is why the Sequencer is created during startProcessing.
     */
    Sequencer() {

      outstanding_req = new TimedHashtable(app_queue, short_timeout_period);

      suspend_queue = new TimedHashtable(app_queue, service_timeout_period);
    }

    /**
     * First confirms that this connection is still in existence and then
     * perform the initialization and / or subsequent operational tasks.
     */
    void hsmConnected(HsmConnection hsm_conn, IEndpoint ep)
      throws XBelvidor {

      try {
        hsms_mutex.getSharedLock();

        // setConnected returns true only on the transition into the connected state. Repeated
        // connect events for the same connection therefore record nothing and do not resend setup.
        if (hsm_conn.setConnected(ep)) {
          AEventRecord event = new HsmlbNodeConnected();
          event.addContext(new EndpointContext(ep));
          event.addContext(new SapContext(hsm_conn.getSapName()));
          EventRecorder.recordEvent(event);

          String hsm_name = hsm_conn.getSapName() + " at " + ep.getRemoteAddress();

          traceIf(TraceLevel.ANY, "Connected to " + hsm_name);

          // Check if setup is required and start the setup if necessary.
          if (hsm_conn.owner.getStatus() == 1) {
            byte[] setup_cmd = hsm_conn.owner.getSetupCmd();

            try {
              // Send the setup message.
              IHsmMessage setup_msg = msg_factory.newRequest(setup_cmd);
              sequencer.sendToHsm(hsm_conn, setup_msg, null);
              traceIf(TraceLevel.ANY, hsm_name + " has been initialized.");
            }
            catch (XBelvidor x) {
              traceIf(TraceLevel.ANY, hsm_name + " has failed the initialization.");

              HsmlbSetupCmdFailure failed = new HsmlbSetupCmdFailure();

              String message =  "The set-up command for " + hsm_conn.getSapName() + " is 0x" +
                Convert.toStringHex(setup_cmd) + ".";

              failed.setData(message.getBytes());
              failed.addContext(new ExceptionContext(x));
              EventRecorder.recordEvent(failed);

              // The setup failure is recorded here and then rethrown. The shared lock is still
              // released by the finally block.
              throw new XSetupCommandFailure(x, setup_cmd);
            }
          }
        }

        // A newly connected HSM may be able to take work, so any requests that were suspended
        // while no HSM was available are started now.
        this.serviceSuspendQueue();
      }
      finally {
        hsms_mutex.releaseSharedLock();
      }
    }

    /** 
      * If the hsm was connected, start reconnecting it immediately. If it was in the 
      * middle of reconnecting, try again.
      */
    void hsmDisconnected(HsmConnection hsm_conn, Throwable exception) {
      boolean recorded_event = false;

      if (hsm_conn == null) {
        AEventRecord event = new HsmlbUnknownHsmDisconnected();
        if (exception != null)
          event.addContext(new ExceptionContext(exception));
        EventRecorder.recordEvent(event);
        recorded_event = true;
      }
      else {
        String hsm_name = hsm_conn.getSapName() + " at " + hsm_conn.getRemoteAddress();
        try {
          hsms_mutex.getSharedLock();

          boolean was_connected = hsm_conn.isConnected();

          if (hsm_conn.setDisconnected(exception)) {

            // A connection that was up is reconnected at once. One that fails again while
            // reconnecting waits for the reconnect timer, which avoids a tight reconnect loop.
            if (was_connected) {
              AEventRecord event = new HsmlbNodeDisconnected();
              event.addContext(new HsmContext(hsm_name));

              if (exception != null)
                event.addContext(new ExceptionContext(exception));

              EventRecorder.recordEvent(event);
              recorded_event = true;

              traceIf(TraceLevel.ANY, "Disconnected from " + hsm_name);

              hsm_conn.activateConnection(dict_saps, dict_hsm_conns);
            }
            else {
              hsm_conn.startReconnectTimer(app_queue, LoadManager.this);
            }
          }
        }
        finally {
          hsms_mutex.releaseSharedLock();
        }
      }

      // If no disconnect event was recorded for this case, the exception is still logged. It is
      // wrapped as an XCryptoCommsFailure so that all HSM link failures appear under one type.
      if (!recorded_event && exception != null) {
        Throwable exception_to_be_logged = exception;
        if (!(exception instanceof XCryptoCommsFailure))
          exception_to_be_logged =
            new XCryptoCommsFailure(Convert.toStackBackTrace(exception));

        EventRecorder.recordEvent(exception_to_be_logged);
      }
    }

    synchronized String newEnqueueId() {
      // The counter is incremented while synchronized, so each suspended request gets a distinct
      // key such as LBQ1, LBQ2 and so on. The order of these keys matches the order of arrival.
      return LBQ_prefix + (++last_enqueued_id);
    }

    /**
      * Scan the list of HSMs and send poll requests to idle servers.
      */
    void pollIdleHsms() {

      HsmConfiguration hsm;
      HsmConfiguration[] hsms = the_hsms;
      for (int i=0; i<hsms.length; i++) {
        hsm = hsms[i];
  
        //Check if the connection is available.
        long cutoff_time = System.currentTimeMillis() - poll_period;
        // Only HSMs with status 0 that have been idle for longer than poll_period are polled. For
        // example, with poll_period 30000 ms, an HSM last used 31 s ago is polled.
        if (hsm.getStatus() == 0 &&
            hsm.getLastUsed() < cutoff_time) {

          // It is time to send a message to the server
          HsmConnection hsm_conn;
          try {
            // Reserving a slot changes the connection state, so it takes the exclusive lock. The
            // send happens after the lock is released.
            hsms_mutex.getExclusiveLock();
            hsm_conn = hsm.reserveConnectionSlot(
                                dict_saps, dict_hsm_conns);
          } finally {
            hsms_mutex.releaseExclusiveLock();
          }

          if (hsm_conn != null) {
            try {
              sequencer.sendToHsm(hsm_conn, msg_factory.newPollRequest(), null);
            }
            catch (XBelvidor x) {
              AEventRecord event = new HsmlbPollCmdFailure();
              event.addContext(new ExceptionContext(x));
              EventRecorder.recordEvent(event);
            }
          }
        }
      }
    }

    void processExpiredRequest(TimedHashtable.Element element)
      throws XBelvidor {

      String key = (String) element.key;
      
      // Keys starting with LBQ were created by newEnqueueId for suspended requests. Any other key
      // belongs to a request that was sent to an HSM.
      if (key.startsWith(LBQ_prefix)) {
        // This was a request suspended because there were no available HSMs.
        SuspendedRequest susp_req = (SuspendedRequest) element.value;

        if (trace.isTracing()) {
          if ((trace_level & TraceLevel.MAXIMUM) != 0)
            traceLog(Thread.currentThread().getName() + "\t @#\t" + hsmSummary());
          traceIf(TraceLevel.CLIENT_SIDE, "Suspended request " + key + " timed out.");
        }

        // A suspended request that has waited longer than service_timeout_period is answered with
        // a capacity error. It never reaches an HSM.
        sendToClient(susp_req.received_from.getEndpoint(),
                     msg_factory.newCapacityErrorResponse(susp_req.request), 
                     susp_req.request);
      }
      else {
        // This is a request that was sent to a Device but timed-out and needs to be
        // processed accordingly.    

        SentRequest sent_req  = (SentRequest) element.value;

        if (trace.isTracing()) {
            if ((trace_level & TraceLevel.MAXIMUM) != 0)
              traceLog(Thread.currentThread().getName() + " \t|@  " + hsmSummary() +
                       " " + element.key);
            traceIf(TraceLevel.HSM_SIDE, "Request to " + sent_req.sent_to.getRemoteAddress() +
                    " timed out.");
        }
        
        try {
          hsms_mutex.getSharedLock();
          // The slot must be freed before the connection may be dropped further down, so the count
          // of messages in flight stays balanced.
          sent_req.sent_to.tickOffResponse(false);
        }
        finally {
          hsms_mutex.releaseSharedLock();
        }
        // A poll that times out drops the connection right away and returns early. It does not
        // count toward the consecutive-timeout limit and does not service the suspend queue.
        if (sent_req.received_from == null) {
        // Polling request timed out
           hsmDisconnected(sent_req.sent_to, new XCryptoCommsFailure(
                "Poll request sent to " + sent_req.sent_to.getRemoteAddress() + " timed out"));
           return;
        }
        else if (sent_req.received_from.isConnected()) {
          // Send a default reply back to the client stating that the connection timed
          // out.
          sendToClient(sent_req.received_from.getEndpoint(),
                       msg_factory.newTimeoutResponse(sent_req.request),
                       sent_req.request);
        }

        sent_req.sent_to.processRequestTimeout();

        // After max_req_timeouts_per_connection consecutive timeouts (3 by default), the
        // connection is treated as dead and torn down through the same path as a real disconnect.
        if (sent_req.sent_to.getConsecutiveRequestTimeouts() >=
            max_req_timeouts_per_connection) {
          
          String detail =  sent_req.sent_to.getConsecutiveRequestTimeouts() +
            " consecutive request timeouts on connection ";
          if (sent_req.sent_to.endpoint != null)
            detail += sent_req.sent_to.endpoint.getRemoteAddress();
          else
            detail += "[unknown]";
          
          detail += ".  Connection will be dropped.";
          // Drop this connection
          hsmDisconnected(sent_req.sent_to, new XCryptoCommsFailure(detail));
        } 

        // Send the next suspended request from the same client (or any other
        // client) to the HSM.
        serviceSuspendQueue();
      }
    }

    private HsmConnection reserveMsgSlot() {
      // Find the next candidate HSM for this message to be sent to. Use the current
      // load, priority and time of last send as indicators.
      int                 min_utilization    = 100;
      int                 highest_priority   = -1;
      long                last_used          = Long.MAX_VALUE;
      HsmConfiguration selected_hsm       = null;
      HsmConfiguration[] hsms             = the_hsms;
      
      String now = ""; 
      String thread_name = "";

      for (int i=0; i < hsms.length; i++) {
        
        HsmConfiguration hsm = hsms[i];
        
        // Only HSMs with status 0 take client traffic. Status 1 marks an HSM that is still waiting
        // for its setup command to be answered.
        if (hsm.getStatus() != 0)      
          continue;

        int   hsm_utilization  = hsm.getUtilization();
        int   hsm_priority     = hsm.getPriority();

        // A higher priority always wins over lower ones, as long as that HSM is not at 100%
        // utilization. Within the same priority, the lowest utilization wins, and on a tie the HSM
        // used least recently wins. For example, priorities 5 and 5 at 40% and 40%, last used at
        // 1000 and 900, select the one last used at 900.
        if (hsm_priority > highest_priority) {      
          if (hsm_utilization != 100) {
            highest_priority   = hsm_priority;
            last_used          = hsm.getLastUsed();
            selected_hsm       = hsm;
            min_utilization    = hsm_utilization;
          }
        }
        else if (hsm_priority == highest_priority &&
                 (hsm_utilization < min_utilization ||
                  (hsm_utilization == min_utilization &&
                   hsm.getLastUsed() < last_used))) {
          
          last_used          = hsm.getLastUsed();
          selected_hsm       = hsm;
          min_utilization    = hsm_utilization;
        }
      }

      if (selected_hsm == null)
        return null;

      // If this call returned success the reference count on the HSM connection was
      // increased. It will be decreased after the response processing has completed  
      return selected_hsm.reserveConnectionSlot(
                                    dict_saps, dict_hsm_conns);
    }

    /**
     * Perform routing of a request to the correct server.
     */
    void routeRequest(IHsmMessage req,
                      ClientConnection client_conn) 
            throws XBelvidor {

      boolean release_lock = false;

      try {
        hsms_mutex.getExclusiveLock();
        release_lock = true;

        HsmConnection hsm_conn = null;
        // Requests go straight to an HSM only when nothing is suspended. This keeps the order
        // first-in, first-out: a new request never overtakes one that is already waiting.
        if (suspend_queue.isEmpty()) {
          hsm_conn = reserveMsgSlot();
        }

        if (hsm_conn != null) {
          // No requests are waiting and an HSM is available immediately.
          hsms_mutex.releaseExclusiveLock();
          release_lock = false;

          sendToHsm(hsm_conn, req, client_conn);
        }
        else if (suspend_queue.size() < max_suspend_queue_size) {
          String key = newEnqueueId();
          suspend_queue.put(key, new SuspendedRequest(req, client_conn));

          if (trace.isTracing()) {
            if ((trace_level & TraceLevel.MAXIMUM) != 0)
              traceLog(Thread.currentThread().getName() + "   >#   " + key +
                       hsmSummary());
          }

          hsms_mutex.releaseExclusiveLock();
          release_lock = false;

          traceIf(TraceLevel.CLIENT_SIDE,
                  "Request suspended (key = " + key + ")");
        }
        else {
          hsms_mutex.releaseExclusiveLock();
          release_lock = false;

          sendToClient(client_conn.getEndpoint(), 
                       msg_factory.newCapacityErrorResponse(req), req);
          long now = System.currentTimeMillis();
          // The capacity event is recorded at most once per quiet 3-minute window (3 * 60 * 1000 =
          // 180000 ms). The timestamp is refreshed on every capacity error, so a steady overload
          // records only the first event.
          if (time_of_last_capacity_error < now - 3 * 60 * 1000) {
            AEventRecord event = new HsmlbCapacityError(new String[]{app_name});
            EventRecorder.recordEvent(event);
          }
          time_of_last_capacity_error = System.currentTimeMillis();
        }
      }
      finally {
        if (release_lock)
          hsms_mutex.releaseExclusiveLock();
      }
    }

    /**
      * Routes a response to the correct client.
      * If the SentRequest object was returned from the timed-hashtable, it
      * indicates that its contents was removed from the timed-hashtable. In
      * the case that we received a reply but the SentRequest object was not
      * returned this could indicate that the request has already been timed 
      * out from the timed hashtable.
      */
    void routeResponse(IHsmMessage rsp, SentRequest sent_req)
      throws XBelvidor {
      XBelvidor send_to_client_exception = null;

      // The response is sent to the client before the HSM slot is freed. If the send fails, the
      // exception is held back and rethrown only after the slot has been released, so the
      // connection's count of messages in flight never leaks.
      try {
        // First send the response to the client before processing the next request.
        if (sent_req != null &&
            sent_req.received_from != null &&
            sent_req.received_from.isConnected())
          sendToClient(sent_req.received_from.getEndpoint(), rsp, sent_req.request);
      }
      catch (XBelvidor e) {
        send_to_client_exception = e;
      }

      // A multi-part response puts its SentRequest back into outstanding_req, so if it is still
      // there, more parts are expected. The slot is ticked off and the suspend queue serviced only
      // when the final part arrives.
      boolean is_multipart_rsp = (sent_req != null) && 
        outstanding_req.contains(sent_req);

      if (!is_multipart_rsp) {
        try {
          hsms_mutex.getSharedLock();

          // SentRequest is null when the request already expired from outstanding_req. In that
          // case its slot was already ticked off in processExpiredRequest, so it must not be
          // ticked off again here.
          if (sent_req != null) {
            // received_from is null only for requests the load balancer creates itself, namely the
            // setup command and the poll. Those have no client and are judged by whether the HSM's
            // reply shows success.
            if (sent_req.received_from != null) {
              // Only send the next request to the HSM after sending the response to the client.
              sent_req.sent_to.tickOffResponse(true);
            }
            else if (sent_req.sent_to.owner.getStatus() == 1) {
              boolean is_setup_successful =  msg_factory.isSuccessfulSetupResponse(rsp);
              sent_req.sent_to.tickOffResponse(is_setup_successful);

              // Record an event if the setup command failed.
              logInitializationFailure(sent_req.sent_to.getOwner(), is_setup_successful);
            }
            else {
              sent_req.sent_to.tickOffResponse(msg_factory.isSuccessfulPollResponse(rsp));
            }

            // Send the next suspended request from the same client (or any other client) to the
            // HSM.
            this.serviceSuspendQueue();  // Must occur within shared lock
          }
          else {
            if (trace.isTracing())
              traceIf(TraceLevel.CLIENT_SIDE, "Can not route response since the details are no longer " +
                      "in the timed hashtable. If this is a poll response, it will have no impact on client " +
                      "processing but may indicate a problem with the message received from the HSM.");

            AEventRecord event = new HsmlbLateResponse(new String[]{app_name}, rsp.toMsg());
            EventRecorder.recordEvent(event);
          }
        }
        finally {
          hsms_mutex.releaseSharedLock();
        }
      }

      if (send_to_client_exception != null)
        throw send_to_client_exception;
    }

    /**
      * Sends a request the HSM.
      */
    private void sendToHsm(HsmConnection hsm_conn, IHsmMessage request,
                           ClientConnection reply_on) throws XBelvidor {
      String msg_id = msg_factory.setKey(request);
      byte[] data = request.toMsg();
      
      if (msg_id == null) {
        // A token uniquely identifying this request could not be found. As a result, the
        // endpoint id will be used instead :(.
        // This may cause the wrong message to be matched with the correct response.
        msg_id = Integer.toString(hsm_conn.getId());
      }


      if (trace.isTracing()) {
        if ((trace_level & TraceLevel.MAXIMUM) != 0)
          traceLog(Thread.currentThread().getName() + "    |-->" +
                   hsmSummary() + " (key=" + msg_id + ")");

        Object obj_to_trace = null;
        byte[] binary_data = null;
        String cmd = "??";
        Throwable exception = null;
        try {
          IHsmMessage trace_msg = determineReqStyle(request, TraceLevel.HSM_SIDE);
        
          obj_to_trace = trace_msg;        
          binary_data = data;
          if (trace_msg instanceof StreamMessage)
            binary_data = ((StreamMessage) trace_msg).getBinaryData();
          
          cmd = request.getCommand();
        }

        catch (XBelvidor x ) {
          if (obj_to_trace == null) {
            String newline = System.getProperty("line.separator");
            obj_to_trace = "The message could not be unpacked for tracing purposes but is being"
              + newline + "forwarded to the HSM. Please check subsequent trace file entries to" + newline + 
              "ascertain whether the message was successfully processed by the" + newline +
              "HSM. Information about the cause of the failure is contained in" + newline +
              "the exception stack trace below. The most common cause of this" + newline +
              "failure is when the length of the ZMK (KEK) in the current" + newline +
              "cryptographic operation does not correspond to the value of the" + newline+
              "\"zmk_length\" HSM property in the Hardware Security Module console.";
          }
          exception = x;
        }

        traceIf(TraceLevel.HSM_SIDE,
                "[" + cmd + "] Tx Request to: " +
                hsm_conn.getSapName() + " at " +
                hsm_conn.getRemoteAddress(), obj_to_trace, binary_data, exception);
      }

      SentRequest sent_req =
        new SentRequest(msg_id, request, reply_on, hsm_conn);

      // This information about the request is to be kept around until a response is
      // receieved.
      // If no response is received within a specified time limit, the timed hashtable
      // will throw an expired entry with this request. Action will be accordingly.
      // See processExpiredRequest()
      long timer_period = 0;

      // Category 1 uses long_timeout_period (5000 ms by default), category 2 uses
      // manual_timeout_period (120000 ms by default), and every other command uses
      // short_timeout_period (2000 ms by default).
      switch (msg_factory.getCommandTimeCategory(request)) {
        case 1  : timer_period = long_timeout_period;
                  break;
        case 2  : timer_period = manual_timeout_period;
                  break;
        default : timer_period = short_timeout_period;
      }

      // The entry is registered before the data is sent. This ensures a fast reply always finds
      // its SentRequest in outstanding_req.
      outstanding_req.put(msg_id, sent_req, timer_period);

      // Send the request to the HSM
      hsm_conn.send(data);
    }

    /**
      * Check suspend queue and if there is a request and there is a
      * resource available, send this request to the HSM.
      */
    private void serviceSuspendQueue() throws XBelvidor {
      SuspendedRequest susp_req = null;
      String key = null;
      HsmConnection hsm_conn = null;

      boolean release_lock = false;

      try {
        hsms_mutex.getExclusiveLock();
        release_lock = true;

        // The suspend queue is locked so that checking it, reading its oldest entry and removing
        // that entry happen as one step. The exclusive HSM lock is released inside this block,
        // before the oldest entry is removed.
        synchronized (suspend_queue) {
          if (suspend_queue.isEmpty()) {
            hsms_mutex.releaseExclusiveLock();
            release_lock = false;
            return;
          }

          TimedHashtable.Element elmnt = suspend_queue.getOldest();

          if (elmnt != null && elmnt.value != null) {
            susp_req = (SuspendedRequest) elmnt.value;
            key = (String) elmnt.key;
            // A slot is reserved while the exclusive lock is held, so no other thread can take the
            // last free slot between selecting an HSM and reserving it on it.
            hsm_conn = reserveMsgSlot();
          }

          hsms_mutex.releaseExclusiveLock();
          release_lock = false;

          // If no slot could be reserved, the request stays at the head of the suspend queue and
          // keeps its original expiry time. It is removed only once a connection has been reserved
          // for it.
          if (hsm_conn == null) {
            susp_req = null;
          }
          else {
            suspend_queue.removeOldest();
          }
        }
      }
      finally {
        if (release_lock)
          hsms_mutex.releaseExclusiveLock();
      }

      if (susp_req != null) {
        if (trace.isTracing()) {
          if ((trace_level & TraceLevel.MAXIMUM) != 0)
            traceLog(Thread.currentThread().getName() + "    #>  " + key +
                      hsmSummary());
          traceIf(TraceLevel.HSM_SIDE, "Request " + key + " retrieved from suspend queue");
        }
        if (hsm_conn == null)
          sendToClient(susp_req.received_from.getEndpoint(), 
                       msg_factory.newCapacityErrorResponse(susp_req.request),
                       susp_req.request);
        sendToHsm(hsm_conn, susp_req.request, susp_req.received_from);
      }
    }
  }

  /**
    * Information about a request that has been sent to an HSM.
    */
  class SentRequest {
    public String           key           = null;
    public IHsmMessage         request       = null;
    public ClientConnection received_from = null;
    public HsmConnection    sent_to       = null;
    /**
     * Set when the request is created. received_from is null for internal setup and poll requests.
     */
    public long             sent_time     = -1;

    public SentRequest(String key, IHsmMessage req, ClientConnection from,
                       HsmConnection to) {
      this.key = key;
      this.request = req;
      this.received_from = from;
      this.sent_to = to;
      this.sent_time = System.currentTimeMillis();
    }
  }

  /**
    * Information about a request that must be executed by an HSM but could
    * not be sent immediately.
    */
  class SuspendedRequest {
    public IHsmMessage request = null;
    public ClientConnection received_from = null;

    public SuspendedRequest(IHsmMessage req, ClientConnection from) {
      this.request = req;
      this.received_from = from;
    }
  }
}
