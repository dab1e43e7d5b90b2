package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.BinNotProtected;
import belvidor.realtime.sdk.eventrecorder.events.ProtectedBinUnexpected;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.WorkloadGovernor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class models the tree of valid bin matches. The tree contains nodes with 10 paths leading to each and every form
 * of the numeric possibilities up to the given definition.
 */
class BinTree implements ICollection
{
	// ****
	// Public Interface
	// ****

	BinTree()
	{
		root = new BinNode();
		// Each construction registers under the same name, so the most recently built tree is the
		// one reported.
		CollectionRegistry.getInstance().registerCollection("BinTree.bin_count", this);
	}

	public String toString()
	{
		return (root.toString());
	}

	/**
	 * Inserting valid bin candidates into the tree, using recursion.
	 * 
	 * @param candidate
	 *            The candidate to be inserted
	 */
	void insert(BinCandidate candidate)
	{
		bin_count += root.insert(candidate, 0);
	}

	/**
	 * Returns a collection of bin matches. This is a hashtable of the best matching bin candidate per bin list
	 * provider, keyed by the bin list supplier name.
	 * 
	 * @param pan
	 *            The pan to search for
	 * @param expiry_date
	 *            The expiry date of the card, may be null
	 */
	CaselessHashtable getBinMatches(String pan, String expiry_date)
	{
		CaselessHashtable card_product_matches_per_bin_list_provider = new CaselessHashtable();

		if (pan == null) throw new XSoftwareFailure("Called getBinMatches with null pan!");

		// a missing or "0000" expiry date counts as a zero expiry date
		boolean zero_expiry_date = false;
		// Only null or exactly "0000" counts as zero. Other all-zero formats do not.
		if (expiry_date == null || expiry_date.equals("0000")) zero_expiry_date = true;

		char[] pan_as_char_array = new char[pan.length()];
		pan.getChars(0, pan.length(), pan_as_char_array, 0);

		root.setBinMatches(card_product_matches_per_bin_list_provider, pan_as_char_array, zero_expiry_date, 0);

		return card_product_matches_per_bin_list_provider;
	}

	// ****
	// Package Interface
	// ****

