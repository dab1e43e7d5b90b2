package belvidor.realtime.apps.tranmgr;

/**
 * An enum-like class used to define numeric values for different positions in the transaction processing pipeline where
 * external processing could be initiated.
 * 
 */
public class ExternalProcessingPipelinePosition {

  /**
   * No position.
   */
  public static final int NONE = -1;

  /**
   * Request processing, before authorization.
   */
  public static final int REQ_PRE_AUTH = 700;

  /**
   * Request processing, during authorization.
   */
  public static final int REQ_DURING_AUTH = 800;

  /**
   * Request processing, after authorization.
   */
  public static final int REQ_POST_AUTH = 900;

  /**
   * Used for timeout processing
   */
  public static final int TIMEOUT_POST_AUTH = 1900;

  /**
   * Used for response processing
   */
  public static final int RSP_POST_AUTH = 2900;
}
