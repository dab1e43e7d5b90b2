package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IDesKwpImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyStorageSchemeError;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * An object of this class provides access to Terminal Key Register (TKR)
 * records stored on the HSM.  The HSM uses such a record to store terminal keys.
 * <p>
 * The methods in this class are used to generate, translate, and validate 
 * RACAL messages using the key that is in the TKR.
 */
public class DesRtks extends DesKwp
{
  /**
   * The unique name for this kind of DES key.
   */
  public static final String UNIQUE_NAME = "CUSTOM DES KEY:RTKS";

  @Deprecated
  protected IDesKwpImpl impl;
  
  //---------------------------------
  //  CONSTRUCTORS
  //---------------------------------
  
  /**
   * Creates a key backed by the RG7000 key implementation.
   * @throws XCrypto
   */
  public DesRtks() throws XCrypto
  {
    super(new RG7000DesKeyImplFactory().getIDesKwpImpl());
  }

  //===============================
  //
  // M A C   METHODS
  //
  //===============================
  /**
   * Generates a MAC for a response message using the terminal key stored in
   * the TKR. Messages longer than 160 bytes are sent in the extended message
   * field.
   * <p>
   * The method will update the contents of this object such that it reflects
   * the TKR returned by the HSM.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * @param pan merchant ID (left padded with zeroes to 16 characters)
   * @param auth_para_data_block authorisation parameter data block
   * @param request_msg_mac_residue mac residue from request message
   * @param msg response message
   * @param out_copy optional, may be null. Receives a copy of this key before the update.
   * @param out_response_msg_mac_residue the mac residue of the response message
   * @param out_mac the mac of the response message. 
   * @param migrate passed on to the update of this key.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public void generateTransactionResponse(  String pan                              ,
                                            String auth_para_data_block             ,
                                            String request_msg_mac_residue          ,
                                            byte[] msg                              ,
                                            DesRtks out_copy                      , 
                                            StringBuffer out_response_msg_mac_residue ,
                                            StringBuffer out_mac                    ,
                                            boolean migrate 
                                         )  throws XCrypto
  {
    // The copy is taken before the HSM call, so out_copy holds the TKR as it was before the HSM
    // replaces it.
    if( out_copy != null )
    {
      copy(out_copy);
    }

    DesKeyContents contents = getContents();

    verifyContents();                                                   

    // Left padded with zeroes to 16 characters, as the HSM expects for fields A and B.
    pan = Pack.resize( pan , 16 , '0' , false );

    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);

    RG7000Request req = new RG7000Request( CommandCode.RQ_GENERATE_TRANSACTION_RESPONSE );
    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                    );
    req.putField( FieldName.FIELDS_A_AND_B            , pan                    );
    req.putField( FieldName.AUTH_PARA_DATA_BLOCK      , auth_para_data_block   );
    req.putField( FieldName.MAC_RESIDUE               , request_msg_mac_residue);

    // Up to 160 bytes go in the primary field; longer messages leave that field empty and go after
    // a ";" delimiter in the extended field. The same rule is used by every command in this class.
    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }
    else
    {
      // Use the extended message field.

      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";");           

      req.putField(FieldName.EXTENDED_MESSAGE_TEXT, Transform.getString(msg));          
    }

    RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(this, req, getConnection());

    // This must run before the response TKR is read, so that an HSM error throws and leaves this
    // key's contents unchanged.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp, getContents());

    String tkr_rsp = rsp.getField( FieldName.TERMINAL_KEY_REGISTER );
    
    // The HSM may prefix the returned TKR with a key scheme character; it is removed before being
    // stored under the KSK.
    tkr_rsp = removeKeySchemeIndicator(tkr_rsp);

    contents.setValueUnderKsk( tkr_rsp );

    // The new TKR is persisted only after the HSM call succeeds; the MAC outputs are appended
    // after that.
    update(migrate);

    out_response_msg_mac_residue.append(rsp.getField(FieldName.MAC_RESIDUE));
    out_mac.append(rsp.getField(FieldName.MAC));
  }

  /**
   * Generates a response message MAC without migration.
   * <p>
   * {@link #generateTransactionResponse(String,String,String,byte[],DesRtks,StringBuffer,StringBuffer,boolean)}. See this method for 
   * explanation of the fields.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public void generateTransactionResponse(
                                          String pan                            ,
                                          String auth_para_data_block           ,
                                          String request_msg_mac_residue        ,   
                                          byte[] msg                            ,
                                          DesRtks out_copy                      , 
                                          StringBuffer out_response_msg_mac_residue ,
                                          StringBuffer out_mac
                                         )  throws XCrypto
  {
    generateTransactionResponse(  pan                            ,
                                  auth_para_data_block           ,
                                  request_msg_mac_residue        ,   
                                  msg                            ,
                                  out_copy                       , 
                                  out_response_msg_mac_residue   ,
                                  out_mac                        ,
                                  false
                               );    
  }

  /**
   * This method translates a transaction response and verifies the MAC. It 
   * does not replace the key contents inside this object.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * @param pan padded with leading zeroes to 16 characters.
   * @param auth_para authorisation parameter.
   * @param auth_para_is_encrypted_under_zpk whether the auth para is encrypted under the zpk rather than the LMK.
   * @param zpk only needs to be provided when auth_para_is_encrypted_under_zpk is true.
   * @param request_msg_mac_residue mac residue from request message
   * @param msg response message
   * @param out_copy optional, may be null. Receives a copy of this key.
   * @param out_response_msg_mac_residue the MAC residue of the response message
   * @param out_mac the MAC of the response message text.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public void translateTransactionResponseFromCi(
                                                 String pan                            ,
                                                 String auth_para                      ,         
                                                 boolean auth_para_is_encrypted_under_zpk,
                                                 DesKwp zpk                          ,
                                                 String request_msg_mac_residue        ,
                                                 byte[] msg                            ,
                                                 DesRtks out_copy                      , 
                                                 StringBuffer out_response_msg_mac_residue , 
                                                 StringBuffer out_mac 
                                                ) throws XCrypto
  {
    if( out_copy != null )
    {
      copy(out_copy);
    }

    DesKeyContents tkr_contents = getContents();

    verifyContents();

    pan = Pack.resize( pan , 16 , '0' , false );

    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(tkr_contents);

    RG7000Request req = new RG7000Request( CommandCode.RO_TRANSACTION_RESPONSE );
    // The ZPK is required only when the auth parameter is under the ZPK; otherwise the "L" flag
    // selects the LMK.
    if (auth_para_is_encrypted_under_zpk && zpk == null)
    {
      throw new XInvalidParameter( "translateTransactionResponseFromCi", "zpk", "null");
    }
    if (auth_para_is_encrypted_under_zpk)
    {
      DesKeyContents zpk_contents = zpk.getContents();
      // Incompatible Storage Key Scheme
      failIfIncompatibleStorageSchemes(zpk,"Generate Transaction Response");

      String zpk_under_lmk        = RG7000DesKeyImpl.getKeyUnderLmk(zpk_contents);  
      req.putField( FieldName.ZPK_OR_FLAG               , zpk_under_lmk          );
    }
    else
    {
      // LMK Flag.
      req.putField(FieldName.LMK_FLAG , "L");
    }
    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                    );       
    req.putField( FieldName.FIELDS_A_AND_B            , pan                    );
    req.putField( FieldName.AUTH_PARA                 , auth_para              );   
    req.putField( FieldName.MAC_RESIDUE               , request_msg_mac_residue);

    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }
    else
    {
      // Use the extended message field.

      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";");           

      req.putField(FieldName.EXTENDED_MESSAGE_TEXT, Transform.getString(msg));          
    }

    RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(this, req, getConnection());

    // Unlike generateTransactionResponse, this key's contents are not replaced from the response.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp, tkr_contents);

    out_response_msg_mac_residue.append(rsp.getField( FieldName.MAC_RESIDUE ));
    out_mac.append(rsp.getField( FieldName.MAC ));
  }

  /**
   * Translates a KEYVAL encrypted under the LMK using the key in this object.
   * @param keyval_under_lmk the KEYVAL encrypted under the LMK.
   * @return the translated KEYVAL.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public String translateKeyval(String keyval_under_lmk) throws XCrypto
  {
    verifyContents();

    String key_under_lmk = RG7000DesKeyImpl.getKeyUnderLmk(getContents());

    RG7000Request req = new RG7000Request( CommandCode.RW_TRANSLATE_KEYVAL );
    req.putField( FieldName.ZPK   , key_under_lmk    );
    req.putField( FieldName.KEYVAL, keyval_under_lmk );

    RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(this, req, getConnection());

    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp, getContents());

    return rsp.getField(FieldName.KEYVAL);
  }

  /**
   * This method validates the MAC of an administration request message.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * 
   * @param merchant_number padded with leading zeroes to 16 characters.
   * @param msg request message
   * @param out_mac_residue output mac residue
   * @return false if the MAC verification failed, otherwise true.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public boolean validateAdministrationRequest( String merchant_number, byte[] msg, StringBuffer out_mac_residue )
  throws XCrypto
  {
    DesKeyContents contents = getContents();
    verifyContents();
    merchant_number = Pack.resize( merchant_number , 16 , '0' , false );
    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);
    RG7000Request req = new RG7000Request( CommandCode.RM_ADMINISTRATION_REQUEST_MESSAGE );
    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                    );
    req.putField( FieldName.FIELDS_A_AND_B            , merchant_number                    );
    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }
    else
    {
      // Use the extended message field.

      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";");           

      req.putField(FieldName.EXTENDED_MESSAGE_TEXT, Transform.getString(msg));          
    }
    RG7000Response rsp = RG7000DesKeyImpl.sendAndReceive(this, req, getConnection());

    // Verification failure.
    if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
    {
      return false;
    }

    // Process other error codes.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp,contents);

    out_mac_residue.append( rsp.getField(FieldName.MAC_RESIDUE) );
    return true;
  }

  /**
   * This method validates the MAC of a transaction request message without PIN.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * 
   * @param account_number_string the account number to locate in the message.
   * @param request_msg request message
   * @param out_mac_residue MAC residue out
   * @return false if the MAC verification failed, otherwise true.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public boolean validateTransactionRequest( String account_number_string , byte[] request_msg   , StringBuffer out_mac_residue)		
  throws XCrypto
  {
    DesKeyContents contents = getContents();
    verifyContents();              

    // Computed before the request is built, so a PAN that cannot be found throws before any HSM
    // call.
    String pointer = getAccountNumberPointer(request_msg , account_number_string);

    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);

    RG7000Request req = new RG7000Request( CommandCode.RK_TRANSACTION_REQUEST_WITHOUT_PIN );
    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr    );
    req.putField( FieldName.ACCOUNT_NUMBER_POINTER    , pointer);

    if (request_msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(request_msg));    
    }   
    else
    {
      // Use the extended message field.
      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      // The extended pointer is the same offset in four upper-case hex characters, e.g. offset 300
      // becomes "012C"; the two-character pointer already set above is still sent alongside it.
      String extended_acc_num_ptr = Pack.resize( Long.toString(getAccountNumberPointerAsInt( request_msg , account_number_string ), 16).toUpperCase() , 4 , '0' , false );

      // Delimiter.

      req.putField(FieldName.DELIMITER, ";"           );               
      req.putField(FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER     , extended_acc_num_ptr );
      req.putField(FieldName.EXTENDED_MESSAGE_TEXT      , Transform.getString(request_msg));        
    }

    RG7000Response rsp =  RG7000DesKeyImpl.sendAndReceive(this, req, getConnection());

    if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
    {
      return false;
    }

    // Process other error codes.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp,contents);

    out_mac_residue.append( rsp.getField(FieldName.MAC_RESIDUE) );
    return true;
  }

  /**
   * This method validates the MAC of a confirmation message.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * @param merchant_number padded with leading zeroes to 16 characters.
   * @param previous_msg_mac_residue The MAC residue associated with the previous message.
   * @param msg Confirmation message text.
   * @return false if the MAC verification failed, otherwise true.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public boolean validateConfirmation(
                                      String merchant_number           ,
                                      String previous_msg_mac_residue  ,
                                      byte[] msg
                                     )                         
  throws XCrypto
  {
    DesKeyContents contents = getContents();
    verifyContents();

    merchant_number = Pack.resize( merchant_number , 16 , '0' , false );

    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);

    RG7000Request req = new RG7000Request( CommandCode.RS_CONFIRMATION );
    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                    );
    req.putField( FieldName.FIELDS_A_AND_B            , merchant_number        );
    req.putField( FieldName.MAC_RESIDUE               , previous_msg_mac_residue);

    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }   
    else
    {
      // Use the extended message field.
      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";");               

      req.putField(FieldName.EXTENDED_MESSAGE_TEXT, Transform.getString(msg));           
    }

    RG7000Response rsp =  RG7000DesKeyImpl.sendAndReceive(this, req, getConnection()); 

    if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
    {
      return false;
    }

    // Process other error codes.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp,contents);
    return true;
  }

  //===============================
  //
  // Encrypt / decrypt
  //
  //===============================
  /**
   * Validates the MAC of a transaction request message with PIN. On success
   * the TPK returned by the HSM is stored in the contents of the given key.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * @param track2 track 2 data supplying the PAN, service restriction code and discretionary data.
   * @param pin_block_pointer position of the PIN block in the message.
   * @param tpk must be in the TERMINAL domain; receives the TPK.
   * @param msg message
   * @param out_mac_residue mac residue
   * @return false if the MAC verification failed, otherwise true.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public boolean validateTransactionRequestAq(  
                                              Track2    track2                          ,  
                                              int       pin_block_pointer               ,  //encoded as 2 hex chars.
                                              DesRtks   tpk                 ,
                                              byte[]    msg                             ,
                                              StringBuffer out_mac_residue  
                                             )   
  throws XCrypto
  { 
    // The TPK returned by the HSM is written into this key, so it is rejected before any HSM call
    // unless it belongs to the TERMINAL domain.
    if(tpk.getDomain() !=DesKeyDomain.TERMINAL)
    {
      throw new XKeyDomainError(tpk.getDomain(), DesKeyDomain.TERMINAL);
    }

    DesKeyContents contents = getContents();
    verifyContents();

    // Incompatible Storage Key Scheme
    failIfIncompatibleStorageSchemes(tpk,"Validate Transaction Request");

    String pan                    = track2.getPan();
    String acc_num_ptr            = getAccountNumberPointer(msg, pan);
    String fields_c_and_d         = track2.getServiceRestrictionCode();
    String discretionary_data     = track2.getDiscretionaryData();

    // Discretionary data is optional on track 2; when absent only the service restriction code is
    // sent before padding.
    if(discretionary_data != null) 
      fields_c_and_d += discretionary_data;

    // Here the padding flag is the opposite of the PAN padding elsewhere, so fields C and D are
    // padded or cut on the other side to 16 characters.
    fields_c_and_d = Pack.resize( fields_c_and_d , 16 , '0' , true );

    // Two upper-case hex characters, e.g. 26 gives "1A". A negative value gives a leading minus
    // sign from Long.toString.
    String  pin_blck_ptr      = Pack.resize( Long.toString(pin_block_pointer, 16).toUpperCase()       , 2 , '0' , false ); 

    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);

    RG7000Request req = new RG7000Request( CommandCode.RI_TRANSACTION_REQUEST_WITH_PIN_AQ );

    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                    );
    req.putField( FieldName.ACCOUNT_NUMBER_POINTER    , acc_num_ptr            );
    req.putField( FieldName.FIELDS_C_AND_D            , fields_c_and_d         );
    req.putField( FieldName.PIN_BLOCK_POINTER         , pin_blck_ptr           );

    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }  
    else
    {
      // Use the extended message field.
      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");

      String extended_acc_num_ptr = Pack.resize( Long.toString(getAccountNumberPointerAsInt( msg , pan ),16).toUpperCase() , 4 , '0' , false );

      // The four-character form of the same PIN block pointer, e.g. 26 gives "001A", used only
      // with the extended message field.
      String extended_pin_blck_ptr = Pack.resize( Long.toString(pin_block_pointer, 16).toUpperCase(), 4 , '0' , false );

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";"                   );             
      req.putField(FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER    , extended_acc_num_ptr         );
      req.putField(FieldName.EXTENDED_PIN_BLOCK_POINTER    , extended_pin_blck_ptr         );
      req.putField(FieldName.EXTENDED_MESSAGE_TEXT      , Transform.getString(msg));         
    }

    RG7000Response rsp =  RG7000DesKeyImpl.sendAndReceive(this, req, getConnection()); 

    if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
    {
      return false;
    }

    // Process other error codes.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp,contents);

    // The returned TPK is written only into the given key's contents; unlike the TKR update in
    // generateTransactionResponse, no update() is made here.
    String tpk_under_lmk = rsp.getField(FieldName.TPK);
    tpk_under_lmk = removeKeySchemeIndicator(tpk_under_lmk);
    tpk.getContents().setValueUnderKsk(tpk_under_lmk);

    out_mac_residue.append( rsp.getField(FieldName.MAC_RESIDUE) );
    return true;  
  }

  /**
   * Validates the MAC of a transaction request message with PIN from CI.
   * <p>
   * Note: The contents of this object must be an HsmType of RACAL.
   * @param account_number_pointer the account number to locate in the message.
   * @param msg request message
   * @param out_mac_residue MAC residue.
   * @return false if the MAC verification failed, otherwise true.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  public boolean validateTransactionRequestCi(  
                                               String account_number_pointer  ,                    
                                               byte[] msg                               ,
                                               StringBuffer out_mac_residue  
                                             ) 		     
  throws XCrypto
  {
    DesKeyContents contents = getContents();
    verifyContents();

    String acc_num_ptr          = getAccountNumberPointer(msg, account_number_pointer);
    String tkr = RG7000DesKeyImpl.getKeyUnderLmk(contents);

    RG7000Request req = new RG7000Request( CommandCode.RU_TRANSACTION_REQUEST_WITH_PIN_CI );

    req.putField( FieldName.TERMINAL_KEY_REGISTER     , tkr                        );
    req.putField( FieldName.ACCOUNT_NUMBER_POINTER    , acc_num_ptr                );


    if (msg.length <= 160)
    {
      // Use the primary message field.
      req.putField(FieldName.MESSAGE_TEXT, Transform.getString(msg));    
    }
    else
    {
      // Use the extended message field.

      // Blank header field.
      req.putField(FieldName.MESSAGE_TEXT, "");
      
      String extended_acc_num_ptr = Pack.resize( Long.toString(getAccountNumberPointerAsInt( msg , account_number_pointer ), 16).toUpperCase() , 4 , '0' , false );

      // Delimiter.
      req.putField(FieldName.DELIMITER, ";"        );               
      req.putField(FieldName.EXTENDED_ACCOUNT_NUMBER_POINTER    , extended_acc_num_ptr         );

      req.putField(FieldName.EXTENDED_MESSAGE_TEXT      , Transform.getString(msg));           
    }

    RG7000Response rsp =  RG7000DesKeyImpl.sendAndReceive(this, req, getConnection()); 

    if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
    {
      return false;
    }

    // Process other error codes.
    RG7000DesKeyImpl.processResponseAndErrorCode(req,rsp,contents);

    out_mac_residue.append( rsp.getField(FieldName.MAC_RESIDUE) );

    return true;  
  }

  //===============================
  //
  // verification
  //
  //===============================
  /**
   * Checks that this key's contents exist, are for a RACAL HSM, and that a
   * Thales Key Block storage scheme has a configured LMK id.
   * @exception belvidor.realtime.sdk.crypto.XCrypto
   */
  protected void verifyContents() throws XCrypto
  {
    DesKeyContents contents = getContents();

    if (contents == null) 
    {
      throw new XInvalidParameter("verifyContents", "contents", "null");
    }

    HsmType hsm_type =  contents.getHsmType();
    // Every command in this class is a RACAL command, so contents for any other HSM type are
    // rejected.
    if (hsm_type != HsmType.RACAL)
    {
      throw
      new XInvalidConfigData
      (
          contents.getName()        , 
          "HSM type", hsm_type.getValue() ,
          HsmType.RACAL.getValue()
      );    
    }
    // A Thales Key Block storage scheme cannot be used unless the HSM has a key block LMK id
    // configured, so this is checked before any request is built.
    if ((contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT) && !RG7000Msg.isThalesKeyBlockLmkIdConfigured())
    {
      throw new XKeyStorageSchemeError(
                                      contents.getName(), 
                                      Integer.toString(RG7000DesKeyImpl.USE_TKB_FORMAT), 
                                      null, 
                                      null,
                                      "The key storage scheme is configured to indicate that the Thales Key Block format is used for this key. However, the HSM property thales_keyblock_lmk_id is not configured."
      );
    }
  }

