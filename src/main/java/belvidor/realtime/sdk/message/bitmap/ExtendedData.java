/*
 * ExtendedData keeps extra transaction fields in its inherited HashtableMessage table, each stored
 * as a string under a RecordType key that ends in a colon. Getters read with get and setters write
 * with put, so a value can only be read back after the matching put. Most fields pass through
 * unchanged. The typed ones are converted at the boundary: booleans go through Boolean.toString
 * and back through the Boolean constructor, CVV availability enums become "1", "0" or null, fees
 * become decimal text, external processing info becomes an XML string, and sink node tags become a
 * nested message string. No state is kept outside the table itself.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.extract.ExternalProcessingInfo;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 * Every accessor in this class uses a RecordType constant as its key, so the constant names the
 * field both when it is written and when it is read.
 */
public class ExtendedData extends HashtableMessage {
    // Additional POS data code
    public String getAdditionalPosDataCode() {
        String additional_pos_data_code =
                this.get(RecordType.ADDITIONAL_POS_DATA_CODE);

        // A null from get is passed straight back to the caller, so callers of these string
        // getters must expect null when the field was never set.
        if (additional_pos_data_code == null) {
            return null;
        }

        return (additional_pos_data_code);

    }

    // Extended Response Code (Request/Response)

    public String getExtendedResponseCodeReqRsp() {
        String extended_response_code =
                this.get(RecordType.EXTENDED_RESPONSE_CODE_REQ_RSP);

        if (extended_response_code == null) {
            return null;
        }

        return (extended_response_code);
    }

    // Extended Response Code (Reversal)

    public String getExtendedResponseCodeRev() {
        String extended_response_code =
                this.get(RecordType.EXTENDED_RESPONSE_CODE_REV);

        if (extended_response_code == null) {
            return null;
        }

        return (extended_response_code);
    }

    // Extended Response Code (Abort)

    public String getExtendedResponseCodeAbort() {
        String extended_response_code =
                this.get(RecordType.EXTENDED_RESPONSE_CODE_ABORT);

        if (extended_response_code == null) {
            return null;
        }

        return (extended_response_code);
    }

    // Control node notification data

    public String getControlNodeNotifications() {
        return this.get(RecordType.CONTROL_NODE_NOTIFICATIONS);
    }

    public ATranProxy.ECVVAuthAvailability getCVVAuthAvailability() {
        // fromCVVAtAuthValue never returns null. A missing or unrecognised indicator reads as
        // UNKNOWN_OR_NOT_APPLICABLE.
        return fromCVVAtAuthValue(this.get(RecordType.CVV_AVAILABLE_DURING_AUTH));
    }

    public ATranProxy.ECVVAuthAvailability getCVV2AuthAvailability() {
        return fromCVVAtAuthValue(this.get(RecordType.CVV2_AVAILABLE_DURING_AUTH));
    }

    // Transaction Reference field

    public String getTransactionReference() {
        String transaction_reference =
                this.get(RecordType.TRANSACTION_REFERENCE);

        if (transaction_reference == null) {
            return null;
        }

        return (transaction_reference);
    }

    /*
     * Late Response Data - captures relevant data from late response messages
     */
    public String getLateResponseCode() {
        return this.get(RecordType.LATE_RESPONSE_CODE);
    }

    public String getLateEchoData() {
        return this.get(RecordType.LATE_ECHO_DATA);
    }

    public String getLateAuthIDRsp() {
        return this.get(RecordType.LATE_AUTH_ID_RSP);
    }

    // Whether a reversal is indicated for a conceptual timeout.

    public boolean getConceptualTimeoutRevIndicated() {
        // The Boolean(String) constructor yields true only for "true", ignoring case; null and any
        // other text give false. A field that was never put therefore reads as false once the
        // result is unboxed.
        return new Boolean(this.get(RecordType.CONCEPTUAL_TIMEOUT_REV_INDICATED));
    }

    // Whether a reversal has been queued for a conceptual timeout.

    public boolean getRevQueuedForConceptualTimeout() {
        // Conceptual Timeout Field
        return new Boolean(this.get(RecordType.REV_QUEUED_FOR_CONCEPTUAL_TIMEOUT));
    }

