package belvidor.realtime.apps.scheduler.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for result complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="result">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="response_code" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="scheduled_jobs" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}scheduled_job" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "result", propOrder = {
    "responseCode",
    "message",
    "scheduledJobs"
})
public class Result {

    // The only required element of a result; message and scheduled_jobs may be absent, and then
    // their fields stay null.
    @XmlElement(name = "response_code", required = true)
    protected String responseCode;
    protected String message;
    // A wrapper element: a present but empty scheduled_jobs gives a non-null object whose list is
    // empty, while an absent one leaves this field null.
    @XmlElement(name = "scheduled_jobs")
    protected ScheduledJobs scheduledJobs;

    /**
     * Gets the value of the responseCode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the value of the responseCode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setResponseCode(String value) {
        this.responseCode = value;
    }

    /**
     * Gets the value of the message property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the scheduledJobs property.
     *
     * @return possible object is {@link ScheduledJobs }
     *
     */
    public ScheduledJobs getScheduledJobs() {
        return scheduledJobs;
    }

    /**
     * Sets the value of the scheduledJobs property.
     *
     * @param value allowed object is {@link ScheduledJobs }
     *
     */
    public void setScheduledJobs(ScheduledJobs value) {
        this.scheduledJobs = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     *
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}scheduled_job" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "scheduledJob"
    })
    public static class ScheduledJobs {

        // Written as java.util.List because the package's own List class would otherwise shadow
        // it.
        @XmlElement(name = "scheduled_job")
        protected java.util.List<ScheduledJob> scheduledJob;

        /**
         * Gets the value of the scheduledJob property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the scheduledJob property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getScheduledJob().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ScheduledJob }
         *
         *
         */
        public java.util.List<ScheduledJob> getScheduledJob() {
            // The list is created lazily, so callers never see null and can add items straight
            // away; the returned list is the stored one, not a copy.
            if (scheduledJob == null) {
                scheduledJob = new ArrayList<ScheduledJob>();
            }
            return this.scheduledJob;
        }

    }

}
