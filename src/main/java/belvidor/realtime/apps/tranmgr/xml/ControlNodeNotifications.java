package belvidor.realtime.apps.tranmgr.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "control_node_notifications", propOrder = {
    "controlNodeNotification"
})
public class ControlNodeNotifications {

    // Required means at least one entry by the schema, yet an unvalidated document can leave the
    // list empty.
    @XmlElement(name = "control_node_notification", required = true)
    protected List<ControlNodeNotification> controlNodeNotification;

    /**
     * Gets the value of the controlNodeNotification property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the controlNodeNotification property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getControlNodeNotification().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ControlNodeNotification }
     * 
     * 
     */
    public List<ControlNodeNotification> getControlNodeNotification() {
        // Lazy creation means the getter never returns null; reading it on an empty wrapper
        // allocates an empty list.
        if (controlNodeNotification == null) {
            controlNodeNotification = new ArrayList<ControlNodeNotification>();
        }
        return this.controlNodeNotification;
    }

}
