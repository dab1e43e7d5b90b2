package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.Authorization;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendLongRspTimeThresholdCleared;
import belvidor.realtime.sdk.eventrecorder.events.TrendLongRspTimeThresholdTripped;
import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Trips when too many recent response times for a monitored entity reach the threshold's counter
 * measure, and clears when that count falls back to the clear level.
 */
public class LongRspTimeTrend extends ATrend
{
	private static final Class		AUTHORIZATION					= Authorization.class;
	private static final Class		MESSAGE_PROCESSING				= MessageProcessing.class;
	private static final Class		TIMER_EXPIRED					= TimerExpired.class;

	private static final Class[]	CATEGORIES						= new Class[] { AUTHORIZATION, MESSAGE_PROCESSING, TIMER_EXPIRED };
	private static final int[] 		EVENT_IDS						= new int[] { -2147476644 };

	private Hashtable				counters						= new Hashtable(); //key is entity, value is counter

	@Override
	public void init(String name, AThreshold threshold, AMonitor monitor, AKeyExtractor trend_granularity, int monitored_entities) throws Exception
	{
		super.init(name, threshold, monitor, trend_granularity, monitored_entities);
	}
	

	@Override
	public Class[] getCategories()
	{
		return CATEGORIES;
	}

	@Override
	public int[] getSupportEventIds()
	{
		return EVENT_IDS;
	}
	
	@Override
	public void processEvent(AEventRecord event)
	{
		// A disabled threshold ignores every event, so no counters are created or updated.
		if (getThreshold().isDisabled())
			return;
			
		if (!event.belongsTo(AUTHORIZATION) && 
			!event.belongsTo(MESSAGE_PROCESSING) &&
			!event.belongsTo(TIMER_EXPIRED))
			return;

		Enumeration entities = getEntitiesToMonitor(event);
		
		// A null enumeration means the event concerns none of the monitored entities.
		if (entities==null)
			return;
		while (entities.hasMoreElements())
			updateCounter(entities.nextElement(), event);
	}

	
	
	private void updateCounter (Object entity, AEventRecord event)
	{
		Counter counter = getCounter(entity);
		// A counter is created on first sight of an entity, using the threshold as it stands at
		// that moment.
		if (counter == null)
		{
			counter = new Counter( getThreshold() );
			addCounter(entity, counter);
		}
		
		ATranProxy tran = getTran(event); //get it from the context
		long rsp_time = getRspTimeFromTran(tran, event, entity.toString());
		// Non-positive times mean no usable measurement, such as completions or missing
		// timestamps; only message classes 1, 2 and 4 are counted.
		if (rsp_time <= 0 || tran==null || !isApplicableMsg(tran.getMsgClass()))
			return;
		

		counter.update(rsp_time, getThreshold(), tran.getTranNr() );
		
		// Checking and flipping the tripped state under the counter's lock means only one thread
		// reports each trip or clear.
		synchronized (counter) //counters may be accessed concurrently
		{
			if (!counter.getTripped())
			{
				if ( counter.isNowTripped() )
					reportThresholdTripped(entity, counter, event);
			}
			else
			{
				if ( counter.isNowCleared() )
					reportThresholdCleared(entity, counter, event);
			}
		}
	}


	private ATranProxy getTran (AEventRecord event)
	{
		AContext context = event.getContext(TransactionContext.class);
		// Aggregate contexts do not hold a single transaction, so they yield no response time.
		if (context!=null &&		//aggregate contexts do not hold a single transaction
			!(context instanceof AggregateContext))
		{
			TransactionContext tran_context = (TransactionContext)context;
			return tran_context.getTranProxy();
		}
		return null;
	}

