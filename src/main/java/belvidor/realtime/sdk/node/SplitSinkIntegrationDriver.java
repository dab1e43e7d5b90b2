package belvidor.realtime.sdk.node;

import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.events.SsiDriverBadEchoDataReturned;
import belvidor.realtime.sdk.eventrecorder.events.SsiDriverBadSwitchkeyReturned;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Splits a sink transaction. 02xx requests, and reversals of 02xx, go first to the Transaction
 * Manager in financial form. Only when that form is approved or reversed does the message go to
 * the remote in its original form.
 */
public class SplitSinkIntegrationDriver extends AIntegrationDriver
{
    /**
     * Delimiter for adding the original message type in front of the current SwitchKey
     */
    private static final char       SWITCHKEY_DELIMITER            = ':';
    
    /**
     * Delimiter for separating the SplitSink information within the encoded EchoData string.
     */
    private static final char       ECHODATA_DELIMITER             = '|';
    
    /**
     * Key = First Original SwitchKey, Value=Original message
     */
    private static TimedHashtable    orig_req_map          = new TimedHashtable(90000L);
    
    /**
     * Key = First Original SwitchKey, Value=Original message. Contains only auth requests (including 0220)
     */
    private static TimedHashtable    orig_auth_req_map     = new TimedHashtable(90000L);
   
	/**
	 * Enable/Disable the functionality of the integration driver.  Set to <code>true</code> if
	 * both source node and sink node names are configured, <code>false</code> otherwise.
	 */
    private boolean         		enabled = true;

    /** The SplitSinkIntegrationDriver does not make use of any configuration parameters. */
    public  void    init( AIntegrationDriverEnvironment node, String integration_driver_parameters, String custom_class_parameters )
        throws Exception
    {
    	// If either node name is missing, the driver only passes messages through unchanged.
    	if( null == node.getSinkNodeName() || null == node.getSourceNodeName() )
		{
    		enabled = false;
		}
    }
    
    /**
     * Initiates message interception at the sink node.
     */
    public Action   processMessageFromTranmgrSinkNode( AIntegrationDriverEnvironment node, Iso8583Post msg )
        throws XBelvidor
    {
    	if( !enabled )
    	{
    		// When disabled, the message goes straight to the Transaction Manager.
    		return ( new Action( null,msg,null,null ) );
    	}
    	
        Action              action = new Action();
        int                 msg_type = msg.getMsgType();
        
        // Financial requests and reversals of financial transactions are sent back
        // to TranMgr in their financial form; all other messages go to the remote.
        switch( msg_type )
        {
            case 0x0200:
            case 0x0201:
            case 0x0220:
            case 0x0221:
                // keep the original message by its switch key so that its
                // structured data can be restored later
                String      orig_key = msg.getPrivField(2);
                orig_req_map.put( orig_key,msg );
                // Only auth requests go into orig_auth_req_map. It is the source for building a
                // self reversal when the remote declines.
                orig_auth_req_map.put( orig_key,msg );
                constructFinanceMessage( "Transaction Manager",msg,EchoData.State.STATE_Z_DONT_CARE,node );
                action.putMsgToTranmgr(msg);
                break;
                
            case 0x0420:
            case 0x0421:
                // only reversals of 02xx messages are intercepted
                String original_msg_type = msg.getOriginalDataElements().getMsgType();
                // A reversal whose original is not 02xx falls through to the default case and goes
                // to the remote unchanged.
                if( original_msg_type.substring(0,2).equals("02") )
                {
                    orig_req_map.put( msg.getPrivField(2),msg );
                    constructFinanceMessage( "Transaction Manager",msg,EchoData.State.STATE_B_TRANMGR_REVERSED,node );
                    action.putMsgToTranmgr(msg);
                    break;
                }
                
            default:
                // all other msgs will simply be put through
                action.putMsgToRemote(msg);
                break;
        }
        return(action);
    }
    
