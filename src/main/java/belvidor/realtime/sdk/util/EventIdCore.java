/*
 * Defines the program's numeric event IDs as public static final int constants, grouped by
 * subsystem under banner comments, with no methods and no state. Each value is a hex literal whose
 * first digit is 4, 8 or C, so its top two bits are 01, 10 or 11. The low bits hold a running
 * number that climbs block by block, with gaps, from 0 up to 0x2392. Blocks begin on round decimal
 * numbers: 0x64 is 100, 0x1388 is 5000 and 0x1F40 is 8000. Some constants carry comments giving
 * the order of the insert strings that go with the ID.
 */
package belvidor.realtime.sdk.util;

/**
 * IDS, for use with <EM>EventFactory</EM>.
 */
public class EventIdCore
{
	/**
	 * Bit 31 is set, so this int is negative: 0xC0000000 is -1073741824. Java reads a hex literal
	 * as a bit pattern even when it exceeds Integer.MAX_VALUE. Integer.toHexString therefore
	 * prints c0000000, while plain printing gives the negative decimal.
	 */
	public static final int SOFTWARE_FAILURE = 0xC0000000;

	/**
	 * Every field here is a compile-time constant, so javac copies the literal into each class
	 * that reads it. Changing a value here does not reach classes compiled earlier until they are
	 * recompiled. Because the values are constants, they can also serve as switch case labels.
	 */
	public static final int SOFTWARE_FAILURE_DESCRIPTION = 0xC0000001;

	// SOFTWARE_FAILURE_EXCEPTION is followed by an exception
	public static final int SOFTWARE_FAILURE_EXCEPTION = 0xC0000002;

	// SOFTWARE_FAILURE_SQL_EXCEPTION is followed by a SQLException
	public static final int SOFTWARE_FAILURE_SQL_EXCEPTION = 0xC0000003;

	/**
	 * An ID splits into its two parts with a mask and a shift. For 0xC0000004, id & 0x3FFFFFFF
	 * gives 4 and id >>> 30 gives 3. The unsigned shift matters: id >> 30 sign-extends and yields
	 * -1 for any C-prefixed value.
	 */
	public static final int SOFTWARE_FAILURE_INPUT_PARAMETER_ERROR = 0xC0000004;

	/**
	 * Numeric comparison does not follow hex order, because the top bit is the sign. 0x80000008 is
	 * -2147483640, 0xC0000005 is -1073741819 and 0x40000014 is 1073741844. Sorting IDs with <
	 * therefore puts the 8-prefixed values first, then C, then 4.
	 */
	public static final int SOFTWARE_FAILURE_METHOD_NOT_APPLICABLE = 0xC0000005;

	// SOFTWARE_FAILURE_MEMORY_ALLOCATION is followed by the byte size of the failed request
	public static final int SOFTWARE_FAILURE_MEMORY_ALLOCATION = 0xC0000006;

	/**
	 * Low part 7 places this between the memory-allocation failure at 6 and the system-property ID
	 * at 8. In this opening run the counter has no gaps from 0 to 0x3D, that is 0 to 61.
	 */
	public static final int JDBC_FAILED_TO_CONNECT = 0xC0000007;

	/**
	 * With top bits 10 the signed value is -2147483640, only eight above Integer.MIN_VALUE. A test
	 * such as id < 0, used to pick out C-prefixed values, would catch this one as well.
	 */
	public static final int INVALID_SYSTEM_PROPERTY_VALUE = 0x80000008;

	// INCOMPATIBLE_APPLICATION_VERSION is followed by the three words :
	// <RequiredVersionString>, <RequiredReleaseString>, <InstalledVersionAndReleaseString>
	public static final int INCOMPATIBLE_APPLICATION_VERSION = 0xC0000009;

	// DLL_UNABLE_TO_LOAD is followed by the DLL name
	public static final int DLL_UNABLE_TO_LOAD = 0x8000000A;

	/**
	 * INVALID_INPUT (0x8000000B, low part 11) and INVALID_PARAMETER below (0xC000000C, low part
	 * 12) differ in both the top bits and the low part. A handler that matches one never matches
	 * the other.
	 */
	public static final int INVALID_INPUT = 0x8000000B;

	/**
	 * 0xC000000C as a signed int is -1073741812. Its low part 12 sits between the input check at
	 * 11 and the perfmon DLL load at 13.
	 */
	public static final int INVALID_PARAMETER = 0xC000000C;

	/**
	 * The DLL-loading IDs in this run are spread over low parts 10, 13 and 15 instead of sitting
	 * side by side. Scanning for neighbouring numbers therefore does not gather them.
	 */
	public static final int PERFMON_FAILED_TO_LOAD_DLL = 0x8000000D;

	// INVALID_PARAMETER_TYPE has four words of insert text.
	// 1st parameter is "Input"/"Method"
	// 2nd parameter is the name of the parameter
	// 3rd parameter is the method signature
	// 4th parameter is the expected parameter type
	// INVALID_PARAMETER_TYPE has a fifth (optional) insert text, being the class against which "Input" was checked, or the reflection object for "Method".
	public static final int INVALID_PARAMETER_TYPE = 0xC000000E;

	/**
	 * Pairs with DLL_UNABLE_TO_LOAD: the wording is the same, but the first hex digit is C here
	 * against 8 there, and the low parts are 15 and 10.
	 */
	public static final int DLL_UNABLE_TO_LOAD_FATAL = 0xC000000F;

	/**
	 * Low part 16, written 0x10, is the first value in this run that needs a second hex digit. The
	 * value is -2147483632 as a signed int.
	 */
	public static final int DEBUG_FUNCTIONALITY_ENABLED = 0x80000010;

	/**
	 * 0xC0000011 carries low part 17, which is -1073741807 when read as a signed int.
	 */
	public static final int ABSTRACT_CLASS_DEFAULT_METHOD_IMPLEMENTATION_CALLED = 0xC0000011;

	/**
	 * The two transaction-linkage IDs take 18 and 19. The generic banner that follows does not
	 * restart the counter: the trace commands resume at 20.
	 */
	public static final int INCONSISTENT_TRANSACTION_LINKAGE = 0x80000012;
	public static final int MISSING_LINKED_TRANSACTION = 0x80000013;

//	===============================================================================================
//   Generic ID's
//	===============================================================================================

	public static final int TRACE_ON_COMMAND_RECEIVED = 0x40000014;

	/**
	 * TRACE_OFF takes 21, between TRACE_ON at 20 and TRACE_CLEAR at 22. TRACE_NEW_COMMAND_RECEIVED
	 * sits apart at 0x23, which is 35. All four trace commands start with 4.
	 */
	public static final int TRACE_OFF_COMMAND_RECEIVED = 0x40000015;

	public static final int TRACE_CLEAR_COMMAND_RECEIVED = 0x40000016;

	// LEGACY_SUPPORT_EVENT is followed by an EVENT string.
	public static final int LEGACY_SUPPORT_EVENT = 0x40000017;

	// LEGACY_TRACE_EVENT is followed by a DEBUG string.
	public static final int LEGACY_TRACE_EVENT = 0x40000018;

	/**
	 * Low part 25. Between 20 and 27 it is the only C-prefixed value; the trace, legacy and
	 * command IDs around it start with 4.
	 */
	public static final int APPLICATION_DOWN = 0xC0000019;

	/**
	 * Command received takes 26 with first digit 4, and APP_COMMAND_INVALID takes 28 with 8. The
	 * same received-4, invalid-8 split recurs later for the TRANMGR, CM, scheduler-free remote
	 * monitor command IDs (0x40001394/0x80001395, 0x400015B9/0x800015BA, 0x40002391/0x80002392).
	 */
	public static final int APP_COMMAND_RECEIVED = 0x4000001A;

	public static final int APP_INITIALIZATION_COMPLETE = 0x4000001B;

	public static final int APP_COMMAND_INVALID = 0x8000001C;

	/**
	 * Low part 29. This is the initializer counterpart of SOFTWARE_FAILURE_EXCEPTION at 2, and it
	 * is kept distinct from it.
	 */
	public static final int SOFTWARE_FAILURE_INITIALIZER_EXCEPTION = 0xC000001D;

	// UNHANDLED_EXCEPTION_RAISED are followed by the exception and its message
	public static final int UNHANDLED_EXCEPTION_RAISED = 0xC000001E;

	/**
	 * High threshold crossed takes 8 and its low counterpart below takes 4. The same 8-then-4
	 * pairing is repeated by the TRANMGR (5106/5107), SCOPE (6006/6007) and remote trace client
	 * (9002/9003) queue thresholds.
	 */
	public static final int APP_HIGH_QUEUE_THRESHOLD_CROSSED = 0x8000001F;

	/**
	 * 0x40000020 is 1073741856. Its low part 32 directly follows the high-threshold ID at 31.
	 */
	public static final int APP_LOW_QUEUE_THRESHOLD_CROSSED = 0x40000020;

	/**
	 * The desensitization-disabled IDs all start with 8: this one at 33, node data trace at 38,
	 * and the TRANMGR tran data, sink node and tran query variants at 5137, 5150 and 5152.
	 */
	public static final int EVENT_DESENSITIZATION_DISABLED = 0x80000021;

	public static final int EVENT_INSECURE_COMMANDS_ALLOWED = 0x80000022;

	public static final int TRACE_NEW_COMMAND_RECEIVED = 0x40000023;

	/**
	 * Low part 36. The later property checks IMPROPER_SYSTEM_PROPERTY_VALUE and
	 * CONFLICTING_SYSTEM_PROPERTY_VALUES sit far away, at 7011 and 7012.
	 */
	public static final int LEGACY_SYSTEM_PROPERTIES_SET = 0x80000024;

	public static final int APP_RESYNC_COMMAND_RECEIVED = 0x40000025;

	/**
	 * Low part 38 carries first digit 8, the same as EVENT_DESENSITIZATION_DISABLED at 33.
	 */
	public static final int NODE_DATA_TRACE_DESENSITIZATION_DISABLED = 0x80000026;

	//Error message should tell how to use DSN
	public static final int AUDIT_TRAIL_INACTIVE = 0x80000027;

	/**
	 * The underscored name is kept as it stands. The value is 0x40000028, low part 40.
	 */
	public static final int P_C_I_D_S_S_COMPLIANCE_ENFORCED = 0x40000028;

	// Error message should tell location of file and possible reason.
	public static final int DEBUG_OUTPUT_FILE_ERROR = 0x80000029;

	/**
	 * The two debug output file IDs take 41 and 42, and both start with 8.
	 * DEBUG_OUTPUT_FILE_NOT_CREATED sits apart at 0x26E, which is 622.
	 */
	public static final int DEBUG_OUTPUT_FILE_ERROR_NO_CAUSE = 0x8000002A;

	public static final int DEBUG_TRACE_EVENT = 0x8000002B;

	public static final int BINARY_EVENT_DATA_IN_THE_CLEAR_P_C_I_WARNING = 0x8000002C;

	/**
	 * Of the three binary-data IDs at 44 to 46, the warning and the enabled ID start with 8 and
	 * the disabled ID starts with 4.
	 */
	public static final int BINARY_EVENT_DATA_IN_THE_CLEAR_PROPERTY_ENABLED = 0x8000002D;

	/**
	 * 0x4000002E is 1073741870, low part 46, ending the binary-data trio.
	 */
	public static final int BINARY_EVENT_DATA_IN_THE_CLEAR_PROPERTY_DISABLED = 0x4000002E;

	// AUDIT_TRAIL_ACTIVATED is followed by tranmgr name and node name.
	public static final int AUDIT_TRAIL_ACTIVATED = 0x4000002F;

	/**
	 * The deactivated ID at 48 starts with C, while AUDIT_TRAIL_ACTIVATED at 47 starts with 4. The
	 * inactive ID at 39 starts with 8.
	 */
	public static final int AUDIT_TRAIL_DEACTIVATED = 0xC0000030;

	public static final int RESYNC_ABORTED_DEADLOCKED_WORKER_THREAD = 0xC0000031;

	/**
	 * The two resync deadlock IDs take 49 and 50. The abort carries C and the cannot-check case
	 * carries 8.
	 */
	public static final int RESYNC_CANNOT_CHECK_FOR_DEADLOCKED_WORKER_THREAD = 0x80000032;

	/**
	 * Migration success takes 51 with 4, and the error takes 52 with C. The same success-4,
	 * error-C split appears for the table purge pair at 7100 and 7101.
	 */
	public static final int DATA_MIGRATION_SUCCESS = 0x40000033;

	public static final int DATA_MIGRATION_ERROR = 0xC0000034;

	public static final int AUDITING_OF_DATABASE_ADMINISTRATORS_DISABLED = 0x80000035;

	/**
	 * The two backing-table IDs take 54 and 55, and both start with 4. The metadata table error at
	 * 58 starts with 8.
	 */
	public static final int PERSISTENT_TIMED_HASHTABLE_BACKING_TABLE_COLUMN_TOO_SMALL = 0x40000036;

	public static final int PERSISTENT_TIMED_HASHTABLE_BACKING_TABLE_STRUCTURE_ADJUSTED = 0x40000037;

	// PERFMON_FAILED_TO_INSTALL_COUNTERS is followed by the perfmon exception message
	public static final int PERFMON_FAILED_TO_INSTALL_COUNTERS = 0xC0000038;

	// PERFMON_FAILED_TO_UNINSTALL_COUNTERS is followed by the perfmon exception message
	public static final int PERFMON_FAILED_TO_UNINSTALL_COUNTERS = 0xC0000039;

	/**
	 * Low part 58 sits between the perfmon uninstall failure at 57 and the tran update ID at 59.
	 */
	public static final int PERSISTENT_TIMED_HASHTABLE_METADATA_TABLE_ERROR = 0x8000003A;

	public static final int TRAN_CANNOT_BE_UPDATED = 0xC000003B;

	public static final int PERFMON_COUNTERS_NOT_INSTALLED = 0xC000003C;

	/**
	 * 0x3D, decimal 61, is the last value of the opening run. The crypto block starts at 0x64,
	 * which is 100, so no constant here takes 62 to 99.
	 */
	public static final int RETRIEVE_ORIGINAL_TRN_RISK_ANALYSIS_ERROR = 0x8000003D;


//	===============================================================================================
//	Crypto generic key management errors
//	===============================================================================================

	public static final int CRYPTO_DEA1_KEY_UNKNOWN = 0xC0000064;

	/**
	 * This key-management run covers 100 to 105 (0x64 to 0x69). The keyspace run resumes at 0x6D,
	 * which is 109, so 106 to 108 have no constant here.
	 */
	public static final int CRYPTO_DEA1_KEY_ALREADY_EXISTS = 0xC0000065;

	public static final int CRYPTO_DEA1_KEY_LENGTH_ERROR = 0xC0000066;

	public static final int CRYPTO_DEA1_KEY_INVALID_TYPE = 0xC0000067;

	public static final int CRYPTO_DEA1_KEY_INVALID_PINBLOCK_FORMAT = 0xC0000068;

	/**
	 * These IDs have general-crypto namesakes with other values: KEY_UNKNOWN 100 and 119,
	 * KEY_ALREADY_EXISTS 101 and 117, KEY_LENGTH_ERROR 102 and 121, KEY_EMPTY 105 and 120. Code
	 * checking for one does not match the other.
	 */
	public static final int CRYPTO_DEA1_KEY_EMPTY = 0xC0000069;

//	===============================================================================================
//	Crypto keyspace specific errors
//	===============================================================================================

