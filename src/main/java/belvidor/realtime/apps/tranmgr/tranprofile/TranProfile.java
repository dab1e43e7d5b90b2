package belvidor.realtime.apps.tranmgr.tranprofile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TranProfile {

	
	/**
	 * Filters start empty; a profile with no filters never matches.
	 */
	public TranProfile(String profileName) {
		this.profileName = profileName;
		filters = new LinkedList<TranProfileFilter>();
	}
	
	
	public String getProfileName() {
		return profileName;
	}
	
	
	void addProfileFilter(TranProfileFilter tranProfileFilter) {
		filters.add(tranProfileFilter);
	}
	
	
	/**
	 * 
	 * @param transactionData
	 * @return
	 */
	public TranMatchResult matches(TransactionData transactionData) {
		/*
		 * Construct the match context that will be passed to each profile's
		 * filter
		 */
		TranMatchContext matchContext = new TranMatchContext(getProfileName(),
				transactionData);
		
		TranMatchResult matchResult = new TranMatchResult(this);
		
		/*
		 * Iterate through all the profile's filters to determine whether any of
		 * them match the given transaction data.
		 */
		for (TranProfileFilter filter : filters) {
			/*
			 * We wrap the filter matching statement in a try/catch block to
			 * enable us to log the filter's causing exception to the event
			 * logger and skip this one, moving onto the next
			 */
			try {
				if (filter.matches(matchContext)) {
					matchResult.setMatch(true);
					matchResult.setMatchedFilter(filter);
					return matchResult;
				}
			} catch (XFieldMatchingFailure ex) {
				TranProfileMatchingEventLog.logEventIfRequired(matchContext, ex,
						"Error occurred while performing profile matching",
						ex.getMessage());
				
				matchResult.skip(filter, ex);
			}
		}
		
		// Reached when no filter matched, including when there are no filters or every filter
		// threw.
		matchResult.setMatch(false);
		return matchResult;
	}
	
	
	public Iterator<TranProfileFilter> getFilters() {
		return filters.iterator();
	}
	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	private String profileName = null;
	private List<TranProfileFilter> filters = null;
}
