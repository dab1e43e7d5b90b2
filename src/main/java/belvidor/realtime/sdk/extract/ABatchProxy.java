/*
 * Declares, without any implementation, the data held for one batch: a number, begin, end and
 * reconciliation dates, a settlement code, a response code and a set of counts and amounts. Nearly
 * every total comes as a get/put pair plus a matching Remote pair, so a subclass keeps two
 * parallel sets of figures. isInBalance and completeUpload each take the same nineteen totals in
 * one fixed order. The first takes them as primitive doubles; the second takes them as boxed
 * Doubles after a response code. Only getTransactions and completeUpload declare SQLException.
 */
package belvidor.realtime.sdk.extract;

import java.sql.SQLException;
import java.util.Enumeration;

/**
 * ABatchProxy is a proxy class for the Batch class. It allows access to the
 * Batch data, but does not have actual database connectivity.
 **/
public abstract class ABatchProxy
{
	/**
	 * Setters are named put rather than set, and each put takes the same type its get returns, so
	 * a value read from one proxy can be written to another without conversion.
	 */
	public abstract int getNr();
	public abstract void putNr( int nr );

	/**
	 * The three dates use java.util.Date, so a subclass may return a java.sql.Date or Timestamp
	 * and still match these signatures.
	 */
	public abstract java.util.Date getBeginTime();
	public abstract void putBeginTime( java.util.Date begin_time );

	public abstract java.util.Date getEndTime();
	public abstract void putEndTime( java.util.Date end_time );

	public abstract java.util.Date getReconciliationDate();
	public abstract void putReconciliationDate( java.util.Date reconciliation_date );

	public abstract String getSettlementCode();
	public abstract void putSettlementCode( String settlement_code );

	/**
	 * Counts such as this one are typed double like the amounts, so the signature does not rule
	 * out fractional values; the Remote getter and setter beside it hold the second of the two
	 * parallel figures.
	 */
	public abstract double getNrAuthorizations();
	public abstract void putNrAuthorizations( double nr_authorizations );
	public abstract double getRemoteNrAuthorizations();
	public abstract void putRemoteNrAuthorizations( double nr_authorizations );

	public abstract double getNrInquiries();
	public abstract void putNrInquiries( double nr_inquiries );
	public abstract double getRemoteNrInquiries();
	public abstract void putRemoteNrInquiries( double nr_inquiries );
	
	public abstract double getNrTransfers();
	public abstract void putNrTransfers( double nr_transfers );
	public abstract double getRemoteNrTransfers();
	public abstract void putRemoteNrTransfers( double nr_transfers );

	public abstract double getNrTransfersReversals();
	public abstract void putNrTransfersReversals( double nr_transfers_reversals );
	public abstract double getRemoteNrTransfersReversals();
	public abstract void putRemoteNrTransfersReversals( double nr_transfers_reversals );

	public abstract double getNrCredits();
	public abstract void putNrCredits( double nr_credits );
	public abstract double getRemoteNrCredits();
	public abstract void putRemoteNrCredits( double nr_credits );
	
	public abstract double getAmountOfCredits();
	public abstract void putAmountOfCredits( double amount_of_credits );
	public abstract double getRemoteAmountOfCredits();
	public abstract void putRemoteAmountOfCredits( double amount_of_credits );
	
	public abstract double getNrDebits();
	public abstract void putNrDebits( double nr_debits );
	public abstract double getRemoteNrDebits();
	public abstract void putRemoteNrDebits( double nr_debits );
	
	public abstract double getAmountOfDebits();
	public abstract void putAmountOfDebits( double amount_of_debits );
	public abstract double getRemoteAmountOfDebits();
	public abstract void putRemoteAmountOfDebits( double amount_of_debits );

	/**
	 * Fees are split four ways, credit and debit crossed with processing and transaction, and each
	 * has a Remote form, giving eight fee accessor pairs in this block.
	 */
	public abstract double getAmountOfCreditProcessingFees();
	public abstract void putAmountOfCreditProcessingFees( double amount_of_processing_fees );
	public abstract double getRemoteAmountOfCreditProcessingFees();
	public abstract void putRemoteAmountOfCreditProcessingFees( double amount_of_processing_fees );

	public abstract double getAmountOfDebitProcessingFees();
	public abstract void putAmountOfDebitProcessingFees( double amount_of_processing_fees );
	public abstract double getRemoteAmountOfDebitProcessingFees();
	public abstract void putRemoteAmountOfDebitProcessingFees( double amount_of_processing_fees );

	public abstract double getAmountOfCreditTransactionFees();
	public abstract void putAmountOfCreditTransactionFees( double amount_of_transaction_fees );
	public abstract double getRemoteAmountOfCreditTransactionFees();
	public abstract void putRemoteAmountOfCreditTransactionFees( double amount_of_transaction_fees );

	public abstract double getAmountOfDebitTransactionFees();
	public abstract void putAmountOfDebitTransactionFees( double amount_of_transaction_fees );
	public abstract double getRemoteAmountOfDebitTransactionFees();
	public abstract void putRemoteAmountOfDebitTransactionFees( double amount_of_transaction_fees );

