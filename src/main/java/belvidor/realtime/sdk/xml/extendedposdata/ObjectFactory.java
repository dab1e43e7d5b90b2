package belvidor.realtime.sdk.xml.extendedposdata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the belvidor.realtime.sdk.xml.
 * extendedposdata package.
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
     * Each name uses the empty namespace URI, so these elements must be unqualified in the XML to
     * match.
     */
    private final static QName _PosSequenceNr_QNAME = new QName("", "PosSequenceNr");
    private final static QName _PosTransactionID_QNAME = new QName("", "PosTransactionID");
    private final static QName _PosTerminalID_QNAME = new QName("", "PosTerminalID");
    private final static QName _PosOperatorID_QNAME = new QName("", "PosOperatorID");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * belvidor.realtime.sdk.xml.extendedposdata
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ExtendedPosData }
     * 
     */
    public ExtendedPosData createExtendedPosData() {
        // Gives a fresh instance with every field null, so marshalling it at once yields an empty
        // ExtendedPosData element.
        return new ExtendedPosData();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "PosSequenceNr")
    public JAXBElement<String> createPosSequenceNr(String value) {
        // Wraps a bare string as a standalone PosSequenceNr element; the null scope makes it
        // global instead of local to ExtendedPosData.
        return new JAXBElement<String>(_PosSequenceNr_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "PosTransactionID")
    public JAXBElement<String> createPosTransactionID(String value) {
        // The element's name comes from the shared QName constant, so the annotation above and
        // that constant have to name the same element.
        return new JAXBElement<String>(_PosTransactionID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "PosTerminalID")
    public JAXBElement<String> createPosTerminalID(String value) {
        return new JAXBElement<String>(_PosTerminalID_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }
     * {@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "PosOperatorID")
    public JAXBElement<String> createPosOperatorID(String value) {
        // A null value still gives an element object; how it marshals then depends on the JAXB
        // runtime.
        return new JAXBElement<String>(_PosOperatorID_QNAME, String.class, null, value);
    }
}
