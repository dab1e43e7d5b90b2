package belvidor.realtime.sdk.message.bitmap;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import belvidor.realtime.apps.tranmgr.xml.AbortTranData;
import belvidor.realtime.apps.tranmgr.xml.ControlNodeNotification;
import belvidor.realtime.apps.tranmgr.xml.TranData;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Holds the data for a single notification transaction.
 */
public class NotificationTran
{
    /**
     * SimpleDateFormat is not thread safe, and this one instance is shared by all objects of the
     * class, so every use of it synchronizes on the formatter.
     */
    private final static SimpleDateFormat DATE_TIME_FORMATTER;
    private static DatatypeFactory datatype_factory;
    
    static 
    {
        // The pattern has no zone, so a timestamp is written as local time without an offset, and
        // the parsed calendar carries no time zone.
        DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS" );

        try
        {
            datatype_factory = DatatypeFactory.newInstance();
        }
        catch( DatatypeConfigurationException e )
        {
            final String MESSAGE = 
                "The datatype factory used for notification transactions could not be initialized.";
            // A factory failure happens while the class is being initialized, so the class cannot
            // be used at all afterwards.
            throw new XSoftwareFailure( MESSAGE, e );
        }
    }
    
    private ControlNodeNotification xml_notification;
    
    /**
     * Instantiates a NotificationTran object from an existing 
     * ControlNodeNotification XML object
     * <p>
     * This is an advanced method and intended for situations where you require
     * direct access to the underlying XML representation for control node 
     * notifications. 
     * <p>
     * <b>Note:</b> the given XML object is used directly as the underlying data
     * of this NotificationTran; changes should be made via this class's methods.
     * 
     * @param control_node_notification a structured notification message 
     *            which will provide the data for this NotificationTran.
     * @throws XInvalidInput if the provided xml transaction is null
     */   
    public NotificationTran( ControlNodeNotification control_node_notification )
    {
        if( control_node_notification == null )
        {
            throw new XInvalidInput( "Method parameter 'control_node_notification' " +
                                              "may not be null." );
        }
        
        // The object is kept without copying, so changes made through either reference are seen by
        // both.
        xml_notification = control_node_notification;
    }
    
    /**
     * Instantiates a new NotificationTran object from the given control node 
     * name and notification state
     * 
     * @param control_node_name the name of the control node that is being 
     *                   notified. Must not be null.
     * @param state the state which the control node should be notified about.
     * @throws XInvalidInput if the control node name is null
     */
    public NotificationTran( String control_node_name, int state )
    {
        if( control_node_name == null )
        {
            throw new XInvalidInput( "Method parameter 'control_node_name' " +
                                              "may not be null." );
        }
        
        xml_notification = new ControlNodeNotification();
        
        TranData tran_data = new TranData();
        tran_data.setControlNode( control_node_name );
        tran_data.setState( state );
        
        xml_notification.setTranData( tran_data );
    }
    
    /**
     * Gets the structured notification form of this tranaction
     * <p>
     * This is an advanced method and intended for situations where you require
     * direct access to the underlying XML representation for control node 
     * notifications. 
     * <p>
     * <b>Note:</b> the returned XML object is the underlying data of this
     * NotificationTran; changes should be made via this class's methods.
     *
     * @return the structured notification form of this object.
     */
    public ControlNodeNotification getControlNodeNotification()
    {
        return xml_notification;
    }
    
    /**
     * Gets the name of a control node that requires notification.
     * @return the name of the control node
     */
    public String getControlNodeName()
    {
        return xml_notification.getTranData().getControlNode();
    }
    
    /**
     * Gets the state of a control node that requires notification
     * @return the state
     */
    public int getState()
    {
        return xml_notification.getTranData().getState();
    }
    
    /**
     * Gets the time that notification of the outstanding 
     * control node was advertised to RDAs.
     * @return the time the notification went out
     */
    public Timestamp getOutNotifyAdvTime()
    {
        return convertCalendarToTimestamp( 
                            xml_notification.getTranData().getOutNotifyAdv() );
    }
    
    /**
     * Gets the time that a RDA first responded to a control
     * node notification
     * @return the time the response was received
     */
    public Timestamp getInNotifyAdvRspTime()
    {   
        return convertCalendarToTimestamp( 
                        xml_notification.getTranData().getInNotifyAdvRsp() );
    }
    
    /**
     * Gets the time that Belvidor will attempt to notify the 
     * control node again
     * @return the time that notification will be resubmitted
     */
    public Timestamp getResubmitTime()
    {
        return convertCalendarToTimestamp( 
                        xml_notification.getTranData().getResubmitTime() );
    }
    
    /**
     * Gets the state that the control node must move to when
     * notification is resubmitted.
     * @return the state that the control node must move to, or -1 if not set
     */
    public int getTranStateOnResubmit()
    {
        Integer tran_state_on_resubmit = 
            xml_notification.getTranData().getTranStateOnResubmit();

        if( tran_state_on_resubmit == null )
            return -1;
        
        // Auto-unboxing is safe here because null was handled above.
        return tran_state_on_resubmit;
    }
    
    /**
     * Gets the new tran state that a control node should move 
     * to when notification abort occurs.
     * @return the state to which the control node must move.
     */
    public int getAbortState()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        // -1 means no abort data exist; it is also the default that getAbortTranData stores.
        if( abort_tran_data == null )
            return -1;
        
