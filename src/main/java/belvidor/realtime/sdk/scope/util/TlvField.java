package belvidor.realtime.sdk.scope.util;

import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

public class TlvField implements IMessage
{
	private byte tag;
	private byte[] value;
	private int base_offset = 0;

	/**
	 * create a null (empty) TlvField.
	 */
	public TlvField()
	{
	}

	/**
	 * create a TlvField.
	 * 
	 * @param tag
	 *            IN - TLV tag
	 * @param value
	 *            IN - TLV value
	 */
	public TlvField(byte tag, byte[] value)
	{
		this.tag = tag;
		this.value = value;
	}

	/**
	 * create a TlvField.
	 * 
	 * @param tag
	 *            IN - TLV tag
	 * @param value
	 *            IN - TLV value
	 */
	public TlvField(byte tag, String value)
	{
		this(tag, Transform.getData(value));
	}

	/**
	 * Convert the contents of this instance to a byte array.
	 * 
	 * @return byte[] containing the contents of this instance.
	 */
	public byte[] toMsg() throws XBelvidor
	{
		// The layout is one tag byte, a four-byte little-endian length, then the value, so a
		// 3-byte value gives 8 bytes.
		byte[] msg = new byte[5 + value.length];

		// store the tag
		int i = 0;
		msg[i++] = tag;

		// store value length
		PostViewConvert.fromIntToData(i, value.length, msg);
		i += 4;

		// store value
		System.arraycopy(value, 0, msg, i, value.length);

		return msg;
	}

	/**
	 * Re-initialise this object using the contents of the binary message,
	 * starting at the base offset.
	 * 
	 * @param msg
	 *            IN the message data byte[]
	 * @return int end index
	 */
	public int fromMsg(byte[] msg) throws XBelvidor
	{
		// get tag
		int i = base_offset;
		// Parsing begins at base_offset. The returned end index can be passed to setBaseOffset to
		// read the next field in the same buffer.
		tag = msg[i++];

		// get value length
		int length = PostViewConvert.fromDataToInt(msg, i);
		// The length is not checked against msg. A negative or overlong length fails as an
		// unchecked exception, not as XBelvidor.
		i += 4;

		// get value
		value = new byte[length];
		System.arraycopy(msg, i, value, 0, length);

		// return end index
		return i + length;
	}

	public void setBaseOffset(int base_offset)
	{
		this.base_offset = base_offset;
	}

	/**
	 * Get the TLV tag.
	 * 
	 * @return byte
	 */
	public byte getTag()
	{
		return tag;
	}

	/**
	 * Set the TLV tag.
	 * 
	 * @param tag
	 *            IN - tlv tag value
	 */
	public void setTag(byte tag)
	{
		this.tag = tag;
	}

	/**
	 * Get the TLV value.
	 * 
	 * @return byte[]
	 */
	public byte[] getValue()
	{
		return value;
	}

	/**
	 * Set the TLV value.
	 * 
	 * @param value
	 *            IN - tlv value
	 */
	public void setValue(byte[] value)
	{
		this.value = value;
	}
}
