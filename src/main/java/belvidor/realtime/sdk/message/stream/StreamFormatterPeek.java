package belvidor.realtime.sdk.message.stream;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * <b>INTERNAL CLASS. NOT FOR USE BY END USERS.</b> A formatter that branches to other stream
 * formatters depending on peeked message content (fromMsg) or on whether fields are set (toMsg).
 */
public class StreamFormatterPeek implements IStreamFormatter
{
    /** offset to peek. */
    private int              rel_offset;
    /** Data to match peek value. */
    private byte[]           check_value;
    /**
     * String form of the value to match at the peek offset.
     */
    private String           check_value_str;
    /**
     * Field names in fields object that are to be checked if are set. If any one of the fields are set,
     * then parse the if_set stream formatter. Otherwise, parse the if_not_set stream formatter.
     */
    private String[]         check_field_names;
    /**
     * check_field_names string is used for describing structure. for example, a StreamFormatterPeek
     * that checks field names "F001","F024" and "F129", will be described as
     * "field names='F001,F024,F129'".
     */
    private String           check_field_names_str       = "";
    // the following vars identify the format of the message in each of these
    // cases.
    /**
     * Stream formatter used when the peek position lies outside the message.
     */
    private IStreamFormatter if_outside_range;
    /**
     * The peeked value equals the check value.
     */
    private IStreamFormatter if_equal;
    /**
     * The peeked value does not equal the check value.
     */
    private IStreamFormatter if_not_equal;
    /**
     * One or more of the check fields are set.
     */
    private IStreamFormatter if_set;
    /**
     * None of the check fields are set.
     */
    private IStreamFormatter if_not_set;
    /**
     * Identifies if rel_offset is given relative to the end of the message. Otherwise it is relative
     * to the current offset.
     */
    private boolean          offset_from_message_end;

    /**
     * Constructor. The offset is relative to the current offset in the message.
     */
    public StreamFormatterPeek(int rel_offset, String check_value,
            IStreamFormatter if_outside_range, IStreamFormatter if_equal, IStreamFormatter if_not_equal,
            String check_field_name, IStreamFormatter if_set, IStreamFormatter if_not_set)
    {
        this(rel_offset, check_value, if_outside_range, if_equal, if_not_equal,
                check_field_name, if_set, if_not_set, false);
    }

    /**
     * Constructor. The offset is relative to the current offset in the message. Note: this
     * constructor supports the ability to check multiple fields. The check_field_names parameter is an
     * array of field names that should be checked.
     */
    public StreamFormatterPeek(int rel_offset, String check_value,
            IStreamFormatter if_outside_range, IStreamFormatter if_equal, IStreamFormatter if_not_equal,
            String[] check_field_names, IStreamFormatter if_set, IStreamFormatter if_not_set)
    {
        this(rel_offset, check_value, if_outside_range, if_equal, if_not_equal,
                check_field_names, if_set, if_not_set, false);
    }

    /** Constructor. Add boolean to explicitly state that the offset is from the end of the _message_. */
    public StreamFormatterPeek(int rel_offset, String check_value,
            IStreamFormatter if_outside_range, IStreamFormatter if_equal, IStreamFormatter if_not_equal,
            String check_field_name, IStreamFormatter if_set, IStreamFormatter if_not_set,
            boolean offset_from_message_end)
    {
        this(rel_offset, check_value, if_outside_range, if_equal, if_not_equal,
                new String[] { check_field_name }, if_set, if_not_set, offset_from_message_end);
    }

