package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * This class allows the storage, access and formatting of card acceptor additional data.
 * Note: this bitmap only defines subfield Bit._002_LOCATION_TELEPHONE_NUMBER.
 *
 */
public class CardAcceptorAdditionalData extends BitmapMessage
{
  //*************************************************************************
  // Protected data members
  //*************************************************************************

  /**
   * Formatters for each bitmap field.
   */
  static final Formatter[] formatters =
    new Formatter[65];


  //*************************************************************************
  // Static methods
  //*************************************************************************

  static
  {
    // Field 0 is a 2-byte binary bitmap with no length prefix; 2 bytes cover fields 1 to 16 only,
    // so a set bit above 16 leaves higher positions unmapped.
    formatters[0] = new Formatter(
      LengthFormatter.getNone(),
      FieldFormatter.getBitmap( FieldFormatter.getNone(), 2, true /* Binary bitmap*/ ),
      Validator.getNone() );

    // Variable-length ANS data with a 2-digit length, at most 16 characters.
    formatters[2] = new Formatter(
      LengthFormatter.getVar( 2, 16 ),
      FieldFormatter.getNone(),
      Validator.getAns() );
  }


  //*************************************************************************
  // Constructors
  //*************************************************************************



  /**
   * Constructor.
   */
  public CardAcceptorAdditionalData()
  {
    // All instances share the one static formatters table.
    super( formatters );
  }



  //*************************************************************************
  // Public methods
  //*************************************************************************


  /**
   * Gets the location telephone number.
   * Enums: 002.
   *
   * @return The location telephone number.
   */
  public final String getLocationTelephoneNumber()
    throws belvidor.realtime.sdk.util.XBelvidor
  {
    return getField( Bit._002_LOCATION_TELEPHONE_NUMBER );

  }

  /**
   * Puts the location telephone number.
   * Enums: 002.
   *
   * @param value Location telephone number.
   */
  public final void putLocationTelephoneNumber( final String value )
      throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield
  {
    // An empty value clears the field here, whatever the zero-length setting.
    if (value == null || value.length() == 0)
    {
      clearField(Bit._002_LOCATION_TELEPHONE_NUMBER);
    }
    else
    {
      try
      {
        putField( Bit._002_LOCATION_TELEPHONE_NUMBER, value );
      }
      catch( belvidor.realtime.sdk.util.XBelvidor xc )
      {
        // The original exception is dropped; only the subfield name and value are reported.
        throw new XFieldUnableToPutSubfield(this, "Phone Number", value);
      }
    }
  }

  /**
   * Is the phone nr bit set?
   *
   * @return True if it is, false otherwise.
   */
  public final boolean isPhoneNrSet()
  {
    return isFieldSet( Bit._002_LOCATION_TELEPHONE_NUMBER );
  }

  /**
   * Runs toMsg() and returns the result of toMsg()
   * @return Bitmap field as an byte array.
   */
  final byte[] getData()
      throws belvidor.realtime.sdk.util.XBelvidor
  {
    return this.toMsg();
  }


  //*************************************************************************
  // Protected classes
  //*************************************************************************


  /**
   * Enums for each Bit.
   */
  static public class Bit
  {
    public static final int _002_LOCATION_TELEPHONE_NUMBER = 2;

  } //class Bit

} //class CardAcceptorAdditionalData
