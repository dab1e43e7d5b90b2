/*
 * The fifteen file names an update load can target, with each XML value being the constant's own
 * name. fromValue delegates to valueOf, so "cards" throws IllegalArgumentException and null throws
 * NullPointerException.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdateload;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FileName")
@XmlEnum
public enum FileName {

    CARDS,
    CARDOVERRIDELIMITS,
    CARDEXTENDEDLIMITS,
    ACCOUNTS,
    ACCOUNTOVERRIDELIMITS,
    ACCOUNTEXTENDEDLIMITS,
    CARDACCOUNTS,
    CARDACCOUNTEXTENDEDLIMITS,
    ACCOUNTBALANCES,
    STATEMENTS,
    CUSTOMERS,
    CUSTOMEREXTENDEDLIMITS,
    CUSTOMERACCOUNTS,
    CUSTOMERACCOUNTEXTENDEDLIMITS,
    TEMPCARDS;

    public String value() {
        return name();
    }

    public static FileName fromValue(String v) {
        return valueOf(v);
    }

}
