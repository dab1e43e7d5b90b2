package belvidor.realtime.apps.tranmgr.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry for this package; the declaration method below lets control_node_notifications be a
 * document root.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace, so the root element must appear unqualified in the XML.
     */
    private final static QName _ControlNodeNotifications_QNAME = new QName("", "control_node_notifications");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: belvidor.realtime.apps.tranmgr.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ControlNodeNotifications }
     * 
     */
    public ControlNodeNotifications createControlNodeNotifications() {
        return new ControlNodeNotifications();
    }

    /**
     * Create an instance of {@link AbortTranData }
     * 
     */
    public AbortTranData createAbortTranData() {
        return new AbortTranData();
    }

    /**
     * Create an instance of {@link ControlNodeNotification }
     * 
     */
    public ControlNodeNotification createControlNodeNotification() {
        return new ControlNodeNotification();
    }

    /**
     * Create an instance of {@link TranData }
     * 
     */
    public TranData createTranData() {
        return new TranData();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ControlNodeNotifications }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "control_node_notifications")
    public JAXBElement<ControlNodeNotifications> createControlNodeNotifications(ControlNodeNotifications value) {
        // The scope argument is null because this is a global element; wrap the content this way
        // to marshal it as a root element.
        return new JAXBElement<ControlNodeNotifications>(_ControlNodeNotifications_QNAME, ControlNodeNotifications.class, null, value);
    }

}
