/*
 * Defines the text format of an HSM command set and a message type that reads and writes it. A
 * single static initializer builds, from field, peek, case, repeat and container formatters, one
 * generic layout plus a request layout and a response layout in which the parsed command code
 * picks the body. StreamMessage instances then parse or build bytes against whichever layout they
 * were given. The key-block flag is read once from the database through a stored procedure. That
 * flag decides, at class load, which field layouts the formats contain and how two error codes are
 * worded. The nested constant classes supply the command codes, field names, delimiters and option
 * values that both the formats and callers use with getField and setField.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterCase;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterPeek;
import belvidor.realtime.sdk.message.stream.StreamFormatterRepeat;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Implementation of the message formats for the Atalla HSM command set.
 *
 */
public class AtallaMsg extends StreamMessage implements IHsmMessage
{
    /**
     * The static format for an generic Atalla message. Used when parsing a message.
     */
    private static IStreamFormatter atalla_generic;
    /**
     * The static format for an Atalla request. Used when creating new messages.
     */
    public static IStreamFormatter atalla_request;
    /**
     * The static format for an Atalla response. Used when creating new messages.
     */
    public static IStreamFormatter atalla_response;
    /**
     * Mapping hash table of detailed error codes to their respective descriptions.
     */
    private static Hashtable detail_descr = new Hashtable(100);
    /**
     * The maximum size of an Atalla request message (in bytes).
     */
    public static int MAX_REQ_SIZE = 4096;
    /**
     * The maximum size of an Atalla response message (in bytes).
     */
    public static int MAX_RSP_SIZE = 200;
    /**
     * The maximum size of data allowed in an <i>Generate Mac</i>
     * command (<i>98</i>).
     */
    public static int MAX_MAC_DATA_LENGTH = 4096;
    /**
     * Static (class level) system property used to indicate whether KEK import should use command 
     * 19 instead of command 13.
     */
    public static final String USE_COMMAND_19_FOR_KEK_SYSTEM_PROPERTY_NAME = "belvidor.crypto.atalla.cmd_19_for_kek";
    
    /**
     * Static (class level) indicator for whether KEK import should use command 19 instead of command 13.
     */
    public static final boolean use_command_19_for_kek_import;

    /**
     * Static initializers run in source order, so this one runs before the field initializers and
     * the format-building block further down, and the flag it sets is fixed for the life of the
     * loaded class.
     */
    static
    {
        // Only the presence of the system property counts: any value makes the flag true, and
        // leaving it unset makes it false. The null passed as default is what getProperty returns
        // when the name is missing, so the comparison is a pure presence test.
        use_command_19_for_kek_import = System.getProperty(USE_COMMAND_19_FOR_KEK_SYSTEM_PROPERTY_NAME, null) != null;
    }
    
    /**
     * Caching for the enhanced key blocks flag.
     */
    private static Boolean use_atalla_key_blocks = null;

    /**
     * Data that is associated with this message but which is not part of the actual message.
     */
    private byte[] echo_data = null;

    /**
     * The class constructor.
     */
    public AtallaMsg()
    {
        // Uses atalla_generic, so a message built this way is parsed with the command-independent
        // layout that keeps its body as a list of parameters. MAX_REQ_SIZE is read on each
        // construction, so changing it later affects new buffers but not the field lengths already
        // fixed inside the static formats. The static format fields are assigned at the end of
        // class initialization, before any outside code can construct an instance.
        super(MAX_REQ_SIZE, atalla_generic);
    }

    /**
     * The class constructor.
     * @param max_size The maximum size of the byte buffer.
     * @param stream An IStreamFormatter object used to (de)serialize the message.
     */
    public AtallaMsg(int max_size, IStreamFormatter stream)
    {
        // Callers pass atalla_request or atalla_response here to get the per-command layouts. The
        // size bounds how large a message this instance can hold, and it is chosen independently
        // of the formatter.
        super(max_size, stream);
    }


    //===================================================================================================
    // IHsmMessage Implementation
    //===================================================================================================


    /**
     * Gets the text label of the command or response code of this message.
     * @return The command, or response, string.
     */
    @Override
    public String getCommand()
    {
        // Starts null so that a field that was never set and a failed lookup are handled the same
        // way below.
        String cmd = null;
        try
        {
            // Any Throwable from the lookup is caught and dropped, for instance when the message
            // has not been parsed yet, so this method does not throw from getField.
            cmd = getField(Field.COMMAND);
        }
        catch (Throwable t)
        {}

        // A placeholder replaces null, so callers can print or compare the result without a null
        // check. The placeholder "??" is not a key in the request or response tables, so it never
        // selects a body layout.
        if (cmd == null)
            cmd = "??";

        return cmd;
    }

    /**
     * Gets the echo data associated with the message.
     *
     * @return The echo data associated with the message.
     */
    @Override
    public byte[] getEchoData()
    {
        // Returns the stored array reference itself. No copy is made, so later changes made
        // through the caller's array are visible here.
        return echo_data;
    }

    /**
     * Sets the echo data associated with the message.
     * @param echo_data The data to associate with the message. This may be <i>null</i>.
     */
    @Override
    public void setEchoData(byte[] echo_data)
    {
        // The array is kept by reference and stays outside the formatted message bytes. It rides
        // alongside the message object only, so setting it never changes what is parsed or
        // serialized.
        this.echo_data = echo_data;
    }

    /**
     * Retrieve configuration properties that are stored or cached from the database
     *
     * @param property_name the name of the property to retrieve
     * @param default_value the default value of the property
     * @return the configuration property if found or the default value otherwise
     */
    private static String getHsmProperty(String property_name, String default_value)
    {
        // The connection and statement are declared outside the inner try so that the finally
        // block can release them however the query ends.
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        String property_value = null;
    
        // The outer try catches every Exception, including one raised while cleaning up. Any such
        // failure therefore ends in the default value rather than propagating to the caller.
        try
        {
            try
            {
                // A connection is taken from JdbcManager on each call. This method is private and
                // its only caller, shouldUseAtallaKeyBlocks, caches the result, so in practice the
                // lookup runs once per class load.
                cn = JdbcManager.getDefaultConnection();
                
                // The stored procedure takes three inputs: the default HSM type value and the HSM
                // description from the static crypto configuration, which scope the lookup to the
                // configured device, and then the property name.
                stmt = cn.prepareCall("{call crypto_hsm_property_get (?, ?, ?)}");
                stmt.setString(1, CryptoManager.getStaticConfiguration().getDefaultHsmType().getValue());
                stmt.setString(2, CryptoManager.getStaticConfiguration().getDefaultHsmDescription());
                stmt.setString(3, property_name);
    
                // The query is bound by position, so the order of the three setString calls must
                // match the parameter order of crypto_hsm_property_get.
                rs = stmt.executeQuery();
                
                // Only the first column of the first row is used. Extra rows are ignored, and an
                // empty result leaves the value null so the default applies.
                if (rs.next())
                  property_value = rs.getString(1);
                
                // The commit is reached only when the query succeeded. On an exception, control
                // jumps to the finally block and then to the catch, skipping the commit.
                JdbcManager.commit(cn, stmt);
            }
            finally
            {
                // Runs on success and on failure alike, so the connection and statement are handed
                // back even when prepareCall or executeQuery throws.
                JdbcManager.cleanup(cn, stmt);
            }
        }
        catch (Exception e)
        {
          // The exception is recorded and then dropped. This lookup is made while the static
          // initializer builds the formats, and a thrown exception there would stop the class from
          // loading.
          EventRecorder.recordEvent(e);
        }
        
        // A missing row, a SQL NULL in the column and any caught exception all fall back to the
        // caller's default. Example: with no supports_akb row, shouldUseAtallaKeyBlocks receives
        // "false" and the ECB layouts are built.
        if (property_value == null) property_value = default_value;
                
        return property_value;
    }

    /**
     * Returns true if Atalla Key Blocks should be used instead of ECB format keys.
     * The configuration information is loaded only once from the database.
     * 
     * @return true if Atalla Key Blocks should be used.
     */
    public static boolean shouldUseAtallaKeyBlocks()
    {
        // The first call fetches supports_akb with default "false" and caches the result.
        // Boolean's String constructor yields true only for "true" in any letter case, so "TRUE"
        // enables key blocks while "yes" or "1" do not. The static initializer calls this while
        // building the formats, so the value is settled during class load. Every later call,
        // including the ones in ErrorCode.getDescription, returns the same cached answer the
        // formats were built with.
        if (use_atalla_key_blocks == null)
            use_atalla_key_blocks = new Boolean(getHsmProperty("supports_akb", "false"));
            
        return use_atalla_key_blocks.booleanValue();
    }
        
    //===================================================================================================
    //  Internal constant classes to ease readability of the code.
    //===================================================================================================

    public static class Command
    {
      /**
       * Command codes are the hex-digit strings written in the command field right after the start
       * marker. cmd_code accepts at most 4 hex characters, which is why every code here is 2 to 4
       * characters long.
       */
      public static final String _00_ECHO = "00";
      public static final String _10_GENERATE_WORKING_KEY = "10";
      public static final String _100_CONFIGURE_COMMANDS = "100";
      public static final String _101_CONFIGURE_OPTION = "101";
      public static final String _11_TRANSLATE_ATALLA_KEY_EXPORT = "11";
      public static final String _11A_TRANSLATE_AKB_TO_TR31 = "11A";
      public static final String _11D_GENERATE_MAC_OR_DATA_ENC_KEY = "11D";
      public static final String _119_TRANSLATE_TR31_TO_AKB = "119";
      /**
       * Both 1101 and 1214 fit the 4-character command field. Only "1101" has an entry in the
       * request table, with an empty body, so a 1214 request falls back to the generic parameter
       * list.
       */
      public static final String _1101_GET_VERSION = "1101";
      public static final String _1214_GET_SERIAL_NR = "1214";
      public static final String _13_TRANSLATE_ATALLA_KEY_IMPORT = "13";
      public static final String _18_GENERATE_VISA_WORKING_KEY = "18";
      /**
       * Codes 13 and 19 map to the same request and response containers (import_key and
       * import_key_rsp). use_command_19_for_kek_import is the flag for choosing which of the two
       * codes to send for a KEK import.
       */
      public static final String _19_TRANSLATE_WORKING_KEY_IMPORT = "19";
      public static final String _1A_TRANSLATE_WORKING_KEY_EXPORT = "1A";
      public static final String _31_TRANSLATE_PIN_ANSI = "31";
      public static final String _32_VERIFY_PIN = "32";
      public static final String _33_TRANSLATE_PIN = "33";
      public static final String _335_TRANSLATE_PIN = "335";
      public static final String _350_VERIFY_EMV_ARQC = "350";
      public static final String _351_EMV_PIN_CHANGE = "351";
      public static final String _352_GENERATE_EMV_MAC = "352";
      public static final String _357_VERIFY_DCVV = "357";
      public static final String _359_VERIFY_CVC3 = "359";
      public static final String _35B_GENERATE_CSC = "35B";
      public static final String _36A_VERIFY_EXPRESSPAY = "36A";
      public static final String _37_PIN_CHANGE = "37";
      public static final String _5D_GENERATE_CVV = "5D";
      public static final String _5E_VERIFY_CVV = "5E";
      public static final String _7E_GENERATE_CHECK_DIGITS = "7E";
      public static final String _98_GENERATE_MAC = "98";
      public static final String _9A_STATUS = "9A";
      /**
       * Codes 113 and 11B, like 11A and 119, have request layouts that are built the same way
       * whatever the key-block flag is.
       */
      public static final String _113_TRANSLATE_AKB_TO_ECB_OR_CBC = "113";
      public static final String _11B_IMPORT_NON_AKB_TO_AKB = "11B";
      
      public Command()
      {
          super();
      }
      
      /**
       * Returns the response code for any given command.
       * @param command The command code to get the response code of.
       * @return Its response code.
       */
      public static String getRspCommand(String command)
      {
          // The echo code is the one exception to the increment rule below. Applied to "00", that
          // rule would give "10", which is the generate-working-key request code, so "00" is
          // answered with "00".
          if (Command._00_ECHO.equals(command))
              return RspCommand._00_ECHO;
          else
          {
            // Only the first character is read, as a hex digit. A non-hex first character throws
            // NumberFormatException, and a null command throws NullPointerException at substring,
            // because equals on the constant has already returned false.
            int first_char = Integer.parseInt(command.substring(0, 1), 16);
            // Adds one to the first hex digit and keeps the rest unchanged. Examples: "31" gives
            // 3+1=4, so "41"; "98" gives 9+1=10, written "a" and upper-cased to "A8"; "11D" gives
            // "21D"; "1101" gives "2101". A first digit of F gives 16, written "10", so "F0" would
            // become "100" and the code grows by one character.
            return Long.toString(first_char + 1, 16).toUpperCase() + command.substring(1);
          }
      }
  }

  /**
   * Each response code here is its request code with the first hex digit raised by one, following
   * Command.getRspCommand, e.g. A8 for 98 and 8E for 7E. Echo is the exception and stays "00".
   * These constants are the keys of the response-body table built in the static initializer.
   */
  public static class RspCommand
  {
      public static final String _00_ECHO = "00";
      public static final String _20_GENERATE_WORKING_KEY = "20";
      public static final String _200_CONFIGURE_COMMANDS = "200";
      public static final String _201_CONFIGURE_OPTION =  "201";
      public static final String _21_TRANSLATE_ATALLA_KEY_EXPORT = "21";
      public static final String _21A_TRANSLATE_AKB_TO_TR31 = "21A";
      public static final String _21D_GENERATE_MAC_OR_DATA_ENC_KEY = "21D";
      public static final String _219_TRANSLATE_TR31_TO_AKB = "219";
      public static final String _23_TRANSLATE_ATALLA_KEY_IMPORT = "23";
      public static final String _28_GENERATE_VISA_WORKING_KEY = "28";
      public static final String _29_TRANSLATE_WORKING_KEY_IMPORT = "29";
      public static final String _2A_TRANSLATE_WORKING_KEY_EXPORT = "2A";
      public static final String _41_TRANSLATE_PIN_ANSI = "41";
      public static final String _42_VERIFY_PIN = "42";
      public static final String _43_TRANSLATE_PIN = "43";
      public static final String _435_TRANSLATE_PIN = "435";
      public static final String _450_VERIFY_EMV_ARQC = "450";
      public static final String _451_EMV_PIN_CHANGE = "451";
      public static final String _452_GENERATE_EMV_MAC = "452";
      public static final String _457_VERIFY_DCVV = "457";
      public static final String _459_VERIFY_CVC3 = "459";
      /**
       * _45B_GENERATE_CSC and _AA_STATUS have no entry in the response-body table. Their bodies
       * are therefore parsed with the generic parameter list.
       */
      public static final String _45B_GENERATE_CSC = "45B";
      public static final String _46A_VERIFY_EXPRESSPAY = "46A";
      public static final String _47_PIN_CHANGE = "47";
      public static final String _6D_GENERATE_CVV = "6D";
      public static final String _6E_VERIFY_CVV = "6E";
      public static final String _8E_GENERATE_CHECK_DIGITS = "8E";
      public static final String _A8_GENERATE_MAC = "A8";
      public static final String _AA_STATUS = "AA";
      public static final String _213_TRANSLATE_AKB_TO_ECB_OR_CBC = "213";
      public static final String _21B_IMPORT_NON_AKB_TO_AKB = "21B";

      public RspCommand()
      {
          super();
      }


  }

  /**
   * Default key-block header strings, each eight characters long. That matches the 8-character
   * limit of the header_akb field, which request 10 sends first in key-block mode. They are plain
   * constants; nothing in this class inserts them into a message.
   */
  public static class DefaultAKBHeader
  {
      public final static String KEK = "1KDNE000";
      public final static String KWP = "1PUNE000";
      public final static String KVC = "1CDNE000";
      public final static String KWA = "1MDNE000";
      public final static String KVP = "1VUNE000";
      public final static String BDK = "1dDNE000";
      /** eMK encryption key */
      public final static String ECK = "1mENE00E";
      /** eMK MAC key */
      public final static String EMK = "1mENE00M";
      /** eMK CAK */
      public final static String CAK = "1mENE000";
  }
  
  /**
   * These names are the keys under which each formatter stores its value, so getField and setField
   * must use exactly these strings. Several formatters share one name, e.g. CHECK_DIGITS for
   * check_digits_4 and check_digits_6, and MAC for mac, cmd_mac and emv_mac. StreamFormatterCase
   * looks values up by these names, so renaming a constant changes which field a case selects on.
   */
  public static class Field
  {

