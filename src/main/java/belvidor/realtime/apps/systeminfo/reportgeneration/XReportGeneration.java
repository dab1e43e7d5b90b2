package belvidor.realtime.apps.systeminfo.reportgeneration;

import belvidor.realtime.sdk.eventrecorder.events.ReportGenerationFailed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A XReportGeneration exception is thrown to indicate errors during 
 * report generation phase.
 */
public class XReportGeneration extends XBelvidor
{
	/**
	 * Constructs a report generation exception with an explanation for the cause
	 * of the exception.
	 * @param explanation the explanation of the cause of the exception.
 	 * @see #XReportGeneration(String, Throwable) 
	 */
	public XReportGeneration(String explanation)
	{
		this(explanation, null);
	}
		
	/**
	 * The cause may be null, as in the single-argument constructor. The explanation becomes the
	 * event record's text.
	 */
	public XReportGeneration(String explanation, Throwable cause)
	{
		setEventRecord(new ReportGenerationFailed(new String[] { explanation }));
		initCause(cause);
	}		
	
	/**
	 * Creates an exception with no event record or cause set.
	 */
	protected XReportGeneration()
	{		
	}
}
