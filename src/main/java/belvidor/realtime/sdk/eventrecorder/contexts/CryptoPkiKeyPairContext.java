package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.apps.certmgr.crypto.PkiKeyPair;

/**
 * Context to construct part of the parameter string we use for event records that contain a crypto key pair.
 * <p>
 */
public class CryptoPkiKeyPairContext
   extends CryptoKeyContext
{
   /**
    * Constructs the context. The name is built from the key pair's description
    * and its certificate alias.
    * <p>
    *
    * @param pki_key the PKI key pair associated with the context
    *
    * <br>NOTE - Do NOT put the actual key itself here,
    * as this would compromise security!!
    *
    */
   public CryptoPkiKeyPairContext(PkiKeyPair pki_key)
   { super(constructKeyName(pki_key)); }

   private static String constructKeyName(PkiKeyPair key_pair)
   {
      // A null key pair yields the single name "[unknown]".
      if (key_pair == null) return "[unknown]";

      String alias = key_pair.getCertificateAlias();
           alias = (alias == null)?"[unknown]":alias;

      String key_pair_desc = key_pair.getKeyPairDescription();
             key_pair_desc = (key_pair_desc == null)?"[unknown]":key_pair_desc;

      // Each missing description or alias is shown as "[unknown]" in the combined name.
      return key_pair_desc + " associated with certificate alias " + alias;
   }
}
