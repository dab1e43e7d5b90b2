package belvidor.realtime.apps.tranmgr;

/**
 * Associates a source node and sink node with the node that performs a type of external processing.
 */
public class ExternalProcessingNode {

  /**
   * Name of the external processing SinkNode
   */
  private String externalProcessingNodeName = null;
  /**
   * Name of the associated SourceNode
   */
  private String sourceNodeName = null;
  /**
   * Name of the associated SinkNode
   */
  private String sinkNodeName = null;
  /**
   * ExternalProcessingType that is performed at ExternalProcessingNode
   */
  private SinkNode.EExternalProcessingType processingType = null;
  /**
   * Name of transaction profile (or null if undefined) to associate with processed request TranmgrMsg
   */
  private String transactionProfileName = null;

  /**
   * Creates a new instance of an External Processing Node association.
   * 
   * @param externalProcessingNodeName
   *          Name of the external processing SinkNode.
   * @param sourceNodeName
   *          Name of the SourceNode.
   * @param sinkNodeName
   *          Name of the SinkNode.
   * @param processingType
   *          Type of the External Processing.
   * @param transactionProfileName
   *          The name of transaction profile (or null if undefined) to associate with processed Request TranmgrMsg.
   */
  public ExternalProcessingNode(String externalProcessingNodeName, String sourceNodeName, String sinkNodeName, SinkNode.EExternalProcessingType processingType,
                                String transactionProfileName) {
    // The transaction profile name may be null; the other values are checked by the node manager
    // before an instance is stored.
    this.externalProcessingNodeName = externalProcessingNodeName;
    this.sourceNodeName = sourceNodeName;
    this.sinkNodeName = sinkNodeName;
    this.processingType = processingType;
    this.transactionProfileName = transactionProfileName;
  }

  /**
   * Returns the name of the external processing node.
   * 
   * @return The external processing node name.
   */
  public String getExternalProcessingNodeName() {
    return externalProcessingNodeName;
  }

  /**
   * Returns the name of the source node.
   * 
   * @return The source node name.
   */
  public String getSourceNodeName() {
    return sourceNodeName;
  }

  /**
   * Returns the name of the associated sink node.
   * 
   * @return The sink node name.
   */
  public String getSinkNodeName() {
    return sinkNodeName;
  }

  /**
   * Returns the type of external processing.
   * 
   * @return The type of external processing.
   */
  public SinkNode.EExternalProcessingType getProcessingType() {
    return processingType;
  }

  /**
   * Returns the name of transaction profile (or null if undefined) to associate with processed request TranmgrMsg.
   * 
   * @return The name of transaction profile (or null if undefined) to associate with processed request TranmgrMsg.
   */
  public String getTransactionProfileName() {
    return transactionProfileName;
  }

  /**
   * Returns the external processing node for this external processing.
   * 
   * @return The external processing node for this external processing.
   */
  public SinkNode getExternalProcessingNode() {
    // The node is looked up on every call, so it reflects the sink node configuration that is
    // active at that moment.
    return Config.sink_node_mgr.get(getExternalProcessingNodeName());
  }

}
