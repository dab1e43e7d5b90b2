package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * The base event class for all events passed to an ActiveLink notifyEvent()
 * method. 
 */
public class ActiveLinkEvent 
{
    /** The key that owns this event (see getOwner()) */
    private String owner = null;

    /** Default constructor */
    ActiveLinkEvent(String owner)
    {
        // Every event must have an owner, because getOwner is used as the event key.
        if(owner == null)
            throw new XInvalidInput("Method parameter 'owner' may not be null.");

        this.owner = owner;
    }

    /**
     * Returns the owner of the event (event key )
     *
     * @return String  
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * A ActiveLinkEvent subclass indicating that connected events have been
     * generated.
     *
     * Subclasses include:
     * ActiveLinkConnected
     * ActiveLinkDisconnected
     */
    public static abstract class AConnectionEvent extends ActiveLinkEvent
    {
        /** The origional event that generated this ActiveLink event */
        private Object event = null;

        /** True if this event was fired by a server connection */
        private boolean is_server = false;

        /** Constructor */
        public AConnectionEvent(Object event, String owner)
        {
            this(event, false, owner);
        }

        /** Constructor */
        public AConnectionEvent(Object event, boolean is_server, String owner)
        {
            super(owner);

            this.event     = event;
            this.is_server = is_server;
        }

        /** Returns the origional event that generated this ActiveLink event */
        public Object getEvent()
        {
            return event;
        }

        /** @return boolean true if this is an event from a client connection */
        public boolean isClientLink()
        {
            // Events built without is_server are always treated as client link events.
            return is_server == false;
        }

        /** @return boolean true if this is an event from a server connection */
        public boolean isServerLink()
        {
            return is_server == true;
        }
    }

    /** ActiveLink Connected Event */
    public static class ActiveLinkConnected extends AConnectionEvent
    {
        public ActiveLinkConnected(Object event, String owner)
        {
            super(event, owner);
        }

        public ActiveLinkConnected(Object event, boolean is_server, String owner)
        {
            super(event, is_server, owner);
        }
    }

    /** ActiveLink Disonnected Event */
    public static class ActiveLinkDisconnected extends AConnectionEvent
    {
        public ActiveLinkDisconnected(Object event, String owner)
        {
            super(event, owner);
        }

        public ActiveLinkDisconnected(Object event, boolean is_server, String owner)
        {
            super(event, is_server, owner);            
        }
    }

    /**
     * Base event for all online/store and forward message events fired
     * by ActiveLink.
     */
    public static abstract class AMessageEvent extends ActiveLinkEvent
    {
        /** The message that caused this event. */
        private final ActiveActiveMessage message;

        /** The binary data of the message that cause this event */
        private final byte [] msg_data;

        AMessageEvent(ActiveActiveMessage message, byte [] msg_data, String owner)
        {
            super(owner);

            this.message  = message;
            this.msg_data = msg_data;
        }

        /** The message that caused this event */
        public ActiveActiveMessage getLinkMessage()
        {
            return message;
        }

        /** Returns the binary data of the message that cause this event */
        public byte [] getLinkMessageData()
        {
            return msg_data;
        }

        /** Returns a string representation of the event */
        public String toString()
        {
            return "ActiveLink Message";
        }
    }

    /**
     * Indicates that an online ActiveActiveMessage has been received, and
     * is ready for processing.
     */
    public static class OnlineRequestMessage extends AMessageEvent
    {
        /**
         * The response deliverer associated with this request, can be used
         * by the event handler to deliver a response back to the sender of
         * this request.
         */
        private final AServerConnection.AResponseDeliverer rsp_deliverer;

        /** Constructor */
        OnlineRequestMessage(ActiveActiveMessage               message       ,
                             byte []                        msg_data      ,
                             AServerConnection.AResponseDeliverer rsp_deliverer ,
                             String                         owner         )
        {
            super(message, msg_data, owner);
            this.rsp_deliverer = rsp_deliverer;
        }

        /**
         * Returns an action that can be used to deliver a
         * response to the sender of this message.
         */
        public AActiveLinkAction getReplyAction(final ActiveActiveMessage response)
        {
            // The deliverer is captured by the action, so the reply is sent and timed only when
            // the action is performed.
            return new AActiveLinkAction()
            {
                public AEventRecord performAction() throws Exception
                {
                    return rsp_deliverer.reply(response);
                }
            };
        }
    }

