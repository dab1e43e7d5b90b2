package belvidor.realtime.sdk.eventrecorder;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureInitializerException;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureSqlException;
import belvidor.realtime.sdk.eventrecorder.events.UnhandledExceptionRaised;
import belvidor.realtime.sdk.util.PortableEventLog;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * The static event recorder class. used to submit events to any registered 
 * implementations of <code>AScribe</code>.
 */
public class EventRecorder 
{
	/**
	 * The Singleton instance of this class.
	 */
	private static EventRecorder instance = new EventRecorder();


	/**
	 * Table of all registered implementations of <code>AScribe</code>, mapped
	 * to all interested event record categories. 
	 */
	private ScribeCategoryMapping scribe_category_mapping =
	                                        new ScribeCategoryMapping();


    /* 
	 * private constructor to prevent construction of this Singleton class. 
	 */
	private EventRecorder() {}

	/**
	 * Gets the instance of this class.
	 * 
	 * @return the instance.
	 */
	public static EventRecorder getInstance() { return instance; }

	/**
	 * Records the specified event to all interested scribes.
	 * 
	 * @param event the event to be recorded.
	 */
	public static void recordEvent(AEventRecord event)
	{
		instance.recordEventP(event);
	}

	/**
	 * Records the specified exception to all interested scribes.
	 * 
	 * @param exception the exception.
	 */
	public static void recordEvent(Throwable exception)
	{
		instance.recordEventP(constructEventRecord(exception));
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>Throwable</code> that is to be used to
	 * construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	public static AEventRecord constructEventRecord(Throwable exception)
	{
		return instance.constructEventRecordP(exception);
	}

	/**
	 * Gets an enumerator of all scribes that are registered with this event
	 * recorder
	 * 
	 * @return an enumerator that enumerates all scribes that are registered.
	 */
	public static SnapshotEnumerator getRegisteredScribes()
	{
		return instance.getRegisteredScribesP();
	}

	/**
	 * Gets the number of registered scribes.
	 * 
	 * @return the number of registered scribes.
	 */
	public static int getNumRegisteredScribes()
	{
		return instance.getNumRegisteredScribesP();
	}

	/**
	 * Deregisters the specified scribe from the event recorder. All references
	 * to the specified scribe will be removed.
	 *  
	 * @param scribe the scribe to deregister.
	 */
	public static void deregister(AScribe scribe)
	{
		instance.deregisterP(scribe);
	}

	/**
	 * Deregisters the specified categories by removing all references to the
	 * scribe for every specified category  
	 * 
	 * @param scribe the scribe to de-register.
	 * @param category the category from which the scribe is to be de-register.
	 */
	public static void deregister(AScribe scribe, Class category)
	{
		instance.deregisterP(scribe, category);
	}

	/**
	 * Deregisters the specified categories by removing all references to the
	 * scribe that is mapped to every specified category. 
	 * 
	 * @param scribe the scribe to de-register.
	 * @param categories the categories from which the scribe is to be
	 * de-register.
	 */
	public static void deregister(AScribe scribe, Class[] categories)
	{
		instance.deregisterP(scribe, categories);
	}

	/**
	 * Registers the specified scribe as interested in the scribe's default
	 * categories of interest.
	 *  
	 * @param scribe the scribe to be registered.
	 */
	public static void register(AScribe scribe)
	{
		instance.registerP(scribe, scribe.getDefaultCategories());
	}

	/**
	 * Registers the specified categories of interest, with the specified scribe  
	 * 
	 * @param scribe the scribe to register.
	 * @param categories the categories that the scribe must be registered
	 * against.
	 */
	public static void register(AScribe scribe, Class[] categories)
	{
		instance.registerP(scribe, categories);
	}

	/**
	 * Registers the specified category of interest, with the specified scribe  
	 * 
	 * @param scribe the scribe to register.
	 * @param category the category that the scribe must be registered against.
	 */
	public static void register(AScribe scribe, Class category)
	{
		instance.registerP(scribe, category);
	}



	/*
	 * Records the specified event to all interested scribes. If a scribe is
	 * interested in more that one event category contained in the specified
	 * event, then only the first such category will result in the scribe
	 * being called.
	 * 
	 * @param event the event to be recorded.
	 */
	protected void recordEventP(AEventRecord event)
	{
		if(event == null)	
			throw new XInvalidParameter("EventRecorder.recordEventP",
				"event", "null");

		// The enumeration is built from the categories the event holds when it is called. A scribe
		// that matches several of them is kept once, so it is called at most once per event.
		Enumeration scribe_enum = getInterestedScribes(event);
		while(scribe_enum.hasMoreElements())
		{
			AScribe temp = (AScribe)scribe_enum.nextElement();
			// Each scribe runs in its own try block, so one failing scribe never stops delivery to
			// the rest. Its failure goes to the emergency log instead of coming back to the
			// caller.
			try
			{
				temp.recordEvent(event);
			}
			catch(Throwable x)
			{
				StringBuffer s = new StringBuffer("Scribe threw exception: \n");
				s.append(temp.describe() +"\n");
				s.append(x.getMessage() +"\n");
				s.append(Format.toStackBackTrace(x));
				// Event data is hex-dumped only when present, so an event with no data gives a
				// report holding just the scribe, the message and the stack trace.
				if(event.getData() != null)
				{
					s.append("\n\nEvent Data:\n");
					s.append(Format.toHexDump(event.getData(), ""));
				}

				EmergencyEventLog.log(s.toString());
			}
		}
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>Throwable</code> that is to be used to
	 * construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	protected AEventRecord constructEventRecordP(Throwable exception)
	{
		AEventRecord event = null;

		// The checks run in a fixed order and only the first matching type is used. Reordering
		// them changes which record an exception that is more than one of these types gets.
		if(exception instanceof XBelvidor)
			event = constructEventRecordP((XBelvidor)exception);
		else if(exception instanceof XSoftwareFailure)
			event = constructEventRecordP((XSoftwareFailure)exception);
		else if(exception instanceof SQLException)
			event = constructEventRecordP((SQLException)exception);
		else if(exception instanceof ExceptionInInitializerError)
			event = constructEventRecordP((ExceptionInInitializerError)exception);

		// The XBelvidor and XSoftwareFailure branches hand back whatever getEventRecord returns,
		// which may be null. Any exception left without a record, including a null one, falls back
		// to UnhandledExceptionRaised.
		if(event == null)
		{
			event = new UnhandledExceptionRaised();
			event.addContext(new ExceptionContext(exception));
		}

		String app_name = App.getName();
		// The application context is added only when an application name exists and the record has
		// none yet. This keeps a context already carried by an XBelvidor record.
		if(app_name != null && 
			event.getContext(ApplicationContext.class) == null)
		{
			event.addContext(new ApplicationContext(app_name));
		}

		return event;
	}

	/**
	 * Gets an enumerator of all scribes that are registered with this event
	 * recorder
	 * 
	 * @return an enumerator that enumerates all scribes that are registered.
	 */
	protected SnapshotEnumerator getRegisteredScribesP()
	{
		return scribe_category_mapping.getAllScribes();
	}

	/**
	 * Gets the number of registered scribes.
	 * 
	 * @return the number of registered scribes.
	 */
	protected int getNumRegisteredScribesP()
	{
		return scribe_category_mapping.getNumScribes();
	}

	/**
	 * Registers the specified scribe as interested in the specified category of
	 * event records. An interest in a specific class of events, implies that
	 * the scribe is interested in all that class's derivatives. 
	 * 
	 * @param scribe the scribe that is the be registered.
	 * @param category the category that the scribe should be registered 
	 * against.
	 */
	protected void registerP(AScribe scribe, Class category)
	{
		if(scribe == null)
			throw new XInvalidParameter("EventRecorder.registerP",
				"scribe","null");	
		if(category == null)
			throw new XInvalidParameter("EventRecorder.registerP",
				"category","null");	
	
		scribe_category_mapping.add(scribe,	category);		
	}

	/**
	 * Registers the specified scribe as interested in the specified categories 
	 * of events. An interest in a specific class of events, implies that
	 * the scribe is interested in all that class's derivatives.
	 * 
	 * @param scribe the scribe that is the be registered.
	 * @param categories the categories that the scribe should be registered 
	 * against.
	 */
	protected void registerP(AScribe scribe, Class[] categories)
	{
		if(categories == null)
			throw new XInvalidParameter("EventRecorder.registerP",
				"categories","null");	

		// Categories are registered one at a time. A null entry fails partway through, leaving the
		// earlier categories registered.
		for(int i=0; i < categories.length; i++)
			this.registerP(scribe, categories[i]);
	}

	/**
	 * Deregisters all references to the specified scribe.
	 * 
	 * @param scribe the scribe to remove references to.
	 */
	protected void deregisterP(AScribe scribe)
	{
		if(scribe == null)
			throw new XInvalidParameter("EventRecorder.deregisterP",
				"scribe","null");	
	
		scribe_category_mapping.remove(scribe);
	}

	/**
	 * Deregisters all references to the specified scribe from the specified 
	 * category map.
	 * 
	 * @param scribe the scribe to remove references to.
	 * @param category the category to remove the scribe reference from.
	 */
	protected void deregisterP(AScribe scribe, Class category)
	{
		if(scribe == null)
			throw new XInvalidParameter("EventRecorder.deregisterP",
				"scribe","null");	
		if(category == null)
			throw new XInvalidParameter("EventRecorder.deregisterP",
				"category","null");	
		
		scribe_category_mapping.remove(scribe, category);
	}

	/**
	 * Deregisters all references to the specified scribe from the specified 
	 * category map.
	 * 
	 * @param scribe the scribe to remove references to.
	 * @param categories the categories to remove the scribe reference from.
	 */
	protected void deregisterP(AScribe scribe, Class[] categories)
	{
		if(categories == null)
			throw new XInvalidParameter("EventRecorder.deregisterP",
				"categories","null");	
	
		// Categories are deregistered one at a time. A null entry fails partway through, after the
		// earlier categories have already been removed.
		for(int i=0; i < categories.length; i++)
			this.deregisterP(scribe, categories[i]);
	
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>XBelvidor</code> that is to be used to
	 * construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	private AEventRecord constructEventRecordP(XBelvidor exception)
	{
		return exception.getEventRecord();
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>ExceptionInInitializerError</code> that is to
	 * be used to construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	private AEventRecord constructEventRecordP(ExceptionInInitializerError
	                                        exception)
	{
		final Throwable cause = exception.getException();
		// The anonymous exception overrides only printStackTrace(PrintWriter). Its trace shows the
		// cause first, then the initializer error itself. If getException returns null, printing
		// this trace throws.
		Exception combined_exception = new Exception()
		{
			@Override
			public void printStackTrace(PrintWriter s)
			{
				cause.printStackTrace(s);
				exception.printStackTrace(s);
			}
		};

		return new SoftwareFailureInitializerException(new AContext[]{
			new ExceptionContext(combined_exception)});
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>XSoftwareFailure</code> that is to
	 * be used to construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	private AEventRecord constructEventRecordP(XSoftwareFailure exception)
	{
		return exception.getEventRecord();
	}

	/**
	 * Constructs and <code>AEventRecord</code> object from the specified
	 * exception object.
	 * 
	 * @param exception the <code>SQLException</code> that is to
	 * be used to construct the <code>AEventRecord</code>.
	 * @return the event record that was constructed.
	 */
	private AEventRecord constructEventRecordP(SQLException exception)
	{
		// The full stack trace becomes the single message parameter of the SQL failure record. The
		// exception is also attached as context.
		String[] msgs = {Format.toStackBackTrace(exception)};
		AEventRecord event = new SoftwareFailureSqlException(msgs);

		event.addContext(new ExceptionContext(exception));

		return event;
	}

	/*
	 * Gets all interested scribes for a specific event
	 */
	private Enumeration getInterestedScribes(AEventRecord event)
	{
		Hashtable result = new Hashtable();

		Enumeration category_enum = event.getCategories();
		while(category_enum.hasMoreElements())
		{
			Enumeration scribe_enum =
			  scribe_category_mapping.getInterestedScribes((Class)category_enum.nextElement());
			if(scribe_enum == null) continue;
	
			while(scribe_enum.hasMoreElements())
			{
				Object temp = scribe_enum.nextElement();
				// The scribe is both key and value, so the hashtable acts as a set. The delivery
				// order follows hash order, not registration order.
				result.put(temp, temp); //add to remove duplicates
			}
		}

		return result.keys();
	}

	/**
	 * This class keeps two tables that mirror each other: scribe to its categories, and category
	 * to its scribes. Every add and remove updates both while holding the same lock.
	 */
	private static class ScribeCategoryMapping
	{
		private Hashtable scribe_table;
		private Hashtable category_table;

		ScribeCategoryMapping()
		{
			scribe_table = new Hashtable();
			category_table = new Hashtable();
		}

		synchronized void add(AScribe scribe, Class category)
		{
			addToScribeTable(scribe, category);
			addToCategoryTable(scribe, category);
		}

		synchronized void remove(AScribe scribe)
		{
			// The category table is cleaned first because that step reads the scribe's category
			// set from scribe_table. Removing the scribe first would leave stale category entries.
			removeFromCategoryTable(scribe);
			removeFromScribeTable(scribe);
		}

		synchronized void remove(AScribe scribe, Class category)
		{
			removeFromCategoryTable(scribe, category);
			removeFromScribeTable(scribe, category);
		}

		synchronized Enumeration getInterestedScribes(Class category)
		{
			//the table may contain duplicates
			if(category == null) return null;
			Hashtable result = new Hashtable();

			Class cur_class = category;
			// Walking up the superclass chain is what makes interest in a class cover all its
			// subclasses. For example, a scribe registered on a base event class receives every
			// derived event.
			while(cur_class != null)
			{
				Hashtable scribe_hash =
				   (Hashtable)category_table.get(cur_class);

				if(scribe_hash != null)
				{
					Enumeration scribe_enum = scribe_hash.elements();
					while(scribe_enum.hasMoreElements())
					{
						Object temp = scribe_enum.nextElement();
						result.put(temp, temp); //add to remove duplicates
					}
				}

				cur_class = cur_class.getSuperclass();
			}
	
			return result.keys();
		}

		synchronized SnapshotEnumerator getAllScribes()
		{
			// The caller gets a snapshot rather than a live view, so it can iterate while
			// registration changes happen.
			return new SnapshotEnumerator(scribe_table,true);
		}

		synchronized int getNumScribes()
		{
			// A scribe stays in the count even after all its categories are removed, and the
			// single-category removal can even add an empty entry. Only remove(scribe) takes it
			// off.
			return scribe_table.size();
		}

		private synchronized void addToScribeTable(
			AScribe scribe, Class category)
		{
			Hashtable category_hash = (Hashtable)scribe_table.get(scribe);
			if(category_hash == null)
				category_hash = new Hashtable();

			category_hash.put(category, category);
			scribe_table.put(scribe, category_hash);
		}

		private synchronized void addToCategoryTable(
			AScribe scribe, Class category)
		{
			Hashtable scribe_hash = (Hashtable)category_table.get(category);
			if(scribe_hash == null)
				scribe_hash = new Hashtable();
	
			scribe_hash.put(scribe, scribe);
			category_table.put(category, scribe_hash);
		}

		private synchronized void removeFromCategoryTable(AScribe scribe)
		{
			Hashtable categories = (Hashtable)scribe_table.get(scribe);
			if(categories == null) return;

			Enumeration category_enum = categories.elements();
			while(category_enum.hasMoreElements())
			{
				Hashtable scribe_hash =
				   (Hashtable)category_table.get(category_enum.nextElement());
				// This relies on both tables mirroring each other: every category in the scribe's
				// set must have an entry in category_table.
				scribe_hash.remove(scribe);
			}
		}

		private synchronized void removeFromScribeTable(AScribe scribe)
		{
			scribe_table.remove(scribe);
		}

		private synchronized void removeFromCategoryTable(
			AScribe scribe, Class category)
		{
			Hashtable scribes = (Hashtable)category_table.get(category);
			if(scribes == null)
			{
				// Removing from a category with no entry leaves an empty map in its place, so the
				// category table can grow from deregistration alone.
				category_table.put(category, new Hashtable());
				return;
			}

			scribes.remove(scribe);
		}

		private synchronized void removeFromScribeTable(
			AScribe scribe, Class category)
		{
			Hashtable categories = (Hashtable)scribe_table.get(scribe);
			if(categories == null)
			{
				// Deregistering an unknown scribe from a category adds it with an empty category
				// set, which raises getNumScribes.
				scribe_table.put(scribe, new Hashtable());
				return;
			}

			categories.remove(category);
		}

		@Override
		public String toString()
		{
			return new StringBuilder().
			append("ScribeCategoryMapping:\n--------------\n").
			append(scribe_table.toString()).
			append("\n").
			append("--------------\n").
			append(category_table.toString()).
			append("\n").
			append("--------------\n").
			toString();
		}
	}

	/**
	 * Event recorder specific emergency log. Used to log events to a local
	 * emergency log when the EventRecorder itself encounters a problem, such
	 * as a scribe throwing an exception.
	 */
	static class EmergencyEventLog
	{
		private static PortableEventLog log;

		static 
		{
			String name = App.getName();
			// The application name is used as the log name when there is one. The fixed fallback
			// name is used only when none is set.
			if(name == null) name = "EventRecorder.EmergencyEventLog";
	
			try
			{
				// If construction fails, log stays null and each later log call ends in the catch
				// block below, writing to standard error.
				log = new PortableEventLog(name);
			}
			catch(Exception e)
			{
				System.err.println("Error at EmergencyEventLog.log.");
				System.err.println("Could not construct log.");
				System.err.println("Caught exception:");
				e.printStackTrace(System.err);
			}
		}

		/**
		 * Default Constructor disabled.
		 */
		private EmergencyEventLog() {};

		/*
		 * Logs the specified Message to the local emergency event log.
		 * 
		 * @param message the message to be logged.
		 */
		static void log(String message)
		{
			// Every failure, including a missing log, is caught here and sent to standard error.
			// This way reporting a scribe failure never throws back into recordEventP.
			try
			{
				log.reportEvent(new SoftwareFailure( new String[]{message}));
			}
			catch(Throwable x)
			{
				System.err.println("Error at EmergencyEventLog.log.");
				System.err.println("Could not write event to log.");
				System.err.println("Caught exception:");
				x.printStackTrace(System.err);
			}
		}
	}
}
