package belvidor.realtime.sdk.node;

import java.util.Vector;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
An Action represents the specific rules that govern how a Protocol
Driver implementation will interact with another system (such as the next
hop in a payment network, a terminal etc.)
<p>
Actions in response to the following events can be taken by a Protocol Driver:
<br>
-	Messages received from the remote node
<br>
-	Messages received from the local TransactionManager
<br>
-	Timer events
<br>
-	Comms layer events
<br>
<p>
In responding to any of these, an Action might:
<br>
-	Send a message to the remote node
<br>
-	Send a message to the local TransactionManager
<br>
-	Send a message to the active/active partner
<br>
-	Start and / or stop a timer
<br>
-	Connect to or disconnect from the remote node
<br>
An Action has no values by default.
*/

public final class Action {
    /*
	 * Comms-specific actions.  These are used as values of the Integer
	 * connection action of an Action.
	 */
    public static final class Comms {
        /**
         * Negative sentinels, checked by identity as connection actions.
         */
        public static Integer CONNECT = new Integer(-2);
        public static Integer DISCONNECT = new Integer(-3);

        private Comms() {
        }
    }

    /**
     * A Timer action instructs the protocol driver to start or stop a timer.
     * <p>
     * The <var> name</var> is a name that the application defines to describe the timer.
     * </p><p>
     * A <var>timer_action</var> of STOP will stop the specified timer.
     * The <var>echo_data</var> is simply echoed back when the timer expires.
     * </p>
	 * <strong>Alert: Always use the <var>STOP</var> singleton provided instead of
	 * creating a new <var>STOP</var> instance.</strong>
     *
     * @see #STOP
     */
    public static final class Timer {
        /**
         * This constant value must be used for stopping a timer; timer_action must
         * be set to this value
         */
        public static Long STOP = new Long(-1);

        private String name;
        private Long timer_action;
        private Object echo_data;

        /**
         * Hidden so every Timer has a name and an action set.
         */
        private Timer() {   // Not allowed
        }

        public Timer(String name, Long timer_action, Object echo_data) {
            if (name == null) {
                throw new XSoftwareFailure("An Action.Timer name may not be null");
            }
            if (timer_action == null) {
                throw new XSoftwareFailure("An Action.Timer timer_action may not be null");
            }

            this.name = name;
            this.timer_action = timer_action;
            this.echo_data = echo_data;
        }

        final String getName() {
            return name;
        }

        final Long getAction() {
            return timer_action;
        }

        final Object getEchoData() {
            return echo_data;
        }
    }

    /**
     * Vectors stay null until the first put, so getters return null rather than an empty Vector
     * when nothing was added.
     */
    private Object cause = null;

    private Vector msg_to_tranmgr = null;
    private Vector msg_to_remote = null;
    private Vector msg_to_aa_partner = null;

    private Integer connection_action = null;
    private Vector timer_action = null;

    /**
     * Construct a blank Action; add to it using the putXxx() methods
     */
    public Action() {
    }

    /**
     * Construct an action
     *
     * @param msg_to_tranmgr     Message to the TransactionManager, or null
     * @param msg_to_remote      Message to be sent to the remote node, or null
     * @param connection_action  Connection action to take
     * @param timer_action       Any timer action to apply
     */
    public Action(Iso8583Post msg_to_tranmgr,
                  IMessage msg_to_remote,
                  Integer connection_action,
                  Timer timer_action) {
        putMsgToTranmgr(msg_to_tranmgr);
        putMsgToRemote(msg_to_remote);
        putConnectionAction(connection_action);
        putTimerAction(timer_action);
    }

    /**
     * Construct an action with an optional active/active partner message
     *
     * @param msg_to_tranmgr     Message to the TransactionManager, or null
     * @param msg_to_remote      Message to be sent to the remote node, or null
     * @param msg_to_aa_partner  Message to be sent to the a/a partner, or null
     * @param connection_action  Connection action to take
     * @param timer_action       Any timer action to apply
     */
    public Action(Iso8583Post msg_to_tranmgr,
                  IMessage msg_to_remote,
                  ActiveActiveMessage msg_to_aa_partner,
                  Integer connection_action,
                  Timer timer_action) {
        putMsgToTranmgr(msg_to_tranmgr);
        putMsgToRemote(msg_to_remote);
        putMsgToActiveActivePartner(msg_to_aa_partner);
        putConnectionAction(connection_action);
        putTimerAction(timer_action);
    }

