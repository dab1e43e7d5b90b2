package belvidor.realtime.sdk.message;

/** Implements IFieldFormatter interface. */
final class FieldFormatterHex implements IFieldFormatter {

  public FieldFormatterHex() {
  }

  /** Hex field formatter. */
  public final int getFieldLength(int unpacked_field_length) {
    return unpacked_field_length * 2;
  }

  /**
   * Hex field formatters take every two ascii bytes and turn it into one data byte. For example: field [0x31,0x32]
   * would return {0x12}.
   */
  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) throws XFormatFailure {
    int i = 0;
    field.data = new byte[len];
    // From here on len is the end offset: two hex characters per output byte, e.g. len 3 at offset
    // 10 ends at 16.
    len += len + offset;

    while (offset < len) {
      // Only upper case hex is accepted; lower case letters throw XFormatFailure.
      if ((in_msg[offset] >= '0') && (in_msg[offset] <= '9')) {
        field.data[i] = (byte) ((in_msg[offset] & (byte) 0x0f) << 4);
      } else if ((in_msg[offset] >= 'A') && (in_msg[offset] <= 'F')) {
        field.data[i] = (byte) ((in_msg[offset] - 0x37) << 4);
      } else {
        throw new XFormatFailure();
      }

      offset++;

      if ((in_msg[offset] >= '0') && (in_msg[offset] <= '9')) {
        field.data[i] |= in_msg[offset] & 0x0f;
      } else if ((in_msg[offset] >= 'A') && (in_msg[offset] <= 'F')) {
        field.data[i] |= (in_msg[offset] - 0x37);
      } else {
        throw new XFormatFailure();
      }

      offset++;
      i++;
    }
    return offset;
  }

  /**
   * Go the other way and take every byte of data and turn it into two bytes. For example {0x12} would return [0x31,0x32].
   */
  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    for (int i = 0; i < field.data.length; i++) {
      // The high nibble is rebuilt from bits 4 to 6 plus 0x08 for bit 7, so a negative byte cannot
      // sign extend into the digit.
      if ((field.data[i] & 0x80) == 0) {
        out_msg_buf[offset] = (byte) ((field.data[i] & 0x70) >> 4); // high nibble without the MSB
      } else {
        out_msg_buf[offset] = (byte) (((field.data[i] & 0x70) >> 4) | 0x08); // put the MSB back
        // into the nibble
      }
      if (out_msg_buf[offset] < 10) {
        out_msg_buf[offset] |= 0x30;
      } else {
        // Values 10 to 15 become 'A' to 'F', e.g. 0x0B plus 0x37 gives 'B'.
        out_msg_buf[offset] += 0x37;
      }
      offset++;
      out_msg_buf[offset] = (byte) (field.data[i] & 0x0f);
      if (out_msg_buf[offset] < 10) {
        out_msg_buf[offset] |= 0x30;
      } else {
        out_msg_buf[offset] += 0x37;
      }
      offset++;
    }
    return offset;
  }

  public String describePacking() {
    return "Hex";
  }
}