    /**
     * Handles the financial messages returned by the Transaction Manager at the source node.
     */
    public   Action   processMessageFromTranmgrSourceNode( AIntegrationDriverEnvironment node, Iso8583Post msg )
        throws XBelvidor
    {
    	if( !enabled )
    	{
    		return ( new Action( null,msg,null,null ) );
    	}
    	
        Action              action = new Action();
        int                 msg_type = msg.getMsgType();
        
        // restore the message and get the state from the echo data
        EchoData.State  state = reconstructMerchandiseMessage( msg );
        
        switch( msg_type )
        {
            case 0x0210:
                // an approved response is sent to the remote as the original request
                if( Iso8583Post.RspCode.isApprove(msg.getField(39)) )
                {
                    // An approved financial response becomes the request to the merchandise host.
                    // Its switch key has already been stripped, so it matches the orig_req_map
                    // key.
                    msg.putMsgType(0x0200);
                    restoreOriginalMsgFields(msg);
                    removeSplitSinkInd(msg);
                    action.putMsgToRemote(msg);
                    break;
                }
                action.putMsgToTranmgr(msg);
                break;
                
            case 0x0230:
                action.putMsgToTranmgr(msg);
                break;
                
            case 0x0430:
                // nothing to do when the merchant declined
                if( EchoData.State.STATE_A_MERCHANT_DECLINED == state )
                    break;
                // A merchant decline needs no reversal at the host, because the host never
                // approved.
                if( shouldReverseToMerchandiseHost(msg,state) )
                {
                    msg.putMsgType(0x0420);
                    restoreOriginalMsgFields(msg);
                    removeSplitSinkInd(msg);
                    action.putMsgToRemote(msg);
                    break;
                }
                action.putMsgToTranmgr(msg);
                break;
                
            default:
                throw new XSplitSinkUnhandledMessage( msg_type );
        }
        return(action);
    }
    
    /**
     * Handles the messages received from the remote; all of them are forwarded to the Transaction Manager.
     */
    public Action   processMsgFromRemote( AIntegrationDriverEnvironment node, Iso8583Post msg )
        throws XBelvidor
    {
    	if( !enabled )
    	{
    		// When disabled, messages from the remote go to the Transaction Manager unchanged.
    		return ( new Action( msg,null,null,null ) );
    	}
    	
        int                 msg_type = msg.getMsgType();
        Action              action = new Action();
        
        switch( msg_type )
        {
            case 0x0210:
                // if not approve
                if( !Iso8583.RspCode.isApprove(msg.getField(39)) )
                {
                    // build a self reversal from the original auth request and
                    // send it to TranMgr along with the declined response
                    Iso8583Post         orig_auth_req = (Iso8583Post)orig_auth_req_map.remove( msg.getPrivField(2) );
                    if( orig_auth_req != null )
                    {
                        orig_auth_req.putMsgType(0x0420);
                        // The auth request's switch key was already prefixed by
                        // constructFinanceMessage. The remote's unprefixed key is put back so it
                        // can be prefixed once more.
                        orig_auth_req.putPrivField(2,msg.getPrivField(2));
                        constructFinanceMessage( node.getName(),orig_auth_req,EchoData.State.STATE_A_MERCHANT_DECLINED,node );
                        action.putMsgToTranmgr(orig_auth_req);
                    }
                    
                    action.putMsgToTranmgr(msg);
                }
                else
                {
                    action.putMsgToTranmgr(msg);
                }
                break;
                
            case 0x0430:
                action.putMsgToTranmgr(msg);
                break;
                
            default:
                action.putMsgToTranmgr(msg);
                break;
        }
        
        return(action);
    }
    
    /** The SplitSinkIntegrationDriver does not support any node parameters. */
    public Action   processSetCommand( AIntegrationDriverEnvironment node, String param, String value )
        throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception
    {
        throw new XNodeParameterUnknown(param);
    }
    
    /**
     * The SplitSinkIntegrationDriver does not support any node parameters.
     */
    public String   processGetCommand( AIntegrationDriverEnvironment node_application, String param )
        throws Exception 
    {
        return null;
    }
    
