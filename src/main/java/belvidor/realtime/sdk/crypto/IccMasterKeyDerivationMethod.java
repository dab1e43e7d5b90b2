package belvidor.realtime.sdk.crypto;

/**
 * Master key derivation option codes passed as single-character strings.
 */
public class IccMasterKeyDerivationMethod {
    /**
     * ( A ) EMV4.X OPTION A.
     */
    public static final String EMV4X_OPTION_A = "A";

    /**
     * ( B ) EMV4.X OPTION B.
     */
    public static final String EMV4X_OPTION_B = "B";
}
