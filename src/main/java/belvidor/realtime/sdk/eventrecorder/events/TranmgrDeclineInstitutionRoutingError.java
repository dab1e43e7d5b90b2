/*
 * Builds one event record type whose three-argument constructor makes a single super call. That
 * call carries a fixed event id, the "Transaction Manager" interface name, four categories
 * including ConfigurationError, a fixed source list, two null closing arrays, and whatever
 * contexts, parameters and message bytes the caller supplied. The other seven constructors only
 * substitute null for omitted arguments and delegate, so they all end in that same call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrDeclineInstitutionRoutingError extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
	/**
	 * Four context classes are followed by the integers 0 and 1, which Java autoboxes to Integer;
	 * the array therefore holds six elements of two different types.
	 */
	private static final Object[] PARAM_SOURCES = 
		new Object[]{belvidor.realtime.sdk.eventrecorder.contexts.NodeContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext.class,
			belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext.class,
			0, 1};
	/**
	 * Setting the top bit yields 0x80001396, which is -2147483648 + 5014 = -2147478634 as a signed
	 * int. Because it is a compile-time constant, classes that read it keep the old value until
	 * they are recompiled.
	 */
	public static final int EVENT_ID = 0x80000000 | 0x1396;
	/**
	 * Filled from EVENT_ID during class initialisation, since a method call is not a constant
	 * expression.
	 */
	public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder.AEventRecord.getLowWord(EVENT_ID);
	
	private static final int[] CLOSES = null;
	private static final int[] CLOSES_SUPPORT_IDS = null;
	
	private static final java.lang.String SUPPORT_INTERFACE = "Transaction Manager";

	public TranmgrDeclineInstitutionRoutingError(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters,
			byte[] miiMessage) {
			
		// This is the only record in this package whose category list includes ConfigurationError.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,				
				new belvidor.realtime.sdk.eventrecorder.ACategory[] {
					belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(),
					belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()},
				cxs, cxParameters, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, miiMessage);

	} // constructor
	
	/* Other constructors (just to save people the trouble of having to 
	 * fill in the parameters that they're NOT going to provide)
	 */

	public TranmgrDeclineInstitutionRoutingError(belvidor.realtime.sdk.eventrecorder.AContext[] cxs) {
		this(cxs, null, null);
	} // constructor
	
	/**
	 * A plain AContext[] argument picks the AContext[] overload rather than this one, because that
	 * type is more specific; cast it to Object[] to come here.
	 */
	public TranmgrDeclineInstitutionRoutingError(Object[] cxParameters) {
		this(null, cxParameters, null);
	} // constructor
	
	public TranmgrDeclineInstitutionRoutingError(byte[] miiMessage) {
		this(null, null, miiMessage);
	} // constructor

	public TranmgrDeclineInstitutionRoutingError(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, Object[] cxParameters) {
		this(cxs, cxParameters, null);
	} // constructor

	public TranmgrDeclineInstitutionRoutingError(belvidor.realtime.sdk.eventrecorder.AContext[] cxs, byte[] miiMessage) {
		this(cxs, null, miiMessage);
	} // constructor

	public TranmgrDeclineInstitutionRoutingError(Object[] cxParameters, byte[] miiMessage) {
		this(null, cxParameters, miiMessage);
	} // constructor

	public TranmgrDeclineInstitutionRoutingError() {
		this(null, null, null);
	} // constructor

} // class
