package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * A key block template used when a key is exported under a public key. The HSM places the
 * clear key and its check value into the template at the given byte offsets, and the
 * resulting block is encrypted under the public key.
 */
public class KeyBlockTemplate
{
	/**
	 * The caller's array is stored as given, not copied, so later changes to it show in the length
	 * and hex returned here.
	 */
	private byte[] key_block;
	private int    key_offset;
	private int    check_value_length;
	private int    check_value_offset;

	/**
	 * Constructor.
	 * 
	 * @param key_block          the template bytes (required).
	 * @param key_offset         the byte offset in the template at which the key is placed.
	 * @param check_value_length the number of check value bytes placed in the template, 0 for none.
	 * @param check_value_offset the byte offset in the template at which the check value is placed.
	 */
	public KeyBlockTemplate(byte[] key_block, int key_offset, int check_value_length, int check_value_offset)
	{
		// Only the template is required; both offsets and the check value length are stored as
		// given, with no check against the template length.
		if (key_block == null)
			throw new XInvalidInput("The 'key_block' parameter may not be null.");

		this.key_block          = key_block;
		this.key_offset         = key_offset;
		this.check_value_length = check_value_length;
		this.check_value_offset = check_value_offset;
	}

	/**
	 * Gets the length of the template in bytes.
	 */
	public int getKeyBlockLength()
	{
		return key_block.length;
	}

	/**
	 * Gets the template as hex digits, two for each byte.
	 */
	public String getKeyBlockAsHex()
	{
		// Two hex digits per byte, so a 128 byte template gives a 256 character string.
		return Transform.getString(Transform.fromBinDataToHexData(key_block));
	}

	/**
	 * Gets the byte offset in the template at which the key is placed.
	 */
	public int getKeyOffset()
	{
		return key_offset;
	}

	/**
	 * Gets the number of check value bytes placed in the template.
	 */
	public int getCheckValueLength()
	{
		return check_value_length;
	}

	/**
	 * Gets the byte offset in the template at which the check value is placed.
	 */
	public int getCheckValueOffset()
	{
		return check_value_offset;
	}
}
