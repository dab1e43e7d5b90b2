/*
 * Turns messages arriving on a server-side link into ActiveLinkEvents for the owning connection to
 * hand on. An online request either is a link status update, which is consumed here, or is traced,
 * then wrapped as a response or a request event. A store-and-forward message is counted and
 * wrapped together with an acknowledgement processor. The inner AResponseDeliverer and
 * AAckProcessor note when they were created, so reply() and acknowledge() can report the elapsed
 * time to the perfmon instance before handing off to the subclass implementation.
 */
package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageFromActiveActivePartner;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;

/**
 * [Abstract]
 *
 * The base connection class for all server connections:
 */
public abstract class AServerConnection extends AConnection
{
    /**
     * Initialize
     */
    public AServerConnection(String                                           owner                   ,
                             Queue                                            queue                   ,
                             ALinkMessageParser                               parser                  ,
                             IActiveLinkPerfMonInstance                       perfmon_instance        ,
                             ActiveLinkConfigManager.ServerConnectionConfiguration configuration        )
    {
        super(owner, queue, parser, perfmon_instance, configuration);
    }

    /**
     * Process a new online request message
     */
    protected ActiveLinkEvent processOnlineRequest(ActiveActiveMessage   msg         ,
                                                   byte[]                msg_data    ,
                                                   AResponseDeliverer    rsp_deliverer    ) throws Exception
    {
        // Message type 3 carries the partner's queue status:
        if(msg.getMsgType() == ActiveActiveMessage.MsgType._0003_LINK_STATUS_UPDATE)
        {
            // Handle this message in the implementation:
            //
            String saf_queue_length = msg.getField(ActiveActiveMessage.Bit._011_SAF_QUEUE_LENGTH);
            // Only a present value that passes the numeric check is parsed, so a missing or
            // invalid field leaves the incoming SAF queue gauge as it was.
            if(saf_queue_length != null && Validator.isValidN(saf_queue_length) == true)
                perfmon_instance.updateIncomingSafQueueSize(Integer.parseInt(saf_queue_length));

            // The state queue length is handled independently of the SAF length, so either one may
            // update without the other.
            String state_queue_length = msg.getField(ActiveActiveMessage.Bit._012_STATE_QUEUE_LENGTH);
            if(state_queue_length != null && Validator.isValidN(state_queue_length) == true)
                perfmon_instance.updateIncomingStateQueueSize(Integer.parseInt(state_queue_length));

            // The acknowledgement is a fresh message from the connection's parser, carrying the
            // same message type and a successful state update status.
            ActiveActiveMessage rsp = getParser().newMsg();
            rsp.putMsgType(ActiveActiveMessage.MsgType._0003_LINK_STATUS_UPDATE);
            rsp.setStateUpdateStatus(true);
            // replyImpl is called directly rather than reply(), so this status acknowledgement is
            // not added to the online response time statistics.
            rsp_deliverer.replyImpl(rsp);
            // Returning IMPLEMENTATION_EVENT marks the message as handled internally, so the
            // application gets nothing to process.
            return ActiveLinkEvent.IMPLEMENTATION_EVENT;
        }

        // Tracing runs before the response/request split, so both kinds are traced, while status
        // updates have already returned and are never traced.
        if(shouldTraceMessage(msg))
        {
            // Trace the message:
            //
            ActiveLinkMessageFromActiveActivePartner event_record =new ActiveLinkMessageFromActiveActivePartner
                     (
                         new AContext[]
                         {
                             new ActiveLinkContext(getOwner()) ,
                             new ApplicationContext(App.getName()) ,
                             new MessageContext(msg.getMsgType())
                         } ,
                         new Object[] { msg, msg.getMessageDesc() }
                     );
                     event_record.setData(msg.getBinaryEventData());
            EventRecorder.recordEvent(event_record);
        }

        // A response arriving on a server connection carries no echo data, is flagged as from a
        // server connection, and is not counted as a received online message.
        if(msg.isResponseMessage() == true)
            return new ActiveLinkEvent.OnlineResponseMessage(msg, msg_data, null, true, getOwner());

        // Only genuine requests reach this counter, and each one carries the deliverer the
        // application uses to answer.
        perfmon_instance.updateOnlineMessageReceived();
        return new ActiveLinkEvent.OnlineRequestMessage(msg, msg_data, rsp_deliverer, getOwner());
    }

    /**
     * Process a new 'store and forward' message
     */
    protected ActiveLinkEvent processStoreAndForwardRequest(ActiveActiveMessage   msg            ,
                                                            byte[]                msg_data       ,
                                                            AAckProcessor         ack_processor     ) throws Exception
    {
        // Every store-and-forward message is counted on arrival, before the application has stored
        // or acknowledged it.
        perfmon_instance.updateSafMessageReceived();
        return new ActiveLinkEvent.StoreAndForwardMessage(msg, msg_data, ack_processor, getOwner());
    }
    
    /**
     * Used to deliver a response to the client:
     */
    protected abstract class AResponseDeliverer
    {
        /**
         * The timestamp is taken when the deliverer is built, so the reported time runs from
         * creation to reply; for example, created at 1000 ms and replied at 1250 ms gives 250 ms.
         */
        private long time_created = System.currentTimeMillis();

        /** Constructor */
        protected AResponseDeliverer() { }
        
        /** @return AEventRecord */
        public AEventRecord reply(ActiveActiveMessage response) throws Exception
        {
            // The timing is recorded before replyImpl runs, so it is counted even if delivery
            // throws.
            perfmon_instance.updateOnlineResponseSent(System.currentTimeMillis() - time_created);
            return replyImpl(response);
        }

        /**
         * Implementation used to deliver the response to the client.
         */
        protected abstract AEventRecord replyImpl(ActiveActiveMessage response) throws Exception;
    }

    /**
     * Used to process acknowledgement of an 'store and forward' request:
     */
    protected abstract class AAckProcessor
    {
        private long time_created = System.currentTimeMillis();

        /** Constructor */
        protected AAckProcessor() { }
        
        /** @return AEventRecord */
        public AEventRecord acknowledge() throws Exception
        {
            // As with replies, the time from creation to acknowledgement is recorded first, even
            // if acknowledgeImpl then fails.
            perfmon_instance.updateSafResponseSent(System.currentTimeMillis() - time_created);
            return acknowledgeImpl();
        }

        /**
         * Implementation used to process the acknowledgement of a 'store
         * and forward' request.
         */
        protected abstract AEventRecord acknowledgeImpl() throws Exception;
    }

    /**
     * Returns the performance monitoring instance of this connection.
     */
    public IActiveLinkPerfMonInstance getPerfmonInstance()
    {
        return perfmon_instance;
    }
}
