package belvidor.realtime.sdk.xml.applicationregistry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for application complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="application">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="version" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="previousVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="installType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="edition" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="location" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="licensed" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="databaseServerType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="patches" type="{}patches" minOccurs="0"/>
 *         &lt;element name="rollbackScripts" type="{}scripts" minOccurs="0"/>
 *         &lt;element name="uninstallScripts" type="{}scripts" minOccurs="0"/>
 *         &lt;element name="rollbackClasspath" type="{}classpaths" minOccurs="0"/>
 *         &lt;element name="uninstallClasspath" type="{}classpaths" minOccurs="0"/>
 *         &lt;element name="dependencies" type="{}applicationDependencies" minOccurs="0"/>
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
@XmlType(name = "application", propOrder = { "name", "description", "version", "previousVersion", "installType", "edition", "location", "licensed", "databaseServerType", "patches", "rollbackScripts",
                                             "uninstallScripts", "rollbackClasspath", "uninstallClasspath", "dependencies", "metadata" })
public class Application {

    // The three required elements must be set before marshalling; with JAXB field access, a null
    // here is simply left out of the output and not reported, so the document would fail
    // validation against the schema's mandatory sequence.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String description;
    @XmlElement(required = true)
    protected String version;
    // Every field from here on is optional in the schema, so null means the element was absent
    // from the XML and is never replaced by a default.
    protected String previousVersion;
    protected String installType;
    protected String edition;
    protected String location;
    // A Boolean object rather than a primitive keeps three states apart: true, false and absent,
    // which a primitive false could not tell apart.
    protected Boolean licensed;
    protected String databaseServerType;
    // The container objects below are null when their element is absent, which is not the same as
    // present but empty; callers must check for null before calling the list getters.
    protected Patches patches;
    // Rollback and uninstall scripts share the Scripts type but are separate elements, so filling
    // one never affects the other.
    protected Scripts rollbackScripts;
    protected Scripts uninstallScripts;
    // Classpath entries are held as plain strings and are not checked as paths by this class.
    protected Classpaths rollbackClasspath;
    protected Classpaths uninstallClasspath;
    // The application dependencies wrapper holds only names and minimum versions, and no version
    // comparison happens here.
    protected ApplicationDependencies dependencies;
    protected Metadata metadata;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        // Returns null when the element was absent or never set; no default is supplied.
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
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the previousVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPreviousVersion() {
        return previousVersion;
    }

    /**
     * Sets the value of the previousVersion property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPreviousVersion(String value) {
        this.previousVersion = value;
    }

    /**
     * Gets the value of the installType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getInstallType() {
        return installType;
    }

    /**
     * Sets the value of the installType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setInstallType(String value) {
        this.installType = value;
    }

    /**
     * Gets the value of the edition property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEdition() {
        return edition;
    }

    /**
     * Sets the value of the edition property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEdition(String value) {
        this.edition = value;
    }

    /**
     * Gets the value of the location property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Gets the value of the licensed property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isLicensed() {
        // Named with an "is" prefix even though it returns a nullable Boolean, so callers must
        // unbox with care to avoid a NullPointerException.
        return licensed;
    }

    /**
     * Sets the value of the licensed property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setLicensed(Boolean value) {
        this.licensed = value;
    }

    /**
     * Gets the value of the databaseServerType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDatabaseServerType() {
        return databaseServerType;
    }

    /**
     * Sets the value of the databaseServerType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDatabaseServerType(String value) {
        this.databaseServerType = value;
    }

    /**
     * Gets the value of the patches property.
     * 
     * @return possible object is {@link Patches }
     * 
     */
    public Patches getPatches() {
        return patches;
    }

    /**
     * Sets the value of the patches property.
     * 
     * @param value
     *            allowed object is {@link Patches }
     * 
     */
    public void setPatches(Patches value) {
        this.patches = value;
    }

    /**
     * Gets the value of the rollbackScripts property.
     * 
     * @return possible object is {@link Scripts }
     * 
     */
    public Scripts getRollbackScripts() {
        return rollbackScripts;
    }

    /**
     * Sets the value of the rollbackScripts property.
     * 
     * @param value
     *            allowed object is {@link Scripts }
     * 
     */
    public void setRollbackScripts(Scripts value) {
        this.rollbackScripts = value;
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
     * Gets the value of the rollbackClasspath property.
     * 
     * @return possible object is {@link Classpaths }
     * 
     */
    public Classpaths getRollbackClasspath() {
        return rollbackClasspath;
    }

    /**
     * Sets the value of the rollbackClasspath property.
     * 
     * @param value
     *            allowed object is {@link Classpaths }
     * 
     */
    public void setRollbackClasspath(Classpaths value) {
        this.rollbackClasspath = value;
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
     * Gets the value of the dependencies property.
     * 
     * @return possible object is {@link ApplicationDependencies }
     * 
     */
    public ApplicationDependencies getDependencies() {
        return dependencies;
    }

    /**
     * Sets the value of the dependencies property.
     * 
     * @param value
     *            allowed object is {@link ApplicationDependencies }
     * 
     */
    public void setDependencies(ApplicationDependencies value) {
        this.dependencies = value;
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
