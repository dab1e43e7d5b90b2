package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the belvidor.realtime.sdk.xml.iccdata package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB needs a public no-argument constructor to build the registry when the context is
	 * created from this package.
	 */
	public ObjectFactory() {
	}

	/**
	 * Create a new IccData object.
	 */
    public IccData createIccData() {
        // Each factory returns a fresh, empty object with all fields null; nothing is shared
        // between calls.
        return new IccData();
    }

	/**
	 * Create a new IccRequest object.
	 */
    public IccRequest createIccRequest() {
        return new IccRequest();
    }

	/**
	 * Create a new IccResponse object.
	 */
    public IccResponse createIccResponse() {
        return new IccResponse();
    }

	/**
	 * Create a new BelvidorPrivateIccResponseData object.
	 */
    public BelvidorPrivateIccResponseData createBelvidorPrivateIccResponseData() {
        return new BelvidorPrivateIccResponseData();
    }

	/**
	 * Create a new IssuerActionCode object.
	 */
    public IssuerActionCode createIssuerActionCode() {
        // Nested types need a factory method here too, or JAXB cannot build them through this
        // registry.
        return new IssuerActionCode();
    }

}
