package belvidor.realtime.sdk.message.bitmap;

/**
 * Fixed 17-byte private field 13, laid out as the state code at 0 (n 2), the county code at 2
 * (n 3), the postal code at 5 (an 9) and the country code at 14 (n 3); any part may be blank.
 */
public final class PosGeographicData
{
	private byte data[] = null;

	/**
	 * Kept private so every instance is built through a validating constructor.
	 */
	private PosGeographicData()
	{
	}

	/**
	 * Package-private entry for bytes taken from a message; the array is kept as given.
	 */
	PosGeographicData(byte data[]) throws XFieldUnableToConstruct
	{
		if (!ValidatorPosGeographicData.isValid(data))
		{
			throw new XFieldUnableToConstruct("PosGeographicData(byte[])", data);
		}

		this.data = data;
	}

	/**
	 * Creates a new PosGeographicData from its 17-character text.
	 * 
	 * @throws XFieldUnableToConstruct if the text is not valid POS geographic data.
	 */
	public PosGeographicData(String text) throws XFieldUnableToConstruct
	{
		int len = text.length();
		data = new byte[len];
		// Each char is stored as its low eight bits. The length is left for
		// ValidatorPosGeographicData to check.
		text.getBytes(0, len, data, 0);

		if (!ValidatorPosGeographicData.isValid(data))
		{
			throw new XFieldUnableToConstruct("PosGeographicData(String)", data);
		}
	}

	public final String toString()
	{
		// 17 is state (2) plus county (3) plus postal code (9) plus country (3).
		return new String(data, 0, 0, 17);
	}

	/**
	 * Gets the two-character state code, blank if not given.
	 */
	public final String getStateCode()
	{
		return new String(data, 0, 0, 2);
	}

	final byte[] getData()
	{
		return data;
	}
}
