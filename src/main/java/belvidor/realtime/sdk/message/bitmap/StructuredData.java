/*
 * Wraps a tag-to-string message with typed accessors. XML-valued tags are parsed into generated
 * objects on read, checked against an XSD for some tags, and are serialized back to UTF-8 strings
 * on write. The Belvidor:TM tag is a nested key-value string that is edited one sub-key at a time
 * through BelvidorTMData. The Belvidor:ActiveActiveData tag is also a nested message, but its
 * parsed form is cached in a field. Reading that tag through get, and calling toMsgString or
 * toString, first rewrite the tag from the cache so that edits made to the returned object are not
 * lost, and remove clears the cache. XSD locations are static and resolved in the constructor, and
 * parse failures surface as XFormatFailure carrying the raw tag text.
 */
package belvidor.realtime.sdk.message.bitmap;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.XmlValidationError;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.cardmanagementupdatedata.CardManagementUpdateData;
import belvidor.realtime.sdk.xml.cardmanagementupdateload.CardManagementUpdateLoad;
import belvidor.realtime.sdk.xml.currencyconvinfo.CurrencyConvInfo;
import belvidor.realtime.sdk.xml.electronicbenefittransfer.ElectronicBenefitTransfer;
import belvidor.realtime.sdk.xml.extendedposdata.ExtendedPosData;
import belvidor.realtime.sdk.xml.fleetdata.FleetData;
import belvidor.realtime.sdk.xml.purchasingcarddata.PurchasingCardData;
import belvidor.realtime.sdk.xml.realtimesubstantiation.RealtimeSubstantiation;
import belvidor.realtime.sdk.xml.riskanalysis.TrnRiskAnalysis;
import belvidor.realtime.sdk.xml.statementdata.StatementData;

/**
 * Holds the structured data of a message, with accessors for the Belvidor
 * defined tags. Tags holding XML documents are converted to and from their
 * object form by the get and put methods.
 */
public class StructuredData extends ExtendedHashtableMessage {
	/**
	 * Tag names used as keys in this message. Most carry the "Belvidor:" prefix, but
	 * PURCHASING_CARD_DATA_LEGACY and INCREMENTAL_AUTH do not, so the exact strings must be
	 * matched when reading messages from other systems.
	 */
	public static class RecordType {
		public static final String STATEMENT_DATA = "Belvidor:StatementData";
		public static final String CARD_MANAGEMENT_UPDATE_DATA = "Belvidor:CardManagementUpdateData";
		public static final String CARD_MANAGEMENT_UPDATE_LOAD = "Belvidor:CardManagementUpdateLoad";
		public static final String TRANSACTION_DESCRIPTION = "Belvidor:TransactionDescription";
		public static final String USER_DOMAIN = "Belvidor:UserDomain";
		public static final String USER_ID = "Belvidor:UserID";
		public static final String DEAD_END = "Belvidor:DeadEnd";
		public static final String ACTIVE_ACTIVE = "Belvidor:ActiveActive";
		public static final String ACTIVE_ACTIVE_DATA = "Belvidor:ActiveActiveData";
		public static final String ACTIVE_ACTIVE_LOCAL_REDIRECT = "Belvidor:ActiveActiveLocalRedirect";
		public static final String FLEET_DATA = "Belvidor:FleetData";
		public static final String PURCHASING_CARD_DATA = "Belvidor:PurchasingCardData";
		public static final String PURCHASING_CARD_DATA_LEGACY = "PurchasingCardData";
		public static final String TM_TIMEOUT_REV = "Belvidor:TMTimeoutRev";
		public static final String INCREMENTAL_AUTH = "IncAuth";
		public static final String LATE_RESPONSE_CODE = "Belvidor:LateRspCode";
		public static final String ORIGINAL_TRAN_SINK_NODE_DATE_SETTLEMENT = "Belvidor:OrigTranSinkNodeDateSettlement";
		public static final String BELVIDOR_TM = "Belvidor:TM";
		public static final String TRN_RISK_ANALYSIS = "Belvidor:TrnRiskAnalysis";
		public static final String CURRENCY_CONV_INFO = "Belvidor:CurrencyConvInfo";
		public static final String ELECTRONIC_BENEFIT_TRANSFER = "Belvidor:ElectronicBenefitTransfer";
		public static final String REALTIME_SUBSTANTIATION = "Belvidor:RealtimeSubstantiation";
		public static final String EXTENDED_POS_DATA = "Belvidor:ExtendedPosData";

		public static final String TM_CARD_TOKEN = "Belvidor:Token:Card";
		public static final String TM_TRAN_TOKEN = "Belvidor:Token:Transaction";
	}

	/** Cache the active_active_data so we don't have to parse it every time. */
	private HashtableMessage active_active_data;

	/**
	 * Static XSD locations shared by every instance. Each stays null until a constructor run
	 * resolves it, and the first three are resolved only while the matching SystemProperties check
	 * returns true. When the check is false, null is what gets passed to XmlObjectFactory.fromXml
	 * for that tag.
	 */
	private static URL CARD_MANAGEMENT_UDPATE_LOAD_XSD;
	private static URL CARD_MANAGEMENT_UDPATE_DATA_XSD;
	private static URL STATEMENT_DATA_XSD;
	private static URL CURRENCY_CONV_INFO_XSD;

