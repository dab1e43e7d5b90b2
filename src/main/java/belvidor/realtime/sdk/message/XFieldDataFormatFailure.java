package belvidor.realtime.sdk.message;

/**
 * Thrown when field content does not match its declared format.
 */
public class XFieldDataFormatFailure extends XFormatFailure
{
	// Notes
	// =========================================================================
	// Use this exception class whenever a field's data
	// is read but it is not format compliant.
	
}