    public String getOriginatingRemoteAddress() {
        return this.get(RecordType.ORIGINATING_REMOTE_ADDRESS);
    }

    // Whether Track 2 data was absent when it was removed.
    public boolean getTrack2AbsentWhenRemoved() {
        // This uses the same parsing as the other boolean getters, so an absent entry reads as
        // false rather than unknown.
        return new Boolean(this.get(RecordType.TRACK2_ABSENT_WHEN_REMOVED));
    }

    public String getNetworkIdMax() {
        String network_id = this.get(RecordType.NETWORK_ID_MAX);
        return network_id;
    }

    public String getNetworkIdMin() {
        String network_id = this.get(RecordType.NETWORK_ID_MIN);
        return network_id;
    }

    public String getNetworkProgramIdMax() {
        String network_program_id = this.get(RecordType.NETWORK_PROGRAM_ID_MAX);
        return network_program_id;
    }

    public String getNetworkProgramIdMin() {
        String network_program_id = this.get(RecordType.NETWORK_PROGRAM_ID_MIN);
        return network_program_id;
    }

    public double getNetworkFeeMax() {
        String network_fee = this.get(RecordType.NETWORK_FEE_MAX);
        // A null or blank value returns Double.MIN_VALUE, the smallest positive double (about
        // 4.9e-324), not zero or a negative number. Callers must test for that sentinel rather
        // than for 0.0.
        if (network_fee == null || network_fee.trim().isEmpty()) {
            return Double.MIN_VALUE;
        }
        // parseDouble throws NumberFormatException on non-numeric text. It also accepts the
        // scientific form, such as "1.0E-4", that Double.toString may have written.
        double network_fee_d = Double.parseDouble(network_fee);
        return network_fee_d;
    }

    public double getNetworkFeeMin() {
        String network_fee = this.get(RecordType.NETWORK_FEE_MIN);
        // This has the same sentinel rule as getNetworkFeeMax, with Double.MIN_VALUE returned for
        // null or blank.
        if (network_fee == null || network_fee.trim().isEmpty()) {
            return Double.MIN_VALUE;
        }
        double network_fee_d = Double.parseDouble(network_fee);
        return network_fee_d;
    }

    public String getFromAccountTypeConverted() {
        String account_type = this.get(RecordType.FROM_ACCOUNT_TYPE_CONVERTED);
        return account_type;
    }

    public String getToAccountTypeConverted() {
        String account_type = this.get(RecordType.TO_ACCOUNT_TYPE_CONVERTED);
        return account_type;
    }

    public String getCardHolderAuthMethodConverted() {
        String card_holder_auth_method = this.get(RecordType.CARD_HOLDER_AUTH_METHOD_CONVERTED);
        return card_holder_auth_method;
    }

    // The tran nr of the original advice being resubmitted.
    public String getResubmitAdvOriginalTranNr() {
        String resubmit_adv_original_tran_nr = this.get(RecordType.RESUBMIT_ADV_ORIGINAL_TRAN_NR);
        return resubmit_adv_original_tran_nr;
    }

    public void putAdditionalPosDataCode(String additional_pos_data_code) {
        this.put(RecordType.ADDITIONAL_POS_DATA_CODE, additional_pos_data_code);
    }

    public void putExtendedResponseCodeReqRsp(String extended_response_code) {
        this.put(RecordType.EXTENDED_RESPONSE_CODE_REQ_RSP, extended_response_code);
    }

    public void putExtendedResponseCodeRev(String extended_response_code) {
        this.put(RecordType.EXTENDED_RESPONSE_CODE_REV, extended_response_code);
    }

    public void putExtendedResponseCodeAbort(String extended_response_code) {
        this.put(RecordType.EXTENDED_RESPONSE_CODE_ABORT, extended_response_code);
    }

    public void putControlNodeNotifications(String control_node_notifications) {
        this.put(RecordType.CONTROL_NODE_NOTIFICATIONS, control_node_notifications);
    }

    public void putTransactionReference(String transaction_reference) {
        this.put(RecordType.TRANSACTION_REFERENCE, transaction_reference);
    }

    public void putLateResponseCode(String response_code) {
        this.put(RecordType.LATE_RESPONSE_CODE, response_code);
    }

