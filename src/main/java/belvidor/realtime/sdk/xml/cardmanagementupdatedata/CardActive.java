/*
 * Y or N flag for whether a card is active. fromValue uses valueOf, so lowercase or other text
 * throws IllegalArgumentException.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdatedata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CardActive")
@XmlEnum
public enum CardActive {

    Y,
    N;

    public String value() {
        return name();
    }

    public static CardActive fromValue(String v) {
        return valueOf(v);
    }

}
