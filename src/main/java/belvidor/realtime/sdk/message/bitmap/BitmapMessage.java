package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.BinaryEventData;
import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IAdvancedTraceableMessage;
import belvidor.realtime.sdk.message.IStorableMessage;
import belvidor.realtime.sdk.message.IStorableMessageWithTransientData;
import belvidor.realtime.sdk.message.IUpdatableMessage;
import belvidor.realtime.sdk.message.XFieldDataFormatFailure;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Holds one optional Field per bitmap position; index 0 is the bitmap itself and index i is data
 * element i. fields is always the same length as formatters, which fixes the highest field number
 * the message can hold.
 */
public class BitmapMessage
	implements IAdvancedTraceableMessage, IUpdatableMessage, IStorableMessage, IStorableMessageWithTransientData, Cloneable
{
	protected Formatter[] formatters = null;

	protected Field[] fields = null;
	
	/**
	 * Used in formatters as prefix, example "43:2.4" where "43:" is the prefix. 
	 * By default it will be an empty string.
	 */
    protected String _bit_nr_prefix = "";
    
    /**
     * When set, a field with zero bytes of data is stored as absent, both on parsing and in
     * putField(int, String).
     */
    private boolean is_zero_len_not_present = false;

	/**
	 * Copy of the last parsed or built message; getBinaryData() may overwrite sensitive field
	 * bytes here with '*'.
	 */
	protected byte[] binary_data;

	/**
	 * Unmasked copy of the same bytes, kept so event data can carry both a clear and a masked
	 * version.
	 */
	protected byte[] clear_binary_data;

  //------------------------------------------------------------------------

  protected boolean validate_content = true;

	/**
	 * Field numbers (with _bit_nr_prefix) that failed checking; cleared at the start of each
	 * parse, but not by put calls.
	 */
	protected Vector invalid_fields = new Vector();
	
	/**
	 * Set if bitmap positions above the highest defined formatter should be ignored
	 * when parsing a bitmap.
	 */
	private boolean should_ignore_trailing_bits = false;




  //*************************************************************************
  // Constructors
  //*************************************************************************



  /**
   * Constructor.
   * All child objects must define their own fields and associated checking functions.
   * @param formatters Arrays of formatter objects (one per field).
   */
  public BitmapMessage( final Formatter[] formatters )
  {
    this( formatters, false );

  } //BitmapMessage(Formatter[])



	/**
	 * Constructor.
	 * All child objects must define their own fields and associated checking functions.
	 * @param formatters Arrays of formatter objects (one per field).
	 * @param is_zero_length_not_present Set if fields containing no data should be treated as not present.
	 */
	public BitmapMessage(final Formatter[] formatters, final boolean is_zero_length_not_present)
	{
		this( formatters, is_zero_length_not_present, true );

	} //BitmapMessage(Formatter[], boolean)



  /**
   * Constructor.
   * All child objects must define their own fields and associated checking functions.
   * @param formatters Arrays of formatter objects (one per field).
   * @param is_zero_length_not_present Set if fields containing no data should be treated as not present.
   * @param validate_content Set if field content should be validated.
   */
  public BitmapMessage( final Formatter[] formatters, final boolean is_zero_length_not_present, final boolean validate_content )
  {
    this( formatters, is_zero_length_not_present, validate_content, false );

  } //BitmapMessage(Formatter[], boolean, boolean)


  /**
   * Constructor.
   * All child objects must define their own fields and associated checking functions.
   * @param formatters Arrays of formatter objects (one per field).
   * @param is_zero_length_not_present Set if fields containing no data should be treated as not present.
   * @param validate_content Set if field content should be validated.
   * @param should_ignore_trailing_bits Set if bits above the highest defined formatter should be ignored when parsing.
   */
  public BitmapMessage( final Formatter[] formatters,
      final boolean is_zero_length_not_present,
      final boolean validate_content,
      final boolean should_ignore_trailing_bits )
  {
    this.is_zero_len_not_present = is_zero_length_not_present;

    this.formatters = formatters;

    // One slot per formatter, so fields.length == formatters.length throughout.
    this.fields = new Field[formatters.length];

    this.validate_content = validate_content;

    this.should_ignore_trailing_bits = should_ignore_trailing_bits;

  } //BitmapMessage(Formatter[], boolean, boolean, boolean)




  //*************************************************************************
  // Public methods
  //*************************************************************************



	/**
	 * Clear a field.
	 *
	 * @param field_nr Bitmap number.
	 */
	public void clearField( final int field_nr )
	{
		fields[field_nr] = null;

	} //clearField(int)



  /**
   * Copies the contents of a field from another bitmap message into this message.
   * The field data is first checked against this message's formatter for the field;
   * if it is not legal here, the field is recorded as invalid and, when content
   * validation is on, an exception is thrown.
   */
  public void copyFieldFrom( int field_nr, final BitmapMessage from_bitmap )
    throws belvidor.realtime.sdk.util.XBelvidor
  {
    // Check to see if we actually have a formatter
	if( this.formatters[field_nr] != null && from_bitmap.formatters[field_nr] == null )
    {
      // TODO: Specific exception type
    }
    
    // Do actual copy validating against target bitmaps formatter/validator if neccessary 
	if( from_bitmap.fields[field_nr] == null )
    {
		this.fields[field_nr] = null;
    }
    else
    {
      // Validate target formatter
      try
      {
        // Checked against this message's formatter, so a value legal in the source can still be
        // rejected here.
        formatters[field_nr].checkField( from_bitmap.fields[field_nr] );

      } catch( XFormatFailure ffe )
      {
        addInvalidField( String.valueOf( field_nr ) );

        if( validate_content )
        {
          throw new XBitmapFieldUpdateFailure(
            this, String.valueOf( field_nr ), formatters[field_nr].describeType(),
            formatters[field_nr].isSensitive(), from_bitmap.fields[field_nr].data);
        }
      }
		  // Reached also after a failed check when validation is off, so invalid data is copied;
		  // the byte array is shared with the source, not copied.
		  this.fields[field_nr] = new Field( from_bitmap.fields[field_nr].data );
    }
  } //copyFieldFrom(int, BitmapMessage)



  /**
   * Describe target packing.
   * @return Packing description.
   */
  public String describePacking()
  {
    StringBuffer out = new StringBuffer( 1000 );

    //Bitmap
    out.append( "Bits= " + formatters[0].describePacking() + "\n" );

    //Fields
    for( int i = 1; i < formatters.length; i++ )
    {
      if( formatters[i] != null )
      {
        // Field numbers are zero-padded to three digits, e.g. 7 becomes "007".
        out.append( Pack.resize( Long.toString( i ), 3, '0', false ) + " = " + formatters[i].describePacking() + "\n" );
      }
    }
    return new String( out );

  } //describePacking()




  /*
  * javadoc inherited
  **/
  public final int fromMsg( String msg )
    throws belvidor.realtime.sdk.util.XBelvidor
  {
    // Transform.getData converts the string to bytes before parsing from offset 0.
    byte[] b = msg == null ? null : Transform.getData( msg );
    return fromMsg( b, 0 );

  } //fromMsg(java.lang.String)



	/*
 	* javadoc inherited
 	**/
	@Override
	public final int fromMsg( byte[] data )
		throws belvidor.realtime.sdk.util.XBelvidor
	{
		return fromMsg( data, 0 );

	} //fromMsg(byte[])




	/*
 	* javadoc inherited
 	**/
  public int fromMsg( final byte[] msg, int offset )
    throws belvidor.realtime.sdk.util.XBelvidor
  {
    // An empty input, or an offset already at the end, parses nothing and returns 0 without
    // touching the existing fields.
    if( msg == null || offset == msg.length )
    {
      return 0;
    }

    // Both copies hold the whole input buffer from index 0, not only the bytes from offset on.
    this.binary_data = new byte[msg.length];
    System.arraycopy( msg, 0, this.binary_data, 0, msg.length );

    this.clear_binary_data = new byte[msg.length];
    System.arraycopy( msg, 0, this.clear_binary_data, 0, msg.length );

    this.invalid_fields.removeAllElements();

    // Extract bitset
    Field bitmap = new Field();

    try
    {
      offset = formatters[0].fromMsg( msg, offset, bitmap );

    } catch( belvidor.realtime.sdk.message.XFormatFailure ffe )
    {
      throw new XBitmapUnableToExtract(
          this, "bitset", formatters[0].describeType(), offset, msg);
    }

    // Extract each field in turn, each one starting where the previous one ended
    int byte_nr = 0;
    // bit_val starts at 0x01 so the first pass loads bitmap byte 0 and sets the mask to 0x80:
    // field 1 is the top bit of byte 0, field 8 the lowest, field 9 the top bit of byte 1.
    int bit_val = 0x01;
    int bitmap_byte = 0x00;

    int highest_bit = getHighestDefinedBit();

    // Declared outside the loop so the catch below can report which field failed.
    int i = 1; //in order to get the field in the catch clause

    try
    {
      for ( ; i < fields.length; i++ )
      {
        if( bit_val == 0x01 )
        {
          bit_val = 0x80;

          // A bitmap shorter than the formatter table leaves the higher fields absent instead of
          // reading past its end.
          if( byte_nr < bitmap.data.length )
          {
            bitmap_byte = bitmap.data[byte_nr++];
          }
          else
          {
            bitmap_byte = 0x00;
          }
        }
        else
        {
          bit_val >>= 1;
        }

        if( ( bitmap_byte & bit_val ) == 0 )
        {
          fields[i] = null;
        }
        else if( should_ignore_trailing_bits && (i > highest_bit) )
        {
          fields[i] = null;
        }
        else
        {
          // A set bit without a formatter cannot be parsed
          if( formatters[i] == null )
          {
            throw new XBitmapUnableToExtract(
                this, String.valueOf( i ), "<not defined>", offset, msg );
          }

          fields[i] = new Field();

          try
          {
            offset = formatters[i].fromMsg( msg, offset, fields[i] );

          } catch(belvidor.realtime.sdk.message.XFormatFailure ffe)
          {
            addInvalidField( String.valueOf( i ) );

            // A data-only failure with validation off is recorded and skipped; any other failure,
            // e.g. a bad length prefix, stops parsing because the next field's start is unknown.
            if( validate_content || !(ffe instanceof belvidor.realtime.sdk.message.XFieldDataFormatFailure) )
            {
              throw ffe;
            }

            // Only the field data was invalid; continue after the end of the field
            offset = fields[i].getEndOffset();
		  }

		  if( is_zero_len_not_present && fields[i].data.length == 0 )
		  {
			fields[i] = null;
		  }
        }
      }
    } catch( belvidor.realtime.sdk.message.XFormatFailure ffe )
    {
      // The failed field is cleared so the message does not hold a half-filled field after the
      // throw.
      fields[i] = null;
      throw new XBitmapUnableToExtract(
          this, String.valueOf( i ), formatters[i].describeType(), offset, msg);
    }

    // Returns the offset just past the last field read, so a caller can parse what follows.
    return offset;

  } //fromMsg(byte[], int)




 /*
 * javadoc inherited
 **/
 public String getField( int field_nr )
  throws belvidor.realtime.sdk.util.XBelvidor
 {
  if( fields[field_nr] == null )
  {
   return null;
  }
  else
  {
	// The deprecated String constructor sets each char's high byte to 0, mapping each byte
	// straight to one char with no charset decoding.
	return new String( fields[field_nr].data, 0, 0, fields[field_nr].data.length );
  }
 } //getField(int)



 /*
 * javadoc inherited
 **/
 @Override
 public String getField( String field_nr )
  throws belvidor.realtime.sdk.util.XBelvidor
 {
    // Field names are decimal field numbers; a non-numeric name throws XInvalidParameter.
    return this.getField( this.getFieldNumber( field_nr ) );

 } //getField(java.lang.String)

	/**
	 *
	 * Returns the String value for a data field.
	 * This method uses the formatter for the field to get a String representation of the data.
	 *
	 * @param field_nr Bitmap number.
	 * @return The String value of the data.
	 */
 public String getDataAsString(String field_nr)
 {
 	int parsed_nr = getFieldNumber(field_nr);
	return formatters[parsed_nr].getDataAsString(fields[parsed_nr]);
 }


	/**
	 * @param field_nr Bitmap field number
	 * @return Number of bytes in given field number, or -1 if the field is not present.
	 */
	public int getFieldLength( final int field_nr )
		throws belvidor.realtime.sdk.util.XBelvidor
	{
		if( fields[field_nr] == null )
		{
			return -1;
		}
		else
		{
			// A present field of zero bytes returns 0, unlike an absent one which returns -1.
			return fields[field_nr].data.length;
		}
	} //getFieldLength(int field_nr)



 /*
 * javadoc inherited
 **/
 @Override
 public List<String> getFieldnames()
 {
  Enumeration set_fields = this.enumerateSetFields();
  List<String> field_list = new ArrayList<String>(63);

  while ( set_fields.hasMoreElements() )
  {
   field_list.add(set_fields.nextElement().toString());
  }

  return field_list;
 }




 /*
 * javadoc inherited
 **/
 @Override
 public String getMessageType()
  throws belvidor.realtime.sdk.util.XBelvidor
 {
  return null;
 } //getMessageType()




 /*
 * javadoc inherited
 **/
 public boolean isFieldSet( int field_nr )
 {
  return (fields[field_nr] != null);
 } //isFieldSet(int)




 /*
 * javadoc inherited
 **/
 public void putField( int field_nr, String field )
  throws belvidor.realtime.sdk.util.XBelvidor
 {
	if( this.formatters[field_nr] == null )
    {
		//TODO: Specific exception type
    }

	// A null value always clears the field; an empty string clears it only when zero-length fields
	// count as absent.
	if( field == null || (this.is_zero_len_not_present && field.length() == 0) )
    {
      this.fields[field_nr] = null;
    }
    else
    {
      int len = field.length();
      Field new_field = new Field( len );
      // The deprecated getBytes keeps only the low byte of each char, so chars above 0xFF lose
      // data.
      field.getBytes( 0, len, new_field.data, 0 );

      try
      {
        this.formatters[field_nr].checkField( new_field );

      } catch( belvidor.realtime.sdk.message.XFormatFailure ffe )
	  {
        addInvalidField( String.valueOf( field_nr ) );

		if( validate_content )
		{
			throw new XBitmapFieldUpdateFailure( this, String.valueOf( field_nr ),
				formatters[field_nr].describeType(), formatters[field_nr].isSensitive(),
				new_field.data );
		}
	  }
	  // Stored even when the check failed and validation is off; the field is then also in the
	  // invalid list.
	  this.fields[field_nr] = new_field;
    }

 } //putField(int, java.lang.String)



 /*
 * javadoc inherited
 **/
 @Override
 public void setField( String field_name, String field_value )
  throws belvidor.realtime.sdk.util.XBelvidor
 {
  int nr = getFieldNumber( field_name );

  putField( nr, field_value );

 } //setField(java.lang.String, java.lang.String)




 /*
 * javadoc inherited
 **/
 @Override
 public void setMessageType( String type )
  throws belvidor.realtime.sdk.util.XBelvidor
 {
 } //setMessageType(java.lang.String)




 /*
 * javadoc inherited
 **/
 @Override
 public byte[] toMsg()
  throws belvidor.realtime.sdk.util.XBelvidor
 {
  int msg_size = 0;
  int nr_fields = this.fields.length;
  int byte_nr = -1;
  Field bitmap;
  int max_item = 0;
  // Same bit walk as fromMsg: fields 1 to 8 go in byte 0 from 0x80 down to 0x01.
  int bit_val = 0x01;

  //Create the bitmap
  bitmap = new Field( (nr_fields - 2) / 8 + 1 );

  for( int i = 1; i < nr_fields; i++ )
  {
    if( bit_val == 0x01 )
    {
      bit_val = 0x80;
      byte_nr++;
    }
    else
    {
      bit_val = bit_val >>> 1;
    }
    if( fields[i] != null )
    {
      msg_size += formatters[i].getLength( fields[i] );
      bitmap.data[byte_nr] |= bit_val;
      max_item = i;
    }
  }
  // A message with no fields set packs to null, not to a bare bitmap.
  if( max_item == 0 )
  {
    return null;
  }

  //Pack the bitmap and fields into a message
  byte[] msg = new byte[formatters[0].getLength(bitmap) + msg_size];
  int offset = 0;
  int i = 0;

  //Pack the bitmap
  try
  {
    offset = formatters[0].toMsg( bitmap, msg, offset );

  } catch(belvidor.realtime.sdk.message.XFormatFailure ffe)
  {
    throw new XBitmapUnableToConstruct(
        this, "0", formatters[0].describeType(),
		formatters[0].isSensitive(),
        bitmap.data, msg );
  }

  //Pack each field
  try
  {
    // Fields above max_item are all absent, so the loop stops there.
    for( i = 1; i <= max_item; i++ )
    {
      if( fields[i] != null )
      {
        offset = formatters[i].toMsg( fields[i], msg, offset );
      }
    }
  } catch( belvidor.realtime.sdk.message.XFormatFailure ffe )
  {
    throw new XBitmapUnableToConstruct(
        this, "bitmap", formatters[i].describeType(),
		formatters[i].isSensitive(),
        fields[i].data, msg);
  }

  //Trim the message if it was packed shorter than estimated
  if( offset != msg.length )
  {
    byte[] new_msg = new byte[offset];
    System.arraycopy( msg, 0, new_msg, 0, offset );
    msg = new_msg;
  }

  //Keep copies of the binary data for event logging
  this.binary_data = new byte[msg.length];
  System.arraycopy( msg, 0, this.binary_data, 0, msg.length );

  this.clear_binary_data = new byte[msg.length];
  System.arraycopy( msg, 0, this.clear_binary_data, 0, msg.length );

  return msg;

 } //toMsg()




	/*
	* javadoc inherited
	*/
	@Override
	public byte[] toStorageMsg()
		throws Exception
	{
		return toStorageMsg( false );

	} //toStorageMsg()




	/*
	* javadoc inherited
	*/
	@Override
	public byte[] toStorageMsg( boolean include_transient_data )
		throws Exception
	{
		BitmapMessage copy = null;
		try
		{
			// The clone is rebuilt by packing and re-parsing, so masking below changes only the
			// copy and never this message.
			copy = (BitmapMessage) clone();
		}
		catch( CloneNotSupportedException cnse )
		{
			throw new XSoftwareFailure( "Could not create clone of the BitmapMessage", cnse );

		} catch( RuntimeException rte )
		{
			// clone() wraps any exception in a runtime exception
			Throwable cause = rte.getCause();

			// clone() wraps failures in a RuntimeException; a wrapped XBelvidor is rethrown as
			// itself so callers see the original error.
			if( cause != null && cause instanceof belvidor.realtime.sdk.util.XBelvidor )
			{
				throw (belvidor.realtime.sdk.util.XBelvidor)cause;
			}
			else
			{
				throw rte;
			}
		}

		int num_formatters = copy.formatters.length;
		for(int i = 1; i < num_formatters; i++ )
		{
			if( copy.formatters[i] != null && copy.formatters[i].isSensitiveForStorage() && copy.fields[i] != null )
			{
				// Only present fields whose formatter asks for storage masking are replaced; index
				// 0, the bitmap, is skipped.
				copy.fields[i] = copy.formatters[i].sensitizeForStorage( copy.fields[i], include_transient_data );
			}
		}
		return copy.toMsg();

	} //toStorageMsg( include_transient_data )



  /**
   * Returns a string describing the field contents.
   * @return A string representation of the object.
   */
  @Override
  public String toString()
  {
    return toString("");

  } //toString()



  /**
   * Returns a string representation of the object, one line per set field.
   * @param pre_string A line beginning string for each field (e.g. "       ").
   * @return A string representation of the object.
   */
  public String toString( final String pre_string )
  {
    StringBuilder out = new StringBuilder( 1000 );
    String temp;

    //Fields
    for( int i = 1; i < fields.length; i++ )
    {
      // toString(int) returns "" for absent fields, so only set fields produce a line.
      temp = this.toString( i );
      if( temp.length() > 0 )
      {
        out.append( pre_string );
        out.append( temp );
        out.append( "\n" );
      }
    }
    return new String( out );

  } //toString(java.lang.String)



  /**
   * Returns a string representation of the object, listing the given field number.
   * @param field_nr Bitmap field number.
   * @return A string representation of the object.
   */
  public String toString( final int field_nr )
  {
    if( fields[field_nr] != null && formatters[field_nr] != null )
    {
      return "   [" + formatters[field_nr].describeType() + " " +
          Pack.resize( Long.toString( fields[field_nr].data.length ), 3, '0', false ) +
          "] " + _bit_nr_prefix + Pack.resize( Long.toString( field_nr ), 3, '0', false ) + formatters[field_nr].describeData( fields[field_nr] );
    }
    else
    {
      return "";
    }

  } //toString(int)




	/**
	 * Returns the "binary" message data.
	 * @return Binary data.
	 */
	@Override
	public byte[] getBinaryData()
	{
		if( binary_data == null )
		{
			return null;
		}

		// When desensitizing is off, the internal array itself is returned, so callers share it.
		if( !shouldDesensitizeTranData())
		{
			return binary_data;
		}


		//mask the data of all sensitive fields
		for( int i = 0; i < this.fields.length; i++ )
		{
			Field field = this.fields[i];
			if( field != null && field.isSensitive() )
			{
				try
				{
					// Offsets are assumed to index binary_data; any failure, such as an unset
					// offset, skips just that field.
					for( int x = field.getStartOffset(); x < field.getEndOffset(); x++ )
					{
						this.binary_data[x] = '*';
					}

				} catch( Exception e )
				{
					//ignore this particular field
				}
			}
		}
   		return this.binary_data;

	} //getBinaryData()



	/*
	 * javadoc inherited
	 */
	@Override
	public BinaryEventData getBinaryEventData()
	{
		// With either copy missing, both sides of the event data are the same array.
		if( this.clear_binary_data == null || this.binary_data == null )
		{
			byte[] binary_data = getBinaryData();

			if( binary_data == null )
			{
				return null;
			}

			return new belvidor.realtime.sdk.eventrecorder.BinaryEventData( binary_data, binary_data );
		}
		else
		{
			//create the clean copy
			byte[] clear_data = new byte[clear_binary_data.length];
			System.arraycopy(clear_binary_data, 0, clear_data, 0, clear_binary_data.length);

			//create the desensitized copy
			byte[] internal_desensitized_data = getBinaryData(); //this data is already desensitised as needed

			byte[] desensitized_data = new byte[internal_desensitized_data.length];
			System.arraycopy( internal_desensitized_data, 0, desensitized_data, 0, internal_desensitized_data.length );

			return new belvidor.realtime.sdk.eventrecorder.BinaryEventData( clear_data, desensitized_data );
		}

	} //getBinaryEventData()







	/**
	 * Set the validate content flag for the BitmapMessage instance. If validate content is set then
	 * fields that fail validation on constructing and updating cause an exception. Otherwise
	 * they are only recorded as invalid, allowing for fields to be constructed with invalid data.
	 *
	 * @param validate_content True to validate content, false otherwise.
     */
    public void setValidateContent(boolean validate_content)
    {
        this.validate_content = validate_content;
    }



	/**
	 * Returns a fresh array; changing it does not affect the recorded list.
	 */
	public String[] getInvalidFields()
	{
		String temp_fields[] = new String[invalid_fields.size()];
		invalid_fields.copyInto(temp_fields);
		return temp_fields;

	} //getInvalidFields()




  //*************************************************************************
  // Protected methods
  //*************************************************************************




  /**
   * Get the contents of a field. The data is shared, not copied.
   * @param field_nr Bitmap number.
   * @param value Field contents.
   */
  protected final void getField( int field_nr, Field value )
  {
	// The caller gets the field's own array, so writing into it changes the message.
	value.data = (fields[field_nr] == null ? null : fields[field_nr].data);

  } //getField(int, Field)




	/**
	 * Field ids must be plain decimal integers; the range is not checked here, so an out-of-range
	 * number fails on array access.
	 */
	protected int getFieldNumber( String field_id )
	{
		try
		{
			int field_num = Integer.parseInt( field_id );

			return field_num;

		} catch( NumberFormatException nfe )
		{
			throw new XInvalidParameter(
				"getFieldNumber", "field_id", field_id );
		}
	} //getFieldNumber( String field_id )



  /**
   * Put a field onto a message.
   * @param field_nr Bitmap number.
   * @param value Field contents.
   */
  protected final void putField( int field_nr, byte[] value )
    throws belvidor.realtime.sdk.util.XBelvidor
  {
    if( value == null )
    {
      fields[field_nr] = null;
    }
    else
    {
      // The array is wrapped, not copied, so later changes by the caller show through.
      Field new_field = new Field( value );

      try
      {
        formatters[field_nr].checkField( new_field );

      } catch( belvidor.realtime.sdk.message.XFormatFailure ffe )
	  {
        addInvalidField( String.valueOf( field_nr ) );

		if( validate_content )
		{
			throw new XBitmapFieldUpdateFailure( this, String.valueOf( field_nr ),
				formatters[field_nr].describeType(), formatters[field_nr].isSensitive(),
				new_field.data );
		}
	  }
	  fields[field_nr] = new_field;
    }
  } //putField(int, byte[])




 /**
  * Get the contents of a field. The data is shared, not copied;
  * use getFieldDeepCopy for a copy.
  * @param field_nr Bitmap number.
  * @param value Field contents.
  */
 @Deprecated
 protected final void getFieldCopy( int field_nr, Field value )
 {
   value.data = (fields[field_nr] == null ? null : fields[field_nr].data);

 } //getFieldCopy(int, Field)




 /**
  * Get a copy of the contents of a field.
  * @param field_nr Bitmap number.
  * @param value Field contents.
  */
 protected final void getFieldDeepCopy( int field_nr, Field value )
 {
  if(fields[field_nr] == null)
  {
	value.data = null;
  }
  else
  {
   byte dest[];
   byte src[] = fields[field_nr].data;

   dest = new byte[src.length];
   System.arraycopy( src, 0, dest, 0, src.length );
   value.data = dest;
  }
 } //getFieldDeepCopy(int, Field)




  /**
   * Put a copy of the given data into a field, without validation.
   * @param field_nr Bitmap number.
   * @param value Field contents.
   */
  protected final void putFieldCopy( int field_nr, byte[] value )
  {
    if( value == null )
    {
      fields[field_nr] = null;
    }
    else
    {
      // An existing Field object is reused with a fresh array, so arrays handed out earlier keep
      // the old value.
      if( fields[field_nr] == null )
      {
        fields[field_nr] = new Field( value.length );
      }
      else
      {
        fields[field_nr].data = new byte[value.length];
      }

      System.arraycopy( value, 0, fields[field_nr].data, 0, value.length );
    }

  } //putFieldCopy(int, byte[])




	protected void addInvalidField(String field_nr)
	{
		invalid_fields.addElement( this._bit_nr_prefix + field_nr );

	} //addInvalidField(String field_nr)




  /**
   * Controls the de-sensitizing of transaction event data.
   * @return True if sensitive data should be masked in the binary data.
   */
	protected boolean shouldDesensitizeTranData()
	{
		return SystemProperties.shouldDesensitizeEventData();
	}




	/**
	 * This method will check how many bits are defined in the bitmap
	 * @return The highest defined bitmap position, or -1 if none is defined.
	 */
	protected int getHighestDefinedBit()
	{
		// Searches from the top so the first non-null formatter found is the highest defined
		// field; index 0, the bitmap, counts too.
		for (int i = formatters.length - 1; i >= 0; i--)
		{
			if( formatters[i] != null )
			{
				return i;
			}
		}

		return -1;
	}




  protected boolean isEmpty()
  {
    BitmapFieldEnumeration enumeration = (BitmapFieldEnumeration)enumerateSetFields();

    if(enumeration.hasMoreElements())
    {
      return false;
    }

    return true;
  }



  /**
   * Returns an enumeration over the set fields within the message.
   * The individual elements are provided as String. The invoker is free to cast.
   * @return Enumeration of set fields.
   */
  public java.util.Enumeration enumerateSetFields()
  {
    return new BitmapFieldEnumeration(fields);

  } //enumerateSetFields()




  /**
   * Creates a deep copy of a BitmapMessage object
   *
   * @return     the deep clone.
   * @exception CloneNotSupportedException
   */
  @Override
  protected Object clone()
    throws java.lang.CloneNotSupportedException
  {
    try
    {
      byte[] data = toMsg();
      BitmapMessage clone = null;
      // Compares names rather than using instanceof, so only the exact base class takes this path;
      // subclasses must have a public no-argument constructor that sets their formatters.
      if(BitmapMessage.class.getName().equals(getClass().getName()))
      {
        // The trailing-bits flag is not passed on, so the clone uses the default of false.
        clone = new BitmapMessage( this.formatters, this.is_zero_len_not_present, this.validate_content );
      }
      else
      {
        // Derived classes are created through their default constructor, which sets up their formatters
        clone = (BitmapMessage)getClass().newInstance();
      }
      // Neither validation nor the invalid-field list carries over except through the constructor,
      // and an empty message (toMsg null) parses as nothing.
      clone.fromMsg(data);
      return clone;
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }

  } //clone()




  /**
   * Get a low level contents of a field.
   *
   * @param field_nr  Bitmap number.
   *
   * @return            Field contents.
   */
  final byte[] getRawField( int field_nr )
  {
    if(fields[field_nr] == null)
    {
      return null;
    }

    return fields[field_nr].data;

  } //getRawField(int)




  //*************************************************************************
  // Protected classes
  //*************************************************************************




  /**
   * Bitmap field enumeration.
   */
  protected class BitmapFieldEnumeration
    implements java.util.Enumeration
  {

    //*************************************************************************
    // Private data members
    //*************************************************************************


    private int iterator = 0;

    private int num_set_fields;

    private Vector set_fields = null;


    //*************************************************************************
    // Constructors
    //*************************************************************************




    /**
     * Constructor.
     */
    public BitmapFieldEnumeration()
    {
    } //BitmapFieldEnumeration()




    /**
     * Constructor.
     * @param fields Target Field object.
     */
    public BitmapFieldEnumeration( Field[] fields )
    {
      // Fields with a null data array are skipped as well as null Fields.
      this( fields, "" );

    } //BitmapFieldEnumeration(Field[])




    /**
     * Constructor.
     * @param fields Target Field object.
     * @param bit_nr_prefix String prefix for each field nr, used for illustrating sub fields.
     */
    public BitmapFieldEnumeration( Field[] fields, String bit_nr_prefix)
    {
      // Determine number of available bitmap fields and create vector to contain them
      int num_fields = fields.length;
      set_fields = new Vector();

      for(int i=0; i<num_fields; i++)
      {
        if((fields[i] != null) && (fields[i].data != null))
        {
          // Remember this field number so we can return it when necessary
          set_fields.addElement(bit_nr_prefix + String.valueOf(i));
        }
      }
      this.num_set_fields = set_fields.size();

    } //BitmapFieldEnumeration(Field[], java.lang.String)




    //*************************************************************************
    // Public methods
    //*************************************************************************


    /*
     * javadoc inherited
     */
    @Override
    public boolean hasMoreElements()
    {
      // Counts are fixed when constructed; later changes to the message are not seen.
      return (this.iterator < this.num_set_fields) ? true : false;

    } //hasMoreElements()




    /*
     * javadoc inherited
     */
    @Override
    public Object nextElement()
    {
      // Past the end this throws from Vector.elementAt, not NoSuchElementException.
      return set_fields.elementAt( this.iterator++ );

    } //nextElement()


  } //class BitmapFieldEnumeration


} //Class BitmapMessage