	public static final int CRYPTO_KEYSPACE_UNKNOWN = 0xC000006D;

	public static final int CRYPTO_KEYSPACE_ALREADY_EXISTS = 0xC000006E;

	/**
	 * The keyspace IDs take 109 to 112, and all of them start with C.
	 */
	public static final int CRYPTO_KEYSPACE_NO_FREE_ID_AVAILABLE = 0xC000006F;

	/**
	 * 0xC0000070 is 112. The general crypto run below starts at 113 with no gap, despite the
	 * banner between them.
	 */
	public static final int CRYPTO_KEYSPACE_ERROR = 0xC0000070;

	

//	===============================================================================================
//	Crypto general errors
//	===============================================================================================

	public static final int CRYPTO_COMMS_FAILURE = 0x80000071;

	/**
	 * The first three general crypto IDs, at 113 to 115, start with 8. The config error at 116 is
	 * the first C-prefixed one.
	 */
	public static final int CRYPTO_MODULE_FAILURE = 0x80000072;

	public static final int CRYPTO_ATALLA_SANITY_CHECK_FAILURE = 0x80000073;

	/**
	 * Low part 116. This and the key IDs that follow, from 117 to 121, form an unbroken C-prefixed
	 * run.
	 */
	public static final int CRYPTO_CONFIG_ERROR = 0xC0000074;

	public static final int CRYPTO_KEY_ALREADY_EXISTS = 0xC0000075;

	public static final int CRYPTO_KEY_TYPE_ERROR = 0xC0000076;

	public static final int CRYPTO_KEY_UNKNOWN = 0xC0000077;

	public static final int CRYPTO_KEY_EMPTY = 0xC0000078;

	public static final int CRYPTO_KEY_LENGTH_ERROR = 0xC0000079;

	/**
	 * Between 116 and 146 this is the only 8-prefixed value; its low part is 122.
	 */
	public static final int CRYPTOGRAM_INVALID = 0x8000007A;

	public static final int CRYPTO_DATABASE_ACCESS_FAILURE = 0xC000007B;

	/**
	 * Construct takes 124 and extract takes 125. The same construct/extract pairing is used for
	 * bitmaps (300/301), streams (307/308) and X_M_L messages (314/315).
	 */
	public static final int CRYPTO_MESSAGE_FAILURE_CONSTRUCT = 0xC000007C;

	/**
	 * Here both construct and extract start with C. In the bitmap and stream pairs the extract ID
	 * starts with 8 instead.
	 */
	public static final int CRYPTO_MESSAGE_FAILURE_EXTRACT = 0xC000007D;

	public static final int CRYPTO_INVALID_DATA = 0xC000007E;

	public static final int CRYPTO_OPERATION_FAILURE_CONFIG = 0xC000007F;

	/**
	 * Low part 0x80 is 128. That lies far below bit 31, so the value stays in the C range, at
	 * -1073741696.
	 */
	public static final int CRYPTO_OPERATION_FAILURE_EXCEPTION = 0xC0000080;

	// Pin-block specific errors

	public static final int CRYPTO_PIN_BLOCK_FORMAT_INVALID = 0xC0000081;

	/**
	 * The parity and domain IDs take 130 and 131, directly after the pin-block format check at
	 * 129.
	 */
	public static final int CRYPTO_PARITY_ERROR = 0xC0000082;

	public static final int CRYPTO_DOMAIN_ERROR = 0xC0000083;

	// Visa HSM specific errors

	public static final int CRYPTO_INVALID_CONFIG_DATA_3 = 0xC0000084;

	/**
	 * The two config-data IDs take 132 and 133. The digit suffixes are part of the names and are
	 * left as they stand.
	 */
	public static final int CRYPTO_INVALID_CONFIG_DATA_4 = 0xC0000085;

	// IBM Crypto HSM specific errors

	

	public static final int CRYPTO_INVALID_CHECK_DIGITS = 0xC0000086;

	public static final int CRYPTO_NO_PARENT_KEY = 0xC0000087;

	/**
	 * The service timeout takes 136 and starts with C, unlike the comms failures at 113 and 147,
	 * which start with 8.
	 */
	public static final int CRYPTO_SERVICE_TIMEOUT = 0xC0000088;

	// Eracom specific errors

	public static final int CRYPTO_ERROR_RSP_FAILURE = 0xC0000089;

	//Atalla specific errors

	public static final int CRYPTO_PIN_TRANSLATION_FAILURE = 0xC000008A;

	public static final int CRYPTO_KEY_HSM_TYPE_ERROR = 0xC000008B;

	/**
	 * Low part 140, continuing the one-step climb through the vendor-specific sub-groups.
	 */
	public static final int CRYPTO_IMPLEMENTATION_ERROR = 0xC000008C;

	//Crypto module specific failures
	public static final int CRYPTO_KEY_GROUP_CONFIG_ERROR = 0xC000008D;

	/**
	 * The key group config error and the key index check take 141 and 142.
	 */
	public static final int CRYPTO_INVALID_KEY_INDEX = 0xC000008E;

	//IBM CRYPT specific error
	public static final int CRYPTO_INVALID_VISA_PVKI = 0xC000008F;

	public static final int CRYPTO_STORAGE_SCHEME_ERROR = 0xC0000090;

	public static final int CRYPTO_KEY_PAIR_UNKNOWN = 0xC0000091;

	public static final int CRYPTO_PKI_KEY_INVALID = 0xC0000092;

	/**
	 * Low part 147 starts with 8, matching CRYPTO_COMMS_FAILURE at 113.
	 */
	public static final int CRYPTO_CMS_COMMS_FAILURE = 0x80000093;

	public static final int CRYPTO_MESSAGE_TO_HSM = 0x40000094;

	/**
	 * The message to and from HSM take 148 and 149, both starting with 4. They close the crypto
	 * run; the next banner jumps to 0xC8, which is 200.
	 */
	public static final int CRYPTO_MESSAGE_FROM_HSM = 0x40000095;

//	===============================================================================================
//	Metrico specific errors
//	===============================================================================================

	public static final int MCM_DEVICE_INIT_FAILED = 0xC00000C8;

	/**
	 * The block of short-prefixed IDs runs from 200 to 204. Only MCM_STARTED, at 203, starts with
	 * 4.
	 */
	public static final int MCM_DEVICE_ERROR = 0xC00000C9;

	public static final int MCM_RETRIES_EXCEEDED = 0xC00000CA;

	/**
	 * 0x400000CB is 1073742027, low part 203.
	 */
	public static final int MCM_STARTED = 0x400000CB;

	/**
	 * Low part 204. The crypto banner that follows continues at 205 rather than starting a new
	 * round number.
	 */
	public static final int MCM_INCORRECT_USAGE = 0xC00000CC;

//	===============================================================================================
//	More Crypto errors
//	===============================================================================================

	public static final int CRYPTO_ATALLA_CMD100_FAILED = 0xC00000CD;

	public static final int MCM_INVALID_VISA_PVKI = 0xC00000CE;

	
//	===============================================================================================
//	PKI HSM Errors
//	===============================================================================================
	
	public static final int HSM_OPERATION_NOT_SUPPORTED = 0xC00000CF;
	
	/**
	 * The HSM operation IDs take 207 to 211, continuing the same counter under a new banner. They
	 * all start with C.
	 */
	public static final int HSM_OPERATION_NOT_SUPPORTED_2 = 0xC00000D0;

	public static final int HSM_OPERATION_NOT_SUPPORTED_BY_FIRMWARE = 0xC00000D1;
	
	/**
	 * Low part 210, between the firmware case at 209 and the final HSM operation ID at 211.
	 */
	public static final int HSM_OPERATION_NOT_AUTHORIZED = 0xC00000D2;
	
	public static final int HSM_ATALLA_NSP_OPERATION_NOT_AVAILABLE = 0xC00000D3;

//	===============================================================================================
//   Data Entity - Bitmap
//	===============================================================================================

	//	BITMAP_UNABLE_TO_CONSTRUCT is followed by the exception.

	public static final int BITMAP_UNABLE_TO_CONSTRUCT = 0xC000012C;

	/**
	 * Bitmap extract at 301 starts with 8. Construct at 300 and field update at 302 start with C.
	 */
	public static final int BITMAP_UNABLE_TO_EXTRACT = 0x8000012D;

	/**
	 * Low part 302. The field run that follows picks up at 303.
	 */
	public static final int BITMAP_FIELD_UPDATE_FAILURE = 0xC000012E;

//	===============================================================================================
//   Data Entity - Field
//	===============================================================================================

	public static final int FIELD_UNABLE_TO_ADD_SUBFIELD = 0xC000012F;

	/**
	 * The field IDs take 303 to 305, all starting with C.
	 */
	public static final int FIELD_UNABLE_TO_CONSTRUCT = 0xC0000130;

	public static final int FIELD_UNABLE_TO_PUT_SUBFIELD = 0xC0000131;

//	===============================================================================================
//   Data Entity - Stream
//	===============================================================================================

	public static final int STREAM_LOGIC_FAILURE = 0xC0000132;

	/**
	 * Stream construct takes 307, after the stream logic failure at 306.
	 */
	public static final int STREAM_UNABLE_TO_CONSTRUCT = 0xC0000133;

//	STREAM_UNABLE_TO_EXTRACT has four words of insert text.
//	1st parameter is the internal version string of the interchange (for the time being, the SAP ID string)
//	2nd string is the name of the field
//	3rd string is the type of the field
//	4th string is the offset into the stream at which extraction failed
	public static final int STREAM_UNABLE_TO_EXTRACT = 0x80000134;

//	===============================================================================================
//   Data Entity - Structured Data
//	===============================================================================================

	// STRUCT_FORMAT_ERROR is followed by a string describing the error.
	public static final int STRUCT_FORMAT_ERROR = 0x80000135;

	// FORMAT_ERROR is followed by a string describing the error.
	public static final int FORMAT_ERROR = 0x80000136;

	// STRUCT_DATA_FORMAT_ERROR must have <SAP ID, Field Tag, Field type, Field Value, optional Exception message>
	public static final int STRUCT_DATA_FORMAT_ERROR = 0xC0000137;

	/**
	 * This node config ID sits at 312 under the structured-data banner, sharing that block's
	 * counter.
	 */
	public static final int NODE_SAP_INVALID_CONFIG = 0xC0000138;

//	===============================================================================================
//   XML Message
//	===============================================================================================

	// X_M_L_MESSAGE_INITIALIZATION_FAILED is followed by a string describing the error.
	public static final int X_M_L_MESSAGE_INITIALIZATION_FAILED = 0xC0000139;

	// X_M_L_MESSAGE_UNABLE_TO_CONSTRUCT is followed by a string describing the error.
	public static final int X_M_L_MESSAGE_UNABLE_TO_CONSTRUCT = 0xC000013A;

	// X_M_L_MESSAGE_UNABLE_TO_EXTRACT is followed by a string describing the error.
	public static final int X_M_L_MESSAGE_UNABLE_TO_EXTRACT = 0xC000013B;

	/**
	 * The X_M_L validation init and invalid field name IDs take 316 and 317. IPC then jumps to
	 * 0x190, which is 400.
	 */
	public static final int X_M_L_MESSAGE_VALIDATION_INIT_FAILED = 0xC000013C;

	/**
	 * 0xC000013D is -1073741507, low part 317, the last value below 400.
	 */
	public static final int X_M_L_MESSAGE_INVALID_FIELD_NAME = 0xC000013D;

//	===============================================================================================
//	IPC errors
//	===============================================================================================

	public static final int IPC_FAILED_TO_CREATE_SAP = 0xC0000190;

	// IPC_LIBRARY_CALL_FAILED has 0 to 3 strings.
	// String #1 is the name of the calling class (mandatory)
	// String #2 is a short description of the activity attempted (mandatory)
	// String #3 is a short description why it failed (optional)

	public static final int IPC_LIBRARY_CALL_FAILED = 0xC0000191;

	// Message type : Transient
	public static final int IPC_LU62_PARTNER_TP_WANTS_TO_CHANGE_STATE = 0xC0000192;
	
	/**
	 * Low part 403 starts with 8. The IDs at 402 and 404 are marked transient but start with C.
	 * NODE_CONNECT_ATTEMPT_FAILED, also marked transient, starts with 8. So the top bits alone do
	 * not tell whether an ID is marked transient.
	 */
	public static final int IPC_LU62_INCOMPLETE_PACKETS_NOT_ALLOWED = 0x80000193;

	// Message type : Transient
	public static final int IPC_LU62_MUST_BE_MAPPED_CONVERSATION = 0xC0000194;

	/**
	 * The TCP packet length ID takes 405. The connect, LU62 and X25 init IDs follow at 406 to 408.
	 */
	public static final int IPC_TCP_INCORRECT_PACKET_LENGTH = 0x80000195;

	public static final int IPC_FAILED_TO_CONNECT = 0xC0000196;

	public static final int LU62_INIT_FAILED = 0xC0000197;

	public static final int X25_INIT_FAILED = 0x80000198;

	public static final int IPC_RSS_ISO8583_TEMPLATE_INIT_FAILED = 0xC0000199;

	/**
	 * Bind, unknown host, connection refused and socket failure take 410 to 413, all starting with
	 * C.
	 */
	public static final int IPC_BIND_ERROR = 0xC000019A;

	public static final int IPC_UNKNOWN_HOST = 0xC000019B;

	public static final int IPC_CONNECTION_REFUSED = 0xC000019C;

	public static final int IPC_SOCKET_FAILURE = 0xC000019D;

	/**
	 * The echo test IDs take 414 to 416, all starting with 8.
	 * ACTIVE_LINK_ECHO_TEST_PARTNER_DISCONNECTING at 470 also starts with 8.
	 */
	public static final int IPC_LEGACY_ECHO_TEST_REQUEST_RECEIVED = 0x8000019E;
	public static final int IPC_ECHO_TEST_NODE_DISCONNECTING = 0x8000019F;
	public static final int IPC_ECHO_TEST_TRANMGR_DISCONNECTING = 0x800001A0;

	/**
	 * The network read error at 417 starts with C. The broader communications error at 418 starts
	 * with 8.
	 */
	public static final int IPC_NETWORK_READ_ERROR = 0xC00001A1;

	public static final int IPC_NETWORK_COMMUNICATIONS_ERROR = 0x800001A2;
	
	/**
	 * This SSL ID takes 419, inside the IPC range. The SSL block proper starts at 0x578, which is
	 * 1400.
	 */
	public static final int SSL_CONTEXT_RETRIEVAL_TIMEOUT = 0x800001A3;

	public static final int IPC_ENCRYPTION_KEY_ERROR = 0xC00001A4;

	
//	===============================================================================================
//	IPC internal events
//	===============================================================================================
	
	public static final int IPC_INTERNAL_ERROR = 0xC00001A5;
	/**
	 * The internal IPC IDs continue the counter from 421 to 426 under their own banner. The error
	 * starts with C and the warning with 8.
	 */
	public static final int IPC_INTERNAL_WARNING = 0x800001A6;
	public static final int IPC_NETWORK_COMMUNICATIONS_TIMEOUT = 0x800001A7;
	public static final int IPC_NETWORK_COMMUNICATIONS_LOCK_TIMEOUT_DETECTED = 0x800001A8;
	public static final int IPC_FAILED_TO_REGISTER_SAP = 0xC00001A9;
	/**
	 * Low part 426 ends the IPC run. ActiveLink starts at 0x1C2, which is 450.
	 */
	public static final int IPC_CRYPTO_OPERATION_FAILED = 0xC00001AA;
	
//	===============================================================================================
//	ActiveLink
//	===============================================================================================