	private long getRspTimeFromTran ( ATranProxy tran, AEventRecord event, String entity_name)
	{
		if (tran==null)
			return -1;
		AContext context = event.getContext(SinkNodeContext.class);
		// The time is measured only for the leg the entity plays: sink if it matches the sink node
		// context, source otherwise; any other entity gives -1.
		if (context!=null &&
			entity_name.equals( context.getName() )
			)
		{
			// A timer expiry counts as the largest possible response time, so it always reaches
			// the outlier bound.
			if (event.belongsTo(TIMER_EXPIRED)) 
				return Integer.MAX_VALUE;
			else
				return calculateActualSinkResponseTime(tran);
		}

		context = event.getContext(SourceNodeContext.class);
		if (context!=null &&
			entity_name.equals( context.getName() )
			)
		{
			if (event.belongsTo(TIMER_EXPIRED)) 
				return Integer.MAX_VALUE;
			else
				return calculateActualSourceResponseTime(tran);
		}
		

	
		return -1;
	}

	private void reportThresholdTripped(Object entity, Counter counter, AEventRecord event)
	{
		Object detail[] = new Object[] {
			String.valueOf(counter.tran_history.getOutliers() ),
			String.valueOf(counter.tran_history.getCurrentSize() ),
			TrendGranularity.getString( getMonitoredEntities() ),
			String.valueOf(counter.current_threshold.getCounterMeasure() )
			};

		//context
		AContext context[] = new AContext[] {
			new EntityContext(entity.toString() ),		//the node
			new ApplicationContext( App.getName() ),	//the application
			this.getAsContext()							//the trend
			};
		
		AEventRecord new_event = new TrendLongRspTimeThresholdTripped(context, detail);
		decorate(new_event, event, entity);//position node id
		EventRecorder.recordEvent(new_event);
	}
	
	
	private void reportThresholdCleared(Object entity, Counter counter, AEventRecord event)
	{
		Object detail[] = new Object[] {
			TrendGranularity.getString( getMonitoredEntities() ),
			String.valueOf(counter.tran_history.getOutliers() ),
			String.valueOf(counter.tran_history.getCurrentSize() ),
			String.valueOf(counter.current_threshold.getCounterMeasure() )
			};

		//context
		AContext context[] = new AContext[] {
			new ApplicationContext( App.getName() ),	//the application
			new EntityContext( entity.toString() ),		//the node
			this.getAsContext()							//the trend
			};
		
		AEventRecord new_event = new TrendLongRspTimeThresholdCleared(context, detail);
		decorate(new_event, event, entity);//position node id
		EventRecorder.recordEvent(new_event);
	}


	
	//sets the position node id for the new event
	private void decorate( AEventRecord new_event, AEventRecord old_event, Object entity)
	{
		if (entity==null)
			return;
		// Only granularity 1 is handled here; any other value fails hard rather than emitting an
		// event without a node.
		switch (getMonitoredEntities())
		{
			case 1: 
				new_event.addContext (new NodeContext(entity.toString()));
				break;
			default:
				throw new XSoftwareFailure("Unrecognized id: " + getMonitoredEntities() );
		}
	}
	
	
	
	/**
	 * Synchronized along with addCounter because several threads may process events for the same
	 * trend.
	 */
	private synchronized Counter getCounter(Object key)
	{
		return (Counter)counters.get(key);
	}
	
	private synchronized void addCounter(Object key, Counter counter)
	{
		counters.put(key, counter);
	}

	
	private boolean isApplicableMsg (int msg_class)
	{
		return
			msg_class==1 ||
			msg_class==2 ||
			msg_class==4;
	}


