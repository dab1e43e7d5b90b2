package belvidor.realtime.sdk.xml.currencyconvinfo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the belvidor.realtime.sdk.xml.currencyconvinfo package. 
 */
@XmlRegistry
@SuppressWarnings("all")
public class ObjectFactory {

	/** The currency conv info qname. */
	private final static QName _CurrencyConvInfo_QNAME = new QName("", "CurrencyConvInfo");

	/**
	 * Instantiates a new object factory.
	 */
	public ObjectFactory() {
	}

	/**
	 * Creates a new CurrencyConvInfo instance.
	 *
	 * @return the currency conv info
	 */
	public CurrencyConvInfo createCurrencyConvInfo() {
		// A new instance has every field null, including the four required ones.
		return new CurrencyConvInfo();
	}

	/**
	 * Creates a new Currency instance.
	 *
	 * @return the currency
	 */
	public Currency createCurrency() {
		return new Currency();
	}

	/**
	 * Wraps the value in a CurrencyConvInfo element.
	 *
	 * @param value the value
	 * @return the JAXB element
	 */
	@XmlElementDecl(namespace = "", name = "CurrencyConvInfo")
	public JAXBElement<CurrencyConvInfo> createCurrencyConvInfo(CurrencyConvInfo value) {
		// The namespace is empty, so the element is unqualified, and the null scope makes it a
		// global element.
		return new JAXBElement<CurrencyConvInfo>(_CurrencyConvInfo_QNAME, CurrencyConvInfo.class, null, value);
	}

}
