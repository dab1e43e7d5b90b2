package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound root element of three attributes, each held as an unparsed string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ReversalResponse")
public class ReversalResponse 
{
    /**
     * A null field leaves its attribute out of the marshalled XML, and a missing attribute
     * unmarshals to null.
     */
    @XmlAttribute(name = "TransactionSeqNo")
    @XmlSchemaType(name = "anySimpleType")
    protected String transactionSeqNo;
    /**
     * The code is kept as text, so leading zeros survive and no set of allowed values is checked.
     */
    @XmlAttribute(name = "ResponseCode")
    @XmlSchemaType(name = "anySimpleType")
    protected String responseCode;
    @XmlAttribute(name = "ResponseMessage")
    @XmlSchemaType(name = "anySimpleType")
    protected String responseMessage;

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
