/*
 * Loads BINs from a file parser into a BIN table strategy as one transaction. loadBins initialises
 * the table and reads and validates every parsed BIN. It then removes existing rows according to
 * the load type, adds the accepted BINs and commits. Any exception rolls the table back and is
 * rethrown. Rejected BINs and incremental conflicts go to timestamped log files in the table's
 * working directory, replacing earlier logs of the same kind, and each log is announced with an
 * InvalidBinLoadData event.
 */
package belvidor.realtime.sdk.card.binloader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.InvalidBinLoadData;
import belvidor.realtime.sdk.util.Sleep;
import belvidor.realtime.sdk.util.XInputParameterError;

/**
 * abstract bin loader provides generic funcionality for bin loading
 * 
 *
 * @param <T>
 *            the bin instance element
 * @param <U>
 *            the bin file parser
 * @param <V>
 *            the bin table strategy
 */
abstract class ABinLoader<T extends ABin, U extends ABinFileParser<T>, V extends ABinTableStrategy<T>> {
	
	private U binFileParser;
	private V binTable;	
	private long delay;
	private static final int NUM_BINS_BETWEEN_PAUSES = 100;
	private static final long DEFAULT_DELAY = 0L;
	public static enum ELoadType {
		FULL("full"), CONTEXTUAL("contextual"), INCREMENTAL("incremental");
		
		private String value = null;
		
		ELoadType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		/**
		 * Matches ignoring case, so "Full" gives FULL; an unknown or null value yields null rather
		 * than an exception.
		 */
		public static ELoadType get(String value) {
			for (ELoadType enumValue: ELoadType.values() ) {
				if (enumValue.getValue().equalsIgnoreCase(value) )
					return enumValue;
			}
			
			return null;
		}
	}
	
	/**
	 * Both collaborators are required here, and the delay starts at zero, which disables pausing.
	 */
	public ABinLoader(U binFileParser, V binTableStrategy) throws XInputParameterError {
		if (binFileParser == null)
			throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.ABinLoader()", 
					"binFileParser", "BIN file parser not configured");
		
