package belvidor.realtime.sdk.card.binloader;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.load.BulkLoader;
import belvidor.realtime.sdk.load.XBulkLoadFailure;
import belvidor.realtime.sdk.util.Sleep;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * An implementation of the {@link ABinTableStrategy} class that is responsible for loading
 * a list of Bins from a given {@code ABinFileParser}.  The class follows the following strategy for loading
 * Bins:
 * <br>
 * <br>
 * Step1: Create a working BCP file used for loading the Bins.
 * <br>
 * Step2: Cleanup the previous load in the shadow table
 * <br>
 * Step3: Add all the Bins that are returned by the parser into the working BCP file.
 * <br>
 * Step3: Invoke bulk load to load the working BCP file into the shadow tables. If any errors occur,
 * throw an exception.
 * <br>
 * Step4: During a successful commit of the BIN load the shadow table becomes the active table.  During
 * a rollback the shadow table is cleaned and the active table is left unchanged.
 */
class CurrencyBinDataStore extends ABinTableStrategy<CurrencyBin> {

	/** The name of the configuration migrator. */
	private static final String CONFIGURATION_MIGRATOR = "Configuration Migrator";

	/** Pause loading of BINs every one hundred records. */
	private static final int NUM_BINS_BETWEEN_PAUSES = 100;

	/** The field separator for the BCP file used to load the list of Bins. */
   private static final String BCP_FILE_FIELD_SEPARATOR = ";";

	/** The temporary bcp file for storing the list of Bins to load into the database. */
	private static final String DCC_BINS_BCP_FILE_NAME = "bl_dcc_bins.dat";

	/**  The prefix used to construct the Bin table names. */
	private final String tablePrefix = "tm_dcc_bins";

	/** The currently active table used to store Bins. */
	private String activeTable = null;

	/** The table used to load Bins into. */
	private String shadowTable = null;

	/** The working directory where the BCP file resides while it is being loaded into the shadow Bin tables. */
	private String workDir;

	/** The temporary bcp file used for storing the list of Bins to load into the database. */
	private String tempBcpFile;

	/** The full path to the temporary bcp file used for storing the list of Bins to load into the database. */
	private String bcpFilePath;
	
	/** The length, in milliseconds, to pause in between loading BINs. */
	private long delay = 0;

	/** The in memory set of valid BIN List name.  BIN list names are case-insensitive, and so are stored in the HashSet in lower case. */
	private HashSet<String> binLists = new HashSet<String>();
	