	public static final int ACTIVE_LINK_MESSAGE_TO_ACTIVE_ACTIVE_PARTNER = 0x400001C2;

	/**
	 * The to-partner and from-partner message IDs take 450 and 451, and both start with 4.
	 */
	public static final int ACTIVE_LINK_MESSAGE_FROM_ACTIVE_ACTIVE_PARTNER = 0x400001C3;

	// MISSING_ACTIVE_LINK_CONFIGURATION is followed by three strings: node name, db element, last known name
	public static final int MISSING_ACTIVE_LINK_CONFIGURATION = 0xC00001C4;

	public static final int MISSING_ACTIVE_LINK_QUEUE_CONFIGURATION = 0xC00001C5;

	public static final int ACTIVE_LINK_TCP_CLIENT_PORT_NR_REQUIRED = 0xC00001C6;

	public static final int ACTIVE_LINK_TCP_SERVER_PORT_NR_REQUIRED = 0xC00001C7;

	/**
	 * The connection IDs come in threes. Outgoing connected, disconnected-comms and
	 * disconnected-startup take 456 to 458, and the incoming set takes 459 to 461. Connected
	 * starts with 4 and both disconnects start with C.
	 */
	public static final int ACTIVE_LINK_OUTGOING_CONNECTED = 0x400001C8;

	/**
	 * 0xC00001C9 is -1073741367, low part 457.
	 */
	public static final int ACTIVE_LINK_OUTGOING_DISCONNECTED_COMMS = 0xC00001C9;

	public static final int ACTIVE_LINK_OUTGOING_DISCONNECTED_STARTUP = 0xC00001CA;

	public static final int ACTIVE_LINK_INCOMING_CONNECTED = 0x400001CB;

	public static final int ACTIVE_LINK_INCOMING_DISCONNECTED_COMMS = 0xC00001CC;

	public static final int ACTIVE_LINK_INCOMING_DISCONNECTED_STARTUP = 0xC00001CD;

	public static final int ACTIVE_LINK_COULD_NOT_START = 0xC00001CE;

	public static final int ACTIVE_LINK_MESSAGE_NOT_FOUND = 0xC00001CF;

	public static final int ACTIVE_LINK_MESSAGE_ENCRYPTOR_NOT_FOUND = 0xC00001D0;

	/**
	 * Leader takes 465 and follower takes 466, both starting with 4. The node-level election IDs
	 * repeat this at 586 and 587.
	 */
	public static final int ACTIVE_LINK_LEADERSHIP_ELECTION_LEADER = 0x400001D1;

	public static final int ACTIVE_LINK_LEADERSHIP_ELECTION_FOLLOWER = 0x400001D2;

	public static final int ACTIVE_LINK_INCOMING_TOO_MANY_ENDPOINTS_CONNECTED = 0x400001D3;

	public static final int ACTIVE_LINK_INCOMING_DISCONNECTED_COMMS_WRONG_ENDPOINT = 0x400001D4;

	public static final int ACTIVE_LINK_INVALID_STORE_AND_FORWARD_REQUEST = 0xC00001D5;

	/**
	 * Low part 470. The outgoing connection recovery ID at 472 also starts with 8.
	 */
	public static final int ACTIVE_LINK_ECHO_TEST_PARTNER_DISCONNECTING = 0x800001D6;

	public static final int ACTIVE_LINK_IGNORED_MESSAGE_HANDLERS = 0x400001D7;
	
	// Message type : Transient
	public static final int ACTIVE_LINK_OUTGOING_CONNECTION_RECOVERY = 0x800001D8;		
//	===============================================================================================
//	Node
//	===============================================================================================

	public static final int NODE_CONNECTED = 0x400001F4;

	/**
	 * The node block starts at 0x1F4, which is 500, with connected at 500 (4) and disconnected at
	 * 501 (C).
	 */
	public static final int NODE_DISCONNECTED = 0xC00001F5;

	public static final int NODE_COULD_NOT_START = 0xC00001F6;

	public static final int NODE_INTERCHANGE_COULD_NOT_START = 0xC00001F7;

	/**
	 * Low part 504. The data-event variant at 523 and the from-tranmgr data-event variant at 526
	 * sit apart from it.
	 */
	public static final int NODE_EVENT_NOT_PROCESSED = 0xC00001F8;

	public static final int NODE_COMMAND_RECEIVED = 0x400001F9;

	public static final int NODE_DB_ELEMENT_NOT_PRESENT = 0xC00001FA;

	public static final int NODE_INTERFACE_NOT_CONFIGURED = 0xC00001FB;

	public static final int NODE_INTERFACE_ALL_FAILED_TO_START  = 0xC00001FC;

	public static final int NODE_INTERFACE_UNKNOWN = 0xC00001FD;

	/**
	 * Low part 510. It is the only 8-prefixed value in the node run from 500 to 529.
	 */
	public static final int NODE_NO_ENDPOINT_FOR_POS_ENTITY = 0x800001FE;

	public static final int NODE_PARAMETER_UNKNOWN = 0xC00001FF;

	public static final int NODE_PARAMETER_VALUE_INVALID = 0xC0000200;

	/**
	 * No SAPs configured takes 513 and SAP not configured takes 514. The tranmgr SAP variant sits
	 * later at 533.
	 */
	public static final int NODE_NO_SAPS_CONFIGURED = 0xC0000201;

	public static final int NODE_SAP_NOT_CONFIGURED = 0xC0000202;

	public static final int NODE_TRANMGR_UNAVAILABLE = 0xC0000203;

	/**
	 * Unknown POS entity from POS and from tranmgr take 516 and 517. The active-active partner
	 * variant sits at 574.
	 */
	public static final int NODE_UNKNOWN_POS_ENTITY_FROM_POS  = 0xC0000204;

	public static final int NODE_UNKNOWN_POS_ENTITY_FROM_TRANMGR = 0xC0000205;

	public static final int NODE_UNSUPPORTED_MSG_FROM_REMOTE = 0xC0000206;

	public static final int NODE_UNSUPPORTED_MSG_FROM_TRANMGR = 0xC0000207;

	public static final int NODE_RESOURCE_ERROR_CLOSING = 0xC0000208;

	public static final int NODE_ERROR_CREATING_SAP = 0xC0000209;

	/**
	 * Low part 522. It sits among the setup failures from 520 to 523, all of which start with C.
	 */
	public static final int NODE_INTERCHANGE_NONE_CONFIGURED = 0xC000020A;

	// <DATAEVENT_NOT_PROCESSED> is followed by <eventId><eventType>
	public static final int NODE_DATAEVENT_NOT_PROCESSED = 0xC000020B;

	/**
	 * Node-initiated disconnect takes 524 and the emulator-initiated one takes 525, both starting
	 * with 4.
	 */
	public static final int NODE_INITIATED_DISCONNECT = 0x4000020C;

	public static final int NODE_POS_ENTITY_EMULATOR_INITIATED_DISCONNECT = 0x4000020D;

	// <DATAEVENT_FROM_TRANMGR_NOT_PROCESSED> is followed by msg class
	public static final int NODE_DATAEVENT_FROM_TRANMGR_NOT_PROCESSED = 0xC000020E;

	public static final int NODE_PORT_NOT_PRESENT = 0xC000020F;

	public static final int NODE_TERMAPP_UNKNOWN = 0xC0000210;

	/**
	 * Low part 529 starts with 4, among C-prefixed configuration neighbours.
	 */
	public static final int NODE_TOO_MANY_TRANMGR_CONNECTIONS = 0x40000211;

	// CONNECTION_PROPERTY_INVALID is followed by : <hostname><port nr>
	public static final int NODE_CONNECTION_PROPERTY_INVALID = 0x80000212;

	/**
	 * The emulator connected ID takes 531 with 4 and the emulator disconnected ID takes 532 with
	 * C. The emulator unable-to-connect ID sits at 561.
	 */
	public static final int NODE_POS_ENTITY_EMULATOR_CONNECTED = 0x40000213;

	public static final int NODE_POS_ENTITY_EMULATOR_DISCONNECTED = 0xC0000214;

	public static final int NODE_TRANMGR_SAP_NOT_CONFIGURED = 0xC0000215;

	public static final int NODE_DRIVER_TIMER_EXPIRED = 0x40000216;

	// POS_EMULATOR_TIMER_EXPIRED is followed by the POS system name
	public static final int NODE_POS_EMULATOR_TIMER_EXPIRED = 0x40000217;

	// POS_ENTITY_TIMER_EXPIRED is followed by the POS entity name
	public static final int NODE_POS_ENTITY_TIMER_EXPIRED = 0x40000218;

	// POS_ENTITY_USER_EVENT is followed by : <POS entity name><size of class name>
	// <class simple name><size of description><description>
	public static final int NODE_POS_ENTITY_USER_EVENT = 0x40000219;

	// MESSAGE_FROM_REMOTE is followed by : <class simple name><size of desc><desc><size of dump><dump msg hex>
	public static final int NODE_MESSAGE_FROM_REMOTE = 0x4000021A;

	// MESSAGE_TO_REMOTE is followed by : <class simple name><size of desc><desc><size of dump><dump>
	public static final int NODE_MESSAGE_TO_REMOTE = 0x4000021B;

	/**
	 * Messages from and to the tranmgr take 540 and 541. The remote pair above takes 538 and 539.
	 */
	public static final int NODE_MESSAGE_FROM_TRANMGR = 0x4000021C;

	public static final int NODE_MESSAGE_TO_TRANMGR = 0x4000021D;

	public static final int NODE_INTERCHANGE_CLOSED = 0x4000021E;

	public static final int NODE_DISCONNECTED_FROM_TRANMGR = 0xC000021F;

	public static final int NODE_CONNECTED_TO_TRANMGR = 0x40000220;

	public static final int NODE_RESYNC_COMMAND_IGNORED = 0x40000221;

	/**
	 * The POS entity connections come in plain and relocated pairs. Connected takes 546/547,
	 * disconnected 548/549 and entity-initiated disconnect 550/551.
	 */
	public static final int NODE_POS_ENTITY_CONNECTED = 0x40000222;

	public static final int NODE_POS_ENTITY_CONNECTED_RELOCATED = 0x40000223;

	public static final int NODE_POS_ENTITY_DISCONNECTED = 0xC0000224;

	/**
	 * Relocated disconnect takes 549 and starts with C, like its plain twin at 548.
	 */
	public static final int NODE_POS_ENTITY_DISCONNECTED_RELOCATED = 0xC0000225;

	public static final int NODE_POS_ENTITY_INITIATED_DISCONNECT = 0x40000226;

	public static final int NODE_POS_ENTITY_INITIATED_DISCONNECT_RELOCATED = 0x40000227;

	public static final int NODE_CONNECTION_ESTABLISHED = 0x40000228;

	public static final int NODE_CONNECTION_TERMINATED = 0x40000229;

	public static final int NODE_NO_POS_ENTITY_SAPS_CONFIGURED = 0xC000022A;

	// Transient event
	public static final int NODE_CONNECT_ATTEMPT_FAILED = 0x8000022B;

	/**
	 * Activated takes 556 with 8 and deactivated takes 557 with 4. This follows the same 8-then-4
	 * order as the queue threshold pairs.
	 */
	public static final int NODE_QUEUE_REGULATION_ACTIVATED = 0x8000022C;

	/**
	 * 0x4000022D is 1073742381, low part 557.
	 */
	public static final int NODE_QUEUE_REGULATION_DEACTIVATED  = 0x4000022D;

	public static final int NODE_FAILED_TO_CREATE_NODE_SAP = 0xC000022E;

	public static final int NODE_FAILED_TO_CREATE_NODE_TRAN_MGR_SAP = 0xC000022F;

	/**
	 * The unexpected tranmgr SAP disconnect takes 560 with 8, after the two C-prefixed SAP
	 * creation failures at 558 and 559.
	 */
	public static final int NODE_UNEXPECTED_DISCONNECTION_ON_TRAN_MGR_S_A_P = 0x80000230;

	public static final int NODE_POS_ENTITY_EMULATOR_UNABLE_TO_CONNECT = 0xC0000231;

	public static final int NODE_MESSAGE_FROM_INTEGRATION_DRIVER = 0x40000232;

	public static final int NODE_MESSAGE_TO_INTEGRATION_DRIVER = 0x40000233;

	// MESSAGE_INTEGRATION_DRIVER_FROM is followed by : <class simple name><size of desc><desc><size of dump><dump>
	public static final int NODE_MESSAGE_INTEGRATION_DRIVER_FROM = 0x40000234;

	// MESSAGE_INTEGRATION_DRIVER_TO is followed by : <class simple name><size of desc><desc><size of dump><dump>
	public static final int NODE_MESSAGE_INTEGRATION_DRIVER_TO = 0x40000235;

	/**
	 * The integration driver link IDs take 566 to 571 in connected/disconnected pairs for remote,
	 * tranmgr source and tranmgr sink. Connected starts with 4 and disconnected with C.
	 */
	public static final int INTEGRATION_DRIVER_CONNECTED_TO_REMOTE = 0x40000236;

	public static final int INTEGRATION_DRIVER_DISCONNECTED_FROM_REMOTE = 0xC0000237;

	public static final int INTEGRATION_DRIVER_CONNECTED_TO_TRANMGR_SOURCE = 0x40000238;

	public static final int INTEGRATION_DRIVER_DISCONNECTED_FROM_TRANMGR_SOURCE = 0xC0000239;

	public static final int INTEGRATION_DRIVER_CONNECTED_TO_TRANMGR_SINK = 0x4000023A;

	/**
	 * Low part 571 closes the three integration driver pairs.
	 */
	public static final int INTEGRATION_DRIVER_DISCONNECTED_FROM_TRANMGR_SINK = 0xC000023B;

	public static final int NOT_SUBCLASS_OF_A_INTEGRATION_DRIVER = 0xC000023C;

	public static final int POS_ENTITY_EMULATOR_INTERCHANGE_REQUIRES_CLIENT_CONNECTION = 0xC000023D;

	public static final int NODE_UNKNOWN_POS_ENTITY_FROM_ACTIVE_ACTIVE_PARTNER = 0xC000023E;

	public static final int NODE_UNSUPPORTED_MSG_FROM_ACTIVE_ACTIVE_PARTNER = 0xC000023F;

	// Warning - may be followed by a supporting event with diagnostics (<basic info>)
	public static final int NODE_NO_ACTIVE_ACTIVE_PARTNER_FOR_ACTIVE_ACTIVE_MESSAGE = 0x80000240;

	// Warning - may be followed by a supporting event with diagnostics (<basic info>)
	public static final int NODE_ACTIVE_ACTIVE_MESSAGE_SEND_FAILED = 0x80000241;

	/**
	 * The unsupported online timeout and SAF abort IDs take 578 and 579 and start with C. The
	 * not-connected partner ID at 580 starts with 8.
	 */
	public static final int NODE_UNSUPPORTED_ONLINE_TIMEOUT_TO_ACTIVE_ACTIVE_PARTNER = 0xC0000242;

	public static final int NODE_UNSUPPORTED_SAF_ABORT_TO_ACTIVE_ACTIVE_PARTNER = 0xC0000243;

	public static final int NODE_ACTIVE_ACTIVE_PARTNER_NOT_CONNECTED = 0x80000244;

