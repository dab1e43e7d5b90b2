package belvidor.realtime.sdk.xml.applicationregistry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * If a patch depends on other patches, they should be declared as patch
 * elements.
 * 
 * <p>
 * Java class for patchDependencies complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="patchDependencies">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="patch" type="{}patchDependency" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patchDependencies", propOrder = { "patch" })
public class PatchDependencies {

    // The schema requires at least one patch entry here, unlike the other list wrappers, but an
    // empty list still marshals to an empty element without any error.
    @XmlElement(required = true)
    protected List<PatchDependency> patch;

    /**
     * Gets the value of the patch property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the patch property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPatch().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PatchDependency }
     * 
     * 
     */
    public List<PatchDependency> getPatch() {
        // Lazy creation means that a wrapper with no entries still hands back an empty list
        // instead of null, even though the schema needs at least one entry.
        if (patch == null) {
            patch = new ArrayList<PatchDependency>();
        }
        return this.patch;
    }

}
