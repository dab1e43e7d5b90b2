/*
 * Runs DES key operations on an HSM: each builds an AtallaRequest, sends it through sendAndReceive
 * over an ICryptoConnection, and writes the reply's values into the key's DesKeyContents.
 * loadEncrypted, exportUnderParent and generate check the key and its parent first
 * (verifyDesKeyContents, failIfTransportFormatNotSupported, failIfIncompatibleParentKeyUsage).
 * They then pick a command code from three settings: the storage scheme (variant or key block),
 * whether keys travel as key blocks, and the key's variant type. Check digits in every reply are
 * parsed into CheckDigits and compared with any expected value before a result is stored or
 * returned. Static tables map key types to MFK variants and default key block headers; they are
 * filled once when the class loads. Clear-key loading, check digit calculation and KSK
 * re-encryption throw operation-not-supported failures.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyExtendedData;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyTransportFormat;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKeyImpl;
import belvidor.realtime.sdk.crypto.Parity;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCheckDigitsFailure;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Atalla HSM implementation of the DES key operations.
 */
public class AtallaDesKeyImpl implements IDesKeyImpl 
{
  //---------------------------------------------------------------------
  static public class StorageScheme
  {
    /**
     * Values returned by DesKeyContents.getStorageScheme(). Only _1_USE_AKB_FORMAT is ever tested,
     * so any other number, not just 0, takes the variant (non key block) path.
     */
    final public static int _0_NONE            = 0;
    final public static int _1_USE_AKB_FORMAT  = 1;
  }

  /**
   * Fills the null key contents built in the static block: sixteen hex zeroes go with the SINGLE
   * length key and thirty-two with the DOUBLE one.
   */
  final static String          SIXTEEN_ZEROES = "0000000000000000";

  final static String          THIRTY_TWO_ZEROES = "00000000000000000000000000000000";
  final static String          EIGHT_ZEROES = "00000000";

  /**
   * Null KEK contents for single and double length, built once in the static initializer. They
   * stay null if construction throws, because that exception is only logged.
   */
  static DesKeyContents NULL_CONTENTS_1X;
  static DesKeyContents NULL_CONTENTS_2X;
  //---------------------------------------------------------------------
  private static Hashtable variant_from_key_type = new Hashtable();
  /**
   * Keyed by DesKeyType.getValue(), like the variant table above. Holds an eight-character default
   * header per type, read by getDefaultAKBHeader when a key has no header in its extended data.
   */
  private static Hashtable default_akb_header_from_key_type = new Hashtable();
  //---------------------------------------------------------------------

  //---------------------------------------------------------------------
  static
  {
    // Exceptions here are logged, not rethrown, so the class still loads. Any table entries after
    // the failing statement are then missing: getAtallaVariant falls back to "0" and
    // getDefaultAKBHeader throws XCryptoImplError for those types.
    try
    {
      AtallaDesKeyImpl.NULL_CONTENTS_1X = new DesKeyContents("null key", null, SIXTEEN_ZEROES, SIXTEEN_ZEROES, SIXTEEN_ZEROES, null, DesKeyLength.SINGLE, DesKeyType.KEK, Parity.ODD, DesKeyDomain.ZONE, PinBlockFormat.INVALID, true, HsmType.ATALLA, DesKeyVariant.NONE);
      AtallaDesKeyImpl.NULL_CONTENTS_2X = new DesKeyContents("null key", null, THIRTY_TWO_ZEROES, THIRTY_TWO_ZEROES, SIXTEEN_ZEROES, null, DesKeyLength.DOUBLE, DesKeyType.KEK, Parity.ODD, DesKeyDomain.ZONE, PinBlockFormat.INVALID, true, HsmType.ATALLA, DesKeyVariant.NONE);

      // Two types, KVC and KWA, share variant "3". Any type not listed here gets "0" from
      // getAtallaVariant.
      variant_from_key_type.put(DesKeyType.KEK.getValue(), "0");
      variant_from_key_type.put(DesKeyType.KWP.getValue(), "1");
      variant_from_key_type.put(DesKeyType.KVC.getValue(), "3");
      variant_from_key_type.put(DesKeyType.KWA.getValue(), "3");
      variant_from_key_type.put(DesKeyType.KVP.getValue(), "4");
      variant_from_key_type.put(DesKeyType.BDK.getValue(), "8");
      variant_from_key_type.put(DesKeyType.CAK.getValue(), "9");
      variant_from_key_type.put(DesKeyType.EMK.getValue(), "13");
      variant_from_key_type.put(DesKeyType.ECK.getValue(), "14");
 
      // Defaults for AKB version 1 (AKB_1).
      default_akb_header_from_key_type.put(DesKeyType.KEK.getValue(), "1KDNE000");
      default_akb_header_from_key_type.put(DesKeyType.KWP.getValue(), "1PUNE000");
      default_akb_header_from_key_type.put(DesKeyType.KVC.getValue(), "1CDNE000");
      default_akb_header_from_key_type.put(DesKeyType.KWA.getValue(), "1MDNE000");
      default_akb_header_from_key_type.put(DesKeyType.KVP.getValue(), "1VUNE000");
      default_akb_header_from_key_type.put(DesKeyType.BDK.getValue(), "1dDNE000");
      default_akb_header_from_key_type.put(DesKeyType.CAK.getValue(), "1mENE000");
      default_akb_header_from_key_type.put(DesKeyType.EMK.getValue(), "1mENE00M");
      default_akb_header_from_key_type.put(DesKeyType.ECK.getValue(), "1mENE00E");
    }
    catch (Exception x)
    {
      // Reports to the console and to EventRecorder as well, since the failure is otherwise
      // swallowed.
      System.out.println("Unexpected exception");
      x.printStackTrace();
      EventRecorder.recordEvent(x);
    }
  }

