package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrDeclineInvalidExpiryDate;

/**
 * Declines an expiring-date failure back to the source node with response code "30".
 */
public class XTmExpiryDateInvalid extends XTmDeclineTran
{
	XTmExpiryDateInvalid (Tran tran)
	{
		// ----------------------------------------------------
		// Call the super constructor to ge the ball rolling
		// ----------------------------------------------------

		// We present the decline to the source node.
		super.init (tran, "30");	

		// ----------------------------------------------------
		// To make the message event specific we must change
		// the event record once it was set by the super class
		// ----------------------------------------------------
		super.setEventRecord (new TranmgrDeclineInvalidExpiryDate ());
	}

	/**
	 * Unwraps the proxy so both constructors build the same decline.
	 */
	public XTmExpiryDateInvalid (AuthorizingTranProxy tran)
	{
		this (tran.getTran());
	}
}