    public static final String AKB_VERSION                        = "AKB Version";
    public static final String ALGORITHM                          = "Algorithm";
    public static final String APPLICATION_PAN                    = "Application PAN";
    public static final String APPLICATION_PAN_SEQ_NO             = "Application PAN sequence number";
    public static final String AUTH_RSP_CODE                      = "Authorization response code";
    public static final String AUTH_REQ_CRYPTOGRAM                = "Authorization request cryptogram";
    public static final String AUTH_RSP_CRYPTOGRAM                = "Authorization response cryptogram";
    public static final String APPLICATION_DATA                   = "Application Data";
    public static final String CHECK_DIGITS                       = "Check digits";
    public static final String CHECK_DIGITS_KPE                   = "KPE Check digits";
    public static final String CHECK_DIGITS_MK_ENC                = "MK for message confidentiality check digits";
    public static final String CHECK_DIGITS_MK_MAC                = "MK for message integrity check digits";
    public static final String CHECK_DIGITS_MK_AC                 = "MK for application cryptogram check digits";
    public static final String CHECK_DIGITS_SK_ENC                = "Session key for message confidentiality check digits";
    public static final String CHECK_DIGITS_SK_MAC                = "Session key for message integrity check digits";
    public static final String CHECK_DIGITS_LEFT                  = "Check digits L";
    public static final String CHECK_DIGITS_RIGHT                 = "Check digits R";
    public static final String CHECK_METHOD                       = "Check method";
    public static final String COMMAND                            = "Command";
    public static final String COMMS_KEY_LOCATION                 = "Comms key location";
    public static final String COMMS_KEY                          = "Comms key";
    public static final String CONTEXT                            = "Context";
    public static final String CONTINUATION_IV                    = "Continuation-IV";
    /**
     * CTX, EOM and SOM name the fixed marker fields whose text is the marker itself ('^', '>' and
     * '<' from Msg). They are field names under which the markers are stored, not the delimiters
     * themselves.
     */
    public static final String CTX                                = "^";
    public static final String CVV                                = "CVV";
    public static final String DECIMAL_TABLE                      = "Decimal tbl";
    /**
     * DATA names the MAC input of request 98. That field is limited to MAX_MAC_DATA_LENGTH
     * characters, accepts any characters, and is marked wholly sensitive in the static
     * initializer.
     */
    public static final String DATA                               = "Data to MAC";
    public static final String DATA_LENGTH                        = "Data length";
    public static final String DATA_TYPE                          = "Data type";
    public static final String DERIVATION_TYPE                    = "Derivation type";
    public static final String DIVERSIFICATION_DATA               = "Diversification data";
    public static final String DST_KEY_CHECK_DIGITS               = "Dst key check digits";
    public static final String DST_COMMS_KEY                      = "Dst comms key";
    public static final String DST_COMMS_CHECK                    = "Dst comms key check";
    public static final String DST_ICV                            = "Dst ICV";
    public static final String DST_KEY                            = "Dst key";
    public static final String DST_LOCATION                       = "Dst location";
    public static final String DST_PAD_CHAR                       = "Dst pad char";
    public static final String DST_PAN_DIGITS                     = "Dst PAN digits";
    public static final String DST_PIN_FORMAT                     = "Dst PIN format";
    public static final String DST_VARIANT                        = "Dst variant";
    public static final String ENCR_DATA                          = "Encrypted data";
    public static final String ENCRYPTED_PIN_BLOCK                = "Encrypted PIN block";
    public static final String EOM                                = ">";
    public static final String ERROR_DETAIL                       = "Error detail";
    public static final String ERROR_FIELD_NR                     = "Error field nr";
    public static final String ERROR_TYPE                         = "Error type";
    public static final String FAILURE_RSP_CODE                   = "Failure response code";
    /**
     * HEADER_AKB is read only by request 10 in key-block mode, where it takes the place of the
     * variant as the first field.
     */
    public static final String HEADER_AKB                         = "AKB header";
    public static final String IBM_SEQ_NR                         = "IBM seq nr";
    public static final String ICV                                = "ICV";
    public static final String INCOMING_PIN_BLOCK_TYPE            = "Incoming PIN block type";
    public static final String INITIAL_VECTOR                     = "Init vector";
    public static final String IS_VERIFIED                        = "Verified?";
    public static final String ISSUER_MASTER_KEY                  = "Issuer master key";
    public static final String ISSUER_MASTER_KEY_CHECK_DIGITS     = "Issuer master key check digits";
    public static final String ISSUER_MASTER_KEY_FOR_INTEGRITY    = "Issuer master key for Integrity";
    public static final String ISSUER_MASTER_KEY_FOR_CONFIDENTIALITY = "Issuer master key for Confidentiality";
    public static final String ISSUER_MASTER_KEY_FOR_APPLICATION_CRYPTOGRAM = "Issuer master key for Application Cryptogram";
    public static final String KEK                                = "KEK";
    public static final String KEK_LOCATION                       = "KEK location";
    public static final String KEK_VARIANT                        = "KEK variant";
    public static final String KEY_LENGTH                         = "Key length";
    public static final String KEY_LOCATION                       = "Key location";
    public static final String KEY_UNDER_MFK                      = "Key under MFK";
    public static final String KEY_UNDER_KEK                      = "Key under KEK";
    public static final String KEY_VERSION_NUMBER                 = "Key Version Number";
    public static final String KMAC_CHECK_DIGITS                  = "KMAC check digits";
    public static final String KPE_ALGORITHM                      = "KPE Algorithm";
    public static final String KSN                                = "Key serial nr";
    public static final String KVC_AKB                            = "KVC AKB";
    public static final String KVC_LEFT                           = "KVC left";
    public static final String KVC_RIGHT                          = "KVC right";
    public static final String KWA                                = "MAC key";
    public static final String KWP_VARIANT                        = "KWP variant";
    public static final String MAC                                = "MAC";
    public static final String MAC_LENGTH                         = "MAC length";
    public static final String MAC_TYPE                           = "MAC type";
    public static final String MESSAGE                            = "Message";
    public static final String NEW_PIN_BLOCK                      = "New PIN block";
    public static final String NR_OPTIONAL_BLOCKS                 = "Number of Optional Blocks";
    public static final String OPTIONAL_BLOCK_DATA                = "Optional Block Data";
    public static final String OLD_PIN_BLOCK                      = "Old PIN block";
    public static final String PIN_BLOCK_DATA                     = "PIN block data";
    public static final String PIN_OFFSET_PVV                     = "PIN offset/PVV";
    public static final String PIN_ENCRYPTION_KEY                 = "PIN encryption key";
    public static final String PIN_ISSUE_NUMBER                   = "PIN issue number";
    public static final String PAD_CHARACTER                      = "Pad character";
    public static final String PADDED_DATA_BLOCK                  = "Padded data block";
    public static final String PARAMETER                          = "Parameter";
    public static final String PARTIAL_PAN                        = "Partial PAN";
    public static final String PAN_DIGITS                         = "PAN digits";
    public static final String PIN_BLOCK                          = "PIN block";
    public static final String PIN_BLOCK_FORMAT                   = "PIN block format";
    public static final String PIN_LENGTH                         = "PIN length";
    public static final String PIN_METHOD                         = "PIN method";
    public static final String PIN_OFFSET                         = "PIN offset";
    public static final String PVK                                = "PVK";
    public static final String PVKI                               = "PVKI";
    public static final String PVK_LEFT                           = "PVK left";
    public static final String PVK_RIGHT                          = "PVK right";
    public static final String PVV                                = "PVV";
    public static final String RESERVED                           = "Reserved";
    public static final String RESERVED_2                         = "Reserved 2";
    public static final String RESULT                             = "Result";
    public static final String REVISION                           = "Revision";
    public static final String SANITY_CHECK                       = "Sanity check";
    public static final String SESSION_KEY_CHECK_DIGITS           = "Session key check digits";
    /**
     * SLOT_IND_1 to SLOT_IND_3 name the 'T' markers that precede a table location. Separate names
     * let a KEK location (T1) and a key location (T2), or a PIN source, destination and comms key
     * location (T1, T2 and T3), appear in one message without one marker value overwriting
     * another.
     */
    public static final String SLOT_IND_1                         = "T1";
    public static final String SLOT_IND_2                         = "T2";
    public static final String SLOT_IND_3                         = "T3";
    public static final String SOM                                = "<";
    public static final String SRC_KEY_CHECK_DIGITS               = "Src key check digits";
    public static final String SRC_COMMS_KEY                      = "Src comms key";
    public static final String SRC_COMMS_CHECK                    = "Src comms key check";
    public static final String SRC_ICV                            = "Src ICV";
    public static final String SRC_KEY                            = "Src key";
    public static final String SRC_LOCATION                       = "Src location";
    public static final String SRC_PAD_CHAR                       = "Src pad char";
    public static final String SRC_PAN_DIGITS                     = "Src PAN digits";
    public static final String SRC_PIN_FORMAT                     = "Src PIN format";
    public static final String SRC_VARIANT                        = "Src variant";
    public static final String TR31_EXPORTABILITY                 = "TR-31 Exportability";
    public static final String TR31_KEY_USAGE                     = "TR-31 Key Usage";
    public static final String TR31_VERSION                       = "TR-31 Version";
    public static final String TRANSLATE_METHOD                   = "Translate method";
    public static final String VALIDATION_DATA                    = "Validation data";
    public static final String VALIDATION_PAD_CHARACTER           = "Validation pad character";
    public static final String VARIANT                            = "Variant";
    public static final String VERIFICATION_INDICATOR             = "Verification indicator";
    
    // Express Pay Related Fields
    public static final String PARTIAL_AC                          = "Partial AC";
    /**
     * The express-pay, dCVV and CVC3 fields below are used by requests 36A, 357 and 359 and their
     * responses.
     */
    public static final String IMK_AMEX_CHECK_DIGITS               = "IMK-Amex Check Digits";
    public static final String ATC                                 = "ATC";
    public static final String UNPREDICTABLE_NUMBER                = "Unpredictable Number";
    public static final String SERVICE_RESTRICTION_CODE            = "Service Restriction Code";
    public static final String EXPIRY_DATE                         = "Expiry Date";
    public static final String DCVV                                = "dCVV";
    
    // CVC3 Related Fields
    public static final String UDK_CHECK_DIGITS                    = "UDK Check Digits";
    public static final String CVC3                    			   = "CVC3";
    public static final String TRACK_DATA                          = "Track Data";
   
}

  /**
   * Values for the optional key-length field at the end of request 10, which holds one character.
   */
  public static class KeyLength
  {
    public static final String SINGLE     = "S";
    public static final String DOUBLE     = "D";
  }
    
  /**
   * Single-character markers of the wire format: '<' starts a message, '#' is the delimiter given
   * to every variable-length field, '>' ends the message, '^' starts the trailing context
   * reference and 'T' marks a table location. The static initializer turns all of them except '#'
   * into one-character tags that it matches or peeks for.
   */
  public static class Msg
  {
    public static final char START_DELIMITER = '<';
    public static final char FLD_DELIMITER   = '#';
    public static final char END_DELIMITER   = '>';
    public static final char CONTEXT_START   = '^';
    public static final char TABLE_INDICATOR = 'T';
  }

  public static class MsgSequence
  {
    /**
     * A field delimiter followed by the context marker, i.e. the text where the body ends and an
     * optional context reference begins.
     */
    public static final String CONTEXT_TAG_START_SEQUENCE = new String(new char[]{Msg.FLD_DELIMITER, Msg.CONTEXT_START});
    /**
     * The final field delimiter followed by the end marker, i.e. the text that closes a message's
     * last field.
     */
    public static final String CONTEXT_TAG_END_SEQUENCE = new String(new char[]{Msg.FLD_DELIMITER, Msg.END_DELIMITER});
  }

  
  /**
   * One-character values of the PIN block format field. In requests 31, 32 and 37 they select the
   * extra data that follows (union_of_add_data), and in request 335 the source and destination
   * data. Formats 0 and P have no entry in the first table, so they take the empty body and
   * nothing further is read.
   */
  public static class PinBlockFormat
  {
    public static final String _0_ISO_1    = "0";
    public static final String _1_ANSI     = "1";
    public static final String _2_IBM_3624 = "2";
    public static final String _3_DOCUTEL  = "3";
    public static final String _4_IBM_PIN_PAD = "4";
    public static final String _5_BURROUGHS = "5";
    public static final String _7_DUKPT = "7";
    public static final String _9_IBM_4731 = "9";
    public static final String _P_PLUS     = "P";
  }

  
  /**
   * Values of the PIN method field in requests 32 and 37. "2" selects the decimal-table-and-offset
   * layout and "3" selects the PVV layout.
   */
  public static class PinVerificationMethod
  {
    public static final String _2_IBM_3624 = "2";
    public static final String _3_VISA = "3";
  }

  
  /**
   * Values of the translate-method field of request 33. Each one picks which pad characters or PAN
   * digits follow the PIN block, as set up in x_data_dict.
   */
  public static class PinTranslateMethod
  {
    public static final String _11_ANSI_TO_ANSI = "11";
    public static final String _13_ANSI_TO_PP   = "13";
    public static final String _33_PP_TO_PP     = "33";
  }

  /**
   * The set of possible algorithms used for DUKPT PIN translations.
   *
   */

  public static class DukptPinTranslationAlgorthm
  {
    /**
     * Values for the one-character algorithm field read after the key serial number in the DUKPT
     * case (format 7) of the additional data.
     */
    public static final String _1_SINGLE    = "1";
    public static final String _D_DOUBLE    = "D";
  }

  /**
   * Key variant numbers for the variant fields, which take up to two digits. That is why the
   * two-digit values 13, 14, 18 and 19 fit as they are.
   */
  public static class Variant
  {
    public static final String _0_KEK_OR_CONFIG_TBL = "0";
    public static final String _1_KWP               = "1";
    public static final String _2_DATA_OR_COMMS_KEY = "2";
    public static final String _3_MAC_OR_CVV    = "3";
    public static final String _4_KVP               = "4";
    public static final String _5_ATM_KEK           = "5";
    public static final String _6_IV_OR_CONV_TBL    = "6";
    public static final String _8_DERIVATION_KEY    = "8";
    public static final String _9_VSVC_MASTER       = "9";
    public static final String _13_KMAC_MK          = "13";
    public static final String _14_KENC_MAC         = "14";
    public static final String _18_GENERATE_MAC     = "18";
    public static final String _19_VERIFY_MAC       = "19";
  }

  /**
   * Values of the MAC length field of requests 98 and 352. In the A8 response, a length of "0"
   * means an initialization vector follows instead of a MAC.
   */
  public static class MacLength
  {
    public static final String _0_NONE       = "0";
    public static final String _1_32_BITS    = "1";
    public static final String _2_48_BITS    = "2";
    public static final String _3_64_BITS    = "3";
  }

  /**
   * Values for the one-character data-type field of request 98.
   */
  public static class MacDataType
  {
    public static final String _U_HEX_ASCII = "U";
    public static final String _B_BINARY    = "B";
  }

  /**
   * Values for the one-character MAC type field of request 98. The A8 response may also carry this
   * field at its end, read only when present.
   */
  public static class MacType
  {
    public static final String  __SINGLE_DES_CBC = "";
    public static final String _1_SINGLE_DES_CBC = "1";
    public static final String _2_SINGLE_DES_CBC = "2";
    public static final String _3_SINGLE_DES_CBC = "3";
    public static final String _4_SINGLE_DES_CBC = "4";
    public static final String _5_SINGLE_DES_CBC = "5";
    public static final String _6_TRIPLE_DES_CBC = "6";
    public static final String _7_TRIPLE_DES_ON_FINAL_CBC = "7";
  }

  
  /**
   * Derivation type for EMV MAC validation is slightly different from Belvidor's 
   * enumeration of EMV schemes hence the need to define a separate class for it.
   *
   */
  public static class DerivationTypeEmvValidation
  {
      /**
       * Values of the derivation type field of request 350. Each one also keys the layout that
       * follows the padded data block there; 0 and 1 share the same single response-code layout.
       */
      public static final String _0_EUROPAY_MASTERCARD   = "0";
      public static final String _1_VISA  = "1";
      public static final String _2_COMMON_SESSION = "2";
      public static final String _3_VISA  = "3";

      /**
       * Returns DerivationTypeEmvValidation equivalent of Belvidor's EMV scheme ID to allow users to set the scheme ID using Belvidor's enumeration of EMV schemes.
       * 
       * @param emv_scheme_id
       * @return DerivationTypeEmvValidation equivalent
       */
      public static String fromBelvidorEmvScheme (String emv_scheme_id)
      {
      	// Maps the caller's scheme ID: "0" gives "1" and "1" gives "0". Any other text throws
      	// XInvalidParameter, and null throws NullPointerException because equals is called on the
      	// argument.
      	if (emv_scheme_id.equals("0"))
      		return _1_VISA;
      	else if (emv_scheme_id.equals("1"))
      		return _0_EUROPAY_MASTERCARD;
      	else throw new XInvalidParameter("fromBelvidorEmvScheme", "emv_scheme_id", emv_scheme_id);
      }
  }
  
  
	/**
	 * Derivation Type for EMV scripting is different from the scheme IDs used
	 * by Belvidor hence the need for this class.
	 * 
	 */
  public static class DerivationTypeEmvScripting
  {
	  /**
	   * Values of the derivation type of request 351. There, 0 and 8 select the 16-character
	   * diversification data, while 1 and 2 select the 4-character form.
	   */
	  public static final String _0_COMMON_SESSION = "0";
	  public static final String _1_VISA   = "1";
	  public static final String _2_VISA8  = "2";
	  public static final String _8_CCD    = "8";

      /**
       * Returns DerivationTypeEmvScripting equivalent of Belvidor's EMV scheme ID to allow users to set the scheme ID using Belvidor's enumeration of EMV schemes.
       * 
       * @param emv_scheme_id
       * @return DerivationTypeEmvScripting equivalent
       */
      public static String fromBelvidorEmvScheme (String emv_scheme_id)
      {
      	// Follows the same input rule as the validation mapping, but with a different result set.
      	// Here "1" maps to "0", which in request 351 picks the 16-character diversification data,
      	// and "0" maps to "1", which picks the 4-character form.
      	if (emv_scheme_id.equals("0"))
      		return _1_VISA;
      	else if (emv_scheme_id.equals("1"))
      		return _0_COMMON_SESSION;
      	else throw new XInvalidParameter("fromBelvidorEmvScheme", "emv_scheme_id", emv_scheme_id);
      }
  }
  
  
  
