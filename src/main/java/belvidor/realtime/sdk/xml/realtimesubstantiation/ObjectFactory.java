/*
 * JAXB registry that builds empty RealtimeSubstantiation objects and their nested HealthcareAmount
 * entries, so a JAXBContext can find and create both types.
 */
package belvidor.realtime.sdk.xml.realtimesubstantiation;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public RealtimeSubstantiation createRealtimeSubstantiation() {
        return new RealtimeSubstantiation();
    }

    public RealtimeSubstantiation.HealthcareAmount createRealtimeSubstantiationHealthcareAmount() {
        return new RealtimeSubstantiation.HealthcareAmount();
    }

}