    public void putLateEchoData(String echo_data) {
        this.put(RecordType.LATE_ECHO_DATA, echo_data);
    }

    public void putLateAuthIDRsp(String auth_id_rsp) {
        this.put(RecordType.LATE_AUTH_ID_RSP, auth_id_rsp);
    }

    public void putOriginatingRemoteAddress(String originating_remote_address) {
        this.put(RecordType.ORIGINATING_REMOTE_ADDRESS, originating_remote_address);
    }

    public void putConceptualTimeoutRevIndicated(boolean rev_indicated) {
        // The value is stored as "true" or "false", which the matching getter's Boolean
        // constructor parses back to the same value.
        this.put(RecordType.CONCEPTUAL_TIMEOUT_REV_INDICATED, Boolean.toString(rev_indicated));
    }

    public void putRevQueuedForConceptualTimeout(boolean rev_sent) {
        this.put(RecordType.REV_QUEUED_FOR_CONCEPTUAL_TIMEOUT, Boolean.toString(rev_sent));
    }

    public void putTrack2AbsentWhenRemoved(boolean was_absent) {
        this.put(RecordType.TRACK2_ABSENT_WHEN_REMOVED, Boolean.toString(was_absent));
    }

    public void putCVVAuthAvailability(ATranProxy.ECVVAuthAvailability cvv_auth_availability) {
        // UNKNOWN_OR_NOT_APPLICABLE and null are both written as null, so they cannot be told
        // apart after storage; both read back as UNKNOWN_OR_NOT_APPLICABLE.
        this.put(RecordType.CVV_AVAILABLE_DURING_AUTH, toCVVAtAuthValue(cvv_auth_availability));
    }

    public void putCVV2AuthAvailability(ATranProxy.ECVVAuthAvailability cvv2_auth_availability) {
        this.put(RecordType.CVV2_AVAILABLE_DURING_AUTH, toCVVAtAuthValue(cvv2_auth_availability));
    }

    private String toCVVAtAuthValue(ATranProxy.ECVVAuthAvailability auth_availability) {
        // A null enum is written as null, the same encoding as UNKNOWN_OR_NOT_APPLICABLE.
        if (auth_availability == null) {
            return null;
        }
        switch (auth_availability) {
            case AVAILABLE_DURING_AUTH:
                return "1";
            case NOT_AVAILABLE_DURING_AUTH:
                return "0";
            // Unknown is written as null rather than a code. fromCVVAtAuthValue turns null back
            // into UNKNOWN_OR_NOT_APPLICABLE, so the round trip is preserved.
            case UNKNOWN_OR_NOT_APPLICABLE:
                return null;
            default:
                return null;
        }
    }

    private ATranProxy.ECVVAuthAvailability fromCVVAtAuthValue(String auth_availability_indicator) {
        if (auth_availability_indicator == null) {
            return ATranProxy.ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
        }
        // The match is exact, so text such as " 1" or "01" falls through to
        // UNKNOWN_OR_NOT_APPLICABLE.
        if (auth_availability_indicator.equals("1")) {
            return ATranProxy.ECVVAuthAvailability.AVAILABLE_DURING_AUTH;
        }
        if (auth_availability_indicator.equals("0")) {
            return ATranProxy.ECVVAuthAvailability.NOT_AVAILABLE_DURING_AUTH;
        }
        return ATranProxy.ECVVAuthAvailability.UNKNOWN_OR_NOT_APPLICABLE;
    }

    public void putNetworkIdMax(String network_id) {
        this.put(RecordType.NETWORK_ID_MAX, network_id);
    }

    public void putNetworkIdMin(String network_id) {
        this.put(RecordType.NETWORK_ID_MIN, network_id);
    }

    public void putNetworkProgramIdMax(String network_program_id) {
        this.put(RecordType.NETWORK_PROGRAM_ID_MAX, network_program_id);
    }

    public void putNetworkProgramIdMin(String network_program_id) {
        this.put(RecordType.NETWORK_PROGRAM_ID_MIN, network_program_id);
    }