  /**
   * Two-digit result codes. _73_VARIANT_MISMATCH and _73_HEADER_MISMATCH hold the same value, and
   * getDescription picks the wording by the key-block flag.
   */
  public static class ErrorCode
  {
    public static final String _00_TEST_RESPONSE = "00";
    public static final String _01_LENGTH_OUT_OF_RANGE = "01";
    public static final String _02_INVALID_CHARACTER = "02";
    public static final String _03_VALUE_OUT_OF_RANGE = "03";
    public static final String _04_INVALID_NUMBER_OF_PARAMETERS = "04";
    public static final String _05_PARITY_ERROR = "05";
    public static final String _06_KEY_USAGE_ERROR = "06";
    public static final String _07_NON_EXISTENT_KEY = "07";
    public static final String _08_EXECUTION_ERROR = "08";
    public static final String _09_EXPECTING_SINGLE_LENGTH_KEY = "09";
    public static final String _10_KEY_LENGTH_ERROR = "10";
    public static final String _20_CANNOT_MODIFY_SERIAL_NR = "20";
    public static final String _21_SERIAL_NR_NOT_SET = "21";
    public static final String _22_NON_EXISTENT_CMD_OR_OPTION = "22";
    public static final String _23_INVALID_CMD_OR_OPTION = "23";
    public static final String _24_INCORRECT_CHALLENGE = "24";
    public static final String _25_INCORRECT_ACKNOWLEDGEMENT = "25";
    public static final String _26_DUPLICATE_CMD_OR_OPTION = "26";
    public static final String _27_NO_CHALLENGE_TO_VERIFY = "27";
    public static final String _28_CONFIG_TEXT_EXCEEDS_MAX_LEN = "28";
    public static final String _29_CANNOT_ALLOCATE_MEMORY = "29";
    public static final String _73_VARIANT_MISMATCH = "73";
    public static final String _73_HEADER_MISMATCH = "73";
    public static final String _98_CAPACITY_ERROR = "98";
    public static final String _99_TIMEOUT = "99";
    
    /**
     * Gets the error description from the specified error code.
     *
     * @param result_code The command result error code.
     *
     * @return The description of the error. If none could be found, <code>Unknown error code</code> is returned.
     */
    public static String getDescription(String result_code)
    {
    	// -1 is what remains when the code is not a decimal number, including null or text such as
    	// "0A". It matches no case below, so the default text is returned.
    	int code = -1;
    	
    	// The code is parsed as a decimal number, so "07" and "7" both give 7 and leading zeros do
    	// not matter here, unlike in a string comparison with the constants above.
    	try
			{code = Integer.parseInt(result_code);}
    	catch (Throwable t)
			{}
    	switch (code)
        {
            case 0: return "The function completed successfully.";
            case 1: return "Length out of range.";
            case 2: return "Invalid character.";
            case 3: return "Value out of range.";
            case 4: return "Invalid number of parameters.";
            case 5: return "Parity error.";
            case 6: return "Key usage error.";
            // Code 7 is worded by the cached key-block flag. With key blocks enabled it reads as a
            // key usage error, otherwise as a missing key.
            case 7: return shouldUseAtallaKeyBlocks() ? "Key usage error." : "Non existent key.";
            case 8: return "Execution error.";
            case 9: return "Expecting single-length key.";
            case 10: return "Key length error.";
            case 20: return "Serial number set. Cannot modify it.";
            case 21: return "Serial number not set.";
            case 22: return "Non-existent command or option.";
            case 23: return "Invalid command or option.";
            case 24: return "Incorrect challenge.";
            case 25: return "Incorrect Acknowledgement.";
            case 26: return "Duplicate command or option.";
            case 27: return "No challenge to verify, command 109 received without prior command 108.";
            case 28: return "Configuration text exceeds maximum length.";
            case 29: return "Cannot allocate memory.";
            // Code 73 is described as a header mismatch in key-block mode and as a variant
            // mismatch otherwise, matching the two constants that share this value.
            case 73: return shouldUseAtallaKeyBlocks() ? "Header mismatch." : "Variant mismatch.";
            case 98: return "Capacity error.";
            case 99: return "Device timeout.";
            
            default:
                return "Unknown error code";
        }
    }
    
  }

  /**
   * Detail codes may arrive zero-padded, as "0202" does in the constant here, while the
   * detail_descr keys are written without leading zeros, e.g. "202".
   */
  public static class DetailErrorCode
  {
    public static final String _0202_INVALID_PARAMETER_VALUE = "0202";
    
    public static String getDetailDescription (String detail_code)
    {
        // Null and empty are caught before stripping, so neither reaches Pack.strip or the table
        // lookup.
        if (detail_code == null || detail_code.equals("")) return "No detail code available";
  
        // strip leading 0s
        detail_code = Pack.strip(detail_code, '0', false, 1);
        // detail_descr is filled at the end of the static initializer, so any call made after
        // class loading sees the full table.
        String descr = (String) detail_descr.get(detail_code);
  
        if (descr == null) {
          // The text reports the code after stripping, not the caller's original argument.
          descr = "Unknown detail code '" + detail_code + "'";
        }
  
        return descr;
    }
  }

