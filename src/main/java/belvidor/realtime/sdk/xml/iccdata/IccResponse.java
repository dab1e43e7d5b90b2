package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This xml schema defines the DE55 response strings.
 * 
 * <p>Java class for IccResponse complex type.
 * 
 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "IccResponse", propOrder = {
    
})

	public class IccResponse {
	// Field access binds through these annotations; the element may be missing and then the field
	// stays null.
	@XmlElement(name = "ApplicationTransactionCounter")
    protected String applicationTransactionCounter;
	// The same tag name is used in IccRequest; the two classes are separate types, so a value set
	// on one never appears in the other.
	@XmlElement(name = "CardAuthenticationResultsCode")
    protected String cardAuthenticationResultsCode;
	@XmlElement(name = "IssuerAuthenticationData")
    protected String issuerAuthenticationData;
	// Two script template slots are held as separate named elements, not a list, so a third
	// template has no place in this type.
	@XmlElement(name = "IssuerScriptTemplate1")
    protected String issuerScriptTemplate1;
	@XmlElement(name = "IssuerScriptTemplate2")
    protected String issuerScriptTemplate2;
	// Nested complex type, unmarshalled to its own object and null when absent.
	@XmlElement(name = "BelvidorPrivateIccResponseData")
    protected BelvidorPrivateIccResponseData belvidorPrivateIccResponseData;

    /**
     * Application transaction counter
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    /**
     * Application transaction counter
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationTransactionCounter(String value) {
        this.applicationTransactionCounter = value;
    }

    /**
     * Card authentication results code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardAuthenticationResultsCode() {
        return cardAuthenticationResultsCode;
    }

    /**
     * Card authentication results code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardAuthenticationResultsCode(String value) {
        this.cardAuthenticationResultsCode = value;
    }

    /**
     * Issuer authentication data
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    /**
     * Issuer authentication data
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuerAuthenticationData(String value) {
        this.issuerAuthenticationData = value;
    }

    /**
     * Issuer script template 1
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuerScriptTemplate1() {
        return issuerScriptTemplate1;
    }

    /**
     * Issuer script template 1
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuerScriptTemplate1(String value) {
        this.issuerScriptTemplate1 = value;
    }

    /**
     * Issuer script template 2
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuerScriptTemplate2() {
        return issuerScriptTemplate2;
    }

    /**
     * Issuer script template 2
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuerScriptTemplate2(String value) {
        this.issuerScriptTemplate2 = value;
    }

    /**
     * Belvidor private data
     * 
     * @return
     *     possible object is
     *     {@link BelvidorPrivateIccResponseData }
     *     
     */
    public BelvidorPrivateIccResponseData getBelvidorPrivateIccResponseData() {
        // Returns the nested object itself, so changes made through it show up in this response.
        return belvidorPrivateIccResponseData;
    }

    /**
     * Belvidor private data
     * 
     * @param value
     *     allowed object is
     *     {@link BelvidorPrivateIccResponseData }
     *     
     */
    public void setBelvidorPrivateIccResponseData(BelvidorPrivateIccResponseData value) {
        // Null removes the private data element from marshalled output.
        this.belvidorPrivateIccResponseData = value;
    }

	}
