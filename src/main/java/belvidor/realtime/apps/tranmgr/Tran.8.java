package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.RoutingInfo;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToAddSubfield;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.IResource;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Transaction state is split between mem and db. The original transaction, when one exists, is
 * reached through mem.getOriginalTran(), and its fields through its own db and mem.
 */
class Tran implements IResource {
	MemoryImage mem = new MemoryImage();
	DatabaseImage db = new DatabaseImage();

	/**
	 * Convert a long value to a String, prefix it with leading zero's such that
	 * result is at least nb characters long.
	 * 
	 * @param value
	 * @param nb
	 * @return The contents of value as a string, prefixed with nb - len
	 *         zero's.
	 */
	String convertLongToString(long value, int nb) {
		// Values already nb characters or longer are returned unchanged. Example: 42 with nb 5
		// gives "00042".
		String string = String.valueOf(value);
		while (string.length() < nb) {
			string = "0" + string;
		}
		return string;
	}

	/**
	 * Convert a positive value to a negative; then leave it at that (don't go
	 * convert a negative value to a positive)
	 */
	private double debitAmount(double x) {
		// The result is never positive. 12.5 gives -12.5, -3 stays -3, and 0 stays 0, so applying
		// it twice changes nothing.
		if (x > 0) {
			return -x;
		} else {
			return x;
		}
	}

	// ===========================================================================
	private AuthProfile getAuthProfileForRevAdv() {
		AuthProfile auth_profile = null;
		Tran original_tran = mem.getOriginalTran();
		// For message types 1024 and 1025 that have an original transaction, the auth profile
		// comes from the original. Otherwise it comes from this transaction.
		if (original_tran != null && (db.msg_type == 1024 || db.msg_type == 1025)) // also
		// for
		// 1025
		{
			auth_profile = original_tran.db.getAuthProfile();
		} else {
			auth_profile = db.getAuthProfile();
		}

		return auth_profile;
	}


	// ===========================================================================
	private AdditionalAmounts setSourceNodeApprovedAmounts(AdditionalAmounts amounts) throws Exception {
		// With no currency or transaction type this returns null, not the amounts passed in.
		if (db.currency_code_tran == null || db.tran_type == null) { 
			return null;
		}

		// Debit entries are forced negative through debitAmount. Credit entries keep their sign
		// and are added only when the system property allows credits. For other transaction types
		// the amounts are returned unchanged, which may be null.
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				// The container is created only on a path that adds an entry, so a null argument
				// can come back null.
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,debitAmount(db.amount_tran_approved));
				amounts.addAdditionalAmount(amount);

				// A second entry in the source node currency is added only when that node converts
				// currency and its currency differs, so at most two entries are added per call.
				if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.source_node_currency_code, debitAmount(db.source_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran, db.amount_tran_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.source_node_currency_code, db.source_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}
	
	
	/*
	 * Adds the approved amounts of the transaction (and of the sink node, when
	 * it converts currency) to the given additional amounts.
	 */
	AdditionalAmounts setSinkNodeApprovedAmountsFromTranAmounts(AdditionalAmounts amounts) throws Exception {
		return setSinkNodeApprovedAmounts(db.amount_tran_approved, db.sink_node_amount_approved, amounts);
	}

	private AdditionalAmounts setSinkNodeApprovedAmounts(double amount_approved, double sink_node_amount_approved,
			AdditionalAmounts amounts) throws Exception {
		// Unlike setSourceNodeApprovedAmounts, there is no early return for a null currency or
		// transaction type, so callers need both set.
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,
						debitAmount(amount_approved));
				amounts.addAdditionalAmount(amount);

