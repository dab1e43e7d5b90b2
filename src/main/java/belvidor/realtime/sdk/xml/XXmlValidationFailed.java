/*
 * Checked exception that wraps another exception as its cause, taking that cause's text as its
 * message.
 */
package belvidor.realtime.sdk.xml;

public class XXmlValidationFailed
	extends Exception
{
	public XXmlValidationFailed(
		Exception e
	)
	{
		super(e);
	}
}
