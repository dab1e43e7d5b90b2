package belvidor.realtime.sdk.node;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The SplitSinkActionTranslator translates Actions for the SplitSinkIntegrationDriver.
 *
 */
abstract class SplitSinkActionTranslator
{
    // limit the number of iterations before concluding that the translations are
    // in an infinite loop.
    private static final int         MAX_TRANSLATE_ITER_COUNT   = 30;
    
    /**
     * All MsgToTranmgr messages from the primal action. Need to be put back into the translated action just before return
     */
    private Vector                   msgs_to_tranmgr            = new Vector();
    
    /**
     * All MsgToRemote messages from the primal action. Need to be put back into the translated action just before return
     */
    private Vector                   msgs_to_remote             = new Vector();
    
    /**
     * All timers from the primal action. Need to be put back into the translated action just before return.
     */
    private Vector                   timers                     = new Vector();
    
    public          SplitSinkActionTranslator()
    {
        super();
    }
    
    /**
     * <b>Translates the messages of an action back and forth until no further translation is needed.</b> 
     * <div>
     * Messages to the remote and messages to the Transaction Manager are translated in turn. If the
     * translation has not settled after MAX_TRANSLATE_ITER_COUNT iterations, a cycle is assumed
     * and an exception is thrown.
     * </div>
     * @param primal_action An initial action, some or all message fields may be
     * already translated into the desired format, but the action may still contain message fields in the wrong format.
     * @param is_splitdriver_action If this method is called from a SplitDriver callback method then isSplitDriverAction = true.
     * If this method is called from a TranMgr SourceNode callback method then isSplitDriverAction = false.
     */
    public Action    translateAction( Action primal_action, boolean is_splitdriver_action )
        throws Exception
    {
        // A null or empty action is returned unchanged, and no timers are collected or registered.
        if( primal_action==null || primal_action.isEmpty() )
            return(primal_action);
        
        int                 iter_count;
        Action              action;
        
        // put the primal timers in the internal timer vector and remove them from
        // the primal action.  Primal timers are reinserted in all translated actions
        removeTimers( primal_action,is_splitdriver_action );
        // For a SplitDriver action the remote pass runs first. For a source node action the first
        // remote pass is skipped, so the loop starts with the Transaction Manager pass.
        boolean             perform_first_remote_translation = is_splitdriver_action;
        
        // One iteration is a remote pass followed by a Transaction Manager pass. Each pass parks
        // its input messages in the instance vectors and translates only what the previous pass
        // produced.
        for( action=primal_action,iter_count=0; iter_count<MAX_TRANSLATE_ITER_COUNT; iter_count++ )
        {
            if( perform_first_remote_translation )
            {
                // Messages already headed to the Transaction Manager are parked before the remote
                // pass, since that pass would add new ones that must be told apart.
                removeMsgsToTranmgr( action );
                // A null from translation drops the whole action, and nothing collected is
                // restored.
                if( (action=translateMessagesToRemote(action))==null )
                    return(null);
                // Timers from a remote translation are parked without registering them; timers
                // from a Transaction Manager translation are registered through
                // addSplitDriverTimer.
                removeTimers( action,false );
                // stop when the translation produced no messages to the Transaction Manager
                if( action.getMsgToTranmgr()==null )
                    break;                                                // break out of translation loop
            }
            // From the second iteration on, both passes always run.
            perform_first_remote_translation = true;
            
            removeMsgsToRemote( action );
            if( (action=translateMessagesToTranmgr(action))==null )
                return(null);
            removeTimers( action,true );
          
			// stop when the translation produced no messages to the remote
            if( action.getMsgToRemote()==null )
                break;
        }
        // Reaching the limit means neither break fired: every pass still produced messages for
        // both sides, so the translation is treated as a cycle.
        if( iter_count==MAX_TRANSLATE_ITER_COUNT )
            throw new XSoftwareFailure("Exceeded maximum iteration count (" + MAX_TRANSLATE_ITER_COUNT + ") during Action translation in " + getClass().getName() );
        
        // restore the collected messages and timers
        removeMsgsToTranmgr( action );
        restoreMsgsToTranmgr( action );
        removeMsgsToRemote( action );
        restoreMsgsToRemote( action );
        // Timers gathered from the primal action and from every pass are put back into the single
        // returned action.
        restoreTimers( action );
        
        return(action);
    }
    
