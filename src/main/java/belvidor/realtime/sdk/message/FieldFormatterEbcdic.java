/*
 * Converts a field between EBCDIC bytes on the wire and ASCII bytes in memory, one byte per
 * character, so packed and unpacked lengths match. fromMsg copies len bytes out of the message
 * before translating them, and toMsg translates the field before writing it.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Implements IFieldFormatter interface (alphanumeric/EBCDIC).
 * 
 * @see belvidor.realtime.sdk.message.Field
 * @see belvidor.realtime.sdk.message.FieldFormatter
 *      <br>
 */
final class FieldFormatterEbcdic implements IFieldFormatter {

  public final int getFieldLength(int unpacked_field_length) {
    return unpacked_field_length;
  }

  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) {
    field.data = Transform.fromEbcdicDataToAsciiData(Pack.getData(in_msg, offset, len));
    return offset + len;
  }

  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    byte[] temp = Transform.fromAsciiDataToEbcdicData(field.data);
    Pack.putData(temp, out_msg_buf, offset);
    // The offset advances by the length of the translated array, which is exactly what putData
    // wrote.
    return offset + temp.length;
  }

  public final String describePacking() {
    return "Ebcdic";
  }

}
