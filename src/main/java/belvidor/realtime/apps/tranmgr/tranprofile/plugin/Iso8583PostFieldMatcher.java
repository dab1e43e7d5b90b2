/*
 * Reads one field of the transaction's ISO 8583 Post message for profile matching, and checks a
 * configured field ID before it is used. retrieveFieldValue maps field ID "0" to the message type
 * and any other ID to the message field of that number, returning a clear value plus a second
 * value from getDataAsString, or null when the field is absent. validateParams runs the inherited
 * checks and two local ones in a fixed order. looksLikePrivateField and retrieveIsoPrivFieldPartNr
 * split private IDs of the form 127.n for the field number check.
 */
package belvidor.realtime.apps.tranmgr.tranprofile.plugin;

import java.util.List;

import belvidor.realtime.apps.tranmgr.tranprofile.AFieldMatcherPlugin;
import belvidor.realtime.apps.tranmgr.tranprofile.FieldValue;
import belvidor.realtime.apps.tranmgr.tranprofile.TranMatchContext;
import belvidor.realtime.apps.tranmgr.tranprofile.TransactionData;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchParamsInvalid;
import belvidor.realtime.apps.tranmgr.tranprofile.XFieldMatchingFailure;
import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XBelvidor;

public class Iso8583PostFieldMatcher extends AFieldMatcherPlugin {

        /**
         * Prefix for most validation messages, so the plugin that rejected the configuration can
         * be told apart; it is also handed to the inherited validate helpers.
         */
        private static String ERROR_PREFIX_PLUGIN = "Iso8583PostFieldMatcher Parameter Error: ";

        /**
         * @see AFieldMatcherPlugin#retrieveFieldValue(TranMatchContext,
         *      FieldMatchParams)
         */
        @Override
        protected FieldValue retrieveFieldValue(TranMatchContext matchContext, FieldMatchParams parameters)
                        throws XFieldMatchingFailure {
                // A message is required here, with no fallback to a transaction proxy, so a
                // missing message is a caller error rather than a no-match.
                TransactionData transactionData = matchContext.getTransactionData();
                Iso8583Post message = transactionData.getIso8583PostMessage();
                if (message == null) {
                        throw new IllegalArgumentException("Argument 'transactionData' must contain a non-null "
                                        + "reference to an Iso8583Post message.");
                }
                String fieldNumber = parameters.getFieldID();

                // ID "0" names no bitmap field; the message type is returned as both values, e.g.
                // "0200" and "0200".
                if (fieldNumber.equals("0")) {
                        String msgType = message.getMessageType();
                        return new FieldValue(msgType, msgType);
                }
                String clearValue = null;
                try {
                        clearValue = message.getField(fieldNumber);
                } catch (XBelvidor ex) {
                        // The SDK failure is wrapped so that callers only handle the matcher's
                        // checked exception.
                        throw new XFieldMatchingFailure(ex);
                }
                // A null clear value means the field is not present in the message, and null is
                // returned rather than an empty FieldValue.
                if (clearValue == null) {
                        return null;
                }

                // The clear value comes from getField and the second value from getDataAsString
                // for the same field number.
                return new FieldValue(clearValue, message.getDataAsString(fieldNumber));

        }

        @Override
        public void validateParams(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
                // Order matters: validateIsoFieldNumber throws for a null FieldID, so
                // validateIsoMessageType, which calls equals on it, only runs with a non-null ID.
                validateFieldIdParameter(parameters, ERROR_PREFIX_PLUGIN);
                validateIsoFieldNumber(parameters);
                validateSubfieldParameters(parameters, ERROR_PREFIX_PLUGIN);
                validateTargetParameters(parameters, ERROR_PREFIX_PLUGIN);
                validateIsoMessageType(parameters);
        }

