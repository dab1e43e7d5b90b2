package belvidor.realtime.apps.tranmgr.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "control_node_notification", propOrder = {
    "tranData",
    "abortTranData"
})
public class ControlNodeNotification {

    // Required by the schema but still null when the element is missing, since unmarshalling does
    // not enforce it unless validation is on.
    @XmlElement(name = "tran_data", required = true)
    protected TranData tranData;
    // Optional; null means the notification carries no abort details.
    @XmlElement(name = "abort_tran_data")
    protected AbortTranData abortTranData;

    /**
     * Gets the value of the tranData property.
     * 
     * @return
     *     possible object is
     *     {@link TranData }
     *     
     */
    public TranData getTranData() {
        return tranData;
    }

    /**
     * Sets the value of the tranData property.
     * 
     * @param value
     *     allowed object is
     *     {@link TranData }
     *     
     */
    public void setTranData(TranData value) {
        this.tranData = value;
    }

    /**
     * Gets the value of the abortTranData property.
     * 
     * @return
     *     possible object is
     *     {@link AbortTranData }
     *     
     */
    public AbortTranData getAbortTranData() {
        return abortTranData;
    }

    /**
     * Sets the value of the abortTranData property.
     * 
     * @param value
     *     allowed object is
     *     {@link AbortTranData }
     *     
     */
    public void setAbortTranData(AbortTranData value) {
        this.abortTranData = value;
    }

}
