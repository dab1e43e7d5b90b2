/*
 * Defines an abstract, read-and-write view of a single transaction record. Concrete subclasses
 * supply the storage by implementing abstract public getters and protected setters for each field.
 * A second group of optional accessors has bodies that throw XAbstractMethodCalled, so a subclass
 * overrides only the ones it actually carries. The concrete logic here is built purely on those
 * accessors. Request and response structured data are re-parsed into a fresh StructuredData on
 * every call, and active-active writes re-serialize the whole structure. isCompletedState combines
 * the state with the abort reason, and getTranContextArray turns the record into event-recorder
 * contexts.
 */
package belvidor.realtime.sdk.extract;

import java.sql.Timestamp;
import java.util.ArrayList;

import belvidor.realtime.apps.tranmgr.EConversionType;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;
import belvidor.realtime.sdk.eventrecorder.contexts.Track2Context;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.message.bitmap.AccountTypeQualifiers;
import belvidor.realtime.sdk.message.bitmap.AdditionalPosDataCode;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Declares no instance fields of its own, so every value a method here reads or writes passes
 * through the subclass's implementations of the get and put methods below.
 */
public abstract class ATranProxy
{
    public static class StandIn
    {
        public static final int _0_NONE        = 0x00000000;
        public static final int _1_ONLINE      = 0x00000001;
        public static final int _2_OFFLINE     = 0x00000002;
        public static final int _3_TIMEOUT     = 0x00000003;

        /**
         * The constructor has package access, so code outside this package can neither instantiate
         * nor subclass StandIn; the constants are meant to be used statically.
         */
        StandIn()
        {
            ;
        }
    }
 
    /**
     * Abort reason codes. UNKNOWN is -1 so it cannot clash with the codes counted up from 0.
     * Because COULD_NOT_ALLOC_RESOURCES is 0, an int left at its default reads as that reason
     * rather than as UNKNOWN. Three of these codes make an aborted transaction resubmittable in
     * isCompletedState.
     */
    public static class AbortReason
    {
        public static final int UNKNOWN = -1;
        public static final int COULD_NOT_ALLOC_RESOURCES  = 0x00000000;
        public static final int SFWD_RSP_ERROR             = 0x00000001;
        public static final int ABORTED_BY_OPERATOR        = 0x00000002;
        public static final int AGED_AND_INCOMPLETE        = 0x00000003;
        public static final int SFWD_UNDELIVERABLE         = 0x00000004;
        public static final int ADV_DECLINED_BY_TM         = 0x00000005;
        public static final int SFWD_UNDELIVERABLE_NO_REV  = 0x00000006;

        /**
         * Package-access constructor, as in StandIn, so the class serves only as a holder of
         * constants for code outside this package.
         */
        AbortReason()
        {
            ;
        }
    }
    
    /**
     * Returns one of the AbortReason codes. isCompletedState fetches it on every call but consults
     * it only when getState() is State._100_ERROR.
     */
    public abstract int            getAbortReason();
    public abstract String         getAbortRspCode();
    public abstract int            getAbortState();
    public abstract Timestamp      getAbortTime();
    public abstract String         getAccountId1();
    public abstract String         getAccountId2(); 
    
    /**
     * Parses the request structured data afresh through getStructuredDataReqInstance and returns
     * its active-active section. It returns null when getStructuredDataReq() is null. The parsed
     * instance is thrown away afterwards, so editing the returned message does not change the
     * stored string; write changes back with putActiveActiveDataReq.
     */
    public HashtableMessage getActiveActiveDataReq() throws Exception
    {
        StructuredData structured_data_req = getStructuredDataReqInstance();
        if (structured_data_req == null)
            return null;
        return structured_data_req.getActiveActiveData();
    }

    /**
     * Single-key form of the request lookup. It takes the same null path when there is no request
     * structured data, and otherwise returns what StructuredData.getActiveActiveData(key) gives
     * for that key.
     */
    public String getActiveActiveDataReq(String key) throws Exception
    {
        StructuredData structured_data_req = getStructuredDataReqInstance();
        if (structured_data_req == null)
            return null;
        return structured_data_req.getActiveActiveData(key);
    }

    /**
     * Response-side twin of the request getter. It parses getStructuredDataRsp() into a new
     * instance on each call and returns null when that string is null.
     */
    public HashtableMessage getActiveActiveDataRsp() throws Exception
    {
        StructuredData structured_data_rsp = getStructuredDataRspInstance();
        if (structured_data_rsp == null)
            return null;
        return structured_data_rsp.getActiveActiveData();
    }

    /**
     * Single-key lookup in the response active-active data. It returns null when there is no
     * response structured data at all, before any key is examined.
     */
    public String getActiveActiveDataRsp(String key) throws Exception
    {
        StructuredData structured_data_rsp = getStructuredDataRspInstance();
        if (structured_data_rsp == null)
            return null;
        return structured_data_rsp.getActiveActiveData(key);
    }
    
