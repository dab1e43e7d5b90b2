/*
 * Stores a field unchanged. sensitize returns the very Field object it received, null included,
 * and nothing is reported sensitive.
 */
package belvidor.realtime.sdk.message;

public class FieldStorageSensitizerNone extends AFieldStorageSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		return false;
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#sensitize(belvidor.realtime.sdk.message.Field)
	 *
	 * @param field
	 * @return
	 */
	@Override
	public Field sensitize(Field field)
	{
		return field;
	}
}
