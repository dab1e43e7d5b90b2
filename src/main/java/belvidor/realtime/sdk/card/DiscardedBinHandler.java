package belvidor.realtime.sdk.card;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.InvalidBinLoadData;
import belvidor.realtime.sdk.eventrecorder.events.InvalidBinLoadDataSummary;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * This is a helper class to assist in handling Bin lists, BIN's 
 * and Ranges that where discarded during the bin load.
 * 
 * If a discarded bins file path is configured, discarded records are written 
 * to a file; otherwise up to 10 of them are included in the error log.
 */
class DiscardedBinHandler
{
	/**
     * The prefix for the name of the file to record discarded bins to.
     */
    private static final String FILE_NAME_PREFIX = "discarded_bins_";

    /**
     * The extension of the name of the file to record discarded bins to.
     */
    private static final String FILE_NAME_EXT = ".txt";
	
	/**
	 * The file path to dump all discarded BIN's to.
	 * If this is null then discarded BIN's will not be dumped to a file and the 
	 * error entry will hold the discarded BIN's.
	 */
	private String discardedBinsFilePath;
	
	/**
	 * The file to log discarded BIN's to.
	 */
	private File file;
	
	/**
	 * The output stream to write discarded bins to.
	 */
	private FileOutputStream outputStream;
	
	/**
	 * The total number of discarded BIN list records.
	 */
	private int discardedBinCount = 0;
	
	/**
	 * The message to add to the error log.
	 * If we are not logging discarded bins to file, then we will log up to 10 
	 * discarded bins in the error log.
	 */
	private StringBuilder   errorRecords;
	
	/**
	 * The number of discarded BIN's placed in the error log (at most 10).
	 */
	private int errorRecordCount = 0;
	
	/**
	 * Constructor.
	 * This works out where discarded records get sent to and opens any 
	 * resources required.
	 */
	DiscardedBinHandler()
	{
        // A null path means discarded records go only to the error log.
        discardedBinsFilePath = SystemProperties.getDiscardedBinsFilePath();
		
        errorRecords = new StringBuilder(300);
        
		// If the directory is invalid or the file cannot be opened, the handler switches to
		// error-log mode for the rest of its life. It does not fail the BIN load.
		if (mustLogDiscardedBinsToFile())
		{
	        try
	        {
	            File validatedDir = validateWorkingDir(discardedBinsFilePath);
	            
				file = new File(validatedDir, generateFileName());
				outputStream = new FileOutputStream(file);
			} 
	        catch (IOException ex)
			{
	            // Clearing the path before recording the event makes resolveFilePathName return
	            // the path of the file object if one was created, or null otherwise.
	            doNotLogDiscardedBinsToFile();
	            
				EventRecorder.recordEvent(new XErrorCreatingDiscardedBinsFile(resolveFilePathName(), ex));
			}
		}
	}
	
    /**
     * Determine if we are logging discarded BIN's to file.
     * 
     * @return boolean true if yes.
     */
    private boolean mustLogDiscardedBinsToFile()
    {
        return (discardedBinsFilePath != null);
    }

    /**
     * Sets the discarded BIN's file path to null.
     * This will be called if we cannot dump to file.
     */
    private void doNotLogDiscardedBinsToFile()
    {
        discardedBinsFilePath = null;
    }	
	
    /**
     * Validates if the specified file path exists and is a directory or not.
     * If it exists and is a directory, the directory will be returned.
     * Throws an IOException if it is not a directory or it can't be found
     * on the system.
     * @param workingDirectory The file path to validate.
     * @return The validated directory.
     */
    private File validateWorkingDir(String workingDirectory) throws IOException
    {
        File validated = null;
    
        if (workingDirectory == null)
        {
            throw new XInvalidParameter("validateWorkingDir", "workingDirectory", "null");
        }
    
        // The trailing separator check avoids doubling the separator. Either form resolves to the
        // same directory.
        if (workingDirectory.endsWith(File.separator))
        {
            validated = new File(workingDirectory);
        }
        else
        {
            validated = new File(workingDirectory + File.separator);
        }
    
        if (!validated.exists())
        {
            throw new IOException("The following file path does not exist: " + workingDirectory);
        }
    
        if (!validated.isDirectory())
        {
            throw new IOException("The following file path is not a directory: " + workingDirectory);
        }
    
        return validated;
    }    