    public Action   processTimeout( AIntegrationDriverEnvironment node, String timer_name, Object echo_data )
        throws Exception
    {
        return( new Action() );
    }
    
    /**
     * Turns the message into its financial form: sets the sink node, prefixes the switch key (and for reversals
     * the original switch key) with the message type, adds the split sink indicator and encodes the echo data.
     */
    private void constructFinanceMessage( String entity, Iso8583Post msg, EchoData.State state, AIntegrationDriverEnvironment node )
        throws XBelvidor
    {
        msg.putPrivField(26,node.getSinkNodeName());
        
        String      old_switch_key = msg.getPrivField(2);
        // The capacity leaves room for the four-digit message type and the delimiter. For example,
        // key "123" becomes "0200:123".
        StringBuffer      new_switch_key = new StringBuffer(old_switch_key.length()+5);
        
        // a repeat is keyed with the message type of its original
        int     msg_type_int = msg.getMsgType();
        if( Iso8583Post.MsgType.isRepeat(msg_type_int) )
            msg_type_int--;
        new_switch_key.append(Iso8583.MsgType.toString(msg_type_int));
        new_switch_key.append(SWITCHKEY_DELIMITER).append(old_switch_key);
        msg.putPrivField(2,new_switch_key.toString());
            
        // for a reversal, the original message type is put in front of the original switch key
        if( 0x0420==msg_type_int )
        {
            String      orig_switch_key = msg.getPrivField(11);
            if( null != orig_switch_key )
            {
                String  original_msg_type = msg.getOriginalDataElements().getMsgType();
                int     orig_msg_type_int = Integer.parseInt(original_msg_type,16);
                if( Iso8583Post.MsgType.isRepeat(orig_msg_type_int) )
                    original_msg_type = Iso8583.MsgType.toString( orig_msg_type_int-1 );
                orig_switch_key = original_msg_type + SWITCHKEY_DELIMITER + orig_switch_key;
            }
            else
            {
                // With no original switch key, the current unprefixed key, tagged as a 0200,
                // serves as the original.
                orig_switch_key = "0200" + SWITCHKEY_DELIMITER + old_switch_key;
            }
            msg.putPrivField(11,orig_switch_key);
        }
        
        addSplitSinkInd( msg );
        EchoData.encode( entity,state,msg );
    }
    
    /**
     * Restores a message returned by the Transaction Manager by stripping the message type prefix
     * from the switch key and the original switch key and decoding the echo data.
     * @throws XSplitSinkInvalidMessageFormat if a switch key does not have the expected prefix
     *         or the echo data is invalid.
     */
    private EchoData.State reconstructMerchandiseMessage( Iso8583Post msg )
        throws XBelvidor
    {
        String          fin_switch = msg.getPrivField(2);
        // The prefix is always four type digits plus the delimiter, so position 4 must be the
        // delimiter. A key shorter than five characters makes charAt throw instead.
        if( SWITCHKEY_DELIMITER != fin_switch.charAt(4))
            throw new XSplitSinkInvalidMessageFormat( SsiDriverBadSwitchkeyReturned.class,msg.getMsgType(),new String[]{ fin_switch },msg.toMsg() );
        msg.putPrivField(2,fin_switch.substring(5));
        msg.clearPrivField(26);
        
        String          original_switch = msg.getPrivField(11);
        if( null != original_switch )
        {
            if( SWITCHKEY_DELIMITER != original_switch.charAt(4) )
                throw new XSplitSinkInvalidMessageFormat( SsiDriverBadSwitchkeyReturned.class,msg.getMsgType(),new String[]{ original_switch },msg.toMsg() );
            msg.putPrivField(11,original_switch.substring(5));
        }
        
        removeSplitSinkInd( msg );
        
        // decodeAndClear runs after the private fields are restored, and it strips the prefix from
        // DE-59's copy of the original key on its own.
        return( EchoData.decodeAndClear(msg) );
    }
    