    /**
     * Indicates that an online ActiveActiveMessage failed to be delivered
     * and a time out occurred, the event handler can choose to respond to
     * the sender of the original message.
     */
    public static class OnlineRequestTimeout extends ActiveLinkEvent
    {
        /** The data passed in with the message that timed out */
        private final Object timeout_data;

        /** The message that caused this event */
        private final ActiveActiveMessage original_message;

        /** The binary data of the message that cause this event */
        private final byte [] original_msg_data;

        /** Constructor */
        OnlineRequestTimeout(ActiveActiveMessage original_message       ,
                             byte []              original_msg_data      ,
                             Object               timeout_data           ,
                             String               owner                   )
        {
            super(owner);

            this.original_message  = original_message;
            this.original_msg_data = original_msg_data;
            this.timeout_data      = timeout_data;
        }

        /**
         * The data passed in with the message that timed out.
         */
        public Object getTimeoutData()
        {
            return timeout_data;
        }

        /** The message that caused this event */
        public ActiveActiveMessage getOriginalMessage()
        {
            return original_message;
        }

        /** The binary data of the message that cause this event */
        public byte [] getOriginalMessageData()
        {
            return original_msg_data;
        }
        
        /** Returns a string representation of this event: */
        public String toString()
        {
            String ret = "ActiveLink Message Delivery Timeout";
            try
            {
                // This method never throws; if the message number cannot be read, the text is
                // returned without it.
                ret += " (" + original_message.getMessageNr() + ")";
            }
            catch(Exception ex) { }

            return ret;
        }
    }

    /**
     * Online response message event fired, this signals the implementation
     * that an online ActiveActiveMessage response has been received.
     */
    public static class OnlineResponseMessage extends AMessageEvent
    {
        /**
         * The user data that cause this event.
         */
        private final Object echo_data;

        /** True if this was received on a server connection */
        private boolean is_from_server_connection = false;

        /** The original request that caused this response to be received */
        private ActiveActiveMessage original_message = null;

        /** Constructor */
        OnlineResponseMessage(ActiveActiveMessage message, byte [] msg_data, Object echo_data, String owner)
        {
            // This defaults to not being from a server connection and to having no original
            // message.
            this(message, msg_data, echo_data, false, owner);
        }

        /** Constructor */
        OnlineResponseMessage(ActiveActiveMessage message       ,
                              byte []              msg_data      ,
                              Object               echo_data     ,
                              ActiveActiveMessage original_msg   ,
                              String                owner          )
        {
            this(message, msg_data, echo_data, original_msg, false, owner);
        }

        /** Constructor */
        OnlineResponseMessage(ActiveActiveMessage message                      ,
                              byte []              msg_data                     ,
                              Object               echo_data                    ,
                              boolean               is_from_server_connection    ,
                              String                owner                         )
        {
            this(message, msg_data, echo_data, null, is_from_server_connection, owner);
        }

        /** Constructor */
        OnlineResponseMessage(ActiveActiveMessage message                      ,
                              byte []              msg_data                     ,
                              Object               echo_data                    ,
                              ActiveActiveMessage original_msg                  ,
                              boolean               is_from_server_connection    ,
                              String                owner                         )
        {
            super(message, msg_data, owner);

            this.echo_data                 = echo_data;
            this.original_message          = original_msg;
            this.is_from_server_connection = is_from_server_connection;
        }

        /**
         * Returns the user data specified when the original request message
         * was delivered through ActiveLink.
         */
        public Object getEchoData()
        {
            return echo_data;
        }

        /**
         * Returns true if the response came through a server connection.
         */
        public boolean isFromServerConnection()
        {
            return is_from_server_connection;
        }

        /**
         * Returns the original request message causing this response.
         *
         * @return ActiveActiveMessage
         *
         * @see belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage
         */
        public ActiveActiveMessage getOriginalMessage()
        {
            return original_message;
        }

        /** Sets the original request message for this response. */
        public void setOriginalMessage(ActiveActiveMessage original_msg)
        {
            // The original request can be set after the event is built, because the response may
            // arrive before it is matched to its request.
            this.original_message = original_msg;
        }
    }

    /**
     * Fired when a store and forward message received, the implementation
     * is to take ownership of the message and either forward the message
     * or store it for later delivery.
     *
     * Once the application has safely stored the received message an
     * acknowledgement message must be sent to the sender.
     */
    public static class StoreAndForwardMessage extends AMessageEvent
    {
        /** Used to acknowledge and procss the acknowledgement */
        private AServerConnection.AAckProcessor ack_processor = null;