		if (binTableStrategy == null)
			throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.ABinLoader()", 
					"tableStrategy", "BIN table strategy not configured");
		
		this.binFileParser = binFileParser;
		this.binTable = binTableStrategy;
		this.delay = ABinLoader.DEFAULT_DELAY;
	}
	
	public U getBinFileParser() {
		return binFileParser;
	}

	public void setBinFileParser(U binFileParser) {
		this.binFileParser = binFileParser;
	} 

	public V getBinTableStrategy() {
		return binTable;
	}
	
	public void setBinTableStrategy(V binTable) {
		this.binTable = binTable;
	}
	
	/**
	 * Zero is accepted and turns throttling off, since pause only sleeps for positive values.
	 */
	public void setDelay(long delay) throws XInputParameterError {
		if (delay < 0)
			throw new XInputParameterError("belvidor.realtime.sdk.card.binloader.ABinLoader.setDelay(long)", 
					"delay", Long.toString(delay));
		
		this.delay = delay;
	}
	
	public void pause() {
		if (this.delay > 0)
			Sleep.putCurrentThreadToSleep(this.delay);
	}
	
	/**
	 * Called with the running count of accepted BINs, so with the fixed interval of 100 it pauses
	 * after the 100th and 200th BIN, but not after the 150th.
	 */
	public void throttleLoad(int numBins) {
		if (numBins % ABinLoader.NUM_BINS_BETWEEN_PAUSES == 0)
			this.pause();
	}
	
	/**
	 * As used by getBinsFromFileParser, throwing XInvalidBin skips this BIN and logs it, while
	 * throwing XInvalidBinList or any other exception aborts the whole load.
	 */
	public abstract void validateBin(T bin) throws Exception;
	
	
	/**
	 * Removes each file in the working directory, or the current directory when none is set, whose
	 * name begins with the prefix. A failed delete is ignored, and a directory that cannot be
	 * listed deletes nothing.
	 */
	private void deleteBinLoadLogFiles(String logFilePrefix) throws Exception{
		String workingDir = "";
		if (this.binTable.getWorkingDir() == null)
			workingDir =  "." + File.separator;
		else
			workingDir =  this.binTable.getWorkingDir();
		
		File directory = new File(workingDir);
		File[] files =directory.listFiles();
		
		if (files != null && files.length > 0 ) {
			for (File f : files) {
				if (f != null && f.getName().startsWith(logFilePrefix) )
					f.delete();
			}
		}
		
	}
	
	private void logInvalidBins (List<T> invalidBinsList, ELoadType loadType) throws Exception  {
		String logFilePrefix = "BIN_INVALIDS_";
		// delete existing invalid BINS log files
		this.deleteBinLoadLogFiles(logFilePrefix);
		
		Date currentDate = Calendar.getInstance().getTime();
		// The stamp has minute resolution, so two loads within the same minute write to the same
		// file name.
		String timestamp =  new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(currentDate);  
		String filename = logFilePrefix + timestamp + ".log";
		String invalidBinsFilePath;
		if (this.binTable.getWorkingDir() == null)
			invalidBinsFilePath = Shell.joinPaths(".", filename);
		else
			invalidBinsFilePath = Shell.joinPaths(this.binTable.getWorkingDir(),
					filename);
		
		File invalidBinsFile = new File(invalidBinsFilePath);
		String fileHeader = "BIN Loader - Invalid BINs Log File:" + System.lineSeparator() + 
							"Load type: " + loadType.getValue() + System.lineSeparator() +
							"Total number of invalid BINs: " + invalidBinsList.size() + System.lineSeparator() + 
							"Invalid BINs:" + System.lineSeparator();
		
		FileOutputStream invalidBinsFileStream = null;
		
		try {
			invalidBinsFileStream = new FileOutputStream(invalidBinsFile);
			invalidBinsFileStream.write(fileHeader.getBytes());
			int invalidBinCount = 1;
			for (T invalidBin: invalidBinsList) {
				String output = invalidBinCount + " ---------------------------------" + System.lineSeparator()
				+ invalidBin.toString() + System.lineSeparator();
				invalidBinsFileStream.write(output.getBytes());
				invalidBinCount++;
			}
		} finally {
			if (invalidBinsFileStream != null) invalidBinsFileStream.close();
		}
		
		// The event parameters are the number of logged BINs and the path of the log file.
		EventRecorder.recordEvent( new InvalidBinLoadData(new String[] {
				String.valueOf(invalidBinsList.size()), invalidBinsFilePath
		}));
	}

	/**
	 * Keys are the BINs from the file and values are the stored rows they replace, so each entry
	 * prints the DB row first. HashMap iteration means the numbering does not follow file order.
	 */
	private void logBinConflicts (HashMap<T, T> conflictingBinsList,  ELoadType loadType) throws Exception {
		String logFilePrefix = "BIN_CONFLICTS_";
		// delete existing BIN conflicts log files
		this.deleteBinLoadLogFiles(logFilePrefix);
				
		Date currentDate = Calendar.getInstance().getTime();
		String timestamp =  new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(currentDate);  
		String filename = logFilePrefix + timestamp + ".log";
		String conflictingBinsFilePath;
		if (this.binTable.getWorkingDir() == null)
			conflictingBinsFilePath = Shell.joinPaths(".", filename);
		else
			conflictingBinsFilePath = Shell.joinPaths(this.binTable.getWorkingDir(),
					filename);
		
		File conflictBinsFile = new File(conflictingBinsFilePath);
		String binFormat = "\t conflict number ---------------------------------" + "\n" + 
							"\t BIN in the database: BIN string representation " + "\n" + 
							"\t BIN in BIN file: BIN string representation " + "\n" + 
							"\t ...";
		String fileHeader = "BIN Loader - BIN Conflicts Log File:" + System.lineSeparator() + 
							"Load type: " + loadType.getValue() + System.lineSeparator() +
							"Total number of conflicts: " + conflictingBinsList.size() + System.lineSeparator() + 
							"Log file format:" + System.lineSeparator() + binFormat + System.lineSeparator() +
							"Conflicts:" + System.lineSeparator();

		FileOutputStream conflictingBinsFileStream = null;
		
		try{
			conflictingBinsFileStream = new FileOutputStream(conflictBinsFile);
			conflictingBinsFileStream.write(fileHeader.getBytes());
			
			int conflictCount = 1;
			for (T newBin : conflictingBinsList.keySet()) {
				T oldBin = conflictingBinsList.get(newBin);
				String output = conflictCount + " ---------------------------------" + System.lineSeparator() +
						"DB:\t" + oldBin.toString() + System.lineSeparator() +
						"File:\t" + newBin.toString() + System.lineSeparator() + System.lineSeparator();
				conflictingBinsFileStream.write(output.getBytes());
				conflictCount++;
			}
		} finally {
			if (conflictingBinsFileStream != null) conflictingBinsFileStream.close();
		}

		EventRecorder.recordEvent( new InvalidBinLoadData(new String[] {
				String.valueOf(conflictingBinsList.size()), conflictingBinsFilePath
		}));
	}	

	/**
	 * Drains the parser and keeps the BINs that pass validateBin, in parse order. numBins counts
	 * only accepted BINs, so rejected ones do not advance throttling. The invalid log is written
	 * only after the whole file is read, so an aborted read leaves no invalid log.
	 */
	private List<T> getBinsFromFileParser(ELoadType loadType) throws Exception {
		List<T> insertList = new ArrayList<T>();
		List<T> invalidBinList = new ArrayList<T>();
		int numBins = 0;
		T bin;
				
		while (this.binFileParser.hasMoreBins()) {
			bin = this.binFileParser.nextBin();
			
			try {
				this.validateBin(bin);
				insertList.add(bin);
				numBins++;
				this.throttleLoad(numBins);
			}
			catch (XInvalidBin xbin) {
				invalidBinList.add(bin);
			}
			catch (XInvalidBinList xbinList) {
				// Records a new XInvalidBinList built from the offending BIN's context, then
				// rethrows the original so that loadBins rolls back.
				EventRecorder.recordEvent(new XInvalidBinList (bin.getContext(), "Invalid BIN list name"));
				throw xbinList;
			}

		}
		
		if (!invalidBinList.isEmpty())
			this.logInvalidBins(invalidBinList, loadType);

		return insertList;
	}

	/**
	 * Relies on the table treating a null context as every BIN, the same convention getAllBins
	 * uses.
	 */
	private void removeAllDBBins() throws Exception {
		this.binTable.removeBinsByContext(null);
	}
	
	/**
	 * Only contexts the parser reports are cleared; rows for other contexts remain, and the new
	 * BINs are added beside them.
	 */
	private void removeDBBinsByContext() throws Exception{
		List<String> contextList = this.binFileParser.getBinContextList();
		
		for (String context: contextList)
			this.binTable.removeBinsByContext(context);
	}
	
	/**
	 * Indexes stored rows by getUniqueKey, and a repeated key keeps the last row. A file BIN with
	 * an unknown key stays for insertion. If the stored row equals the file BIN, the file copy
	 * leaves insertList because it is already present. Otherwise the stored row is removed, the
	 * file BIN stays to replace it, and the pair is logged as a conflict.
	 */
	private void resolveConflicts(List<T> insertBinList,  ELoadType loadType) throws Exception {
		List<T> dbBinList = this.binTable.getAllBins();
		HashMap<T, T> conflictingBinsList = new HashMap<T, T>();
		HashMap<String, T> dbBinsMap = new HashMap<String, T>();
		
		for (T bin: dbBinList)
			dbBinsMap.put(bin.getUniqueKey(), bin);
		
		Iterator<T> it = insertBinList.iterator();
		while (it.hasNext()) {
			T binInFile = it.next();
						
			if (dbBinsMap.containsKey(binInFile.getUniqueKey())) {
				T binInDB = dbBinsMap.get(binInFile.getUniqueKey());
				if (binInDB.equals(binInFile))
					it.remove();
				else  {
					this.binTable.removeBin(binInDB);
					conflictingBinsList.put(binInFile, binInDB);
				}
			}
			
		}
		
		if (!conflictingBinsList.isEmpty())
			this.logBinConflicts(conflictingBinsList, loadType);
		
	}	

	/**
	 * Parsing and validation run before any rows are removed; removal, insertion and commit then
	 * share one transaction. FULL clears every row, and CONTEXTUAL clears only the parser's
	 * contexts. INCREMENTAL keeps unrelated rows and replaces only conflicting ones.
	 */
	public void loadBins(ELoadType loadType) throws Exception {
		try {
			this.binTable.init();
			List<T> insertList = this.getBinsFromFileParser(loadType);
			
			switch (loadType) {
			case FULL:
				this.removeAllDBBins();
				break;
				
			case CONTEXTUAL:
				this.removeDBBinsByContext();
				break;
			
			case INCREMENTAL:
				this.resolveConflicts(insertList, loadType);
				break;
			}
			
			this.binTable.addBins(insertList);
			this.binTable.commit();	
		}
		catch (Exception e) {
			// Rollback undoes removals already made; if rollback itself throws, that exception
			// replaces the original one.
			this.binTable.rollback();
			throw e;
		}

	}
	
	
	
}