    /**
     * The fee is scaled by 10^4 and truncated toward zero to a long to test whether it has any
     * magnitude in the first four decimal places. For example, 12.5 becomes 125000, which is
     * nonzero, so "12.5" is stored. 0.00005 becomes 0.5, truncated to 0, so "0.0000" is stored.
     * -0.00009 also truncates to 0.
     */
    private void putNetworkFee(String fee_type, double fee_value) {
        String value = null;
        double d_four_decimals  = fee_value * (Math.pow(10, 4));
        // The cast truncates toward zero and saturates at the long limits, so very large fees
        // still test as nonzero. NaN casts to 0 and is therefore stored as "0.0000".
        long l_four_decimals = (long) d_four_decimals;
        if (l_four_decimals != 0) {
            // Double.toString switches to scientific notation below 10^-3 and at or above 10^7.
            // For example, 0.0001 is stored as "1.0E-4", which getNetworkFeeMax still parses.
            value = Double.toString(fee_value);
        } else {
            value = "0.0000";
        }
        this.put(fee_type, value);
    }

    /**
     * Any fee smaller than 0.0001 in magnitude, including the Double.MIN_VALUE sentinel from the
     * getter, is stored as "0.0000" and reads back as 0.0.
     */
    public void putNetworkFeeMax(double network_fee) {
        putNetworkFee(RecordType.NETWORK_FEE_MAX, network_fee);

    }

    public void putNetworkFeeMin(double network_fee) {
        putNetworkFee(RecordType.NETWORK_FEE_MIN, network_fee);
    }

    public void putFromAccountTypeConverted(String account_type) {
        this.put(RecordType.FROM_ACCOUNT_TYPE_CONVERTED, account_type);
    }

    public void putToAccountTypeConverted(String account_type) {
        this.put(RecordType.TO_ACCOUNT_TYPE_CONVERTED, account_type);
    }

    public void putCardHolderAuthMethodConverted(String card_holder_auth_method) {
        this.put(RecordType.CARD_HOLDER_AUTH_METHOD_CONVERTED, card_holder_auth_method);
    }

    public void putResubmitAdvOriginalTranNr(String resubmit_adv_original_tran_nr) {
        this.put(RecordType.RESUBMIT_ADV_ORIGINAL_TRAN_NR, resubmit_adv_original_tran_nr);
    }

    public ExternalProcessingInfo getExternalProcessingInfo() throws XXmlValidationFailed {
        String xmlString = this.get(RecordType.EXTERNAL_PROCESSING_INFO);
        // A null from get yields null. Otherwise a new ExternalProcessingInfo is built from the
        // stored XML on each call, and the declared XXmlValidationFailed can only come from that
        // constructor here.
        if (xmlString != null) {
            return new ExternalProcessingInfo(xmlString);
        }
        return null;
    }

    public void putExternalProcessingInfo(ExternalProcessingInfo external_processing_info) throws XXmlValidationFailed {
        String xmlString = null;
        // A null argument writes null under the key. A non-null one is serialised first, so a
        // failure in toXmlString leaves the stored value unchanged.
        if (external_processing_info != null) {
            xmlString = external_processing_info.toXmlString();
        }
        this.put(RecordType.EXTERNAL_PROCESSING_INFO, xmlString);
    }

    // Sink node mapped structured data tags, stored as a nested message string.
    public HashtableMessage getSinkNodeMappedSdTags() {
        String snknode_mapped_sd_tags = this.get(RecordType.SINK_NODE_MAPPED_SD_TAGS);
        if (snknode_mapped_sd_tags == null) {
            return null;
        }

        // Each call builds a fresh HashtableMessage from the stored string, so edits to the
        // returned map are not kept unless they are passed back through putSinkNodeMappedSdTags.
        HashtableMessage mapped_sd_tags = new HashtableMessage();

        mapped_sd_tags.fromMsgString(snknode_mapped_sd_tags);

        return mapped_sd_tags;
    }

    public void putSinkNodeMappedSdTags(HashtableMessage mapped_sd_tags) {
        String snknode_mapped_sd_tags = null;
        // A null map and an empty map are both written as null, so an empty tag set is stored the
        // same way as no tag set.
        if (mapped_sd_tags != null && !mapped_sd_tags.isEmpty()) {
            snknode_mapped_sd_tags = mapped_sd_tags.toMsgString();
        }

        this.put(RecordType.SINK_NODE_MAPPED_SD_TAGS, snknode_mapped_sd_tags);
    }

