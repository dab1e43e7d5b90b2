package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Format;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Implements IFieldFormatter interface for parsing
 * an integer directly off the wire, that is not a 0-padded string of digits, but packed into a machine acceptable
 * number of bytes as determined by the length argument in the constructor.
 * 
 * @see belvidor.realtime.sdk.message.Field
 * @see belvidor.realtime.sdk.message.FieldFormatter
 *      <br>
 */
public final class FieldFormatterBinInt implements IFieldFormatter {
  // Integer is sent packed into [packed_len] bytes; byte 1 being the most
  // significant and byte [packed_len] being the least significant (big endian).
  private int packed_len = 0;

  // Constructor used by FieldFormatter to create this object.
  public FieldFormatterBinInt(int packed_len) {
    this.packed_len = packed_len;
  }

  /**
   * An integer coded binary field to an ASCII field.
   */
  public final int fromMsg(byte[] in_msg, int offset, int unpacked_len, Field field) throws XFormatFailure {
    // The whole packed width must lie inside the message before any byte is read.
    if (offset + packed_len > in_msg.length) {
      throw new XFormatFailure();
    }

    int nr_bytes = packed_len;
    // Leading zero bytes are skipped but at least one byte is kept, so an all-zero field still
    // reads as 0.
    while ((nr_bytes > 1) && (in_msg[offset] == 0)) {
      // Skip leading zero bytes.
      offset++;
      nr_bytes--;
    }

    // This check allows up to 8 bytes, as only 8 fit a long; values that come out negative are
    // caught by the check that follows.
    if (nr_bytes > 8) {
      // Fail due to too many bytes for default formatting.
      throw new XFormatFailure("Too many significant digits");
    }

    long val = fromDataToLong(in_msg, offset, nr_bytes);
    // A negative result means the top bit of an eight byte value was set, so it is outside the
    // signed long range.
    if (val < 0) {
      throw new XFormatFailure("Too many significant digits");
    }

    byte[] temp = Transform.getData((Long.toString(val)));

    // Pad 0's on the left to be back to the required length.
    field.data = Pack.resizeData(temp, unpacked_len, (byte) '0', false);
    // The bytes consumed include the skipped leading zeros, so this is always offset plus
    // packed_len.
    return offset + nr_bytes;
  }

  /**
   * Writes the decimal value of the field out as a binary integer of packed_len bytes.
   * 
   * @param field
   *          integer field to be written out.
   * @param out_msg_buf
   *          The output message buffer (array of bytes).
   * @param offset
   *          The write-from offset to begin writing bytes.
   */
  public final int toMsg(Field field, byte[] out_msg_buf, int offset) {
    // The field must hold decimal ASCII digits; anything else makes parseLong throw
    // NumberFormatException.
    long val = Long.parseLong(Transform.getString(field.data));

    fromLongToData(val, out_msg_buf, offset, packed_len);// Convert
                                                         // long
                                                         // to binary
                                                         // representation.

    return offset + packed_len; // Output the bytes.
  }

  /** Calculate the value of nr_bytes from in_buf, starting at offset value as a long integer. */
  private static long fromDataToLong(byte[] in_buf, int offset, int nr_bytes) {
    int end_offset = offset + nr_bytes;
    long val = 0; // Update value as we read each byte.
    for (int i = offset; i < end_offset; i++) {
      // The byte is masked first so that values of 0x80 and over add as unsigned and do not sign
      // extend.
      val = (val << 8) + (((long) in_buf[i]) & 0xff);
    }
    return val;
  }

  /**
   * Calculate len bytes of out_buf from integer val, placing the data at offset.
   */
  private static void fromLongToData(long val, byte[] out_buf, int offset, int len) {
    while (len-- > 0) {
      // Filled from the least significant end, so values too big for len bytes lose their high
      // bytes.
      out_buf[offset + len] = (byte) (val & 0xFF);
      val >>>= 8;
    }
  }

  /**
   * Utility routine that produces an instance of this field-formatter and proves bi-directional transposition using a
   * row of data of known size and format.
   * 
   * @param in_msg
   *          the binary representation of a terminal message.
   * @param test_offset
   *          where to begin parsing or writing data.
   * @param expected_packed_len
   *          how many bytes the field is expected to span on the wire.
   * @param expected_unpacked_len
   *          the length of the field as it appears in ASCII in memory.
   * @exception XFormatFailure
   * @exception RuntimeException
   *              indicates a transposition failure during the test.
   */
  private static void doTest(byte[] in_msg,
                             int test_offset,
                             int expected_packed_len,
                             int expected_unpacked_len) throws RuntimeException, XFormatFailure {
    // A self check that decodes a known value, encodes it again and throws if either the bytes or
    // the offsets differ.
    String in_msg_hex_str = Transform.fromBinToHex(Transform.getString(in_msg));
    int test_len = expected_unpacked_len;

    int expected_offset = test_offset + expected_packed_len;
    byte[] expected_packed_field = Pack.getData(in_msg, test_offset, expected_packed_len);
    String packed_field_in_hex = Transform.getString(Transform.fromBinDataToHexData(expected_packed_field));

    // The expected ASCII is worked out separately, by way of hex and parseLong, so it does not
    // share code with fromMsg.
    byte[] expected_unpacked_field = Transform.getData(AmountFormat.toString(Long.parseLong(packed_field_in_hex, 16),
                                                                             expected_unpacked_len));

    FieldFormatterBinInt form = new FieldFormatterBinInt(expected_packed_len);
    Field field = new Field();
    int offset_rslt;

    String fld_indicator = Pack.resize("", (test_offset * 2), ' ', true);
    fld_indicator += Pack.resize("", (form.getFieldLength(test_len) * 2), '-', true);

    System.out.println("\nTEST: BinInt(" + expected_packed_len + ") with field length " + expected_unpacked_len
                       + "\n \tmsg: 0x" + in_msg_hex_str);
    System.out.println("  field:\t " + fld_indicator);
    System.out.println("fromMsg\n  Expected: fromMsg(" + test_offset + "," + test_len + ") returns " + expected_offset
                       + " and produces:");

    System.out.print(Format.toHexDump(expected_unpacked_field, "\t "));
    offset_rslt = form.fromMsg(in_msg, test_offset, test_len, field);
    System.out.println("  Found:\t  fromMsg(" + test_offset + "," + test_len + ") returns " + offset_rslt
                       + " and produces:");
    System.out.print(Format.toHexDump(field.data, " \t"));
    if (!Compare.isEqualData(field.data, expected_unpacked_field) || (offset_rslt != expected_offset)
        || (!(expected_unpacked_len == field.data.length))) {
      throw new RuntimeException();
    }
    byte[] out_msg = new byte[in_msg.length];

    System.out.println("toMsg\n  Expected: toMsg(" + test_offset + ") returns " + expected_offset + " and produces:");
    System.out.print(Format.toHexDump(in_msg, "\t  "));
    // exercise the toMsg method
    offset_rslt = form.toMsg(field, out_msg, test_offset);
    System.out.println("  Found:\t  toMsg(" + test_offset + ") returns " + offset_rslt + " and produces:");
    System.out.print(Format.toHexDump(out_msg, " \t"));

    // compare the expected results with the actual results
    if (!Compare.isEqualData(out_msg, in_msg) || (offset_rslt != expected_offset)) {
      throw new RuntimeException();
    }
  }

  public final int getFieldLength(int unpacked_length) {
    // The wire width is fixed, whatever the ASCII length asked for.
    return packed_len;
  }

  public String describePacking() {
    return "BinInt(" + packed_len + ")";
  }
}
