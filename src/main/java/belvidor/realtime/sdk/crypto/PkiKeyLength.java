package belvidor.realtime.sdk.crypto;

//
// This class is used to specify lengths of PKI key moduli.
//
public class PkiKeyLength
{
    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    /** Unknown key length. */
    public static final int UNKNOWN = -1;

    /** 1024-bit key modulus length. */
    public static final int LEN_1024 = 1024;

    /** 2048-bit key modulus length. */
    public static final int LEN_2048 = 2048;
}
