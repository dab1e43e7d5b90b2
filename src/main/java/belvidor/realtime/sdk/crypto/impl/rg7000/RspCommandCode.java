package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.EnumType;

/**
* Command codes of RG7000 HSM responses.
*/
public class RspCommandCode extends EnumType
{
	/** invalid unrecognized type **/
	public static final RspCommandCode INVALID = new RspCommandCode("INVALID"); 

	//normal operation

	/* A0-AZ key functions */

	/** A0 generate key **/
	public static final RspCommandCode A1_GENERATE_KEY = new RspCommandCode("A1"); 
	/** A2 generate/print component **/
	public static final RspCommandCode A3_GENERATE_AND_PRINT_COMPONENT = new RspCommandCode("A3"); 

	/** A4 form key from environmental components **/
	public static final RspCommandCode A5_FORM_KEY_FROM_ENV_COMPONENTS = new RspCommandCode("A5"); 
	/** A6 import key **/
	public static final RspCommandCode A7_IMPORT_KEY = new RspCommandCode("A7"); 
	/** A8 encrypt/export key **/
	public static final RspCommandCode A9_EXPORT_KEY = new RspCommandCode("A9"); 
	/** AA-AE und **/
	/** AF translate Working Keys from LMK to TMK **/
	public static final RspCommandCode AF_TRANSLATE_TMK_TPK_PVK_FROM_LMK_TMK = new RspCommandCode("AF"); 
	/** AG und **/
	/** AH translate TAK from LMK to TMK **/
	public static final RspCommandCode AH_TRANSLATE_TAK_FROM_LMK_TMK = new RspCommandCode("AH"); 
	/** AI-AS und **/
	/** AT generate CVV/CVC keys **/
	public static final RspCommandCode AT_GENERATE_CVK_PAIR = new RspCommandCode("AT"); 
	/** AU und **/
	/** AV translate CVV/CVC keys from LMK to ZMK **/
	public static final RspCommandCode AV_TRANSLATE_CVK_PAIR_FROM_LMK_ZMK = new RspCommandCode("AV"); 
	/** AW und **/
	/** AX translate CVV/CVC keys from ZMK to LMK **/
	public static final RspCommandCode AX_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK = new RspCommandCode("AX"); 
	/** AY und **/

	/* BA-BZ key functions */
	/** BA - BI not used **/
	/** BJ generate DES derivation key **/
	public static final RspCommandCode BJ_GENERATE_A_BASE_DERIVATION_KEY = new RspCommandCode("BJ"); 
	/** BK - BM not used **/
	/** BN load excluded PIN table **/
	public static final RspCommandCode BN_LOAD_EXCLUDED_PIN_TABLE = new RspCommandCode("BN"); 
	/** BO - BU not used **/
	/** BV generate Binary block key check value **/
	public static final RspCommandCode BV_GENERATE_A_KEY_CHECK_VALUE = new RspCommandCode("BV"); 
	/** BW not used **/
	/** BX translate a key from old LMK to new LMK **/
	public static final RspCommandCode BX_TRANSLATE_KEY_FROM_OLD_TO_NEW_LMK = new RspCommandCode("BX"); 
	/** BY not used **/
	/** BZ translate ZMK from ZMK encrypted under LMK to LMK **/
	public static final RspCommandCode BZ_TRANSLATE_ZMK_FROM_ZMK_LMK = new RspCommandCode("BZ"); 

