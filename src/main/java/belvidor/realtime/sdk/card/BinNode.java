package belvidor.realtime.sdk.card;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class models a node in the tree which contains BINCandidates
 */
class BinNode
{
	/**
	 * Constructus a empty BinNode
	 */
	BinNode()
	{
		issuer_connected_candidates = new LinkedList<BinCandidate>();
		non_issuer_connected_candidates = new LinkedList<BinCandidate>();
		excluded_candidates = new LinkedList<BinCandidate>();
	}

	/**
	 * Creates a new BinNode with a candidate
	 */
	BinNode(BinCandidate candidate)
	{
		this();
		addCandidate(candidate);
	}

	/**
	 * This method is to be used to populate the tree with BIN entries.
	 * 
	 * @param candidate
	 *            The candidate to be inserted
	 * @param char_position
	 *            The current position in the candidate used for in creating the tree..
	 * @return The number of candidates inserted with the current root node.
	 */
	int insert(BinCandidate candidate, int char_position)
	{
		int bin_count = 0;

		// The candidate is stored at the node at depth equal to its BIN length. "45" ends two
		// levels below the root.
		if (char_position == candidate.getBinLength())
		{
			// Return.
			addCandidate(candidate);
			bin_count++;
			return bin_count;
		}

		char current_char = candidate.getCharAt(char_position);
		// The BIN must contain only decimal digits. A non-digit gives -1 and the array access
		// throws.
		int digit_value = Character.digit(current_char, 10);

		if (nodes[digit_value] == null) nodes[digit_value] = new BinNode();

		// Else insert the candidate.
		return (bin_count + nodes[digit_value].insert(candidate, char_position + 1));
	}

	/**
	 * Adds the bin candidate to the excluded, issuer connected or non issuer connected list of candidates.
	 */
	private void addCandidate(BinCandidate candidate)
	{
		if (candidate == null) throw new XSoftwareFailure();

		if (candidate.isExcluded())
			excluded_candidates.add(candidate);
		else if (candidate.isIssuerConnected())
			issuer_connected_candidates.add(candidate);
		else
			non_issuer_connected_candidates.add(candidate);
	}

	/**
	 * Puts the new bin_candidate in the matches hashtable under its bin list supplier key, unless the previous match
	 * has the same bin length and a specific pan length, in which case the previous match is kept.
	 */
	private void setNewMatch(CaselessHashtable matches, BinCandidate bin_candidate)
	{
		String bin_candidate_key = BinCandidate.getKey(bin_candidate);
		// Put first, then restore if needed. When two candidates have the same BIN length, the one
		// with a specific pan length wins over a later arrival. Deeper (longer) BINs, visited
		// later, replace shorter ones.
		BinCandidate prev_best = (BinCandidate) matches.put(bin_candidate_key, bin_candidate);

		if (prev_best != null
			&& (prev_best.getBinLength() == bin_candidate.getBinLength() && prev_best.getPanLength() != 0))
		{
			matches.put(bin_candidate_key, prev_best);
		}
	}

	/**
	 * Matches candidates
	 */
	private void matchCandidates(CaselessHashtable matches, List<BinCandidate> candidates, int pan_length,
			boolean expiry_date_is_zero)
	{
		if (!candidates.isEmpty())
		{
			Iterator<BinCandidate> candidate_iterator = candidates.iterator();
			BinCandidate bin_candidate = null;

			while (candidate_iterator.hasNext())
			{
				// Get the next Candidate.
				bin_candidate = candidate_iterator.next();

				// Check if the candidate has no specific pan_length (i.e. 0),
				// or if it matches the pan_length supplied.
				if (bin_candidate.getPanLength() == 0 || bin_candidate.getPanLength() == pan_length)
				{
					if (bin_candidate.binHasExt())
					{
						if (bin_candidate.hasBinExtOfZero())
						{

							if (expiry_date_is_zero)
							{
								setNewMatch(matches, bin_candidate);
							}

						}
						else
						{
							if (!expiry_date_is_zero)
							{
								setNewMatch(matches, bin_candidate);
							}

						}
					}
					else
					{
						setNewMatch(matches, bin_candidate);
					}
				} // end if
			} // end while
		} // end if

	} // end method

	/**
	 * Matches the candidates of this node, then recurses into the child node for the next digit of the pan.
	 */
	void setBinMatches(CaselessHashtable matches, char[] pan_as_char_array, boolean zero_expiry_date, int char_position)
	{
		// All three lists are matched at every node on the path. Order matters: for equal BIN
		// lengths the later list replaces the earlier match, so excluded candidates win unless the
		// earlier match has a specific pan length.
		int pan_length = pan_as_char_array.length;
		matchCandidates(matches, issuer_connected_candidates, pan_length, zero_expiry_date);
		matchCandidates(matches, non_issuer_connected_candidates, pan_length, zero_expiry_date);
		matchCandidates(matches, excluded_candidates, pan_length, zero_expiry_date);

		// The walk stops when the pan is used up or no child exists for the next digit. The
		// deepest BIN matched per supplier is kept.
		if (char_position == pan_length) return;
		char current_char = pan_as_char_array[char_position];
		int digit_value = Character.digit(current_char, 10);

		if (nodes[digit_value] == null) return;

		nodes[digit_value].setBinMatches(matches, pan_as_char_array, zero_expiry_date, char_position + 1);
	}

	public String toString()
	{
		return (toString(0));
	}

	/**
	 * @param recursion_count
	 *            the counter indicating the number of times this method was recursively called
	 */
	String toString(int recursion_count)
	{
		String return_string = "";

		return_string += "\nIC: ";

		for (BinCandidate candidate : issuer_connected_candidates)
		{
			return_string += candidate.toString();
		}

		return_string += "\nNIC: ";

		for (BinCandidate candidate : non_issuer_connected_candidates)
		{
			return_string += candidate.toString();
		}

		return_string += "\nEXCL: ";

		for (BinCandidate candidate : excluded_candidates)
		{
			return_string += candidate.toString();
		}

		recursion_count++;

		for (int i = 0; i < numeric_span; i++)
		{
			if (nodes[i] != null)
			{
				return_string += ("\n" + recursion_count + "[" + i + "]:" + nodes[i].toString(recursion_count));
			}
		}

		return return_string;
	}

	// ****
	// Private Interface
	// ****
	private BinNode[] nodes = new BinNode[numeric_span];
	private List<BinCandidate> issuer_connected_candidates = null;
	private List<BinCandidate> non_issuer_connected_candidates = null;
	private List<BinCandidate> excluded_candidates = null;

	// Constants
	private static final int numeric_span = 10; // Ten Numbers, Zero to Nine.
}
