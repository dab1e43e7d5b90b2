package belvidor.realtime.sdk.crypto;

/**
 * Supported PKI signature algorithms; currently only one.
 */
public enum EPkiSignatureAlgo
{
    /**
     *  RSA in conjunction with PKCS1 version 1.5.
     */

    RSA_PKCS1_V1_5;
}
