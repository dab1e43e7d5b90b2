/*
 * Copies field bytes between message and field unchanged, so the packed length equals the unpacked
 * length and each method returns the offset just past the bytes handled.
 */
package belvidor.realtime.sdk.message;

/**
 * Implements IFieldFormatter interface without any transformation.
 * 
 * @see belvidor.realtime.sdk.message.Field
 *      <br>
 */
final class FieldFormatterNone implements IFieldFormatter {

  public final int getFieldLength(int unpacked_field_length) {
    return unpacked_field_length;
  }

  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) {
    // A fresh array keeps the field from sharing storage with the incoming message.
    field.data = new byte[len];
    System.arraycopy(in_msg, offset, field.data, 0, len);
    return offset + len;
  }

  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    System.arraycopy(field.data, 0, out_msg_buf, offset, field.data.length);
    return offset + field.data.length;
  }

  public String describePacking() {
    return "None";
  }
}
