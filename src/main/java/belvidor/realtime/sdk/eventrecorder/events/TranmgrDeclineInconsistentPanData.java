/*
 * Builds one event record type by passing a fixed event id, the "Transaction Manager" name, two
 * categories and six context classes to the base record class in a single super call. The caller's
 * optional contexts, parameters and message bytes ride along in the same call. All shorter
 * constructors fill the missing arguments with null and delegate to the three-argument
 * constructor, so they share one path into the superclass.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInconsistentPanData extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * This list holds only context classes, six of them, with PanContext and Track2Context after
	 * the common four. Its order is passed through unchanged.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.PanContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.Track2Context.class};
	/**
	 * 0x80000000 | 0x1430 = 0x80001430, which Java reads as -2147483648 + 5168 = -2147478480, a
	 * negative int.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x1430;
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	/**
	 * Null rather than empty arrays reach the superclass for both closing arguments.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInconsistentPanData(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// Only two categories, Warning and Declined, are attached to this record, fewer than the
		// others in this package.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInconsistentPanData(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	public TranmgrDeclineInconsistentPanData(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineInconsistentPanData(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	/**
	 * Passing null as the second argument here is ambiguous with the (AContext[], byte[]) overload
	 * and will not compile without a cast.
	 */
	public TranmgrDeclineInconsistentPanData(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInconsistentPanData(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineInconsistentPanData(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineInconsistentPanData() {
		this(null, null, null);
	} // constructor

} // class
