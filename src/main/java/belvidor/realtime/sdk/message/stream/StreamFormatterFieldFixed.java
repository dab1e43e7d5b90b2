package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.convert.Compare;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * <b>INTERNAL CLASS. NOT FOR USE BY END USERS.</b> An individual formatter to process a fixed
 * length field.
 */
public class StreamFormatterFieldFixed extends AStreamFormatter
{
    /** Field name. */
    private String            field_name;
    /** Field formatter. */
    private IFieldFormatter   field_formatter;
    /** Field content validator. */
    private IValidator        validator          = null;
    /** Durable field length. */
    private int               field_len          = 0;
    /** Fixed value of this field (optional). */
    private Field             fixed_value        = null;
    /** Used for fix length fields. */
    private boolean           pad_field          = false;
    /** Used for fix length fields. */
    private byte              pad_char           = 0;
    /** Used for fix length fields. */
    private boolean           left_justify       = false;
    /** Used for fix length fields. */
    private int               min_length         = 0;

    /**
     * Constructor. It is used for fields that have fixed length values and is packed with a
     * FieldFormatterNone.
     */
    public StreamFormatterFieldFixed(String field_name, IValidator validator, int field_len)
    {
        // Uses the no-op field formatter, so the field is read and written as raw bytes of exactly
        // field_len.
        this(field_name, FieldFormatter.getNone(), validator, field_len);
    }

    /**
     * Constructor for fields that have fixed length values and are packed with the given field
     * formatter.
     */
    public StreamFormatterFieldFixed(String field_name, IFieldFormatter field_formatter,
            IValidator validator, int field_len)
    {
        this.field_name = field_name;
        this.field_formatter = field_formatter;
        this.validator = validator;
        this.field_len = field_len;
        // Sensitivity is keyed on the field name, so fromMsg and toMsg can mark each extracted or
        // written Field as sensitive.
        setFieldSensitizer(field_name);
    }

    /**
     * Constructor for fields whose values are padded with pad_char to a constant length. The
     * padding is stripped when the field is read. If strip_all_padding is true, the field may be
     * left unset when writing.
     */
    public StreamFormatterFieldFixed(String field_name, IValidator validator, int field_len,
            char pad_char, boolean left_justify, boolean strip_all_padding)
    {
        this(field_name, validator, field_len);
        pad_field = true;
        // The char is narrowed to one byte, so only pad characters in the 0-255 range survive
        // unchanged.
        this.pad_char = (byte)pad_char;
        this.left_justify = left_justify;
        // min_length 0 lets padding strip to nothing, which turns an all-pad field into null data
        // on read and lets toMsg write an all-pad field when the value is unset; min_length 1
        // keeps at least one byte.
        min_length = strip_all_padding ? 0 : 1;
    }

    /** Constructor for a field that always has the given value. */
    public StreamFormatterFieldFixed(String field_name, String field_value)
    {
        // validator and field length determined automatically based on
        // specified field_value
        this(field_name, Validator.isValidAns(field_value) ? Validator.getAns()
                : Validator.getNone(), field_value.length());
        // The expected value is stored as raw bytes, and field_len comes from the string length,
        // so both agree only when each character encodes to a single byte.
        fixed_value = new Field(field_value.getBytes());
    }

    // ---------------------------------- STREAM METHODS
    // ----------------------------------
    /**
     * For debugging purposes only. Text describing fields in this description.
     * 
     * @param pre_str offset from start of line
     * @return description of this stream formatter
     */
    @Override
    public String describeStructure(String pre_str)
    {
        return pre_str + describeStruct() + "\n";
    }