  /**
   * Gets the pointer to the account number in the message.
   * @param msg not null.
   * @param acc_num_placeholder_tell_hsm not null
   * @return the account number pointer as 2 hex characters.
   */
  protected String getAccountNumberPointer(byte[] msg, String acc_num_placeholder_tell_hsm)
  {
    // The offset is written as upper-case hex and left padded to two characters, e.g. offset 10
    // gives "0A". An offset above 255 gives three or more characters, and the result depends on
    // how Pack.resize treats an over-long string.
    String pointer = Long.toString(getAccountNumberPointerAsInt(msg, acc_num_placeholder_tell_hsm), 16 ).toUpperCase();

    pointer = Pack.resize(pointer, 2, '0', false);

    return pointer;
  }

  /**
   * Utility method. Fails if the storage scheme of the given key is not
   * compatible with that of this key.
   * @param key1 the key to check against this key.
   * @param operation_description sensible operation description. 
   * @throws belvidor.realtime.sdk.crypto.XCrypto
   */
  protected void failIfIncompatibleStorageSchemes(DesKey key1, String operation_description) 
  throws XCrypto
  {
    DesKeyContents contents = getContents();
    DesKeyContents key1_contents = key1.getContents();
    // The given key's contents are passed first and this key's second.
    RG7000DesKeyImpl.failIfIncompatibleStorageSchemes(key1_contents, contents, operation_description);
  }

