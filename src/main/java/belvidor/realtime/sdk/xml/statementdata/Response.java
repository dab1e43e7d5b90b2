/*
 * Binds the response part of a statement for JAXB: a required range, an optional currency code, a
 * TransactionList, and separate opening and closing ListBalance objects. The child elements may
 * appear in any order because propOrder is empty, and any field left out of the XML stays null.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Response", propOrder = {
})
public class Response {

    // This element is declared required in the schema, but JAXB does not reject a missing
    // ResponseRange unless schema validation is on, so the getter may return null.
    @XmlElement(name = "ResponseRange", required = true)
    protected ResponseRange responseRange;
    @XmlElement(name = "CurrencyCode")
    protected String currencyCode;
    @XmlElement(name = "TransactionList")
    protected TransactionList transactionList;
    @XmlElement(name = "OpeningBalance")
    protected ListBalance openingBalance;
    @XmlElement(name = "ClosingBalance")
    protected ListBalance closingBalance;

    public ResponseRange getResponseRange() {
        return responseRange;
    }

    public void setResponseRange(ResponseRange value) {
        this.responseRange = value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String value) {
        this.currencyCode = value;
    }

    public TransactionList getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(TransactionList value) {
        this.transactionList = value;
    }

    // Opening and closing balances share one type but are distinct elements, so each needs its own
    // ListBalance instance.
    public ListBalance getOpeningBalance() {
        return openingBalance;
    }

    public void setOpeningBalance(ListBalance value) {
        this.openingBalance = value;
    }

    public ListBalance getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(ListBalance value) {
        this.closingBalance = value;
    }

}
