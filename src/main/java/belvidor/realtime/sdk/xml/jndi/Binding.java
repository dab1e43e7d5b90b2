package belvidor.realtime.sdk.xml.jndi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>JavaClass per dichiararel'elemento <binding>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "binding", propOrder = {
    "name",
    "className",
    "factoryName",
    "factoryLocation",
    "refAddrs"
})
public class Binding {

    // With FIELD access JAXB reads and writes these fields directly, and the propOrder above fixes
    // the element order on output, so renaming a field means updating propOrder too.
    @XmlElement(required = true)
    protected String name;
    // Marked required in the generated schema, but nothing here rejects a null value:
    // unmarshalling a document without this element leaves it null.
    @XmlElement(required = true)
    protected String className;
    @XmlElement(required = true)
    protected String factoryName;
    @XmlElement(required = true)
    protected String factoryLocation;
    // Optional, so a binding with no reference addresses has a null refAddrs rather than an empty
    // wrapper.
    @XmlElement(required = false)
    protected RefAddrs refAddrs;

    /**
     * Restituisce il parametro <i>name</i> dell'elemento <binding> 
     * 
     * @return <code>String</code>
     */
    public String getName() {
        // Null when the element was absent from the parsed document.
        return name;
    }

    /**
     * Setta il parametro <i>name</i> dell'elemento <binding> 
     * 
     * @param value
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Restituisce il parametro <i>className</i> dell'elemento <binding> 
     * 
     * @return <code>String</code>
     */
    public String getClassName() {
        return className;
    }

    /**
     * Setta il parametro <i>className</i> dell'elemento <binding> 
     * 
     * @param value
     */
    public void setClassName(String value) {
        this.className = value;
    }

    /**
     * Restituisce il parametro <i>factoryName</i> dell'elemento <binding> 
     * 
     * @return <code>String</code>
     */
    public String getFactoryName() {
        return factoryName;
    }

    /**
     * Setta il parametro <i>factoryName</i> dell'elemento <binding> 
     * 
     * @param value
     */
    public void setFactoryName(String value) {
        this.factoryName = value;
    }

    /**
     * Restituisce il parametro <i>factoryLocation</i> dell'elemento <binding> 
     * 
     * @return <code>String</code>
     */
    public String getFactoryLocation() {
        return factoryLocation;
    }

    /**
     * Setta il parametro <i>factoryLocation</i> dell'elemento 
     * <binding> 
     * 
     * @param value
     */
    public void setFactoryLocation(String value) {
        // No check is made here; the value is stored exactly as given, including null.
        this.factoryLocation = value;
    }

    /**
     * Restituisce l'elemento <refAddrs> 
     * 
     * @return <code>RefAddrs</code>
     */
    public RefAddrs getRefAddrs() {
        // May return null; callers must check before reading the list inside.
        return refAddrs;
    }

    /**
     * Setta l'elemento <refAddrs> 
     * 
     * @param value
     */
    public void setRefAddrs(RefAddrs value) {
        this.refAddrs = value;
    }

}
