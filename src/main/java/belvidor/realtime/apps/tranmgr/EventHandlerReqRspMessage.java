/*
 * Handles responses in which the sink node may report itself unavailable. A message counts as
 * unavailable when the base check says so or when its auth profile carries reason A or B.
 * handleSinkNodeUnavailableMsg then may indicate a sink advice or store reversal codes, and when
 * field 39 is 91 or 96 it runs offline authorization through the subclass hook.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.AuthProfile;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Base class for all request-response message handlers where 
 * the received message is a response.
 */
abstract class EventHandlerReqRspMessage extends EventHandlerResponseMessage
{
    protected boolean isSinkNodeUnavailableMsg(TranmgrMsg msg, Tran t) throws Exception
    {
        if (super.isSinkNodeUnavailableMsg(msg, t))
            return true;

        String auth_reason = null;
        AuthProfile auth_profile = msg.getAuthProfile();
        if (auth_profile != null)
            auth_reason = auth_profile.getReason();
        
        // With no profile or no reason, the message counts as available unless the base check
        // already said otherwise.
        if (auth_reason == null)
            return false;

        return (auth_reason.equals("A") || 
                auth_reason.equals("B"));
    }

    protected void handleSinkNodeUnavailableMsg(TranmgrMsg msg, Tran t) throws Exception
    {
        String rsp_code = msg.getField(39);
        
        // A null field 39 counts as not inoperative.
        boolean rsp_code_indicates_inoperative = 
            (rsp_code != null &&
             (rsp_code.equals("91") ||
              rsp_code.equals("96")));
        
        AuthProfile auth_profile = msg.getAuthProfile();
        if (auth_profile != null)
        {
            String auth_reason = auth_profile.getReason();

            boolean rsp_code_is_approve = (rsp_code != null && Iso8583.RspCode.isApprove(rsp_code));            
            if ("A".equals(auth_reason))
            {
                // With reason A, an advice is indicated only when the code is not 91 or 96 and is
                // either approving or a declined request still needs an advice.
                if (!rsp_code_indicates_inoperative && 
                    (rsp_code_is_approve || isSinkNodeAdviceRequiredForDeclinedReq(t)))
                {
                    t.indicateSinkNodeAdvice();
                }
            }
            else if ("B".equals(auth_reason))
            {
                if (rsp_code_is_approve)
                    t.indicateSinkNodeAdvice();
                else
                {
                    // With reason B and a non-approval, the response code and reason code 4020 are
                    // stored, and appendSinkNodeReversal keeps them instead of its defaults.
                    t.db.rsp_code_rev = msg.getField(39);
                    t.db.msg_reason_code_rev = "4020";
                }
            }
        }
        // This check is independent of the auth profile, so 91 or 96 triggers offline
        // authorization even when there is no profile.
        if (rsp_code_indicates_inoperative)
        {
            if (t.mem.acq_card!= null && t.mem.acq_card.shouldCheckCardExpiryDateOfflineStandin())
                CardParms.checkCardExpiry(t);

            // Offline auth type 2 is recorded before the subclass performs the offline
            // authorization.
            t.mem.type_of_offline_auth_performed = 2;
            performOfflineAuthorization(msg, t);
        }
    }

    protected abstract void performOfflineAuthorization(TranmgrMsg msg, Tran t) throws Exception;
    
    protected void postRequestResponse(TranmgrMsg msg, Tran t) throws Exception
    {
    }

    protected boolean isSinkNodeAdviceRequiredForDeclinedReq(Tran t) throws Exception
    {
        return t.isSinkNodeAdviceRequiredForDeclinedReq();
    }
}
