/*
 * Binds an amount, a sign and a currency code for JAXB, all kept as raw strings. Transaction uses
 * it for the transaction amount, while the posted amount uses the currency-free Amount.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder allows the three child elements to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountTypeWithCurrency", propOrder = {
})
public class AmountTypeWithCurrency {

    @XmlElement(name = "Amount", required = true)
    protected String amount;
    @XmlElement(name = "Sign", required = true)
    protected String sign;
    // This field is marked required for the schema only. Unmarshalling without schema validation
    // still leaves it null when the element is absent.
    @XmlElement(name = "CurrencyCode", required = true)
    protected String currencyCode;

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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String value) {
        this.currencyCode = value;
    }

}
