package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Class for developers to use when providing logic for the handling of
 * Active/Active messages. The appropriate handling method will be called on
 * the receipt or failure of an Active/Active message.
 */
public abstract class AActiveActiveMsgHandler {

  private Object node_driver;
  private NodeDriverEnvAdapter node_driver_env;
  
  /**
   * Constructor available to ease development of dummy drivers and 
   * simulators. Other handlers should use the (Object,
   * NodeDriverEnvAdapter) constructor.
   */
  public AActiveActiveMsgHandler() {;}

  /**
   * Constructor for the Active/Active message handler.
   * @param node_driver     the node driver to associate with this
   *                        this Active/Active message handler. Can be an
   *                        instance of <code>AInterchangeDriver</code>,
   *                        <code>APosEntity</code>,
   *                        <code>APosEntityEmulator</code>, or
   *                        <code>AIntegrationDriver</code>.
   * @param node_driver_env provided node driver environment.
   */
  public AActiveActiveMsgHandler(Object node_driver,  
                                 NodeDriverEnvAdapter node_driver_env) {
    // The driver must be one of the four listed types; anything else is rejected before fields are
    // set.
    if (node_driver == null) {
      throw new XInvalidInput(
        "Parameter 'node_driver' may not be null."
      );
    }
    else if ( (!(node_driver instanceof AInterchangeDriver))
      && (!(node_driver instanceof APosEntity))
      && (!(node_driver instanceof APosEntityEmulator))
      && (!(node_driver instanceof AIntegrationDriver)) 
    ) {
        throw new XInvalidInput(
        "Parameter 'node_driver' must be an instance of " 
        + "'AInterchangeDriver', 'APosEntity', 'APosEntityEmulator', or "
        + "'AIntegrationDriver'."
      );
    }
    // The environment is checked only after the driver, so a bad driver is reported first.
    if (node_driver_env == null) {
      throw new XInvalidInput(
        "Parameter 'node_driver_env' may not be null."
      );
    }
    this.node_driver = node_driver;
    this.node_driver_env = node_driver_env;
  }

  /*
   * ***************************************************************************
   * Accessors to make the data (type Object) of this class visible to the subclass.
   * ***************************************************************************
   */
  /** get node_driver data of this class to the subclass */
  public Object getNodeDriver() {
    return node_driver;
  }

  /** get node_driver_env data of this class to the subclass */
  public NodeDriverEnvAdapter getNodeDriverEnv() {
    return node_driver_env;
  }

  /**
   * Called by the platform when an Active/Active payload needs to be 
   * transformed into an Active/Active message, or derivative thereof.
   * By default the provided Active/Active message is returned unchanged.
   * @param payload                 the payload to parse and process
   * @param active_active_msg       the Active/Active message that must
   *                                be transformed into an Active/Active 
   *                                message, or derivative thereof.
   * @throws Exception              Exception thrown to indicate a parsing
   *                                error or if the message is to be discarded.
   */
  public ActiveActiveMessage newActiveActiveMsgFromPartner(
    byte []                 payload, 
    ActiveActiveMessage     active_active_msg
  ) throws Exception {
    // Passes the message through unchanged by default; subclasses may parse the payload into a
    // richer type.
    return active_active_msg;
  }

  /**
   * Called by the platform to determine the Active/Active entity Id of the
   * provided message. The Id is taken from field 7 of the message.
   * @param active_active_msg       the Active/Active message for which the
   *                                Active/Active entity Id should be
   *                                extracted
   * @return                        the entity Id, or <code>null</code> if
   *                                field 7 is not set
   */
  public String getActiveActiveEntityId(ActiveActiveMessage active_active_msg)
  throws Exception  {
    // Returns null instead of throwing when field 7 is absent.
    if (active_active_msg.isFieldSet(7)) {
      return (active_active_msg.getField(7));
    }
    return null;
  }

