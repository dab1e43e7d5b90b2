package belvidor.realtime.sdk.xml.purchasingcarddata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mapped to the XML element Contact; every field is an XML attribute, bound directly through the
 * fields (FIELD access), so JAXB does not go through these getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Contact")
public class Contact
{
	/**
	 * Every attribute is kept as a raw String under anySimpleType, so no format, length or numeric
	 * check is made on unmarshal or marshal; callers must validate and parse values themselves.
	 */
	@XmlAttribute(name = "Type")
	@XmlSchemaType(name = "anySimpleType")
	protected String type;

	/**
	 * An attribute missing from the XML leaves its field null, and a null field is left out of the
	 * output when marshalled.
	 */
	@XmlAttribute(name = "PostalCode")
	@XmlSchemaType(name = "anySimpleType")
	protected String postalCode;

	/**
	 * Renaming an XmlAttribute name changes the wire format, so documents written with the old
	 * name will no longer bind to this field.
	 */
	@XmlAttribute(name = "Name")
	@XmlSchemaType(name = "anySimpleType")
	protected String name;

	@XmlAttribute(name = "Telephone")
	@XmlSchemaType(name = "anySimpleType")
	protected String telephone;

	@XmlAttribute(name = "Address")
	@XmlSchemaType(name = "anySimpleType")
	protected String address;

	@XmlAttribute(name = "City")
	@XmlSchemaType(name = "anySimpleType")
	protected String city;

	@XmlAttribute(name = "State")
	@XmlSchemaType(name = "anySimpleType")
	protected String state;

	/**
	 * Attribute order in the output is not fixed by propOrder, since propOrder only orders child
	 * elements.
	 */
	@XmlAttribute(name = "Country")
	@XmlSchemaType(name = "anySimpleType")
	protected String country;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setType(String value) {
		type = value;
	}

	/**
	 * Gets the value of the postalCode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPostalCode() {
		return postalCode;
	}

	/**
	 * Sets the value of the postalCode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPostalCode(String value) {
		postalCode = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the telephone property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * Sets the value of the telephone property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setTelephone(String value) {
		telephone = value;
	}

	/**
	 * Gets the value of the address property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setAddress(String value) {
		address = value;
	}

	/**
	 * Gets the value of the city property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets the value of the city property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCity(String value) {
		this.city = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setState(String value) {
		this.state = value;
	}

	/**
	 * Gets the value of the country property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Sets the value of the country property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCountry(String value) {
		this.country = value;
	}
}
