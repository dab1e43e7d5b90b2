package belvidor.realtime.sdk.util;

/**
 * Table-driven CRC-16 in the CCITT form used on device links: polynomial 0x1021 (x^16 + x^12 +
 * x^5 + 1), computed most significant bit first from an initial value of 0xFFFF, with no final
 * XOR (the variant known as CRC-16/CCITT-FALSE). The CRC of the ASCII string "123456789" is
 * 0x29B1. Since the bits are not reflected, the CRC goes on the wire high byte first.
 * <p>
 * The table is built once per instance, so an instance can be kept and used for every packet.
 */
public class Crc16
{
	private static final int POLYNOMIAL = 0x1021;
	private static final int INITIAL_VALUE = 0xFFFF;

	/** The CRC of every value of the top byte, shifted through the polynomial eight times. */
	private final int[] table = new int[256];

	public Crc16()
	{
		for (int i = 0; i < 256; i++)
		{
			// The byte starts in the top eight bits of the sixteen-bit register, since the CRC is
			// computed most significant bit first.
			int crc = i << 8;
			for (int bit = 0; bit < 8; bit++)
			{
				// When the top bit is set before the shift, it is divided out by the polynomial;
				// bits above bit 15 are left to the mask below.
				crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ POLYNOMIAL) : (crc << 1);
			}
			table[i] = crc & 0xFFFF;
		}
	}

	/**
	 * Returns the CRC-16 (0 to 0xFFFF) of <code>length</code> bytes of the data, starting at
	 * <code>offset</code>.
	 */
	public int getCRC16(byte[] data, int offset, int length)
	{
		int crc = INITIAL_VALUE;
		for (int i = offset; i < offset + length; i++)
		{
			// The index combines the top byte of the register with the next data byte. The & 0xFF
			// also removes the sign extension of bytes of 0x80 and above. The outer mask keeps the
			// register at 16 bits after the shift.
			crc = ((crc << 8) ^ table[((crc >> 8) ^ data[i]) & 0xFF]) & 0xFFFF;
		}
		return crc;
	}
}
