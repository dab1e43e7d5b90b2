package belvidor.realtime.apps.tranmgr.tranprofile.xml;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry to find the classes of this package; it declares no root element, so
 * FieldMatchParams is bound through its own root annotation.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: belvidor.realtime.apps.tranmgr.tranprofile.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FieldMatchParams.TargetRange }
     * 
     */
    public FieldMatchParams.TargetRange createFieldMatchParamsTargetRange() {
        return new FieldMatchParams.TargetRange();
    }

    /**
     * Create an instance of {@link FieldMatchParams }
     * 
     */
    public FieldMatchParams createFieldMatchParams() {
        return new FieldMatchParams();
    }

}
