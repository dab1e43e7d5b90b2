/*
 * Binds a single statement entry for JAXB: who moved money where, when it happened and posted, how
 * much, and any surcharge, fees, description, reference and resulting balance. All scalar data,
 * including dates and account IDs, is kept as strings, so parsing and formatting are left to
 * callers. Amount-like children reuse Amount, AmountTypeWithCurrency, Fee and AmountWithBalance,
 * and TransactionList collects these entries.
 */
package belvidor.realtime.sdk.xml.statementdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the amount types, propOrder here lists every field, so the schema is a fixed sequence and
 * marshalling writes the elements in exactly this order. A new field must be added to this list
 * too, or JAXB fails when building the context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Transaction", propOrder = {
    "transactionType",
    "fromAccountType",
    "fromAccountID",
    "toAccountType",
    "toAccountID",
    "transactionDate",
    "postDate",
    "transactionAmount",
    "postAmount",
    "surcharge",
    "fee",
    "description",
    "referenceNumber",
    "balance"
})
public class Transaction {

    @XmlElement(name = "TransactionType")
    protected String transactionType;
    @XmlElement(name = "FromAccountType")
    protected String fromAccountType;
    @XmlElement(name = "FromAccountID")
    protected String fromAccountID;
    @XmlElement(name = "ToAccountType")
    protected String toAccountType;
    @XmlElement(name = "ToAccountID")
    protected String toAccountID;
    // Dates are plain strings with no format enforced here. TransactionDate and PostDate are
    // separate elements, and either may be absent.
    @XmlElement(name = "TransactionDate")
    protected String transactionDate;
    @XmlElement(name = "PostDate")
    protected String postDate;
    @XmlElement(name = "TransactionAmount")
    protected AmountTypeWithCurrency transactionAmount;
    // PostAmount is the only required element of a transaction, though this is enforced only under
    // schema validation. TransactionAmount, which also carries a currency, is optional.
    @XmlElement(name = "PostAmount", required = true)
    protected Amount postAmount;
    @XmlElement(name = "Surcharge")
    protected Amount surcharge;
    // Fee repeats as sibling Fee elements with no wrapper element, and each one is appended to
    // this list during unmarshalling.
    @XmlElement(name = "Fee")
    protected List<Fee> fee;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "ReferenceNumber")
    protected String referenceNumber;
    @XmlElement(name = "Balance")
    protected AmountWithBalance balance;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String value) {
        this.transactionType = value;
    }

    public String getFromAccountType() {
        return fromAccountType;
    }

    public void setFromAccountType(String value) {
        this.fromAccountType = value;
    }

    public String getFromAccountID() {
        return fromAccountID;
    }

    public void setFromAccountID(String value) {
        this.fromAccountID = value;
    }

    public String getToAccountType() {
        return toAccountType;
    }

    public void setToAccountType(String value) {
        this.toAccountType = value;
    }

    public String getToAccountID() {
        return toAccountID;
    }

    public void setToAccountID(String value) {
        this.toAccountID = value;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String value) {
        this.transactionDate = value;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String value) {
        this.postDate = value;
    }

    public AmountTypeWithCurrency getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(AmountTypeWithCurrency value) {
        this.transactionAmount = value;
    }

    public Amount getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(Amount value) {
        this.postAmount = value;
    }

    public Amount getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(Amount value) {
        this.surcharge = value;
    }

    // Creates the list lazily and returns the live instance. There is no setter, so callers add
    // fees through this list, and an empty list marshals to no Fee elements.
    public List<Fee> getFee() {
        if (fee == null) {
            fee = new ArrayList<Fee>();
        }
        return this.fee;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String value) {
        this.referenceNumber = value;
    }

    public AmountWithBalance getBalance() {
        return balance;
    }

    public void setBalance(AmountWithBalance value) {
        this.balance = value;
    }

}
