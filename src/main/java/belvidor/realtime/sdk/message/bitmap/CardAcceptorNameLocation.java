package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

/**
 * This class allows the storage and formatting of Field 43, Card Acceptor Name/Location of
 * DE43.  The data is exactly 40 bytes long and accessors and mutators are supplied for each
 * subfield.
 *
 */
final public class CardAcceptorNameLocation
{

  //*************************************************************************
  // Private data members
  //*************************************************************************

  private byte[] data = null;


  //*************************************************************************
  // Constructors
  //*************************************************************************



  /**
   * Private default constructor.
   */
  private CardAcceptorNameLocation()
  {
  } //CardAcceptorNameLocation()




  /**
   * Construct a 40 byte CardAcceptorNameLocation from a byte array.
   *
   * @param buf Byte array containing the formatted field.
   *
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
   *
   *  If the input does not have exactly 40 bytes,
   *   or if the input is not valid ANS.
   */
  CardAcceptorNameLocation(final byte[] buf)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
  {
    // The array is kept as given, not copied, so later changes by the caller show through.
    if(buf.length != 40 || !Validator.isValidAns(buf, 0, 40))
    {
      throw new XFieldUnableToConstruct(
        "CardAcceptorNameLocation(byte[])", buf);
    }

    data = buf;

  } //CardAcceptorNameLocation(byte[])




  /**
   * Construct a 40 byte CardAcceptorNameLocation from a Location String.
   *
   * @param text String representation
   *
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
   *
   *  If the input does not have exactly 40 characters,
   *   or if the input is not valid ANS.
   */
  public CardAcceptorNameLocation(final String text)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
  {
    // Fixed layout: 23 bytes location, 13 city at offset 23, 2 state at 36, 2 country at 38,
    // 23+13+2+2 = 40.
    data = new byte[40];

    //Get the data
    int len = text.length();
    // At most 40 characters are copied; longer text is rejected by the length check.
    text.getBytes(0, Math.min(len, 40), data, 0);

    if(len != 40 || !Validator.isValidAns(data, 0, 40))
    {
      throw new XFieldUnableToConstruct(
        "CardAcceptorNameLocation(String)", data);
    }

  } //CardAcceptorNameLocation(String text)




  /**
   * Construct a 40 byte CardAcceptorNameLocation from its subfields.
   *
   * @param location_information Location Information [23]
   *     This is free form information about the location of this terminal.
   * @param city City [13]
   *     This is the city in which this terminal is located. If the length of the city string
   *     is less than 13 characters it should be padded on the right with spaces.
   * @param state State [2]
   *     This is the 2 letter state code or province code in which this terminal is located.
   * @param country Country [2]
   *     This is the 2 letter country code for the terminal.
   *
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
   *
   *  If the resulting data is not valid ANS.
   */
  public CardAcceptorNameLocation(final String location_information,
                                  final String city,
                                  final String state,
                                  final String country)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct
  {
    data = new byte[40];

    //Get the data
    location_information.getBytes(0, 23, data, 0);
    city.getBytes(0, 13, data, 23);
    state.getBytes(0, 2, data, 36);
    country.getBytes(0, 2, data, 38);

    if(!Validator.isValidAns(data, 0, 40))
    {
      throw new XFieldUnableToConstruct(
        "CardAcceptorNameLocation(String,String,String,String)", data);
    }

  } //CardAcceptorNameLocation(String location_information, String city, String state, String country)




  //*************************************************************************
  // Public methods
  //*************************************************************************



  /**
   * A String representation of this object.
   *
   * @return The String representation for this object.
   */
  @Override
  final public String toString()
  {
    // The deprecated String constructor maps each byte directly to a char.
    return new String(data, 0, 0, 40);

  } //toString()




  /**
   * Gets the location information.
   *
   * @return The location information.
   */
  final public String getLocationInfo()
  {
    return new String(data, 0, 0, 23);

  } //getLocationInfo()



  /**
   * Puts the location information.
   *
   * @param value The location information.
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield Thrown if there is a problem putting the subfield.
   */
  final public void putLocationInfo(final String value)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield
  {
    // Bytes are written before the check, so on failure the invalid data stays in the field.
    value.getBytes(0, 23, data, 0);

    if(!Validator.isValidAns(data, 0, 23))
    {
      throw new XFieldUnableToPutSubfield(this, "LocationInfo", value);
    }

  } //putLocationInfo(String value)



  /**
   * Gets the city.
   *
   * @return The city.
   */
  final public String getCity()
  {
    return new String(data, 0, 23, 13);

  } //getCity()



  /**
   * Puts the city.
   *
   * @param value The city.
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield Thrown if there is a problem putting the subfield.
   */
  final public void putCity(final String value)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield
  {
    value.getBytes(0, 13, data, 23);

    if(!Validator.isValidAns(data, 23, 13))
    {
      throw new XFieldUnableToPutSubfield(this, "City", value);
    }

  } //putCity(String value)



  /**
   * Gets the state.
   *
   * @return The state.
   */
  final public String getState()
  {
    return new String(data, 0, 36, 2);

  } //getState()



  /**
   * Puts the state.
   *
   * @param value The state.
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield Thrown if there is a problem putting the subfield.
   */
  final public void putState(final String value)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield
  {
    value.getBytes(0, 2, data, 36);

    if(!Validator.isValidAns(data, 36, 2))
    {
      throw new XFieldUnableToPutSubfield(this, "State", value);
    }

  } //putState(String value)



  /**
   * Gets the country.
   *
   * @return The country.
   */
  final public String getCountry()
  {
    return new String(data, 0, 38, 2);

  } //getCountry()



  /**
   * Puts the country.
   *
   * @param value The country.
   * @throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield Thrown if there is a problem putting the subfield.
   */
  final public void putCountry(final String value)
    throws belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield
  {
    value.getBytes(0, 2, data, 38);

    if(!Validator.isValidAns(data, 38, 2))
    {
      throw new XFieldUnableToPutSubfield(this, "Country", value);
    }

  } //putCountry(String value)


  /**
   * Gets the data.
   *
   * @return The data.
   */
 final byte[] getData()
 {
  // Returns the internal array itself, so changes by the caller change this object.
  return data;

 } //getData()



} //class CardAcceptorNameLocation