    /**
     * Static Constructor. The static constructor is called before any other thread touches the
     * class and so synchronization is not required.
     */
    static
    {
        //--------------
        // Markers used
        //--------------
        String SOM_TAG           = new String(new char[]{Msg.START_DELIMITER});
        // One-character tags built from the Msg markers. They serve both as the text of fixed
        // fields and as the patterns the peek formatters test for at the current position.
        String EOM_TAG           = new String(new char[]{Msg.END_DELIMITER});
        String CONTEXT_TAG       = new String(new char[]{Msg.CONTEXT_START});
        String TABLE_LOC_TAG     = new String(new char[]{Msg.TABLE_INDICATOR});
  
        //--------------------------------------
        // Fields used
        //--------------------------------------
        //
        // Normal Fields
        //
        StreamFormatterContainer empty_body = new StreamFormatterContainer();
        // Fixed fields match or write exactly their given text; SOM and EOM bracket every layout
        // built below. empty_body, created just above, holds no fields and is the default of the
        // PIN additional-data case.
        IStreamFormatter som = new StreamFormatterFieldFixed(Field.SOM, SOM_TAG);
        IStreamFormatter eom = new StreamFormatterFieldFixed(Field.EOM, EOM_TAG);
        IStreamFormatter ctx = new StreamFormatterFieldFixed(Field.CTX, CONTEXT_TAG);
        // The three slot markers share the text 'T' but carry different field names, so one
        // message can hold up to three table locations.
        IStreamFormatter slot_ind_1 = new StreamFormatterFieldFixed(Field.SLOT_IND_1, TABLE_LOC_TAG);
        IStreamFormatter slot_ind_2 = new StreamFormatterFieldFixed(Field.SLOT_IND_2, TABLE_LOC_TAG);
        IStreamFormatter slot_ind_3 = new StreamFormatterFieldFixed(Field.SLOT_IND_3, TABLE_LOC_TAG);

        // Variable fields take a name, a validator, a maximum length in characters, a flag and the
        // '#' delimiter. The flag is false in the variants named optional and or_empty, where it
        // is the only difference from their twins.
        IStreamFormatter algorithm_key_len         = new StreamFormatterFieldVar(Field.ALGORITHM, Validator.getAns(), 1, true, Msg.FLD_DELIMITER);
        // algorithm_2 and algorithm_3 are fixed texts that already include the '#' delimiter.
        // Request 113 therefore always writes "2#", and requests 5D and 5E always write "3#",
        // without a caller setting the field.
        IStreamFormatter algorithm_2               = new StreamFormatterFieldFixed(Field.ALGORITHM, "2#");
        IStreamFormatter algorithm_3               = new StreamFormatterFieldFixed(Field.ALGORITHM, "3#");
        // Typed as AStreamFormatter so that setFieldSensitizer can be called on it further down.
        // application_pan is also reused, unchanged, by requests 350, 351, 352, 36A, 357 and 359.
        AStreamFormatter application_pan           = new StreamFormatterFieldVar(Field.APPLICATION_PAN, Validator.getAn(), 20, true, Msg.FLD_DELIMITER);
        IStreamFormatter application_pan_seq_no    = new StreamFormatterFieldVar(Field.APPLICATION_PAN_SEQ_NO, Validator.getN(),2,false, Msg.FLD_DELIMITER);
        // The authorization response code holds up to 4 hex characters in the EMV 3 layouts and up
        // to 24 in the EMV 4 layout chosen by derivation type 2.
        IStreamFormatter auth_rsp_code_emv_3       = new StreamFormatterFieldVar(Field.AUTH_RSP_CODE, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter auth_rsp_code_emv_4       = new StreamFormatterFieldVar(Field.AUTH_RSP_CODE, Validator.getHex(), 24, true, Msg.FLD_DELIMITER);
        IStreamFormatter auth_req_cryptogram       = new StreamFormatterFieldVar(Field.AUTH_REQ_CRYPTOGRAM, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter auth_rsp_cryptogram       = new StreamFormatterFieldVar(Field.AUTH_RSP_CRYPTOGRAM, Validator.getHex(), 16, false, Msg.FLD_DELIMITER);
        IStreamFormatter application_data          = new StreamFormatterFieldVar(Field.APPLICATION_DATA, Validator.getHex(), 1024, false, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_4            = new StreamFormatterFieldVar(Field.CHECK_DIGITS, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_6            = new StreamFormatterFieldVar(Field.CHECK_DIGITS, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_kpe          = new StreamFormatterFieldVar(Field.CHECK_DIGITS_KPE, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_mk_enc       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_MK_ENC, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_mk_mac       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_MK_MAC, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_mk_ac        = new StreamFormatterFieldVar(Field.CHECK_DIGITS_MK_AC, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_sk_enc       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_SK_ENC, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_sk_mac       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_SK_MAC, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_left_4       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_LEFT, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_left_6       = new StreamFormatterFieldVar(Field.CHECK_DIGITS_LEFT, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_right_4      = new StreamFormatterFieldVar(Field.CHECK_DIGITS_RIGHT, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_digits_right_6      = new StreamFormatterFieldVar(Field.CHECK_DIGITS_RIGHT, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter check_method              = new StreamFormatterFieldVar(Field.CHECK_METHOD, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        // The command code holds up to 4 hex characters. union_of_req_bodies and
        // union_of_rsp_bodies switch on its parsed value, so it must come before the body in every
        // layout.
        IStreamFormatter cmd_code                  = new StreamFormatterFieldVar(Field.COMMAND, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        // cmd_mac holds up to 9 characters and is used only by request 100. It shares the MAC
        // field name with mac (19 characters) and emv_mac (16 characters).
        IStreamFormatter cmd_mac                   = new StreamFormatterFieldVar(Field.MAC, Validator.getAns(), 9, true, Msg.FLD_DELIMITER);
        AStreamFormatter cvv                       = new StreamFormatterFieldVar(Field.CVV, Validator.getN(), 8, true, Msg.FLD_DELIMITER);
        IStreamFormatter comms_key                 = new StreamFormatterFieldVar(Field.COMMS_KEY, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter comms_key_loc             = new StreamFormatterFieldVar(Field.COMMS_KEY_LOCATION, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter continuation_iv           = new StreamFormatterFieldVar(Field.CONTINUATION_IV, Validator.getAns(), 74, false, Msg.FLD_DELIMITER);
        IStreamFormatter decimal_table             = new StreamFormatterFieldVar(Field.DECIMAL_TABLE, Validator.getN(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter derivation_type           = new StreamFormatterFieldVar(Field.DERIVATION_TYPE, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        // The MAC input is sized by MAX_MAC_DATA_LENGTH as read now, during class load, and
        // accepts any characters. Changing that static int afterwards does not resize this field.
        AStreamFormatter data                      = new StreamFormatterFieldVar(Field.DATA, Validator.getNone(), MAX_MAC_DATA_LENGTH, true, Msg.FLD_DELIMITER);
        IStreamFormatter data_length               = new StreamFormatterFieldVar(Field.DATA_LENGTH, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter data_type                 = new StreamFormatterFieldVar(Field.DATA_TYPE, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter diversification_data      = new StreamFormatterFieldVar(Field.DIVERSIFICATION_DATA, Validator.getHex(), 16, false, Msg.FLD_DELIMITER);
        IStreamFormatter diversification_data_4    = new StreamFormatterFieldVar(Field.DIVERSIFICATION_DATA, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_check_digits_4        = new StreamFormatterFieldVar(Field.DST_KEY_CHECK_DIGITS, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_check_digits_6        = new StreamFormatterFieldVar(Field.DST_KEY_CHECK_DIGITS, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_comms_key             = new StreamFormatterFieldVar(Field.DST_COMMS_KEY, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_comms_check_4         = new StreamFormatterFieldVar(Field.DST_COMMS_CHECK, Validator.getHex(), 4, false, Msg.FLD_DELIMITER);
        IStreamFormatter dst_comms_check_6         = new StreamFormatterFieldVar(Field.DST_COMMS_CHECK, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter dst_icv                   = new StreamFormatterFieldVar(Field.DST_ICV, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_key                   = new StreamFormatterFieldVar(Field.DST_KEY, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_loc                   = new StreamFormatterFieldVar(Field.DST_LOCATION, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_pad_char              = new StreamFormatterFieldVar(Field.DST_PAD_CHAR, Validator.getAn(), 1, true, Msg.FLD_DELIMITER);
        AStreamFormatter dst_pan_digits            = new StreamFormatterFieldVar(Field.DST_PAN_DIGITS, Validator.getN(), 12, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_pin_format            = new StreamFormatterFieldVar(Field.DST_PIN_FORMAT, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_variant               = new StreamFormatterFieldVar(Field.DST_VARIANT, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        IStreamFormatter emv_mac                   = new StreamFormatterFieldVar(Field.MAC, Validator.getAns(), 16, false, Msg.FLD_DELIMITER);
        IStreamFormatter encr_data                 = new StreamFormatterFieldVar(Field.ENCR_DATA, Validator.getHex(), 100, false, Msg.FLD_DELIMITER);
        IStreamFormatter encrypted_pin_block       = new StreamFormatterFieldVar(Field.ENCRYPTED_PIN_BLOCK, Validator.getHex(), 32, false, Msg.FLD_DELIMITER);
        // Error detail holds up to 10 digits; DetailErrorCode.getDetailDescription turns the
        // parsed value into text.
        IStreamFormatter err_detail                = new StreamFormatterFieldVar(Field.ERROR_DETAIL, Validator.getN(), 10, false, Msg.FLD_DELIMITER);
        // Error type and error field number are fixed two-digit fields built without the '#'
        // delimiter argument, unlike the variable fields around them.
        IStreamFormatter error_field_nr            = new StreamFormatterFieldFixed(Field.ERROR_FIELD_NR, Validator.getN(), 2);
        IStreamFormatter error_type                = new StreamFormatterFieldFixed(Field.ERROR_TYPE, Validator.getN(), 2);
        IStreamFormatter failure_response_code     = new StreamFormatterFieldVar(Field.FAILURE_RSP_CODE, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);

        IStreamFormatter ibm_seq_nr                = new StreamFormatterFieldVar(Field.IBM_SEQ_NR, Validator.getHex(), 2, false, Msg.FLD_DELIMITER);
        IStreamFormatter icv                       = new StreamFormatterFieldVar(Field.ICV, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter incoming_pin_block_type   = new StreamFormatterFieldVar(Field.INCOMING_PIN_BLOCK_TYPE, Validator.getAn(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter init_vec                  = new StreamFormatterFieldVar(Field.INITIAL_VECTOR, Validator.getHex(), 16, false, Msg.FLD_DELIMITER);
        IStreamFormatter is_verified               = new StreamFormatterFieldVar(Field.IS_VERIFIED, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        // The ECB forms of key fields hold up to 32 characters, while the key-block forms further
        // down hold up to 74. Which form a layout uses is decided by shouldUseAtallaKeyBlocks.
        IStreamFormatter issuer_master_key         = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY, Validator.getAns(), 32, true, Msg.FLD_DELIMITER);

        IStreamFormatter master_key_confidentiality            = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_CONFIDENTIALITY, Validator.getAns(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter master_key_integrity                  = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_INTEGRITY, Validator.getAns(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter master_key_application_cryptogram     = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_APPLICATION_CRYPTOGRAM, Validator.getAns(), 32, false, Msg.FLD_DELIMITER);

        IStreamFormatter master_key_confidentiality_akb         = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_CONFIDENTIALITY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter master_key_integrity_akb               = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_INTEGRITY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter master_key_application_cryptogram_akb  = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_FOR_APPLICATION_CRYPTOGRAM, Validator.getAns(), 74, false, Msg.FLD_DELIMITER);

        IStreamFormatter issuer_master_key_akb     = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter issuer_master_key_check_digits = new StreamFormatterFieldVar(Field.ISSUER_MASTER_KEY_CHECK_DIGITS, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        // kek_value and kek_value_optional differ only in the flag. The optional one serves
        // request 10, where the KEK or its location may be left out.
        IStreamFormatter kek_value                 = new StreamFormatterFieldVar(Field.KEK, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter kek_value_optional        = new StreamFormatterFieldVar(Field.KEK, Validator.getHex(), 32, false, Msg.FLD_DELIMITER);
        IStreamFormatter kek_loc                   = new StreamFormatterFieldVar(Field.KEK_LOCATION, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter kek_variant               = new StreamFormatterFieldVar(Field.KEK_VARIANT, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter key_length                = new StreamFormatterFieldVar(Field.KEY_LENGTH, Validator.getA(), 1, false, Msg.FLD_DELIMITER);
        IStreamFormatter key_loc                   = new StreamFormatterFieldVar(Field.KEY_LOCATION, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter key_under_mfk             = new StreamFormatterFieldVar(Field.KEY_UNDER_MFK, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        AStreamFormatter key_under_kek             = new StreamFormatterFieldVar(Field.KEY_UNDER_KEK, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter key_under_kek_optional    = new StreamFormatterFieldVar(Field.KEY_UNDER_KEK, Validator.getHex(), 32, false, Msg.FLD_DELIMITER);
        IStreamFormatter kmac_check_digits         = new StreamFormatterFieldVar(Field.KMAC_CHECK_DIGITS, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter ksn                       = new StreamFormatterFieldVar(Field.KSN, Validator.getHex(), 20, true, Msg.FLD_DELIMITER);
        IStreamFormatter kvc_left                  = new StreamFormatterFieldVar(Field.KVC_LEFT, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter kvc_right                 = new StreamFormatterFieldVar(Field.KVC_RIGHT, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter kwa                       = new StreamFormatterFieldVar(Field.KWA, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter kwp_variant               = new StreamFormatterFieldVar(Field.KWP_VARIANT, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter mac                       = new StreamFormatterFieldVar(Field.MAC, Validator.getAns(), 19, true, Msg.FLD_DELIMITER);
        IStreamFormatter mac_length                = new StreamFormatterFieldVar(Field.MAC_LENGTH, Validator.getN(), 1, false, Msg.FLD_DELIMITER);
        IStreamFormatter mac_type                  = new StreamFormatterFieldVar(Field.MAC_TYPE, Validator.getN(), 1, false, Msg.FLD_DELIMITER);
        // message and parameter may be as long as a whole request, MAX_REQ_SIZE characters as read
        // at class load.
        IStreamFormatter message                   = new StreamFormatterFieldVar(Field.MESSAGE, Validator.getAns(), MAX_REQ_SIZE, false, Msg.FLD_DELIMITER);
        // PIN block fields allow up to 18 hex characters. pin_block_or_empty is the same field
        // with the flag false; request 37 uses it for the old PIN block.
        AStreamFormatter new_pin_block             = new StreamFormatterFieldVar(Field.NEW_PIN_BLOCK, Validator.getHex(), 18, true, Msg.FLD_DELIMITER);
        AStreamFormatter old_pin_block             = new StreamFormatterFieldVar(Field.OLD_PIN_BLOCK, Validator.getHex(), 16, false, Msg.FLD_DELIMITER);
        IStreamFormatter pad_character             = new StreamFormatterFieldVar(Field.PAD_CHARACTER, Validator.getAn(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter padded_data_block         = new StreamFormatterFieldVar(Field.PADDED_DATA_BLOCK, Validator.getHex(), 1024, true, Msg.FLD_DELIMITER);
        IStreamFormatter padded_data_block_mac     = new StreamFormatterFieldVar(Field.PADDED_DATA_BLOCK, Validator.getHex(), MAX_MAC_DATA_LENGTH, true, Msg.FLD_DELIMITER);
        AStreamFormatter pan_digits                = new StreamFormatterFieldVar(Field.PAN_DIGITS, Validator.getN(), 12, true, Msg.FLD_DELIMITER);
        // parameter accepts any characters and is the unit repeated by the generic body.
        IStreamFormatter parameter                 = new StreamFormatterFieldVar(Field.PARAMETER, Validator.getNone(), MAX_REQ_SIZE, false, Msg.FLD_DELIMITER);

        AStreamFormatter partial_pan               = new StreamFormatterFieldVar(Field.PARTIAL_PAN, Validator.getN(), 11, true, Msg.FLD_DELIMITER);
        AStreamFormatter pin_block                 = new StreamFormatterFieldVar(Field.PIN_BLOCK, Validator.getHex(), 18, true, Msg.FLD_DELIMITER);
        AStreamFormatter pin_block_data            = new StreamFormatterFieldVar(Field.PIN_BLOCK_DATA, Validator.getN(), 12, false, Msg.FLD_DELIMITER);
        AStreamFormatter pin_block_or_empty        = new StreamFormatterFieldVar(Field.PIN_BLOCK, Validator.getHex(), 18, false, Msg.FLD_DELIMITER);
        IStreamFormatter pin_block_format          = new StreamFormatterFieldVar(Field.PIN_BLOCK_FORMAT, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter pin_encryption_key        = new StreamFormatterFieldVar(Field.PIN_ENCRYPTION_KEY, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter pin_encryption_key_akb    = new StreamFormatterFieldVar(Field.PIN_ENCRYPTION_KEY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter pin_length                = new StreamFormatterFieldVar(Field.PIN_LENGTH, Validator.getHex(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter pin_method                = new StreamFormatterFieldVar(Field.PIN_METHOD, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter pin_offset                = new StreamFormatterFieldVar(Field.PIN_OFFSET, Validator.getN(), 16, true, Msg.FLD_DELIMITER);
        AStreamFormatter pin_offset_pvv            = new StreamFormatterFieldVar(Field.PIN_OFFSET_PVV, Validator.getN(), 12, true, Msg.FLD_DELIMITER);
        // 03 is an octal int literal, equal to 3.
        IStreamFormatter pin_issue_number          = new StreamFormatterFieldVar(Field.PIN_ISSUE_NUMBER, Validator.getN(), 03, false, Msg.FLD_DELIMITER);
        IStreamFormatter pvk                       = new StreamFormatterFieldVar(Field.PVK, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter pvki                      = new StreamFormatterFieldVar(Field.PVKI, Validator.getHex(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter pvk_left                  = new StreamFormatterFieldVar(Field.PVK_LEFT, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter pvk_right                 = new StreamFormatterFieldVar(Field.PVK_RIGHT, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        AStreamFormatter pvv                       = new StreamFormatterFieldVar(Field.PVV, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        // The context reference holds up to 256 characters and sits between the body and '>' when
        // present.
        IStreamFormatter ref                       = new StreamFormatterFieldVar(Field.CONTEXT, Validator.getAns(), 256, true, Msg.FLD_DELIMITER);
        // Two reserved fields with different names let request 335 in key-block mode keep its two
        // reserved slots apart.
        IStreamFormatter reserved                  = new StreamFormatterFieldVar(Field.RESERVED, Validator.getAns(), 2,  false, Msg.FLD_DELIMITER);
        IStreamFormatter reserved_2                = new StreamFormatterFieldVar(Field.RESERVED_2, Validator.getAns(), 2,  false, Msg.FLD_DELIMITER);
        IStreamFormatter result                    = new StreamFormatterFieldVar(Field.RESULT, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter revision                  = new StreamFormatterFieldVar(Field.REVISION, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        // sanity_check takes one letter (responses 41, 42, 43 and 435), while sanity_check_2 takes
        // up to two (responses 47 and 451). That is why the 47 response can key on "NO".
        IStreamFormatter sanity_check              = new StreamFormatterFieldVar(Field.SANITY_CHECK, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter sanity_check_2            = new StreamFormatterFieldVar(Field.SANITY_CHECK, Validator.getA(), 2, true, Msg.FLD_DELIMITER);
        IStreamFormatter session_key_check_digits  = new StreamFormatterFieldVar(Field.SESSION_KEY_CHECK_DIGITS, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter src_check_digits_4        = new StreamFormatterFieldVar(Field.SRC_KEY_CHECK_DIGITS, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_check_digits_6        = new StreamFormatterFieldVar(Field.SRC_KEY_CHECK_DIGITS, Validator.getHex(), 6, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_comms_key             = new StreamFormatterFieldVar(Field.SRC_COMMS_KEY, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_comms_check_4         = new StreamFormatterFieldVar(Field.SRC_COMMS_CHECK, Validator.getHex(), 4, false, Msg.FLD_DELIMITER);
        IStreamFormatter src_comms_check_6         = new StreamFormatterFieldVar(Field.SRC_COMMS_CHECK, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter src_icv                   = new StreamFormatterFieldVar(Field.SRC_ICV, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_key                   = new StreamFormatterFieldVar(Field.SRC_KEY, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_loc                   = new StreamFormatterFieldVar(Field.SRC_LOCATION, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_pad_char              = new StreamFormatterFieldVar(Field.SRC_PAD_CHAR, Validator.getAn(), 1, true, Msg.FLD_DELIMITER);
        AStreamFormatter src_pan_digits            = new StreamFormatterFieldVar(Field.SRC_PAN_DIGITS, Validator.getN(), 12, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_pin_format            = new StreamFormatterFieldVar(Field.SRC_PIN_FORMAT, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter src_variant               = new StreamFormatterFieldVar(Field.SRC_VARIANT, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        IStreamFormatter val_data_16               = new StreamFormatterFieldVar(Field.VALIDATION_DATA, Validator.getHex(), 16, true, Msg.FLD_DELIMITER);
        IStreamFormatter val_data_32               = new StreamFormatterFieldVar(Field.VALIDATION_DATA, Validator.getHex(), 32, true, Msg.FLD_DELIMITER);
        IStreamFormatter validation_pad_character  = new StreamFormatterFieldVar(Field.VALIDATION_PAD_CHARACTER, Validator.getHex(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter variant                   = new StreamFormatterFieldVar(Field.VARIANT, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        IStreamFormatter verification_indicator    = new StreamFormatterFieldVar(Field.VERIFICATION_INDICATOR, Validator.getA(), 1, false, Msg.FLD_DELIMITER);
        IStreamFormatter xlate_method              = new StreamFormatterFieldVar(Field.TRANSLATE_METHOD, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        
        IStreamFormatter partial_ac                = new StreamFormatterFieldVar(Field.PARTIAL_AC, Validator.getN(), 5, true, Msg.FLD_DELIMITER);
        IStreamFormatter imk_amex_check_digits     = new StreamFormatterFieldVar(Field.IMK_AMEX_CHECK_DIGITS, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        IStreamFormatter atc                       = new StreamFormatterFieldVar(Field.ATC, Validator.getHex(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter unpredictable_number      = new StreamFormatterFieldVar(Field.UNPREDICTABLE_NUMBER, Validator.getN(), 8, true, Msg.FLD_DELIMITER);
        IStreamFormatter service_restriction_code  = new StreamFormatterFieldVar(Field.SERVICE_RESTRICTION_CODE, Validator.getN(), 3, true, Msg.FLD_DELIMITER);
        IStreamFormatter expiry_date               = new StreamFormatterFieldVar(Field.EXPIRY_DATE, Validator.getN(), 4, true, Msg.FLD_DELIMITER);
        IStreamFormatter dcvv                      = new StreamFormatterFieldVar(Field.DCVV, Validator.getN(), 3, true, Msg.FLD_DELIMITER);
        IStreamFormatter udk_check_digits          = new StreamFormatterFieldVar(Field.UDK_CHECK_DIGITS, Validator.getHex(), 6, false, Msg.FLD_DELIMITER);
        
        IStreamFormatter cvc3                      = new StreamFormatterFieldVar(Field.CVC3, Validator.getN(), 5, true, Msg.FLD_DELIMITER);
        IStreamFormatter track_data                = new StreamFormatterFieldVar(Field.TRACK_DATA, Validator.getHex(), 160, true, Msg.FLD_DELIMITER);
        
        IStreamFormatter tr31_version              = new StreamFormatterFieldVar(Field.TR31_VERSION, Validator.getA(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter tr31_key_usage            = new StreamFormatterFieldVar(Field.TR31_KEY_USAGE, Validator.getAn(), 2, false, Msg.FLD_DELIMITER);
        IStreamFormatter tr31_exportability        = new StreamFormatterFieldVar(Field.TR31_EXPORTABILITY, Validator.getA(), 1, false, Msg.FLD_DELIMITER);
        IStreamFormatter key_version_number        = new StreamFormatterFieldVar(Field.KEY_VERSION_NUMBER, Validator.getAns(), 2, true, Msg.FLD_DELIMITER);
        IStreamFormatter nr_optional_blocks        = new StreamFormatterFieldVar(Field.NR_OPTIONAL_BLOCKS, Validator.getN(), 2, true, Msg.FLD_DELIMITER);
        // Optional block data of request 11A may be up to 3912 characters.
        IStreamFormatter optional_block_data       = new StreamFormatterFieldVar(Field.OPTIONAL_BLOCK_DATA, Validator.getAns(), 3912, false, Msg.FLD_DELIMITER);
        IStreamFormatter akb_version               = new StreamFormatterFieldVar(Field.AKB_VERSION, Validator.getN(), 1, true, Msg.FLD_DELIMITER);
        IStreamFormatter kpe_algorithm             = new StreamFormatterFieldVar(Field.KPE_ALGORITHM, Validator.getA(), 1, false, Msg.FLD_DELIMITER);
        
        // header_akb has room for 8 characters, the length of each DefaultAKBHeader value.
        IStreamFormatter header_akb                = new StreamFormatterFieldVar(Field.HEADER_AKB, Validator.getAn(), 8, true, Msg.FLD_DELIMITER);
        IStreamFormatter kvc_akb                   = new StreamFormatterFieldVar(Field.KVC_AKB, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter kek_value_akb             = new StreamFormatterFieldVar(Field.KEK, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter kek_value_akb_optional    = new StreamFormatterFieldVar(Field.KEK, Validator.getAns(), 74, false, Msg.FLD_DELIMITER);
        IStreamFormatter key_under_mfk_akb         = new StreamFormatterFieldVar(Field.KEY_UNDER_MFK, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter key_under_kek_akb         = new StreamFormatterFieldVar(Field.KEY_UNDER_KEK, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter key_under_kek_akb_optional= new StreamFormatterFieldVar(Field.KEY_UNDER_KEK, Validator.getAns(), 74, false, Msg.FLD_DELIMITER);
        IStreamFormatter src_key_akb         	  = new StreamFormatterFieldVar(Field.SRC_KEY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter dst_key_akb         	  = new StreamFormatterFieldVar(Field.DST_KEY, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter pvk_akb         	      = new StreamFormatterFieldVar(Field.PVK, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter kwa_akb                   = new StreamFormatterFieldVar(Field.KWA, Validator.getAns(), 74, true, Msg.FLD_DELIMITER);
        IStreamFormatter init_vec_akb               = new StreamFormatterFieldVar(Field.INITIAL_VECTOR, Validator.getAns(), 74, false, Msg.FLD_DELIMITER);
        
        // A TR-31 key block is carried in a field of up to 4000 characters, far beyond the 74 of
        // the key-block forms. It appears in the 11A response and the 119 request.
        IStreamFormatter key_under_kek_tr31        = new StreamFormatterFieldVar(Field.KEY_UNDER_KEK, Validator.getAns(), 4000, true, Msg.FLD_DELIMITER);

        
        //-----------------------------------------------------------------------------------------------------|
        //
        //  ALL DATA / SENSITIVE FIELDS
        //
        //-----------------------------------------------------------------------------------------------------|
        //
        data.setFieldSensitizer(FieldSensitizer.getAll());
        // The sensitizer is set on the formatter object, so it covers every layout that reuses
        // that object. For example, key_under_kek reaches request 11D and ECB-mode requests 13 and
        // 19 through key_or_location, and also the 28, 213 and ECB-mode 21/2A responses and
        // request 11B. The key-block forms are separate objects.
        pin_block_data.setFieldSensitizer(FieldSensitizer.getAll());
        old_pin_block.setFieldSensitizer(FieldSensitizer.getAll());
        application_pan.setFieldSensitizer(FieldSensitizer.getAll());
        key_under_kek.setFieldSensitizer(FieldSensitizer.getAll());

        //--------------------------------------
        // Message Formats used
        //--------------------------------------
        //
        // Context Reference - '^' Feature
        //
        StreamFormatterContainer context = new StreamFormatterContainer();
        // The context block is the '^' marker followed by the reference field.
        context.add(ctx);
        context.add(ref);
        // Peeks at offset 0 for '^'. When '^' is next, the context block is read; otherwise
        // nothing is read. This makes the context reference optional in all three message layouts.
        StreamFormatterPeek opt_context = new StreamFormatterPeek(0, CONTEXT_TAG, null, context, null, Field.CONTEXT, context, null);

        //-------------------
        // '[<|>]Key length'
        //-------------------
        IStreamFormatter if_key_len = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, key_length, Field.KEY_LENGTH, key_length, null);
        // Two nested peeks make the key length a trailing optional field: the outer peek reads
        // nothing when '>' is next, the inner one reads nothing when '^' is next. Only otherwise
        // is key_length parsed. Example: if the text after the KEK field is "S#>", then "S" is
        // read as the key length; if it is ">", no length is read.
        IStreamFormatter opt_key_length = new StreamFormatterPeek(0, EOM_TAG, null, null, if_key_len, Field.KEY_LENGTH, key_length, null);

        //-------------------------------------------------------
        // Either '[T1]KEK location' Or 'KEK'
        //-------------------------------------------------------
        StreamFormatterContainer kek_location = new StreamFormatterContainer();
        kek_location.add(slot_ind_1);
        kek_location.add(kek_loc);
        // Peeks for 'T' at the current position. 'T' followed by digits reads the slot marker and
        // a table location of up to 4 digits; anything else reads the KEK value itself. The same
        // choice is built below for working, source, destination and comms keys.
        IStreamFormatter kek_or_location           = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, kek_location, kek_value, Field.KEK_LOCATION, kek_location, kek_value);
        IStreamFormatter kek_or_location_optional  = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, kek_location, kek_value_optional, Field.KEK_LOCATION, kek_location, kek_value_optional);
        // The key-block versions differ only in the key-value branch, which allows 74 characters;
        // the location branch is the same container.
        IStreamFormatter kek_akb_or_location       = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, kek_location, kek_value_akb, Field.KEK_LOCATION, kek_location, kek_value_akb);
        IStreamFormatter kek_akb_or_location_optional = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, kek_location, kek_value_akb_optional, Field.KEK_LOCATION, kek_location, kek_value_akb_optional);

        //-------------------------------------------------------
        // Either 'Key Location' Or 'Key'
        //-------------------------------------------------------
        StreamFormatterContainer key_location = new StreamFormatterContainer();
        key_location.add(slot_ind_2);
        key_location.add(key_loc);
        // Key locations use slot marker T2, so they can sit in the same request as a KEK location
        // marked T1, as in requests 13, 19, 11 and 1A.
        IStreamFormatter key_or_location          = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, key_location, key_under_kek, Field.KEY_LOCATION, key_location, key_under_kek);
        IStreamFormatter key_or_location_akb            = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, key_location, key_under_kek_akb, Field.KEY_LOCATION, key_location, key_under_kek_akb);
        IStreamFormatter key_mfk_or_location      = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, key_location, key_under_mfk, Field.KEY_LOCATION, key_location, key_under_mfk);
        IStreamFormatter key_mfk_or_location_akb  = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, key_location, key_under_mfk_akb, Field.KEY_LOCATION, key_location, key_under_mfk_akb);

        //-------------------------------------------------------
        // Either 'Src location' Or 'Src key'
        //-------------------------------------------------------
        StreamFormatterContainer src_location = new StreamFormatterContainer();
        src_location.add(slot_ind_1);
        src_location.add(src_loc);
        IStreamFormatter src_key_or_loc = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, src_location, src_key, Field.SRC_LOCATION, src_location, src_key);
        IStreamFormatter src_key_or_loc_akb = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, src_location, src_key_akb, Field.SRC_LOCATION, src_location, src_key_akb);

        //-------------------------------------------------------
        // Either 'Dst location' Or 'Dst key'
        //-------------------------------------------------------
        StreamFormatterContainer dst_location = new StreamFormatterContainer();
        dst_location.add(slot_ind_2);
        dst_location.add(dst_loc);
        IStreamFormatter dst_key_or_loc = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, dst_location, dst_key, Field.DST_LOCATION, dst_location, dst_key);
        IStreamFormatter dst_key_or_loc_akb = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, dst_location, dst_key_akb, Field.DST_LOCATION, dst_location, dst_key_akb);

        //-------------------------------------------------------
        // REQUEST 10
        //-------------------------------------------------------
        // Generate Working Key
        //        AKB header or Variant
        //        KEK or KEK location (optional)
        //        Key length (optional)
        //-------------------------------------------------------
        StreamFormatterContainer gen_working_key = new StreamFormatterContainer();
        // Each shouldUseAtallaKeyBlocks branch in this block is evaluated once, here at class
        // load. Changing the database setting therefore has no effect on the layouts until the
        // class is loaded again.
        if (shouldUseAtallaKeyBlocks())
        {
        	// In key-block mode the AKB header takes the place of the variant as the first field
        	// of request 10.
        	gen_working_key.add(header_akb);
			gen_working_key.add(kek_akb_or_location_optional);
			gen_working_key.add(opt_key_length);
        }
        else
        {
			gen_working_key.add(variant);
			gen_working_key.add(kek_or_location_optional);
			// Both branches end with the optional key length, which the generated key's length is
			// read from when present.
			gen_working_key.add(opt_key_length);
		}
                
        //-------------------------------------------------------
        // REQUEST 11D
        //-------------------------------------------------------
        // Generate MAC or data encryption key
        //        KWP variant
        //        KEK variant
        //        Key or key location
        //------------------------------------------------------------------
        StreamFormatterContainer gen_pek_key = new StreamFormatterContainer();
        // Request 11D has no key-block form; it is built the same way in both modes.
        gen_pek_key.add(kwp_variant);
        gen_pek_key.add(kek_variant);
        gen_pek_key.add(key_or_location);

        //-------------------------------------------------------
        // RESPONSES 20, 21D
        //-------------------------------------------------------
        // Generate key response
        //        Key under MFK
        //        Key under KEK (optional)
        //        CHECK_DIGITS           - Check Digits for generated key
        //-------------------------------------------------------
        StreamFormatterContainer gen_key_rsp = new StreamFormatterContainer();
        // Responses 20 and 21D share this container, so a change here alters both.
        if (shouldUseAtallaKeyBlocks())
        {
			gen_key_rsp.add(key_under_mfk_akb);
			gen_key_rsp.add(key_under_kek_akb_optional);
			gen_key_rsp.add(check_digits_6);
        }
        else 
        {
			gen_key_rsp.add(key_under_mfk);
			gen_key_rsp.add(key_under_kek_optional);
			gen_key_rsp.add(check_digits_6);
		}
        
        //-------------------------------------------------------
        // REQUEST 18
        //-------------------------------------------------------
        // Generate Visa Working Key
        //        KEK or KEK location
        //-------------------------------------------------------
        StreamFormatterContainer gen_visa_key = new StreamFormatterContainer();
        // Request 18 takes a KEK or its location through the non-optional choice, and is built the
        // same way in both modes.
        gen_visa_key.add(kek_or_location);

        //-------------------------------------------------------
        // RESPONSE 28
        //-------------------------------------------------------
        // Generate Visa Working Key Response
        //        Key under KEK
        //        Key under MFK
        //        CHECK_DIGITS           - Check Digits for generated key
        //-------------------------------------------------------
        StreamFormatterContainer gen_visa_key_rsp = new StreamFormatterContainer();
        // Response 28 lists the key under KEK before the key under MFK, the reverse of the order
        // in the 20 response.
        gen_visa_key_rsp.add(key_under_kek);
        gen_visa_key_rsp.add(key_under_mfk);
        gen_visa_key_rsp.add(check_digits_6);

        //-------------------------------------------------------
        // REQUEST 13, 19
        //-------------------------------------------------------
        // Import a Key                                         |   AKB
        //        Variant                                       |   Reserved
        //        KEK or KEK location                           |   KEK AKB or KEK location
        //        Key under KEK or key location                 |   Key under KEK AKB or key location
        //-------------------------------------------------------
        StreamFormatterContainer import_key = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode the variant slot becomes a reserved field of up to 2 characters,
			// so the fields after it keep their positions.
			import_key.add(reserved);
			import_key.add(kek_akb_or_location);
			import_key.add(key_or_location_akb);
		}
		else
		{
			// Requests 13 and 19 share this container, so a change here alters both.
			import_key.add(variant);
			import_key.add(kek_or_location);
			import_key.add(key_or_location);
		}
        //-------------------------------------------------------
        // RESPONSES 23, 29
        //-------------------------------------------------------
        // Import Key Response
        //       Key under MFK
        //       CHECK_DIGITS
        //-------------------------------------------------------
        StreamFormatterContainer import_key_rsp = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        {
			// Responses 23 and 29 share this container: the imported key under the MFK, then its
			// 6-character check digits.
			import_key_rsp.add(key_under_mfk_akb);
			import_key_rsp.add(check_digits_6);
        }
        else
        {
			import_key_rsp.add(key_under_mfk);
			import_key_rsp.add(check_digits_6);
		}
                    

        //-------------------------------------------------------
        // REQUEST 11, 1A
        //-------------------------------------------------------
        // Export a Key                                         |   AKB
        //        Variant                                       |   Reserved
        //        KEK or KEK location                           |   KEK AKB or KEK location
        //        Key under MFK or key location                 |   Key under MFK AKB or key location
        //-------------------------------------------------------
        StreamFormatterContainer export_key = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// Requests 11 and 1A share this container. The key to export is given under the MFK or
			// by location, and it comes back under the KEK.
			export_key.add(reserved);
			export_key.add(kek_akb_or_location);
			export_key.add(key_mfk_or_location_akb);
		}
		else
		{
			export_key.add(variant);
			export_key.add(kek_or_location);
			export_key.add(key_mfk_or_location);
		}
        
        //-------------------------------------------------------
        // RESPONSES 21, 2A
        //-------------------------------------------------------
        // Export Key Response
        //        KEY UNDER KEK
        //        CHECK_DIGITS           - Check Digits for exported key
        //-------------------------------------------------------
        StreamFormatterContainer export_key_rsp = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        {
			// Responses 21 and 2A share this container.
			export_key_rsp.add(key_under_kek_akb);
			export_key_rsp.add(check_digits_6);
        }
        else
        {
			export_key_rsp.add(key_under_kek);
			export_key_rsp.add(check_digits_6);
		}

        //-------------------------------------------------------
        // REQUEST 113
        //-------------------------------------------------------
        // Export ATALLA Key from AKB
        //        Variant      - Variant of Key to Export
        //        KEY under AKB (encrypted under MFK variant)
        //		  KEK AKB
        //		  Algorithm
        //------------------------------------------------------------------
        StreamFormatterContainer export_akb_to_variant = new StreamFormatterContainer();
        // Request 113 is the same in both modes: the target variant, the key block under the MFK,
        // the KEK block, then the fixed algorithm text.
        export_akb_to_variant.add(variant);
        export_akb_to_variant.add(key_under_mfk_akb);
        export_akb_to_variant.add(key_under_kek_akb);
        
        export_akb_to_variant.add(algorithm_2);

        //-------------------------------------------------------
        // RESPONSES 213
        //-------------------------------------------------------
        // Export ATALLA Key for export Response
        //        KEY UNDER KEK 
        //        CHECK_DIGITS           - Check Digits for exported key
        //-------------------------------------------------------
        StreamFormatterContainer export_akb_to_variant_rsp = new StreamFormatterContainer();
        // The 213 response returns an ECB key under the KEK of up to 32 characters, not a key
        // block.
        export_akb_to_variant_rsp.add(key_under_kek);
        export_akb_to_variant_rsp.add(check_digits_6);
        
        //-------------------------------------------------------
        // REQUEST 11A
        //-------------------------------------------------------
        // Export ATALLA Key from AKB to TR31
        //    TR-31 Version
        //	  TR-31 Key Usage        
        //    TR-31 Exportability
        //    Decryption Key AKB
        //	  Key To be Exported AKB  
        //    TR Key Version Number
        //    Number of Optional Blocks
        //    Optional Block Data
        //-------------------------------------------------------
        
        StreamFormatterContainer export_akb_to_tr31 = new StreamFormatterContainer();
        // The three TR-31 header values come first. They are followed by the KEK as a block or
        // location, the key block to export, the key version, the optional block count and the
        // optional block data.
        export_akb_to_tr31.add(tr31_version);
        export_akb_to_tr31.add(tr31_key_usage);
        export_akb_to_tr31.add(tr31_exportability);
        export_akb_to_tr31.add(kek_akb_or_location);
        export_akb_to_tr31.add(key_under_mfk_akb);
        export_akb_to_tr31.add(key_version_number);
        export_akb_to_tr31.add(nr_optional_blocks);
        export_akb_to_tr31.add(optional_block_data);
        
        //-------------------------------------------------------
        // RESPONSES 21A
        //-------------------------------------------------------
        // Export ATALLA Key for TR-31 Key Response
        //        KEY UNDER KEK 
        //        CHECK_DIGITS           - Check Digits for exported key
        //-------------------------------------------------------

        StreamFormatterContainer export_akb_to_tr31_rsp = new StreamFormatterContainer();
        // The exported TR-31 block is read by the 4000-character field.
        export_akb_to_tr31_rsp.add(key_under_kek_tr31);
        export_akb_to_tr31_rsp.add(check_digits_6);
        
        
        //-------------------------------------------------------
        // REQUEST 11B
        //-------------------------------------------------------
        // Import AKB Key from Non AKB Key
        //        Variant KEK 
        //		  Key Under KEK (Encrypted under variant)
        //        KEK AKB 
        //-------------------------------------------------------
        
        StreamFormatterContainer import_variant_to_akb = new StreamFormatterContainer();
        // Request 11B takes a variant and an ECB key under a KEK, and names the KEK as a block,
        // never as a table location.
        import_variant_to_akb.add(variant);
        import_variant_to_akb.add(key_under_kek);
        import_variant_to_akb.add(kek_value_akb);

        
        //-------------------------------------------------------
        // RESPONSES 21B
        //-------------------------------------------------------
        // Import ATALLA Key to AKB Response
        //        KEY UNDER MFK AKB
        //        CHECK_DIGITS           - Check Digits for imported MFK key
        //-------------------------------------------------------

        StreamFormatterContainer import_variant_to_akb_rsp = new StreamFormatterContainer();
        import_variant_to_akb_rsp.add(key_under_mfk_akb);
        import_variant_to_akb_rsp.add(check_digits_6);

        //-------------------------------------------------------
        // REQUEST 119
        //-------------------------------------------------------
        // Import ATALLA Key from TR 31 to AKB
        //    AKB Version
        //	  KPE Algorithm        
        //    Decryption Key AKB
        //	  Key Under KEK
        //-------------------------------------------------------

        StreamFormatterContainer import_tr31_to_akb = new StreamFormatterContainer();
        import_tr31_to_akb.add(akb_version);
        import_tr31_to_akb.add(kpe_algorithm);
        import_tr31_to_akb.add(kek_akb_or_location);
        // The incoming TR-31 block is the last body field, read with the 4000-character limit.
        import_tr31_to_akb.add(key_under_kek_tr31);


        //-------------------------------------------------------
        // RESPONSES 219
        //-------------------------------------------------------
        // Import ATALLA Key from TR 31 Response
        //        KEY UNDER MFK AKB 
        //        CHECK_DIGITS           - Check Digits for imported key
        //-------------------------------------------------------

        StreamFormatterContainer import_tr31_to_akb_rsp = new StreamFormatterContainer();
        import_tr31_to_akb_rsp.add(key_under_mfk_akb);
        import_tr31_to_akb_rsp.add(check_digits_6);

        
		//====================================================================================================================
		//====================================================================================================================
		//
		//                                P I N    M E S S A G E S
		//
		//====================================================================================================================
		//====================================================================================================================
        //
        //-------------------------------------------------------
        // Either 'Comms key location' Or 'Comms key'
        //-------------------------------------------------------
        StreamFormatterContainer comms_key_location = new StreamFormatterContainer();
        comms_key_location.add(slot_ind_3);
        comms_key_location.add(comms_key_loc);
        // Comms keys use slot marker T3, so they can appear with source (T1) and destination (T2)
        // locations in one PIN request.
        IStreamFormatter comms_key_or_loc = new StreamFormatterPeek(0, TABLE_LOC_TAG, null, comms_key_location, comms_key, Field.COMMS_KEY_LOCATION, comms_key_location, comms_key);

        // Pin Block Format = 2
        StreamFormatterContainer ibm_3624_data = new StreamFormatterContainer();
        // Format 2 data: pad character, PAN digits, then the comms key or its location.
        ibm_3624_data.add(pad_character);
        ibm_3624_data.add(pan_digits);
        ibm_3624_data.add(comms_key_or_loc);

        // Pin Block Format = 3
        // Pin Block Format = 5
        StreamFormatterContainer pad_and_pan = new StreamFormatterContainer();
        // Formats 3 and 5 share this container.
        pad_and_pan.add(pad_character);
        pad_and_pan.add(pan_digits);

        // Pin Block Format = 7
        StreamFormatterContainer dukpt_data = new StreamFormatterContainer();
        // Format 7 data: PAN digits, a key serial number of up to 20 hex characters, then a
        // one-character algorithm whose values are in DukptPinTranslationAlgorthm.
        dukpt_data.add(pan_digits);
        dukpt_data.add(ksn);
        dukpt_data.add(algorithm_key_len);

        // Pin Block Format = 9
        StreamFormatterContainer ibm_4731_data = new StreamFormatterContainer();
        // Format 9 data is format 2 data followed by an ICV of up to 16 hex characters.
        ibm_4731_data.add(pad_character);
        ibm_4731_data.add(pan_digits);
        ibm_4731_data.add(comms_key_or_loc);
        ibm_4731_data.add(icv);

        // The additional data that follows depends on the value of the PIN block format.
        Hashtable add_data_dict = new Hashtable();
        // Formats 1 and 4 carry only PAN digits.
        add_data_dict.put(PinBlockFormat._1_ANSI, pan_digits);
        add_data_dict.put(PinBlockFormat._2_IBM_3624, ibm_3624_data);
        add_data_dict.put(PinBlockFormat._3_DOCUTEL, pad_and_pan);
        add_data_dict.put(PinBlockFormat._4_IBM_PIN_PAD, pan_digits);
        add_data_dict.put(PinBlockFormat._5_BURROUGHS, pad_and_pan);
        add_data_dict.put(PinBlockFormat._7_DUKPT, dukpt_data);
        add_data_dict.put(PinBlockFormat._9_IBM_4731, ibm_4731_data);
        // Chooses the additional data by the PIN_BLOCK_FORMAT value, which pin_block_format reads
        // earlier in the same container. A format with no entry, such as "0" or "P", gets
        // empty_body and nothing more is read. Requests 31, 32 and 37 all reuse this one case.
        StreamFormatterCase union_of_add_data = new StreamFormatterCase(Field.PIN_BLOCK_FORMAT, add_data_dict, empty_body);

        //=====================================================================================================================================================
        // REQ. 31   Translate PIN - ANSI
        //=====================================================================================================================================================
        StreamFormatterContainer xlate_pin_ansi = new StreamFormatterContainer();
		// Requests 31 and 33 differ only in their first field and final case. In both, the
		// key-block branch swaps just the source and destination key choices.
		if (shouldUseAtallaKeyBlocks())
		{
			xlate_pin_ansi.add(pin_block_format);
			xlate_pin_ansi.add(src_key_or_loc_akb);
			xlate_pin_ansi.add(dst_key_or_loc_akb);
			xlate_pin_ansi.add(pin_block);
			xlate_pin_ansi.add(union_of_add_data);
		}
		else
		{
			xlate_pin_ansi.add(pin_block_format);
			xlate_pin_ansi.add(src_key_or_loc);
			xlate_pin_ansi.add(dst_key_or_loc);
			xlate_pin_ansi.add(pin_block);
			xlate_pin_ansi.add(union_of_add_data);
		}
        //----------------------------------------------------------
        // Optional IBM sequence number
        //----------------------------------------------------------
        IStreamFormatter if_seq_nr = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, ibm_seq_nr, Field.IBM_SEQ_NR, ibm_seq_nr, null);
        // Optional IBM sequence number at the end of a response. It is read only when the next
        // character is neither '>' nor '^', the same nesting as the optional key length.
        IStreamFormatter opt_seq_nr = new StreamFormatterPeek(0, EOM_TAG, null, null, if_seq_nr, Field.IBM_SEQ_NR, ibm_seq_nr, null);

        
        //=====================================================================================================================================================
        // REQ. 33   Translate PIN
        //=====================================================================================================================================================
          
        // Pad char and PAN digits
        StreamFormatterContainer ansi_to_pp = new StreamFormatterContainer();
        // Method 13 carries a pad character and PAN digits.
        ansi_to_pp.add(pad_character);
        ansi_to_pp.add(pan_digits);

        // Source and destination pad chars
        StreamFormatterContainer pp_to_pp = new StreamFormatterContainer();
        // Method 33 carries source and destination pad characters.
        pp_to_pp.add(src_pad_char);
        pp_to_pp.add(dst_pad_char);

        // Source and destination PAN digits
        StreamFormatterContainer plus_and_ansi = new StreamFormatterContainer();
        // Method 11 carries source and destination PAN digits.
        plus_and_ansi.add(src_pan_digits);
        plus_and_ansi.add(dst_pan_digits);

        // There are three possible combinations of rest of message data depending on the value of the Translate Method.
        // Each of them is set as an individual case of data based on the Translate Method value.
        Hashtable x_data_dict = new Hashtable();
        x_data_dict.put(PinTranslateMethod._11_ANSI_TO_ANSI, plus_and_ansi);
        x_data_dict.put(PinTranslateMethod._13_ANSI_TO_PP, ansi_to_pp);
        x_data_dict.put(PinTranslateMethod._33_PP_TO_PP, pp_to_pp);

        // Keys on TRANSLATE_METHOD, read by xlate_method at the start of request 33. Unlike
        // union_of_add_data, this case is given null as its default, with entries only for 11, 13
        // and 33.
        StreamFormatterCase union_of_x_data = new StreamFormatterCase(Field.TRANSLATE_METHOD, x_data_dict, null);

        //----------------------------------------------------------
        // REQ. 33   Translate PIN
        //----------------------------------------------------------
        StreamFormatterContainer xlate_pin = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			xlate_pin.add(xlate_method);
			xlate_pin.add(src_key_or_loc_akb);
			xlate_pin.add(dst_key_or_loc_akb);
			xlate_pin.add(pin_block);
			xlate_pin.add(union_of_x_data);
		}
		else
		{
			xlate_pin.add(xlate_method);
			xlate_pin.add(src_key_or_loc);
			xlate_pin.add(dst_key_or_loc);
			xlate_pin.add(pin_block);
			xlate_pin.add(union_of_x_data);
		}     
        //----------------------------------------------------------
        // RSP. 41, 43   Translate PIN
        //----------------------------------------------------------
        StreamFormatterContainer xlate_pin_rsp = new StreamFormatterContainer();
        // Responses 41 and 43 share this container: the translated PIN block, a one-letter sanity
        // check and the optional sequence number.
        xlate_pin_rsp.add(pin_block);
        xlate_pin_rsp.add(sanity_check);
        xlate_pin_rsp.add(opt_seq_nr);

        //=====================================================================================================================================================
        // REQ. 335   Translate 2x Pin
        //=====================================================================================================================================================
        // IBM 4731 data for the source and destination
        StreamFormatterContainer src_ibm_4731_data = new StreamFormatterContainer();
        // Source data of format 9 in request 335: pad character, ICV and comms key value. The
        // destination container below mirrors it.
        src_ibm_4731_data.add(src_pad_char);
        src_ibm_4731_data.add(src_icv);
        src_ibm_4731_data.add(src_comms_key);

        StreamFormatterContainer dst_ibm_4731_data = new StreamFormatterContainer();
        dst_ibm_4731_data.add(dst_pad_char);
        dst_ibm_4731_data.add(dst_icv);
        dst_ibm_4731_data.add(dst_comms_key);

        // Source and destination data are chosen separately, from SRC_PIN_FORMAT and
        // DST_PIN_FORMAT, so each side can use a different format. Only 1, 3 and 9 have entries.
        Hashtable src_pin_data_dict = new Hashtable();
        src_pin_data_dict.put(PinBlockFormat._1_ANSI, src_pan_digits);
        src_pin_data_dict.put(PinBlockFormat._3_DOCUTEL, src_pad_char);
        src_pin_data_dict.put(PinBlockFormat._9_IBM_4731, src_ibm_4731_data);

        Hashtable dst_pin_data_dict = new Hashtable();
        dst_pin_data_dict.put(PinBlockFormat._1_ANSI, dst_pan_digits);
        dst_pin_data_dict.put(PinBlockFormat._3_DOCUTEL, dst_pad_char);
        dst_pin_data_dict.put(PinBlockFormat._9_IBM_4731, dst_ibm_4731_data);

        // Both cases rely on src_pin_format and dst_pin_format being read earlier in xlate_2x_pin.
        StreamFormatterCase src_pin_data = new StreamFormatterCase(Field.SRC_PIN_FORMAT, src_pin_data_dict, null);
        StreamFormatterCase dst_pin_data = new StreamFormatterCase(Field.DST_PIN_FORMAT, dst_pin_data_dict, null);

        //----------------------------------------------------------
        // REQ. 335   Translate 2x Pin
        //----------------------------------------------------------
        StreamFormatterContainer xlate_2x_pin = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode the two variant slots become reserved and reserved_2, keeping the
			// same positions.
			xlate_2x_pin.add(reserved);
			xlate_2x_pin.add(src_pin_format);
			xlate_2x_pin.add(reserved_2);
			xlate_2x_pin.add(dst_pin_format);
			xlate_2x_pin.add(src_key_or_loc_akb);
			xlate_2x_pin.add(dst_key_or_loc_akb);
			xlate_2x_pin.add(pin_block);
			xlate_2x_pin.add(src_pin_data);
			xlate_2x_pin.add(dst_pin_data);
		}
		else
		{
			xlate_2x_pin.add(src_variant);
			xlate_2x_pin.add(src_pin_format);
			xlate_2x_pin.add(dst_variant);
			xlate_2x_pin.add(dst_pin_format);
			xlate_2x_pin.add(src_key_or_loc);
			xlate_2x_pin.add(dst_key_or_loc);
			xlate_2x_pin.add(pin_block);
			xlate_2x_pin.add(src_pin_data);
			xlate_2x_pin.add(dst_pin_data);
		}
        //----------------------------------------------------------
        // RSP. 435   Translate 2x Pin
        //----------------------------------------------------------
        StreamFormatterContainer xlate_2x_pin_rsp = new StreamFormatterContainer();
        // The 435 response follows the sanity check with 6-character check digits for the source
        // key, destination key and the two comms keys.
        xlate_2x_pin_rsp.add(pin_block);
        xlate_2x_pin_rsp.add(sanity_check);
        xlate_2x_pin_rsp.add(src_check_digits_6);
        xlate_2x_pin_rsp.add(dst_check_digits_6);
        xlate_2x_pin_rsp.add(src_comms_check_6);
        xlate_2x_pin_rsp.add(dst_comms_check_6);

        //=====================================================================================================================================================
        // REQ. 32   Verify PIN
        //=====================================================================================================================================================
        // IBM 3624 Method
        StreamFormatterContainer ibm_verify = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// The 3624-style verify data is identical in both modes except for the last field,
			// where the PVK is a 74-character block in key-block mode and a 16-character value
			// otherwise.
			ibm_verify.add(decimal_table);
			ibm_verify.add(pin_offset);
			ibm_verify.add(val_data_16);
			ibm_verify.add(validation_pad_character);
			ibm_verify.add(pin_length);
			ibm_verify.add(pvk_akb);
		}
        else 
        {
			ibm_verify.add(decimal_table);
			ibm_verify.add(pin_offset);
			ibm_verify.add(val_data_16);
			ibm_verify.add(validation_pad_character);
			ibm_verify.add(pin_length);
			ibm_verify.add(pvk);
		}

        // Visa Method
        StreamFormatterContainer visa_verify = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        {
			// In key-block mode a single PVK block plus a reserved field replace the left and
			// right PVK halves, so the PVV, PVKI and partial PAN keep their positions.
			visa_verify.add(pvk_akb);
			visa_verify.add(reserved);
			visa_verify.add(pvv);
			visa_verify.add(pvki);
			visa_verify.add(partial_pan);
        }
        else
        {
			visa_verify.add(pvk_left);
			visa_verify.add(pvk_right);
			visa_verify.add(pvv);
			visa_verify.add(pvki);
			visa_verify.add(partial_pan);
		}
        // The rest of the data is either an IBM or a Visa PIN verification format message.
        // It is set as one or the other based on the value of the PIN Verification Method.
        Hashtable verify_dict = new Hashtable();
        verify_dict.put(PinVerificationMethod._2_IBM_3624, ibm_verify);
        verify_dict.put(PinVerificationMethod._3_VISA, visa_verify);

        // Selects on PIN_METHOD, so in request 32 pin_method must be parsed before this case. "2"
        // and "3" are the only keys.
        StreamFormatterCase ibm_or_visa = new StreamFormatterCase(Field.PIN_METHOD, verify_dict, null);


        //----------------------------------------------------------
        // REQ. 32   Verify PIN
        //----------------------------------------------------------  
        // (PIN method, PIN Block Format, PIN Block, [T2]PIN Encryption Key, IBM or Visa PIN verification data, additional data)
        StreamFormatterContainer verify_pin = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        {
			// Order: method, format, PIN block, source key or location, method data, then the
			// format-dependent additional data. Both cases in this container key on fields read
			// earlier in it.
			verify_pin.add(pin_method);
			verify_pin.add(pin_block_format);
			verify_pin.add(pin_block);
			verify_pin.add(src_key_or_loc_akb);
			verify_pin.add(ibm_or_visa);
			verify_pin.add(union_of_add_data);

        }
		else
		{
			verify_pin.add(pin_method);
			verify_pin.add(pin_block_format);
			verify_pin.add(pin_block);
			verify_pin.add(src_key_or_loc);
			verify_pin.add(ibm_or_visa);
			verify_pin.add(union_of_add_data);
		}

        //----------------------------------------------------------
        // RSP. 42   Verify PIN
        //----------------------------------------------------------
        StreamFormatterContainer verify_pin_rsp = new StreamFormatterContainer();
        // Response 42 carries a one-letter sanity check and the optional sequence number.
        verify_pin_rsp.add(sanity_check);
        verify_pin_rsp.add(opt_seq_nr);

		//=====================================================================================================================================================
		//=====================================================================================================================================================
		//
		//                                E M V    F O R M A T   M E S S A G E S
		//
		//=====================================================================================================================================================
		//=====================================================================================================================================================

        //=====================================================================================================================================================
        // REQ. 350   Verify EMV 3 / EMV 4 ARQC and Generate ARPC
        // RSP. 450   Verify EMV 3 / EMV 4 ARQC and Generate ARPC
        //=====================================================================================================================================================

        StreamFormatterContainer failure_response_code_absent = new StreamFormatterContainer();

        // Optional failure response code
        IStreamFormatter failure_response_code_emv_4_eom = new StreamFormatterPeek(0, EOM_TAG, null,  failure_response_code_absent, failure_response_code, Field.FAILURE_RSP_CODE, null, null);
        // Nested peeks make the failure response code optional: it is absent when '^' or '>' comes
        // next and is read otherwise.
        IStreamFormatter failure_response_code_emv_4 = new StreamFormatterPeek(0, CONTEXT_TAG, null, failure_response_code_absent, failure_response_code_emv_4_eom , Field.FAILURE_RSP_CODE, failure_response_code, failure_response_code_absent);

        //---------------------------
        // Values selected for verify/generate emv 3 ARQC methods
        //---------------------------
        StreamFormatterContainer verify_emv_3_arqc = new StreamFormatterContainer();
        // Derivation types 0 and 1 add only a 4-character response code.
        verify_emv_3_arqc.add(auth_rsp_code_emv_3);

        //---------------------------
        // Values selected for verify/generate emv 4 ARQC methods
        //---------------------------
        StreamFormatterContainer verify_generate_emv_4_arqc = new StreamFormatterContainer();
        // Derivation type 2 adds a response code of up to 24 characters followed by the optional
        // failure code.
        verify_generate_emv_4_arqc.add(auth_rsp_code_emv_4);
        verify_generate_emv_4_arqc.add(failure_response_code_emv_4);

        //---------------------------
        // Values selected for generate emv_3_arpc methods
        //---------------------------
        StreamFormatterContainer generate_emv_3_arpc = new StreamFormatterContainer();
        // Derivation type 3 sends the 4-character response code and a failure code that, unlike in
        // type 2, is not wrapped in the optional peek.
        generate_emv_3_arpc.add(auth_rsp_code_emv_3);
        generate_emv_3_arpc.add(failure_response_code);

        //============================
        //       REQUEST
        //============================

        // Most of the rest of the data depends on the value of the derivation type. If derivation type is 0 (Europay Mastercard) or 1 (Visa) then the
        // Authorization Response Code is set to one of the values selected above. If derivation type is 2 (Verify and Generate EMV 4 ARQC) then the
        // Authorization Response Code and a failure response code are set as the values selected above. If it is 3 (Generate EMV 3 ARPC) then both the
        // authorization response code and failure response code are set as the values selected above.

        Hashtable verify_emv_dict = new Hashtable();
        verify_emv_dict.put(DerivationTypeEmvValidation._0_EUROPAY_MASTERCARD, verify_emv_3_arqc);
        verify_emv_dict.put(DerivationTypeEmvValidation._1_VISA, verify_emv_3_arqc);
        verify_emv_dict.put(DerivationTypeEmvValidation._2_COMMON_SESSION, verify_generate_emv_4_arqc);
        verify_emv_dict.put(DerivationTypeEmvValidation._3_VISA, generate_emv_3_arpc);

        // All the possible cases are selectable based on the value of the Derivation Type.
        StreamFormatterCase verify_emv_3_or_4_arqc = new StreamFormatterCase(Field.DERIVATION_TYPE, verify_emv_dict, null);

        // Request 350 puts the derivation type first, because the final case of the body keys on
        // it.
        StreamFormatterContainer verify_emv_arqc = new StreamFormatterContainer();
        verify_emv_arqc.add(derivation_type);
		if (shouldUseAtallaKeyBlocks())
			verify_emv_arqc.add(issuer_master_key_akb);
		else
			verify_emv_arqc.add(issuer_master_key);
        verify_emv_arqc.add(application_pan);
        verify_emv_arqc.add(application_pan_seq_no);
        verify_emv_arqc.add(diversification_data);
        verify_emv_arqc.add(auth_req_cryptogram);
        verify_emv_arqc.add(padded_data_block);
        // Last body field, chosen by the derivation type; types 0 to 3 are the only entries.
        verify_emv_arqc.add(verify_emv_3_or_4_arqc);

        //===============================
        //            RSP
        //===============================

        // Optional verification indicator 
        StreamFormatterContainer verification_indicator_absent = new StreamFormatterContainer();

        // Same optional pattern as the failure code: the verification indicator is read only when
        // neither '^' nor '>' follows.
        IStreamFormatter verify_emv_arqc_rsp_verification_ind = new StreamFormatterPeek(0, EOM_TAG, null, verification_indicator_absent, verification_indicator, Field.VERIFICATION_INDICATOR, null, null);
        IStreamFormatter verify_emv_rsp_verification_indicator = new StreamFormatterPeek(0, CONTEXT_TAG, null, verification_indicator_absent, verify_emv_arqc_rsp_verification_ind , Field.VERIFICATION_INDICATOR, verification_indicator, verification_indicator_absent);

        // Without the verification indicator
        StreamFormatterContainer verify_emv_arqc_rsp_without_arpc = new StreamFormatterContainer();
        verify_emv_arqc_rsp_without_arpc.add(auth_rsp_cryptogram);
        verify_emv_arqc_rsp_without_arpc.add(session_key_check_digits);
        verify_emv_arqc_rsp_without_arpc.add(issuer_master_key_check_digits);

        // With the optional verification indicator
        StreamFormatterContainer verify_emv_arqc_rsp_with_arpc = new StreamFormatterContainer();
        // The two layouts differ only in the trailing verification indicator. The peek built next
        // picks the layout without it when the body starts with '#', that is when the response
        // cryptogram is empty, and the layout with it otherwise.
        verify_emv_arqc_rsp_with_arpc.add(auth_rsp_cryptogram);
        verify_emv_arqc_rsp_with_arpc.add(session_key_check_digits);
        verify_emv_arqc_rsp_with_arpc.add(issuer_master_key_check_digits);
        verify_emv_arqc_rsp_with_arpc.add(verify_emv_rsp_verification_indicator);

        // Peek ahead for the field delimiter to choose between the two response layouts
        IStreamFormatter verify_emv_arqc_rsp = new StreamFormatterPeek(0, "#", null, verify_emv_arqc_rsp_without_arpc, verify_emv_arqc_rsp_with_arpc, Field.AUTH_RSP_CRYPTOGRAM,  verify_emv_arqc_rsp_with_arpc, verify_emv_arqc_rsp_without_arpc);

        //=====================================================================================================================================================
        // REQ. 37   PIN Change
        //=====================================================================================================================================================

        //---------------------------
        // Values selected for IBM method
        //---------------------------
        StreamFormatterContainer change_ibm = new StreamFormatterContainer();
		// Request 37's 3624-style data matches that of request 32 except in the fourth field,
		// which is src_pad_char rather than validation_pad_character.
		if (shouldUseAtallaKeyBlocks())
		{
			change_ibm.add(decimal_table);
			change_ibm.add(pin_offset);
			change_ibm.add(val_data_16);
			change_ibm.add(src_pad_char);
			change_ibm.add(pin_length);
			change_ibm.add(pvk_akb);
		}
		else
		{
			change_ibm.add(decimal_table);
			change_ibm.add(pin_offset);
			change_ibm.add(val_data_16);
			change_ibm.add(src_pad_char);
			change_ibm.add(pin_length);
			change_ibm.add(pvk);
		}

        //---------------------------
        // Values selected for Visa method
        //---------------------------
        StreamFormatterContainer change_visa = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			change_visa.add(pvk_akb);
			change_visa.add(reserved);
			change_visa.add(pvv);
			change_visa.add(pvki);
			change_visa.add(partial_pan);
		}
		else
		{
			change_visa.add(pvk_left);
			change_visa.add(pvk_right);
			change_visa.add(pvv);
			change_visa.add(pvki);
			change_visa.add(partial_pan);
		}
        //============================
        //       REQUEST
        //============================

        // The rest of the data is either an IBM or a Visa PIN verification format message.
        // It is set as one or the other based on the value of the PIN Verification Method.
        Hashtable change_dict = new Hashtable();
        change_dict.put(PinVerificationMethod._2_IBM_3624, change_ibm);
        change_dict.put(PinVerificationMethod._3_VISA, change_visa);

        // Keys on PIN_METHOD, which pin_method reads first in request 37.
        StreamFormatterCase chng_ibm_or_visa = new StreamFormatterCase(Field.PIN_METHOD, change_dict, null);

        // (PIN method, PIN Block Format, [old] PIN Block, [T2]PIN Encryption Key, IBM OR Visa PIN verificationdata, new PIN block, additional data)
        StreamFormatterContainer change_pin = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			change_pin.add(pin_method);
			change_pin.add(pin_block_format);
			// The old PIN block uses pin_block_or_empty. The new PIN block comes after the method
			// data and before the additional data.
			change_pin.add(pin_block_or_empty);
			change_pin.add(src_key_or_loc_akb);
			change_pin.add(chng_ibm_or_visa);
			change_pin.add(new_pin_block);
			change_pin.add(union_of_add_data);
		}
		else
		{
			change_pin.add(pin_method);
			change_pin.add(pin_block_format);
			change_pin.add(pin_block_or_empty);
			change_pin.add(src_key_or_loc);
			change_pin.add(chng_ibm_or_visa);
			change_pin.add(new_pin_block);
			change_pin.add(union_of_add_data);
		}

        //============================
        //       RESPONSE
        //============================

        // The PIN offset/PVV follows only for the sanity check values 'Y' and 'NO'.
        Hashtable sanity_dict = new Hashtable();
        // Only the sanity values "Y" and "NO" have entries, and both are followed by the PIN
        // offset or PVV; for other values the case has no entry and null as its default.
        sanity_dict.put("Y", pin_offset_pvv);
        sanity_dict.put("NO", pin_offset_pvv);

        StreamFormatterCase opt_pin_offset = new StreamFormatterCase(Field.SANITY_CHECK, sanity_dict, null);

        StreamFormatterContainer change_pin_rsp = new StreamFormatterContainer();
        // The two-character sanity field is what allows "NO" to be read as one value for the case
        // that follows.
        change_pin_rsp.add(sanity_check_2);
        change_pin_rsp.add(opt_pin_offset);

		change_pin_rsp.add(opt_seq_nr);

		//=====================================================================================================================================================
		// REQ. 351   EMV PIN Change
		//=====================================================================================================================================================
		StreamFormatterContainer emv_pin_change = new StreamFormatterContainer();
		// Request 351 puts the derivation type first, since the diversification-data case further
		// down keys on it.
		emv_pin_change.add(derivation_type);
		emv_pin_change.add(incoming_pin_block_type);
		emv_pin_change.add(reserved);
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode the PIN key and the three master keys are read as blocks of up to
			// 74 characters. The third master key has the flag false in both modes.
			emv_pin_change.add(pin_encryption_key_akb);
			emv_pin_change.add(master_key_confidentiality_akb);
			emv_pin_change.add(master_key_integrity_akb);
			emv_pin_change.add(master_key_application_cryptogram_akb);
		}
		else
		{
			emv_pin_change.add(pin_encryption_key);
			emv_pin_change.add(master_key_confidentiality);
			emv_pin_change.add(master_key_integrity);
			emv_pin_change.add(master_key_application_cryptogram);
		}
		emv_pin_change.add(new_pin_block);
		emv_pin_change.add(pin_issue_number);

		// The Diversification Data varies in length depending on the Derivation Type. For Derivation Type 0 or 8 the Diversification Data is 8 bytes -
		// for Derivation Type 1 or 2 it is 2 bytes.
		Hashtable diversification_data_dict = new Hashtable();
		diversification_data_dict.put(DerivationTypeEmvScripting._0_COMMON_SESSION, diversification_data);
		diversification_data_dict.put(DerivationTypeEmvScripting._8_CCD, diversification_data);

		diversification_data_dict.put(DerivationTypeEmvScripting._1_VISA, diversification_data_4);
		diversification_data_dict.put(DerivationTypeEmvScripting._2_VISA8, diversification_data_4);

		StreamFormatterCase diversification_data_pin_change  = new StreamFormatterCase(Field.DERIVATION_TYPE, diversification_data_dict, null);

		emv_pin_change.add(application_pan);
		emv_pin_change.add(application_pan_seq_no);
		// Example: derivation type "1" picks diversification_data_4, so at most 4 hex characters
		// are read before the application data, while "0" allows 16.
		emv_pin_change.add(diversification_data_pin_change);

		emv_pin_change.add(application_data);
		emv_pin_change.add(pin_block_data);

		StreamFormatterContainer old_pin_block_absent = new StreamFormatterContainer();
		IStreamFormatter old_pin_block_emv_pin_change_eom = new StreamFormatterPeek(0, EOM_TAG, null, old_pin_block_absent, old_pin_block,  Field.OLD_PIN_BLOCK, null, null);
		// The old PIN block, the last body field, is read only when neither '^' nor '>' follows,
		// using the same nested peek as the failure code of request 350.
		IStreamFormatter old_pin_block_emv_pin_change = new StreamFormatterPeek(0, CONTEXT_TAG, null, old_pin_block_absent , old_pin_block_emv_pin_change_eom , Field.OLD_PIN_BLOCK, old_pin_block, old_pin_block_absent);
		emv_pin_change.add(old_pin_block_emv_pin_change);

		//============================
		//       RESPONSE
		//============================
		//(sanitycheck, encrypted pin, EMV MAC, kpe check digits, mkconf cd, mkint cd, mkac cd, skconf cd, skint cd)
		StreamFormatterContainer emv_pin_change_rsp = new StreamFormatterContainer();
		// Response 451: sanity check, encrypted PIN, EMV MAC, then 6-character check digits for
		// the PIN key, the three master keys and the two session keys.
		emv_pin_change_rsp.add(sanity_check_2);
		emv_pin_change_rsp.add(encrypted_pin_block);
		emv_pin_change_rsp.add(emv_mac);
		emv_pin_change_rsp.add(check_digits_kpe);
		emv_pin_change_rsp.add(check_digits_mk_enc);
		emv_pin_change_rsp.add(check_digits_mk_mac);
		emv_pin_change_rsp.add(check_digits_mk_ac);
		emv_pin_change_rsp.add(check_digits_sk_enc);
		emv_pin_change_rsp.add(check_digits_sk_mac);


		//=====================================================================================================================================================
        // *** CVV Operation methods
        //=====================================================================================================================================================

        // ======================================================================
        // REQ. 5D   Generate CVV
        // ======================================================================
        //       REQUEST
        StreamFormatterContainer gen_cvv = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode one CVV key block plus a reserved slot replace the left and right
			// key halves, so the validation data keeps its position.
			gen_cvv.add(algorithm_3);
			gen_cvv.add(kvc_akb);
			gen_cvv.add(reserved);
			gen_cvv.add(val_data_32);
		}
		else
		{
			gen_cvv.add(algorithm_3);
			gen_cvv.add(kvc_left);
			gen_cvv.add(kvc_right);
			gen_cvv.add(val_data_32);
		}
        //       RESPONSE
        StreamFormatterContainer gen_cvv_rsp = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode the 6D response returns one set of check digits followed by a
			// reserved slot, instead of left and right digits.
			gen_cvv_rsp.add(cvv);
			gen_cvv_rsp.add(check_digits_6);
			gen_cvv_rsp.add(reserved);
		}
        else
        {
			gen_cvv_rsp.add(cvv);
			gen_cvv_rsp.add(check_digits_left_6);
			gen_cvv_rsp.add(check_digits_right_6);
		}

        // ======================================================================
        // REQ. 5E   Verify CVV
        // ======================================================================
        //       REQUEST
        StreamFormatterContainer verify_cvv = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			verify_cvv.add(algorithm_3);
			verify_cvv.add(kvc_akb);
			verify_cvv.add(reserved);
			verify_cvv.add(val_data_32);
			verify_cvv.add(cvv);
		}
		else
		{
			verify_cvv.add(algorithm_3);
			verify_cvv.add(kvc_left);
			verify_cvv.add(kvc_right);
			verify_cvv.add(val_data_32);
			verify_cvv.add(cvv);
		}
        //       RESPONSE
        StreamFormatterContainer verify_cvv_rsp =  new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// The 6E response mirrors the 6D layout, with a one-letter verification result in
			// place of the CVV.
			verify_cvv_rsp.add(is_verified);
			verify_cvv_rsp.add(check_digits_6);
			verify_cvv_rsp.add(reserved);
		}
        else
        {
			verify_cvv_rsp.add(is_verified);
			verify_cvv_rsp.add(check_digits_left_6);
			verify_cvv_rsp.add(check_digits_right_6);
		}
        // ======================================================================
        // REQ. 7E   Generate Check digits
        // ======================================================================
        //       REQUEST
        StreamFormatterContainer gen_check_digits = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        {
			// In key-block mode the variant is replaced by a reserved field, and the key block
			// under the MFK or a table location follows.
			gen_check_digits.add(check_method);
			gen_check_digits.add(reserved);
			gen_check_digits.add(key_mfk_or_location_akb);
        }
        else
        {
			gen_check_digits.add(check_method);
			gen_check_digits.add(variant);
			gen_check_digits.add(key_mfk_or_location);
		}
        //       RESPONSE
        StreamFormatterContainer gen_check_digits_rsp = new StreamFormatterContainer();
        // The 8E response repeats the check method before the 6-character check digits.
        gen_check_digits_rsp.add(check_method);
        gen_check_digits_rsp.add(check_digits_6);

        //=====================================================================================================================================================
        // REQ. 352   Generate EMV MAC
        //=====================================================================================================================================================

        StreamFormatterContainer generate_emv_mac = new StreamFormatterContainer();
        // Request 352 shares its first five fields with request 350 but continues with the MAC
        // length, a continuation IV and MAC input of up to MAX_MAC_DATA_LENGTH hex characters.
        generate_emv_mac.add(derivation_type);
		if (shouldUseAtallaKeyBlocks())
			generate_emv_mac.add(issuer_master_key_akb);
		else
			generate_emv_mac.add(issuer_master_key);
        generate_emv_mac.add(application_pan);
        generate_emv_mac.add(application_pan_seq_no);
        generate_emv_mac.add(diversification_data);
        generate_emv_mac.add(mac_length);
        generate_emv_mac.add(continuation_iv);
        generate_emv_mac.add(padded_data_block_mac);

        StreamFormatterContainer generate_emv_mac_rsp = new StreamFormatterContainer();
        // The 452 response returns the MAC length, the MAC, then check digits for the MAC key and
        // the issuer master key.
        generate_emv_mac_rsp.add(mac_length);
        generate_emv_mac_rsp.add(mac);
        generate_emv_mac_rsp.add(kmac_check_digits);
        generate_emv_mac_rsp.add(issuer_master_key_check_digits);

        //=====================================================================================================================================================
        // RSP. A8   Generate Mac
        //=====================================================================================================================================================
        //       RESPONSE
        Hashtable mac_dict  = new Hashtable();
		// Only MAC length "0" has an entry, and it selects the initialization vector; every other
		// length falls to the default mac field.
		if (shouldUseAtallaKeyBlocks())
			mac_dict.put("0", init_vec_akb);
		else
			mac_dict.put("0", init_vec);

		// initialization vector or mac follows, depending on the value of mac_length
        StreamFormatterCase mac_or_iv = new StreamFormatterCase(Field.MAC_LENGTH, mac_dict, mac);

        //=====================================================================================================================================================
        // REQ. 98   Generate Mac
        //=====================================================================================================================================================
        //       REQUEST

        IStreamFormatter if_variant = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, variant, Field.VARIANT, variant, null);
        // These nested peeks follow the same rule as the optional key length: the trailing field
        // is read only when the next character is neither '>' nor '^'.
        IStreamFormatter opt_variant = new StreamFormatterPeek(0, EOM_TAG, null, null, if_variant,  Field.VARIANT, if_variant, null);

        IStreamFormatter if_mac_type = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, mac_type, Field.MAC_TYPE, mac_type, null);
        IStreamFormatter opt_mac_type = new StreamFormatterPeek(0, EOM_TAG, null, null, if_mac_type,  Field.MAC_TYPE, if_mac_type, null);

        IStreamFormatter if_reserved = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, reserved, Field.RESERVED, reserved, null);
        IStreamFormatter opt_reserved = new StreamFormatterPeek(0, EOM_TAG, null, null, if_reserved,  Field.RESERVED, if_reserved, null);

        StreamFormatterContainer gen_mac = new StreamFormatterContainer();
		if (shouldUseAtallaKeyBlocks())
		{
			// In key-block mode request 98 ends with an optional reserved field instead of the
			// optional variant, and takes the MAC key and IV as key blocks.
			gen_mac.add(kwa_akb);
			gen_mac.add(mac_length);
			gen_mac.add(mac_type);
			gen_mac.add(init_vec_akb);
			gen_mac.add(data_type);
			gen_mac.add(data_length);
			gen_mac.add(data);
			gen_mac.add(opt_reserved);
		}
        else 
        {
			gen_mac.add(kwa);
			gen_mac.add(mac_length);
			gen_mac.add(mac_type);
			gen_mac.add(init_vec);
			gen_mac.add(data_type);
			gen_mac.add(data_length);
			gen_mac.add(data);
			gen_mac.add(opt_variant);
		}
        //       RESPONSE
        StreamFormatterContainer gen_mac_rsp =  new StreamFormatterContainer();
        gen_mac_rsp.add(mac_length);
        // The A8 response reads the MAC length first because mac_or_iv keys on it; the optional
        // MAC type comes last.
        gen_mac_rsp.add(mac_or_iv);
        gen_mac_rsp.add(check_digits_6);
        gen_mac_rsp.add(opt_mac_type);

        //=====================================================================================================================================================
        // REQ. 36A   Verify Express Pay Cryptogram MAC
        //=====================================================================================================================================================
        //       REQUEST
        StreamFormatterContainer verify_expresspay = new StreamFormatterContainer();
        // Request 36A follows the derivation type and issuer master key with a reserved slot and
        // the partial AC before the padded data block.
        verify_expresspay.add(derivation_type);
		if (shouldUseAtallaKeyBlocks())
			verify_expresspay.add(issuer_master_key_akb);
		else
			verify_expresspay.add(issuer_master_key);
        verify_expresspay.add(application_pan);
        verify_expresspay.add(application_pan_seq_no);
        verify_expresspay.add(reserved);
        verify_expresspay.add(partial_ac);
        verify_expresspay.add(padded_data_block);

        //       RESPONSE
        StreamFormatterContainer verify_expresspay_rsp = new StreamFormatterContainer();
        // The express pay, dCVV and CVC3 responses each begin with the verification indicator and
        // end with check digits.
        verify_expresspay_rsp.add(verification_indicator);
        verify_expresspay_rsp.add(session_key_check_digits);
        verify_expresspay_rsp.add(imk_amex_check_digits);
        
        //=====================================================================================================================================================
        // REQ. 357   Verify DCVV
        //=====================================================================================================================================================
        //       REQUEST
        StreamFormatterContainer verify_dcvv = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        	verify_dcvv.add(issuer_master_key_akb);
        else
        	verify_dcvv.add(issuer_master_key);
        // Requests 357 and 359 have no derivation type and start directly with the issuer master
        // key chosen by the key-block flag.
        verify_dcvv.add(application_pan);
        verify_dcvv.add(application_pan_seq_no);
        verify_dcvv.add(expiry_date);
        verify_dcvv.add(service_restriction_code);
        verify_dcvv.add(atc);
        verify_dcvv.add(dcvv);

        //       RESPONSE
        StreamFormatterContainer verify_dcvv_rsp = new StreamFormatterContainer();
        verify_dcvv_rsp.add(verification_indicator);
        verify_dcvv_rsp.add(udk_check_digits);
        
        //=====================================================================================================================================================
        // REQ. 359   Verify CVC3
        //=====================================================================================================================================================
        //       REQUEST
        StreamFormatterContainer verify_cvc3 = new StreamFormatterContainer();
        if (shouldUseAtallaKeyBlocks())
        	verify_cvc3.add(issuer_master_key_akb);
        else
        	verify_cvc3.add(issuer_master_key);
        verify_cvc3.add(application_pan);
        verify_cvc3.add(application_pan_seq_no);
        verify_cvc3.add(track_data);
        verify_cvc3.add(unpredictable_number);
        verify_cvc3.add(atc);
        verify_cvc3.add(cvc3);

        //       RESPONSE
        StreamFormatterContainer verify_cvc3_rsp = new StreamFormatterContainer();
        verify_cvc3_rsp.add(verification_indicator);
        verify_cvc3_rsp.add(udk_check_digits);

        //=====================================================================================================================================================
		//=====================================================================================================================================================
		//
		//                                        G E N E R I C     S E C T I O N
		//
		//=====================================================================================================================================================
		//=====================================================================================================================================================
        //----------------------------------------
        // Optional message
        //----------------------------------------
        IStreamFormatter if_message = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, message , Field.MESSAGE, message, null);
        // Optional message: read only when neither '>' nor '^' is next.
        IStreamFormatter opt_message = new StreamFormatterPeek(0, EOM_TAG, null, null, if_message, Field.MESSAGE, if_message, null);

        //----------------------------------------
        // Generic Error Detail
        //----------------------------------------

        StreamFormatterContainer err_detail_msg =  new StreamFormatterContainer();
        err_detail_msg.add(err_detail);
        err_detail_msg.add(opt_message);

        // The error detail block, digits then optional message, is optional in the same way.
        IStreamFormatter if_err_detail = new StreamFormatterPeek(0, CONTEXT_TAG, null, null, err_detail_msg, Field.ERROR_DETAIL, err_detail_msg, null);
        IStreamFormatter opt_err_detail = new StreamFormatterPeek(0, EOM_TAG, null, null, if_err_detail, Field.ERROR_DETAIL, if_err_detail, null);

        //----------------------------------------
        // Generic Echo with Message
        //----------------------------------------
        StreamFormatterContainer echo  = new StreamFormatterContainer();
        // An echo request carries a single message field.
        echo.add(message);

        // Error type 00 is followed by an optional message, any other error type by optional error detail.
        Hashtable error_dict = new Hashtable();
        error_dict.put("00", opt_message);
        // Error type "00" is followed only by the optional message; any other type takes the
        // default branch, the optional error detail.
        StreamFormatterCase opt_msg_or_err_detail = new StreamFormatterCase(Field.ERROR_TYPE, error_dict, opt_err_detail);
        //----------------------------------------
        // Echo Response Block
        //----------------------------------------
        //       RESPONSE
        StreamFormatterContainer echo_rsp = new StreamFormatterContainer();
        // The echo response reads the two-digit error type first since opt_msg_or_err_detail keys
        // on it.
        echo_rsp.add(error_type);
        echo_rsp.add(error_field_nr);
        echo_rsp.add(revision);
        echo_rsp.add(opt_msg_or_err_detail);

        StreamFormatterContainer status = new StreamFormatterContainer();
        // This container serves both request 9A and request 101.
        status.add(parameter);

        StreamFormatterContainer config_cmd  = new StreamFormatterContainer();
        // Request 100 carries encrypted data of up to 100 hex characters and a MAC of up to 9
        // characters.
        config_cmd.add(encr_data);
        config_cmd.add(cmd_mac);

        // Responses 200 and 201 carry a single result field.
        StreamFormatterContainer response = new StreamFormatterContainer();
        // Responses 200 and 201 both map to this one-field container.
        response.add(result);

        // Generic body: repeated parameters up to the end of message
        StreamFormatterRepeat generic_body = new StreamFormatterRepeat(Field.PARAMETER, 100, Msg.END_DELIMITER, parameter, false);

        // The generic layout ignores the command value: any message parses as start marker, code,
        // repeated parameters, optional context and end marker. The no-argument constructor uses
        // it.
        StreamFormatterContainer atalla_msg =  new StreamFormatterContainer();
        atalla_msg.add(som);
        atalla_msg.add(cmd_code);
        atalla_msg.add(generic_body);
        atalla_msg.add(opt_context);
        atalla_msg.add(eom);

        Hashtable req_body_dict = new Hashtable();

        req_body_dict.put(Command._00_ECHO, echo);
        req_body_dict.put(Command._10_GENERATE_WORKING_KEY, gen_working_key);
        req_body_dict.put(Command._100_CONFIGURE_COMMANDS, config_cmd);
        req_body_dict.put(Command._101_CONFIGURE_OPTION, status);
        req_body_dict.put(Command._11_TRANSLATE_ATALLA_KEY_EXPORT, export_key);
        req_body_dict.put(Command._11A_TRANSLATE_AKB_TO_TR31, export_akb_to_tr31);
        req_body_dict.put(Command._11D_GENERATE_MAC_OR_DATA_ENC_KEY, gen_pek_key);
        req_body_dict.put(Command._119_TRANSLATE_TR31_TO_AKB, import_tr31_to_akb);
        req_body_dict.put(Command._13_TRANSLATE_ATALLA_KEY_IMPORT, import_key);
        req_body_dict.put(Command._18_GENERATE_VISA_WORKING_KEY, gen_visa_key);
        // Codes 13 and 19, and 11 and 1A below, point to the same containers, so editing one
        // layout changes both commands.
        req_body_dict.put(Command._19_TRANSLATE_WORKING_KEY_IMPORT, import_key);
        req_body_dict.put(Command._1A_TRANSLATE_WORKING_KEY_EXPORT, export_key);
        req_body_dict.put(Command._31_TRANSLATE_PIN_ANSI, xlate_pin_ansi);
        req_body_dict.put(Command._32_VERIFY_PIN, verify_pin);
        req_body_dict.put(Command._33_TRANSLATE_PIN, xlate_pin);
        req_body_dict.put(Command._335_TRANSLATE_PIN, xlate_2x_pin);
        req_body_dict.put(Command._350_VERIFY_EMV_ARQC, verify_emv_arqc);
        req_body_dict.put(Command._351_EMV_PIN_CHANGE, emv_pin_change);
        req_body_dict.put(Command._352_GENERATE_EMV_MAC, generate_emv_mac);
        req_body_dict.put(Command._357_VERIFY_DCVV, verify_dcvv);
        req_body_dict.put(Command._359_VERIFY_CVC3, verify_cvc3);
        req_body_dict.put(Command._36A_VERIFY_EXPRESSPAY, verify_expresspay);
        req_body_dict.put(Command._37_PIN_CHANGE, change_pin);
        req_body_dict.put(Command._5D_GENERATE_CVV, gen_cvv);
        req_body_dict.put(Command._5E_VERIFY_CVV, verify_cvv);
        req_body_dict.put(Command._7E_GENERATE_CHECK_DIGITS, gen_check_digits);
        req_body_dict.put(Command._98_GENERATE_MAC, gen_mac);
        req_body_dict.put(Command._9A_STATUS, status);
        req_body_dict.put(Command._113_TRANSLATE_AKB_TO_ECB_OR_CBC, export_akb_to_variant);
        req_body_dict.put(Command._11B_IMPORT_NON_AKB_TO_AKB, import_variant_to_akb);
        // Request 1101 has an empty body, so only the markers, the code and an optional context
        // are read or written.
        req_body_dict.put("1101", new StreamFormatterContainer());

        // The body of the message depends on the value of the command.
        StreamFormatterCase union_of_req_bodies = new StreamFormatterCase(Field.COMMAND, req_body_dict, generic_body);

        // Codes missing from req_body_dict, such as 1214, fall back to generic_body, so any
        // command can still be sent as a list of parameters.
        StreamFormatterContainer atalla_req =  new StreamFormatterContainer();
        atalla_req.add(som);
        atalla_req.add(cmd_code);
        atalla_req.add(union_of_req_bodies);
        atalla_req.add(opt_context);
        atalla_req.add(eom);

        Hashtable rsp_body_dict = new Hashtable();

        rsp_body_dict.put(RspCommand._00_ECHO, echo_rsp);
        rsp_body_dict.put(RspCommand._20_GENERATE_WORKING_KEY, gen_key_rsp);
        rsp_body_dict.put(RspCommand._200_CONFIGURE_COMMANDS, response);
        rsp_body_dict.put(RspCommand._201_CONFIGURE_OPTION, response);
        rsp_body_dict.put(RspCommand._21_TRANSLATE_ATALLA_KEY_EXPORT, export_key_rsp);
        rsp_body_dict.put(RspCommand._21A_TRANSLATE_AKB_TO_TR31, export_akb_to_tr31_rsp);
        // Responses 20 and 21D, 41 and 43, and 23 and 29 share containers, as do 21 and 2A.
        rsp_body_dict.put(RspCommand._21D_GENERATE_MAC_OR_DATA_ENC_KEY, gen_key_rsp);
        rsp_body_dict.put(RspCommand._219_TRANSLATE_TR31_TO_AKB, import_tr31_to_akb_rsp);
        rsp_body_dict.put(RspCommand._23_TRANSLATE_ATALLA_KEY_IMPORT, import_key_rsp);
        rsp_body_dict.put(RspCommand._28_GENERATE_VISA_WORKING_KEY, gen_visa_key_rsp);
        rsp_body_dict.put(RspCommand._29_TRANSLATE_WORKING_KEY_IMPORT, import_key_rsp);
        rsp_body_dict.put(RspCommand._2A_TRANSLATE_WORKING_KEY_EXPORT, export_key_rsp);
        rsp_body_dict.put(RspCommand._41_TRANSLATE_PIN_ANSI, xlate_pin_rsp);
        rsp_body_dict.put(RspCommand._42_VERIFY_PIN, verify_pin_rsp);
        rsp_body_dict.put(RspCommand._43_TRANSLATE_PIN, xlate_pin_rsp);
        rsp_body_dict.put(RspCommand._435_TRANSLATE_PIN, xlate_2x_pin_rsp);
        rsp_body_dict.put(RspCommand._450_VERIFY_EMV_ARQC, verify_emv_arqc_rsp);
        rsp_body_dict.put(RspCommand._451_EMV_PIN_CHANGE, emv_pin_change_rsp);
        rsp_body_dict.put(RspCommand._452_GENERATE_EMV_MAC, generate_emv_mac_rsp);
        rsp_body_dict.put(RspCommand._457_VERIFY_DCVV, verify_dcvv_rsp);
        rsp_body_dict.put(RspCommand._459_VERIFY_CVC3, verify_cvc3_rsp);
        rsp_body_dict.put(RspCommand._46A_VERIFY_EXPRESSPAY, verify_expresspay_rsp);
        rsp_body_dict.put(RspCommand._47_PIN_CHANGE, change_pin_rsp);
        rsp_body_dict.put(RspCommand._6D_GENERATE_CVV, gen_cvv_rsp);
        rsp_body_dict.put(RspCommand._6E_VERIFY_CVV, verify_cvv_rsp);
        rsp_body_dict.put(RspCommand._8E_GENERATE_CHECK_DIGITS, gen_check_digits_rsp);
        rsp_body_dict.put(RspCommand._A8_GENERATE_MAC, gen_mac_rsp);
        rsp_body_dict.put(RspCommand._213_TRANSLATE_AKB_TO_ECB_OR_CBC, export_akb_to_variant_rsp);
        // Codes not present here, such as AA, 45B and "2101" from getRspCommand("1101"), are
        // parsed with the generic body.
        rsp_body_dict.put(RspCommand._21B_IMPORT_NON_AKB_TO_AKB, import_variant_to_akb_rsp);
        
        // The body of the message depends on the value of the response command.
        StreamFormatterCase union_of_rsp_bodies = new StreamFormatterCase(Field.COMMAND, rsp_body_dict, generic_body);

        StreamFormatterContainer atalla_rsp  = new StreamFormatterContainer();
        atalla_rsp.add(som);
        atalla_rsp.add(cmd_code);
        atalla_rsp.add(union_of_rsp_bodies);
        atalla_rsp.add(opt_context);
        atalla_rsp.add(eom);

        // initialize the parsing formats
        atalla_request = atalla_req;
        // The three static formats are assigned only here, at the end of class initialization, so
        // they are complete before any outside code can read them.
        atalla_response = atalla_rsp;
        atalla_generic = atalla_msg;

        //
        // Detailed error descriptions
        //
        detail_descr.put("1",   "Invalid command string length.");
        // Keys are detail codes without leading zeros, matching the stripped form used by
        // getDetailDescription; e.g. the constant "0202" finds the "202" entry below.
        detail_descr.put("2",   "Invalid command length.");
        detail_descr.put("3",   "Invalid parameter length.");
        detail_descr.put("4",   "Passcode length not matched with user data.");
        detail_descr.put("5",   "Non empty field - conflicts with other fields.");

        detail_descr.put("101", "Invalid command string format.");
        detail_descr.put("102", "Invalid character.");

        detail_descr.put("201", "Invalid command.");
        detail_descr.put("202", "Invalid parameter value.");
        detail_descr.put("203", "Command not implemented.");
        detail_descr.put("204", "Invalid continue command (5B).");
        detail_descr.put("205", "Invalid part/length for loading keys from the key loading module.");
        detail_descr.put("206", "Invalid restriction setting.");
        detail_descr.put("207", "Invalid table type specified for loading a key.");
        detail_descr.put("208", "Invalid parent key.");
        detail_descr.put("209", "Invalid key length specified.");
        detail_descr.put("210", "Invalid key name specified.");
        detail_descr.put("211", "Invalid ANSI-formatted message authentication code.");
        detail_descr.put("214", "Invalid key serial number, if new one is the same as the current one.");
        detail_descr.put("215", "Invalid checksum on string.");
        detail_descr.put("216", "Value in field is not same as other field.");

        detail_descr.put("301", "Too many fields.");
        detail_descr.put("302", "Too few response fields.");
        detail_descr.put("303", "Too few fields.");
        detail_descr.put("304", "Initialization vector is missing.");
        detail_descr.put("305", "Wrong combination of keys.");
        detail_descr.put("306", "Invalid number of parameters.");

        detail_descr.put("501",  "Key table entry in use.");
        detail_descr.put("502",  "Key table full.");
        detail_descr.put("503",  "MFK is not valid.");
        detail_descr.put("504",  "KEK is not valid.");
        detail_descr.put("505",  "MFK already exists.");
        detail_descr.put("506",  "KEK already exists.");
        detail_descr.put("507",  "Error during key loading process.");
        detail_descr.put("508",  "KEK check digits do not match expected check digits.");
        detail_descr.put("509",  "Key did not have odd parity.");
        detail_descr.put("510",  "Specified variant cannot be used.");
        detail_descr.put("511",  "KD1 or KD2 check digits do not match expected check digits.");
        detail_descr.put("512",  "Wrong entry of single length key.");

        detail_descr.put("601",  "Non-existent module key entry.");
        detail_descr.put("602",  "Non-existent MFK.");
        detail_descr.put("603",  "Non-existent KEK.");
        detail_descr.put("604",  "Non-existent Pending MFK.");
        detail_descr.put("605",  "Incorrect entry of double-length key slots.");
        detail_descr.put("606",  "Pending MFK name is the same as the current MFK\u2019s name.");
        detail_descr.put("607",  "Security violation (Changing a MFK from double to single length or encrypting a double-length key using a single-length MFK).");
        detail_descr.put("608",  "Non-existent configuration key.");
        detail_descr.put("611",  "MFK name in command does not match the current or retired name in the security processor.");
        detail_descr.put("612",  "MFK name in command does not match the MFK name in the security processor.");
        detail_descr.put("613",  "Pending MFK name in command does not match the pending MFK name in the security processor.");

        detail_descr.put("706",  "Hardware error.");
        detail_descr.put("707",  "Fatal error.");
        detail_descr.put("708",  "Internal routines returned unsuccessfully.");
        detail_descr.put("712",  "Wrong mode.");

        detail_descr.put("901",  "Expecting a single length key and received a double length key.");
        detail_descr.put("902",  "Expecting a double length key and received a single length key.");
        detail_descr.put("903",  "The double length key is really a replicated single length key.");

        // Four-digit keys such as 2000 and 2301 have no leading zero, so a caller passing them
        // unchanged finds them directly.
        detail_descr.put("2000", "The Serial number is already set, it cannot be modified.");
        detail_descr.put("2100", "The Serial Number is not loaded.");
        detail_descr.put("2200", "Non-existent command item in the configuration string.");
        detail_descr.put("2300", "Invalid command item format.");
        detail_descr.put("2301", "Command 105 hasn\u2019t been received yet. Command 105 must precede command 108.");
        detail_descr.put("2400", "The input HASH in command 109 does not match the stored HASH from command 108.");
        detail_descr.put("2500", "The acknowledgment text is incorrect or missing.");
        detail_descr.put("2600", "Conflicting duplication of a configuration parameter.");
        detail_descr.put("2700", "There is no stored hash, i.e. command 109 was received before command 108.");
        detail_descr.put("2800", "Configuration text exceed maximum length.");
        detail_descr.put("2900", "Unable to allocate memory.");

        detail_descr.put("7300", "Variant of the key in table incorrect.");
        // Entries added here are visible to getDetailDescription after class loading; codes with
        // no entry produce the unknown-code text.
        detail_descr.put("7301", "The variant for a decimalization table is incorrect.");
    }

}
