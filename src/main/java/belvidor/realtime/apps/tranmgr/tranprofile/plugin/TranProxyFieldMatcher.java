/*
 * Supplies values read from the authorizing transaction proxy for profile matching, selected by a
 * configured field name. ETranField maps each accepted FieldID, compared case-insensitively, to a
 * constant, and retrieveFieldValue switches on it to read and format the matching proxy value.
 * validateParams rejects names that ETranField does not know, and retrieveFieldValue depends on
 * that. The desensitized value equals the clear value except for the two account IDs, and a null
 * clear value is returned as null.
 */
package belvidor.realtime.apps.tranmgr.tranprofile.plugin;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.apps.tranmgr.SinkNode;
import belvidor.realtime.apps.tranmgr.tranprofile.AFieldMatcherPlugin;
import belvidor.realtime.apps.tranmgr.tranprofile.FieldValue;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchContext;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchParamsInvalid;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchingFailure;
import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.eventrecorder.contexts.AccountIdContext;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.extract.ExternalProcessingTranState;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;

public class TranProxyFieldMatcher extends AFieldMatcherPlugin {

	/**
	 * Pattern used to parse the strings returned by DateTime.getYYYYMMDD when settlement dates are
	 * compared.
	 */
	private static String SETTLEMENT_DATE_FORMAT = "yyyyMMdd";

	/**
	 * Each constant carries the FieldID text used in configuration; e.g. "msgtype" and "MsgType"
	 * both select MSG_TYPE.
	 */
	public enum ETranField {
		CUSTOMER_ID("CustomerId"), 
		ACCOUNT_ID_1("AccountId1"),
		ACCOUNT_ID_2("AccountId2"), 
		ORIGINAL_SETTLE_DATE_DIFFERS("OriginalSettleDateDiffers"), 
		ORIGINAL_MSG_TYPE("OriginalMsgType"), 
		MSG_TYPE("MsgType"), 
		MSG_CLASS("MsgClass"), 
		TRAN_TYPE("TranType"), 
		EXTENDED_TRAN_TYPE("ExtendedTranType"), 
		RESPONSE_CODE("RspCodeReqRsp"), 
		ABORT_RESPONSE_CODE("AbortRspCode"), 
		EXTERNAL_PROCESSING("ExternalProcessingType"), 
		IS_RESUBMIT("IsResubmit"),
		IS_CUSTOMER_DCC_TRAN("isLinkedToDCCExternalProcessingTran"),
		ROUTING_AID("RoutingAID"),
		TERMINAL_TYPE("TerminalType");

		private String value = null;

		ETranField(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * Linear, case-insensitive scan over all constants; an unknown or null value gives null,
		 * which validateTransactionFieldId treats as invalid.
		 */
		public static ETranField get(
				String value) {
			for (ETranField enumValue : values()) {
				if (enumValue.getValue().equalsIgnoreCase(value)) {
					return enumValue;
				}
			}
			return null;
		}
	}

	private static String ERROR_PREFIX_PLUGIN = "TranProxyFieldMatcher Parameter Error: ";

