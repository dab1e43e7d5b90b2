package belvidor.realtime.sdk.activelink;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageFromActiveActivePartner;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkMessageToActiveActivePartner;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

/**
 * [Abstract]
 *
 * The base connection class for all client connections. A client connection sends the online
 * requests and the store-and-forward messages of its ActiveLink to the partner:
 * <ul>
 * <li>an online request waits for its response until its timeout expires; the response (or the
 * timeout) is handed up as an ActiveLink event;</li>
 * <li>online responses are sent without waiting for anything;</li>
 * <li>store-and-forward and state update messages go through the persistent queues of the
 * subclass, see {@link #storeAndForward(ActiveActiveMessage)};</li>
 * <li>while connected, a link status update (message type 3, carrying the sizes of the outgoing
 * queues) is sent every status update interval (in seconds). When the partner has left as many
 * status updates unanswered as the status update disconnect threshold (if above 0), the connection
 * is re-established.</li>
 * </ul>
 */
public abstract class AClientConnection extends AConnection
{
    /**
     * The persistent queues of a client connection.
     */
    public enum EQueueTypes
    {
        SAF_QUEUE(ActiveLinkConfigManager.SAF_Q),
        STATE_QUEUE(ActiveLinkConfigManager.STATE_Q);

        private final String name;

        private EQueueTypes(String name)
        {
            this.name = name;
        }

        /** The name of the queue, e.g. "Store-and-Forward". */
        public String getName()
        {
            return name;
        }
    }

    /** The message type of a link status update. */
    private static final int LINK_STATUS_UPDATE = ActiveActiveMessage.MsgType._0003_LINK_STATUS_UPDATE;

    /** The online requests waiting for their response, by message number. */
    private final Hashtable<Long, PendingRequest> pending_requests = new Hashtable<Long, PendingRequest>();

    /** The number of the last online message numbered by this connection. */
    private final AtomicLong last_message_nr = new AtomicLong(0);

    /**
     * The messages in flight on each persistent queue. They have a lock of their own: the queues
     * report them while holding their own lock, which the timer handlers take while holding the
     * lock of this connection.
     */
    private int saf_queue_in_flight = 0;
    private int state_queue_in_flight = 0;
    private final Object in_flight_mutex = new Object();

    /** The status update timer; null while the connection is closed. */
    private StatusUpdate status_update = null;

    /** The number of status updates sent since the partner last answered one. */
    private int unanswered_status_updates = 0;

    /**
     * Initialize
     */
    public AClientConnection(String                                                owner            ,
                             Queue                                                 queue            ,
                             ALinkMessageParser                                    parser           ,
                             IActiveLinkPerfMonInstance                            perfmon_instance ,
                             ActiveLinkConfigManager.ClientConnectionConfiguration configuration    )
    {
        super(owner, queue, parser, perfmon_instance, configuration);
    }

    /**
     * Sends a message to the partner (the Sap level send of the subclass).
     */
    protected abstract void send(ActiveActiveMessage msg) throws Exception;

    /**
     * Queues a store-and-forward (or state update) message for delivery to the partner.
     */
    public abstract void storeAndForward(ActiveActiveMessage msg) throws Exception;

    /**
     * Completes a queued store-and-forward (or state update) message on receipt of its
     * acknowledgement or response.
     */
    protected abstract void safMessageCompleted(ActiveActiveMessage response) throws Exception;

    /**
     * Drops the connection to the partner, so that it is established anew.
     */
    protected abstract void reconnect();

    /**
     * Opens this connection and starts sending status updates.
     */
    public void open()
    {
        super.open();

        synchronized (this)
        {
            // A timer left over from an earlier open is stopped first, so a second open never runs
            // two status update timers side by side.
            if (status_update != null)
            {
                status_update.stopTimer();
            }
            // The count starts afresh on every open, so unanswered updates of an earlier
            // connection never count towards the threshold.
            unanswered_status_updates = 0;
            status_update = null;
            // An interval of 0 or less turns the status updates off.
            if (SystemProperties.getActiveLinkStatusUpdateInterval() > 0)
            {
                // The interval is read again on every open, so a changed property takes effect on
                // the next open.
                status_update = new StatusUpdate();
            }
        }
    }

