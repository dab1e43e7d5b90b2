/*
 * Defines the two-character command codes as fixed singleton instances of an EnumType subclass,
 * each wrapping its code string. Callers turn a received or configured code string back into one
 * of these instances with getFromValue, which hands the search to EnumType's class-keyed lookup
 * and substitutes INVALID when nothing matches, so the result is never null. getRspCommandCode
 * then maps a request code to its paired response code by bumping the second character and
 * resolving the new string through RspCommandCode. The constants are static and immutable
 * references, shared by every caller.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Each constant pairs a descriptive Java name with the short code string passed to the EnumType
 * constructor, and lookups match on that string, not on the Java name.
 */
public class CommandCode extends EnumType
{
	/**
	 * Fallback returned by getFromValue for any unmatched string; unlike every other constant its
	 * code is longer than two characters.
	 */
	public static final CommandCode INVALID                                       = new CommandCode("INVALID");
	/**
	 * The Java name of each constant begins with its own code, so "A0" is A0_GENERATE_KEY and
	 * reading the prefix gives the wire value.
	 */
	public static final CommandCode A0_GENERATE_KEY                               = new CommandCode("A0");
	public static final CommandCode A2_GENERATE_AND_PRINT_COMPONENT               = new CommandCode("A2");
	public static final CommandCode A4_FORM_KEY_FROM_ENV_COMPONENTS               = new CommandCode("A4");
	public static final CommandCode A6_IMPORT_KEY                                 = new CommandCode("A6");
	public static final CommandCode A8_EXPORT_KEY                                 = new CommandCode("A8");
	public static final CommandCode AE_TRANSLATE_TMK_TPK_PVK_FROM_LMK_TMK         = new CommandCode("AE");
	public static final CommandCode AG_TRANSLATE_TAK_FROM_LMK_TMK                 = new CommandCode("AG");
	public static final CommandCode AS_GENERATE_CVK_PAIR                          = new CommandCode("AS");
	public static final CommandCode AU_TRANSLATE_CVK_PAIR_FROM_LMK_ZMK            = new CommandCode("AU");
	public static final CommandCode AW_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK            = new CommandCode("AW");
	public static final CommandCode BI_GENERATE_A_BASE_DERIVATION_KEY             = new CommandCode("BI");
	public static final CommandCode BM_LOAD_EXCLUDED_PIN_TABLE                    = new CommandCode("BM");
	public static final CommandCode BU_GENERATE_A_KEY_CHECK_VALUE                 = new CommandCode("BU");
	public static final CommandCode BW_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK          = new CommandCode("BW");
	public static final CommandCode BY_TRANSLATE_ZMK_FROM_ZMK_LMK                 = new CommandCode("BY");
	public static final CommandCode CA_TRANSLATE_PIN_FROM_TPK_ZPK                 = new CommandCode("CA");
	public static final CommandCode CC_TRANSLATE_PIN_FROM_ZPK_ZPK                 = new CommandCode("CC");
	public static final CommandCode CI_TRANSLATE_PIN_FROM_BDK_ZPK                 = new CommandCode("CI");
	public static final CommandCode CS_MODIFY_KEY_BLOCK_HEADER                    = new CommandCode("CS");
	public static final CommandCode CW_GENERATE_VISA_CVV                          = new CommandCode("CW");
	public static final CommandCode CY_VERIFY_VISA_CVV                            = new CommandCode("CY");
	public static final CommandCode DA_VERIFY_TERMINAL_PIN_IBM                    = new CommandCode("DA");
	public static final CommandCode DC_VERIFY_TERMINAL_PIN_VISA                   = new CommandCode("DC");
	public static final CommandCode DE_GENERATE_IBM_PIN_OFFSET         = new CommandCode("DE");
	public static final CommandCode DG_GENERATE_VISA_PVV               = new CommandCode("DG");
	public static final CommandCode DW_TRANSLATE_BDK_FROM_ZMK_LMK      = new CommandCode("DW");
	public static final CommandCode DY_TRANSLATE_BDK_FROM_LMK_ZMK      = new CommandCode("DY");
	public static final CommandCode EA_VERIFY_INTERCHANGE_PIN_IBM      = new CommandCode("EA");
	public static final CommandCode EC_VERIFY_INTERCHANGE_PIN_VISA     = new CommandCode("EC");
	public static final CommandCode EE_DERIVE_PIN_IBM                   = new CommandCode("EE");
	public static final CommandCode EI_GENERATE_PUBLIC_PRIVATE_PAIR    = new CommandCode("EI");
	public static final CommandCode EM_TRANSLATE_PRIVATE_KEY           = new CommandCode("EM");
	public static final CommandCode EU_TRANSLATE_PUBLIC_KEY            = new CommandCode("EU");
	public static final CommandCode EO_IMPORT_PUBLIC_KEY               = new CommandCode("EO");
	public static final CommandCode ES_VALIDATE_CERT_IMPORT_PUBLIC_KEY = new CommandCode("ES");
	public static final CommandCode EW_GENERATE_RSA_SIGNATURE          = new CommandCode("EW");
	public static final CommandCode EY_VALIDATE_RSA_SIGNATURE          = new CommandCode("EY");
	public static final CommandCode FA_TRANSLATE_ZPK_FROM_ZMK_LMK                 = new CommandCode("FA");
	public static final CommandCode FC_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK         = new CommandCode("FC");
	public static final CommandCode FE_TRANSLATE_TMK_TPK_PVK_FROM_LMK_ZMK         = new CommandCode("FE");
	public static final CommandCode FI_GENERATE_ZEK_ZAK                           = new CommandCode("FI");
	public static final CommandCode FK_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK             = new CommandCode("FK");
	public static final CommandCode FM_TRANSLATE_ZEK_ZAK_FROM_LMK_ZMK             = new CommandCode("FM");
	public static final CommandCode G0_TRANSLATE_PIN_FROM_BDK_ZPK_3DES_DUKPT      = new CommandCode("G0");
	public static final CommandCode GC_TRANSLATE_ZPK_FROM_LMK_ZMK                 = new CommandCode("GC");
	public static final CommandCode GK_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY            = new CommandCode("GK");
	public static final CommandCode GW_GENERATE_MAC_3DES_DUKPT                    = new CommandCode("GW");
	public static final CommandCode HA_GENERATE_TAK                               = new CommandCode("HA");
	public static final CommandCode HC_GENERATE_TMK_TPK_PVK                       = new CommandCode("HC");
	public static final CommandCode IA_GENERATE_ZPK                               = new CommandCode("IA");
	public static final CommandCode JA_GENERATE_RANDOM_PIN                        = new CommandCode("JA");
	public static final CommandCode JC_TRANSLATE_PIN_FROM_TPK_LMK                 = new CommandCode("JC");
	public static final CommandCode JE_TRANSLATE_PIN_FROM_ZPK_LMK                 = new CommandCode("JE");
	public static final CommandCode JG_TRANSLATE_PIN_FROM_LMK_ZPK                 = new CommandCode("JG");
	public static final CommandCode L0_GENERATE_HMAC_SECRET_KEY                   = new CommandCode("L0");
	public static final CommandCode LQ_GENERATE_HMAC_ON_DATA_BLOCK                = new CommandCode("LQ");
	public static final CommandCode LS_VERIFY_HMAC_ON_DATA_BLOCK                  = new CommandCode("LS");
	public static final CommandCode LU_IMPORT_HMAC_UNDER_ZMK                      = new CommandCode("LU");
	public static final CommandCode LW_EXPORT_HMAC_UNDER_ZMK                      = new CommandCode("LW");
	public static final CommandCode LY_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK         = new CommandCode("LY");
	/**
	 * KQ_ARQC_VERIFICATION and JS_ARQC_VERIFICATION share a descriptive suffix, as do MA and M6
	 * for MAC generation and KU, KY and JU for secure messages; they are still separate instances
	 * because their code strings differ.
	 */
	public static final CommandCode KQ_ARQC_VERIFICATION                           = new CommandCode("KQ");
	public static final CommandCode KU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY     = new CommandCode("KU");
	public static final CommandCode MA_GENERATE_MAC                               = new CommandCode("MA");
	public static final CommandCode MG_TRANSLATE_TAK_FROM_LMK_ZMK                 = new CommandCode("MG");
	public static final CommandCode MQ_GENERATE_MAC_LARGE_MESSAGE                 = new CommandCode("MQ");
	public static final CommandCode MI_TRANSLATE_TAK_FROM_ZMK_TO_LMK              = new CommandCode("MI");
	public static final CommandCode MS_GENERATE_MAC_ANSI_X919                     = new CommandCode("MS");
	public static final CommandCode M0_ENCRYPT_DATA_BLOCK_3DES_DUKPT              = new CommandCode("M0");
	public static final CommandCode M2_DECRYPT_DATA_BLOCK_3DES_DUKPT              = new CommandCode("M2");
	public static final CommandCode M6_GENERATE_MAC                               = new CommandCode("M6");
	public static final CommandCode M8_VERIFY_MAC                                 = new CommandCode("M8");
	public static final CommandCode NG_DECRYPT_ENCRYPTED_PIN                      = new CommandCode("NG");
	public static final CommandCode NO_HSM_STATUS                                 = new CommandCode("NO");
	public static final CommandCode PM_VERIFY_DYNAMIC_CVV                         = new CommandCode("PM");
	public static final CommandCode RI_TRANSACTION_REQUEST_WITH_PIN_AQ            = new CommandCode("RI");
	public static final CommandCode RK_TRANSACTION_REQUEST_WITHOUT_PIN            = new CommandCode("RK");
	public static final CommandCode RU_TRANSACTION_REQUEST_WITH_PIN_CI            = new CommandCode("RU");
	public static final CommandCode RW_TRANSLATE_KEYVAL                           = new CommandCode("RW");
	public static final CommandCode RM_ADMINISTRATION_REQUEST_MESSAGE             = new CommandCode("RM");
	public static final CommandCode RO_TRANSACTION_RESPONSE                       = new CommandCode("RO");
	public static final CommandCode RQ_GENERATE_TRANSACTION_RESPONSE                       = new CommandCode("RQ");
   /**
    * Order of declaration is not alphabetical by code, and getFromValue does not depend on it,
    * since it matches by value.
    */
   public static final CommandCode RS_CONFIRMATION                               = new CommandCode("RS");
	public static final CommandCode RY_AMEX_CSC                               = new CommandCode("RY");
	public static final CommandCode KY_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY     = new CommandCode("KY");
	public static final CommandCode KW_VERIFY_ARQC_GENERATE_ARPC                  = new CommandCode("KW");
	public static final CommandCode JS_ARQC_VERIFICATION                           = new CommandCode("JS");
	public static final CommandCode JU_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY     = new CommandCode("JU");
	// -------------------------------------------------------------------------
	// Construction
	// -------------------------------------------------------------------------
                      private CommandCode()
   {
      // Passes null as the code, so an instance built this way carries no code string; being
      // private, only this class can call it.
      super(null);
   }