	//Calculates sink response time of last leg of transaction
	private long calculateActualSinkResponseTime(ATranProxy tran)
	{
		int msg_type = tran.getMsgType();
		int timestamp = Timestamp.getTimestamp(msg_type);

		switch (timestamp)
		{
			case Timestamp._00_REQ: 
			case Timestamp._01_REQ_RSP:
				return getSinkRequestResponseTime(tran);

			case Timestamp._02_ADV:
			case Timestamp._03_ADV_RSP:
				return getSinkAdviceResponseTime(tran);

			case Timestamp._06_REV:
			case Timestamp._07_REV_RSP:
				return getSinkReversalResponseTime(tran);
				
			case Timestamp._08_RECON_ADV:
			case Timestamp._09_RECON_ADV_RSP:
				return getSinkReconAdviceResponseTime(tran);

			case Timestamp._04_CMP:			//completion advice has no response
			case Timestamp._05_CMP_RSP:
			default:
				return -1;
		}
	}
	
	
	/**
	* Calculates the source response time of the last leg of the transaction.
	*/
	private long calculateActualSourceResponseTime( ATranProxy tran)
	{
		int msg_type = tran.getMsgType();
		int timestamp = Timestamp.getTimestamp(msg_type);

		switch (timestamp)
		{
			case Timestamp._00_REQ: 
			case Timestamp._01_REQ_RSP:
				return getSourceRequestResponseTime(tran);

			case Timestamp._02_ADV:
			case Timestamp._03_ADV_RSP:
				return getSourceAdviceResponseTime(tran);

			case Timestamp._06_REV:
			case Timestamp._07_REV_RSP:
				return getSourceReversalResponseTime(tran);
				
			case Timestamp._08_RECON_ADV:
			case Timestamp._09_RECON_ADV_RSP:
				return getSourceReconAdviceResponseTime(tran);


			case Timestamp._04_CMP:
			case Timestamp._05_CMP_RSP:
			default:
				return -1;
		}
	}


	//Return the request duration
	private long getSourceRequestResponseTime(ATranProxy tran)
	{
		// Source time runs from receiving the request to sending its response; if either timestamp
		// is missing the result is -1, which is skipped.
		if (tran.getInReqTimestamp() != null && tran.getOutReqRspTimestamp() != null) 
		{
			long rcv_time = tran.getInReqTimestamp().getTime();
			long rsp_time = tran.getOutReqRspTimestamp().getTime();
			return rsp_time - rcv_time;
		}
		else
			return -1;
	}


	//Return the advice duration
	private long getSourceAdviceResponseTime(ATranProxy tran)
	{
		// A missing timestamp gives 0 here, which updateCounter also skips because it is not
		// positive.
		if (tran.getInAdvTimeStamp() != null && tran.getOutAdvRspTimestamp() != null)
		{
			long rcv_time = tran.getInAdvTimeStamp().getTime();
			long rsp_time = tran.getOutAdvRspTimestamp().getTime();
			return rsp_time - rcv_time;
		}
		else
			return 0;
	}

	//Return the reversal duration
	private long getSourceReversalResponseTime(ATranProxy tran)
	{
		if(tran.getInRevTimeStamp() != null && tran.getOutRevRspTimestamp() != null)
		{
			long rcv_time = tran.getInRevTimeStamp().getTime();
			long rsp_time = tran.getOutRevRspTimestamp().getTime();
			return (rsp_time - rcv_time);
		}
		else
			return 0;
	}

	//Return the reconciliation advice duration
	private long getSourceReconAdviceResponseTime(ATranProxy tran)
	{
		if(tran.getInReconAdvTimeStamp() != null && tran.getOutReconAdvRspTimestamp() != null)
		{
			long rcv_time = tran.getInReconAdvTimeStamp().getTime();
			long rsp_time = tran.getOutReconAdvRspTimestamp().getTime();
			return (rsp_time - rcv_time);
		}
		else
			return 0;
	}

	//Return the Sink request duration
	private long getSinkRequestResponseTime(ATranProxy tran)
	{
		// Sink time runs from sending the request to receiving its response.
		if (tran.getOutReqTimestamp() != null && tran.getInReqRspTimeStamp() != null) 
		{		
			long snd_time = tran.getOutReqTimestamp().getTime();
			long rcv_time = tran.getInReqRspTimeStamp().getTime();
			return (rcv_time - snd_time);
		}
		else
			return 0;
	}

	//Return the Sink Advice request duration
	private long getSinkAdviceResponseTime(ATranProxy tran)
	{
		if (tran.getOutAdvTimestamp() != null && tran.getInAdvRspTimeStamp() != null) 
		{		
			long snd_time = tran.getOutAdvTimestamp().getTime();
			long rcv_time = tran.getInAdvRspTimeStamp().getTime();
			return (rcv_time - snd_time);
		}
		else
			return 0;
	}


