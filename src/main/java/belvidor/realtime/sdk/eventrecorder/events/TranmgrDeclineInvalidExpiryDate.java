/*
 * Builds one event record type whose three-argument constructor passes the base record class a
 * fixed event id, the "Transaction Manager" name, four categories and five context classes. The
 * same call also carries the caller's optional contexts, parameters and message bytes and two null
 * closing arrays. Every other constructor delegates to that one with nulls for the arguments it
 * omits, so construction always runs through the same super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInvalidExpiryDate extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * Five context classes, ending with CardContext, with no integer entries. The superclass
	 * receives them in this order.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardContext.class};
	/**
	 * Yields 0x800013CE, a negative int equal to -2147483648 + 5070 = -2147478578. As a
	 * compile-time constant, its value is copied into any class that reads it.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x13CE;
	/**
	 * Computed from EVENT_ID when the class is initialised, because the method call keeps it from
	 * being a compile-time constant.
	 */
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInvalidExpiryDate(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// The categories go in the order Warning, OperationalIssue, Declined, LegacyEventLogEvent,
		// which matches the hot-card record but not the expired-card one.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInvalidExpiryDate(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineInvalidExpiryDate(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineInvalidExpiryDate(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidExpiryDate(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInvalidExpiryDate(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidExpiryDate(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	/**
	 * With no arguments, all three values passed on are null, so the record carries only its fixed
	 * id, categories and source list.
	 */
	public TranmgrDeclineInvalidExpiryDate() {
		this(null, null, null);
	} // constructor

} // class
