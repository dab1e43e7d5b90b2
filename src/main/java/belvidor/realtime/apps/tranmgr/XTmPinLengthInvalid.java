/*
 * Declines with response code "55" through the base constructor, adding no event of its own.
 */
package belvidor.realtime.apps.tranmgr;

public class XTmPinLengthInvalid extends XTmDeclineTran
{
	
	/*
	 * Response code 55
	 */
    XTmPinLengthInvalid(Tran tran)
    {
        super(tran, "55");
    }
}