	/* C0-CZ PINS, PVVS AND CVVS */
	/** CB translate PIN from TPK to ZPK **/
	public static final RspCommandCode CB_TRANSLATE_PIN_FROM_TPK_ZPK = new RspCommandCode("CB"); 
	/** CC not used **/
	/** CD translate PIN between ZPKs **/
	public static final RspCommandCode CD_TRANSLATE_PIN_FROM_ZPK_ZPK = new RspCommandCode("CD"); 
	/** CE - CI not used **/
	/** CJ translate PIN to ZPK from BDK **/
	public static final RspCommandCode CJ_TRANSLATE_PIN_FROM_BDK_ZPK = new RspCommandCode("CJ"); 
	/** CK - CS not used **/
	/** CT ModifyKey Block Header **/
	public static final RspCommandCode CT_MODIFY_KEY_BLOCK_HEADER = new RspCommandCode("CT"); 
	/** CU not used **/
	/** CV - CW not used **/
	/** CX generate a VISA Card Verification Value **/
	public static final RspCommandCode CX_GENERATE_VISA_CVV = new RspCommandCode("CX"); 
	/** CY not used **/
	/** CZ verify a VISA Card Verification Value **/
	public static final RspCommandCode CZ_VERIFY_VISA_CVV = new RspCommandCode("CZ"); 

	/* DA-DZ PIN AND PVV VERIFICATION, ENCRYPTED PIN AND PVV GENERATION AND LMK KEY TRANSLATION */
	/** DB verify Terminal PIN using IBM Method **/
	public static final RspCommandCode DB_VERIFY_TERMINAL_PIN_IBM = new RspCommandCode("DB"); 
	/** DC not used **/
	/** DD verify Terminal PIN using VISA Method **/
	public static final RspCommandCode DD_VERIFY_TERMINAL_PIN_VISA = new RspCommandCode("DD"); 
	/** DE not used **/
	/** DF generate IBM PIN Offset **/
	public static final RspCommandCode DF_GENERATE_IBM_PIN_OFFSET = new RspCommandCode("DF"); 
	/** DG not used **/
	/** DH generate a VISA PVV **/
	public static final RspCommandCode DH_GENERATE_VISA_PVV = new RspCommandCode("DH"); 
	/** DI - DW not used **/
	/**DX translate a BDK from ZMK to LMK encryption **/
	public static final RspCommandCode DX_TRANSLATE_BDK_FROM_ZMK_LMK = new RspCommandCode("DX"); 
	/** DY not used **/
	/** DZ translate a BDK from LMK to ZMK encryption */
	public static final RspCommandCode DZ_TRANSLATE_BDK_FROM_LMK_ZMK = new RspCommandCode("DZ"); 

	/* EA-EZ  
	 * 
	 * PIN and PVV verification (with limits), PIN generation and interchange */
	/** EB verify Interchange PIN using IBM method **/
	public static final RspCommandCode EB_VERIFY_INTERCHANGE_PIN_IBM = new RspCommandCode("EB"); 
	/** EC not used **/
	/** ED verify interchange PIN using VISA method **/
	public static final RspCommandCode ED_VERIFY_INTERCHANGE_PIN_VISA = new RspCommandCode("ED"); 
	/** EF derive PIN using IBM method and release Interchange PIN under ZPK **/
	public static final RspCommandCode EF_DERIVE_PIN_IBM = new RspCommandCode("EF"); 
	/** EG - EI not used **/

	/** EJ generate Public Private Key Pair **/
	public static final RspCommandCode EJ_GENERATE_PUBLIC_PRIVATE_KEY_PAIR = new RspCommandCode("EJ"); 
	/** EK not used **/
	/** EL not used **/
	/** EM not used **/
	/** EN translate Private Key **/
	public static final RspCommandCode EN_TRANSLATE_PRIVATE_KEY = new RspCommandCode("EN"); 
	/** EO not used **/
	/** EP import Public Key **/
	public static final RspCommandCode EP_IMPORT_PUBLIC_KEY = new RspCommandCode("EP"); 
	/** EQ - ES not used **/
	/** ET validate Certificate and import Public Key **/
	public static final RspCommandCode ET_VALIDATE_CERT_IMPORT_PUBLIC_KEY = new RspCommandCode("ET"); 
	/** EU not used **/
	/** EV translate Public Key **/
	public static final RspCommandCode EV_TRANSLATE_PUBLIC_KEY = new RspCommandCode("EV"); 
	/** EW not used **/
	/** EX generate RSA Signature **/
	public static final RspCommandCode EX_GENERATE_RSA_SIGNATURE = new RspCommandCode("EX"); 
	/** EY not used **/
	/** EZ validate RSA Signature **/
	public static final RspCommandCode EZ_VALIDATE_RSA_SIGNATURE = new RspCommandCode("EZ"); 

