/*
 * Maps FileFormat XML text to constants, and each constant stores its exact XML spelling because
 * two of them contain a space.
 */
package belvidor.realtime.sdk.xml.cardmanagementbalancesadjustmentload;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FileFormat")
@XmlEnum
public enum FileFormat {

    @XmlEnumValue("Standard")
    STANDARD("Standard"),
    @XmlEnumValue("Standard 2")
    STANDARD_2("Standard 2"),
    @XmlEnumValue("Standard 3")
    STANDARD_3("Standard 3");

    private final String value;

    FileFormat(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan with an exact, case-sensitive match: "Standard 2" yields STANDARD_2, while
     * "STANDARD_2" or null matches nothing and throws IllegalArgumentException.
     */
    public static FileFormat fromValue(String v) {
        for (FileFormat c : FileFormat.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