	//Return the Sink reversal request duration
	private long getSinkReversalResponseTime(ATranProxy tran)
	{
		if (tran.getOutRevTimestamp() != null && tran.getInRevRspTimeStamp() != null) 
		{		
			long snd_time = tran.getOutRevTimestamp().getTime();
			long rcv_time = tran.getInRevRspTimeStamp().getTime();
			return (rcv_time - snd_time);
		}
		else
			return 0;
	}

	
	//Return the Sink reconciliation request duration
	private long getSinkReconAdviceResponseTime(ATranProxy tran)
	{
		if (tran.getOutReconAdvTimestamp() != null && tran.getInReconAdvRspTimeStamp() != null) 
		{		
			long snd_time = tran.getOutReconAdvTimestamp().getTime();
			long rcv_time = tran.getInReconAdvRspTimeStamp().getTime();
			return (rcv_time - snd_time);
		}
		else
			return 0;
	
	}	
	
	
	/* Private class Counter
	 * Manages the tran history
	 */
	private static class Counter
	{
		private OutlierCircularBufferInt	tran_history;
		boolean 							is_tripped;
		private BasicThreshold				current_threshold;
		TimedHashtable						tran_nrs;//each tran_nr is only counted once

		//constructor
		public Counter(AThreshold threshold)
		{
			current_threshold = new BasicThreshold(threshold);
			tran_history = new OutlierCircularBufferInt ( current_threshold.getCounterMeasure(), 
														  current_threshold.getCalculationInterval()
														);
			// Transaction numbers are remembered for 30 minutes (1000*60*30 ms), so a transaction
			// reported again within that window is counted only once.
			tran_nrs = new TimedHashtable(1000L*60*30, 1000);//30 minutes, by 1000 checks
		}


		synchronized void update(long rsp_time, AThreshold threshold, long tran_nr)
		{
			if ( tran_nrs.containsKey( new Long(tran_nr) ) )//a transaction seen back to back should not be counted twice
				return;

			// When the threshold changes at run time, the history is cleared and rebuilt with the
			// new bound and size, so earlier outliers do not carry over.
			if (!current_threshold.isEquivalentTo(threshold))
			{
				current_threshold = new BasicThreshold (threshold); //Threshold may have changed on-the-fly
				tran_history.reset ( current_threshold.getCounterMeasure() ); 
				tran_history.resize (current_threshold.getCalculationInterval() );
			}

			// The long is narrowed to int; a timer expiry's Integer.MAX_VALUE fits exactly.
			tran_history.add( (int) rsp_time ); //save to history
			Long tran_nr_key = new Long(tran_nr);
			tran_nrs.put(tran_nr_key, tran_nr_key);
		}

		
		synchronized boolean getTripped()
		{
			return is_tripped;
		}


			
		synchronized void setTripped(boolean t)
		{
			is_tripped = t;
		}	
		
		
		synchronized boolean isNowTripped() 
		{
			// Tripping reports true only on the transition, so repeated outliers while tripped do
			// not raise the event again.
			if (tran_history.getOutliers() >= current_threshold.getTripThreshold() &&
				!is_tripped
			)
			{
				is_tripped = true;
				return true;
			}
			return false;
		}


		synchronized boolean isNowCleared()
		{
			// Clearing uses its own lower threshold, so the state does not flip back and forth
			// near a single limit.
			if ( tran_history.getOutliers() <= current_threshold.getClearThreshold() && 
				is_tripped
			)
			{
				is_tripped = false;
				return true;
			}
			return false;
		}
	
	
	}

	
	private static class OutlierCircularBufferInt extends CircularBufferInt
	{
		private int		outliers	= 0;
		private int		upper_bound;
		
		public OutlierCircularBufferInt (int upper_bound, int max_size)
		{
			super(max_size);
			this.upper_bound = upper_bound;
		}

		
		@Override
		public void add(int i)
		{
			// Values at or above upper_bound count as outliers; expire undoes the count when an
			// element leaves the buffer, so outliers always matches the current contents.
			if (i >= upper_bound)
				outliers++;
			super.add(i);
		}


		public int getOutliers()
		{
			return outliers;
		}