        return abort_tran_data.getAbortState();
    }
    
    
    /**
     * Gets the time at which a notification is to be aborted.
     * @return the abort time
     */
    public Timestamp getAbortTime()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        if( abort_tran_data == null )
            return null;
        
        return convertCalendarToTimestamp( abort_tran_data.getAbortTime() );
    }
    
    
    /**
     * Gets the reason why the transactional element is being aborted.
     * @return the abort reason
     */
    public int getAbortReason()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        if( abort_tran_data == null )
            return -1;
        
        return abort_tran_data.getAbortReason();
    }
    
    /**
     * Gets the response code with which to update the control node's response code field    
     * @return the response code
     */
    public String getAbortRspCode()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        if( abort_tran_data == null )
            return null;
        
        return abort_tran_data.getAbortRspCode();
    }
    
    
    /**
     * Gets the extended response code with which to update the control node's extended response code field
     * @return the extended response code
     */
    public String getAbortExtendedRspCode()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        if( abort_tran_data == null )
            return null;
        
        return abort_tran_data.getAbortExtendedRspCode();
    }
    
    /**
     * Sets the state of a control node that requires notification
     * @param state the state to set
     */
    public void setState( int state )
    {
        xml_notification.getTranData().setState( state );
    }
    
    /**
     * Sets the time that the notification request was sent out to RDAs.
     * @param out_notify_adv_time the time that the advertisement was sent out
     */
    public void setOutNotifyAdvTime( Timestamp out_notify_adv_time )
    {
        xml_notification.getTranData().setOutNotifyAdv( 
                convertTimestampToCalendar( out_notify_adv_time ) );
    }
    
    /**
     * Sets the time that a RDA first responded to a control
     * node notification
     * @param in_notify_adv_rsp_time the time that an RDA first responded 
     *            to a notification.
     */
    public void setInNotifyAdvRspTime( Timestamp in_notify_adv_rsp_time )
    {
        xml_notification.getTranData().setInNotifyAdvRsp( 
                convertTimestampToCalendar( in_notify_adv_rsp_time ) );
    }
    
    /**
     * Sets the time that Belvidor will attempt to notify the control node again
     * @param resubmit_time the resubmit time to set
     */
    public void setResubmitTime( Timestamp resubmit_time )
    {
        xml_notification.getTranData().setResubmitTime( 
                convertTimestampToCalendar( resubmit_time ) );
    }
    
    /**
     * Setsthe state that the control node must move to when notificiation is resubmitted. 
     * @param tran_state_on_resubmit the state to set. If negative, the resubmit 
     *            tran state on resubmit is cleared
     */
    public void setTranStateOnResubmit( int tran_state_on_resubmit )
    {
        // Any negative value removes the element, so getTranStateOnResubmit then returns -1.
        if( tran_state_on_resubmit < 0 )
            xml_notification.getTranData().setTranStateOnResubmit( null );
        else
            xml_notification.getTranData().setTranStateOnResubmit(
                                                        tran_state_on_resubmit );
    }
    
    /**
     * Sets the new state that the control node must move to when notification abort occurs
     * @param abort_state the state to set.
     */
    public void setAbortState( int abort_state )
    {
        // Every abort setter creates the abort data on first use, so setting one abort field makes
        // the others readable with their defaults.
        AbortTranData abort_tran_data = this.getAbortTranData();   
        abort_tran_data.setAbortState( abort_state );
    }
    
    
    /** 
     * Sets the time at which notification is to be aborted.
     * @param abort_time the abort time to set.
     */
    public void setAbortTime( Timestamp abort_time )
    {
        this.getAbortTranData().setAbortTime( 
                convertTimestampToCalendar( abort_time ) );
    }
    
    /**
     * Sets the reason why the transactional element is being aborted
     * @param abort_reason the abort reason to set
     */
    public void setAbortReason( int abort_reason )
    {
        this.getAbortTranData().setAbortReason( abort_reason );
    }
    
    /**
     * Sets the response code with which to update the control node's 
     * response code field. 
     * 
     * @param abort_rsp_code the abort response code to set.
     */
    public void setAbortRspCode( String abort_rsp_code )
    {
        this.getAbortTranData().setAbortRspCode( abort_rsp_code );
    }
    
    /**
     * Sets the extended response code with which to update the control node's 
     * extended response code field. 
     * 
     * @param abort_extended_rsp_code the abort extended response code to set.
     */
    public void setAbortExtendedRspCode( String abort_extended_rsp_code )
    {   
        this.getAbortTranData().setAbortExtendedRspCode( abort_extended_rsp_code );
    }
    
    public void clearAbortTranData()
    {
        xml_notification.setAbortTranData( null );  
    }
    
    
    /**
     * Returns the existing abort data, or creates new data with state and reason set to -1 and
     * attaches it to the notification.
     */
    private AbortTranData getAbortTranData()
    {
        AbortTranData abort_tran_data = xml_notification.getAbortTranData();
        if( abort_tran_data == null )
        {
            abort_tran_data = new AbortTranData();
            abort_tran_data.setAbortState( -1 );
            abort_tran_data.setAbortReason( -1 );
            xml_notification.setAbortTranData( abort_tran_data );
        }
        
        return abort_tran_data;
    }

    private Timestamp convertCalendarToTimestamp( XMLGregorianCalendar calendar )
    {
        if( calendar == null )
            return null;
            
       // When the calendar has no zone, toGregorianCalendar uses the default zone, which matches
       // how convertTimestampToCalendar formats values.
       return new Timestamp( calendar.toGregorianCalendar().getTime().getTime() );    
    }
    
    private XMLGregorianCalendar convertTimestampToCalendar( Timestamp timestamp )
    {
        if( timestamp == null )
            return null;
            
        // The timestamp is formatted to millisecond precision, so nanoseconds beyond the
        // millisecond are lost.
        String formatted_timestamp;
        synchronized( DATE_TIME_FORMATTER )
        {
            formatted_timestamp = DATE_TIME_FORMATTER.format( timestamp );
        }
        return datatype_factory.newXMLGregorianCalendar( formatted_timestamp ); 
    }
}
