/*
 * Gives a read-only ATranProxy view of one transaction held in a Tran object. Each getter reaches
 * through the wrapped Tran on every call and returns the value as it is at that moment. Most
 * getters read the db record; a few read the mem part or the sink node kept there. The proxy
 * caches nothing and converts nothing. Each put method throws before it touches the transaction,
 * so writing through a proxy works only where a subclass overrides that method. Three nested
 * classes hold plain int code constants.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Timestamp;
import java.util.ArrayList;

import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.ATrack1;
import belvidor.realtime.sdk.message.bitmap.AccountTypeQualifiers;
import belvidor.realtime.sdk.message.bitmap.AdditionalPosDataCode;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.DCCStatusCode;
import belvidor.realtime.sdk.message.bitmap.NotificationTran;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.message.bitmap.TransactionReference;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Transaction proxy whose getters read from the wrapped transaction's
 * database record and in-memory data. The setters are not supported here and
 * throw XAbstractMethodCalled.
 */
public abstract class AAuthorizingTranProxy extends ATranProxy {
    /**
     * The one piece of state shared by every getter. It is protected and not final, so a subclass
     * may replace it after construction. Every getter dereferences it afresh, so later calls then
     * read the new transaction. Null is not rejected here. A null value surfaces only as a
     * NullPointerException on the first getter that reaches through it. The same happens when its
     * db or mem part is null.
     */
    protected Tran tran;

    /**
     * Only stores the reference and reads nothing from the transaction. A proxy can therefore be
     * built before the db record is filled in and still report values stored later. The
     * constructor is protected and the class is abstract, so it runs only from a subclass
     * constructor.
     */
    protected AAuthorizingTranProxy(Tran tran) {
        this.tran = tran;
    }

    /**
     * The abort fields come straight from the db record. The proxy adds no default, so for a
     * transaction that never aborted the caller gets whatever the record holds. An int field that
     * was never set, for example, comes back as the record's own value, not as a sentinel chosen
     * here.
     */
    public int getAbortReason() {
        return tran.db.getAbortReason();
    }

    public String getAbortRspCode() {
        return tran.db.getAbortRspCode();
    }

    public int getAbortState() {
        return tran.db.getAbortState();
    }

    public Timestamp getAbortTime() {
        return tran.db.getAbortTime();
    }

    /**
     * Two separate account identifier fields, each read on its own. Neither is derived from the
     * other or from the from/to account getters further down.
     */
    public String getAccountId1() {
        return tran.db.getAccountId1();
    }

    public String getAccountId2() {
        return tran.db.getAccountId2();
    }

    /**
     * This getter returns the parsed AdditionalPosDataCode object and the next one returns the
     * record's string form. Both read the db record, so callers choose a form without converting
     * here. The same object-plus-AsString pattern recurs for DCC status, POS data, entry mode,
     * geographic data and service restriction codes.
     */
    public AdditionalPosDataCode getAdditionalPosDataCode() {
        return tran.db.getAdditionalPosDataCode();
    }

    public String getAdditionalPosDataCodeAsString() {
        return tran.db.getAdditionalPosDataCodeAsString();
    }

    public String getAdditionalRspData() {
        return tran.db.getAdditionalRspData();
    }

    /**
     * Address verification input and result are stored as separate strings. The proxy does not
     * relate one to the other.
     */
    public String getAddressVerificationData() {
        return tran.db.getAddressVerificationData();
    }

    public String getAddressVerificationResult() {
        return tran.db.getAddressVerificationResult();
    }

    /**
     * Amount getters return doubles exactly as the record supplies them, with no rounding or
     * currency scaling in the proxy. If 100.00 was requested and 80.00 approved,
     * getAmountTranRequested returns 100.0 and getAmountTranApproved returns 80.0. No difference
     * or remainder is computed here.
     */
    public double getAmountAvailable() {
        return tran.db.getAmountAvailable();
    }

    /**
     * The cash amounts follow the same requested, approved and final split as the transaction
     * amounts. Each is its own record field.
     */
    public double getAmountCashApproved() {
        return tran.db.getAmountCashApproved();
    }

    public double getAmountCashFinal() {
        return tran.db.getAmountCashFinal();
    }

    public double getAmountCashRequested() {
        return tran.db.getAmountCashRequested();
    }

    public double getAmountTranApproved() {
        return tran.db.getAmountTranApproved();
    }

    public double getAmountTranFinal() {
        return tran.db.getAmountTranFinal();
    }

    /**
     * The impact amount is a separate stored value. It is not recomputed from the approved or
     * final amounts in this class.
     */
    public double getAmountTranImpact() {
        return tran.db.getAmountTranImpact();
    }

    /**
     * The pre-authorization amount is read like the others. The proxy does not compare it with the
     * requested or final amount.
     */
    public double getAmountTranPreAuthorization() {
        return tran.db.getAmountTranPreAuthorization();
    }

    public double getAmountTranRequested() {
        return tran.db.getAmountTranRequested();
    }

    /**
     * The authorization id response and its length are both strings from the record. The length is
     * not computed from the id, so the two are not checked against each other here.
     */
    public String getAuthIdRsp() {
        return tran.db.getAuthIdRsp();
    }

    public String getAuthIdRspLength() {
        return tran.db.getAuthIdRspLength();
    }

    /**
     * Lifecycle, reason and type are returned as stored strings. No parsing or validation happens
     * in the proxy.
     */
    public String getAuthLifeCycle() {
        return tran.db.getAuthLifeCycle();
    }

    public String getAuthReason() {
        return tran.db.getAuthReason();
    }

    public String getAuthType() {
        return tran.db.getAuthType();
    }

    public String getAuthorizingInst() {
        return tran.db.getAuthorizingInst();
    }

    /**
     * Returns the AuthProfile object from the record. Setting it is only possible where a subclass
     * overrides putAuthProfile, because both overloads below throw.
     */
    public AuthProfile getAuthProfile() {
        return tran.db.getAuthProfile();
    }

    public String getBankDetails() {
        return tran.db.getBankDetails();
    }

    /**
     * Card acceptor id, name/location and terminal id are the transaction-level values. The sink
     * node keeps its own card acceptor id and terminal id, with separate getters further down.
     */
    public String getCardAcceptorIdCode() {
        return tran.db.getCardAcceptorIdCode();
    }

    public String getCardAcceptorNameLocation() {
        return tran.db.getCardAcceptorNameLocation();
    }

    public String getCardAcceptorTermId() {
        return tran.db.getCardAcceptorTermId();
    }

    public String getCardProduct() {
        return tran.db.getCardProduct();
    }

    /**
     * Card sequence number and verification result are returned as stored strings.
     */
    public String getCardSeqNr() {
        return tran.db.getCardSeqNr();
    }

    public String getCardVerificationResult() {
        return tran.db.getCardVerificationResult();
    }

    public String getCheckData() {
        return tran.db.getCheckData();
    }

    /**
     * Only the name of the control node is returned; no node object is exposed here.
     */
    public String getControlNodeName() {
        return tran.db.getControlNodeName();
    }

    /**
     * Returns the list object the record hands back. The proxy makes no copy of its own, so
     * whether changes to the returned list reach the record depends only on the record's getter.
     */
    public ArrayList<NotificationTran> getNotificationTrans() {
        return tran.db.getNotificationTrans();
    }

    public String getCurrencyCodeTran() {
        return tran.db.getCurrencyCodeTran();
    }

