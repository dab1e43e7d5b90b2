/*
 * JAXB registry for the risk analysis types. It creates empty instances of each bound class and
 * declares TrnRiskAnalysis as a global element with no namespace. TrnRiskAnalysis has no root
 * annotation, so this JAXBElement wrapper is what lets it be marshalled as a top-level document.
 */
package belvidor.realtime.sdk.xml.riskanalysis;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _TrnRiskAnalysis_QNAME = new QName("", "TrnRiskAnalysis");

    public ObjectFactory() {
    }

    public TrnRiskAnalysis createTrnRiskAnalysis() {
        return new TrnRiskAnalysis();
    }

    public ReviewModelResults createReviewModelResults() {
        return new ReviewModelResults();
    }

    public RiskModelScore createRiskModelScore() {
        return new RiskModelScore();
    }

    public ReviewModelStatus createReviewModelStatus() {
        return new ReviewModelStatus();
    }

    public AdditionalRiskModelScore createAdditionalRiskModelScore() {
        return new AdditionalRiskModelScore();
    }

    @XmlElementDecl(namespace = "", name = "TrnRiskAnalysis")
    public JAXBElement<TrnRiskAnalysis> createTrnRiskAnalysis(TrnRiskAnalysis value) {
        // The null scope marks the element as global rather than local to an enclosing type.
        return new JAXBElement<TrnRiskAnalysis>(_TrnRiskAnalysis_QNAME, TrnRiskAnalysis.class, null, value);
    }

}