        /**
         * Accepts "0", 2 to 126, and private IDs 127.n with n of at least 2; anything else raises
         * XFieldMatchParamsInvalid.
         */
        void validateIsoFieldNumber(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
                String fieldNumber = parameters.getFieldID();
                if (fieldNumber == null) {
                        throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN
                                        + "There is no " + "configured ISO field number. ('FieldID' is null.)");
                }
                // A number from 127 up to but excluding 128 counts as private; e.g. "127.3" goes
                // here, while "126" goes to the standard branch.
                boolean looksPrivate = looksLikePrivateField(fieldNumber);
                if (looksPrivate) {
                        int privFieldNr = retrieveIsoPrivFieldPartNr(fieldNumber);
                        // "127.1" yields 1 and is rejected, "127.2" passes; "127" without a dot is
                        // already rejected inside retrieveIsoPrivFieldPartNr.
                        if (privFieldNr < 2) {
                                throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN + "The "
                                                + "private field part of the configured ISO field number "
                                                + "('FieldID' " + fieldNumber + ") is invalid.");
                        }
                } else {
                        int stdFieldNr;
                        try {
                                stdFieldNr = Integer.parseInt(fieldNumber);
                        } catch (NumberFormatException ex) {
                                throw new XFieldMatchParamsInvalid("The configured ISO field number "
                                                + "('FieldID' " + fieldNumber + ") is not an integer.", ex);
                        }
                        // 0 is allowed because it stands for the message type, and field 1 is
                        // excluded; e.g. "64" passes, "1" and "130" fail.
                        if (stdFieldNr < 0 || stdFieldNr == 1 || stdFieldNr > 126) {
                                throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN + "The "
                                                + "configured ISO field number ('FieldID' " + fieldNumber
                                                + ") is invalid.");
                        }
                }
        }

        void validateIsoMessageType(FieldMatchParams parameters) throws XFieldMatchParamsInvalid {
                String fieldNumber = parameters.getFieldID();
                // Only the message type pseudo-field gets these extra checks; target values of
                // other IDs are left to the inherited validation.
                if (fieldNumber.equals("0")) {
                        List<String> targetValues = parameters.getTargetValue();
                        List<FieldMatchParams.TargetRange> targetRanges = parameters.getTargetRange();
                        if (targetValues != null) {
                                for (String targetValue : targetValues) {
                                        // Only the length is checked, so "0200" passes and "200"
                                        // fails.
                                        if (targetValue.length() != 4) {
                                                throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN + "'TargetValue' "
                                                                + "has been configured as '" + targetValue + "'. This "
                                                                + "is not valid for the field '" + fieldNumber + "'. "
                                                                + "The 'TargetValue' should comprise a valid "
                                                                + "ISO8583Post message type (e.g. 0200).");
                                        }
                                }
                        }
                        if (targetRanges != null) {
                                for (FieldMatchParams.TargetRange targetRange : targetRanges) {
                                        String start = targetRange.getStart();
                                        String end = targetRange.getEnd();
                                        // Both ends of every range must be four characters long,
                                        // e.g. start "0200" and end "0220".
                                        if (!(start.length() == 4 && end.length() == 4)) {
                                                throw new XFieldMatchParamsInvalid(ERROR_PREFIX_PLUGIN + "'TargetRange' "
                                                                + "has been configured as '" + start + "," + end
                                                                + "'. This is not valid for the field '"
                                                                + fieldNumber + "'. The " + "'TargetRange' should "
                                                                + "comprise valid ISO8583Post message types (e.g. 0200)."
                                                );
                                        }
                                }
                        }
                }

        }

        /**
         * Parses with Float so that IDs with a fractional part such as "127.5" are recognized;
         * non-numeric text returns false and is then rejected by the integer parse of the standard
         * branch.
         */
        boolean looksLikePrivateField(String fieldNumber) {
                float floatFieldNr = 0f;
                try {
                        floatFieldNr = new Float(fieldNumber).floatValue();
                } catch (NumberFormatException ex) {
                        return false;
                }
                if (floatFieldNr >= 127 && floatFieldNr < 128) {
                        return true;
                }
                return false;
        }

        int retrieveIsoPrivFieldPartNr(String fieldNumber) throws XFieldMatchParamsInvalid {
                // Returns the integer after the first dot, e.g. "127.25" gives 25; a missing dot,
                // or a trailing one as in "127.", throws.
                int dotIndex = fieldNumber.indexOf('.');
                if (dotIndex == -1 || (dotIndex + 1) == fieldNumber.length()) {
                        throw new XFieldMatchParamsInvalid("The configured ISO field number "
                                        + "('FieldID' " + fieldNumber + ") does not have a private field part.");
                }
                String privFieldNr = fieldNumber.substring(dotIndex + 1);
                try {
                        return Integer.parseInt(privFieldNr);
                } catch (NumberFormatException ex) {
                        throw new XFieldMatchParamsInvalid("The private field part of the "
                                        + "configured ISO field number ('FieldID' " + fieldNumber
                                        + ") is not an integer.", ex);
                }
        }

}