	/**
	 * Entering upstream connectivity loss takes 581 with C.
	 */
	public static final int NODE_ENTERING_UPSTREAM_CONNECTIVITY_LOSS = 0xC0000245;

	/**
	 * Exiting takes 582 with 4, the reverse of the entering ID just before it.
	 */
	public static final int NODE_EXITING_UPSTREAM_CONNECTIVITY_LOSS = 0x40000246;

	public static final int NODE_MESSAGE_TO_REMOTE_DISCARDED = 0xC0000247;

	//no pos entity timers found
	public static final int NODE_POS_ENTITY_TIMER_EXPIRED_POS_ENTITY_TIMER_NOT_FOUND = 0x80000248;

	/**
	 * The two timer-not-found IDs differ in prefix: the POS entity timer at 584 starts with 8, and
	 * the application timer at 585 starts with C.
	 */
	public static final int NODE_POS_ENTITY_TIMER_EXPIRED_APPLICATION_TIMER_NOT_FOUND = 0xC0000249;
	
	/**
	 * Leader takes 586 and follower takes 587. The service block then starts at 0x258, which is
	 * 600.
	 */
	public static final int NODE_ENTITY_ELECTED_LEADER = 0x4000024A;

	public static final int NODE_ENTITY_ELECTED_FOLLOWER = 0x4000024B;
	

//	===========================================================================================
//	Service
//	===========================================================================================

	public static final int POST_SERVICE_STARTED = 0x40000258;

	/**
	 * The service failures take 601 to 607, all starting with C. POST_SERVICE_STARTED at 600
	 * starts with 4.
	 */
	public static final int SERVICE_ABORTED = 0xC0000259;

	public static final int SERVICE_CLASS_NOT_FOUND = 0xC000025A;

	public static final int SERVICE_CLASS_NOT_INSTANTIATED = 0xC000025B;

	public static final int SERVICE_CLASS_INVALID = 0xC000025C;

	/**
	 * Low part 605. The class-related checks run from 602 to 605.
	 */
	public static final int SERVICE_CLASS_NOT_SPECIFIED = 0xC000025D;

	public static final int SERVICE_COMMAND_PORT_NOT_RETRIEVED = 0xC000025E;

	public static final int SERVICE_REGISTRY_ERROR = 0xC000025F;

//	===========================================================================================
//	Application
//	===========================================================================================

	public static final int APPLICATION_STARTED = 0x40000260;

	/**
	 * The stopped ID takes 609 under the application banner, while its started twin takes 600
	 * under the service banner.
	 */
	public static final int POST_SERVICE_STOPPED = 0x40000261;

	/**
	 * The status update delayed ID takes 610 with C, and the threshold tripped ID takes 611 with
	 * 8.
	 */
	public static final int APPLICATION_STATUS_UPDATE_DELAYED = 0xC0000262;

	// Transient event
	public static final int APPLICATION_STATUS_UPDATE_THRESHOLD_TRIPPED = 0x80000263;

	/**
	 * Low part 612 starts with 4, unlike the two status update IDs before it.
	 */
	public static final int APPLICATION_STATUS_UPDATE_DELAYED_DEBUG_INFORMATION = 0x40000264;

	public static final int APPLICATION_LICENSE_VALIDATION_FAILED = 0xC0000265;

	public static final int APPLICATION_LICENSE_RETRIEVAL_FAILED = 0xC0000266;

	/**
	 * Renewal and validation warnings take 615 and 616 and start with 8. The license failures
	 * around them start with C.
	 */
	public static final int APPLICATION_LICENSE_RENEWAL_WARNING = 0x80000267;

	public static final int APPLICATION_LICENSE_VALIDATION_WARNING = 0x80000268;

	public static final int UNABLE_TO_VALIDATE_LICENSE = 0xC0000269;

	public static final int LICENSE_NOT_PROPERLY_SIGNED = 0xC000026A;

	public static final int LICENSE_EXPIRED = 0xC000026B;

	public static final int LICENSED_APPLICATION_ON_INVALID_HOST = 0xC000026C;

	/**
	 * Expiry pending takes 621 with 8, while LICENSE_EXPIRED at 619 starts with C.
	 */
	public static final int LICENSE_EXPIRY_PENDING = 0x8000026D;

	// DEBUG_OUTPUT_FILE_NOT_CREATED is followed by the full path and error string
	public static final int DEBUG_OUTPUT_FILE_NOT_CREATED = 0x8000026E;
//	===========================================================================================
//	 PostAppLauncher
//	===========================================================================================

	public static final int POST_APP_LAUNCHER_ENTRYPOINT_NOT_FOUND= 0xC00002A8;

	// POST_APP_LAUNCHER_LOAD_DLL_FAILED is followed by the error returned by the Win32 API
	public static final int POST_APP_LAUNCHER_LOAD_DLL_FAILED = 0xC00002A9;

	/**
	 * The launcher block starts at 0x2A8, which is 680. Values from 680 to 692 start with C.
	 */
	public static final int POST_APP_LAUNCHER_UNEXPECTED_ERROR = 0xC00002AA;

	public static final int POST_APP_LAUNCHER_LOAD_JVM_DLL_FAILED = 0xC00002AB;

	public static final int POST_APP_LAUNCHER_FUNCTION_NOT_FOUND = 0xC00002AC;

	public static final int POST_APP_LAUNCHER_CREATE_THREAD_FAILED = 0xC00002AD;

	// POST_APP_LAUNCHER_SETEVENT_FAILED is followed by the error returned by the Win32 API
	public static final int POST_APP_LAUNCHER_SETEVENT_FAILED = 0xC00002AE;

	// POST_APP_LAUNCHER_JNI_CALL_FAILED is followed by the error thrown by the JNI library
	public static final int POST_APP_LAUNCHER_JNI_CALL_FAILED = 0xC00002AF;

	// POST_APP_LAUNCHER_JAVA_CLASS_NOT_FOUND is followed by the error thrown by the JNI library
	public static final int POST_APP_LAUNCHER_JAVA_CLASS_NOT_FOUND = 0xC00002B0;

	// POST_APP_LAUNCHER_JAVA_METHOD_NOT_FOUND is followed by the error thrown by the JNI library
	public static final int POST_APP_LAUNCHER_JAVA_METHOD_NOT_FOUND = 0xC00002B1;

	// POST_APP_LAUNCHER_JAVA_METHOD_CALL_FAILED is followed by the error thrown by the JNI library
	public static final int POST_APP_LAUNCHER_JAVA_METHOD_CALL_FAILED = 0xC00002B2;

	// POST_APP_LAUNCHER_JAVA_EXCEPTION_THROWN is followed by the error thrown by the JNI library
	public static final int POST_APP_LAUNCHER_JAVA_EXCEPTION_THROWN = 0xC00002B3;

	public static final int POST_APP_LAUNCHER_START_APP_ERROR = 0xC00002B4;

	// POST_APP_LAUNCHER_SERVICE_ASSASSINATED is followed by the service name
	public static final int POST_APP_LAUNCHER_SERVICE_ASSASSINATED = 0x800002B5;

	// POST_APP_LAUNCHER_LOG_FILE_ERROR is followed by the exception thrown when creating the log file
	public static final int POST_APP_LAUNCHER_LOG_FILE_ERROR = 0x800002B6;

	// POST_APP_LAUNCHER_DEBUG_KEY_EXISTS is followed by the definition of the debug value from the registry
	public static final int POST_APP_LAUNCHER_DEBUG_KEY_EXISTS = 0x800002B7;

	/**
	 * Low part 696. The IDs from 693 to 696 start with 8 and close the launcher block.
	 */
	public static final int POST_APP_LAUNCHER_MAX_HEAP_SIZE_REDUCED = 0x800002B8;

//	===========================================================================================
//  UTIL Application initialization events
//  ===========================================================================================

	public static final int UTIL_LOG_OPEN = 0x400002BC;

	/**
	 * The log open and closing IDs take 700 and 701, both starting with 4.
	 */
	public static final int UTIL_CLOSING_LOG = 0x400002BD;


//  ===========================================================================================
//  PostPerf Process events
//  ===========================================================================================


	public static final int POSTPERF_UNABLE_OPEN_PERF_KEY = 0xC00002BE;

	/**
	 * The PostPerf process IDs take 702 to 707 and all start with C. The perfmon block at 1100
	 * mostly starts with 8.
	 */
	public static final int POSTPERF_UNABLE_READ_KEY_SIZE = 0xC00002BF;

	public static final int POSTPERF_UNABLE_MAP_VIEW_OF_FILE = 0xC00002C0;

	public static final int POSTPERF_UNABLE_ALLOC_MEMORY = 0xC00002C1;

	public static final int POSTPERF_UNABLE_TO_REFRESH_DATA = 0xC00002C2;

	/**
	 * 0xC00002C3 is -1073741117, low part 707, the last value before the cards block at 0x320,
	 * which is 800.
	 */
	public static final int POSTPERF_COULD_NOT_SETUP_REG_EVENT = 0xC00002C3;

//	===========================================================================================
//  Cards BinLoadData
//	===========================================================================================

	public static final int CARDS_BIN_NOT_FOUND = 0xC0000320;

	/**
	 * The cards block runs from 800 to 808, and all of its IDs start with C.
	 */
	public static final int CARDS_CARD_RECORD_NOT_FOUND = 0xC0000321;

	public static final int CARDS_CARD_PROFILE_NOT_FOUND = 0xC0000322;

	public static final int CARDS_ACCOUNT_PROFILE_NOT_FOUND = 0xC0000323;

	public static final int INVALID_DEFAULT_NETWORK_PRICING_RULE = 0xC0000324;

	public static final int INVALID_PRICING_GROUP_RULE = 0xC0000325;

	public static final int INVALID_BIN_LOAD_DATA = 0xC0000326;

	public static final int INVALID_BIN_LOAD_DATA_SUMMARY = 0xC0000327;

	/**
	 * Low part 808. The issuer cards pair resumes at 0x352, which is 850.
	 */
	public static final int ERROR_CREATING_DISCARDED_BINS_FILE = 0xC0000328;

//	===========================================================================================
//  Issuer Cards
//	===========================================================================================
	public static final int ISS_CARDS_CARD_NOT_FOUND = 0x80000352;

    /**
     * Card not found and card invalid take 850 and 851, both starting with 8.
     */
    public static final int ISS_CARDS_CARD_INVALID = 0x80000353;

//	===========================================================================================
//  Support
//	===========================================================================================
	
	public static final int SUPPORT_CONFIG_ERROR = 0xC0000384;
	
	/**
	 * The support block starts at 0x384, which is 900. Config error takes 900 and the email
	 * address error takes 901.
	 */
	public static final int SUPPORT_EMAIL_ADDRESS_ERROR = 0xC0000385;   

	public static final int SUPPORT_MAILER_EXCESSIVE_RUNNING_TIME = 0x80000386;

	// SUPPORT_MAILER_SEND_TIMEOUT is followed by the recipients, subject, and text parameters
	public static final int SUPPORT_MAILER_SEND_TIMEOUT = 0x80000387;

	// SUPPORT_OPERATION_TIME_LIMIT_EXCEEDED is followed by the class name, notification string, and time limit
	public static final int SUPPORT_OPERATION_TIME_LIMIT_EXCEEDED = 0x80000388;

	/**
	 * The event aggregation IDs take 905 to 908 and all start with 8. The per-entity forms take
	 * 906 and 908.
	 */
	public static final int SUPPORT_EVENT_AGGREGATION_MOVE_INTO_HIGH_VOLUME = 0x80000389;

	// SUPPORT_EVENT_AGGREGATION_MOVE_INTO_HIGH_VOLUME_PER_ENTITY is followed by the entity name(s)
	public static final int SUPPORT_EVENT_AGGREGATION_MOVE_INTO_HIGH_VOLUME_PER_ENTITY  = 0x8000038A;

	public static final int SUPPORT_EVENT_AGGREGATION_HIGH_VOLUME  = 0x8000038B;

	// SUPPORT_EVENT_AGGREGATION_HIGH_VOLUME_PER_ENTITY is followed by the entity name(s)
	public static final int SUPPORT_EVENT_AGGREGATION_HIGH_VOLUME_PER_ENTITY  = 0x8000038C;
	
	/**
	 * Low part 909 ends the support run. Currency takes 0x3B6, which is 950.
	 */
	public static final int APP_SUPPORT_CONFIG_ERROR = 0xC000038D;
	
//	===========================================================================================
//   Currency IDS  
//	===========================================================================================

	public static final int CURRENCY_CURRENCY_CODE_NOT_FOUND = 0xC00003B6;

	/**
	 * The two currency IDs take 950 and 951 and start with C. The later currency file IDs sit at
	 * 5274 to 5279.
	 */
	public static final int CURRENCY_CURRENCY_ZERO_RATE = 0xC00003B7;
	

//	===========================================================================================
//    Tranmgr		
//	===========================================================================================
		
	public static final int TRANMGR_EXTERNAL_PROCESSING_CURRENCY_CONVERSION_INFO_INVALID = 0x800003B8;

	/**
	 * These TRANMGR IDs take 952 to 954 under their own banner. The main TRANMGR block starts at
	 * 5000.
	 */
	public static final int TRANMGR_INVALID_ACCEPTED_D_C_C_OFFER_TRAN = 0x800003B9;

	/**
	 * 0x800003BA is -2147482694, low part 954.
	 */
	public static final int TRANMGR_INVALID_D_C_C_CARD_RATE_REQUEST_TRAN = 0x800003BA;
	
	
	
//	===========================================================================================
//    Racal		
//	===========================================================================================

	public static final int RACAL_STARTED = 0x400003E8;

	/**
	 * The block that opens at 0x3E8, which is 1000, runs to 0x3F5, which is 1013. It includes
	 * DIAGNOSTIC_FAILURE at 1012, whose name lacks the block prefix.
	 */
	public static final int RACAL_TOO_MANY_PROCESSORS = 0xC00003E9;

	// RACAL_INVALID_PARAMS is followed by description.
	public static final int RACAL_INVALID_PARAMS = 0xC00003EA;

	// RACAL_INVALID_MESSAGE is followed by type and method.
	public static final int RACAL_INVALID_MESSAGE = 0x800003EB;

	public static final int RACAL_UNKNOWN_RESPONSE = 0x800003EC;

	public static final int RACAL_MESSAGE_DECLINED = 0x800003ED;

	public static final int RACAL_MESSAGE_TIMEDOUT = 0x800003EE;

	public static final int RACAL_MESSAGE_ABORTED = 0x800003EF;

	public static final int RACAL_INCORRECT_ASYNC_MESSAGE = 0x800003F0;

	public static final int RACAL_INCORRECT_UDP_MESSAGE = 0x800003F1;

	public static final int RACAL_ACTIVE = 0x400003F2;

	public static final int RACAL_INACTIVE = 0xC00003F3;

	/**
	 * Low part 1012 starts with C and sits between the inactive ID at 1011 and the diagnostic
	 * message at 1013.
	 */
	public static final int DIAGNOSTIC_FAILURE = 0xC00003F4;

	// RACAL_DIAGNOSTIC_MSG_SENT is followed by the processor index
	public static final int RACAL_DIAGNOSTIC_MSG_SENT = 0x400003F5;

//	===========================================================================================
//    PostPerf		
//	===========================================================================================

	public static final int PERFMON_TOO_MANY_REGISTERED = 0x8000044C;

