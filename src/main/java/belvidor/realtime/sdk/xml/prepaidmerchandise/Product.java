package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound, anonymous-typed root element holding only attributes. Each attribute is raw text,
 * and a null field leaves that attribute out of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Product")
public class Product 
{
    /**
     * Identifiers are strings, so leading zeros and non-digit characters are kept exactly.
     */
    @XmlAttribute(name = "NetworkID")
    @XmlSchemaType(name = "anySimpleType")
    protected String networkID;
    @XmlAttribute(name = "ProductID")
    @XmlSchemaType(name = "anySimpleType")
    protected String productID;
    /**
     * Free text, and no set of allowed values is enforced here.
     */
    @XmlAttribute(name = "Type")
    @XmlSchemaType(name = "anySimpleType")
    protected String type;
    /**
     * Stored as given and not checked for presence.
     */
    @XmlAttribute(name = "UserID")
    @XmlSchemaType(name = "anySimpleType")
    protected String userID;
    /**
     * The track value is held as plain text on this object and is written out as an XML attribute
     * whenever it is non-null. Nothing here masks or alters it.
     */
    @XmlAttribute(name = "Track2")
    @XmlSchemaType(name = "anySimpleType")
    protected String track2;

    /**
     * Gets the value of the networkID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNetworkID() 
    {
        return networkID;
    }

    /**
     * Sets the value of the networkID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNetworkID(String value) 
    {
        this.networkID = value;
    }

    /**
     * Gets the value of the productID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductID() 
    {
        return productID;
    }

    /**
     * Sets the value of the productID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductID(String value) 
    {
        this.productID = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() 
    {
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
    public void setType(String value) 
    {
        this.type = value;
    }

    /**
     * Gets the value of the userID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserID() 
    {
        return userID;
    }

    /**
     * Sets the value of the userID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserID(String value) 
    {
        this.userID = value;
    }

    /**
     * Gets the value of the track2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrack2() 
    {
        return track2;
    }

    /**
     * Sets the value of the track2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrack2(String value) 
    {
        this.track2 = value;
    }

}