  //---------------------------------------------------------------------
  /**
   * Loading a clear key is not supported by the Atalla implementation.
   */
  public void loadClear(String clear_key, String check_digits, DesKey des_key, ICryptoConnection crypto_connection) throws XCrypto
  {
    // Nothing is sent to the HSM; the failure comes from the factory on XCryptoHsmFailure.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Load an Unencrypted Value");
  }

  //---------------------------------------------------------------------
  public void loadEncrypted(String key_under_parent, String check_digits, DesKey key, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Imports a cryptogram supplied under the parent KEK. The HSM re-encrypts it under the MFK,
    // and the result is stored as the value under the KSK. key_contents changes only after the
    // HSM's check digits pass the comparison at the end.
    DesKeyContents key_contents          = key.getContents();
    String operation = "Import/Load Encrypted Value";

    // Runs before verifyDesKeyContents, so a null cryptogram is reported before any HSM type or
    // storage scheme mismatch.
    verifyValueUnderParent(key_contents, key_under_parent);

    verifyDesKeyContents(key_contents, "loadEncrypted", "key_contents", operation);
    failIfTransportFormatNotSupported(key_contents, operation);

    // The parent must be a KEK, must not be TRIPLE, must not be shorter than the key by the
    // ordinal comparison below, and must already hold a value under the KSK.
    DesKeyContents parent_contents = key_contents.getParentKeyContents(false);
    verifyDesKeyContents(parent_contents, "loadEncrypted", "parent_contents", operation);

    if (parent_contents.getType() != DesKeyType.KEK)
    {
      throw new XKeyTypeError(parent_contents.getName(), DesKeyType.KEK, parent_contents.getType());
    }
    DesKeyLength our_length    = key_contents.getLength();
    DesKeyLength parent_length = parent_contents.getLength();
    // Is the key too large?
    //
    if (our_length == DesKeyLength.TRIPLE)
    {
      throw new XKeyLengthError(key_contents.getName(), our_length, null, operation);
    }
    // Is the parent too small?
    //
    if (parent_length == DesKeyLength.TRIPLE || parent_length.ordinal < our_length.ordinal)
    {
      throw new XKeyLengthError(parent_contents.getName(), parent_length, null, operation);
    }
    String parent_under_ksk = parent_contents.getValueUnderKsk();
    if (parent_under_ksk == null)
    {
      throw new XKeyEmpty(parent_contents.getName());
    }
    // If we are using AKB format.
    //
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {
      // Checks the character at index 1 of the parent's KSK cryptogram against the key's key block
      // transport setting; see failIfIncompatibleParentKeyUsage.
      failIfIncompatibleParentKeyUsage(key_contents.getName(), parent_contents.getName(), key_contents.shouldExportAndImportKeysUsingKeyblocks(), parent_under_ksk, operation);
    }
    AtallaRequest req = new AtallaRequest();

    // Type-based variant, "0" when the type is not in the table. The key block branch may
    // overwrite it with "0".
    String mfk_variant_for_key = getAtallaVariant(key_contents.getType());

    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {
      // Key block keys that travel as key blocks use command 119 and pass the received key block
      // as is. Other key block keys use 11B with a variant.
      if(key_contents.shouldExportAndImportKeysUsingKeyblocks())
      {
        req.putField("Command",     "119");
        req.putField("AKB Version", "1");
        
        // Looks at characters 5 and 6 of the received cryptogram. A value shorter than seven
        // characters makes charAt throw StringIndexOutOfBoundsException.
        if (key_under_parent.charAt(5) == 'P' && key_under_parent.charAt(6) == '0')
        {
          req.putField("KPE Algorithm", "U");
        }
        req.putField("KEK",           parent_under_ksk);
        req.putField("Key under KEK", key_under_parent);
      }
      else
      {
        // Keys whose variant type is not DesKeyVariant.ATALLA are imported with variant "0",
        // whatever their type.
        if(key_contents.getVariantType() != DesKeyVariant.ATALLA)
        {
          mfk_variant_for_key = "0";
        }
        req.putField("Command",       "11B");
        req.putField("Variant",       mfk_variant_for_key);
        req.putField("Key under KEK", key_under_parent);
        req.putField("KEK",           parent_under_ksk);
      }
    }
    else
    {
      String msg_code;
      // Worked cases: with variant type ATALLA, a KEK (variant "0") uses "19" only when
      // AtallaMsg.use_command_19_for_kek_import is set and "13" otherwise, and a KWP (variant "1")
      // uses "13". With any other variant type, "19" is used and the Variant field still carries
      // the type's variant.
      if (key_contents.getVariantType() == DesKeyVariant.ATALLA)
      {
        if (AtallaMsg.use_command_19_for_kek_import && "0".equals(mfk_variant_for_key))
        {
          msg_code = "19";
        }
        else
        {
          msg_code = "13";
        }
      }
      else
      {
        msg_code = "19";
      }
      req.putField("Command",     msg_code);
      req.putField("Variant",     mfk_variant_for_key);
      req.putField("KEK",           parent_under_ksk);
      req.putField("Key under KEK", key_under_parent);
    }
    AtallaResponse rsp;
    try
    {
      rsp = sendAndReceive(key, req, hsm_endpoint, operation);
    }
    catch (XAtallaCommandFailure xacf)
    {
      // Field "01" with failure code "03" indicates that the HSM does not allow variant 0 with command 19
      // (option 65); translate the exception accordingly.
      if ("01".equals(xacf.getFieldNr()) && "03".equals(xacf.getFailureCode()))
      {
        throw new XAtallaOptionDisabled(operation, "65", "allow variant 0 with command 19", xacf.getFieldNr(), xacf.getDetailErrorCode()); 
      }
      else
      {
        // Any other command failure propagates unchanged.
        throw xacf;
      }
    }
    // The MFK-encrypted value in the reply is what DesKeyContents keeps as the value under the
    // KSK.
    String         new_key_under_ksk   = rsp.getField("Key under MFK");
    CheckDigits    new_check_digits;
    // Check digits come from the HSM, so failure to interpret them is indicative of HSM failure.
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      // Tags the parse failure with the key name and operation before rethrowing it.
      x.setName(key_contents.getName());
      x.setOperation(operation);
      throw x;
    }
    // A null expected value accepts whatever the HSM returns. On a mismatch nothing is written,
    // because all three setters run only after the comparison.
    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      key_contents.setValueUnderKsk(new_key_under_ksk);
      key_contents.setValueUnderParent(key_under_parent);
      key_contents.setCheckDigits(new_check_digits.toString());
    }
    else
    {
      throw new XCheckDigitsFailure(key_contents.getName(), check_digits, new_check_digits.toString());
    }
  }

  //---------------------------------------------------------------------
  public String exportUnderParent(DesKey key, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Returns the key encrypted under its parent without storing it back. Unlike loadEncrypted,
    // the parent's type and length are not checked here.
    DesKeyContents key_contents          = key.getContents();
    verifyDesKeyContents(key_contents, "exportUnderParent", "key_contents", "Export Under Parent Key");
    failIfTransportFormatNotSupported(key_contents, "Export Under Parent Key");

    DesKeyContents parent_contents = key_contents.getParentKeyContents(false);
    verifyDesKeyContents(parent_contents, "exportUnderParent", "parent_contents", "Export Under Parent Key");

    String parent_under_ksk = parent_contents.getValueUnderKsk();
    if (parent_under_ksk == null)
    {
      throw new XKeyEmpty(parent_contents.getName());
    }
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {
      failIfIncompatibleParentKeyUsage(key_contents.getName(), parent_contents.getName(), key_contents.shouldExportAndImportKeysUsingKeyblocks(), parent_under_ksk, "Export Under Parent Key");
    }
    String key_under_ksk = key_contents.getValueUnderKsk();
    String variant_for_mfk = getAtallaVariant(key_contents.getType());
    String check_digits    = key_contents.getCheckDigits();
    String key_name        = key_contents.getName();
    String new_key_under_parent;
    String key_under_parent = key_contents.getValueUnderParent();

    // Key block keys that travel as key blocks use exportInTR31Format (command 11A). Other key
    // block keys get a key block under the parent (command 11) and then convert it to variant form
    // (command 113). Variant keys use command 11 with the variant, or 1A without one.
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {
      if (key_contents.shouldExportAndImportKeysUsingKeyblocks())
      {
        new_key_under_parent = exportInTR31Format(key, key_name, key_contents, key_under_ksk, check_digits, parent_under_ksk, hsm_endpoint);
      }
      else
      {
        // We may not have the value of the key under a parent (e.g. if the key was generated without a parent).
        // If this value doesn't exist obtain it.
        if (key_under_parent == null)
        {
          // This value stays local and is not saved to key_contents, so a later export without a
          // stored value under parent sends command 11 again.
          key_under_parent = exportInAKBFormat(key, key_name, key_under_ksk, check_digits, parent_under_ksk, hsm_endpoint); 
        }
    
        // Keys not using the Atalla variant are exported using variant 0.
        if (key_contents.getVariantType() != DesKeyVariant.ATALLA)
        {
          variant_for_mfk = "0";
        }
        new_key_under_parent = exportAKBKeyInVariantFormat(key, key_name, variant_for_mfk, check_digits, parent_under_ksk, key_under_parent, hsm_endpoint);
      }
    }
    else
    {
      // Translate under the parent using the Atalla variant if configured to do so, otherwise without a variant.
      if (key_contents.getVariantType() == DesKeyVariant.ATALLA)
      {
        // Only keys with variant type ATALLA are exported under the type's variant.
        new_key_under_parent = translateToVariantKek(key, key_name, key_under_ksk, variant_for_mfk, check_digits, parent_under_ksk, hsm_endpoint);
      }
      else
      {
        // Null here means the translation's check digits are not handed back to the caller.
        new_key_under_parent = translateToNoVariantKek(key, key_name, key_under_ksk, variant_for_mfk, check_digits, parent_under_ksk, null, hsm_endpoint);
      }
    }

    return new_key_under_parent;
  }

  //---------------------------------------------------------------------
  /**
   * Get a randomly-generated key from an HSM.
   * 
   * @param key The key we're generating a random value for. If the key has a parent then the key is also assigned
   *            a value under the parent where applicable.
   * @param hsm_endpoint The destination HSM we're generating random value under.
   */
  public void generate(DesKey key, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Asks the HSM for a new random key. The key is encrypted under the MFK and, when a parent is
    // named, also under the parent. The new values, check digits and any key block header are then
    // stored in key_contents.
    DesKeyContents key_contents          = key.getContents();
    String operation = "Generate random value for key";

    verifyDesKeyContents(key_contents, "generate", "key_contents", operation);
    failIfTransportFormatNotSupported(key_contents, operation);

    DesKeyContents parent_contents = null;
    // A parent is only looked up and checked when the key names one; without one, parent_under_ksk
    // stays null and no KEK is sent.
    if (key_contents.getParentName() != null)
    {
      parent_contents = key_contents.getParentKeyContents(false);
      verifyDesKeyContents(parent_contents, "generate", "parent_contents", operation);
    }

    DesKeyLength our_length = key_contents.getLength();
    String parent_under_ksk = null;

    // Is the key too large?
    //
    if (our_length == DesKeyLength.TRIPLE)
    {
      throw new XKeyLengthError(key_contents.getName(), our_length, null, operation);
    }
    // Double-check parent if one has been defined.
    //
    if (parent_contents != null)
    {
      if (parent_contents.getType() != DesKeyType.KEK)
      {
        throw new XKeyTypeError(parent_contents.getName(), DesKeyType.KEK, parent_contents.getType());
      }
      if (parent_contents.getLength() == DesKeyLength.TRIPLE)
      {
        throw new XKeyLengthError(parent_contents.getName(), DesKeyLength.TRIPLE, null, operation);
      }
      parent_under_ksk = parent_contents.getValueUnderKsk();
      if (parent_under_ksk == null)
      {
        throw new XKeyEmpty(parent_contents.getName());
      }
      // If we are using AKB format.
      //
      if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
      {
        failIfIncompatibleParentKeyUsage(key_contents.getName(), parent_contents.getName(), key_contents.shouldExportAndImportKeysUsingKeyblocks(), parent_under_ksk, operation);
      }
    }
    AtallaRequest req = new AtallaRequest();

    DesKeyType key_type = key_contents.getType();

    // Runs for every storage scheme. A type with no table entry and no header in its extended data
    // throws XCryptoImplError here even on the variant path, and a header that is not eight
    // characters long is rejected.
    String akb_header_for_key = getAKBHeaderForGenerate(key_contents);          
    if (akb_header_for_key.length() != 8)
    {
      throw new XInvalidConfigData(key_contents.getName(), "Key block header", akb_header_for_key, "a valid key block header of exactly 8 characters in length");
    }

    // If we are using an Atalla key storage scheme.
    //
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {        
      // The key block request carries the header and S or D, and no KEK field. Any value under the
      // parent therefore comes from the reply or from the TR-31 export further down.
      req.putField("Command",        "10");
      req.putField("AKB header",     akb_header_for_key);
      if (our_length == DesKeyLength.SINGLE)
      {
        req.putField("Key length", "S");
      }
      else if (our_length == DesKeyLength.DOUBLE)
      {
        req.putField("Key length", "D");
      }
    }
    else
    {
      // On the variant path a single length key sends no length field; only DOUBLE adds "D".
      req.putField("Command",        "10");
      String mfk_variant_for_key = getAtallaVariant(key_type);
      req.putField("Variant",  mfk_variant_for_key);
      if (parent_under_ksk != null)
      {
        req.putField("KEK",      parent_under_ksk);
      }
      if (our_length == DesKeyLength.DOUBLE)
      {
        req.putField("Key length", "D");
      }
    }
    AtallaResponse rsp     = sendAndReceive(key, req, hsm_endpoint, operation);
    String new_key_under_ksk         = rsp.getField("Key under MFK");
    // Can be null, for instance when no KEK was sent. A null value leaves the stored value under
    // the parent unchanged below.
    String new_key_under_parent      = rsp.getField("Key under KEK");
    String check_digits              = rsp.getField("Check digits");
    // If Atalla key blocks are not used and the key is not configured for the Atalla variant, the key under
    // parent must be translated to encryption without a variant.
    if (new_key_under_parent != null && key_contents.getStorageScheme() != StorageScheme._1_USE_AKB_FORMAT)
    {
      String mfk_variant_for_key = getAtallaVariant(key_type);
      if (key_contents.getVariantType() != DesKeyVariant.ATALLA && !"0".equals(mfk_variant_for_key))
      {
        StringBuffer ext_check_digits = new StringBuffer();
        new_key_under_parent = translateToNoVariantKek(key, key_contents.getName(), new_key_under_ksk, mfk_variant_for_key, check_digits, parent_under_ksk, ext_check_digits, hsm_endpoint);
        check_digits = ext_check_digits.toString();
      }
    }
    // If keys are exported using key blocks export in TR-31 format.
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT && key_contents.shouldExportAndImportKeysUsingKeyblocks() && parent_under_ksk != null)
    {
      new_key_under_parent = exportInTR31Format(key, key.getName(), key_contents, new_key_under_ksk, check_digits, parent_under_ksk, hsm_endpoint);
    }        

    CheckDigits new_check_digits;
    // since key was generated by HSM, failure to interpret check digits is indicative of HSM failure
    // 
    try
    {
      // Parsing the check digits goes through the same failure handling used by the other HSM
      // replies.
      new_check_digits = new CheckDigits(check_digits);
    }
    catch (XInvalidData x)
    {
      x.setName(key_contents.getName());
      x.setOperation(operation);
      throw x;
    }
    key_contents.setValueUnderKsk(new_key_under_ksk);
    if (new_key_under_parent != null)
    {
      key_contents.setValueUnderParent(new_key_under_parent);
    }
    key_contents.setCheckDigits(new_check_digits.toString());
    // Saves the header used, creating extended data if absent. getAKBHeaderForGenerate then
    // returns this header, not the default, on the next generate.
    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT)
    {
      DesKeyExtendedData extended_data = key_contents.getExtendedData();
      if (extended_data == null)
      {
        extended_data = new DesKeyExtendedData();

        key_contents.setExtendedData(extended_data);
      }
      extended_data.putKeyBlockHeader(akb_header_for_key);
    }
  }

  //---------------------------------------------------------------------
  public void close() throws XCrypto
  {
    // Nothing to release.
  }

  //---------------------------------------------------------------------
  public void calculateCheckDigits(DesKey key, ICryptoConnection crypto_connection) throws XCrypto
  {
    // Unsupported; no HSM call is made.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Calculate check digits");
  }    

  //---------------------------------------------------------------------
  /**
   * Translates key to Encryption under a Key Storage Key when using Atalla Key Blocks.
   */
  public void encryptUnderNewKeyblockKsk(DesKey key, ICryptoConnection crypto_connection) throws XCrypto
  {
    // Unsupported; the key is left as it is.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Translate to encryption under new key block Key Storage Key");
  }    

  //---------------------------------------------------------------------
  /**
   * Translates key to Encryption under a Key Storage Key.
   */
  public void encryptUnderNewKsk(DesKey key, ICryptoConnection crypto_connection) throws XCrypto
  {
    // Unsupported; the key is left as it is.
    throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Translate to encryption under new Key Storage Key");
  }    

  //---------------------------------------------------------------------
  protected byte[] applyBitPadding(byte[] plaintext_message_data)
  {
    int plaintext_message_data_length       = plaintext_message_data.length;
    // Appends one 0x80 byte and then zero bytes up to a multiple of eight; the zeros come from
    // Java's zero-filled new array. Example: 5 bytes give 7 - 5 = 2 zero bytes and a total of 8.
    // An input of 8 bytes gives 7 zeros and a total of 16, and an empty input gives 8 bytes
    // starting with 0x80. A null array throws NullPointerException.
    int padded_zero_bytes                   = 7 - (plaintext_message_data_length % 8);
    int padded_message_data_length          = plaintext_message_data_length + 1 + padded_zero_bytes;
    byte[] padded_message_data       = new byte[padded_message_data_length];

    System.arraycopy(plaintext_message_data, 0, padded_message_data, 0, plaintext_message_data_length);
    padded_message_data[plaintext_message_data_length] = (byte)0x80;
    return padded_message_data;
  }

  //---------------------------------------------------------------------
  // Using the key type look up the atalla variant equivalent.
  protected String getAtallaVariant(DesKeyType key_type)
  {
    // NOTE: Default is variant 0, since we cannot risk new types of key
    // being given a valid variant - that might introduce a security
    // hole.
    //
    String atalla_variant = (String)variant_from_key_type.get(key_type.getValue());
    if (atalla_variant == null)
    {
      // Types missing from the table, and entries lost if the static block failed, fall back to
      // "0".
      atalla_variant = "0";
    }
    return atalla_variant;
  }

  //---------------------------------------------------------------------
  /**
   * Sends a request to the HSM and returns the response, using an unknown operation description.
   */
  protected AtallaResponse sendAndReceive(DesKey des_key_in, AtallaRequest req, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Same as the four-argument form, with "<unknown>" as the operation in error messages.
    return sendAndReceive(des_key_in, req, hsm_endpoint, "<unknown>");
  }

  //---------------------------------------------------------------------
  /**
   * Sends a request to the HSM and returns the response, failing on HSM errors or unexpected responses.
   */
  protected AtallaResponse sendAndReceive(DesKey des_key_in, AtallaRequest req, ICryptoConnection hsm_endpoint, String operation) throws XCrypto
  {
    // Sends the request, times the round trip for the key, parses the reply, then rejects HSM
    // error replies and replies whose command code does not match the request.
    AtallaResponse rsp     = null;
    String req_cmd;
    // True until the response object exists, so XCryptoMessageFailure can tell a failure while
    // building or sending the request from one while parsing the reply.
    boolean constructing = true;

    try
    {
      req_cmd = req.getCommand();
      // Get the appropriate command timeout.
      int timeout = CryptoManager.getHsmCommandTimeoutValue(AtallaMsgFactory.getCommandTimeCategory(req_cmd));
      // Perform the timestamping.
      long timestamp_send = System.currentTimeMillis();

      byte[] rsp_bytes = hsm_endpoint.sendAndReceive(req.toMsg(), timeout);

      // Perform some timestamping.
      long timestamp_recv = System.currentTimeMillis();
      // Elapsed milliseconds, truncated to int. It is reported to the key before the reply is
      // parsed or checked for an HSM error.
      int send_receive_delta = (int)(timestamp_recv - timestamp_send);
      // Notify the Key of the successful operation.
      des_key_in.notifyOperationCompleted(send_receive_delta);

      rsp         = new AtallaResponse();
      constructing = false;
      rsp.fromMsg(rsp_bytes);
    }
    catch (XStreamBase x)
    {
      throw new XCryptoMessageFailure(x, constructing);
    }
    catch (XCryptoCommsFailure x)
    {
      // Any comms failure, not only a timeout, is reported to the key as timed out before being
      // rethrown.
      des_key_in.notifyOperationTimedOut();
      throw x;
    }

    String rsp_cmd = rsp.getCommand();
    // Reply command "00" carries an error type. Only an error type other than "00" becomes an
    // XAtallaCommandFailure holding the field number and detail code that loadEncrypted inspects.
    if ("00".equals(rsp_cmd))
    {
      String error_code = rsp.getField("Error type");
      
      if (!"00".equals(error_code))
      {
        XAtallaCommandFailure x = new XAtallaCommandFailure(req_cmd, error_code, rsp.getField("Error field nr"), rsp.getField("Error detail"));
        x.setOperation(operation);
        throw x;
      }
    }
    // The reply code must equal the one AtallaMsg.Command pairs with the request code; otherwise
    // the whole reply is put into the failure message.
    if (!rsp_cmd.equals(AtallaMsg.Command.getRspCommand(req_cmd)))
    {
      throw new XCryptoCommsFailure("Unexpected response (shown below) for command code " + req_cmd + " during operation " + operation + "\n" + rsp);
    }
    return rsp;
  }

  //---------------------------------------------------------------------
  /**
   * @return The key encrypted under it's parent.
   */
  protected String translateToNoVariantKek(DesKey key, String key_name, String key_under_ksk, String variant_of_ksk, String check_digits, String parent_under_ksk, StringBuffer ext_check_digits, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Uses command 1A to re-encrypt the MFK cryptogram under the parent without a variant. When
    // the check passes and ext_check_digits is not null, the HSM's check digits are appended to it
    // for the caller.
    String operation = "Translate to encryption under parent not using variant.";

    AtallaRequest req = new AtallaRequest();

    req.putField("Command",      "1A");
    req.putField("Variant",      variant_of_ksk);
    req.putField("KEK",          parent_under_ksk);
    req.putField("Key under MFK", key_under_ksk);
    AtallaResponse rsp = sendAndReceive(key, req, hsm_endpoint, operation);
    CheckDigits new_check_digits;
    // Check digits come from the HSM, so failure to interpret them is indicative of HSM failure.
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      x.setName(key_name);
      x.setOperation(operation);
      throw x;
    }
    // A null expected value accepts the HSM's check digits; otherwise a mismatch throws before any
    // value is returned.
    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      if (ext_check_digits != null)
      {
        ext_check_digits.append(new_check_digits.toString());
      }
      return rsp.getField("Key under KEK");            
    }
    else
    {
      throw new XCheckDigitsFailure(key_name, check_digits, new_check_digits.toString());
    }        
  }

  //---------------------------------------------------------------------
  /**
   * @return The key encrypted under it's parent using the given variant.
   */
  protected String translateToVariantKek(DesKey key, String key_name, String key_under_ksk, String variant_of_ksk, String check_digits, String parent_under_ksk, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    // Uses command 11 with the given variant to re-encrypt the MFK cryptogram under the parent.
    // The check digits are checked as in translateToNoVariantKek.
    String method = "Translate to encryption under parent using specific variant.";

    AtallaRequest req = new AtallaRequest();

    req.putField("Command",      "11");
    req.putField("Variant",      variant_of_ksk);
    req.putField("KEK",          parent_under_ksk);
    req.putField("Key under MFK", key_under_ksk);
    AtallaResponse rsp = sendAndReceive(key, req, hsm_endpoint, method);
    CheckDigits new_check_digits;

    // Check digits come from the HSM, so failure to interpret them is indicative of HSM failure.
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      x.setName(key_name);
      x.setOperation(method);
      throw x;
    }
    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      return rsp.getField("Key under KEK");
    }
    else
    {
      throw new XCheckDigitsFailure(key_name, check_digits, new_check_digits.toString());
    }
  }

  //---------------------------------------------------------------------
  /**
   * Returns the key encrypted under it's parent and using a key block.
   */
  protected String exportInAKBFormat(DesKey key, String key_name, String key_under_ksk, String check_digits, String parent_under_ksk, ICryptoConnection hsm_endpoint) throws XCrypto
  {
    String method = "Export Under Parent Key";

    AtallaRequest req = new AtallaRequest();

    // Same command code as translateToVariantKek, but with an empty Reserved field in place of
    // Variant. This is the key block form used for key block keys.
    req.putField("Command",      "11");
    req.putField("Reserved",       "");
    req.putField("KEK",          parent_under_ksk);
    req.putField("Key under MFK", key_under_ksk);
    AtallaResponse rsp = sendAndReceive(key, req, hsm_endpoint, method);
    CheckDigits new_check_digits;

    // Check digits come from the HSM, so failure to interpret them is indicative of HSM failure.
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      x.setName(key_name);
      x.setOperation(method);
      throw x;
    }
    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      return rsp.getField("Key under KEK"); 
    }
    else
    {
      throw new XCheckDigitsFailure(key_name, check_digits, new_check_digits.toString());
    }
  }

  //---------------------------------------------------------------------
  /**
   * @return The key encrypted under it's parent.
   */
  protected String exportInTR31Format(DesKey key, String key_name, DesKeyContents key_contents, String key_under_ksk, String check_digits, String parent_under_ksk, ICryptoConnection hsm_endpoint) throws XCrypto
  {
   String method = "Export Under Parent Key";

    AtallaRequest req = new AtallaRequest();

    // getTR31Version gives null for any transport format other than the three TR-31 ones, and that
    // null is passed to putField as is.
    req.putField("Command",                 "11A");
    req.putField("TR-31 Version",           getTR31Version(key_contents.getTransportFormat()));
    req.putField("KEK",                     parent_under_ksk);
    req.putField("Key under MFK",           key_under_ksk);
    req.putField("Key Version Number",      "00");
    req.putField("Number of Optional Blocks",  "0");

    // The usage field is added only when the character at index 1 of the MFK cryptogram is 'M'. A
    // null or one-character cryptogram throws on charAt.
    if (key_under_ksk.charAt(1) == 'M')
    {
      req.putField("TR-31 Key Usage", getKeyUsageForExportInTR31(key_contents));
    }

    AtallaResponse rsp = sendAndReceive(key, req, hsm_endpoint, method);
    CheckDigits new_check_digits;

    // Check digits come from the HSM, so failure to interpret them is indicative of HSM failure.
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      x.setName(key_name);
      x.setOperation(method);
      throw x;
    }
    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      return rsp.getField("Key under KEK");
    }
    else
    {
      throw new XCheckDigitsFailure(key_name, check_digits, new_check_digits.toString());
    }
  }

  //---------------------------------------------------------------------
  /**
   * @return The key encrypted under it's parent.
   */
  protected String exportAKBKeyInVariantFormat(DesKey key, String key_name, String variant_of_ksk, 
					       String check_digits, String parent_under_ksk, 
					       String key_under_parent, ICryptoConnection hsm_endpoint) 
						throws XCrypto
  {
    String method              = "Translate to encryption under parent using specific variant.";
    AtallaRequest req          = new AtallaRequest();

    // The parent's KSK cryptogram goes in the field named Key under MFK, and the key's key block
    // under the parent in Key under KEK. The reply holds the variant-form value under the parent.
    req.putField("Command",      "113");
    req.putField("Variant",      variant_of_ksk);
    req.putField("Key under MFK", parent_under_ksk);
    req.putField("Key under KEK", key_under_parent);

    AtallaResponse rsp = sendAndReceive(key, req, hsm_endpoint, method);

    CheckDigits new_check_digits;
    try
    {
      new_check_digits = new CheckDigits(rsp.getField("Check digits"));
    }
    catch (XInvalidData x)
    {
      x.setName(key_name);
      x.setOperation(method);
      throw x;
    }

    if (check_digits == null || new_check_digits.isEquivalentTo(check_digits))
    {
      return rsp.getField("Key under KEK");
    }
    else
    {
      throw new XCheckDigitsFailure(key_name, check_digits, new_check_digits.toString());
    }
  }

  //---------------------------------------------------------------------
  /**
   * Asserts the fact that this instance has been passed a valid DesKeyContents object.
   */
  protected void verifyDesKeyContents(DesKeyContents key_contents, String method_name, String parameter_name) throws XCrypto
  {
    // Passes a null operation, which the four-argument form allows.
    verifyDesKeyContents(key_contents, method_name, parameter_name, null);
  }

  //---------------------------------------------------------------------
  /**
   * Asserts the fact that this instance has been passed a valid DesKeyContents object. Note that an operation can
   * be specified as null.
   */
  protected void verifyDesKeyContents(DesKeyContents key_contents, String method_name, String parameter_name, String operation) throws XInvalidConfigData, XKeyStorageSchemeError
  {
    // XInvalidParameter is thrown although it is not declared, so it must be an unchecked
    // exception. The method name in it is prefixed with the runtime class name.
    if (key_contents == null)
    {
      String class_name = this.getClass().getName();
      method_name= class_name + "." + method_name;

      throw new XInvalidParameter(method_name, parameter_name, null);
    }
    if (key_contents.getHsmType() != HsmType.ATALLA)
    {
      throw new XInvalidConfigData(key_contents.getName(), "HSM type", key_contents.getHsmType().getValue(), HsmType.ATALLA.toString());
    }
    // The key's storage scheme must agree with AtallaMsg.shouldUseAtallaKeyBlocks(). This check
    // and the next cover both ways the two can differ.
    if (key_contents.getStorageScheme() != StorageScheme._1_USE_AKB_FORMAT && AtallaMsg.shouldUseAtallaKeyBlocks())
    {
      throw new XKeyStorageSchemeError(key_contents.getName(), Integer.toString(key_contents.getStorageScheme()), Integer.toString(StorageScheme._1_USE_AKB_FORMAT), operation, "The Atalla NSP HSM device is configured to make use of the Atalla Key Block format but the key storage scheme is not configured to indicate that this format is used for this key."); 
    }

    if (key_contents.getStorageScheme() == StorageScheme._1_USE_AKB_FORMAT && !AtallaMsg.shouldUseAtallaKeyBlocks())
    {
      throw new XKeyStorageSchemeError(key_contents.getName(), Integer.toString(StorageScheme._1_USE_AKB_FORMAT), null, operation, "The Atalla NSP HSM device is not configured to make use of the Atalla Key Block format but the key storage scheme is configured to indicate that this format is used for this key.");
    }
  }

  //---------------------------------------------------------------------
  /**
   * Checks the key under parent against the configured length of the key.
   */
  protected void verifyValueUnderParent(DesKeyContents key_contents, String key_under_parent) throws XInvalidData, XKeyLengthError
  {
    // A null cryptogram fails first. Key block keys skip the length check entirely.
    if (key_under_parent == null)
    {
      throw new XInvalidParameter("verifyValueUnderParent", "key_under_parent", key_under_parent);
    }

    // If we are not using Atalla key blocks.
    //
    if (key_contents.getStorageScheme() != StorageScheme._1_USE_AKB_FORMAT)
    {
      // Verify the key under parent's length.
      //
      DesKeyLength configured_length = key_contents.getLength();
      // The length is inferred from the cryptogram and must equal the configured length; a
      // mismatch throws XInvalidData before the INVALID test below.
      DesKeyLength cryptogram_length = DesKeyLength.getFromCryptogram(key_under_parent);
      if (cryptogram_length != configured_length)
      {
        throw new XInvalidData(key_contents.getName(), "key under parant", "invalid cryptogram length", "<unknown>");
      }
      // Is the cryptogram length invalid?
      //
      if (cryptogram_length == DesKeyLength.INVALID)
      {
        throw new XKeyLengthError(key_contents.getName(), cryptogram_length, null, "<unknown>");
      }
    }
  }

  //---------------------------------------------------------------------
  /**
   * Fails if a TR-31 transport format is configured for a key that doesn't use the Atalla key block format.
   */
  protected static void failIfTransportFormatNotSupported(DesKeyContents key_contents, String operation_description) throws XCrypto
  {
    // Only key block keys may use a TR-31 transport format. Key block keys are not required to use
    // one.
    if (key_contents.getStorageScheme() != StorageScheme._1_USE_AKB_FORMAT && DesKeyTransportFormat.isTR31(key_contents.getTransportFormat()))
    {
      StringBuffer sb = new StringBuffer();
      sb.append(operation_description);
      sb.append(": Use of a TR-31 transport format is not allowed for keys that don't use the Atalla key block format.");
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, sb.toString());
    }
  }

  //---------------------------------------------------------------------
  /**
   * Checks compatibility of parent key usage when using Atalla key blocks.
   */
  protected static void failIfIncompatibleParentKeyUsage(String key_name, String parent_name, boolean should_use_tr31, String parent_under_ksk, String operation) throws XCrypto
  {
    // Reads index 1 of the parent's KSK cryptogram. When keys travel as TR-31 it must be 'k';
    // otherwise it must not be. A cryptogram shorter than two characters throws on charAt.
    if (should_use_tr31 && parent_under_ksk.charAt(1) != 'k')
    {
      throw new XInvalidConfigData(key_name, "parent", parent_name, "the name of a parent with key usage 'k' in its AKB header", operation);
    }

    if (!should_use_tr31 && parent_under_ksk.charAt(1) == 'k')
    {
      throw new XInvalidConfigData(key_name, "parent", parent_name, "the name of a parent that does not have key usage 'k' in its AKB header", operation);
    }
  }

  //---------------------------------------------------------------------
  protected static String getAtallaKeyLength(DesKeyLength length)
  {
    // Only SINGLE and DOUBLE map; TRIPLE or any other length throws XInvalidParameter.
    if (length == DesKeyLength.SINGLE)
    {
      return "S";
    }
    else if (length == DesKeyLength.DOUBLE)
    {
      return "D";
    }
    else
    {
      throw new XInvalidParameter("getAtallaKeyLength", "length", length.toString());
    }
  }

  //---------------------------------------------------------------------
  protected static String getAtallaPinBlockFormat(PinBlockFormat pin_block_format)
  {
    // Null is handled in the first test, so the final toString never sees null. VISA_3 and OEM_1
    // both map to "3"; any format not listed throws.
    if (pin_block_format == null || pin_block_format == PinBlockFormat.NONE || pin_block_format == PinBlockFormat.ISO_1)
    {
      return "0";
    }
    else if (pin_block_format == PinBlockFormat.ANSI_X98)
    {
      return "1";
    }
    else if (pin_block_format == PinBlockFormat.VISA_3)
    {
      return "3";
    }
    else if (pin_block_format == PinBlockFormat.OEM_1)
    {
      return "3";
    }
    else if (pin_block_format == PinBlockFormat.IBM_4704)
    {
      return "4";
    }
    else if (pin_block_format == PinBlockFormat.VISA_4)
    {
      return "P";
    }
    else
    {
      throw new XInvalidParameter("getAtallaPinBlockFormat", "pin_block_format", pin_block_format.toString());
    }
  }

  //---------------------------------------------------------------------
  protected static String getPinBlockFormatForMsg(String atalla_pin_block_format)
  {
    // Only "P" is rewritten, to "1". Example: VISA_4 gives "P" from getAtallaPinBlockFormat and
    // "1" here; every other code passes through unchanged.
    if ("P".equals(atalla_pin_block_format))
    {
      return "1";
    }
    return atalla_pin_block_format;
  }

  //---------------------------------------------------------------------
  protected String getAKBHeaderForGenerate(DesKeyContents contents) throws XCryptoImplError
  {
    // A header saved in the key's extended data, for example by an earlier generate, takes
    // precedence over the type default.
    DesKeyExtendedData extended_data = contents.getExtendedData();
    String key_block_header = null;
    if (extended_data != null)
    {
      key_block_header = extended_data.getKeyBlockHeader();
    }
    if (key_block_header == null)
    {
      key_block_header = getDefaultAKBHeader(contents);
    }
    return key_block_header;
  }

  //---------------------------------------------------------------------
  protected String getDefaultAKBHeader(DesKeyContents contents) throws XCryptoImplError
  {
    DesKeyType type = contents.getType();
    String akb_header = (String)default_akb_header_from_key_type.get(type.getValue());
    if (akb_header == null)
    {
      // Thrown for any key type missing from the default header table.
      throw new XCryptoImplError("No default Atalla Key Block header found for the key " + contents.getName() + " of type " + type.getValue() + ".", HsmType.ATALLA);
    }
    return akb_header;
  }

  //---------------------------------------------------------------------
  protected String getTR31Version(DesKeyTransportFormat transport_format)
  {
    // Maps the three TR-31 transport formats to version letters "A", "B" and "C"; any other
    // format, including null, returns null.
    if (transport_format == DesKeyTransportFormat.TR_31_2005_CBC)
    {
      return "A";
    }
    else if (transport_format == DesKeyTransportFormat.TR_31_2010_CMAC)
    {
      return "B";
    }
    else if (transport_format == DesKeyTransportFormat.TR_31_2010_CBC)
    {
      return "C";
    }
    else
    {
      return null;
    }
  }

  //---------------------------------------------------------------------
  protected String getKeyUsageForExportInTR31(DesKeyContents key_contents)
  {
    // "M3" is returned only for keys that are not SINGLE and whose type-specific info is 1.
    // Example: DOUBLE with info 1 gives "M3"; DOUBLE with info 2, DOUBLE with info 0, and any
    // SINGLE key give "M1".
    if (   key_contents.getLength() != DesKeyLength.SINGLE
        && key_contents.getKeyTypeSpecificInfo() != 2)
    {
      if (key_contents.getKeyTypeSpecificInfo() == 1)
      {
        return "M3";
      }
      return "M1";
    }
    else
    {
      return "M1";
    }
  }
}
