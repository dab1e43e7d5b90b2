/*
 * Names three hash algorithms as enum constants: MD5, SHA-1 and SHA-256.
 */
package belvidor.realtime.sdk.crypto;

public enum EPkiSignatureHashAlgo
{
    /**
     *  MD5.
     */

    MD5,

    /**
     *  SHA-1.
     */

    SHA_1,

    /**
     *  SHA-256.
     */

    SHA_256;
}