	/**
	 * The perfmon block starts at 0x44C, which is 1100. Its IDs take 1100 to 1114 and start with
	 * 8, apart from 1113.
	 */
	public static final int PERFMON_CANT_ACCESS_POST_PERF_INFO = 0x8000044D;

	public static final int PERFMON_CANT_READ_PERF_APP_LIST_SIZE = 0x8000044E;

	public static final int PERFMON_CANT_READ_PERF_APP_LIST_VALUE = 0x8000044F;

	public static final int PERFMON_UNABLE_ALLOC_MEMORY = 0x80000450;

	public static final int PERFMON_CANT_UPDATE_PERF_APP_LIST_DATA = 0x80000451;

	public static final int PERFMON_CANT_READ_COUNTER_VALUE = 0x80000452;

	public static final int PERFMON_ILLEGAL_INDEX = 0x80000453;

	public static final int PERFMON_REGISTER_FIRST = 0x80000454;

	public static final int PERFMON_COULD_NOT_CREATE_FILE_MAP = 0x80000455;

	public static final int PERFMON_COULD_NOT_ACCESS_FILE_MAP = 0x80000456;

	public static final int PERFMON_UNREGISTERED_INSTANCE = 0x80000457;

	public static final int PERFMON_INSTANCE_NAME_TOO_LONG = 0x80000458;

	/**
	 * 0xC0000459 is low part 1113, and as a signed int it is -1073740711.
	 */
	public static final int PERFMON_INSTANCES_ADDED = 0xC0000459; //Must be raised as ERROR so as not to be ignored by PerfMonPPS

	public static final int PERFMON_CANT_OPEN_OBJECT_KEY = 0x8000045A;

//	===========================================================================================
//    CMS
//	===========================================================================================

	public static final int CMS_STARTED = 0x40000514;

	/**
	 * The CMS block starts at 0x514, which is 1300. Started takes 1300 with 4 and could-not-start
	 * takes 1301 with C.
	 */
	public static final int CMS_COULD_NOT_START = 0xC0000515;

	public static final int CMS_REINITIALIZED = 0x40000516;

	/**
	 * Reinitialized takes 1302 with 4, while could-not-reinitialize at 1303 starts with 8 rather
	 * than C.
	 */
	public static final int CMS_COULD_NOT_REINITIALIZE = 0x80000517;

	public static final int CMS_FAILED_TO_SYNC_DB_TO_KEYSTORE = 0xC0000518;

	public static final int CMS_COULD_NOT_RESOLVE_HOST = 0x80000519;

	public static final int CMS_HANDSHAKE_ABORTED = 0x8000051A;

	public static final int CMS_FAILED_TO_RESPOND = 0x8000051B;

	/**
	 * Low part 1308 starts with 4. The remaining CMS protocol and connection notices also start
	 * with 4.
	 */
	public static final int CMS_COMMAND_RECEIVED = 0x4000051C;

	public static final int CMS_INTERNAL_ERROR = 0xC000051D;

	public static final int CMS_ENTRY_NOT_FOUND = 0x8000051E;

	public static final int CMS_UNEXPECTED_EXCEPTION = 0xC000051F;

	public static final int CMS_FAILED_TO_RETRIEVE_CERTIFICATE = 0xC0000520;

	public static final int CMS_FAILED_TO_RETRIEVE_KEYANDCERT = 0xC0000521;

	public static final int CMS_FAILED_TO_RETRIEVE_LOCAL_CERTIFICATE = 0xC0000522;

	public static final int CMS_FAILED_TO_RETRIEVE_CA_ROOT_CERTIFICATE = 0xC0000523;

	public static final int CMS_FAILED_TO_GENERATE_KEYPAIR = 0xC0000524;

	public static final int CMS_FAILED_TO_GENERATE_CSR = 0xC0000525;

	public static final int CMS_FAILED_TO_PARSE_CERTIFICATE_CHAIN = 0xC0000526;

	public static final int CMS_FAILED_TO_PARSE_CERTIFICATE = 0xC0000527;

	public static final int CMS_FAILED_TO_STORE_KEYANDCERT = 0xC0000528;

	public static final int CMS_FAILED_TO_STORE_CERTIFICATE = 0xC0000529;

	public static final int CMS_FAILED_TO_STORE_CERTIFICATE_CHAIN = 0xC000052A;

	public static final int CMS_FAILED_TO_CONSTRUCT_ORDERED_CERTIFICATE_CHAIN = 0xC000052B;

	public static final int CMS_FAILED_TO_REMOVE_ENTRY = 0xC000052C;

	/**
	 * Initializing and initialized crypto libs take 1325 and 1326, both starting with 4.
	 */
	public static final int CMS_INITIALIZING_CRYPTO_LIBS = 0x4000052D;

	public static final int CMS_INITIALIZED_CRYPTO_LIBS = 0x4000052E;

	public static final int CMS_INITIAL_CLIENT_CONNECTION = 0x4000052F;

	public static final int CMS_SECURE_CLIENT_CONNECTION = 0x40000530;

	public static final int CMS_RECEIVED_REMOTE_ADDR_MESSAGE = 0x40000531;

	public static final int CMS_PROTOCOL_REQUEST_RECEIVED = 0x40000532;

	public static final int CMS_PROTOCOL_RESPONSE_SENT = 0x40000533;

	public static final int CMS_REMOTE_INITIATED_DISCONNECT = 0x40000534;

	public static final int CMS_FAILED_TO_RETRIEVE_KEY = 0xC0000535;

	public static final int CMS_PROTOCOL_INSECURE_REQUEST_RECEIVED = 0x40000536;

	public static final int CMS_PROTOCOL_INSECURE_RESPONSE_SENT = 0x40000537;

	public static final int CMS_PROTOCOL_INSECURE_REQUEST_NOT_PROCESSED = 0xC0000538;

	public static final int CMS_ENTRY_INCONSISTENCY_ENCOUNTERED_IN_DB = 0xC0000539;

	public static final int CMS_ENTRY_INCONSISTENCY_ENCOUNTERED_IN_KEY_STORE = 0xC000053A;

	public static final int CMS_HARDWARE_ENTRY_INCONSISTENCY_ENCOUNTERED_IN_DB = 0xC000053B;

	public static final int CMS_FAILED_TO_CLEANUP_KEY_STORE_OPERATION = 0xC000053C;

	public static final int CERTIFICATE_VALIDATION_ERROR = 0xC000053D;

	public static final int CMS_ATTEMPT_SECURE_CONNECTION_TO_CLIENT = 0x4000053E;

	public static final int CMS_SECURE_CONNECTION_TO_CLIENT_ATTEMPT_FAILED = 0x8000053F;

	/**
	 * Low part 1344 ends the CMS run. SSL starts at 0x578, which is 1400.
	 */
	public static final int CMS_UNSERIALIZABLE_REQUEST = 0xC0000540;

//	===========================================================================================
//   SSL
//	===========================================================================================

	public static final int SSL_UNABLE_TO_CONTACT_CMS = 0xC0000578;

	/**
	 * The SSL IDs run from 1400 to 1414. TRANMGR_EMV_DATA_MISSING and
	 * TRANMGR_EMV_VALIDATION_FAILED sit inside that run at 1410 and 1411.
	 */
	public static final int SSL_UNRECOGNIZED_RESPONSE = 0xC0000579;

	public static final int SSL_FAILED_TO_LOG_EXCHANGE = 0xC000057A;

	public static final int SSL_FAILED_TO_CONNECT_TO_CMS = 0x8000057B;

	/**
	 * Connected to CMS takes 1404 with 4, right after the failed-connect ID at 1403 with 8.
	 */
	public static final int SSL_CONNECTED_TO_CMS = 0x4000057C;

	public static final int SSL_REQUEST_TO_CMS_TIMED_OUT = 0x8000057D;

	public static final int SSL_REQUEST_TO_CMS_UNSATISFIED = 0x8000057E;

	/**
	 * Request succeeded takes 1407 with 4. The timed out, unsatisfied and outstanding requests at
	 * 1405, 1406 and 1412 start with 8.
	 */
	public static final int SSL_REQUEST_TO_CMS_SUCCEEDED = 0x4000057F;

	public static final int SSL_HANDSHAKE_TERMINATED = 0x80000580;

	public static final int SSL_FAILED_TO_REGISTER_SAP = 0xC0000581;

	public static final int TRANMGR_EMV_DATA_MISSING = 0x80000582;

	public static final int TRANMGR_EMV_VALIDATION_FAILED = 0x80000583;

	/**
	 * 0x80000584 is -2147482236, low part 1412.
	 */
	public static final int SSL_REQUEST_TO_CMS_OUTSTANDING = 0x80000584;

	public static final int SSL_INVALID_MINIMUM_ALLOWED_PROTOCOL = 0x80000585;

	/**
	 * Low part 1414 ends the SSL run. HSMLB starts at 0x5DC, which is 1500.
	 */
	public static final int SSL_UNSERIALIZABLE_RESPONSE = 0xC0000586;

//	===========================================================================================
//   HSMLB
//	===========================================================================================

	public static final int HSMLB_CAPACITY_ERROR = 0xC00005DC;

	/**
	 * The HSMLB IDs take 1500 to 1509. Late response, unknown HSM connected and no HSM configured
	 * take 1501 to 1503 and start with 8.
	 */
	public static final int HSMLB_LATE_RESPONSE = 0x800005DD;

	public static final int HSMLB_UNKNOWN_HSM_CONNECTED = 0x800005DE;

	public static final int HSMLB_NO_HSM_CONFIGURED = 0x800005DF;

	public static final int HSMLB_SAP_CONFIG_ERROR = 0xC00005E0;

	public static final int HSMLB_SETUP_CMD_FAILURE = 0xC00005E1;

	public static final int HSMLB_POLL_CMD_FAILURE = 0xC00005E2;

	public static final int HSMLB_UNKNOWN_HSM_DISCONNECTED = 0xC00005E3;

	public static final int HSMLB_NODE_DISCONNECTED = 0xC00005E4;

	/**
	 * Node connected takes 1509 with 4, and node disconnected takes 1508 with C.
	 */
	public static final int HSMLB_NODE_CONNECTED = 0x400005E5;

//	===========================================================================================
//   HSMSERVER
//	===========================================================================================

	public static final int HSM_INITIALIZATION_FAILURE = 0xC00005E6;

	/**
	 * The HSM server IDs take 1510 and 1511. The TRANMGR block then jumps to 0x1388, which is
	 * 5000.
	 */
	public static final int HSM_SERVER_SAP_CONFIG_ERROR = 0xC00005E7;

//	===========================================================================================
//   Tranmgr
//	===========================================================================================

	public static final int TRANMGR_CONNECTED = 0x40001388;

	/**
	 * Connected takes 5000 with 4 (1073746824 as an int). Disconnected takes 5001 with C
	 * (-1073736823).
	 */
	public static final int TRANMGR_DISCONNECTED = 0xC0001389;

	/**
	 * Low part 5002. Message-level rejections in this block mostly start with 8.
	 */
	public static final int TRANMGR_MSG_NOT_PROCESSED = 0x8000138A;

	public static final int TRANMGR_TRAN_ABORTED = 0xC000138B;

	public static final int TRANMGR_UNKNOWN_MSG = 0x8000138C;

	public static final int TRANMGR_AUTO_SETTLED = 0x4000138D;

	public static final int TRANMGR_FIELD_NOT_PRESENT = 0x8000138E;

	/**
	 * Duplicate request takes 5007. The other duplicate checks sit at 5083, 5148, 5149 and 5181,
	 * so a handler has to test each value.
	 */
	public static final int TRANMGR_DUPLICATE_REQ = 0x8000138F;

	// TRANMGR_SFWD_RSP_ERROR is followed by the message class.
	public static final int TRANMGR_SFWD_RSP_ERROR = 0xC0001390;

	public static final int TRANMGR_ORIGINAL_TRAN_NOT_FOUND = 0x80001391;

	public static final int TRANMGR_UNEXPECTED_MSG = 0x80001392;

	public static final int TRANMGR_UNABLE_TO_LOCATE_TRAN = 0x80001393;

	// TRANMGR_COMMAND_RECEIVED is followed by the name of the command received.
	public static final int TRANMGR_COMMAND_RECEIVED = 0x40001394;

	public static final int TRANMGR_COMMAND_INVALID = 0x80001395;

	public static final int TRANMGR_DECLINE_INSTITUTION_ROUTING_ERROR = 0x80001396;

	public static final int TRANMGR_DECLINE_D_C_C_PROVIDER_ROUTING_ERROR = 0x80001397;

	public static final int TRANMGR_DECLINE_NO_ACCOUNT_TYPE = 0x80001398;

	public static final int TRANMGR_DECLINE_CARD_PRODUCT_NOT_FOUND = 0x80001399;

	public static final int TRANMGR_DECLINE_CARD_PRODUCT_NOT_ACTIVE = 0x8000139A;

	public static final int TRANMGR_DECLINE_CARD_NOT_FOUND = 0x8000139B;

	public static final int TRANMGR_DECLINE_INVALID_CARD_NUMBER = 0x8000139C;

	public static final int TRANMGR_DECLINE_NOT_IN_CARD_SET = 0x8000139D;

	public static final int TRANMGR_DECLINE_CASH_NOT_ALLOWED_AT_POS = 0x8000139E;

	public static final int TRANMGR_DECLINE_MANUAL_PAN_ENTRY_NOT_ALLOWED = 0x8000139F;

	public static final int TRANMGR_DECLINE_EXPIRED_CARD = 0x800013A0;

	public static final int TRANMGR_DECLINE_TRAN_NOT_PERMITTED_TO_CARDHOLDER = 0x800013A1;

	public static final int TRANMGR_DECLINE_TRAN_NOT_PERMITTED_ON_TERMINAL = 0x800013A2;

	public static final int TRANMGR_DECLINE_NO_ACCOUNT_RECORD = 0x800013A3;

	public static final int TRANMGR_DECLINE_ROUTING_ERROR = 0x800013A4;

	public static final int TRANMGR_DECLINE_ROUTING_ERROR_TO_SOURCE = 0xC00013A5;

	public static final int TRANMGR_DECLINE_HOTCARD = 0x800013A6;

	public static final int TRANMGR_DECLINE_CURRENCY_CONVERSION_FAILED = 0x800013A7;

	public static final int TRANMGR_DECLINE_PIN_NOT_PRESENT = 0x800013A8;

	public static final int TRANMGR_DECLINE_PIN_CODE_NOT_FOUND = 0x800013A9;

	public static final int TRANMGR_DECLINE_PIN_INVALID = 0x400013AA;

	public static final int TRANMGR_DECLINE_PIN_TRIES_EXCEEDED = 0x800013AB;

	public static final int TRANMGR_DECLINE_CVV_NOT_PRESENT = 0x800013AC;

	public static final int TRANMGR_DECLINE_CVV_FAILED = 0x800013AD;

	public static final int TRANMGR_DECLINE_CURRENCY_CODE_INVALID = 0x800013AE;

	public static final int TRANMGR_DECLINE_TRANSLATE_PIN_FAILED = 0x800013AF;

	public static final int TRANMGR_DECLINE_CHANGE_PIN_FAILED = 0x800013B0;

	public static final int TRANMGR_DECLINE_VERIFY_PIN_FAILED = 0x800013B1;

	public static final int TRANMGR_DECLINE_VERIFY_CVV_FAILED = 0x800013B2;

	public static final int TRANMGR_DECLINE_INVALID_TRACK2 = 0x800013B3;

	public static final int TRANMGR_DECLINE_INVALID_TRAN_TYPE = 0x800013B4;

