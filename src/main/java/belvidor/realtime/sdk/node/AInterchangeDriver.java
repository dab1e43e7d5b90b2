package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.ApplicationVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.maintenance.PatchVersion;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The base class from which node driver implementations are derived.
 * An interchange node driver handles processing of interchange messages passed
 * to it by the TranGwyNodeManager & NodeEngine.  These messages may originate from the
 * Tranmgr, but are often received directly from a remote interchange. 
 */
public abstract class AInterchangeDriver {
    private static boolean is_version_registered = false;
    private static Object version_mutex = new Object();

    /**
     * Creates a new instance of the node driver and registers the version of the node driver.
     */
    public AInterchangeDriver() {
        // registerVersion runs from the base constructor, before any subclass field initialisers
        // or constructor body. An override of registerVersion must not depend on subclass state.
        registerVersion();
    }

    /**
     * Closes the node driver, and any resources it has open.  This method will be called when
     * the node is stopped.
     * @throws Exception if the close cannot be performed
     */
    public void close() throws Exception {
    }

    /**
     * The one time node driver initialisation called before the node is marked by the
     * TranGwyNodeManager as "running".  Any initialisation required by the node driver must be
     * performed in this method.
     * @param interchange object that gives the node driver access to node-specific state
     * @throws Exception if the node driver cannot be initialised
     */
    public void init(AInterchangeDriverEnvironment interchange) throws Exception {
    }

    /**
     * Returns whether the node driver is free-threaded.  If this method returns true, it
     * signals that calls to the node driver are made, and multiple calls can be made
     * concurrently.  If this method returns false, it signals that the NodeEngine or
     * TranGwyNodeManager that is running the node driver will serialise any calls to the node
     * driver.
     * @return whether the node driver needs serialising
     */
    public boolean isFreeThreaded() {
        // False means calls into the driver are serialised by the caller. A subclass returning
        // true must make its own state safe for concurrent calls.
        return false;
    }

    /**
     * Returns whether the node driver is logged into the interchange and is able to send and
     * receive messages.
     * @param interchange object that gives the node driver access to node-specific state
     * @return true if the node driver is logged on
     */
    public boolean isSignedOn(AInterchangeDriverEnvironment interchange) {
        // By default the driver always reports itself as signed on.
        return true;
    }

    /**
     * This method requests the node driver to create a new incoming message, given the bytes
     * received from the interchange.
     * This method is only called when the interchange is open and able to receive messages.
     * @param msg_data the bytes received from the interchange
     * @return an IMessage implementation representing the message, if something was received
     * @throws Exception if the interchange has not been configured correctly to be able to
     * create the new message
     * @see #shouldDiscardMsgFromInterchange
     */
    public IMessage newMsg(byte[] msg_data) throws Exception {
        // The default returns null, meaning no message is created from the received bytes. A
        // driver that handles interchange traffic must override this.
        return null;
    }

