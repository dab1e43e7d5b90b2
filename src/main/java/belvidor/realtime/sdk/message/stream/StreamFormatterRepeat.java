/*
 * Parses and builds a run of up to max_elems repeated sub-records, each laid out by one nested
 * formatter, and keeps them in the fields table under repeat_name as a StreamMessage array. While
 * parsing, the run ends at the message end, at the element limit, or at an optional terminator
 * byte fs_char; include_fs decides whether that terminator is consumed or written as part of this
 * run. An optional group separator gs_char is written between elements when building, and while
 * parsing it temporarily takes the place of the terminator byte in the input. Unused array slots
 * stay null, and toMsg and toString stop at the first null.
 */
package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.Convert;

public class StreamFormatterRepeat implements IStreamFormatter
{
  //************************************************************************************************
  // Public methods
  //************************************************************************************************
  //################################################################################################
  public StreamFormatterRepeat(String repeat_name, int max_elems, IStreamFormatter repeat_stream)
  //################################################################################################
  {
    // With no terminator byte, use_fs_char stays false and fromMsg reads until the message end or
    // until max_elems elements are parsed.
    this.repeat_name = repeat_name;
    this.max_elems = max_elems;
    this.repeat_stream = repeat_stream;
  } //eof StreamFormatterRepeat

  //################################################################################################
  public StreamFormatterRepeat(String repeat_name, int max_elems, char fs_char, IStreamFormatter repeat_stream)
  //################################################################################################
  {
    this(repeat_name, max_elems, fs_char, repeat_stream, true);
  } //eof StreamFormatterRepeat

  //################################################################################################
  public StreamFormatterRepeat(String repeat_name, int max_elems, char fs_char, char gs_char, IStreamFormatter repeat_stream)
  //################################################################################################
  {
    // The delegated constructor sets fs_char with include_fs true; the group separator is switched
    // on afterwards.
    this(repeat_name, max_elems, fs_char, repeat_stream, true);
    this.gs_char = (byte)gs_char;
    this.use_gs_char = true;
  }

  //################################################################################################
  public StreamFormatterRepeat(String repeat_name, int max_elems, char fs_char, IStreamFormatter repeat_stream, boolean include_fs)
  //################################################################################################
  {
    this.repeat_name = repeat_name;
    this.max_elems = max_elems;
    this.fs_char = (byte)fs_char;
    this.repeat_stream = repeat_stream;
    this.use_fs_char = true;
    this.include_fs = include_fs;
  } //eof StreamFormatterRepeat

  //################################################################################################
  public String describeStructure(String pre_str)
  //################################################################################################
  {
    // Prints the nested structure indented two spaces, then the conditions that end the run.
    String ret_str = pre_str + "REPEAT: " + repeat_name + "\n" +
                     repeat_stream.describeStructure(pre_str + "  ");

    if (this.use_gs_char)
    {
      ret_str += pre_str + " (GS:0x" + Convert.toStringHex(gs_char, 2) + ")\n";
    }

    ret_str += pre_str + "UNTIL\n" +
               pre_str + "  (end of message)\n" +
               pre_str + "  (" + max_elems + " iterations)\n";
    if (this.use_fs_char)
    {
      ret_str += pre_str + "  (until FS:0x" + Convert.toStringHex(fs_char, 2) + (include_fs ? " [incl] found)\n" : " [excl] found)\n");
    }

    return ret_str;
  } //eof describeStructure

  //################################################################################################
  public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
  //################################################################################################
  {
    // Always sized to max_elems; slots past the last parsed element stay null, which is how toMsg
    // and toString find the end.
    StreamMessage[] temp = new StreamMessage[max_elems];
    int msg_len = in_msg.length;
    int i = 0;
    int next_fs = msg_len;

    if (this.use_fs_char)
    {
      // next_fs becomes the index of the first terminator at or after offset, or msg_len when
      // there is none.
      next_fs = findChar(fs_char, in_msg, offset, msg_len);
    }

    if (this.use_gs_char && next_fs < msg_len)
    {
      // The caller's buffer is changed in place: the terminator byte is swapped for gs_char while
      // the elements are parsed and put back once the run is stored.
      in_msg[next_fs] = gs_char;
    }

    // Example: offset 0, terminator at index 5 in an 8-byte message, max_elems 4: elements are
    // parsed while offset stays below 5, stopping sooner if four are read.
    while (i < max_elems && offset < next_fs)
    {
      // Each element is parsed by a new StreamMessage wrapping the shared nested formatter.
      temp[i] = new StreamMessage(0, repeat_stream);

      try
      {
        offset = temp[i].fromMsg(in_msg, offset);
      }
      catch (XStreamBase e)
      {
        // The label gives the repeat name and zero-based iteration, so a nested failure shows
        // where in the run it happened.
        e.prependParam2("REPEAT: '" + repeat_name + "', iteration " + i + " {", "}");
        throw e;
      }

      i++;
    } //eof while all repeat instances not found

    // Hashtable.put returns the previous value, so a second run with the same name in one fields
    // table is caught; the new array has already replaced the old one when the exception is
    // thrown.
    if (fields.put(repeat_name, temp) != null)
    {
      throw new XStreamLogicFailure(this, "Duplicate repeat field found: '" + repeat_name + "'");
    }

    if (this.use_gs_char && next_fs < msg_len)
    {
      in_msg[next_fs] = fs_char;
    }

    // The terminator is consumed only when include_fs is set and parsing ended exactly on it;
    // otherwise it is left for the enclosing formatter. In the example above, ending at offset 5
    // on the terminator returns 6.
    if (this.use_fs_char && offset < msg_len && in_msg[offset] == fs_char && this.include_fs)
    {
      offset++;
    }

    return offset;
  } //eof fromMsg