    public String getCustomerId() {
        return tran.db.getCustomerId();
    }

    /**
     * Unlike its neighbours, this getter and the next read the public fields cvv_auth_availability
     * and cvv2_auth_availability of the record directly instead of calling a getter. The raw field
     * value is returned, null included.
     */
    public ATranProxy.ECVVAuthAvailability getCVVAuthAvailability() {
        return tran.db.cvv_auth_availability;
    }

    public ATranProxy.ECVVAuthAvailability getCVV2AuthAvailability() {
        return tran.db.cvv2_auth_availability;
    }

    public String getDateLocal() {
        return tran.db.getDateLocal();
    }

    /**
     * DCCStatusCode object form. The AsString form below reads the record's string view of the
     * same field.
     */
    public DCCStatusCode getDCCStatusCode() {
        return tran.db.getDCCStatusCode();
    }

    public String getDCCStatusCodeAsString() {
        return tran.db.getDCCStatusCodeAsString();
    }

    /**
     * The draft capture value is an int, returned unchanged.
     */
    public int getDraftCapture() {
        return tran.db.getDraftCapture();
    }

    /**
     * The expiry date is a string as stored. No format or date check is done here.
     */
    public String getExpiryDate() {
        return tran.db.getExpiryDate();
    }

    /**
     * Extended card acceptor and terminal ids are separate fields from the plain ones above.
     */
    public String getExtendedCardAcceptorId() {
        return tran.db.getExtendedCardAcceptorId();
    }

    public String getExtendedCardAcceptorTermId() {
        return tran.db.getExtendedCardAcceptorTermId();
    }

    public String getExtendedPaymentCode() {
        return tran.db.getExtendedPaymentCode();
    }

    /**
     * Extended response codes are kept per message phase: one for the request/response exchange,
     * one for the reversal and one for the abort. Callers must pick the getter for the phase they
     * care about.
     */
    public String getExtendedResponseCodeReqRsp() {
        return tran.db.getExtendedResponseCodeReqRsp();
    }

    public String getExtendedResponseCodeRev() {
        return tran.db.getExtendedResponseCodeRev();
    }

    public String getExtendedResponseCodeAbort() {
        return tran.db.getExtendedResponseCodeAbort();
    }

    /**
     * Fees are doubles from the record with no arithmetic here. The original, pre-authorization
     * and processing fees are distinct fields. getFeeTran is not derived from any of them.
     */
    public double getFeeTran() {
        return tran.db.getFeeTran();
    }

    public double getFeeTranOriginal() {
        return tran.db.getFeeTranOriginal();
    }

    public double getFeeTranPreAuthorization() {
        return tran.db.getFeeTranPreAuthorization();
    }

    public double getFeeTranProc() {
        return tran.db.getFeeTranProc();
    }

    /**
     * The file update code and name are plain strings from the record.
     */
    public String getFileUpdateCode() {
        return tran.db.getFileUpdateCode();
    }

    public String getFileUpdateName() {
        return tran.db.getFileUpdateName();
    }

    /**
     * The from and to accounts (getToAccount further down) are separate fields. The proxy never
     * swaps or merges them.
     */
    public String getFromAccount() {
        return tran.db.getFromAccount();
    }

    /**
     * The GMT date/time is a string, unlike the Timestamp getters below. No conversion between the
     * two forms happens in the proxy.
     */
    public String getGmtDateTime() {
        return tran.db.getGmtDateTime();
    }

    /**
     * The string forms of the ICC request and response data declare no checked exception. The
     * IccData forms just below declare throws Exception, so callers who need the structured object
     * must handle a possible failure, while the string forms need no handling.
     */
    public String getIccDataReqAsString() {
        return tran.db.getIccDataReqAsString();
    }

    public String getIccDataRspAsString() {
        return tran.db.getIccDataRspAsString();
    }

    /**
     * Whatever the record's IccData getter throws passes straight through, because the proxy
     * neither catches nor wraps it.
     */
    public IccData getIccDataReq() throws Exception {
        return tran.db.getIccDataReq();
    }

    public IccData getIccDataRsp() throws Exception {
        return tran.db.getIccDataRsp();
    }

    /**
     * Timestamps for messages on the inbound side, one pair of message and response per exchange
     * type: activation advice, advice, completion, reconciliation advice, request and reversal.
     * Each value is returned as stored, including any value for an exchange that never happened.
     */
    public Timestamp getInActivAdvRspTimeStamp() {
        return tran.db.getInActivAdvRspTimeStamp();
    }

    public Timestamp getInActivAdvTimeStamp() {
        return tran.db.getInActivAdvTimeStamp();
    }

    public Timestamp getInAdvRspTimeStamp() {
        return tran.db.getInAdvRspTimeStamp();
    }

    public Timestamp getInAdvTimeStamp() {
        return tran.db.getInAdvTimeStamp();
    }

    /**
     * Completion message and completion response times are separate fields. The proxy neither
     * checks nor computes their order.
     */
    public Timestamp getInCmpRspTimeStamp() {
        return tran.db.getInCmpRspTimeStamp();
    }

    public Timestamp getInCmpTimeStamp() {
        return tran.db.getInCmpTimeStamp();
    }

    /**
     * The notification advice exchange has only a response timestamp on the inbound side.
     * Outbound, only the advice timestamp (getOutNotifyAdvTimestamp) has a getter.
     */
    public Timestamp getInNotifyAdvRspTimeStamp() {
        return tran.db.getInNotifyAdvRspTimeStamp();
    }

    public Timestamp getInReconAdvRspTimeStamp() {
        return tran.db.getInReconAdvRspTimeStamp();
    }

    public Timestamp getInReconAdvTimeStamp() {
        return tran.db.getInReconAdvTimeStamp();
    }

    public Timestamp getInReqRspTimeStamp() {
        return tran.db.getInReqRspTimeStamp();
    }

    /**
     * This inbound name ends in Timestamp, while the other inbound names end in TimeStamp. Calls
     * must use the exact spelling.
     */
    public Timestamp getInReqTimestamp() {
        return tran.db.getInReqTimestamp();
    }

    public Timestamp getInRevRspTimeStamp() {
        return tran.db.getInRevRspTimeStamp();
    }

    public Timestamp getInRevTimeStamp() {
        return tran.db.getInRevTimeStamp();
    }

    /**
     * Ledger balance and available amount are separate doubles. Neither is derived from the other
     * here.
     */
    public double getLedgerBalance() {
        return tran.db.getLedgerBalance();
    }

    public String getMerchantType() {
        return tran.db.getMerchantType();
    }

    /**
     * Message class and message type are ints, returned unchanged for callers to compare against
     * their own codes.
     */
    public int getMsgClass() {
        return tran.db.getMsgClass();
    }

    /**
     * Message reason codes are split into advice, inbound request, outbound request and reversal.
     * The inbound and outbound request values are separate fields.
     */
    public String getMsgReasonCodeAdv() {
        return tran.db.getMsgReasonCodeAdv();
    }

    public String getMsgReasonCodeReqIn() {
        return tran.db.getMsgReasonCodeReqIn();
    }

    public String getMsgReasonCodeReqOut() {
        return tran.db.getMsgReasonCodeReqOut();
    }

    public String getMsgReasonCodeRev() {
        return tran.db.getMsgReasonCodeRev();
    }

