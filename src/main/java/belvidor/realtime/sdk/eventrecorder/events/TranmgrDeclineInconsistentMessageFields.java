/*
 * Builds one event record type for the "Transaction Manager" interface by passing the base record
 * class a fixed event id, three categories, a source list that mixes four context classes with
 * five integer entries, and the caller's optional contexts, parameters and message bytes. Each of
 * the eight constructors leads to the three-argument one, which is the only place the super call
 * happens.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInconsistentMessageFields extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * After the four context classes come the integers 0 to 4, autoboxed to Integer, at positions
	 * 4 to 8. Their order is kept when the array is handed to the superclass.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			0, 1, 2, 3, 4};
	/**
	 * The result is 0x8000140B, or -2147478517 as a signed int (-2147483648 + 5131), because
	 * setting the top bit makes the value negative.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x140B;
	/**
	 * Derived from EVENT_ID during class initialisation rather than at compile time, because the
	 * expression is a method call.
	 */
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInconsistentMessageFields(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// Three categories are given here, with no LegacyEventLogEvent entry, unlike most records
		// in this package. A new array is built on each construction.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInconsistentMessageFields(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineInconsistentMessageFields(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	/**
	 * A bare null literal cannot be used to reach this overload; write (byte[]) null, because the
	 * untyped null also fits the AContext[] and Object[] overloads and the call is ambiguous.
	 */
	public TranmgrDeclineInconsistentMessageFields(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	public TranmgrDeclineInconsistentMessageFields(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInconsistentMessageFields(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineInconsistentMessageFields(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineInconsistentMessageFields() {
		this(null, null, null);
	} // constructor

} // class