  /*
  Removes a leading key scheme character from the key string, if one is present.
  */
  protected String removeKeySchemeIndicator(String key_string) throws XCrypto
  {
    if (key_string == null) 
    {
      // This call is expected to throw; if it returned, the startsWith call below would fail on
      // the null string.
      verifyParameterNotNull("removeKeySchemeIndicator","key_string","null");
    }

    // A leading "S" is removed whatever the length, before the length rules below apply.
    if (key_string.startsWith("S")) return key_string.substring(1);

    int length = key_string.length();

    // Lengths 17, 33 and 49 are taken as 16, 32 or 48 hex characters plus one scheme character,
    // which is removed.
    if (length == 17 || length == 33 || length == 49) 
    {
      // scheme char present
      return key_string.substring(1);
    }
    else if (length == 16 || length == 32 || length == 48) 
    {
      // no scheme char present
    }
    else
    {
      // Any other length, including an empty string, is rejected.
      throw new XInvalidInput("removeKeySchemeIndicator() received a key string of invalid length.");
    }  

    return key_string;
  }

  //===============================
  //
  // PRIVATE methods.
  //
  //===============================
  /**
   * Finds the position of the PAN in the message. The PAN must be followed by
   * a non-digit character.
   * @param msg not null.
   * @param pan not null.
   * @return account pointer.
   */
  private int getAccountNumberPointerAsInt(byte[] msg, String pan) 
  {
    String msg_str = Transform.getString(msg);
    int pointer = msg_str.indexOf(pan);

    // The PAN must appear and be followed by at least one more byte that is not an ASCII digit;
    // this rules out matching a prefix of a longer digit run. Only the first occurrence is tried,
    // so an earlier partial match followed by a digit makes the whole search fail even if a later
    // match would qualify. The byte check indexes msg by a position found in the converted string,
    // so it relies on the conversion mapping one byte to one character.
    if (pointer >= 0 && pointer+pan.length() < msg_str.length() && (msg[pointer+pan.length()] < '0' || msg[pointer+pan.length()] > '9'))
    {
      return pointer;
    }
    // Thrown both when the PAN is absent and when it ends the message or is followed by a digit;
    // the whole message text is placed in the exception.
    throw new XInvalidParameter("getAccountNumberPointer", "msg", Transform.getString(msg));
  }  
}
