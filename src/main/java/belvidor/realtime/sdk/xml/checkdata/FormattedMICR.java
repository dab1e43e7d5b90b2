package belvidor.realtime.sdk.xml.checkdata;

/**
* MICR data of the check.
*
*/
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder =
{
	"checkNr",
	"transitNr",
	"transitNrCheckDigit",
	"accountNr"
})
@javax.xml.bind.annotation.XmlRootElement(name = "FormattedMICR")
public class FormattedMICR {

	// CheckNr, TransitNr and AccountNr are required, while TransitNrCheckDigit is optional; all
	// four are held as strings, so leading zeros survive binding.
	@javax.xml.bind.annotation.XmlElement(name = "CheckNr", required = true)
	protected String checkNr;
	@javax.xml.bind.annotation.XmlElement(name = "TransitNr", required = true)
	protected String transitNr;
	// Only this field may be omitted; its getter then returns null.
	@javax.xml.bind.annotation.XmlElement(name = "TransitNrCheckDigit")
	protected String transitNrCheckDigit;
	// Marshalling follows propOrder, so AccountNr is written last, after the check digit.
	@javax.xml.bind.annotation.XmlElement(name = "AccountNr", required = true)
	protected String accountNr;

	/**
	 * Gets the value of the checkNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCheckNr() {
		return checkNr;
	}

	/**
	 * Sets the value of the checkNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCheckNr(String value) {
		this.checkNr = value;
	}

	/**
	 * Gets the value of the transitNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTransitNr() {
		return transitNr;
	}

	/**
	 * Sets the value of the transitNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTransitNr(String value) {
		this.transitNr = value;
	}

	/**
	 * Gets the value of the transitNrCheckDigit property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTransitNrCheckDigit() {
		return transitNrCheckDigit;
	}

	/**
	 * Sets the value of the transitNrCheckDigit property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTransitNrCheckDigit(String value) {
		this.transitNrCheckDigit = value;
	}

	/**
	 * Gets the value of the accountNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getAccountNr() {
		return accountNr;
	}

	/**
	 * Sets the value of the accountNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setAccountNr(String value) {
		this.accountNr = value;
	}
}
