/*
 * Builds one event record type by sending a fixed event id, the "Transaction Manager" name, three
 * categories and five context classes to the base record class. The caller's optional contexts,
 * parameters and message bytes go along in the same single super call in the three-argument
 * constructor. All other constructors reach that call by delegating with nulls for the arguments
 * they leave out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInvalidCardNumber extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * This is the same five-class list as the expired-card record in this package, with
	 * CardContext last. Its order reaches the superclass unchanged.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardContext.class};
	/**
	 * 0x80000000 | 0x139C is 0x8000139C, read by Java as -2147483648 + 5020 = -2147478628.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x139C;
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	/**
	 * Null, not empty, for both closing arrays.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInvalidCardNumber(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// This record has three categories: Warning, Declined and LegacyEventLogEvent. It has no
		// OperationalIssue entry.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInvalidCardNumber(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineInvalidCardNumber(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineInvalidCardNumber(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	/**
	 * An untyped null as the second argument compiles only with a cast, because (cxs, null) fits
	 * this overload and the (AContext[], byte[]) one equally well.
	 */
	public TranmgrDeclineInvalidCardNumber(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInvalidCardNumber(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidCardNumber(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineInvalidCardNumber() {
		this(null, null, null);
	} // constructor

} // class
