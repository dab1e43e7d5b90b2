/*
 * Picks one of several nested formatters by counting separator bytes in the incoming message, then
 * hands parsing, building and printing to that formatter. The path table maps a separator count
 * (an Integer) to the formatter for messages with that many separators. fromMsg stores its choice
 * in stream_format, and toMsg and toString reuse that choice. An instance must therefore parse a
 * message before it can build or print one, and each parse replaces the previous choice.
 */
package belvidor.realtime.sdk.message.stream;

import java.util.Enumeration;
import java.util.Hashtable;

public class StreamFormatterPeekNFieldSeparator implements IStreamFormatter
{
  //################################################################################################
  public StreamFormatterPeekNFieldSeparator(String field_separator_string, Hashtable path_table)
  //################################################################################################
  {
    this.field_separator_string = field_separator_string;
    // Only the first byte of this array is compared in fromMsg, so a multi-byte separator is
    // matched on its leading byte alone; getBytes uses the platform default charset.
    this.field_separator = this.field_separator_string.getBytes();
    this.path_table = path_table;
  }

  //################################################################################################
  public String describeStructure(String pre_str)
  //################################################################################################
  {
    // Maps each distinct formatter to the text listing every path label that leads to it, so a
    // formatter reached by several counts is described only once.
    Hashtable streams = new Hashtable();
    // build this delimited list of differing struct descriptions
    for (Enumeration enumeration = this.path_table.keys(); enumeration.hasMoreElements();)
    {
      Integer cur_key = (Integer)enumeration.nextElement();
      IStreamFormatter stream_x = (IStreamFormatter)this.path_table.get(cur_key);

      // Example: counts 2 and 3 both mapping to formatter F give one entry for F whose label text
      // names both paths, in Hashtable enumeration order.
      addStream(streams, pre_str + " path : " + cur_key.intValue(), stream_x);
    }

    String ret = pre_str + "PATH:\r\n";

    for (Enumeration enum_keys = streams.keys(); enum_keys.hasMoreElements();)
    {
      IStreamFormatter stream = (IStreamFormatter)enum_keys.nextElement();
      String desc = (String)streams.get(stream);
      ret += desc;

      // The nested description is indented four spaces further than the path labels above it.
      ret += stream.describeStructure(pre_str + "    ");
    } //eof for all IStreamFormatters

    ret += pre_str + "END\n";
    return ret;
  } //eof describeStructure

  //################################################################################################
  public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
  //################################################################################################
  {
    int count = 0;
    // Counts over the whole array from index 0, not from offset, so separators before offset also
    // affect which path is chosen; a message holding three separator bytes looks up key 3.
    for (int i=0; i < in_msg.length; i++)
    {
      if (in_msg[i] == this.field_separator[0])
      {
        count++; 
      }
    }
    // The lookup result is kept for later toMsg and toString calls; a count with no table entry
    // stores null here.
    this.stream_format = (IStreamFormatter)this.path_table.get(new Integer(count));
    if (this.stream_format != null)
    {
      try
      {
        return this.stream_format.fromMsg(in_msg, offset, fields);
      }
      catch (XStreamLogicFailure e)
      {
        // Only XStreamLogicFailure gets the brace pair through prependParam2; other XStreamBase
        // exceptions pass through unchanged.
        e.prependParam2(" {", "}");
        throw e;
      }
    } //eof if stream found

    // No path matched, so nothing is consumed and the caller continues at the same offset.
    return offset;
  } //eof fromMsg

  //################################################################################################
  public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
  //################################################################################################
  {
    for (Enumeration enumeration = this.path_table.elements(); enumeration.hasMoreElements();)
    {
      IStreamFormatter stream = (IStreamFormatter)enumeration.nextElement();
      stream.getValidNames(valid_field_names, valid_repeat_names);
    }
  }

  //################################################################################################
  public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
  //################################################################################################
  {
    // Builds with whichever formatter the most recent fromMsg selected; the fields argument plays
    // no part in the choice.
    if (this.stream_format != null)
    {
      try
      {
        return this.stream_format.toMsg(fields, out_msg_buf, offset);
      }
      catch (XStreamLogicFailure e)
      {
        e.prependParam2(" {", "}");
        throw e;
      }
    } //eof if stream found

    // Reached when no fromMsg has run yet or the last one matched no path.
    throw new XStreamUnableToConstruct("toMsg() called for " +
                                       StreamFormatterPeekNFieldSeparator.class.getName());
  } //eof toMsg

  //################################################################################################
  public String toString(String pre_str, Hashtable fields)
  //################################################################################################
  {
    // Relies on a formatter chosen by an earlier fromMsg.
    return this.stream_format.toString(pre_str, fields);
  } //eof toString

  //************************************************************************************************
  // private methods
  //************************************************************************************************
  //################################################################################################
  private static void addStream(Hashtable streams, String str, IStreamFormatter stream)
  //################################################################################################
  {
    if (stream == null)
    {
      // Null table entries are left out of the description.
      return;
    }

    String desc = (String)streams.get(stream);
    if (desc == null)
    {
      desc = str + ":\n";
    }
    else
    {
      // Later labels are put in front, so after adding p1 then p2 the text reads "p2,\np1:\n", and
      // the last line is always the first label added, followed by a colon.
      desc = str + ",\n" + desc;
    }

    streams.put(stream, desc);
  } //eof addStream

  // private members
  private byte[] field_separator;
  private String field_separator_string;
  /**
   * Set by fromMsg and null until then; toMsg and toString depend on it.
   */
  private IStreamFormatter stream_format;
  private Hashtable path_table = null;
} //eof StreamFormatterPeekNFieldSeparator