    /**
     * Constructor. Add boolean to explicitly state that the offset is from the end of the _message_.
     * <p>
     * Note: this constructor supports the ability to check multiple fields. The
     * <code>check_field_names</code> parameter is an array of field names that should be checked.
     * </p>
     * 
     * @param check_value string to match peek value
     * @param check_field_names Field names in fields object that are to be checked if are set. If any
     *            one of the fields are set, then parse the if_set stream formatter. Otherwise, parse
     *            the if_not_set stream formatter.
     */
    public StreamFormatterPeek(int rel_offset, String check_value,
            IStreamFormatter if_outside_range, IStreamFormatter if_equal, IStreamFormatter if_not_equal,
            String[] check_field_names, IStreamFormatter if_set, IStreamFormatter if_not_set,
            boolean offset_from_message_end)
    {
        this.rel_offset = rel_offset;
        this.check_value_str = check_value;
        // The check value is turned into bytes once here and compared byte-by-byte in fromMsg.
        this.check_value = Transform.getData(check_value_str);
        this.if_outside_range = if_outside_range;
        this.if_equal = if_equal;
        this.if_not_equal = if_not_equal;
        this.if_set = if_set;
        this.if_not_set = if_not_set;
        this.check_field_names = check_field_names;

        // build check_field_names as a string for the structure describing
        StringBuilder sb = new StringBuilder();
        // check_field_names must hold at least one name, or this throws on index 0.
        sb.append(check_field_names[0]);
        for (int i = 1; i < check_field_names.length; i++) {
            sb.append("," + check_field_names[i]);
        }
        check_field_names_str = sb.toString();

        this.offset_from_message_end = offset_from_message_end;
    }

    // ---------------------------------- STREAM METHODS
    // ----------------------------------
    /**
     * For debugging purposes only. Text describing fields in this description.
     */
    @Override
    public String describeStructure(String pre_str)
    {
        String from_msg_str = "[rel offset=" + rel_offset + " value='" + check_value_str + "']";
        String to_msg_str = "[field names='" + check_field_names_str + "']";

        // build up hashtable of streams and their descriptions. use a Hashtable
        // so that a stream formatter referenced by several branches is
        // described only once.
        Hashtable streams = new Hashtable();
        // Branches sharing one formatter are merged into one entry, so its structure is printed
        // once.
        addStream(streams, pre_str + "  fromMsg: outside range " + from_msg_str, if_outside_range);
        addStream(streams, pre_str + "  fromMsg: equals        " + from_msg_str, if_equal);
        addStream(streams, pre_str + "  fromMsg: not equal     " + from_msg_str, if_not_equal);

        addStream(streams, pre_str + "  toMsg:   any field set " + to_msg_str, if_set);
        addStream(streams, pre_str + "  toMsg:   no field set  " + to_msg_str, if_not_set);

        // loop through streams and add to desc
        String ret = pre_str + "PEEK:\r\n";
        // Hashtable key order is unspecified, so branch order in the output may vary.
        Enumeration enumeration = streams.keys();
        while (enumeration.hasMoreElements()) {
            IStreamFormatter stream = (IStreamFormatter)enumeration.nextElement();
            String desc = (String)streams.get(stream);

            // add in description of this stream
            ret += desc;
            ret += stream.describeStructure(pre_str + "    ");
        }

        // add in end description
        ret += pre_str + "END\n";

        return ret;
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
        int peek_offset;
        // From the end, rel_offset is normally negative: with a 100-byte message and rel_offset
        // -4, the peek starts at 96.
        if (offset_from_message_end) peek_offset = in_msg.length + rel_offset;
        else peek_offset = offset + rel_offset;

        // check whether the value to peek lies within the message
        int check_len = check_value.length;
        // A check value running past the end of the message counts as outside range, not as not
        // equal.
        if (peek_offset < 0 || peek_offset + check_len > in_msg.length) {
            // content is outside valid range, so describe appropriately
            if (if_outside_range != null) {
                // A null branch for a case consumes nothing, and offset is returned unchanged.
                offset = StreamMessage.fromMsg("PEEK: value at offset " + peek_offset
                        + " is outside range", if_outside_range, in_msg, offset, fields);
            }
        }
        else { // check contents
            int i = 0;
            // peek_offset is advanced in the loop, so the offset in the messages below is past the
            // matched bytes, not the peek start.
            while (i < check_len && in_msg[peek_offset] == check_value[i]) {
                i++;
                peek_offset++;
            }

            // An empty check value always matches when the peek position is within 0..length.
            if (i == check_len) {
                if (if_equal != null) {
                    offset = StreamMessage.fromMsg("PEEK: value at offset " + peek_offset
                            + " equals '" + check_value_str + "'", if_equal, in_msg, offset, fields);
                }
            }
            else {
                if (if_not_equal != null) {
                    offset = StreamMessage.fromMsg("PEEK: value at offset " + peek_offset
                            + " does not equal '" + check_value_str + "'", if_not_equal, in_msg, offset,
                            fields);
                }
            }
        }
        return offset;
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
        // Only the fromMsg branches contribute names; if_set and if_not_set are not registered
        // here.
        if (if_outside_range != null) if_outside_range.getValidNames(valid_field_names,
                valid_repeat_names);
        if (if_equal != null) if_equal.getValidNames(valid_field_names, valid_repeat_names);
        if (if_not_equal != null) if_not_equal.getValidNames(valid_field_names, valid_repeat_names);
    }