    public String getServerID() {
        return this.get(RecordType.SERVER_ID);
    }

    public void putServerID(String server_id) {
        this.put(RecordType.SERVER_ID, server_id);
    }

    /**
     * The key for this field is "CardAcceptorNameLocation:", so any code reading the raw table
     * must use that string and not one containing "Original".
     */
    public String getOriginalCardAcceptorNameLocation() {
        return this.get(RecordType.ORIGINAL_CARD_ACCEPTOR_NAME_LOCATION);
    }

    public void putOriginalCardAcceptorNameLocation(String card_acceptor_name_location) {
        this.put(RecordType.ORIGINAL_CARD_ACCEPTOR_NAME_LOCATION, card_acceptor_name_location);
    }

    // ----------------------------------------
    // Record types
    // ----------------------------------------

    public static class RecordType {
        /**
         * The three extended response code keys share the 127.37 prefix but differ in suffix, so
         * request/response, reversal and abort codes are held in separate entries.
         */
        public static final String EXTENDED_RESPONSE_CODE_REQ_RSP = "127.37ReqRsp:";
        public static final String EXTENDED_RESPONSE_CODE_REV = "127.37Rev:";
        public static final String EXTENDED_RESPONSE_CODE_ABORT = "127.37Abort:";
        public static final String ADDITIONAL_POS_DATA_CODE = "127.38:";
        public static final String CONTROL_NODE_NOTIFICATIONS = "Notifications:";
        public static final String TRANSACTION_REFERENCE = "127.40:";
        public static final String LATE_RESPONSE_CODE = "LateRspCode:";
        public static final String LATE_ECHO_DATA = "LateEchoData:";
        public static final String LATE_AUTH_ID_RSP = "LateAuthIDRsp:";
        public static final String ORIGINATING_REMOTE_ADDRESS = "127.41:";
        public static final String CONCEPTUAL_TIMEOUT_REV_INDICATED = "ConceptualTimeoutRevIndicated:";
        public static final String REV_QUEUED_FOR_CONCEPTUAL_TIMEOUT = "RevQueuedForConceptualTimeout:";
        public static final String TRACK2_ABSENT_WHEN_REMOVED = "Track2AbsentWhenRemoved:";
        public static final String CVV_AVAILABLE_DURING_AUTH = "CVVAtAuth:";
        public static final String CVV2_AVAILABLE_DURING_AUTH = "CVV2AtAuth:";

        /**
         * Each max/min pair uses separate keys, so setting the max never overwrites the min and
         * the reverse.
         */
        public static final String NETWORK_ID_MAX = "NetworkIdMax:";
        public static final String NETWORK_ID_MIN = "NetworkIdMin:";
        public static final String NETWORK_PROGRAM_ID_MAX = "NetworkProgramIdMax:";
        public static final String NETWORK_PROGRAM_ID_MIN = "NetworkProgramIdMin:";
        public static final String NETWORK_FEE_MAX = "NetworkFeeMax:";
        public static final String NETWORK_FEE_MIN = "NetworkFeeMin:";
        public static final String FROM_ACCOUNT_TYPE_CONVERTED = "FromAccountTypeConverted:";
        public static final String TO_ACCOUNT_TYPE_CONVERTED = "ToAccountTypeConverted:";
        public static final String CARD_HOLDER_AUTH_METHOD_CONVERTED = "CardHolderAuthMethodConverted:";
        /**
         * The value under this key is itself a message string, which getSinkNodeMappedSdTags
         * parses with fromMsgString.
         */
        public static final String SINK_NODE_MAPPED_SD_TAGS = "SinkNodeMappedSDTags:";
        public static final String RESUBMIT_ADV_ORIGINAL_TRAN_NR = "ResubmitAdvOriginalTranNr:";

        /**
         * The value under this key is XML text produced by toXmlString and parsed again by the
         * ExternalProcessingInfo constructor.
         */
        public static final String EXTERNAL_PROCESSING_INFO = "ExtProcInfo:";
        public static final String SERVER_ID = "ServerID:";
        public static final String ORIGINAL_CARD_ACCEPTOR_NAME_LOCATION = "CardAcceptorNameLocation:";
    }
}