				if (mem.sink_node != null && mem.sink_node.shouldConvertCurrency() && db.sink_node_currency_code != null
						&& !db.currency_code_tran.equals(db.sink_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.sink_node_currency_code,
							debitAmount(sink_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran,
							amount_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.sink_node != null && mem.sink_node.shouldConvertCurrency() && db.sink_node_currency_code != null
							&& !db.currency_code_tran.equals(db.sink_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.sink_node_currency_code,
								sink_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}

	/**
	 * This builds the same entries as setSourceNodeApprovedAmounts, but without the null guard on
	 * currency and transaction type.
	 */
	private AdditionalAmounts setFinalAmounts(AdditionalAmounts amounts) throws Exception {
		if (Iso8583.TranType.isDebit(db.tran_type)) {
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(db.from_account, "53", db.currency_code_tran,
						debitAmount(db.amount_tran_approved));
				amounts.addAdditionalAmount(amount);

				if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null
						&& !db.currency_code_tran.equals(db.source_node_currency_code)) {
					amount = new AdditionalAmount(db.from_account, "53", db.source_node_currency_code,
							debitAmount(db.source_node_amount_approved));
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		} else if (SystemProperties.shouldIncludeApprovedAmountForCredits()) {
			if (Iso8583.TranType.isCredit(db.tran_type)) {
				try {
					if (amounts == null) {
						amounts = new AdditionalAmounts();
					}
					AdditionalAmount amount;

					amount = new AdditionalAmount(db.to_account, "53", db.currency_code_tran, db.amount_tran_approved);
					amounts.addAdditionalAmount(amount);

					if (mem.source_node != null && mem.source_node.shouldConvertCurrency() && db.source_node_currency_code != null && !db.currency_code_tran.equals(db.source_node_currency_code)) {
						amount = new AdditionalAmount(db.to_account, "53", db.source_node_currency_code, db.source_node_amount_approved);
						amounts.addAdditionalAmount(amount);
					}
				} catch (XFieldUnableToAddSubfield e) {
				}
			}
		}
		return amounts;
	}

	/**
	 * 
	 * @param amounts
	 * @param account_type
	 * @param currency_code_settlement
	 * @param cash_tran
	 * @param cash_settlement
	 * @param recipient_node
	 * @return the set amounts object
	 * @throws Exception
	 */
	AdditionalAmounts setCash(AdditionalAmounts amounts, String account_type, String currency_code_settlement,
			double cash_tran, double cash_settlement, Node recipient_node) throws Exception {
		if (db.currency_code_tran == null) {
			return null;
		}

		// Amounts are added only for goods and services with cash back. All other transactions
		// return the amounts unchanged.
		if (isGoodsAndServicesWithCashBack()) {
			// Default account type when none is supplied
			if (account_type == null)
				account_type = "00";

			// Change sign 
			cash_tran = 0 - cash_tran;
			cash_settlement = 0 - cash_settlement;
			
			try {
				if (amounts == null) {
					amounts = new AdditionalAmounts();
				}
				AdditionalAmount amount;

				amount = new AdditionalAmount(account_type, "40", db.currency_code_tran, cash_tran);
				amounts.addAdditionalAmount(amount);

				// The settlement currency entry needs a recipient node that converts currency,
				// plus a settlement currency that differs from the transaction currency.
				if (recipient_node != null && recipient_node.shouldConvertCurrency() && currency_code_settlement != null && !db.currency_code_tran.equals(currency_code_settlement)) {
					amount = new AdditionalAmount(account_type, "40", currency_code_settlement, cash_settlement);
					amounts.addAdditionalAmount(amount);
				}
			} catch (XFieldUnableToAddSubfield e) {
			}
		}
		return amounts;
	}

	// ===========================================================================

	private void setOriginatorAuthorizerDateSettleReq(TranmgrMsg msg) throws Exception {
		String orig_auth_date_settle = db.orig_auth_date_settle_req;
		// This falls back to the source node settlement date formatted as YYYYMMDD. If both are
		// absent, null is put into private field 20.
		if ((orig_auth_date_settle == null) && (db.source_node_date_settlement != null)) {
			orig_auth_date_settle = DateTime.getYYYYMMDD(db.source_node_date_settlement); 
		}
		msg.putPrivField(20, orig_auth_date_settle);
	}

	// ===========================================================================

	private void setOriginatorAuthorizerDateSettleRsp(TranmgrMsg msg) throws Exception {
		String orig_auth_date_settle = db.orig_auth_date_settle_rsp;
		if ((orig_auth_date_settle == null) && (db.sink_node_date_settlement != null)) {
			orig_auth_date_settle = DateTime.getYYYYMMDD(db.sink_node_date_settlement); 
		}
		msg.putPrivField(20, orig_auth_date_settle);
	}

	// ===========================================================================

	private RoutingInfo getRoutingInfo(String sink_node_sys_trace) throws Exception {
		String destination_sink_node = null;
		// A customer sink node name overrides db.sink_node as the routing destination.
		if (mem.customer_sink_node != null) {
			destination_sink_node = mem.customer_sink_node.getNodeName();
		} else{
			destination_sink_node = db.sink_node;
		}
		RoutingInfo routing_info = new RoutingInfo(db.source_node, destination_sink_node, db.source_node_sys_trace,
				sink_node_sys_trace, db.totals_group);
		return routing_info;
	}

	// ===========================================================================

	/**
	 * Returns the ReplacementAmounts for the source node.
	 * <p>
	 * For a reversal with an original transaction, the original net fees are
	 * added to the fees; when an IncAuth chain is indicated, the fee_original
	 * fields are added instead.
	 * 
	 * @return the ReplacementAmounts.
	 * @throws Exception
	 */
	final ReplacementAmounts getSourceNodeReplacementAmounts() throws Exception {
		/*
		 * Local copies of db.fee_tran_net and db.source_node_fee_net, to which
		 * further fees may be added below.
		 */
		double fee_tran = db.fee_tran_net;
		double settlement_fee = db.source_node_fee_net;
		Tran original_tran = mem.getOriginalTran();
		// For message class 4 with an original, the original's net fees are added. When an IncAuth
		// chain is indicated, this transaction's fee_original fields are added instead.
		if (original_tran != null
				&& db.msg_class == 4) {
			if (!isIncAuthChainIndicated()) // not in AuthChain
			{
				fee_tran += original_tran.db.fee_tran_net;
				settlement_fee += original_tran.db.source_node_fee_net;
			} else {
				fee_tran += db.fee_tran_original;
				settlement_fee += db.source_node_fee_original;
			}
		}
		return (new ReplacementAmounts(db.amount_tran_final, db.source_node_amount_final, fee_tran, settlement_fee));
	}

	// ===========================================================================

	/**
	 * Returns the ReplacementAmounts for the sink node.
	 * <p>
	 * <dl>
	 * <dt><b>Processing Logic:</b>
	 * <dd>
	 * <ol>
	 * <li>In addition to summing the final amounts and fees, if the transaction
	 * is a reversal from downstream, add the original fees to the amounts.
	 * <li>return the sink_node settlement amount and fee as zero's if the sink
	 * node does not convert currency.
	 * </ol>
	 * </dl>
	 * 
	 * @return the ReplacementAmounts.
	 * @throws Exception
	 */
	final ReplacementAmounts getSinkNodeReplacementAmounts() throws Exception {
		double fee_tran = db.fee_tran_net;
		double settlement_amount = db.sink_node_amount_final;
		double settlement_fee = db.sink_node_fee_net;
		// This uses isReversalFromDownstream, which also excludes TM timeout reversals.
		// getSourceNodeReplacementAmounts tests only the original transaction and message class 4.
		// Example: fee_tran_net 1.50 plus an original fee_tran_net of 2.00 gives 3.50.
		if (isReversalFromDownstream()) {
			if (!isIncAuthChainIndicated()) // not in AuthChain
			{
				// The original transaction is non-null here because isReversalFromDownstream
				// returned true only when it exists.
				Tran original_tran = mem.getOriginalTran();
				fee_tran += original_tran.db.fee_tran_net;
				settlement_fee += original_tran.db.sink_node_fee_net;
			} else {
				fee_tran += db.fee_tran_original;
				settlement_fee += db.sink_node_fee_original;
			}
		}

		/*
		 * No settlement if sink node does not convert currency
		 */
		if (mem.sink_node == null || !mem.sink_node.shouldConvertCurrency()) {
			settlement_amount = 0;
			settlement_fee = 0;
		}

		return (new ReplacementAmounts(db.amount_tran_final, settlement_amount, fee_tran, settlement_fee));
	}

	// ===========================================================================
	/*
	 * A reversal with an original transaction, unless it is a TM timeout
	 * reversal.
	 */
	private boolean isReversalFromDownstream() {

		Tran original_tran = mem.getOriginalTran();
		boolean is_rev_from_downstr = original_tran != null && db.msg_class == 4;

		// If this is a TM Timeout then ignore it
		if (is_rev_from_downstr && db.getStructuredDataReq() != null && db.getStructuredDataReqInstance().isTmTimeoutRev()) {
			is_rev_from_downstr = false;
		}
		return is_rev_from_downstr;
	}

	private void setSinkNodeSettlementAmounts(TranmgrMsg msg, double amount_settle, double tran_fee_settle,
			double proc_fee_settle) throws Exception {
		// don't add the settlement fields if no conversion required
		if (mem.customer_sink_node != null) {
			if (!mem.customer_sink_node.shouldConvertCurrency()) {
				return;
			}
		} else {
			if (!mem.sink_node.shouldConvertCurrency()) {
				return;
			}
		}

		/**
		 * Same currency - nothing to settle
		 */
		if (db.sink_node_currency_code.equals(db.currency_code_tran)) {
			return;
		}
		msg.putAmount(5, amount_settle);
		// When the conversion rate is missing, eight zeros are sent. When the conversion date is
		// missing, the local date is sent.
		msg.putField(9, (db.sink_node_conversion_rate == null) ? Convert.resize("", 8, '0', true)
				: db.sink_node_conversion_rate);
		msg.putField(16, (db.sink_node_date_conversion == null) ? db.date_local : db.sink_node_date_conversion); // default
		// to the local date
		msg.putSignedFee(29, tran_fee_settle);
		msg.putSignedFee(31, proc_fee_settle);
		msg.putField(50, (db.sink_node_currency_code == null) ? Convert.resize("", 3, '0', true)
				: db.sink_node_currency_code);
	}

	private void setSourceNodeSettlementAmounts(TranmgrMsg msg, double amount_settle, double tran_fee_settle,
			double proc_fee_settle) throws Exception {
		// A source node without a currency code gets no settlement fields at all.
		if (db.source_node_currency_code == null) {
			return;
		}

		/**
		 * Same currency - nothing to settle
		 */
		if (db.source_node_currency_code.equals(db.currency_code_tran)) {
			return;
		}

		msg.putAmount(5, amount_settle);
		msg.putField(9, db.source_node_conversion_rate);
		msg.putField(16, db.source_node_date_conversion);
		msg.putSignedFee(29, tran_fee_settle);
		msg.putSignedFee(31, proc_fee_settle);
		msg.putField(50, db.source_node_currency_code);
	}

	final String getSinkNodeEchoData() throws Exception {
		Tran original_tran = mem.getOriginalTran();
		StructuredData structured_data = db.getStructuredDataReqInstance();

		/*
		 * See comment in isReversalFromDownstream()
		 */
		if (original_tran == null || (structured_data != null && structured_data.isTmTimeoutRev())) {
			return db.sink_node_echo_data;
		} else {
			return original_tran.db.sink_node_echo_data;
		}
	}

	// ===========================================================================

	private String getAdviceResponseCode() {
		String rsp_code = null;
		// The abort response code is used only in state 100 with abort reason 0 or 5. Otherwise,
		// or when it is null, the code is "00".
		if (db.state == 100
				&& (db.abort_reason == 0 || db.abort_reason == 5)) {
			rsp_code = db.abort_rsp_code;
		}
		if (rsp_code == null) {
			rsp_code = "00";
		}
		return rsp_code;
	}

	// ===========================================================================

	private String getAdviceExtendedResponseCode() {
		String extended_response_code_abort = null;
		// This is set only for abort reason 5, so abort reason 0 yields null here.
		if (db.state == 100 && db.abort_reason == 5) {
			extended_response_code_abort = db.extended_response_code_abort;
		}
		return extended_response_code_abort;
	}

	// ===========================================================================

	final double getRevTransactionFee() throws Exception {
		// The fee is always negated. 2.00 gives -2.00 and -2.00 gives 2.00.
		double fee = db.fee_tran_original;
		return (fee * -1);
	}

	private double getRevTranProcessingFee() throws Exception {
		// Message class 4 gets the stored fee as is. Every other class gets it negated, for
		// example 0.75 gives -0.75.
		if (db.msg_class == 4) {
			return db.fee_tran_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.fee_tran_proc * -1);
	}

	private double getRevSinkNodeProcessingFee() throws Exception {
		if (db.msg_class == 4) {
			return db.sink_node_fee_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.sink_node_fee_proc * -1);
	}

	private double getRevSourceNodeProcessingFee() throws Exception {
		if (db.msg_class == 4) {
			return db.source_node_fee_proc;
		}

		/*
		 * Otherwise the fee is negated
		 */
		return (db.source_node_fee_proc * -1);
	}

	/*
	 * Returns the POS data code for the sink node; when a credit/debit
	 * conversion is required, the converted cardholder authentication method
	 * is put into it.
	 */
	private String getSinkNodePosDataCode() throws XFieldUnableToPutSubfield, XFieldUnableToConstruct {
		EConversionType conversion_type = db.getCreditDebitConversionType();

		// No conversion required -- just pass on the original Pos data code
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return db.pos_data_code;
		}

		String converted_auth_method = db.getCardHolderAuthMethodConverted();

		// A required conversion that produced no auth method leaves the POS data code untouched.
		if (converted_auth_method == null) {
			return db.pos_data_code; // no conversion was done, so pass on the
			// original
		}

		// Only the cardholder authentication method subfield is replaced. All other subfields are
		// kept.
		PosDataCode pos_data_code = new PosDataCode(db.pos_data_code);
		pos_data_code.putCardholderAuthMethod(converted_auth_method);
		return pos_data_code.toString();
	}

	// Puts the converted from and to account types, where set, into the
	// processing code.
	private ProcessingCode convertProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		// Each account type is replaced only when a converted value exists. The processing code
		// passed in is changed in place and returned.
		String converted_from_acc_type = db.getFromAccountTypeConverted();
		if (converted_from_acc_type != null) {
			processing_code.putFromAccount(converted_from_acc_type);
		}

		String converted_to_acc_type = db.getToAccountTypeConverted();
		if (converted_to_acc_type != null) {
			processing_code.putToAccount(converted_to_acc_type);
		}

		return processing_code;
	}

	private ProcessingCode getSinkNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (EConversionType.conversionIsRequired(conversion_type)) {
			return convertProcessingCode(processing_code);
		}

		return processing_code;
	}