    public int getMsgType() {
        return tran.db.getMsgType();
    }

    /**
     * Returns the stored original node name as a string.
     */
    public String getOriginalNode() {
        return tran.db.getOriginalNode();
    }

    /**
     * Outbound-side timestamps, mirroring the inbound set above. All outbound names use the
     * Timestamp spelling.
     */
    public Timestamp getOutActivAdvRspTimestamp() {
        return tran.db.getOutActivAdvRspTimestamp();
    }

    public Timestamp getOutActivAdvTimestamp() {
        return tran.db.getOutActivAdvTimestamp();
    }

    public Timestamp getOutAdvRspTimestamp() {
        return tran.db.getOutAdvRspTimestamp();
    }

    public Timestamp getOutAdvTimestamp() {
        return tran.db.getOutAdvTimestamp();
    }

    public Timestamp getOutCmpRspTimestamp() {
        return tran.db.getOutCmpRspTimestamp();
    }

    public Timestamp getOutCmpTimestamp() {
        return tran.db.getOutCmpTimestamp();
    }

    /**
     * Only the advice timestamp of the outbound notification exchange has a getter here. The
     * inbound side has only the response.
     */
    public Timestamp getOutNotifyAdvTimestamp() {
        return tran.db.getOutNotifyAdvTimestamp();
    }

    public Timestamp getOutReconAdvRspTimestamp() {
        return tran.db.getOutReconAdvRspTimestamp();
    }

    public Timestamp getOutReconAdvTimestamp() {
        return tran.db.getOutReconAdvTimestamp();
    }

    public Timestamp getOutReqRspTimestamp() {
        return tran.db.getOutReqRspTimestamp();
    }

    public Timestamp getOutReqTimestamp() {
        return tran.db.getOutReqTimestamp();
    }

    public Timestamp getOutRevRspTimestamp() {
        return tran.db.getOutRevRspTimestamp();
    }

    public Timestamp getOutRevTimestamp() {
        return tran.db.getOutRevTimestamp();
    }

    /**
     * The card number comes in clear, encrypted and reference forms, each its own record field.
     * The proxy does no masking, so any desensitizing of the clear value is up to the caller, for
     * example after checking shouldProtectSensitiveData at the end of the class.
     */
    public String getPan() {
        return tran.db.getPan();
    }

    public String getPanEncrypted() {
        return tran.db.getPanEncrypted();
    }

    public String getPanReference() {
        return tran.db.getPanReference();
    }

    /**
     * Payee, payee name/address and payer account are returned as stored strings.
     */
    public String getPayee() {
        return tran.db.getPayee();
    }

    public String getPayeeNameAndAddress() {
        return tran.db.getPayeeNameAndAddress();
    }

    public String getPayerAccount() {
        return tran.db.getPayerAccount();
    }

    /**
     * The POS condition code and POS data are plain strings. The structured POS codes have object
     * and AsString pairs just below.
     */
    public String getPosConditionCode() {
        return tran.db.getPosConditionCode();
    }

    public String getPosData() {
        return tran.db.getPosData();
    }

    public PosDataCode getPosDataCode() {
        return tran.db.getPosDataCode();
    }

    public String getPosDataCodeAsString() {
        return tran.db.getPosDataCodeAsString();
    }

    public PosEntryMode getPosEntryMode() {
        return tran.db.getPosEntryMode();
    }

    public String getPosEntryModeAsString() {
        return tran.db.getPosEntryModeAsString();
    }

    public PosGeographicData getPosGeographicData() {
        return tran.db.getPosGeographicData();
    }

    public String getPosGeographicDataAsString() {
        return tran.db.getPosGeographicDataAsString();
    }

    /**
     * The PIN capture code is a string from the record. The PinProcessing constants further down
     * are not applied to it here.
     */
    public String getPosPinCaptureCode() {
        return tran.db.getPosPinCaptureCode();
    }

    /**
     * Only the ProcessingCode object form has a getter in this class. The setter side has both an
     * object and a String overload.
     */
    public ProcessingCode getProcessingCode() {
        return tran.db.getProcessingCode();
    }

    public String getReceivingInst() {
        return tran.db.getReceivingInst();
    }

    /**
     * The record id is a string as stored. No parsing is done here.
     */
    public String getRecordId() {
        return tran.db.getRecordId();
    }

    /**
     * Returns the retrieval reference number as stored in the record.
     */
    public String getRetrievalRefNr() {
        return tran.db.getRetrievalRefNr();
    }

    /**
     * Response codes are kept per exchange: completion, request/response and reversal. Callers
     * must pick the getter for the exchange they mean.
     */
    public String getRspCodeCmp() {
        return tran.db.getRspCodeCmp();
    }

    public String getRspCodeReqRsp() {
        return tran.db.getRspCodeReqRsp();
    }

    public String getRspCodeRev() {
        return tran.db.getRspCodeRev();
    }

    public ServiceRestrictionCode getServiceRestrictionCode() {
        return tran.db.getServiceRestrictionCode();
    }

    public String getServiceRestrictionCodeAsString() {
        return tran.db.getServiceRestrictionCodeAsString();
    }

    /**
     * Returns the service station data string from the record.
     */
    public String getServiceStationData() {
        return tran.db.getServiceStationData();
    }

    /**
     * Sink node fields describe the side the transaction was sent to. The source node fields
     * further down describe the side it came from. The proxy keeps the two sets apart and never
     * fills one from the other.
     */
    public String getSinkNodeAcquiringInst() {
        return tran.db.getSinkNodeAcquiringInst();
    }

    /**
     * The sink node has its own card acceptor id and terminal id. The source side has no such
     * getters here.
     */
    public String getSinkNodeCardAcceptorIdCode() {
        return tran.db.getSinkNodeCardAcceptorIdCode();
    }

    public String getSinkNodeCardAcceptorTermId() {
        return tran.db.getSinkNodeCardAcceptorTermId();
    }

    /**
     * The sink node keeps a separate system trace for advice, request and reversal messages, while
     * the source node has a single getSourceNodeSysTrace.
     */
    public String getSinkNodeAdvSysTrace() {
        return tran.db.getSinkNodeAdvSysTrace();
    }

    /**
     * Sink node amounts follow the requested, approved, final and impact split of the
     * transaction-level amounts. Each is a separate double field, so these can differ from the
     * transaction-level ones.
     */
    public double getSinkNodeAmountApproved() {
        return tran.db.getSinkNodeAmountApproved();
    }

    public double getSinkNodeAmountFinal() {
        return tran.db.getSinkNodeAmountFinal();
    }

    public double getSinkNodeAmountImpact() {
        return tran.db.getSinkNodeAmountImpact();
    }

    /**
     * Pre-authorization amount and fee (getSinkNodeFeeTranPreAuthorization) exist on the sink
     * side. The source side has no matching getters in this class.
     */
    public double getSinkNodeAmountTranPreAuthorization() {
        return tran.db.getSinkNodeAmountTranPreAuthorization();
    }

    public double getSinkNodeAmountRequested() {
        return tran.db.getSinkNodeAmountRequested();
    }

    /**
     * The batch number is an int and the batch exception flag a boolean, both read unchanged.
     */
    public int getSinkNodeBatch() {
        return tran.db.getSinkNodeBatch();
    }

    public boolean getSinkNodeBatchException() {
        return tran.db.getSinkNodeBatchException();
    }

