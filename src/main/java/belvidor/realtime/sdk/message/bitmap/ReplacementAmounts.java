package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class that represents a variable length field with the following subfields.
 * 
 * <p>
 * <table border="0">
 * <tr>
 * <td><b>Sub-Field</b></td>
 * <td></td>
 * <td><b>Data Type</b></td>
 * <td><b>Length</b></td>
 * <td><b>Position</b></td>
 * </tr>
 * <tr>
 * <td>Tran Amount</td>
 * <td>&nbsp;</td>
 * <td>N+ (num)</td>
 * <td>12</td>
 * <td>0</td>
 * </tr>
 * <tr>
 * <td>Settlement Amount</td>
 * <td>&nbsp;</td>
 * <td>N+ (num)</td>
 * <td>12</td>
 * <td>12</td>
 * </tr>
 * <tr>
 * <td>Tran Fee Sign</td>
 * <td>&nbsp;</td>
 * <td>ANS (alpha/num/special)</td>
 * <td>1</td>
 * <td>24</td>
 * </tr>
 * <tr>
 * <td>Tran Fee</td>
 * <td>&nbsp;</td>
 * <td>N+ (num)</td>
 * <td>8</td>
 * <td>25</td>
 * </tr>
 * <tr>
 * <td>Settlement Fee Sign</td>
 * <td>&nbsp;</td>
 * <td>ANS (alpha/num/special)</td>
 * <td>1</td>
 * <td>33</td>
 * </tr>
 * <tr>
 * <td>Settlement Fee</td>
 * <td>&nbsp;</td>
 * <td>N+ (num)</td>
 * <td>8</td>
 * <td>34</td>
 * </tr>
 * </table>
 */
public final class ReplacementAmounts
{
	/**
	 * Forty-two bytes in total: 12 + 12 + 1 + 8 + 1 + 8, in the order given in the class comment.
	 */
	private byte _data[] = null;

	private ReplacementAmounts()
	{
	}

	/**
	 * The caller's array is kept as it is; all the checks are left to ValidatorReplacementAmounts.
	 */
	ReplacementAmounts(byte data[]) throws XFieldUnableToConstruct
	{
		if (!ValidatorReplacementAmounts.isValid(data))
		{
			throw new XFieldUnableToConstruct("ReplacementAmounts(byte[])", data);
		}

		_data = data;
	}

	/**
	 * Creates a new ReplacementAmounts object.
	 * 
	 * @param text
	 *            A fixed string with the following fields.<br>
	 *            <table border="0">
	 *            <tr>
	 *            <td><b>Field</b></td>
	 *            <td></td>
	 *            <td><b>Data Type</b></td>
	 *            <td><b>Length</b></td>
	 *            <td><b>Position</b></td>
	 *            </tr>
	 *            <tr>
	 *            <td>Tran Amount</td>
	 *            <td>&nbsp;</td>
	 *            <td>N+ (num)</td>
	 *            <td>12</td>
	 *            <td>0</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Settlement Amount</td>
	 *            <td>&nbsp;</td>
	 *            <td>N+ (num)</td>
	 *            <td>12</td>
	 *            <td>12</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Tran Fee Sign</td>
	 *            <td>&nbsp;</td>
	 *            <td>ANS (alpha/num/special)</td>
	 *            <td>1</td>
	 *            <td>24</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Tran Fee</td>
	 *            <td>&nbsp;</td>
	 *            <td>N+ (num)</td>
	 *            <td>8</td>
	 *            <td>25</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Settlement Fee Sign</td>
	 *            <td>&nbsp;</td>
	 *            <td>ANS (alpha/num/special)</td>
	 *            <td>1</td>
	 *            <td>33</td>
	 *            </tr>
	 *            <tr>
	 *            <td>Settlement Fee</td>
	 *            <td>&nbsp;</td>
	 *            <td>N+ (num)</td>
	 *            <td>8</td>
	 *            <td>34</td>
	 *            </tr>
	 *            </table>
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranFee" constants.
	 * @throws XFieldUnableToConstruct
	 *             if data is not a valid string.
	 */
	public ReplacementAmounts(String text) throws XFieldUnableToConstruct
	{
		// A text longer than 42 characters makes getBytes throw an index exception; a shorter one
		// leaves zero bytes at the end, and unlike the other classes there is no separate length
		// test, so ValidatorReplacementAmounts alone decides.
		_data = new byte[42];
		int len = text.length();
		text.getBytes(0, len, _data, 0);
		if (!ValidatorReplacementAmounts.isValid(_data))
		{
			throw new XFieldUnableToConstruct("ReplacementAmounts(String)", _data);
		}
	}

