/*
 * Binds an amount and its sign for JAXB as two separate strings. No numeric parsing or validation
 * is applied to either.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly, and the empty propOrder lets Amount and Sign appear in
 * either order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Amount", propOrder = {
})
public class Amount {

    @XmlElement(name = "Amount", required = true)
    protected String amount;
    @XmlElement(name = "Sign", required = true)
    protected String sign;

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
