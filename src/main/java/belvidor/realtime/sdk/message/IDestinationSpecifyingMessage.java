/*
 * Lets a message carry a destination identifier that can be read and replaced.
 */
package belvidor.realtime.sdk.message;

public interface IDestinationSpecifyingMessage
{
	public String getDestinationId();

	public void setDestinationId(String destination_id);
}
