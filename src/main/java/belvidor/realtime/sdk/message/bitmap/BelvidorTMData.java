/*
 * Holds TM data as a HashtableMessage whose entries are looked up by short string keys. The string
 * constructor fills it by parsing a message string, and the nested classes name the keys and the
 * values some of those keys can take.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.XFormatFailure;

/**
 * Belvidor TM data packer and unpacker. 
 */
public class BelvidorTMData extends HashtableMessage {
  
  /**
   * Class constructor.
   */
  public BelvidorTMData() {
    super();
  }
  
  /**
   * Class constructor.
   * 
   * @param belvidorTmMsgStr post Belvidor TM msg string to parse.
   * @throws XFormatFailure if null != belvidorTmMsgStr and cannot be parsed
   */
  public BelvidorTMData(String belvidorTmMsgStr) throws XFormatFailure {
    // Runs the no-argument constructor so the base message is set up before parsing.
    this();
    // A null string is not an error; it just leaves an empty message.
    if (null != belvidorTmMsgStr) {
      try {
        fromMsgString(belvidorTmMsgStr);
      } catch(Exception e) {
        // Any parse exception is wrapped in XFormatFailure with the original kept as its cause.
        // The cast is needed because initCause returns Throwable.
        throw (XFormatFailure)new XFormatFailure(e.getMessage()).initCause(e);
      }
    }
  }
  
  /**
   * PD tm indexes 
   */
  public static class RecordType {
    /**
     * Keys used to store and read entries in this message.
     */
    public static final String SOURCE_MTI                             = "SrcMTI";
    public static final String TRACK2_INDICATOR                       = "T2Ind";

    public static final String ROUTING_INDICATOR                      = "RouteInd";
    public static final String AUTHORIZATION_INDICATOR                = "AuthInd";
    public static final String SPLIT_SINK_INDICATOR                   = "SplitSinkInd";
    public static final String RELATED_TRANSACTION_TYPE               = "RelTT";
    public static final String PAYMENT_FAILURE_TYPE                   = "PmtFailType";
    public static final String COMPLETION_INDICATOR                   = "CompInd";
    
    public static final String STRONG_CUSTOMER_AUTHENTICATION_INDICATOR = "ScaInd";    
  }
  
  /**
   * Routing Indicator values
   */
  public static class RoutingIndicator {
    /**
     * Values stored under the ROUTING_INDICATOR key.
     */
    public static final String ADMIN                          = "1";
    public static final String AID_ROUTING_CUSTOMER           = "2";
    public static final String AID_ROUTING_MERCHANT           = "3";
  }
  
  /**
   * Authorization indicator
   */
  public static class AuthorizationIndicator {
    public static final String REPLACEMENT                    = "R";
  }

  /**
   * Split Sink indicator values
   */
  public static class SplitSinkIndicator {
    public static final String FINANCIAL                      = "F";
  }

  /**
   * Payment Failure Indicator values
   */  
  public static class PaymentFailureTypeIndicator {
    /**
     * Values stored under the PAYMENT_FAILURE_TYPE key.
     */
    public static final String FAILURE                      = "1";
    public static final String DECLINE                      = "2";
  }
  /**
   * Completion Indicator values
   */
  public static class CompletionIndicator {
    public static final String MANUALY_COMPLETED            = "1";
  }
    
}
