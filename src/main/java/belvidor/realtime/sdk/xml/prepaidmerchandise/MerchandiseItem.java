package belvidor.realtime.sdk.xml.prepaidmerchandise;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound root element. propOrder fixes the child elements as every Token first, then the
 * single MerchandiseIssuer. Reordering this list changes the XML that is written and can break
 * readers that expect this order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "token",
    "merchandiseIssuer"
})
@XmlRootElement(name = "MerchandiseItem")
public class MerchandiseItem 
{
    // Repeating Token element. It stays null until getToken() is first called or until
    // unmarshalling finds at least one Token, so read it through the getter.
    @XmlElement(name = "Token")
    protected List<Token> token;
    // At most one issuer child. Null leaves the element out when marshalling.
    @XmlElement(name = "MerchandiseIssuer")
    protected MerchandiseIssuer merchandiseIssuer;
    // All remaining members are attributes held as raw strings. No numeric or date parsing is
    // done, so values such as amounts and dates pass through exactly as received. Null omits the
    // attribute.
    @XmlAttribute(name = "PIN")
    @XmlSchemaType(name = "anySimpleType")
    protected String pin;
    @XmlAttribute(name = "ItemSerialNumber")
    @XmlSchemaType(name = "anySimpleType")
    protected String itemSerialNumber;
    // Date kept as unparsed text, and its format is not checked here.
    @XmlAttribute(name = "ExpiryDate")
    @XmlSchemaType(name = "anySimpleType")
    protected String expiryDate;
    // Kept as a string, so any decimal or minor-unit formatting belongs to the producer and the
    // consumer, not to this class.
    @XmlAttribute(name = "Amount")
    @XmlSchemaType(name = "anySimpleType")
    protected String amount;
    @XmlAttribute(name = "TaxAmount")
    @XmlSchemaType(name = "anySimpleType")
    protected String taxAmount;
    @XmlAttribute(name = "NetworkName")
    @XmlSchemaType(name = "anySimpleType")
    protected String networkName;
    @XmlAttribute(name = "ProductName")
    @XmlSchemaType(name = "anySimpleType")
    protected String productName;
    @XmlAttribute(name = "ItemMessage")
    @XmlSchemaType(name = "anySimpleType")
    protected String itemMessage;
    @XmlAttribute(name = "DescriptiveValue")
    @XmlSchemaType(name = "anySimpleType")
    protected String descriptiveValue;
    @XmlAttribute(name = "TariffIndex")
    @XmlSchemaType(name = "anySimpleType")
    protected String tariffIndex;

    /**
     * Gets the value of the token property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the token property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getToken().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Token }
     * 
     * 
     */
    public List<Token> getToken() 
    {
        // Lazily creates the list, so callers never get null. An item with no tokens therefore
        // returns an empty, modifiable list.
        if (token == null) 
        {
            token = new ArrayList<Token>();
        }
        
        // Returns the live list. Adding to or removing from it changes what is marshalled.
        return this.token;
    }

    /**
     * Gets the value of the merchandiseIssuer property.
     * 
     * @return
     *     possible object is
     *     {@link MerchandiseIssuer }
     *     
     */
    public MerchandiseIssuer getMerchandiseIssuer() 
    {
        return merchandiseIssuer;
    }

    /**
     * Sets the value of the merchandiseIssuer property.
     * 
     * @param value
     *     allowed object is
     *     {@link MerchandiseIssuer }
     *     
     */
    public void setMerchandiseIssuer(MerchandiseIssuer value) 
    {
        this.merchandiseIssuer = value;
    }

    /**
     * Gets the value of the pin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPIN() 
    {
        return pin;
    }

    /**
     * Sets the value of the pin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPIN(String value) 
    {
        this.pin = value;
    }

    /**
     * Gets the value of the itemSerialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemSerialNumber() 
    {
        return itemSerialNumber;
    }

    /**
     * Sets the value of the itemSerialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemSerialNumber(String value) 
    {
        this.itemSerialNumber = value;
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

    /**
     * Gets the value of the amount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAmount() 
    {
        return amount;
    }

    /**
     * Sets the value of the amount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAmount(String value) 
    {
        this.amount = value;
    }

    /**
     * Gets the value of the taxAmount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTaxAmount() 
    {
        return taxAmount;
    }

    /**
     * Sets the value of the taxAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTaxAmount(String value) 
    {
        this.taxAmount = value;
    }

    /**
     * Gets the value of the networkName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNetworkName() 
    {
        return networkName;
    }

    /**
     * Sets the value of the networkName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNetworkName(String value) 
    {
        this.networkName = value;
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
     * Gets the value of the itemMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemMessage() 
    {
        return itemMessage;
    }

    /**
     * Sets the value of the itemMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemMessage(String value) 
    {
        this.itemMessage = value;
    }

    /**
     * Gets the value of the descriptiveValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescriptiveValue() 
    {
        return descriptiveValue;
    }

    /**
     * Sets the value of the descriptiveValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescriptiveValue(String value) 
    {
        this.descriptiveValue = value;
    }

    /**
     * Gets the value of the tariffIndex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTariffIndex() 
    {
        return tariffIndex;
    }

    /**
     * Sets the value of the tariffIndex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTariffIndex(String value) 
    {
        this.tariffIndex = value;
    }

}
