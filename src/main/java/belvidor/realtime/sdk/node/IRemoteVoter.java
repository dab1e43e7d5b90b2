package belvidor.realtime.sdk.node;

/**
 * The interface of a remote leadership election voter.
 */
public interface IRemoteVoter
{
	/**
	 * Request a vote.
	 * 
	 * @param election_id
	 *            the election ID
	 * @param node_name
	 *            the name of the node
	 * @param election_context
	 *            the election context
	 * 
	 * @return true if the vote is granted
	 */
	public boolean requestVote(long election_id, String node_name, String election_context);

	/**
	 * Voters will receive this if leadership election successfully completed - leader chosen.
	 * 
	 * @param election_id
	 *            the election ID
	 * @param election_context
	 *            the election context
	 */
	public void leadershipNotification(long election_id, String election_context);

	/**
	 * Notifies this voter that the current leader has resigned
	 * @param election_id the election ID
	 * @param election_context the election context
	 */
	public void leadershipRelinquishment(long election_id, String election_context);
}
