package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.crypto.PkiKey;

/**
 * Context to construct part of the parameter string we use for event records that contain a crypto key.
 * <p>
 */
public class CryptoPkiKeyContext
   extends CryptoKeyContext
{
   /**
    * Constructs the context. The name is built from the key's type description
    * and its certificate alias.
    * <p>
    *
    * @param pki_key the PKI key associated with the context
    *
    * <br>NOTE - Do NOT put the actual key itself here,
    * as this would compromise security!!
    *
    */
   public CryptoPkiKeyContext(PkiKey pki_key)
   { super(constructKeyName(pki_key)); }

   private static String constructKeyName(PkiKey key)
   {
      // With a null key the whole name is "[unknown]", not a sentence built around the alias.
      if (key == null) return "[unknown]";

      String alias = key.getCertificateAlias();
           alias = (alias == null)?"[unknown]":alias;

      String key_type = key.getKeyTypeDescription();
             key_type = (key_type == null)?"[unknown]":key_type;

      // e.g. "RSA associated with certificate alias abc"; each missing part shows as "[unknown]".
      return key_type + " associated with certificate alias " + alias;
   }
}
