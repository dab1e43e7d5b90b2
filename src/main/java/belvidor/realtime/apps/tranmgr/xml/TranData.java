package belvidor.realtime.apps.tranmgr.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Text content goes to value and everything else to attributes, which is why the property order
 * lists only value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tran_data", propOrder = {
    "value"
})
public class TranData {

    @XmlValue
    protected String value;
    // Required, but a missing attribute still leaves null unless a validating schema is set.
    @XmlAttribute(name = "control_node", required = true)
    protected String controlNode;
    // Primitive int, so a missing state reads as 0.
    @XmlAttribute(name = "state", required = true)
    protected int state;
    // The optional timestamps are all nullable; null means the attribute was absent.
    @XmlAttribute(name = "in_notify_adv_rsp")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar inNotifyAdvRsp;
    @XmlAttribute(name = "out_notify_adv")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar outNotifyAdv;
    @XmlAttribute(name = "resubmit_time")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar resubmitTime;
    // Boxed unlike state, so null can mark that no resubmit state was recorded.
    @XmlAttribute(name = "tran_state_on_resubmit")
    protected Integer tranStateOnResubmit;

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
     * Gets the value of the controlNode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getControlNode() {
        return controlNode;
    }

    /**
     * Sets the value of the controlNode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setControlNode(String value) {
        this.controlNode = value;
    }

    /**
     * Gets the value of the state property.
     * 
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     */
    public void setState(int value) {
        this.state = value;
    }

    /**
     * Gets the value of the inNotifyAdvRsp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getInNotifyAdvRsp() {
        return inNotifyAdvRsp;
    }

    /**
     * Sets the value of the inNotifyAdvRsp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setInNotifyAdvRsp(XMLGregorianCalendar value) {
        this.inNotifyAdvRsp = value;
    }

    /**
     * Gets the value of the outNotifyAdv property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getOutNotifyAdv() {
        return outNotifyAdv;
    }

    /**
     * Sets the value of the outNotifyAdv property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setOutNotifyAdv(XMLGregorianCalendar value) {
        this.outNotifyAdv = value;
    }

    /**
     * Gets the value of the resubmitTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getResubmitTime() {
        return resubmitTime;
    }

    /**
     * Sets the value of the resubmitTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setResubmitTime(XMLGregorianCalendar value) {
        this.resubmitTime = value;
    }

    /**
     * Gets the value of the tranStateOnResubmit property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTranStateOnResubmit() {
        return tranStateOnResubmit;
    }

    /**
     * Sets the value of the tranStateOnResubmit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTranStateOnResubmit(Integer value) {
        this.tranStateOnResubmit = value;
    }

}
