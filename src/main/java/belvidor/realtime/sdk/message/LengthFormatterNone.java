/*
 * Lets a field go without any length prefix. Reading and writing leave the offset unchanged, the
 * prefix takes zero bytes, and checkLength accepts every length.
 */
package belvidor.realtime.sdk.message;

// This formatter has no length indicator
class LengthFormatterNone implements ILengthFormatter
{
  public LengthFormatterNone()
  {
  }

  @Override
  public final int fromMsg(byte[] in_msg, int offset, Int length)
  {
    // The Int holder keeps whatever value the caller put in it, because nothing is read.
    return offset;
  }
  
  @Override
  public final int toMsg(int length, byte[] out_msg_buf, int offset)
  {
    return offset;
  }
  
  @Override
  public final boolean checkLength(int length)
  {
    // no length indicator, so any length is accepted
    return true;
  }
  
  @Override
  public final int getFormatLength()
  {
    return 0;
  }
  
  @Override
  public final String describePacking()
  {
    return "";
  }

  @Override
  public final String describeFormat()
  {
    return "None";
  }

  @Override
  public final String describeLen()
  {
    return "";
  }
}
