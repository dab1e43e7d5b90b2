package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * [Abstract]
 *
 * The base class of the client and server connections of an ActiveLink. A connection posts the
 * events of its Sap and timers to the queue of its ActiveLink, which hands every event to
 * {@link #processEvent(Object)} of its connections until one of them claims it.
 */
public abstract class AConnection
{
    /** The name of the ActiveLink that owns this connection (the key of its events). */
    private final String owner;

    /** The queue of the ActiveLink; the events of this connection are posted to it. */
    private final Queue queue;

    /** Parses incoming and creates outgoing messages. */
    private final ALinkMessageParser parser;

    /** The current configuration of this connection. */
    private ActiveLinkConfigManager.AConnectionConfiguration configuration;

    /** The performance monitor to update. */
    protected IActiveLinkPerfMonInstance perfmon_instance;

    /**
     * Initialize
     */
    public AConnection(String                                          owner            ,
                       Queue                                           queue            ,
                       ALinkMessageParser                              parser           ,
                       IActiveLinkPerfMonInstance                      perfmon_instance ,
                       ActiveLinkConfigManager.AConnectionConfiguration configuration   )
    {
        this.owner            = owner;
        this.queue            = queue;
        this.parser           = parser;
        this.perfmon_instance = perfmon_instance;
        this.configuration    = configuration;
    }

    /**
     * Returns true if this connection is connected to the ActiveLink partner.
     */
    public abstract boolean isConnected();

    /**
     * Opens this connection. Nothing is opened at this level; subclasses start their Sap after
     * calling this.
     */
    public void open()
    {
    }

    /**
     * Closes this connection. Nothing is held at this level; subclasses release their Sap after
     * calling this.
     */
    public void close()
    {
    }

    /**
     * Notification to resynchronize the configuration of this connection. The configuration is
     * not replaced here: subclasses compare it with the new one and store the new one when they
     * have applied it.
     */
    public void resync(ActiveLinkConfigManager.AConnectionConfiguration new_config) throws Exception
    {
    }

    /**
     * Processes the events of this connection that its subclass does not handle: the expiry of
     * the timers of its timer handlers.
     *
     * @param event the event to process
     * @return ActiveLink SDK event or null if the event does not belong to this connection
     * @throws Exception if the timer handler failed
     */
    public ActiveLinkEvent processEvent(Object event) throws Exception
    {
        // Anything that is not a timer event is left to the subclass.
        if (event instanceof Timer.Event)
        {
            Timer.Event timer_event = (Timer.Event) event;

            // Timers of another connection (or of the ActiveLink itself) are left to their owner.
            if (timer_event.user_ref instanceof ATimerEventHandler
                && ((ATimerEventHandler) timer_event.user_ref).getOwner() == this)
            {
                // An exception from the timer handler goes to the caller of processEvent.
                return ((ATimerEventHandler) timer_event.user_ref).handle(timer_event);
            }
        }

        // Null lets the ActiveLink offer the event to its next connection.
        return null;
    }

    /**
     * Returns true if the given message, sent to or received from the partner, is to be traced.
     * Leadership election messages are only traced when the leadership election trace is on.
     */
    public boolean shouldTraceMessage(ActiveActiveMessage msg) throws XBelvidor
    {
        if (ActiveActiveLeadershipElectionMsg.isLeadershipElectionMsg(msg.getMsgType()))
        {
            return SystemProperties.shouldTraceLeadershipElection();
        }

        // Every message type other than leadership election is always traced.
        return true;
    }

    /** Returns the name of the ActiveLink that owns this connection. */
    public String getOwner()
    {
        return owner;
    }

    /** Returns the queue of the ActiveLink, to which the events of this connection go. */
    public Queue getQueue()
    {
        return queue;
    }

    /** Returns the parser of the messages of this connection. */
    public ALinkMessageParser getParser()
    {
        return parser;
    }

    /** Returns the current configuration of this connection. */
    public ActiveLinkConfigManager.AConnectionConfiguration getConfiguration()
    {
        return configuration;
    }

    /** Sets the current configuration of this connection. */
    protected void setConfiguration(ActiveLinkConfigManager.AConnectionConfiguration configuration)
    {
        this.configuration = configuration;
    }

    /** Returns the performance monitor of this connection. */
    public IActiveLinkPerfMonInstance getPerfInstance()
    {
        return perfmon_instance;
    }

    /** Sets the performance monitor of this connection. */
    public void setPerfInstance(IActiveLinkPerfMonInstance perfmon_instance)
    {
        // Later updates of this connection go to the new monitor; counts already reported to the
        // old one stay there.
        this.perfmon_instance = perfmon_instance;
    }
}
