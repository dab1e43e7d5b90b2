package belvidor.realtime.sdk.xml.prepaidmerchandise;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound by field access, so JAXB reads and writes the field directly and the getter and setter are
 * never used during binding. An empty type name makes this an anonymous type that exists only as
 * the AdviceRequest root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AdviceRequest")
public class AdviceRequest 
{
    /**
     * Carried as an XML attribute and kept as raw text. Null leaves the attribute out when
     * marshalling.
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
