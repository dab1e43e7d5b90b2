/*
 * Holds the nineteen totals of a batch, ten counts and nine amounts, as doubles, using
 * Double.MIN_VALUE as the marker for a value that was not supplied. Instances come from the
 * nullable Double constructor (null becomes the marker), from the primitive constructor (values
 * stored as given), or from extractBatchTotals, which reads them from a class 5 message.
 * balancesWith compares two sets: the net settlement amount must match exactly, and every other
 * pair must match unless either side holds the marker. Getters return raw values, marker included,
 * which Batch converts to -1 before writing them out.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.util.XSoftwareFailure;

class BatchTotals {
	// ------------------------------------------------------------------------------------------
	// PUBLIC STATIC FIELDS
	// ------------------------------------------------------------------------------------------
	public static final BatchTotals NULL_BATCH_TOTALS = new BatchTotals ();

	// ------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------------------------
	private BatchTotals () {
	}

	/**
	 * A null argument is stored as the Double.MIN_VALUE marker, so it is skipped in count and
	 * amount balance checks.
	 */
	BatchTotals (Double nr_cr, Double nr_cr_rev, Double nr_dt, Double nr_dt_rev, Double nr_xfer, Double nr_xfer_rev, Double nr_payment,
			Double nr_payment_rev, Double nr_inq, Double nr_auth, Double amount_cr_proc_fee, Double amount_cr_tran_fee,
			Double amount_dt_proc_fee, Double amount_dt_tran_fee, Double amount_cr, Double amount_cr_rev, Double amount_dt,
			Double amount_dt_rev, Double amount_net_settlement) {
		this.nr_cr = getValue (nr_cr);
		this.nr_cr_rev = getValue (nr_cr_rev);
		this.nr_dt = getValue (nr_dt);
		this.nr_dt_rev = getValue (nr_dt_rev);
		this.nr_xfer = getValue (nr_xfer);
		this.nr_xfer_rev = getValue (nr_xfer_rev);
		this.nr_payment = getValue (nr_payment);
		this.nr_payment_rev = getValue (nr_payment_rev);
		this.nr_inq = getValue (nr_inq);
		this.nr_auth = getValue (nr_auth);
		this.amount_cr_proc_fee = getValue (amount_cr_proc_fee);
		this.amount_cr_tran_fee = getValue (amount_cr_tran_fee);
		this.amount_dt_proc_fee = getValue (amount_dt_proc_fee);
		this.amount_dt_tran_fee = getValue (amount_dt_tran_fee);
		this.amount_cr = getValue (amount_cr);
		this.amount_cr_rev = getValue (amount_cr_rev);
		this.amount_dt = getValue (amount_dt);
		this.amount_dt_rev = getValue (amount_dt_rev);
		this.amount_net_settlement = getValue (amount_net_settlement);
	}

	BatchTotals (double nr_cr, double nr_cr_rev, double nr_dt, double nr_dt_rev, double nr_xfer, double nr_xfer_rev, double nr_payment,
			double nr_payment_rev, double nr_inq, double nr_auth, double amount_cr_proc_fee, double amount_cr_tran_fee,
			double amount_dt_proc_fee, double amount_dt_tran_fee, double amount_cr, double amount_cr_rev, double amount_dt,
			double amount_dt_rev, double amount_net_settlement) {
		// Values are stored as given, so a caller wanting an unset field must pass
		// Double.MIN_VALUE itself; Batch.get uses this constructor with column values.
		this.nr_cr = nr_cr;
		this.nr_cr_rev = nr_cr_rev;
		this.nr_dt = nr_dt;
		this.nr_dt_rev = nr_dt_rev;
		this.nr_xfer = nr_xfer;
		this.nr_xfer_rev = nr_xfer_rev;
		this.nr_payment = nr_payment;
		this.nr_payment_rev = nr_payment_rev;
		this.nr_inq = nr_inq;
		this.nr_auth = nr_auth;
		this.amount_cr_proc_fee = amount_cr_proc_fee;
		this.amount_cr_tran_fee = amount_cr_tran_fee;
		this.amount_dt_proc_fee = amount_dt_proc_fee;
		this.amount_dt_tran_fee = amount_dt_tran_fee;
		this.amount_cr = amount_cr;
		this.amount_cr_rev = amount_cr_rev;
		this.amount_dt = amount_dt;
		this.amount_dt_rev = amount_dt_rev;
		this.amount_net_settlement = amount_net_settlement;
	}

	// ------------------------------------------------------------------------------------------
	// STATIC METHODS
	// ------------------------------------------------------------------------------------------
	static BatchTotals extractBatchTotals (TranmgrMsg recon_msg) throws Exception {
		// Only message class 5 is accepted. Anything else raises XSoftwareFailure carrying the
		// message type, before any field is read.
		if (recon_msg.getMsgClass () != 5)
			throw new XSoftwareFailure ("BatchTotals.extractBatchTotals called with non-reconciliation message ["
					+ recon_msg.getMsgType () + "]");

		// Message fields map to constructor order as follows. Fields 74 to 79 go to the first six
		// counts, 118 and 119 to the payment counts, and 80 and 81 to inquiries and
		// authorisations. Fields 82 to 85 go to the four fees and 86 to 89 to the credit and debit
		// amounts. Field 97, the one read with getSignedFieldAsDouble, goes to the net amount.
		BatchTotals totals = new BatchTotals (recon_msg.getFieldAsDouble (74), recon_msg.getFieldAsDouble (75), recon_msg
				.getFieldAsDouble (76), recon_msg.getFieldAsDouble (77), recon_msg.getFieldAsDouble (78), recon_msg.getFieldAsDouble (79),
				recon_msg.getFieldAsDouble (118), recon_msg.getFieldAsDouble (119), recon_msg.getFieldAsDouble (80), recon_msg
						.getFieldAsDouble (81), recon_msg.getFieldAsDouble (82), recon_msg.getFieldAsDouble (83), recon_msg
						.getFieldAsDouble (84), recon_msg.getFieldAsDouble (85), recon_msg.getFieldAsDouble (86), recon_msg
						.getFieldAsDouble (87), recon_msg.getFieldAsDouble (88), recon_msg.getFieldAsDouble (89), recon_msg
						.getSignedFieldAsDouble (97));

		return totals;
	}

	// ------------------------------------------------------------------------------------------
	// METHODS
	// ------------------------------------------------------------------------------------------
	public double getAmountOfCredits () {
		// Like every getter here, returns the stored value unchanged, which may be the
		// Double.MIN_VALUE marker when the value was never supplied.
		return amount_cr;
	}

	public double getAmountOfCreditProcessingFees () {
		return amount_cr_proc_fee;
	}

	public double getAmountOfCreditTransactionFees () {
		return amount_cr_tran_fee;
	}

	public double getAmountOfCreditsDueToReversals () {
		return amount_cr_rev;
	}

	public double getAmountOfDebits () {
		return amount_dt;
	}

	public double getAmountOfDebitProcessingFees () {
		return amount_dt_proc_fee;
	}

	public double getAmountOfDebitTransactionFees () {
		return amount_dt_tran_fee;
	}

	public double getAmountOfDebitsDueToReversals () {
		return amount_dt_rev;
	}

	public double getNetReconciliationAmount () {
		return amount_net_settlement;
	}

	public double getNrAuthorizations () {
		return nr_auth;
	}

	public double getNrCredits () {
		return nr_cr;
	}

	public double getNrCreditsDueToReversals () {
		return nr_cr_rev;
	}

	public double getNrDebits () {
		return nr_dt;
	}

	public double getNrDebitsDueToReversals () {
		return nr_dt_rev;
	}

	public double getNrInquiries () {
		return nr_inq;
	}

	public double getNrPayments () {
		return nr_payment;
	}

	public double getNrPaymentsDueToReversals () {
		return nr_payment_rev;
	}

	public double getNrTransfers () {
		return nr_xfer;
	}

	public double getNrTransfersReversals () {
		return nr_xfer_rev;
	}

	public boolean balancesWith (BatchTotals totals) {
		// The net amount is compared directly, without the marker skip, so it fails when only one
		// side is unset; two unset sides are equal and pass. Example: net 500.0 against 500.0 goes
		// on to the other checks, while 500.0 against the marker returns false.
		if (this.amount_net_settlement != totals.amount_net_settlement)
			return false;

		// Evaluation stops at the first failing pair. Example: local nr_cr 10 against remote 10
		// passes, and 10 against 9 returns false. 10 against the marker passes, because that count
		// is skipped.
		return isCountInBalance (this.nr_cr, totals.nr_cr) && isCountInBalance (this.nr_cr_rev, totals.nr_cr_rev)
				&& isCountInBalance (this.nr_dt, totals.nr_dt) && isCountInBalance (this.nr_dt_rev, totals.nr_dt_rev)
				&& isCountInBalance (this.nr_xfer, totals.nr_xfer) && isCountInBalance (this.nr_xfer_rev, totals.nr_xfer_rev)
				&& isCountInBalance (this.nr_payment, totals.nr_payment) && isCountInBalance (this.nr_payment_rev, totals.nr_payment_rev)
				&& isCountInBalance (this.nr_inq, totals.nr_inq) && isCountInBalance (this.nr_auth, totals.nr_auth)
				&& isAmountInBalance (this.amount_cr_proc_fee, totals.amount_cr_proc_fee)
				&& isAmountInBalance (this.amount_cr_tran_fee, totals.amount_cr_tran_fee)
				&& isAmountInBalance (this.amount_dt_proc_fee, totals.amount_dt_proc_fee)
				&& isAmountInBalance (this.amount_dt_tran_fee, totals.amount_dt_tran_fee)
				&& isAmountInBalance (this.amount_cr, totals.amount_cr) && isAmountInBalance (this.amount_cr_rev, totals.amount_cr_rev)
				&& isAmountInBalance (this.amount_dt, totals.amount_dt) && isAmountInBalance (this.amount_dt_rev, totals.amount_dt_rev);
	}

	// ------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	// ------------------------------------------------------------------------------------------
	private double getValue (Double d) {
		// A null becomes the Double.MIN_VALUE marker.
		if (d == null)
			return Double.MIN_VALUE;
		else
			return d.doubleValue ();
	}

	private boolean isAmountInBalance (double v1, double v2) {
		// Uses exact double equality after the marker check. For example, 120.50 against 120.50
		// balances, and any value against Double.MIN_VALUE balances too.
		if ((v1 == Double.MIN_VALUE) || (v2 == Double.MIN_VALUE))
			return true;
		return (v1 == v2);
	}

	private boolean isCountInBalance (double v1, double v2) {
		// Applies the same rule as isAmountInBalance, to the count fields.
		if ((v1 == Double.MIN_VALUE) || (v2 == Double.MIN_VALUE))
			return true;
		return (v1 == v2);
	}

	// ------------------------------------------------------------------------------------------
	// INSTANCE DATA
	// ------------------------------------------------------------------------------------------
	private double nr_cr = Double.MIN_VALUE;
	private double nr_cr_rev = Double.MIN_VALUE;
	private double nr_dt = Double.MIN_VALUE;
	private double nr_dt_rev = Double.MIN_VALUE;
	private double nr_xfer = Double.MIN_VALUE;
	private double nr_xfer_rev = Double.MIN_VALUE;
	private double nr_payment = Double.MIN_VALUE;
	private double nr_payment_rev = Double.MIN_VALUE;
	private double nr_inq = Double.MIN_VALUE;
	private double nr_auth = Double.MIN_VALUE;
	private double amount_cr_proc_fee = Double.MIN_VALUE;
	private double amount_cr_tran_fee = Double.MIN_VALUE;
	private double amount_dt_proc_fee = Double.MIN_VALUE;
	private double amount_dt_tran_fee = Double.MIN_VALUE;
	private double amount_cr = Double.MIN_VALUE;
	private double amount_cr_rev = Double.MIN_VALUE;
	private double amount_dt = Double.MIN_VALUE;
	private double amount_dt_rev = Double.MIN_VALUE;
	private double amount_net_settlement = Double.MIN_VALUE;
}
