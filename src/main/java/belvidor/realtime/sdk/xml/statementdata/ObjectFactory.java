/*
 * A JAXB registry that lets a JAXBContext built on this package discover each bound class and
 * create instances of it.
 */
package belvidor.realtime.sdk.xml.statementdata;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * The factory holds no state, so one instance can serve any number of calls.
     */
    public ObjectFactory() {
    }

    /**
     * Each method returns a new object with all fields unset. StatementData is the class annotated
     * as the document root, so unmarshalling a statement starts here.
     */
    public StatementData createStatementData() {
        return new StatementData();
    }

    public Request createRequest() {
        return new Request();
    }

    public Response createResponse() {
        return new Response();
    }

    public RequestRange createRequestRange() {
        return new RequestRange();
    }

    public Amount createAmount() {
        return new Amount();
    }

    public AmountTypeWithCurrency createAmountTypeWithCurrency() {
        return new AmountTypeWithCurrency();
    }

    public Transaction createTransaction() {
        return new Transaction();
    }

    public TransactionList createTransactionList() {
        return new TransactionList();
    }

    public ListBalance createListBalance() {
        return new ListBalance();
    }

    public AmountWithBalance createAmountWithBalance() {
        return new AmountWithBalance();
    }

    public Fee createFee() {
        return new Fee();
    }

    public ResponseRange createResponseRange() {
        return new ResponseRange();
    }

}