    /**
     * Translate all messages that were just put into the MsgToRemote section of the action.
     * @return The same action object that was passed in (translation is done on the MsgToRemote messages within this object).
     */
    protected Action    translateMessagesToRemote( Action action )
        throws Exception
    {
        if( action==null || action.isEmpty() )         // nothing to translate
            return(action);
        // The section is cleared first, so the results merged in by combineActions are exactly the
        // messages from this translation.
        Vector          msgs_to_remote = action.getMsgToRemote();
        action.clearMsgToRemote();
        
        if( null!=msgs_to_remote )
            for( Enumeration e=msgs_to_remote.elements(); e.hasMoreElements(); )
            {
                Iso8583Post     isomsg = (Iso8583Post)e.nextElement();
                Action          new_action = translateMsgToRemote( isomsg );
                // A single untranslatable message drops the whole action; results already merged
                // are discarded with it.
                if( null==new_action )      // drop the whole action
                    return(null);
                // Results are appended to the action passed in, so its connection action and
                // timers are kept.
                combineActions( new_action,action );
            }
        return(action);
    }
    
    /**
     * Translate all messages that were just put into the MsgToTranmgr section of the action.
     * @return The same action object that was passed in (translation is done on the MsgToTranmgr messages within this object).
     */
    protected Action    translateMessagesToTranmgr( Action action )
        throws Exception    
    {
        if( action==null || action.isEmpty() )         // nothing to translate
            return(action);
        Vector          msgs_to_tranmgr = action.getMsgToTranmgr();
        // As in translateMessagesToRemote, the section is emptied before the translated results
        // are appended.
        action.clearMsgToTranmgr();
        
        if( null!=msgs_to_tranmgr )
            for( Enumeration e=msgs_to_tranmgr.elements(); e.hasMoreElements(); )
            {
                Iso8583Post     isomsg = (Iso8583Post)e.nextElement();
                Action          new_action = translateMsgToTranmgr( isomsg );
                if( null==new_action )      // drop the whole action
                    return(null);
                combineActions( new_action,action );
            }
        return(action);
    }
    
    /**
     * Place all messages that are intended to be sent to the Transaction Manager in a vector and remove them from the action object
     */
    protected void    removeMsgsToTranmgr( Action source )
    {
        Vector          src_msgs_to_tranmgr = source.getMsgToTranmgr();
        source.clearMsgToTranmgr();
        
        if( src_msgs_to_tranmgr!=null )
        {
            for( Enumeration e=src_msgs_to_tranmgr.elements(); e.hasMoreElements(); )
                msgs_to_tranmgr.addElement(e.nextElement());
        }
    }
    
    /**
     * Place all messages that are intended to be sent to the remote switch in a vector and remove them from the action object
     */
    protected void    removeMsgsToRemote( Action source )
    {
        Vector          src_msgs_to_remote = source.getMsgToRemote();
        source.clearMsgToRemote();
        
        if( src_msgs_to_remote!=null )
        {
            for( Enumeration e=src_msgs_to_remote.elements(); e.hasMoreElements(); )
                msgs_to_remote.addElement(e.nextElement());
        }
    }
    
    /**
     * Place all timers of the action into the internal vector and remove them from the action object
     * @param split_driver_timers If split_driver_timers=true, then the name of each timer is also
     * passed to addSplitDriverTimer().
     */
    protected void    removeTimers( Action source, boolean split_driver_timers )
    {
        Vector          src_timers = source.getTimerAction();
        source.clearTimerAction();
        
        if( src_timers!=null )
        {
            for( Enumeration e=src_timers.elements(); e.hasMoreElements(); )
            {
                Action.Timer        timer = (Action.Timer)e.nextElement();
                timers.addElement(timer);
                // Only the names are registered. The timers themselves are kept so they can be
                // restored later.
                if( split_driver_timers )
                    addSplitDriverTimer( timer.getName() );
            }
        }
    }

    /**
     * Restore all messages, from the internal vector, into the action
     */
    protected void    restoreMsgsToTranmgr( Action action )
    {
        Enumeration         e;
        
        for( e=msgs_to_tranmgr.elements(); e.hasMoreElements(); )
        {
            action.putMsgToTranmgr((Iso8583Post)e.nextElement());
        }
    }
    
