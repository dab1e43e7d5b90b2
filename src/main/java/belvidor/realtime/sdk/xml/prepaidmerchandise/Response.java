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
 * Field-bound root element. propOrder fixes the children as Product, Tender, MerchandiseItem,
 * MerchandiseIssuer, then every QuantityItem. Changing this order changes the XML that is written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "product",
    "tender",
    "merchandiseItem",
    "merchandiseIssuer",
    "quantityItem"
})
@XmlRootElement(name = "Response")
public class Response 
{
    // The single-valued children are null when absent, so check for null before using them.
    @XmlElement(name = "Product")
    protected Product product;
    @XmlElement(name = "Tender")
    protected Tender tender;
    @XmlElement(name = "MerchandiseItem")
    protected MerchandiseItem merchandiseItem;
    @XmlElement(name = "MerchandiseIssuer")
    protected MerchandiseIssuer merchandiseIssuer;
    // Repeating element. It stays null until getQuantityItem() is called or unmarshalling finds at
    // least one QuantityItem.
    @XmlElement(name = "QuantityItem")
    protected List<QuantityItem> quantityItem;
    // The attributes are raw strings. The response code is not parsed or checked against any set
    // of codes here.
    @XmlAttribute(name = "TransactionSeqNo")
    @XmlSchemaType(name = "anySimpleType")
    protected String transactionSeqNo;
    @XmlAttribute(name = "ResponseCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String responseCode;
    @XmlAttribute(name = "ResponseMessage")
    @XmlSchemaType(name = "anySimpleType")
    protected String responseMessage;

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link Product }
     *     
     */
    public Product getProduct() 
    {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link Product }
     *     
     */
    public void setProduct(Product value) 
    {
        this.product = value;
    }

    /**
     * Gets the value of the tender property.
     * 
     * @return
     *     possible object is
     *     {@link Tender }
     *     
     */
    public Tender getTender() 
    {
        return tender;
    }

    /**
     * Sets the value of the tender property.
     * 
     * @param value
     *     allowed object is
     *     {@link Tender }
     *     
     */
    public void setTender(Tender value) 
    {
        this.tender = value;
    }

    /**
     * Gets the value of the merchandiseItem property.
     * 
     * @return
     *     possible object is
     *     {@link MerchandiseItem }
     *     
     */
    public MerchandiseItem getMerchandiseItem() 
    {
        return merchandiseItem;
    }

    /**
     * Sets the value of the merchandiseItem property.
     * 
     * @param value
     *     allowed object is
     *     {@link MerchandiseItem }
     *     
     */
    public void setMerchandiseItem(MerchandiseItem value) 
    {
        this.merchandiseItem = value;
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
     * Gets the value of the quantityItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the quantityItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getQuantityItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link QuantityItem }
     * 
     * 
     */
    public List<QuantityItem> getQuantityItem() 
    {
        // Lazily creates the list, so callers get an empty, modifiable list instead of null.
        if (quantityItem == null) 
        {
            quantityItem = new ArrayList<QuantityItem>();
        }
        
        // Returns the live list, so changes to it are marshalled.
        return this.quantityItem;
    }

    /**
     * Gets the value of the transactionSeqNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionSeqNo() 
    {
        return transactionSeqNo;
    }

    /**
     * Sets the value of the transactionSeqNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionSeqNo(String value) 
    {
        this.transactionSeqNo = value;
    }

    /**
     * Gets the value of the responseCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponseCode() 
    {
        return responseCode;
    }

    /**
     * Sets the value of the responseCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponseCode(String value) 
    {
        this.responseCode = value;
    }

    /**
     * Gets the value of the responseMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponseMessage() 
    {
        return responseMessage;
    }

    /**
     * Sets the value of the responseMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponseMessage(String value) 
    {
        this.responseMessage = value;
    }

}
