package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * The parameters of OAEP padding (PKCS #1 v2) used when a key is exported under a public key
 * with {@link EPkiPaddingMode#OAEP}: the hash function of the MGF1 mask generation function
 * and the encoding parameters.
 */
public class OAEPaddingConfig
{
	private String mask_generation_hash_algorithm;
	private String encoding_parameters;

	/**
	 * Constructor.
	 * 
	 * @param mask_generation_hash_algorithm the HSM code of the hash function used by the mask
	 *                                       generation function, for example "01" for SHA-1 (required).
	 * @param encoding_parameters            the encoding parameters, one character per byte; null
	 *                                       for none.
	 */
	public OAEPaddingConfig(String mask_generation_hash_algorithm, String encoding_parameters)
	{
		if (mask_generation_hash_algorithm == null)
			throw new XInvalidInput("The 'mask_generation_hash_algorithm' parameter may not be null.");

		this.mask_generation_hash_algorithm = mask_generation_hash_algorithm;
		// A null is stored as the empty string, so getEncodingParameters never returns null and
		// the length is 0 when there are no parameters.
		this.encoding_parameters            = (encoding_parameters == null) ? "" : encoding_parameters;
	}

	/**
	 * Gets the HSM code of the hash function used by the mask generation function.
	 */
	public String getMaskGenerationHashAlgorithm()
	{
		return mask_generation_hash_algorithm;
	}

	/**
	 * Gets the encoding parameters, one character per byte; empty when there are none.
	 */
	public String getEncodingParameters()
	{
		return encoding_parameters;
	}

	/**
	 * Gets the length of the encoding parameters in bytes.
	 */
	public int getEncodingParametersLength()
	{
		// This counts characters; it equals the byte count because the parameters hold one
		// character per byte.
		return encoding_parameters.length();
	}
}
