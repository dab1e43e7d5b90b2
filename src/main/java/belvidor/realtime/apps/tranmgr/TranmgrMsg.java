package belvidor.realtime.apps.tranmgr;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrIccDataNotPresent;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.SignedAmount;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

class TranmgrMsg extends Iso8583Post
{
   // validation switches, read from system properties at class load
   private static boolean           should_validate_icc_data = !SystemProperties.shouldDisableIccDataValidation();
   private static boolean           relaxed_track2_validation = Boolean.getBoolean("belvidor.tranmgr.relaxed_track2_validation");
   private static boolean           relaxed_date_local_tran_validation = Boolean.getBoolean("belvidor.tranmgr.relaxed_date_local_tran_validation");

   private long                     unpack_time;
   private byte[]					raw_incoming_data = null;
   
   ////////////////
   // Construction
   ////////////////

   public final void fromMsg( byte[] data, Node node ) throws XBelvidor
   {
      this.raw_incoming_data = data;
      this.unpack_time = System.currentTimeMillis();
      
      super.fromMsg( data );
      
      try 
      {
         validateAsInput( node );
      }
      catch ( XBelvidor x )
      {
         throw new XValidationFailure( x );
      }
   }
   public final byte[] toMsg( Node node ) throws XBelvidor
   {
      return super.toMsg();
   }
   @Override
   public Object clone()
      throws CloneNotSupportedException
   {
      // Clone the message's byte image, pack that into a new message and
      // return THAT object

      try
      {
         byte[] byte_image = this.toMsg();
         TranmgrMsg	 new_msg = new TranmgrMsg();
         new_msg.fromMsg( byte_image );
         return new_msg;
      }
      catch ( XBelvidor e )
      {
         System.out.println("TranmgrMsg.clone() failed for msg type: "+getMsgType());
         return null;
      }
   }

   //////////////
   // Validation
   //////////////

   // 0100 Authorization Request
   // --------------------------

   final private void validateAsInput_0100_AuthReq( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 49 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )
         validateTrack2( node );
      String tran_type = getProcessingCode().getTranType();
      validateFinancialTranTypeRequest( node, tran_type );
      if ( Iso8583Post.TranType.isPayment( tran_type ) &&
           tran_type.equals("50") && !enoughInfoForPaymentsTransaction() )
         throw new XTmPaymentReqFieldNotPresent( node, this );
      validateFinancialExtendedTranTypeRequest( node, getPrivField( 33 ) );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( isFieldSet( 52 ) )
         checkFieldPresence( node, 26 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0110 Authorization Request Response
   // --------------------------------------

   final private void validateAsInput_0110_AuthReqRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      // validate icc data
      this.validateIcc_Response( node );
   }

   // 0120 Authorization Advice
   // ---------------------------

   final private void validateAsInput_0120_AuthAdv( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 49 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )   validateTrack2( node );
      // validate tran types
      String tran_type = getProcessingCode().getTranType();
      validateFinancialTranTypeRequest( node, tran_type );
      validateFinancialExtendedTranTypeRequest( node, getPrivField( 33 ) );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      // check acq inst id code present if needed
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0130 Authorization Advice Response
   // ---------------------------------------

