/*
 * Binds a list of Transaction entries for JAXB, followed by an IsComplete flag kept as a string;
 * Response holds this object.
 */
package belvidor.realtime.sdk.xml.statementdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionList", propOrder = {
    "transaction",
    "isComplete"
})
public class TransactionList {

    @XmlElement(name = "Transaction", required = true)
    protected List<Transaction> transaction;
    // Written after every Transaction element, as propOrder dictates; the flag's text is not
    // interpreted here.
    @XmlElement(name = "IsComplete", required = true)
    protected String isComplete;

    // Creates the list lazily and returns the live instance, so callers add transactions through
    // it.
    public List<Transaction> getTransaction() {
        if (transaction == null) {
            transaction = new ArrayList<Transaction>();
        }
        return this.transaction;
    }

    public String getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(String value) {
        this.isComplete = value;
    }

}