    /**
     * Set a cause on this action
     */
    void setCause(final Object cause) {
        this.cause = cause;
    }

    /**
     * Retrieves a cause object for this Action
     */
    Object getCause() {
        return cause;
    }

    /**
     * Did anything get defined at all ?
     */
    boolean isEmpty() {
        // Messages for the active/active partner are not checked here, so an Action holding only
        // those still counts as empty.
        return null == msg_to_tranmgr && null == msg_to_remote && null == timer_action && null == connection_action;
    }

    /**
     * Once cleared, the internal method returning a Vector
     * of IMessages will return null instead.
     * If you want to put more messages in the array again
     * you need to invoke the appropriate method to create a new
     * Vector.
     */
    public final void clearMsgToRemote() {
        msg_to_remote = null;
    }

    /**
     * Once cleared, the internal method returning a Vector
     * of Messages will return null instead.
     * If you want to put more messages in the array again
     * you need to invoke the appropriate method to create a new
     * Vector.
     */
    public final void clearMsgToTranmgr() {
        msg_to_tranmgr = null;
    }

    /**
     * Once cleared, the internal method returning a Vector
     * of Messages will return null instead.
     * If you want to put more messages in the array again
     * you need to invoke the appropriate method to create a new
     * Vector.
     */
    public void clearMsgToActiveActivePartner() {
        msg_to_aa_partner = null;
    }

    /**
     * Once cleared, the internal method returning
     * the Timers will return null instead.
     * If you want the Timer again
     * you need to use putTimerAction().
     *
     * @see #putTimerAction(belvidor.realtime.sdk.node.Action.Timer)
     */
    public final void clearTimerAction() {
        timer_action = null;
    }

    /**
     * Retrieves the connection action for this Action
     */
    final Integer getConnectionAction() {
        return connection_action;
    }

    /**
     * Retrieves all IMessage objects for this Action
     */
    public final Vector getMsgToRemote() {
        return msg_to_remote;
    }

    /**
     * Retrieves all Iso8583Post objects for this Action.
     */
    public final Vector getMsgToTranmgr() {
        return msg_to_tranmgr;
    }

    /**
     * Retrieves all Messages for this Action.
     */
    public Vector getMsgToActiveActivePartner() {
        return msg_to_aa_partner;
    }

    /**
     * Retrieves all Timer objects for this Action
     */
    final Vector getTimerAction() {
        return timer_action;
    }

    /**
     * Sets the integer action that should be returned for this Action()
     *
     * @param connection_action Comms.CONNECT or Comms.DISCONNECT
     * @see Comms
     */
    public final void putConnectionAction(Integer connection_action) {
        this.connection_action = connection_action;
    }

    /**
     * Adds the IMessage to the array of IMessage objects for this Action
     */
    public final void putMsgToRemote(IMessage msg) {
        // A null message is ignored, so the constructors can take null for any message.
        if (msg == null) {
            return;
        }

        if (msg_to_remote == null) {
            msg_to_remote = new Vector();
        }
        msg_to_remote.addElement(msg);
    }

    /**
     * Adds the Iso8583Post to the array of Iso8583Post objects for this Action
     */
    public final void putMsgToTranmgr(Iso8583Post msg) {
        if (msg == null) {
            return;
        }

        if (msg_to_tranmgr == null) {
            msg_to_tranmgr = new Vector();
        }
        msg_to_tranmgr.addElement(msg);
    }

    /**
     * Adds the ActiveActiveMessage to the array of ActiveActiveMessage objects for this Action
     */
    public void putMsgToActiveActivePartner(ActiveActiveMessage msg) {
        if (msg == null) {
            return;
        }

        if (msg_to_aa_partner == null) {
            msg_to_aa_partner = new Vector();
        }
        msg_to_aa_partner.addElement(msg);
    }

    /**
     * Adds the Timer to the array of Timer objects for this Action
     */
    public final void putTimerAction(Timer timer_action) {
        if (timer_action == null) {
            return;
        }

        // Cannot happen for a Timer built through the public constructor, which rejects a null
        // action.
        if (null == timer_action.getAction()) {
            return;
        }

        if (this.timer_action == null) {
            this.timer_action = new Vector();
        }

        this.timer_action.addElement(timer_action);
    }

}
