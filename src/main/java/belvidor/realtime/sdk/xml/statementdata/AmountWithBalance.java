/*
 * Binds a balance entry for JAXB, pairing a balance-type label with an amount and a sign, all as
 * strings. ListBalance holds lists of these, and Transaction carries one as its Balance element.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access and an empty propOrder, BalanceType, Amount and Sign may arrive in any order
 * and are written straight into the fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountWithBalance", propOrder = {
})
public class AmountWithBalance {

    @XmlElement(name = "BalanceType", required = true)
    protected String balanceType;
    @XmlElement(name = "Amount", required = true)
    protected String amount;
    @XmlElement(name = "Sign", required = true)
    protected String sign;

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String value) {
        this.balanceType = value;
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
