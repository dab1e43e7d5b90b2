package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound root element with one attribute. An empty type name makes the type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ReversalRequest")
public class ReversalRequest 
{
    /**
     * Raw text. Null leaves the attribute out, and nothing here checks that it matches an earlier
     * Response.
     */
    @XmlAttribute(name = "TransactionSeqNo")
    @XmlSchemaType(name = "anySimpleType")
    protected String transactionSeqNo;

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

}
