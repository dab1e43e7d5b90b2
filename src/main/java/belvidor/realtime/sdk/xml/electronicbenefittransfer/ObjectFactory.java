package belvidor.realtime.sdk.xml.electronicbenefittransfer;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the belvidor.realtime.sdk.xml.electronicbenefittransfer package. 
 */
@XmlRegistry
@SuppressWarnings("all")
public class ObjectFactory {

	/** The Constant _BeginningCashBenefitsAccountBalance_QNAME. */
	private final static QName _BeginningCashBenefitsAccountBalance_QNAME = new QName("", "BeginningCashBenefitsAccountBalance");

	/** The Constant _AvailableCashBenefitsAccountBalance_QNAME. */
	private final static QName _AvailableCashBenefitsAccountBalance_QNAME = new QName("", "AvailableCashBenefitsAccountBalance");

	/** The Constant _EndingFoodStampAccountBalance_QNAME. */
	private final static QName _EndingFoodStampAccountBalance_QNAME = new QName("", "EndingFoodStampAccountBalance");

	/** The Constant _BeginningFoodStampAccountBalance_QNAME. */
	private final static QName _BeginningFoodStampAccountBalance_QNAME = new QName("", "BeginningFoodStampAccountBalance");

	/** The Constant _AvailableFoodStampAccountBalance_QNAME. */
	private final static QName _AvailableFoodStampAccountBalance_QNAME = new QName("", "AvailableFoodStampAccountBalance");

	/** The Constant _VoucherNumber_QNAME. */
	private final static QName _VoucherNumber_QNAME = new QName("", "VoucherNumber");

	/** The Constant _CaseNumber_QNAME. */
	private final static QName _CaseNumber_QNAME = new QName("", "CaseNumber");

	/** The Constant _ResponseText_QNAME. */
	private final static QName _ResponseText_QNAME = new QName("", "ResponseText");

	/** The Constant _EndingCashBenefitsAccountBalance_QNAME. */
	private final static QName _EndingCashBenefitsAccountBalance_QNAME = new QName("", "EndingCashBenefitsAccountBalance");

	/**
	 * Instantiates a new object factory.
	 */
	public ObjectFactory() {
	}

	/**
	 * Creates a new ElectronicBenefitTransfer instance.
	 *
	 * @return the electronic benefit transfer
	 */
	public ElectronicBenefitTransfer createElectronicBenefitTransfer() {
		// This returns an empty root element; marshalling it gives a bare
		// ElectronicBenefitTransfer element with no children.
		return new ElectronicBenefitTransfer();
	}

	/**
	 * Wraps the value in a BeginningCashBenefitsAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "BeginningCashBenefitsAccountBalance")
	public JAXBElement<String> createBeginningCashBenefitsAccountBalance(String value) {
		// Each factory below wraps a single String in a global, unqualified element with a null
		// scope, so the element can stand alone outside ElectronicBenefitTransfer. The QName local
		// part has to match the name given in XmlElementDecl, or the registry and the wrapper will
		// disagree.
		return new JAXBElement<String>(_BeginningCashBenefitsAccountBalance_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in an AvailableCashBenefitsAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "AvailableCashBenefitsAccountBalance")
	public JAXBElement<String> createAvailableCashBenefitsAccountBalance(String value) {
		// A null value gives an element that JAXB marks as nil and does not leave out.
		return new JAXBElement<String>(_AvailableCashBenefitsAccountBalance_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in an EndingFoodStampAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "EndingFoodStampAccountBalance")
	public JAXBElement<String> createEndingFoodStampAccountBalance(String value) {
		// This is declared in a different order from the class propOrder, but declaration order in
		// a registry does not change how the root element is marshalled.
		return new JAXBElement<String>(_EndingFoodStampAccountBalance_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in a BeginningFoodStampAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "BeginningFoodStampAccountBalance")
	public JAXBElement<String> createBeginningFoodStampAccountBalance(String value) {
		return new JAXBElement<String>(_BeginningFoodStampAccountBalance_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in an AvailableFoodStampAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "AvailableFoodStampAccountBalance")
	public JAXBElement<String> createAvailableFoodStampAccountBalance(String value) {
		// It has the same shape as its siblings; only the QName constant differs.
		return new JAXBElement<String>(_AvailableFoodStampAccountBalance_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in a VoucherNumber element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "VoucherNumber")
	public JAXBElement<String> createVoucherNumber(String value) {
		// Here the value goes into a standalone VoucherNumber element, not into the root object.
		return new JAXBElement<String>(_VoucherNumber_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in a CaseNumber element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "CaseNumber")
	public JAXBElement<String> createCaseNumber(String value) {
		// The value is put into the element unchanged, with no trimming or checks.
		return new JAXBElement<String>(_CaseNumber_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in a ResponseText element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "ResponseText")
	public JAXBElement<String> createResponseText(String value) {
		// Any text given is bound as it is, and escaping is done by the marshaller.
		return new JAXBElement<String>(_ResponseText_QNAME, String.class, null, value);
	}

	/**
	 * Wraps the value in an EndingCashBenefitsAccountBalance element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "EndingCashBenefitsAccountBalance")
	public JAXBElement<String> createEndingCashBenefitsAccountBalance(String value) {
		// This is the last of the nine element declarations, one for each field of
		// ElectronicBenefitTransfer.
		return new JAXBElement<String>(_EndingCashBenefitsAccountBalance_QNAME, String.class, null, value);
	}

}