    /**
     * Get valid field names.
     * 
     * @param valid_field_names where to add valid field names as hash keys
     * @param valid_repeat_names where to add valid repeat names as hash keys
     */
    @Override
    public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
    {
        // The formatter registers itself under its name so the name can be looked up back to the
        // formatter that owns it.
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
        int start_offset = offset;
        // Allocated at the declared length and filled by the formatter, so a short message is
        // caught by the bound check below rather than by the copy.
        Field field = new Field(field_len);

        // check if the length to read is greater than what's left
        if (offset + field_formatter.getFieldLength(field_len) > in_msg.length)
        {
            // Compares against the packed length, not field_len, because the formatter may take
            // more or fewer message bytes than the logical length.
            throw new XStreamUnableToExtract(in_msg, offset, describeStructure(""));
        }

        try
        {
            offset = field_formatter.fromMsg(in_msg, offset, field_len, field);
        }
        catch (XFormatFailure x)
        { // extraction failed
            // The message offset reported is the start of the field, since a failed extract leaves
            // offset unchanged.
            throw new XStreamUnableToExtract(in_msg, offset, describeStruct());
        }

        if (pad_field) { // strip padding
            // For example, a right-justified "AB  " with pad ' ' becomes "AB"; with min_length 0,
            // "    " becomes empty and then null.
            field.data = Convert.fromDataPadded(field.data, pad_char, left_justify, min_length);
            if (field.data.length == 0) field.data = null;
        }

        // The field is stored before validation, so the failure text from toString below can show
        // the offending value.
        if (fields.put(field_name, field) != null)
            throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");

        // extracted field content must be valid
        boolean validate_content = shouldValidateContent(fields);
        // A null value is never validated, so an all-pad field with strip_all_padding passes
        // whatever validator is set.
        if (validate_content && field.data != null && validator != null
                && !validator.isValid(field))
            throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));

        // if a fixed field then value must be fixed_value
        if (validate_content && fixed_value != null
                && !Compare.isEqualData(field.data, fixed_value.data))
            throw new XStreamUnableToExtract(in_msg, offset, toString("", fields));

        // Offsets record the raw span in the message, padding included.
        field.setStartOffset(start_offset);
        field.setEndOffset(offset);
        field.setSensitive(field_sensitizer.isSensitive());
        return offset;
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
        Field field;
        if (fixed_value == null)
            field = (Field)fields.get(field_name);
        else {
            // set the value of the field to its fixed value
            field = fixed_value;
            // The fixed value is written back into the fields table, so callers see it after toMsg
            // even if they set a different value.
            fields.put(field_name, fixed_value);
        }

        if (field == null || field.data == null) {
            // An unset value is allowed only for padded fields that strip all padding; it is then
            // written as pure padding.
            if (!pad_field || min_length != 0) // theres no default value we can use
                throw new XStreamLogicFailure(this, "Fixed field not set: '" + field_name + "'");
            field = new Field(0); // just make some default
        }
        // make sure field meets definition
        else if (shouldValidateContent(fields) && validator != null) {
            if (!validator.isValid(field))
                throw new XStreamUnableToConstruct(toString("", fields));
        }

        if (pad_field) {
            // The data is resized to exactly field_len (padded, or trimmed by Pack.resizeData), so
            // exactly field_len bytes are copied.
            byte temp[] = Pack.resizeData(field.data, field_len, pad_char, left_justify);
            StreamFormatterUtils.arraycopy(this, fields, temp, 0, out_msg_buf, offset, field_len);
            offset += field_len;
        }
        else {
            // check fixed length field has child that is of correct length
            if (field_formatter.getFieldLength(field.data.length) != field_formatter
                    .getFieldLength(field_len))
                throw new XStreamLogicFailure(this, "Fixed field '"
                        + field_name
                        + "' has an invalid data length.  The specified length of this field is "
                        + field_len + ", but the actual length of the data is " + field.data.length);

            // format field for output to msg
            try
            {
                offset = field_formatter.toMsg(field, out_msg_buf, offset);
            }
            catch (XFormatFailure x)
            { // we failed to format field
                throw new XStreamUnableToConstruct(toString("", fields));
            }
        }

        field.setStartOffset(start_offset);
        field.setEndOffset(offset);
        field.setSensitive(field_sensitizer.isSensitive());
        // Only toMsg attaches the storage sensitizer; fromMsg sets just the sensitive flag.
        field.setFieldStorageSensitizer(field_storage_sensitizer);
        return offset;
    }

    /**
     * Return character representation of what we got, intended for developer use during
     * implementation/debugging.
     */
    @Override
    public String toString(String pre_str, Hashtable fields)
    {
        String descr = describeStruct();

        Field field;
        if (fixed_value == null)
            field = (Field)fields.get(field_name);
        else {
            // set the value of the field to its fixed value
            field = fixed_value;
            // Like toMsg, this puts the fixed value into the fields table as a side effect of
            // describing it.
            fields.put(field_name, fixed_value);
        }

        return pre_str + descr + " = " + describeData(field) + "\n";
    }

    /**
     * @return true if this field's validator describes binary data; false otherwise
     */
    @Override
    public boolean isBinary()
    {
        // Binary is detected only by the validator description starting with "b"; a field with no
        // validator is never binary.
        return validator != null && validator.describe().startsWith("b");
    }

    // ------------------------- PRIVATE METHODS -----------------------------
    private String describeStruct()
    {
        String ret_str = "[";

        // describe packing and fixed value
        if (pad_field) {
            // The quoted pad char shows which side is padded: for a left-justified field it is
            // written after the underscores, on the right.
            if (left_justify) ret_str += "Fix:__'" + (char)pad_char + "'  ";
            else ret_str += "Fix:'" + (char)pad_char + "'__  ";
        }
        else if (field_formatter != null)
            ret_str += Pack.resize(field_formatter.describePacking(), 11, ' ', true);
        else
            ret_str += "Fixed      ";

        // describe validator
        if (validator != null) ret_str += validator.describe();
        else ret_str += "    ";

        // describe length field
        ret_str += Pack.resize(Long.toString(field_len), 3, '0', false) + " ";

        // describe mandatory status field
        ret_str += "M] : '";

        // Fixed fields are always described as mandatory ("M").
        return ret_str + field_name + "'";
    }
}
