/*
 * Generates and verifies Visa CVVs with a double-length key verification code key by sending MCM
 * request messages, while both CSC methods throw an operation-not-supported failure. Each CVV
 * method reads the key contents and checks them with the inherited verifyDesKeyContents. It then
 * requires a double-length key whose storage-key cryptogram has that same length, fills an
 * McmRequest from McmMsgFactory, and sends it through the inherited sendAndReceive. Both CVV
 * requests carry the same key and card fields. Verification adds the CVV field and turns one
 * failure code into a false result instead of an exception.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.CscAlgorithm;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKvcImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Class containing the MCM specific cryptographic functionality for a key
 * verification code (KVC).
 */

public class McmDesKvcImpl extends McmDesKeyImpl implements IDesKvcImpl
{
   //========================================================================
   // METHODS
   //========================================================================
   /*
    * (non-Javadoc)
    * @see belvidor.realtime.sdk.crypto.IDesKvcImpl#generateCvv(java.lang.String, 
    *                                                           java.lang.String, 
    *                                                           belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode, 
    *                                                           belvidor.realtime.sdk.crypto.DesKey, 
    *                                                           belvidor.realtime.sdk.crypto.ICryptoConnection)
    */
   public String generateCvv(String pan, 
                             String expiry_date, 
                             ServiceRestrictionCode service_code, 
                             DesKey kvc,
                             ICryptoConnection crypto_connection) throws XCrypto
   {
      // The contents are read once and reused for every check and request field below; a null key
      // fails here with a NullPointerException before any validation.
      DesKeyContents kvc_contents = kvc.getContents();

      // This label is passed to the length and data exceptions so that a failure names the CVV
      // generation step rather than the method.
      String operation = "Generate CVV(Visa)";
      String method = "generateCvv";
      // This must run before the length and cryptogram checks, because they read the same contents
      // object.
      verifyDesKeyContents(kvc_contents, method, "kvc");

      // key length must be double
      DesKeyLength kvc_length = kvc_contents.getLength();
      // Single and triple keys are both rejected. ONLY_DOUBLE is passed so the error can report
      // which length is accepted.
      if (kvc_length != DesKeyLength.DOUBLE)
      {
         throw new XKeyLengthError(kvc_contents.getName(), kvc_length, DesKeyLengthSet.ONLY_DOUBLE,
                                   operation);
      }

      // extract kvc_under_ksk; key cryptogram length must match
      String kvc_under_ksk = kvc_contents.getValueUnderKsk();
      // Rejects contents whose declared length disagrees with the cryptogram, for example a key
      // marked double whose cryptogram getFromCryptogram maps to single. Without this check the
      // request would carry a cryptogram that the declared length does not describe.
      if (DesKeyLength.getFromCryptogram(kvc_under_ksk) != kvc_length)
      {
         throw new XInvalidData(kvc_contents.getName(), "key under storage key",
                                 "invalid cryptogram length", operation);
      }

      /*
       * generate cvv
       */
      McmRequest req = McmMsgFactory.newRequest();
      // This is the message code for generation; verifyCvv uses a different code with the same
      // field layout plus the CVV.
      req.putField("Message Code", "063");
      // The key space is derived from the key's variant type, so the same cryptogram under a
      // different variant selects a different space.
      req.putField("Key space", getMcmKeySpaceId(kvc_contents.getVariantType()));
      req.putField("Key under KSK", kvc_under_ksk);
      req.putField("Key type", "05");
      req.putField("Key parity", getMcmKeyParity(kvc_contents.getParity()));
      req.putField("Check value", kvc_contents.getCheckValue());
      // The length is taken from the unpadded PAN, so the receiver can tell real digits from the
      // fill added on the next line.
      req.putField("PAN length", Integer.toString(pan.length()));
      // Pack.resize brings the PAN to 19 characters using '0' as the fill. For example, a 16-digit
      // PAN gains three zeros while PAN length stays 16.
      req.putField("PAN", Pack.resize(pan, 19, '0', true));
      req.putField("Expiry date", expiry_date);
      // service_code must be non-null; its toString text is sent as is.
      req.putField("Service code", service_code.toString());

      // Any failure from sendAndReceive reaches the caller unchanged, unlike verifyCvv, which
      // interprets one failure code.
      McmResponse rsp = sendAndReceive(kvc, req, crypto_connection);
      // The CVV is returned exactly as the response field holds it, with no trimming or length
      // check.
      return rsp.getField("CVV");
   }

