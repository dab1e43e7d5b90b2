/*
 * Copies bytes into an output buffer after checking that the destination has room, reporting a
 * shortfall as a stream exception.
 */
package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

public class StreamFormatterUtils
{
  //************************************************************************************************
  // public methods
  //************************************************************************************************
  //################################################################################################
  public static void arraycopy(IStreamFormatter stream, Hashtable fields, byte[] src, int src_position, byte[] dst, int dst_position, int length) throws XStreamInsufficientSpace
  //################################################################################################
  {
    int dst_len = dst.length;

    // destination buffer must be large enough to hold the copied data
    if (dst_position + length > dst_len)
    {
      // The text includes the formatter's rendering of the current fields, so the structure being
      // packed can be found; example: dst length 10, position 8, length 3 gives 11 > 10 and
      // throws.
      throw new XStreamInsufficientSpace(stream, "Exceeded StreamMessage length (src length = " + length + ";dst position = " + dst_position + ";dst length = " + dst_len + ") while packing " + stream.toString("", fields));
    }

    // Only destination room is checked above; bad source bounds are left to System.arraycopy,
    // which throws IndexOutOfBoundsException.
    System.arraycopy(src, src_position, dst, dst_position, length);
  }
} // eof CLASS StreamFormatterUtils
