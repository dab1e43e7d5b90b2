package belvidor.realtime.sdk.xml.cardmanagementupdatedata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The update request carries the card whose fields are to be updated.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Request", propOrder = {})
public class Request {

    // propOrder is empty, so the children of Request may come in any order (xs:all).
    @XmlElement(name = "Card", required = true)
    protected Card card;

    public Card getCard() {
        return card;
    }

    public void setCard(Card value) {
        this.card = value;
    }

}