	public static final int TRANMGR_IGNORE_RESPONSE_MSG = 0x800013B5;

	public static final int TRANMGR_IGNORE_NODE_MSG = 0x800013B6;

	public static final int TRANMGR_IGNORE_SOURCE_MSG_TRAN_COMPLETION = 0x800013B7;

	// TRANMGR_DECLINE_INVALID_ISS_CARD is followed by the MsgIso_8583 class.
	public static final int TRANMGR_DECLINE_INVALID_ISS_CARD = 0x800013B8;

	public static final int TRANMGR_DECLINE_ISS_ACCOUNT_NOT_FOUND = 0x800013B9;

	public static final int TRANMGR_DECLINE_AMOUNT_CASH_INVALID = 0x800013BA;

	public static final int TRANMGR_INVALID_ROUTE = 0xC00013BB;

	public static final int TRANMGR_BATCH_NOT_ADVANCED = 0x800013BC;

	/**
	 * Low part 0x13BF, which is 5055. No constant here takes 5053 or 5054.
	 */
	public static final int TRANMGR_INVALID_ROUTE_CONFIGURATION = 0xC00013BF;

	public static final int TRANMGR_NODE_NOT_FOUND = 0xC00013C0;

	public static final int TRANMGR_DECLINE_ORIGINAL_TRAN_MSG_TYPE_INVALID = 0xC00013C1;

	public static final int TRANMGR_BATCHUPLOAD_CONFIGURATION_ERROR = 0xC00013C2;

	public static final int TRANMGR_RECONCILIATION_ADV_NOT_ALLOWED = 0xC00013C3;

	public static final int TRANMGR_SINK_SWITCHKEY_INVALID = 0xC00013C4;

	public static final int TRANMGR_DECLINE_INVALID_REVERSAL = 0x800013C5;

	public static final int TRANMGR_ICC_FIELD_NOT_PRESENT = 0x800013C6;

	public static final int TRANMGR_ICC_DATA_INVALID = 0x800013C7;

	public static final int LEGACY_ICC_DATA_MAPPING_ERROR = 0x800013C8;

	public static final int TRANMGR_ROUTING_FIELD_NOT_PRESENT = 0xC00013C9;

	public static final int TRANMGR_DECLINE_EMV = 0xC00013CA;

	public static final int TRANMGR_EMV_AUTH_NOT_CONFIG = 0xC00013CB;

	public static final int TRANMGR_PAYMENT_REQ_FIELDS_NOT_PRESENT = 0x800013CC;

	public static final int TRANMGR_DECLINE_INVALID_REVERSAL_STATE = 0x800013CD;

	public static final int TRANMGR_DECLINE_INVALID_EXPIRY_DATE = 0x800013CE;

	public static final int TRANMGR_DECLINE_RECONCILE_PER_ACQUIRER_NO_ACQUIRER = 0x800013CF;

	public static final int TRANMGR_INVALID_CUTOVER_DEPENDENCY = 0x800013D0;

	public static final int TRANMGR_INVALID_CONTROL_NODE_CONFIGURATION = 0xC00013D1;

	public static final int TRANMGR_ICC_DATA_NOT_PRESENT = 0x800013D2;

	public static final int TRANMGR_DECLINE_TRANSACTION = 0x800013D3;

	public static final int TRANMGR_DECLINE_CMS_FUNCTIONALITY_NOT_SUPPORTED = 0x800013D4;

	public static final int TRANMGR_DECLINE_CMS_UPDATE_ERROR = 0x800013D5;

	public static final int TRANMGR_DECLINE_ROUTING_ERROR_NO_PRIORITIES = 0x800013D6;

	/**
	 * This currency-named ID takes 5079 on the TRANMGR counter. It is separate from the currency
	 * IDs at 950, 951 and 5274 to 5279.
	 */
	public static final int CURRENCY_NODE_SETTLEMENT_CURRENCY_NULL = 0xC00013D7;

	public static final int TRANMGR_DECLINE_NO_SUCH_LIMIT = 0xC00013D8;

	public static final int TRANMGR_MANUAL_AUTO_SETTLEMENT_IGNORED = 0x800013D9;

	public static final int TRANMGR_DECLINE_CSN_NOT_PRESENT = 0x800013DA;

	public static final int TRANMGR_INVALID_DUPLICATE = 0x800013DB;

	public static final int TRANMGR_INVALID_SINK_NODE = 0x800013DC;

	/**
	 * The auto-settlement no-trans ID takes 5085 with 4, like TRANMGR_AUTO_SETTLED at 5005.
	 */
	public static final int TRANMGR_AUTO_SETTLEMENT_NO_TRANS = 0x400013DD;

	public static final int TRANMGR_ABORT_NODE_DECLINED_ADVICE = 0x800013DE;

	public static final int TRANMGR_ABORT_ADVICE_DELIVERY_LIMIT_EXCEEDED = 0x800013DF;

	public static final int TRANMGR_ADVICE_DECLINED_BY_TM = 0x800013E0;

	public static final int TRANMGR_ERROR_LOADING_TRAN = 0xC00013E1;

	public static final int TRANMGR_ABORT_REQUESTED = 0x400013E2;

	public static final int TRANMGR_SOURCE_NODE_KWP_NOT_CONFIGURED = 0x800013E3;

	public static final int TRANMGR_INVALID_TM_NODE_CONFIGURATION = 0x800013E4;

	public static final int TRANMGR_IMPROPER_JAVA_PROPERTIES_VALUE_1 = 0x800013E5;

	public static final int TRANMGR_IMPROPER_JAVA_PROPERTIES_VALUE_2 = 0x800013E6;

	public static final int TRANMGR_CIRCULAR_CUTOVER_DEPENDENCY = 0x800013E7;

	public static final int TRANMGR_INVALID_TRANSACTION_STATE = 0xC00013E8;

	public static final int TRANMGR_COULD_NOT_ABORT_TRAN = 0xC00013E9;

	public static final int TRANMGR_TRAN_NOT_FOUND = 0xC00013EA;

	public static final int TRANMGR_BATCH_NOT_FOUND = 0xC00013EB;

	public static final int TRANMGR_DECLINE_PIN_TYPE_INCORRECT = 0x800013EC;

	public static final int TRANMGR_IGNORE_SOURCE_MSG_TRAN_REVERSAL = 0x800013ED;

	public static final int TRANMGR_APPROVE_ISS_ACCOUNT_NOT_FOUND = 0x800013EE;

	public static final int TRANMGR_UNSUPPORTED_TRAN_TYPE = 0x800013EF;

	public static final int TRANMGR_CUTOVER_NOT_ALLOWED = 0x800013F0;

	public static final int TRANMGR_UNEXPECTED_RECON_ADVICE = 0x400013F1;

	/**
	 * The queue thresholds take 5106 (8) and 5107 (4), following the same high-8, low-4 pairing as
	 * the generic pair at 31 and 32.
	 */
	public static final int TRANMGR_HIGH_QUEUE_THRESHOLD_CROSSED = 0x800013F2;

	public static final int TRANMGR_LOW_QUEUE_THRESHOLD_CROSSED = 0x400013F3;

	public static final int TRANMGR_INVALID_FINANCIAL_COMPLETION = 0x800013F4;
	
	public static final int TRANMGR_FIELD_INVALID = 0x800013F5;
	
	public static final int TRANMGR_CM_INVALID_VALUE_CONFIGURED_IN_CARDPROGRAM = 0x800013F6;
	
	public static final int TRANMGR_CM_GENERIC_CONFIG_ERROR = 0x800013F7;
	
	public static final int TRANMGR_CM_INVALID_VALUE_CONFIGURED_FOR_CARD_RECORD = 0x800013F8;

	public static final int TRANMGR_EMV_CONFIDENTIALITY_MISCONFIGURED = 0xC00013F9;

	public static final int TRANMGR_EMV_PIN_MANAGEMENT_FAILURE = 0x800013FA;

	/**
	 * Low part 5115 is the last value before the data trace banner. That banner continues the
	 * counter at 5116 rather than restarting it.
	 */
	public static final int TRANMGR_EMV_SCRIPT_RESULTS_INVALID = 0x800013FB;
	
// ===========================================================================================
//   Data Trace IDS
//	===========================================================================================

	public static final int TRANMGR_MESSAGE_TO_NODE = 0x400013FC;

	/**
	 * Message to node and from node take 5116 and 5117 with 4. The discarded variant at 5118
	 * starts with 8.
	 */
	public static final int TRANMGR_MESSAGE_FROM_NODE = 0x400013FD;

	public static final int TRANMGR_MESSAGE_FROM_NODE_DISCARDED = 0x800013FE;

	public static final int TRANMGR_JDBC_QUERY_TIMEOUT = 0x800013FF;
	
	public static final int TRANMGR_TRANSACTION_APPROVED = 0x40001400;
	
	public static final int TRANMGR_TRAN_VIEW_TABLE_SWITCH = 0x40001401;
	
	public static final int TRANMGR_TRAN_VIEW_PREPARE_NEXT = 0x40001402;
	
	/**
	 * The node cutover ignored ID takes 5123 with 4.
	 */
	public static final int TRANMGR_NODE_CUTOVER_IGNORED = 0x40001403;

//	===========================================================================================
//   Business Calendar IDs
//	===========================================================================================

	public static final int TRANMGR_BUSINESS_CALENDAR_UPDATE_HOLIDAYS = 0x80001404;

	public static final int TRANMGR_BUSINESS_CALENDAR_UNEXPECTED_BUSINESS_DATE = 0x80001405;

	/**
	 * The business calendar IDs take 5124 to 5126. The two warnings start with 8 and the advanced
	 * ID starts with 4.
	 */
	public static final int TRANMGR_BUSINESS_CALENDAR_ADVANCED = 0x40001406;

//	===========================================================================================
//  Hot group IDs
//	===========================================================================================

	public static final int TRANMGR_DECLINE_TRANSACTION_SYSTEM_MALFUNCTION = 0x80001407;

//	===========================================================================================
//	U_I_FunctionNode
//	===========================================================================================

	public static final int U_I_FUNCTION_HANDLER_NOT_FOUND = 0xC0001408;

	/**
	 * The U_I function IDs take 5128 to 5130. The handler-not-found ID starts with C and the other
	 * two start with 8.
	 */
	public static final int U_I_FUNCTION_FORMAT_FAILURE = 0x80001409;

	public static final int U_I_FUNCTION_NO_SINK_NODE_FOUND = 0x8000140A;

//  =============================================
//	End To End Message Field Validation
//	=============================================
	
	public static final int TRANMGR_DECLINE_INCONSISTENT_MESSAGE_FIELDS = 0x8000140B;
	
	/**
	 * Low part 5132. The declined-by-host and timeout IDs at 5133 and 5134 start with 4.
	 */
	public static final int TRANMGR_UNSUPPORTED_EXTENDED_TRAN_TYPE = 0x8000140C;

	public static final int TRANMGR_TRANSACTION_DECLINED_BY_HOST = 0x4000140D;
	
	public static final int TRANMGR_TRANSACTION_TIMEOUT = 0x4000140E;
	
//=============================================
// Injecting transactions
//=============================================

	public static final int TRANMGR_MESSAGE_INJECTED = 0x4000140F;
	/**
	 * Injected message and its response take 5135 and 5136, both starting with 4.
	 */
	public static final int TRANMGR_RESPONSE_TO_INJECTED_MESSAGE_RECEIVED = 0x40001410;

//=============================================
// Transaction data desensitisation disabled
//=============================================
	
	public static final int TRANMGR_TRAN_DATA_DESENSITIZATION_DISABLED = 0x80001411;

	/**
	 * Low part 5138. The two incomplete-tran IDs at 5139 and 5141 are split by the encryption key
	 * error at 5140.
	 */
	public static final int TRANMGR_DECLINE_INVALID_ACCOUNT_BASED_TRAN = 0x80001412;
	
	public static final int TRANMGR_INCOMPLETE_CARD_OR_ACCOUNT_BASED_TRAN1 = 0x80001413;

	// raised when an encryption key is missing, or if the key cannot be used for some reason
	public static final int TRANMGR_ENCRYPTION_KEY_ERROR =  0xC0001414;
	
	/**
	 * 0x80001415 is -2147478507, low part 5141.
	 */
	public static final int TRANMGR_INCOMPLETE_CARD_OR_ACCOUNT_BASED_TRAN2 = 0x80001415;

	public static final int TRANMGR_DECLINE_INVALID_PAN_ENTRY_MODE = 0x80001416;
	
	public static final int TRANMGR_NO_ROUTE_TO_RTE_SINK_NODE = 0x80001417;
	
	public static final int TRANMGR_NODE_MSG_TYPE_MISMATCH = 0xC0001418;
	public static final int TRANMGR_ABORT_ADVICE_SETTLEMENT_ENTITY_MISMATCH = 0xC0001419;
	public static final int TRANMGR_TRAN_ABORTED_EXCEPTION = 0xC000141A;

	// BIN Protection feature
	public static final int TRANMGR_PAN_ENCRYPTION_ERROR = 0xC000141B;
	
	/**
	 * Duplicate advice takes 5148 with 8, and duplicate transaction takes 5149 with 4.
	 */
	public static final int TRANMGR_DUPLICATE_ADV = 0x8000141C;  

	public static final int TRANMGR_DUPLICATE_TRANSACTION = 0x4000141D;
	
//=============================================
// Sink node message sensitive data disabled
//=============================================
	
	public static final int TRANMGR_SINK_NODE_DESENSITIZATION_DISABLED = 0x8000141E;
	
	/**
	 * The original track2 requirement takes 5151. The track1 requirement sits at 5183.
	 */
	public static final int TRANMGR_SINK_NODE_ORIGINAL_TRACK2_REQUIRED = 0x8000141F;

	public static final int TRANMGR_TRAN_QUERY_DESENSITIZATION_DISABLED = 0x80001420;
	
//=============================================
// Notification transactions
//=============================================

	public static final int TRANMGR_NOTIFICATION_TRAN_ABORTED = 0xC0001421;	
	/**
	 * The notification IDs at 5153 to 5161 parallel advice and tran IDs. Declined by control node
	 * takes 5154 (advice: 5086) and the delivery limit takes 5155 (advice: 5087); the rest match
	 * by prefix too.
	 */
	public static final int TRANMGR_ABORT_CONTROL_NODE_DECLINED_NOTIFICATION =  0x80001422;	
	public static final int TRANMGR_ABORT_NOTIFICATION_DELIVERY_LIMIT_EXCEEDED = 0x80001423;
	
	public static final int TRANMGR_ABORT_NOTIFICATION_REQUESTED = 0x40001424;

	public static final int TRANMGR_COULD_NOT_ABORT_NOTIFICATION = 0xC0001425;
	public static final int TRANMGR_NOTIFICATION_ABORTED_EXCEPTION = 0xC0001426;

	
	/**
	 * Notification approved takes 5159 with 4, like TRANMGR_TRANSACTION_APPROVED at 5120.
	 */
	public static final int TRANMGR_NOTIFICATION_APPROVED = 0x40001427;

	public static final int TRANMGR_IGNORE_UNKNOWN_NOTIFICATION_RESPONSE_MSG = 0x80001428;
	
	public static final int TRANMGR_IGNORE_NOTIFICATION_RESPONSE_MSG = 0x80001429;

//=============================================
// Active-Active Transaction Processing
//=============================================

	public static final int TRANMGR_MESSAGE_TO_ACTIVE_ACTIVE_PARTNER_TIMEOUT = 0x4000142A;
	
