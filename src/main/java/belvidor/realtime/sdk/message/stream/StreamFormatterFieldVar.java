package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * <b>INTERNAL CLASS. NOT FOR USE BY END USERS.</b> An individual formatter to process a variable
 * length field.
 */
public class StreamFormatterFieldVar extends AStreamFormatter
{
    /** Field name. */
    private String           field_name;
    /** Field content validator. */
    private IValidator       validator        = null;
    /** Field length formatter. */
    private ILengthFormatter length_formatter = null;
    /** Durable maximum length. */
    private int              max_len          = 0;
    /** Durable variable length separator. */
    private byte             fs_char          = 0;
    /** Durable mandatory field state. */
    private boolean          mandatory        = false;
    /** uses the field separator char instead of the length_formatter. */
    private boolean          use_fs           = false;

    /**
     * Constructor for fields that have variable length values.
     * 
     * @param field_name name of this field
     * @param validator how to validate field contents
     * @param max_len maximum length of field
     * @param mandatory flag to indicates whether or not the field is mandatory
     */
    public StreamFormatterFieldVar(String field_name, IValidator validator, int max_len,
            boolean mandatory)
    {
        this.field_name = field_name;
        this.validator = validator;
        this.max_len = max_len;
        this.mandatory = mandatory;
        use_fs = false;
        // With no separator and no length formatter, fromMsg treats this field as running to the
        // end of the message.
        setFieldSensitizer(field_name);
    }

    /**
     * Constructor for fields that have variable length values.
     */
    public StreamFormatterFieldVar(String field_name, IValidator validator, int max_len,
            boolean mandatory, char fs_char)
    {
        this.field_name = field_name;
        this.validator = validator;
        this.max_len = max_len;
        this.mandatory = mandatory;
        // The char is narrowed to one byte and is compared against raw message bytes.
        this.fs_char = (byte)fs_char;
        use_fs = true;
        setFieldSensitizer(field_name);
    }

    /**
     * Constructor for fields that have variable length values.
     */
    public StreamFormatterFieldVar(String field_name, IValidator validator,
            ILengthFormatter length_formatter, boolean mandatory)
    {
        this.field_name = field_name;
        this.validator = validator;
        this.length_formatter = length_formatter;
        this.mandatory = mandatory;
        use_fs = false;
        // max_len stays 0 here; the length formatter checks the length instead (checkLength in
        // toMsg).
        setFieldSensitizer(field_name);
    }

    // ---------------------------------- STREAM METHODS
    // ----------------------------------
    /**
     * For debugging purposes only. Text describing fields in this description.
     */
    @Override
    public String describeStructure(String pre_str)
    {
        return pre_str + describeStruct() + "\n";
    }

    /**
     * Get valid field names.
     */
    @Override
    public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
    {
        valid_field_names.put(field_name, this);
    }