    /**
     * Adds the split sink indicator to the Structured Data.
     */
    private void addSplitSinkInd( Iso8583Post msg )
    {
        try
        {
            StructuredData      structured_data = msg.getNonNullStructuredData();
            structured_data.putSplitSinkIndicator( "F" );
            msg.putStructuredData( structured_data );
        }
        catch( XBelvidor ex ){}
    }
    
    /**
     * Just clears the split sink indicator.
     */
    private void removeSplitSinkInd( Iso8583Post msg )
    {
        try
        {
            StructuredData      structured_data = msg.getStructuredData();
            if( structured_data != null )
            {
                structured_data.putBelvidorTMData( "SplitSinkInd",null );
                // Structured data left empty after the indicator is removed is dropped entirely
                // rather than stored empty.
                if( structured_data.isEmpty() )
                    structured_data = null;
                msg.putStructuredData( structured_data );
            }
        }
        catch( XBelvidor ex ){}
    }
    
    /**
     * Restores the Structured Data of the original request message, if it is still known.
     *
     * @param msg the message to restore
     */
    private void restoreOriginalMsgFields( Iso8583Post msg )
        throws XBelvidor
    {
        // The entry is removed, so the original fields are restored at most once per key.
        Iso8583Post     orig_req = (Iso8583Post)orig_req_map.remove(msg.getPrivField(2));
        if( orig_req != null )
        {
            String      orig_struct_data = orig_req.getPrivField( 22 );
            msg.putPrivField( 22,orig_struct_data );
        }
    }
    
    /**
     * Determines whether a reversal from the Transaction Manager must be sent to the merchandise host.
     * Only TranMgr reversals are sent, unless an additional amount of type 53 is present with a zero amount.
     * @return true if the transaction should be sent to the merchandise host
     *    and false if not.
     */
    private boolean shouldReverseToMerchandiseHost( Iso8583Post msg, EchoData.State state )
        throws XFieldUnableToConstruct, XBelvidor
    {
        if( state != EchoData.State.STATE_B_TRANMGR_REVERSED )
            return false;

        AdditionalAmounts       amts = msg.getAdditionalAmounts();
        if( null == amts )
            return true;
        // A type 53 amount of zero, as a number, means nothing was approved, so no host reversal
        // is sent. A missing or non-numeric amount still reverses.
        AdditionalAmount        approved_amt = amts.searchAdditionalAmount(null,"53",null);
        if( null == approved_amt )
            return true;
    
        try
        {
            int         approved = Integer.parseInt( approved_amt.getAmount() );
            return( 0 != approved );
        }
        catch( NumberFormatException nfe )
        {
            return true;
        }
    }
    
    // *****************************************************************************
    // *                             INTERNAL CLASSES                              *
    // *****************************************************************************

    private static class EchoData
    {
        /**
         * Moves DE 100, and for class 4 also DE 39, DE 56 and the original switch key, into DE 59
         * as delimiter-terminated fields behind a one-character state. Any existing DE 59
         * content follows them.
         */
        protected static void encode( String entity, State state, Iso8583Post msg )
            throws XBelvidor
        { 
            
            // DE 100 is moved into the echo data
            String rx_inst_id = msg.getField(100);
            if( rx_inst_id == null )
                { rx_inst_id = ""; }
            msg.clearField(100);
            
            // reversals also keep the response code, the message reason code
            // and the original switch key in the echo data
            StringBuffer echo_data;
            if( msg.getMsgClass() == 4 )
            {
                String response_code = msg.getField(39);
                if( null == response_code )
                    { response_code = ""; }
                else
                    msg.clearField(39);
                String message_reason_code = msg.getField(56);
                if( null == message_reason_code )
                    { message_reason_code = ""; }
                else
                    msg.clearField(56);
                String original_switch_key = msg.getPrivField(11);
                if( null == original_switch_key )
                    { original_switch_key = ""; }
                // The capacity is only a size hint. For example, state "B", DE 100 "12", empty 39
                // and 56, and key "0200:9" give "B|12||||0200:9|".
                echo_data = new StringBuffer( 2
                                              + rx_inst_id.length()+1
                                              + 2
                                              + 1
                                              + 4
                                              + 1
                                              + original_switch_key.length()+1 );
                echo_data.append(state.toString() + ECHODATA_DELIMITER);
                echo_data.append(rx_inst_id + ECHODATA_DELIMITER);
                echo_data.append(response_code + ECHODATA_DELIMITER);
                echo_data.append(message_reason_code + ECHODATA_DELIMITER);
                echo_data.append(original_switch_key + ECHODATA_DELIMITER);
            }
            else
            {
                echo_data = new StringBuffer( 2
                                              + rx_inst_id.length()+1 );
                echo_data.append(state.toString()+ECHODATA_DELIMITER);
                echo_data.append(rx_inst_id+ECHODATA_DELIMITER);
            }
            String existing_echo_data = msg.getField(59);
            if( null != existing_echo_data )
                echo_data.append(existing_echo_data);
            msg.putField( 59,echo_data.toString() );
        }
        