	/**
	 * Factory method for the BinTree class.
	 * 
	 * @param cn
	 *            DB connection
	 * @param card_products
	 *            a list of known card products, indexed by card product name
	 * @param bin_list_suppliers
	 *            a list of known bin list suppliers, indexed by bin list supplier name
	 * @param network_program_map
	 *            a hash map of known network programs indexed by network program id
	 * @param security_manager
	 *            security manager for decrypting encrypted bins
	 */
	@SuppressWarnings("resource")
	static BinTree populateTree(Connection cn, CaselessHashtable card_products, CaselessHashtable bin_list_suppliers,
			Map<String, NetworkProgram> network_program_map,
			belvidor.realtime.sdk.ipc.SecurityManager security_manager) throws SQLException,
			XCardProductNotFound, XBinNotEncryptedCorrectly, XBinIncorrectlyFormatted
	{
		// create an appropriate handler
		DiscardedBinHandler discarded_bin_handler = new DiscardedBinHandler();

		CallableStatement stmt = null;
		ResultSet rs = null;
		BinTree tree = new BinTree();

		// In case of a caught XEncryptionKeyError, the bin name is passed on to make debugging easier.
		String bin_name = null;

		BinCandidate bin = null;
		CardProduct card_product = null;
		BinListSupplier bin_list_supplier = null;
		String card_product_name = null;
		String description = null;
		String bin_list_supplier_name = null;
		boolean should_protect_bins = true;
		boolean support_pinless_tran = false;
		String network_program_ids = null;

		// counter for incorrectly protected bins
		int protected_bin_unexpected_count = 0;
		int bin_not_protected_count = 0;

		try
		{
			stmt = cn.prepareCall("{call cp_get_bins}");
			if (stmt.execute())
			{
				rs = stmt.getResultSet();

				// Read once per load. Later property changes do not affect rows already in
				// progress.
				should_protect_bins = SystemProperties.shouldProtectBins();
				boolean governed_bintree_loading = SystemProperties.getAsBoolean(
						"belvidor.tranmgr.governed_bintree_loading", true);

				WorkloadGovernor governor = null;

				if (governed_bintree_loading)
					governor = new WorkloadGovernor(SystemProperties.getAppBackgrProcessingThrottle(), App.getQueue(),
							SystemProperties.getAppLowQueueThreshold());

				while (rs.next())
				{
					/*
					 * this is encrypted if the bin starts with an E
					 */
					bin_name = rs.getString(1);
					card_product_name = rs.getString(2);
					description = rs.getString(3);
					int pan_length = rs.getInt(4);
					int exclude = rs.getInt(5); // needed this way because of bit field
					int issuer_connected = rs.getInt(6); // needed this way because of bit field
					bin_list_supplier_name = rs.getString(7);

					// Only a value of 1 enables pinless support. Any other value, including SQL
					// NULL read as 0, disables it.
					support_pinless_tran = (rs.getInt(8) == 1) ? true : false;
					network_program_ids = rs.getString(9);

					card_product = (CardProduct) card_products.get(card_product_name);

					// An unknown card product aborts the whole load; it does not discard just this
					// row.
					if (card_product == null) throw new XCardProductNotFound(card_product_name);

					// Get the bin list supplier
					if (bin_list_supplier_name != null)
						bin_list_supplier = (BinListSupplier) bin_list_suppliers.get(bin_list_supplier_name);
					else
						bin_list_supplier = new BinListSupplier();

					// the raw bin we are dealing with is initialised to bin_name
					// only if bin_name starts with an E will it be decrypted.
					String clear_bin = bin_name;

					// if the bin is encrypted, decrypt
					if (bin_name.startsWith("E"))
					{
						// Encrypted BINs are still decrypted and loaded when protection is off.
						// They are only counted for the event.
						if (!should_protect_bins) protected_bin_unexpected_count++;

						if (security_manager == null)
							throw new XEncryptionKeyError("There was an error inretrieving an instance of SecurityManager");

						clear_bin = decryptBIN(bin_name, security_manager);
					}

					// build up the bin
					bin = new BinCandidate(clear_bin, card_product, description, pan_length, exclude == 1,
							issuer_connected == 1, bin_list_supplier, support_pinless_tran);

					// Only network program errors discard a single BIN and continue. Every other
					// failure aborts the load.
					try
					{
						// add network programs
						addNetworkProgramsToBinCandidate(bin, network_program_ids, network_program_map);
					}
					catch (Exception ex)
					{
						// the BinNode was not fully configured. Add it to the handler
						discarded_bin_handler.addBin(bin, ex);

						// jump to the next bin
						continue;
					}

					// check if bin is unencrypted or is protected
					if (!bin_name.startsWith("E") && should_protect_bins && bin_name.length() > 6)
						bin_not_protected_count++;

					/*
					 * add bin candidate to the tree
					 */
					tree.insert(bin);

					// throttle the thread if necessary so that we don't overwhelm other processes
					if (governed_bintree_loading) governor.timeCheck();
				} // end while loading bins from db

				// generate an event if protected bins were handled unexpectedly
				if (protected_bin_unexpected_count > 0)
				{
					EventRecorder.recordEvent(new ProtectedBinUnexpected(new Object[] { should_protect_bins,
						protected_bin_unexpected_count }));
				}

				// generate an event if there are any bins unprotected
				if (bin_not_protected_count > 0)
				{
					EventRecorder.recordEvent(new BinNotProtected(new Object[] { should_protect_bins,
						bin_not_protected_count }));
				}
			}

		} // end try
		catch (XEncryptionKeyError xe)
		{
			// The name passed on is the raw, possibly encrypted value from the current row.
			throw new XBinNotEncryptedCorrectly(bin_name, xe);
		}
		finally
		{
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();

			// finish handling the discarded bins
			discarded_bin_handler.finish();
		}

		return tree;

	}

	/**
	 * Add network programs to a bin candidate from a comma delimed list
	 * 
	 * @param bin
	 *            bin to add network programs to
	 * @param network_program_ids
	 *            comma delimed list of ids
	 * @param network_program_map
	 *            map of known network programs, indexed by id
	 */
	static void addNetworkProgramsToBinCandidate(BinCandidate bin, String network_program_ids,
			Map<String, NetworkProgram> network_program_map) throws XInvalidBinUnknownNetworkProgram,
			XInvalidBinMultipleProgramsPerNetwork, XInvalidBinNetworkNotLinkedToSupplier
	{
		// if an id list exists
		if (network_program_ids != null)
		{
			// convert the comma delimeted list into an enumeration
			StringTokenizer tokenizer = new StringTokenizer(network_program_ids, ",");

			// StringTokenizer skips empty tokens, so "1,,2" adds programs 1 and 2. An empty string
			// adds none.
			while (tokenizer.hasMoreElements())
			{
				// get the network program corresponding to this id
				// and if it is found, and is valid, add it to the bin candidate
				String program_id = (String) tokenizer.nextElement();
				NetworkProgram network_program = network_program_map.get(program_id);
				if (network_program != null)
					bin.addNetworkProgram(network_program);
				else
					throw new XInvalidBinUnknownNetworkProgram(bin.getBin(), program_id);

			} // end while there are still elements to retrieve
		} // end if list is not null

	} // end method

	/**
	 * Decrypt the bin, without its leading marker character, with the provided SecurityManager instance.
	 */
	static String decryptBIN(String bin, belvidor.realtime.sdk.ipc.SecurityManager security_manager)
			throws XEncryptionKeyError
	{
		// Strips the leading "E" marker before decryption.
		return (security_manager.decryptNumeric(bin.substring(1)));
	}

	// ****
	// Private Interface
	// ****

	/**
	 * The one and only root of the tree
	 */
	private BinNode root;
	/**
	 * The count of number of bins loaded
	 */
	private int bin_count = 0;

	/**
	 * ICollection implementation
	 */
	public int size()
	{
		return bin_count;
	}

} // end class BinTree
