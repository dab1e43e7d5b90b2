/*
 * Supplies a string reference that identifies a message; it may fail with XBelvidor.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.XBelvidor;

public interface IRecognizableMessage
{
	public String getUniqueReference() throws XBelvidor;
}
