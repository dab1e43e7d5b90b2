/*
 * JAXB registry for this package that creates the root, Request and Card objects, and each call
 * returns a new instance.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdatedata;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public CardManagementUpdateData createCardManagementUpdateData() {
        return new CardManagementUpdateData();
    }

    public Request createRequest() {
        return new Request();
    }

    public Card createCard() {
        return new Card();
    }

}
