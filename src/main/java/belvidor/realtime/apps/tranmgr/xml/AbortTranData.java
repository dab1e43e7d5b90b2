package belvidor.realtime.apps.tranmgr.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Element text goes to value and the rest are attributes, so value is the only entry in the
 * property order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abort_tran_data", propOrder = {
    "value"
})
public class AbortTranData {

    @XmlValue
    protected String value;
    // A primitive int, so an absent attribute reads as 0 and cannot be told apart from an explicit
    // 0.
    @XmlAttribute(name = "abort_state", required = true)
    protected int abortState;
    // Mapped to xs:dateTime; the timezone is kept only if the document gives one.
    @XmlAttribute(name = "abort_time", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar abortTime;
    // Like the state, a missing reason reads as 0 instead of null.
    @XmlAttribute(name = "abort_reason", required = true)
    protected int abortReason;
    // Optional; null means the attribute was absent, and nothing is written out when marshalling
    // null.
    @XmlAttribute(name = "abort_rsp_code")
    protected String abortRspCode;
    // Optional and independent of the plain response code; either may be present without the
    // other.
    @XmlAttribute(name = "abort_extended_rsp_code")
    protected String abortExtendedRspCode;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the abortState property.
     * 
     */
    public int getAbortState() {
        return abortState;
    }

    /**
     * Sets the value of the abortState property.
     * 
     */
    public void setAbortState(int value) {
        this.abortState = value;
    }

    /**
     * Gets the value of the abortTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAbortTime() {
        return abortTime;
    }

    /**
     * Sets the value of the abortTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAbortTime(XMLGregorianCalendar value) {
        this.abortTime = value;
    }

    /**
     * Gets the value of the abortReason property.
     * 
     */
    public int getAbortReason() {
        return abortReason;
    }

    /**
     * Sets the value of the abortReason property.
     * 
     */
    public void setAbortReason(int value) {
        this.abortReason = value;
    }

    /**
     * Gets the value of the abortRspCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAbortRspCode() {
        return abortRspCode;
    }

    /**
     * Sets the value of the abortRspCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAbortRspCode(String value) {
        this.abortRspCode = value;
    }

    /**
     * Gets the value of the abortExtendedRspCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAbortExtendedRspCode() {
        return abortExtendedRspCode;
    }

    /**
     * Sets the value of the abortExtendedRspCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAbortExtendedRspCode(String value) {
        this.abortExtendedRspCode = value;
    }

}