	/* FA-FZ  */
	/** FA not used **/
	/** FB translate ZPK from ZMK encrypted under LMK to LMK **/
	public static final RspCommandCode FB_TRANSLATE_ZPK_FROM_ZMK_LMK = new RspCommandCode("FB"); 
	/** FC not used **/
	/** FD translate TMK or TPK or PVK **/
	public static final RspCommandCode FD_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK = new RspCommandCode("FD"); 
	/** FE not used **/
	/** FF translate TMK or TPK or PVK from LMK to ZMK **/
	public static final RspCommandCode FF_TRANSLATE_TMK_TPK_PVK_FROM_LMK_ZMK = new RspCommandCode("FF"); 
	/** FG - FI not used **/
	/** FJ generate ZEK/ZAK pair **/
	public static final RspCommandCode FJ_GENERATE_ZEK_ZAK = new RspCommandCode("FJ"); 
	/** FK not used **/
	/** FL translate ZEK/ZAK from ZMK to LMK **/
	public static final RspCommandCode FL_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK = new RspCommandCode("FL"); 
	/** FM - FM not used **/
	/** FN translate ZEK/ZAK from LMK to ZMK **/
	public static final RspCommandCode FN_TRANSLATE_ZEK_ZAK_FROM_LMK_ZMK = new RspCommandCode("FN"); 


	/* G0-GZ RSA AND AS 2805 FUNCTIONS */

	/** GL export Key under RSA Public Key **/
	public static final RspCommandCode GL_EXPORT_KEY_UNDER_RSA_PUBLIC_KEY = new RspCommandCode("GL"); 
	/** G1 translate PIN from BDK to ZPK using 3DES DUKPT **/
	public static final RspCommandCode G1_TRANSLATE_PIN_FROM_BDK_ZPK_3DES_DUKPT = new RspCommandCode("G1"); 
	/** GX generate MAC using a 3DES DUKPT session key **/
	public static final RspCommandCode GX_GENERATE_MAC_3DES_DUKPT = new RspCommandCode("GX"); 
	/** GD translate ZPK from LMK to ZMK **/
	public static final RspCommandCode GD_TRANSLATE_ZPK_FROM_LMK_ZMK = new RspCommandCode("GD"); 

	/* H0-HZ KEY GENERATION AND RSA KEY MANAGEMENT */
	/** HB generate TAK **/
	public static final RspCommandCode HB_GENERATE_TAK = new RspCommandCode("HB"); 
	/** HC not used, use HD instead **/
	/** HD generate a TMK, TPK or PVK **/
	public static final RspCommandCode HD_GENERATE_TMK_TPK_PVK = new RspCommandCode("HD"); 

	/* I0-IZ KEY GENERATION */
	/** IB generate a ZPK **/
	public static final RspCommandCode IB_GENERATE_ZPK = new RspCommandCode("IB"); 

	/* JA-JZ */
	/** JB generate random PIN **/
	public static final RspCommandCode JB_GENERATE_RANDOM_PIN = new RspCommandCode("JB"); 
	/** JD translate PIN from TPK to LMK **/
	public static final RspCommandCode JD_TRANSLATE_PIN_FROM_TPK_LMK = new RspCommandCode("JD"); 
	/** JF translate PIN from ZPK to LMK **/
	public static final RspCommandCode JF_TRANSLATE_PIN_FROM_ZPK_LMK = new RspCommandCode("JF"); 
	/**JH translate PIN from LMK to ZPK **/
	public static final RspCommandCode JH_TRANSLATE_PIN_FROM_LMK_ZPK = new RspCommandCode("JH"); 
	/** JK - JS not used **/
	/** JT verify an ARQC and generate an ARPC **/
	public static final RspCommandCode JT_ARQC_VERIFICATION = new RspCommandCode("JT"); 
	/** JV generate a Secure Message with Integrity **/
	public static final RspCommandCode JV_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY = new RspCommandCode("JV"); 	


