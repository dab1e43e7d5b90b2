package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvpIbmImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Class containing the MCM specific cryptographic functionality for an IBM PIN verification
 * key (KVP).
 */

public class McmDesKvpIbmImpl extends McmDesKeyImpl implements IDesKvpIbmImpl
{
   //========================================================================
   // METHODS
   //========================================================================
   /**
    * Generate and encrypt new 'in clear' IBM PIN. 
    * 
    * @param in_pin_length
    *            the length of the new PIN.
    * @param in_pan
    *            the PAN.
    * @param in_current_pin_offset
    *            the current PIN offset.
    * @param decimalization_table
    *            the decimalization table.
    * @param validation_data
    *            the PAN block.
    * @param out_new_pin_offset
    *            the new PIN offset.
    * @param out_pin_in_clear
    *            the new PIN 'in clear'.
    * @param kvp
    *            the key verification PIN terminal key.
    * @param crypto_connection
    *            the HSM connection
    * 
    * @throws XCrypto
    *            if the operation fails for any reason.
    */
   public void generatePin(int in_pin_length,
                           String in_pan,
                           String in_current_pin_offset,
                           String decimalization_table,
                           String validation_data,
                           StringBuffer out_new_pin_offset,
                           StringBuffer out_pin_in_clear,
                           DesKey kvp,
                           ICryptoConnection crypto_connection) throws XCrypto
   {
      // Asks the HSM for a new PIN and offset from a single-length KVP and the current offset. The
      // PIN and the new offset are appended to the caller's buffers, not returned.
      DesKeyContents kvp_contents = kvp.getContents();
      
      String operation = "Generate IBM PIN";
      String method = "generatePin";
      verifyDesKeyContents(kvp_contents, method, "kvp");

      // key length must be single
      DesKeyLength our_length = kvp_contents.getLength();
      if (our_length != DesKeyLength.SINGLE)
      {
         throw new XKeyLengthError(kvp_contents.getName(), our_length, DesKeyLengthSet.ONLY_SINGLE,
                                   operation);
      }

      // extract key_under_ksk; key cryptogram length must match
      String key_under_ksk = kvp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(key_under_ksk) != our_length)
      {
         throw new XInvalidData(kvp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }
      
      // check for valid PIN length
      int pin_length = in_pin_length;
      // PIN length must be 4 to 12 digits. The substrings below depend on this range.
      if ((pin_length < 4) || (pin_length > 12))
      {
         throw new XInvalidData(kvp_contents.getName(), "new PIN length",
                                "PIN is <4 or >12 digits", operation);
      }

      // If no old offset/reference number set to default of all zeros.
      if (in_current_pin_offset == null)
      {                    
         // A null current offset becomes twelve '0' characters, the full field width. A non-null
         // offset must be 4 to 12 characters long.
         in_current_pin_offset ="0000000000000000".substring(0, 12);
      }
      else if (in_current_pin_offset.length() < 4 || in_current_pin_offset.length() > 12)
      {
         throw new XInvalidData(kvp_contents.getName(), "old PIN length",
                                "PIN is <4 or >12 digits", operation);
      }
      
      /*
       * generate the new encrypted 'in clear' IBM PIN
       */
      McmRequest req = McmMsgFactory.newRequest();
      req.putField("Message Code", "025");
      req.putField("KVP key space", getMcmKeySpaceId(kvp_contents.getVariantType()));
      req.putField("KVP", key_under_ksk);
      req.putField("KVP parity", getMcmKeyParity(kvp_contents.getParity()));
      req.putField("KVP check value", kvp_contents.getCheckValue());
      req.putField("Pin length", Integer.toString(pin_length));
      req.putField("PAN block", validation_data);
      req.putField("Decimal table", decimalization_table);
      // Shorter offsets are resized to the 12-character field, padded with '0'. For example,
      // "1234" is sent as 12 characters.
      req.putField("Pin offset", Pack.resize(in_current_pin_offset, 12, '0', true));
      McmResponse rsp = sendAndReceive(kvp, req, crypto_connection);

      // The clear PIN buffer is optional; the offset buffer is not, and a null there throws after
      // the HSM call has already run.
      if (out_pin_in_clear != null)
      {
         // The HSM returns a wider field, so it is cut to the requested length. For example, with
         // length 4 only the first four characters are kept.
         out_pin_in_clear.append(rsp.getField("Pin").substring(0, in_pin_length));
      }
      
      //  only return the length of the pin
      out_new_pin_offset.append(rsp.getField("Pin offset").substring(0, in_pin_length));
   }
   
      
   /**
    * Generate a new IBM PIN. The method returns the PIN encrypted under a KWP 
    * and the PIN offset.
    * 
    * @param pin_length
    *            The length of the new PIN.
    * @param pan
    *            the PAN.
    * @param decimalization_table
    *            the decimalization table.
    * @param validation_data
    *            the PAN block.
    * @param kwp_for_output_pinblock
    *            the KWP under which the new PIN block is returned.
    * @param out_new_pin_offset
    *            the new PIN offset.
    * @param out_pin_in_clear
    *            the new PIN 'in clear' (not filled in on this platform).
    * @param out_pin_block_under_kwp
    *            the new PIN block under the KWP.
    * 
    * @throws XCrypto
    *            if the operation fails for any reason.
    * @throws XPossibleKeySyncError
    *            if the HSM has detected a back-up mismatch yet the operation completed successfully.
    */
   public void generatePin(int pin_length,
                           String pan,
                           String decimalization_table,
                           String validation_data,
                           DesKwp kwp_for_output_pinblock,
                           StringBuffer out_new_pin_offset,
                           StringBuffer out_pin_in_clear,
                           StringBuffer out_pin_block_under_kwp,
                           DesKey key,
                           ICryptoConnection connection) throws XCrypto, XPossibleKeySyncError
   {
      // Two HSM round trips: message 019 creates a PIN block under the KWP, then generatePinOffset
      // turns that block into an offset.
      DesKeyContents kvp_contents = key.getContents();
      verifyDesKeyContents(kvp_contents, "generatePin", "kvp");
      
      String operation = "Generate IBM PIN";

      // key length must be single
      DesKeyLength kvp_length = kvp_contents.getLength();
      if (kvp_length != DesKeyLength.SINGLE)
      {
         throw new XKeyLengthError(kvp_contents.getName(), kvp_length, DesKeyLengthSet.ONLY_SINGLE,
                                   operation);
      }

      // extract KVP_under_KSK; key cryptogram length must match
      String kvp_under_ksk = kvp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != kvp_length)
      {
         throw new XInvalidData(kvp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }
      
      //  check that KWP we are going to encrypt PIN under is valid.
      DesKeyContents kwp_contents = kwp_for_output_pinblock.getContents();
      verifyDesKeyContents(kwp_contents, "generatePin", "kwp");
      
      //  kwp length must be double
      DesKeyLength kwp_length = kwp_contents.getLength();
      // The output KWP must be double length here, although generatePinOffset itself also accepts
      // a single-length KWP.
      if (kwp_length != DesKeyLength.DOUBLE)
      {
         throw new XKeyLengthError(kwp_contents.getName(), kwp_length, DesKeyLengthSet.ONLY_DOUBLE,
                                   operation);
      }

      //  extract KWP_under_KSK; key cryptogram length must match
      String kwp_under_ksk = kwp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length)
      {
         throw new XInvalidData(kwp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }
      
      //  check for valid PIN length
      if ((pin_length < 4) || (pin_length > 12))
      {
         throw new XInvalidData(kvp_contents.getName(), "new PIN length",
                                "PIN is greater than 4 or less than 12 digits", operation);
      }
      
      /*
       * generate the new IBM PIN 
       */
      McmRequest req = McmMsgFactory.newRequest();
      req.putField("Message Code", "019");
      // Only KWP fields go into this request. The KVP is checked above but is used only in the
      // second call.
      req.putField("Key space", getMcmKeySpaceId(kwp_contents.getVariantType()));
      req.putField("KWP", kwp_under_ksk);
      req.putField("KWP parity", getMcmKeyParity(kwp_contents.getParity()));
      req.putField("KWP check value", kwp_contents.getCheckValue());
      req.putField("Pin length", Integer.toString(pin_length));
      PinBlockFormat pin_block_format = kwp_contents.getPinBlockFormat();
      req.putField("Pin block format", getMcmPinBlockFormat(kwp_contents.getPinBlockFormat()));
      req.putField("Additional data",
                   McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_block_format));
      