    /**
     * This method returns the Iso8583Post object received from the TranMgr with some
     * modifications so it can be used both to send an offline reponse to the TranMgr, and also to
     * provide details required to send out a reversal.  By default, this method returns the
     * Iso8583Post passed.
     * <p>
     * This method is only called when the timeout has been received for the message, and the
     * interchange is open when the message is initially received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg_from_tranmgr the incoming message received from the TranMgr
     * @return the Iso8583Post implementation returned as an offline response to the TranMgr
     * @throws Exception if the offline response cannot be returned
     */
    protected Iso8583Post getOfflineRspToTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg_from_tranmgr) throws Exception {
        // The same object received is returned, not a copy. Any change a subclass makes to it
        // before returning also affects the message that was passed in.
        return msg_from_tranmgr;
    }

    /**
     * This method handles an incoming interchange notification of a file update sent from
     * the TranMgr to the interchange, when the message is intended as a notification only.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerFileUpdateNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange file update request message sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a request cannot be created from the incoming message
     */
    public Action processAcquirerFileUpdateReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to a file update request sent from
     * the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerFileUpdateReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an acquirer reconciliation advice message received from the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an acquirer reconciliation advice message received
     * from the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to a reconciliation request sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerReconReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange Acquirer revsersal advice message sent from
     * the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming Acquirer revsersal advice response from TranMgr to
     * the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange Acquirer revsersal request message sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerRevReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an Acquirer revsersal request message received
     * from the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerRevReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange administration advice message sent from
     * the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an administration advice message received from the
     * TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAdminAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange administration request message sent from
     * the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAdminReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an administration request message received from the
     * TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAdminReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange authorisation advice message sent from the
     * TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAuthAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an authorisation advice message received from the
     * TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAuthAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange authorisation notification message sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAuthNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange authorisation request message sent from the
     * TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAuthReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to an authorisation request message
     * sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAuthReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange file update advice message sent from the
     * TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerFileUpdateAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to a file update advice message
     * sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processAcquirerFileUpdateAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange file update advice message sent from the
     * TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerFileUpdateAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to a file update advice message
     * sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerFileUpdateAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange card issuer reconciliation advice message sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an incoming interchange card issuer reconciliation
     * advice message sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerReconAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response from the TranMgr to the node
     * requesting the interchange be asked to process a card issuer reconciliation request.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerReconReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange card issuer reversal advice message sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an incoming interchange card issuer reversal
     * advice message sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processCardIssuerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of a "close" command sent from a Node Administration Client.
     * <p>
     * This method is only called when the interchange is open and ready to receive and send messages normally.
     * @param interchange object that gives the node driver access to node-specific state
     * @return any message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if no action must be taken in response to this command
     */
    public Action processCloseCommand(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of a "get" command sent from a Node Administration client.
     * <p>
     * This method is only called when the interchange is open and ready to receive and send messages normally.
     * @param interchange object that gives the node driver access to node-specific state
     * @param parameter name of the parameter to be retrieved
     * @return human readable output for the Node Administration Client to display, if necessary
     * @throws Exception if no action must be taken in response to this command
     */
    public String processGetCommand(AInterchangeDriverEnvironment interchange, String parameter) throws Exception {
        // This fixed placeholder text is returned for every parameter, so the client always gets a
        // displayable string.
        return "<UNIMPLEMENTED>";
    }

    /**
     * This method handles an incoming interchange message.
     * It is preferable to place any code in processMsgFromRemote().
     * <p>
     * This method is only called when the interchange is open and a valid message has been received.
     * By default, processMsgFromRemote calls this method.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg_from_interchange the message received from the interchange
     * @return a message to be sent in response, or sent out through the interchange, or null if no
     * message is to be send
     * @throws Exception if the interchange message cannot be handled
     * @see #processMsgFromRemote
     */
    public Action processMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage msg_from_interchange) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange message.  By default, this method calls processMsgFromInterchange().
     * For new node drivers, it is preferable to use this method.
     * This method is only called when the interchange is open and a valid message has been received.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg_from_remote the message received from the interchange
     * @return a message to be sent in response, or sent out through the interchange, or null if no
     * message is to be send
     * @throws Exception if the interchange message cannot be handled
     * @see #processMsgFromInterchange
     */
    public Action processMsgFromRemote(AInterchangeDriverEnvironment interchange, IMessage msg_from_remote) throws Exception {
        // The default forwards the same message object to processMsgFromInterchange. A subclass
        // overriding only the older method still receives messages through this entry point. A
        // subclass overriding this method bypasses the older one unless it calls it.
        return processMsgFromInterchange(interchange, msg_from_remote);
    }

    /**
     * This method handles an incoming message from the TranMgr by dispatching it, according to
     * its msg type (e.g. 0100, 0200 etc), to the method that handles that type of message.
     * Message types that are not handled return null.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the message received from the TranMgr
     * @return a message to be sent in response, or sent out through the interchange.
     * @throws Exception if the TranMgr message cannot be handled
     */
    public Action processMsgFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        Action ret = null;
        // The switch is on the numeric message type written in hex, so 0x0200 corresponds to the
        // type string "0200". Each original type and its repeat variant (low digit 1, or 3 for
        // some types) go to the same handler. A handler that needs to tell them apart must inspect
        // the type itself.
        switch(tranmgr_msg.getMsgType()) {
            // Any message type not listed in this switch falls through with ret still null. Null
            // means no action is taken for that type.
            case 0x0100: // auth req
            case 0x0101: // auth req repeat
                ret = processAuthReqFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0110: // auth req rsp
                ret = processAuthReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0120: // auth adv
            case 0x0121: // auth adv repeat
                ret = processAuthAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0130: // auth adv rsp
                ret = processAuthAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0200: // tran req
            case 0x0201: // tran req repeat
                ret = processTranReqFromTranmgr(interchange, tranmgr_msg);
                break;
            // The completion types 0x0202 and 0x0203 are routed separately from the request types
            // 0x0200 and 0x0201, even though they share the 02xx class.
            case 0x0202: // tran cmp
            case 0x0203: // tran cmp repeat
                ret = processTranCmpFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0210: // tran req rsp
                ret = processTranReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0212: // tran cmp rsp
                ret = processTranCmpRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0220: // tran adv
            case 0x0221: // tran adv repeat
                ret = processTranAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0230: // tran adv rsp
                ret = processTranAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0300: // acquirer file update req
            case 0x0301: // acquirer file update req repeat
                ret = processAcquirerFileUpdateReqFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0310: // acquirer file update req rsp
                ret = processAcquirerFileUpdateReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0320: // acquirer file update adv
            case 0x0321: // acquirer file update adv repeat
                ret = processAcquirerFileUpdateAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            // In the 03xx range, the even-hundreds 0x0320/0x0321 go to the acquirer handler. The
            // 0x0322/0x0323 values go to the card issuer handler. The rsp types follow the same
            // split: 0x0330 is acquirer and 0x0332 is card issuer.
            case 0x0322: // card issuer file update adv
            case 0x0323: // card issuer file update adv repeat
                ret = processCardIssuerFileUpdateAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0330: // acquirer file update adv rsp
                ret = processAcquirerFileUpdateAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0332: // card issuer file update adv rsp
                ret = processCardIssuerFileUpdateAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0400: // acquirer reversal req
            case 0x0401: // acquirer reversal req repeat
                ret = processAcquirerRevReqFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0410: // acquirer reversal req rsp
                ret = processAcquirerRevReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0420: // acquirer reversal adv
            case 0x0421: // acquirer reversal adv repeat
                ret = processAcquirerRevAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0430: // acquirer reversal adv rsp
                ret = processAcquirerRevAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            // In the 05xx range only responses and advices are dispatched. Acquirer types end in 0
            // or 1, and card issuer types end in 2 or 3.
            case 0x0510: // acquirer reconciliation req rsp
                ret = processAcquirerReconReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0512: // card issuer reconciliation req rsp
                ret = processCardIssuerReconReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0520: // acquirer reconciliation adv
            case 0x0521: // acquirer reconciliation adv repeat
                ret = processAcquirerReconAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0522: // card issuer reconciliation adv
            case 0x0523: // card issuer reconciliation adv repeat
                ret = processCardIssuerReconAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0530: // acquirer reconciliation adv rsp
                ret = processAcquirerReconAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0532: // card issuer reconciliation adv rsp
                ret = processCardIssuerReconAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0600: // admin req
            case 0x0601: // admin req repeat
                ret = processAdminReqFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0610: // admin req rsp
                ret = processAdminReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0620: // admin adv
            case 0x0621: // admin adv repeat
                ret = processAdminAdvFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0630: // admin adv rsp
                ret = processAdminAdvRspFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0800: // network management req
            case 0x0801: // network management req repeat
                ret = processNwrkMngReqFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x0810: // network management req rsp
                ret = processNwrkMngReqRspFromTranmgr(interchange, tranmgr_msg);
                break;
            // The 9xxx values are notification types routed to the notification handlers. They do
            // not share a handler with the matching 0xxx advice types.
            case 0x9120: // auth notification
            case 0x9121: // auth notification repeat
                ret = processAuthNotificationFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x9220: // tran notification
            case 0x9221: // tran notification repeat
                ret = processTranNotificationFromTranmgr(interchange, tranmgr_msg);
                break;
            // 0x9320 and its repeat 0x9321 go to the acquirer file update notification handler.
            // There is no card issuer variant among the notification types.
            case 0x9320: // file update notification
            case 0x9321:
                ret = processAcquirerFileUpdateNotificationFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x9420: // reversal notification
            case 0x9421:
                ret = processRevNotificationFromTranmgr(interchange, tranmgr_msg);
                break;
            case 0x9620: // admin notification
            case 0x9621:
                ret = processAdminNotificationFromTranmgr(interchange, tranmgr_msg);
                break;
        }
        // The result of whichever handler ran is returned unchanged, including null.
        return ret;
    }

    /**
     * This method handles an incoming interchange network management request message sent
     * from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processNwrkMngReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an incoming interchange response to a network
     * management request message sent from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processNwrkMngReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method initialises communications between the interchange and the node once the interchange
     * is connected to the node driver. This is useful for Gateway/Node pairs that connect to a "real" external interchange,
     * and usually only relevant when multiple remote interchanges using this interchange node driver can be connected simultaneously
     * through a single node driver.
     * When possible, use processInterchangeConnected(AInterchangeDriverEnvironment,String remote_destination_id)
     * instead.
     * @param interchange object that gives the node driver access to node-specific state
     */
    public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method initialises communications between the interchange and the node once the interchange
     * is connected to the node driver. This is useful for Gateway/Node pairs that connect to a "real" external interchange,
     * and usually only relevant when multiple remote interchanges using this interchange node driver can be connected simultaneously
     * through a single node driver.
     * This method is only called when the interchange is open and the interchange has been marked as Signed-on.
     * @param interchange object that gives the node driver access to node-specific state
     * @param remote_destination_id details of the interchange connecting to the node driver if more than one
     * interchange can be connected.
     */
    public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange, String remote_destination_id) throws Exception {
        return null;
    }

    /**
     * This method is called when the first remote gateway connects to an interchange node driver.  By default,
     * processFirstConnectToRemote simply calls processInterchangeConnected.
     * @param interchange object that gives the node driver access to node-specific state
     * @param remote_destination_id details of the interchange connecting to the node driver if more than one
     * interchange can be connected.
     */
    public Action processFirstConnectToRemote(AInterchangeDriverEnvironment interchange, String remote_destination_id) throws Exception {
        // The remote_destination_id is dropped here. The single-argument
        // processInterchangeConnected is invoked, not the two-argument overload. A driver that
        // overrides only the two-argument form will not see first connections through this
        // default.
        return processInterchangeConnected(interchange);
    }

    /**
     * This method is called by the node driver once the interchange has disconnected.
     * This method is only called when the interchange is open and connectivity has been lost.
     * When possible, use processInterchangeDisconnected(AInterchangeDriverEnvironment,String remote_destination_id) instead.
     * @param interchange object that gives the node driver access to node-specific state
     * @throws Exception if the method cannot complete successfully
     */
    public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called by the node driver once the interchange has disconnected.
     * This method is only called when the interchange is open and connectivity has been lost.
     * @param interchange object that gives the node driver access to node-specific state
     * @param remote_destination_id details of the interchange disconnecting to the node driver if more than one
     * interchange can be connected.
     * @throws Exception if the method cannot complete successfully
     */
    public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange, String remote_destination_id) throws Exception {
        return null;
    }

    /**
     * This method is called when the last remote gateway disconnects from an interchange node driver.
     * By default, this calls processInterchangeDisconnected().
     * @param interchange object that gives the node driver access to node-specific state
     * @param remote_destination_id details of the interchange disconnecting to the node driver if more than one
     * interchange can be connected.
     */
    public Action processLastDisconnectFromRemote(AInterchangeDriverEnvironment interchange, String remote_destination_id) throws Exception {
        // As with the connect path, the remote_destination_id is discarded. Only the
        // single-argument processInterchangeDisconnected is reached by default.
        return processInterchangeDisconnected(interchange);
    }

    /**
     * This method is called by the node driver to indicate a message has been received from the
     * interchange, and the message has failed validation.
     * This method is only called when the interchange is open; that is, the interchange has been marked as signed-on.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg_from_interchange the invalid message data received from the interchange
     * @param e the exception representing the reason the interchange message is invalid
     * @return any message to be returned
     */
    public Action processInvalidMsgFromInterchange(AInterchangeDriverEnvironment interchange, byte[] msg_from_interchange, Throwable e) {
        return null;
    }

    /**
     * This method intercepts invalid messages received from the TranMgr (for example, messages
     * whose bitmap does not conform to the ISO 8583 standard, or a message with missing fields),
     * so they are not passed to the regular tranmgr message handling APIs.
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg_data the invalid message data received from the TranMgr
     * @param e the exception representing the reason the message is invalid
     * @return a message to be sent through the interchange, or null if no message is to be sent
     */
    public Action processInvalidMsgFromTranmgr(AInterchangeDriverEnvironment interchange, byte[] tranmgr_msg_data, Throwable e) {
        return null;
    }

    /**
     * This method is called by the node driver when the interchange is closed, and an open
     * command is received from the Node Administration Client.
     * This method is only called when the interchange is closed and has not been marked as signed-on.
     * @param interchange object that gives the node driver access to node-specific state
     * @return any action to be taken
     * @throws Exception if the interchange cannot be opened
     */
    public Action processOpenCommand(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of a "resync" command sent from a Node Administration Client.
     * This method is only called when the interchange is open (that is, signed-on)
     * @param interchange object that gives the node driver access to node-specific state
     */
    public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming reversal notification received from the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processRevNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of an administration notification post
     * sent by the TranMgr.  The implementation of this method should determine what action needs
     * to be taken if any.
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the message received from the tranmgr
     * @return any message to be sent out through the interchange
     * @throws Exception if processing cannot continue following failure in processing the notification
     */
    public Action processAdminNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of a "set" command sent from a Node Administration Client.
     * By default, every parameter is reported as unknown.
     * @param interchange object that gives the node driver access to node-specific state
     * @param parameter name of the parameter to be updated
     * @param value value to assign to the parameter
     * @throws XNodeParameterUnknown if the parameter is not known
     * @throws XNodeParameterValueInvalid if the parameter value is invalid
     * @throws Exception if no action must be taken in response to this command
     */
    public Action processSetCommand(AInterchangeDriverEnvironment interchange, String parameter, String value) throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception {
        // Every parameter name is rejected by default, including null. A subclass must override
        // this to accept any "set" command.
        throw new XNodeParameterUnknown(parameter);
    }

    /**
     * This method is called by the TranGwyNodeManager when a timeout set by the node driver expires.
     * <p>
     * If the same "echo data" object is given when the timer was registered, it is also supplied with the timeout.
     * This makes it easy for multiple object/timer combinations to be registered, and identically
     * processed, without having to create a unique implementation of this class.
     * @param interchange object that gives the node driver access to node-specific state
     * @param timer_name name passed in registerTimerMillis()
     * @param echo_data echo data passed in registerTimerMillis()
     * @return any further action to take in response to this method
     * @throws Exception if processing of the timeout cannot continue
     */
    public Action processTimeout(AInterchangeDriverEnvironment interchange, String timer_name, Object echo_data) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange advice from the TranMgr to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response to an interchange advice that was sent from the node
     * to the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange transaction complete message from the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranCmpFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles the response from the TranMgr to a transaction complete message
     * that was sent from the node to the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranCmpRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming TranMgr notification message sent from the TranMgr to
     * the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranNotificationFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange transaction request sent from the TranMgr
     * to the interchange.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming interchange response to a transaction request message
     * that was send from the node to the TranMgr.
     * <p>
     * This method is only called when the interchange is open and the message has been received from the TranMgr.
     * @param interchange object that gives the node driver access to node-specific state
     * @param tranmgr_msg the incoming message received from the TranMgr
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post tranmgr_msg) throws Exception {
        return null;
    }

    /**
     * This method initialises communications between the TranGwyNodeManager and Tranmgr
     * once connected to the tranmgr.
     * @param interchange object that gives the node driver access to node-specific state
     */
    public Action processTranmgrConnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called once the TranGwyNodeManager has disconnected from the Tranmgr.
     * @param interchange object that gives the node driver access to node-specific state
     */
    public Action processTranmgrDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called as a result of a call made to
     * AInterchangeDriverEnvironment.registerUserEvent().
     * It provides a mechanism for the node driver to receive notification at a later time about
     * events that cannot be handled when first known about.
     * This method is only called when the interchange is open.
     * @param interchange object that gives the node driver access to node-specific state
     * @param user_ref the object stored when defining the event
     * @throws Exception if processing cannot continue
     */
    public Action processUserEvent(AInterchangeDriverEnvironment interchange, Object user_ref) throws Exception {
        return null;
    }

    /**
     * This method is called in response to the receipt of a "version" command sent from a Node Administration Client.
     * @param interchange object that gives the node driver access to node-specific state
     * @return string of human readable information about the registered versions
     * @throws Exception if no action must be taken in response to this command
     */
    public String processVersionCommand(AInterchangeDriverEnvironment interchange) throws Exception {
        // The true argument is passed through to the global version lookup unchanged.
        String versions = AVersion.getGlobalVersionString(true);
        // A null from the version lookup is replaced by fixed text. The command therefore never
        // returns null to the administration client.
        if (versions == null) {
            return "<NO VERSION INFORMATION AVAILABLE>";
        } else {
            return versions;
        }
    }

    /**
     * This method is called to determine whether messages received from an interchange are
     * discarded, without any further action being taken.
     * If there is no need to discard messages, false should always be returned.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg the message received from the interchange
     * @return true if the message should be discarded; false otherwise
     */
    public boolean shouldDiscardMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage msg) {
        // By default nothing is discarded, so every message received from the interchange goes on
        // to processing.
        return false;
    }

    /**
     * This method is called to determine whether messages received from Tranmgr should be
     * discarded without any further action being taken.
     * If there is no need to discard messages, false should always be returned.
     * @param interchange object that gives the node driver access to node-specific state
     * @param msg the message received from the TranMgr
     * @return true if the message should be discarded; false otherwise
     */
    public boolean shouldDiscardMsgFromTranMgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) {
        // By default nothing from the TranMgr is discarded, so every message reaches
        // processMsgFromTranmgr dispatch.
        return false;
    }

    /**
     * A convenience method to return an ISO8583 message type string, given the
     * ISO8583 message.
     * @param msg the IMessage
     * @return msg_type string, or null if the message is not an Iso8583 message
     */
    protected String getMsgType(IMessage msg) {
        String msg_type = null;
        // Anything that is not an Iso8583, including a null msg (instanceof is false for null),
        // yields null rather than throwing.
        if (msg instanceof Iso8583) {
            // The numeric type is converted to its string form, for example 0x0200 to "0200",
            // using the Iso8583 helper.
            msg_type = Iso8583.MsgType.toString(((Iso8583) msg).getMsgType());
        }
        return msg_type;
    }

    /**
     * Returns the class of the object on which it is called. For a node driver, it's the derived node driver class.
     * @return the class of the object on which it is called
     */
    protected Class getDriverClass() {
        // Because getClass() is virtual, this returns the concrete subclass even when called from
        // base-class code.
        return this.getClass();
    }

    /**
     * Provides more information describing the last action undertaken by the node driver.
     * By default, null is returned, which is appropriate when the interchange node driver
     * has no extra details.
     * @return a string giving further details describing the current action undertaken in the node driver
     */
    public String getCurrentDetails() {
        // Null means there are no extra details to report about the current action.
        return null;
    }

    /**
     * This method causes the interchange node driver version to be registered, once per process.  This is
     * done by determining the package of the driver class, then appending Version to the name of the
     * package to identify the version class name.  The patch versions of that package are registered as well.
     * This method is called by the constructor.
     */
    protected void registerVersion() {
        // The lock and flag are static, so they are shared by every driver subclass in the
        // process. Only the first driver instance constructed, of whatever class, registers a
        // version. Later instances return here even if they are a different driver class in a
        // different package.
        synchronized (version_mutex) {
            if (is_version_registered) {
                return; // registered previously
            }
            // The flag is set before any loading is attempted. A failed registration below is
            // therefore never retried by a later constructor call. At most one failure event is
            // recorded per process.
            is_version_registered = true;
            // getClass() yields the runtime subclass, not AInterchangeDriver. The lookup therefore
            // uses the package of the concrete driver.
            String driver_class_name = getClass().getName();
            // The +1 keeps the trailing period in the prefix. For "com.acme.MyDriver", lastIndexOf
            // gives 8 and package_period is 9. A class name with no period gives -1 + 1 = 0.
            int package_period = driver_class_name.lastIndexOf(".") + 1;
            // A class in the default package has no prefix to build a Version class name from.
            // This case is thrown out of registerVersion rather than recorded.
            if (package_period == 0) {
                throw new XSoftwareFailure("Node driver is unpackaged");
            }
            // Because the period is kept, the prefix concatenates directly. "com.acme.MyDriver"
            // becomes "com.acme." and then "com.acme.Version".
            String driver_package = driver_class_name.substring(0, package_period);
            String version_class = driver_package + "Version";
            try {
                // The class is resolved through the thread's context class loader, not the loader
                // of this class. The Version class must be visible to whichever loader is current
                // on the constructing thread, and it needs a public no-argument constructor.
                Object version_obj = Thread.currentThread().getContextClassLoader().loadClass(version_class).newInstance();
                // Any loaded class that is not an ApplicationVersion is rejected before the cast
                // below. The cast therefore cannot fail.
                if (!(version_obj instanceof ApplicationVersion)) {
                    throw new XSoftwareFailure("Node Version class does not extend ApplicationVersion");
                }
                ApplicationVersion version = (ApplicationVersion) version_obj;
                // Versions are registered under the application name, so the "version" command can
                // report them per application.
                version.register(App.getName());

                // register the patch versions of the driver package
                PatchVersion patches = new PatchVersion(version.getPackageName(), driver_package);
                patches.register(App.getName());
            } catch (Exception e) {
                // Loading and registration failures are recorded as events instead of propagating.
                // A missing or faulty Version class does not stop the driver from being
                // constructed.
                EventRecorder.recordEvent(new XSoftwareFailure("Failed to register class " + version_class, e));
            }
        }
    }

    // The following methods are related to ActiveActive messages.

    /**
     * This method is called when the Active/Active partner has connected.
     * @param interchange object that gives the node driver access to node-specific state
     * @return any Action to be processed
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActivePartnerConnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method is called when the Active/Active partner has disconnected.
     * @param interchange object that gives the node driver access to node-specific state
     * @return any Action to be processed
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActivePartnerDisconnected(AInterchangeDriverEnvironment interchange) throws Exception {
        return null;
    }

    /**
     * This method handles an incoming ActiveActive message from the partner Node Manager to
     * the interchange. This method is only called when the interchange is Active/Active enabled
     * and the ActiveActiveStatus is not "closed".
     * If a MsgHandler is returned by newActiveActiveMsgHandler for the message type,
     * the message is passed to that handler.
     * @param aa_msg incoming Active/Active message received from the interchange
     * @return a response message to be sent through the interchange, or null if no message should be sent
     */
    public Action processActiveActiveOnlineMsgFromPartner(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // The handler is chosen from the message's own type. With no handler the partner message
        // is ignored and null is returned.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveOnlineMsgFromPartner(aa_msg);
        }
        return null;
    }

    /**
     * This method handles an incoming ActiveActive response from the partner Node Manager to
     * the interchange.
     * This method is only called when the interchange is Active/Active enabled
     * and the ActiveActiveStatus is not "closed".
     * If a MsgHandler is returned by newActiveActiveMsgHandler for the message type,
     * the response is passed to that handler.
     * @param aa_msg the incoming ActiveActive response to an earlier message from the interchange
     * @return a message to be sent through the interchange, or null if no message is to be sent
     * @throws Exception if a response cannot be created from the incoming message
     */
    public Action processActiveActiveOnlineRspFromPartner(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // Responses are routed by the same type lookup as requests. A type without a handler
        // produces no action.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveOnlineRspFromPartner(aa_msg);
        }
        return null;
    }

    /**
     * This method is called when a timeout occurs on an Active/Active
     * message sent out to a partner Node Manager.
     * This method is only called when the interchage is Active/Active enabled
     * and the ActiveActiveStatus is not "closed".
     * If a MsgHandler is returned by newActiveActiveMsgHandler for the message type,
     * the timeout is passed to that handler.
     * @param aa_msg the ActiveActive message that timed out
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActiveOnlineMsgToPartnerTimeout(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // Timeouts are routed by the type of the message that was sent out. Types without a
        // handler are ignored.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveOnlineMsgToPartnerTimeout(aa_msg);
        }
        return null;
    }

    /**
     * This method handles a failed attempt to send an Active/Active message to the partner.
     * If a MsgHandler is returned by newActiveActiveMsgHandler for the message type,
     * the failure is passed to that handler.
     * @param aa_msg the ActiveActive message that could not be sent
     * @throws Exception if processing cannot continue
     */
    public Action handleActiveActiveFailureSendingOnlineMsgToPartner(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // Send failures follow the same type-based lookup. Types without a handler yield null and
        // no further action.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.handleActiveActiveFailureSendingOnlineMsgToPartner(aa_msg);
        }
        return null;
    }

    /**
     * This method handles an incoming ActiveActiveSAF message from a partner Node Manager
     * to the interchange.
     * @param aa_msg the ActiveActive SAF message
     * @return any Action to be processed
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActiveSafMsgFromPartner(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // SAF messages use the same handler lookup as online messages. One handler covers both
        // paths for a given type.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveSafMsgFromPartner(aa_msg);
        }
        return null;
    }

    /**
     * This method handles an incoming ActiveActive SAF response from the partner Node Manager to
     * the interchange.
     * @param aa_msg the incoming ActiveActive SAF response
     * @return any Action to be processed
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActiveSafRspFromPartner(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // SAF responses are routed the same way as SAF messages.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveSafRspFromPartner(aa_msg);
        }
        return null;
    }

    /**
     * This method handles the abort of an Active/Active SAF message sent to the partner Node Manager.
     * @param aa_msg the ActiveActive message that failed
     * @throws Exception if processing cannot continue
     */
    public Action processActiveActiveSafMsgToPartnerAbort(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // Aborts are routed by the type of the aborted message, with null returned when no handler
        // applies.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.processActiveActiveSafMsgToPartnerAbort(aa_msg);
        }
        return null;
    }

    /**
     * This method is called for an interchange node driver when
     * ActiveActive has been enabled for an interchange.
     * An implementation of this method on an interchange node driver should retrieve
     * context data from application code and register this context with the ElectionManager
     * @param interchange object that gives the node driver access to node-specific state
     */
    public void registerElectionContexts(AInterchangeDriverEnvironment interchange) {
    }

    /**
     * Creates an instance of the appropriate Active/Active MsgHandler for the given message type.
     * By default, a key sync handler is created for message type 32, and null for any other type.
     * @param interchange object that gives the node driver access to node-specific state
     * @param aa_msg_type the type value of the Active/Active message
     * @return MsgHandler to be used to handle the Active/Active message, null if none required
     */
    protected AActiveActiveMsgHandler newActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange, int aa_msg_type) throws Exception {
        // A new handler is built on every call; nothing is cached. Each dispatch method below
        // constructs its own instance, so handlers must not rely on state kept between calls.
        AActiveActiveMsgHandler aa_handler = null;
        // Only Active/Active message type 32 has a default handler. Every other type yields null,
        // and the dispatch methods then return null or pass the message through.
        if (aa_msg_type == 32) {
            // The handler receives this driver and an adapter over the given environment. The
            // environment may be null here, because newActiveActiveMsgFromPartner and
            // getActiveActiveEntityId call this method with null.
            aa_handler = new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(interchange));
        }
        return aa_handler;
    }

    /**
     * Returns whether the node driver supports the given Active/Active message.
     * The default implementation of this method calls the newActiveActiveMsgHandler method.
     * @param interchange object that gives the node driver access to node-specific state
     * @param aa_msg the Active/Active message
     * @return True if the node driver supports the ActiveActive Message
     */
    public boolean hasActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange, ActiveActiveMessage aa_msg) throws Exception {
        // A handler is constructed only to test for its existence and is then discarded. An
        // override of newActiveActiveMsgHandler with side effects will run them here too.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(interchange, aa_msg.getMsgType());
        return (aa_handler != null);
    }

    /**
     * Creates the Active/Active message received from the partner from its data.
     * If a MsgHandler is returned by newActiveActiveMsgHandler for the message type,
     * that handler creates the message; otherwise the given message is returned.
     * @param msg_data the data received from the partner
     * @param msg the Active/Active message
     * @return the Active/Active message to be processed
     * @throws Exception if the message cannot be created
     */
    public ActiveActiveMessage newActiveActiveMsgFromPartner(byte[] msg_data, ActiveActiveMessage msg) throws Exception {
        // No environment is available at this point, so null is passed as the interchange. Handler
        // construction for a supported type must tolerate a null environment.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(null, msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.newActiveActiveMsgFromPartner(msg_data, msg);
        }
        // Without a handler, the message given is returned as is, and msg_data is not used.
        return msg;
    }

    /**
     * Returns the entity id of the Active/Active message, as determined by the MsgHandler
     * returned by newActiveActiveMsgHandler for the message type.
     * @param aa_msg the Active/Active message
     * @return the entity id, or null if there is no MsgHandler for the message
     * @throws Exception if the entity id cannot be determined
     */
    public String getActiveActiveEntityId(ActiveActiveMessage aa_msg) throws Exception {
        // The environment is again null here. The entity id is null for any type without a
        // handler.
        AActiveActiveMsgHandler aa_handler = newActiveActiveMsgHandler(null, aa_msg.getMsgType());
        if (aa_handler != null) {
            return aa_handler.getActiveActiveEntityId(aa_msg);
        }
        return null;
    }

    /**
     * This method registers a method name in PerfMonManager.
     */
    protected void registerMethod(String method_name) {
        // Registration goes to the static PerfMonManager, so it is shared process-wide rather than
        // held per driver instance.
        PerfMonManager.registerMethod(method_name);
    }

    /**
     * This method enters the method name in PerfMonManager.
     */
    protected void enterMethod(String method_name) {
        // Each enterMethod is expected to be paired with exitMethod under the same name.
        PerfMonManager.enterMethod(method_name);
    }

    /**
     * This method exits the method name in PerfMonManager.
     */
    protected void exitMethod(String method_name) {
        // Calling this from a finally block keeps enter and exit paired even when the measured
        // code throws.
        PerfMonManager.exitMethod(method_name);
    }
}