	/**
	 * @see AFieldMatcherPlugin#retrieveFieldValue (tranprofile.TranMatchContext,
	 *      xml.FieldMatchParams)
	 */
	@Override
	protected FieldValue retrieveFieldValue(TranMatchContext matchContext, FieldMatchParams parameters)
			throws XFieldMatchingFailure {
		Parameters.requireNonNull(matchContext, "matchContext");
		Parameters.requireNonNull(parameters, "parameters");

		TransactionData transactionData = matchContext.getTransactionData();
		if (transactionData == null) {
			throw new IllegalArgumentException("Argument 'matchContext' "
					+ "must contain a non-null " + "reference to a TransactionData instance.");
		}
		AuthorizingTranProxy authTranProxy = transactionData.getTransactionProxy();
		if (authTranProxy == null) {
			throw new IllegalArgumentException("Argument 'transactionData' "
					+ "must contain a non-null " + "reference to an AuthorizingTranProxy instance.");
		}

		String fieldId = parameters.getFieldID();
		String clearValue = null;
		String desensitizedValue = null;
		// A null from ETranField.get makes this switch throw NullPointerException, so the FieldID
		// must have passed validateParams first.
		switch (ETranField.get(fieldId)) {
		case CUSTOMER_ID:
			clearValue = authTranProxy.getCustomerId();
			break;
		case ACCOUNT_ID_1:
			clearValue = authTranProxy.getAccountId1();
			if (clearValue != null) {
				// Account IDs are the only fields with a separate desensitized form, built from
				// AccountIdContext with toParameterString(true).
				AccountIdContext accIdContext = new AccountIdContext(clearValue);
				desensitizedValue = accIdContext.toParameterString(true);
			}
			break;
		case ACCOUNT_ID_2:
			clearValue = authTranProxy.getAccountId2();
			if (clearValue != null) {
				AccountIdContext accIdContext = new AccountIdContext(clearValue);
				desensitizedValue = accIdContext.toParameterString(true);
			}
			break;
		case ORIGINAL_SETTLE_DATE_DIFFERS:
			Boolean settlementDatesDiffer = null;
			try {
				settlementDatesDiffer = settlementDatesDiffer(authTranProxy);
			} catch (ParseException e) {
				throw new XFieldMatchingFailure(e);
			}
			// Null means one of the dates is unknown and yields no value; otherwise the value is
			// "true" or "false".
			if (settlementDatesDiffer != null) {
				clearValue = settlementDatesDiffer.toString();
			}
			break;
		case ORIGINAL_MSG_TYPE:
			int originalTranMsgType = authTranProxy.getOriginalTranMsgType();
			// -1 marks a missing original and gives no value; otherwise the type is formatted with
			// Iso8583Post.MsgType.toString.
			if (originalTranMsgType != -1) {
				clearValue = Iso8583Post.MsgType.toString(originalTranMsgType);
			}
			break;
		case MSG_TYPE:
			int msgType = authTranProxy.getMsgType();
			// 0 is treated as no message type.
			if (msgType != 0) {
				clearValue = Iso8583Post.MsgType.toString(msgType);
			}
			break;
		case MSG_CLASS:
			int msgClass = authTranProxy.getMsgClass();
			// Non-positive classes give no value; positive ones are written in hex and resized to
			// two characters with '0', e.g. 10 becomes "a" before resizing.
			if (msgClass > 0) {
				clearValue = Pack.resize(Integer.toHexString(msgClass), 2, '0', false);
			}
			break;
		case TRAN_TYPE:
			clearValue = authTranProxy.getTranType();
			break;
		case EXTENDED_TRAN_TYPE:
			clearValue = authTranProxy.getExtendedTranType();
			break;
		case RESPONSE_CODE:
			clearValue = authTranProxy.getRspCodeReqRsp();
			break;
		case ABORT_RESPONSE_CODE:
			clearValue = authTranProxy.getAbortRspCode();
			break;
		case EXTERNAL_PROCESSING:
			clearValue = authTranProxy.getExternalProcessingType();
			break;
		case IS_RESUBMIT:
			Boolean isResubmit = authTranProxy.isResubmittedAdvice();
			// isResubmittedAdvice is boxed here, so the value is always "true" or "false".
			clearValue = isResubmit.toString();
			break;
		case IS_CUSTOMER_DCC_TRAN:
			Boolean isLinkedToDCCExternalProcessingTran = isLinkedToDCCExternalProcessingTran(authTranProxy);
			clearValue = isLinkedToDCCExternalProcessingTran.toString();
			break;
		case ROUTING_AID:
			clearValue = getRoutingAid(authTranProxy);
			break;
		case TERMINAL_TYPE:
			clearValue = authTranProxy.getTerminalType();
			break;
		default:
			break;
		}

		if (clearValue == null) {
			return null;
		}
		// Only the account ID cases set a separate desensitized value; all other fields reuse the
		// clear value.
		if (desensitizedValue == null) {
			desensitizedValue = clearValue;
		}
		return new FieldValue(clearValue, desensitizedValue);

	}

