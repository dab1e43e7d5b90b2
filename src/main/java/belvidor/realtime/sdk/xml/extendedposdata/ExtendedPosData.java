package belvidor.realtime.sdk.xml.extendedposdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="PosSequenceNr" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PosOperatorID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PosTerminalID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PosTransactionID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "ExtendedPosData")
public class ExtendedPosData {

    // Field access means JAXB reads and writes these fields directly, so renaming a field is safe
    // but changing the name in the annotation changes the XML element name.
    @XmlElement(name = "PosSequenceNr")
    protected String posSequenceNr;
    // Each element is optional in the schema, so any of these fields stays null when its element
    // is absent from the input.
    @XmlElement(name = "PosOperatorID")
    protected String posOperatorID;
    @XmlElement(name = "PosTerminalID")
    protected String posTerminalID;
    // The schema uses an all group, so the four elements may appear in any order, and the empty
    // propOrder leaves the output order unfixed.
    @XmlElement(name = "PosTransactionID")
    protected String posTransactionID;

    /**
     * Gets the value of the posSequenceNr property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPosSequenceNr() {
        // Returns null when the element was absent or never set; callers must not assume an empty
        // string.
        return posSequenceNr;
    }

    /**
     * Sets the value of the posSequenceNr property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPosSequenceNr(String value) {
        // Passing null removes the element from the marshalled output instead of writing an empty
        // one.
        this.posSequenceNr = value;
    }

    /**
     * Gets the value of the posOperatorID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPosOperatorID() {
        return posOperatorID;
    }

    /**
     * Sets the value of the posOperatorID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPosOperatorID(String value) {
        this.posOperatorID = value;
    }

    /**
     * Gets the value of the posTerminalID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPosTerminalID() {
        return posTerminalID;
    }

    /**
     * Sets the value of the posTerminalID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPosTerminalID(String value) {
        this.posTerminalID = value;
    }

    /**
     * Gets the value of the posTransactionID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPosTransactionID() {
        return posTransactionID;
    }

    /**
     * Sets the value of the posTransactionID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPosTransactionID(String value) {
        this.posTransactionID = value;
    }
}
