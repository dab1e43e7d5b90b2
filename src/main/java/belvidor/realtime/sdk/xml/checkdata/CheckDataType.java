package belvidor.realtime.sdk.xml.checkdata;

/**
* Generic check information.
*
*/
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "CheckDataType", propOrder =
{
	"checkType",
	"checkIDCard",
	"idCrossChecked",
	"supervisorID",
	"formattedMICR",
	"unformattedMICR",
	"driversLicense",
	"genericID"
})
@javax.xml.bind.annotation.XmlSeeAlso(
{
	// Listing the subclass here lets a JAXB context built from CheckDataType also bind CheckData
	// and its root element.
	CheckData.class
})
public class CheckDataType {

	// None of these elements is marked required, so any of them may be absent and its field left
	// null after unmarshalling.
	@javax.xml.bind.annotation.XmlElement(name = "CheckType")
	protected String checkType;
	// The XML element names differ in case from the field names, so renaming a field does not
	// change the element name on the wire.
	@javax.xml.bind.annotation.XmlElement(name = "CheckIDCard")
	protected String checkIDCard;
	// The getter and setter are named getIDCrossChecked and setIDCrossChecked, while the field is
	// idCrossChecked; field access binds the field directly, so the accessor names do not affect
	// the XML.
	@javax.xml.bind.annotation.XmlElement(name = "IDCrossChecked")
	protected String idCrossChecked;
	@javax.xml.bind.annotation.XmlElement(name = "SupervisorID")
	protected String supervisorID;
	// This element nests a FormattedMICR structure, while UnformattedMICR below is a single plain
	// string.
	@javax.xml.bind.annotation.XmlElement(name = "FormattedMICR")
	protected FormattedMICR formattedMICR;
	@javax.xml.bind.annotation.XmlElement(name = "UnformattedMICR")
	protected String unformattedMICR;
	// The nested DriversLicense and GenericID values each carry their own required child elements,
	// which are checked only when schema validation is enabled.
	@javax.xml.bind.annotation.XmlElement(name = "DriversLicense")
	protected DriversLicense driversLicense;
	// The propOrder list above fixes the output sequence of these elements; adding a field means
	// adding its name there too, or JAXB rejects the class.
	@javax.xml.bind.annotation.XmlElement(name = "GenericID")
	protected GenericID genericID;

	/**
	 * Gets the value of the checkType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCheckType() {
		// Returns null when the element was absent, and the same holds for every getter in this
		// class.
		return checkType;
	}

	/**
	 * Sets the value of the checkType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCheckType(String value) {
		this.checkType = value;
	}

	/**
	 * Gets the value of the checkIDCard property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCheckIDCard() {
		return checkIDCard;
	}

	/**
	 * Sets the value of the checkIDCard property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCheckIDCard(String value) {
		this.checkIDCard = value;
	}

	/**
	 * Gets the value of the idCrossChecked property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIDCrossChecked() {
		return idCrossChecked;
	}

	/**
	 * Sets the value of the idCrossChecked property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIDCrossChecked(String value) {
		this.idCrossChecked = value;
	}

	/**
	 * Gets the value of the supervisorID property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSupervisorID() {
		return supervisorID;
	}

	/**
	 * Sets the value of the supervisorID property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSupervisorID(String value) {
		this.supervisorID = value;
	}

	/**
	 * Gets the value of the formattedMICR property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link FormattedMICR }
	 *     
	 */
	public FormattedMICR getFormattedMICR() {
		return formattedMICR;
	}

	/**
	 * Sets the value of the formattedMICR property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link FormattedMICR }
	 *     
	 */
	public void setFormattedMICR(FormattedMICR value) {
		this.formattedMICR = value;
	}

	/**
	 * Gets the value of the unformattedMICR property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getUnformattedMICR() {
		return unformattedMICR;
	}

	/**
	 * Sets the value of the unformattedMICR property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setUnformattedMICR(String value) {
		this.unformattedMICR = value;
	}

	/**
	 * Gets the value of the driversLicense property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link DriversLicense }
	 *     
	 */
	public DriversLicense getDriversLicense() {
		return driversLicense;
	}

	/**
	 * Sets the value of the driversLicense property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link DriversLicense }
	 *     
	 */
	public void setDriversLicense(DriversLicense value) {
		this.driversLicense = value;
	}

	/**
	 * Gets the value of the genericID property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link GenericID }
	 *     
	 */
	public GenericID getGenericID() {
		return genericID;
	}

	/**
	 * Sets the value of the genericID property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link GenericID }
	 *     
	 */
	public void setGenericID(GenericID value) {
		this.genericID = value;
	}
}
