/*
 * Accepts every field without looking at its bytes; describe reports "b" padded to four
 * characters.
 */
package belvidor.realtime.sdk.message;

final class ValidatorNone implements IValidator
{
	// Methods
	// =========================================================================
	public final String describe ()
	{
		return "b   ";
	}

	public final boolean isValid (final Field field)
	{
		return true;
	}

}
