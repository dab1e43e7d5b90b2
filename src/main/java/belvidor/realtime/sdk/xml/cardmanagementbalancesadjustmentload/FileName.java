/*
 * The two file names a balances adjustment load accepts. The XML text is the constant's name, so
 * fromValue throws on any other spelling.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FileName")
@XmlEnum
public enum FileName {

    ACCOUNTBALANCEADJUSTMENTS,
    STATEMENTS;

    public String value() {
        return name();
    }

    public static FileName fromValue(String v) {
        return valueOf(v);
    }

}
