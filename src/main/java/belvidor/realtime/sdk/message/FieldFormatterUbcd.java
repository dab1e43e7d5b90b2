/*
 * Keeps each hex digit in its own wire byte valued 0 to 15, shown in memory as an ASCII hex
 * character. fromMsg uses only the low nibble of each byte, and toMsg maps each character back
 * through getHexNibble.
 */
package belvidor.realtime.sdk.message;

/**
 * Encodes each hex digit of the field as one byte with the value [0-15], an
 * uncompressed BCD field.
 */
public final class FieldFormatterUbcd implements IFieldFormatter {

  public FieldFormatterUbcd() {
  }

  public final int getFieldLength(int unpacked_field_length) {
    return unpacked_field_length;
  }

  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) {
    field.data = new byte[len];
    for (int i = 0; i < len; i++) {
      field.data[i] = getHexByte((byte) (in_msg[offset++] & 0x0F));
    }
    return offset;
  }

  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    for (int i = 0; i < field.data.length; i++) {
      out_msg_buf[offset++] = getHexNibble(field.data[i]);
    }
    return offset;
  }

  public String describePacking() {
    return "Ubcd";
  }

  private static final byte getHexNibble(byte data) {
    if ((data >= '0') && (data <= '9')) {
      // numeric
      return (byte) (data & 0x0f);
    }

    // 'A' is 0x41, and 0x41 minus 0x37 gives 10.
    if ((data >= 'A') && (data <= 'F')) {
      // alpha
      return (byte) (data - 0x37);

    }

    // Lower case digits are accepted on output, but fromMsg yields upper case, so "ab" reads back
    // as "AB".
    if ((data >= 'a') && (data <= 'f')) {
      // lower case alpha
      return (byte) (data - 0x57);
    }

    // Any other character is written as 0 rather than failing, e.g. 'G' becomes 0x00.
    return 0;
  }

  private static final byte getHexByte(byte nibble) {
    if (nibble < 10) {
      return (byte) (nibble + '0');// numeric
    }

    // Values 10 to 15 plus 0x37 give 'A' to 'F', e.g. 11 gives 0x42, 'B'.
    return (byte) (nibble + 0x37);
  }

}
