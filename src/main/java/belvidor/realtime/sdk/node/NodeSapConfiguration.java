package belvidor.realtime.sdk.node;

import java.util.Enumeration;
import java.util.Properties;

import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Compare;

/**
 * Provides a container for the options which may be specified when describing a SAP used by a node driver.
 */
public class NodeSapConfiguration
{
  /**
   * Filter property under which the participant id of the configuration is stored.
   * 
   * <br>
   * See <a href="NodeSapConfiguration#NodeSapConfiguration(String, boolean, int, String, String, boolean, int, String, Integer)">NodeSapConfiguration</a>
   */
  public static final String PARTICIPANT_ID = "PARTICIPANT_ID";
  
  /**
   * These values decode the int type of the deprecated constructor. Type_CLIENT (0) means client,
   * and any other value, not only Type_SERVER, is treated as server.
   */
  private static final int Type_CLIENT = 0;
  private static final int Type_SERVER = 1;

  private String sap_name = null;
  private boolean is_client = false;
  private int protocol = -1;
  private String address = null;
  private String setup_data = null;
  private boolean secure = false;
  private int max_nr_conn = -1;
  
  /**
   * This stays null unless it is passed in or built from a filter string. The String-based
   * constructors always leave a non-null, possibly empty Properties.
   */
  private Properties filter_properties = null;
  
  private Integer participant_id = null;
  
  private SSLManager.Config ssl_config = null;
  
  private String destination_id = null;

  @Deprecated
  public NodeSapConfiguration(
    String sap_name,
    int type,
    int protocol,
    String address,
    String setup_data,
    boolean secure,
    int max_nr_conn)
  {
    // The int type is mapped to is_client by equality with Type_CLIENT. For example, type 1 or
    // type 7 both give a server.
    this(sap_name, type == Type_CLIENT, protocol, address, setup_data, secure, max_nr_conn, (Properties) null);
  }

  /**
   * @param sap_name
   *        The name of the SAP. <br>
   * @param is_client
   *        Whether the SAP connection acts as a client. i.e. SAPServer otherwise.
   * @param protocol
   *        The protocol ID. see {@link ISapProtocols}
   * @param address
   *        The address details as defined by the various protocols.
   * @param setup_data
   *        The protocol specific arguments.
   * @param secure
   * @param max_nr_conn
   */
  public NodeSapConfiguration(
    String sap_name,
    boolean is_client,
    int protocol,
    String address,
    String setup_data, 
    boolean secure,
    int max_nr_conn)
  {
    this(sap_name, is_client, protocol, address, setup_data, secure, max_nr_conn, (Properties) null);
  }

  /**
   * Constructor for defining filter properties for nodes, e.g. used
   * so that only sources from certain keyfields are handled for a channel.
   * 
   * @param sap_name
   *        The name of the SAP. <br>
   * @param is_client
   *        Whether the SAP connection acts as a client. i.e. SAPServer otherwise.
   * @param protocol
   *        The protocol ID. see {@link ISapProtocols}
   * @param address
   *        The address details as defined by the various protocols.
   * @param setup_data
   *        The protocol specific arguments.
   * @param secure
   * @param max_nr_conn
   * @param filter_properties
   *        The filter parameters for the node. <br>
   *        These are in the format: 'p=[parameter name]='[parameter value]''. <br>
   *        I.e. 'p=[parameter name]='[parameter value]'' [parameter name]='[parameter value]''.... <br>
   *        The CustomClassParameters format is required to allow any character in the property name or value. <br>
   *        Examples of properties: 
   *        <ul>
   *        <li>'p=PARTICIPANT_ID='2FCB8211-D6B2-4af5-B0A1-ACBCA2C1DC25''</li>
   *        <li>'p=fingerprintfilterregex='[\d][\w\.\x22]*(\.exe)$''</li>
   *        </ul>
   */
  public NodeSapConfiguration(
    String sap_name,
    boolean is_client,
    int protocol,
    String address,
    String setup_data, 
    boolean secure,
    int max_nr_conn,
    String filter_properties)
    throws XBelvidor,
           XInputParameterError
  {
    // This delegates with null Properties first, then replaces them. The result is an empty
    // Properties even when filter_properties is null or blank, so later code can call setProperty
    // on it.
    this(sap_name, is_client, protocol, address, setup_data, secure, max_nr_conn, (Properties) null);
    this.filter_properties = constructFilterProperties(filter_properties);
  }

