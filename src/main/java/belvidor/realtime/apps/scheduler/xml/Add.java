package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for add complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="add">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}scheduled_job"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "add", propOrder = {
        "scheduledJob"
})
public class Add {

    // Required by the schema, so unmarshalling expects exactly one scheduled_job child; the field
    // is still null on a freshly constructed Add.
    @XmlElement(name = "scheduled_job", required = true)
    protected ScheduledJob scheduledJob;

    /**
     * Gets the value of the scheduledJob property.
     *
     * @return
     *     possible object is
     *     {@link ScheduledJob }
     *
     */
    public ScheduledJob getScheduledJob() {
        return scheduledJob;
    }

    /**
     * Sets the value of the scheduledJob property.
     *
     * @param value
     *     allowed object is
     *     {@link ScheduledJob }
     *
     */
    public void setScheduledJob(ScheduledJob value) {
        this.scheduledJob = value;
    }

}
