package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This xml schema defines the DE55 request strings.
 * 
 * <p>Java class for IccRequest complex type.
 * 
 */
	@XmlAccessorType(XmlAccessType.FIELD)
 
	@XmlType(name = "IccRequest", propOrder = { })

	public class IccRequest {

		// Every element name in this class must match the schema tag exactly, case included; a
		// mismatch is not an error, the value is silently dropped and the field stays null.
		@XmlElement(name = "AmountAuthorized")
    protected String amountAuthorized;
		@XmlElement(name = "AmountOther")
    protected String amountOther;
		// With the empty propOrder these elements may arrive in any order, and each is optional.
		@XmlElement(name = "ApplicationIdentifier")
    protected String applicationIdentifier;
		@XmlElement(name = "ApplicationInterchangeProfile")
    protected String applicationInterchangeProfile;
		@XmlElement(name = "ApplicationTransactionCounter")
    protected String applicationTransactionCounter;
		@XmlElement(name = "ApplicationUsageControl")
    protected String applicationUsageControl;
		@XmlElement(name = "AuthorizationResponseCode")
    protected String authorizationResponseCode;
		@XmlElement(name = "CardAuthenticationReliabilityIndicator")
    protected String cardAuthenticationReliabilityIndicator;
		@XmlElement(name = "CardAuthenticationResultsCode")
    protected String cardAuthenticationResultsCode;
		@XmlElement(name = "ChipConditionCode")
    protected String chipConditionCode;
		@XmlElement(name = "Cryptogram")
    protected String cryptogram;
		@XmlElement(name = "CryptogramInformationData")
    protected String cryptogramInformationData;
		@XmlElement(name = "CustomerExclusiveData")
    protected String customerExclusiveData;
		@XmlElement(name = "CvmList")
    protected String cvmList;
		@XmlElement(name = "CvmResults")
    protected String cvmResults;
		@XmlElement(name = "FormFactorIndicator")
    protected String formFactorIndicator;
		@XmlElement(name = "InterfaceDeviceSerialNumber")
    protected String interfaceDeviceSerialNumber;
		// Unlike its neighbours this field is a nested complex type, so it unmarshals to an
		// IssuerActionCode object rather than a string, and is null when the element is missing.
		@XmlElement(name = "IssuerActionCode")
    protected IssuerActionCode issuerActionCode;
		@XmlElement(name = "IssuerApplicationData")
    protected String issuerApplicationData;
		@XmlElement(name = "IssuerScriptResults")
    protected String issuerScriptResults;
		@XmlElement(name = "TerminalApplicationVersionNumber")
    protected String terminalApplicationVersionNumber;
		@XmlElement(name = "TerminalCapabilities")
    protected String terminalCapabilities;
		@XmlElement(name = "TerminalCountryCode")
    protected String terminalCountryCode;
		@XmlElement(name = "TerminalType")
    protected String terminalType;
		// The tag is singular "TerminalVerificationResult"; keep that spelling if the field is
		// renamed, or the value will no longer bind.
		@XmlElement(name = "TerminalVerificationResult")
    protected String terminalVerificationResult;
		@XmlElement(name = "TransactionCategoryCode")
    protected String transactionCategoryCode;
		@XmlElement(name = "TransactionCurrencyCode")
    protected String transactionCurrencyCode;
		@XmlElement(name = "TransactionDate")
    protected String transactionDate;
		@XmlElement(name = "TransactionSequenceCounter")
    protected String transactionSequenceCounter;
		@XmlElement(name = "TransactionType")
    protected String transactionType;
		// The last field listed, but with the empty propOrder the position carries no meaning for
		// the XML order.
		@XmlElement(name = "UnpredictableNumber")
    protected String unpredictableNumber;

    /**
     * Amount authorised
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmountAuthorized() {
        // May be null when the element was absent; an empty element gives an empty string instead,
        // so callers that treat the two the same must check both.
        return amountAuthorized;
    }

    /**
     * Amount authorised
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmountAuthorized(String value) {
        // Stored as given; null removes the element from marshalled output.
        this.amountAuthorized = value;
    }

    /**
     * Other amount
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmountOther() {
        return amountOther;
    }

    /**
     * Other amount
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmountOther(String value) {
        this.amountOther = value;
    }

    /**
     * Application identifier
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    /**
     * Application identifier
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationIdentifier(String value) {
        this.applicationIdentifier = value;
    }

    /**
     * Application interchange profile
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    /**
     * Application interchange profile
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationInterchangeProfile(String value) {
        this.applicationInterchangeProfile = value;
    }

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
     * Application usage control
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApplicationUsageControl() {
        return applicationUsageControl;
    }

    /**
     * Application usage control
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApplicationUsageControl(String value) {
        this.applicationUsageControl = value;
    }

    /**
     * Authorization response code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAuthorizationResponseCode() {
        return authorizationResponseCode;
    }

    /**
     * Authorization response code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAuthorizationResponseCode(String value) {
        this.authorizationResponseCode = value;
    }

    /**
     * Card authentication reliability indicator
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCardAuthenticationReliabilityIndicator() {
        return cardAuthenticationReliabilityIndicator;
    }

    /**
     * Card authentication reliability indicator
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCardAuthenticationReliabilityIndicator(String value) {
        this.cardAuthenticationReliabilityIndicator = value;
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
     * Chip condition code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChipConditionCode() {
        return chipConditionCode;
    }

    /**
     * Chip condition code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChipConditionCode(String value) {
        this.chipConditionCode = value;
    }

    /**
     * Cryptogram
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCryptogram() {
        return cryptogram;
    }

    /**
     * Cryptogram
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCryptogram(String value) {
        this.cryptogram = value;
    }

    /**
     * Cryptogram information data
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    /**
     * Cryptogram information data
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCryptogramInformationData(String value) {
        this.cryptogramInformationData = value;
    }

    /**
     * Customer exclusive data
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerExclusiveData() {
        return customerExclusiveData;
    }

    /**
     * Customer exclusive data
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerExclusiveData(String value) {
        this.customerExclusiveData = value;
    }

    /**
     * Cvm list
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvmList() {
        return cvmList;
    }

    /**
     * Cvm list
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvmList(String value) {
        this.cvmList = value;
    }

    /**
     * Cvm results
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCvmResults() {
        return cvmResults;
    }

    /**
     * Cvm results
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCvmResults(String value) {
        this.cvmResults = value;
    }

    /**
     * Form factor indicator
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormFactorIndicator() {
        return formFactorIndicator;
    }

    /**
     * Form factor indicator
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormFactorIndicator(String value) {
        this.formFactorIndicator = value;
    }

    /**
     * Interface device serial number
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInterfaceDeviceSerialNumber() {
        return interfaceDeviceSerialNumber;
    }

    /**
     * Interface device serial number
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInterfaceDeviceSerialNumber(String value) {
        this.interfaceDeviceSerialNumber = value;
    }

    /**
     * Issuer action code
     * 
     * @return
     *     possible object is
     *     {@link IssuerActionCode }
     *     
     */
    public IssuerActionCode getIssuerActionCode() {
        // Returns the nested object, not a copy, so changes made through it show up in this
        // request.
        return issuerActionCode;
    }

    /**
     * Issuer action code
     * 
     * @param value
     *     allowed object is
     *     {@link IssuerActionCode }
     *     
     */
    public void setIssuerActionCode(IssuerActionCode value) {
        // Null removes the whole IssuerActionCode element, with all three of its values, from
        // marshalled output.
        this.issuerActionCode = value;
    }

    /**
     * Issuer application data
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    /**
     * Issuer application data
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuerApplicationData(String value) {
        this.issuerApplicationData = value;
    }

    /**
     * Issuer script results
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuerScriptResults() {
        return issuerScriptResults;
    }

    /**
     * Issuer script results
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuerScriptResults(String value) {
        this.issuerScriptResults = value;
    }

    /**
     * Terminal application version number
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalApplicationVersionNumber() {
        return terminalApplicationVersionNumber;
    }

    /**
     * Terminal application version number
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalApplicationVersionNumber(String value) {
        this.terminalApplicationVersionNumber = value;
    }

    /**
     * Terminal capabilities
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    /**
     * Terminal capabilities
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalCapabilities(String value) {
        this.terminalCapabilities = value;
    }

    /**
     * Terminal country code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    /**
     * Terminal country code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalCountryCode(String value) {
        this.terminalCountryCode = value;
    }

    /**
     * Terminal type
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalType() {
        return terminalType;
    }

    /**
     * Terminal type
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalType(String value) {
        this.terminalType = value;
    }

    /**
     * Terminal verification result
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    /**
     * Terminal verification result
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTerminalVerificationResult(String value) {
        this.terminalVerificationResult = value;
    }

    /**
     * Transaction category code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionCategoryCode() {
        return transactionCategoryCode;
    }

    /**
     * Transaction category code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionCategoryCode(String value) {
        this.transactionCategoryCode = value;
    }

    /**
     * Transaction currency code
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    /**
     * Transaction currency code
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionCurrencyCode(String value) {
        this.transactionCurrencyCode = value;
    }

    /**
     * Transaction date
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * Transaction date
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionDate(String value) {
        this.transactionDate = value;
    }

    /**
     * Transaction sequence counter
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    /**
     * Transaction sequence counter
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionSequenceCounter(String value) {
        this.transactionSequenceCounter = value;
    }

    /**
     * Transaction type
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionType() {
        return transactionType;
    }

    /**
     * Transaction type
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionType(String value) {
        this.transactionType = value;
    }

    /**
     * Unpredictable number
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    /**
     * Unpredictable number
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnpredictableNumber(String value) {
        this.unpredictableNumber = value;
    }

	}