  /**
   * Constructor used internally for defining filter properties for nodes, e.g. used
   * so that only sources from certain keyfields are handled for a channel.
   * 
   * @param sap_name
   *        The name of the SAP. <br>
   * @param is_client
   *        Whether the SAP connection acts as a client. i.e. SAPServer otherwise.
   * @param protocol
   *        The protocol ID. see {@link ISapProtocols}
   * @param address
   *        The address details as defined by the various protocols.
   * @param setup_data
   *        The protocol specific arguments.
   * @param secure
   * @param max_nr_conn
   * @param filter_properties
   *        The filter parameters for the node. <br>
   *        These are in the format: 'p=[parameter name]='[parameter value]''. <br>
   *        I.e. 'p=[parameter name]='[parameter value]'' [parameter name]='[parameter value]''.... <br>
   *        The CustomClassParameters format is required to allow any character in the property name or value. <br>
   *        Examples of properties: 
   *        <ul>
   *        <li>'p=PARTICIPANT_ID='2FCB8211-D6B2-4af5-B0A1-ACBCA2C1DC25''</li>
   *        <li>'p=fingerprintfilterregex='[\d][\w\.\x22]*(\.exe)$''</li>
   *        </ul>
   * @param participant_id
   *        The PID of the participant this channel is registered for. When not null it is also stored
   *        in the filter properties under {@link #PARTICIPANT_ID}.
   */
  NodeSapConfiguration(
    String sap_name,
    boolean is_client,
    int protocol,
    String address,
    String setup_data, 
    boolean secure,
    int max_nr_conn,
    String filter_properties,
    Integer participant_id)
    throws XBelvidor,
           XInputParameterError
  {
    // This must go through the String constructor, which guarantees filter_properties is non-null,
    // so the setProperty below cannot fail on null.
    this(sap_name, is_client, protocol, address, setup_data, secure, max_nr_conn, filter_properties);
    this.participant_id = participant_id;
    if (this.participant_id != null)
    {
      // The participant id is copied into the filter under PARTICIPANT_ID, overwriting any value
      // given in the filter string. For example, 42 is stored as "42".
      this.filter_properties.setProperty(PARTICIPANT_ID, this.participant_id.toString());
    }
  }
  
  
  /**
   * Constructor used internally for defining connection resource destination_id nodes, e.g. used
   * so that sources from specific connection resources are sent to the correct node.
   * 
   * @param sap_name
   *        The name of the SAP. <br>
   * @param is_client
   *        Whether the SAP connection acts as a client. i.e. SAPServer otherwise.
   * @param protocol
   *        The protocol ID. see {@link ISapProtocols}
   * @param address
   *        The address details as defined by the various protocols.
   * @param setup_data
   *        The protocol specific arguments.
   * @param secure
   * @param max_nr_conn
   * @param filter_properties
   *        The filter parameters for the node. <br>
   *        These are in the format: 'p=[parameter name]='[parameter value]''. <br>
   *        I.e. 'p=[parameter name]='[parameter value]'' [parameter name]='[parameter value]''.... <br>
   *        The CustomClassParameters format is required to allow any character in the property name or value. <br>
   *        Examples of properties: 
   *        <ul>
   *        <li>'p=PARTICIPANT_ID='2FCB8211-D6B2-4af5-B0A1-ACBCA2C1DC25''</li>
   *        <li>'p=fingerprintfilterregex='[\d][\w\.\x22]*(\.exe)$''</li>
   *        </ul>
   * @param destination_id
   *        The destination id of the connection resource.
   */
  NodeSapConfiguration(
    String sap_name,
    boolean is_client,
    int protocol,
    String address,
    String setup_data, 
    boolean secure,
    int max_nr_conn,
    String filter_properties,
    String destination_id)
    throws XBelvidor,
           XInputParameterError
  {
    // destination_id is not part of equivalentTo, so two configurations that differ only in
    // destination are treated as equivalent.
    this(sap_name, is_client, protocol, address, setup_data, secure, max_nr_conn, filter_properties);
    this.destination_id = destination_id;
  }

