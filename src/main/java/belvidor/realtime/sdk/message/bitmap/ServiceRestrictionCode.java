package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * Class that represents a fixed length field.
 * <p>
 */
public final class ServiceRestrictionCode
{
	/**
	 * Three bytes, indexed by CARD_REGION, CARD_AUTH and CARD_SERVICES; each query compares one
	 * byte with a char code.
	 */
	private byte _data[];

	/**
	 * These positions are static but not final, so they can be reassigned, and every query reads
	 * them.
	 */
	private static byte CARD_REGION = 0;
	private static byte CARD_AUTH = 1;
	private static byte CARD_SERVICES = 2;

	private static class CardRegion
	{
		public static final char _01_INTERNATIONAL = '1';
		public static final char _02_INTERNATIONAL_WITH_CHIP_CARD = '2';
		public static final char _05_NATIONAL = '5';
		public static final char _06_NATIONAL_WITH_CHIP_CARD = '6';
		public static final char _07_PRIVATE = '7';
		public static final char _09_TEST = '9';
	}

	private static class CardAuth
	{
		public static final char _02_POSITIVE_AUTH_MANDATORY = '2';
		public static final char _04_POSITIVE_AUTH_MANDATORY_2 = '4';
	}

	private static class CardServices
	{
		public static final char _00_NO_RESTRICTIONS_OR_PIN_REQUIRED = '0';
		public static final char _01_NO_RESTRICTIONS = '1';
		public static final char _02_GOODS_AND_SERVICES_ONLY = '2';
		public static final char _03_CASH_ONLY_WITH_PIN = '3';
		public static final char _04_CASH_ONLY = '4';
		public static final char _05_GOODS_AND_SERVICES_ONLY_WITH_PIN = '5';
		public static final char _06_PROMPT_FOR_PIN_IF_PINPAD_PRESENT = '6';
		public static final char _07_PROMPT_FOR_PIN_IF_PINPAD_PRESENT_2 = '7';
	}

	private ServiceRestrictionCode()
	{
	};

	/**
	 * Only the first two bytes are checked for digits; the services byte at index 2 is accepted
	 * without a check.
	 */
	ServiceRestrictionCode(byte data[]) throws XFieldUnableToConstruct
	{
		if (data.length != 3 || !Validator.isValidN(data, 0, 3 - 1))
		{
			throw new XFieldUnableToConstruct("ServiceRestrictionCode(byte[])", data);
		}

		_data = data;
	}

	/**
	 * Creates a new ServiceRestrictionCode object.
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
	 *            <td>Field</td>
	 *            <td>&nbsp;</td>
	 *            <td>N (numeric)</td>
	 *            <td>3</td>
	 *            <td>0</td>
	 *            </tr>
	 *            </table>
	 * @throws XFieldUnableToConstruct
	 *             if data is not a valid string.
	 */
	public ServiceRestrictionCode(String text) throws XFieldUnableToConstruct
	{
		_data = new byte[3];
		int len = text.length();
		// A text longer than three characters makes getBytes throw an index exception before the
		// length test runs.
		text.getBytes(0, len, _data, 0);

		// Unlike the byte constructor, this one requires all three bytes to be digits.
		if (len != 3 || !Validator.isValidN(_data, 0, 3))
		{
			throw new XFieldUnableToConstruct("ServiceRestrictionCode(String)", _data);
		}
	}

	final byte[] getData()
	{
		return _data;
	}

	/**
	 * @return true if card can only be used at an ATM. false otherwise.
	 */
	public final boolean isAtmOnly()
	{
		boolean result = false;

		// Only services code 3 (cash only with PIN) counts here; code 4 (cash only) is reported by
		// isCashOnlyCard instead.
		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._03_CASH_ONLY_WITH_PIN)
		{
			result = true;
		}