        /** Constructor */
        StoreAndForwardMessage(ActiveActiveMessage              message      ,
                               byte []                       msg_data     ,
                               AServerConnection.AAckProcessor ack_processor,
                               String                        owner         )
        {
            super(message, msg_data, owner);
            this.ack_processor = ack_processor;
        }

        /**
         * Returns an action that can be used to send the store-and-forward
         * acknowledgement to the peer that sent this store-and-forward
         * message event.
         */
        public AActiveLinkAction getAcknowledgeAction()
        {
            return new AActiveLinkAction()
            {
                public AEventRecord performAction() throws Exception
                {
                    // The acknowledgement is only sent when the action runs, after the handler has
                    // stored the message.
                    return ack_processor.acknowledge();
                }
            };
        }
    }

    /**
     * Fired when a store-and-forward response is received.
     *
     * Its acknowledge action sends nothing.
     */
    public static class StoreAndForwardResponse extends StoreAndForwardMessage
    {
        /** Constructor */
        StoreAndForwardResponse(ActiveActiveMessage message, byte [] msg_data, String owner)
        {
            // No ack processor is kept, so getAcknowledgeAction is overridden; the inherited one
            // would fail on the null processor.
            super(message, msg_data, null, owner);
        }

        /**
         * Performing this action has no effect and returns null instead of an event record.
         */
        public AActiveLinkAction getAcknowledgeAction()
        {
            return new AActiveLinkAction()
            {
                public AEventRecord performAction() throws Exception
                {
                    // Send nothing
                    return null;
                }
            };
        }
    }

    /**
     * Fired when a store and forward message has been aborted.
     */
    public static class StoreAndForwardMessageAborted extends ActiveLinkEvent
    {
        /** The message that caused this event. */
        private final ActiveActiveMessage original_message;

        /** The binary data of the message that cause this event */
        private final byte [] original_msg_data;

        /** Constructor */
        StoreAndForwardMessageAborted(ActiveActiveMessage original_message, byte [] original_msg_data, String owner)
        {
            super(owner);

            this.original_message  = original_message;
            this.original_msg_data = original_msg_data;
        }

        /** The message that caused this event */
        public ActiveActiveMessage getOriginalMessage()
        {
            return original_message;
        }

        /** The binary data of the message that cause this event */
        public byte [] getOriginalMessageData()
        {
            return original_msg_data;
        }

        /** Returns a string representation of this event: */
        public String toString()
        {
            // This gives the same text as OnlineRequestTimeout, so toString alone cannot tell the
            // two events apart.
            String ret = "ActiveLink Message Delivery Timeout";
            try
            {
                ret += " (" + original_message.getMessageNr() + ")";
            }
            catch(Exception ex) { }

            return ret;
        }
    }

    /**
     * Fired when a store-and-forward message is redirected locally.
     */
    public static class StoreAndForwardMessageLocalRedirect extends AMessageEvent
    {
        /** Constructor */
        StoreAndForwardMessageLocalRedirect(ActiveActiveMessage message, byte [] msg_data, String owner)
        {
            super(message, msg_data, owner);
        }
    }

    /**
     * Base class for store-and-forward events that carry the queue that
     * fired them.
     */     
    static class AStoreAndForwardEvent extends ActiveLinkEvent
    {
        /** The queue that fired the event */
        private PersistentQueue safq = null;

        /** Constructor */
        AStoreAndForwardEvent(String owner, PersistentQueue safq)
        {
            super(owner);
            this.safq = safq;
        }

        /** Returns the queue that fired the event */
        public PersistentQueue getSafq()
        {
            return safq;
        }
    }

    /** Event used to start a store-and-forward queue. */
    static class StoreAndForwardStart extends AStoreAndForwardEvent
    {
        /** Constructor */
        StoreAndForwardStart (String owner, PersistentQueue safq)
        {
            super(owner, safq);
        }

        /** Starts the store and forward queue */
        public void start() throws Exception
        {
            // The queue held by the event is started by whoever handles the event.
            getSafq().start();
        }
    }

    /** A generic activelink event which is neither a messageevent nor a storeandforwardEvent */
    public static final ActiveLinkEvent IMPLEMENTATION_EVENT = new ActiveLinkEvent("<implemetation_event_owner>")
    {
        // This is one shared instance, with a fixed owner, used as the result when nothing further
        // needs to be done.
        public String toString() { return "Implementation Internal Event"; }
    };
}
