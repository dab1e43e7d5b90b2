package belvidor.realtime.sdk.message;

/**
 * Implements IFieldFormatter interface for finding bit-mapped fields.
 * 
 * @see belvidor.realtime.sdk.message.Field
 * @see belvidor.realtime.sdk.message.FieldFormatter
 */

class FieldFormatterBitmap implements IFieldFormatter {
  // Elements can be encoded as any type;
  // ASCII taken from BCD changes the lengths on sub-fields.
  private IFieldFormatter field_form;

  /**
   * Length in unpacked bytes of one section, passed to field_form for each section.
   */
  private int length; // Length of each section

  // Are sections continued through a continuation bit
  // or are they independant and complete adjacent block of bytes?
  private boolean is_extended; // Each cont-bit has its own bitmap section.

  // Maximum number of bitmap sections to read.
  private static final int max_nr_items = 8 * 2;

  /**
   * Construct this field formatter.
   * 
   * @param field_form
   *          IFieldFormatter to use to decode the bitmap sections.
   * @param length
   *          the (physical) length of the sections.
   * @param is_extended
   *          are sections continued through a continuation bit?
   */
  public FieldFormatterBitmap(IFieldFormatter field_form,
      int length,
      boolean is_extended) {
    this.field_form = field_form;
    this.length = length;
    this.is_extended = is_extended;
  }

  /**
   * Returns the packed length of the bitmap. For an extended bitmap this is the
   * packed length of the number of sections needed for the unpacked length.
   * <br>
   */
  public final int getFieldLength(int unpacked_field_length) {
    if (is_extended) {
      // Field-length returned is the minimum number of bytes read
  	// for extracting the bitmap.
      return (((unpacked_field_length - 1) / length) + 1) * field_form.getFieldLength(length);
    } else {
      return field_form.getFieldLength(length);
    }
  }

  /**
   * Reads bitmap sections of "length" bytes. For an extended bitmap the most
   * significant bit of the first byte of a section indicates that another
   * section follows; that bit is cleared in the returned data.
   * 
   * @exception XFormatFailure
   */
  public final int fromMsg(byte[] msg, int offset, int len, Field field) throws XFormatFailure {
    int bitmap_len = 0; // Number of sections in the bitfield.

    Field[] bitmap; // Bitmaps are disparate if using bit-extended
    // representation.
    bitmap = new Field[max_nr_items];

    // At least one section is always read; more follow only while extended, the 0x80 bit is set
    // and fewer than 16 sections have been read.
    do {
      bitmap[bitmap_len] = new Field();
      offset = field_form.fromMsg(msg, offset, length, bitmap[bitmap_len]);
    } while ((++bitmap_len < max_nr_items) && is_extended
             && ((bitmap[bitmap_len - 1].data[0] & (byte) 0x80) != 0));

    byte and_val = (byte) 0xFF; // 8-bit bit-field

    if (is_extended) {
      // In an extended bitmap the top bit of the first byte is the continuation flag, so it is
      // cleared here and not kept as data.
      and_val = (byte) 0x7F; // 7-bit bit-field
    }

    // The result length is a whole number of sections, so the caller's len is not used here.
    field.data = new byte[bitmap_len * length];

    // Copy all sections into the field data.
    for (int i = 0; i < bitmap_len; i++) {
      bitmap[i].data[0] &= and_val;
      System.arraycopy(bitmap[i].data, 0, field.data, (i * length), length);
    }
    return offset;
  }

  /**
   * Trailing zero bytes of the field are dropped and the rest is written in
   * sections of "length" bytes, the last section being 0 filled. Every section
   * but the last gets its continuation bit (0x80 in the first byte) set.
   * 
   * @exception XFormatFailure
   */
  public final int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure {
    int field_len = field.data.length;
    // A plain bitmap has exactly one section, so longer data cannot be written.
    if ((!is_extended) && (field_len > length)) {
      throw new XFormatFailure();
    }

    while ((field_len > 0) && (field.data[field_len - 1] == 0)) {
      // Drop trailing zero bytes.
      field_len--;
    }

    int i;
    Field temp = new Field(length);
    // Every section except the last gets the continuation bit. An all-zero field still writes one
    // zero section.
    for (i = 0; i < (field_len - length); i += length) {
      System.arraycopy(field.data, i, temp.data, 0, length);
      temp.data[0] |= (byte) 0x80;
      offset = field_form.toMsg(temp, out_msg_buf, offset);
    }
    // Take care of the final section of the bitmap.
    System.arraycopy(field.data, i, temp.data, 0, (field_len - i));
    // Clears what is left over from the previous section in the shared temp buffer.
    for (int j = (field_len - i); j < length; j++) {
      temp.data[j] = 0;
    }
    offset = field_form.toMsg(temp, out_msg_buf, offset);

    return offset;
  }

  public String describePacking() {
    if (is_extended) {
      return field_form.describePacking() + ":Bitmap[x*" + length + "]";
    }

    return field_form.describePacking() + ":Bitmap[" + length + "]";
  }
}
