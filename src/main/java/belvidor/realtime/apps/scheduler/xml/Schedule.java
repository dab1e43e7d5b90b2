package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for schedule complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="schedule">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;choice>
 *           &lt;element ref="{}fixed" minOccurs="0"/>
 *           &lt;element ref="{}recurring" minOccurs="0"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schedule", propOrder = {
    "name",
    "enabled",
    "fixed",
    "recurring"
})
public class Schedule {

    @XmlElement(required = true)
    protected String name;
    // A primitive boolean cannot tell an absent enabled element from false; when the element is
    // missing the value defaults to false.
    protected boolean enabled;
    // The schema makes fixed and recurring a choice, but nothing here stops both from being set;
    // propOrder writes fixed before recurring.
    protected ScheduleTypeFixed fixed;
    protected ScheduleTypeRecurring recurring;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the fixed property.
     *
     * @return
     *     possible object is
     *     {@link ScheduleTypeFixed }
     *
     */
    public ScheduleTypeFixed getFixed() {
        return fixed;
    }

    /**
     * Sets the value of the fixed property.
     *
     * @param value
     *     allowed object is
     *     {@link ScheduleTypeFixed }
     *
     */
    public void setFixed(ScheduleTypeFixed value) {
        this.fixed = value;
    }

    /**
     * Gets the value of the recurring property.
     *
     * @return
     *     possible object is
     *     {@link ScheduleTypeRecurring }
     *
     */
    public ScheduleTypeRecurring getRecurring() {
        return recurring;
    }

    /**
     * Sets the value of the recurring property.
     *
     * @param value
     *     allowed object is
     *     {@link ScheduleTypeRecurring }
     *
     */
    public void setRecurring(ScheduleTypeRecurring value) {
        this.recurring = value;
    }

}
