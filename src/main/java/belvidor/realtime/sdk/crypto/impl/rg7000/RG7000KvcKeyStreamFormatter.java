/*
 * Moves one double-length key field, such as one paired with a check value, between a raw message
 * byte array and a named fields table. It accepts 32 untagged hex characters, a one-character
 * double tag followed by 32 hex characters, or a tagged key block. fromMsg reads the first byte to
 * choose the length, copies and validates the bytes, then stores them under field_name. toMsg
 * fetches the same entry, re-validates it and writes it out, and both return the offset after the
 * field. Unlike the related formatters, it implements IStreamFormatter directly and renders the
 * data itself in toString.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Transform;

public class RG7000KvcKeyStreamFormatter implements IStreamFormatter
{
  /**
   * Name under which the field is stored in, and fetched from, the fields table; getValidNames
   * reports it.
   */
  private String		field_name;
  
  private static final int OLD_FIELD_LENGTH_DOUBLE = 32;           // old style double length key without key scheme tag
  private static final int FIELD_LENGTH_DOUBLE = 33;               // double length key WITH key scheme tag

  public RG7000KvcKeyStreamFormatter (FieldName field_name)
  {
    this.field_name = field_name.getValue();
  }

  public String describeStructure (String pre_str)
  {
    return pre_str + structureString() + "\n";
  }

  public int fromMsg (byte[]  in_msg,
                      int     offset,
                      Hashtable  fields) throws XStreamBase
  {
    // 32 bytes is the shortest accepted form here, since no single-length key is allowed.
    if (in_msg.length - offset < OLD_FIELD_LENGTH_DOUBLE)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    String key_scheme = new String (in_msg, offset, 1);
    
    // An untagged first byte keeps 32, and single-length or triple-length tags are not recognised,
    // so such input goes on to fail validation.
    int field_length = OLD_FIELD_LENGTH_DOUBLE;
    
    if (KeyScheme.ANSI_DOUBLE.equals (key_scheme) ||
        KeyScheme.VARIANT_DOUBLE.equals (key_scheme) )
    {
      field_length = FIELD_LENGTH_DOUBLE;  
    }
    else if (KeyScheme.THALES_KEY_BLOCK.equals (key_scheme) ||
             KeyScheme.TR_31_KEY_BLOCK.equals (key_scheme) )
    {
      // The four characters from offset+2 give the block length in decimal; e.g. "0096" gives
      // field_length 97, the +1 covering the tag byte.
      String kb_length = new String (in_msg, offset+2, 4);

      // Non-numeric length text is rejected here so that Integer.parseInt cannot throw.
      if (!Validator.isValidN (kb_length) )
      {
        throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
      }
    
      field_length = Integer.parseInt (kb_length) + 1;  
    }   

    // Needed because a key-block length can exceed the 32 bytes already checked.
    if (in_msg.length - offset < field_length)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    byte[] field_bytes = new byte[field_length];    
    System.arraycopy (in_msg, offset, field_bytes, 0, field_bytes.length);
    
    Field      field = new Field (field_bytes);

    // Only fields that pass validation are stored, so toMsg will later accept whatever fromMsg put
    // in the table.
    if (!validateField (field) )
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    fields.put (field_name, field);

    return offset + field_length;
  }

  public void getValidNames (Hashtable  valid_field_names,
                             Hashtable  valid_repeat_names)
  {
    valid_field_names.put (field_name, field_name);
  }

  public int toMsg (Hashtable  fields,
                    byte[]     out_buf,
                    int        offset) throws XStreamBase
  {
    // A missing entry is null, which validateField treats as invalid, giving
    // XStreamUnableToConstruct instead of a NullPointerException.
    Field      field = (Field) fields.get (field_name);

    if (!validateField (field) )
    {
      throw new XStreamUnableToConstruct (toString ("error", fields));
    }
    
    // Checked before the copy so that an undersized buffer becomes a construct failure.
    if (out_buf.length - offset < field.data.length)
    {
      throw new XStreamUnableToConstruct (toString ("error", fields));
    }
    
    System.arraycopy (field.data, 0, out_buf, offset, field.data.length);

    return offset + field.data.length;
  }

  public String toString (String pre_str,
                          Hashtable  fields)
  {
    Field      field = (Field) fields.get (field_name);
    
    // Substitutes placeholder text so that an absent field can still be printed, e.g. inside the
    // error message built by toMsg.
    if (field == null || field.data == null)
    {
      field = new Field ("<not set>".getBytes() );
    }
    
    return pre_str + structureString() + " = '" + new String (field.data) + "'\n"; 
  }

  /**
   * Returns true for a key-block tag whose remainder passes the ans check, a 32-byte field that is
   * hex throughout, or a 33-byte field with a double tag and an all-hex remainder; every other
   * length or tag gives false.
   */
  private boolean validateField (Field field) throws XStreamBase
  {
    byte[]    tmp;

    if (field               == null ||
        field.data          == null

       )
    {
      return false;
    }
    
    // extract the key scheme
    tmp = new byte [1];
    System.arraycopy (field.data, 0, tmp, 0, tmp.length);
    String key_scheme = Transform.getString (tmp);

    // extract the key
    tmp = new byte [field.data.length-1];
    System.arraycopy (field.data, 1, tmp, 0, tmp.length);
    String key = Transform.getString (tmp);    
        
    if (KeyScheme.THALES_KEY_BLOCK.equals (key_scheme) ||
        KeyScheme.TR_31_KEY_BLOCK.equals (key_scheme) )
    {
      return Validator.getAns().isValid (new Field (key.getBytes() ) );  
    }        
    else if (   ( field.data.length == OLD_FIELD_LENGTH_DOUBLE)          // double length old style key  
             && Validator.getHex().isValid (field))
    {
      return true;
    }
    else if (field.data.length == FIELD_LENGTH_DOUBLE)
    {
      if ((KeyScheme.ANSI_DOUBLE.equals (key_scheme) ||
           KeyScheme.VARIANT_DOUBLE.equals (key_scheme)) &&
           Validator.getHex().isValid (new Field (key.getBytes() ) ) )
      {
        return true;  
      }
    }
    
    return false;    
  }

  private String structureString ()
  {
    // Summary used in error output: 32 hex, tag plus 32 hex, or either of two key-block forms of
    // up to 9999 characters.
    return "[32H/1A+32H/'R'+ans..9999/'S'+ans..9999         M] : '" + field_name + "'";
  }
}