    public double getSinkNodeCashApproved() {
        return tran.db.getSinkNodeCashApproved();
    }

    public double getSinkNodeCashFinal() {
        return tran.db.getSinkNodeCashFinal();
    }

    public double getSinkNodeCashRequested() {
        return tran.db.getSinkNodeCashRequested();
    }

    /**
     * The conversion rate is returned as a string, not a number, so callers parse it themselves
     * before any arithmetic.
     */
    public String getSinkNodeConversionRate() {
        return tran.db.getSinkNodeConversionRate();
    }

    public String getSinkNodeCurrencyCode() {
        return tran.db.getSinkNodeCurrencyCode();
    }

    /**
     * Conversion and settlement dates are strings, with no date parsing in the proxy.
     */
    public String getSinkNodeDateConversion() {
        return tran.db.getSinkNodeDateConversion();
    }

    public String getSinkNodeDateSettlement() {
        return tran.db.getSinkNodeDateSettlement();
    }

    /**
     * Echo, original and retention data are opaque strings to this class.
     */
    public String getSinkNodeEchoData() {
        return tran.db.getSinkNodeEchoData();
    }

    /**
     * Sink node fees mirror the transaction fee fields. Each is stored separately.
     */
    public double getSinkNodeFee() {
        return tran.db.getSinkNodeFee();
    }

    public double getSinkNodeFeeOriginal() {
        return tran.db.getSinkNodeFeeOriginal();
    }

    public double getSinkNodeFeeProc() {
        return tran.db.getSinkNodeFeeProc();
    }

    public double getSinkNodeFeeTranPreAuthorization() {
        return tran.db.getSinkNodeFeeTranPreAuthorization();
    }

    public String getSinkNodeForwardingInst() {
        return tran.db.getSinkNodeForwardingInst();
    }

    /**
     * Returns only the sink node's name. The node object itself is reached only in
     * shouldProtectSensitiveData, through mem.
     */
    public String getSinkNodeName() {
        return tran.db.getSinkNodeName();
    }

    public String getSinkNodeOriginalData() {
        return tran.db.getSinkNodeOriginalData();
    }

    /**
     * The reconciliation entity is an int, returned unchanged.
     */
    public int getSinkNodeReconciliationEntity() {
        return tran.db.getSinkNodeReconciliationEntity();
    }

    public String getSinkNodeReqSysTrace() {
        return tran.db.getSinkNodeReqSysTrace();
    }

    public String getSinkNodeRetentionData() {
        return tran.db.getSinkNodeRetentionData();
    }

    public String getSinkNodeRevSysTrace() {
        return tran.db.getSinkNodeRevSysTrace();
    }

    /**
     * Source node fields, the inbound counterpart of the sink node set above.
     */
    public String getSourceNodeAcquiringInst() {
        return tran.db.getSourceNodeAcquiringInst();
    }

    /**
     * Additional data is kept only on the source side.
     */
    public String getSourceNodeAdditionalData() {
        return tran.db.getSourceNodeAdditionalData();
    }

    /**
     * Source node amounts are separate stored doubles, independent of the transaction-level and
     * sink node amounts.
     */
    public double getSourceNodeAmountApproved() {
        return tran.db.getSourceNodeAmountApproved();
    }

    public double getSourceNodeAmountFinal() {
        return tran.db.getSourceNodeAmountFinal();
    }

    public double getSourceNodeAmountImpact() {
        return tran.db.getSourceNodeAmountImpact();
    }

    public double getSourceNodeAmountRequested() {
        return tran.db.getSourceNodeAmountRequested();
    }

    /**
     * The source batch number and batch exception flag are read like their sink counterparts.
     */
    public int getSourceNodeBatch() {
        return tran.db.getSourceNodeBatch();
    }

    public boolean getSourceNodeBatchException() {
        return tran.db.getSourceNodeBatchException();
    }

    public double getSourceNodeCashApproved() {
        return tran.db.getSourceNodeCashApproved();
    }

    public double getSourceNodeCashFinal() {
        return tran.db.getSourceNodeCashFinal();
    }

    public double getSourceNodeCashRequested() {
        return tran.db.getSourceNodeCashRequested();
    }

    /**
     * The source conversion rate is a string, like the sink one, and is not parsed here.
     */
    public String getSourceNodeConversionRate() {
        return tran.db.getSourceNodeConversionRate();
    }

    public String getSourceNodeCurrencyCode() {
        return tran.db.getSourceNodeCurrencyCode();
    }

    public String getSourceNodeDateConversion() {
        return tran.db.getSourceNodeDateConversion();
    }

    public String getSourceNodeDateSettlement() {
        return tran.db.getSourceNodeDateSettlement();
    }

    public String getSourceNodeEchoData() {
        return tran.db.getSourceNodeEchoData();
    }

    /**
     * The source node fees are read as stored. No pre-authorization fee getter exists for the
     * source side here.
     */
    public double getSourceNodeFee() {
        return tran.db.getSourceNodeFee();
    }

    public double getSourceNodeFeeOriginal() {
        return tran.db.getSourceNodeFeeOriginal();
    }

    public double getSourceNodeFeeProc() {
        return tran.db.getSourceNodeFeeProc();
    }

    public String getSourceNodeForwardingInst() {
        return tran.db.getSourceNodeForwardingInst();
    }

    /**
     * The key and the original key are separate strings. The proxy does not relate one to the
     * other.
     */
    public String getSourceNodeKey() {
        return tran.db.getSourceNodeKey();
    }

    public String getSourceNodeName() {
        return tran.db.getSourceNodeName();
    }

    public String getSourceNodeOriginalData() {
        return tran.db.getSourceNodeOriginalData();
    }

    public String getSourceNodeOriginalKey() {
        return tran.db.getSourceNodeOriginalKey();
    }

    /**
     * The source reconciliation entity is an int read unchanged.
     */
    public int getSourceNodeReconciliationEntity() {
        return tran.db.getSourceNodeReconciliationEntity();
    }

    public String getSourceNodeRetentionData() {
        return tran.db.getSourceNodeRetentionData();
    }

    /**
     * A single system trace number for the source side.
     */
    public String getSourceNodeSysTrace() {
        return tran.db.getSourceNodeSysTrace();
    }

    /**
     * Returns the sponsor bank as a stored string.
     */
    public String getSponsorBank() {
        return tran.db.getSponsorBank();
    }

    public int getStandIn() {
        return tran.db.getStandIn();
    }

    /**
     * The state is an int read unchanged. The proxy applies no state rules of its own.
     */
    public int getState() {
        return tran.db.getState();
    }

    /**
     * The no-argument forms and the boolean forms are separate record calls. The flag is passed
     * through unchanged, and the proxy itself does not decide which data each form includes.
     */
    public String getStructuredDataReq() {
        return tran.db.getStructuredDataReq();
    }

    public String getStructuredDataRsp() {
        return tran.db.getStructuredDataRsp();
    }

    public String getStructuredDataReq(boolean include_persist_until_auth_types) {
        return tran.db.getStructuredDataReq(include_persist_until_auth_types);
    }

    public String getStructuredDataRsp(boolean include_persist_until_auth_types) {
        return tran.db.getStructuredDataRsp(include_persist_until_auth_types);
    }

    public String getTerminalOwner() {
        return tran.db.getTerminalOwner();
    }

    public String getTimeLocal() {
        return tran.db.getTimeLocal();
    }