   final private void validateAsInput_0130_AuthAdvRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
   }

   // 0200 Transaction Request
   // -------------------------

   final private void validateAsInput_0200_TranReq( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 4 );
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 49 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )
         validateTrack2( node );
      String tran_type = getProcessingCode().getTranType();
      validateFinancialTranTypeRequest( node, tran_type );
      if ( Iso8583Post.TranType.isPayment( tran_type ) &&
           tran_type.equals("50") && !enoughInfoForPaymentsTransaction() )
         throw new XTmPaymentReqFieldNotPresent( node, this );
      validateFinancialExtendedTranTypeRequest( node, getPrivField( 33 ) );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      // check acq inst id code present if needed
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( isFieldSet( 52 ) )
         checkFieldPresence( node, 26 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0210 Transaction Request Response
   // --------------------------------------

   final private void validateAsInput_0210_TranReqRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      // validate icc data
      this.validateIcc_Response( node );
   }

   // 0202 Transaction Complete
   // -------------------------

   final private void validateAsInput_0202_TranCmp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 4 );
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
   }

   // 0212 Transaction Complete Response
   // --------------------------------------

   final private void validateAsInput_0212_TranCmpRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
   }

   // 0220 Transaction Advice
   // -------------------------

   final private void validateAsInput_0220_TranAdv( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 4 );
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 49 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )   validateTrack2( node );
      // validate tran types
      String tran_type = getProcessingCode().getTranType();
      validateFinancialTranTypeRequest( node, tran_type );
      if ( Iso8583Post.TranType.isPayment( tran_type ) &&
           tran_type.equals("50") && !enoughInfoForPaymentsTransaction() )
         throw new XTmPaymentReqFieldNotPresent( node, this );
      validateFinancialExtendedTranTypeRequest( node, getPrivField( 33 ) );
      // ensure settlement data is consistent
      validateSettlementFields( node );
      // check acq inst id code present if needed
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0230 Transaction Advice Response
   // ---------------------------------------

   final private void validateAsInput_0230_TranAdvRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      // ensure settlement data is consistent
      validateSettlementFields( node );
   }

   // 0300 Acquirer File Update Request
   // ----------------------------------

   final private void validateAsInput_0300_AcquirerFileUpdateReq( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 91 );
      checkFieldPresence( node, 100 );
      checkFieldPresence( node, 101 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      
      // without track 2 data the PAN must be present
      if ( !isFieldSet( 35 ) )
         checkFieldPresence( node, 2 );
      else
         validateTrack2( node );
   }

   // 0310 Acquirer File Update Request Response
   // ----------------------------------

   final private void validateAsInput_0310_AcquirerFileUpdateReqRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
   }
   
   // 0320 Acquirer File Update Advice
   // ---------------------------------

   final private void validateAsInput_0320_AcquirerFileUpdateAdv( Node node ) throws XBelvidor
   {
	   checkFieldPresence( node, 101 );
	   
	   String file_name = getField( 101 );
	   
	   if ( "HOTCARDS".equals(file_name) || !isFieldSet( 100 ) )
	      checkFieldPresence( node, 2 );
	   
	   checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      // additional 0320 rules
      if ( !isFieldSet( 2 )) 
         checkFieldPresence( node, 100 );
      checkPrivFieldPresence( node, 2 );
      // field 91 is not required for card management update loads
      
      boolean check_field_91 = true;
      if ( file_name.equals("CARD_MANAGEMENT") )
      {
    	   String struct_data = getPrivField( 22 );
    	   
    	   if ( struct_data != null )
    	   {
    		   StructuredData request_data = new StructuredData();
    		   request_data.fromMsgString(struct_data);    		   
    	   
    		   try
    		   {
    			   	if ( request_data.getCardManagementUpdateLoadRequest() != null )
    			   		check_field_91 = false;
    		   }
    		   catch(Exception e)
    		   {
    			   if ( e instanceof XBelvidor )
    				   throw ((XBelvidor)e);
    		   }
    	   }
      }

      if ( check_field_91 )
    	checkFieldPresence( node, 91 );
   }

   // 0330 Acquirer File Update Advice Response
   // ---------------------------------

   final private void validateAsInput_0330_AcquirerFileUpdateAdvRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
   }

   // 0322 Issuer File Update Advice
   // ---------------------------------

   final private void validateAsInput_0322_IssuerFileUpdateAdv( Node node ) throws XBelvidor
   {
	   checkFieldPresence( node, 101 );
	   
	   String file_name = getField( 101 );
	   
	   if ( file_name.equals("HOTCARDS") )
		checkFieldPresence( node, 2 );
	   
	   checkFieldPresence( node, 7 );
	   checkFieldPresence( node, 11 );
	   checkFieldPresence( node, 12 );
	   checkFieldPresence( node, 13 );
	   checkFieldPresence( node, 41 );
	   checkFieldPresence( node, 42 );
	   checkPrivFieldPresence( node, 2 );
	   
	   boolean check_field_91 = true;
	   if ( file_name.equals("CARD_MANAGEMENT") )
	   {
	   	String struct_data = getPrivField( 22 );
	   
	   	if ( struct_data != null && struct_data.indexOf("<CardManagementUpdateLoad>") != -1 )
	   		check_field_91 = false;
	   }
	   
	   if ( check_field_91 )
		   checkFieldPresence( node, 91 );
   }

   // 0332 Issuer File Update Advice Response
   // ---------------------------------

   final private void validateAsInput_0332_IssuerFileUpdateAdvRsp( Node node ) throws XBelvidor
   {
	   checkFieldPresence( node, 39 );
	   checkPrivFieldPresence( node, 2 );
   }

   // 0400 Acquirer Reversal Request
   // -------------------------------

   final private void validateAsInput_0400_AcquirerRevReq( Node node ) throws XBelvidor
   {
      checkPrivFieldPresence( node, 2 );
      validateLinkedTransaction( node );
      if ( isFieldSet( 35 ) ) 
    	 validateTrack2( node );
      validateSettlementFields( node );
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( isIncrementalAuth() )
    	 checkFieldPresence( node, 4 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0410 Acquirer Reversal Request Response
   // --------------------------------------

   final private void validateAsInput_0410_AcquirerRevReqRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      validateSettlementFields( node );
   }

   // 0420 Acquirer Reversal Advice
   // -------------------------------

   final private void validateAsInput_0420_AcquirerRevAdv( Node node ) throws XBelvidor
   {
      checkPrivFieldPresence( node, 2 );
      validateLinkedTransaction( node );
      if ( isFieldSet( 35 ) )
         validateTrack2( node );
      validateSettlementFields( node );
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( isIncrementalAuth() )
      	 checkFieldPresence( node, 4 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0430 Acquirer Reversal Advice Response
   // --------------------------------------

   final private void validateAsInput_0430_AcquirerRevAdvRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
      validateSettlementFields( node );
   }

   // 0500 Acquirer Reconcile Request
   // ------------------------

   final private void validateAsInput_0500_AcquirerReconcileReq( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      // subsequent validation dependant on recon granularity /////////////
      switch ( node.getReconGranularity() )
      {
         case 0:
            checkFieldPresence( node, 41 );
            checkFieldPresence( node, 42 );
            break;
         case 1:
            checkFieldPresence( node, 42 );
            break;
         case 2:
            checkFieldPresence( node, 32 );
            break;
         case 3:
            // nothing to check
            break;
		 default:
            throw new XSoftwareFailure();
      }
      // checks ///////////////////////////////////////////////////////////
      checkPrivFieldPresence( node, 2 );
   }

   // 0520 Acquirer Reconcile Advice
   // ------------------------

   final private void validateAsInput_0520_AcquirerReconcileAdv( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkPrivFieldPresence( node, 2 );
      // subsequent validation dependant on recon granularity /////////////
      switch ( node.getReconGranularity() )
      {
         case 0:
            checkFieldPresence( node, 41 );
            checkFieldPresence( node, 42 );
            break;
         case 1:
            checkFieldPresence( node, 42 );
            break;
         case 2:
            checkFieldPresence( node, 32 );
            break;
         case 3:
            // nothing to check
            break;
		 default:
            throw new XSoftwareFailure();
      }
   }

   // 0530 Acquirer Reconcile Advice Response
   // ----------------------------------

   final private void validateAsInput_0530_AcquirerReconcileAdvRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );
      checkFieldPresence( node, 66 );
      checkPrivFieldPresence( node, 2 );
   }

   // 0600 Administrative Request
   // ------------------------

   final private void validateAsInput_0600_AdminReq( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )
         validateTrack2( node );
      String tran_type = getProcessingCode().getTranType();
      validateAdminTranTypeRequest( node, tran_type );
      if ( tran_type.equals("93") )  // unsupported admin tran type
         throw new XTmUnsupportedTranType( node.getNodeName(), this, getMsgType(), tran_type );
      // extended tran type
      String extended_tran_type = getPrivField( 33 );
      validateAdminExtendedTranTypeRequest( node, extended_tran_type );
      // additional amount rules based on extended tran type
      if ( "3040".equals(extended_tran_type) )
      { 
        checkFieldPresence( node, 4 );
        checkFieldPresence( node, 49 );
      }
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( isFieldSet( 52 ) )
         checkFieldPresence( node, 26 );
      // tran type specific rules
      if ( tran_type.equals("92") )
      {
         checkFieldPresence( node, 53 );
         char secure_pin = getField( 53 ).charAt(0);
         if ( secure_pin != '\0' && secure_pin != '\u0001' )
            throw new XTmFieldInvalid(null, this, String.valueOf(53), Convert.fromBinToHex(getField(53)));
      }
      else if ( tran_type.equals("90") )
         checkFieldPresence( node, 56 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0610 Administrative Request Response
   // --------------------------------------

   final private void validateAsInput_0610_AdminReqRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
	  // validate icc data
	  this.validateIcc_Response( node );
   }

   // 0620 Administrative Advice
   // ------------------------

   final private void validateAsInput_0620_AdminAdv( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 3 ); 
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 22 );
      checkFieldPresence( node, 25 );
      checkFieldPresence( node, 41 );
      checkFieldPresence( node, 42 );
      checkFieldPresence( node, 43 );
      checkFieldPresence( node, 123 );
      checkPrivFieldPresence( node, 2 );
      if ( isFieldSet( 35 ) )
         validateTrack2( node );
      String tran_type = getProcessingCode().getTranType();
      validateAdminTranTypeRequest( node, tran_type );
      // extended tran type
      String extended_tran_type = getPrivField( 33 );
      validateAdminExtendedTranTypeRequest( node, extended_tran_type );

      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
      if ( tran_type.equals("90") )
         checkFieldPresence( node, 56 );
      // validate icc data
      this.validateIcc_Request( node );
   }

   // 0630 Administrative Advice Response
   // --------------------------------------

   final private void validateAsInput_0630_AdminAdvRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
   }

   // 0800 Network Management Request
   // --------------------------------------

   final private void validateAsInput_0800_NwrkMngReq( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 7 );
      checkFieldPresence( node, 11 );
      checkFieldPresence( node, 12 );
      checkFieldPresence( node, 13 );
      checkFieldPresence( node, 70 );
      checkFieldPresence( node, 100 );
      checkPrivFieldPresence( node, 2 );
      if ( node.getReconGranularity() == 2 )
         checkFieldPresence( node, 32 );
   }

   // 0810 Network Management Request Response
   // ----------------------------------------

   final private void validateAsInput_0810_NwrkMngReqRsp( Node node ) throws XBelvidor
   {
      // check that required fields are present
      checkFieldPresence( node, 39 );
      checkPrivFieldPresence( node, 2 );
   }

   // 9130 Auth Advice Notification Response
   // --------------------------------------
   final private void validateAsInput_9130_AuthNotificationRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );    
      checkPrivFieldPresence( node, 2 );
   }

   // 9230 Tran Advice Notification Response
   // --------------------------------------
   final private void validateAsInput_9230_TranNotificationRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );    
      checkPrivFieldPresence( node, 2 );
   }

   // 9330 Acquirer File Update Notification Response
   // --------------------------------------
   final private void validateAsInput_9330_AcqFileUpdateNotificationRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );    
      checkPrivFieldPresence( node, 2 );
   }

   // 9430 Reversal Notification Response
   // --------------------------------------
   final private void validateAsInput_9430_RevNotificationRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );    
      checkPrivFieldPresence( node, 2 );
   }

   // 9630 Administrative Notification Response
   // --------------------------------------
   final private void validateAsInput_9630_AdminNotificationRsp( Node node ) throws XBelvidor
   {
      checkFieldPresence( node, 39 );    
      checkPrivFieldPresence( node, 2 );
   }

   ////////////
   // Methods
   ////////////

   // validation
   // ----------
   private void validateAsInput( Node node ) throws XBelvidor
   {
      // validate based on message type
      
      int msg_type = getMsgType();
      switch ( msg_type )
      {
         // requests
         case 0x0100 :
         case 0x0101 :
            validateAsInput_0100_AuthReq( node );
            break;
         case 0x0110 :
            validateAsInput_0110_AuthReqRsp( node );
            break;
         case 0x0120 :
         case 0x0121 :
            validateAsInput_0120_AuthAdv( node );
            break;
         case 0x0130 :
            validateAsInput_0130_AuthAdvRsp( node );
            break;
         case 0x0200 :
         case 0x0201 :
            validateAsInput_0200_TranReq( node );
            break;
         case 0x0202 :
         case 0x0203 :
            validateAsInput_0202_TranCmp( node );
            break;
         case 0x0210 :
            validateAsInput_0210_TranReqRsp( node );
            break;
         case 0x0212 :
            validateAsInput_0212_TranCmpRsp( node );
            break;
         case 0x0220 :
         case 0x0221 :
            validateAsInput_0220_TranAdv( node );
            break;
         case 0x0230 :
            validateAsInput_0230_TranAdvRsp( node );
            break;
         case 0x0300 :
         case 0x0301 :
            validateAsInput_0300_AcquirerFileUpdateReq ( node );
            break;
         case 0x0310 :
            validateAsInput_0310_AcquirerFileUpdateReqRsp ( node );
            break;
         case 0x0320 :
         case 0x0321 :
            validateAsInput_0320_AcquirerFileUpdateAdv( node );
            break;
         case 0x0322 :
         case 0x0323 :
            validateAsInput_0322_IssuerFileUpdateAdv( node );
            break;
         case 0x0330 :
            validateAsInput_0330_AcquirerFileUpdateAdvRsp( node );
            break;
         case 0x0332 :
            validateAsInput_0332_IssuerFileUpdateAdvRsp( node );
            break;

         case 0x0400 :
         case 0x0401 :
            validateAsInput_0400_AcquirerRevReq( node );
            break;
         case 0x0410 :
            validateAsInput_0410_AcquirerRevReqRsp( node );
            break;
         case 0x0420 :
         case 0x0421 :
            validateAsInput_0420_AcquirerRevAdv( node );
            break;
         case 0x0430 :
            validateAsInput_0430_AcquirerRevAdvRsp( node );
            break;
         case 0x0500 :
         case 0x0501 :
         case 0x0502 :
         case 0x0503 :
            validateAsInput_0500_AcquirerReconcileReq( node );
            break;
         case 0x0520 :
         case 0x0521 :
         case 0x0522 :
         case 0x0523 :
            validateAsInput_0520_AcquirerReconcileAdv( node );
            break;
         case 0x0530 :
            validateAsInput_0530_AcquirerReconcileAdvRsp( node );
            break;
         case 0x0600 :
         case 0x0601 :
            validateAsInput_0600_AdminReq( node );
            break;
         case 0x0610 :
            validateAsInput_0610_AdminReqRsp( node );
            break;
         case 0x0620 :
         case 0x0621 :
            validateAsInput_0620_AdminAdv( node );
            break;
         case 0x0630 :
            validateAsInput_0630_AdminAdvRsp( node );
            break;
         case 0x0800 :
         case 0x0801 :
            validateAsInput_0800_NwrkMngReq( node );
            break;
         case 0x0810 :
            validateAsInput_0810_NwrkMngReqRsp( node );
            break;
         // notification responses
         case 0x9130 :
            validateAsInput_9130_AuthNotificationRsp( node );
            break;
         case 0x9230 :
            validateAsInput_9230_TranNotificationRsp( node );
            break;
         case 0x9330 :
            validateAsInput_9330_AcqFileUpdateNotificationRsp( node );
            break;
         case 0x9430 :
            validateAsInput_9430_RevNotificationRsp( node );
            break;
         case 0x9630 :
            validateAsInput_9630_AdminNotificationRsp( node );
            break;
         // anything else is not validated by type
         default:
            break;
      }
      
      // validate common fields
      check_MMDDhhmmss_FieldFormat( node, 7 );
      check_hhmmss_FieldFormat( node, 12 );
      if ( !relaxed_date_local_tran_validation )
    	 check_MMDD_FieldFormat( node, 13 );
      check_MMDD_FieldFormat( node, 15 );
      check_MMDD_FieldFormat( node, 16 );
      check_YYMMDD_FieldFormat( node, 73 );
      check_CCYYMMDD_PrivFieldFormat( node, 20 );
   }
   
   // validation for iccdata
   // ----------------------

   private void validateIcc_Request(Node node) throws XTmIccDataInvalid, XTmIccFieldNotPresent, XFieldUnableToConstruct, XTmFieldInvalid
   {
	   if ( !this.isIccDataValidationRequired() )
	   {
		      // system property used to control (at run time) the validation
			
		      return;
	   }
	   // we only deal with ICC data if the message is of an ICC transaction
	   
	   if ( !this.isIccChipTransaction() )
	   {
		   return;
	   }
	   
       StructuredIccData struct_icc_data = null;
       IccData icc_data = null;
       IccRequest icc_request = null;
       
       try
       {
	      struct_icc_data = this.getStructuredIccData();
       }
       catch ( XBelvidor e )
       {
    	  // lack of StructuredIccData is NOT ok...
    	   
          throw new XTmIccDataInvalid( node, this, "StructuredIccData" );
       }
       
       if ( struct_icc_data == null )
       {
    	  // lack of StructuredIccData is NOT ok...
    	   
          throw new XTmIccDataInvalid( node, this, "StructuredIccData" );
       }
	   
       if ( ( icc_data = struct_icc_data.getIccData() ) == null )
       {
    	  // lack of IccData  is NOT ok...
    	   
          throw new XTmIccDataInvalid( node, this, "IccData" );
       }
       
       if ( ( icc_request = icc_data.getIccRequest() ) == null )
       {
    	  // lack of IccRequest is NOT ok...
    	   
          throw new XTmIccDataInvalid( node, this, "IccRequest" );
       }
       
       int msg_class = this.getMsgClass();
       int msg_type = this.getMsgType();

       if ( msg_class == 1 || msg_class == 2 )
       {
          // a source node may relax ICC validation for declined requests/advices
   	       
          if ( Iso8583.MsgType.isRequestAdvice( msg_type ) && node instanceof SourceNode )
         {
        	SourceNode source_node = (SourceNode)node;

        	String rsp_code = null;
        	
        	if ( source_node.relaxDeclinedAdviceICCDataValidation() )
            {
	     		try
	     		{
	     			rsp_code = this.getResponseCode();
	     			
	     			if ( rsp_code != null && !Iso8583.RspCode.isApprove(rsp_code) )
	     				return;
	     		}
	     		catch ( XBelvidor e )
	     		{
	     			throw new XTmFieldInvalid(node,this,String.valueOf(39),rsp_code);
	     		}
            }
         }
          
         this.validateIcc_Chip(node,icc_request);
       }
   }
   
   private void validateIcc_Chip(Node node,IccRequest icc_request) throws XTmIccFieldNotPresent
   {
	   String missing_icc_fields = "";
	   
       if ( icc_request.getAmountAuthorized() == null) 										missing_icc_fields += "AmountAuthorized ";
       
       if ( icc_request.getApplicationInterchangeProfile()== null) 							missing_icc_fields += "ApplicationInterchangeProfile ";
       
       if ( icc_request.getApplicationTransactionCounter() == null) 						missing_icc_fields += "ApplicationTransactionCounter ";
       
       if ( icc_request.getCryptogram() == null) 											missing_icc_fields += "Cryptogram ";
       
       if ( icc_request.getTerminalCountryCode() == null) 									missing_icc_fields += "TerminalCountryCode ";
       
       if ( icc_request.getTerminalVerificationResult() == null) 							missing_icc_fields += "TerminalVerificationResult ";
       
       if ( icc_request.getTransactionCurrencyCode() == null) 								missing_icc_fields += "TransactionCurrencyCode ";
       
       if ( icc_request.getTransactionType() == null) 										missing_icc_fields += "TransactionType ";
       
       if ( missing_icc_fields.length() > 0 )
    	   throw new XTmIccFieldNotPresent(node,this,missing_icc_fields);
   }

   private void validateIcc_Response(Node node) throws XTmIccDataInvalid, XFieldUnableToConstruct
   {
	   if ( !this.isIccDataValidationRequired() )
	   {
		      // system property used to control (at run time) the validation
			
		      return;
	   }
	   // nothing to validate without private field 25
	   
	   if ( !this.isPrivFieldSet( 25 ) )
	   {
		   return;
	   }
	   
       StructuredIccData struct_icc_data = null;
       IccData icc_data = null;

       try
       {
	      struct_icc_data = this.getStructuredIccData();
       }
       catch ( XBelvidor e )
       {
          throw new XTmIccDataInvalid( node, this, "StructuredIccData" );
       }
       
       if ( struct_icc_data == null )
       {
          throw new XTmIccDataInvalid( node, this, "StructuredIccData" );
       }
       
       if ( ( icc_data = struct_icc_data.getIccData() ) == null )
       {
          // lack of IccData is NOT ok...
    	   
          throw new XTmIccDataInvalid( node, this, "IccData" );
       }
   }

   // tran type
   // ---------

   private void validateFinancialTranTypeRequest( Node node, String tran_type )
      throws XTmUnsupportedTranType
   {
      // tran types starting with '9' are administrative
      if ( tran_type.charAt(0) == '9' )
         throw new XTmUnsupportedTranType( node.getNodeName(), this, getMsgType(), tran_type );
   }
   private void validateAdminTranTypeRequest( Node node, String tran_type )
      throws XTmUnsupportedTranType
   {
      // validate that the tran type is supported
      if ( tran_type.charAt(0) != '9' )
         throw new XTmUnsupportedTranType( node.getNodeName(), this, getMsgType(), tran_type );
   }

   // extended tran type
   // ------------------

   private void validateFinancialExtendedTranTypeRequest( Node node, String extended_tran_type )
      throws XTmUnsupportedExtendedTranType
   {
      // ensure extended tran type is supported (this applies to financial messages only)
      if ( extended_tran_type != null )
      {
         int val = Integer.parseInt( extended_tran_type );
         if ( val < 6000 || val > 9999 )
            throw new XTmUnsupportedExtendedTranType( node.getNodeName(), this, getMsgType(), extended_tran_type );
      }
   }
   private void validateAdminExtendedTranTypeRequest( Node node, String extended_tran_type )
      throws XTmUnsupportedExtendedTranType
   {
      // ensure extended tran type is supported (this applies to admin messages only)
      if ( extended_tran_type != null )
      {
         int val = Integer.parseInt( extended_tran_type );
         if ( val < 1000 || val > 5999 )
            throw new XTmUnsupportedExtendedTranType( node.getNodeName(), this, getMsgType(), extended_tran_type );
      }
   }

   // linkages
   // --------

   private void validateLinkedTransaction( Node node ) throws XBelvidor
   {
      // either 127.11 or an original reference in 127.40 must be present
      
      boolean is_valid = false;
      
      if (isPrivFieldSet( 11 ))
    	 is_valid = true;
      else
      {
    	 String tran_ref_string = getPrivField( 40 );
    	 
    	 TransactionReference tr = new TransactionReference();
         if ( tran_ref_string != null )
         {
            tr.fromMsgString( tran_ref_string );
        
            if ( tr.getOriginalReferenceCount() > 0 )
               is_valid = true;            
         }
      }
      
      if ( !is_valid)
    	 throw new XTmFieldNotPresent( node, this, "127.11 or 127.40" );
   }
   
   // settlement field assumptions
   // ----------------------------

   private void validateSettlementFields( Node node ) throws XBelvidor
   {
      // check the settlement fields, only if field 50 included
      if ( isFieldSet( 50 ) )
      {
         checkFieldPresence( node, 5 );
         checkFieldPresence( node, 9 );
         checkFieldPresence( node, 16 );
         if ( isFieldSet( 28 ) )
            checkFieldPresence( node, 29 );
         if ( isFieldSet( 30 ) )
            checkFieldPresence( node, 31 );
      }
   }

   // track 2 assumptions
   // -------------------
   
   private void validateTrack2( Node node ) throws XBelvidor
   {
      String track2_str = getField( 35 );
      
      if (track2_str == null )
    	 return;
      
      Track2 track2 = null;
      
      try
      {
    	 track2 = new Track2( track2_str );
      }
      catch(XFieldUnableToConstruct e)
      {
	     if ( SystemProperties.shouldDesensitizeEventData() )
		    track2_str = Pack.resize("",track2_str.length(),'*',true); 

	     throw new XTmFieldInvalid( node, this, String.valueOf(35), track2_str );
      }
      
      if ( !track2.isValidPan() )
      {
    	 track2_str = track2.toString();
    	 
	     if ( SystemProperties.shouldDesensitizeEventData() )
		    track2_str = Pack.resize("",track2_str.length(),'*',true); 
	     
         throw new XTmFieldInvalid( node, this, String.valueOf(35), track2_str );
      }

      if ( !TranmgrMsg.relaxed_track2_validation )
      {
         if ( !track2.isValidExpiryDate() || !track2.isValidServiceRestrictionCode() || !track2.isValidCountryCode() )
         {
            track2_str = track2.toString();
         	
   	        if ( SystemProperties.shouldDesensitizeEventData() )
   		       track2_str = Pack.resize("",track2_str.length(),'*',true); 

	        throw new XTmFieldInvalid( node, this, String.valueOf(35), track2_str );
         }
      }
   }

   //////////////////////////////////
   // format and retrieval functions
   //////////////////////////////////

   double getFieldAsDouble( int field ) throws Exception
   {
      String amount = getField( field );
      if ( amount == null )   return Double.MIN_VALUE;
      return Double.valueOf( amount ).doubleValue();
   }
   
   double getSignedFieldAsDouble( int field ) throws Exception
   {
	      String amount = getField( field );
	      if ( amount == null )   return Double.MIN_VALUE;
	      double sign;
	      
	      if ( amount.substring(0,1).equals("C") )
	    	 sign = 1;
	      else
	    	 sign = -1;
	      return sign * Double.valueOf( amount.substring(1) ).doubleValue();
   }

   double getAmount( int field ) throws Exception
   {
      return getFieldAsDouble( field );
   }
   
   double getSignedAmount( int field ) throws Exception
   {
       String amount;
       String debit = "D";
       double value;

      if ( (amount = getField(field) ) == null )
         return 0;
      
      SignedAmount signed_amount = new SignedAmount( getField(field) );

      value = Double.valueOf(signed_amount.getAmount()).doubleValue();
      
      if ( debit.equals(signed_amount.getSign()) )
    	 value *= -1 ;
      
      return value;
   }

   //////////////////////////////
   // validation helper functions
   //////////////////////////////

   void checkFieldPresence( Node node, int field_nr ) throws XTmFieldNotPresent
   {
      if ( !isFieldSet( field_nr ) )
         throw new XTmFieldNotPresent( node, this, String.valueOf(field_nr) );
   }
   void checkPrivFieldPresence( Node node, int field_nr ) throws XTmFieldNotPresent
   {
      if ( !isPrivFieldSet( field_nr ) )
         throw new XTmFieldNotPresent( node, this, "127."+String.valueOf(field_nr) );
   }
   private void check_hhmmss_FieldFormat( Node node, int field_nr ) throws XBelvidor
   {
      if ( !isFieldSet(field_nr) )   return;
      String field_value = getField(field_nr);
      if ( !is_hhmmss_Format(field_value) )
         throw new XTmFieldInvalid( node, this, String.valueOf(field_nr), field_value );
   }
   private void check_MMDD_FieldFormat( Node node, int field_nr ) throws XBelvidor
   {
      if ( !isFieldSet(field_nr) )   return;
      String field_value = getField(field_nr);
      if ( !is_MMDD_Format(field_value) )
         throw new XTmFieldInvalid( node, this, String.valueOf(field_nr), field_value );
   }
   private void check_MMDDhhmmss_FieldFormat( Node node, int field_nr ) throws XBelvidor
   {
      if ( !isFieldSet(field_nr) )   return;
      String field_value = getField(field_nr);
      if ( !is_MMDD_Format(field_value.substring(0, 4)) )
         throw new XTmFieldInvalid( node, this, String.valueOf(field_nr), field_value );
      if ( !is_hhmmss_Format(field_value.substring(4)) )
         throw new XTmFieldInvalid( node, this, String.valueOf(field_nr), field_value );
   }
   private void check_YYMMDD_FieldFormat( Node node, int field_nr ) throws XBelvidor
   {
      if ( !isFieldSet(field_nr) )   return;
      String field_value = getField(field_nr);
      if ( !is_YYMMDD_Format(field_value) )
         throw new XTmFieldInvalid( node, this, String.valueOf(field_nr), field_value );
   }
   private void check_CCYYMMDD_PrivFieldFormat( Node node, int field_nr ) throws XBelvidor
   {
      if ( !isPrivFieldSet(field_nr) )   return;
      String field_value = getPrivField(field_nr);
      if ( !is_CCYYMMDD_Format(field_value) )
         throw new XTmFieldInvalid( node, this, "127."+String.valueOf(field_nr), field_value );
   }

   /////////////////////////
   // field format functions
   /////////////////////////
   
   private boolean is_hhmmss_Format( String field_value )
   {
      int hh = Integer.parseInt( field_value.substring(0, 2) );
      int mm = Integer.parseInt( field_value.substring(2, 4) );
      int ss = Integer.parseInt( field_value.substring(4, 6) );
      if ( hh < 0 || hh > 23 )   return false;
      if ( mm < 0 || mm > 59 )   return false;
      if ( ss < 0 || ss > 59 )   return false;
      return true;
   }
   private boolean is_MMDD_Format( String field_value )
   {
      int MM = Integer.parseInt( field_value.substring(0, 2) );
      int DD = Integer.parseInt( field_value.substring(2, 4) );
      if ( MM < 1 || MM > 12 )   return false;
      if ( DD < 1 || DD > 31 )   return false;
      return true;
   }
   private boolean is_YYMMDD_Format( String field_value )
   {
      int YY = Integer.parseInt( field_value.substring(0, 2) );
      if ( YY < 0 || YY > 99 )   return false;
      return is_MMDD_Format( field_value.substring(2) );
   }
   private boolean is_CCYYMMDD_Format( String field_value )
   {
      int CCYY = Integer.parseInt( field_value.substring(0, 4) );
      if ( CCYY < 1 || CCYY > 9999 )   return false;
      return is_MMDD_Format( field_value.substring(4) );
   }

   ///////////////////////
   // amount pack function
   ///////////////////////
   
   private String formatAmount( int bit, double amount, int length )
   {
      try
      {
         return Convert.fromDoubleToString( amount, length );
      }
      catch ( Throwable e )
      {
         throw new XSoftwareFailure( "Unable to pack the amount '" + amount + "' into " + length + " digits " +
                                     "for field " + bit + " in message: " + this.toString(), e );
      }
   }
   
   final void putAmount( int bit, double amount ) throws Exception
   {
      putField( bit, formatAmount(bit, amount, 12) );
   }

   final void putNullableAmount( int bit, Double amount ) throws Exception 
   {
      if ( amount == null ) {
         clearField(bit);
      } else {
         putAmount( bit, amount );
      }
   }

   /** 
    * use this function if you want to put an unsigned settlement amount 
    */
   final void putSettleAmount( int bit, double amount ) throws Exception
   {
      putField( bit, formatAmount(bit, amount, 16) );
   }
   
   /**
    * use this function if the settle amount is signed
    */
   final void putSignedSettleAmount( int bit, double amount ) throws Exception
   {
      putField( bit, new StringBuffer().append( Iso8583.Sign.get( amount ) ).append( formatAmount( bit, amount, 16) ).toString() );
   }
   
   /**
    * use this function to put fee fields which are signed...
    */
   final void putSignedFee( int bit, double amount ) throws Exception
   {
	 if ( amount == Double.MIN_VALUE ) 
		   clearField( bit );
	 else
		   putField( bit, new StringBuffer().append( Iso8583.Sign.get( amount ) ).append( formatAmount( bit, amount, 8) ).toString() );
   }

   ////////////////////////////////////////////////////////////
   // add default values for fields and privfields if not set //
   ////////////////////////////////////////////////////////////
   
   public void ensurePrivFieldPresent( int field_nr ) throws Exception
   {
      if ( isPrivFieldSet(field_nr) )   return;
      // field is not set, set a default value
      byte[] field_value = getDefaultField( field_nr, true );
      String field_value_str = new String( field_value );
      putPrivField( field_nr, field_value_str );
   }
   
   public void ensureFieldPresent( int field_nr ) throws Exception
   {
      if ( isFieldSet(field_nr) )   return;
      // field is not set, set a default value
      byte[] field_value = getDefaultField( field_nr, false );
      putField( field_nr, field_value );
   }

   // returns default values for many universally known fields
   // --------------------------------------------------------
   public byte[] getDefaultField( int field_nr, boolean priv_field ) throws Exception
   {
      final int TEXT_FIELD = 0;
      final int NUMERIC_FIELD = 1;
      final int SIGNED_NUMERIC_FIELD = 3;
      
      int field_type = -1;
      int field_length = -1;
      byte[] field_value;
      
      if ( priv_field )
      {
          switch ( field_nr )
         {
            case 6:
               field_type = NUMERIC_FIELD;
               field_length = 2;
               break;
            case 3:
               field_type = TEXT_FIELD;
               field_length = 48;
               break;
            default:
               break;
         }         
      }
      else
      {
         switch ( field_nr )
         {
            case 2:
               field_type = NUMERIC_FIELD;
               field_length = 9;
               break;
            case 3:
            case 11:
            case 12:
               field_type = NUMERIC_FIELD;
               field_length = 6;
               break;
            case 7:
               field_type = NUMERIC_FIELD;
               field_length = 10;
               break;
            case 13:
            case 14:
            case 15:
               field_type = NUMERIC_FIELD;
               field_length = 4;
               break;
            case 22:
               field_type = NUMERIC_FIELD;
               field_length = 3;
               break;
            case 25:
               field_type = NUMERIC_FIELD;
               field_length = 2;
               break;
            case 28:
            case 30:
               field_type = SIGNED_NUMERIC_FIELD;
               field_length = 9;
               break;
            case 37:
               field_type = NUMERIC_FIELD;
               field_length = 12;
               break;
            case 38:
               field_type = TEXT_FIELD;
               field_length = 6;
               break;
            case 41:
               field_type = TEXT_FIELD;
               field_length = 8;
               break;
            case 42:
            case 123:
               field_type = TEXT_FIELD;
               field_length = 15;
               break;
            case 43:
               field_type = TEXT_FIELD;
               field_length = 40;
               break;
            case 66:
               field_type = NUMERIC_FIELD;
               field_length = 1;
               break;
            case 90:
               field_type = NUMERIC_FIELD;
               field_length = 42;
               break;
      		case 95:
               field_type = SIGNED_NUMERIC_FIELD;
               field_length = 42;
               break;
            default:
               throw new XSoftwareFailure();
         }
      }

      field_value = new byte[field_length];
      
      // set default values
      switch ( field_type )
      {
         case NUMERIC_FIELD:
         {
            byte fill_char = "0".getBytes()[0];
            for ( int i = 0; i < field_length; i++ )   field_value[i] = fill_char;
            break;
         }
         case TEXT_FIELD:
         {
            byte fill_char = " ".getBytes()[0];
            for ( int i = 0; i < field_length; i++ )   field_value[i] = fill_char;
            break;
         }
         case SIGNED_NUMERIC_FIELD:
         {
            byte fill_char = "0".getBytes()[0];
            field_value[0] = "C".getBytes()[0];
            for ( int i = 1; i < field_length; i++ )   field_value[i] = fill_char;
            break;
         }
         default:
            throw new XSoftwareFailure();
      }

      return field_value;
   }

   
   /////////////////////////////////////////////////////////////////////////
   // add default values for mandatory fields that have not been populated
   /////////////////////////////////////////////////////////////////////////
   public void ensureMandatoryFieldsPresent() throws Exception
   {
      if ( !isFieldSet( 2 ) || 
    	   !isFieldSet( 14 ) )
      {
    	  Track2 track2 = null;
    	  String track2_string = null;
    	  
    	  // Try to extract PAN & Expiry from Track 2 if available:
    	  try
    	  {
    		  track2_string = getField( 35 );
    	  }
    	  catch ( XBelvidor ex) {}
    	  
    	  if ( track2_string != null )
    	  {
    	      try
    	      {
    	    	  track2 = new Track2( track2_string );
    	      }
    	      catch (XFieldUnableToConstruct ex) {}
    	  }
    	  
    	  if ( !isFieldSet( 2 ) )
    	  {
    		  String new_value = null;
    		  
    		  if ( track2 != null )
    			  new_value = track2.getPan();

    		  try 
    		  {
    		     putField( 2, new_value );
    		  }
    		  catch ( Throwable e ) {}
    	  }
    	  
    	  if ( !isFieldSet( 14 ) )
    	  {
    		  String new_value = null;
    		  
    		  if ( track2 != null )
    			  new_value = track2.getExpiryDate();
    		  
    		  try 
    		  {
    			  putField( 14, new_value );
    		  }
    		  catch ( Throwable e ) {}
    	  }
      }
      
      ensureFieldPresent( 28 );
      ensureFieldPresent( 30 );
      ensureFieldPresent( 37 );
      ensurePrivFieldPresent( 6 );
   }

   // add Response IccData to Request IccData
   // ----------------------------------------------
   public void addResponseIccDataToRequestIccData(Tran tran) throws XBelvidor
   {     
      if ( tran.isIccChipTransaction() )
      {
    	  if (tran.db.icc_data_req == null)
    	  {
			 AEventRecord event_record 
			 = new TranmgrIccDataNotPresent( new AContext[] 
			           {new MessageContext(this.getMsgType()) , new TransactionContext(tran.db)} );
			 EventRecorder.recordEvent(event_record);
			 return;
    	  }
    	   
		  StructuredIccData req_struct_icc_data = this.getStructuredIccData();
		  
		  if ( req_struct_icc_data == null )
		  { 
			 AEventRecord event_record 
			 = new TranmgrIccDataNotPresent( new AContext[] 
		      {new MessageContext(this.getMsgType()) , new TransactionContext(tran.db)} );
			 EventRecorder.recordEvent(event_record);
			 return;
		  }
					 
		  IccData req_icc_data = req_struct_icc_data.getIccData();
					 
	      if ( req_icc_data == null )	
	      {
			 AEventRecord event_record 
			 = new TranmgrIccDataNotPresent( new AContext[] 
				 {new MessageContext(this.getMsgType()) , new TransactionContext(tran.db)} );
			 EventRecorder.recordEvent(event_record);
			 return;
	      }
				     
	      IccData rsp_icc_data = tran.getResponseIccData(); 
				     
	      if ( rsp_icc_data == null )
	      {
			 return;
	      }
				 	 
	      IccResponse icc_rsp = rsp_icc_data.getIccResponse();
				
	      if ( icc_rsp == null )
	      {
			 return;
	      }
          else
          {
             req_icc_data.setIccResponse(icc_rsp);
             this.putStructuredIccData( new StructuredIccData(req_icc_data) );
          }
	   }
   }
   
   // mapIccToMagStripe
   // -----------------
   
   public void mapIccToMagStripe(SinkNode sink_node) throws Exception 
   {
		if ( sink_node == null )
		{
			throw new XInputParameterError("mapIccToMagStripe","tran",null);
		}
				  
		// only map if the sink node asks for it
		
		if ( !sink_node.shouldMapIccToMagstripe() )
		{
			return;
		}
		  
		// pan entry mode transformation: 05/07 -> 90, 95 -> 02
	
		PosEntryMode pem = this.getPosEntryMode();
		
		String pam_str = pem.getPanEntryMode();
    
		if ( pam_str.equals("05") ||
		     pam_str.equals("07")  )
		{
			pem.putPanEntryMode("90");
		}
		else if ( pam_str.equals("95")  )
		{
			pem.putPanEntryMode("02");
		}

		putPosEntryMode(pem);
		
		// pos data code transformation: card data input mode 5/7 -> 2
		
		PosDataCode pdc = this.getPosDataCode();
		
		String cdim = pdc.getCardDataInputMode();
	  
		if ( cdim.equals("5") )
		{
			pdc.putCardDataInputMode("2");
		}
		if ( cdim.equals("7") )
		{
			pdc.putCardDataInputMode("2");
		}

		putPosDataCode(pdc);
		
		clearPrivField( 25 );
	}
  
  void removeSensitiveData()
  {
	  clearField( 2 );
	  clearField( 35 );
	  clearField( 45 );
  }

  long getUnpackTime()
  {
	  return unpack_time;
  }

  byte[] getRawMsgData()
  {
	  return raw_incoming_data;
  }
  
   ////////////////////
   // Helper functions
   ////////////////////

   private boolean enoughInfoForPaymentsTransaction()
   {
      // payments need field 98, or field 103 with 127.19, or 127.23
      boolean enough_info = false;
      if ( isFieldSet( 98 ) )   enough_info = true;
      else if ( isFieldSet( 103 ) && isPrivFieldSet( 19 ) )   enough_info = true;
      else if ( isPrivFieldSet( 23 ) )   enough_info = true;
      return enough_info;
   }

   boolean isIccDataValidationRequired() 
   { 
	   return TranmgrMsg.should_validate_icc_data; 
   }
   boolean isIccChipTransaction()
   {
      // chip pan entry mode and private field 25 present
      boolean pan_entry_mode_is_icc = false;
      try 
      { 
    	  String pan_entry_mode = getPosEntryMode().getPanEntryMode(); 
    	  pan_entry_mode_is_icc = pan_entry_mode.equals("05") ||
    	                          pan_entry_mode.equals("07") ||
    	                          pan_entry_mode.equals("95"); 
    	  if ( !pan_entry_mode_is_icc )
    		 return false;
    	  return this.isPrivFieldSet( 25 ); 
      }
      catch (Exception e) {}
      return false;
   }
   
   boolean isIncrementalAuth()
   {
		StructuredData structured_data = null;
		
		try
		{
			structured_data = this.getStructuredData();	
			if ( structured_data == null )
				return false;
			return structured_data.isIncrementalAuthMessage();
		}
		catch(Exception e){}
			
		return false;
   }

   
   // Tran Type
   // ---------

   public static class TranType extends Iso8583Post.TranType
   {
      // tran types for which stand-in is not allowed
      
      private static Hashtable tran_types_not_allowed_for_standin = new Hashtable();
      
      static {
         tran_types_not_allowed_for_standin.put("04","04");
         tran_types_not_allowed_for_standin.put("05","05");
         tran_types_not_allowed_for_standin.put("06","06");
         tran_types_not_allowed_for_standin.put("07","07");
         tran_types_not_allowed_for_standin.put("10","10");
   		 tran_types_not_allowed_for_standin.put("19","19");
         tran_types_not_allowed_for_standin.put("12","12");
         tran_types_not_allowed_for_standin.put("25","25");
         tran_types_not_allowed_for_standin.put("32","32");
         tran_types_not_allowed_for_standin.put("42","42");
         tran_types_not_allowed_for_standin.put("52","52");
      }
      
      private static Hashtable tran_types_not_allowed_for_accountbased_tran = new Hashtable();
      
      static {

         // These types can NOT be part of an acq or iss account based transaction
         tran_types_not_allowed_for_accountbased_tran.put("37","37");
         tran_types_not_allowed_for_accountbased_tran.put("39","39");
		 tran_types_not_allowed_for_accountbased_tran.put("90","90");
		 tran_types_not_allowed_for_accountbased_tran.put("92","92");
      }
      
      public static boolean isStandinAllowed( String tran_type )
      {
          // if standin not allowed for this tran type return false, true otherwise
          if ( tran_types_not_allowed_for_standin.containsKey( tran_type ) )   return false;
          return true;
      }
      public static boolean isValidForAccountBasedTran( String tran_type )
      {
          // if not valid for Acq or Iss account based tran return false, true otherwise
          if ( tran_types_not_allowed_for_accountbased_tran.containsKey( tran_type ) )   return false;
          return true;
      }
   }
}