        /**
         * Extracts the SplitSink encoding from DE-59 and removes the encoding from the message.
         */
        protected static State decodeAndClear( Iso8583Post msg )
            throws XBelvidor
        {
            String                      echo_data = msg.getField(59);
            Vector                      fields = Convert.split( echo_data,ECHODATA_DELIMITER );
            
            if( fields.size() < 2
                || ( msg.getMsgClass() == 4
                   && fields.size() < 5 ) ) // state and receiving institution id always exist, reversals carry three more fields
            {
                throw new XSplitSinkInvalidMessageFormat( SsiDriverBadEchoDataReturned.class,msg.getMsgType(),new String[]{ echo_data },msg.toMsg() );
            }
            
            // An unknown state character decodes to STATE_Z_DONT_CARE.
            State                     state = State.getState(((String)fields.firstElement()).charAt(0));
            
            String                      rx_inst_id = (String)fields.elementAt(1);
            msg.putField( 100,rx_inst_id );
            
            // length of the SplitSink part at the start of DE-59, so that the
            // remaining echo data can be restored
            int                         splitsink_echo_data_length = 2+rx_inst_id.length()+1;
            
            if( msg.getMsgClass() == 4 )
            {
                String                      response_code = (String)fields.elementAt(2);
                splitsink_echo_data_length += response_code.length()+1;
                msg.putField( 39,(0==response_code.length())?null:response_code );
                String                      message_reason_code = (String)fields.elementAt(3);
                splitsink_echo_data_length += message_reason_code.length()+1;
                msg.putField( 56,(0==message_reason_code.length())?null:message_reason_code );
                String                      original_switch_key = (String)fields.elementAt(4);
                splitsink_echo_data_length += original_switch_key.length()+1;
                // Here the xxxx: portion of the original switchkey is stripped out
                msg.putPrivField( 11,original_switch_key.substring(5) );
            }
            String                      new_echo_data = echo_data.substring(splitsink_echo_data_length);
            msg.putField( 59,(0==new_echo_data.length())?null:new_echo_data );
            
            return state;
        }

    // *****************************************************************************
    // *                       PRIVATE INNER CLASSES                               *
    // *****************************************************************************
        
        private static class State {
            private final char				flag;
            
            private State(char c)
            {
            	flag = c;
            }
            
            public String toString()
            {
            	return String.valueOf(flag);
            }
            
            /**
             * The states are compared by identity, so getState must return these shared instances.
             */
            public static State
            	STATE_A_MERCHANT_DECLINED = new State('A'),
            	STATE_B_TRANMGR_REVERSED  = new State('B'),
            	STATE_Z_DONT_CARE         = new State('Z');
            
            public static State getState(char c)
            {
            	switch( c )
            	{
            		case 'A': return STATE_A_MERCHANT_DECLINED;
            		case 'B': return STATE_B_TRANMGR_REVERSED;
            		default:  return STATE_Z_DONT_CARE;
            	}
            }
        }
    }
}
