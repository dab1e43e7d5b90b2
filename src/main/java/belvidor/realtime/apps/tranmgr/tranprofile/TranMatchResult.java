package belvidor.realtime.apps.tranmgr.tranprofile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Outcome of matching one transaction against a TranProfile: whether a filter matched, which one,
 * and every filter skipped because its matching threw, mapped to the throwable that caused it.
 */
public class TranMatchResult implements Cloneable {
	/**
	 * A private constructor to avoid instantiation without passing in a
	 * <code>TranProfile</code>.
	 */
	private TranMatchResult() {
	}
	
	
	/**
	 * Creates a new <code>TranMatchResult</code> for the given
	 * {@link TranProfile} parameter.
	 * 
	 * @param tranProfile
	 */
	public TranMatchResult(TranProfile tranProfile) {
		this();
		this.tranProfile = tranProfile;
	}
	
	
	/**
	 * Adds the given filter and its causing exception to the list of skipped
	 * filters.
	 * 
	 * @param filter
	 *            The filter that was skipped.
	 * @param exception
	 *            The exception that caused the filter to be skipped.
	 */
	public void skip(TranProfileFilter filter, Throwable exception) {
		// Keyed by filter identity in a HashMap, so skipping the same filter twice keeps only the
		// latest exception.
		exceptions.put(filter, exception);
	}
	
	
	/**
	 * Retrieves an iterator of the filters that were skipped during tran
	 * profile processing.
	 * 
	 * @return An iterator of {@link TranProfileFilter} objects.
	 */
	public Iterator<TranProfileFilter> getSkippedFilters() {
		// Iteration order of skipped filters follows the HashMap, not the order in which the
		// filters were tried.
		return exceptions.keySet().iterator();
	}
	
	
	/**
	 * Retrieves the exception that caused the given filter to be skipped or
	 * <code>null</code> if the filter did not cause an exception.
	 * 
	 * @param filter
	 *            The filter to check for exception.
	 * @return The filter's causing exception or <code>null</code> if the filter
	 *         did not cause an exception.
	 */
	public Throwable getSkippedFilterException(TranProfileFilter filter) {
		return exceptions.get(filter);
	}
	
	
	/**
	 * Sets the match flag of this tran profile match result.
	 * 
	 * @param match
	 *            The match flag of this tran profile match result.
	 */
	public void setMatch(boolean match) {
		this.match = match;
	}
	
	
	/**
	 * Retrieves a boolean indicating a match or no match.
	 * 
	 * @return A boolean indicating match/no match.
	 */
	public boolean isMatch() {
		return match;
	}
	
	
	/**
	 * Retrieves the tran profile associated with the match result.
	 * 
	 * @return The tran profile associated with the match result.
	 */
	public TranProfile getTranProfile() {
		return tranProfile;
	}
	
	
	/**
	 * Retrieves the filter that matched in the tran profile match result
	 * processing.
	 * 
	 * @return The filter that matched in the tran profile match result
	 *         processing.
	 */
	public TranProfileFilter getMatchedFilter() {
		return matchedFilter;
	}
	
	
	/**
	 * Sets the filter that matched in the tran profile match result processing.
	 * 
	 * @param matchedFilter
	 *            The filter that matched in the tran profile match result
	 *            processing.
	 */
	public void setMatchedFilter(TranProfileFilter matchedFilter) {
		this.matchedFilter = matchedFilter;
	}
	
	
	/**
	 * True when at least one filter threw during matching, whether or not another filter went on
	 * to match.
	 */
	public boolean wasFilterSkipped() {
		return !exceptions.isEmpty();
	}
	
	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	private boolean match = false;
	private TranProfile tranProfile = null;
	private TranProfileFilter matchedFilter = null;
	private Map<TranProfileFilter, Throwable> exceptions = new HashMap<TranProfileFilter, Throwable>();
}
