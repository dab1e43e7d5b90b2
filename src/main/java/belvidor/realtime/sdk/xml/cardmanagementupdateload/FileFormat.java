/*
 * The same three format values as in the balances adjustment load. Each constant stores its exact
 * XML text, including the space.
 */
package belvidor.realtime.sdk.xml.cardmanagementupdateload;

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
     * Exact, case-sensitive match on the stored text: "Standard 3" gives STANDARD_3, while null or
     * an unknown value throws IllegalArgumentException carrying that value.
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
