package belvidor.realtime.sdk.xml.applicationregistry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for applicationDependency complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="applicationDependency">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="minimumVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationDependency", propOrder = { "name", "minimumVersion" })
public class ApplicationDependency {

    // The name is required by the schema; if it is left null, marshalling omits the element.
    @XmlElement(required = true)
    protected String name;
    // When the minimum version is absent, this stays null, meaning no version floor is recorded.
    protected String minimumVersion;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the minimumVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMinimumVersion() {
        return minimumVersion;
    }

    /**
     * Sets the value of the minimumVersion property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMinimumVersion(String value) {
        this.minimumVersion = value;
    }

}
