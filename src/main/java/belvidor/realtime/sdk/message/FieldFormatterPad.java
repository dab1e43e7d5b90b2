package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Implements wrapper IFieldFormatter interface with additions for padding and
 * justification.
 * 
 * @see belvidor.realtime.sdk.message.Field
 * @see belvidor.realtime.sdk.message.FieldFormatter
 */

final class FieldFormatterPad implements IFieldFormatter {
  // The true field-packing that this field-formatter is based upon.
  private IFieldFormatter field_form;

  private int field_length;

  private byte pad_char; // Any available values; probably spaces or

  // zeros.
  private boolean left_justify;

  private int min_length; // Minimum length of un-stripped data.

  public FieldFormatterPad(IFieldFormatter field_form,
      int length,
      byte pad_char,
      boolean left_justify,
      int min_length) {
    this.field_form = field_form;
    field_length = length;

    this.pad_char = pad_char;
    this.left_justify = left_justify;
    this.min_length = min_length;
  }

  /**
   * The packed length is always that of the padded field length, whatever the
   * unpacked length.
   */
  public final int getFieldLength(int unpacked_field_length) {
    // The caller's length is ignored; the wrapped formatter's packing of the padded length is
    // always used.
    return field_form.getFieldLength(this.field_length);
  }

  /**
   * Reads the padded field with the wrapped formatter and strips the padding.
   * 
   * @exception XFormatFailure
   */
  public final int fromMsg(byte[] in_msg, int offset, int len, Field field) throws XFormatFailure {
    // The full padded width is always read; the caller's len is ignored.
    offset = field_form.fromMsg(in_msg, offset, field_length, field);
    field.data = Pack.stripData(field.data, pad_char, left_justify, min_length);

    return offset;
  }

  public final int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure {
    // This replaces the caller's field data with the padded copy before it is written.
    field.data = Pack.resizeData(field.data, field_length, pad_char, left_justify);
    return field_form.toMsg(field, out_msg_buf, offset);
  }

  public String describePacking() {
    String temp = field_form.describePacking() + ":P[" + field_length + ",";

    if (left_justify) {
      return temp + "__'" + (char) pad_char + "']";
    } else {
      return temp + "'" + (char) pad_char + "'__]";
    }

  }
}