    /**
     * Closes this connection; requests that still wait for a response are dropped.
     */
    public void close()
    {
        // The timers are stopped in the finally block, so they stop even when the base close
        // throws.
        try
        {
            super.close();
        }
        finally
        {
            synchronized (this)
            {
                if (status_update != null)
                {
                    status_update.stopTimer();
                    status_update = null;
                }
            }

            // The table is emptied, so even a timeout already queued then finds no request and
            // raises no OnlineRequestTimeout.
            Enumeration<PendingRequest> en = pending_requests.elements();
            while (en.hasMoreElements())
            {
                en.nextElement().stopTimer();
            }
            pending_requests.clear();
        }
    }

    /**
     * Sends an online message to the partner. A request waits for its response for at most
     * 'timeout' milliseconds; when none arrives an OnlineRequestTimeout event is raised. A
     * response keeps the message number of the request it answers and is not waited on.
     *
     * @param msg the message to send
     * @param echo_data handed back with the response of the request
     * @param timeout_data handed back with the timeout of the request
     * @param timeout the time to wait for the response, in milliseconds
     */
    public void sendOnline(ActiveActiveMessage msg, Object echo_data, Object timeout_data, long timeout) throws Exception
    {
        boolean is_request = !msg.isResponseMessage();

        // A request always gets a new number; a response gets one only when it carries none of the
        // request it answers.
        if (is_request || !msg.isFieldSet(ActiveActiveMessage.Bit._005_MESSAGE_NR))
        {
            msg.putMessageNr(nextMessageNr());
        }

        PendingRequest pending_request = null;
        if (is_request)
        {
            // Registered before sending, so that a quick response always finds its request.
            pending_request = new PendingRequest(msg, echo_data, timeout_data, timeout);
            pending_requests.put(pending_request.message_nr, pending_request);
        }

        try
        {
            send(msg);
        }
        catch (Exception e)
        {
            // On a failed send the request is taken back out of the table and its timer stopped,
            // so no timeout is raised for a message never sent; the exception goes to the caller.
            if (pending_request != null)
            {
                pending_requests.remove(pending_request.message_nr);
                pending_request.stopTimer();
            }
            throw e;
        }

        // Traced and counted only after a successful send.
        traceMessage(msg, true);

        perfmon_instance.updateOnlineMessageSent();
        if (pending_request != null)
        {
            // Only a request counts as in flight; it is counted down by whichever of its response
            // or its timeout completes it.
            perfmon_instance.incrementOnlineMessagesInFlight();
        }
    }

    /**
     * Processes an online message received on this connection: the response to one of our
     * requests, or the answer to a status update.
     *
     * @return the event to hand up to the ActiveLink
     */
    protected ActiveLinkEvent processResponse(ActiveActiveMessage msg, byte[] msg_data) throws Exception
    {
        // Answers to status updates are neither traced nor matched against pending requests.
        if (msg.getMsgType() == LINK_STATUS_UPDATE)
        {
            // The partner answered a status update: it is alive.
            synchronized (this)
            {
                unanswered_status_updates = 0;
            }
            return ActiveLinkEvent.IMPLEMENTATION_EVENT;
        }

        traceMessage(msg, false);

        // A response that comes after its request timed out is still handed up, without the
        // original request.
        PendingRequest pending_request = completeRequest(msg);
        if (pending_request == null)
        {
            return new ActiveLinkEvent.OnlineResponseMessage(msg, msg_data, null, getOwner());
        }

        return new ActiveLinkEvent.OnlineResponseMessage(msg, msg_data, pending_request.echo_data,
            pending_request.request, getOwner());
    }

