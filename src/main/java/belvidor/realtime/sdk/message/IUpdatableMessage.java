/*
 * Adds setting of the message type and of fields by string id to readable messages.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.XBelvidor;

public interface IUpdatableMessage extends IReadableMessage
{
  public void setMessageType(String value) throws XBelvidor;
  public void setField(String id, String value) throws XBelvidor;
}