    /**
     * Get the complete file path and name. This was either set in the file path 
     * name or as part of the file that was created.
     * 
     * @return String the complete file path and name for the discarded bins 
     * file.
     */
    private String resolveFilePathName()
    {
        String filePathName = null;
        
        if (file != null)
        {
            filePathName = file.getAbsolutePath();
        }
        else if (discardedBinsFilePath != null)
        {
            // A fresh timestamp is generated here, so this name can differ from any name tried
            // earlier. It is only used for reporting.
            filePathName = discardedBinsFilePath + generateFileName();
        }
        
        return filePathName;
    }

    /**
     * Generate a file name for error logs.
     * File name will be in the form:  discarded_bins_nnnnnnnnnnnnn.txt
     * Where nnnnnnnnnnnnn is the current system time in milliseconds.
     * 
     * @return String the error log file name.
     */
    private String generateFileName()
    {
        // Example: a time of 1000 gives discarded_bins_1000.txt. Two handlers created in the same
        // millisecond would produce the same name.
        return FILE_NAME_PREFIX + System.currentTimeMillis() + FILE_NAME_EXT;
    }
    
    /**
     * Add a BIN to the list of discarded BIN's.
     * This will be the case for any BIN's that couldn't be added to the tree 
     * for any reason.
     * 
     * @param bin the bin that was discarded.
     * @param exception the exception that was thrown.
     */
    void addBin(ABinCandidate bin, Exception exception)
    {
        if (bin == null)
        {
            throw new XInvalidParameter("addBin", "bin", "null");
        }
        
        if (exception == null)
        {
            throw new XInvalidParameter("addBin", "exception", "null");
        }
        
        discardedBinCount++;
        
        // getBytes uses the platform default charset. The leading CRLF separates records both in
        // the file and in the event text.
        String errorRecord = "\r\n" + bin.keyFields(true) + " - " + exception.getMessage();
        
        //  Add to the error log if we don't have 10 yet.
        if(errorRecordCount < 10)
        {
            errorRecords.append(errorRecord);
            errorRecordCount++;
        }
        
        //  Write to file.
        if (mustLogDiscardedBinsToFile())
        {
        	try
        	{
        		// A failed write switches to error-log mode. That failure is recorded once,
        		// because later calls skip this branch, and the stream is left for finish to
        		// close.
        		outputStream.write(errorRecord.getBytes());
            }
        	catch (Exception ex)
        	{
                doNotLogDiscardedBinsToFile();
    
                EventRecorder.recordEvent(new XErrorCreatingDiscardedBinsFile(resolveFilePathName(), ex));
        	}
        }	
    }
    
    /**
     * Complete discarded BIN processing.
     * This will close any open resources etc.
     */
	void finish()
	{
		// The stream is closed even if a write failed earlier. A close failure also switches the
		// final report to summary mode.
		if (outputStream != null)
		{
			try 
			{
				outputStream.close();
			} 
		    catch (IOException ex) 
		    {
	            doNotLogDiscardedBinsToFile();
	            
	            EventRecorder.recordEvent(new XErrorCreatingDiscardedBinsFile(resolveFilePathName(), ex));
			}
		}

		// Nothing is reported when no BINs were discarded. In file mode the event gives the count
		// and file path. Otherwise it gives the count and at most 10 records.
		if (discardedBinCount > 0)
		{
		    if (mustLogDiscardedBinsToFile())
		    {
				AEventRecord eventRecord = new InvalidBinLoadData(new String[] { String.valueOf(discardedBinCount), resolveFilePathName() });
				EventRecorder.recordEvent(eventRecord);
		    }
		    else
		    {
				AEventRecord eventRecord = new InvalidBinLoadDataSummary(new String[] { String.valueOf(discardedBinCount), errorRecords.toString() });
				EventRecorder.recordEvent(eventRecord);
		    }
		}
	}
}
