package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class that needs to be used by developers to receive signon message from 
 * the host and translate to the respective signon request messages for the
 * external host.
 */
public abstract class AActiveActiveSignOnMsgHandler extends 
                                                      AActiveActiveMsgHandler {

  private AInterchangeDriverEnvironment env;
  private AInterchangeDriver driver;
  
  /**
   * Constructor available to ease development of dummy drivers and 
   * simulators. Other handlers should use the (Object,
   * NodeDriverEnvAdapter) constructor.
   */
  public AActiveActiveSignOnMsgHandler() {;}

  /**
   * Constructor for the sign on message handler. The node driver must be an
   * <code>AInterchangeDriver</code>.
   */
  public AActiveActiveSignOnMsgHandler(
    Object node_driver,
    NodeDriverEnvAdapter node_driver_env) 
  throws XInvalidInput {
    // The super constructor already rejects a null driver, so the check below is reached only for
    // non-null drivers.
    super(node_driver, node_driver_env); 
    if (null == node_driver) {
      throw new NullPointerException(
        "The node driver cannot be null.");
    }
    // Narrower than the parent, which also accepts POS entity and integration drivers; those are
    // rejected here.
    if (!(AInterchangeDriver.class.isAssignableFrom(node_driver.getClass()))) {
      throw new XInvalidInput("The node driver must extend " +
        AInterchangeDriver.class.getSimpleName() + ".");
    }
    driver = (AInterchangeDriver) node_driver;
    // Cached so that the one-argument constructMsgToActiveActivePartner can build messages without
    // being given an environment.
    env = node_driver_env.getInterchangeDriverEnvironment();
  }

  /**
   * Called by the platform when an Active/Active <i>signon</i> message needs 
   * to be constructed from the received payload.
   * @param payload                 the payload to parse
   * @param active_active_msg       the Active/Active message received
   * @throws Exception              Exception thrown to indicate a parsing error.
   */
  public ActiveActiveMessage newActiveActiveMsgFromPartner(
    byte []                 payload, 
    ActiveActiveMessage     active_active_msg
  ) throws Exception {
    // Every payload is parsed as a sign-on message, whatever the given message holds; fromMsg
    // raises a parse error on bad input.
    final ActiveActiveSignOnMsg activeActiveSignOnMsg = new ActiveActiveSignOnMsg();
    activeActiveSignOnMsg.fromMsg(payload);
    return activeActiveSignOnMsg; 
  }
  
  /**
   * Called by the platform when an Active/Active entity receives an
   * Online <b>message</b> from its partner entity. The remote message carried
   * in field 8, if any, is passed to processSignOn or processSignOff, the
   * response status is set and the message is returned in the Action.
   * @param active_active_msg       the Active/Active message received from the
   *                                other Active/Active entity.
   * @return Action to be taken by the interchange driver, containing the
   *         Active/Active message with its response status set.
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineMsgFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {

    // Get the Active/Active signon message
    final ActiveActiveSignOnMsg signon_msg = (ActiveActiveSignOnMsg) 
                active_active_msg;
    // Field 8 optionally carries the raw remote message as text, converted back to bytes here.
    byte [] msg_data = null;
    
    if (active_active_msg.isFieldSet(8)) 
        msg_data = Transform.getData(active_active_msg.
            getField(8));
    
    // Stays null when field 8 is absent, and processSignOn and processSignOff must accept that.
    IMessage remote_msg = null;
    
    if (msg_data != null) {
        // The interchange driver parses the bytes into its own remote message type.
        remote_msg = driver.newMsg(msg_data);
    }
    
    // Handle the signon message 
    if (signon_msg.isSignedOn()) {
      // Handle signon 
      processSignOn(env, driver, remote_msg);
    }
    else {
      // Handle signoff
      processSignOff(env, driver, remote_msg);
    }

    // Set the response status
    active_active_msg.setResponseStatus(true); 
    // Only the Active/Active message goes back to the partner, now flagged as a response.
    return new Action(
                null, null, active_active_msg, null, null);
  }

  /**
   * Method to be implemented by attachers/hosts to process the specified
   * <i>signon</i> request.
   * @param env     the environment object used, which contains the information 
   *                required for the remote node
   * @param driver  the interchange driver to give access to all attachers / hosts
   * @param remote_msg the remote message received, or <code>null</code> if
   *                   none was carried.
   * @throws Exception          if there is a problem.
   */
  protected abstract void processSignOn(
                            AInterchangeDriverEnvironment env, 
                            AInterchangeDriver driver,
                            IMessage remote_msg) 
  throws Exception ;

  /**
   * Method to be implemented by attachers/hosts to handle the specified
   * <i>signoff</i> request.
   * @param env     the environment object used, which contains the information 
   *                required for the remote node
   * @param driver  the interchange driver to give access to all attachers / hosts
   * @param remote_msg the remote message received, or <code>null</code> if
   *                   none was carried.
   * @throws Exception          if there is a problem.
   */
  protected abstract void processSignOff(
                            AInterchangeDriverEnvironment env, 
                            AInterchangeDriver driver,
                            IMessage remote_msg) 
  throws Exception;

  /**
   * Called by the platform when an Active/Active entity receives a 
   * response Online <b>response</b> message from its partner entity.
   * @param active_active_msg       the Active/Active response message received 
   *                                from the other Active/Active entity.
   * @return                        an empty Action.
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineRspFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Nothing to do for a response, just return an empty action
    return new Action();
  }

  /**
   * Called by the platform when an Active/Active entity has timed out 
   * waiting for a response to a message sent to its Active Active partner.
   * <p>
   * The default behaviour of this method is to set the store and forward flag
   * and return the message in the Action.
   * </p> 
   * @param active_active_msg       the timed-out Active/Active message.
   * @return                        the Action object containing the
   *                                Active/Active message
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveOnlineMsgToPartnerTimeout(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Flagging the message as store-and-forward lets it be sent again rather than lost.
    active_active_msg.setStoreAndForwardStatus(true);
    return new Action(
      null, null, active_active_msg, null, null);
  }

  /**
   * This method is called by the platform when the transport layer fails to 
   * send a request message to its own Active/Active partner.
   * @param active_active_msg       the Active/Active request message that
   *                                could not be sent.
   * @return                        the Action object containing the
   *                                Active/Active message with the store and
   *                                forward flag set
   * @throws Exception              if an error occurred providing the 
   *                                required Action. 
   */
  public Action handleFailedActiveActiveOnlineMsgToPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Default behaviour sets the store and forward flag
    active_active_msg.setStoreAndForwardStatus(true);
    // Same store-and-forward handling as a timeout.
    return new Action(
      null, null, active_active_msg, null, null);
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF message received from its Active/Active partner.
   * @param active_active_msg       the Active/Active saf message received from 
   *                                the other Active/Active entity.
   * @return                        the result of
   *                                <code>processActiveActiveOnlineMsgFromPartner()</code>
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafMsgFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Treat this as any other message
    return processActiveActiveOnlineMsgFromPartner(active_active_msg);
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF <b>response</b> message received from its own Active/Active partner.
   * @param active_active_msg       the Active/Active saf response message 
   *                                received from the other Active/Active 
   *                                entity.
   * @return                        an empty Action.
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafRspFromPartner(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Nothing to do for a SAF response
    return new Action();
  }

  /**
   * Called by the platform when an Active/Active entity needs to process a
   * SAF <b>message</b> to send to its Active Active partner, but did not 
   * receive a response from that partner.
   * @param active_active_msg       the Active/Active saf message not sent to
   *                                the other Active/Active entity.
   * @return                        an empty Action.
   * @throws Exception              if an error occurred providing the 
   *                                required Action.
   */
  public Action processActiveActiveSafMsgToPartnerAbort(
    ActiveActiveMessage active_active_msg
  ) throws Exception {
    // Nothing to do when the SAF message is aborted
    return new Action();
  }
  
  /**
   * Creates a new instance of an ActiveActiveSignonMsg to be sent to the
   * Active/Active partner.
   * @param env The AInterchangeDriverEnvironment
   * @param signed_on Whether the message is a signon (true) or signoff (false)
   * @return The ActiveActiveSignOnMsg intialised
   */
  public ActiveActiveSignOnMsg constructMsgToActiveActivePartner(
                            AInterchangeDriverEnvironment env,
                            boolean signed_on)
  throws XBelvidor {
      // Builds a message with no remote message carried.
      return constructMsgToActiveActivePartner(env, null, signed_on);
  }
  
  /**
   * Creates a new instance of an ActiveActiveSignonMsg to be sent to the
   * Active/Active partner, using the environment of this handler.
   * @param sign_on Whether the message is a signon (true) or signoff (false)
   * @return The ActiveActiveSignOnMsg intialised
   */
  public ActiveActiveSignOnMsg constructMsgToActiveActivePartner(boolean sign_on)
  throws XBelvidor {
      // Uses the environment cached by the two-argument constructor; with the no-argument
      // constructor it is null and env.getName() would fail.
      return constructMsgToActiveActivePartner(env, null, sign_on);
  }
  
  /**
   * Creates a new instance of an ActiveActiveSignonMsg to be sent to the
   * Active/Active partner.
   * @param env The AInterchangeDriverEnvironment
   * @param remote_msg The remote message to carry, may be <code>null</code>
   * @param signed_on Whether the message is a signon (true) or signoff (false)
   * @return The ActiveActiveSignOnMsg intialised
   */
  public ActiveActiveSignOnMsg constructMsgToActiveActivePartner(
                            AInterchangeDriverEnvironment env,
                            IMessage remote_msg,
                            boolean signed_on )
  throws XBelvidor {
      
      ActiveActiveSignOnMsg aa_msg = new ActiveActiveSignOnMsg();
      // Message type 33 is set on every sign-on message built here.
      aa_msg.putMsgType(33);
      
      if (remote_msg != null) {
          aa_msg.putRemoteMessage(remote_msg);
      }
      if (signed_on) {
          aa_msg.setSignedOn();
      }
      else {
          aa_msg.setSignedOff();
      }
      
      // Field 7 carries the environment name, which getActiveActiveEntityId reads back as the
      // entity Id.
      aa_msg.putField(
                  7, 
                  env.getName());
      return aa_msg;
  }
}
