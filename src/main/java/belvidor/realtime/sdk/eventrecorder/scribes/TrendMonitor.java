package belvidor.realtime.sdk.eventrecorder.scribes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.trend.ATrend;
import belvidor.realtime.sdk.eventrecorder.trend.TrendFactory;

/**
 * Scribe that provides rolling up of AEventRecords into one or more ATrend
 * objects.
 * 
 * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend
 */
public class TrendMonitor extends AScribe {

	private ATrend[] counters;

	private Class[] default_categories;

	public TrendMonitor() throws Exception {
		default_categories = null;

		counters = TrendFactory.getInstance().getTrends(App.getName());

		// With no trends configured, the empty category array makes getDefaultCategories return no
		// categories.
		if (counters == null) {
			default_categories = new Class[0];
		}
	}

	/**
	 * Processes the event.
	 */
	public void recordEvent(AEventRecord event) throws Exception {
		// counters is null when the factory returned null. This loop relies on such a scribe being
		// registered for no categories.
		for (int i = 0; i < counters.length; i++) {
			counters[i].processEvent(event);
		}
	}

	/**
	 * Returns the categories of all trends, leaving out categories whose super
	 * class is also in the list.
	 */
	protected Class[] getDefaultCategories() {
		if (default_categories != null) {
			return default_categories;
		}
		
		// normally a lot of categories are repetative in 
		// a TrendMonitoring scribe - so we create a less ambitious
		// list without these repeats. They are supported by their 
		// more general category super-class.

		Vector result = new Vector();
		for (int i = 0; i < counters.length; i++) {
			Class[] categories = counters[i].getCategories();
			for (int j = 0; j < categories.length; j++) {
				result.addElement(categories[j]);
			}
		}
		// A single category has no redundancy to remove. Duplicate entries of the same class are
		// kept, because containsSuperClass ignores identical classes.
		if (result.size() > 1) {
			result = eliminateRedundancy(result);
		}
		// The result is cached. Trends are read only on the first call.
		default_categories = new Class[result.size()];
		result.copyInto(default_categories);
		return default_categories;
	}

	/**
	 * Copy any state information that may be required from the old scribe. If
	 * the old scribe is not a TrendMonitor, then this has no effect. Trends of
	 * the old scribe replace the equal trends of this scribe, which are
	 * disposed. Trends that exist in the old scribe and not in the new scribe
	 * are closed (their currently open TrendEvent entries) and disposed.
	 * Trends that exist in the new scribe and not in the old scribe are also
	 * closed (in case there is an open TrendEvent entry associated with this
	 * trend in the database currently).
	 */
	public void copyStateInformationFrom(AScribe old) {
		if (!(old instanceof TrendMonitor)) {
			return;
		}
		TrendMonitor old_scribe = (TrendMonitor) old;
		if (old_scribe == null) {
			return;
		}
		if (counters == null && old_scribe.counters == null) {
			return;
		}
		if (counters != null && old_scribe.counters == null) {
			// close all TrendEvents associated with this scribe.
			closeAllOpenTrendEvents();
			return;
		}
		if (counters == null && old_scribe.counters != null) {
			// close the TrendEvent associated with the old scribe and dispose
			// of the associated trends.
			old_scribe.closeAllOpenTrendEvents();
			for (int i = 0; i < old_scribe.counters.length; i++) {
				old_scribe.counters[i].dispose();
			}
			return;
		}

		// a mapping of the trends is created from moving from an old scribe's
		// trends to a new scribe's trends. The first pass closes trend events
		// associated with trends that no longer appear in the new scribe and
		// disposes of the associated trends.

		Hashtable old_counters = new Hashtable();
		Hashtable new_counters = new Hashtable();

		// Trends are matched through their equals and hashCode. An old trend equal to a new one
		// replaces it at the new one's index, keeping the old in-memory state.
		for (int i = 0; i < old_scribe.counters.length; i++) {
			old_counters.put(old_scribe.counters[i], new Integer(i));
		}
		for (int i = 0; i < counters.length; i++) {
			new_counters.put(counters[i], new Integer(i));
		}
		for (int i = 0; i < old_scribe.counters.length; i++) {
			// Removing matched trends leaves new_counters holding only the trends with no old
			// counterpart.
			Integer index = (Integer) new_counters.remove(old_scribe.counters[i]);
			if (index != null) {
				// The new duplicate is disposed before being overwritten so it does not linger.
				counters[index.intValue()].dispose();
				counters[index.intValue()] = old_scribe.counters[i];
			} else {
				try {
					old_scribe.counters[i].closeAllOpenSupportEvents();
					old_scribe.counters[i].dispose();
				} catch (Exception x) {
					// catch the exception so that if someone overrides and
					// throws
					// an exception we do not bring the program to a halt.
					EventRecorder.recordEvent(x);
				}
			}

		}
		// New is left with those trends that don't appear in the old scribe.
		Enumeration enumeration = new_counters.keys();
		while (enumeration.hasMoreElements()) {
			ATrend temp = (ATrend) enumeration.nextElement();
			try {
				// New-only trends are closed and not disposed; they stay in use by this scribe.
				temp.closeAllOpenSupportEvents();
			} catch (Exception x) {
				// catch the exception so that if someone overrides and throws
				// an exception we do not bring the program to a halt.
				EventRecorder.recordEvent(x);
			}
		}
	}

	/**
	 * Closes all open trend events associated with all trends of this scribe.
	 */
	public void closeAllOpenTrendEvents() {
		if (counters != null) {
			for (int i = 0; i < counters.length; i++) {
				try {
					counters[i].closeAllOpenSupportEvents();
				} catch (Exception x) {
					// catch the exception so that if someone overrides and
					// throws an exception we do not bring the program to a
					// halt.
					EventRecorder.recordEvent(x);
				}
			}
		}
	}

	// removes Classes that are sub classes of other classes in the vector
	// Vector's passed as parameters are assumed non-null. The return value is
	// also non-null.
	private Vector eliminateRedundancy(Vector categories) {
		Vector result = new Vector();
		Enumeration enumeration = categories.elements();
		while (enumeration.hasMoreElements()) {
			Class temp = (Class) enumeration.nextElement();
			if (!containsSuperClass(categories, temp)) {
				result.addElement(temp);
			}
		}
		return result;
	}

	// Vector's passed as parameters are assumed non-null.
	private boolean containsSuperClass(Vector categories, Class candidate) {
		Enumeration enumeration = categories.elements();
		while (enumeration.hasMoreElements()) {
			Class temp = (Class) enumeration.nextElement();
			// A class counts as covered only by a strict superclass or superinterface in the list.
			// For example, if Error and a subclass of it are both listed, only Error is kept.
			if (temp.isAssignableFrom(candidate) && temp != candidate) {
				return true;
			}
		}
		return false;
	}
}
