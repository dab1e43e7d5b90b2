/*
 * Binds one risk model score for JAXB: a required decimal score and model identifier, optional
 * description and execution status, and a repeating list of integer reason codes. The reason code
 * list has no setter; its getter creates the list on first use, and callers add codes to the
 * returned list.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RiskModelScore", propOrder = {
        "scoreValue",
        "modelIdent",
        "modelDescription",
        "modelExecutionStatus",
        "reasonCodeList"
})
public class RiskModelScore {

    @XmlElement(name = "ScoreValue", required = true)
    protected BigDecimal scoreValue;
    @XmlElement(name = "ModelIdent", required = true)
    protected String modelIdent;
    @XmlElement(name = "ModelDescription")
    protected String modelDescription;
    @XmlElement(name = "ModelExecutionStatus")
    protected String modelExecutionStatus;
    // type = Integer.class gives JAXB the item type, so each repeated ReasonCodeList element maps
    // to one Integer in the list.
    @XmlElement(name = "ReasonCodeList", type = Integer.class)
    protected List<Integer> reasonCodeList;

    public BigDecimal getScoreValue() {
        return scoreValue;
    }

    public void setScoreValue(BigDecimal value) {
        this.scoreValue = value;
    }

    public String getModelIdent() {
        return modelIdent;
    }

    public void setModelIdent(String value) {
        this.modelIdent = value;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String value) {
        this.modelDescription = value;
    }

    public String getModelExecutionStatus() {
        return modelExecutionStatus;
    }

    public void setModelExecutionStatus(String value) {
        this.modelExecutionStatus = value;
    }

    // Returns the same live list on each call, creating an empty one if none exists yet.
    public List<Integer> getReasonCodeList() {
        if (reasonCodeList == null) {
            reasonCodeList = new ArrayList<Integer>();
        }
        return this.reasonCodeList;
    }

}
