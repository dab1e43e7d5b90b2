package belvidor.realtime.sdk.message.bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.apps.tranmgr.xml.ControlNodeNotification;
import belvidor.realtime.apps.tranmgr.xml.ControlNodeNotifications;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

/**
 * The NotificationTrans class acts as a holding class for a collection of 
 * NotificationTran (single transaction) objects and also acts as the root
 * for the XML representation of notifications
 */
public class NotificationTrans
{
    /**
     * Starts empty, so getTransactions and toXmlString return null until notifications are added.
     */
    private ControlNodeNotifications control_node_notifications = new ControlNodeNotifications();
    
    /**
     * Instantiates a new (empty) collection of 
     * NotificationTran objects
     */
    public NotificationTrans()
    {
    }
    
    /**
     * Instantiates a new collection of NotificationTran objects
     * from a string which represents an XML ControlNodeNotifications 
     * object with the appropriate elements. 
     * 
     * @param notifications_xml_str  the XML string representing the control node 
     *            notifications
     * @throws XXmlValidationFailed if the given string does not represent a valid 
     *            ControlNodeNotifications object
     */
    public NotificationTrans( String notifications_xml_str )
    throws XXmlValidationFailed
    {
        // A null string leaves the collection empty instead of failing.
        if( notifications_xml_str != null )
            control_node_notifications = (ControlNodeNotifications) 
                             XmlObjectFactory.fromXml( 
                                     ControlNodeNotifications.class, 
                                     notifications_xml_str);
    }
    
    
    /**
     * Instantiates a new collection of NotificationTran objects
     * from a pre-constructed collection
     * 
     * @param transactions the collection of transactions to encapsulate. Should not be
     *            null
     */
    public NotificationTrans( ArrayList<NotificationTran> transactions )
    {
        if( transactions != null )
            putTransactions( transactions );
    }
    
    /**
     * Gets all of the encapsulated transactions as a list of NotificationTran
     * objects 
     *
     * @return the single transactions, or null if there are none
     */
    public ArrayList<NotificationTran> getTransactions()
    {       
        List<ControlNodeNotification> notifications = 
            control_node_notifications.getControlNodeNotification(); 
        
        if( notifications.size() == 0 )
            return null;
        
        ArrayList<NotificationTran> notification_trans = new ArrayList<NotificationTran>();
        // Each wrapper shares its notification with this collection, so changes made through a
        // returned NotificationTran also change the XML produced here.
        for( ControlNodeNotification notification : notifications )
            notification_trans.add( new NotificationTran( notification ) );
        
        return notification_trans;
    }
    
    /**
     * Replaces the current collection of notification transactions with
     * the provided collection
     * 
     * @param transactions the transactions to use
     */
    public void putTransactions( ArrayList<NotificationTran> transactions )
    {   
        List<ControlNodeNotification> notifications = 
            control_node_notifications.getControlNodeNotification();
        
        // Clearing happens before the null check, so passing null or an empty list removes all
        // existing notifications.
        notifications.clear();

        if( transactions == null || transactions.size() == 0 )
            return;
        
        for( NotificationTran notification_tran : transactions )
            notifications.add( notification_tran.getControlNodeNotification() );
    }
    
    /**
     * Converts the collection of notification transactions into an XML string. 
     * <p>
     * If there are no notification transactions, returns null
     * 
     * @return an XML string representing the notification transactions 
     * @throws XXmlValidationFailed if one of the notification transactions has missing 
     *             or invalid data
     */
    public String toXmlString() 
    throws XXmlValidationFailed
    {
        List<ControlNodeNotification> notifications = 
            control_node_notifications.getControlNodeNotification();
        
        // An empty collection yields null rather than an empty root element.
        if( notifications.size() == 0 )
            return null;
        
        try
        {
            return XmlObjectFactory.toXmlString( control_node_notifications );
        }
        catch( IOException e )
        {
            // IO failures during serialization are reported as validation failures, so callers
            // only need to handle one exception type.
            throw new XXmlValidationFailed( e );
        }
    }    
}
