/*
 * Gives a read-only view of a Tran through the AuthorizingTranProxy type: it wraps the transaction
 * as its parent does, then overrides the approve, decline, put, set, volatile-data,
 * PIN-translation and amount-zeroing methods so each throws UnsupportedOperationException at once
 * without calling the parent. Methods left unoverridden, such as getTran, keep the parent's
 * behaviour and still read the wrapped transaction. Because Java dispatches to the override, any
 * inherited method that itself calls one of these mutators fails with the same exception.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.xml.iccdata.IccData;

/**
 * Package-private, so only code in this package can create one; code elsewhere sees it only as an
 * AuthorizingTranProxy.
 */
class UnmodifiableAuthorizingTranProxy extends AuthorizingTranProxy
{
    public UnmodifiableAuthorizingTranProxy(final Tran tran)
    {
        // All wrapping of the transaction is left to the parent constructor; this class adds no
        // state of its own.
        super(tran);
    }

    @Override
    public void approve(final int stand_in_type)
        throws Exception
    {
        // UnsupportedOperationException is unchecked, so it propagates although the signature
        // declares only Exception, and the transaction's decision is left unchanged.
        throw new UnsupportedOperationException();
    }

    @Override
    public void approve(final int stand_in_type, final String card_holder_info)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void approveRequestedAmounts()
    {
        // Throws before any amount could be copied, so the approved amounts of the wrapped
        // transaction stay as they were.
        throw new UnsupportedOperationException();
    }

    @Override
    public void decline(final int stand_in_type)
        throws Exception
    {
        // Declining is blocked the same way as approving, so neither outcome can be set through
        // this proxy.
        throw new UnsupportedOperationException();
    }

    /**
     * This protected hook is overridden too, so any inherited method reaching it through dynamic
     * dispatch ends in the exception rather than completing the request.
     */
    @Override
    protected void declineOrApproveRequestTransaction()
        throws Exception
    {
        // Shall not be called:
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAuthProfile(final AuthProfile auth_profile)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Both the object and the string overloads of each put/set pair are overridden, so neither
     * offers a way round the block.
     */
    @Override
    public void putAuthProfile(final String auth_profile)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putProcessingCode(final ProcessingCode processing_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putProcessingCode(final String processing_code)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putStructuredDataReq(final String structured_data_req)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putStructuredDataRsp(final String structured_data_rsp)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declared to return the previous value but never returns; a caller using the result gets the
     * exception instead.
     */
    @Override
    public Object putVolatileData(final String key,
                                  final Object value)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object removeVolatileData(final String key)
    {
        // Removing volatile data is refused as well, so volatile data cannot be changed in either
        // direction through this proxy.
        throw new UnsupportedOperationException();
    }

    @Override
    public void set3dSecureResult(final String secure_3d_result)
        throws XBelvidor
    {
        // Declares XBelvidor, yet raises the unchecked UnsupportedOperationException, so a catch
        // block for XBelvidor does not catch it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAccountBalances(final AdditionalAmounts balances)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAdditionalData(final String additional_data)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAdditionalResponseData(final String additional_rsp_data)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAddressVerificationResult(final String address_verification_result)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setApprovedAmounts(final double approved_tran_amount,
                                   final double approved_cash_amount,
                                   final double nett_fee_amount)
    {
        // Shall not be called:
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthIdRsp(final String auth_id_rsp)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthLifeCycle(final String auth_life_cycle)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthorizingInst(final String auth_inst)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthReason(final String auth_reason)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAuthType(final String auth_type)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCardExpiryDateAndSeqNr(final String card_seq_nr,
                                          final String card_expiry_date)
    {
        // Takes the sequence number before the expiry date; the order has no effect here since the
        // call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCardholderInfo(final String cardholder_info)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCardVerificationResult(final String card_verification_result)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCustomerId(final String customer_id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExtendedResponseCodeAbort(final String extended_response_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExtendedResponseCodeReqRsp(final String extended_response_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setExtendedResponseCodeRev(final String extended_response_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFromAccount(final String account_type,
                               final String account_id,
                               final String currency_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMessageReasonCodeAdv(final String reason)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMessageReasonCodeReqOut(final String reason)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMessageReasonCodeRev(final String reason)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReqSysTrace(final SinkNode sink)
        throws Exception
    {
        // Setting the request system trace from a SinkNode is refused, so no trace value is
        // derived for the wrapped transaction.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRequestIccData(final IccData icc_data)
        throws XBelvidor
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setResponseIccData(final IccData icc_data)
        throws XBelvidor
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRspCodeReqRsp(final String rsp_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRspCodeRevRsp(final String rsp_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShouldInjectMessage(final boolean should_inject)
    {
        // Both the one- and two-argument injection switches throw, so a message can't be marked
        // for injection at any source node via this proxy.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShouldInjectMessage(final boolean should_inject,
                                       final String source_node_to_inject_at)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSinkNodePinData(final String sink_node_pin_data)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStandIn(final int status)
    {
        // Status changes fail here before reaching the wrapped transaction.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStructuredDataRsp(final String structured_data_rsp)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setToAccount(final String account_type,
                             final String account_id,
                             final String currency_code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void translatePin()
        throws Exception
    {
        // PIN translation is refused outright; no PIN data is touched.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateAuthProfileReceivedInResponse(final String auth_profile)
        throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zeroApprovedAmounts()
    {
        // Shall not be called:

        throw new UnsupportedOperationException();
    }
}
