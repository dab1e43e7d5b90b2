package belvidor.realtime.sdk.xml.checkdata;

/**
* Contains information about a generic ID document.
*
*/
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder =
{
	"idNr",
	"idType"
})
@javax.xml.bind.annotation.XmlRootElement(name = "GenericID")
public class GenericID {

	// Both IDNr and IDType are required, so a GenericID is expected to carry the number together
	// with its type.
	@javax.xml.bind.annotation.XmlElement(name = "IDNr", required = true)
	protected String idNr;
	// The ID type is free text here, and no set of values is enforced by this class.
	@javax.xml.bind.annotation.XmlElement(name = "IDType", required = true)
	protected String idType;

	/**
	 * Gets the value of the idNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIDNr() {
		return idNr;
	}

	/**
	 * Sets the value of the idNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIDNr(String value) {
		this.idNr = value;
	}

	/**
	 * Gets the value of the idType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIDType() {
		return idType;
	}

	/**
	 * Sets the value of the idType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIDType(String value) {
		this.idType = value;
	}
}