	/**
	 * @see AFieldMatcherPlugin#validateParams(FieldMatchParams)
	 */
	@Override
	public void validateParams(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
		validateFieldIdParameter(parameters, ERROR_PREFIX_PLUGIN);
		validateTransactionFieldId(parameters);
		validateSubfieldParameters(parameters, ERROR_PREFIX_PLUGIN);
		validateTargetParameters(parameters, ERROR_PREFIX_PLUGIN);

	}

	/**
	 * Runs after validateFieldIdParameter and guarantees that retrieveFieldValue can map the ID to
	 * an ETranField.
	 */
	void validateTransactionFieldId(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
		String fieldId = parameters.getFieldID();
		if (ETranField.get(fieldId) == null) {
			throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN + "'FieldID' value '" + fieldId
					+ "' is invalid.");
		}

	}

	/**
	 * @return whether the sink node settlement dates of the transaction and
	 *         its original differ, or null if either date is unknown.
	 */
	private static Boolean settlementDatesDiffer(AuthorizingTranProxy tran) throws ParseException {

		if (tran == null) {
			return null;
		}
		String sinkNodeDateSettlementCurrent = tran.getSinkNodeDateSettlement();

		String sinkNodeDateSettlementOriginal = tran.getOriginalTranSinkNodeDateSettlement();

		// Either date missing leaves the comparison undefined, so null is returned instead of
		// false.
		if (sinkNodeDateSettlementCurrent == null || sinkNodeDateSettlementOriginal == null) {
			return null;
		}
		DateTime currentTranSettlementDate = new DateTime(SETTLEMENT_DATE_FORMAT,
				DateTime.getYYYYMMDD(sinkNodeDateSettlementCurrent));

		DateTime originalTranSettlementDate = new DateTime(SETTLEMENT_DATE_FORMAT,
				DateTime.getYYYYMMDD(sinkNodeDateSettlementOriginal));

		// Both dates get the same Calendar setup, so equals compares the parsed instants; two
		// identical settlement strings give false.
		Calendar current = Calendar.getInstance();
		current.setTime(currentTranSettlementDate.toDate());
		Calendar original = Calendar.getInstance();
		original.setTime(originalTranSettlementDate.toDate());

		boolean settlementDatesEqual = current.equals(original);
		return new Boolean(!settlementDatesEqual);
	}

	/**
	 * Indicates whether the transaction is linked to a dynamic currency
	 * conversion external processing transaction.
	 * 
	 * @param tran
	 *            the transaction to check.
	 * @return boolean
	 */

	public static boolean isLinkedToDCCExternalProcessingTran(
			AuthorizingTranProxy tran) {

		if (tran == null) {
			return false;
		}
		ExternalProcessingInfo epi = tran.getExternalProcessingInfo();
		if (epi != null) {
			List<ExternalProcessingTranState> epts = epi.getExternalProcessingTransactions();
			// Returns true as soon as any linked external transaction has the dynamic currency
			// conversion processing type, compared ignoring case; missing external info gives
			// false.
			for (ExternalProcessingTranState ept : epts) {
				if (SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION.getUniqueName().equalsIgnoreCase(
						ept.getProcessingType())) {
					return true;
				}
			}
		}
		return false;
	}

	private String getRoutingAid(AuthorizingTranProxy authTranProxy) throws XFieldMatchingFailure {
		// Every exception from the steps below, checked or unchecked, is wrapped in
		// XFieldMatchingFailure.
		try {
			boolean aidRoutingRequired = authTranProxy.isAidRoutingRequired();
			// Each missing step yields null rather than an error: routing not required, no ICC
			// data, no ICC request or no application identifier.
			if (!aidRoutingRequired) {
				return null;
			}

			IccData iccData = authTranProxy.getRequestIccData();
			if (iccData == null) {
				return null;
			}

			IccRequest iccRequest = iccData.getIccRequest();
			if (iccRequest == null) {
				return null;
			}

			String aid = iccRequest.getApplicationIdentifier();
			if (aid == null) {
				return null;
			}

			return Pack.resize(aid, 32, '0', true); // Pad AID to 32 characters
		} catch (XSoftwareFailure softwareFailure) {
			throw new XFieldMatchingFailure(softwareFailure);
		} catch (Exception exception) {
			throw new XFieldMatchingFailure(exception);
		}
	}
}
