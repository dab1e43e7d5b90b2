package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Issuer action code
 * 
 * <p>Java class for IssuerActionCode complex type.
 * 
 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "IssuerActionCode", propOrder = {
    
})

	public class IssuerActionCode {
	// The field is named with a leading underscore because "default" is a Java keyword; the XML
	// tag stays "Default".
	@XmlElement(name = "Default")
    protected String _default;
	// Each of the three codes is optional and independent; any may be null.
	@XmlElement(name = "Denial")
    protected String denial;
	@XmlElement(name = "Online")
    protected String online;

    /**
     * Default
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        // Exposed as getDefault, as the underscore field name cannot be used in the accessor.
        return _default;
    }

    /**
     * Default
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Denial
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDenial() {
        return denial;
    }

    /**
     * Denial
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDenial(String value) {
        this.denial = value;
    }

    /**
     * Online
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOnline() {
        return online;
    }

    /**
     * Online
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOnline(String value) {
        this.online = value;
    }

	}
