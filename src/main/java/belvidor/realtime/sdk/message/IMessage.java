/*
 * Parses a message from bytes and serialises it back, both throwing XBelvidor on failure.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.XBelvidor;

public interface IMessage
{
  public int fromMsg(byte[] in_msg) throws XBelvidor;	
  public byte[] toMsg() throws XBelvidor;
  public String toString();
}