  /**
   * Constructs a new NodeSapConfiguration containing the configuration.
   * 
   * @param sap_name
   *        The name of the SAP.
   * @param is_client
   *        Whether the SAP connection acts as a client. i.e. SAPServer otherwise.
   * @param protocol
   *        The protocol ID.
   * @param address
   *        The address details. <br>
   *        For TCPSockets: <br>
   *        client: The host and port to connect to. E.g. 127.0.0.1:9300 <br>
   *        server: The port to listen on. E.g. 9300 <br>
   *        For SAWIN2K: <br>
   *        The SAP name of the other party.
   * @param setup_data
   *        For TCPSocket: Not used.
   * @param secure
   * @param max_nr_conn
   * @param filter_properties
   *        The filter properties for the node, may be null.
   */
  public NodeSapConfiguration(
    String sap_name,
    boolean is_client,
    int protocol,
    String address,
    String setup_data, 
    boolean secure,
    int max_nr_conn,
    Properties filter_properties)
  {
    this.sap_name = sap_name;
    this.is_client = is_client;
    this.protocol = protocol;
    this.address = address;
    this.setup_data = setup_data;
    this.secure = secure;
    this.max_nr_conn = max_nr_conn;
    this.filter_properties = filter_properties;
    
    // Get the SSLConfig used for this SAP (if any)
    SSLManager.SSLConfig saps_ssl_config = SSLManager.getCurrentSSLConfig(); 
    // SSL settings are looked up once, at construction, from the SSL configuration current at that
    // moment. Later changes need setSslConfig. ssl_config stays null if no configuration is
    // current.
    if (saps_ssl_config != null)
    {
      // Get the Config object for this SAP (if any)
      ssl_config = saps_ssl_config.getSapSSLConfig(sap_name);
    }
  }

  /**
   * Gets the isClient attribute of this NodeSapConfiguration.
   * 
   * @return The is_client value. True if SAP connection acts as client, otherwise false. The client is the Socket.
   */
  public boolean isClient()
  {
    return is_client;
  }

  /**
   * Gets the sapName attribute of this NodeSapConfiguration.
   * 
   * @return The sap_name value. The name of the SAP.
   */
  public String getSapName()
  {
    return sap_name;
  }

  /**
   * Gets the protocol attribute of this NodeSapConfiguration.
   * 
   * @return The protocol value. The protocol ID of this SAP.
   */
  public int getProtocol()
  {
    return protocol;
  }

  /**
   * Gets the address attribute of this NodeSapConfiguration.
   * 
   * @return The address value. The address details.
   */
  public String getAddress()
  {
    return address;
  }

  /**
   * Gets the setupData attribute of this NodeSapConfiguration.
   * 
   * @return The setupData value. The protocol specific arguments.
   */
  public String getSetupData()
  {
    return setup_data;
  }
  
  /**
   * The destination id of this NodeSapConfiguration, or null if it is not set.
   */
  public String getDestinationId()
  {
    return this.destination_id;
  }
  
  /**
   * Gets the secure attribute of this NodeSapConfiguration.
   * 
   * @return The secure value. Indicates whether or not the IP connection is encrypted.
   */
  public boolean isIPSecure()
  {
    return secure;
  }

  /**
   * Gets the maxNumberOfConnectionsAllowed attribute of this NodeSapConfiguration.
   * 
   * @return The maxNumberOfConnectionsAllowed value. The maximum amount of allowed connections.
   */
  public int getMaxNumberOfConnectionsAllowed()
  {
    return max_nr_conn;
  }

