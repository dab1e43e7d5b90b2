/*
 * JAXB bean for the outcome of a review: a required disposition code and its description, optional
 * analyst notes, and the originating transaction number and server id, written in that order. It
 * has only getters and setters and no behaviour of its own.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReviewModelResults", propOrder = {
        "dispositionCode",
        "dispositionCodeDescription",
        "analystNotes",
        "originalTranNumber",
        "originalServerID"
})
public class ReviewModelResults {

    @XmlElement(name = "DispositionCode", required = true)
    protected String dispositionCode;
    @XmlElement(name = "DispositionCodeDescription", required = true)
    protected String dispositionCodeDescription;
    @XmlElement(name = "AnalystNotes")
    protected String analystNotes;
    // As a primitive long this can never be null. When the element is absent it reads as 0, so a
    // zero cannot be told apart from a missing number, and marshalling always writes the element.
    @XmlElement(name = "OriginalTranNumber")
    protected long originalTranNumber;
    @XmlElement(name = "OriginalServerID", required = true)
    protected String originalServerID;

    public String getDispositionCode() {
        return dispositionCode;
    }

    public void setDispositionCode(String value) {
        this.dispositionCode = value;
    }

    public String getDispositionCodeDescription() {
        return dispositionCodeDescription;
    }

    public void setDispositionCodeDescription(String value) {
        this.dispositionCodeDescription = value;
    }

    public String getAnalystNotes() {
        return analystNotes;
    }

    public void setAnalystNotes(String value) {
        this.analystNotes = value;
    }

    public long getOriginalTranNumber() {
        return originalTranNumber;
    }

    public void setOriginalTranNumber(long value) {
        this.originalTranNumber = value;
    }

    public String getOriginalServerID() {
        return originalServerID;
    }

    public void setOriginalServerID(String value) {
        this.originalServerID = value;
    }

}
