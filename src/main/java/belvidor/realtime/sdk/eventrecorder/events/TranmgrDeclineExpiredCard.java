/*
 * Builds one kind of event record by handing the base record class a fixed event id, the support
 * interface name "Transaction Manager", four categories and a list of five context classes,
 * together with whatever contexts, parameters and message bytes the caller gives. Every
 * constructor ends in the three-argument one, which makes the only super call, and the class
 * declares no instance fields of its own.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineExpiredCard extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * The superclass receives these sources in exactly this order, so inserting, removing or
	 * reordering an entry changes what it gets at each position.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardContext.class};
			
	/**
	 * ORing in the top bit gives 0x800013A0, which is negative as a Java int: -2147483648 + 5024 =
	 * -2147478624. Being a compile-time constant, it is inlined into other classes that read it,
	 * so a change here needs those classes recompiled.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x13A0;
	/**
	 * Not a constant expression, because it calls a method, so it is worked out from EVENT_ID when
	 * the class is initialised.
	 */
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	/**
	 * The superclass receives null here, not an empty array, for both closing arrays.
	 */
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineExpiredCard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
		
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.SuppressCouldNotProcessMsg.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()}, 
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);
	} // constructor

	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineExpiredCard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	/**
	 * An AContext[] argument never reaches this overload, because Java picks the more specific
	 * AContext[] one above; cast it to Object[] to get here.
	 */
	public TranmgrDeclineExpiredCard(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineExpiredCard(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	public TranmgrDeclineExpiredCard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineExpiredCard(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineExpiredCard(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineExpiredCard() {
		this(null, null, null);
	} // constructor

} // class