      McmResponse rsp = sendAndReceive(key, req, connection);
      
      //  return the encrypted pin as an out parameter
      String pin_block_to_return = rsp.getField("Pin block");
      // The PIN block is appended before the offset call. If that call throws, the caller's buffer
      // already holds the block, but the offset buffer stays empty.
      out_pin_block_under_kwp.append(pin_block_to_return);
      
      // calculate the PIN offset from the PIN block and PAN
      String pin_offset = generatePinOffset(pin_block_to_return, pin_length, pan, 
                                            decimalization_table, validation_data, 
                                            kwp_for_output_pinblock, key, connection);
      
      out_new_pin_offset.append(pin_offset);
   }

   /**
    * Generate PIN offset from a PIN block that is encrypted under a KWP.
    * 
    * @param encrypted_pin_block
    *            the PIN block.
    * @param pin_length
    *            the length of the PIN offset.
    * @param pan
    *            the PAN.
    * @param decimalization_table
    *            the decimalization table.
    * @param validation_data
    *            the PAN block.
    * @param kwp
    *            the key under which the PIN block is encrypted.
    * @param kvp
    *            the key verification PIN key.
    * @return the PIN offset for the specified parameters.
    * 
    * @throws XCrypto
    *            if the operation fails for any reason.
    * @throws XPossibleKeySyncError
    *            if the HSM has detected a back-up mismatch yet the operation completed successfully.
    */
   public String generatePinOffset(String encrypted_pin_block,
                                   int pin_length,
                                   String pan,
                                   String decimalization_table,
                                   String validation_data,
                                   DesKey kwp,
                                   DesKey kvp,
                                   ICryptoConnection crypto_connection) throws XCrypto, XPossibleKeySyncError
   {
      DesKeyContents kwp_contents = kwp.getContents();
      DesKeyContents kvp_contents = kvp.getContents();
      
      String operation = "Generate IBM PIN Offset";
      String method = "generatePinOffset";
      verifyDesKeyContents(kvp_contents, method, "kvp");
      verifyDesKeyContents(kwp_contents, method, "kwp");

      // key length must be single
      DesKeyLength kvp_length = kvp_contents.getLength();
      if (kvp_length != DesKeyLength.SINGLE)
      {
         throw new XKeyLengthError(kvp_contents.getName(), kvp_length, DesKeyLengthSet.ONLY_SINGLE,
                                   operation);
      }

      // extract kvp_under_ksk; key cryptogram length must match
      String kvp_under_ksk = kvp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != kvp_length)
      {
         throw new XInvalidData(kvp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }

      //  check for valid PIN length
      if ((pin_length < 4) || (pin_length > 12))
      {
         throw new XInvalidData(kvp_contents.getName(), "PIN length", "PIN is <4 or >12 digits",
                                operation);
      }

      //  check KWP parameter; triple length is not supported
      DesKeyLength kwp_length = kwp_contents.getLength();
      // Single and double KWPs are accepted. TRIPLE is rejected with no allowed-length set to
      // report.
      if (kwp_length == DesKeyLength.TRIPLE)
      {
         throw new XKeyLengthError(kwp_contents.getName(), kwp_length, null, operation);
      }
      String kwp_under_ksk = kwp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length)
      {
         throw new XInvalidData(kwp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }

      // perform the generate pin offset operation
      McmRequest req = McmMsgFactory.newRequest();
      String msg_code;
      // The KWP length chooses the command: 067 for a single KWP, 125 for a double KWP, which
      // needs the extra mode, size, PVV and offset fields.
      if (kwp_length == DesKeyLength.SINGLE)
      {
         // KWP size single
         msg_code = "067";
      }
      else
      {
         // KWP size double
         msg_code = "125";
         
         // pad the KVP cryptogram to double length
         kvp_under_ksk = Pack.resize(kvp_under_ksk, 32, '0', true);
         
         // setup mode 4 - generate PIN offset
         req.putField("Mode", "4");
         
         // setup key sizes
         req.putField("KVP size", getMcmKeyLength(DesKeyLength.SINGLE));
         req.putField("KWP size", getMcmKeyLength(DesKeyLength.DOUBLE));
         
         // setup null PVV data
         req.putField("PVV", "0000");
         
         // setup null PIN offset
         req.putField("Pin offset", "0000000000000000".substring(0, 12));
      }

      // Fields shared by both commands are added after the branch. The order does not matter
      // because each field is set by name.
      req.putField("Message Code", msg_code);
      req.putField("KVP key space", getMcmKeySpaceId(kvp_contents.getVariantType()));
      req.putField("KWP key space", getMcmKeySpaceId(kwp_contents.getVariantType()));
      req.putField("KVP", kvp_under_ksk);
      req.putField("KVP parity", getMcmKeyParity(kvp_contents.getParity()));
      req.putField("KVP check value", kvp_contents.getCheckValue());
      req.putField("KWP", kwp_under_ksk);
      req.putField("KWP parity", getMcmKeyParity(kwp_contents.getParity()));
      req.putField("KWP check value", kwp_contents.getCheckValue());
      req.putField("Pin block", encrypted_pin_block);
      PinBlockFormat pin_blk_format = kwp_contents.getPinBlockFormat();
      req.putField("Pin block format", getMcmPinBlockFormat(pin_blk_format));
      req.putField("Additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_blk_format));
      req.putField("PAN block", validation_data);
      req.putField("Decimal table", decimalization_table);
      req.putField("Pin offset length", Integer.toString(pin_length));

      try
      {
         McmResponse rsp = sendAndReceive(kvp, req, crypto_connection);
         // The returned offset is cut to the requested length. For example, a length of 6 keeps
         // the first six characters.
         return rsp.getField("Pin offset").substring(0, pin_length);
      }
      catch (XMcmCommandFailure x)
      {
         String result_code = x.getFailureCode();
         x.setOperation("Generate PIN offset");
         // Codes 003 and 004 are reported as XPossibleKeySyncError, carrying the message code and
         // the original failure. All other codes are rethrown as they are.
         if ("004".equals(result_code) || "003".equals(result_code))
         {
            throw new XPossibleKeySyncError(msg_code, result_code, x);
         }
         else
         {
            throw x;
         }
      }
   }
   
   /**
    * Verify an IBM PIN.
    * 
    * @param encrypted_pin_block
    *            the encrypted PIN block.
    * @param pan
    *            the PAN.
    * @param pin_offset
    *            the current PIN offset.
    * @param decimalization_table
    *            the decimalization table.
    * @param validation_data
    *            the PAN block.
    * @param kwp
    *            the key under which the PIN block is encrypted.
    * @param kvp
    *            the key verification PIN terminal key.
    * @param crypto_connection
    *            the HSM connection
    * @return <i>true</i> if the PIN verified; <i>false</i> otherwise.
    * 
    * @throws XCrypto
    *            if the operation fails for any reason.
    * @throws XPossibleKeySyncError
    *            if the HSM has detected a back-up mismatch yet the operation completed successfully.
    */
   public boolean verifyPin(String encrypted_pin_block,
                            String pan,
                            String pin_offset,
                            String decimalization_table,
                            String validation_data,
                            DesKey kwp,
                            DesKey kvp,
                            ICryptoConnection crypto_connection) throws XCrypto, XPossibleKeySyncError
   {
      DesKeyContents kwp_contents = kwp.getContents();
      DesKeyContents kvp_contents = kvp.getContents();
      
      String operation = "IBM PIN verification";

      // check valid KVP key length
      String method = "verifyPin";
      verifyDesKeyContents(kvp_contents, method, "kvp");
      verifyDesKeyContents(kwp_contents, method, "kwp");
      DesKeyLength kvp_length = kvp_contents.getLength();
      if (kvp_length != DesKeyLength.SINGLE)
      {
         throw new XKeyLengthError(kvp_contents.getName(),
                                   kvp_length, DesKeyLengthSet.ONLY_SINGLE,
                                   operation);
      }

      // extract kvp_under_ksk; key cryptogram length must match
      String kvp_under_ksk = kvp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kvp_under_ksk) != kvp_length)
      {
         throw new XInvalidData(kvp_contents.getName(),
                                "key under storage key", "invalid cryptogram length", operation);
      }

      //  check PIN offset
      int pin_offset_length = pin_offset.length();
      if ((pin_offset_length < 4) || (pin_offset_length > 12))
      {
         throw new XInvalidData(kvp_contents.getName(), "PIN length",
                                "PIN is <4 or >12 digits", operation);
      }

      //  check KWP parameter; triple length is not supported
      DesKeyLength kwp_length = kwp_contents.getLength();
      if (kwp_length == DesKeyLength.TRIPLE)
      {
         throw new XKeyLengthError(kwp_contents.getName(),
                                   kwp_length, null, operation);
      }
      String kwp_under_ksk = kwp_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kwp_under_ksk) != kwp_length)
      {
         throw new XInvalidData(kwp_contents.getName(), "key under storage key",
                                "invalid cryptogram length", operation);
      }

      // perform the verify pin operation
      McmRequest req = McmMsgFactory.newRequest();
      String msg_code;
      if (kwp_length == DesKeyLength.SINGLE)
      {
         // KWP size single
         msg_code = "029";
      }
      else
      {
         // KWP size double
         msg_code = "125";
         
         // pad the KVP cryptogram to double length
         kvp_under_ksk = Pack.resize(kvp_under_ksk, 32, '0', true);
         
         // setup mode 3
         req.putField("Mode", "3");
         
         // setup key sizes
         req.putField("KVP size", getMcmKeyLength(DesKeyLength.SINGLE));
         req.putField("KWP size", getMcmKeyLength(DesKeyLength.DOUBLE));
         
         // setup null PVV data
         req.putField("PVV", "0000");
      }

      req.putField("Message Code", msg_code);
      req.putField("KVP key space", getMcmKeySpaceId(kvp_contents.getVariantType()));
      req.putField("KWP key space", getMcmKeySpaceId(kwp_contents.getVariantType()));
      req.putField("KVP", kvp_under_ksk);
      req.putField("KVP parity", getMcmKeyParity(kvp_contents.getParity()));
      req.putField("KVP check value", kvp_contents.getCheckValue());
      req.putField("KWP", kwp_under_ksk);
      req.putField("KWP parity", getMcmKeyParity(kwp_contents.getParity()));
      req.putField("KWP check value", kwp_contents.getCheckValue());
      req.putField("Pin block", encrypted_pin_block);
      
      PinBlockFormat pin_blk_format = kwp_contents.getPinBlockFormat();
      req.putField("Pin block format", getMcmPinBlockFormat(pin_blk_format));
      req.putField("Additional data", McmDesKwpImpl.buildPinBlockAdditionalData(pan, pin_blk_format));
      req.putField("PAN block", validation_data);
      req.putField("Decimal table", decimalization_table);
      // The offset is sent padded to 12 characters, and its real length is sent separately, so the
      // HSM compares only the real digits.
      req.putField("Pin offset", Pack.resize(pin_offset, 12, '0', true));
      req.putField("Pin offset length", Integer.toString(pin_offset_length));
      
      try
      {
         sendAndReceive(kvp, req, crypto_connection);
         return true;
      }
      catch (XMcmCommandFailure x)
      {
         String result_code = x.getFailureCode();
         // PIN did not verify
         if ("011".equals(result_code))
         {
            return false;
         }
         else
         {
            // other failures
            x.setOperation(operation);
         }
         // After tagging, codes 003 and 004 are wrapped as XPossibleKeySyncError; any other code
         // rethrows the original failure.
         if ("004".equals(result_code) || "003".equals(result_code))
         {
            throw new XPossibleKeySyncError(msg_code, result_code, x);
         }
         else
         {
            throw x;
         }
      }
   }
}
