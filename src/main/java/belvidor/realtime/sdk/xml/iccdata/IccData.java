package belvidor.realtime.sdk.xml.iccdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This xml schema defines the DE55 data.
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
	@XmlAccessorType(XmlAccessType.FIELD)

	@XmlType(name="", propOrder = { })

	@XmlRootElement(name = "IccData")

	public class IccData {

		// JAXB binds this field directly because access is FIELD, so the element name here, not
		// the getter name, fixes the XML tag; renaming the field alone changes nothing on the
		// wire.
		@XmlElement(name = "IccRequest")
	    protected IccRequest iccRequest;
	    // An empty propOrder on the type lets IccRequest and IccResponse appear in either order,
	    // and either may be absent, leaving the field null after unmarshalling.
	    @XmlElement(name = "IccResponse")
	
	    protected IccResponse iccResponse;


	    /**
	     * This xml schema defines the DE55 request strings.
	     * 
	     * @return
	     *     possible object is
	     *     {@link IccRequest }
	     *     
	     */
	    public IccRequest getIccRequest() {
	        // Returns null when the document carried no IccRequest element.
	        return iccRequest;
	    }

	    /**
	     * This xml schema defines the DE55 request strings.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link IccRequest }
	     *     
	     */
	    public void setIccRequest(IccRequest value) {
	        this.iccRequest = value;
	    }

	    /**
	     * This xml schema defines the DE55 response strings.
	     * 
	     * @return
	     *     possible object is
	     *     {@link IccResponse }
	     *     
	     */
	    public IccResponse getIccResponse() {
	        // Returns null when the document carried no IccResponse element; callers building a
	        // request-only message see this.
	        return iccResponse;
	    }

	    /**
	     * This xml schema defines the DE55 response strings.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link IccResponse }
	     *     
	     */
	    public void setIccResponse(IccResponse value) {
	        this.iccResponse = value;
	    }

	}
