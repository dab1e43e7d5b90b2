package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound, anonymous-typed root element. Every member is an attribute, so the element never
 * has child content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MerchandiseIssuer")
public class MerchandiseIssuer 
{
    /**
     * All four attributes are held as unparsed strings, and no format or length is enforced here.
     * A null field leaves its attribute out of the marshalled XML, and a missing attribute
     * unmarshals to null.
     */
    @XmlAttribute(name = "Name")
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    /**
     * Kept as text, so leading zeros or other formatting in the identifier survive a round trip
     * unchanged.
     */
    @XmlAttribute(name = "Id")
    @XmlSchemaType(name = "anySimpleType")
    protected String id;
    /**
     * Stored as a string rather than a number, so plus signs, spaces and leading zeros are kept.
     */
    @XmlAttribute(name = "ContactNumber")
    @XmlSchemaType(name = "anySimpleType")
    protected String contactNumber;
    /**
     * Kept as text for the same reason as the identifier. Nothing here checks that it is present.
     */
    @XmlAttribute(name = "RegistrationNumber")
    @XmlSchemaType(name = "anySimpleType")
    protected String registrationNumber;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() 
    {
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
    public void setName(String value) 
    {
        this.name = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() 
    {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) 
    {
        this.id = value;
    }

    /**
     * Gets the value of the contactNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactNumber() 
    {
        return contactNumber;
    }

    /**
     * Sets the value of the contactNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactNumber(String value) 
    {
        this.contactNumber = value;
    }

    /**
     * Gets the value of the registrationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegistrationNumber() 
    {
        return registrationNumber;
    }

    /**
     * Sets the value of the registrationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegistrationNumber(String value) 
    {
        this.registrationNumber = value;
    }

}