  /**
   * Method called by the platform when an Active/Active entity receives an
   * Online <b>message</b> from its partner entity. In this method the user 
   * must handle the received message.
   * @param active_active_msg       the Active/Active message received from the
   *                                other Active/Active entity.
   * @return Action to be taken by the interchange driver, which includes 
   *         the remote and Transaction Manager messages that must be 
   *         transferred. Returning <code>null</code> will indicate that no 
   *         remote or Transaction Manager messages must be transferred.
   *         Default behaviour yields <code>null</code>.
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineMsgFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * Called by the platform when an Active/Active entity receives a 
   * response Online <b>response</b> message from its partner entity.
   * @param active_active_msg       the Active/Active response message received 
   *                                from the other Active/Active entity.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineRspFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * Called by the platform when an Online message sent to the Active/Active
   * partner has timed out waiting for a response.
   * @param active_active_msg       the timed-out Active/Active message sent 
   *                                to the other Active/Active entity.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineMsgToPartnerTimeout(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * This method is called by the platform when the transport layer fails to 
   * communicate with the Active/Active partner - <strong>this is deprecated
   * in favour of</strong>:<br>
   * <ul>
   * <li><code>handleFailedActiveActiveOnlineMsgToPartner()</code>
   * <li><code>handleFailedActiveActiveOnlineRspToPartner()</code>
   * <li><code>handleFailedActiveActiveSafRspToPartner()</code>
   * </ul>
   * @param active_active_msg       the Active/Active message that could not 
   *                                be sent.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields
   *                                <ul>
   *                                <li> if
   *                                <code>active_active_msg.isResponseMessage()</code>
   *                                <code>true</code>
   *                                  <ul>
   *                                  <li> if
   *                                  <code>active_active_msg.isStoreAndForwardMessage()</code>
   *                                  <code>true</code>,
   *                                  <code>handleFailedActiveActiveSafRspToPartner()</code>
   *                                  is called.
   *                                  <li> otherwise
   *                                  <code>handleFailedActiveActiveOnlineRspToPartner()</code>
   *                                  is called.
   *                                  </ul>
   *                                <li> else
   *                                  <ul>
   *                                  <li>
   *                                  <code>handleFailedActiveActiveOnlineMsgToPartner()</code>
   *                                  is called.
   *                                  </ul>
   *                                </ul>
   * @throws Exception              if an error occurred providing the 
   *                                required Action. 
   * @deprecated Use the following methods instead:
   * <ul>
   * <li><code>handleFailedActiveActiveOnlineMsgToPartner()</code>
   * <li><code>handleFailedActiveActiveOnlineRspToPartner()</code>
   * <li><code>handleFailedActiveActiveSafRspToPartner()</code>
   * </ul>
   */
  @Deprecated
  public Action handleActiveActiveFailureSendingOnlineMsgToPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    Action action = null; // initialise
    // Routes by response flag first and then by store-and-forward flag, so a subclass that
    // overrides the three newer handlers still gets the right one through this deprecated entry.
    if (active_active_msg.isResponseMessage()) {
      // A response message failed to be sent
      if (active_active_msg.isStoreAndForwardMessage()) {
        // A store-and-forward response goes to the SAF handler.
        action = handleFailedActiveActiveSafRspToPartner(active_active_msg);
      }
      else {
        // Any other response goes to the online response handler.
        action = handleFailedActiveActiveOnlineRspToPartner(active_active_msg);
      }
    }
    else {
      // A request message failed to be sent
      action = handleFailedActiveActiveOnlineMsgToPartner(active_active_msg); 
    }
    return action;
  }

  /**
   * This method is called by the platform when the transport layer fails to 
   * send a request message to its own Active/Active partner.
   * @param active_active_msg       the Active/Active request message that
   *                                could not be sent.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action. 
   */
  public Action handleFailedActiveActiveOnlineMsgToPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * This method is called by the platform when the transport layer fails to 
   * send an Online response message to its own Active/Active partner.
   * @param active_active_msg       the Active/Active response message that 
   *                                could not be sent.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action. 
   */
  public Action handleFailedActiveActiveOnlineRspToPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * This method is called by the platform when the transport layer fails to 
   * send a SAF response message to its own Active/Active partner.
   * @param active_active_msg       the Active/Active response message that 
   *                                could not be sent.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action. 
   */
  public Action handleFailedActiveActiveSafRspToPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF message received from its Active/Active partner.
   * @param active_active_msg       the Active/Active saf message received from 
   *                                the other Active/Active entity.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafMsgFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF <b>response</b> message received from its own Active/Active partner.
   * @param active_active_msg       the Active/Active saf response message 
   *                                received from the other Active/Active 
   *                                entity.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafRspFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF <b>message</b> to send to its Active Active partner, but did not 
   * receive a response from that partner.
   * @param active_active_msg       the Active/Active saf message not sent to
   *                                the other Active/Active entity.
   * @return                        the Action object containing remote 
   *                                and tran mgr messages to return - default
   *                                behaviour yields <code>null</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafMsgToPartnerAbort(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Null means nothing goes to remote or the Transaction Manager.
    return null;
  }

}
