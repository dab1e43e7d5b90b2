package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Base class for transformations of sensitive data.
 * <p>
 * A sub-class takes a String column value loaded from the source schema,
 * and defines how to compile the corresponding column value that will be written to the target schema,
 * using the Security Manager provided to this class.
 **/
@SuppressWarnings("deprecation")
public abstract class ASensitiveDataTransformer extends ATransformer
{
	/**
	 * Set once by the constructor and never null afterwards, so subclasses can call
	 * getSecurityManager() without a null check.
	 */
	private belvidor.realtime.sdk.ipc.SecurityManager security_manager = null;

	public ASensitiveDataTransformer (SecurityManager security_manager)
	{
		// Fails fast at construction rather than on the first transform() call, which would
		// otherwise throw a NullPointerException wrapped in an XTransformException.
		if (security_manager == null)
			throw new XInvalidInput ("Parameter 'security_manager' may not be null.");

		this.security_manager = security_manager;
	}

	protected SecurityManager getSecurityManager()
	{
		return this.security_manager;
	}

	
}