	/** Date format used to validate dates in {@link CurrencyConvInfo} objects. */
	private static final ThreadLocal<SimpleDateFormat> CURRENCY_CONV_INFO_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		// A SimpleDateFormat keeps mutable parse state, so each thread gets its own instance
		// instead of sharing one static formatter.
		@Override
		protected SimpleDateFormat initialValue() {
			// Non-lenient parsing makes out-of-range fields fail instead of rolling over. For
			// example, a month value of 13 throws ParseException rather than becoming January of
			// the following year.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HH:mm");
			sdf.setLenient(false);
			return sdf;
		}
	};

	/**
	 * Creates a new instance of a StructuredData class.
	 */
	public StructuredData() {
		// Delegates with a null encryption provider, so the same one-time XSD lookups run as for
		// the other constructor.
		this(null);
	}

	/**
	 * Creates a new instance of a StructuredData class.
	 * 
	 * @param encryption_provider
	 *            the encryption provider, may be null.
	 */
	public StructuredData(ExtendedHashtableMessage.IEncryptionProvider encryption_provider) {
		// Each XSD is looked up only while its static field is still null, so later instances skip
		// the classpath search. The currency conversion XSD has no property check and is always
		// loaded. If that resource is missing, loadXsdResource throws XSoftwareFailure and the
		// constructor fails.
		super(encryption_provider);

		if (CARD_MANAGEMENT_UDPATE_LOAD_XSD == null && SystemProperties.shouldXsdValidateCardLoad()) {
			CARD_MANAGEMENT_UDPATE_LOAD_XSD = loadXsdResource(
					"/belvidor/realtime/sdk/xml/cardmanagementupdateload/CardManagementUpdateLoad.xsd");
		}

		if (CARD_MANAGEMENT_UDPATE_DATA_XSD == null && SystemProperties.shouldXsdValidateCardData()) {
			CARD_MANAGEMENT_UDPATE_DATA_XSD = loadXsdResource(
					"/belvidor/realtime/sdk/xml/cardmanagementupdatedata/CardManagementUpdateData.xsd");
		}

		if (STATEMENT_DATA_XSD == null && SystemProperties.shouldXsdValidateStatementData()) {
			STATEMENT_DATA_XSD = loadXsdResource(
					"/belvidor/realtime/sdk/xml/statementdata/StatementData.xsd");
		}

		if (CURRENCY_CONV_INFO_XSD == null) {
			CURRENCY_CONV_INFO_XSD = loadXsdResource(
					"/belvidor/realtime/sdk/xml/currencyconvinfo/CurrencyConvInfo.xsd");
		}
	}

	/**
	 * Only for the ActiveActiveData tag, and only when a parsed copy is cached, the cached message
	 * is serialized back into the tag before reading. Changes made to the object returned by
	 * getActiveActiveData() are therefore visible here. Every other tag reads straight from the
	 * superclass.
	 */
	public String get(String type_name) {
		if (active_active_data != null && StructuredData.RecordType.ACTIVE_ACTIVE_DATA.equals(type_name)) {
			putActiveActiveData(active_active_data);
		}

		return super.get(type_name);
	}

	/**
	 * After this clears the cache, a later getActiveActiveData() re-reads the tag, which is now
	 * absent, and returns null.
	 */
	public Object remove(String type_name) {
		// A removed tag drops the cached copy too, so the next flush does not put it back.
		if (StructuredData.RecordType.ACTIVE_ACTIVE_DATA.equals(type_name)) {
			active_active_data = null;
		}

		return super.remove(type_name);
	}

	/**
	 * Flushes the cached active-active message into its tag first, so in-place edits to it are
	 * included in the serialized message.
	 */
	public String toMsgString() {
		if (active_active_data != null) {
			putActiveActiveData(active_active_data);
		}

		return super.toMsgString();
	}

	/**
	 * Same flush as toMsgString, so the text form and the wire form agree about the active-active
	 * data.
	 */
	public String toString(String pre_string_key, String pre_string_value, boolean format_xml) {
		if (active_active_data != null) {
			putActiveActiveData(active_active_data);
		}

		return super.toString(pre_string_key, pre_string_value, format_xml);
	}

	public String getLateResponseCode() {
		return get(StructuredData.RecordType.LATE_RESPONSE_CODE);
	}

	public void putLateResponseCode(String response_code) {
		put(StructuredData.RecordType.LATE_RESPONSE_CODE, response_code);
	}

	public String getOriginalTranSinkNodeSettlementDate() {
		return get(StructuredData.RecordType.ORIGINAL_TRAN_SINK_NODE_DATE_SETTLEMENT);
	}

	public void putOriginalTranSinkNodeSettlementDate(String sink_node_date_settlement) {
		put(StructuredData.RecordType.ORIGINAL_TRAN_SINK_NODE_DATE_SETTLEMENT, sink_node_date_settlement);
	}

	/**
	 * Request and response share one Belvidor:StatementData tag, so this returns the whole object
	 * only when it has a request part, and null otherwise.
	 */
	public StatementData getStatementDataRequest() throws Exception {
		// Parses the tag on every call. Any XML validation failure arrives as XFormatFailure from
		// getStatementData.
		StatementData s = getStatementData();

		if (s == null || s.getRequest() == null) {
			return null;
		} else {
			return s;
		}
	}

	/**
	 * Mirror of getStatementDataRequest, tested on the response part. When the stored document has
	 * both parts, both methods return the same full object.
	 */
	public StatementData getStatementDataResponse() throws Exception {
		StatementData s = getStatementData();

		if (s == null || s.getResponse() == null) {
			return null;
		} else {
			return s;
		}
	}

	/**
	 * Uses super.get, so no active-active flush happens. STATEMENT_DATA_XSD may be null when
	 * statement validation is turned off.
	 */
	private StatementData getStatementData() throws XFormatFailure {
		final String statement_str = super.get(StructuredData.RecordType.STATEMENT_DATA);

		if (statement_str == null) {
			return null;
		}

		try {
			final StatementData statement = (StatementData) XmlObjectFactory.fromXml(StatementData.class,
					statement_str, STATEMENT_DATA_XSD);
			return statement;
		} catch (XXmlValidationFailed e) {
			// initCause returns Throwable, hence the cast back. The cause keeps the validation
			// details, and the message embeds the whole raw tag text.
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + statement_str).initCause(e);
		}
	}

	/**
	 * Writes the same Belvidor:StatementData tag as putStatementDataResponse. Whichever of the two
	 * is called last replaces the other's document.
	 */
	public void putStatementDataRequest(StatementData statement) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, statement);
		put(StructuredData.RecordType.STATEMENT_DATA, StructuredData.ansOutputStreamToString(ans_output));

	}

	/**
	 * Body identical to putStatementDataRequest. Only the caller's intent differs, since the
	 * request or response part is whatever the passed object holds.
	 */
	public void putStatementDataResponse(StatementData statement) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, statement);
		put(StructuredData.RecordType.STATEMENT_DATA, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Decodes the buffered bytes as UTF-8. The Java platform must support UTF-8, so in practice
	 * the null branch is not reached and callers always get a string.
	 */
	static String ansOutputStreamToString(AnsOutputStream ans_output) {
		try {
			return new String(ans_output.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Returns null when the tag is absent. Otherwise it parses against the card data XSD, which is
	 * null when that validation is off, and wraps validation failure in XFormatFailure.
	 */
	public CardManagementUpdateData getCardManagementUpdateDataRequest() throws Exception {
		final String request_str = super.get(StructuredData.RecordType.CARD_MANAGEMENT_UPDATE_DATA);

		if (request_str == null) {
			return null;
		}

		try {
			final CardManagementUpdateData request = (CardManagementUpdateData) XmlObjectFactory.fromXml(
					CardManagementUpdateData.class,
					request_str, CARD_MANAGEMENT_UDPATE_DATA_XSD);

			return request;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + request_str).initCause(e);
		}
	}

	/**
	 * Serializes the object into a 512-byte initial buffer and stores the UTF-8 text. The tag is
	 * reported as SENSITIVE by default through getDefaultMetaDataFlag.
	 */
	public void putCardManagementUpdateDataRequest(CardManagementUpdateData update) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, update);
		put(StructuredData.RecordType.CARD_MANAGEMENT_UPDATE_DATA,
				StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Same read pattern as getCardManagementUpdateDataRequest, using the card load tag and its
	 * optional XSD.
	 */
	public CardManagementUpdateLoad getCardManagementUpdateLoadRequest() throws Exception {
		final String request_str = super.get(StructuredData.RecordType.CARD_MANAGEMENT_UPDATE_LOAD);

		if (request_str == null) {
			return null;
		}

		try {
			final CardManagementUpdateLoad request = (CardManagementUpdateLoad) XmlObjectFactory.fromXml(
					CardManagementUpdateLoad.class,
					request_str, CARD_MANAGEMENT_UDPATE_LOAD_XSD);
			return request;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + request_str).initCause(e);
		}
	}

	/**
	 * Writes the Belvidor:CardManagementUpdateLoad tag, the same one
	 * getCardManagementUpdateLoadRequest reads, so the response replaces any stored request.
	 */
	public void putCardManagementUpdateLoadResponse(CardManagementUpdateLoad response) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, response);
		put(StructuredData.RecordType.CARD_MANAGEMENT_UPDATE_LOAD, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Returns the host name stored by setActiveActiveMessage, or null if the tag is absent.
	 */
	public String getActiveActiveHost() {
		return super.get(RecordType.ACTIVE_ACTIVE);
	}

	/**
	 * Only presence counts. Any value, including one not written by setActiveActiveMessage, marks
	 * the message as active-active.
	 */
	public boolean isActiveActiveMessage() {
		return (super.get(RecordType.ACTIVE_ACTIVE)) != null;
	}

	public boolean isActiveActiveLocalRedirectMessage() {
		return (super.get(RecordType.ACTIVE_ACTIVE_LOCAL_REDIRECT)) != null;
	}

	/**
	 * Stores this machine's host name as the tag value, which getActiveActiveHost later returns.
	 */
	public void setActiveActiveMessage() {
		put(StructuredData.RecordType.ACTIVE_ACTIVE, Inet.getLocalHostName());
	}

	/**
	 * The value "1" is only a marker. isActiveActiveLocalRedirectMessage tests presence, not
	 * content.
	 */
	public void setActiveActiveLocalRedirectMessage() {
		put(StructuredData.RecordType.ACTIVE_ACTIVE_LOCAL_REDIRECT, "1");
	}

	/**
	 * Returns the cached object when one exists. Otherwise it parses the tag into a new message
	 * and caches that parsed copy, so in-place changes to it are flushed back into the tag.
	 */
	public HashtableMessage getActiveActiveData() throws XFormatFailure {
		// A cache hit returns the same object each time, without re-reading the tag.
		if (active_active_data != null) {
			return active_active_data;
		}

		// Calls the overridden get, but the cache is null at this point, so no flush happens and
		// the raw tag text is read.
		final String data = get(RecordType.ACTIVE_ACTIVE_DATA);
		if (data == null) {
			return null;
		}
		try {
			final HashtableMessage message = new HashtableMessage();
			message.fromMsgString(data);
			// Cached only after fromMsgString succeeds, so a malformed tag leaves the cache empty
			// and later calls re-parse and fail again.
			active_active_data = message;
			return message;
		} catch (Exception e) {
			// Any parse exception, checked or unchecked, is turned into XFormatFailure with the
			// original message and cause.
			throw (XFormatFailure) new XFormatFailure(e.getMessage()).initCause(e);
		}
	}

	/**
	 * Produces the same result as getActiveActiveData().get(key). It returns null when the tag is
	 * absent or the key is missing.
	 */
	public String getActiveActiveData(String key) throws Exception {
		HashtableMessage message = null;
		if (active_active_data != null) {
			message = active_active_data;
		} else {
			message = getActiveActiveData();
		}

		if (message == null) {
			return null;
		}
		return message.get(key);
	}

	/**
	 * Reuses the cached or parsed message when one exists, or starts an empty one. After the key
	 * is set, the whole message is re-serialized into the tag and becomes the cache.
	 */
	public void putActiveActiveData(String key, String value) throws Exception {
		HashtableMessage message = getActiveActiveData();
		if (message == null) {
			message = new HashtableMessage();
		}

		message.put(key, value);
		putActiveActiveData(message);
	}

	/**
	 * A null message stores a null value for the tag and clears the cache. A non-null message is
	 * serialized now and cached, so later in-place edits to it are flushed by get, toMsgString or
	 * toString.
	 */
	public void putActiveActiveData(HashtableMessage message) {
		String data = null;
		if (message != null) {
			data = message.toMsgString();
		}
		put(StructuredData.RecordType.ACTIVE_ACTIVE_DATA, data);
		active_active_data = message;
	}

	/**
	 * Stores the enum's description, "Basic", as the tag value.
	 */
	public void setDeadEndMessage() {
		put(RecordType.DEAD_END, EDeadEndType.BASIC.toString());
	}

	/**
	 * Presence test through the overridden get. Any value marks a dead-end message.
	 */
	public boolean isDeadEndMessage() {
		return (get(RecordType.DEAD_END)) != null;
	}

	/**
	 * No XSD is passed for fleet data. Whatever checking fromXml does with its two-argument form
	 * applies, and XXmlValidationFailed becomes XFormatFailure.
	 */
	public FleetData getFleetData() throws Exception {
		final String data_str = super.get(StructuredData.RecordType.FLEET_DATA);

		if (data_str == null) {
			return null;
		}

		try {
			final FleetData data = (FleetData) XmlObjectFactory.fromXml(FleetData.class,
					data_str);
			return data;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + data_str).initCause(e);
		}
	}

	/**
	 * Serializes through a 512-byte initial buffer and stores the UTF-8 text under
	 * Belvidor:FleetData.
	 */
	public void putFleetData(FleetData data) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, data);
		put(StructuredData.RecordType.FLEET_DATA, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * The Belvidor-prefixed tag takes precedence. The legacy unprefixed tag is read only when the
	 * prefixed one is absent, while putPurchasingCardData always writes the prefixed tag.
	 */
	public PurchasingCardData getPurchasingCardData() throws Exception {
		// super.get is used, so the lookup skips the active-active flush.
		String data_str = super.get(StructuredData.RecordType.PURCHASING_CARD_DATA);
		if (data_str == null) {
			data_str = super.get(StructuredData.RecordType.PURCHASING_CARD_DATA_LEGACY);

			if (data_str == null) {
				return null;
			}
		}

		try {
			final PurchasingCardData data = (PurchasingCardData) XmlObjectFactory.fromXml(PurchasingCardData.class,
					data_str);

			return data;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + data_str).initCause(e);
		}
	}

	/**
	 * Writes only the prefixed tag. A legacy tag already in the message is left in place, but is
	 * ignored by the getter once this one exists.
	 */
	public void putPurchasingCardData(PurchasingCardData data) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, data);
		put(StructuredData.RecordType.PURCHASING_CARD_DATA, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Prepends an 'R' to the front of the auth indicator data flag, unless it
	 * already contains one. This is used to indicate that the auth message is a
	 * replacement.
	 * 
	 * @throws XFormatFailure
	 *             if the Belvidor:TM data is invalid.
	 */
	public void setReplacementAuthIndicator() throws XFormatFailure {
		// The check is contains, not startsWith, so an "R" anywhere counts. "AR" stays unchanged,
		// "X" becomes "RX", and an absent indicator becomes "R".
		String authInd = getAuthIndicator();
		if (authInd == null) {
			authInd = "";
		} else if (authInd.contains("R")) {
			return;
		}

		putAuthIndicator("R" + authInd);
	}

	/**
	 * True when "R" appears anywhere in AuthInd. It is false when AuthInd or the whole Belvidor:TM
	 * tag is absent.
	 */
	public boolean isReplacementAuth() throws Exception {
		String authInd = getAuthIndicator();
		if (authInd == null) {
			return false;
		}

		return authInd.contains("R");
	}

	/**
	 * Puts the auth indicator into the Belvidor:TM data.
	 * 
	 * @param value
	 *            the auth indicator value.
	 * @throws XFormatFailure
	 *             if the Belvidor:TM data is invalid.
	 */
	public void putAuthIndicator(String value) throws XFormatFailure {
		// Goes through putBelvidorTMData, which re-parses and rewrites the whole Belvidor:TM tag
		// for this one key.
		putBelvidorTMData("AuthInd", value);
	}

	public String getAuthIndicator() throws XFormatFailure {
		return getBelvidorTMData("AuthInd");
	}

	/**
	 * Sets the SCA Indicator on this structured data.
	 *
	 * @param value the value to set.
	 * @throws XFormatFailure if there was a problem putting the SCA indicator value on the structured data.
	 */
	public void putScaIndicator(String value) throws XFormatFailure {
		// Stored under the ScaInd sub-key of Belvidor:TM, alongside the other indicators.
		putBelvidorTMData("ScaInd", value);
	}

	/**
	 * Gets the Sca Indicator on this structured data.
	 *
	 * @return the Sca Indicator.
	 * @throws XFormatFailure if there was a problem getting the SCA indicator value from the structured data.
	 */
	public String getScaIndicator() throws XFormatFailure {
		return getBelvidorTMData("ScaInd");
	}

	/**
	 * Sets a time out reversal on this structured data.
	 */
	public void setTmTimeoutRev() {
		// The value "1" is a marker. isTmTimeoutRev checks only that the tag exists.
		put(RecordType.TM_TIMEOUT_REV, "1");
	}

	/**
	 * Returns whether a time out reversal is set on this structured data.
	 */
	public boolean isTmTimeoutRev() {
		return ((get(RecordType.TM_TIMEOUT_REV)) != null);
	}

	/**
	 * isIncrementalAuthMessage accepts only this exact value "I".
	 */
	public void setIncrementalAuth() {
		put(RecordType.INCREMENTAL_AUTH, "I");
	}

	/**
	 * Returns whether this structured data marks an incremental authorization
	 * (value "I").
	 */
	public boolean isIncrementalAuthMessage() {
		// Compared case-sensitively, so "i" or any other value counts as not incremental.
		final String inc_auth = super.get(RecordType.INCREMENTAL_AUTH);
		if (inc_auth != null && inc_auth.equals("I")) {
			return true;
		}

		return false;
	}

	/**
	 * Indicate that an administration message should be sent to the original
	 * destination.
	 */
	public void setRouteAdminToOriginalDestinationIndicator() throws XFormatFailure {
		// Stores "1" under RouteInd, the one value shouldRouteAdminToOriginalDestination treats as
		// true.
		putRoutingIndicator("1");
	}

	/**
	 * Any RouteInd other than exactly "1", including an absent one, yields false.
	 */
	public boolean shouldRouteAdminToOriginalDestination() throws Exception {
		final String routeInd = getBelvidorTMData("RouteInd");
		if (routeInd != null && routeInd.equals("1")) {
			return true;
		}

		return false;
	}

	public void putRoutingIndicator(String value) throws XFormatFailure {
		putBelvidorTMData("RouteInd", value);
	}

	/**
	 * Stored under the CompInd sub-key. getCompletionIndicator reads it back unvalidated.
	 */
	public void putCompletionIndicator(String value) throws XFormatFailure {
		putBelvidorTMData("CompInd", value);
	}

	public String getRoutingIndicator() throws XFormatFailure {
		final String routeInd = getBelvidorTMData("RouteInd");
		return routeInd;
	}

	public String getCompletionIndicator() throws XFormatFailure {
		return getBelvidorTMData("CompInd");
	}

	/**
	 * Reads through the overridden get and builds a new BelvidorTMData from the string on each
	 * call. Nothing is cached here, unlike the active-active data.
	 */
	public BelvidorTMData getBelvidorTMData() throws XFormatFailure {
		String belvidor_tm_str = get(RecordType.BELVIDOR_TM);

		if (belvidor_tm_str == null) {
			return null;
		}

		// Parsing happens in the BelvidorTMData constructor, which is where an XFormatFailure for
		// a malformed tag would come from.
		return new BelvidorTMData(belvidor_tm_str);
	}

	/**
	 * Returns null both when the Belvidor:TM tag is absent and when the key is not in it.
	 */
	public String getBelvidorTMData(String key) throws XFormatFailure {
		BelvidorTMData belvidor_tm_data = getBelvidorTMData();
		if (belvidor_tm_data == null) {
			return null;
		}

		return belvidor_tm_data.get(key);
	}

	/**
	 * Belvidor:TM holds several sub-keys, such as AuthInd, RouteInd, CompInd, T2Ind, SrcMTI,
	 * RelTT and PmtFailType. The whole tag is parsed, one key is changed and the tag is rewritten.
	 * If the put leaves it empty, the tag is removed rather than stored as an empty string.
	 */
	public void putBelvidorTMData(String key, String value) throws XFormatFailure {
		// Starts from an empty BelvidorTMData when the tag is absent, so the first put creates the
		// tag.
		BelvidorTMData belvidor_tm_data = getBelvidorTMData();
		if (belvidor_tm_data == null) {
			belvidor_tm_data = new BelvidorTMData();
		}

		belvidor_tm_data.put(key, value);
		if (belvidor_tm_data.isEmpty()) {
			// Goes through this class's remove override. For this tag it just delegates, since
			// only ActiveActiveData touches the cache.
			remove(RecordType.BELVIDOR_TM);
		} else {
			put(RecordType.BELVIDOR_TM, belvidor_tm_data.toMsgString());
		}
	}

	/**
	 * Always returns an object, even when T2Ind is absent, in which case the Track2Indicator is
	 * built from null.
	 */
	public Track2Indicator getTrack2Indicator() throws XFormatFailure {
		String t2_ind = getBelvidorTMData("T2Ind");
		return new Track2Indicator(t2_ind);
	}

	public void putTrack2Indicator(String value) throws XFormatFailure {
		putBelvidorTMData("T2Ind", value);
	}

	/**
	 * Returns the raw SrcMTI sub-key with no format check, unlike RelTT and PmtFailType.
	 */
	public String getSrcMTI() throws XFormatFailure {
		String srcMTI = getBelvidorTMData("SrcMTI");
		return srcMTI;
	}

	public void putSrcMTI(String value) throws XFormatFailure {
		putBelvidorTMData("SrcMTI", value);
	}

	/**
	 * Same parse-and-wrap pattern as the other XML getters, but without an XSD. The error message
	 * names the tag.
	 */
	public ExtendedPosData getExtendedPosData() throws XFormatFailure {
		final String data_str = super.get(RecordType.EXTENDED_POS_DATA);

		if (data_str == null) {
			return null;
		}

		try {
			final ExtendedPosData data = (ExtendedPosData) XmlObjectFactory.fromXml(ExtendedPosData.class,
					data_str);
			return data;
		} catch (XXmlValidationFailed ex) {
			throw (XFormatFailure) new XFormatFailure("Belvidor:ExtendedPosData tag contained invalid XML: "
					+ data_str).initCause(ex);
		}
	}

	/**
	 * Serializes to UTF-8 and stores it under Belvidor:ExtendedPosData, replacing any previous
	 * value.
	 */
	public void putExtendedPosData(ExtendedPosData data) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, data);

		put(StructuredData.RecordType.EXTENDED_POS_DATA, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Parsed without an XSD. Validation failure becomes XFormatFailure with the tag name and raw
	 * text.
	 */
	public TrnRiskAnalysis getTrnRiskAnalysis() throws XFormatFailure {
		final String data_str = super.get(RecordType.TRN_RISK_ANALYSIS);

		if (data_str == null) {
			return null;
		}

		try {
			final TrnRiskAnalysis data = (TrnRiskAnalysis) XmlObjectFactory.fromXml(
					TrnRiskAnalysis.class, data_str);
			return data;
		} catch (XXmlValidationFailed ex) {
			throw (XFormatFailure) new XFormatFailure("Belvidor:TrnRiskAnalysis tag contained invalid XML: "
					+ data_str).initCause(ex);
		}
	}

	/**
	 * Stores the serialized risk analysis, replacing any previous Belvidor:TrnRiskAnalysis value.
	 */
	public void putTrnRiskAnalysis(TrnRiskAnalysis data) throws Exception {
		final AnsOutputStream ans_output = new AnsOutputStream(512);
		XmlObjectFactory.toXml(ans_output, data);

		put(StructuredData.RecordType.TRN_RISK_ANALYSIS, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Two stages of checking. First the XSD check in fromXml, then both timestamps are parsed with
	 * the strict date format.
	 */
	public CurrencyConvInfo getCurrencyConvInfo() throws XFormatFailure {
		final String data_str = super.get(RecordType.CURRENCY_CONV_INFO);

		if (data_str == null) {
			return null;
		}

		try {
			final CurrencyConvInfo data = (CurrencyConvInfo) XmlObjectFactory.fromXml(
					CurrencyConvInfo.class, data_str, CURRENCY_CONV_INFO_XSD);

			// validateCurrencyConvInfoDate throws XXmlValidationFailed, which the catch below
			// turns into XFormatFailure. A bad date and a bad document therefore look the same to
			// callers.
			validateCurrencyConvInfoDate(data.getTimestamp());
			validateCurrencyConvInfoDate(data.getExpTimestamp());

			return data;
		} catch (XXmlValidationFailed ex) {
			throw (XFormatFailure) new XFormatFailure("Belvidor:CurrencyConvInfo tag contained invalid XML: "
					+ data_str).initCause(ex);
		}
	}

	/**
	 * The dates are checked before any serialization, so a bad date leaves the existing tag
	 * untouched. Here the XXmlValidationFailed propagates unwrapped, unlike in the getter.
	 */
	public void putCurrencyConvInfo(CurrencyConvInfo data) throws Exception {
		validateCurrencyConvInfoDate(data.getTimestamp());
		validateCurrencyConvInfoDate(data.getExpTimestamp());

		final AnsOutputStream ans_output = new AnsOutputStream(512);
		// This is the only writer that passes an XSD to toXml.
		XmlObjectFactory.toXml(ans_output, data, CURRENCY_CONV_INFO_XSD);

		put(StructuredData.RecordType.CURRENCY_CONV_INFO, StructuredData.ansOutputStreamToString(ans_output));
	}

	/**
	 * Raw SplitSinkInd sub-key of Belvidor:TM, with no format check.
	 */
	public String getSplitSinkIndicator() throws XFormatFailure {
		return getBelvidorTMData("SplitSinkInd");
	}

	public void putSplitSinkIndicator(String value) throws XFormatFailure {
		putBelvidorTMData("SplitSinkInd", value);
	}

	public String getRelatedTransactionType() throws XFormatFailure {
		String related_transaction_type = getBelvidorTMData("RelTT");
		// The value must be exactly two characters accepted by Validator.isValidN. A one-character
		// "1" fails the length test. A stored bad value makes this read throw rather than return
		// it.
		if (related_transaction_type != null
				&& (related_transaction_type.length() != 2 || !Validator.isValidN(related_transaction_type))) {
			throw new XFormatFailure("Invalid related transaction type value: " + related_transaction_type);
		}
		return related_transaction_type;
	}

	/**
	 * Null passes the check and is handed to putBelvidorTMData, which may then drop the tag
	 * entirely if no other keys remain.
	 */
	public void putRelatedTransactionType(String value) throws XFormatFailure {
		// Uses the same rule as the getter, so anything written here reads back without error.
		if (value != null && (value.length() != 2 || !Validator.isValidN(value))) {
			throw new XFormatFailure("Invalid related transaction type value: " + value);
		}

		putBelvidorTMData("RelTT", value);
	}

	public String getPaymentFailureType() throws XFormatFailure {
		String payment_failure_type = getBelvidorTMData("PmtFailType");

		// Only null, "1" or "2" are accepted. A stored "3" makes the read throw XFormatFailure.
		if (payment_failure_type != null && !"1".equals(payment_failure_type) && !"2".equals(payment_failure_type)) {
			throw new XFormatFailure("Invalid payment failure type value: " + payment_failure_type);
		}

		return payment_failure_type;
	}

	public void putPaymentFailureType(String payment_failure_type) throws XFormatFailure {
		// The same three-way rule as the getter is enforced before writing, so an invalid value
		// never reaches the Belvidor:TM tag.
		if (payment_failure_type != null && !"1".equals(payment_failure_type) && !"2".equals(payment_failure_type)) {
			throw new XFormatFailure("Invalid payment failure type value: " + payment_failure_type);
		}

		putBelvidorTMData("PmtFailType", payment_failure_type);
	}

	/**
	 * Parsed without an XSD. Validation failure becomes XFormatFailure carrying the raw tag text.
	 */
	public ElectronicBenefitTransfer getElectronicBenefitTransfer() throws Exception {
		final String data_str = super.get(StructuredData.RecordType.ELECTRONIC_BENEFIT_TRANSFER);

		if (data_str == null) {
			return null;
		}

		try {
			final ElectronicBenefitTransfer data = (ElectronicBenefitTransfer) XmlObjectFactory.fromXml(
					ElectronicBenefitTransfer.class, data_str);
			return data;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + data_str).initCause(e);
		}
	}

	public void putElectronicBenefitTransfer(ElectronicBenefitTransfer data) throws Exception {
		// The stream is closed by try-with-resources only after its bytes have been turned into
		// the stored string.
		try (AnsOutputStream ans_output = new AnsOutputStream(512)) {
			XmlObjectFactory.toXml(ans_output, data);
			put(StructuredData.RecordType.ELECTRONIC_BENEFIT_TRANSFER,
					StructuredData.ansOutputStreamToString(ans_output));
		}
	}

	/**
	 * Same pattern as getElectronicBenefitTransfer, applied to the Belvidor:RealtimeSubstantiation
	 * tag.
	 */
	public RealtimeSubstantiation getRealtimeSubstantiation() throws Exception {
		final String data_str = super.get(StructuredData.RecordType.REALTIME_SUBSTANTIATION);

		if (data_str == null) {
			return null;
		}

		try {
			final RealtimeSubstantiation data = (RealtimeSubstantiation) XmlObjectFactory.fromXml(
					RealtimeSubstantiation.class, data_str);
			return data;
		} catch (XXmlValidationFailed e) {
			throw (XFormatFailure) new XFormatFailure("Received invalid XML:" + data_str).initCause(e);
		}
	}

	public void putRealtimeSubstantiation(RealtimeSubstantiation data) throws Exception {
		// The UTF-8 text is produced inside the try block, before the stream closes.
		try (AnsOutputStream ans_output = new AnsOutputStream(512)) {
			XmlObjectFactory.toXml(ans_output, data);
			put(StructuredData.RecordType.REALTIME_SUBSTANTIATION,
					StructuredData.ansOutputStreamToString(ans_output));
		}
	}

	/**
	 * Copies both the value and its metadata for one key. Reading from the source uses its
	 * overridden get, so copying ActiveActiveData first flushes the source's cached message. A
	 * null source does nothing.
	 */
	public void copyStructuredDataKey(StructuredData orig_struct_data, String key) {
		if (orig_struct_data == null) {
			return;
		}

		this.put(key, orig_struct_data.get(key));
		final ExtendedHashtableMessage.MetaData orig_meta_data = orig_struct_data.getMetaData(key);
		this.putMetaData(key, orig_meta_data);
	}

	/**
	 * Marks only the two card management tags as SENSITIVE by default. Every other flag, and every
	 * other tag, falls through to the superclass default.
	 */
	protected boolean getDefaultMetaDataFlag(String type_name, ExtendedHashtableMessage.MetaDataFlag flag) {
		switch (flag) {
		case SENSITIVE:
			if (RecordType.CARD_MANAGEMENT_UPDATE_DATA.equals(type_name)
					|| RecordType.CARD_MANAGEMENT_UPDATE_LOAD.equals(type_name)) {
				return true;
			}
			break;
		default:
			break;
		}

		return super.getDefaultMetaDataFlag(type_name, flag);
	}

	/**
	 * This method checks the validity of the date passed in using the
	 * SimpleDateFormat class with the format 'yyyyMMdd'T'HH:mm'. It does little
	 * more that perform a check to ensure that the date format is correctly
	 * formed and that it represents an existing calendar date and time.
	 * 
	 * @param date_string
	 *            The date formatted as "yyyyMMdd'T'HH:mm", null values allowed.
	 * @throws XXmlValidationFailed
	 *             if the date format is incorrect or if the values of the day or
	 *             month are out of range
	 */
	private void validateCurrencyConvInfoDate(String date_string) throws XXmlValidationFailed {
		// A null date is accepted without checking. Non-null values must match "yyyyMMdd'T'HH:mm"
		// under non-lenient parsing.
		if (date_string != null) {
			final SimpleDateFormat sdf = StructuredData.CURRENCY_CONV_INFO_DATE_FORMAT.get();
			try {
				sdf.parse(date_string);
			} catch (ParseException e) {
				final XXmlValidationFailed exception = new XXmlValidationFailed(e);

				final String error_details = "XSD Validation Error : " + e.getMessage();
				final XmlValidationError event = new XmlValidationError(new String[] {
						CurrencyConvInfo.class.getName(), error_details });

				// The validation event is recorded before throwing, so the failure is logged even
				// when a caller catches the exception.
				event.addContext(new ExceptionContext(exception));
				EventRecorder.recordEvent(event);

				throw exception;
			}
		}
	}

	/**
	 * The leading slash makes Class.getResource resolve from the classpath root. A missing
	 * resource throws the unchecked XSoftwareFailure instead of returning null.
	 */
	static URL loadXsdResource(String resource_name) {
		URL result = StructuredData.class.getResource(resource_name);

		if (result == null) {
			throw new XSoftwareFailure("Cannot load resource [" + resource_name + "]");
		} else {
			return result;
		}
	}

	/**
	 * Dead-end kinds. toString yields the description, which is the exact text setDeadEndMessage
	 * stores in the tag.
	 */
	private enum EDeadEndType {
		BASIC("Basic");

		private String description;

		EDeadEndType(String description) {
			this.description = description;
		}

		/**
		 * Returns the description rather than the constant name, so the stored value is "Basic",
		 * not "BASIC".
		 */
		public String toString() {
			return description;
		}
	}
}