    /**
     * Read the msg into fields object.
     * 
     * @param in_msg where to read data
     * @param offset where to start reading from
     * @param fields where to put fields
     * @return offset that we got to in in_msg
     * @exception XStreamUnableToExtract if we could not comprehend the field
     */
    @Override
    public int fromMsg(byte in_msg[], int offset, Hashtable fields) throws XStreamBase
    {
        int in_msg_len = in_msg.length;
        int field_len;
        int start_offset = offset;
        int pos = offset;

        // Three modes, tried in order: separator-terminated, length-prefixed, and rest-of-message.
        if (use_fs) {
            // search for the length field seperator instead of reading the length
            while (pos < in_msg_len && in_msg[pos] != fs_char) {
                pos++;
            }
            // length of the field
            field_len = pos - offset;
            // get past the seperator
            if (pos < in_msg_len && in_msg[pos] == fs_char) pos++;

            if (field_len > max_len) {
                throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
            }
        }
        else if (length_formatter != null) {
            try {
                // read the length, then skip over it to the data
                Int len = new Int();
                pos = length_formatter.fromMsg(in_msg, pos, len);
                // The data start is moved by the format length, not by the value returned from
                // fromMsg, so the two must agree.
                offset += length_formatter.getFormatLength();
                field_len = len.data;
                // the length read must fit within what's left of the message
                if (field_len < 0 || offset < 0 || offset > in_msg_len
                        || field_len > in_msg_len - offset) {
                    throw new XStreamUnableToExtract(in_msg, start_offset, describeStructure(""));
                }
                pos += field_len;
            }
            catch (XFormatFailure e) {
                XStreamBase x = new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
                // The format error is kept as the cause, so the detail survives the wrapping.
                x.initCause(e);
                throw x;
            }
        }
        else {
            // In this mode the field takes every remaining byte, so it can only be last in a
            // structure.
            pos = in_msg_len;
            field_len = pos - offset;
            // check if the length to read is greater than max_len
            if (field_len > max_len) {
                throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
            }
        }

        Field field = new Field();

        // An empty optional field is stored with null data, not a zero-length array.
        if (field_len == 0) {
            // field has no data
            if (mandatory) {
                throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
            }
        }
        else {
            // copy the data
            field.data = new byte[field_len];
            // offset now points past any length prefix, so only the data bytes are copied.
            System.arraycopy(in_msg, offset, field.data, 0, field_len);
        }

        if (fields.put(field_name, field) != null)
            throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");

        // extracted field content must be valid
        if (shouldValidateContent(fields) && field.data != null && validator != null
                && !validator.isValid(field))
            throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));

        field.setStartOffset(start_offset);
        // The end offset is pos, so it includes a trailing separator when one was read.
        field.setEndOffset(pos);
        field.setSensitive(field_sensitizer.isSensitive());

        return pos;
    }

    /**
     * Write the field object into the msg.
     * 
     * @param fields where to get data from
     * @param out_msg_buf where to write data
     * @param offset point from where to write
     * @return offset that we got to in out_msg_buf
     * @exception XStreamBase if the field could not be written
     */
    @Override
    public int toMsg(Hashtable fields, byte out_msg_buf[], int offset) throws XStreamBase
    {
        int start_offset = offset;
        Field field = (Field)fields.get(field_name);
        int field_len;

        if (field == null || field.data == null) { // no value specified for field
            // An unset optional field writes no data; in separator mode the separator is still
            // written below, and a length-prefixed field gets no prefix at all.
            if (mandatory) // if the field is mandatory
                throw new XStreamLogicFailure(this, "Mandatory field not set: '" + field_name + "'");

        }
        else {
            // make sure field meets definition
            if (shouldValidateContent(fields) && validator != null) {
                if (!validator.isValid(field))
                    throw new XStreamUnableToConstruct(toString("", fields));
            }

            // field_len is assigned only on this branch, since it is read only in this block.
            field_len = field.data.length;

            // put length and/or check that field is short enough to write to msg
            if (length_formatter != null) { // do we have to put a length on it?
                // check that length is of the length formatter
                if (!length_formatter.checkLength(field_len)) {
                    throw new XStreamUnableToConstruct(toString("", fields));
                }
                try {
                    offset = length_formatter.toMsg(field_len, out_msg_buf, offset);
                }
                catch (XFormatFailure e) {
                    XStreamBase x = new XStreamUnableToConstruct(toString("", fields));
                    x.initCause(e);
                    throw x;
                }
            }
            else if (field_len > max_len) {
                // field is longer than the maximum length
                throw new XStreamUnableToConstruct(toString("", fields));
            }

            // copy field data to msg
            StreamFormatterUtils.arraycopy(this, fields, field.data, 0, out_msg_buf, offset,
                    field_len);

            offset += field_len;
        }

        // This runs even for an unset optional field, so each separator-delimited position keeps
        // its place in the output.
        if (use_fs) out_msg_buf[offset++] = fs_char;

        // field can be non-null with null data, so an unset value still gets offsets and
        // sensitivity marked.
        if (field != null) {
            field.setStartOffset(start_offset);
            field.setEndOffset(offset);
            field.setSensitive(field_sensitizer.isSensitive());
            field.setFieldStorageSensitizer(field_storage_sensitizer);
        }
        return offset;
    }

    /**
     * Return character representation of what we got, intended for developer use during
     * implementation/debugging.
     */
    @Override
    public String toString(String pre_str, Hashtable fields)
    {
        Field field = (Field)fields.get(field_name);
        return pre_str + describeStruct() + " = " + describeData(field) + "\n";
    }

    /**
     * @return true if this field's validator describes binary data; false otherwise (also if no
     *         validator is defined)
     */
    @Override
    public boolean isBinary()
    {
        return validator != null && validator.describe().startsWith("b");
    }

    // ------------------------- PRIVATE METHODS -----------------------------
    private String describeStruct()
    {
        String ret_str = "";

        // build type of length field
        if (use_fs) {
            // The separator is shown as two upper-case hex digits, for example fs_char 0x1C gives
            // "0x1C".
            ret_str += "[VAR:..0x" + Pack.resize((Long.toString(fs_char, 16)).toUpperCase(), 2, '0', false) + " ";
        }
        else if (length_formatter != null) {
            // format the describe length to 11 bytes
            ret_str += "[" + Pack.resize(length_formatter.describeFormat() + ":", 11, ' ', true);
        }
        else {
            ret_str += "[VAR:..ETX  ";
        }

        // build type of validator
        if (validator != null) ret_str += validator.describe();
        else ret_str += "    ";

        // build len of length field and length
        if (length_formatter != null) {
            // get the length of the length formatter
            String max_len = length_formatter.describeLen();
            // we'll go a max of three digits so cut down
            max_len = max_len.substring(max_len.length() - 3);
            // replace any periods with a zero
            max_len = max_len.replace('.', '0');

            ret_str += max_len + " ";
        }
        else {
            // For example, max_len 9 is shown as "009".
            ret_str += Pack.resize(Long.toString(max_len), 3, '0', false) + " ";
        }

        // mandatory status
        if (mandatory) ret_str += "M";
        else ret_str += "O";

        ret_str += "] : '";

        return ret_str + field_name + "'";
    }
}