	private ProcessingCode getSourceNodeProcessingCode(ProcessingCode processing_code) throws XFieldUnableToPutSubfield {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (EConversionType.conversionIsRequired(conversion_type)) {
			return convertProcessingCode(processing_code);
		}

		return processing_code;
	}

	private String getSinkNodePinData() {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		// PIN data and security information are withheld whenever a credit/debit conversion is
		// required.
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return mem.sink_node_pin_data;
		}

		// no PIN data when a credit/debit conversion is required
		return null;
	}

	private String getSinkNodeSecurityInfo() {
		EConversionType conversion_type = db.getCreditDebitConversionType();
		if (!EConversionType.conversionIsRequired(conversion_type)) {
			return mem.sink_node_security_info;
		}

		// no security information when a credit/debit conversion is required
		return null;
	}

	/**
	 * Three cases apply. (null, "A") gives "A". ("A", null) gives "A". ("A", "A") gives "A". ("A",
	 * "B") throws XSoftwareFailure.
	 */
	private String checkFieldEqualsIfSet(String current_value, String new_value) {
		// new value is not set - return the current one if set
		if (new_value == null) {
			return current_value;
		}

		// current value is set and it is not equal to the new value - exception
		if (current_value != null && !current_value.equals(new_value)) {
			throw new XSoftwareFailure();
		}

		// current value is not set - take the new value
		return new_value;
	}

	/**
	 * Checks that this transaction may financially complete the original
	 * transaction and throws an XTmInvalidFinancialCompletion otherwise.
	 * 
	 * @param original_tran
	 *            the original transaction.
	 * @throws Exception
	 *             if this transaction is not a valid financial completion.
	 */
	private void validateFinancialCompletion(Tran original_tran) throws Exception {
		// check that the PAN entry mode of field 22 is not 99
		if (db.pos_entry_mode != null && "99".equals(db.pos_entry_mode.substring(0, 2))) {
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The PAN entry mode (subfield of field 22) of the message is 99 (Same as original transaction).");
		}

		String this_pan = db.pan;
		String orig_pan = original_tran.db.pan;

		// A null PAN on this message passes the check. A PAN that is set must equal the original's
		// PAN, which may itself be null.
		if (this_pan != null && !this_pan.equals(orig_pan)) {
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The PANs of the message and its original transaction differ.");
		}

		// db.tran_type must be non-null because equals is called on it. The type check is skipped
		// for message classes 6 and 4.
		if (!db.tran_type.equals(original_tran.db.tran_type) //
				&& 6 != db.msg_class //
				&& 4 != db.msg_class) { // unless
			// reversal
			throw new XTmInvalidFinancialCompletion(this, original_tran,
					"The transaction types of the message and its original transaction differ.");
		}

		// The DCC checks are skipped for message class 4. For any other class, either both
		// transactions carry an accepted DCC offer or neither does.
		if ((original_tran.isAcceptedDCCOffer() || isAcceptedDCCOffer())//
				&& 4 != db.msg_class //
				) {
			// If either the original tran or the message contains an accepted
			// DCC offer, then BOTH must contain an accepted DCC offer.
			// Accepted DCC Offers must match in their Provider Routing Ids and
			// Currencies.
			//
			// Both contain accepted offers
			if (original_tran.isAcceptedDCCOffer() && isAcceptedDCCOffer()) {
				// A null currency or routing id on the original skips that match, so only values
				// the original actually holds are enforced.
				if (original_tran.db.currency_code_tran != null
						&& !original_tran.db.currency_code_tran.equals(db.currency_code_tran)) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"The currency code of a linked accepted DCC offer must match the currency code of the original transaction.");
				}

				if (original_tran.mem.dcc_provider_routing_id != null
						&& !original_tran.mem.dcc_provider_routing_id.equals(mem.dcc_provider_routing_id)) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"The DCC Provider Routing ID of a linked accepted DCC offer must match the DCC Provider Routing ID of the original transaction.");
				}
			} else {
				// Only one contains an accepted offer
				// Original does and the transaction does not
				if (original_tran.isAcceptedDCCOffer() && !isAcceptedDCCOffer()) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"A transaction that contained an accepted DCC offer must be financially completed by a transaction that also contains an accepted DCC offer.");
				}

				// Original does not and the transaction does
				if (!original_tran.isAcceptedDCCOffer() && isAcceptedDCCOffer()) {
					throw new XTmInvalidFinancialCompletion(this, original_tran,
							"A transaction that contains an accepted DCC offer cannot financially complete a transaction that did not contain an accepted DCC offer.");
				}
			}
		}
	}

	/**
	 * This method will return true if this transaction is considered to be a
	 * financial completion of the original transaction.
	 * 
	 * @return true if this transaction is considered to be a financial
	 *         completion of the original transaction.
	 */
	public boolean isTranFinancialCompletion() throws Exception {
		Tran original_tran = mem.getOriginalTran();

		/*
		 * No original transaction - not a completion.
		 */
		if (original_tran == null) {
			return false;
		}

		return isTranFinancialCompletion(original_tran);
	}

	/**
	 * This method will return true if this transaction is considered to be a
	 * non-financial / non monetary completion of the original transaction.
	 * 
	 * @return true if this transaction has an original transaction and its PAN
	 *         entry mode is 99.
	 */
	public boolean isTranNonFinancialCompletion() {
		Tran original_tran = mem.getOriginalTran();

		/*
		 * No original transaction - not a completion.
		 */
		if (original_tran == null) {
			return false;
		}

		return ( (db.pos_entry_mode != null) && ("99".equals(db.pos_entry_mode.substring(0, 2))) );
		
	}

	/**
	 * This will return true if the transaction has an original reference / is a linked transaction. 
	 * 
	 * @return true if the transaction has an original reference / is a linked transaction
	 */
	public boolean isLinkedTransaction() {
		/*
		 * The source node supplied an original key
		 */
		if (db.source_node_original_key != null) {
			return true;
		}
		
		/*
		 * The transaction reference holds original references
		 */
        TransactionReference tr = db.getTranReference();
        if (tr != null && tr.getOriginalReferenceCount() > 0) {
        	return true;

        }
		return false;
	}
	
	
    /**
     * Decides from the message classes of this and the original transaction
     * whether this transaction completes the original.
     *
     * @param original_tran the original transaction.
     * @return true if this transaction is a financial completion of the original.
     * @throws Exception
     */
    private boolean isTranFinancialCompletion(Tran original_tran) throws Exception
    {
    	// Message classes 3, 5 and 8 never complete anything. Class 6 completes only a class 6
    	// original that passes isPinOperationReversal. Class 4 completes an original of class 1 or
    	// 2. Class 2 completes a class 1 original only when the transaction types match. Every
    	// other pairing returns false.
    	if (db.msg_class == 3 || 
    			db.msg_class == 5 || 
    			db.msg_class == 8
    			) {
    		return false;
    	} else if (db.msg_class == 6 && original_tran.db.msg_class == 6) { // a PIN operation reversal
    		return isPinOperationReversal(original_tran);
    	} else if ((original_tran.db.msg_class == 1 || original_tran.db.msg_class == 2) && db.msg_class == 4) {
    		return true;
    	} else if (original_tran.db.msg_class == 1 && db.msg_class == 2) {
    		return db.tran_type.equals(original_tran.db.tran_type);
    	} else {
    		return false;
    	}
    }
    
    private boolean isPinOperationReversal(Tran original_tran) {
    	// Only two pairings are accepted. An original of type 92 pairs with 91/3001. An original
    	// of 91/3000 pairs with 91/3002. Any other original type gives false.
    	if ("92".equals(original_tran.db.tran_type)) {
    		return "91".equals(db.tran_type)
    				&& "3001".equals(db.extended_tran_type); 
			
		} else if ("91".equals(original_tran.db.tran_type) 
					&& "3000".equals(original_tran.db.extended_tran_type)) {
			return "91".equals(db.tran_type)
					&& "3002".equals(db.extended_tran_type);
		} else {
			return false;
		}
	}
}