    /**
     * Completes the request answered by a response that the partner sent over our server
     * connection.
     */
    public void processResponseFromServerConnection(ActiveLinkEvent.OnlineResponseMessage event) throws Exception
    {
        // A response without a message number, or one whose request already timed out, leaves the
        // event without its original message.
        PendingRequest pending_request = completeRequest(event.getLinkMessage());
        if (pending_request != null)
        {
            event.setOriginalMessage(pending_request.request);
        }
    }

    /**
     * Completes the store-and-forward message answered by a response that the partner sent over
     * our server connection.
     */
    public void processStoreAndForwardResponseFromServerConnection(ActiveLinkEvent.StoreAndForwardResponse event)
        throws Exception
    {
        safMessageCompleted(event.getLinkMessage());
    }

    /**
     * Records the number of messages in flight on one of the persistent queues; the performance
     * monitor shows the total of both queues.
     */
    void updateSAFQueueInflight(int in_flight, EQueueTypes queue_type)
    {
        int total;
        synchronized (in_flight_mutex)
        {
            // Any queue type other than STATE_QUEUE is counted as the SAF queue.
            if (queue_type == EQueueTypes.STATE_QUEUE)
            {
                state_queue_in_flight = in_flight;
            }
            else
            {
                saf_queue_in_flight = in_flight;
            }
            // The total is taken under the same lock as the update, so it always sums the two
            // counts of one moment.
            total = saf_queue_in_flight + state_queue_in_flight;
        }

        // With no performance monitor the counts are still kept, and the next update reports the
        // total of both.
        if (perfmon_instance != null)
        {
            perfmon_instance.updateSafMessagesInFlight(total);
        }
    }

    /**
     * Returns the performance monitoring instance of this connection.
     */
    public IActiveLinkPerfMonInstance getPerfmonInstance()
    {
        return perfmon_instance;
    }

    /**
     * Removes the request answered by the given response, if it still waits.
     */
    private PendingRequest completeRequest(ActiveActiveMessage response) throws Exception
    {
        // A response without a message number cannot be matched and completes nothing.
        if (!response.isFieldSet(ActiveActiveMessage.Bit._005_MESSAGE_NR))
        {
            return null;
        }

        // Removing the request from the table is what claims it: whichever of the response and the
        // timer removes it first completes it, and the other finds null.
        PendingRequest pending_request = pending_requests.remove(response.getMessageNr());
        if (pending_request == null)
        {
            return null;
        }

        pending_request.stopTimer();
        perfmon_instance.decrementOnlineMessagesInFlight();
        // Example: a request sent at 1000 ms and answered at 1250 ms records a response time of
        // 250 ms.
        perfmon_instance.updateOnlineResponseReceived(System.currentTimeMillis() - pending_request.time_sent);

        return pending_request;
    }

    /**
     * Records the trace of a message sent to (or received from) the partner, if it is to be
     * traced.
     */
    private void traceMessage(ActiveActiveMessage msg, boolean to_partner) throws Exception
    {
        if (!shouldTraceMessage(msg))
        {
            return;
        }

        AContext[] contexts = new AContext[]
        {
            new ActiveLinkContext(getOwner()),
            new ApplicationContext(App.getName()),
            new MessageContext(msg.getMsgType())
        };
        Object[] details = new Object[] { msg, msg.getMessageDesc() };

        AEventRecord event_record = to_partner
            ? new ActiveLinkMessageToActiveActivePartner(contexts, details)
            : new ActiveLinkMessageFromActiveActivePartner(contexts, details);
        event_record.setData(msg.getBinaryEventData());
        EventRecorder.recordEvent(event_record);
    }

    private long nextMessageNr()
    {
        // Shared by requests, numberless responses and status updates, so the numbers are unique
        // on this connection and start at 1.
        return last_message_nr.incrementAndGet();
    }