	// Occurs in APPROVE response only
	public static final int TRANMGR_NO_REQUEST_CACHED_FOR_ACTIVE_ACTIVE = 0x8000142B;

//=============================================
// Transactions chains
//=============================================
	public static final int TRANMGR_REQ_TO_TRANMGR  = 0x4000142C;
	/**
	 * Request to tranmgr and response from tranmgr take 5164 and 5165, both starting with 4.
	 */
	public static final int TRANMGR_RSP_FROM_TRANMGR  = 0x4000142D;

//=============================================
// Encryption Error
//=============================================
	// raised when cryptograms cannot be formed, among others.
	public static final int TRANMGR_TRAN_DATA_CRYPTOGRAPHIC_ERROR = 0xC000142E;		

	/**
	 * Low part 0x142F, which is 5167, follows the cryptographic error at 5166.
	 */
	public static final int TRANMGR_MASK_PAN_COMPLETELY_DISABLED = 0x8000142F;

	public static final int TRANMGR_DECLINE_INCONSISTENT_PAN_DATA = 0x80001430;
	
	public static final int TRANMGR_MESSAGE_TO_ACTIVE_ACTIVE_PARTNER = 0x40001431;
	/**
	 * To, SAF-to and from partner take 5169 to 5171 with 4. The partner timeout at 5162 also
	 * starts with 4.
	 */
	public static final int TRANMGR_MESSAGE_SAF_TO_ACTIVE_ACTIVE_PARTNER = 0x40001432;
	public static final int TRANMGR_MESSAGE_FROM_ACTIVE_ACTIVE_PARTNER = 0x40001433;
	
	public static final int TRANMGR_DECLINE_INVALID_TRACK1 = 0x80001434;

	public static final int TRANMGR_COULD_NOT_PROCESS_U_I_FUNCTION = 0xC0001435;
	
	public static final int TRANMGR_INVALID_ORPHANED_REVERSAL = 0xC0001436;

	/**
	 * Low part 5175. The routes-indistinguishable decline follows at 5176.
	 */
	public static final int TRANMGR_ABORT_DECLINED_TRAN_BEING_REVERSED = 0x80001437;
	
	public static final int TRANMGR_DECLINE_ROUTING_ERROR_ROUTES_INDISTINGUISHABLE = 0x80001438;

	public static final int TRANMGR_TRAN_CACHE_DUMP_FAILED = 0x80001439;

	public static final int TRANMGR_IGNORED_LATE_RESPONSE_SENT_REV = 0x8000143A;
	
	public static final int TRANMGR_TRAN_EXCLUSIVE_LOCK_TIMEOUT = 0xC000143B;
	
	public static final int TRANMGR_ERROR_LOCKING_TRAN = 0xC000143C;
	
	public static final int TRANMGR_INVALID_DUPLICATE_RESPONSE = 0x8000143D;
	
	public static final int TRANMGR_DECLINE_CARD_BIN_NOT_FOUND = 0x8000143E;
	
	/**
	 * Low part 5183 is the last value before the BIN protection banner at 5184.
	 */
	public static final int TRANMGR_SINK_NODE_TRACK1_REQUIRED = 0x8000143F;
//=============================================
// BIN PROTECTION
//=============================================
	public static final int PROTECTED_BINS_DISABLED = 0x80001440;
	/**
	 * The BIN protection IDs take 5184 to 5188. Decryption and format failures (5187, 5188) start
	 * with C and the rest start with 8.
	 */
	public static final int PROTECTED_BIN_UNEXPECTED = 0x80001441;
	public static final int BIN_NOT_PROTECTED = 0x80001442;
	public static final int BIN_COULD_NOT_BE_DECRYPTED = 0xC0001443;
	public static final int BIN_INCORRECTLY_FORMATTED = 0xC0001444;
		
//=============================================
// PIN REQUISITION
//=============================================
	public static final int TRANMGR_REVERSAL_REQUEST_PIN_TRANSLATION_FAILED = 0x80001445;
	
	//=============================================
	// dead sink node detection
	//=============================================
	public static final int TRANMGR_DEAD_SAFQ_DETECTED = 0x80001446;

	//=============================================
	// Sink Node Group dynamic configuration
	//=============================================
	public static final int TRANMGR_EMPTY_SINK_NODE_GROUP  = 0xC0001447;

	/**
	 * Low part 5192. It sits among the sink node group and route configuration checks from 5191 to
	 * 5194.
	 */
	public static final int TRANMGR_SINK_NODE_GROUP_AUTHORIZER_TYPE_INCONSISTENCY  = 0xC0001448;
	
	public static final int TRANMGR_INVALID_ROUTE_NO_DESTINATION  = 0xC0001449;
	
	public static final int TRANMGR_INVALID_ROUTE_DESTINATION_OVERLOAD  = 0xC000144A;
	
	/**
	 * The optimal-performance partition limit takes 5195 with 8.
	 */
	public static final int TRANMGR_NR_PARTITIONS_EXCEED_OPTIMAL_PERFORMANCE_LIMIT = 0x8000144B;
	/**
	 * The other partition limit takes 5196 with C, one above its 8-prefixed twin.
	 */
	public static final int TRANMGR_NR_PARTITIONS_EXCEED_SAFET_LIMIT = 0xC000144C;
	
	public static final int TRANMGR_INC_AUTH_CHAIN_TRAN_ELEM_NOT_FOUND = 0x8000144D;

	public static final int TRANMGR_PRE_AUTH_AMOUNT_UNKNOWN = 0x8000144E;

	public static final int TRANMGR_LOADING_TRAN_CONTROL_NODE_NOT_FOUND = 0x8000144F;
	
	/**
	 * Routing information takes 0x1450, which is 5200, and starts with 4.
	 */
	public static final int TRANMGR_ROUTING_INFORMATION = 0x40001450;

	public static final int TRANMGR_EXTERNAL_PROCESSING_REQUIRED = 0x40001451;

	public static final int TRANMGR_EXTERNAL_PROCESSING_CUST_TRAN_NOT_FOUND = 0xC0001452;
	
	public static final int TRANMGR_EXTERNAL_PROCESSING_CUST_TRAN_CANNOT_AUTH = 0xC0001453;

	public static final int TRANMGR_EXTERNAL_PROCESSING_RISK_ANALYSIS_RESULTS_INVALID = 0x80001454;

	public static final int TRANMGR_DECLINE_REQUEST_ORIGINAL_TRAN_EXTERNAL_PROC_INCOMPLETE = 0x80001455;

	public static final int TRANMGR_DISCARD_ADVICE_ORIGINAL_TRAN_EXTERNAL_PROC_INCOMPLETE = 0x80001456;

	public static final int TRANMGR_TRAN_PROFILE_CONFIG_ERROR = 0xC0001457;

	public static final int TRANMGR_TRAN_PROFILE_MATCHING_INFO = 0x40001458;

	public static final int TRANMGR_DECLINE_RISK_ANALYSIS = 0x80001459;
	
	public static final int TRANMGR_INVALID_EXTERNAL_PROCESSING_NODE_TYPE_CONFIG_ERROR = 0xC000145A;

	public static final int TRANMGR_INVALID_EXTERNAL_PROCESSING_SINK_TYPE_CONFIG_ERROR = 0xC000145B;

	public static final int TRANMGR_INVALID_CONTROL_NODE_SINK_TYPE_CONFIG_ERROR = 0xC000145C;

	public static final int TRANMGR_INVALID_SINK_NODE_GROUP_SINK_TYPE_CONFIG_ERROR = 0xC000145D;

	public static final int TRANMGR_INVALID_ROUTE_SINK_TYPE_CONFIG_ERROR = 0xC000145E;

	public static final int TRANMGR_INVALID_EXCEPTION_CATEGORY_CONFIG_ERROR = 0xC000145F;

	public static final int TRANMGR_INVALID_TRAN_COUNT_ERROR = 0xC0001460;

	public static final int TRANMGR_TRANSACTION_COUNTING_ERROR = 0xC0001461;

	public static final int TRANMGR_DECLINED_TRANS_TREND_REQ_RSP_AUTH = 0x40001462;

	public static final int TRANMGR_DISCARD_TRAN_COMPLETION_EXTERNAL_PROC_INCOMPLETE = 0x80001463;

	public static final int TRANMGR_EXTERNAL_PROCESSING_INELIGIBLE = 0x80001464;

	/**
	 * Low part 5221 is the highest TRANMGR value here. The loader resumes at 0x1482, which is
	 * 5250.
	 */
	public static final int TRANMGR_INVALID_EXTERNAL_PROCESSING_ASSOCIATED_SINK_CONFIG_ERROR  = 0xC0001465;

	// ===========================================================================================
	// Database Loader
	// ===========================================================================================
	public static final int LOADER_TEXT_FILE_NOT_PROCESSED = 0xC0001482;

	/**
	 * The loader IDs take 5250 to 5273. The SQL error takes 5251.
	 */
	public static final int LOADER_SQL_ERROR = 0xC0001483;

	public static final int LOADER_NO_DATA_DOWNLOADED = 0xC0001484;

	public static final int LOADER_STARTED = 0x40001485;

	// LOADER_TEXT_FILE_INVALID_FORMAT is followed by the exception string
	public static final int LOADER_TEXT_FILE_INVALID_FORMAT  = 0xC0001486;

	// LOADER_TEXT_FILE_FOUND is followed by the name of the file
	public static final int LOADER_TEXT_FILE_FOUND = 0x40001487;

	/**
	 * Use-backup takes 5256 and starts with 8, unlike the C-prefixed format and index failures
	 * after it.
	 */
	public static final int LOADER_USE_BACKUP  = 0x80001488;

	public static final int LOADER_INVALID_FORMAT  = 0xC0001489;

	public static final int LOADER_INDEX_FAILED = 0xC000148A;

	public static final int LOADER_SWITCH_FAILED = 0xC000148B;

	public static final int LOADER_LOAD_DATA = 0x4000148C;

	public static final int LOADER_SUCCEEDED = 0x4000148D;

	public static final int LOADER_FAILED = 0xC000148E;

	// LOADER_PROC_NOT_KILLED is followed by the process name
	public static final int LOADER_PROC_NOT_KILLED  = 0xC000148F;

	public static final int LOADER_DATA_FAILED  = 0xC0001490;

	// LOADER_FILE_NOT_FOUND is followed by the filename
	public static final int LOADER_FILE_NOT_FOUND  = 0xC0001491;

	// LOADER_TEXT_FILE_NOT_PROCESSED_WARNING is followed by the filename
	public static final int LOADER_TEXT_FILE_NOT_PROCESSED_WARNING  = 0x80001492;

	/**
	 * Incremental and full statistics take 5268 and 5269. Neither 5267 nor 5270 has a constant
	 * here.
	 */
	public static final int LOADER_STATISTICS_INCREMENTAL_FILES = 0x40001494;

	public static final int LOADER_STATISTICS_FULL_FILES = 0x40001495;

	/**
	 * The attempt failed ID takes 5271 and the access denied ID takes 5273. Value 5272 is skipped.
	 */
	public static final int LOADER_ATTEMPT_FAILED  = 0x80001497;

	public static final int LOADER_FILE_ACCESS_DENIED = 0x80001499;

	// ===========================================================================================
	//    Currency
	// ===========================================================================================

	public static final int CURRENCY_TEXT_FILE_FOUND = 0x4000149A;

	/**
	 * The currency file IDs take 5274 to 5279, straight after the loader. CURRENCY_TEXT_FILE_FOUND
	 * at 5274 starts with 4, like LOADER_TEXT_FILE_FOUND at 5255.
	 */
	public static final int CURRENCY_TEXT_FILE_NOT_FOUND = 0xC000149B;

	public static final int CURRENCY_INVALID_REC = 0xC000149C;

	// CURRENCY_COMPLETED_SUCCESSFUL is followed by the distribute and exponent files
	public static final int CURRENCY_COMPLETED_SUCCESSFUL = 0x4000149D;

	/**
	 * Undefined and duplicate codes take 5278 and 5279, both starting with 8. Bulk load follows at
	 * 5280.
	 */
	public static final int CURRENCY_UNDEFINED_CODES = 0x8000149E;

	public static final int CURRENCY_DUPLICATE_CODES = 0x8000149F;

	// ===========================================================================================
	// Bulk Load
	// ===========================================================================================

	// BULK_LOAD_FAILURE is followed by the command string, and the nested exception.
	public static final int BULK_LOAD_FAILURE = 0xC00014A0;

	// ===========================================================================================
	// TranClean
	// ===========================================================================================

	// TranClean Not Successful will be raised when any errors occur while trying to clean the database
	public static final int TRANCLEAN_NOT_SUCCESSFUL = 0xC00014AA;

	// TranClean Statistics raised after a clean operation
	public static final int TRANCLEAN_SUCCESSFUL_STATS = 0x400014AB;

	/**
	 * The TranClean IDs take 5290 to 5295. Started takes 5292 with 4.
	 */
	public static final int TRANCLEAN_STARTED = 0x400014AC;

	public static final int TRANCLEAN_ERROR = 0xC00014AD;

	// TranClean Warning will be raised when an existing checkpoint is overwritten
	public static final int TRANCLEAN_WARNING = 0x800014AE;

	public static final int TRANCLEAN_USAGE = 0xC00014AF;

	// ===========================================================================================
	// ALERTREPOSITORY SUPPORTING CLASSES
	// ===========================================================================================

	public static final int CUSTOM_CLASSES_RETRIEVAL_ERROR = 0x800014E6;
	
	/**
	 * The custom classes IDs take 5350 to 5353, all starting with 8.
	 */
	public static final int CUSTOM_CLASSES_NOT_FOUND = 0x800014E7;
	
	public static final int CUSTOM_CLASSES_NO_CLASS_ASSOCIATED = 0x800014E8;
	
	public static final int CUSTOM_CLASSES_PARAMETER_ERROR = 0x800014E9;

	// ===========================================================================================
	// CLASSPATH setup
	// ===========================================================================================
	public static final int CLASS_PATH_FILE_RESOLUTION_FAILED = 0xC0001518;
	/**
	 * The class path IDs take 5400 and 5401, both starting with C.
	 */
	public static final int CLASS_PATH_FILE_DOES_NOT_EXIST = 0xC0001519;
	
	// ===========================================================================================
	// Schema Validation
	// ===========================================================================================
	public static final int XML_VALIDATION_ERROR = 0x8000154A;
	
	// ===========================================================================================
	// TranExtract
	// ===========================================================================================
	public static final int TRAN_EXTRACT_NO_MATCHING_TRANS_FOUND = 0xC000157C;

	//ids used for the Card Management component
		 
    public static final int CM_CARD_INVALID = 0x800015AE;
    
    /**
     * The Card Management run spans 5550 to 5570. CM_CARD_INVALID_TRACK2 takes 5551.
     */
    public static final int CM_CARD_INVALID_TRACK2 = 0x800015AF;
    
    public static final int CM_CARD_INVALID_VALIDATION_DATA = 0x800015B0;
    
    public static final int CM_CARD_INVALID_EXPIRY_DATE = 0x800015B1;
    
    public static final int CM_CARD_INVALID_ADDRESS = 0x800015B2;
    
    public static final int CM_NO_ISSUERS_CONFIGURED = 0x800015B3;

    /**
     * The card account factory and service provider IDs take 5556 and 5557 and start with C. The
     * card checks around them start with 8.
     */
    public static final int CM_NO_CARD_ACCOUNT_FACTORY = 0xC00015B4;

