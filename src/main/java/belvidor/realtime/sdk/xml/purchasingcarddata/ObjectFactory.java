/*
 * Supplies a no-argument factory method for each of the four bound classes in this package, each
 * returning a new, empty instance.
 */
package belvidor.realtime.sdk.xml.purchasingcarddata;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads this registry when building a context for the package.
 */
@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    
    public PurchasingCardData createPurchasingCardData() {
        return new PurchasingCardData();
    }

    
    public LineItem createLineItem() {
        return new LineItem();
    }

   
    public TaxAmount createTaxAmount() {
        return new TaxAmount();
    }

    
    public Contact createContact() {
        return new Contact();
    }


}
