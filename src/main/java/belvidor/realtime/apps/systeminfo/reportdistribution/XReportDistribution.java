package belvidor.realtime.apps.systeminfo.reportdistribution;

import belvidor.realtime.sdk.eventrecorder.events.ReportDistributionFailed;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Exception to generically capture system info report distribution failures. This exception triggers
 * the report distribution failed event.
 */
public class XReportDistribution extends XBelvidor 
{
    /**
     * Creates system info report distribution exception without cause.
     * 
     * @param explanation explains what the error is
     */
    public XReportDistribution(String explanation) {
        this(explanation, null);
    }

    /**
     * Creates system info report distribution exception with cause.
     * 
     * @param explanation explains what the error is
     * @param cause cause of the exception
     */
    public XReportDistribution(String explanation, Throwable cause) {
        // The failure event is attached at construction, so every instance carries a
        // ReportDistributionFailed record with the explanation.
        setEventRecord(new ReportDistributionFailed(new String[] { explanation }));
        // A null cause is allowed and simply leaves no cause set.
        initCause(cause);
    }

    /**
     * Hidden constructor.
     */
    protected XReportDistribution() {}
}