		/**
		* If an element that was previously added is about to be removed
		* then this method will be called with 'i' set to the original value
		* that was added.  The class keeps a record of the number of elements
		* that are at or above 'upper_bound'.
		*/
		@Override
		protected void expire (int i)
		{
			if (i >= upper_bound)
				outliers--;
		}
		
		
		/**
		* Remove the current elements from this circular buffer and reset all data
		* structures back to their initial defaults.
		* @param upper_bound the value at or above which an element counts as an outlier.  We have
		* the parameter here so that we can set the new one in the same call that
		* we reset the old one.
		*/
		public void reset (int upper_bound)
		{
			// The bound must change together with the reset, or elements expired later would be
			// judged against the wrong bound.
			this.upper_bound = upper_bound;
			outliers = 0;
			super.reset();
		}
		
	}





	
	/**
	* Represents with named constants the structure of our transactions.
	* All of our transactions fall into one of the following steps.  Every
	* ISO transaction is at least one step.
	*/
	private static class Timestamp
	{
		//Each 'timestamp' represents a segment of time.  We shouldn't have
		//different timestamps so close together that they are used only to
		//calculate one value.  It would make the code too noisy.

		public static final int		_00_REQ				= 0;
		public static final int		_01_REQ_RSP			= 1;
		public static final int		_02_ADV				= 2;
		public static final int		_03_ADV_RSP			= 3;
		public static final int		_04_CMP				= 4;
		public static final int		_05_CMP_RSP			= 5;
		public static final int		_06_REV				= 6;
		public static final int		_07_REV_RSP			= 7;
		public static final int		_08_RECON_ADV		= 8;
		public static final int		_09_RECON_ADV_RSP	= 9;
		public static final int		_10_NOTIFY_ADV		= 10;
		public static final int		_11_NOTIFY_ADV_RSP	= 11;

		
		//msg_type holds the message type digits as hex, e.g. 0x0100 for 0100
		public static int getTimestamp(int msg_type)
		{
			// Notification advices map to steps 10 and 11, which the response time switches treat
			// as no measurement (-1); unknown types throw.
			switch(msg_type)
			{
				case 0x0100:
				case 0x0101:
				case 0x0200:
				case 0x0201:
				case 0x0300:
				case 0x0301:
				case 0x0400:
				case 0x0401:
				case 0x0500:
				case 0x0501:
				case 0x0502:
				case 0x0503:
				case 0x0600:
				case 0x0601:
				case 0x0800:
				case 0x0801:
					return _00_REQ;

				case 0x0110:
				case 0x0210:
				case 0x0310:
				case 0x0410:
				case 0x0510:
				case 0x0512:
				case 0x0610:
				case 0x0810:
					return _01_REQ_RSP;

				case 0x0120:
				case 0x0121:
				case 0x0220:
				case 0x0221:
				case 0x0320:
				case 0x0321:
				case 0x0322:
				case 0x0323:
				case 0x0620:
				case 0x0621:
					return _02_ADV;

				case 0x0130:
				case 0x0230:
				case 0x0330:
				case 0x0332:
				case 0x0630:
					return _03_ADV_RSP;

				case 0x0202:
				case 0x0203:
					return _04_CMP;

				case 0x0212:
					return _05_CMP_RSP;

				case 0x0420:
				case 0x0421:
					return _06_REV;

				case 0x0430:
					return _07_REV_RSP;

				case 0x0520:
				case 0x0521:
				case 0x0522:
				case 0x0523:
					return _08_RECON_ADV;

				case 0x0530:
				case 0x0532:
					return _09_RECON_ADV_RSP;

				case 0x9120:
				case 0x9121:
				case 0x9220:
				case 0x9221:
				case 0x9320:
				case 0x9321:
				case 0x9420:
				case 0x9421:
				case 0x9620:
				case 0x9621:
					return _10_NOTIFY_ADV;

				case 0x9130:
				case 0x9230:
				case 0x9330:
				case 0x9430:
				case 0x9630:
					return _11_NOTIFY_ADV_RSP;

				default:
					throw new XSoftwareFailure("Unexpected message type: "+Iso8583.MsgType.toString(msg_type) );
			}
		}
		
	}



}
