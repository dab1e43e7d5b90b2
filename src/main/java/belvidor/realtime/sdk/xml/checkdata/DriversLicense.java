package belvidor.realtime.sdk.xml.checkdata;

/**
* Information about a drivers license as ID.
*
*/
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "", propOrder =
{
	"driversLicenseNr",
	"stateCode",
	"dateOfBirth"
})
@javax.xml.bind.annotation.XmlRootElement(name = "DriversLicense")
public class DriversLicense {

	// Marked required, so schema generation makes this element mandatory; plain unmarshalling
	// without validation still leaves it null if missing.
	@javax.xml.bind.annotation.XmlElement(name = "DriversLicenseNr", required = true)
	protected String driversLicenseNr;
	// StateCode and DateOfBirth are optional and stay null when omitted.
	@javax.xml.bind.annotation.XmlElement(name = "StateCode")
	protected String stateCode;
	// The date of birth is kept as a raw string, so no date parsing or format check happens during
	// binding.
	@javax.xml.bind.annotation.XmlElement(name = "DateOfBirth")
	protected String dateOfBirth;

	/**
	 * Gets the value of the driversLicenseNr property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDriversLicenseNr() {
		return driversLicenseNr;
	}

	/**
	 * Sets the value of the driversLicenseNr property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDriversLicenseNr(String value) {
		this.driversLicenseNr = value;
	}

	/**
	 * Gets the value of the stateCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getStateCode() {
		return stateCode;
	}

	/**
	 * Sets the value of the stateCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setStateCode(String value) {
		this.stateCode = value;
	}

	/**
	 * Gets the value of the dateOfBirth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Sets the value of the dateOfBirth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDateOfBirth(String value) {
		this.dateOfBirth = value;
	}
}
