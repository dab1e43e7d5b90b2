/*
 * Turns two-character code strings into typed ErrorCode constants and into human-readable text.
 * Each public constant wraps one of the private value strings through the EnumType constructor.
 * getFromValue asks the inherited EnumType lookup for the ErrorCode with a given value and returns
 * INVALID instead of null. getDescription works apart from those instances: it parses the string
 * as a decimal int and switches on the number, so the two paths share no state and need no call
 * order. The value strings, the instances and the switch cases are separate lists, so adding a
 * code means editing all three.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.EnumType;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * ErrorCode adds no fields of its own; everything that tells one instance from another is the
 * string handed to EnumType in the constructor.
 */
public class ErrorCode extends EnumType
{
   //========================================================================== 
   // Constants.
   
   // Error code values.
   
   private static final String _00_NO_ERRORS_VALUE                                          = "00";
   /**
    * These are compile-time constant strings, so they are inlined and already set when the static
    * ErrorCode instances below are initialised, whatever the textual order. Most are two decimal
    * digits, which getDescription relies on when it parses a code as an int.
    */
   private static final String _01_VERIFICATION_FAILURE_VALUE                               = "01";
   private static final String _02_INVALID_KEY_LENGTH_FOR_OP_VALUE                          = "02";
   /**
    * The 03, 06, 07 and 08 values are declared here, but no ErrorCode instance below is built from
    * them. getDescription has no case for 3, 6, 7 or 8 either, so for those codes it returns
    * "Unknown error code".
    */
   private static final String _03_INVALID_TRANSPORT_FORMAT                                 = "03";
   private static final String _04_INVALID_KEY_TYPE_VALUE                                   = "04";
   private static final String _05_INVALID_KEY_LENGTH_FLAG_VALUE                            = "05";
   private static final String _06_INVALID_KEY_USAGE                                        = "06";
   private static final String _07_INVALID_KEY_FORMAT                                       = "07";
   private static final String _08_HMAC_KEY_ERROR                                           = "08";
   private static final String _10_SOURCE_KEY_PARITY_ERROR_VALUE                            = "10";
   private static final String _11_DESTINATION_KEY_PARITY_ERROR_VALUE                       = "11";
   private static final String _12_USER_STORAGE_NOT_AVAILABLE_VALUE                         = "12";
   private static final String _13_MASTER_KEY_PARITY_ERROR_VALUE                            = "13";
   private static final String _14_PIN_UNDER_LMK_02_03_INVALID_VALUE                        = "14";
   private static final String _15_INVALID_INPUT_DATA_VALUE                                 = "15";
   private static final String _16_CONSOLE_PRINTER_NOT_READY_VALUE                          = "16";
   private static final String _17_NOT_IN_AUTHORIZED_STATE_VALUE                            = "17";
   private static final String _18_DOC_DEFINITION_NOT_LOADED_VALUE                          = "18";
   private static final String _19_DIEBOLD_TABLE_INVALID_VALUE                              = "19";
   private static final String _20_PIN_BLOCK_VALUES_INVALID_VALUE                           = "20";
   private static final String _21_INVALID_INDEX_VALUE                                      = "21";
   private static final String _22_INVALID_ACCOUNT_NUMBER_VALUE                             = "22";
   private static final String _23_INVALID_PIN_BLOCK_FORMAT_VALUE                           = "23";
   private static final String _24_INVALID_PIN_LENGTH_VALUE                                 = "24";
   private static final String _25_DECIMALIZATION_TABLE_ERROR_VALUE                         = "25";
   private static final String _26_INVALID_KEY_SCHEME_VALUE                                 = "26";
   private static final String _27_INCOMPATIBLE_KEY_LENGTH_VALUE                            = "27";
   private static final String _28_INVALID_KEY_TYPE_VALUE                                   = "28";
   private static final String _29_KEY_FUNCTION_NOT_PERMITTED_VALUE                         = "29";
   private static final String _30_INVALID_REFERENCE_NUMBER_VALUE                           = "30";
   private static final String _31_INSUFFICIENT_SOLICITATIONS_VALUE                         = "31";
   private static final String _33_LMK_CHANGE_STORAGE_CORRUPTED_VALUE                       = "33";
   private static final String _40_INVALID_FIRMWARE_CHECKSUM_VALUE                          = "40";
   private static final String _41_INTERNAL_ERROR_VALUE                                     = "41";
   private static final String _42_DES_FAILURE_VALUE                                        = "42";
   private static final String _44_MIGRATION_NOT_ALLOWED_VALUE                              = "44";
   private static final String _45_INVALID_MIGRATE_TO_KEY_TYPE_VALUE                        = "45";
   private static final String _47_ALGORITHM_NOT_LICENSED_VALUE                             = "47";
   private static final String _49_PRIVATE_KEY_ERROR_VALUE                                  = "49";
   private static final String _67_COMMAND_NOT_LICENSED_VALUE                               = "67";
   private static final String _68_COMMAND_HAS_BEEN_DISABLED_VALUE                          = "68";
   private static final String _74_INVALID_DIGEST_INFO_SYNTAX_VALUE                         = "74";
   private static final String _76_PUBLIC_KEY_LENGTH_ERROR_VALUE                            = "76";
   private static final String _77_CLEAR_DATA_BLOCK_ERROR_VALUE                             = "77";
   private static final String _78_PRIVATE_KEY_LENGTH_ERROR_VALUE                           = "78";
   private static final String _79_HASH_ALGORITHM_OBJECT_ID_ERROR_VALUE                     = "79";
   private static final String _80_DATA_LENGTH_ERROR_VALUE                                  = "80";
   private static final String _86_PIN_IN_EXCLUDED_PIN_TABLE_VALUE                          = "86";
   private static final String _88_ZERO_PIN_BLOCK_VALUE                                     = "88";
   private static final String _90_DATA_PARITY_ERROR_VALUE                                  = "90";
   private static final String _91_LRC_FAILURE_VALUE                                        = "91";
   private static final String _98_TIMEOUT_FAILURE_VALUE                                    = "98";
   private static final String _99_CAPACITY_FAILURE_VALUE                                   = "99";
   /**
    * B8 and B9 are the only values with a letter. Integer.parseInt cannot read them, so
    * getDescription("B8") throws XSoftwareFailure instead of returning text.
    */
   private static final String _B8_INVALID_OLD_VALUE_VALUE                                  = "B8";
   private static final String _B9_INVALID_NEW_VALUE_VALUE                                  = "B9";