	/**
	 * Creates a new ReplacementAmounts object.
	 * 
	 * @param tran_amount
	 *            Tran Amount AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranAmount"
	 *            constants.
	 * @param settlement_amount
	 *            Settlement Amount AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementAmount" constants
	 * @param tran_fee
	 *            Tran Fee, the sign is taken from the value.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranFee" constants.
	 * @param settlement_fee
	 *            Settlement Fee, the sign is taken from the value.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * @throws XFieldUnableToConstruct
	 *             if any of it's sub fields are invalid.
	 */
	public ReplacementAmounts(double tran_amount, double settlement_amount, double tran_fee, double settlement_fee) throws XFieldUnableToConstruct
	{
		// Each fee's sign comes from Iso8583.Sign.get on the double, and AmountFormat writes the
		// magnitude into 8 digits while the amounts get 12.
		this(AmountFormat.toString(tran_amount, 12), AmountFormat.toString(settlement_amount, 12), Iso8583.Sign.get(tran_fee), AmountFormat.toString(tran_fee, 8), Iso8583.Sign.get(settlement_fee), AmountFormat.toString(settlement_fee, 8));
	}

	/**
	 * Creates a new ReplacementAmounts object.
	 * 
	 * @param tran_amount
	 *            Tran Amount AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranAmount"
	 *            constants.
	 * @param settlement_amount
	 *            Settlement Amount AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementAmount" constants.
	 * @param tran_fee_sign
	 *            Tran Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * @param tran_fee
	 *            Tran Fee AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * @param settlement_fee_sign
	 *            Settlement Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * @param settlement_fee
	 *            Settlement Fee AccountType N+ NUMERIC
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * @throws XFieldUnableToConstruct
	 *             if any of it's sub fields are invalid.
	 */
	public ReplacementAmounts(String tran_amount, String settlement_amount, String tran_fee_sign, String tran_fee, String settlement_fee_sign, String settlement_fee) throws XFieldUnableToConstruct
	{
		_data = new byte[42];

		try
		{
			// The amounts and signs are copied raw, so each needs at least its full width of
			// characters; they are checked only by the final isValid call.
			tran_amount.getBytes(0, 12, _data, 0);
			settlement_amount.getBytes(0, 12, _data, 12);
			tran_fee_sign.getBytes(0, 1, _data, 24);
			// The fee puts accept shorter digit strings and left-pad them with '0' to eight bytes,
			// for example "150" becomes "00000150".
			putTranFee(tran_fee);
			settlement_fee_sign.getBytes(0, 1, _data, 33);
			putSettlementFee(settlement_fee);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			// Any subfield failure is reported as a construction failure, and the partly filled
			// buffer goes with it.
			throw new XFieldUnableToConstruct("ReplacementAmounts(String,String,String,String,String,String,)", _data);
		}

		if (!ValidatorReplacementAmounts.isValid(_data))
		{
			throw new XFieldUnableToConstruct("ReplacementAmounts(String,String,String,String,String,String,)", _data);
		}
	}

	/**
	 * Returns a printable string containing the field data.
	 * 
	 * @return printable string containing field data.
	 */
	public final String toString()
	{
		return new String(_data, 0, 0, 42);
	}

	/**
	 * Gets the Settlement Amount AccountType N+ NUMERIC
	 * <p>
	 * @return The SettlementAmount value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementAmount
	 */
	public final String getSettlementAmount()
	{
		return new String(_data, 0, 12, 12);
	}

	/**
	 * Sets the Settlement Amount AccountType N+ NUMERIC
	 * <p>
	 * @param value
	 *            The new SettlementAmount value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementAmount" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementAmount
	 */
	public final void putSettlementAmount(String value) throws XFieldUnableToPutSubfield
	{
		// A value that is too long is not rejected here; what resizeData then does to it decides
		// what lands in the 12 bytes.
		byte[] temp = Transform.getData(value);

		if (!Validator.isValidN(temp, 0, temp.length))
		{
			throw new XFieldUnableToPutSubfield(this, "SettlementAmount", value);
		}

		// Pads on the left with '0', so "2500" is stored as "000000002500".
		temp = Pack.resizeData(temp, 12, (byte) '0', false);
		// Unlike the sign setters, this validates before writing, so a rejected value leaves the
		// field as it was.
		System.arraycopy(temp, 0, _data, 12, 12);
	}

