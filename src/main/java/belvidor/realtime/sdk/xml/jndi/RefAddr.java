package belvidor.realtime.sdk.xml.jndi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>JavaClass per dichiararel'elemento <refAddr>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "refAddr", propOrder = {
    "type",
    "encoding",
    "content"
})
public class RefAddr {

    // Marshalled in propOrder order: type, then encoding, then content.
    @XmlElement(required = true)
    protected String type;
    // "String" or "Base64"; tells the reader how to turn content back into a javax.naming.RefAddr.
    @XmlElement(required = true)
    protected String encoding;
    // Optional, since a reference address may have no content.
    @XmlElement(required = false)
    protected String content;

    /**
     * Restituisce il parametro <i>type</i> dell'elemento <refAddr> 
     * 
     * @return <code>String</code>
     */
    public String getType() {
        return type;
    }

    /**
     * Setta il parametro <i>type</i> dell'elemento <refAddr> 
     * 
     * @param value
     */
    public void setType(String value) {
        // The value is stored as given; nothing here checks it against the required element.
        this.type = value;
    }

    /**
     * Restituisce il parametro <i>encoding</i> dell'elemento <refAddr> 
     * 
     * @return <code>String</code>
     */
    public String getEncoding() {
        // The encoding says how content is to be read back, so it must be set whenever content is.
        return encoding;
    }

    /**
     * Setta il parametro <i>encoding</i> dell'elemento <refAddr> 
     * 
     * @param value
     */
    public void setEncoding(String value) {
        this.encoding = value;
    }

    /**
     * Restituisce il parametro <i>content</i> dell'elemento <refAddr> 
     * 
     * @return <code>String</code>
     */
    public String getContent() {
        // Null when the element was absent, since content is optional.
        return content;
    }

    /**
     * Setta il parametro <i>content</i> dell'elemento <refAddr> 
     * 
     * @param value
     */
    public void setContent(String value) {
        this.content = value;
    }

}
