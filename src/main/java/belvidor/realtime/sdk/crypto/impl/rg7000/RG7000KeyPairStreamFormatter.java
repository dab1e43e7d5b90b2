/*
 * Moves one cryptographic key field between a raw message byte array and a table of named fields.
 * The key may be 32 untagged hex characters, a one-character scheme tag followed by 32 or 48 hex
 * characters, or a tagged key block whose length is carried inside the block. fromMsg picks the
 * field length from the first byte, copies that many bytes, checks them with validateField and
 * stores them under field_name. toMsg fetches the same entry, runs the same check and copies its
 * bytes out. Both return the offset just past the field, so formatters can be chained along one
 * message.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToConstruct;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.convert.Transform;

public class RG7000KeyPairStreamFormatter extends AStreamFormatter
{
  /**
   * Key used both to store and to fetch the field in the fields table, and the only name reported
   * by getValidNames.
   */
  private String		field_name;

  public RG7000KeyPairStreamFormatter (FieldName field_name)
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
    // 32 bytes is the shortest accepted form, so shorter input fails before the scheme byte is
    // read.
    if (in_msg.length - offset < 32)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    String key_scheme = new String (in_msg, offset, 1);
    
    // The default of 32 covers the untagged form; the tag checks below override it, e.g. a double
    // tag gives 1 + 32 = 33 and a triple tag gives 1 + 48 = 49.
    int field_length = 32;
    
    if (KeyScheme.ANSI_DOUBLE.equals (key_scheme) ||
        KeyScheme.VARIANT_DOUBLE.equals (key_scheme) )
    {
      field_length = 33;  
    }
    
    if (KeyScheme.ANSI_TRIPLE.equals (key_scheme) ||
        KeyScheme.VARIANT_TRIPLE.equals (key_scheme) )
    {
      field_length = 49;
    }

    if (KeyScheme.THALES_KEY_BLOCK.equals (key_scheme) ||
        KeyScheme.TR_31_KEY_BLOCK.equals (key_scheme) )
    {
      // For key blocks the four characters starting at offset+2 hold a decimal length; e.g. "0112"
      // gives field_length 113, the +1 counting the tag byte ahead of the block.
      String kb_length = new String (in_msg, offset+2, 4);

      // Rejecting non-numeric text here keeps Integer.parseInt from throwing
      // NumberFormatException.
      if (!Validator.isValidN (kb_length) )
      {
        throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
      }
    
      field_length = Integer.parseInt (kb_length) + 1;  
    }   

    // A second bound check against the chosen length, since tagged and key-block forms can run
    // past the 32-byte minimum checked above.
    if (in_msg.length - offset < field_length)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    byte[] field_bytes = new byte[field_length];    
    System.arraycopy (in_msg, offset, field_bytes, 0, field_bytes.length);
    
    Field      field = new Field (field_bytes);

    // A field that fails validation is never stored, so the fields table only gains entries that
    // toMsg would also accept.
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
    // A missing entry yields null, which validateField reports as invalid, so the caller gets
    // XStreamUnableToConstruct rather than a NullPointerException.
    Field      field = (Field) fields.get (field_name);

    if (!validateField (field) )
    {
      throw new XStreamUnableToConstruct (toString ("error", fields));
    }
    
    // Checked before copying so that a short buffer is reported as a construct failure, not an
    // ArrayIndexOutOfBoundsException.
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

    return pre_str + structureString() + " = " + describeData (field) + "\n";
  }

  /**
   * Accepts a field only when its length and scheme tag agree: a key-block tag needs the rest to
   * pass the ans validator at any length; 32 bytes must be all hex, first byte included; 33 and 49
   * bytes need a matching double or triple tag plus an all-hex remainder. Every other combination
   * falls through to false.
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
    else if (   field.data.length == 32                    
             && Validator.getHex().isValid (field))
    {
      return true;
    }
    else if (field.data.length == 33)
    {
      if ((KeyScheme.ANSI_DOUBLE.equals (key_scheme) ||
           KeyScheme.VARIANT_DOUBLE.equals (key_scheme)) &&
           Validator.getHex().isValid (new Field (key.getBytes() ) ) )
      {
        return true;  
      }
    }
    else if (field.data.length == 49)
    {
      if ((KeyScheme.ANSI_TRIPLE.equals (key_scheme) ||
           KeyScheme.VARIANT_TRIPLE.equals (key_scheme)) &&
           Validator.getHex().isValid (new Field (key.getBytes() ) ) )
      {
        return true;  
      } 
    }
    
    return false;    
  }

  private String structureString ()
  {
    // Lists the accepted forms for error messages and toString: 32 hex, tag plus 32 hex, tag plus
    // 48 hex, or either of two key-block forms of up to 9999 characters.
    return "[32H/1A+32H/1A+48H/'R'+ans..9999/'S'+ans..9999  M] : '" + field_name + "'";
  }
}