	/**
	 * Gets the Settlement Fee AccountType N+ NUMERIC
	 * <p>
	 * @return The SettlementFee value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final String getSettlementFee()
	{
		// Returns only the magnitude; the sign is kept separately at position 33.
		return new String(_data, 0, 34, 8);
	}

	/**
	 * Sets the Settlement Fee AccountType N+ NUMERIC
	 * <p>
	 * @param value
	 *            The new SettlementFee value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final void putSettlementFee(String value) throws XFieldUnableToPutSubfield
	{
		byte[] temp = Transform.getData(value);

		if (!Validator.isValidN(temp, 0, temp.length))
		{
			throw new XFieldUnableToPutSubfield(this, "SettlementFee", value);
		}

		// Pads to the eight-byte fee width, for example "75" becomes "00000075".
		temp = Pack.resizeData(temp, 8, (byte) '0', false);
		System.arraycopy(temp, 0, _data, 34, 8);
	}

	/**
	 * Gets the Settlement Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @return The SettlementFeeSign value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final String getSettlementFeeSign()
	{
		return new String(_data, 0, 33, 1);
	}

	/**
	 * Sets the Settlement Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @param value
	 *            The new SettlementFeeSign value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.SettlementFee" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final void putSettlementFeeSign(String value) throws XFieldUnableToPutSubfield
	{
		// The sign byte is written before ValidatorSign checks it, so a rejected sign stays in
		// place.
		value.getBytes(0, 1, _data, 33);

		if (!ValidatorSign.isValid(_data, 33))
		{
			throw new XFieldUnableToPutSubfield(this, "SettlementFeeSign", value);
		}
	}

	/**
	 * Gets the Tran Amount AccountType N+ NUMERIC
	 * <p>
	 * @return The TranAmount value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranAmount
	 */
	public final String getTranAmount()
	{
		return new String(_data, 0, 0, 12);
	}

	/**
	 * Sets the Tran Amount AccountType N+ NUMERIC
	 * <p>
	 * @param value
	 *            The new TranAmount value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranAmount" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranAmount
	 */
	public final void putTranAmount(String value) throws XFieldUnableToPutSubfield
	{
		byte[] temp = Transform.getData(value);

		if (!Validator.isValidN(temp, 0, temp.length))
		{
			throw new XFieldUnableToPutSubfield(this, "TranAmount", value);
		}

		temp = Pack.resizeData(temp, 12, (byte) '0', false);
		System.arraycopy(temp, 0, _data, 0, 12);
	}

	/**
	 * Gets the Tran Fee AccountType N+ NUMERIC
	 * <p>
	 * @return The TranFee value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final String getTranFee()
	{
		return new String(_data, 0, 25, 8);
	}

	/**
	 * Sets the Tran Fee AccountType N+ NUMERIC
	 * <p>
	 * @param value
	 *            The new TranFee value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranFee" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final void putTranFee(String value) throws XFieldUnableToPutSubfield
	{
		byte[] temp = Transform.getData(value);

		if (!Validator.isValidN(temp, 0, temp.length))
		{
			throw new XFieldUnableToPutSubfield(this, "TranFee", value);
		}

		temp = Pack.resizeData(temp, 8, (byte) '0', false);
		System.arraycopy(temp, 0, _data, 25, 8);
	}

	/**
	 * Gets the Tran Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @return The TranFeeSign value of this object as a new String.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final String getTranFeeSign()
	{
		return new String(_data, 0, 24, 1);
	}

	/**
	 * Sets the Tran Fee Sign AccountType ANS ALPHA NUMERIC SPECIAL
	 * <p>
	 * @param value
	 *            The new TranFeeSign value of this object.
	 *            <p>
	 *            Refer to the "Iso8583Constants.ReplacementAmounts.TranFee" constants.
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final void putTranFeeSign(String value) throws XFieldUnableToPutSubfield
	{
		// The first character of value is stored; a longer string is cut to one byte, and an empty
		// string makes getBytes throw.
		value.getBytes(0, 1, _data, 24);

		if (!ValidatorSign.isValid(_data, 24))
		{
			throw new XFieldUnableToPutSubfield(this, "TranFeeSign", value);
		}
	}

	/**
	 * Gets the Settlement Amount subfield value as a double
	 * 
	 * @return Settlement Amount value
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementAmount
	 */
	public final double getSettlementAmountAsDouble()
	{
		// The result is the raw long read from the digits, widened to double, with no decimal
		// point applied here.
		return AmountFormat.toLong(getSettlementAmount());
	}

