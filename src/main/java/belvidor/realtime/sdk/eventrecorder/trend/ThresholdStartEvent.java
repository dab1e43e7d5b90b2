/*
 * Defines an event whose only category is ThresholdStartCategory; NoTranActivityTrend subscribes
 * to that category and, on any such event, restarts the no-activity timer of every monitored
 * entity.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * The category and events which can be used for generating threshold start 
 * messages.
 */
class ThresholdStartEvent extends AEventRecord
{
    private final static Object [] PARAM_SOURCES  = new Object [] {};  
    private final static int [] CLOSES = null;
    private final static int [] CLOSES_SUPPORT_IDS = null;     
    private final static String SUPPORT_INTERFACE = null;
	public static final int EVENT_ID = -1;
    public static final int SUPPORT_ID = -1;
	
	ThresholdStartEvent()
	{
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		      new ACategory [] {new ThresholdStartCategory()},  
		      null, null, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, null);
	}
	
	/**
	 * Has no members; trends match it only by its class, through belongsTo.
	 */
	static class ThresholdStartCategory extends ACategory 
	{
	}
}