		return result;
	}

	/**
	 * @return true if card has a chip on it. false otherwise.
	 */
	public final boolean isChipOnCard()
	{
		boolean result = false;

		// Region codes 2 and 6 both mean a chip card.
		if (_data[ServiceRestrictionCode.CARD_REGION] == ServiceRestrictionCode.CardRegion._02_INTERNATIONAL_WITH_CHIP_CARD)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_REGION] == ServiceRestrictionCode.CardRegion._06_NATIONAL_WITH_CHIP_CARD)
		{
			result = true;
		}

		return result;
	}

	/**
	 * @return true if card can only be used in it's origin country (National).
	 *         false otherwise.
	 */
	public final boolean isNationalUseOnly()
	{
		boolean result = false;

		if (_data[ServiceRestrictionCode.CARD_REGION] == ServiceRestrictionCode.CardRegion._05_NATIONAL)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_REGION] == ServiceRestrictionCode.CardRegion._06_NATIONAL_WITH_CHIP_CARD)
		{
			result = true;
		}

		return result;
	}

	/**
	 * @return true if pin is required for transaction. false otherwise.
	 */
	public final boolean isPinRequired()
	{
		boolean result = false;

		// Codes 0 and 5 count as PIN required; codes 3, 6 and 7 only make shouldPromptForPin true.
		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._00_NO_RESTRICTIONS_OR_PIN_REQUIRED)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._05_GOODS_AND_SERVICES_ONLY_WITH_PIN)
		{
			result = true;
		}

		return result;
	}

	/**
	 * @return true if card can only be used at a physical point of sale. false
	 *         otherwise.
	 */
	public final boolean isPurchaseOnlyAtPos()
	{
		boolean result = false;

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._02_GOODS_AND_SERVICES_ONLY)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._05_GOODS_AND_SERVICES_ONLY_WITH_PIN)
		{
			result = true;
		}

		// Code 7 is counted as point-of-sale only here even though its constant name speaks of
		// prompting for a PIN.
		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._07_PROMPT_FOR_PIN_IF_PINPAD_PRESENT_2)
		{
			result = true;
		}

		return result;
	}

	/**
	 * @return true if the transaction can be stood-in. false otherwise.
	 */
	public final boolean isStandInAllowed()
	{
		boolean result = true;

		if (_data[ServiceRestrictionCode.CARD_REGION] == ServiceRestrictionCode.CardRegion._09_TEST)
		{
			result = false;
		}
		if (_data[ServiceRestrictionCode.CARD_AUTH] == ServiceRestrictionCode.CardAuth._02_POSITIVE_AUTH_MANDATORY)
		{
			result = false;
		}

		if (_data[ServiceRestrictionCode.CARD_AUTH] == ServiceRestrictionCode.CardAuth._04_POSITIVE_AUTH_MANDATORY_2)
		{
			result = false;
		}

		return result;
	}

	/**
	 * @return true if the user should be prompted for a pin during the
	 *         transaction. false otherwise.
	 */
	public final boolean shouldPromptForPin()
	{
		boolean result = false;

		// True for services codes 0, 3, 5, 6 and 7; only 1, 2 and 4 return false.
		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._00_NO_RESTRICTIONS_OR_PIN_REQUIRED)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._03_CASH_ONLY_WITH_PIN)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._05_GOODS_AND_SERVICES_ONLY_WITH_PIN)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._06_PROMPT_FOR_PIN_IF_PINPAD_PRESENT)
		{
			result = true;
		}

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._07_PROMPT_FOR_PIN_IF_PINPAD_PRESENT_2)
		{
			result = true;
		}

		return result;
	}

	/**
	 * Returns a printable string containing the field data.
	 * 
	 * @return printable string containing field data.
	 */
	public final String toString()
	{
		return new String(_data, 0, 0, 3);
	}

	public final boolean isCashOnlyCard()
	{
		boolean result = false;

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._04_CASH_ONLY)
		{
			result = true;
		}

		return result;
	}

	public final boolean isGoodsAndServicesOnlyCard()
	{
		boolean result = false;

		if (_data[ServiceRestrictionCode.CARD_SERVICES] == ServiceRestrictionCode.CardServices._02_GOODS_AND_SERVICES_ONLY)
		{
			result = true;
		}

		return result;
	}
}
// EOF