    public static final int CM_NO_SERVICE_PROVIDER = 0xC00015B5;
        
    public static final int CM_NO_DEFAULT_ACCOUNT = 0x800015B6;
    
    public static final int CM_COMMAND_CENTRE_NOT_STARTED = 0x800015B7;
    
    public static final int CM_CONFIGURATION_ERRORS = 0xC00015B8;
        
    /**
     * Command received takes 5561 with 4, paired with invalid at 5562 with 8.
     */
    public static final int CM_COMMAND_RECEIVED = 0x400015B9;
    
    public static final int CM_COMMAND_INVALID = 0x800015BA;
    
    public static final int CM_ERROR_FORCEPOSTING_ISSUER_APPROVED_TRAN = 0x800015BB;
    
    public static final int CM_ERROR_FORCEPOSTING_ADVICE = 0x800015BC;

    public static final int CM_NO_EMK_CONFIGURED = 0x800015BD;

    public static final int CM_EMV_AUTH_NOT_CONFIGURED = 0xC00015BE;
    
    public static final int CM_ERROR_DUE_TO_MISCONFIGURATION = 0xC00015BF;
    
    public static final int CM_INVALID_VALUE_CONFIGURED_FOR_CARD_RECORD = 0x800015C0;
    
    /**
     * This ID takes 5569, while TRANMGR_CM_INVALID_VALUE_CONFIGURED_IN_CARDPROGRAM takes 5110. The
     * names match but the values differ, so code checking both must test both.
     */
    public static final int CM_INVALID_VALUE_CONFIGURED_IN_CARDPROGRAM = 0x800015C1;
    
    public static final int CM_INVALID_SCRIPT_RESULTS_RECEIVED = 0x800015C2;
    
    
    //SCOPE Application errors
    public static final int SCOPE_ERROR = 0xC0001770; 
    
    /**
     * The SCOPE IDs run from 0x1770, which is 6000, to 6008. The pack failure takes 6001.
     */
    public static final int SCOPE_CANNOT_PACK_NETWORK_DATA = 0xC0001771;
    
    public static final int SCOPE_CLIENT_DISCONNECTED = 0xC0001772;
    
    public static final int SCOPE_CLIENT_ACTIVATED = 0x40001773;
    
    public static final int SCOPE_CLIENT_DEACTIVATED = 0x40001774;
    
    public static final int SCOPE_CLIENT_QUEUE_DISCARDED = 0x80001775;
    
    public static final int SCOPE_HIGH_QUEUE_THRESHOLD_CROSSED = 0x80001776;
    
    public static final int SCOPE_LOW_QUEUE_THRESHOLD_CROSSED = 0x40001777;
    
    /**
     * Client connected takes 6008 with 4, while client disconnected sits at 6002 with C.
     */
    public static final int SCOPE_CLIENT_CONNECTED = 0x40001778;
    

    /**
     * The SSI driver IDs take 6500 to 6506, and all of them start with 8.
     */
    public static final int SSI_DRIVER_UNKNOWN_MSG_FROM_SRC = 0x80001964;
    
    public static final int SSI_DRIVER_UNKNOWN_MSG_FROM_SINK = 0x80001965;
    
    public static final int SSI_DRIVER_UNKNOWN_MSG_FROM_REMOTE = 0x80001966;
    
    public static final int SSI_DRIVER_NO_RX_INST_ID = 0x80001967;
    
    public static final int SSI_DRIVER_BAD_SWITCHKEY_RETURNED = 0x80001968;
    
    public static final int SSI_DRIVER_BAD_ECHO_DATA_RETURNED = 0x80001969;
    
    /**
     * Low part 6506 ends that run. The perf extension IDs start at 6600.
     */
    public static final int SSI_DRIVER_RECV_INST_ID_MISSING = 0x8000196A;
    
    
    //perfMonExt.dll events
    public static final int PERF_EXT_DLL_OPENED = 0x400019C8;
    /**
     * DLL opened and closed take 6600 and 6601 with 4. The failures from 6602 to 6607 start with
     * 8.
     */
    public static final int PERF_EXT_DLL_CLOSED = 0x400019C9;
    public static final int PERF_EXT_FAILED_TO_ACQUIRE_MAP_MUTEX = 0x800019CA;
    public static final int PERF_EXT_FAILED_TO_ACQUIRE_REGISTRY_MUTEX = 0x800019CB;
    public static final int PERF_EXT_FOREIGN_COUNTERS_REQUESTED = 0x800019CC;
    public static final int PERF_EXT_FAILED_TO_ALLOC_OID_LIST = 0x800019CD;
    public static final int PERF_EXT_INVALID_NUMERIC_OBJECTID = 0x800019CE;
    public static final int PERF_EXT_FAILED_TO_READ_COMPONENT_NAME = 0x800019CF;
    
    // Trending events
    
    public static final int TREND_DECLINED_TRANS_COUNT_THRESHOLD_TRIPPED = 0x80001B58;
    /**
     * The trend IDs come in tripped/cleared pairs at 7000/7001, 7002/7003, 7004/7005 and
     * 7006/7007. Tripped starts with 8 and cleared starts with 4.
     */
    public static final int TREND_DECLINED_TRANS_COUNT_THRESHOLD_CLEARED = 0x40001B59;
    public static final int TREND_NO_TRANSACTION_ACTIVITY_TRIPPED = 0x80001B5A;
    public static final int TREND_NO_TRANSACTION_ACTIVITY_CLEARED = 0x40001B5B;
    public static final int TREND_LONG_RSP_TIME_THRESHOLD_TRIPPED = 0x80001B5C;
    public static final int TREND_LONG_RSP_TIME_THRESHOLD_CLEARED = 0x40001B5D;
    public static final int TREND_SAFQ_SIZE_THRESHOLD_TRIPPED = 0x80001B5E;
    public static final int TREND_SAFQ_SIZE_THRESHOLD_CLEARED = 0x40001B5F;
    public static final int TREND_INITIALIZATION_FAILED = 0xC0001B60;
    public static final int TREND_INITIALIZATION_WARNING = 0x40001B61;
    /**
     * Low part 7010, after initialization failed and the initialization warning at 7008 and 7009.
     */
    public static final int TREND_FAILED_TO_LOAD = 0x80001B62;
    
    /**
     * The property IDs continue the trend counter at 7011 to 7013. The expired ID starts with 4.
     */
    public static final int IMPROPER_SYSTEM_PROPERTY_VALUE = 0x80001B63;
    public static final int CONFLICTING_SYSTEM_PROPERTY_VALUES = 0x80001B64;
    public static final int SYSTEM_PROPERTY_VALUE_EXPIRED = 0x40001B65;
    
    // Database table purge events
    public static final int DATABASE_TABLE_PURGE_SUCCESS = 0x40001BBC;
    /**
     * The purge pair takes 7100 with 4 and 7101 with C.
     */
    public static final int DATABASE_TABLE_PURGE_ERROR = 0xC0001BBD;
    
    // Scheduler events
    public static final int SCHEDULER_COMMAND_NOT_SPECIFIED = 0x80001F40;
    /**
     * The scheduler block starts at 0x1F40, which is 8000. As a signed int this value is
     * -2147475648.
     */
    public static final int SCHEDULER_JOB_FAILED_EXECUTION = 0xC0001F41;
    public static final int SCHEDULER_ONCE_OFF_JOB_FAILED_EXECUTION = 0xC0001F42;
    public static final int SCHEDULER_UNEXPECTED_ERROR = 0xC0001F43;
    public static final int SCHEDULER_JOB_INSTANTIATION_ERROR = 0xC0001F44;
    /**
     * The engine state change takes 8005. The job started, finished and finished-permanently IDs
     * at 8006 to 8009 also start with 4.
     */
    public static final int SCHEDULER_ENGINE_STATE_CHANGED = 0x40001F45;
    public static final int SCHEDULER_JOB_STARTED = 0x40001F46;
    public static final int SCHEDULER_JOB_FINISHED = 0x40001F47;
    public static final int SCHEDULER_JOB_FINISHED_WITH_OUTPUT = 0x40001F48;
    public static final int SCHEDULER_JOB_FINISHED_PERMANENTLY = 0x40001F49;
    public static final int SCHEDULER_SQL_ERROR = 0xC0001F4A;
    public static final int SCHEDULER_INTERNAL_ERROR = 0xC0001F4B;
    public static final int SCHEDULER_INTERNAL_WARNING = 0x80001F4C;
    /**
     * Low part 8013. The resource-not-found ID after it takes 8014.
     */
    public static final int SCHEDULER_X_M_L_ERROR = 0xC0001F4D;
    
    /**
	 * One or more resources, or their contents were unavailable.
	 * For detailed information about the error, consult the 
	 * accompanying log event.
	 * Applications should ensure that required files and database
	 * records exist before attempting scheduler operations.
	 */ 
    public static final int SCHEDULER_RESOURCE_NOT_FOUND_ERROR = 0xC0001F4E;
    
    /**
     * The X_M_L marshalling IDs take 8015 to 8017 inside the scheduler run. The parse failure
     * starts with 8 and the other two start with C.
     */
    public static final int X_M_L_MARSHALLING_FAILURE = 0xC0001F4F;
    public static final int X_M_L_MARSHALLING_PARSE_FAILURE = 0x80001F50;
    public static final int X_M_L_CONFIGURATION_ERROR = 0xC0001F51;
    public static final int SCHEDULER_ACTION_EVENT = 0x40001F52;
    public static final int SCHEDULER_COMMAND_RECEIVED = 0x40001F53;
    public static final int SCHEDULER_JOB_MISSED = 0xC0001F54;
    public static final int SCHEDULER_INVALID_JOB = 0xC0001F55;
    
    /**
     * Step output success takes 8022 with 4 and failure takes 8023 with C.
     */
    public static final int SCHEDULER_LOG_JOB_STEP_DETAIL_OUTPUT_SUCCESS = 0x40001F56;
    public static final int SCHEDULER_LOG_JOB_STEP_DETAIL_OUTPUT_FAILURE = 0xC0001F57;
    
    // PROCESS_LOG stuff ...
    public static final int PROCESS_LOG_PROCESS_STARTED = 0x40002008;
    /**
     * The process log IDs take 8200 to 8203, all starting with 4.
     */
    public static final int PROCESS_LOG_PROCESS_COMPLETED = 0x40002009;
    public static final int PROCESS_LOG_PHASE_STARTED = 0x4000200A;
    public static final int PROCESS_LOG_PHASE_COMPLETED = 0x4000200B;
    
    // Application monitor events
    
    public static final int CONFIG_FILE_NOT_FOUND = 0xC00020D0;
    /**
     * The application monitor IDs start at 0x20D0, which is 8400. CONFIG_INVALID takes 8401.
     */
    public static final int CONFIG_INVALID = 0xC00020D1;
    public static final int INFO_COLLECTION_INIT_FAILED = 0xC00020D2;
    public static final int REPORT_GENERATION_INIT_FAILED = 0xC00020D3;
    
    /**
     * One or more of the report distribution plug-ins failed to 
     * initialize. For detailed information about the error, consult
     * the accompanying log event. <p>
     * Applications should ensure a) report distribution is enabled,
     * b) all configured report distribution plug-ins are present and
     * correct, and c) all configured plug-in properties are valid. 
     */
    public static final int REPORT_DISTRIBUTION_INIT_FAILED = 0xC00020D4;
    
    /**
     * One or more of the configured information collection plug-ins 
     * were not found. For detailed information about the error, 
     * consult the accompanying log event. <p>
     * Applications should ensure all configured plug-ins are present
     * and correct.
     */
    public static final int INFO_COLLECTION_PLUGIN_NOT_FOUND = 0x800020D5;
    
    /**
     * One or more of the configured report generation plug-ins were 
     * not found. For detailed information about the error, consult 
     * the accompanying log event. <p>
     * Applications should ensure all configured plug-ins are present
     * and correct.
     */
    public static final int REPORT_GENERATION_PLUGIN_NOT_FOUND = 0x800020D6;
    
    /**
     * One or more of the configured report distribution plug-ins
     * were not found. For detailed information about the error, 
     * consult the accompanying log event. <p>
     * Applications should ensure all configured plug-ins are present
     * and correct.
     */ 
    public static final int REPORT_DISTRIBUTION_PLUGIN_NOT_FOUND = 0x800020D7;
    
    /**
     * Started-with-params takes 8408 with 4, after the plug-in-not-found IDs at 8405 to 8407.
     */
    public static final int STARTED_WITH_PARAMS = 0x400020D8;
    public static final int INFO_COLLECTION_FAILED = 0xC00020D9;
    public static final int REPORT_GENERATION_FAILED = 0xC00020DA;
    public static final int UNKNOWN_INFORMATION_ITEM = 0x800020DB;
    public static final int REPORT_DISTRIBUTION_FAILED = 0xC00020DC;
    /**
     * Completed takes 8413 with 4. The monitor error and warning take 8414 (C) and 8415 (8).
     */
    public static final int COMPLETED = 0x400020DD;
    public static final int PROACTIVE_MONITOR_ERROR = 0xC00020DE;
    public static final int PROACTIVE_MONITOR_WARNING = 0x800020DF; 
   
    /**
     * An exception occurred trying to decrypt the given report data.    
     */
    public static final int REPORT_DECRYPTION_FAILED = 0xC00020E0;
    
    /**
     * Low part 0x2198, which is 8600. No other constant here falls between 8417 and 8999.
     */
    public static final int DEPRECATED_TIMEZONES_WARNING = 0x80002198;
    
    // RemoteTraceClient events
    public static final int REMOTE_TRACE_CLIENT_CONNECTED = 0x40002328;
    /**
     * The remote trace client takes 9000 (connected, 4) and 9001 (disconnected, C).
     */
    public static final int REMOTE_TRACE_CLIENT_DISCONNECTED = 0xC0002329;
    public static final int REMOTE_TRACE_CLIENT_HIGH_QUEUE_THRESHOLD_CROSSED = 0x8000232A;
    public static final int REMOTE_TRACE_CLIENT_LOW_QUEUE_THRESHOLD_CROSSED = 0x4000232B;
    public static final int REMOTE_TRACE_CLIENT_CONFIGURATION_ERROR = 0xC000232C;
    /**
     * Low part 9005 ends the trace client run. The remote monitor starts at 0x238C, which is 9100.
     */
    public static final int REMOTE_TRACE_CLIENT_MSG_SERIALIZATION_ERROR = 0x8000232D;
    
    // IDs for the RemoteMonitorClient
    public static final int REMOTE_MONITOR_CONNECTED = 0x4000238C;
    /**
     * Connected takes 9100 with 4. Disconnected and unexpected disconnect take 9101 and 9102 with
     * C.
     */
    public static final int REMOTE_MONITOR_DISCONNECTED = 0xC000238D;
    public static final int REMOTE_MONITOR_UNEXPECTED_DISCONNECT = 0xC000238E;
    public static final int REMOTE_MONITOR_CONFIGURATION_ERROR = 0xC000238F;
    public static final int REMOTE_MONITOR_MSG_DESERIALIZATION_ERROR = 0x80002390;
    public static final int REMOTE_MONITOR_COMMAND_RECEIVED = 0x40002391;
    /**
     * Low part 0x2392, which is 9106, is the largest here. As a signed int the value is
     * -2147474542.
     */
    public static final int REMOTE_MONITOR_COMMAND_INVALID = 0x80002392;
}
