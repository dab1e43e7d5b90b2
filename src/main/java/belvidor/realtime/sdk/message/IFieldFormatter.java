/*
 * Converts one field between message bytes and a Field, and reports its packed length and packing
 * description.
 */
package belvidor.realtime.sdk.message;

public interface IFieldFormatter
{
  public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure;
  public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure;
  public int getFieldLength(int length);
  public String describePacking();
}
