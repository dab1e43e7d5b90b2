package belvidor.realtime.sdk.crypto;

/**
 *  Represents the available ARPC generation methods that can be used, and 
 *  returned in the result of a call.
 */
public class ArpcGenerationMethod
{
	/** EMV4x Method 1 as defined by EMV4x. */
	public static final String EMV4X_METHOD_1 = "1";
	
	/** EMV4x Method 2 as defined by EMV4x. */
	public static final String EMV4X_METHOD_2 = "2";
	
	/** Method 1 as defined by DPAS. */
	public static final String DPAS_METHOD_1 = "3";
}
