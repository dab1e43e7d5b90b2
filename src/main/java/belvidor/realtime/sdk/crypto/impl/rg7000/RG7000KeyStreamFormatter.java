/*
 * Moves one key field between a raw message byte array and a table of named fields, accepting 16
 * or 32 untagged hex characters, a one-character scheme tag followed by 32 or 48 hex characters,
 * or a tagged key block. fromMsg reads the first byte to choose how many bytes belong to the
 * field, copies them, checks them with validateField and stores them under field_name. toMsg looks
 * up that same name, applies the same check and writes the bytes at the given offset. Each returns
 * the offset just past the field, so the next formatter can continue from there.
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

public class RG7000KeyStreamFormatter extends AStreamFormatter
{
  /**
   * Single name used for storing, fetching and reporting this field in the fields tables.
   */
  private String		field_name;
  
  /**
   * Field lengths in bytes: 16 and 32 are bare hex keys, while 33 and 49 are one tag byte followed
   * by 32 or 48 hex characters.
   */
  private static final int FIELD_LENGTH_SINGLE = 16;
  private static final int OLD_FIELD_LENGTH_DOUBLE = 32;           // old style double length key without key scheme tag
  private static final int FIELD_LENGTH_DOUBLE = 33;               // double length key WITH key scheme tag
  private static final int FIELD_LENGTH_TRIPLE = 49;               // triple length key WITH key scheme tag

  public RG7000KeyStreamFormatter (FieldName field_name)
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
    // The shortest form is a 16-byte single-length key, so anything shorter fails before the
    // scheme byte is inspected.
    if (in_msg.length - offset < FIELD_LENGTH_SINGLE)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    String key_scheme = new String (in_msg, offset, 1);
    
    // Starting at 16 means an untagged 32-byte key is read as only 16 bytes here, because no tag
    // marks it as double length.
    int field_length = FIELD_LENGTH_SINGLE;
    
    // The tag checks form one exclusive chain; a first byte that matches no tag keeps the default
    // length.
    if (KeyScheme.ANSI_DOUBLE.equals (key_scheme) ||
        KeyScheme.VARIANT_DOUBLE.equals (key_scheme) )
    {
      field_length = FIELD_LENGTH_DOUBLE;  
    }
    else if (KeyScheme.ANSI_TRIPLE.equals (key_scheme) ||
             KeyScheme.VARIANT_TRIPLE.equals (key_scheme) )
    {
      field_length = FIELD_LENGTH_TRIPLE;
    }
    else if (KeyScheme.THALES_KEY_BLOCK.equals (key_scheme) ||
             KeyScheme.TR_31_KEY_BLOCK.equals (key_scheme) )
    {
      // The four characters from offset+2 give the block length in decimal; e.g. "0080" gives
      // field_length 81, the extra byte being the tag itself.
      String kb_length = new String (in_msg, offset+2, 4);

      // Rejects non-digits so that Integer.parseInt below cannot throw NumberFormatException.
      if (!Validator.isValidN (kb_length) )
      {
        throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
      }
    
      field_length = Integer.parseInt (kb_length) + 1;  
    }   

    // Re-checks the remaining input against the length actually chosen, which for tagged forms and
    // key blocks exceeds 16.
    if (in_msg.length - offset < field_length)
    {
      throw new XStreamUnableToExtract (in_msg, offset, describeStructure (""));
    }
    
    byte[] field_bytes = new byte[field_length];    
    System.arraycopy (in_msg, offset, field_bytes, 0, field_bytes.length);
    
    Field      field = new Field (field_bytes);

    // Validation runs before storing, so a bad field leaves the fields table untouched and the
    // offset is not advanced.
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
    // A missing entry comes back null, and validateField turns that into a construct failure
    // rather than a NullPointerException.
    Field      field = (Field) fields.get (field_name);

    if (!validateField (field) )
    {
      throw new XStreamUnableToConstruct (toString ("error", fields));
    }
    
    // Prevents System.arraycopy from running past the end of out_buf; the failure is reported with
    // the field's description.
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
   * True only when length and tag agree: a key-block tag needs the rest to pass the ans check at
   * any length; 16 or 32 bytes must be all hex including the first byte; 33 and 49 bytes need a
   * double or triple tag respectively with an all-hex remainder. Anything else returns false.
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
    // The key is the data after the tag byte; it is validated separately because the tag itself
    // need not be hex.
    String key = Transform.getString (tmp);    
        
    if (KeyScheme.THALES_KEY_BLOCK.equals (key_scheme) ||
        KeyScheme.TR_31_KEY_BLOCK.equals (key_scheme) )
    {
      return Validator.getAns().isValid (new Field (key.getBytes() ) );  
    }        
    else if (   ( field.data.length == FIELD_LENGTH_SINGLE ||             // single length old style key 
                  field.data.length == OLD_FIELD_LENGTH_DOUBLE )          // double length old style key  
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
    else if (field.data.length == FIELD_LENGTH_TRIPLE)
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
    // Shown in error messages and toString as a summary of the accepted forms: 16 hex, tag plus 32
    // hex, tag plus 48 hex, or either of two key-block forms of up to 9999 characters.
    return "[16H/1A+32H/1A+48H/'R'+ans..9999/'S'+ans..9999  M] : '" + field_name + "'";
  }
}