    /**
     * Write the field object into the msg.
     * 
     * @param fields where to get data from
     * @param out_msg_buf where to write data
     * @param offset point from where to write
     * @return offset that we got to in out_msg_buf
     * @exception XStreamBase if the fields could not be written
     */
    @Override
    public int toMsg(Hashtable fields, byte out_msg_buf[], int offset) throws XStreamBase
    {
        // check if any field has been set
        int len = check_field_names.length;
        boolean any_set = false;
        for (int i = 0; i < len; i++) {
            Object field_object = fields.get(check_field_names[i]);

            // if field explicitly set, then found it
            if (field_object != null) {
                if (field_object instanceof Field) {
                    Field field = (Field)field_object;
                    // A Field with null data counts as not set.
                    any_set |= field.data != null;
                }
                else { // non-field object referenced - error with using peek
                       // feature to check repeats within repeats
                    String object_name = (field_object == null) ? "<unknown>" : field_object
                            .getClass().getName();
                    // Anything other than a Field under a check name, such as repeat data, is
                    // rejected rather than treated as set.
                    throw new XStreamLogicFailure(this, "Illegal attempt to 'peek' a non-standard"
                            + " field:" + object_name + ".  Field of this type"
                            + " may not be 'peeked'.  "
                            + "Check that you are not trying to 'peek' a repeat field.");
                }

            } // if.. else, not explicitly set, so it does not exist
        }

        // branch to appropriate stream depending on whether any field exists
        if (any_set) {
            if (if_set != null) {
                offset = StreamMessage.toMsg("PEEK: one of " + check_field_names_str + " is set",
                        if_set, fields, out_msg_buf, offset);
            }
        }
        else {
            if (if_not_set != null) {
                // This branch is taken only when none of the names is set, despite the wording of
                // the trace text.
                offset = StreamMessage.toMsg("PEEK: one of " + check_field_names_str + " is not set",
                        if_not_set, fields, out_msg_buf, offset);
            }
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
        // check if any field has been set
        int len = check_field_names.length;
        boolean any_set = false;
        for (int i = 0; i < len; i++) {
            // Unlike toMsg, this casts without a type check, so a non-Field value throws
            // ClassCastException.
            Field field = (Field)fields.get(check_field_names[i]);
            any_set |= field != null && field.data != null;
        }

        // branch to appropriate stream depending on whether any field exists
        if (any_set) {
            if (if_set != null) {
                return if_set.toString(pre_str, fields);
            }
        }
        else {
            if (if_not_set != null) {
                return if_not_set.toString(pre_str, fields);
            }
        }

        // An empty string is returned when the selected branch is null.
        return "";
    }

    // --------------------------- STATIC METHODS -----------------------------
    /**
     * Add a stream and a description to the hashtable specified. The hashtable may already contain the
     * stream and its description, in which case the description is appended to the description of the
     * stream already in the hashtable. Note that we use a hashtable rather than an array list so that
     * if we have two reference to one stream formatter then it appears only once in the description.
     */
    private static void addStream(Hashtable streams, String str, IStreamFormatter stream)
    {
        // A null branch adds no entry, so it is absent from the structure description.
        if (stream == null) return;

        // obtain current stream
        String desc = (String)streams.get(stream);

        // if stream was not already in hashtable, create new string,
        // otherwise append to current string.
        if (desc == null) desc = str + ":\n";
        else desc = str + ",\n " + desc;

        // put description into hashtable
        streams.put(stream, desc);
    }
}
