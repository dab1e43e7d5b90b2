package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TranInfoContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrExternalProcessingRequired;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Instances of this exception are thrown when a transaction arrives which needs undergo external processing.
 */
public class XTmExternalProcessingRequired	extends	XSoftwareFailure
{
	/**
	 * The EExternalProcessingType instance.
	 */
	private SinkNode.EExternalProcessingType externalProcessingType = null;

	/**
	 * Constructor.
	 */
	public XTmExternalProcessingRequired(AuthorizingTranProxy authorizingTranProxy, String externalProcessingTypeStr)
	{
		// The name is resolved to the enum type here; a name that resolves to null is rejected by
		// the next constructor.
		this(authorizingTranProxy, SinkNode.EExternalProcessingType.getFromUniqueName(externalProcessingTypeStr));
	}
	
	/**
	 * Constructor.
	 */
	XTmExternalProcessingRequired(AuthorizingTranProxy authorizingTranProxy, SinkNode.EExternalProcessingType externalProcessingType)
	{
		// Both arguments are checked before any state is set, so a half-built exception is never
		// thrown.
		if(authorizingTranProxy == null)
			throw new XInvalidInput("Parameter 'authorizingTranProxy' may not be null.");
		if(externalProcessingType == null)
			throw new XInvalidInput("Parameter 'externalProcessingType' may not be null.");

		// Kept so callers can read the type back as either the enum or its unique name.
		this.externalProcessingType = externalProcessingType;
		
		// The event carries the transaction details and the type's unique name as its only
		// parameter.
		setEventRecord(new TranmgrExternalProcessingRequired(new AContext[]{new TranInfoContext(authorizingTranProxy)}, new Object[]{externalProcessingType.getUniqueName()}));
	}

	/**
	 * Gets the unique name of the external processing type.
	 * 
	 * @return <code>String</code> containing the unique name of the external processing type
	 */
	public String getExternalProcessingType()
	{
		// Never null, since the constructor rejects a null type.
		return this.externalProcessingType.getUniqueName();
	}
	
	/**
	 * Gets the external processing type.
	 * 
	 * @return <code>EExternalProcessingType</code>.
	 */
	SinkNode.EExternalProcessingType getExternalProcessingTypeEnum()
	{
		return this.externalProcessingType;
	}
}
