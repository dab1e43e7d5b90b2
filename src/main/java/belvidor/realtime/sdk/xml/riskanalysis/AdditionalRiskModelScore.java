/*
 * Holds one additional risk model score for JAXB binding: a required issuer and decimal score
 * value, optional model identity, description and execution status, and repeating condition and
 * reason codes. Scalar fields use plain getters and setters. The two code lists have only getters,
 * which create an empty list on first access, so callers fill them in place.
 * TrnRiskAnalysisFactory copies these objects field by field and skips any that lack either an
 * issuer or a score value.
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
@XmlType(name = "AdditionalRiskModelScore", propOrder = {
        "scoreIssuer",
		"scoreValue",
        "modelIdent",
        "modelDescription",
        "modelExecutionStatus",
        "conditionCode",
        "reasonCode"
})
public class AdditionalRiskModelScore {

    @XmlElement(name = "ScoreIssuer", required = true)
    protected String scoreIssuer;
	
	// BigDecimal keeps the score's exact decimal digits when it is read from or written to XML.
	@XmlElement(name = "ScoreValue", required = true)
    protected BigDecimal scoreValue;

    @XmlElement(name = "ModelIdent")
    protected String modelIdent;
    @XmlElement(name = "ModelDescription")
    protected String modelDescription;
    @XmlElement(name = "ModelExecutionStatus")
    protected String modelExecutionStatus;
    @XmlElement(name = "ConditionCode")
    protected List<String> conditionCode;
    @XmlElement(name = "ReasonCode")
    protected List<String> reasonCode;

    public String getScoreIssuer() {
        return scoreIssuer;
    }

    public void setScoreIssuer(String value) {
        this.scoreIssuer = value;
    }
	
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

    // Lazily creates the list, so repeated calls return the same instance; each string becomes a
    // separate ConditionCode element.
    public List<String> getConditionCode() {
        if (conditionCode == null) {
            conditionCode = new ArrayList<String>();
        }
        return this.conditionCode;
    }

    public List<String> getReasonCode() {
        if (reasonCode == null) {
            reasonCode = new ArrayList<String>();
        }
        return this.reasonCode;
    }

}
