/*
 * Looks up a value in the transaction's structured data for profile matching, following a path of
 * nested tags given in the FieldID. getStructuredData takes the data from the transaction proxy
 * when one is present, otherwise from the ISO 8583 Post message. extractTagsFromFieldID splits the
 * ID into tag names, and retrieveTagValue walks them, parsing each intermediate value as
 * structured data again. Absent data or tags yield null, meaning there is no value to match.
 */
package belvidor.realtime.apps.tranmgr.tranprofile.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.apps.tranmgr.AuthorizingTranProxy;
import belvidor.realtime.apps.tranmgr.tranprofile.AFieldMatcherPlugin;
import belvidor.realtime.apps.tranmgr.tranprofile.FieldValue;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchContext;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchParamsInvalid;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchingFailure;
import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

public class SdTagFieldMatcher extends AFieldMatcherPlugin {

	/**
	 * Captures each double-quoted tag name that is followed by a dot or by the end of the ID; e.g.
	 * the ID "A"."B" yields the tags A and B.
	 */
	private static final Pattern NESTED_TLV_TAG_NAME_PATTERN = Pattern.compile("\"(.+?)\"(\\.|$)");

	private static final String ERROR_PREFIX_PLUGIN = "SdTagFieldMatcher Parameter Error: ";

	/**
	 * @see AFieldMatcherPlugin#retrieveFieldValue (TranMatchContext,
	 *      FieldMatchParams)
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

		StructuredData structuredData = getStructuredData(transactionData);

		String fieldID = parameters.getFieldID();

		String sdClearValue = retrieveTagValue(structuredData, fieldID);

		if (sdClearValue == null) {
			return null;
		}
		String sdDesensitizedValue = null;
		// When desensitizing, the second value is an empty string resized with '*' to the clear
		// value's length, so a 6-character value is shown only as asterisks.
		if (SystemProperties.shouldDesensitizeEventData()) {
			sdDesensitizedValue = Pack.resize("", sdClearValue.length(), '*', true);
		} else { // Desensitization is switched off
			sdDesensitizedValue = sdClearValue;
		}
		return new FieldValue(sdClearValue, sdDesensitizedValue);

	}

	private StructuredData getStructuredData(TransactionData tranData) {
		AuthorizingTranProxy authTranProxy = null;
		Iso8583Post message = null;
		authTranProxy = tranData.getTransactionProxy();
		// The proxy takes precedence; the message is only needed, and only required, when there is
		// no proxy.
		if (authTranProxy == null) {
			message = tranData.getIso8583PostMessage();
			if (message == null) {
				throw new IllegalArgumentException("Argument 'transactionData' "
						+ "must contain a non-null reference to either an "
						+ "AuthorizingTranProxy instance or an Iso8583Post " + "message.");
			}
		}
		// Read failures from either source become null, which retrieveTagValue passes through, so
		// retrieveFieldValue returns null instead of throwing.
		try {
			if (authTranProxy != null) {

				return authTranProxy.getStructuredDataReqInstance();
			}
			return message.getStructuredData();
		} catch (XBelvidor ex) {

			return null;
		} catch (XHashtableMessageDataInconsistent ex2) {

			return null;
		}

	}

	private String retrieveTagValue(StructuredData structuredData, String fieldID) {
		if (structuredData == null) {

			return null;
		}
		List<String> tags = extractTagsFromFieldID(fieldID);

		// Every tag but the last names a container whose value is parsed into a fresh
		// StructuredData, and the walk continues inside it; a missing container returns null.
		for (int i = 0; i < tags.size() - 1; i++) {
			String tagValue = structuredData.get(tags.get(i));
			if (tagValue == null) {

				return null;
			}
			// sub-field found, use it to continue...
			structuredData = new StructuredData();
			structuredData.fromMsgString(tagValue);
		}

		// The last tag is read at the innermost level; with a single tag this is a direct lookup
		// on the top level.
		String targetTagName = tags.get(tags.size() - 1);

		return structuredData.get(targetTagName);

	}

	private List<String> extractTagsFromFieldID(String fieldID) {
		Matcher m = NESTED_TLV_TAG_NAME_PATTERN.matcher(fieldID);
		List<String> tags = new ArrayList<String>();
		while (m.find()) {
			tags.add(m.group(1));
		}
		// An ID without quoted names, e.g. plain Tag, is used whole as one tag, so the list is
		// never empty and tags.size() - 1 stays valid.
		if (tags.isEmpty()) {
			// Assume terminal node
			tags.add(fieldID);
		}
		return tags;
	}

	/**
	 * @see AFieldMatcherPlugin#validateParams(FieldMatchParams)
	 */
	@Override
	public void validateParams(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
		// No field number check here; any FieldID is taken as a tag path.
		validateFieldIdParameter(parameters, ERROR_PREFIX_PLUGIN);
		validateSubfieldParameters(parameters, ERROR_PREFIX_PLUGIN);
		validateTargetParameters(parameters, ERROR_PREFIX_PLUGIN);

	}
}