   /**
    * Protected rather than private so a subclass can declare further codes through the same
    * EnumType constructor.
    */
   protected CommandCode(String command_code)
   {
      super(command_code);
   }

	/*
	 * -------------------------------------------------------------------------
	 * Other requirements
	 * -------------------------------------------------------------------------
	 */
	public static CommandCode getFromValue(String value)
	{
		// Searches EnumType's lookup for CommandCode.class by code string; the cast relies on that
		// lookup yielding an instance of this class for this key.
		CommandCode element = (CommandCode)getFromValue(CommandCode.class, value);
		// A null from the lookup means the string matched no constant, for example an unknown or
		// misspelled code.
		if (element == null)
		{
			// Returning INVALID instead of null lets callers compare against a known instance
			// without a null check.
			return INVALID;
		}
		return element;
	}

   /**
    * Derives the response code by incrementing the second character of this code's string form and
    * looking the result up in RspCommandCode; for example a toString of "A0" becomes "A1", "CA"
    * becomes "CB" and "NO" becomes "NP". The string needs at least two characters, otherwise
    * indexing position 1 throws ArrayIndexOutOfBoundsException. What comes back for a string with
    * no matching response code is decided by RspCommandCode.getFromValue.
    */
   public RspCommandCode getRspCommandCode()
   {
      String command_code_str = this.toString();
      // Strings are immutable, so the characters are copied into an array that can be changed in
      // place.
      char[] command_code = new char[command_code_str.length()];
      // Copies the whole string, from index 0 to its length, into the array starting at offset 0;
      // the array was sized from the same length, so the copy fits exactly.
      this.toString().getChars(0, command_code_str.length(), command_code, 0);
      // The response code is the command code with its second character incremented.
      command_code[1]++;
      // Builds a fresh string from the edited array; the original code string is left unchanged.
      String rsp_command_code = new String(command_code);
      // The response code is resolved by its string value, so the incremented code must exist in
      // RspCommandCode for a matching instance to come back.
      return RspCommandCode.getFromValue(rsp_command_code);
   }
}
