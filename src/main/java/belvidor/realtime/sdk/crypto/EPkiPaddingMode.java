/*
 * Lists two padding schemes as enum constants: PKCS1 version 1.5 and OAEP.
 */
package belvidor.realtime.sdk.crypto;

public enum EPkiPaddingMode
{
    /**
     *  PKCS1 version 1.5.
     */

    PKCS1_V1_5,

    /**
     *  OAEP.
     */

    OAEP;
}
