package belvidor.realtime.sdk.xml.applicationregistry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for applicationDependencies complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="applicationDependencies">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="applicationDependencies" type="{}applicationDependency" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationDependencies", propOrder = { "applicationDependencies" })
public class ApplicationDependencies {

    // Left null until first accessed; the getter creates the list lazily so that an empty wrapper
    // does not hold an allocated list.
    protected List<ApplicationDependency> applicationDependencies;

    /**
     * Gets the value of the applicationDependencies property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the applicationDependencies property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getApplicationDependencies().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ApplicationDependency }
     * 
     * 
     */
    public List<ApplicationDependency> getApplicationDependencies() {
        // The lazy creation means this getter never returns null, so callers can add items
        // straight to the result.
        if (applicationDependencies == null) {
            applicationDependencies = new ArrayList<ApplicationDependency>();
        }
        // The live field is returned, so changes made through it are what gets marshalled later.
        return this.applicationDependencies;
    }

}
