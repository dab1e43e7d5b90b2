package belvidor.realtime.sdk.message;

/**
 * Implements IFieldFormatter interface.
 * 
 * @see belvidor.realtime.sdk.message.Field
 *      <br>
 */
final class FieldFormatterHexEbcdic implements IFieldFormatter {

  public FieldFormatterHexEbcdic() {
  }

  /** Hex field formatter. */
  public final int getFieldLength(int unpacked_field_length) {
    return unpacked_field_length * 2;
  }

  /**
   * Hex field formatters take every two EBCDIC bytes and turn it into one data byte. For example: field [0xF1,0xF2] would
   * return {0x12}.
   */
  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) throws XFormatFailure {
    int i = 0;
    field.data = new byte[len];
    // From here on len is the end offset, two EBCDIC characters per byte.
    len += len + offset;

    while (offset < len) {
      if ((in_msg[offset] >= (byte) 0xf0) && (in_msg[offset] <= (byte) 0xf9)) {
        field.data[i] = (byte) ((in_msg[offset] & (byte) 0x0f) << 4);
      } else if ((in_msg[offset] >= (byte) 0xc1) && (in_msg[offset] <= (byte) 0xc6)) {
        // Adding 9 and keeping the low nibble maps the EBCDIC letters A to F to 10 to 15, e.g.
        // 0xC3 gives 0xC, that is 12.
        field.data[i] = (byte) (((in_msg[offset] + 0x09) & 0x0f) << 4); // (c1 + 9) = a
      } else {
        throw new XFormatFailure();
      }

      offset++;

      if ((in_msg[offset] >= (byte) 0xf0) && (in_msg[offset] <= (byte) 0xf9)) {
        field.data[i] |= (in_msg[offset] & (byte) 0x0f);
      } else if ((in_msg[offset] >= (byte) 0xc1) && (in_msg[offset] <= (byte) 0xc6)) {
        field.data[i] |= ((in_msg[offset] + 0x09) & 0x0f);
      } else {
        throw new XFormatFailure();
      }

      offset++;
      i++;
    }
    return offset;
  }

  /**
   * Go the other way and take every byte of data and turn it into two bytes. For example {0x12} would return [0xF1,0xF2]
   * and {0xB9} would turn into [0xC2,0xF9].
   */
  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    for (int i = 0; i < field.data.length; i++) {
      // The unsigned shift runs on the int after masking, so a negative byte still gives 0 to 15.
      out_msg_buf[offset] = (byte) ((field.data[i] & 0xF0) >>> 4);
      if (out_msg_buf[offset] < 10) {
        out_msg_buf[offset] += (byte) 0xF0;
      } else {
        // Adding 0xB7 with byte wraparound maps 10 to 15 to 0xC1 to 0xC6, e.g. 11 gives 0xC2.
        out_msg_buf[offset] += (byte) 0xB7;
      }

      offset++;
      out_msg_buf[offset] = (byte) (field.data[i] & (byte) 0x0F);
      if (out_msg_buf[offset] < 10) {
        out_msg_buf[offset] += (byte) 0xF0;
      } else {
        out_msg_buf[offset] += (byte) 0xB7;
      }

      offset++;
    }
    return offset;
  }

  public String describePacking() {
    return "HexEbcdic";
  }
}