    /**
     * Restore all messages, from the internal vector, into the action
     */
    protected void    restoreMsgsToRemote( Action action )
    {
        for( Enumeration e=msgs_to_remote.elements(); e.hasMoreElements(); )
            action.putMsgToRemote((IMessage)e.nextElement());
    }
    
    /**
     * Restore all timers, from the internal vector, into the action
     */
    protected void    restoreTimers( Action action )
    {
        for( Enumeration e=timers.elements(); e.hasMoreElements(); )
        {
            Action.Timer        timer = (Action.Timer)e.nextElement();
            action.putTimerAction(timer);
        }
    }
    
    /*** Must be implemented by a subclass */
    abstract protected Action translateMsgToRemote( Iso8583Post msg ) throws Exception;
    
    /*** Must be implemented by a subclass */
    abstract protected Action translateMsgToTranmgr( Iso8583Post msg ) throws Exception;
    
    /*** 
     * Registers the name of a timer taken from an action returned by the SplitDriver.
     */
    abstract protected void addSplitDriverTimer( String timer_name );
    
    /**
     * Add all elements from source into the end of corresponding element Vectors of dest
     */
    private void combineActions( Action source, Action dest )
    {
        Integer     comms_act = source.getConnectionAction();
        if( null != comms_act )
            dest.putConnectionAction(comms_act);
        
        Vector      timer_acts = source.getTimerAction();
        if( timer_acts != null )
        {
            for( Enumeration e=timer_acts.elements(); e.hasMoreElements(); )
                dest.putTimerAction((Action.Timer)e.nextElement());
        }
        
        Vector      msgs_to_remote_acts = source.getMsgToRemote();
        if( msgs_to_remote_acts != null )
        {
            for( Enumeration e=msgs_to_remote_acts.elements(); e.hasMoreElements(); )
                dest.putMsgToRemote((IMessage)e.nextElement());
        }
        
        Vector      msgs_to_tranmgr = source.getMsgToTranmgr();
        if( msgs_to_tranmgr != null )
        {
            for( Enumeration e=msgs_to_tranmgr.elements(); e.hasMoreElements(); )
                dest.putMsgToTranmgr((Iso8583Post)e.nextElement());
        }
    }
    
    /**
     * Prints the action's messages to standard output in a readable form.
     */
    private void debugAction( Action action )
        throws XBelvidor
    {
        if( null==action )
        {
            System.out.println( "***ERROR: Null Action passed to the Interchange class" );
            return;
        }
        System.out.println( "***Start of Action***" );
        
        Iso8583Post         msg = null;
        Vector              msgs = action.getMsgToRemote();
        if( null != msgs )
        {
            for( int i=0; i<msgs.size(); i++ )
            {
                msg = (Iso8583Post)msgs.elementAt(i);
                debugMsg( msg,"sent to remote" );
            }
        }
        
        msgs = action.getMsgToTranmgr();
        if( null != msgs )
        {
            for( int i=0; i<msgs.size(); i++ )
            {
                msg = (Iso8583Post)msgs.elementAt(i);
                debugMsg( msg,"sent to TM" );
            }
        }
        System.out.println( "***End of Action***" );
        System.out.println();
    }
    
    /**
     * Prints the message type, and for 0210 whether it was approved, together with the key private
     * fields and the echo data.
     */
    private void debugMsg( Iso8583Post msg, String comment )
        throws XBelvidor
    {
        String      msg_type = Iso8583.MsgType.toString(msg.getMsgType());
        String      switchkey = msg.getPrivField(2);
        String      orig_switchkey = msg.getPrivField(11);
        String      echo_data = msg.getField(59);
        String      orig_node = msg.getPrivField(26);
        String      response;
        if( msg_type.equals("0210") )
            response = Iso8583Post.RspCode.isApprove(msg.getField(39)) ? "[OK]" : "[No]";
        else
            response = "";
        
        String      date_time = "[" + new DateTime().get("MMM dd HH'h'mm:ss.SSS") + "]";
        
        System.out.println( date_time + " " + msg_type + response + " " + comment );
        System.out.println( "SwitchKey="+switchkey+"\t" + "Original Key="+orig_switchkey );
        System.out.println( "OriginalNode="+orig_node+"\t\t" + "EchoData=" + echo_data );
    }
}
