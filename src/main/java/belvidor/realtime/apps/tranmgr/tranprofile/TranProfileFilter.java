/*
 * A named filter of a tran profile that matches a transaction only when every one of its rules
 * matches. Rules are kept in the order they were added by addProfileFilterRule and are checked in
 * that order by matches. A filter with no rules never matches.
 */
package belvidor.realtime.apps.tranmgr.tranprofile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TranProfileFilter {
	/**
	 * @param tranProfile
	 * @param filterName
	 */
	public TranProfileFilter(TranProfile tranProfile, String filterName) {
		this.tranProfile = tranProfile;
		this.filterName = filterName;
		rules = new LinkedList<TranProfileFilterRule>();
	}
	
	
	/**
	 * @return
	 */
	public String getProfileFilterName() {
		return filterName;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public TranProfile getTranProfile() {
		return tranProfile;
	}
	
	
	/**
	 * 
	 * @param tranProfileFilterRule
	 */
	void addProfileFilterRule(TranProfileFilterRule tranProfileFilterRule) {
		rules.add(tranProfileFilterRule);
	}
	
	
	/**
	 * @param matchContext
	 * @return
	 * @throws XFieldMatchingFailure
	 */
	public boolean matches(TranMatchContext matchContext)
			throws XFieldMatchingFailure {
		// The filter name is put into the shared context before any rule runs, so a failure thrown
		// by a rule is logged with this filter's name.
		matchContext.setTranProfileFilterName(getProfileFilterName());
		if (rules.isEmpty())
			return false;
		
		// Stops at the first rule that does not match, so later rules are not evaluated. An
		// XFieldMatchingFailure from a rule goes straight to the caller.
		for (TranProfileFilterRule rule : rules) {
			if (!rule.matches(matchContext))
				return false;
		}
		return true;
	}
	
	
	/**
	 * 
	 * @return
	 */
	public Iterator<TranProfileFilterRule> getRules() {
		return rules.iterator();
	}
	// ------------------------------------------------------------------------
	// DATA MEMBERS
	// ------------------------------------------------------------------------
	private TranProfile tranProfile;
	private String filterName;
	private List<TranProfileFilterRule> rules;
}