	/**
	 * The four DueToReversals totals, counts and amounts for credits and debits, are kept apart
	 * from the plain credit and debit totals above and get their own parameters in isInBalance and
	 * completeUpload.
	 */
	public abstract double getNrCreditsDueToReversals();
	public abstract void putNrCreditsDueToReversals( double nr_credits_due_to_reversals );
	public abstract double getRemoteNrCreditsDueToReversals();
	public abstract void putRemoteNrCreditsDueToReversals( double nr_credits_due_to_reversals );

	public abstract double getAmountOfCreditsDueToReversals();
	public abstract void putAmountOfCreditsDueToReversals( double amount_of_credits_due_to_reversals );
	public abstract double getRemoteAmountOfCreditsDueToReversals();
	public abstract void putRemoteAmountOfCreditsDueToReversals( double amount_of_credits_due_to_reversals );
	
	public abstract double getNrDebitsDueToReversals();
	public abstract void putNrDebitsDueToReversals( double nr_debits_due_to_reversals );
	public abstract double getRemoteNrDebitsDueToReversals();
	public abstract void putRemoteNrDebitsDueToReversals( double nr_debits_due_to_reversals );

	public abstract double getAmountOfDebitsDueToReversals();
	public abstract void putAmountOfDebitsDueToReversals( double amount_of_debits_due_to_reversals );
	public abstract double getRemoteAmountOfDebitsDueToReversals();
	public abstract void putRemoteAmountOfDebitsDueToReversals( double amount_of_debits_due_to_reversals );
	
	public abstract double getNrPayments();
	public abstract void putNrPayments( double nr_payments );
	public abstract double getRemoteNrPayments();
	public abstract void putRemoteNrPayments( double nr_payments );
	
	/**
	 * Unlike the blocks above, this total has no getRemote form; the next pair instead puts Remote
	 * after Nr in its name, so a search for getRemote accessors will not find it.
	 */
	public abstract double getNrPaymentsDueToReversals();
	public abstract void putNrPaymentsDueToReversals( double nr_payments_due_to_reversals );
	
	public abstract double getNrRemotePaymentsDueToReversals();
	public abstract void putNrRemotePaymentsDueToReversals( double nr_remote_payments_due_to_reversals );
	
	/**
	 * Neither isInBalance nor completeUpload has a net reconciliation amount among its parameters,
	 * so this figure is reached only through its own get and put pairs here.
	 */
	public abstract double getNetReconciliationAmount();
	public abstract void putNetReconciliationAmount( double net_reconciliation_amount );
	public abstract double getRemoteNetReconciliationAmount();
	public abstract void putRemoteNetReconciliationAmount( double net_reconciliation_amount );

	/**
	 * The response code is also the first argument of completeUpload.
	 */
	public abstract String getResponseCode();
	public abstract void putResponseCode( String response_code );

	/**
	 * Takes one figure per argument in the order listed, with nr_remote_payments the only
	 * remote-named one; no body is defined here, so what counts as balanced is decided by each
	 * subclass.
	 */
	public abstract boolean isInBalance
	(
		double nr_authorizations,
		double nr_inquiries,
		double nr_transfers,
		double nr_transfers_reversals,
		double nr_credits,
		double amount_of_credits,
		double nr_debits,
		double amount_of_debits,
		double amount_of_credit_processing_fees,
		double amount_of_debit_processing_fees,
		double amount_of_credit_transaction_fees,
		double amount_of_debit_transaction_fees,
		double nr_credits_due_to_reversals,
		double amount_of_credits_due_to_reversals,
		double nr_debits_due_to_reversals,
		double amount_of_debits_due_to_reversals,
		double nr_payments,
		double nr_remote_payments,
		double nr_payments_due_to_reversals 
	);

	/**
	 * Returns a raw Enumeration, so callers must cast each element themselves; the effect of the
	 * flag is left to the subclass.
	 */
	public abstract Enumeration getTransactions( boolean fast_forward_read_on_updatable_cursors )
		throws SQLException;

	/**
	 * Takes the same nineteen totals as isInBalance in the same order, but boxed as Double, so any
	 * of them may be passed as null; how a null is handled is up to the subclass.
	 */
	public abstract void completeUpload( String response_code, Double nr_authorizations, Double nr_inquiries, Double nr_transfers, Double nr_transfers_reversals, Double nr_credits, Double amount_of_credits, Double nr_debits, Double amount_of_debits, Double amount_of_credit_processing_fees, Double amount_of_debit_processing_fees, Double amount_of_credit_transaction_fees, Double amount_of_debit_transaction_fees, Double nr_credits_due_to_reversals, Double amount_of_credits_due_to_reversals, Double nr_debits_due_to_reversals, Double amount_of_debits_due_to_reversals, Double nr_payments, Double nr_remote_payments, Double nr_payments_due_to_reversals )
		throws java.sql.SQLException;
}
