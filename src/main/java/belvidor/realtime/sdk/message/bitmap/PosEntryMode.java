package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Fixed three-byte numeric field 22, laid out as the PAN entry mode at 0 (two bytes) and the PIN
 * entry capability at 2 (one byte).
 */
public final class PosEntryMode
{
	private byte data[] = null;

	/**
	 * PAN entry mode values, the first two digits of field 22.
	 */
	public static class PanEntryMode
	{
		protected PanEntryMode()
		{
		}

		public static final String _00_UNKNOWN = "00";
		public static final String _01_MANUAL = "01";
		public static final String _02_MAGNETIC_STRIPE = "02";
		public static final String _03_BARCODE = "03";
		public static final String _04_OCR = "04";
		public static final String _05_ICC = "05";
		public static final String _07_CONTACTLESS_ICC = "07";
		public static final String _80_FALLBACK_MAGNETIC_STRIPE = "80";
		public static final String _90_MAGNETIC_STRIPE_TRACK_UNALTERED = "90";
		public static final String _91_CONTACTLESS_MAGNETIC_STRIPE = "91";
		public static final String _95_ICC_CVV_UNRELIABLE = "95";

		/**
		 * Returns true if the entry mode says the track 2 data was read from the card without
		 * change: a full magnetic stripe read (contact, contactless or fallback) or the track 2
		 * equivalent data of a chip. A null mode returns false.
		 */
		public static boolean isTrack2Unmodified(String pan_entry_mode)
		{
			// 95 (ICC, CVV unreliable) is not in this list, so it does not count as unmodified.
			return _90_MAGNETIC_STRIPE_TRACK_UNALTERED.equals(pan_entry_mode)
				|| _91_CONTACTLESS_MAGNETIC_STRIPE.equals(pan_entry_mode)
				|| _80_FALLBACK_MAGNETIC_STRIPE.equals(pan_entry_mode)
				|| _05_ICC.equals(pan_entry_mode)
				|| _07_CONTACTLESS_ICC.equals(pan_entry_mode);
		}

		/**
		 * Returns true if the entry mode says the track 2 data may not be exactly as on the card,
		 * i.e. it may have been rebuilt, so card data should preferably be taken from track 1. A
		 * null mode returns false.
		 */
		public static boolean isTrack2Reconstructed(String pan_entry_mode)
		{
			// Only 02 counts as reconstructed. 00, 01, 03, 04 and 95 are neither reconstructed nor
			// unmodified.
			return _02_MAGNETIC_STRIPE.equals(pan_entry_mode);
		}
	}

	/**
	 * Kept private so every instance is built through a validating constructor.
	 */
	private PosEntryMode()
	{
	}

	/**
	 * Package-private entry for bytes taken from a message; the array is kept as given.
	 */
	PosEntryMode(byte data[]) throws XFieldUnableToConstruct
	{
		// Length is tested first, so isValidN only sees arrays of exactly three bytes.
		if (data.length != 3 || !Validator.isValidN(data, 0, 3))
		{
			throw new XFieldUnableToConstruct("PosEntryMode(byte[])", data);
		}

		this.data = data;
	}

	/**
	 * Creates a new PosEntryMode from its three-digit text, e.g. "901".
	 * 
	 * @throws XFieldUnableToConstruct if the text is not three digits.
	 */
	public PosEntryMode(String text) throws XFieldUnableToConstruct
	{
		int len = text.length();
		// The buffer is sized to the text, so a two- or four-character string is caught by the
		// length test below rather than truncated.
		data = new byte[len];
		text.getBytes(0, len, data, 0);

		if (len != 3 || !Validator.isValidN(data, 0, 3))
		{
			throw new XFieldUnableToConstruct("PosEntryMode(String)", data);
		}
	}

	public final String toString()
	{
		return new String(data, 0, 0, 3);
	}

	/**
	 * Gets the PAN entry mode, the first two digits.
	 */
	public final String getPanEntryMode()
	{
		return new String(data, 0, 0, 2);
	}

	/**
	 * Sets the PAN entry mode; the value must be two digits.
	 */
	public final void putPanEntryMode(String value) throws XFieldUnableToPutSubfield
	{
		if (value == null || value.length() != 2 || !Validator.isValidN(value))
		{
			throw new XFieldUnableToPutSubfield(this, "PanEntryMode", value);
		}

		// Only the first two bytes change. The PIN entry capability at offset 2 keeps its value.
		value.getBytes(0, 2, data, 0);
	}

	final byte[] getData()
	{
		return data;
	}
}
