package belvidor.realtime.sdk.crypto;

/**
 * Session key derivation method names passed as strings.
 */
public class IccSessionKeyDerivationMethod {

    /**
     * ( COMMON ) COMMON SESSION KEY DERIVATION METHOD.
     */
    public static final String ICC_COMMON_SESSION_KEY_DERIVATION = "COMMON";

}
