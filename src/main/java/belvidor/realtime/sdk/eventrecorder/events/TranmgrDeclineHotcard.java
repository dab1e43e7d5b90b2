/*
 * Builds one event record type whose constructors all end in the three-argument one, which passes
 * the base class a fixed event id, the "Transaction Manager" interface name and four categories.
 * The fixed source list, the caller's contexts, parameters and message bytes, and two null closing
 * arrays go along in the same call. There are no instance fields, so each object holds only what
 * the superclass keeps from that call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineHotcard extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * Five context classes are followed by the literal 0, which Java autoboxes to an Integer, so
	 * the array mixes Class and Integer elements and readers of it cannot assume all are classes.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.PanContext.class, 0};
	/**
	 * 0x80000000 | 0x13A6 is 0x800013A6, which as a signed int is -2147483648 + 5030 =
	 * -2147478618; print it in hex if the signed decimal form confuses logs.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x13A6;
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	/**
	 * Both closing arrays are passed to the superclass as null.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";
	
	public TranmgrDeclineHotcard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
		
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

	public TranmgrDeclineHotcard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineHotcard(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineHotcard(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	/**
	 * Calling this with a null second argument, as in (cxs, null), fails to compile, since it
	 * matches this overload and the (AContext[], byte[]) one equally well; cast the null to pick
	 * one.
	 */
	public TranmgrDeclineHotcard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineHotcard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineHotcard(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineHotcard() {
		this(null, null, null);
	} // constructor

} // class
