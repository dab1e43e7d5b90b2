package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound root element of attributes only. Response holds any number of these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QuantityItem")
public class QuantityItem 
{
    /**
     * Every attribute is an unparsed string, and a null field is left out when marshalling.
     */
    @XmlAttribute(name = "ProductCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String productCode;
    /**
     * Product name and the quantity description are free text with no length limit here.
     */
    @XmlAttribute(name = "ProductName")
    @XmlSchemaType(name = "anySimpleType")
    protected String productName;
    /**
     * Quantity is text, not a number. Callers must parse it themselves and handle an empty,
     * missing or non-numeric value.
     */
    @XmlAttribute(name = "Quantity")
    @XmlSchemaType(name = "anySimpleType")
    protected String quantity;
    @XmlAttribute(name = "QuantityDescription")
    @XmlSchemaType(name = "anySimpleType")
    protected String quantityDescription;
    /**
     * Date text is passed through without checking its format.
     */
    @XmlAttribute(name = "ExpiryDate")
    @XmlSchemaType(name = "anySimpleType")
    protected String expiryDate;

    /**
     * Gets the value of the productCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductCode() 
    {
        return productCode;
    }

    /**
     * Sets the value of the productCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductCode(String value) 
    {
        this.productCode = value;
    }

    /**
     * Gets the value of the productName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductName() 
    {
        return productName;
    }

    /**
     * Sets the value of the productName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductName(String value) 
    {
        this.productName = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuantity() 
    {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuantity(String value) 
    {
        this.quantity = value;
    }

    /**
     * Gets the value of the quantityDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuantityDescription() 
    {
        return quantityDescription;
    }

    /**
     * Sets the value of the quantityDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuantityDescription(String value) 
    {
        this.quantityDescription = value;
    }

    /**
     * Gets the value of the expiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpiryDate() 
    {
        return expiryDate;
    }

    /**
     * Sets the value of the expiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpiryDate(String value) 
    {
        this.expiryDate = value;
    }

}