    /**
     * Unlike the java.sql.Timestamp getters, this one returns a byte array from the record. The
     * proxy makes no copy of its own.
     */
    public byte[] getTimestamp() {
        return tran.db.getTimestamp();
    }

    public String getToAccount() {
        return tran.db.getToAccount();
    }

    /**
     * Returns the totals group as stored.
     */
    public String getTotalsGroup() {
        return tran.db.getTotalsGroup();
    }

    /**
     * Track 1 has two sources. This getter returns the ATrack1 object from the in-memory data,
     * while getTrack1 returns the string stored in the db record. The proxy does not reconcile the
     * two.
     */
    public ATrack1 getTrack1Object() {
        return tran.mem.track1;
    }

    public String getTrack1() {
        return tran.db.getTrack1();
    }

    /**
     * Track2 object form and string form both come from the db record, unlike track 1.
     */
    public Track2 getTrack2() {
        return tran.db.getTrack2();
    }

    public String getTrack2AsString() {
        return tran.db.getTrack2AsString();
    }

    /**
     * Gives subclasses the field itself, so a subclass that reassigned tran gets the new
     * transaction.
     */
    protected Tran getTran() {
        return tran;
    }

    /**
     * The transaction number and its next and previous links are longs from the record. The proxy
     * does not follow the links.
     */
    public long getTranNr() {
        return tran.db.getTranNr();
    }

    public long getTranNrNext() {
        return tran.db.getTranNrNext();
    }

    public long getTranNrPrev() {
        return tran.db.getTranNrPrev();
    }

    /**
     * The transaction type is a string. The extended type further down is a separate field.
     */
    public String getTranType() {
        return tran.db.getTranType();
    }

    /**
     * Returns the TransactionReference object from the record.
     */
    public TransactionReference getTranReference() {
        return tran.db.getTranReference();
    }

    public String getUserReserved1() {
        return tran.db.getUserReserved1();
    }

    /**
     * Returns the 3D secure result from the db record.
     */
    public String get3dSecureResult() {
        return tran.db.get3dSecureResult();
    }

    /**
     * Returns the 3D secure data held in memory for the transaction.
     * @return String containing the 3D security data
     */
    public String get3dSecureData() {
        // Unlike get3dSecureResult, which reads the db record, this value comes from the mem part
        // of the transaction, so it does not reflect the stored record.
        return tran.mem.secure_3d_data;
    }

    /**
     * Settlement dates for the request and response sides are kept separately.
     */
    public String getOriginatorAuthorizerSettlementDateReq() {
        return tran.db.getOriginatorAuthorizerSettlementDateReq();
    }

    public String getOriginatorAuthorizerSettlementDateRsp() {
        return tran.db.getOriginatorAuthorizerSettlementDateRsp();
    }

    /**
     * The issuer and acquirer network ids (getAcquirerNetworkId below) are independent strings.
     */
    public String getIssuerNetworkId() {
        return tran.db.getIssuerNetworkId();
    }

    /**
     * Returns the UCAF data string as stored.
     */
    public String getUcafData() {
        return tran.db.getUcafData();
    }

    public String getExtendedTranType() {
        return tran.db.getExtendedTranType();
    }

    /**
     * Returns the transaction's account type qualifiers for the from and to
     * accounts.
     */
    public AccountTypeQualifiers getAccountTypeQualifiers() {
        // Only the object form is read here. The setters below take either a String or an
        // AccountTypeQualifiers object.
        return tran.db.getAccountTypeQualifiers();
    }

    public String getAcquirerNetworkId() {
        return tran.db.getAcquirerNetworkId();
    }

    // *****************************************************************************
    // Setters are not supported by this proxy; each throws XAbstractMethodCalled.
    // *****************************************************************************
    protected void putAbortReason(int abort_reason) {
        // The exception is thrown before tran is touched, so a failed put leaves the transaction
        // unchanged. The method declares no checked exception, which means XAbstractMethodCalled
        // is unchecked and will propagate to callers that do not expect it. The arguments give a
        // declaring class, the runtime subclass from getClass() and the method name.
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAbortReason()");
    }

    protected void putAbortRspCode(String abort_rsp_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAbortRspCode()");
    }

