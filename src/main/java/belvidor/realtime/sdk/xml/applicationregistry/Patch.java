package belvidor.realtime.sdk.xml.applicationregistry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * A Patch is an optional child of an application.
 * 
 * <p>
 * Java class for patch complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="patch">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="number" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dependencies" type="{}patchDependencies" minOccurs="0"/>
 *         &lt;element name="uninstallScripts" type="{}scripts" minOccurs="0"/>
 *         &lt;element name="uninstallClasspath" type="{}classpaths" minOccurs="0"/>
 *         &lt;element name="metadata" type="{}metadata" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patch", propOrder = { "number", "description", "dependencies", "uninstallScripts", "uninstallClasspath", "metadata" })
public class Patch {

    // The number and description are both required; JAXB does not enforce this at set time, so
    // they must be filled before marshalling to produce a schema-valid patch.
    @XmlElement(required = true)
    protected String number;
    @XmlElement(required = true)
    protected String description;
    // Patch dependencies use their own wrapper type that refers to other patches by number only,
    // unlike the application-level dependency type.
    protected PatchDependencies dependencies;
    // A patch carries only uninstall scripts and classpath entries, with no rollback counterparts
    // as Application has.
    protected Scripts uninstallScripts;
    protected Classpaths uninstallClasspath;
    // Metadata is optional and shares its type with the application-level metadata.
    protected Metadata metadata;

    /**
     * Gets the value of the number property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNumber() {
        // The number is held as a string, so any ordering or comparison is lexical unless the
        // caller parses it.
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the dependencies property.
     * 
     * @return possible object is {@link PatchDependencies }
     * 
     */
    public PatchDependencies getDependencies() {
        return dependencies;
    }

    /**
     * Sets the value of the dependencies property.
     * 
     * @param value
     *            allowed object is {@link PatchDependencies }
     * 
     */
    public void setDependencies(PatchDependencies value) {
        this.dependencies = value;
    }

    /**
     * Gets the value of the uninstallScripts property.
     * 
     * @return possible object is {@link Scripts }
     * 
     */
    public Scripts getUninstallScripts() {
        return uninstallScripts;
    }

    /**
     * Sets the value of the uninstallScripts property.
     * 
     * @param value
     *            allowed object is {@link Scripts }
     * 
     */
    public void setUninstallScripts(Scripts value) {
        this.uninstallScripts = value;
    }

    /**
     * Gets the value of the uninstallClasspath property.
     * 
     * @return possible object is {@link Classpaths }
     * 
     */
    public Classpaths getUninstallClasspath() {
        return uninstallClasspath;
    }

    /**
     * Sets the value of the uninstallClasspath property.
     * 
     * @param value
     *            allowed object is {@link Classpaths }
     * 
     */
    public void setUninstallClasspath(Classpaths value) {
        this.uninstallClasspath = value;
    }

    /**
     * Gets the value of the metadata property.
     * 
     * @return possible object is {@link Metadata }
     * 
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     * 
     * @param value
     *            allowed object is {@link Metadata }
     * 
     */
    public void setMetadata(Metadata value) {
        this.metadata = value;
    }

}
