/*
 * Base for crypto declines: its constructors mirror those of XTmDeclineTran, and it adds
 * getCausalDetail, which flattens an exception cause chain into one string for subclasses to place
 * in event details.
 */
package belvidor.realtime.apps.tranmgr;

/**
 * A <i>crypto</i> related transaction decline.
 */
class XTmCryptoDeclineTran extends XTmDeclineTran
{

	/**
	 * Lets subclasses call init and setEventRecord themselves instead of building a default event.
	 */
	XTmCryptoDeclineTran ()
	{
		super();
	} 


	XTmCryptoDeclineTran (Tran tran, String rsp_code)
	{
		this (
			tran, 
			rsp_code, 
			null, 
			new String[]{rsp_code, tran.db.card_seq_nr}
		);
	} 
	public XTmCryptoDeclineTran (AuthorizingTranProxy tran, String rsp_code)
	{
		this (tran.getTran (), rsp_code);
	} 

	XTmCryptoDeclineTran (Tran tran, String rsp_code, Class event_class)
	{
		this (tran, rsp_code, event_class, null);
	} 


	XTmCryptoDeclineTran (Tran tran, String rsp_code, Class event_class, String detail[])
	{
		super (tran, rsp_code, event_class, detail);
	} 
	public XTmCryptoDeclineTran (AuthorizingTranProxy tran, String rsp_code, Class event_class, String detail[])
	{
		this (tran.getTran (), rsp_code, event_class, detail);
	} 


	/**
	 * Joins the trimmed message of each cause in order with ": ", writing an empty string for a
	 * null message; causes "timeout " then "closed" give "timeout: closed". Returns null when
	 * there is no cause.
	 */
	protected String getCausalDetail ()
	{
		Throwable throwable = getCause ();
		if (throwable == null) return null;
		StringBuffer str_buf = new StringBuffer ();

		str_buf.append (throwable.getMessage () == null ? "" : throwable.getMessage ().trim ());

		throwable = throwable.getCause ();

		while (throwable != null)
		{
			str_buf.append (": ");
			str_buf.append (throwable.getMessage () == null ? "" : throwable.getMessage ().trim ());

			throwable = throwable.getCause ();
		}

		return str_buf.toString ();
	}
}