   /*
    * (non-Javadoc)
    * @see belvidor.realtime.sdk.crypto.IDesKvcImpl#verifyCvv(java.lang.String, 
    *                                                         java.lang.String, 
    *                                                         belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode, 
    *                                                         java.lang.String, 
    *                                                         belvidor.realtime.sdk.crypto.DesKey, 
    *                                                         belvidor.realtime.sdk.crypto.ICryptoConnection)
    */
   public boolean verifyCvv(String pan, 
                            String expiry_date, 
                            ServiceRestrictionCode service_code, 
                            String cvv,
                            DesKey kvc,
                            ICryptoConnection crypto_connection) throws XCrypto
   {
      // The preconditions match generateCvv; only the message code, the extra CVV field and the
      // failure handling differ.
      DesKeyContents kvc_contents = kvc.getContents();

      String operation = "Verify CVV(Visa)";
      String method = "verifyCvv";
      verifyDesKeyContents(kvc_contents, method, "kvc");

      // key length must be double
      DesKeyLength kvc_length = kvc_contents.getLength();
      if (kvc_length != DesKeyLength.DOUBLE)
      {
         // This is the same rejection as in generateCvv, but it carries the verification operation
         // label.
         throw new XKeyLengthError(kvc_contents.getName(), kvc_length, DesKeyLengthSet.ONLY_DOUBLE,
                                   operation);
      }

      // extract kvc_under_ksk; key cryptogram length must match
      String kvc_under_ksk = kvc_contents.getValueUnderKsk();
      if (DesKeyLength.getFromCryptogram(kvc_under_ksk) != kvc_length)
      {
         // A cryptogram whose length disagrees with the declared double length stops the call
         // before anything is sent.
         throw new XInvalidData(kvc_contents.getName(), "key under storage key",
                                 "invalid cryptogram length", operation);
      }

      /*
       * verify cvv
       */
      McmRequest req = McmMsgFactory.newRequest();
      // No CVV is computed locally; the outcome depends only on whether the exchange succeeds.
      req.putField("Message Code", "065");
      req.putField("Key space", getMcmKeySpaceId(kvc_contents.getVariantType()));
      req.putField("Key under KSK", kvc_under_ksk);
      req.putField("Key type", "05");
      req.putField("Key parity", getMcmKeyParity(kvc_contents.getParity()));
      req.putField("Check value", kvc_contents.getCheckValue());
      req.putField("PAN length", Integer.toString(pan.length()));
      // The PAN is padded the same way as in generateCvv, so both requests describe the card
      // identically.
      req.putField("PAN", Pack.resize(pan, 19, '0', true));
      req.putField("Expiry date", expiry_date);
      req.putField("Service code", service_code.toString());
      // The CVV is sent exactly as given; its length and digits are not checked here.
      req.putField("CVV", cvv);
      
      try
      {
         // A normal return from the exchange counts as a match, and the response body is never
         // read.
         sendAndReceive(kvc, req, crypto_connection);
         return true;
      }
      catch (XMcmCommandFailure x)
      {
         // The failure code decides between returning false and rethrowing.
         String rc = x.getFailureCode();
         // CVV did not verify
         if ("022".equals(rc))
         {
            // Only this one code is treated as a mismatch, so the caller gets false rather than an
            // exception.
            return false;
         }
         // all other failures
         x.setOperation(operation);
         // Any other code is rethrown tagged with this operation name. Exceptions that are not
         // XMcmCommandFailure skip this block and propagate untouched.
         throw x;
      }
   }

   /*
    * (non-Javadoc)
    * @see belvidor.realtime.sdk.crypto.IDesKvcImpl#generateCsc(belvidor.realtime.sdk.crypto.CscAlgorithm, 
    *                                                           java.lang.String, 
    *                                                           java.lang.String, 
    *                                                           belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode, 
    *                                                           belvidor.realtime.sdk.crypto.DesKey, 
    *                                                           belvidor.realtime.sdk.crypto.ICryptoConnection)
    */
   public String[] generateCsc(CscAlgorithm algorithm, 
                               String pan, 
                               String expiry_date, 
                               ServiceRestrictionCode service_code, 
                               DesKey key,
                               ICryptoConnection crypto_connection) throws XCrypto
   {
      // NOTE: not supported on the MCM
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, 
                                                       "Generation of CSC values is not supported");
   }
   
   /*
    * (non-Javadoc)
    * @see belvidor.realtime.sdk.crypto.IDesKvcImpl#verifyCsc(belvidor.realtime.sdk.crypto.CscAlgorithm, 
    *                                                         java.lang.String, 
    *                                                         java.lang.String, 
    *                                                         belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode, 
    *                                                         java.lang.String, 
    *                                                         java.lang.String, 
    *                                                         java.lang.String, 
    *                                                         belvidor.realtime.sdk.crypto.DesKey, 
    *                                                         belvidor.realtime.sdk.crypto.ICryptoConnection)
    */
   public boolean[] verifyCsc(CscAlgorithm algorithm,
                              String pan, 
                              String expiry_date, 
                              ServiceRestrictionCode service_code, 
                              String csc_5, 
                              String csc_4, 
                              String csc_3, 
                              DesKey key,
                              ICryptoConnection connection) throws XCrypto
   {
      // NOTE: not supported on the MCM
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, 
                                                       "Verification of CSC values is not supported");
   }
   
}
