package belvidor.realtime.sdk.datamigration.transformer;

/** Exception thrown to indicate that an ATransformer failed to transform the value of a column. */
@SuppressWarnings("serial")
public class XTransformException extends Exception
{
	/**
	 * Constructor.
	 */
	public XTransformException()
	{
	}
	
	/**
	 * Constructor
	 * @param e  the exception which occurred.
	 */
	public XTransformException (Throwable e)
	{
		// Records only the cause. getMessage() stays null because the Exception(Throwable)
		// constructor is not used.
		this.initCause(e);
	};
	
	/**
	 * Constructor
	 * @param str  the reason.
	 */
	public XTransformException (String str)
	{
		super(str);
	}

}
