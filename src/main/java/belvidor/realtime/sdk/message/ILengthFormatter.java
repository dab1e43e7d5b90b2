/*
 * Reads and writes a field's length prefix at a buffer offset, returning the offset after it. It
 * also checks lengths and describes the prefix format.
 */
package belvidor.realtime.sdk.message;

public interface ILengthFormatter
{
  public int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure;
  public int toMsg(int length, byte[] out_msg_buf, int offset) throws XFormatFailure;
  public boolean checkLength(int length);
  public int getFormatLength();
  public String describePacking();
  public String describeFormat();
  public String describeLen();
}
