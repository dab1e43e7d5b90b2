package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Base class for all request-response message handlers where 
 * the received message is a request.
 */
abstract class EventHandlerReqReqMessage extends EventHandlerRequestMessage
{
    protected void completeTranInitialization(Tran t) throws Exception
    {
        super.completeTranInitialization(t);
        
        // Stand-in is not allowed for accepted DCC offers, nor when both 
        // the auth reason and the auth type are "1".
        t.mem.standin_allowed = 
            !t.isAcceptedDCCOffer() &&
            (!t.db.auth_reason.equals("1") ||
             !t.db.auth_type.equals("1"));
    }

    /**
     * @return true if the sink node is available for the transaction - 
     *         false otherwise.
     */
    protected boolean canSendOnline(Tran t) throws Exception
    {
        return t.mem.sink_node.isAvailable(t);
    }
    
    /**
     * Attempt to authorize the request locally. Offline authorization is 
     * used when the sink node is not fully authorizing and the transaction 
     * cannot be sent online; otherwise online authorization is attempted.
     * 
     * @return true if local authorization completed, false otherwise.
     */
    protected boolean attemptLocalAuthorization(TranmgrMsg msg, Tran t) throws Exception
    {
        t.db.stand_in    = 0;
        t.db.auth_reason = "0";
        t.db.auth_type   = "0";
        t.db.msg_reason_code_req_out = "1510";

        // Offline authorization is used only when the sink is not fully authorizing (capability
        // other than 2) and is unavailable; the attempt type is recorded so that a suspended
        // transaction resumes the same way.
        if (t.mem.sink_node.getAuthCapability() != 2 && canSendOnline(t) == false)
        {                    
            if ( t.mem.acq_card!= null && t.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin())
                CardParms.checkCardExpiry(t);

            // Type 2 marks an offline attempt, which always completes locally.
            t.mem.type_of_local_auth_attempted = 2;
            t.mem.authorizer.authorizeRequestOffline(t.getAuthorizingTranProxy(), msg, /* responding */ false);
            return true;
        }
        else
        {
            // Type 1 marks an online attempt, whose result decides whether processing continues to
            // the sink.
            t.mem.type_of_local_auth_attempted = 1;
            if (t.mem.authorizer.authorizeRequestOnline(t.getAuthorizingTranProxy(), msg)) 
                return true;
            else
                return false;
        }
    }
    
    /**
     * Find out what type of local auth was last attempted and 
     * resume local auth using that type.
     * 
     * @throws XSoftwareFailure if the last local auth type attempted is invalid.
     */
    protected boolean continueLocalAuthorizationOfResumedTran(TranmgrMsg msg, Tran t) throws Exception
    {
        // Only types 1 and 2 are valid; any other value, including a value never set, results in
        // an XSoftwareFailure.
        int auth_type_attempted = t.mem.type_of_local_auth_attempted;
        
        if (auth_type_attempted == 1)
        {
            return t.mem.authorizer.authorizeRequestOnline(
                t.getAuthorizingTranProxy(), msg);
        }
        else 
            if (auth_type_attempted == 2)
            {
                t.mem.authorizer.authorizeRequestOffline(
                    t.getAuthorizingTranProxy(), msg, /* responding */ false);
                return true;
            }
            else
            {
                throw new XSoftwareFailure("Invalid authorization type (" + 
                    auth_type_attempted + ") " + 
                    "recorded for transaction before authorization was suspended " + 
                    t.getStatus());
            }
    }
    
    /**
     * Generate a response message and send to queue for transmission back to source node.
     */
    protected abstract void respond(Tran t) throws Exception;

    protected abstract TranmgrMsg buildOnlineMsg(Tran t) throws Exception;

    /**
     * Send to queue for transmission to sink node.
     */
    protected void sendOnline(Tran t) throws Exception
    {
        t.db.stand_in    = 0;
        t.db.auth_reason = "0";   
        t.db.auth_type   = "0";
        t.db.state = 1;
        // The trace is set before the message is built, so the outgoing message carries it.
        t.mem.sink_node.setReqSysTrace(t);

        TranmgrMsg msg = buildOnlineMsg(t);
        
        t.setTraceMsgTypeSink(msg.getMsgType());
        // The record is inserted or updated before sending, so a response or timeout always finds
        // the transaction stored.
        if (t.hasBeenInserted() == false)
            Config.tran_cache.insert(t);
        else
            Config.tran_cache.update(t);

        t.incTransmitCounter();
        // The timer starts before the send, so a very fast response cannot arrive before the
        // timeout is armed.
        t.mem.sink_node.startTimer(t);
        t.mem.sink_node.send(t, msg);
    }
    
    @Override
    protected EventHandlerRequestMessage.ProcessingExceptionHandler getProcessingExceptionHandler()
    {
        return new EventHandlerReqReqMessage.ProcessingExceptionHandler();
    }

    protected class ProcessingExceptionHandler extends EventHandlerRequestMessage.ProcessingExceptionHandler
    {
        protected ProcessingExceptionHandler()
        {
            super();
        }
        
        @Override
        protected void zeroAmounts(TranmgrMsg msg, Tran t)
        {
            super.zeroAmounts(msg, t);
            // Approved amounts are zeroed as well, so an error response does not report approved
            // values.
            t.zeroApprovedAmounts();
        }
        
        @Override
        protected void updateRspMsgIccData(TranmgrMsg msg, Tran t) throws Exception
        {
            super.updateRspMsgIccData(msg, t);

            // Response ICC data goes into private field 25 only when some is present.
            if (t.db.icc_data_rsp != null)
                msg.putPrivField(25, t.getResponseIccDataString());
        }
    }
    
    protected void injectOrSendOnline(TranmgrMsg msg, Tran t) throws Exception
    {
        if (t.shouldInjectMessage())
            inject(msg, t);
        else
            sendOnline(t);
    }
    
    protected void injectOrRespond(TranmgrMsg msg, Tran t) throws Exception
    {
        if (t.shouldInjectMessage())
            inject(msg, t);
        else
            respond(t);
    }
    
    /**
     * Insert into the cache and hand the message to the injector.
     */
    protected void inject(TranmgrMsg msg, Tran t) throws Exception
    {
        t.db.stand_in    = 0;
        t.db.auth_reason = "0";   
        t.db.auth_type   = "0";
        t.db.state = 1;
        
        // This always inserts, so it assumes the transaction has not yet been stored.
        Config.tran_cache.insert(t);

        InjectedMessageHandler injector = getInjector();
        injector.inject(t, msg);
    }

    protected boolean shouldAttemptLocalAuth(Tran t)
    {
        int eppp = getExternalProcessingPipelinePosition(t);

        // Local auth may be attempted up to and including pipeline position 700.
        return (eppp <= 700);
    }

    protected boolean shouldContinueLocalAuth(Tran t)
    {
        int eppp = getExternalProcessingPipelinePosition(t);
        // Local auth continues only at pipeline position exactly 800.
        return (eppp == 800);
    }
}