  //################################################################################################
  public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
  //################################################################################################
  {
    // Registers the run name with its nested formatter as a repeat name; the nested formatter's
    // own field names are not added to valid_field_names here.
    valid_repeat_names.put(repeat_name, repeat_stream);
  } //eof getValidNames

  //################################################################################################
  public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
  //################################################################################################
  {
    StreamMessage[] temp = (StreamMessage[])fields.get(repeat_name);
    if (temp == null)
    {
      throw new XStreamLogicFailure(this, "Repeat field not set: '" + repeat_name + "'");
    }

    int len = temp.length;
    // A shorter array is accepted; a longer one would hold more elements than fromMsg reads.
    if (len > this.max_elems)
    {
      throw new XStreamUnableToConstruct(toString("", fields));
    }

    int i = 0;
    // Stops at the first null slot, matching the layout fromMsg leaves.
    while (i < len && temp[i] != null)
    {
      try
      {
        offset = temp[i].toMsg(offset, out_msg_buf);
      }
      catch (XStreamBase e)
      {
        e.prependParam2("REPEAT: '" + repeat_name + "', iteration " + i + " {", "}");
        throw e;
      }

      // Checks the last byte written, so an element that already ends in gs_char gets no second
      // one.
      if (use_gs_char && out_msg_buf[offset - 1] != this.gs_char)
      {
        out_msg_buf[offset++] = gs_char;
      }

      i++;
    } //eof while not last non null item in array

    // Example with gs_char G and fs_char F: elements AB and CD are written as ABGCDG, and the
    // trailing G becomes F, giving ABGCDF. This branch runs whether or not include_fs is set.
    if (use_gs_char && offset > 0 && out_msg_buf[offset-1] == gs_char)
    {
      out_msg_buf[offset-1] = fs_char;
    }
    else if (use_fs_char && (offset == 0 || out_msg_buf[offset-1] != fs_char) && this.include_fs)
    {
      // Without a group separator, the terminator is appended only when include_fs is set and the
      // byte before offset is not already fs_char.
      out_msg_buf[offset++] = fs_char;
    }

    return offset;
  } //eof toMsg

  //################################################################################################
  public String toString(String pre_str, Hashtable fields)
  //################################################################################################
  {
    String ret_str = pre_str + "REPEAT: '" + repeat_name + "'\n";

    StreamMessage[] temp = (StreamMessage[])fields.get(repeat_name);
    if (temp == null)
    {
      ret_str += pre_str + "  <not set>\n";
    }
    else
    {
      int i=0;
      int len = temp.length;
      // Lists elements up to the first null slot, numbering iterations from zero.
      while (i < len && temp[i] != null)
      {
        ret_str += pre_str + "  iteration " + i + ":\n" + 
                   temp[i++].toString(pre_str + "    ");
      }
      ret_str += pre_str + "END\n";
    }

    return ret_str;
  } //eof toString

  //************************************************************************************************
  // Private Methods
  //************************************************************************************************
  //################################################################################################
  private static int findChar(byte b, byte[] data, int offset, int end_offset)
  //################################################################################################
  {
    // Returns the index of the first b in data from offset up to end_offset, or end_offset when
    // none occurs.
    while (offset < end_offset && data[offset] != b)
    {
      offset++;
    }

    return offset;
  } //eof findChar
  
  //************************************************************************************************
  // Instance variables
  //************************************************************************************************
  private String         repeat_name = null;
  /**
   * Size of the parse array and the largest array toMsg accepts.
   */
  private int            max_elems = 0;
  private byte           gs_char = (byte)0;
  private byte           fs_char = (byte)0;
  private IStreamFormatter repeat_stream = null;
  /**
   * Only the constructor that takes gs_char sets this, and that constructor also turns on fs_char.
   */
  private boolean        use_gs_char = false;
  private boolean        use_fs_char = false;
  /**
   * When false, fromMsg leaves the terminator in place and toMsg writes one only by turning a
   * trailing group separator into it.
   */
  private boolean        include_fs = true;
} //eof CLASS StreamFormatterRepeat