	/* KA-KZ Message Authentication */
	/** KA - KQ not used **/
	/** KR verify Authorisation Request Cryptogram **/
	public static final RspCommandCode KR_ARQC_VERIFICATION = new RspCommandCode("KR"); 
	/** KS - KU not used **/
	/** KV generate a Secure Message with Integrity **/
	public static final RspCommandCode KV_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY = new RspCommandCode("KV"); 
	/** KW not used **/
	/** KX verify an ARQC and generate an ARPC **/
	public static final RspCommandCode KX_VERIFY_ARQC_GENERATE_ARPC = new RspCommandCode("KX"); 
	/** KY not used **/
	/** KZ generate a Secure Message with Integrity **/
	public static final RspCommandCode KZ_GENERATE_SECURE_MESSAGE_WITH_INTEGRITY = new RspCommandCode("KZ"); 

	/* L0-LZ */
	/** L1 generate an HMACSecret Key **/
	public static final RspCommandCode L1_GENERATE_HMAC_SECRET_KEY = new RspCommandCode("L1"); 
	/** LR generate HMAC on data block **/
	public static final RspCommandCode LR_GENERATE_HMAC_ON_DATA_BLOCK = new RspCommandCode("LR"); 
	/** LT verify HMAC on data block **/
	public static final RspCommandCode LT_VERIFY_HMAC_ON_DATA_BLOCK = new RspCommandCode("LT"); 
	/** LV import HMAC Secret Key under ZMK **/
	public static final RspCommandCode LV_IMPORT_HMAC_UNDER_ZMK = new RspCommandCode("LV"); 
	/** LX export HMAC Secret Key under ZMK */
	public static final RspCommandCode LX_EXPORT_HMAC_UNDER_ZMK = new RspCommandCode("LX");
	/** LZ translate HMAC from old LMK to new LMK */
	public static final RspCommandCode LZ_TRANSLATE_HMAC_FROM_OLD_TO_NEW_LMK = new RspCommandCode("LZ");
	/** MB generate a MAC **/
	public static final RspCommandCode MB_GENERATE_MAC = new RspCommandCode("MB"); 
	/** MC not used **/
	/** MD not used **/
	/** ME - MG not used **/
	/** MH translate TAK from LMK to ZMK **/
	public static final RspCommandCode MH_TRANSLATE_TAK_FROM_LMK_ZMK = new RspCommandCode("MH"); 
	/** MI - MQ not used **/
	/** MR generate a MAC on a large variable length message **/
	public static final RspCommandCode MR_GENERATE_MAC_LARGE_MESSAGE = new RspCommandCode("MR"); 
	/** MJ translate TAK from ZMK to LMK **/
	public static final RspCommandCode MJ_TRANSLATE_TAK_FROM_ZMK_LMK = new RspCommandCode("MJ"); 	
	/** MS not used **/
	/** MT generate an ISO 16609 (ANSI X9.19) MAC **/
	public static final RspCommandCode MT_GENERATE_MAC_ANSI_X919 = new RspCommandCode("MT");
	/** MU not used **/
	/** MV not used **/
	/** MW not used **/
	/** MX not used **/
	/** MY not used  */
	/** MZ not used */
	/** M0 not used */
	/** M1 Encrypt Data Block **/
	public static final RspCommandCode M1_ENCRYPT_DATA_BLOCK_3DES_DUKPT = new RspCommandCode("M1");
	/** M2 not used */
	/** M3 Decrypt Data Block **/
	public static final RspCommandCode M3_DECRYPT_DATA_BLOCK_3DES_DUKPT = new RspCommandCode("M3");
	/** M4 not used */
	/** M5 not used */
	/** M6 not used */
	/** M7 generate a MAC */
	public static final RspCommandCode M7_GENERATE_MAC = new RspCommandCode("M7");
	/** M8 not used */
	/** M9 verify a MAC */
	public static final RspCommandCode M9_VERIFY_MAC = new RspCommandCode("M9");