  /**
   * Gets the ssl_config.<br>
   * 
   * The SSL configuration which applies to this SAP (if any).
   * 
   * @return The SSLManager.Config object which applies to this SAP or null if no SSLManager.Config applies.
   */
  public SSLManager.Config getSSLConfig()
  {
    return ssl_config;
  }

  
  /**
   * Gets the filterParameters attribute of this NodeSapConfiguration.
   * 
   * @return The filterParameters value, may be null.
   */
  public Properties getFilterProperties()
  {
    return filter_properties;
  }

  
  /**
   * Returns the participant id of this configuration. If this is not set then it returns null.
   */
  public Integer getParticipantId()
  {
    return this.participant_id;
  }
  
  /**
   * Compares each attribute to check if another configuration is equivalent.
   */
  public boolean equivalentTo(NodeSapConfiguration other_config)
  {  
    if (other_config == null)
    {
      return false;
    }
    // participant_id is compared here directly and also shows up again through the filter
    // properties compared below.
    if (
        !Compare.areEqualObjects(sap_name, other_config.sap_name) ||
        !Compare.areEqualObjects(address, other_config.address) ||
        !Compare.areEqualObjects(setup_data, other_config.setup_data) || 
        !Compare.areEqualObjects(participant_id, other_config.participant_id))
    {
      return false;
    }
    if (
        (is_client != other_config.is_client) ||
        (protocol != other_config.protocol) ||
        (secure != other_config.secure) ||
        (max_nr_conn != other_config.max_nr_conn))
    {
      return false;
    }
    // This rejects the case where only one side has filter properties, so that the toString
    // comparison below never dereferences null.
    if ((filter_properties == null) != (other_config.filter_properties == null))
    {
      return false;
    }
    // Filters are compared by their toString form, which depends on the hash ordering of both
    // Properties. Equal contents will usually, but not necessarily, print identically.
    if (filter_properties != null && !filter_properties.toString().equals(other_config.filter_properties.toString()))
    {
      return false;
    }
    SSLManager.Config orig_sap_ssl_config = other_config.getSSLConfig();
    // Without SSL on this side, the configurations are equivalent only if the other side also has
    // none. With SSL, the comparison is delegated to Config.equivalentTo, which is given the other
    // side's value even when that value is null.
    if (ssl_config != null)
    {
      if (!ssl_config.equivalentTo(orig_sap_ssl_config))
      {
        return false;
      }
    }
    else
    {
      if ((ssl_config == null) && (orig_sap_ssl_config != null))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Converts the CustomClassParameters filter string into a properties object.
   * 
   * @param xml_properties
   * @return The filter properties, empty if no filter string is given.
   */
  private Properties constructFilterProperties(String xml_properties)
    throws XInputParameterError
  {
    Properties props = new Properties();
    // A null or whitespace-only string gives an empty Properties rather than null, so callers can
    // add entries without checking.
    if (xml_properties == null || xml_properties.trim().length() == 0)
    {
      return props;
    }

    CustomClassParameters params = null;

    try
    {
      params = new CustomClassParameters(xml_properties);
    }
    catch (XBelvidor e)
    {
      // Parse failures are rethrown as XInputParameterError, naming this method and the offending
      // string, with the original XBelvidor kept as the cause.
      throw (XInputParameterError) new XInputParameterError("constructFilterProperties", "xml_properties", xml_properties).initCause(e);
    }

    Enumeration names = params.getParameterNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      // Duplicate parameter names, if the parser yields them, end with the last value put.
      props.put(name, params.getParameterValue(name));
    }

    return props;
  }

  /**
   * Sets the current Config in use for this SAP
   * 
   * @param ssl_config
   *        The Config in use for this SAP
   */
  public void setSslConfig(SSLManager.Config ssl_config)
  {
    this.ssl_config = ssl_config;
  }
}
