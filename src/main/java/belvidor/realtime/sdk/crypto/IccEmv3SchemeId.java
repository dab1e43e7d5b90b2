/*
 * Holds the scheme codes as String constants rather than as an enum type.
 */
package belvidor.realtime.sdk.crypto;

public class IccEmv3SchemeId {
    /**
     * ( 0 ) VISA EMV3.
     */
    public static final String _0_VISA = "0";

    /**
     * ( 1 ) EUROPAY/MASTERCARD.
     */
    public static final String _1_EUROPAY_MASTERCARD = "1";
}