    protected void putAbortState(int abort_state) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAbortState()");
    }

    protected void putAbortTime(Timestamp abort_time) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAbortTime()");
    }

    protected void putAccountId1(String account_id_1) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAccountId1()");
    }

    protected void putAccountId2(String account_id_2) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAccountId2()");
    }

    /**
     * Both putAdditionalPosDataCode overloads throw. A subclass that supports this field must
     * override each overload its callers use, because overriding one leaves the other throwing.
     */
    protected void putAdditionalPosDataCode(String additional_pos_data_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAdditionalPosDataCode()");
    }

    protected void putAdditionalPosDataCode(
            AdditionalPosDataCode additional_pos_data_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAdditionalPosDataCode()");
    }

    protected void putAdditionalRspData(String additional_rsp_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAdditionalRspData()");
    }

    protected void putAddressVerificationData(String address_verification_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAddressVerificationData()");
    }

    protected void putAddressVerificationResult(String address_verification_result) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAddressVerificationResult()");
    }

    /**
     * The amount setters take doubles and throw without storing anything, so a caller attempting
     * to record 80.0 as approved leaves the record's value as it was.
     */
    protected void putAmountAvailable(double amount_available) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountAvailable()");
    }

    protected void putAmountCashApproved(double amount_cash_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountCashApproved()");
    }

    protected void putAmountCashFinal(double amount_cash_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountCashFinal()");
    }

    protected void putAmountCashRequested(double amount_cash_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountCashRequested()");
    }

    protected void putAmountTranApproved(double amount_tran_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountTranApproved()");
    }

    protected void putAmountTranFinal(double amount_tran_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountTranFinal()");
    }

    protected void putAmountTranImpact(double amount_tran_impact) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putAmountTranImpact()");
    }

    protected void putAmountTranRequested(double amount_tran_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAmountTranRequested()");
    }

    protected void putAuthIdRsp(String auth_id_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthIdRsp()");
    }

    protected void putAuthIdRspLength(String auth_id_rsp_length) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthIdRspLength()");
    }

    protected void putAuthLifeCycle(String auth_life_cycle) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthLifeCycle()");
    }

    /**
     * The parameter is named authorisation_reason, but the method name fixes which field it is
     * for.
     */
    protected void putAuthReason(String authorisation_reason) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthReason()");
    }

    protected void putAuthType(String authorisation_type) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthType()");
    }

    protected void putAuthorizingInst(String authorizing_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthorizingInst()");
    }

    /**
     * Unlike most setters here, putAuthProfile is public, so code outside the class hierarchy can
     * reach it and receive the exception. The String overload declares throws Exception, yet what
     * it actually throws is the unchecked XAbstractMethodCalled.
     */
    public void putAuthProfile(AuthProfile auth_profile) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthProfile()");
    }

    public void putAuthProfile(String auth_profile) throws Exception {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putAuthProfile()");
    }

    protected void putBankDetails(String bank_details) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putBankDetails()");
    }

    protected void putCardAcceptorIdCode(String card_acceptor_id_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardAcceptorIdCode()");
    }

    protected void putCardAcceptorNameLocation(String card_acceptor_name_loc) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardAcceptorNameLocation()");
    }

    protected void putCardAcceptorTermId(String card_acceptor_term_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardAcceptorTermId()");
    }

    protected void putCardProduct(String card_product) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardProduct()");
    }

    protected void putCardSeqNr(String card_seq_nr) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardSeqNr()");
    }

    protected void putCardVerificationResult(String card_verification_result) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCardVerificationResult()");
    }

    protected void putCheckData(String check_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCheckData()");
    }

    protected void putControlNodeName(String control_node) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putControlNodeName()");
    }

    /**
     * Throws regardless of the list passed, including null or an empty list.
     */
    protected void putNotificationTrans(ArrayList<NotificationTran> notification_trans) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putNotificationTrans()");
    }

    protected void putCurrencyCodeTran(String currency_code_tran) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCurrencyCodeTran()");
    }

    protected void putCustomerId(String customer_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putCustomerId()");
    }

    protected void putDateLocal(String date_local) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putDateLocal()");
    }

    /**
     * Throws for every draft capture value, zero included.
     */
    protected void putDraftCapture(int draft_capture) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putDraftCapture()");
    }

    protected void putExpiryDate(String expiry_date) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExpiryDate()");
    }

    protected void putExtendedCardAcceptorId(String ext_card_acceptor_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedCardAcceptorId()");
    }

    protected void putExtendedCardAcceptorTermId(String ext_card_acceptor_term_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedCardAcceptorTermId()");
    }

    protected void putExtendedPaymentCode(String extended_payment_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedPaymentCode()");
    }

    protected void putExtendedResponseCodeReqRsp(String extended_response_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedResponseCodeReqRsp()");
    }

    protected void putExtendedResponseCodeRev(String extended_response_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedResponseCodeRev()");
    }

    protected void putExtendedResponseCodeAbort(String extended_response_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putExtendedResponseCodeAbort()");
    }

    /**
     * Fee setters throw the same way as the amount setters and leave stored fees untouched.
     */
    protected void putFeeTran(double fee_tran) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFeeTran()");
    }

    protected void putFeeTranOriginal(double fee_tran_original) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFeeTranOriginal()");
    }

    protected void putFeeTranProc(double fee_tran_proc) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFeeTranProc()");
    }

    protected void putFileUpdateCode(String file_update_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFileUpdateCode()");
    }

    protected void putFileUpdateName(String file_update_name) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFileUpdateName()");
    }

    protected void putFromAccount(String from_account) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putFromAccount()");
    }

    protected void putGmtDateTime(String gmt_date_time) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putGmtDateTime()");
    }

    /**
     * There are four ICC data setters, a String and an IccData overload for each of request and
     * response. All of them throw, and a subclass must override each form it needs.
     */
    protected void putIccDataReq(String icc_data_req) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putIccDataReq()");
    }

    protected void putIccDataReq(IccData icc_data_req) throws Exception {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putIccDataReq()");
    }

    protected void putIccDataRsp(String icc_data_rsp) throws Exception {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putIccDataRsp()");
    }

    protected void putIccDataRsp(IccData icc_data_rsp) throws Exception {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putIccDataRsp()");
    }

    /**
     * Inbound timestamp setters throw for any Timestamp, null included, so none of the getters
     * above can be changed through this proxy.
     */
    protected void putInActivAdvRspTimeStamp(Timestamp in_activ_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInActivAdvRspTimeStamp()");
    }

    protected void putInActivAdvTimeStamp(Timestamp in_activ_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInActivAdvTimeStamp()");
    }

    protected void putInAdvRspTimeStamp(Timestamp in_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInAdvRspTimeStamp()");
    }

    protected void putInAdvTimeStamp(Timestamp in_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInAdvTimeStamp()");
    }

    protected void putInCmpRspTimeStamp(Timestamp in_cmp_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInCmpRspTimeStamp()");
    }

    protected void putInCmpTimeStamp(Timestamp in_cmp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInCmpTimeStamp()");
    }

    protected void putInNotifyAdvRspTimeStamp(Timestamp in_notify_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInNotifyAdvRspTimeStamp()");
    }

    protected void putInReconAdvRspTimeStamp(Timestamp in_recon_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInReconAdvRspTimeStamp()");
    }

    protected void putInReconAdvTimeStamp(Timestamp in_recon_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInReconAdvTimeStamp()");
    }

    protected void putInReqRspTimeStamp(Timestamp in_req_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInReqRspTimeStamp()");
    }

    /**
     * This setter keeps the Timestamp spelling of its getter. A subclass override must match that
     * exact name.
     */
    protected void putInReqTimestamp(Timestamp in_req) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInReqTimestamp()");
    }

    protected void putInRevRspTimeStamp(Timestamp in_rev_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInRevRspTimeStamp()");
    }

    protected void putInRevTimeStamp(Timestamp in_rev) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putInRevTimeStamp()");
    }

    protected void putLedgerBalance(double ledger_balance) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putLedgerBalance()");
    }

    protected void putMerchantType(String merchant_type) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMerchantType()");
    }

    protected void putMsgClass(int msg_class) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgClass()");
    }

    protected void putMsgReasonCodeAdv(String msg_reason_code_req_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgReasonCodeAdv()");
    }

    protected void putMsgReasonCodeReqIn(String msg_reason_code_req_in) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgReasonCodeReqIn()");
    }

    protected void putMsgReasonCodeReqOut(String msg_reason_code_req_out) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgReasonCodeReqOut()");
    }

    protected void putMsgReasonCodeRev(String msg_reason_code_req_rev) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgReasonCodeRev()");
    }

    protected void putMsgType(int msg_type) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putMsgType()");
    }

    protected void putOriginalNode(String source_node_original_node) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOriginalNode()");
    }

    /**
     * Outbound timestamp setters mirror the inbound ones and also throw unconditionally.
     */
    protected void putOutActivAdvRspTimestamp(Timestamp out_activ_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutActivAdvRspTimestamp()");
    }

    protected void putOutActivAdvTimestamp(Timestamp out_activ_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutActivAdvTimestamp()");
    }

    protected void putOutAdvRspTimestamp(Timestamp out_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutAdvRspTimestamp()");
    }

    protected void putOutAdvTimestamp(Timestamp out_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutAdvTimestamp()");
    }

    protected void putOutCmpRspTimestamp(Timestamp out_cmp_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutCmpRspTimestamp()");
    }

    protected void putOutCmpTimestamp(Timestamp out_cmp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutCmpTimestamp()");
    }

    protected void putOutNotifyAdvTimestamp(Timestamp out_notify_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutNotifyAdvTimestamp()");
    }

    protected void putOutReconAdvRspTimestamp(Timestamp out_recon_adv_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutReconAdvRspTimestamp()");
    }

    protected void putOutReconAdvTimestamp(Timestamp out_recon_adv) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutReconAdvTimestamp()");
    }

    protected void putOutReqRspTimestamp(Timestamp out_req_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutReqRspTimestamp()");
    }

    protected void putOutReqTimestamp(Timestamp out_req) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutReqTimestamp()");
    }

    protected void putOutRevRspTimestamp(Timestamp out_rev_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutRevRspTimestamp()");
    }

    protected void putOutRevTimestamp(Timestamp out_rev) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putOutRevTimestamp()");
    }

    /**
     * Clear, encrypted and reference PAN setters each throw on their own. Overriding one does not
     * enable the others.
     */
    protected void putPan(String pan) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPan()");
    }

    protected void putPanEncrypted(String pan_encrypted) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPanEncrypted()");
    }

    protected void putPanReference(String pan_reference) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPanReference()");
    }

    protected void putPayee(String payee) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPayee()");
    }

    protected void putPayeeNameAndAddress(String payee_name_and_address) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPayeeNameAndAddress()");
    }

    protected void putPayerAccount(String payer_account) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPayerAccount()");
    }

    protected void putPosConditionCode(String pos_condition_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosConditionCode()");
    }

    protected void putPosData(String pos_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosData()");
    }

    /**
     * POS data code, entry mode and geographic data each have object and String overloads that
     * throw separately.
     */
    protected void putPosDataCode(PosDataCode pos_data_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosDataCode()");
    }

    protected void putPosDataCode(String pos_data_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosDataCode()");
    }

    protected void putPosEntryMode(PosEntryMode pos_entry_mode) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosEntryMode()");
    }

    protected void putPosEntryMode(String pos_entry_mode) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosEntryMode()");
    }

    protected void putPosGeographicData(PosGeographicData pos_geographic_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosGeographicData()");
    }

    protected void putPosGeographicData(String pos_geographic_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosGeographicData()");
    }

    protected void putPosPinCaptureCode(String pos_pin_capture_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putPosPinCaptureCode()");
    }

    /**
     * Public like putAuthProfile. The String overload declares throws Exception, but what it
     * throws is unchecked.
     */
    public void putProcessingCode(ProcessingCode processing_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putProcessingCode()");
    }

    public void putProcessingCode(String processing_code) throws Exception {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putProcessingCode()");
    }

    protected void putReceivingInst(String receiving_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putReceivingInst()");
    }

    /**
     * Throws for any record id, so the record id seen through getRecordId cannot be changed here.
     */
    protected void putRecordId(String record_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putRecordId()");
    }

    protected void putRetrievalRefNr(String ret_ref_no) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putRetrievalRefNr()");
    }

    protected void putRspCodeCmp(String rsp_code_cmp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putRspCodeCmp()");
    }

    protected void putRspCodeReqRsp(String rsp_code_req_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putRspCodeReqRsp()");
    }

    protected void putRspCodeRev(String rsp_code_rev) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putRspCodeRev()");
    }

    /**
     * The ServiceRestrictionCode and String overloads both throw. Each needs its own override.
     */
    protected void putServiceRestrictionCode(
            ServiceRestrictionCode service_restriction_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putServiceRestrictionCode()");
    }

    protected void putServiceRestrictionCode(String service_restriction_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putServiceRestrictionCode()");
    }

    protected void putServiceStationData(String service_station_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putServiceStationData()");
    }

    /**
     * Sink node setters throw without touching the record, so sink values read above stay as the
     * record holds them.
     */
    protected void putSinkNodeAcquiringInst(String sink_node_acquiring_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeAcquiringInst()");
    }

    protected void putSinkNodeCardAcceptorIdCode(String sink_node_caid) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCardAcceptorIdCode()");
    }

    protected void putSinkNodeCardAcceptorTermId(
            String snknode_card_acceptor_term_id) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCardAcceptorTermId()");
    }

    protected void putSinkNodeAdvSysTrace(String sink_node_adv_sys_trace) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeAdvSysTrace()");
    }

    protected void putSinkNodeAmountApproved(double sink_node_amount_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeAmountApproved()");
    }

    protected void putSinkNodeAmountFinal(double sink_node_amount_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeAmountFinal()");
    }

    protected void putSinkNodeAmountImpact(double sink_node_amount_impact) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putSinkNodeAmountImpact()");
    }

    protected void putSinkNodeAmountRequested(double sink_node_amount_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeAmountRequested()");
    }

    /**
     * Throws for any batch number. The batch exception flag setter below behaves the same.
     */
    protected void putSinkNodeBatch(int sink_node_batch) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeBatch()");
    }

    protected void putSinkNodeBatchException(boolean sink_node_batch_exception) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeBatchException()");
    }

    protected void putSinkNodeCashApproved(double sink_node_cash_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCashApproved()");
    }

    protected void putSinkNodeCashFinal(double sink_node_cash_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCashFinal()");
    }

    protected void putSinkNodeCashRequested(double sink_node_cash_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCashRequested()");
    }

    /**
     * The conversion rate is taken as a String, matching its getter.
     */
    protected void putSinkNodeConversionRate(String sink_node_conversion_rate) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeConversionRate()");
    }

    protected void putSinkNodeCurrencyCode(String sink_node_currency_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeCurrencyCode()");
    }

    protected void putSinkNodeDateConversion(String sink_node_date_conversion) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeDateConversion()");
    }

    protected void putSinkNodeDateSettlement(String sink_node_date_settlement) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeDateSettlement()");
    }

    protected void putSinkNodeEchoData(String sink_node_echo_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeEchoData()");
    }

    protected void putSinkNodeFee(double sink_node_fee) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeFee()");
    }

    protected void putSinkNodeFeeOriginal(double sink_node_fee_original) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeFeeOriginal()");
    }

    protected void putSinkNodeFeeProc(double sink_node_fee_proc) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeFeeProc()");
    }

    protected void putSinkNodeForwardingInst(String sink_node_forwarding_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeForwardingInst()");
    }

    protected void putSinkNodeName(String sink_node) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeName()");
    }

    protected void putSinkNodeOriginalData(String sink_node_original_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeOriginalData()");
    }

    /**
     * The parameter is named for a settlement entity, while the method name refers to the
     * reconciliation entity. Either way the call throws.
     */
    protected void putSinkNodeReconciliationEntity(int sink_node_settlement_entity) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeReconciliationEntity()");
    }

    protected void putSinkNodeReqSysTrace(String sink_node_req_sys_trace) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeReqSysTrace()");
    }

    protected void putSinkNodeRetentionData(String sink_node_retention_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeRetentionData()");
    }

    protected void putSinkNodeRevSysTrace(String sink_node_rev_sys_trace) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSinkNodeRevSysTrace()");
    }

    /**
     * Source node setters match the sink node setters and throw in the same way.
     */
    protected void putSourceNodeAcquiringInst(String acquiring_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeAcquiringInst()");
    }

    protected void putSourceNodeAdditionalData(String source_node_additional_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeAdditionalData()");
    }

    protected void putSourceNodeAmountApproved(double source_node_amount_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeAmountApproved()");
    }

    protected void putSourceNodeAmountFinal(double source_node_amount_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeAmountFinal()");
    }

    protected void putSourceNodeAmountImpact(double source_node_amount_impact) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putSourceNodeAmountImpact()");
    }

    protected void putSourceNodeAmountRequested(
            double source_node_amount_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeAmountRequested()");
    }

    protected void putSourceNodeBatch(int source_node_batch) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeBatch()");
    }

    protected void putSourceNodeBatchException(boolean source_node_batch_exception) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeBatchException()");
    }

    protected void putSourceNodeCashApproved(double source_node_cash_approved) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeCashApproved()");
    }

    protected void putSourceNodeCashFinal(double source_node_cash_final) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeCashFinal()");
    }

    protected void putSourceNodeCashRequested(double source_node_cash_requested) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeCashRequested()");
    }

    protected void putSourceNodeConversionRate(String source_node_conversion_rate) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeConversionRate()");
    }

    protected void putSourceNodeCurrencyCode(String source_node_currency_code) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeCurrencyCode()");
    }

    protected void putSourceNodeDateConversion(String source_node_date_conversion) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeDateConversion()");
    }

    protected void putSourceNodeDateSettlement(String source_node_date_settlement) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeDateSettlement()");
    }

    protected void putSourceNodeEchoData(String source_node_echo_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeEchoData()");
    }

    protected void putSourceNodeFee(double source_node_fee) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeFee()");
    }

    protected void putSourceNodeFeeOriginal(double source_node_fee_original) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeFeeOriginal()");
    }

    protected void putSourceNodeFeeProc(double source_node_fee_proc) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeFeeProc()");
    }

    protected void putSourceNodeForwardingInst(String forwarding_inst) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeForwardingInst()");
    }

    /**
     * The key and original key setters throw independently, and neither value can be changed here.
     */
    protected void putSourceNodeKey(String source_node_key) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeKey()");
    }

    protected void putSourceNodeName(String source_node) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeName()");
    }

    protected void putSourceNodeOriginalData(String source_node_original_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeOriginalData()");
    }

    protected void putSourceNodeOriginalKey(String source_node_original_key) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeOriginalKey()");
    }

    /**
     * Throws for every int, so the source reconciliation entity stays as stored.
     */
    protected void putSourceNodeReconciliationEntity(
            int source_node_settlement_entity) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeReconciliationEntity()");
    }

    protected void putSourceNodeRetentionData(String source_node_retention_data) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeRetentionData()");
    }

    protected void putSourceNodeSysTrace(String source_node_sys_trace) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSourceNodeSysTrace()");
    }

    protected void putSponsorBank(String sponsor_bank) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putSponsorBank()");
    }

    protected void putStandIn(int stand_in) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putStandIn()");
    }

    /**
     * Throws for any state, so the state read by getState cannot change through this proxy.
     */
    protected void putState(int state) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putState()");
    }

    /**
     * There is a single String setter per structured data side. It throws like the rest.
     */
    protected void putStructuredDataReq(String structured_data_req) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putStructuredDataReq()");
    }

    protected void putStructuredDataRsp(String structured_data_rsp) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putStructuredDataRsp()");
    }

    protected void putTerminalOwner(String terminal_owner) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTerminalOwner()");
    }

    protected void putTimeLocal(String time_local) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTimeLocal()");
    }

    protected void putToAccount(String to_account) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putToAccount()");
    }

    protected void putTotalsGroup(String totals_group) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTotalsGroup()");
    }

    /**
     * Only the string form of track 1 has a setter. The ATrack1 object read from mem by
     * getTrack1Object has none here.
     */
    protected void putTrack1(String track1) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTrack1()");
    }

    /**
     * Both track 2 overloads throw. Overriding the String form alone leaves the Track2 form
     * throwing.
     */
    protected void putTrack2(Track2 track2) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTrack2()");
    }

    protected void putTrack2(String track2) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTrack2()");
    }

    /**
     * The transaction number and its next and previous links cannot be set here, so the links read
     * above stay as stored.
     */
    protected void putTranNr(long tran_nr) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTranNr()");
    }

    protected void putTranNrNext(long tran_nr_next) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTranNrNext()");
    }

    protected void putTranNrPrev(long tran_nr_prev) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTranNrPrev()");
    }

    protected void putTranType(String tran_type) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putTranType()");
    }

    protected void putUserReserved1(String user_reserved_1) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "putUserReserved1()");
    }

    /**
     * Only the 3D secure result has a setter. The in-memory 3D secure data has none in this class.
     */
    protected void put3dSecureResult(String secure_3d_result) {
        throw new XAbstractMethodCalled(AAuthorizingTranProxy.class, getClass(),
                "put3dSecureResult()");
    }

    protected void putOriginatorAuthorizerSettlementDateReq(String orig_auth_date_settle_req) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putOriginatorAuthorizerSettlementDateReq()");
    }

    protected void putOriginatorAuthorizerSettlementDateRsp(String orig_auth_date_settle_rsp) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putOriginatorAuthorizerSettlementDateRsp()");
    }

    protected void putIssuerNetworkId(String issuer_network_id) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putIssuerNetworkId()");
    }

    protected void putUcafData(String ucaf_data) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putUcafData()");
    }

    protected void putExtendedTranType(String extended_tran_type) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putExtendedTranType()");
    }

    /**
     * The String overload declares throws Exception, while the object overload declares nothing.
     * Both throw the same unchecked exception.
     */
    protected void putAccountTypeQualifiers(String account_type_qualifiers)
            throws Exception {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putAccountTypeQualifiers()");
    }

    protected void putAccountTypeQualifiers(
            AccountTypeQualifiers account_type_qualifiers) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putAccountTypeQualifiers()");
    }

    protected void putAcquirerNetworkId(String acquirer_network_id) {
        throw new XAbstractMethodCalled(ATranProxy.class, getClass(),
                "putAcquirerNetworkId()");
    }

    /**
     * Tells you if the transaction is a Visa or MasterCard recurring
     * transaction.
     * @return true if the transaction is a Visa or MasterCard recurring
     *         transaction
     */
    public boolean isVisaOrMasterCardRecurringTransaction() {
        // The answer comes from the db record alone, and the proxy adds no logic of its own.
        return tran.db.isVisaOrMasterCardRecurringTransaction();
    }

    public static class StandIn {
        /**
         * The codes run from 0 to 3 with no gaps. A zeroed int field therefore matches _0_NONE.
         */
        public final static int _0_NONE = 0;
        public final static int _1_ONLINE = 1;
        public final static int _2_OFFLINE = 2;
        public final static int _3_TIMEOUT = 3;

        /**
         * Declaring this empty package-private constructor stops Java from generating a public
         * default one. Code outside this package cannot create a StandIn, only read its constants.
         */
        StandIn() {
        }
    }

    /**
     * Class that defines various PIN processing options.
     */
    public static class PinProcessing {
        /**
         * NONE is 0 here, while AuthCapability.NONE is 3. The two sets cannot be compared by
         * value, so each code must be matched against its own class. This class declares no
         * constructor, so the public default one exists.
         */
        public final static int NONE = 0;
        public final static int TRANSLATE = 1;
        public final static int VERIFY = 2;
    }

    /**
     * Class that defines various authorization capabilities.
     */
    public static class AuthCapability {
        /**
         * Numbering starts at 1, so 0 is none of these codes, and a zeroed int field matches no
         * capability. A value of 3 means NONE here, not 0 as in PinProcessing.
         */
        public final static int BALANCES_STAND_IN = 1;
        public final static int FULL = 2;
        public final static int NONE = 3;
        public final static int VELOCITIES_STAND_IN = 4;
    }

    /**
     * Tells you if the transaction is an ICC chip transaction.
     * @return true if the transaction is an ICC chip transaction
     */
    public boolean isIccChipTransaction() {
        // This is also a direct db record call, with no checks in the proxy.
        return tran.db.isIccChipTransaction();
    }

    /**
     * Tells you if the sink node requires sensitive data to be desensitized.
     */
    public boolean shouldProtectSensitiveData() {
        // The answer comes from the sink node object in the transaction's mem part, not from the
        // db record or getSinkNodeName. It therefore depends on the node held at call time. If
        // mem.sink_node is null, the call fails with a NullPointerException.
        return tran.mem.sink_node.shouldDesensitizeData();
    }
}
