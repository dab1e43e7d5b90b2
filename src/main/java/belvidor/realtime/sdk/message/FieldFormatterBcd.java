package belvidor.realtime.sdk.message;

/**
 * Implements IFieldFormatter interface for Binary Coded Decimal (BCD)
 * formatting.
 * 
 * @see belvidor.realtime.sdk.message.Field
 * @see belvidor.realtime.sdk.message.FieldFormatter
 *      <br>
 */
final class FieldFormatterBcd implements IFieldFormatter {
  // Are the nibble-pairs right justified, with fill nibbles @b before the
  // field rather than after?
  private boolean right_justify = true;

  // When a fill nibble is required ( when there are an odd number of
  // target ASCII characters), what nibble value should we use? (Default
  // zero value).
  private byte pad_value = 0;

  // This constructor is for FieldFormatter to create the default object.
  public FieldFormatterBcd() {
  }

  // This constructor is for FieldFormatter to create a customized object.
  public FieldFormatterBcd(boolean right_justify, int pad_value) {
    this.right_justify = right_justify;
    // Only the low nibble is kept, so 0x1F gives pad 0xF, which goes into a shift by 4 without
    // spilling.
    this.pad_value = (byte) (pad_value & (byte) 0x0f);
  }

  /**
   * With BCD, each byte represents two digits, so the field-length of the
   * packed data is half that of the unpacked data (rounded up).
   * 
   * @param unpacked_field_length
   *          Length of the field in unpacked form.
   */
  public final int getFieldLength(int unpacked_field_length) {
    // Odd digit counts need one fill nibble, e.g. 5 digits give 3 bytes and 6 digits also give 3.
    if ((unpacked_field_length & 1) == 0) {
      return (unpacked_field_length >> 1);
    } else {
      return (unpacked_field_length >> 1) + 1;
    }
  }

  /**
   * @param in_msg
   *          The message to parse and pull data from.
   * @param offset
   *          Offset to the beginning of the field to extract - in BCD octets.
   * @param len
   *          Number of @a ASCII characters to extract.
   * @param field
   *          Any data extracted is put in this field-object.
   */
  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) {
    // Take in_msg bytes and turn them into len ASCII bytes, e.g.
    // {0x12,0x34,0x56}==BCD=> {'1','2','3','4','5','6'}

    // Doesn't deal with space-padding...
    int size = len / 2;
    boolean odd_length = (len % 2 != 0);
    if (odd_length) {
      size++;
    }

    field.data = new byte[len];
    // The wire bytes are read from the last one back while the digits are filled from the right.
    offset += (size);
    int i = len;
    while (i > 0) {
      offset--;
      // The low nibble is skipped only for the first odd byte of a left justified field, where it
      // holds the pad.
      if (i != len ||// This nibble is not an odd initial one
          !odd_length ||// There isn't an odd initial nibble
          right_justify) {// The nibble is right justified
        // Low nibble
        i--;
        field.data[i] = (byte) ((in_msg[offset] & 0x0f) | 0x30);
        if (field.data[i] > '9') {
          field.data[i] += 7;// alpha
        }
      }
      // Stops when the odd leading high nibble of a right justified field is the pad, so it is
      // never read as data.
      if (i-- == 0) {
        break;
      }
      // High nibble
      if ((in_msg[offset] & 0x80) == 0) {
        field.data[i] = (byte) (((in_msg[offset] & 0x70) >>> 4) | 0x30);
      } else {
        field.data[i] = (byte) (((in_msg[offset] & 0x70) >>> 4) + 0x38);
      }
      if (field.data[i] > '9') {
        field.data[i] += 7;// alpha
      }
    }
    // offset has already been moved back to the start of the field, so this is the end of the
    // field: start plus ceil(len/2).
    return offset + size;
  }

  /**
   * toMsg transforms alphanumeric input to a binary-coded-decimal representation directly transposable upon the
   * wire. <br>
   * <br> 
   * 
   * @param field A field to append to the stream in BCD format.
   * @param out_msg_buf The output message buffer (array of bytes).
   * @param offset The write-from offset to begin writing bytes.
   * @exception XFormatFailure on parsing errors.
   */
  public final int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure {
    int i = 0;

    int temp = field.data.length;
    boolean odd_length = (temp % 2) != 0; // Are we forced to use one
    // of the fill nibbles?
    // Note: If is_right_justify is true, data justified towards the end
    // of the field. If Nibble mapping default is used, then zero fill
    // on the left is assumed (so amount fields need only be half the
    // length of the terminal protocol).
    boolean odd_left = odd_length && !right_justify;
    if (odd_length && right_justify) {
      // The range '0' to '?' takes in ':' to '?', which map to nibbles A to F through the & 0x0f.
      if ((field.data[0] >= '0') && (field.data[0] <= '?')) {
        // A right justified odd field puts the pad in the high nibble of the first byte, e.g.
        // "123" with pad 0 gives 0x01 0x23.
        out_msg_buf[offset++] = (byte) ((pad_value << 4) | (field.data[0] & (byte) 0x0f));
        // numeric
      } else if ((field.data[0] >= 'A') && (field.data[0] <= 'F')) {
        out_msg_buf[offset++] = (byte) ((pad_value << 4) | (field.data[0] - 0x37));
        // alpha
      } else {
        throw new XFormatFailure();
      }

      i = 1;
    }

    if (odd_left) {
      // The last digit is kept for the low pad step below, so the pair loop stops one digit early.
      temp -= 2;
    }

    // Quickly deals with all full ascii octets; i < tmp will not run at
    // all if it equals 1
    while (i < temp) {
      if ((field.data[i] >= '0') && (field.data[i] <= '?')) {
        // Each pass writes two digits as one byte, so temp must be even here or data[i] after the
        // last digit would go past the end.
        out_msg_buf[offset] = (byte) ((field.data[i++] & (byte) 0x0f) << 4);

        // numeric
      } else if ((field.data[i] >= 'A') && (field.data[i] <= 'F')) {
        out_msg_buf[offset] = (byte) ((field.data[i++] - 0x37) << 4);
        // alpha
      } else {
        throw new XFormatFailure();
      }

      if ((field.data[i] >= '0') && (field.data[i] <= '?')) {
        out_msg_buf[offset++] |= (byte) (field.data[i++] & 0x0f);
        // numeric
      } else if ((field.data[i] >= 'A') && (field.data[i] <= 'F')) {
        out_msg_buf[offset++] |= (byte) (field.data[i++] - 0x37);
        // alpha
      } else {
        throw new XFormatFailure();
      }
    }

    if (odd_left) {
      if ((field.data[i] >= '0') && (field.data[i] <= '?')) {
        // For a left justified odd field the pad goes in the low nibble of the last byte, e.g.
        // "123" with pad F gives 0x12 0x3F.
        out_msg_buf[offset++] = (byte) (((field.data[i] & (byte) 0x0f) << 4) | pad_value);// numeric

      } else if ((field.data[i] >= 'A') && (field.data[i] <= 'F')) {
        out_msg_buf[offset++] = (byte) (((field.data[i] - 0x37) << 4) | pad_value);// alpha

      } else {
        throw new XFormatFailure();
      }
    }

    return offset;
  }

  public final String describePacking() {
    // Gives the one character pad shown in the packing description, e.g. pad 11 gives 'B'.
    char t = (char) ('0' + pad_value);
    if (pad_value > 9) {
      t = (char) ('A' - 10 + pad_value);
    }

    if (right_justify) {
      return "Bcd:" + t + "__";
    }
    return "Bcd:__" + t;
  }
} // End of class BCD