   //==========================================================================
   // Static attributes.
   
   public static final ErrorCode INVALID                                         = new ErrorCode("INVALID");
   /**
    * INVALID, declared just above, is the fallback getFromValue returns when the lookup finds
    * nothing. Its value "INVALID" is not numeric, so passing that string to getDescription throws.
    * Each instance from here on is built from exactly one *_VALUE string above.
    */
   public static final ErrorCode _00_NO_ERRORS                                   = new ErrorCode(_00_NO_ERRORS_VALUE);
   public static final ErrorCode _01_VERIFICATION_FAILURE                        = new ErrorCode(_01_VERIFICATION_FAILURE_VALUE);
   public static final ErrorCode _02_INVALID_KEY_LENGTH_FOR_OP                   = new ErrorCode(_02_INVALID_KEY_LENGTH_FOR_OP_VALUE);
   public static final ErrorCode _04_INVALID_KEY_TYPE                            = new ErrorCode(_04_INVALID_KEY_TYPE_VALUE);
   public static final ErrorCode _05_INVALID_KEY_LENGTH_FLAG                     = new ErrorCode(_05_INVALID_KEY_LENGTH_FLAG_VALUE);
   public static final ErrorCode _10_SOURCE_KEY_PARITY_ERROR                     = new ErrorCode(_10_SOURCE_KEY_PARITY_ERROR_VALUE);
   public static final ErrorCode _11_DESTINATION_KEY_PARITY_ERROR                = new ErrorCode(_11_DESTINATION_KEY_PARITY_ERROR_VALUE);
   public static final ErrorCode _12_USER_STORAGE_NOT_AVAILABLE                  = new ErrorCode(_12_USER_STORAGE_NOT_AVAILABLE_VALUE);
   public static final ErrorCode _13_MASTER_KEY_PARITY_ERROR                     = new ErrorCode(_13_MASTER_KEY_PARITY_ERROR_VALUE);
   public static final ErrorCode _14_PIN_UNDER_LMK_02_03_INVALID                 = new ErrorCode(_14_PIN_UNDER_LMK_02_03_INVALID_VALUE);
   public static final ErrorCode _15_INVALID_INPUT_DATA                          = new ErrorCode(_15_INVALID_INPUT_DATA_VALUE);
   public static final ErrorCode _16_CONSOLE_PRINTER_NOT_READY                   = new ErrorCode(_16_CONSOLE_PRINTER_NOT_READY_VALUE);
   public static final ErrorCode _17_NOT_IN_AUTHORIZED_STATE                     = new ErrorCode(_17_NOT_IN_AUTHORIZED_STATE_VALUE);
   public static final ErrorCode _18_DOC_DEFINITION_NOT_LOADED                   = new ErrorCode(_18_DOC_DEFINITION_NOT_LOADED_VALUE);
   public static final ErrorCode _19_DIEBOLD_TABLE_INVALID                       = new ErrorCode(_19_DIEBOLD_TABLE_INVALID_VALUE);
   public static final ErrorCode _20_PIN_BLOCK_VALUES_INVALID                    = new ErrorCode(_20_PIN_BLOCK_VALUES_INVALID_VALUE);
   public static final ErrorCode _21_INVALID_INDEX                               = new ErrorCode(_21_INVALID_INDEX_VALUE);
   public static final ErrorCode _22_INVALID_ACCOUNT_NUMBER                      = new ErrorCode(_22_INVALID_ACCOUNT_NUMBER_VALUE);
   public static final ErrorCode _23_INVALID_PIN_BLOCK_FORMAT                    = new ErrorCode(_23_INVALID_PIN_BLOCK_FORMAT_VALUE);
   public static final ErrorCode _24_INVALID_PIN_LENGTH                          = new ErrorCode(_24_INVALID_PIN_LENGTH_VALUE);
   public static final ErrorCode _25_DECIMALIZATION_TABLE_ERROR                  = new ErrorCode(_25_DECIMALIZATION_TABLE_ERROR_VALUE);
   public static final ErrorCode _26_INVALID_KEY_SCHEME                          = new ErrorCode(_26_INVALID_KEY_SCHEME_VALUE);
   public static final ErrorCode _27_INCOMPATIBLE_KEY_LENGTH                     = new ErrorCode(_27_INCOMPATIBLE_KEY_LENGTH_VALUE);
   public static final ErrorCode _28_INVALID_KEY_TYPE                            = new ErrorCode(_28_INVALID_KEY_TYPE_VALUE);
   public static final ErrorCode _29_KEY_FUNCTION_NOT_PERMITTED                  = new ErrorCode(_29_KEY_FUNCTION_NOT_PERMITTED_VALUE);
   public static final ErrorCode _30_INVALID_REFERENCE_NUMBER                    = new ErrorCode(_30_INVALID_REFERENCE_NUMBER_VALUE);
   public static final ErrorCode _31_INSUFFICIENT_SOLICITATIONS                  = new ErrorCode(_31_INSUFFICIENT_SOLICITATIONS_VALUE);
   public static final ErrorCode _33_LMK_CHANGE_STORAGE_CORRUPTED                = new ErrorCode(_33_LMK_CHANGE_STORAGE_CORRUPTED_VALUE);
   public static final ErrorCode _40_INVALID_FIRMWARE_CHECKSUM                   = new ErrorCode(_40_INVALID_FIRMWARE_CHECKSUM_VALUE);
   public static final ErrorCode _41_INTERNAL_ERROR                              = new ErrorCode(_41_INTERNAL_ERROR_VALUE);
   public static final ErrorCode _42_DES_FAILURE                                 = new ErrorCode(_42_DES_FAILURE_VALUE);
   public static final ErrorCode _44_MIGRATION_NOT_ALLOWED                       = new ErrorCode(_44_MIGRATION_NOT_ALLOWED_VALUE);
   public static final ErrorCode _45_INVALID_MIGRATE_TO_KEY_TYPE                 = new ErrorCode(_45_INVALID_MIGRATE_TO_KEY_TYPE_VALUE);
   public static final ErrorCode _47_ALGORITHM_NOT_LICENSED                      = new ErrorCode(_47_ALGORITHM_NOT_LICENSED_VALUE);
   public static final ErrorCode _49_PRIVATE_KEY_ERROR                           = new ErrorCode(_49_PRIVATE_KEY_ERROR_VALUE);
   public static final ErrorCode _67_COMMAND_NOT_LICENSED                        = new ErrorCode(_67_COMMAND_NOT_LICENSED_VALUE);
   public static final ErrorCode _68_COMMAND_HAS_BEEN_DISABLED                   = new ErrorCode(_68_COMMAND_HAS_BEEN_DISABLED_VALUE);
   public static final ErrorCode _74_INVALID_DIGEST_INFO_SYNTAX                  = new ErrorCode(_74_INVALID_DIGEST_INFO_SYNTAX_VALUE);
   public static final ErrorCode _76_PUBLIC_KEY_LENGTH_ERROR                     = new ErrorCode(_76_PUBLIC_KEY_LENGTH_ERROR_VALUE);
   public static final ErrorCode _77_CLEAR_DATA_BLOCK_ERROR                      = new ErrorCode(_77_CLEAR_DATA_BLOCK_ERROR_VALUE);
   public static final ErrorCode _78_PRIVATE_KEY_LENGTH_ERROR                    = new ErrorCode(_78_PRIVATE_KEY_LENGTH_ERROR_VALUE);
   public static final ErrorCode _79_HASH_ALGORITHM_OBJECT_ID                    = new ErrorCode(_79_HASH_ALGORITHM_OBJECT_ID_ERROR_VALUE);
   public static final ErrorCode _80_DATA_LENGTH_ERROR                           = new ErrorCode(_80_DATA_LENGTH_ERROR_VALUE);
   public static final ErrorCode _86_PIN_IN_EXCLUDED_PIN_TABLE                   = new ErrorCode(_86_PIN_IN_EXCLUDED_PIN_TABLE_VALUE);
   public static final ErrorCode _88_ZERO_PIN_BLOCK                              = new ErrorCode(_88_ZERO_PIN_BLOCK_VALUE);
   public static final ErrorCode _90_DATA_PARITY_ERROR                           = new ErrorCode(_90_DATA_PARITY_ERROR_VALUE);
   public static final ErrorCode _91_LRC_FAILURE                                 = new ErrorCode(_91_LRC_FAILURE_VALUE);
   public static final ErrorCode _98_TIMEOUT_FAILURE                             = new ErrorCode(_98_TIMEOUT_FAILURE_VALUE);
   public static final ErrorCode _99_CAPACITY_FAILURE                            = new ErrorCode(_99_CAPACITY_FAILURE_VALUE);
   /**
    * These two instances can be returned by getFromValue, but their codes have no description:
    * getDescription fails on them at the parse step.
    */
   public static final ErrorCode _B8_INVALID_OLD_VALUE                           = new ErrorCode(_B8_INVALID_OLD_VALUE_VALUE);
   public static final ErrorCode _B9_INVALID_NEW_VALUE                           = new ErrorCode(_B9_INVALID_NEW_VALUE_VALUE);

