/*
 * Handles responses to notification advices sent to control nodes. createTran finds the
 * transaction by the sink node key in private field 2, checks the response against the
 * notification state for that node, and stores the message per node. processTran then handles the
 * response by kind. An unavailable response may reset the node's store-and-forward transmit count.
 * An approval moves the node's notification to state 99 and may complete the transaction. A
 * decline aborts that node's notification. Unexpected or late responses are recorded as ignore
 * events. The receiving control node name, set in initTran, selects the notification, queue and
 * trace entries in every later step.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ControlNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrAbortControlNodeDeclinedNotification;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreNotificationResponseMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreResponseMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIgnoreUnknownNotificationResponseMsg;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNotificationApproved;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.util.XBelvidor;

class EventHandlerNotifyRsp extends EventHandlerAdvRspMessage
{
    @Override
    protected void processTran (belvidor.realtime.apps.tranmgr.TranmgrMsg msg, belvidor.realtime.apps.tranmgr.Tran tran) throws java.lang.Exception
    {
        initTraceFlags (msg, tran);
        // An unavailable response returns early, so notifyAdviceResponseProcessed is not called
        // for it.
        if (isSinkNodeUnavailableMsg (msg, tran))
        {
            handleSinkNodeUnavailableMsg (msg, tran);
            return;
        }
        if (isApprovedTransaction (msg, tran))
        {
            completeTranInitialization (tran);
            moveTranIntoNextState (msg, tran);
            handleApprovedAdvice (msg, tran);
        }
        else
        {
            handleDeclinedAdvice (msg, tran);
        }
        // Runs after both approved and declined handling, so the queue learns the response was
        // dealt with either way.
        notifyAdviceResponseProcessed (msg, tran);
    }

    /**
     * validateNode is outside the try, so anything it throws reaches the caller; failures in
     * createTran are recorded and turned into a null tran.
     */
    @Override
    protected Tran initTran (Node node, TranmgrMsg msg) throws Exception
    {
        validateNode (node, msg);

        try
        {
            Tran tran = createTran (node, msg);
            if (tran != null)
            {
                // This name is set before processTran runs and is the key every later method uses
                // to find this node's notification and queue.
                tran.receiving_control_node_name = node.getNodeName ();
            }
            return tran;
        }
        catch (XBelvidor x)
        {
            EventRecorder.recordEvent (x);
        }
        catch (Throwable t)
        {
            EventRecorder.recordEvent (t);
        }
        return null;
    }

    @Override
    protected Tran createTran (Node node, TranmgrMsg msg) throws Exception
    {
        Tran tran = null;

        // This placeholder is what handleTranNotFound receives if the exception comes before
        // private field 2 is read.
        String switch_key = "<empty>";
        try
        {
            switch_key = msg.getPrivField (2);

            // The lookup uses the sink node key, so responses match transactions by the key sent
            // out in the notification.
            tran = Config.tran_cache.getWithSinkNodeKey (switch_key);

            // A response that fails validation gives null, and isValidResponseMessage has already
            // recorded why.
            if (!isValidResponse (node, msg, tran))
            {
                return null;
            }

            // The message is kept per control node name, so responses from several control nodes
            // on one transaction do not overwrite each other.
            tran.control_node_msgs.put (node.getNodeName (), msg);

            notifyResponseReceived (tran);

            return tran;
        }
        catch (XTmTranNotFound tmtnfe)
        {
            handleTranNotFound (switch_key, node, msg, tmtnfe);
        }
        catch (Throwable t)
        {
            EventRecorder.recordEvent (t);
        }

        return null;
    }

    @Override
    protected boolean isValidResponseNode (Tran tran, TranmgrMsg msg, Node node, String expected_node) throws XBelvidor
    {
        // Overriding this turns off the node check, so which node answered is not compared with
        // the expected one.
        return true; // notification responses are accepted from any node
    }

    @Override
    protected void initTraceFlags (TranmgrMsg msg, Tran tran)
    {
        // Trace flags are cleared before the control-node trace is set, so no flags from earlier
        // processing remain.
        tran.mem.clearTraceFlags ();

        int msg_type = msg.getMsgType ();
        tran.setTraceMsgTypeControlNodeIn (msg_type, msg, tran.receiving_control_node_name);
    }

    @Override
    protected boolean isValidResponse (Node node, TranmgrMsg msg, Tran tran) throws Exception
    {
        // A message class outside 1, 2, 3, 4 and 6 leaves -1, which isValidResponseMessage treats
        // as a mismatch: the response is ignored and a TranmgrIgnoreResponseMsg event is recorded.
        int original_request_message_type = -1;

        // map the message class to the original notification request message type
        switch (tran.db.msg_class)
        {
            case 1:
                original_request_message_type = 37152;
                break;

            case 2:
                original_request_message_type = 37408;
                break;

            case 3:
                original_request_message_type = 37664;
                break;

            case 4:
                original_request_message_type = 37920;
                break;

            case 6:
                original_request_message_type = 38432;
        }

        // Expected state 97 is passed on and compared with the node's notification state and with
        // tran.db.state.
        return super.isValidResponse (node, msg, tran, 97, original_request_message_type);
    }

    @Override
    protected boolean isValidResponseMessage
    (
        Tran tran, 
        TranmgrMsg msg, 
        Node node, 
        int expected_state, 
        int orig_req_msg_type
    ) throws
        Exception // thrown by processLateResponse()
    {
        // The response type must be the response form of the original request type. For example,
        // msg_class 1 maps to 37152, and only a message whose type equals getResponse(37152) goes
        // on to the notification checks.
        if
        (
            orig_req_msg_type != -1 &&
            Iso8583Post.MsgType.getResponse (orig_req_msg_type) == msg.getMsgType () // original request type mapped to response equals response type received
        )
        {
            // With no notification for the responding node, the response cannot be matched and is
            // ignored.
            NotificationTran notification_tran = tran.getNotificationTran (node.getNodeName ());

            if (notification_tran == null)
            {
                TranmgrIgnoreUnknownNotificationResponseMsg event_record =
                    new TranmgrIgnoreUnknownNotificationResponseMsg (
                        new AContext [] 
                        { 
                            new MessageContext (msg.getMsgType ()), 
                            node.getAsContext (), 
                            new TransactionContext (tran.db)
                        });
                event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
                EventRecorder.recordEvent (event_record);
                return false;
            }

            if (notification_tran.getState () == expected_state)
            {
                // With the notification in state 97, a response is accepted in three cases. The
                // transaction is also in that state. Or the transaction is below 97 and the sink
                // node notifies early for advices. Or both the transaction and its resubmit state
                // are 98 or 99 and a resubmit time is set.
                if (tran.db.state == expected_state)
                {
                    return true;    
                }
                else if (tran.db.state < 97 && ((SinkNode)node).shouldNotifyEarlyForAdvices ())
                {
                    return true;
                }
                else if
                (
                    (tran.db.state == 98 || tran.db.state == 99) &&
                    (notification_tran.getTranStateOnResubmit () == 98 || notification_tran.getTranStateOnResubmit () == 99) &&
                    notification_tran.getResubmitTime () != null
                )
                {
                    return true;
                }
            }

            // a response to a notification that was already sent is handled as a late response
            if (notification_tran.getOutNotifyAdvTime () != null)
            {
                // An outbound notification time that is set means the notification was sent, so
                // the response goes to processLateResponse; it still returns false.
                processLateResponse (tran, msg, node);
            }               
            else
            {
                TranmgrIgnoreNotificationResponseMsg event_record = 
                    new TranmgrIgnoreNotificationResponseMsg (
                        new AContext [] 
                        { 
                            new MessageContext (msg.getMsgType ()), 
                            node.getAsContext (), 
                            new TransactionContext (tran.db)
                        },
                        new String [] { Integer.toString (notification_tran.getState ()) });
                event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
                EventRecorder.recordEvent (event_record);               
            }
            
            return false;
        }
        else
        {
            // A response type that does not match the original request is ignored, and the
            // transaction state is recorded with the event.
            TranmgrIgnoreResponseMsg event_record =
                new TranmgrIgnoreResponseMsg (
                    new AContext [] { node.getAsContext (), new MessageContext (msg.getMsgType ()), new TransactionContext (tran.db) },
                    new String [] { Integer.toString (tran.db.state) });
            event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
            EventRecorder.recordEvent (event_record);           
        }
        return false;
    }

    @Override
    protected void moveTranIntoNextState (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Only this node's notification becomes state 99; the transaction is completed only when
        // all control node notifications are complete.
        tran.getNotificationTran (tran.receiving_control_node_name).setState (99);    
        tran.completeTranIfControlNodeNotificationsComplete ();
    }

    @Override
    protected void handleSinkNodeUnavailableMsg (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Only auth reason "A" resets this node's store-and-forward transmit count; with no auth
        // profile nothing is reset.
        AuthProfile auth_profile = msg.getAuthProfile ();
        if (auth_profile != null)
        {
            String auth_reason = auth_profile.getReason ();
            if (auth_reason.equals ("A"))
            {
                tran.getControlNodeStoreAndForwardQueue (tran.receiving_control_node_name).resetTransmitCount (tran);
            }
        }
   
        // The cache is updated whether or not the count was reset.
        Config.tran_cache.update (tran);
    }
    
    @Override
    protected void handleApprovedAdvice (TranmgrMsg msg, Tran tran) throws XBelvidor
    {
        // Approval changes no state here, since moveTranIntoNextState already did; only an event
        // carrying the response code is recorded.
        String rsp_code = msg.getField (39);
        
        TranmgrNotificationApproved event_record = 
            new TranmgrNotificationApproved (
                new AContext [] 
                { 
                    new TransactionContext (tran.db), 
                    new ControlNodeContext (tran.receiving_control_node_name),
                    new MessageContext (msg.getMsgType ())
                },
                new String [] { rsp_code });
        event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
        EventRecorder.recordEvent (event_record);
    }
    
    @Override           
    protected void handleDeclinedAdvice (TranmgrMsg msg, Tran tran) throws Exception
    {
        // Both codes are passed into the abort of this node's notification, and only rsp_code goes
        // into the event.
        String rsp_code                     = msg.getField (39);
        String extended_response_code       = msg.getPrivField (37); 
    
        TranmgrAbortControlNodeDeclinedNotification event_record = 
            new TranmgrAbortControlNodeDeclinedNotification (
                new AContext [] 
                { 
                    new ControlNodeContext (tran.receiving_control_node_name), 
                    new TransactionContext (tran.db) 
                },
                new String [] { rsp_code });
        event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
        EventRecorder.recordEvent (event_record);   

        // Only this control node's notification is aborted, with 1 and the response codes passed
        // to the cache.
        Config.tran_cache.abortNotificationTran
        (
            tran.receiving_control_node_name,
            tran, 
            1,
            rsp_code, 
            extended_response_code
        );
    }
    
    @Override
    protected void notifyAdviceResponseProcessed (TranmgrMsg msg, Tran tran) throws Exception
    {
        // The store-and-forward queue of the responding control node is told the response was
        // processed.
        tran.getControlNodeStoreAndForwardQueue (tran.receiving_control_node_name).responseProcessed (tran);
    }

    @Override
    protected void processLateResponse (Tran tran, TranmgrMsg msg, Node node) throws Exception
    {
        // The timestamp is updated first, then the sink node is told of the late response, then
        // the ignore event is recorded.
        updateLateResponseTimestamp (tran, msg, node);

        // Only sink nodes are told of late responses; for other node types only the timestamp and
        // event are written.
        if (node instanceof SinkNode)
        {                   
            ((SinkNode)node).updateLateResponseReceived (tran, msg);
        }

        TranmgrIgnoreResponseMsg event_record =
            new TranmgrIgnoreResponseMsg (
                new AContext [] { node.getAsContext (), new MessageContext (msg.getMsgType ()), new TransactionContext (tran.db) },
                new String [] { Integer.toString (tran.db.state) });
        event_record.setData (msg.getBinaryEventData ()); // store message in event recorder's table BLOB field
        EventRecorder.recordEvent (event_record);

    }

    protected void updateLateResponseTimestamp (Tran tran, TranmgrMsg msg, Node node) throws Exception
    {
        NotificationTran notification_tran = tran.getNotificationTran (node.getNodeName ());
        // If an inbound response time is already recorded, nothing is traced or updated, so only
        // the first late response changes the cache.
        if (notification_tran.getInNotifyAdvRspTime () != null)
        {
            return;
        }

        int msg_type = msg.getMsgType ();
        tran.setTraceMsgTypeControlNodeIn (msg_type, msg, node.getNodeName ());

        // Only SQLException is recorded and swallowed here; other exceptions from the update reach
        // processLateResponse's caller.
        try
        {
            Config.tran_cache.update (tran);
        }
        catch (SQLException e)
        {
            EventRecorder.recordEvent (e);
        }
    }
}
