/*
 * Gives read access to a message's type, its fields by string id, and its list of field names.
 */
package belvidor.realtime.sdk.message;

import java.util.List;

import belvidor.realtime.sdk.util.XBelvidor;

public interface IReadableMessage
{
  public String   getMessageType() throws XBelvidor;
  public String   getField(String id) throws XBelvidor;
  public List<String> getFieldnames() throws XBelvidor;
}
