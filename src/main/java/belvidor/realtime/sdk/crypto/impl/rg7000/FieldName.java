/*
 * Defines a fixed set of FieldName constants. Each is a static final instance of an EnumType
 * subclass, created once during class initialization, in declaration order, with a label string
 * passed to the superclass constructor. Other code names a field by its constant. getFromValue
 * works the other way: it passes a string and FieldName.class to the inherited lookup and turns a
 * null result into INVALID. Constant names and their labels often differ in case, spacing, wording
 * or punctuation, so a label cannot be built mechanically from a constant name, and every label
 * has to be read as written.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.util.EnumType;

/**
 * Serves as a container class for field names used in the RG7000 implementation 
 * of the abstract board.<br><br>
 */
public class FieldName extends EnumType
{
	 /**
	  * Fallback object that getFromValue returns whenever the inherited lookup yields null, so
	  * callers get this shared instance and can compare against it by reference. Being declared
	  * first, it is created before every other constant during class initialization. Its label is
	  * the capitalised text INVALID.
	  */
	 public static final FieldName INVALID                           		= new FieldName("INVALID");
	 /**
	  * Sits out of alphabetical order near the top. Its label, KEY (ZMK) A1, differs from the
	  * label of KEY_UNDER_ZMK further down, Key (ZMK), in letter case and in the A1 suffix, so the
	  * two are separate objects with separate labels.
	  */
	 public static final FieldName KEY_UNDER_ZMK_A1                  		= new FieldName("KEY (ZMK) A1");
	 /**
	  * ACCOUNT_NUMBER, its pointer and EXTENDED_ACCOUNT_NUMBER_POINTER further down are three
	  * distinct constants. PRIMARY_ACCOUNT_NUMBER and PAN_PAN_SEQUENCE_NO are separate from all of
	  * them as well.
	  */
	 public static final FieldName ACCOUNT_NUMBER                           = new FieldName("Account Number");
	 public static final FieldName ACCOUNT_NUMBER_POINTER     				= new FieldName("Account Number Pointer");
	 public static final FieldName APPLICATION_CRYPTOGRAM         			= new FieldName("Application Cryptogram");
	 public static final FieldName ALGORITHM                            	= new FieldName("Algorithm");
	 public static final FieldName ARC                               		= new FieldName("ARC");
	 public static final FieldName ARPC                              		= new FieldName("ARPC");
	 /**
	  * One constant and one label cover the three codes ARQC, TC and AAC together; the label
	  * simply swaps the underscores for spaces.
	  */
	 public static final FieldName ARQC_TC_AAC                              = new FieldName("ARQC TC AAC");
	 public static final FieldName ATALLA_VARIANT                           = new FieldName("Atalla Variant");
	 public static final FieldName ATC                              		= new FieldName("ATC");
	 /**
	  * ATC_5_N and ATC_6_N use their own identifiers, underscores included, as labels, while ATC
	  * just above uses the bare text ATC. Their label text therefore matches the Java name
	  * exactly.
	  */
	 public static final FieldName ATC_5_N                              	= new FieldName("ATC_5_N");
	 public static final FieldName ATC_6_N                              	= new FieldName("ATC_6_N");
	 public static final FieldName AUTH_DATA                          		= new FieldName("Auth Data");
	 /**
	  * AUTH_PARA and AUTH_PARA_DATA_BLOCK keep the shortened word Para in their labels. They are
	  * distinct from AUTH_DATA and from PROPRIETARY_AUTH_DATA further down.
	  */
	 public static final FieldName AUTH_PARA									= new FieldName("Auth Para");
	 public static final FieldName AUTH_PARA_DATA_BLOCK							= new FieldName("Auth Para Data Block");
	 public static final FieldName BDK                           			= new FieldName("BDK");
	 public static final FieldName CERTIFICATE                              = new FieldName("Certificate");
	 /**
	  * CERTIFICATE_LENGTH is one of several paired length constants, like HASH_LENGTH,
	  * MESSAGE_LENGTH and SIGNATURE_LENGTH. Each is a separate object from the value field it
	  * names.
	  */
	 public static final FieldName CERTIFICATE_LENGTH                    	= new FieldName("Certificate Length");
	 public static final FieldName CHANGE_FIELD                             = new FieldName("Change Field");
	 public static final FieldName CHECK_LENGTH                             = new FieldName("Check Length");
	 public static final FieldName CHECK_VALUE                              = new FieldName("Check Value");
	 public static final FieldName CHECK_VALUE_LENGTH                       = new FieldName("Check Value Length");
	 public static final FieldName CHECK_VALUE_OFFSET                       = new FieldName("Check Value Offset");
	 public static final FieldName CIPHERTEXT_MESSAGE_DATA          		= new FieldName("Ciphertext Message Data");
	 /**
	  * A delimiter constant of its own, separate from the generic DELIMITER further down, so this
	  * delimiter carries a label of its own.
	  */
	 public static final FieldName CIPHERTEXT_MESSAGE_DATA_DELIMITER  		= new FieldName("Ciphertext Message Data Delimiter");                    
	 public static final FieldName COMMAND_CODE                             = new FieldName("Command Code");
	 public static final FieldName CONFIDENTIALITY_SESSION_DATA				= new FieldName("Confidentiality Session Data");
	 /**
	  * The CS prefix exists only in the constant names. The labels Old Value and New Value carry
	  * no prefix, so a search of label text for CS finds neither of them.
	  */
	 public static final FieldName CS_OLD_VALUE								= new FieldName("Old Value");
	 public static final FieldName CS_NEW_VALUE								= new FieldName("New Value");
	 /**
	  * The CSC group has six constants, one value and one verification constant for each of the 5,
	  * 4 and 3 digit lengths, plus CSC_MODE. CSC_MODE's label reads CSC operation mode rather than
	  * echoing its name.
	  */
	 public static final FieldName CSC_5_DIGIT								= new FieldName("5-digit CSC");
	 public static final FieldName CSC_4_DIGIT               			    = new FieldName("4-digit CSC");	
	 public static final FieldName CSC_3_DIGIT                             	= new FieldName("3-digit CSC");	
	 public static final FieldName CSC_5_DIGIT_VERIFICATION					= new FieldName("5-digit CSC verification");
	 public static final FieldName CSC_4_DIGIT_VERIFICATION               	= new FieldName("4-digit CSC verification");	
	 public static final FieldName CSC_3_DIGIT_VERIFICATION                	= new FieldName("3-digit CSC verification");
	 public static final FieldName CSC_MODE                             	= new FieldName("CSC operation mode");
	 public static final FieldName CSCK                              		= new FieldName("CSCK");
	 public static final FieldName CSU                              		= new FieldName("Card Status Update");
	 /**
	  * The label equals the identifier, underscores included. STORED_TMK_TPK_PVK and TMK_TPK_PVK
	  * further down follow the same pattern.
	  */
	 public static final FieldName CURRENT_TMK_TPK_PVK                      = new FieldName("CURRENT_TMK_TPK_PVK");
	 public static final FieldName CVC3													= new FieldName("CVC3");
	 /**
	  * The CVK constants split into the combined key, the pair and the scheme, and into check
	  * values for A, B and both together. Each has its own label, so code must pick the exact
	  * constant rather than reuse CVK_AB.
	  */
	 public static final FieldName CVK_AB                              		= new FieldName("CVK AB");
	 public static final FieldName CVK_AB_PAIR							    = new FieldName("CVK AB PAIR");
	 public static final FieldName CVK_A_CHECK_VALUE                        = new FieldName("CVK A Check Value");
	 public static final FieldName CVK_B_CHECK_VALUE                        = new FieldName("CVK B Check Value");
	 public static final FieldName CVK_AB_CHECK_VALUE                       = new FieldName("CVK AB Check Value");
	 public static final FieldName CVK_KEY_SCHEME					        = new FieldName("CVK Key Scheme");
	 public static final FieldName CVV                               		= new FieldName("CVV");
	 public static final FieldName DATA                               		= new FieldName("Data");
	 /**
	  * The label starts with a lower-case d, dCVV, unlike the all-capital CVV label just above it.
	  */
	 public static final FieldName DCVV					          				= new FieldName("dCVV");
	 /**
	  * DECIMALIZATION_TABLE and EXCLUDED_PIN_TABLE further down are both table fields with
	  * distinct labels. The second comes with EXCLUDED_PIN_COUNT and EXCLUDED_PIN_LENGTH beside
	  * it.
	  */
	 public static final FieldName DECIMALIZATION_TABLE                     = new FieldName("Decimalization Table");
	 public static final FieldName DECRYPTED_MESSAGE                        = new FieldName("Decrypted Message");
	 public static final FieldName DELIMITER                                = new FieldName("Delimiter");
	 /**
	  * DELIMITER2 to DELIMITER4 have the labels Delimiter2, Delimiter3 and Delimiter4, with no
	  * space before the digit, unlike the spaced words used by most labels.
	  */
	 public static final FieldName DELIMITER2                               = new FieldName("Delimiter2");
	 public static final FieldName DELIMITER3                               = new FieldName("Delimiter3");
	 public static final FieldName DELIMITER4                               = new FieldName("Delimiter4");
	 public static final FieldName DERIVE_KEY_MODE							= new FieldName("Derive Key Mode");
	 public static final FieldName DESTINATION_PIN_BLOCK                    = new FieldName("Destination PIN Block");
	 public static final FieldName DESTINATION_PIN_BLOCK_FORMAT   			= new FieldName("Destination PIN Block Format");
	 public static final FieldName DESTINATION_ZPK                          = new FieldName("Destination ZPK");
	 /**
	  * The GK-specific constants carry for GK command in their labels, like the EI, KU, KY and JU
	  * variants further down. Each is a separate object from its general counterpart, such as
	  * KEY_TYPE or KEY_LENGTH.
	  */
	 public static final FieldName DES_KEY_GK               				= new FieldName("DES Key for GK command");
	 public static final FieldName DES_KEY_FLAG_GK             				= new FieldName("DES Key Flag for GK command");
	 public static final FieldName DIAGNOSTIC_DATA              			= new FieldName("Diagnostic Data");
	 public static final FieldName DUKPT_MASTER_KEY                         = new FieldName("DUKPT Master Key");
	 public static final FieldName DUKPT_MASTER_KEY_TYPE                    = new FieldName("DUKPT Master Key Type");
	 public static final FieldName EMV_MAC                                  = new FieldName("EMV MAC");
	 public static final FieldName ENCRYPTION_ID								= new FieldName("Encryption ID");
	 public static final FieldName ENCRYPTED_KEY                        	= new FieldName("Encrypted Key");
	 public static final FieldName ENCRYPTED_PIN                            = new FieldName("Encrypted PIN");
	 public static final FieldName ENCRYPTED_MESSAGE                        = new FieldName("Encrypted Message");
	 public static final FieldName END_MESSAGE_DELIMITER                    = new FieldName("End Message Delimiter");
	 /**
	  * ERROR_CODE and RESPONSE_CODE further down are two separate constants with the labels Error
	  * Code and Response Code. Code checking one of them does not match the other.
	  */
	 public static final FieldName ERROR_CODE                          		= new FieldName("Error Code");
	 public static final FieldName EXCLUDED_PIN_COUNT                       = new FieldName("Excluded PIN Count");
	 public static final FieldName EXCLUDED_PIN_LENGTH                      = new FieldName("Excluded PIN Length");
	 public static final FieldName EXCLUDED_PIN_TABLE                       = new FieldName("Excluded PIN Table");
	 public static final FieldName EXPIRATION_DATE                          = new FieldName("Expiration Date");
	 public static final FieldName EXPORTABILITY					       		= new FieldName("Exportability");
	 /**
	  * The label is only Cryptogram, with no prefix matching the constant name. It is easy to
	  * confuse with APPLICATION_CRYPTOGRAM, whose label is Application Cryptogram.
	  */
	 public static final FieldName EXPRESSPAY_CRYPTOGRAM                    = new FieldName("Cryptogram");
	 public static final FieldName EXTENDED_ACCOUNT_NUMBER_POINTER          = new FieldName("Extended Account Number Pointer");
	 public static final FieldName EXTENDED_MESSAGE_TEXT                    = new FieldName("Extended Message Text");
	 public static final FieldName EXTENDED_PIN_BLOCK_POINTER               = new FieldName("Extended PIN Block Pointer");
	 /**
	  * C and D are declared before A and B. Both labels use an ampersand, Fields C & D and Fields
	  * A & B, rather than the word and used in the names.
	  */
	 public static final FieldName FIELDS_C_AND_D                           = new FieldName("Fields C & D");
	 public static final FieldName FIELDS_A_AND_B                           = new FieldName("Fields A & B");
	 public static final FieldName FLAG                               		= new FieldName("Flag");
	 /**
	  * The label is the abbreviation Msg body, which shares only the word body with the constant
	  * name.
	  */
	 public static final FieldName GENERIC_BODY								= new FieldName("Msg body");
	 public static final FieldName HASH_ID								    = new FieldName("Hash ID");
	 /**
	  * HASH_LENGTH and HASH_OFFSET have labels that follow their names. Beside HASH_ID they form a
	  * set of three separate constants.
	  */
	 public static final FieldName HASH_LENGTH                        		= new FieldName("Hash Length");
	 public static final FieldName HASH_OFFSET                        		= new FieldName("Hash Offset");
	 public static final FieldName HMAC                               		= new FieldName("HMAC");
	 public static final FieldName HMAC_DATA							    = new FieldName("HMAC Data");
	 /**
	  * For the HMAC key formats the label puts Input or Output first, as in Input HMAC Key Format,
	  * while the constant name puts it after HMAC_KEY.
	  */
	 public static final FieldName HMAC_KEY_INPUT_FORMAT                  	= new FieldName("Input HMAC Key Format");
	 public static final FieldName HMAC_KEY_OUTPUT_FORMAT                  	= new FieldName("Output HMAC Key Format");
	 public static final FieldName HMAC_KEY_UNDER_LMK                  		= new FieldName("HMAC Key under LMK");
	 public static final FieldName HMAC_KEY_UNDER_ZMK                  		= new FieldName("HMAC Key under ZMK");
	 public static final FieldName HMAC_KEY_LENGTH							= new FieldName("HMAC Key Length");
	 public static final FieldName HMAC_KEY_USAGE							= new FieldName("HMAC Key Usage");
	 public static final FieldName HMAC_LENGTH									= new FieldName("HMAC Length");		
	 /**
	  * The short name IKSN goes with a spelled-out label, Initial Key Serial Number.
	  * KEY_SERIAL_NUMBER and KSN_DESCRIPTOR further down are separate constants with their own
	  * labels.
	  */
	 public static final FieldName IKSN                           			= new FieldName("Initial Key Serial Number");
	 public static final FieldName IV                            			= new FieldName("IV");
	 /**
	  * The label keeps the suffix in capitals as IV RSP, so it differs from the plain IV label
	  * just above.
	  */
	 public static final FieldName IV_RSP                      				= new FieldName("IV RSP");
	 public static final FieldName IVCVC3                     				= new FieldName("IVCVC3");
	 public static final FieldName INPUT_FORMAT_FLAG                        = new FieldName("Input Format Flag");
	 public static final FieldName INTEGRITY_SESSION_DATA					= new FieldName("Integrity Session Data");
	 public static final FieldName KEY                               		= new FieldName("Key");
	 /**
	  * The key block constants, covering template length, template, type and version ID, each get
	  * a spelled-out label that matches the words of the constant name.
	  */
	 public static final FieldName KEY_BLOCK_TEMPLATE_LENGTH          		= new FieldName("Key Block Template Length");
	 public static final FieldName KEY_BLOCK_TEMPLATE                   	= new FieldName("Key Block Template");
	 public static final FieldName KEY_BLOCK_TYPE                 			= new FieldName("Key Block Type");
	 public static final FieldName KEY_BLOCK_VERSION_ID                   	= new FieldName("Key Block Version ID");
	 public static final FieldName KEY_CHECK_VALUE                        	= new FieldName("Key Check Value");
	 public static final FieldName KEY_CHECK_VALUE_TYPE                   	= new FieldName("Key Check Value Type");
	 public static final FieldName KEY_DERIVATION_METHOD                  	= new FieldName("Key Derivation Method");
	 public static final FieldName KEY_LENGTH                    			= new FieldName("Key Length");
	 public static final FieldName KEY_LENGTH_EI                    		= new FieldName("Key Length for EI command");
	 public static final FieldName KEY_OFFSET                    			= new FieldName("Key Offset");
	 public static final FieldName KEY_SCHEME_LMK                   		= new FieldName("Key Scheme LMK");
	 public static final FieldName KEY_SCHEME_TMK                   		= new FieldName("Key Scheme TMK");
	 public static final FieldName KEY_SCHEME_ZMK                   		= new FieldName("Key Scheme ZMK");
	 public static final FieldName KEY_SERIAL_NUMBER                   		= new FieldName("Key Serial Number");
	 public static final FieldName KEY_TYPE                      			= new FieldName("Key Type"); 
	 public static final FieldName KEY_TYPE_DELIMITER    					= new FieldName("Key Type Delimiter");
	 public static final FieldName KEY_TYPE_GK                      		= new FieldName("Key Type for GK command");	
	 /**
	  * KEY_TYPE_KU through KEY_TYPE_EI label themselves Key Type for the named command.
	  * KEY_TYPE_MS breaks that pattern with the label Key Type MS, and KEY_TYPE_DELIMITER and
	  * KEY_TYPE_CODE are separate again.
	  */
	 public static final FieldName KEY_TYPE_KU                       			= new FieldName("Key Type for KU command");	
	 public static final FieldName KEY_TYPE_KY                       			= new FieldName("Key Type for KY command");
	 public static final FieldName KEY_TYPE_JU                       			= new FieldName("Key Type for JU command");
	 public static final FieldName KEY_TYPE_EI                       			= new FieldName("Key Type for EI command");
	 public static final FieldName KEY_TYPE_MS                       			= new FieldName("Key Type MS");
	 public static final FieldName KEY_TYPE_CODE                   		 	= new FieldName("Key Type Code");		
	 /**
	  * The LMK and ZMK key labels use parentheses, Key (LMK) and Key (ZMK). ZPK_UNDER_LMK and
	  * ZPK_UNDER_ZMK further down spell out Under instead.
	  */
	 public static final FieldName KEY_UNDER_LMK                     		= new FieldName("Key (LMK)");
	 public static final FieldName KEY_UNDER_ZMK                     		= new FieldName("Key (ZMK)");
	 public static final FieldName KEY_USAGE									= new FieldName("Key Usage");
	 /**
	  * The label equals the identifier KEYVAL and is written as one word, unlike the spaced Key
	  * labels around it.
	  */
	 public static final FieldName KEYVAL													= new FieldName("KEYVAL");
	 public static final FieldName KEY_VERSION_NUMBER                  		= new FieldName("Key Version Number");
	 public static final FieldName KSN_DESCRIPTOR                   		= new FieldName("KSN Descriptor");
	 /**
	  * The KU and KY offsets are separate from the general OFFSET, KEY_OFFSET and the other offset
	  * constants. Their labels name the command.
	  */
	 public static final FieldName KU_OFFSET                    			= new FieldName("KU command Offset");
	 public static final FieldName KY_OFFSET									= new FieldName("KY command Offset");
	 /**
	  * LMK_ID_DELIMITER, LMK_FLAG and LMK_IDENTIFIER are three separate constants. Only the last
	  * spells out Identifier in its label.
	  */
	 public static final FieldName LMK_ID_DELIMITER							= new FieldName("LMK ID Delimiter");
	 public static final FieldName LMK_FLAG										= new FieldName("LMK Flag");
	 public static final FieldName LMK_IDENTIFIER								= new FieldName("LMK Identifier");
	 public static final FieldName MAB                               		= new FieldName("MAB");
	 public static final FieldName MAC												= new FieldName("MAC");
	 /**
	  * The MAC group has separate constants for algorithm, residue, message data, method, mode and
	  * size. These are distinct from EMV_MAC, PUBLIC_KEY_MAC and the bare MAC.
	  */
	 public static final FieldName MAC_ALGORITHM                        	= new FieldName("MAC Algorithm");
	 public static final FieldName MAC_RESIDUE                          	= new FieldName("MAC Residue");
	 public static final FieldName MAC_MESSAGE_DATA   				        = new FieldName("MAC Message Data");
	 public static final FieldName MAC_METHOD                        		= new FieldName("MAC Method");
	 public static final FieldName MAC_MODE														= new FieldName("MAC Mode");
	 public static final FieldName MAC_SIZE                         		= new FieldName("MAC Size");
	 public static final FieldName MASK_GENERATION_FUNCTION					= new FieldName("Mask Generation Function");
	 /**
	  * MAXIMUM_PIN_LENGTH and PIN_LENGTH further down are separate constants. The first has the
	  * label Maximum PIN Length.
	  */
	 public static final FieldName MAXIMUM_PIN_LENGTH                       = new FieldName("Maximum PIN Length");
	 public static final FieldName MGF_HASH_FUNCTION								= new FieldName("MGF Hash Function");
	 public static final FieldName MESSAGE                            		= new FieldName("Message");
	 public static final FieldName MESSAGE_BLOCK							    = new FieldName("Message Block");
	 public static final FieldName MESSAGE_BLOCK_NUMBER					    = new FieldName("Message Block Number");
	 public static final FieldName MESSAGE_DATA							    = new FieldName("Message Data");
	 public static final FieldName MESSAGE_HEADER						    = new FieldName("Message Header");
	 public static final FieldName MESSAGE_LENGTH                        	= new FieldName("Message Length");
	 public static final FieldName MESSAGE_TEXT                        	 	= new FieldName("Message Text");
	 public static final FieldName MESSAGE_TRAILER							= new FieldName("Message Trailer");
	 public static final FieldName MESSAGE_TYPE											= new FieldName("Message Type");
	 /**
	  * The MK_ constants keep underscores in their labels, matching their identifiers exactly,
	  * unlike the spaced labels used by most other constants.
	  */
	 public static final FieldName MK_AC                             		= new FieldName("MK_AC");
	 public static final FieldName MK_DCVV													= new FieldName("MK_DCVV");
	 public static final FieldName MK_SMI															= new FieldName("MK_SMI");
	 public static final FieldName MK_SMC														= new FieldName("MK_SMC");
	 public static final FieldName MODE                                 	= new FieldName("Mode");
	 public static final FieldName MODE_FLAG													= new FieldName("Mode Flag");
	 public static final FieldName MODE_OF_USE														= new FieldName("Mode of Use");
	 public static final FieldName MODIFIED_EXPORT_VALUE									= new FieldName("Modified Export Value");
	 /**
	  * MODULUS_LENGTH, PRIVATE_KEY_LENGTH and the other length constants are distinct objects.
	  * Each label names its own length.
	  */
	 public static final FieldName MODULUS_LENGTH                           = new FieldName("Modulus Length");
	 public static final FieldName NEW_KEY_UNDER_LMK                        = new FieldName("New Key Under LMK");
	 public static final FieldName NEW_KEY_UNDER_THE_CURRENT_KEY            = new FieldName("New Key Under The Current Key");
	 public static final FieldName NR_OPTIONAL_BLOCKS							= new FieldName("Number of Optional Blocks");
	 /**
	  * The OAEP labels spell out Encoding Parameters, while the constant names shorten it to
	  * ENC_PARAMS.
	  */
	 public static final FieldName OAEP_ENC_PARAMS_LENGTH									= new FieldName("OAEP Encoding Parameters Length");
	 public static final FieldName OAEP_ENC_PARAMS													= new FieldName("OAEP Encoding Parameters");
	 public static final FieldName OFFSET                                	= new FieldName("Offset");
	 public static final FieldName OUTPUT_FORMAT_FLAG								= new FieldName("Output Format Flag");
	 /**
	  * The label spells out Proprietary Authentication Data, so its wording differs from the AUTH
	  * abbreviation used in the constant name.
	  */
	 public static final FieldName PROPRIETARY_AUTH_DATA									= new FieldName("Proprietary Authentication Data");
	 public static final FieldName PAD_MODE_ID														= new FieldName("PAD Mode ID");
	 public static final FieldName PADDING_METHOD													= new FieldName("Padding Method");
	 public static final FieldName PADDING_FLAG														= new FieldName("Padding Flag");
	 public static final FieldName PAN_PAN_SEQUENCE_NO                      = new FieldName("PAN PAN Sequence No");
	 /**
	  * CLEAR_PIN's label is just PIN, whereas the constant named PIN below has the label PIN under
	  * LMK. Matching by label text and matching by constant name therefore lead to different
	  * constants for the word PIN.
	  */
	 public static final FieldName CLEAR_PIN                                = new FieldName("PIN");
	 public static final FieldName PIN                                		= new FieldName("PIN under LMK");
	 public static final FieldName PIN_BLOCK                            	= new FieldName("PIN Block");
	 /**
	  * PIN_BLOCK_POINTER and EXTENDED_PIN_BLOCK_POINTER are separate constants. So are PIN_BLOCK
	  * and the source and destination PIN block constants.
	  */
	 public static final FieldName PIN_BLOCK_POINTER						= new FieldName("PIN Block Pointer"); 
	 public static final FieldName PIN_BLOCK_FORMAT_CODE              		= new FieldName("PIN Block Format Code"); 
	 public static final FieldName PIN_LENGTH                              	= new FieldName("PIN Length"); 
	 public static final FieldName PIN_VALIDATION_DATA                    	= new FieldName("PIN Validation Data"); 
	 public static final FieldName PLAINTEXT_MESSAGE_DATA           		= new FieldName("Plaintext Message Data");  
	 public static final FieldName PRIMARY_ACCOUNT_NUMBER                   = new FieldName("Primary Account Number");
	 /**
	  * The private key group covers a flag, data, length and the key itself as four distinct
	  * constants. PUBLIC_KEY and its related constants follow as a separate group.
	  */
	 public static final FieldName PRIVATE_KEY_FLAG													= new FieldName("Private Key Flag");	
	 public static final FieldName PRIVATE_KEY_DATA                         = new FieldName("Private Key Data");
	 public static final FieldName PRIVATE_KEY_LENGTH                        = new FieldName("Private Key Length");
	 public static final FieldName PRIVATE_KEY			                    = new FieldName("Private Key");
	 public static final FieldName PUBLIC_EXPONENT                        	= new FieldName("Public Exponent");
	 public static final FieldName PUBLIC_KEY					           		= new FieldName("Public Key");
	 public static final FieldName PUBLIC_KEY_AUTH_DATA					    = new FieldName("Public Key Auth Data");
	 public static final FieldName PUBLIC_KEY_ENCODING									= new FieldName("Public Key Encoding");
	 public static final FieldName PUBLIC_KEY_OFFSET                        = new FieldName("Public Key Offset");
	 public static final FieldName PUBLIC_KEY_MAC                        	= new FieldName("Public Key Mac");
	 public static final FieldName PVK                               		= new FieldName("PVK");
	 public static final FieldName PVKI                               		= new FieldName("PVKI");
	 /**
	  * The label is PVK_PAIR_VALUE, with underscores and an extra word not in the constant name
	  * PVK_PAIR.
	  */
	 public static final FieldName PVK_PAIR															= new FieldName("PVK_PAIR_VALUE");
	 public static final FieldName PVV                               		= new FieldName("PVV");
	 public static final FieldName REENCRYPTED_CIPHERTEXT_MESSAGE_DATA 		= new FieldName("Reencrypted Ciphertext Message Data"); 
	 public static final FieldName REFERENCE_NUMBER                        	= new FieldName("Reference Number");
	 public static final FieldName RESERVED                       			= new FieldName("Reserved");
	 public static final FieldName RESPONSE_CODE            				= new FieldName("Response Code");
	 public static final FieldName SCHEME_ID															= new FieldName("Scheme ID");
	 public static final FieldName SERVICE_CODE                            	= new FieldName("Service Code");
	 public static final FieldName SEQUENCE_NUMBER          				= new FieldName("Sequence Number");
	 public static final FieldName SIGNATURE						  			= new FieldName("Signature");
	 /**
	  * The signature group mixes styles. SIGNATURE_HASH_ID, SIGNATURE_ID and SIGNATURE_PAD_MODE_ID
	  * spell out Identifier in their labels, while HASH_ID and PAD_MODE_ID use the labels Hash ID
	  * and PAD Mode ID.
	  */
	 public static final FieldName SIGNATURE_ALGORITHM											= new FieldName("Signature Algorithm");
	 public static final FieldName SIGNATURE_FOOTER_BLOCK 								= new FieldName("Signature Footer Block");
	 public static final FieldName SIGNATURE_FOOTER_BLOCK_LENGTH 					= new FieldName("Signature Footer Block Length");
	 public static final FieldName SIGNATURE_LENGTH												= new FieldName("Signature Length");
	 public static final FieldName SIGNATURE_HASH_ID											= new FieldName("Signature Hash Identifier");
	 public static final FieldName SIGNATURE_HEADER_BLOCK								= new FieldName("Signature Header Block");
	 public static final FieldName SIGNATURE_HEADER_BLOCK_LENGTH 					= new FieldName("Signature Header Block Length");
	 public static final FieldName SIGNATURE_ID														= new FieldName("Signature Identifier");
	 public static final FieldName SIGNATURE_INDICATOR										= new FieldName("Signature Indicator");
	 public static final FieldName SIGNATURE_OFFSET 											= new FieldName("Signature Offset");
	 public static final FieldName SIGNATURE_PAD_MODE_ID								= new FieldName("Signature Pad Mode Identifier");
	 /**
	  * SOURCE_ENCRYPTED_BLOCK has the label Source Encrypted Block. It is distinct from the source
	  * PIN block constants that follow.
	  */
	 public static final FieldName SOURCE_ENCRYPTED_BLOCK								= new FieldName("Source Encrypted Block");
	 public static final FieldName SOURCE_PIN_BLOCK                     	= new FieldName("Source PIN Block");
	 /**
	  * Source current and source new PIN blocks are separate constants from SOURCE_PIN_BLOCK.
	  */
	 public static final FieldName SOURCE_CURRENT_PIN_BLOCK                 = new FieldName("Source Current PIN Block");
	 public static final FieldName SOURCE_NEW_PIN_BLOCK                     = new FieldName("Source New PIN Block");
	 public static final FieldName SOURCE_PIN_BLOCK_FORMAT                  = new FieldName("Source PIN Block Format");
	 public static final FieldName SOURCE_TPK                    			= new FieldName("Source TPK");
	 public static final FieldName SOURCE_ZPK                    			= new FieldName("Source ZPK");
	 public static final FieldName STORED_KEY_UNDER_THE_CURRENT_KEY 		= new FieldName("Stored Key Under the Current Key"); 
	 public static final FieldName STORED_TMK_TPK_PVK                       = new FieldName("STORED_TMK_TPK_PVK");
	 public static final FieldName TAK                               		= new FieldName("TAK");
	 public static final FieldName TAK_UNDER_LMK                      		= new FieldName("TAK Under LMK");
	 public static final FieldName TAK_UNDER_TMK                      		= new FieldName("TAK Under TMK");
	 /**
	  * TERMINAL_KEY_REGISTER has the spelled-out label Terminal Key Register and is separate from
	  * the TMK, TPK and TAK constants around it.
	  */
	 public static final FieldName TERMINAL_KEY_REGISTER                    = new FieldName("Terminal Key Register");
	 public static final FieldName TMK                               		= new FieldName("TMK");
	 public static final FieldName TMK_TPK_PVK                              = new FieldName("TMK_TPK_PVK");
	 public static final FieldName TPK                               		= new FieldName("TPK");
	 /**
	  * TRACK_DATA_LENGTH is declared before TRACK_DATA, and the two have separate labels.
	  */
	 public static final FieldName TRACK_DATA_LENGTH							= new FieldName("Track Data Length");
	 public static final FieldName TRACK_DATA												= new FieldName("Track Data");
	 public static final FieldName TRANSACTION_DATA               				= new FieldName("Transaction Data");
	 public static final FieldName TRANSPORT_FORMAT										= new FieldName("Transport Format");
	 /**
	  * UN and UN_8_D use their identifiers as labels, the latter with underscores kept, like
	  * ATC_5_N and ATC_6_N.
	  */
	 public static final FieldName UN																	= new FieldName("UN");
	 public static final FieldName UN_8_D															= new FieldName("UN_8_D");
	 public static final FieldName VERSION															= new FieldName("Version");
	 public static final FieldName ZAK                               		= new FieldName("ZAK");
	 /**
	  * The two ZAK variants differ only in their for Storage and for Transmission suffixes, and
	  * both are separate from the bare ZAK.
	  */
	 public static final FieldName ZAK_FOR_STORAGE	             				= new FieldName("ZAK for Storage");
	 public static final FieldName ZAK_FOR_TRANSMISSION                     = new FieldName("ZAK for Transmission");
	 public static final FieldName ZMK                            			= new FieldName("ZMK");
	 /**
	  * The label spells out ZMK or TMK Flag, adding the word or that the constant name
	  * ZMK_TMK_FLAG leaves out.
	  */
	 public static final FieldName ZMK_TMK_FLAG                       			= new FieldName("ZMK or TMK Flag");
	 /**
	  * The label ends in a lower-case i, ZMKi, while the constant name is ZMKI in capitals.
	  */
	 public static final FieldName ZMKI																= new FieldName("ZMKi");
	 public static final FieldName ZPK                             			= new FieldName("ZPK");
	 /**
	  * The label ZPK or Flag adds spaces but otherwise matches the constant name.
	  */
	 public static final FieldName ZPK_OR_FLAG                           	= new FieldName("ZPK or Flag");
	 public static final FieldName ZPK_UNDER_LMK                     		= new FieldName("ZPK Under LMK");
	 /**
	  * This is the last constant. A new one is one more static final field built the same way, and
	  * its place in the list only decides when it is created during class initialization.
	  */
	 public static final FieldName ZPK_UNDER_ZMK                        	= new FieldName("ZPK Under ZMK");    
	 
	 /**
	  * Creates a field name.
	  * 
	  * @param field_name the name of the field.
	  */
	protected FieldName(String field_name)
	{
		// Passes the label to EnumType unchanged. Because the constructor is protected, only code
		// in this package or subclasses can create FieldName objects beyond the constants above.
		super(field_name);
	}

	/**
	 * Narrows the inherited lookup to FieldName and turns a null result into INVALID. Callers
	 * therefore test for INVALID rather than null. If the lookup yields nothing for some string,
	 * this method returns the INVALID constant, whose label is INVALID.
	 */
	public static FieldName getFromValue(String value)
	{
		// Passes FieldName.class and value to the inherited static lookup. The cast to FieldName
		// is checked at run time, so a returned object of another type would raise
		// ClassCastException here.
		FieldName element = (FieldName) getFromValue(FieldName.class, value);
		// Turning null into INVALID means callers never receive null from this method. Any
		// non-null element is returned as it came from the lookup.
		if (element == null)
			return INVALID;
		else
			return element;
	}
}