    public abstract AdditionalPosDataCode           getAdditionalPosDataCode();
    public abstract String         getAdditionalPosDataCodeAsString();
    public abstract String         getAdditionalRspData();
    public abstract String         getAddressVerificationData();
    public abstract String         getAddressVerificationResult();
    public abstract double         getAmountAvailable();
    public abstract double         getAmountCashApproved();
    public abstract double         getAmountCashFinal();
    public abstract double         getAmountCashRequested();
    public abstract double         getAmountTranApproved();
    public abstract double         getAmountTranFinal();
    public abstract double         getAmountTranImpact();
    /**
     * Optional accessor. The default body throws XAbstractMethodCalled, built from
     * ATranProxy.class, the runtime subclass and the method name. Since no throws clause is
     * declared, that exception must be unchecked. A subclass that stores this amount has to
     * override it.
     */
    public double                  getAmountTranPreAuthorization()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getAmountTranPreAuthorization()");    
    }
    public abstract double         getAmountTranRequested();
    public abstract String         getAuthIdRsp();
    public abstract String         getAuthIdRspLength();
    public abstract String         getAuthLifeCycle();
    public abstract String         getAuthReason();
    public abstract String         getAuthType();
    public abstract String         getAuthorizingInst();                  
    public abstract AuthProfile    getAuthProfile();
    public abstract String         getBankDetails();
    public abstract String         getCardAcceptorIdCode();
    public abstract String         getCardAcceptorNameLocation();
    public abstract String         getCardAcceptorTermId();
    public abstract String         getCardProduct();
    public abstract String         getCardSeqNr();
    public abstract String         getCardVerificationResult();
    public abstract String         getCheckData();
    @Deprecated
    public abstract String         getControlNodeName();
    public abstract ArrayList<NotificationTran> getNotificationTrans();
    public abstract String         getCurrencyCodeTran();
    public abstract String         getCustomerId();
    /**
     * Int completion codes 0 to 2. Like StandIn, its package-access constructor keeps outside code
     * from instantiating it.
     */
    public static class CompletionState
    {
        public static final int NOT_COMPLETED        = 0x00000000;
        public static final int COMPLETED            = 0x00000001;
        public static final int MANUALY_COMPLETED    = 0x00000002;

        CompletionState()
        {
            ;
        }
    }
    /**
     * Returns the ECVVAuthAvailability enum declared near the end of this class. The default
     * throws XAbstractMethodCalled, so callers on a subclass that doesn't override it get an
     * unchecked exception rather than UNKNOWN_OR_NOT_APPLICABLE.
     */
    public ECVVAuthAvailability    getCVVAuthAvailability()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCVVAuthAvailability()");    
    }
    /**
     * Same default-throw behaviour as the CVV accessor above; the two are overridden
     * independently.
     */
    public ECVVAuthAvailability    getCVV2AuthAvailability()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCVV2AuthAvailability()");    
    }
    public abstract String               getDateLocal();
    /**
     * Draft capture codes 0 to 3 with two static helpers. The private constructor means no
     * instance can be created anywhere.
     */
    public static class DraftCapture
    {
        public static final int ONLINE              = 0x00000000;
        public static final int STORE_AND_FORWARD   = 0x00000001;
        public static final int PAPER               = 0x00000002;
        public static final int BATCH_UPLOAD        = 0x00000003;

        private DraftCapture()
        {                 
            ;
        }

        /**
         * Maps a code to a display label, using spaces where the constant names use underscores:
         * getString(1) gives "STORE AND FORWARD". Any other value, such as 4 or -1, falls to the
         * default branch and throws XSoftwareFailure instead of returning a placeholder.
         */
        public static String getString(int x) throws Exception
        {
            switch(x) 
            {   
                case DraftCapture.ONLINE           : return "ONLINE";
                case DraftCapture.STORE_AND_FORWARD: return "STORE AND FORWARD";
                case DraftCapture.PAPER            : return "PAPER";
                case DraftCapture.BATCH_UPLOAD     : return "BATCH UPLOAD";
                default                            : throw new XSoftwareFailure();
            }        
        }

        /**
         * Decides whether two draft capture codes may be combined. The result is symmetric in its
         * arguments. For example, (ONLINE, STORE_AND_FORWARD) gives true, (PAPER, PAPER) gives
         * true, (PAPER, BATCH_UPLOAD) gives false and (ONLINE, PAPER) gives false.
         */
        public static boolean validCombination(int c1, int c2)
        {    
            // Equality is tested first, so any identical pair passes, including a pair of values
            // outside the four defined constants such as (7, 7).
            if (c1 == c2)
            {
                return true;    
            }
            // ONLINE and STORE_AND_FORWARD are the only distinct codes treated as interchangeable;
            // every other mixed pair reaches the final false.
            if (c1 == DraftCapture.ONLINE || c1 == DraftCapture.STORE_AND_FORWARD)
            {
                if (c2 == DraftCapture.ONLINE || c2 == DraftCapture.STORE_AND_FORWARD)
                {
                    return true;                    
                }
            }
            return false;
        }
        
    }    
    /**
     * Int draft capture code. DraftCapture.getString accepts only 0 to 3, so a value outside that
     * range makes it throw when labelled.
     */
    public abstract int            getDraftCapture();          
    /**
     * Optional accessor with the throwing default. The string form below has its own separate
     * default and must be overridden separately.
     */
    public DCCStatusCode           getDCCStatusCode()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getDCCStatusCode()");
    }
    public String                  getDCCStatusCodeAsString()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getDCCStatusCodeAsString()");
    }
    public abstract String         getExpiryDate();             
    public abstract String         getExtendedCardAcceptorId();
    public abstract String         getExtendedCardAcceptorTermId();
    public abstract String         getExtendedPaymentCode();
    public abstract String         getExtendedResponseCodeReqRsp();
    public abstract String         getExtendedResponseCodeRev();
    public abstract String         getExtendedResponseCodeAbort();
    public abstract double         getFeeTran();
    public abstract double         getFeeTranOriginal();
    public double                  getFeeTranPreAuthorization()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getFeeTranPreAuthorization()");    
    }
    public abstract double         getFeeTranProc();
    public abstract String         getFileUpdateCode();
    public abstract String         getFileUpdateName();
    public abstract String         getFromAccount();
    public abstract String         getGmtDateTime();            

    /**
     * Each ICC field is exposed both as a raw string and as an IccData object. Only the IccData
     * getters declare throws Exception.
     */
    public abstract String         getIccDataReqAsString();
    public abstract String         getIccDataRspAsString();
    public abstract IccData        getIccDataReq() throws Exception;
    public abstract IccData        getIccDataRsp() throws Exception;

    /**
     * The inbound timestamp getters mostly spell the suffix TimeStamp, except getInReqTimestamp,
     * while the outbound group uses Timestamp. An override must match each name exactly, or it
     * declares a new method instead of implementing the abstract one.
     */
    public abstract Timestamp      getInActivAdvRspTimeStamp();
    public abstract Timestamp      getInActivAdvTimeStamp();
    public abstract Timestamp      getInAdvRspTimeStamp();
    public abstract Timestamp      getInAdvTimeStamp();
    public abstract Timestamp      getInCmpRspTimeStamp();
    public abstract Timestamp      getInCmpTimeStamp();
    public abstract Timestamp      getInNotifyAdvRspTimeStamp();
    public abstract Timestamp      getInReconAdvRspTimeStamp();
    public abstract Timestamp      getInReconAdvTimeStamp();
    public abstract Timestamp      getInReqRspTimeStamp();
    public abstract Timestamp      getInReqTimestamp();
    public abstract Timestamp      getInRevRspTimeStamp();
    public abstract Timestamp      getInRevTimeStamp();
    public abstract double         getLedgerBalance(); 
    public abstract String         getMerchantType();           
    public abstract int            getMsgClass();
    public abstract String         getMsgReasonCodeAdv();
    public abstract String         getMsgReasonCodeReqIn();
    public abstract String         getMsgReasonCodeReqOut();
    public abstract String         getMsgReasonCodeRev();
    /**
     * Int message type. getTranContextArray always passes it to a MessageContext, so every context
     * array carries one.
     */
    public abstract int            getMsgType();
    public abstract String         getOriginalNode();  
    /**
     * Outbound timestamps consistently use the Timestamp spelling, unlike most of the inbound
     * group above.
     */
    public abstract Timestamp      getOutActivAdvRspTimestamp();
    public abstract Timestamp      getOutActivAdvTimestamp();
    public abstract Timestamp      getOutAdvRspTimestamp();
    public abstract Timestamp      getOutAdvTimestamp();
    public abstract Timestamp      getOutCmpRspTimestamp();
    public abstract Timestamp      getOutCmpTimestamp();
    public abstract Timestamp      getOutNotifyAdvTimestamp();
    public abstract Timestamp      getOutReconAdvRspTimestamp();
    public abstract Timestamp      getOutReconAdvTimestamp();
    public abstract Timestamp      getOutReqRspTimestamp();
    public abstract Timestamp      getOutReqTimestamp();
    public abstract Timestamp      getOutRevRspTimestamp();
    public abstract Timestamp      getOutRevTimestamp();
    /**
     * getTranContextArray uses the PAN for a PanContext only when getTrack2() returns null.
     */
    public abstract String         getPan();
    public abstract String         getPanEncrypted();
    public abstract String         getPanReference();
    public abstract String         getPayee();
    public abstract String         getPayeeNameAndAddress();
    public abstract String         getPayerAccount();
    public abstract String         getPosConditionCode();
    public abstract String         getPosData();
    public abstract PosDataCode    getPosDataCode();
    public abstract String         getPosDataCodeAsString();
    public abstract PosEntryMode   getPosEntryMode();
    public abstract String         getPosEntryModeAsString();
    public abstract PosGeographicData getPosGeographicData();
    public abstract String         getPosGeographicDataAsString();
    public abstract String         getPosPinCaptureCode();
    public abstract ProcessingCode getProcessingCode();
    public abstract String         getReceivingInst();
    public abstract String         getRecordId();
    /**
     * Optional accessor with the throwing default; its setter putResubmitAdvOriginalTranNr has the
     * same default.
     */
    public String                  getResubmitAdvOriginalTranNr()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getResubmitAdvOriginalTranNr()");   
    }
    public abstract String         getRetrievalRefNr();
    public abstract String         getRspCodeCmp();
    public abstract String         getRspCodeReqRsp();
    public abstract String         getRspCodeRev();
    public abstract ServiceRestrictionCode  getServiceRestrictionCode();
    public abstract String         getServiceRestrictionCodeAsString();
    public abstract String         getServiceStationData();
    /**
     * getTranContextArray prefers this sink-side value for the AcquirerContext and falls back to
     * getSourceNodeAcquiringInst only when this returns null.
     */
    public abstract String         getSinkNodeAcquiringInst();  
    public abstract String         getSinkNodeCardAcceptorIdCode();        
    public abstract String         getSinkNodeCardAcceptorTermId();        
    public abstract String         getSinkNodeAdvSysTrace();
    public abstract double         getSinkNodeAmountApproved();
    public abstract double         getSinkNodeAmountFinal();
    public abstract double         getSinkNodeAmountImpact();
    /**
     * Optional sink-node amount. It throws by default, unlike the other sink-node amount getters,
     * which are abstract.
     */
    public double                  getSinkNodeAmountTranPreAuthorization()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getSinkNodeAmountTranPreAuthorization()");    
    }
    public abstract double         getSinkNodeAmountRequested();
    public abstract int            getSinkNodeBatch();
    public abstract boolean        getSinkNodeBatchException();           
    public abstract double         getSinkNodeCashApproved();
    public abstract double         getSinkNodeCashFinal();
    public abstract double         getSinkNodeCashRequested();
    public abstract String         getSinkNodeConversionRate();       
    public abstract String         getSinkNodeCurrencyCode();           
    public abstract String         getSinkNodeDateConversion();       
    public abstract String         getSinkNodeDateSettlement();       
    public abstract String         getSinkNodeEchoData(); 
    public abstract double         getSinkNodeFee();
    public abstract double         getSinkNodeFeeOriginal();
    public abstract double         getSinkNodeFeeProc();
    /**
     * Optional sink-node fee with the throwing default; it pairs with
     * putSinkNodeFeeTranPreAuthorization.
     */
    public double                  getSinkNodeFeeTranPreAuthorization()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getSinkNodeFeeTranPreAuthorization()");    
    }
    public abstract String         getSinkNodeForwardingInst();
    /**
     * A null name means getTranContextArray adds no SinkNodeContext and hands null for it to
     * TranInfoContext.
     */
    public abstract String         getSinkNodeName();
    public abstract String         getSinkNodeOriginalData(); 
    public abstract int            getSinkNodeReconciliationEntity();     
    public abstract String         getSinkNodeReqSysTrace();
    public abstract String         getSinkNodeRetentionData(); 
    public abstract String         getSinkNodeRevSysTrace();
    
    /**
     * Used for the AcquirerContext only when the sink-side acquiring institution is null.
     */
    public abstract String         getSourceNodeAcquiringInst();  
    public abstract String         getSourceNodeAdditionalData();                
    public abstract double         getSourceNodeAmountApproved();
    public abstract double         getSourceNodeAmountFinal();
    public abstract double         getSourceNodeAmountImpact();
    public abstract double         getSourceNodeAmountRequested();
    public abstract int            getSourceNodeBatch();
    public abstract boolean        getSourceNodeBatchException();          
    public abstract double         getSourceNodeCashApproved();
    public abstract double         getSourceNodeCashFinal();
    public abstract double         getSourceNodeCashRequested();
    public abstract String         getSourceNodeConversionRate();       
    public abstract String         getSourceNodeCurrencyCode();           
    public abstract String         getSourceNodeDateConversion();       
    public abstract String         getSourceNodeDateSettlement();       
    public abstract String         getSourceNodeEchoData(); 
    public abstract double         getSourceNodeFee();
    public abstract double         getSourceNodeFeeOriginal();
    public abstract double         getSourceNodeFeeProc();
    public abstract String         getSourceNodeForwardingInst();
    public abstract String         getSourceNodeKey();
    /**
     * A null name suppresses the SourceNodeContext in getTranContextArray.
     */
    public abstract String         getSourceNodeName();
    public abstract String         getSourceNodeOriginalData(); 
    public abstract String         getSourceNodeOriginalKey();                
    public abstract int            getSourceNodeReconciliationEntity();     
    public abstract String         getSourceNodeRetentionData(); 
    public abstract String         getSourceNodeSysTrace();                
    public abstract String         getSponsorBank();
    public abstract int            getStandIn();   
    /**
     * Returns one of the State codes. isCompletedState switches on this value, and
     * State.isFinalState and State.getDescription interpret it.
     */
    public abstract int            getState(); 
    /**
     * Raw request structured data string. Null means there is none: the helpers below then return
     * null instead of building an empty StructuredData.
     */
    public abstract String         getStructuredDataReq();     
    /**
     * The boolean overloads are not used by any concrete method here; the parsing helpers call
     * only the no-argument forms.
     */
    public abstract String         getStructuredDataReq(boolean with_sub_fields);     
    public abstract String         getStructuredDataRsp();
    public abstract String         getStructuredDataRsp(boolean with_sub_fields);
        
    /**
     * Turns a raw structured-data string into a StructuredData. Null input gives null output. Any
     * non-null string, including an empty one, is parsed with fromMsgString, and any
     * XSoftwareFailure it raises passes straight to the caller.
     */
    private StructuredData getStructuredDataInstance(String structured_data) throws XSoftwareFailure  
    {
        if (structured_data == null)
            return null;
        
        // A new instance is built on every call with no caching, so each get or put on
        // active-active data pays for a full parse.
        StructuredData structured_data_instance = new StructuredData();  
        structured_data_instance.fromMsgString(structured_data);
        return structured_data_instance;          
    }

    /**
     * Request-side entry point that the active-active getters, setters and
     * isActiveActiveTransactionReq all go through.
     */
    public StructuredData getStructuredDataReqInstance() throws XSoftwareFailure
    {
        return getStructuredDataInstance(getStructuredDataReq()); 
    }
    /**
     * Response-side counterpart. It parses getStructuredDataRsp() and returns null when that
     * string is null.
     */
    public StructuredData getStructuredDataRspInstance() throws XSoftwareFailure
    {
        return getStructuredDataInstance(getStructuredDataRsp()); 
    }

    public abstract String         getTerminalOwner(); 
    public abstract String         getTimeLocal();      
    public abstract byte[]         getTimestamp();
    public abstract String         getToAccount();        
    public abstract String         getTotalsGroup();                
    public abstract String         getTrack1();       
    /**
     * getTranContextArray calls this twice, once for the null check and once to build the
     * Track2Context, so the result should be the same on both calls.
     */
    public abstract Track2         getTrack2();
    public abstract String         getTrack2AsString();
    public abstract long           getTranNr();
    public abstract long           getTranNrNext();        
    public abstract long           getTranNrPrev();    
    public abstract TransactionReference getTranReference();
    public abstract String         getTranType();
    public abstract String         getUserReserved1();

    /**
     * Returned as a String. The Secure3DResult constants are one-character strings, so compare
     * against them with equals rather than ==.
     */
    public abstract String         get3dSecureResult();
    public abstract String         getOriginatorAuthorizerSettlementDateReq();
    public abstract String         getOriginatorAuthorizerSettlementDateRsp();
    public abstract String         getIssuerNetworkId();
    public abstract String         getUcafData();
    public abstract String         getExtendedTranType();
    public abstract AccountTypeQualifiers getAccountTypeQualifiers();
    public abstract String         getAcquirerNetworkId();
    /**
     * The optional accessors from here to getCorrelationId all throw XAbstractMethodCalled by
     * default, with the method name in the exception; override each one the subclass stores.
     */
    public String                  getLateRspCode()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getLateRspCode()");    
    }
    /**
     * Actual, maximum and minimum network ids are three independent optional accessors; overriding
     * one does not supply the others.
     */
    public String                  getNetworkIdActual()
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkIdActual()");    
    }
    public String                  getNetworkIdMax()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkIdMax()");    
    }
    public String                  getNetworkIdMin()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkIdMin()");    
    }
    public String                  getNetworkProgramIdActual() 
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkProgramIdActual()");    
    }
    public String                  getNetworkProgramIdMax()        
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkProgramIdMax()");    
    }
    public String                  getNetworkProgramIdMin()        
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkProgramIdMin()");    
    }
    /**
     * The network fee trio returns doubles. As with the ids, each one throws until it is
     * overridden individually.
     */
    public double                  getNetworkFeeActual()           
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkFeeActual()");    
    }
    public double                  getNetworkFeeMax()              
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkFeeMax()");    
    }
    public double                  getNetworkFeeMin()  
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getNetworkFeeMin()");    
    }
    /**
     * Returns an EConversionType from the transaction-manager application package; the default
     * throws like the other optional accessors.
     */
    public EConversionType         getCreditDebitConversionType()     
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCreditDebitConversionType()");    
    }    
    public String                  getFromAccountTypeConverted()  
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getFromAccountTypeConverted()");    
    }
    public String                  getToAccountTypeConverted()     
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getToAccountTypeConverted()");    
    }
    public String                  getCardHolderAuthMethodConverted() 
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCardHolderAuthMethodConverted()");    
    }
    public String                  getOriginalCardAcceptorNameLocation()       
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getOriginalCardAcceptorNameLocation()");    
    }
    /**
     * Because the default throws, a subclass without this field gives no false fallback; callers
     * must expect the unchecked exception.
     */
    public boolean               getSuspended()       
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getSuspended()");    
    }

    public long                       getCustomerTranNr()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCustomerTranNr()");
    }
    
    public long                       getExternalTranNrNext()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getExternalTranNrNext()");
    }    
    /**
     * Optional getter whose setter putCorrelationId is public, unlike the other setters in this
     * class.
     */
    public String                      getCorrelationId()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "getCorrelationId()");
    }
    
    /**
     * The setters are protected, so only subclasses and classes in this package can write fields;
     * public callers see a read-only record.
     */
    protected abstract void        putAbortReason(int abort_reason);
    protected abstract void        putAbortRspCode(String abort_rsp_code);
    protected abstract void        putAbortState(int abort_state);
    protected abstract void        putAbortTime(Timestamp abort_time);
    protected abstract void        putAccountId1(String account_id_1); 
    protected abstract void        putAccountId2(String account_id_2);

    /**
     * Read-modify-write on the request structured data. It parses the current string, merges the
     * message into the active-active section, serializes the whole structure with toMsgString and
     * stores it through putStructuredDataReq, so the stored string is replaced as a whole.
     */
    protected void putActiveActiveDataReq(HashtableMessage message) throws Exception
    {
        StructuredData structured_data_req = getStructuredDataReqInstance();
        // With no request structured data yet, it starts from an empty StructuredData, so the
        // first write creates the data instead of failing on null.
        if (structured_data_req == null)
            structured_data_req = new StructuredData();
        
        structured_data_req.putActiveActiveData(message);

        // The full structure is serialized, not just the active-active part, because
        // putStructuredDataReq overwrites the entire stored string.
        String new_structured_data = structured_data_req.toMsgString();
        putStructuredDataReq(new_structured_data);
    }

    /**
     * Single-entry form. It follows the same parse-or-create, update, serialize and store sequence
     * for one key and value.
     */
    protected void putActiveActiveDataReq(String key, String value) throws Exception
    {
        StructuredData structured_data_req = getStructuredDataReqInstance();
        if (structured_data_req == null)
            structured_data_req = new StructuredData();
        
        structured_data_req.putActiveActiveData(key, value);
        
        putStructuredDataReq(structured_data_req.toMsgString());
    }
    
    /**
     * Response-side merge, mirroring the request version. It parses getStructuredDataRsp(), or
     * starts empty, then writes back through putStructuredDataRsp.
     */
    protected void putActiveActiveDataRsp(HashtableMessage message) throws Exception
    {
        StructuredData structured_data_rsp = getStructuredDataRspInstance();
        if (structured_data_rsp == null)
            structured_data_rsp = new StructuredData();
        
        structured_data_rsp.putActiveActiveData(message);

        String new_structured_data = structured_data_rsp.toMsgString();
        putStructuredDataRsp(new_structured_data);
    }

    /**
     * Single key and value on the response structured data, stored by re-serializing the whole
     * structure.
     */
    protected void putActiveActiveDataRsp(String key, String value) throws Exception
    {
        StructuredData structured_data_rsp = getStructuredDataRspInstance();
        if (structured_data_rsp == null)
            structured_data_rsp = new StructuredData();
        
        structured_data_rsp.putActiveActiveData(key, value);
        
        putStructuredDataRsp(structured_data_rsp.toMsgString());
    }

    protected abstract void        putAdditionalPosDataCode(AdditionalPosDataCode apdc);
    protected abstract void        putAdditionalPosDataCode(String apdc);    
    protected abstract void        putAdditionalRspData(String additional_rsp_data);
    protected abstract void        putAddressVerificationData(String address_verification_result);
    protected abstract void        putAddressVerificationResult(String address_verification_result);
    protected abstract void        putAmountAvailable(double amount_available);
    protected abstract void        putAmountCashApproved(double amount_cash_approved);
    protected abstract void        putAmountCashFinal(double amount_cash_final);
    protected abstract void        putAmountCashRequested(double amount_cash_requested);
    protected abstract void        putAmountTranApproved(double amount_tran_approved);
    protected abstract void        putAmountTranFinal(double amount_tran_final);
    protected abstract void        putAmountTranImpact(double amount_tran_impact);
    /**
     * Optional setter. Writing this amount on a subclass that doesn't override it throws
     * XAbstractMethodCalled instead of storing anything.
     */
    protected void                 putAmountTranPreAuthorization(double amount_tran_pre_auth)
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putAmountTranPreAuthorization()");    
    }
    protected abstract void        putAmountTranRequested(double amount_tran_requested);
    protected abstract void        putAuthIdRsp(String auth_id_rsp);
    protected abstract void        putAuthIdRspLength(String auth_id_rsp_len);
    protected abstract void        putAuthLifeCycle(String auth_life_cycle);
    protected abstract void        putAuthReason(String auth_reason);
    protected abstract void        putAuthType(String auth_type);
    protected abstract void        putAuthorizingInst(String authorizing_inst);                  
    protected abstract void        putAuthProfile(AuthProfile auth_profile);
    /**
     * The string overload declares throws Exception while the AuthProfile overload does not, so
     * only the string path can fail with a checked exception.
     */
    protected abstract void        putAuthProfile(String auth_profile) throws Exception;
    protected abstract void        putBankDetails(String bank_details);
    protected abstract void        putCardAcceptorIdCode(String card_acceptor_id_code);
    protected abstract void        putCardAcceptorNameLocation(String card_acceptor_name_location);
    protected abstract void        putCardAcceptorTermId(String card_acceptor_term_id);
    protected abstract void        putCardProduct(String card_product);
    protected abstract void        putCardSeqNr(String card_seq_nr);
    protected abstract void        putCardVerificationResult(String cvv_result);
    protected abstract void        putCheckData(String check_data);
    /**
     * Deprecated yet abstract, so every subclass must still implement it.
     */
    @Deprecated
    protected abstract void        putControlNodeName(String node_name);
    protected abstract void        putNotificationTrans(ArrayList<NotificationTran> notification_trans);    
    protected abstract void        putCurrencyCodeTran(String currency_code);
    protected abstract void        putCustomerId(String customer_id);
    protected abstract void        putDateLocal(String date_local);
    /**
     * Both DCC overloads throw by default with the same method name in the exception, so the
     * exception does not say which overload was called.
     */
    protected void                 putDCCStatusCode(String dcc_status_code)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putDCCStatusCode()");
    }
    protected void                 putDCCStatusCode(DCCStatusCode dcc_status_code)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putDCCStatusCode()");
    }
    protected abstract void        putDraftCapture(int draft_capture);     
    protected abstract void        putExpiryDate(String expiry_date);    
    protected abstract void        putExtendedCardAcceptorId(String extended_card_acceptor_id);
    protected abstract void        putExtendedCardAcceptorTermId(String extended_card_acceptor_term_id);
    protected abstract void        putExtendedPaymentCode(String payment_code);
    
    protected abstract void        putExtendedResponseCodeReqRsp(String extended_response_code);
    protected abstract void        putExtendedResponseCodeRev(String extended_response_code);
    protected abstract void        putExtendedResponseCodeAbort(String extended_response_code);
    protected abstract void        putFeeTran(double fee_tran);
    protected abstract void        putFeeTranOriginal(double fee_tran_original);
    /**
     * Optional fee setter with the throwing default; it pairs with getFeeTranPreAuthorization.
     */
    protected void                 putFeeTranPreAuthorization(double fee_tran_pre_auth)
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putFeeTranPreAuthorization()");    
    }
    protected abstract void        putFeeTranProc(double fee_tran_proc);
    protected abstract void        putFileUpdateCode(String file_update_code);
    protected abstract void        putFileUpdateName(String file_update_name);
    protected abstract void        putFromAccount(String from_account);
    protected abstract void        putGmtDateTime(String gmt_date_time);            

    /**
     * The request string overload declares no checked exception, while the IccData request
     * overload and both response overloads declare throws Exception.
     */
    protected abstract void        putIccDataReq(String icc_data);
    protected abstract void        putIccDataReq(IccData icc_data_obj) throws Exception;
    protected abstract void        putIccDataRsp(String rsp_icc_data) throws Exception;
    protected abstract void        putIccDataRsp(IccData rsp_icc_data) throws Exception;

    /**
     * The inbound timestamp setters share the mixed TimeStamp/Timestamp spelling of their getters.
     */
    protected abstract void        putInActivAdvRspTimeStamp(Timestamp activ_adv_rsp_time);
    protected abstract void        putInActivAdvTimeStamp(Timestamp activ_adv_time);
    protected abstract void        putInAdvRspTimeStamp(Timestamp adv_time);                
    protected abstract void        putInAdvTimeStamp(Timestamp adv_time);
    protected abstract void        putInCmpRspTimeStamp(Timestamp cmp_rsp_time);
    protected abstract void        putInCmpTimeStamp(Timestamp cmp_time);
    protected abstract void        putInNotifyAdvRspTimeStamp(Timestamp notify_adv_time);
    protected abstract void        putInReconAdvRspTimeStamp(Timestamp recon_adv_rsp_time);
    protected abstract void        putInReconAdvTimeStamp(Timestamp recon_adv_time);
    protected abstract void        putInReqRspTimeStamp(Timestamp req_rsp_time);
    protected abstract void        putInReqTimestamp(Timestamp req_time);
    protected abstract void        putInRevRspTimeStamp(Timestamp rev_rsp_time);
    protected abstract void        putInRevTimeStamp(Timestamp rev_time);  
    protected abstract void        putLedgerBalance(double ledger_balance); 
    protected abstract void        putMerchantType(String merchant_type);    

    protected abstract void        putMsgClass(int msg_class);   
    protected abstract void        putMsgReasonCodeAdv(String msg_reason);
    protected abstract void        putMsgReasonCodeReqIn(String msg_reason);
    protected abstract void        putMsgReasonCodeReqOut(String msg_reason);
    protected abstract void        putMsgReasonCodeRev(String msg_reason);
    /**
     * Int message type, read back through getMsgType when the context array is built.
     */
    protected abstract void        putMsgType(int msg_type);   
    protected abstract void        putOriginalNode(String original_node);
    /**
     * Outbound timestamp setters all use the Timestamp spelling.
     */
    protected abstract void        putOutActivAdvRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutActivAdvTimestamp(Timestamp time_stamp);
    protected abstract void        putOutAdvRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutAdvTimestamp(Timestamp time_stamp);
    protected abstract void        putOutCmpRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutCmpTimestamp(Timestamp time_stamp);
    protected abstract void        putOutNotifyAdvTimestamp(Timestamp time_stamp);
    protected abstract void        putOutReconAdvRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutReconAdvTimestamp(Timestamp time_stamp);
    protected abstract void        putOutReqRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutReqTimestamp(Timestamp time_stamp);
    protected abstract void        putOutRevRspTimestamp(Timestamp time_stamp);
    protected abstract void        putOutRevTimestamp(Timestamp time_stamp);
    protected abstract void        putPan(String pan);
    protected abstract void        putPanEncrypted(String pan_encrypted);
    protected abstract void        putPanReference(String pan_reference);     
    protected abstract void        putPayee(String payee);
    protected abstract void        putPayeeNameAndAddress(String payee_name_address);
    protected abstract void        putPayerAccount(String payer_account);
    protected abstract void        putPosConditionCode(String pos_condition_code);
    protected abstract void        putPosData(String pos_data);
    protected abstract void        putPosDataCode(PosDataCode pos_data_code);
    protected abstract void        putPosDataCode(String pos_data_code);
    
    protected abstract void        putPosEntryMode(PosEntryMode pos_entry_mode);
    protected abstract void        putPosEntryMode(String pos_entry_mode);
    protected abstract void        putPosGeographicData(PosGeographicData pos_geographic_data);
    protected abstract void        putPosGeographicData(String pos_geographic_data);
    protected abstract void        putPosPinCaptureCode(String pos_pin_capture_code);
    protected abstract void        putProcessingCode(ProcessingCode processing_code);
    /**
     * The string form can throw a checked exception; the ProcessingCode overload cannot.
     */
    protected abstract void        putProcessingCode(String processing_code) throws Exception;
    protected abstract void        putReceivingInst(String receiving_inst);
    protected abstract void        putRecordId(String record_id);    
    /**
     * Optional setter; throws XAbstractMethodCalled unless the subclass overrides it.
     */
    protected void                 putResubmitAdvOriginalTranNr(String resubmit_adv_original_tran_nr) 
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putResubmitAdvOriginalTranNr()");    
    }
    protected abstract void        putRetrievalRefNr(String ret_ref_nbr);
    protected abstract void        putRspCodeCmp(String rsp_code_cmp);
    protected abstract void        putRspCodeReqRsp(String rsp_code_auth);
    protected abstract void        putRspCodeRev(String rsp_code_rev);
    protected abstract void        putServiceRestrictionCode(ServiceRestrictionCode service_restriction_code);
    protected abstract void        putServiceRestrictionCode(String service_restriction_code);
    protected abstract void        putServiceStationData(String service_station_data);
    protected abstract void        putSinkNodeAcquiringInst(String acquiring_inst_id_code);  
    protected abstract void        putSinkNodeCardAcceptorIdCode(String card_acceptor_id_code);        
    protected abstract void        putSinkNodeCardAcceptorTermId(String card_acceptor_term_id);        
    protected abstract void        putSinkNodeAdvSysTrace(String adv_sys_trace_nr);
    protected abstract void        putSinkNodeAmountApproved(double amount_approved);
    protected abstract void        putSinkNodeAmountFinal(double amount_final);
    protected abstract void        putSinkNodeAmountImpact(double amount_impact);
    /**
     * Optional sink-node amount setter with the throwing default, unlike the abstract sink-node
     * amount setters around it.
     */
    protected void                 putSinkNodeAmountTranPreAuthorization(double sink_node_amount_tran_pre_auth)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putSinkNodeAmountTranPreAuthorization()");    
    }
    protected abstract void        putSinkNodeAmountRequested(double amount_requested);
    protected abstract void        putSinkNodeBatch(int batch_nbr);
    protected abstract void        putSinkNodeBatchException(boolean batch_exception);     
    protected abstract void        putSinkNodeCashApproved(double cash_approved);
    protected abstract void        putSinkNodeCashFinal(double cash_final);
    protected abstract void        putSinkNodeCashRequested(double cash_requested);
    protected abstract void        putSinkNodeConversionRate(String conversion_rate);            
    protected abstract void        putSinkNodeCurrencyCode(String currency_code);           
    protected abstract void        putSinkNodeDateConversion(String date_conv);            
    protected abstract void        putSinkNodeDateSettlement(String date_stlm);
    protected abstract void        putSinkNodeEchoData(String echo_data);
    protected abstract void        putSinkNodeFee(double fee);
    protected abstract void        putSinkNodeFeeOriginal(double originalrFee);
    protected abstract void        putSinkNodeFeeProc(double fee_proc);    
    /**
     * Optional sink-node fee setter; throws by default.
     */
    protected void                 putSinkNodeFeeTranPreAuthorization(double sink_node_fee_tran_pre_auth)
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putSinkNodeFeeTranPreAuthorization()");    
    }
    protected abstract void        putSinkNodeForwardingInst(String forwarding_inst_id_code);
    protected abstract void        putSinkNodeName(String node_name);
    protected abstract void        putSinkNodeOriginalData(String original_data);          
    protected abstract void        putSinkNodeReconciliationEntity(int entity);
    protected abstract void        putSinkNodeReqSysTrace(String req_sys_trace_nr);
    protected abstract void        putSinkNodeRetentionData(String sink_node_retention_data);
    protected abstract void        putSinkNodeRevSysTrace(String rev_sys_trace_nr);
    
    protected abstract void        putSourceNodeAcquiringInst(String acquiring_inst_id_code);   
    protected abstract void        putSourceNodeAdditionalData(String additional_data);
    protected abstract void        putSourceNodeAmountApproved(double amount_approved);
    protected abstract void        putSourceNodeAmountFinal(double amount_final);
    protected abstract void        putSourceNodeAmountImpact(double amount_impact);
    protected abstract void        putSourceNodeAmountRequested(double amount_requested);
    protected abstract void        putSourceNodeBatch(int batch_nbr);
    protected abstract void        putSourceNodeBatchException(boolean batch_exception);     
    protected abstract void        putSourceNodeCashApproved(double cash_approved);
    protected abstract void        putSourceNodeCashFinal(double cash_final);
    protected abstract void        putSourceNodeCashRequested(double cash_requested);
    protected abstract void        putSourceNodeConversionRate(String conversion_rate);            
    protected abstract void        putSourceNodeCurrencyCode(String currency_code);
    protected abstract void        putSourceNodeDateConversion(String date_conv);            
    protected abstract void        putSourceNodeDateSettlement(String date_stlm);
    protected abstract void        putSourceNodeEchoData(String echo_data);
    protected abstract void        putSourceNodeFee(double fee);
    protected abstract void        putSourceNodeFeeOriginal(double fee_original);
    protected abstract void        putSourceNodeFeeProc(double fee_proc);   
    protected abstract void        putSourceNodeForwardingInst(String forwarding_inst_id_code);
    protected abstract void        putSourceNodeKey(String source_node_key);
    protected abstract void        putSourceNodeName(String node_name);
    protected abstract void        putSourceNodeOriginalData(String original_data); 
    protected abstract void        putSourceNodeOriginalKey(String source_node_original_key);        
    protected abstract void        putSourceNodeReconciliationEntity(int entity);
    protected abstract void        putSourceNodeRetentionData(String sink_node_retention_data);
    protected abstract void        putSourceNodeSysTrace(String sys_trace_nr);
           
    protected abstract void        putSponsorBank(String sponsor_bank);
    protected abstract void        putStandIn(int stand_in);      
    protected abstract void        putState(int state);       
    /**
     * The active-active request helpers write through this method, so an implementation must
     * accept a complete serialized structure and replace any previous value.
     */
    protected abstract void        putStructuredDataReq(String structured_data_req);     
    /**
     * Target of the response-side active-active helpers; it receives the whole re-serialized
     * structure each time.
     */
    protected abstract void        putStructuredDataRsp(String structured_data_rsp);
    protected abstract void        putTerminalOwner(String terminal_owner);
    protected abstract void        putTimeLocal(String time_local);             
    protected abstract void        putToAccount(String to_account);    
    protected abstract void        putTotalsGroup(String totals_group);    
    protected abstract void        putTrack1(String track_1); 
    /**
     * Track 2 can be set as a parsed Track2 or as a string; getTranContextArray reads it back
     * through getTrack2().
     */
    protected abstract void        putTrack2(Track2 track_2);
    protected abstract void        putTrack2(String track_2);
    protected abstract void        putTranNr(long tran_nr);
    protected abstract void        putTranNrNext(long tran_nr_next);        
    protected abstract void        putTranNrPrev(long tran_nr_prev);    
    protected abstract void        putTranType(String tran_type);
    protected abstract void        putUserReserved1(String user_reserved1);   

    protected abstract void        put3dSecureResult(String secure_3d_result);
    protected abstract void        putOriginatorAuthorizerSettlementDateReq(String originator_authorizer_settlement_date_req);
    protected abstract void        putOriginatorAuthorizerSettlementDateRsp(String originator_authorizer_settlement_date_rsp);
    protected abstract void        putIssuerNetworkId(String issuer_network_id);
    protected abstract void        putUcafData(String ucaf_data);
    protected abstract void        putExtendedTranType(String extended_tran_type);
    /**
     * The string form declares throws Exception; the AccountTypeQualifiers overload does not.
     */
    protected abstract void        putAccountTypeQualifiers(String account_type_qualifiers) throws Exception;
    protected abstract void        putAccountTypeQualifiers(AccountTypeQualifiers account_type_qualifiers);
    protected abstract void        putAcquirerNetworkId(String acquirer_network_id);
    /**
     * From here to putExternalTranNrNext the optional setters are protected and throw
     * XAbstractMethodCalled until overridden.
     */
    protected void                 putNetworkIdActual(String network_id)
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkIdActual()");    
    }
    protected void                 putNetworkIdMax(String network_id)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkIdMax()");    
    }
    protected void                 putNetworkIdMin(String network_id)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkIdMin()");    
    }
    protected void                 putNetworkProgramIdActual(String network_program_id)  
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkProgramIdActual()");    
    }
    protected void                 putNetworkProgramIdMax(String network_program_id) 
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkProgramIdMax()");    
    }
    protected void                 putNetworkProgramIdMin(String network_program_id) 
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkProgramIdMin()");    
    }
    protected void                 putNetworkFeeActual(double network_fee)             
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkFeeActual()");    
    }
    protected void                 putNetworkFeeMax(double network_fee)                
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkFeeMax()");    
    }
    protected void                 putNetworkFeeMin(double network_fee)                
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putNetworkFeeMin()");    
    }
    /**
     * Optional setter for the EConversionType that getCreditDebitConversionType returns; throws by
     * default.
     */
    protected void                 putCreditDebitConversionType(EConversionType conversionType)
    { 
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putCreditDebitConversionType()");    
    }    
    protected void                 putFromAccountTypeConverted(String account_type_converted)  
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putFromAccountTypeConverted()");    
    }
    protected void                 putToAccountTypeConverted(String account_type_converted)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putToAccountTypeConverted()");    
    }
    protected void                 putCardHolderAuthMethodConverted(String card_holder_auth_method_converted) 
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putCardHolderAuthMethodConverted()");    
    }
    protected void                 putOriginalCardAcceptorNameLocation(String  original_card_acceptor_name_location)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putOriginalCardAcceptorNameLocation()");    
    }
    /**
     * Optional setter paired with getSuspended; both throw until overridden.
     */
    protected void                 putSuspended(boolean suspended)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putSuspended()");    
    }

    protected void                    putCustomerTranNr(long customer_tran_nr)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putCustomerTranNr()");
    }

    protected void                    putExternalTranNrNext(long external_tran_nr_next)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putExternalTranNrNext()");
    }
    
    
    /**
     * Declared public, unlike every other setter here, so callers outside this package and outside
     * subclasses can set it. The default still throws.
     */
    public void                      putCorrelationId(String correlation_id)
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "putCorrelationId()");
    }

    /**
     * Returns false when there is no request structured data; otherwise it returns what
     * StructuredData.isActiveActiveMessage reports for the freshly parsed request.
     */
    public boolean isActiveActiveTransactionReq() throws Exception
    {
        StructuredData structured_data_req = getStructuredDataReqInstance();
        if (structured_data_req != null)
            return structured_data_req.isActiveActiveMessage();
        return false;        
    }
    
    /**
     * Response-side check. It is false when getStructuredDataRsp() is null, and otherwise
     * delegates to the parsed instance.
     */
    public boolean isActiveActiveTransactionRsp() throws Exception
    {
        StructuredData structured_data_rsp = getStructuredDataRspInstance();
        if (structured_data_rsp != null)
            return structured_data_rsp.isActiveActiveMessage();
        return false;
    }

    public abstract boolean isIccChipTransaction();

    /**
     * Optional check with the throwing default, so there is no false fallback for subclasses that
     * don't override it.
     */
    public boolean isVisaOrMasterCardRecurringTransaction()
    {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(), "isVisaOrMasterCardRecurringTransaction()");    
    }

    /**
     * Reports whether the transaction is done. _098_WF_UPLOAD, _099_END and _101_RESUBMITTED
     * always count as complete. _100_ERROR counts as complete unless the abort reason allows a
     * resubmit. For example, _100_ERROR with AGED_AND_INCOMPLETE gives true, and with
     * SFWD_UNDELIVERABLE gives false. Unlike State.isFinalState, which treats every error state as
     * final, this method looks at the abort reason.
     */
    public boolean isCompletedState()
    {
        boolean can_resubmit;
        int state = getState();
        // The abort reason is fetched before the switch, even for states that never use it.
        int abort_reason = getAbortReason();
        switch (state)
        {
            // These three case labels fall through to one shared true result.
            case State._098_WF_UPLOAD:
            case State._099_END      :
            case State._101_RESUBMITTED : 
                return true;
            case State._100_ERROR         :
                // an aborted transaction that can still be resubmitted is not complete
                can_resubmit = ( abort_reason == AbortReason.SFWD_UNDELIVERABLE ||
                                 abort_reason == AbortReason.ABORTED_BY_OPERATOR ||
                                 abort_reason == AbortReason.SFWD_UNDELIVERABLE_NO_REV);
                return !can_resubmit;
        }
        // Every other state, including _097_WF_NOTIFICATION_RSP and undefined codes, is reported
        // as not complete.
        return false;
    }

    /**
     * Builds the event-recorder contexts in a fixed order: transaction, optional card, message,
     * optional source node, sink node, acquirer, card acceptor and terminal, with a
     * TranInfoContext last. The array holds from 3 to 9 entries. For example, with no track 2 but
     * a PAN, no node names, only a source acquiring institution and only a card acceptor id, it
     * returns Transaction, Pan, Message, Acquirer, CardAcceptor and TranInfo.
     */
    public AContext[] getTranContextArray()
    {
        ArrayList<AContext> result = new ArrayList<AContext>();

        TransactionContext tran_context = new TransactionContext(this);
        result.add(tran_context);
        // Stays null when neither track 2 nor PAN is present; TranInfoContext then receives null
        // for the card.
        CardContext card_context = null;

        // Track 2 wins over the PAN, so at most one card context is added even when both are set.
        if (getTrack2() != null)
        {   
            card_context = new Track2Context(getTrack2());
            result.add(card_context);        
        }
        else if (getPan() != null)
        {
            card_context = new PanContext(getPan());
            result.add(card_context); 
        }
        // Added unconditionally, so every array contains a MessageContext built from getMsgType().
        MessageContext msg_context = new MessageContext(getMsgType());
        result.add(msg_context);
        SourceNodeContext src_node_context = null;
        if( getSourceNodeName() != null )
        {
            src_node_context = new SourceNodeContext(getSourceNodeName());
            result.add(src_node_context);
        }
        SinkNodeContext snk_node_context = null;
        if( getSinkNodeName() != null )
        {
            snk_node_context = new SinkNodeContext(getSinkNodeName());
            result.add(snk_node_context);
        }
        AcquirerContext acquirer_context = null;
        // The sink node's acquiring institution takes precedence; the source node's is used only
        // when the sink value is null, and no AcquirerContext is added when both are null.
        if( getSinkNodeAcquiringInst() != null )
        {
            acquirer_context = new AcquirerContext(getSinkNodeAcquiringInst());
            result.add(acquirer_context);
        }
        else if (getSourceNodeAcquiringInst() != null)
        {
            acquirer_context = new AcquirerContext(getSourceNodeAcquiringInst());
            result.add(acquirer_context);
        }
        CardAcceptorContext card_acceptor_context = null;
        if (getCardAcceptorIdCode() != null)
        {
            card_acceptor_context = new CardAcceptorContext(getCardAcceptorIdCode());    
            result.add(card_acceptor_context);
        }
        TerminalContext terminal_context = null;
        if (getCardAcceptorTermId() != null)
        {
            terminal_context = new TerminalContext(getCardAcceptorTermId());
            result.add(terminal_context);    
        }

        // TranInfoContext receives the same instances already added to the list, with null for
        // each context that was skipped. It is appended last, so it is always the final element.
        result.add(new TranInfoContext(tran_context, card_context, msg_context,
            src_node_context, snk_node_context, acquirer_context,
            card_acceptor_context, terminal_context));
            
        // Passing a zero-length array lets toArray allocate an AContext array of exactly the
        // list's size.
        return result.toArray(new AContext[0]);
    }

    /**
     * One-character string codes for the 3-D Secure result, the first being a single space. With
     * no constructor declared, this class has the default public constructor, unlike the other
     * constant holders here.
     */
    public static class Secure3DResult
    {
        public static final String _SPACE_CAVV_NOT_VALIDATED = " ";
        public static final String _0_CAVV_NOT_VALIDATED_ERRONEOUS_DATA = "0";
        public static final String _1_CAVV_FAILED_VALIDATION = "1";
        public static final String _2_CAVV_PASSED_VALIDATION = "2";
        public static final String _3_CAVV_VALIDATION_NOT_PERFORMED_ATTEMPT_INCOMPLETE = "3";
        public static final String _4_CAVV_VALIDATION_NOT_PERFORMED_SYSTEM_ERROR = "4";
    }

    /**
     * The three values returned by the CVV and CVV2 availability getters.
     */
    public enum ECVVAuthAvailability
    {
        UNKNOWN_OR_NOT_APPLICABLE,
        NOT_AVAILABLE_DURING_AUTH,
        AVAILABLE_DURING_AUTH
    }

    /**
     * Transaction states. The waiting states run from 0 to 6, and the later ones are written in
     * hex so that each name's decimal number equals its value: 0x61 is 97, 0x62 is 98 and so on up
     * to 0x65, which is 101. Values 7 to 96 are unassigned.
     */
    public static class State
    {
        public static final int _000_IDLE               = 0x00000000;
        public static final int _001_WF_RSP             = 0x00000001;
        public static final int _002_WF_CMP             = 0x00000002;
        public static final int _003_WF_CMP_RSP         = 0x00000003;
        public static final int _004_WF_REV_ADV_RSP     = 0x00000004;
        public static final int _005_WF_ADV_RSP         = 0x00000005;
        public static final int _006_WF_RECONCILE_ADV_RSP = 0x00000006;
        public static final int _097_WF_NOTIFICATION_RSP =0x00000061;
        public static final int _098_WF_UPLOAD          = 0x00000062;
        public static final int _099_END                = 0x00000063;
        public static final int _100_ERROR              = 0x00000064;
        public static final int _101_RESUBMITTED        = 0x00000065;

        /**
         * The protected constructor lets subclasses, even outside this package, extend State,
         * while other outside code cannot instantiate it.
         */
        protected State()
        {
            ;
        }
        
        /**
         * A state is final when it is strictly above 97. So _098_WF_UPLOAD through
         * _101_RESUBMITTED are final, any larger undefined value also counts as final, and
         * _097_WF_NOTIFICATION_RSP and below do not.
         */
        public static boolean isFinalState(int s)
        {
            return s > _097_WF_NOTIFICATION_RSP;
        }
        
        public static boolean isAwaitingNotificationRsp(int s)
        {
            return s == _097_WF_NOTIFICATION_RSP;               
        }
        
        /**
         * Prefixes the decimal value and a hyphen to a label, so getDescription(0x63) gives
         * "99-Final" and an unknown 42 gives "42-<undefined>". Unlike DraftCapture.getString, it
         * never throws on an unexpected value.
         */
        public static String getDescription(int s) 
        {
            String result = s + "-";
            switch(s) 
            {
                case _000_IDLE              : result += "Initial state";                                   break;
                case _001_WF_RSP            : result += "Waiting for Request Response";                    break;
                case _002_WF_CMP            : result += "Waiting for Completion";                          break;
                case _003_WF_CMP_RSP        : result += "Waiting for Completion Response";                 break;
                case _004_WF_REV_ADV_RSP    : result += "Waiting for Reversal Advice Response";            break;
                case _005_WF_ADV_RSP        : result += "Waiting for Advice Response";                     break;
                case _006_WF_RECONCILE_ADV_RSP : result += "Waiting for Reconciliation Advice Response";   break;
                case _097_WF_NOTIFICATION_RSP : result += "Waiting for Notification Advice Response";      break;
                case _098_WF_UPLOAD         : result += "Final, Waiting for Upload";                       break;
                case _099_END               : result += "Final";                                           break;
                case _100_ERROR             : result += "Error/Aborted";                                           break;
                case _101_RESUBMITTED       : result += "Final, Resubmitted";                              break;
                default                     : result += "<undefined>";                                     break;
            }
            return result;
        }
    }
}
