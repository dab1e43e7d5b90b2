/*
 * Top-level JAXB bean for a transaction's risk analysis, bound as the global TrnRiskAnalysis
 * element through the package ObjectFactory. It gathers authorisation risk scores and additional
 * scores as lists, the first rule id, several disposition and status strings, and the nested
 * review status and results. Every field is optional, so any may be null or empty after
 * unmarshalling. The two score lists are created lazily by their getters and have no setters; the
 * methods in TrnRiskAnalysisFactory read and fill these objects.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrnRiskAnalysis", propOrder = {
        "authRiskScore",
        "authFirstRuleIdent",
        "authDisposition",
        "recommendedDisposition",
        "realTimeAuthStatus",
        "linkedTrnOriginalDisposition",
        "additionalRiskScore",
        "reviewStatus",
        "reviewResults"
})
public class TrnRiskAnalysis {

    @XmlElement(name = "AuthRiskScore")
    protected List<RiskModelScore> authRiskScore;
    // A boxed Integer rather than int, so a missing element stays null instead of reading as 0.
    @XmlElement(name = "AuthFirstRuleIdent")
    protected Integer authFirstRuleIdent;
    @XmlElement(name = "AuthDisposition")
    protected String authDisposition;
    @XmlElement(name = "RecommendedDisposition")
    protected String recommendedDisposition;
    @XmlElement(name = "RealTimeAuthStatus")
    protected String realTimeAuthStatus;
    // TrnRiskAnalysisFactory sets this from another analysis's recommended or linked disposition.
    @XmlElement(name = "LinkedTrnOriginalDisposition")
    protected String linkedTrnOriginalDisposition;
    @XmlElement(name = "AdditionalRiskScore")
    protected List<AdditionalRiskModelScore> additionalRiskScore;
    @XmlElement(name = "ReviewStatus")
    protected ReviewModelStatus reviewStatus;
    @XmlElement(name = "ReviewResults")
    protected ReviewModelResults reviewResults;

    // Never returns null: an empty list is created on the first call and kept, so adding to the
    // result updates this object.
    public List<RiskModelScore> getAuthRiskScore() {
        if (authRiskScore == null) {
            authRiskScore = new ArrayList<RiskModelScore>();
        }
        return this.authRiskScore;
    }

    public Integer getAuthFirstRuleIdent() {
        return authFirstRuleIdent;
    }

    public void setAuthFirstRuleIdent(Integer value) {
        this.authFirstRuleIdent = value;
    }

    public String getAuthDisposition() {
        return authDisposition;
    }

    public void setAuthDisposition(String value) {
        this.authDisposition = value;
    }

    public String getRecommendedDisposition() {
        return recommendedDisposition;
    }

    public void setRecommendedDisposition(String value) {
        this.recommendedDisposition = value;
    }

    public String getRealTimeAuthStatus() {
        return realTimeAuthStatus;
    }

    public void setRealTimeAuthStatus(String value) {
        this.realTimeAuthStatus = value;
    }

    public String getLinkedTrnOriginalDisposition() {
        return linkedTrnOriginalDisposition;
    }

    public void setLinkedTrnOriginalDisposition(String value) {
        this.linkedTrnOriginalDisposition = value;
    }

    // Same lazy pattern; TrnRiskAnalysisFactory checks whether this list is empty to decide
    // whether to copy scores in.
    public List<AdditionalRiskModelScore> getAdditionalRiskScore() {
        if (additionalRiskScore == null) {
            additionalRiskScore = new ArrayList<AdditionalRiskModelScore>();
        }
        return this.additionalRiskScore;
    }

    public ReviewModelStatus getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(ReviewModelStatus value) {
        this.reviewStatus = value;
    }

    public ReviewModelResults getReviewResults() {
        return reviewResults;
    }

    public void setReviewResults(ReviewModelResults value) {
        this.reviewResults = value;
    }

}
