package belvidor.realtime.sdk.xml.fleetcarddata;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the belvidor.realtime.sdk.xml.fleetcarddata
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * belvidor.realtime.sdk.xml.fleetcarddata
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FleetCardData }
     * 
     */
    public FleetCardData createFleetCardData() {
        // Its list starts as null and is created on the first getLineItem call.
        return new FleetCardData();
    }

    /**
     * Create an instance of {@link LineItem }
     * 
     */
    public LineItem createLineItem() {
        // Gives a standalone LineItem; it only belongs to a FleetCardData once added through
        // getLineItem.
        return new LineItem();
    }
}
