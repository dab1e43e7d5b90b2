package belvidor.realtime.sdk.crypto;

/**
 * Padding mode names for the PIN change message; these are the values expected in the padding_mode
 * parameters.
 */
public class IccPinChangePaddingMode {
    /**
     * ( VIS ) VISA 1 - 4 PADDING.
     */
    public static final String VIS_1_4_PADDING = "VIS";

    /**
     * ( MCHIP/DPAS ) EUROPAY/MASTERCARD'S MCHIP 4 / DISCOVER'S DPAS PADDING MODE.
     */
    public static final String MCHIP_4_OR_DPAS_PADDING = "MCHIP/DPAS";

    /**
     * ( CCD ) CCD PADDING MODE.
     */
    public static final String CCD_PADDING = "CCD";
}
