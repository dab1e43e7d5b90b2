package belvidor.realtime.sdk.xml.checkdata;

import javax.xml.bind.JAXBElement;

/**
* This object contains factory methods for each Java content interface and Java element interface generated in the belvidor.realtime.sdk.xml.checkdata package.
* <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content.
* The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type
* definitions, element declarations and model groups.
* Factory methods for each of these are provided in this class.
*
*/
@javax.xml.bind.annotation.XmlRegistry
public class ObjectFactory {

	/**
	 * Every name uses the empty namespace, so these elements are unqualified and must appear
	 * without a namespace prefix.
	 */
	private final static javax.xml.namespace.QName _IDCrossChecked_QNAME = new javax.xml.namespace.QName("", "IDCrossChecked");
	private final static javax.xml.namespace.QName _TransitNrCheckDigit_QNAME = new javax.xml.namespace.QName("", "TransitNrCheckDigit");
	private final static javax.xml.namespace.QName _DriversLicenseNr_QNAME = new javax.xml.namespace.QName("", "DriversLicenseNr");
	private final static javax.xml.namespace.QName _CheckIDCard_QNAME = new javax.xml.namespace.QName("", "CheckIDCard");
	private final static javax.xml.namespace.QName _AccountNr_QNAME = new javax.xml.namespace.QName("", "AccountNr");
	private final static javax.xml.namespace.QName _IDNr_QNAME = new javax.xml.namespace.QName("", "IDNr");
	private final static javax.xml.namespace.QName _StateCode_QNAME = new javax.xml.namespace.QName("", "StateCode");
	private final static javax.xml.namespace.QName _CheckNr_QNAME = new javax.xml.namespace.QName("", "CheckNr");
	private final static javax.xml.namespace.QName _DateOfBirth_QNAME = new javax.xml.namespace.QName("", "DateOfBirth");
	private final static javax.xml.namespace.QName _UnformattedMICR_QNAME = new javax.xml.namespace.QName("", "UnformattedMICR");
	private final static javax.xml.namespace.QName _CheckType_QNAME = new javax.xml.namespace.QName("", "CheckType");
	private final static javax.xml.namespace.QName _SupervisorID_QNAME = new javax.xml.namespace.QName("", "SupervisorID");
	private final static javax.xml.namespace.QName _IDType_QNAME = new javax.xml.namespace.QName("", "IDType");
	private final static javax.xml.namespace.QName _TransitNr_QNAME = new javax.xml.namespace.QName("", "TransitNr");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: belvidor.realtime.sdk.xml.checkdata
	 * 
	 */
	public ObjectFactory() {}

	/**
	 * Create an instance of GenericID
	 * 
	 */
	public GenericID createGenericID() {
		// Returns a new empty instance with every field null, so required children must be set
		// before marshalling.
		return new GenericID();
	}

	/**
	 * Create an instance of DriversLicense
	 * 
	 */
	public DriversLicense createDriversLicense() {
		return new DriversLicense();
	}

	/**
	 * Create an instance of FormattedMICR
	 * 
	 */
	public FormattedMICR createFormattedMICR() {
		return new FormattedMICR();
	}

	/**
	 * Create an instance of CheckData
	 * 
	 */
	public CheckData createCheckData() {
		// The returned CheckData starts with a null additional-checks list, which is created on
		// first call to getAdditionalChecks.
		return new CheckData();
	}

	/**
	 * Create an instance of CheckDataType
	 * 
	 */
	public CheckDataType createCheckDataType() {
		// This creates the plain base type, which has no root element of its own; marshalling it
		// directly needs it wrapped in a JAXBElement.
		return new CheckDataType();
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "IDCrossChecked")
	public JAXBElement<String> createIDCrossChecked(String value) {
		// The null scope declares this a global element, not one local to a type; a null value
		// produces an element marked as nil, not a missing element.
		return new JAXBElement<String>(_IDCrossChecked_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "TransitNrCheckDigit")
	public JAXBElement<String> createTransitNrCheckDigit(String value) {
		// These element factories let a bare string be marshalled as a standalone element with the
		// matching name.
		return new JAXBElement<String>(_TransitNrCheckDigit_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "DriversLicenseNr")
	public JAXBElement<String> createDriversLicenseNr(String value) {
		// The QName here must match the name in the XmlElementDecl annotation, or unmarshalling
		// and marshalling disagree on the element name.
		return new JAXBElement<String>(_DriversLicenseNr_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "CheckIDCard")
	public JAXBElement<String> createCheckIDCard(String value) {
		return new JAXBElement<String>(_CheckIDCard_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "AccountNr")
	public JAXBElement<String> createAccountNr(String value) {
		return new JAXBElement<String>(_AccountNr_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "IDNr")
	public JAXBElement<String> createIDNr(String value) {
		return new JAXBElement<String>(_IDNr_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "StateCode")
	public JAXBElement<String> createStateCode(String value) {
		return new JAXBElement<String>(_StateCode_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "CheckNr")
	public JAXBElement<String> createCheckNr(String value) {
		return new JAXBElement<String>(_CheckNr_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "DateOfBirth")
	public JAXBElement<String> createDateOfBirth(String value) {
		return new JAXBElement<String>(_DateOfBirth_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "UnformattedMICR")
	public JAXBElement<String> createUnformattedMICR(String value) {
		return new JAXBElement<String>(_UnformattedMICR_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "CheckType")
	public JAXBElement<String> createCheckType(String value) {
		return new JAXBElement<String>(_CheckType_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "SupervisorID")
	public JAXBElement<String> createSupervisorID(String value) {
		return new JAXBElement<String>(_SupervisorID_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "IDType")
	public JAXBElement<String> createIDType(String value) {
		return new JAXBElement<String>(_IDType_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@code JAXBElement<String>}.
	 * 
	 */
	@javax.xml.bind.annotation.XmlElementDecl(namespace = "", name = "TransitNr")
	public JAXBElement<String> createTransitNr(String value) {
		// Each factory builds a new JAXBElement on every call, and the static QName constants are
		// shared across instances since they are immutable.
		return new JAXBElement<String>(_TransitNr_QNAME, String.class, null, value);
	}
}
