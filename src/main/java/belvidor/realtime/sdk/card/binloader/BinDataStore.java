package belvidor.realtime.sdk.card.binloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import belvidor.realtime.sdk.card.XInvalidBinMultipleProgramsPerNetwork;
import belvidor.realtime.sdk.card.XInvalidBinNetworkNotLinkedToSupplier;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.InvalidBinLoadData;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.load.BulkLoader;
import belvidor.realtime.sdk.load.XBulkLoadFailure;
import belvidor.realtime.sdk.security.JavaSecureFileDeleteStrategy;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * BIN table strategy that stores BINs in the cp_bins table.
 */
class BinDataStore extends ABinTableStrategy<Bin> {

	/**
	 * Deletes are committed in batches of this many rows, so one failure only rolls back the open
	 * batch and earlier batches stay deleted.
	 */
	private final static int MAX_TRANS_BEFORE_COMMIT = 100;

	/**
	 * Bin file writes pause after every 1000 written rows, not after this many; this constant is
	 * not read in the shown code.
	 */
	private final static int NUM_BINS_BETWEEN_PAUSES = 100;

	/** The field separator character to use for the .bcp file. */
	private final static String BCP_FILE_FIELD_SEPARATOR = ";";

	/** The default name of the temporary file generated. */
	private final static String CP_BINS_BCP_FILE_NAME = "pbl_cp_bins.dat";

	/** Delimiter for storing and reading program ids from the database. */
	final static String PROGRAM_ID_DELIMITER = ",";

	/**
	 * Encrypts and decrypts BINs when protect_bins is on; when this class made it itself, commit
	 * and rollback dispose of it.
	 */
	private belvidor.realtime.sdk.ipc.SecurityManager security_manager;

	private boolean is_local_security_manager;

	/** The working directory. */
	private String working_dir;

	private String tmp_file_name;

	/** List of valid card products recognized by the system. */
	private CaselessHashtable card_products;

	/**
	 * Filled by initNetworkProgramMaps; ordered maps keep supplier and program keys sorted.
	 */
	private Map<String, Collection<String>> supplier_to_program_map = new TreeMap<String, Collection<String>>();
	/**
	 * Each program maps to one network, so a later row for the same program id overwrites the
	 * earlier network.
	 */
	private Map<String, String> program_to_network_map = new TreeMap<String, String>();

	/** The number of ms to pause between writes to database. */
	private long delay = 0;

	/**
	 * Constructs an instance of this class.
	 * @param working_dir the temporary working directory.
	 * @param filename the name of the destination BCP file
	 * @throws XInputParameterError if input is not valid
	 */	
	public BinDataStore(String working_dir, String filename)
		throws XInputParameterError, SQLException, Exception
	{
		// A delay of zero means pause() never sleeps between batches.
		this(working_dir, filename, 0);
	}
	
	/**
	 * Constructs an instance of this class.
	 * @param working_dir the temporary working directory.
	 * @param filename the name of the destination BCP file
	 * @param delay the delay between writes to the database.
	 * @throws XInputParameterError if the input is not valid
	 */	
	public BinDataStore(String working_dir, String filename, long delay)
		throws XInputParameterError, SQLException, XSoftwareFailure, Exception
	{
		// The delay is checked first, so a negative delay is rejected before the directory is
		// checked.
		setDelay(delay);
		putWorkingDir(working_dir);
		putFileName(filename);
	}
	

	/**
	 * Initialises the object
	 */	
	@Override
	public void init() throws Exception
	{
		// Card products and program maps must be loaded before writeBinFile and validateBin read
		// them; the security manager check comes last and needs initSecurityManager to have run
		// first.
		initCardProductList();
		initNetworkProgramMaps();
		validateSecurityManager();
	}
	
