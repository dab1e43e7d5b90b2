/*
 * Builds and sends Atalla command 351 requests that turn an ATM-encrypted new PIN block into an
 * EMV PIN change block and a MAC. Both translatePinblockForEmvPinChange overloads follow the same
 * order. They check key lengths and contents, then validate the scheme or derivation inputs and
 * data sizes. They then fill an AtallaRequest field by field and send it with the ECK through the
 * inherited sendAndReceive. Finally they map the response's sanity check to exceptions and decode
 * the hex Encrypted PIN block and MAC into an EmvPinChangeData. The first overload picks the
 * derivation type from an EMV scheme id, the second from a padding mode and master key derivation
 * method, and the UnionPay variant is refused.
 */
package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.FormatterUtil;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesEckImpl;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Atalla implementation of IDesEckImpl with no fields of its own, so each call builds a fresh
 * request and uses only the connection passed in; key checks, PIN block format mapping and the HSM
 * exchange come from AtallaDesKeyImpl.
 */
public class AtallaDesEckImpl
    extends AtallaDesKeyImpl
    implements IDesEckImpl
{
    
    /**
     * Builds an Atalla command 351 request for an EMV PIN change.
     *      
     *      ATC OR RANDOM VALUE :
     *      The confidentiality value is sent as the diversification data.
     *     
     *      PLAINTEXT MESSAGE DATA :
     *      This parameter is sent as the application data.
     *      
     *      DERIVATION TYPE :
     *      EMV scheme id "0" (Visa) is sent as derivation type 1,
     *      EMV scheme id "1" (MasterCard) as derivation type 0.
     */
    
    @Override
    public EmvPinChangeData translatePinblockForEmvPinChange
    (         String emv_scheme_id, String pan, String seq_num,  
              byte[] atc_or_random8bytes_for_integrity, 
              byte[] atc_or_random8bytes_for_confidentiality, 
              byte[] plaintext_message_data, 
              String old_encrypted_atm_pin_block, String new_encrypted_atm_pin_block, 
              PinBlockFormat destination_pin_block_format, 
              DesKey kwp, DesKey emk,      DesKey eck, DesKey cak,
              ICryptoConnection connection)
              throws XCrypto
    {
      // Key contents are read first because every length check, content check and error message
      // below draws on them; a null kwp, emk or eck fails here, before any validation.
      DesKeyContents kwp_contents = kwp.getContents();
      DesKeyContents emk_contents = emk.getContents();
      DesKeyContents eck_contents = eck.getContents();
      // This label is passed to error constructors and to sendAndReceive, so failures from any
      // step name the same operation.
      String         operation = " EMV PIN Translation";
      // The KWP's configured PIN block format is mapped to Atalla's code; only "0" or "1" pass the
      // later check, and "1" also makes the request carry PAN-derived data.
      String         sourcePinblockType  =  getAtallaPinBlockFormat(kwp_contents.getPinBlockFormat());
      
      // KWP may be single or double length and fails with XKeyLengthError otherwise; EMK and ECK
      // must be double length and fail with XInvalidConfigData.
      if(kwp_contents.getLength() != DesKeyLength.SINGLE &&
          kwp_contents.getLength() != DesKeyLength.DOUBLE)
          throw new XKeyLengthError(kwp_contents.getName(), kwp_contents.getLength(),
              DesKeyLengthSet.SINGLE_OR_DOUBLE, operation);
      
      if(emk_contents.getLength() != DesKeyLength.DOUBLE){
        String keyLength = DesKeyLength.DOUBLE.toString();
        throw new XInvalidConfigData(emk_contents.getName(), "Key Length",
                emk_contents.getLength().getValue(), keyLength);
      }
      
      if(eck_contents.getLength() != DesKeyLength.DOUBLE){
        String keyLength = DesKeyLength.DOUBLE.toString();
        throw new XInvalidConfigData(eck_contents.getName(), "Key Length",
                eck_contents.getLength().getValue(), keyLength);
      }

      // Contents are verified after the length checks, each labelled KWP, EMK or ECK so a failure
      // names the key at fault.
      verifyDesKeyContents
        (kwp_contents, "EMV translatePinblockForEmvPinChange", "KWP", operation);
      
      verifyDesKeyContents
        (emk_contents, "EMV translatePinblockForEmvPinChange", "EMK", operation);
      
      verifyDesKeyContents
        (eck_contents, "EMV translatePinblockForEmvPinChange", "ECK", operation);
      
      // CAK is optional: when null it is neither verified nor sent, so the request then has no
      // application cryptogram key field.
      if (cak != null)
      {
        DesKeyContents cak_contents = cak.getContents();
        verifyDesKeyContents
        (cak_contents, "EMV translatePinblockForEmvPinChange", "CAK", operation);
        if(cak_contents.getLength() != DesKeyLength.DOUBLE){
          String keyLength = DesKeyLength.DOUBLE.toString();
          throw new XInvalidConfigData(cak_contents.getName(), "Key Length",
                  cak_contents.getLength().getValue(), keyLength);
        }
      }
      
      // Any of the three EMV formats passes here; which format suits which scheme is checked only
      // later, once a 16-character new PIN block is known to be present.
      if( (!destination_pin_block_format.equals( PinBlockFormat.EMV_STANDARD)) && 
            (!destination_pin_block_format.equals( PinBlockFormat.EMV_VISA_WITHCURRENTPIN) && 
            (!destination_pin_block_format.equals( PinBlockFormat.EMV_VISA_WITHOUTCURRENTPIN)))){
        
        throw new XCryptoImplError("Invalid destination PIN block format specified. The" +
                " destination PIN block format must be an EMV PIN block format" +
                " i.e VISA EMV with or without current PIN or EMV Standard." ,HsmType.ATALLA );
      }
      
      // The scheme id maps inversely onto the Atalla derivation type, "0" giving "1" and "1"
      // giving "0"; null or any other value throws XInvalidInput before the size checks.
      String derivation_type;
      if (emv_scheme_id == null)
      {
        throw new XInvalidInput("EMV scheme id was invalid (null)");
      }
      else if (emv_scheme_id.equals("0"))
      {
        derivation_type = "1";
      }
      else if (emv_scheme_id.equals("1"))
      {
        derivation_type = "0";
      }
      else
      {
        throw new XInvalidInput("EMV scheme id was invalid (unknown value " + emv_scheme_id + ")");
      }
      
      // Application data over 512 bytes is rejected; null skips this check and leaves the
      // Application Data field out of the request.
      if (plaintext_message_data != null && plaintext_message_data.length > 512)
      {
        throw new  XInvalidData
          (eck_contents.getName(), "plaintext_message_data", "longer than 512 bytes", "EMV translatePinblockForEmvPinChange");
      }
      else if (derivation_type != "0")
      {
        if (atc_or_random8bytes_for_integrity.length != 2)
      {
        throw new  XInvalidData
          (eck_contents.getName(), "atc_or_random8bytes_for_confidentiality", "this field must contain the 2 bytes of the ATC", "EMV translatePinblockForEmvPinChange");
      }
        else if (!Transform.getString(atc_or_random8bytes_for_integrity).equals(Transform.getString(atc_or_random8bytes_for_confidentiality)))
      {

        throw new  XInvalidData
          (eck_contents.getName(), "atc_or_random8bytes_for_confidentiality & atc_or_random8bytes_for_integrity", "the ATC value must be the same in both these fields", "EMV translatePinblockForEmvPinChange");
      }
      }
      else
      {
        if (atc_or_random8bytes_for_integrity.length != 8)
      {
        throw new  XInvalidData
          (eck_contents.getName(), "atc_or_random8bytes_for_confidentiality", "this field must contain the 8 HEX bytes of the application cryptogram", "EMV translatePinblockForEmvPinChange");
      }
        else if (!Transform.getString(atc_or_random8bytes_for_integrity).equals(Transform.getString(atc_or_random8bytes_for_confidentiality)))
      {

        throw new  XInvalidData
          (eck_contents.getName(), "atc_or_random8bytes_for_confidentiality & atc_or_random8bytes_for_integrity", "the content must be the same in both these fields", "EMV translatePinblockForEmvPinChange");
      }
      }
      
      if(!sourcePinblockType.equals("0") && !sourcePinblockType.equals("1")){
        throw new XCryptoImplError("The KWP used in the operation has an invalid PIN Block " +
                "format, it must be ISO_1 or ANSI_X98 i.e. 0 or 1." ,HsmType.ATALLA);
      }
      
      // An old PIN block may be omitted, but when given it must be 16 characters; it becomes
      // mandatory only for EMV_VISA_WITHCURRENTPIN.
      if(old_encrypted_atm_pin_block != null && old_encrypted_atm_pin_block.length() != 16){
        throw new XInvalidPinBlock(eck_contents.getName(), "Old PIN block is not 16 digits",
            operation);
      }
      
      if(destination_pin_block_format.equals(PinBlockFormat.EMV_VISA_WITHCURRENTPIN) && 
          old_encrypted_atm_pin_block == null){
        throw new XCryptoImplError("The old PIN block must be supplied when choosing " +
                "EMV_VISA_WITHCURRENTPIN destination PIN block format." ,HsmType.ATALLA);
      }
      
      // Everything up to the return needs a non-null, 16-character new PIN block; any other value
      // reaches the trailing else and throws XInvalidPinBlock.
      if(new_encrypted_atm_pin_block != null && new_encrypted_atm_pin_block.length() == 16){
      
        if(pan == null){
            throw new XInvalidData(eck_contents.getName(), "PAN", "PAN is empty", operation);
        }
        
        // Scheme and format must agree: scheme "1" allows only EMV_STANDARD, scheme "0" only the
        // two Visa formats.
        if (emv_scheme_id.equals("1") && (destination_pin_block_format.equals(
                    PinBlockFormat.EMV_VISA_WITHCURRENTPIN) || 
                    destination_pin_block_format.equals(PinBlockFormat.EMV_VISA_WITHOUTCURRENTPIN))){
            throw new XInvalidInput("Invalid destination PIN block format and EMV Scheme " +
                    "ID specified. The destination PIN block format must be EMV " +
                    "Standard for MasterCard EMV Scheme ID.");
            
        } else if(emv_scheme_id.equals("0") && destination_pin_block_format.equals(
                    PinBlockFormat.EMV_STANDARD)){
            throw new XInvalidInput("Invalid destination PIN block format and EMV Scheme ID" +
                    " specified. The destination PIN block format must be VISA PIN block for " +
                    "VISA derivation scheme.");
        }
        
      // Keys go in as their values under the KSK; the ECK fills the confidentiality slot and the
      // EMK the integrity slot, and empty strings fill Reserved and PIN issue number.
      AtallaRequest req = new AtallaRequest();   
      req.putField("Command", "351");
      req.putField("Derivation type", derivation_type);
      req.putField("Incoming PIN block type", sourcePinblockType);
      req.putField("Reserved", "");
      req.putField("PIN encryption key", kwp.getValueUnderKsk());
      req.putField("Issuer master key for Confidentiality",  eck.getValueUnderKsk());
      req.putField("Issuer master key for Integrity", emk.getValueUnderKsk());
      
      if (cak != null)
        {
          req.putField("Issuer master key for Application Cryptogram", cak.getValueUnderKsk());
        }
      req.putField("New PIN block", new_encrypted_atm_pin_block);
      req.putField("PIN issue number", "");
      req.putField("Application PAN", pan);
      // The sequence number is normalised by FormatterUtil, and the confidentiality bytes are
      // hex-encoded, so two ATC bytes such as {0x00, 0x1A} become a four-character string.
      req.putField("Application PAN sequence number", FormatterUtil.formatSequenceNumber(seq_num));
      req.putField("Diversification data", Transform.getString(Transform.fromBinDataToHexData(atc_or_random8bytes_for_confidentiality)));
        
        
      if (plaintext_message_data != null)
        req.putField("Application Data", Transform.getString(Transform.fromBinDataToHexData(plaintext_message_data)));
        
      // Only incoming format code "1" needs PAN digits to open the source PIN block, so only then
      // is twelveRightmostDigitsBarOne applied to the PAN.
      if (sourcePinblockType.equals("1"))
            req.putField("PIN block data", AtallaDesKwpImpl.twelveRightmostDigitsBarOne(pan));
      
      // The old PIN block is transmitted only for EMV_VISA_WITHCURRENTPIN; with the other formats
      // a supplied old block is length-checked but not sent.
      if (old_encrypted_atm_pin_block != null && destination_pin_block_format == PinBlockFormat.EMV_VISA_WITHCURRENTPIN)
        req.putField("Old PIN block", old_encrypted_atm_pin_block);

      AtallaResponse rsp = null;
      rsp = sendAndReceive(eck, req, connection, operation);
      
      String sanity_check = rsp.getField("Sanity check");
      
      // "Y" means the HSM accepted the PIN. "SR" or "LR" become XPinLengthError and "I" becomes
      // XCryptoImplError, while any other value goes on to read the result fields.
      if (!"Y".equals(sanity_check))
      {
        if ("SR".equals(sanity_check) || "LR".equals(sanity_check))
      {
        throw new XPinLengthError (operation, eck.getName());
      }
        else if ("I".equals(sanity_check))
      {
        throw new XCryptoImplError("The HSM received invalid data in the padding of the PIN block.", HsmType.ATALLA);
      }
      }

      // Both response fields are hex strings decoded to raw bytes: the MAC into emv_mac and the
      // encrypted block into emv_pin_change_byte_sequence.
      String encrypted_pin_block = rsp.getField("Encrypted PIN block");
        String mac=rsp.getField("MAC");
      EmvPinChangeData returnResult = new EmvPinChangeData();
        returnResult.emv_mac = Transform.getData(Transform.fromHexToBin(mac));
        returnResult.emv_pin_change_byte_sequence = Transform.getData(Transform.fromHexToBin(encrypted_pin_block));
      return returnResult;
      
      }else{
        throw new XInvalidPinBlock(eck_contents.getName(), "New PIN block is not 16 digits",
                operation);
      }
    }
    
    
    /**
     * In this overload the caller gives the master key derivation method, session key derivation
     * and padding mode instead of a scheme id. Only common session key derivation and EMV_STANDARD
     * output are accepted.
     */
    @Override
    public EmvPinChangeData translatePinblockForEmvPinChange
    (String master_key_derivation_method, 
        String session_key_derivation_method, String emv_padding_mode, 
        String pan, String seq_num, 
        byte[] diversification_data,
        byte[] plaintext_message_data, 
        String old_encrypted_atm_pin_block, String new_encrypted_atm_pin_block, 
        PinBlockFormat destination_pin_block_format, DesKey kwp,DesKey emk,      
        DesKey eck, DesKey cak, ICryptoConnection connection)
        throws XCrypto
    {
      String operation = " EMV PIN Translation";
      DesKeyContents kwp_contents = kwp.getContents();
      DesKeyContents emk_contents = emk.getContents();
      DesKeyContents eck_contents = eck.getContents();
      String srcPinblockFormatAtalla = getAtallaPinBlockFormat(kwp_contents.getPinBlockFormat());
      
      // Same length rules as the first overload: KWP single or double length, EMK and ECK double
      // length.
      if(kwp_contents.getLength() != DesKeyLength.SINGLE &&
          kwp_contents.getLength() != DesKeyLength.DOUBLE)
        throw new XKeyLengthError(kwp_contents.getName(), kwp_contents.getLength(),
            DesKeyLengthSet.SINGLE_OR_DOUBLE, operation);
      
      if(emk_contents.getLength() != DesKeyLength.DOUBLE){
          String keyLength = DesKeyLength.DOUBLE.toString();
          throw new XInvalidConfigData(emk_contents.getName(), "Key Length",
                emk_contents.getLength().getValue(), keyLength);
      }
      
      if(eck_contents.getLength() != DesKeyLength.DOUBLE){
          String keyLength = DesKeyLength.DOUBLE.toString();
          throw new XInvalidConfigData(eck_contents.getName(), "Key Length",
                eck_contents.getLength().getValue(), keyLength);
      }

      // Contents of all three keys are verified after their lengths, with the same labels as the
      // first overload.
      verifyDesKeyContents
        (kwp_contents, "EMV translatePinblockForEmvPinChange", "KWP", operation);
      
      verifyDesKeyContents
        (emk_contents, "EMV translatePinblockForEmvPinChange", "EMK", operation);
      
      verifyDesKeyContents
        (eck_contents, "EMV translatePinblockForEmvPinChange", "ECK", operation);
      
      // The padding mode must be one of three literals; null also fails, since equals is called on
      // the literal rather than on the argument.
      if (!"MCHIP/DPAS".equals(emv_padding_mode) && 
          !"CCD".equals(emv_padding_mode) && !"VIS".equals(emv_padding_mode)){
        throw new XInvalidInput("EMV padding mode is invalid (unknown value " + emv_padding_mode + ")");
      }
      
      // Only "A" or "B" is accepted; "B" later changes how the PAN field is written.
      if(master_key_derivation_method == null){
        throw new XInvalidInput("Master key derivation method is invalid (null)");
      }else if(!master_key_derivation_method.equals("A") && 
              !master_key_derivation_method.equals("B")){
      throw new XInvalidInput("EMV master key derivation method is " +
                "invalid (unknown value " + master_key_derivation_method + ")");
      }
      
      // The PAN must be 1 to 19 characters: null throws XInvalidData, while empty or longer input
      // throws XInvalidInput.
      if(pan == null){
        throw new XInvalidData(eck_contents.getName(), "PAN", "PAN is empty", operation);
      }else if(pan.length() == 0 || pan.length() > 19){
        throw new XInvalidInput("Invalid PAN size provided. This must be 1-19 digits.");
      }
      
      // Unlike the first overload, this path allows no Visa formats, only EMV_STANDARD.
      if(!destination_pin_block_format.equals(PinBlockFormat.EMV_STANDARD)){
        throw new XCryptoImplError ( "Invalid Pin Block Format specified. This " +
                "must be set to EMV STANDARD." , HsmType.ATALLA );
      }
      
      // This chain stops at the first broken rule. It requires COMMON session derivation, 8 bytes
      // of diversification data, at most 512 bytes of application data, KWP format code "0" or
      // "1", and 16-character old (if given) and new PIN blocks.
      if (!session_key_derivation_method.equals("COMMON")){
        throw new  XInvalidInput("Invalid session key derivation specified. This " +
                "must be set to common session key derivation.");
      } else if (diversification_data.length != 8) {
        throw new XInvalidData (eck_contents.getName(), "diversificationData", 
            "this field must contain the 8 HEX bytes of the application cryptogram", 
            "EMV translatePinblockForEmvPinChange");
      } else if (plaintext_message_data != null && plaintext_message_data.length > 512) {
        throw new  XInvalidData(eck_contents.getName(), 
            "plaintext_message_data", "longer than 512 bytes", 
            "EMV translatePinblockForEmvPinChange");
      } else if(!srcPinblockFormatAtalla.equals("0") && !srcPinblockFormatAtalla.equals("1")){
        throw new XCryptoImplError("The KWP used in the operation has an invalid " +
                "PIN Block format, it must be ISO_1 or ANSI_X98 i.e. 0 or 1." ,HsmType.ATALLA);
      }else if(old_encrypted_atm_pin_block != null && 
          old_encrypted_atm_pin_block.length() != 16){
        throw new XInvalidPinBlock(eck_contents.getName(), 
            "Old PIN block is not 16 digits", operation);
      }else if (new_encrypted_atm_pin_block.length() != 16){
        throw new XInvalidPinBlock(eck_contents.getName(), 
            "New PIN block is not 16 digits", operation);}
      
      // MCHIP/DPAS maps to derivation type "0", while CCD and VIS both map to "8".
      String derivationType;
      if ("MCHIP/DPAS".equals(emv_padding_mode)){
        derivationType = "0";
      } else {
        derivationType = "8";
      }
      // The request repeats the first overload's fields and order but has no application
      // cryptogram key field.
      AtallaRequest req = new AtallaRequest();   
      req.putField("Command",  "351");
      req.putField("Derivation type", derivationType);
      req.putField("Incoming PIN block type", srcPinblockFormatAtalla);
      req.putField("Reserved", "");
      req.putField("PIN encryption key", kwp.getValueUnderKsk());
      req.putField("Issuer master key for Confidentiality",  eck.getValueUnderKsk());
      req.putField("Issuer master key for Integrity", emk.getValueUnderKsk());
      
      req.putField("New PIN block", new_encrypted_atm_pin_block);
      req.putField("PIN issue number", "");  
        
      // Master key derivation method B is signalled by prefixing the PAN with "B"
      String atallaPanParameter;
      // For example, PAN 5412345678901234 is sent unchanged under method A and as
      // B5412345678901234 under method B.
      if (master_key_derivation_method.equals("A")) {
         atallaPanParameter = pan;
      } else {
         atallaPanParameter = "B" + pan;
      }      
      req.putField("Application PAN", atallaPanParameter);
      req.putField("Application PAN sequence number",FormatterUtil.formatSequenceNumber(seq_num));
      
      // derivationType can only be "0" or "8" at this point, so the diversification data is always
      // sent, its 8 bytes hex-encoded into 16 characters.
      if (derivationType.equals("0") || derivationType.equals("8")){
        req.putField("Diversification data", Transform.getString(Transform.fromBinDataToHexData(diversification_data)));
      }
        
      if (plaintext_message_data != null)
        req.putField("Application Data", Transform.getString(Transform.fromBinDataToHexData(plaintext_message_data)));
        
      // As in the first overload, format code "1" adds PIN block data taken from the PAN.
      if (srcPinblockFormatAtalla.equals("1"))
            req.putField("PIN block data", AtallaDesKwpImpl.twelveRightmostDigitsBarOne(pan));
      
      if (old_encrypted_atm_pin_block != null && destination_pin_block_format.equals( PinBlockFormat.EMV_VISA_WITHCURRENTPIN))
        req.putField("Old PIN block", old_encrypted_atm_pin_block);
      
      AtallaResponse rsp = null;
      rsp = sendAndReceive(eck, req, connection, operation);
      
      String sanity_check = rsp.getField("Sanity check");
      
      // Same sanity-check mapping as the first overload: "SR" or "LR" is a PIN length error, "I"
      // is a padding error, and other values carry on.
      if (!"Y".equals(sanity_check)) {
        if ("SR".equals(sanity_check) || "LR".equals(sanity_check)){
          throw new XPinLengthError(operation, eck.getName());
        }else if ("I".equals(sanity_check)){
          throw new XCryptoImplError("The HSM received invalid data in the padding of the PIN block.", HsmType.ATALLA);
        }
      }

      // The hex MAC and encrypted block are decoded to bytes into the result, as in the first
      // overload.
      String encrypted_pin_block = rsp.getField("Encrypted PIN block");
        String mac=rsp.getField("MAC");
      EmvPinChangeData returnResult = new EmvPinChangeData();
        returnResult.emv_mac = Transform.getData(Transform.fromHexToBin(mac));
        returnResult.emv_pin_change_byte_sequence = 
                Transform.getData(Transform.fromHexToBin(encrypted_pin_block));
      return returnResult;    }
    
   
    @Override
    public EmvPinChangeData translatePinblockForUnionPayEmvPinChange
                                                    (String pan, String seq_num, 
                                                     byte[] atc, 
                                                      byte[] plaintext_message_data, 
                                                      String old_encrypted_atm_pin_block, 
                                                      String new_encrypted_atm_pin_block, 
                                                      PinBlockFormat destination_pin_block_format, 
                                                      DesKey kwp, DesKey emk, DesKey eck, 
                                                      DesKey cak, ICryptoConnection connection)
                                                      throws XCrypto
    {
      // UnionPay EMV PIN change is not offered for Atalla: every call throws the
      // operation-not-supported failure before any argument is read.
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.ATALLA, "Translate PIN block for UnionPay EMV PIN change");
    }

    
}