	/**
	 * Sets the Settlement Amount subfield with a double value
	 * 
	 * @param settlement_amount
	 *            Settlement Amount value
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementAmount
	 */
	public final void putSettlementAmount(double settlement_amount) throws XFieldUnableToPutSubfield
	{
		putSettlementAmount(AmountFormat.toString(settlement_amount, 12));
	}

	/**
	 * Gets the Tran Amount subfield value as a double
	 * 
	 * @return tran_amount value
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranAmount
	 */
	public final double getTranAmountAsDouble()
	{
		return AmountFormat.toLong(getTranAmount());
	}

	/**
	 * Sets the Tran Amount subfield with a double value
	 * 
	 * @param tran_amount
	 *            Tran Amount value
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranAmount
	 */
	public final void putTranAmount(double tran_amount) throws XFieldUnableToPutSubfield
	{
		putTranAmount(AmountFormat.toString(tran_amount, 12));
	}

	/**
	 * Gets the Settlement Fee subfield value as a double including their signs
	 * 
	 * @return Settlement Fee value
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final double getSettlementFeeAsDouble()
	{
		// Multiplies the parsed magnitude by the value Iso8583.Sign.get gives for the stored sign
		// byte, so the result carries the sign.
		return (Iso8583.Sign.get(getSettlementFeeSign()) * AmountFormat.toLong(getSettlementFee()));
	}

	/**
	 * Sets the Settlement Fee subfield with a double value.
	 * 
	 * @param settlement_fee
	 *            Settlement Fee value
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#SettlementFee
	 */
	public final void putSettlementFee(double settlement_fee) throws XFieldUnableToPutSubfield
	{
		// This formats to 12 digits even though the fee field holds 8, so the digit string passed
		// on is wider than the field.
		putSettlementFee(AmountFormat.toString(settlement_fee, 12));
		// The magnitude is written before the sign, so if the sign put fails the new magnitude is
		// already stored.
		putSettlementFeeSign(Iso8583.Sign.get(settlement_fee));

	}

	/**
	 * Gets the Tran Fee subfield value as a double including their signs
	 * 
	 * @return Tran Fee value
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final double getTranFeeAsDouble()
	{
		return (Iso8583.Sign.get(getTranFeeSign()) * AmountFormat.toLong(getTranFee()));
	}

	/**
	 * Sets the Tran Fee subfield with a double value.
	 * 
	 * @param tran_fee
	 *            Tran Fee value
	 * 
	 * @exception XFieldUnableToPutSubfield
	 *                If the supplied subfield value is invalid.
	 * 
	 * @see belvidor.realtime.sdk.message.bitmap.constants.Iso8583Constants.ReplacementAmounts#TranFee
	 */
	public final void putTranFee(double tran_fee) throws XFieldUnableToPutSubfield
	{
		// Formats to 12 digits for an eight-byte field, as in putSettlementFee(double); the sign
		// is written after the magnitude.
		putTranFee(AmountFormat.toString(tran_fee, 12));
		putTranFeeSign(Iso8583.Sign.get(tran_fee));
	}

	/**
	 * Hands out the live buffer, not a copy.
	 */
	final byte[] getData()
	{
		return _data;
	}

	/**
	 * Pre-populated Zero ReplacementAmount Object References.
	 */
	public static final ReplacementAmounts ZERO_AMOUNTS;

	/**
	 * A failure here means the constant text itself is invalid, so it is raised as
	 * XSoftwareFailure while the class loads.
	 */
	static
	{
		try
		{
			// 42 characters: two 12-digit zero amounts, sign D with an eight-digit zero fee, then
			// sign C with an eight-digit zero fee.
			ZERO_AMOUNTS = new ReplacementAmounts("000000000000000000000000D00000000C00000000");
		}
		catch (XFieldUnableToConstruct e)
		{
			throw new XSoftwareFailure(e);
		}
	}
}
// EOF
