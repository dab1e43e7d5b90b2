package belvidor.realtime.sdk.message;

/**
 * Factory class that reveals interface for getting various field formatter
 * types.
 * 
 * @see belvidor.realtime.sdk.message.Field
 */

public class FieldFormatter {
  //
  // Simple formatters
  //
  private static IFieldFormatter FF_BCD = new FieldFormatterBcd();
  /**
   * These formatters hold no per-call state, so one shared instance of each is handed to every
   * caller.
   */
  private static IFieldFormatter FF_UBCD = new FieldFormatterUbcd();
  private static IFieldFormatter FF_EBCDIC = new FieldFormatterEbcdic();
  private static IFieldFormatter FF_HEX = new FieldFormatterHex();
  private static IFieldFormatter FF_HEX_EBCDIC = new FieldFormatterHexEbcdic();
  private static IFieldFormatter FF_NONE = new FieldFormatterNone();

  /**
   * Get a standard BCD field-formatter. This treats each byte as a nibble pair.
   * Right justification with a zero fill nibble is assumed.
   * 
   * @see #getBcd(boolean,int)
   */
  public static IFieldFormatter getBcd() {
    return FF_BCD;
  }

  /**
   * Get an alternative BCD field-formatter that allows for justification to
   * either the right or left of the target data. Fill nibbles at odd BCD
   * positions can also be controlled by this constructor.
   * 
   * @param right_justify
   *          Are the target bytes right justified, i.e. is the fill nibble
   *          placed before the data rather than after it?
   * @param pad_value
   *          Value to use to fill nibbles unspecified by the (source) data.
   *          Only the low nibble of this value is used.
   */
  public static IFieldFormatter getBcd(boolean right_justify, int pad_value) {
    // A new instance on each call, because justification and pad value differ per caller.
    return new FieldFormatterBcd(right_justify, pad_value);
  }

  /**
   * Binary integer decoder parses the first @c len bytes of field off the wire
   * as a binary integer.
   * 
   * @param packed_len
   *          Length of the field as it appears on the wire in bytes.
   */
  public static IFieldFormatter getBinInt(int packed_len) {
    // packed_len is the wire width in bytes, e.g. 4 gives four big endian bytes whatever the ASCII
    // length.
    return new FieldFormatterBinInt(packed_len);
  }

  /**
   * A bit-mapped field decoder examines the presence of continuation bits in @a
   * len -byte words.
   * 
   * @param field_form
   *          Represents other field-formatter objects, as appropriate.
   * @param length
   *          Length. How long is each nested field in bytes?
   * @param is_extended
   *          Are bitmap sections chained by continuation bits?
   */
  public static IFieldFormatter getBitmap(IFieldFormatter field_form,
      int length, boolean is_extended) {
    // length is the ASCII length of one bitmap section, which field_form then packs.
    return new FieldFormatterBitmap(field_form, length, is_extended);
  }

  /**
   * An EBCDIC character decoder/encoder.
   * <p>
   * Fields read from the wire will be translated from EBCDIC into ASCII.
   * <p>
   * Data written to the wire will be translated from ASCII into EBCDIC.
   */
  public static IFieldFormatter getEbcdic() {
    return FF_EBCDIC;
  }
  
    /**
     * Hex field formatter represents each byte in ASCII by two corresponding
     * hex digits ( 2 nibbles ), e.g. {0x41} <--> "41". Upper case hex digits
     * are used.
     */
  public static IFieldFormatter getHex() {
    return FF_HEX;
  }

  /**
   * Hex field formatter that represents each byte by two corresponding hex
   * digits in EBCDIC.
   */
  public static IFieldFormatter getHexEbcdic() {
    return FF_HEX_EBCDIC;
  }

  /**
   * Wraps a field-formatter with padding on output and stripping on input.
   * 
   * @param field_form
   *          Can modify this field-formatter.
   * @param length
   *          The padded length of the field before indirect translation.
   * @param pad_char
   *          Character in a field used for padding.
   * @param left_justify
   *          Should left-side strip or pad?
   * @param min_length
   *          Min length is the minimum length of a field needed to strip.
   */
  public static IFieldFormatter getPad(IFieldFormatter field_form, int length,
      byte pad_char, boolean left_justify, int min_length) {
    // min_length stops stripping from making the data shorter than that, e.g. keeping "0" out of
    // "0000" with min_length 1.
    return new FieldFormatterPad(field_form, length, pad_char, left_justify,
        min_length);
  }

  /**
   * Get a standard u-BCD field-formatter. This stores each hex digit in its
   * own byte.
   */
  public static IFieldFormatter getUbcd() {
    return FF_UBCD;
  }

  /** Returns a field formatter that copies the data unchanged. */
  public static IFieldFormatter getNone() {
    return FF_NONE;
  }
}