    /**
     * Sends a status update to the partner, or re-establishes the connection when too many are
     * left unanswered.
     */
    private void sendStatusUpdate() throws Exception
    {
        // Read on every update, so a changed threshold applies from the next update on.
        int threshold = SystemProperties.getActiveLinkStatusUpdateDisconnectThreshold();

        synchronized (this)
        {
            // While disconnected nothing is sent and the count is reset, so a new connection
            // starts with no unanswered updates; the timer keeps running.
            if (!isConnected())
            {
                unanswered_status_updates = 0;
                return;
            }

            // A threshold of 0 never drops the connection.
            if (threshold > 0 && unanswered_status_updates >= threshold)
            {
                // Example: with a threshold of 3, three updates are sent unanswered and the fourth
                // tick reconnects instead of sending.
                unanswered_status_updates = 0;
                reconnect();
                return;
            }

            // Counted before sending, so an update whose send throws still counts as unanswered.
            unanswered_status_updates++;
        }

        ActiveActiveMessage msg = getParser().newMsg();
        msg.putMsgType(LINK_STATUS_UPDATE);
        msg.setStateUpdateStatus(true);
        msg.putMessageNr(nextMessageNr());
        msg.putField(ActiveActiveMessage.Bit._011_SAF_QUEUE_LENGTH,
            Integer.toString(perfmon_instance.getOutgoingSafQueueSize()));
        msg.putField(ActiveActiveMessage.Bit._012_STATE_QUEUE_LENGTH,
            Integer.toString(perfmon_instance.getOutgoingStateQueueSize()));

        send(msg);
    }

    /**
     * An online request waiting for its response.
     */
    private class PendingRequest extends ATimerEventHandler
    {
        private final ActiveActiveMessage request;
        private final long message_nr;
        private final byte[] request_data;
        private final Object echo_data;
        private final Object timeout_data;
        /**
         * Taken at construction, before the send, so the recorded response time includes the send
         * itself.
         */
        private final long time_sent = System.currentTimeMillis();

        PendingRequest(ActiveActiveMessage request, Object echo_data, Object timeout_data, long timeout)
            throws Exception
        {
            super(AClientConnection.this.getQueue(), timeout);

            this.request = request;
            this.message_nr = request.getMessageNr();
            // The binary form is taken before sending and is handed to the OnlineRequestTimeout
            // event if no response comes.
            this.request_data = request.toMsg();
            this.echo_data = echo_data;
            this.timeout_data = timeout_data;
        }

        public AConnection getOwner()
        {
            return AClientConnection.this;
        }

        public ActiveLinkEvent onTimeout(Timer.Event event) throws Exception
        {
            // The response may have completed the request just before the timer fired.
            if (pending_requests.remove(message_nr) == null)
            {
                return ActiveLinkEvent.IMPLEMENTATION_EVENT;
            }

            perfmon_instance.decrementOnlineMessagesInFlight();

            return new ActiveLinkEvent.OnlineRequestTimeout(request, request_data, timeout_data,
                AClientConnection.this.getOwner());
        }
    }

    /**
     * Sends a status update each status update interval.
     */
    private class StatusUpdate extends ATimerEventHandler
    {
        StatusUpdate()
        {
            // The interval is configured in seconds.
            super(AClientConnection.this.getQueue(), SystemProperties.getActiveLinkStatusUpdateInterval() * 1000L);
        }

        public AConnection getOwner()
        {
            return AClientConnection.this;
        }

        public ActiveLinkEvent onTimeout(Timer.Event event) throws Exception
        {
            try
            {
                sendStatusUpdate();
            }
            finally
            {
                // Re-armed unless the connection was closed (or the updates turned off) meanwhile.
                if (status_update == this)
                {
                    // A new StatusUpdate is created for each interval, here in the finally block
                    // so that an update that throws does not end the updates.
                    status_update = null;
                    if (SystemProperties.getActiveLinkStatusUpdateInterval() > 0)
                    {
                        status_update = new StatusUpdate();
                    }
                }
            }
            return ActiveLinkEvent.IMPLEMENTATION_EVENT;
        }
    }
}
