package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Belvidor private data
 * 
 * <p>Java class for BelvidorPrivateIccResponseData complex type.
 * 
 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "BelvidorPrivateIccResponseData", propOrder = {
    
})

	public class BelvidorPrivateIccResponseData {
	// Field access binds through these annotations; any element may be absent, leaving its field
	// null.
	@XmlElement(name = "ResponseCode")
    protected String responseCode;
	// The tag begins with the upper-case "CVR"; the field uses lower case, so the annotation is
	// what keeps the XML name.
	@XmlElement(name = "CVRAuthenticationResults")
    protected String cvrAuthenticationResults;
	// The same applies to "TVR"; renaming the field leaves the XML tag unchanged.
	@XmlElement(name = "TVRAuthenticationResults")
    protected String tvrAuthenticationResults;

    /**
     * Response code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Response code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponseCode(String value) {
        this.responseCode = value;
    }

    /**
     * CVR authentication results
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCVRAuthenticationResults() {
        // The accessor keeps upper-case "CVR" to match the tag, not the field name.
        return cvrAuthenticationResults;
    }

    /**
     * CVR authentication results
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCVRAuthenticationResults(String value) {
        this.cvrAuthenticationResults = value;
    }

    /**
     * TVR authentication results
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTVRAuthenticationResults() {
        // The accessor keeps upper-case "TVR" to match the tag, not the field name.
        return tvrAuthenticationResults;
    }

    /**
     * TVR authentication results
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTVRAuthenticationResults(String value) {
        this.tvrAuthenticationResults = value;
    }

	}