	/**
	 * Loads the card products configured in the database.
	 * @throws SQLException if a database error occurs
	 */	
	private void initCardProductList() throws SQLException
	{
		Connection db_conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// A new table on each call, so a second init drops products deleted since the last load.
		card_products = new CaselessHashtable();
		try
		{
			db_conn = JdbcManager.getDefaultConnection();
			stmt = db_conn.prepareStatement("SELECT card FROM cp_cards");
			rs = stmt.executeQuery();
			while (rs.next())
			{
				String card = rs.getString(1);
				card_products.put(card, card);
			}
			JdbcManager.commit(db_conn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(db_conn, stmt, rs);
		}
	}

	/**
	 * Loads the supplier to program and program to network mappings from the database.
	 * @throws SQLException if a database error occurs
	 */	
	private void initNetworkProgramMaps() throws SQLException
	{
		Connection db_conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			db_conn = JdbcManager.getDefaultConnection();
			stmt = db_conn.prepareStatement(
				"SELECT blsn.bin_list_supplier, blsn.network_id, np.id"
					+ " FROM cp_bls_netwrks blsn"
					+ " INNER JOIN alcr_prgms np ON blsn.network_id = np.network_id " 
					+ "ORDER BY blsn.bin_list_supplier ASC, blsn.network_id ASC, np.id ASC");

			rs = stmt.executeQuery();
			while (rs.next())
			{
				String supplier_name = rs.getString(1);
				String network_id = rs.getString(2);
				String program_id = rs.getString(3);
			
				// One row per supplier, network and program; a program on several networks keeps
				// only the last network read.
				program_to_network_map.put(program_id, network_id);
				Collection<String> supplier_programs = supplier_to_program_map.get(supplier_name);
				if (supplier_programs == null) 
				{
					supplier_programs = new ArrayList<String>();
					supplier_to_program_map.put(supplier_name, supplier_programs);
				}
				// A supplier linked to two networks collects the programs of both, and duplicates
				// are kept.
				supplier_programs.add(program_id);
			}
			JdbcManager.commit(db_conn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(db_conn, stmt, rs);
		}
	}

	
	/**
	 * @throws XSoftwareFailure if configuration does not allow this strategy to continue
	 */	
	private void validateSecurityManager() throws XSoftwareFailure
	{
		// With protect_bins on, init fails unless initSecurityManager has set a manager; with it
		// off, null is allowed.
		if (SystemProperties.shouldProtectBins() && security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager not configured");
		}
	}
	
	/**
	 * Sets the Security Manager calling this BIN Table Strategy to perform security operations.
	 * @param security_manager to perform security operations
	 * @throws Exception if security manager cannot be created / initialised
	 */	
	void initSecurityManager(belvidor.realtime.sdk.ipc.SecurityManager security_manager) throws Exception
	{
		// With protect_bins on and no manager given, one is created here and owned by this
		// instance; otherwise the given value is kept, even null.
		if (SystemProperties.shouldProtectBins() && security_manager == null)
		{
			this.security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
			this.is_local_security_manager = true;
		}
		else
		{
			this.security_manager = security_manager;
			this.is_local_security_manager = false;
		}		
	}

	/**
	 * Disposes of a locally created security manager.
	 */
	@Override
	public void commit() throws Exception
	{
		if(is_local_security_manager && security_manager != null)
		{
			security_manager.dispose();
			security_manager = null;
		}
	}

	/**
	 * Disposes of a locally created security manager.
	 */
	@Override
	public void rollback() throws Exception
	{	    
		if(is_local_security_manager && security_manager != null)
		{
			security_manager.dispose();
			security_manager = null;
		}
	}

	/**
	 * Gets the working directory.
	 * @return Returns the directory where temporary file will be generated
	 */	
	@Override
	public String getWorkingDir() 
	{
		return working_dir;
	}	

	/**
	 * Gets the name of the working file name.
	 * @return Returns the name of the file
	 */	
	public String getFileName() 
	{
		return tmp_file_name;
	}	
	
	/**
	 * Gets all BINs based  on the supplied context information.
	 * The context information is the name of the BIN list supplier.
	 * @param context contains the BIN list supplier name
	 * @throws SQLException if a general error occurs
	 * @return all Bins for the given context
	 * @throws XInvalidBinListSupplier if the BIN list supplier passed in is not configured in the database.
	 * @throws XEncryptionKeyError if a general error occurs
	 * @throws XInvalidBin if a general error occurs
	 */	
	@Override
	public List<Bin> getBinsByContext(String context)
		throws SQLException, XInvalidBinListSupplier, XEncryptionKeyError, XInvalidBin
	{
		ArrayList<Bin> db_bins = new ArrayList<Bin>();
		Connection db_conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String card_product = null;
		int exclude = 0;
		int connected = 0;
		Bin bin = null;
		boolean is_excluded = false;
		boolean is_connected = false;
		boolean support_pinless_tran = false;
		String network_program_ids = null;

		// Checked first so an unknown supplier fails before any cp_bins rows are read.
		if (!isValidBinListSupplier(context))
		{
			throw new XInvalidBinListSupplier(context);
		}

		try
		{
			db_conn = JdbcManager.getDefaultConnection();

			stmt = db_conn.prepareStatement("SELECT bin, pan_length, card, exclude, issuer_connected, support_pinless_tran, network_program_ids "
				+ "FROM   cp_bins "
				+ "WHERE  bin_list_supplier LIKE ?");

			// With LIKE, a supplier name holding SQL wildcards such as % can match the rows of
			// other suppliers.
			stmt.setString(1, context);

			rs = stmt.executeQuery();

			while (rs.next())
			{
				String bin_val = rs.getString(1);	
				String pan_len = rs.getString(2);
				card_product = rs.getString(3);
				exclude = rs.getInt(4);
				connected = rs.getInt(5);
				is_excluded = (exclude != 0);
				is_connected = (connected != 0);
				// Pinless support is true only for a stored 1; excluded and connected treat any
				// non-zero value as true.
				support_pinless_tran = (rs.getInt(6) == 1);
				network_program_ids = rs.getString(7);
				

				// A stored BIN must match protect_bins: encrypted values are accepted only when it
				// is on, and only under the current key.
				if (isEncryptedBin(bin_val))
				{
					if (!SystemProperties.shouldProtectBins())
					{
						// bin still holds the previous row's BIN, or null for the first row, not
						// the row being checked.
						throw new XInvalidBin(bin, "Existing BINs in the database should not be encrypted if the " +
							"System Property 'belvidor.tranmgr.protect_bins' is false");
					}
					// The leading "E" is only a marker added by encryptBin; the rest is the
					// encrypted data.
					String encrypted_data = bin_val.substring(1);
					int key_number = security_manager.getKeyNumber(encrypted_data); 
					if (key_number != security_manager.getCurrentKeyNumber())
					{
						throw new XInvalidBin(bin, "Existing BINs in the database are encrypted under an outdated data encryption key");
					}
					bin_val = security_manager.decryptNumeric(encrypted_data);
				}
				else if (shouldEncryptBin(bin_val))
				{
					throw new XInvalidBin(bin, "Existing BINs in the database should be encrypted if the " +
						"System Property 'belvidor.tranmgr.protect_bins' is true");
				}
				
				// pan_length must be numeric text, otherwise parseInt throws
				// NumberFormatException.
				bin = new Bin(bin_val, Integer.parseInt(pan_len), card_product, context, is_connected, is_excluded);
				bin.setSupportPinlessTran(support_pinless_tran);
				if (network_program_ids != null)
				{
					addProgramIdsFromDelimitedText(bin, network_program_ids, PROGRAM_ID_DELIMITER);
				}
				db_bins.add(bin);
			}
			JdbcManager.commit(db_conn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(db_conn, stmt, rs);
		}
		return(db_bins);
	}

	/**
	 * Checks if the specified BIN list supplier is a valid one or not.
	 * @param supplier the name of the BIN list supplier
	 * @throws SQLException if a general error occurs
	 * @return true if the supplier name is valid
	 */	
	private boolean isValidBinListSupplier(String supplier) throws SQLException
	{
		Connection db_conn = JdbcManager.getDefaultConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean has_next;

		try
		{
			stmt = db_conn.prepareStatement(
				"SELECT DISTINCT bin_list_supplier "
				+ "FROM   cp_bin_list_suppliers "
				+ "WHERE  bin_list_supplier = ?");

			stmt.setString(1, supplier);
			rs = stmt.executeQuery();
			has_next = rs.next();
			
			JdbcManager.commit(db_conn, stmt, rs);

			if (has_next)
			{	
				return(true);
			}
			return(false);
		}
		finally
		{
			JdbcManager.cleanup(db_conn, stmt, rs);
		}
	}

	/**
	 * Writes the BINs to a bulk load file and bulk loads it into the cp_bins table.
	 * @throws SQLException if a database error occurs
	 * @throws XInvalidCardProduct if a BIN has an unknown card product
	 * @throws IOException if the bulk load file cannot be written
	 * @throws XBulkLoadFailure if the bulk load fails
	 * @throws XEncryptionKeyError if a BIN cannot be encrypted
	 */	
	@Override
	public void addBins(List<Bin> bins) 
		throws SQLException, XInvalidCardProduct, IOException, XBulkLoadFailure, XEncryptionKeyError
	{
		// The working dir always ends in a separator (see putWorkingDir), so plain concatenation
		// gives a valid path.
		String bcp_filepath = getWorkingDir() + tmp_file_name;
		String discarded_bins_filepath = getWorkingDir() + tmp_file_name + ".discarded";
		// An old file is removed first so no leftover data from an earlier failed run is loaded,
		// and removed again after loading because it may hold clear BINs.
		deleteBulkLoadDataFile(bcp_filepath, SystemProperties.shouldProtectBins());
		writeBinFile(bins, bcp_filepath, discarded_bins_filepath);
		invokeBulkLoad(bcp_filepath);
		deleteBulkLoadDataFile(bcp_filepath, SystemProperties.shouldProtectBins());
	}

	/**
	 * Deletes the BINs from the cp_bins table, committing in batches.
	 * @throws SQLException if a database error occurs
	 * @throws XEncryptionKeyError if a BIN cannot be encrypted
	 */	
	@Override
	public void removeBins(List<Bin> bins) 
		throws SQLException, XEncryptionKeyError
	{
		Connection db_conn = null;
		CallableStatement stmt = null;
		int del_count = 0;

		try
		{
			db_conn = JdbcManager.getDefaultConnection();
			String query = "{call cp_delete_bin(?,?,?)}";
			stmt = db_conn.prepareCall(query);
			
			for (Bin bin: bins)
			{
				String bin_val = bin.getBin();
				// Rows are stored encrypted when protect_bins is on, so the key passed to
				// cp_delete_bin must be encrypted in the same way.
				if (shouldEncryptBin(bin_val))
				{
					bin_val = encryptBin(bin_val);
				}
				deleteBin(stmt, bin_val, bin.getPanLength(), bin.getSupplier());
				
				// After each commit the batch counter resets and the loop pauses to ease database
				// load.
				if (++del_count >= MAX_TRANS_BEFORE_COMMIT)
				{
					db_conn.commit();
					del_count = 0;
					pause();
				}
			}
			JdbcManager.commit(db_conn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(db_conn, stmt);
		}
	}

	/**
	 * Compares insert list and db_bins and determines what needs to be added to the db.
	 * Bins that have changed since the last run are deleted and re-added completely.
	 * @param db_bins information returned from db
	 * @param file_bins to insert or update
	 * @throws SQLException if a database error occurs
	 * @throws XEncryptionKeyError if a BIN cannot be encrypted
	 * @return list of bins to insert
	 */	
	private List<Bin> pruneInsertListAndDatabase(List<Bin> db_bins, Hashtable<Bin, Bin> file_bins)
		throws SQLException, XEncryptionKeyError
	{
		// Not a copy: the caller's file table is changed in place as matches are removed.
		Hashtable<Bin, Bin> insert_list = file_bins;
		List<Bin> del_list = new ArrayList<Bin>();	
		for (Bin db_bin: db_bins)
		{
			// Lookup uses Bin equality on key fields; isExactMatch then compares every field.
			if (!insert_list.containsKey(db_bin))
			{
				// must have been dropped from latest file, delete from database
				del_list.add(db_bin);
			}
			else
			{
				Bin file_bin = insert_list.get(db_bin);
				if (file_bin.isExactMatch(db_bin))
				{
					// Unchanged BINs are neither deleted nor loaded again.
					insert_list.remove(file_bin);
				}
				else
				{
					// A changed BIN is deleted here and stays in insert_list, so it is loaded
					// again with its new values.
					del_list.add(db_bin);				
				}
			}
		}
		
		// Deletes are committed before the bulk load, so a later load failure leaves these BINs
		// out of the table.
		removeBins(del_list);
		
		// create a list from the values in the map so that bins can be inserted
		ArrayList<Bin> list = new ArrayList<Bin>();
		Enumeration<Bin> bin_keys = insert_list.keys();
		while (bin_keys.hasMoreElements())
		{
			list.add(insert_list.get(bin_keys.nextElement()));
		}
		return list;
	}

	/**
	 * Synchronises the BIN table with the supplied BIN lists.
	 * BINs that are no longer supplied or have changed are removed; new and changed BINs are bulk loaded.
	 * @param bin_list_suppliers the BIN lists keyed by BIN list supplier name
	 * @throws SQLException if a database error occurs
	 * @throws XInvalidCardProduct if a BIN has an unknown card product
	 * @throws XInvalidBinListSupplier if a BIN list supplier is not configured
	 * @throws XBulkLoadFailure if the bulk load fails
	 * @throws IOException if the bulk load file cannot be written
	 * @throws XEncryptionKeyError if a BIN cannot be encrypted or decrypted
	 * @throws XInvalidBin if an existing BIN in the database is invalid
	 */	
	void updateBinTable(CaselessHashtable bin_list_suppliers) 
		throws SQLException, XInvalidCardProduct, XInvalidBinListSupplier, XBulkLoadFailure, IOException, XEncryptionKeyError, XInvalidBin
	{
		Enumeration<String> supp;
		List<Bin> insert_list = new ArrayList<Bin>();
		String cur_supplier = null;
		Hashtable<Bin, Bin> in_bin_list;

		supp = bin_list_suppliers.keys();
		while (supp.hasMoreElements())
		{
			cur_supplier = supp.nextElement();
			in_bin_list = (Hashtable)bin_list_suppliers.get(cur_supplier);
			List<Bin> db_bin_list = getBinsByContext(cur_supplier);
			// Each supplier is compared only with its own rows in the database, so other
			// suppliers' BINs are not touched.
			List<Bin> temp_list = pruneInsertListAndDatabase(db_bin_list, in_bin_list);
			insert_list.addAll(temp_list);
		}
		
		// bcp whats left and insert into db
		this.addBins(insert_list);
	}
	
	/**
	 * @param bin to check
	 * @return true if the BIN should be encrypted before it is stored in the data store
	 */
	private boolean shouldEncryptBin(String bin)
	{
		// Short values of up to six digits are stored in clear even when protect_bins is on;
		// values already starting with "E" are not encrypted a second time.
		return (SystemProperties.shouldProtectBins() && bin.length() > 6 && !bin.startsWith("E"));
	}
	
	/**
	 * @param bin to check
	 * @return true if the BIN is already encrypted (it starts with E)
	 */
	private boolean isEncryptedBin(String bin)
	{
		return bin.startsWith("E");
	}
	
	/**
	 * Encrypts specified bin using token encryption.
	 * @param bin to encrypt
	 * @return encrypted bin
	 * @throws XEncryptionKeyError if either the key-encrypting key for tokens
	 * or the current data encryption key is not available in the database
	 */
	private String encryptBin(String bin) throws XEncryptionKeyError
	{
		// The "E" prefix lets isEncryptedBin tell stored ciphertext apart from clear BINs.
		return "E" + security_manager.encryptNumeric(bin);
	}
	
	/**
	 * Deletes a BIN record from the data store.
	 * @param stmt stored procedure to delete record
	 * @param supplier the name of the BIN list supplier
	 * @param pan_length the length of the PAN
	 * @param bin the BIN to be deleted
	 */	
	private void deleteBin(PreparedStatement stmt, String bin, int pan_length, String supplier) throws SQLException
	{
		stmt.setString(1, bin);
		stmt.setInt(2, pan_length);
		stmt.setString(3, supplier);
		stmt.execute();
	}

	/**
	 * Sets the working directory, adding a file separator if not present.
	 * @param working_dir which to get the string value
	 * @throws XInputParameterError if the working directory is not valid
	 */	
	private void putWorkingDir(String working_dir) throws XInputParameterError
	{
		if (working_dir != null)
		{
			if (!working_dir.endsWith(File.separator))
			{
				working_dir += File.separator;
			}

			File dir = new File(working_dir);
			if (!dir.exists())
			{
				// Missing and non-directory paths give the same error, so the message cannot tell
				// them apart.
				throw new XInputParameterError("belvidor.postbinloader.putWorkingDir()", "working_dir", working_dir);
			}
			if (!dir.isDirectory())
			{
				throw new XInputParameterError("belvidor.postbinloader.putWorkingDir()", "working_dir", working_dir);
			}
			this.working_dir = working_dir;
		}
		else
		{
			throw new XInputParameterError("belvidor.postbinloader.putWorkingDir()", "working_dir", "null");
		}
	}

	/**
	 * Sets the name of the temporary bulk load file.
	 * @param name the name of the file, or null for the default name
	 */	
	void putFileName(String name)
	{
		tmp_file_name = (name == null ? CP_BINS_BCP_FILE_NAME : name);
	}

	/**
	 * Writes out a BCP format file from a list of BINs.
	 * @param insert_bin_list the BINs to write
	 * @param file_path the full path to the bcp file
	 * @param discarded_bins_file_path the path to the discarded bins file
	 * @throws IOException if a file cannot be written
	 * @throws SQLException if a database error occurs
	 * @throws XEncryptionKeyError if a BIN cannot be encrypted
	 * @throws XInvalidCardProduct if a BIN has an unknown card product
	 */	
	private void writeBinFile(List<Bin> insert_bin_list, String file_path, String discarded_bins_file_path)
		throws IOException, XInvalidCardProduct, SQLException, XEncryptionKeyError
	{
		JdbcManager.DatabasePlatform db = JdbcManager.getRealtimeDatabasePlatform();
		File bcp_file = new File(file_path);
		FileOutputStream file_out = new FileOutputStream(bcp_file);
		File discarded_bins_file = new File(discarded_bins_file_path);
		FileOutputStream discarded_bins_out = new FileOutputStream(discarded_bins_file);
		int discardedBinCount = 0;

		try
		{
			int i = 0;
			for (Bin bin : insert_bin_list)
			{
				// An unknown card product stops the whole write, while a program validation
				// failure only discards that one BIN.
				if (!card_products.containsKey(bin.getCardProduct()))
				{
					throw new XInvalidCardProduct(bin.getCardProduct());
				}
				try
				{
					validateBin(bin);
				}
				catch (Exception ex)
				{
					discardedBinCount++;
					// Each discarded BIN becomes a line in the discarded file with its key fields
					// and the reason.
					String output = "\r\n" + bin.keyFields(true) + " - " + ex.getMessage();
					discarded_bins_out.write(output.getBytes());
					continue;
				}

				String write_str;
				if(db.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
				{
					write_str = getSqlServerRecord(bin);
				}
				else if(db.equals(JdbcManager.DatabasePlatform.DB2LUW))
				{
					write_str = getDb2LUWRecord(bin);
				}
				else
				{
					// The bcp row delimiter depends on the platform, so other platforms are
					// rejected.
					throw new RuntimeException("Unsupported platform: " + db);
				}

				file_out.write(write_str.getBytes());
				i++;
				// Pauses after every 1000 rows written; discarded BINs are not counted.
				if (i % 1000 == 0)
				{
					pause();
				}
			}
		}
		finally
		{
			file_out.close();
			discarded_bins_out.close();
			// The event is recorded in finally, so discards are reported even when a later BIN
			// stops the write.
			if (discardedBinCount > 0)
			{
				AEventRecord event_record = new InvalidBinLoadData(new String[] {String.valueOf(discardedBinCount), discarded_bins_file_path});
				EventRecorder.recordEvent(event_record);
			}
		}
	}
	
	/** 
	 * Validates the network programs of a BIN.
	 * @param bin to validate
	 * @throws XInvalidBinNetworkNotLinkedToSupplier if the BIN's programs are not all linked to its supplier
	 * @throws XInvalidBinMultipleProgramsPerNetwork if the bin support multiple programs defined for the same network
	 */
	private void validateBin(Bin bin) throws XInvalidBinNetworkNotLinkedToSupplier, XInvalidBinMultipleProgramsPerNetwork
	{
		if (bin.getNetworkProgramIds() != null && bin.getNetworkProgramIds().size() > 0)
		{
			Collection<String> configured_programs = supplier_to_program_map.get(bin.getSupplier());
			// Every program on the BIN must belong to a network linked to the BIN's supplier.
			if (configured_programs == null || !configured_programs.containsAll(bin.getNetworkProgramIds())) 
			{
				throw new XInvalidBinNetworkNotLinkedToSupplier(bin.getSupplier());
			}
			// All programs linked to suppliers, 
			//check there is only one program per network configured
			Map<String, String> network_to_program_map = new HashMap<String, String>(bin.getNetworkProgramIds().size());
			for (String program_id: bin.getNetworkProgramIds()) 
			{
				String network_id = program_to_network_map.get(program_id);
				// For example, programs P1 and P2 both on network N1 fail, because a BIN may use
				// at most one program per network.
				String existing_program = network_to_program_map.get(network_id);
				if (existing_program != null)
				{
					throw new XInvalidBinMultipleProgramsPerNetwork(bin.getBin(), network_id, existing_program, program_id);
				}
				network_to_program_map.put(network_id, program_id);
			}
		}		
	}

	/**
	 * Builds a bin record for SQL Server.
	 * @param bin which to get the data-fields
	 * @throws XEncryptionKeyError if the BIN cannot be encrypted
	 */	
	private String getSqlServerRecord(Bin bin) throws XEncryptionKeyError
	{
		String write_str = getRecord(bin);
		write_str += "\r\n"; // SQL Server row delimiter
		return(write_str);
	}

	/**
	 * Builds a bin record for DB2 LUW.
	 * @param bin which to get the data-fields
	 * @throws XEncryptionKeyError if the BIN cannot be encrypted
	 */	
	private String getDb2LUWRecord(Bin bin) throws XEncryptionKeyError
	{
		String write_str = getRecord(bin);
		write_str += "\n";
		return(write_str);
	}

	/**
	 * Converts bin list supplier data into a BCP file line.
	 * @param bin which to get the data-fields
	 * @throws XEncryptionKeyError if the BIN cannot be encrypted
	 */	
	private String getRecord(Bin bin) throws XEncryptionKeyError
	{
		String bin_val = bin.getBin();
		if (shouldEncryptBin(bin_val))
		{
			bin_val = encryptBin(bin_val);
		}

		// Field order must match the cp_bins columns; the third field is a single space.
		String write_str = bin_val 
			+ BCP_FILE_FIELD_SEPARATOR 
			+ bin.getCardProduct() 
			+ BCP_FILE_FIELD_SEPARATOR
			+ " "
			+ BCP_FILE_FIELD_SEPARATOR 
			+ bin.getPanLength() 
			+ BCP_FILE_FIELD_SEPARATOR
			+ (bin.isExcluded() ? "1" : "0") 
			+ BCP_FILE_FIELD_SEPARATOR 
			+ (bin.isIssuerConnected() ? "1" : "0");
		
		write_str += BCP_FILE_FIELD_SEPARATOR;
		if (bin.getSupplier() != null)
		{
			write_str += bin.getSupplier();
		}
		else 
		{
			// A null supplier is written as NIL so the field is never empty.
			write_str += "NIL";
		}
		
		write_str += BCP_FILE_FIELD_SEPARATOR + bin.getBinPrefix() + BCP_FILE_FIELD_SEPARATOR + bin.getBinLength();
		
		write_str += BCP_FILE_FIELD_SEPARATOR ;
		write_str += (bin.doesSupportPinlessTran() ? "1" : "0");

		String network_program_ids = makeDelimitedTextFromProgramIds(bin, PROGRAM_ID_DELIMITER);
		write_str += BCP_FILE_FIELD_SEPARATOR;
		// With no programs the last field is left empty after the separator.
		if( network_program_ids != null) 
		{
			write_str += network_program_ids;
		}
		return(write_str);
	}

	/**
	 * Invokes the bulk load command.
	 * @param filename the filename to bulk load
	 * @throws XBulkLoadFailure if the bulk load fails
	 */	
	private void invokeBulkLoad(String filename) throws XBulkLoadFailure
	{
		// The loader splits fields on the same separator used to write them.
		BulkLoader bl = new BulkLoader(filename, "cp_bins", BCP_FILE_FIELD_SEPARATOR.charAt(0));
		bl.load();
	}
	
	/**
	 * Deletes the temporary bcp file used to perform the Bulk Load.
	 * @param filename the name of the file to delete
	 * @param secure indicates if file is classified as secure and that any deletion will require secure deletion
	 */	
	private void deleteBulkLoadDataFile(String filename, boolean secure)
	{
		if (filename == null || filename.equals(""))
		{
			return;
		}
		
		File file = new File(filename);
		if (!file.exists())
		{
			return;
		}
		// Protected files go through secure deletion because they may hold clear BINs that were
		// too short to encrypt.
		if (secure)
		{
			JavaSecureFileDeleteStrategy strategy = new JavaSecureFileDeleteStrategy();
			strategy.deleteFile(file);
		}
		else
		{
			file.delete();
		}
	}
	
	/**
	 * Sets the delay to use between writes to the database.
	 * @param delay to use between writes to the database.
	 * @throws XInputParameterError if the number input is not valid.
	 */
	void setDelay(long delay) throws XInputParameterError
	{
		// Zero is allowed and means no pause.
		if (delay < 0)
		{
			throw new XInputParameterError("setDbWriteDelay", "delay", Long.toString(delay));
		}
		this.delay = delay;
	}
	
	/**
	 * Pause in between batches to give the system a chance to catch up.
	 */
	private void pause()
	{
		if (delay > 0)
		{
			try
			{
				Thread.sleep(delay);
			}
			catch(InterruptedException e)
			{
				// An interrupt is only recorded; the interrupt flag is not set again and work goes
				// on.
				EventRecorder.recordEvent(e);
			}
		}

	}

	/**
	 * @param bin source of the network program-ids
	 * @param delimiter for the field
	 * @return the delimited text of network program-ids or null if there are none.
	 */
	static String makeDelimitedTextFromProgramIds(Bin bin, String delimiter)
	{
		// For example, programs A and B with "," give "A,B"; no programs give null.
		String delimited = "";
		int cnt = 0;
		for (String program_id: bin.getNetworkProgramIds())
		{
			if (++cnt > 1)
			{
				delimited += delimiter;
			}
			delimited += program_id;
		}
		if (delimited.trim().length() == 0)
		{
			delimited = null;
		}
		return delimited;
	}
	
	/**
	 * Adds the network program-ids in delimited text to the Bin.
	 * @param bin card product object being generated
	 * @param delimited_program_ids delimited text representation of program-ids
	 * @param delimiter for the field
	 */
	static void addProgramIdsFromDelimitedText(Bin bin, String delimited_program_ids, String delimiter)
	{
		if (delimited_program_ids != null)
		{
			// Runs of delimiters give no empty ids, so "A,,B" adds only A and B.
			StringTokenizer tokenizer = new StringTokenizer(delimited_program_ids, delimiter);
			while( tokenizer.hasMoreElements())
			{
				String program_id = (String) tokenizer.nextElement();
				bin.addNetworkProgramId(program_id);
			}
		}		
	}


	@Override
	public void removeBin(Bin bin) throws Exception
	{
	}

	@Override
	public void removeBinsByContext(String context) throws Exception
	{
	}
}
