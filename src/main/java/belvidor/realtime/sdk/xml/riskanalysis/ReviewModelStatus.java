/*
 * JAXB bean for review instructions: a required instruction code, a timeout period and a required
 * timeout instruction code, serialized in that order.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReviewModelStatus", propOrder = {
        "instructionCode",
        "timeoutPeriod",
        "timeoutInstructionCode"
})
public class ReviewModelStatus {

    @XmlElement(name = "InstructionCode", required = true)
    protected String instructionCode;
    // A primitive int, so an absent element leaves 0 and marshalling always emits a value; this
    // class does not fix the unit of the period.
    @XmlElement(name = "TimeoutPeriod")
    protected int timeoutPeriod;
    @XmlElement(name = "TimeoutInstructionCode", required = true)
    protected String timeoutInstructionCode;

    public String getInstructionCode() {
        return instructionCode;
    }

    public void setInstructionCode(String value) {
        this.instructionCode = value;
    }

    public int getTimeoutPeriod() {
        return timeoutPeriod;
    }

    public void setTimeoutPeriod(int value) {
        this.timeoutPeriod = value;
    }

    public String getTimeoutInstructionCode() {
        return timeoutInstructionCode;
    }

    public void setTimeoutInstructionCode(String value) {
        this.timeoutInstructionCode = value;
    }

}
