/*
 * Stores nothing of a field. sensitize returns null whatever it is given, and the field is always
 * reported sensitive.
 */
package belvidor.realtime.sdk.message;

public class FieldStorageSensitizerAll extends AFieldStorageSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldStorageSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		return true;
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
		return null;
	}
}