   //==========================================================================
   // Constructors.

   protected ErrorCode(String error_code)
   {
      // The code string goes to EnumType unchanged. The constructor is protected, so instances
      // come only from the constants in this class or from subclasses.
      super(error_code);
   }

   //==========================================================================
   // Public methods.

   public static ErrorCode getFromValue(String value)
   {
      // The inherited overload is given ErrorCode.class so the value is looked up for this type.
      // The cast narrows its result to ErrorCode.
      ErrorCode element = (ErrorCode) getFromValue(ErrorCode.class, value);
      // A null lookup result is mapped to INVALID, so callers of this method never receive null.
      // They can compare against INVALID to detect an unrecognised code.
      if (element == null)
         return INVALID;
      else
         return element;
   }
   
   /**
    * Takes the raw string rather than an ErrorCode and decodes it by numeric value. "5", "05" and
    * "+5" all parse to 5 and give "Invalid key length flag". None of the instances above are
    * consulted, so a code can have text here without having an instance, or the reverse.
    */
   public static String getDescription(String result_code)
   {
      int code = -1;
      // Integer.parseInt throws NumberFormatException for null, an empty string, surrounding
      // spaces, any letter, or a number outside the int range. Each of those cases becomes an
      // XSoftwareFailure below. A negative string such as "-1" parses without error and reaches
      // the default case.
      try {code = Integer.parseInt(result_code);}
      catch (NumberFormatException e)
      {
         // The method declares no throws clause, so XSoftwareFailure must be an unchecked type and
         // callers are not forced to catch it. The NumberFormatException is passed along as the
         // cause.
         throw new XSoftwareFailure("Non-integer error code", e);
      }
      // The switch is on the parsed int, so leading zeros and string length do not matter. For
      // example, "24" parses to 24 and returns "Invalid pin length". The cases follow the numeric
      // value constants, but they are kept by hand and are not generated from them.
      switch (code)
      {
         case 0  : return "No errors";
         case 1  : return "Verification failure";
         case 2  : return "Invalid key length for operation";
         case 4  : return "Invalid key type";
         case 5  : return "Invalid key length flag";
         case 10 : return "Source key parity error";
         case 11 : return "Destination key parity error";
         case 12 : return "User storage not available";
         case 13 : return "Master key parity error";
         case 14 : return "Pin under LMK 02 03 invalid";
         case 15 : return "Invalid input data";
         case 16 : return "Console printer not ready";
         case 17 : return "Not in authorized state";
         case 18 : return "Document definition not loaded";
         case 19 : return "Diebold table invalid";
         case 20 : return "Pin block values invalid";
         case 21 : return "Invalid index";
         case 22 : return "Invalid account number";
         case 23 : return "Invalid pin block format";
         case 24 : return "Invalid pin length";
         case 25 : return "Decimalization table error";
         case 26 : return "Invalid key scheme";
         case 27 : return "Incompatible key length";
         case 28 : return "Invalid key type";
         case 29 : return "Key function not permitted";
         case 30 : return "Invalid reference number";
         case 31 : return "Insufficient solicitations";
         case 33 : return "LMK change storage corrupted";
         case 40 : return "Invalid firmware checksum";
         case 41 : return "Internal error";
         case 42 : return "DES failure";
         case 44 : return "Migration not allowed by key separation setting";
         case 45 : return "Invalid migration destination key type";
         case 47 : return "Algorithm not licensed";
         case 49 : return "Private key error, report to supervisor";
         case 67 : return "Command not licensed";
         case 68 : return "Command has been disabled";
         case 74 : return "Invalid digest info syntax";
         case 76 : return "Public key length error";
         case 77 : return "Clear data block error";
         case 78 : return "Private key length error";
         case 79 : return "Hash algorithm object identifier error";
         case 80 : return "Data length error";
         case 86 : return "PIN exists in excluded PIN table";
         // Code 88 is worded as advice only, but the method treats it like every other case: it
         // just returns the text and signals nothing to the caller.
         case 88 : return "Zero PIN block encountered; advice only";
         case 90 : return "Data parity error";
         case 91 : return "LRC failure";
         case 98 : return "Timeout failure";
         case 99 : return "Capacity failure";
         // Any int that parses but has no case lands here, for example 3, 6, 7, 8, 50 or -1.
         // Unlike non-numeric input, these get text back rather than an exception.
         default : return "Unknown error code";
      }
   }
}