	/**
	 * Constructs a {@code CurrencyBinDataStore} instance to load a list of Bins into the {@code tm_dcc_bins}
	 * tables.  
	 * 
	 * @param workDir the work directory where the BCP file used to load the Bins into the database resides. This
	 * parameter cannot be null.
	 * @param tempBcpFile the string representing the temporary bcp file used to load Bins into the database.  If not
	 * specified then the default value of bl_dcc_bins.dat will be used.
	 * @param delay the length of time, in milliseconds, to pause in between loading BINs.  The delay must not be
	 * negative.
	 * 
	 * @throws XInputParameterError if the {@code delay} value is negative or the working directory is not valid.
	 */
	public CurrencyBinDataStore(String workDir, String tempBcpFile, long delay) throws XInputParameterError {
		
		// The delay is validated before the working directory, so a negative delay is reported
		// even when the directory is also bad. Both checks run before any field is used to build
		// the file path.
		setDelay(delay);
		// The stored directory always ends with File.separator, which is why the path below can be
		// built by plain concatenation. For example, "work" becomes "work/" on a Unix system, and
		// the path becomes "work/bl_dcc_bins.dat".
		putWorkingDir(workDir);
		putFileName(tempBcpFile);
		
		// create the full path to the temporary bcp file for bulk loads
		bcpFilePath = this.workDir + this.tempBcpFile;
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Specifically, during this operation the method: 
	 * <ul>
	 *    <li>Removes the bulk load BCP file from the disk.</li>
	 *    <li>Determines the active and shadow BIN tables.</li>
	 *    <li>Ignores the active and shadow BIN tables from the configuration migrator if it is installed.</li>
	 *    <li>Cleans up the shadow BIN table and fills it with a copy of the active BIN table.</li>
	 *    <li>Loads the configured BIN list names.</li>
	 * </ul>
	 */
	@Override
	public void init() throws Exception {

		// cleanup the data file
		deleteBulkLoadDataFile(bcpFilePath);
		
		// set the table names
		setBinTables();
		
		// deregister the active and shadow BIN tables from the configuration 
		// migrator (if it is installed) when performing a BIN load
		deregisterBinTables();
		
		// cleanup the previous BIN load and populate the shadow table
		// with a copy of the currently active table
		cleanBinShadowTable();
		// Copying the active table after cleaning means the shadow table starts as an exact copy
		// of the live data. An incremental load then only adds rows on top of it. If the order
		// were reversed, the copy would be wiped by the clean.
		populateBinShadowTable();
		
		// populate the in-memory list of BIN lists
		populateBinLists();
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * This method accomplishes this by first writing the list of supplied Bins into a local BCP file and then
	 * loading the Bin BCP into the database. 
	 */
	
	@Override
	public void addBins(List<CurrencyBin> bins) throws Exception {

		// Each call rewrites the BCP file from scratch, because FileOutputStream truncates it.
		// Every batch passed in is therefore bulk loaded on its own and never mixed with an
		// earlier batch.
		File bcpFile = new File(bcpFilePath);
		FileOutputStream fileOut = new FileOutputStream(bcpFile);
		
		try {
			int numBins = 0;
			// for each currency bin, write it to the BCP file used 
			// for bulk loading.   
			for(CurrencyBin bin : bins) {
				// write the data into the BCP file
				fileOut.write(getRecord(bin).getBytes());
				numBins++;
				// The count starts at 1 after the first write, so a pause happens after records
				// 100, 200 and so on. A batch of 99 records never pauses.
				throttleLoad(numBins);
			}
		}
		finally {
			 // The stream is closed before the bulk load so that all bytes are flushed to disk. If
			 // writing fails, the bulk load is never reached.
			 fileOut.close();
		}
		
		// invoke the bulk load engine to load the data file just created into the database.
		invokeBulkLoad(bcpFilePath);
	}

	/**
	 * {@inheritDoc}
	 * <br> 
	 * A Bin is uniquely identified by its bin_list_name, bin, and pan_length field.
	 */
	
	@Override
	public void removeBin(CurrencyBin bin) throws SQLException {
	
		Connection cn = null;
		PreparedStatement stmt = null;
			
		// create the query to delete a bin
		String deleteQry = "DELETE FROM " + shadowTable + " WHERE bin_list_name = ? AND bin = ? AND pan_length = ?";
				
		try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareStatement(deleteQry);
			stmt.setString(1, bin.getContext());
			stmt.setString(2, bin.getBin());
			stmt.setInt(3, bin.getPanLength());
			stmt.executeUpdate();
			
			JdbcManager.commit(cn, stmt);
		}
		finally {
				// Cleanup runs even when the delete or commit throws, so the connection is not
				// left open.
				JdbcManager.cleanup(cn, stmt);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * If a <code>null</code> value is provided then all bins in the shadow table are removed.
	 */
	@Override
	public void removeBinsByContext(String binList) throws Exception {

		// A null list name means every list. The whole shadow table is cleared through the stored
		// procedure instead of by a filtered DELETE.
		if(binList == null) {
			cleanBinShadowTable();
			return;
		}

		Connection cn = null;
		PreparedStatement stmt = null;
		String deleteQry = "DELETE FROM " + shadowTable + " WHERE bin_list_name = ?";

		try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareStatement(deleteQry);
			stmt.setString(1, binList);
			stmt.executeUpdate();

			JdbcManager.commit(cn, stmt);
		}
		finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * The method will simply skip the Bins that are not present in the shadow table since the effect is the same. 
	 */
	@Override
	public void removeBins(List<CurrencyBin> bins) throws SQLException {
		
		// A null or empty list is a no-op and opens no connection.
		if(bins == null || bins.isEmpty()) {
			return;
		}

		// remove one bin at a time
		for(CurrencyBin bin : bins) {
			// Each bin is removed in its own connection and commit. If a later bin fails, the
			// earlier deletes stay committed.
			removeBin(bin);
		}
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Note that the method will never return {@code null}.  If no entries are found in the shadow table then
	 * this method simply returns an empty list.
	 */
	@Override
	public List<CurrencyBin> getBinsByContext(String binList) throws SQLException {
		
		List<CurrencyBin> currencyBinList = new ArrayList<CurrencyBin>();
	
		ResultSet rs = null;
		Connection cn = null;
		PreparedStatement stmt = null;
		String query = null;
		
		// create the query to get the the bins 
		if(binList == null) {
			// request all of the Bins
			query = "SELECT bin_list_name, bin, pan_length, currency FROM " + shadowTable;
		}
		else {
			// request the Bins for a given BIN list name
			query = "SELECT bin_list_name, bin, pan_length, currency FROM " + shadowTable + " WHERE bin_list_name = ?";
		}
		
		try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareStatement(query);
			if(binList != null) {
				stmt.setString(1, binList);
			}
			rs = stmt.executeQuery();
			
			while (rs.next() == true) {					
		        // get the data from this row, and add it to the list
				String binListName = rs.getString(1);
				String bin = rs.getString(2);
				int panLength = rs.getInt(3);
				String currencyCode = rs.getString(4);
				// The constructor takes the list name last even though it is read first. Keep this
				// argument order if the SELECT column order changes.
				currencyBinList.add(new CurrencyBin(bin, panLength, currencyCode, binListName));
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		finally {
			JdbcManager.cleanup(cn, stmt, rs);
		}
		
		return currencyBinList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getWorkingDir() {
		
		if(workDir == null) {
			// The default is set lazily, but the constructor already rejects a null directory. In
			// practice this branch only matters for a subclass or for a caller that bypasses the
			// constructor.
			workDir = "." + File.separator;
		}
		return workDir;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit() throws Exception {
		// switch the shadow and active tables
		switchBinTables();
		// register the new active bin table as being monitored for changes
		registerBinTable(shadowTable);
		// clean up the shadow table
		cleanBinShadowTable();
		// cleanup the data file
		deleteBulkLoadDataFile(bcpFilePath);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rollback() throws Exception {
		// register the active bin table as being monitored for changes
		registerBinTable(activeTable);
		// clean up the shadow table
		cleanBinShadowTable();
		// cleanup the data file
		deleteBulkLoadDataFile(bcpFilePath);
	}

	/**
	 * Checks the in memory list of configured BIN list names to determine whether a given BIN list
	 * name is present.  This check is case-insensitive as BIN list names are interpreted in a
	 * case-insensitive manner.
	 * 
	 * @param binList the name of the BIN list name to check.  This parameter cannot be null.
	 * 
	 * @return true if the in-memory list of BIN list names contains the given BIN list name. False
	 * is returned in all other cases.
	 */
	public boolean isBinListConfigured(String binList) {
		// A null argument throws NullPointerException. populateBinLists must have run through
		// init, or every name is reported as not configured.
		return binLists.contains(binList.toLowerCase());
	}

	//===================================================================================================
   // Private methods
	//===================================================================================================
	
	/**
	 * Ensures that the supplied working directory value is valid.  If it is then the working directory 
	 * field is set.
	 * 
	 * @param workDir the working directory to validate.  This parameter cannot be {@code null}.
	 * 
	 * @throws XInputParameterError if the supplied working directory is null, is not a directory or does 
	 * not exist.
	 */
	private void putWorkingDir(String workDir) throws XInputParameterError {
		
		if(workDir != null) {	
			// A trailing separator is added so the file name can be appended directly.
			if(!workDir.endsWith(File.separator)) {
				workDir = workDir + File.separator;
			}
			
			File dir = new File(workDir);
			
			if(!dir.exists()) {
				throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.CurrencyBinDataStore.putWorkingDir(String)", "workDir", "The working directory, " + workDir + ", does not exist.");
			}
			
			if(!dir.isDirectory()) {
				throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.CurrencyBinDataStore.putWorkingDir(String)", "workDir", "The working directory, " + workDir + ", is not a directory.");
			}
			
			this.workDir = workDir;
			return;
		}

		// Only a null directory reaches this line. Both other failures throw from inside the
		// branch above.
		throw new XInputParameterError("belvidor.c.putWorkingDir()", "workDir", "The working directory cannot be null.");
	}
	
	/**
	 * Sets the temporary BCP file name.  If no value is supplied then the default value of "bl_dcc_bins.dat" 
	 * is assigned to the temporary BCP file field.
	 * 
	 * @param filename the BCP file.
	 */
	private void putFileName(String filename) {
		
		// Only null falls back to the default. An empty string is kept as given, so the path
		// becomes the directory alone.
		tempBcpFile = (filename == null) ? DCC_BINS_BCP_FILE_NAME : filename;  
	}
	
	/**
	 * Sets the length of time, in milliseconds, to pause in between loading BINs.  The delay must not be
	 * negative.
	 * 
	 * @param delay the length of time, in milliseconds, to pause in between loading BINs.
	 * 
	 * @throws XInputParameterError if the {@code delay} value is negative.
	 */
	private void setDelay(long delay) throws XInputParameterError {
		
		// Zero is accepted and means no pause.
		if(delay < 0) {
			throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.CurrencyBinDataStore.setDelay(long)", "delay", "The delay must be a positive integer value.");
		}
		
		this.delay = delay;
	}
	
	/** 
	 * Attempts to sleep the current thread for a specified period of time.
	 */
	private void pause() {
		
		// A delay of zero skips the sleep call entirely.
		if (delay > 0) {
			Sleep.putCurrentThreadToSleep(delay);
		}
	}
	
	/**
	 * Determines if the current number of loaded BINs means that there is a pause in the BIN load.
	 * 
	 * @param numBins the current number of loaded BINs. 
	 */
	private void throttleLoad(int numBins){

		// Pause the installation, if required.
		if (numBins % NUM_BINS_BETWEEN_PAUSES == 0)	{
			pause();
		}
	}

	/**
	 * Constructs a description of a {@code CurrencyBin} on a single line.  The record is
	 * presented in a format which is suitable for adding to the a bulk load data file.
	 * 
	 * @param bin The bin for which to construct a record.
	 * 
	 * @return A string representation of the given {@code CurrencyBin}, which will
	 *         ultimately form one record in the bulk load data file, comprising of the
	 *         following fields; Bin List, Bin, Pan Length, and Currency Code.
	 */
	private String getRecord(CurrencyBin bin) {

		String binVal = bin.getBin();
		
		// One record looks like "LIST;123456;16;" followed by the currency. For example
		// "LIST;123456;16;978" plus a line break. The field order must match the shadow table's
		// column order, because the bulk loader is given only a separator character.
		String writeStr = bin.getContext() + BCP_FILE_FIELD_SEPARATOR + binVal + BCP_FILE_FIELD_SEPARATOR + bin.getPanLength()
				+ BCP_FILE_FIELD_SEPARATOR;

		// A null currency leaves the last field empty, so the record still has four fields.
		if (bin.getCurrencyCode() != null) {
			writeStr += bin.getCurrencyCode();
		}
		writeStr += System.lineSeparator();
		return writeStr;
	}
	
	/**
	 * Performs a bulk load of the given file into the shadow table.  The file to be loaded requires
	 * that each field is separated from the preceding one by the field separator.
	 * 
	 * @param bcpFile the full path to the BCP file 
	 * 
	 * @throws XBulkLoadFailure if the load failed.
	 */
	private void invokeBulkLoad(String bcpFile) throws XBulkLoadFailure {

		// Only the first character of the separator string is passed, so the separator must stay a
		// single character.
		BulkLoader loader = new BulkLoader(bcpFile, shadowTable, BCP_FILE_FIELD_SEPARATOR.charAt(0));
		loader.load();
	}

	/**
	 * Deletes the BCP file that was used during a BIN load. If the file is not found no exception
	 * is thrown.  The calling code is thus responsible for ensuring that necessary checks deem this
	 * situation acceptable.
	 * 
	 * @param filename the full path to the BCP file to delete.
	 */
	private void deleteBulkLoadDataFile(String filename) {

		// A null or empty path is ignored rather than passed to File.
		if(filename == null || filename.equals("")) {
			return;
		}
		
		File file = new File(filename); 
		if(!file.exists()) {
			return;
		}
		// The result of delete is ignored. A file that cannot be removed does not stop init,
		// commit or rollback.
		file.delete();	
	}
	
	 /**
    * Calls cm_ignore_table on the active and shadow Bin tables 
    * from the Configuration Migrator.
    * 
    * If the Configuration Migrator is not installed then the stored procedure
    * is not called and no exception is thrown.
    * 
    * @throws Exception 
    */
	private void deregisterBinTables() throws Exception {
		
		// nothing to do if the configuration migrator is not installed
		if(!Shell.getApplicationRegistry().isInstalled(CONFIGURATION_MIGRATOR)) {
			// Without the Configuration Migrator there is no cm_ignore_table procedure to call.
			return;
		}
		
		Connection cn = null;
		CallableStatement stmt = null;
		
	    try {
	    	
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareCall("{call cm_ignore_table(?)}");
			stmt.setString( 1, activeTable );
			
			stmt.execute();
			
			JdbcManager.commit(cn, stmt);
	    }
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	    
	    // The shadow table is deregistered in a separate connection and commit. If the call for
	    // the active table throws, the shadow table is never deregistered.
	    try {
	    	
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareCall("{call cm_ignore_table(?)}");
			stmt.setString( 1, shadowTable );
			
			stmt.execute();
			
			JdbcManager.commit(cn, stmt);
	    }
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	}
	
	 /**
	   * Calls cm_monitor_table on a BIN table from the Configuration Migrator,
	   * registering the table as being monitored for change.
	   * 
	   * If the Configuration Migrator is not installed then this step is skipped.
	   * @throws Exception 
	   */
	private void registerBinTable(String binTable) throws Exception {
		
		// nothing to do if the configuration migrator is not installed
		if(!Shell.getApplicationRegistry().isInstalled(CONFIGURATION_MIGRATOR)) {
			// Without the Configuration Migrator this registration is skipped.
			return;
		}
		
		Connection cn = null;
		CallableStatement stmt = null;
	    try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareCall("{call cm_monitor_table(?)}");
			stmt.setString( 1, binTable );
			
			stmt.execute();
			
			JdbcManager.commit(cn, stmt);
	    }
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	}

	/**
	 * Sets the active and shadow Bin table names based on the suffix of the current shadow Bin table.
	 * 
	 * If {@link #getBinShadowTableSuffix()} returns "1", the active table is {@code tm_dcc_bins_2} and
	 * the shadow table is {@code tm_dcc_bins_1}; otherwise the other way round. Bins are loaded only into
	 * the shadow table.
	 * 
	 * @throws Exception 
	 */
	private void setBinTables() throws Exception { 

		// The tm_dcc_bins_get_shadow_table stored procedure returns the suffix of the current shadow Bin table.
		String shadowTableSuffix = getBinShadowTableSuffix();
		
		// A null suffix from the procedure would throw NullPointerException here. Any value other
		// than "1" selects table 2 as the shadow.
		if(shadowTableSuffix.equals("1")) {
			
			// the suffix of the current Bin load is 1, so we need to use tables 
			// tm_dcc_bins_2 and tm_dcc_bins_1 as the active and 
			// shadow Bin tables respectively
			activeTable = tablePrefix + "_2";
			shadowTable = tablePrefix + "_1";
		}
		else {
			// for a shadow table suffix of 2 we need to use tables 
			// tm_dcc_bins_1 and tm_dcc_bins_2 as the active and shadow
			// Bin tables respectively.
			activeTable = tablePrefix + "_1";
			shadowTable = tablePrefix + "_2";
		}
	}
	
	/**
	 * Switches the shadow Bin table to become active and vice versa.
	 * @throws Exception 
	 */
	private void switchBinTables() throws Exception {
		
		Connection cn = null;
		CallableStatement stmt = null;
		    
	    try {
			cn = JdbcManager.getRealtimeConnection();
			// This swap happens only in the database. The activeTable and shadowTable fields are
			// not swapped, and commit relies on that.
			stmt = cn.prepareCall("{call tm_dcc_bins_switch}");
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
	    }
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	}
	
	/**
	 * Cleans the Shadow Bin table for a subsequent Bin load.
	 * @throws Exception 
	 */
	private void cleanBinShadowTable() throws Exception { 
		
	    Connection cn = null;
		CallableStatement stmt = null;
	    
	    try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareCall("{call tm_dcc_bins_clean_shadow_table}");
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
		}
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	}
	
	/**
	 * Populates the shadow table with all records found in the active table.  
	 * 
	 * @throws Exception 
	 */
	private void populateBinShadowTable() throws Exception {
		
		Connection cn = null;
		PreparedStatement stmt = null;
		    
		// SELECT * relies on both tables having identical column order.
		String query = "INSERT INTO "+ shadowTable +" SELECT * FROM " + activeTable;
		
	    try {
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareStatement(query);
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt);
	    }
	    finally {
	    	JdbcManager.cleanup(cn, stmt);
	    }
	}
	
	/**
	 * Gets the suffix of the current shadow Bin table.  This method is called by {@link #setBinTables()}.
	 * @return The current shadow table suffix.
	 */
	private String getBinShadowTableSuffix() throws SQLException {
		
		String result = null;

		ResultSet rs = null;
		Connection cn = null;
		CallableStatement stmt = null;
		
		try {
			// call the stored procedure which returns the suffix of the current shadow BIN table 
			cn = JdbcManager.getRealtimeConnection();
			stmt = cn.prepareCall("{call tm_dcc_bins_get_shadow_table}");
			rs = stmt.executeQuery();
			
			// If the procedure returns several rows, the last one wins. If it returns none, null
			// is returned.
			while(rs.next()) {
				result = rs.getString(1);
				// the last entry read is kept as the current shadow table suffix
			}
			
			JdbcManager.commit(cn, stmt, rs);
		}
		finally {
			JdbcManager.cleanup(cn, stmt, rs);
		}
		
		return result;
	}

	/**
	 * Sets the BIN List name field with all the BIN list names from the tm_dcc_bin_lists table.  The BIN list
	 * names in the Set are all converted to lower-case.  The in-memory table is used to check whether a
	 * BIN list name is valid.
	 * 
	 * This method is invoked from {@link #init()}.
	 * @throws SQLException 
	 */
	 private void populateBinLists() throws SQLException {
		
       Connection cn = null;
       Statement stmt = null;
       ResultSet rs = null;
       String binList = null;

	    try {
	    	  
	        cn = JdbcManager.getRealtimeConnection();
	        stmt = cn.createStatement();
	        
	        rs = stmt.executeQuery("SELECT bin_list_name FROM tm_dcc_bin_lists");
	        while (rs.next()) {
	        		binList = rs.getString(1);
	                // Names are stored in lower case to match the lowercase lookup in
	                // isBinListConfigured. A null name in the table would throw
	                // NullPointerException here.
	                binLists.add((binList.toLowerCase()));
	        }
	        
	        JdbcManager.commit(cn, stmt);
	    	}
			finally {
				JdbcManager.cleanup(cn, stmt);
			}
	}
}
