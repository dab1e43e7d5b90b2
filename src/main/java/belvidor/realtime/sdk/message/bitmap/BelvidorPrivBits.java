package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.FieldStorageSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
  Description:
  The Belvidor BitmapMessage representing the Belvidor Private bits of a
  BitmapMessage 
*/
public class BelvidorPrivBits extends BitmapMessage {
  /**
   * Formatters shared by every BelvidorPrivBits instance, so they are built once in the static
   * initializer below. A null slot marks a field number with no definition in this message, which
   * leaves slots 1, 50-54 and 59-64 undefined.
   */
  private static Formatter[] belvidor_priv_bits_formatters = null;
  static {
    // index 0 holds the bitmap, indexes 1-64 hold the data fields
    Formatter[] formatters = new Formatter[65];
    // Slot 0 describes the bitmap itself, which has no length prefix. Field data is always indexed
    // from 1 upward, so the bitmap slot never collides with a data field.
    formatters[0] = new Formatter(LengthFormatter.getNone(), FieldFormatter.getBitmap(FieldFormatter.getNone(), 8, true), Validator.getNone());
        
    // From here on the array is reached through the static field. The writes below fill the same
    // array object that was just assigned.
    belvidor_priv_bits_formatters = formatters;

    belvidor_priv_bits_formatters[2] = new Formatter(LengthFormatter.getVar(2, 32), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[3] = new Formatter(LengthFormatter.getFixed(48), FieldFormatter.getNone(), new ValidatorRoutingInfo());
    belvidor_priv_bits_formatters[4] = new Formatter(LengthFormatter.getFixed(22), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[5] = new Formatter(LengthFormatter.getFixed(73), FieldFormatter.getNone(), new ValidatorServiceStationData());
    belvidor_priv_bits_formatters[6] = new Formatter(LengthFormatter.getFixed(2), FieldFormatter.getNone(), Validator.getAn());  
    belvidor_priv_bits_formatters[7] = new Formatter(LengthFormatter.getVar(2, 70), FieldFormatter.getNone(), Validator.getAns());
    // Fields 8 and 9 take a three-digit length prefix, so they can hold up to 999 characters. They
    // are masked through the node-data sensitizer when displayed.
    belvidor_priv_bits_formatters[8] = new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(), Validator.getAns(), FieldSensitizer.getNodeData());
    belvidor_priv_bits_formatters[9] = new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(), Validator.getAns(), FieldSensitizer.getNodeData());
    // Field 10 is fully sensitive both when displayed and when stored. Because of this,
    // toString(int) hands it to the superclass instead of expanding it.
    belvidor_priv_bits_formatters[10] = new Formatter(LengthFormatter.getFixed(3), FieldFormatter.getNone(), Validator.getN(), FieldSensitizer.getAll(), FieldStorageSensitizer.getAll());
    belvidor_priv_bits_formatters[11] = new Formatter(LengthFormatter.getVar(2, 32), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[12] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());  
    belvidor_priv_bits_formatters[13] = new Formatter(LengthFormatter.getFixed(17), FieldFormatter.getNone(), new ValidatorPosGeographicData());
    belvidor_priv_bits_formatters[14] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[15] = new Formatter(LengthFormatter.getVar(2, 29), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[16] = new Formatter(LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[17] = new Formatter(LengthFormatter.getVar(2, 50), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[18] = new Formatter(LengthFormatter.getVar(2, 50), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[19] = new Formatter(LengthFormatter.getFixed(31), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[20] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[21] = new Formatter(LengthFormatter.getVar(2, 12), FieldFormatter.getNone(), Validator.getAns());
    // This is the only field here with an extended five-digit length prefix, allowing up to 99999
    // characters. It carries the serialized StructuredData, and toString(int) unpacks it as a
    // HashtableMessage unless a sensitizer marks it sensitive.
    belvidor_priv_bits_formatters[22] = new Formatter(LengthFormatter.getVarExt(5, 99999), FieldFormatter.getNone(), Validator.getAns(), FieldSensitizer.getNodeData(), FieldStorageSensitizer.getStructData());
    belvidor_priv_bits_formatters[23] = new Formatter(LengthFormatter.getFixed(253), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[24] = new Formatter(LengthFormatter.getVar(2, 28), FieldFormatter.getNone(), Validator.getAns());
    // Field 25 carries the serialized StructuredIccData behind a four-digit length prefix.
    // toString(int) hard-codes that width as 4.
    belvidor_priv_bits_formatters[25] = new Formatter(LengthFormatter.getVar(4, 9999), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[26] = new Formatter(LengthFormatter.getVar(2, 20), FieldFormatter.getNone(), Validator.getAns()); 
    belvidor_priv_bits_formatters[27] = new Formatter(LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getAns());  
    belvidor_priv_bits_formatters[28] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getN(), FieldSensitizer.getAll());
    belvidor_priv_bits_formatters[29] = new Formatter(LengthFormatter.getFixed(40), FieldFormatter.getNone(), Validator.getNone()); // content of field 29 is not validated
    belvidor_priv_bits_formatters[30] = new Formatter(LengthFormatter.getFixed(1), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[31] = new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[32] = new Formatter(LengthFormatter.getVar(2, 33), FieldFormatter.getNone(), Validator.getNone());
    belvidor_priv_bits_formatters[33] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[34] = new Formatter(LengthFormatter.getFixed(2), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[35] = new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[36] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[37] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getAn());
    belvidor_priv_bits_formatters[38] = new Formatter(LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getAn());
    belvidor_priv_bits_formatters[39] = new Formatter(LengthFormatter.getFixed(2), FieldFormatter.getNone(), Validator.getAn());
    belvidor_priv_bits_formatters[40] = new Formatter(LengthFormatter.getVar(3, 512), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[41] = new Formatter(LengthFormatter.getVar(2, 99), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[42] = new Formatter(LengthFormatter.getVar(2, 20), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[43] = new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[44] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[45] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[46] = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[47] = new Formatter(LengthFormatter.getFixed(15), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[48] = new Formatter(LengthFormatter.getVar(3, 99), FieldFormatter.getNone(), Validator.getAn());
    // Field 49 is a compound field, because its FieldFormatter is a FieldFormatterBitmapMessage.
    // That makes isCompoundField true, so putSubfield, getSubfield, isSubfieldSet and
    // getSubfieldSetBits can be used on it.
    belvidor_priv_bits_formatters[49] = new Formatter(LengthFormatter.getVar(3, 999), new FieldFormatterBitmapMessage(new CardAcceptorAdditionalData()), Validator.getNone());
        
    belvidor_priv_bits_formatters[55] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[56] = new Formatter(LengthFormatter.getVar(2, 25), FieldFormatter.getNone(), Validator.getAns());
    belvidor_priv_bits_formatters[57] = new Formatter(LengthFormatter.getVar(2, 11), FieldFormatter.getNone(), Validator.getN());
    belvidor_priv_bits_formatters[58] = new Formatter(LengthFormatter.getVar(2, 36), FieldFormatter.getNone(), Validator.getAns());
  }



  /**
   * Class constructor.
   */
  public BelvidorPrivBits() {
    // By default the new message validates field content.
    this(true);
  }

  /**
   * Class constructor
   * @param validate_content Set the created object's validate_content value.
   */
  public BelvidorPrivBits(boolean validate_content) {
    // All instances share the static formatters array, so the array must never be modified per
    // instance.
    super(belvidor_priv_bits_formatters, false, validate_content, true);
    // The prefix makes field numbers show as "127.n" in descriptions and in subfield names.
    _bit_nr_prefix = "127.";
  }
  
  // ==========================================================
  //  Accessor methods
  // ==========================================================

  /**
   * Return the address verifications details.
   * @return address verifications details. null if not set.
   * @throws XFieldUnableToConstruct 
   */
  public final AddressVerificationData getAddressVerificationData() throws XFieldUnableToConstruct {
    Field temp = new Field();
    // getField fills temp and leaves temp.data null when field 15 is not set. The getters below
    // rely on the same contract.
    getField(15, temp);
    if (temp.data == null) {
      return null;
    }else {
      return new AddressVerificationData(temp.data); 
    }     
  }
  /**
   * Set the address verification data.
   * @param value the address verification data.
   */
  public final void putAddressVerificationData(AddressVerificationData value) {
    if (value == null) {
      clearField(15);
    }
    else {
      // The setter stores a copy of the value's bytes. Later changes to value therefore do not
      // reach this message.
      putFieldCopy(15, value.getData());
    }
  }
  /**
   * Return the auth profile.
   * @return the auth profile. null if not set.
   * @throws XFieldUnableToConstruct 
   */  
  public final AuthProfile getAuthProfile() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(6, temp);
    if ( temp.data != null ) {
      return new AuthProfile(temp.data);
    }
    return null;
  }

  /**
   * Set the auth profile.
   * @param value the auth profile
   */
  public final void putAuthProfile(AuthProfile value) {
    if (value == null) {
      clearField(6);
    }
    else {
      putFieldCopy(6, value.getData());
    }
  }
  /**
   * Return the Account Type Qualifiers. 
   * @return the Account Type Qualifiers. null if not set...
   * @throws XFieldUnableToConstruct 
   */
  public final AccountTypeQualifiers getAccountTypeQualifiers() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(34, temp);
    if(temp.data == null) {
      return null;
    }
    else {
      return new AccountTypeQualifiers(temp.data);
    }
  }
  
  /**
   * Set the Account Type Qualifiers.     
   * @param value the Account Type Qualifiers.
   */  
  public void putAccountTypeQualifiers(AccountTypeQualifiers value) {
    if(value == null) {
      clearField(34);
    }else {
      putFieldCopy(34, value.getData());
    }
  }
  
  /**
   * Return the check data details.
   * @return the check data details. null if not set.
   * @throws XFieldUnableToConstruct 
   */    
  public final CheckData getCheckData() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(7, temp);
    
    if (temp.data == null){
      return null;
    }else {
      return new CheckData(temp.data); 
    }
  }
  
  /**
   * Set the check data details.
   * @param value the check data details.
   */
  public final void putCheckData(CheckData value) {
    if (value == null) {
      clearField(7);
    }
    else {
      putFieldCopy(7, value.getData());
    }
  }    
  /**
   * Return the bank details.
   * @return the bank details. null if not set.
   */
  public final BankDetails getBankDetails() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(19, temp);
    
    if (temp.data == null){
      return null;
    }else {
      return new BankDetails(temp.data); 
    }
  }
  /**
   * Set the bank details.
   * @param value the bank details.
   */
  public final void putBankDetails(BankDetails value) {
    if (value == null) {
      clearField(19);
    }
    else {
      putFieldCopy(19, value.getData());
    }
  }     
  /**
   * Gets the Payee Name and Address
   * @return the Payee Name and Address
   */
  public final PayeeNameAndAddress getPayeeNameAndAddress() throws XFieldUnableToConstruct{
    Field temp = new Field();
    getField(23, temp);
   
    if(temp.data == null){
      return null;
    }else{
      return new PayeeNameAndAddress(temp.data);
    }
  }
  /**
   * Sets the Payee Name and Address
   * @param value the value to put
   */
  public final void putPayeeNameAndAddress(PayeeNameAndAddress value){
    if(value == null){
      clearField(23);
    }else{
      putFieldCopy(23, value.getData());
    }
  }
  
  /****Structured data *****/  
  /**
   * Returns the StructuredData
   * @return the StructuredData
   * @exception XBelvidor Thrown if an error occurs.
   */
  public final StructuredData getStructuredData() throws XBelvidor {   
    Field temp = new Field();
    getField(22, temp);
    
    if(temp.data == null){
      return null;
    }else{
      StructuredData structured_data = new StructuredData();      
      // The raw bytes are turned into a String before parsing, because StructuredData is read from
      // its message-string form.
      structured_data.fromMsgString(Transform.getString(temp.data));      
      return structured_data;
    }
  }
  
  /**
   * Sets the StructuredData
   * @param value the value to put
   * @exception XBelvidor Thrown if an error occurs.
   */
  public final void putStructuredData(StructuredData value) throws XBelvidor {    
    if(value == null){
      clearField(22);
    }else{
      // putField is used here, not putFieldCopy, because the stored value is the String produced
      // by toMsgString.
      putField(22, value.toMsgString());      
    }
  }
  
  /***Card acceptor additional data ****/
  /**
   * Returns the CardAcceptorAdditionalData
   * @return the CardAcceptorAdditionalData
   * @throws XBelvidor
   */
  public CardAcceptorAdditionalData getCardAcceptorAdditionalData() throws XBelvidor {
    Field temp = new Field();
    getField(49, temp);
    
    if(temp.data == null){
      return null;
    }else{
      CardAcceptorAdditionalData card_acceptor_additional_data = new CardAcceptorAdditionalData();
      card_acceptor_additional_data.fromMsg(temp.data);
      return card_acceptor_additional_data;
    }  
  }
  /**
   * Sets the Card acceptor additional data
   * @param value the value to put
   * @throws XBelvidor
   */
  public void putCardAcceptorAdditionalData(CardAcceptorAdditionalData value) throws XBelvidor {
    if(value == null){
      clearField(49);
    }else {
      // Field 49 is stored from getData through putField, not putFieldCopy, unlike the
      // fixed-layout setters above.
      putField(49, value.getData());
    }   
  }  
  
  /**
   * Sets the Transaction Reference
   *
   * @param value The value to put
   * @throws XBelvidor
   */
  public final void putTransactionReference(TransactionReference value) throws XBelvidor {
    if(value == null)
      clearField(40);
    else
      putField(40, value.toMsgString());    
  }
  
   /**
   * Returns the TransactionReference
   *
   * @return The TransactionReference
   * @throws XFieldUnableToConstruct
   * @throws XBelvidor
   */
  public final TransactionReference getTransactionReference() throws XFieldUnableToConstruct, XBelvidor {
    // Field 40 is read as a String. A null return means the field is not set.
    String temp = getField(40);
    
    if(temp == null) return null;
    TransactionReference tr = new TransactionReference();
    tr.fromMsgString(temp);
    return tr;
  }
  
  
   /****Structured Icc data *****/  
  /**
   * Returns the StructuredIccData
   * @return the StructuredIccData
   * @exception XBelvidor Thrown if an error occurs.
   */
  public final StructuredIccData getStructuredIccData() throws XBelvidor {   
    Field temp = new Field();
    // The object is created before the null check, so it is simply discarded when field 25 is
    // absent.
    StructuredIccData struct_icc_data = new StructuredIccData();
    getField(25, temp);
        
    if(temp.data == null){
      return null;
    }else{
      struct_icc_data.fromMsgString(Transform.getString(temp.data));      
      return struct_icc_data;
    }
  }
  
  /**
   * Sets the StructuredIccData
   * @param value the value to put
   * @exception XBelvidor Thrown if an error occurs.
   */
  public final void putStructuredIccData(StructuredIccData value) throws XBelvidor {    
    if(value == null){
      clearField(25);
    }else{
      putField(25, value.toMsgString());      
    }
  }  
  /**
   * Return the POS data details
   * @return a PosData object with the POS data details. null if not set.
   * @throws XFieldUnableToConstruct 
   */
  public final PosData getPosData() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(4, temp);
    
    if(temp.data == null) { 
      return null;
    }else {
      return new PosData(temp.data);
    }
  }
    
  /**
   * Sets the POS data details.
   * @param value a PosData object with the POS data details.
   */
  public final void putPosData(PosData value) {
    if (value == null) {
      clearField(4);
    }else {
      putFieldCopy(4, value.getData());
    }
  }
  /**
   * Return the geographic data related to the POS Data
   * @return The geographic data. null if not set.
   * @throws XFieldUnableToConstruct 
   */
  public final PosGeographicData getPosGeographicData() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(13, temp);
    
    if(temp.data == null) {
      return null;
    }else {
      return new PosGeographicData(temp.data);
    }
  }
  
  /**
   * Sets the POS Geographic data
   * @param value The POS geographic data.
   */
  public final void putPosGeographicData(PosGeographicData value) {
    if(value == null) {
      clearField(13);  
    }else {
      putFieldCopy(13, value.getData());
    }
  }
  
  public final AdditionalPosDataCode getAdditionalPosDataCode()throws XFieldUnableToConstruct{
    Field temp = new Field();
    getField(38, temp);
    
    if(temp.data == null){
      return null;
    }else{
      return new AdditionalPosDataCode(temp.data);
    }
  }
  
  public final void putAdditionalPosDataCode(AdditionalPosDataCode value){
    if(value == null){
      clearField(38);
    }else{
      putFieldCopy(38, value.getData());
    }
  }
  
  /**
   * Return the Routing information details
   * @return The routing information details. null if not found.
   * @throws XFieldUnableToConstruct 
   */ 
  public final RoutingInfo getRoutingInfo() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(3, temp);
    
    if(temp.data == null){
      return null;
    }else {
      return new RoutingInfo(temp.data);
    }
  }    
  
  public final void putRoutingInfo(RoutingInfo value) {
    if (value == null) {
      clearField(3);
    }else {
      putFieldCopy(3, value.getData());
    }
  }
  /**
   * Return the service station data details
   * @return The ServiceStationData. null if not available.
   */ 
  public final ServiceStationData getServiceStationData() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(5, temp);
    
    if(temp.data == null){
      return null;
    }else {
      return new ServiceStationData(temp.data);
    }
  }
  
  public final void putServiceStationData(ServiceStationData value) {
    if (value == null) {
      clearField(5);
    }else {
      putFieldCopy(5, value.getData());
    }
  }
  /**
   * Return the DCC status code details.
   * @return The DCCStatusCode. null if not set.
   */ 
  public final DCCStatusCode getDCCStatusCode() throws XFieldUnableToConstruct {
    Field temp = new Field();
    getField(48, temp);
    
    if(temp.data == null){
      return null;
    }else {
      return new DCCStatusCode(temp.data);
    }
  }
  
  public final void putDCCStatusCode(DCCStatusCode value) {
    if (value == null) {
      clearField(48);
    }else {
      putFieldCopy(48, value.getData());
    }
  }

  /**
   * Return a text description of a field value.
   *
   * Fields 127.22 and 127.25 are displayed as their contained HashtableMessage, and
   * compound fields are displayed through their FieldFormatterBitmapMessage.
   *
   * @param field_nr the number of the field for which a text description must be provided.
   * @return the field value as text.
   */
  @Override
  public String toString(int field_nr) {
    // Sensitive fields always go to the superclass. This happens before the structured and
    // compound checks, so their contents are never expanded in text output.
    if (formatters[field_nr] != null && formatters[field_nr].isSensitive()) {
      return super.toString(field_nr);
    }
    if (field_nr != 22 && field_nr != 25 && !isCompoundField(field_nr)) {
      return super.toString(field_nr);
    }
    else if (fields[field_nr] != null && fields[field_nr].data != null && formatters[field_nr] != null) {
      if (isCompoundField(field_nr)) {
        FieldFormatterBitmapMessage formatter = (FieldFormatterBitmapMessage) formatters[field_nr].getFieldFormatter();
        return formatter.toString(_bit_nr_prefix, fields[field_nr].data, field_nr);
      }
      int length_indicator_len;
      if (field_nr == 22) {
        // The displayed length is padded to the digit count of the length itself. For example, a
        // length of 1234 gives a width of 4, so no padding is added.
        length_indicator_len = String.valueOf(fields[field_nr].data.length).length();
      }
      else {
        // Field 25 always shows a four-digit length, which matches its LengthFormatter.getVar(4,
        // 9999).
        length_indicator_len = 4;
      }
      
      String header = "[" + formatters[field_nr].describeType() + " " + AmountFormat.toString(fields[field_nr].data.length, length_indicator_len) + "] " + _bit_nr_prefix + AmountFormat.toString(field_nr, 3);
      // Nested entries are indented with 35 spaces.
      String str_prefix = Pack.resize("", 35, ' ', true);

      String field_str = null;
      HashtableMessage hashtable_msg;
      try { 
        field_str = getField(field_nr); 
        hashtable_msg = new HashtableMessage(); 
        hashtable_msg.fromMsgString(field_str); 
      } 
      catch (Throwable exception) { 
        // A field that cannot be parsed as a HashtableMessage is shown raw with an *ERROR* marker.
        // field_str stays null if getField itself failed.
        return "   " + header + " *ERROR*[" + field_str + "]"; 
      } 
      return hashtable_msg.toString("   " + header + ".", str_prefix, true); 
      
    }
    else {
       // An empty string is returned for a structured or compound field that is not set.
       return "";
    }
  }
  
  /**
   * Return whether a field is a compound field.
   * @param field_nr the number of the field for which it must be determined whether 
   * it is a compound field.
   */
  protected boolean isCompoundField(int field_nr) {
    return formatters[field_nr] != null && formatters[field_nr].getFieldFormatter() instanceof FieldFormatterBitmapMessage;
  }

  /**
   * Store a subfield value in this compound data field using a BitmapMessage as the holder of the 
   * compound data. <br><b>Note:</b> It is expected that this method be called only if the field formatter 
   * for this field has been set to FieldFormatterBitmapMessage.
   * @param field_nr the number of the field for which the value must be set.
   * @param bit_nr the number of the subfield in which the value must be stored.
   * @param value the value to store in the subfield. The field is cleared if no subfields remain set.
   * @throws XBelvidor Thrown if an error occurs
   * @throws XSoftwareFailure If the field's formatter is not FieldFormatterBitmapMessage (i.e. isCompoundField(field_nr) returns false).
   */
  public void putSubfield(int field_nr, int bit_nr, String value) throws XBelvidor {
    if (isCompoundField(field_nr)) {
      FieldFormatterBitmapMessage formatter = (FieldFormatterBitmapMessage) formatters[field_nr].getFieldFormatter();
      byte[] data = null;
      if (fields[field_nr] != null) {
        data = fields[field_nr].data;
      }
      // With data null, this gets an empty inner message, so the first subfield written starts a
      // new compound value.
      BitmapMessage inner_msg = formatter.getBitmapMessageInstance(data);
      inner_msg.putField(bit_nr, value);
      // Once no subfields remain, the whole field is removed rather than stored as an empty
      // bitmap.
      if (inner_msg.isEmpty()) {
        clearField(field_nr);
      }
      else {
        putField(field_nr, inner_msg.toMsg());
      }
    }
    else {
      throw new XSoftwareFailure("The formatter used for this field is not a FieldFormatterBitmapMessage and does not support this method");
    }
  }

  /**
   * Determines whether the subfield is set.
   * @param field_nr the number of the field from which to retrieve a subfield value
   * @param bit_nr the number of the (sub)field in which the value is kept.
   * @throws XSoftwareFailure If the field's formatter is not FieldFormatterBitmapMessage (i.e. isCompoundField(field_nr) returns false).
   * @return whether the subfield has a value
   */
  public boolean isSubfieldSet(int field_nr, int bit_nr) {
    if (isCompoundField(field_nr)) {
      if (fields[field_nr] == null) {
        return false;
      }
      FieldFormatterBitmapMessage formatter = (FieldFormatterBitmapMessage) formatters[field_nr].getFieldFormatter();
      BitmapMessage inner_msg = formatter.getBitmapMessageInstance(fields[field_nr].data);
      return inner_msg.isFieldSet(bit_nr);
    }
    else {
      throw new XSoftwareFailure("The formatter used for this field is not a FieldFormatterBitmapMessage and does not support this method");
    }
  }

  /**
   * Retrieve the value of a (sub)field from the compound field's BitmapMessage.
   * @param field_nr the number of the field from which to retrieve a subfield value
   * @param bit_nr the number of the (sub)field in which the value is kept.
   * @throws XSoftwareFailure If the field's formatter is not FieldFormatterBitmapMessage (i.e. isCompoundField(field_nr) returns false).
   * @throws XBelvidor Thrown if an error occurs
   * @return the field's value
   */
  public String getSubfield(int field_nr, int bit_nr) throws XBelvidor {
    if (isCompoundField(field_nr)) {
      if (fields[field_nr] == null) {
        return null;
      }
      FieldFormatterBitmapMessage formatter = (FieldFormatterBitmapMessage) formatters[field_nr].getFieldFormatter();
      BitmapMessage inner_msg = formatter.getBitmapMessageInstance(fields[field_nr].data);
      return inner_msg.getField(bit_nr);
    }
    else {
      throw new XSoftwareFailure("The formatter used for this field is not a FieldFormatterBitmapMessage and does not support this method");
    }
  }
  
  /**
   * Enumerate all the set fields numbers.
   * @return an java.util.Enumeration of java.lang.String objects with the field numbers.
   */
  @Override
  public Enumeration enumerateSetFields() {
    return new BitmapFieldEnumeration(fields, "127.");
  }
  
  /**
   * Get set subfield bits that makes up the specified priv bit field number. If the field is not a compound field the method fails.
   * @throws XSoftwareFailure thrown if the field is not a compound field.
   * @return a list of Strings representing the subfield bits
   */
  public List<String> getSubfieldSetBits(int priv_bit_field) {
    if (isCompoundField(priv_bit_field)) {
      // retrieve stored subfield values as a bit map model.
      List<String> results = new ArrayList<String>();
      FieldFormatterBitmapMessage formatter = (FieldFormatterBitmapMessage) formatters[priv_bit_field].getFieldFormatter();
      byte[] data = null;
      if (fields[priv_bit_field] != null) {
        data = fields[priv_bit_field].data;
      }
      BitmapMessage msg_instance = formatter.getBitmapMessageInstance(data);
      // The loop starts at 2 because index 0 holds the bitmap and index 1 is never reported.
      // Entries are named like "127.49.3".
      for (int k = 2; k < msg_instance.fields.length; k++) {
        Field field = msg_instance.fields[k];
        if (field != null) {
          results.add(_bit_nr_prefix + priv_bit_field + "." + String.valueOf(k)); // subfield number
        }
      }
      return results;
    }
    else {
      throw new XSoftwareFailure("Field " + priv_bit_field + " is not a compound field and the method getSubfieldSetBits(...) cannot be invoked for this field.");
    }
  }

}
