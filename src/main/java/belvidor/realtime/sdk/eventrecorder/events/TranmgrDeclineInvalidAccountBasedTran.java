/*
 * Builds one event record type by handing the base record class a constant event id, the
 * "Transaction Manager" interface name, four categories, and a source list in which context
 * classes and integers are interleaved. Each convenience constructor replaces missing arguments
 * with null and calls the three-argument one. That constructor passes everything to the superclass
 * in one call, and this class keeps no fields of its own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInvalidAccountBasedTran extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * Here the integers are interleaved with the classes: 0 at index 4, MessageContext at index 5
	 * and 1 at index 6. Moving any entry shifts what the superclass sees at those positions.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			0,belvidor.realtime.sdk.eventrecorder.contexts.MessageContext.class,
			1};
	/**
	 * Gives 0x80001412, which is negative in Java: -2147483648 + 5138 = -2147478510.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x1412;
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	/**
	 * Both closing arrays stay null and are passed to the superclass as null.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInvalidAccountBasedTran(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// The four categories go to the superclass in the order Warning, Declined,
		// OperationalIssue, LegacyEventLogEvent. A new array is created on every construction.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInvalidAccountBasedTran(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineInvalidAccountBasedTran(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineInvalidAccountBasedTran(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidAccountBasedTran(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInvalidAccountBasedTran(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	/**
	 * Calling this with (null, bytes) resolves to the (AContext[], byte[]) overload, as the more
	 * specific match. Both overloads forward the same nulls, so the resulting record is the same.
	 */
	public TranmgrDeclineInvalidAccountBasedTran(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidAccountBasedTran() {
		this(null, null, null);
	} // constructor

} // class
