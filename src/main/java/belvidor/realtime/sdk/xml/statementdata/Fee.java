/*
 * Binds a fee line for JAXB: an optional description plus a required amount and sign, all kept as
 * strings. Transaction holds any number of these in its fee list.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fee", propOrder = {
})
public class Fee {

    // This is the only optional element here, and it stays null when FeeDescription is absent.
    // Amount and Sign are declared required in the schema.
    @XmlElement(name = "FeeDescription")
    protected String feeDescription;
    @XmlElement(name = "Amount", required = true)
    protected String amount;
    @XmlElement(name = "Sign", required = true)
    protected String sign;

    public String getFeeDescription() {
        return feeDescription;
    }

    public void setFeeDescription(String value) {
        this.feeDescription = value;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String value) {
        this.amount = value;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String value) {
        this.sign = value;
    }

}