	/** NA - NG not used */
	/** NH decrypt encrypted PIN block **/
	public static final RspCommandCode NH_DECRYPT_ENCRYPTED_PIN = new RspCommandCode("NH");
	/** NI - NO not used */
	/** NP query HSM status **/
	public static final RspCommandCode NP_HSM_STATUS = new RspCommandCode("NP");
	/** NQ - PM not used **/
	/** PN verify a dynamic CVV **/
	public static final RspCommandCode PN_VERIFY_DYNAMIC_CVV = new RspCommandCode("PN");

	/** RA - RI not used **/
	/** RJ send transaction response with online PIN request to POS **/
	public static final RspCommandCode RJ_TRANSACTION_REQUEST_WITH_PIN = new RspCommandCode("RJ");
	/** RK not used **/
	/** RL send transaction response without PIN request to POS **/
	public static final RspCommandCode RL_TRANSACTION_REQUEST_WITHOUT_PIN = new RspCommandCode("RL");
	/** RM not used **/
	public static final RspCommandCode RN_ADMINISTRATION_REQUEST_MESSAGE = new RspCommandCode("RN");
	/** RO not used **/
	/** RP transaction response **/
	public static final RspCommandCode RP_TRANSACTION_RESPONSE = new RspCommandCode("RP");
	/** RQ not used **/
	/** RR generate transaction response **/
	public static final RspCommandCode RR_GENERATE_TRANSACTION_RESPONSE = new RspCommandCode("RR");
	/** RS not used **/
	/** RT confirmation **/
	public static final RspCommandCode RT_CONFIRMATION = new RspCommandCode("RT");
	/** RU not used **/
	/** RV accept POS transaction request with online PIN request **/
	public static final RspCommandCode RV_TRANSACTION_REQUEST_WITH_PIN_CI = new RspCommandCode("RV");
	/** RW not used **/
	/** RX translate ANSI X9.17 message from one Keyval to another **/
	public static final RspCommandCode RX_TRANSLATE_KEYVAL = new RspCommandCode("RX");
	/** RY not used **/
	/** RZ AMEX CSC **/
	public static final RspCommandCode RZ_AMEX_CSC = new RspCommandCode("RZ");


	/** ZZ command not recognised (or not licensed) **/
	public static final RspCommandCode ZZ = new RspCommandCode("ZZ");


	/**
	 * Builds an instance whose value is null rather than a two-character code. No constant here
	 * uses this constructor, so getFromValue never resolves to such an instance.
	 */
	private RspCommandCode(
			)
	{
		// A null value passes straight to EnumType; the lookup in getFromValue compares against
		// the values passed to the other constructor.
		super(null);
	}


	/**
	 * Each constant registers its two-character response code with EnumType so getFromValue can
	 * find it later. Two constants sharing a code string would make the lookup ambiguous, so every
	 * new code must be unique within this class.
	 */
	private RspCommandCode(
		String		response_code
		)
	{
		// The value passed here is the exact string the lookup matches against, e.g. "A1" for the
		// response to an A0 request.
		super(response_code);
	}


	/**
	 * Maps a command code taken from an HSM response to its constant. An unknown, empty or null
	 * code never yields null; it yields INVALID, so callers can compare without a null check.
	 */
	public static RspCommandCode getFromValue(
		String		command_code_str) 
	{
		// The cast holds because the lookup is scoped to RspCommandCode.class, so only constants
		// declared in this class can match.
		RspCommandCode element = (RspCommandCode)getFromValue(RspCommandCode.class, command_code_str);
		if (element == null)
		{
			// INVALID is itself registered under the string "INVALID", so a response carrying that
			// literal text also resolves here.
			return INVALID;
		}
		return element;
	}
}
