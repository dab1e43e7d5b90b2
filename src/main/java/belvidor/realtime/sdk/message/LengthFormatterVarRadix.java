/*
 * Encodes the length prefix of a variable-length field as a fixed-width run of characters holding
 * the length in a configured radix, left padded with '0'. fromMsg parses the prefix and returns
 * the offset past it, and toMsg writes it back in uppercase. checkLength and the describe methods
 * use the same width, maximum and radix.
 */
package belvidor.realtime.sdk.message;

final class LengthFormatterVarRadix implements ILengthFormatter {

    // =========================================================================
    // Declarations
    // =========================================================================

    // Attributes
    // =========================================================================
    private int format_length;
    private int max_length;
    private int radix;

    // Constructors
    // =========================================================================
    public LengthFormatterVarRadix(final int format_length_, final int max_length_, final int radix_) {
        format_length = format_length_;
        max_length = max_length_;
        radix = radix_;
    }

    // =========================================================================
    // Methods specific to the interface being implemented
    // =========================================================================
    public final int fromMsg(final byte[] in_msg, int offset, final Int length) throws XFormatFailure {
        length.data = 0;

        // An offset at the very end of the buffer is read as an absent prefix: the length stays 0
        // and the offset does not move.
        if (offset == in_msg.length) {
            // size not provided
            return offset;
        }

        if ((offset < 0) || ((in_msg.length - offset) < format_length)) {
            throw new XFormatFailure();
        }

        // Decoded with the platform default charset; with radix 16 and format length 3, "01F"
        // parses to 31.
        final String length_str = new String(in_msg, offset, format_length);

        try {
            // parseInt accepts a leading sign, so a prefix such as "-1" parses to a negative
            // length, which the range check below rejects.
            length.data = Integer.parseInt(length_str, radix);
        } catch (final NumberFormatException e) {
            throw new XFormatFailure();
        }

        if ((length.data < 0) || (length.data > max_length)) {
            throw new XFormatFailure();
        }

        return offset + format_length;
    }

    public final int toMsg(final int length, final byte[] out_msg_buf, int offset) {
        String length_str = Integer.toString(length, radix);
        length_str = length_str.toUpperCase();
        final byte[] length_data = length_str.getBytes();
        // This is negative when the digits are wider than the prefix, and then the loop writes
        // only the last format_length digits. For example, 31 in radix 16 with width 3 gives pad 1
        // and "01F".
        final int pad_count = format_length - length_data.length;

        for (int i = 0; i < format_length;) {
            out_msg_buf[offset++] = (i < pad_count) ? (byte) '0' : length_data[i - pad_count];
            ++i;
        }

        return offset;
    }

    public final boolean checkLength(final int length) {
        return length <= max_length;
    }

    public final int getFormatLength() {
        return format_length;
    }

    public final String describePacking() {
        return "Base" + radix;
    }

    public final String describeFormat() {
        String temp = "";
        for (int i = format_length; i > 0; --i) {
            temp += "L";
        }
        temp += "VAR";
        return temp;
    }

    public final String describeLen() {
        return ".." + max_length;
    }

}
