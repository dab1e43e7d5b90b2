/*
 * Declines a repeated PIN-tries-exceeded transaction with the caller's response code, using only
 * the base constructor.
 */
package belvidor.realtime.apps.tranmgr;

public class XTmPinTriesExceededRepeat extends XTmDeclineTran 
{
    public XTmPinTriesExceededRepeat(AuthorizingTranProxy tran, String pintry_exceeded_rsp_code)
    {
        super(tran, pintry_exceeded_rsp_code);
    }
}
