package belvidor.realtime.sdk.load;

import java.io.IOException;
import java.io.InputStream;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Performs bulk loading of text files.
 * Bulk loading can be difficult and vendor specific.  This class abstracts some
 * of that pain by providing a common interface and approach across a number
 * of database platforms.
 * <p>
 * 
 * Bulk loader may be run in the calling thread or run as a separate thread:
 * <ul>
 * <li> Using this class in the calling thread allows the caller to handle the exception.
 *      If you can afford to wait for the load to complete before continuing then
 *      this approach is best.
 * <li> Using this class as a separate thread allows the load to occur concurrently to the 
 *      calling thread. The exception is not given to the calling thread.
 * <ul>
 * <p>
 * For example:<br>
 * (1) Wait for the the load to complete...<br>
 * <code>
 * BulkLoader loader;
 * try {
 *      loader = new BulkLoader("prostninctap.thf", "NctUploadTemp");
 *      // an exception will happen if the bulk load did not execute properly.
 *      loader.load();
 * } catch (XBulkLoadFailure x) {
 *     // handle the exception here
 * }
 * <br>
 * <code>
 * (2) No need to wait for the the load to complete while the main
 *     program does other work...<br>
 * <code>
 * BulkLoader loader;
 * loader = new BulkLoader("prostninctap.thf", "NctUploadTemp");
 * new Thread(loader, "Bulk Loader").start();
 * doSomeOtherProcessing();
 * if(loader.getLoadException() != null) {
 *     // handle the exception here
 * }
 * <br>
 */
public class BulkLoader implements Runnable
{
    /** Name of the source file to load from */
    private String source_file_name;

    /** Name of the target table to load to */ 
    private String target_table_name;

    /**
     * Passed unchanged to the strategy; the datasource-only constructors default it to ';'.
     */
    private char column_delimiter;
    
    /**
     * Only the main constructor stores it; every shorter constructor ends up passing
     * DEFAULT_FORMAT unless given a format.
     */
    private TimestampFormat timestamp_format;
    
    /**
     * Set only by run() when load() fails; it stays null after a successful run or if run() was
     * never called.
     */
    private XBulkLoadFailure bulk_load_exception;
    
    /**
     * One implementation per database platform; BulkLoader always calls the four-argument load.
     */
    interface LoadStrategy
    {
        /** Loads the given file into the given table */
        void load(String file_name, String table_name, char column_delimiter) throws XBulkLoadFailure;
        
        /**
         * Loads the given file into the given table.
         * @param file_name the source file to load from 
         * @param table_name the target table to load to
         * @param column_delimiter the delimiter between columns in the source file
         * @param timestamp_format the format of time stamps in the source file 
         * @throws XBulkLoadFailure in case the load didn't go well.
         */
        void load(String file_name, String table_name, char column_delimiter, TimestampFormat timestamp_format)
             throws XBulkLoadFailure;
        
        /**
         * Returns a stream of text from any error reports that were generated on the database side.
         * Depending on the database, this stream may be null.
         */
        InputStream getErrorStream() throws IOException;  
    }
    
    /**
     * Chosen once in the constructor and never replaced, so one BulkLoader always targets the same
     * platform.
     */
    private LoadStrategy loader;
    
    /** Specifies how the data is loaded. The effects vary with the database in use.*/
    public enum LoadMethod { DEFAULT, LOGGED, NON_LOGGED, NON_LOGGED_FOR_EXCEPTION }
    /**
     * Must be set before getLoadStrategy runs, because the DB2/LUW strategy reads it.
     */
    private LoadMethod load_method;
    
    /**
     * Constructor
     * @param file_name
     * @param table_name
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name) throws XBulkLoadFailure
    {
        // The default datasource is looked up when the loader is built, not when load() runs.
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName());
    }
    
    /**
     * Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, LoadMethod load_method) throws XBulkLoadFailure
    {
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName(), load_method);
    }

    /**
     * Constructor
     * @param file_name name of the file to be loaded
     * @param table_name name of the target table
     * @param column_delimiter
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, char column_delimiter) throws XBulkLoadFailure
    {
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName(), column_delimiter);
    }

    /**
     * Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param column_delimit
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, char column_delimit, LoadMethod load_method) 
                throws XBulkLoadFailure
    {
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName(), column_delimit, load_method);
    }

    /**
     * Constructor 
     * @param file_name name of the file to be loaded
     * @param table_name name of the target table
     * @param column_delimiter delimter used in the import file to delimit the columns
     * @param timestamp_format timestamp format to use if not the default.
     */
    public BulkLoader(String file_name, String table_name, char column_delimiter,
            TimestampFormat timestamp_format) throws XBulkLoadFailure
    {
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName(), column_delimiter, timestamp_format);
    }

    /**
     * Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param column_delimit
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @param timestamp_format timestamp format to use if not the default.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, char column_delimit,
            TimestampFormat timestamp_format, LoadMethod load_method) 
                throws XBulkLoadFailure
    {
        this(file_name, table_name, JdbcManager.getDefaultDataSourceName(), column_delimit, timestamp_format, load_method);
    }
    
    /**
     * Constructor 
     * @param file_name
     * @param table_name
     * @param datasource
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource) throws XBulkLoadFailure
    {
        // ';' is the column delimiter used whenever the caller gives none.
        this(file_name, table_name, datasource, ';');
    }
    
    /**
     * Constructor 
     * @param file_name
     * @param table_name
     * @param datasource
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource, LoadMethod load_method) throws XBulkLoadFailure
    {
        this(file_name, table_name, datasource, ';', load_method);
    }
    
    /**
     * Constructor 
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource, char column_delimit)
        throws XBulkLoadFailure
    {
        // Passing a null strategy makes the main constructor pick one from the datasource's
        // platform.
        this(file_name, table_name, datasource, column_delimit, /*loadstrategy*/null, TimestampFormat.DEFAULT_FORMAT);
    }
    
    /**
     * Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource, char column_delimit, LoadMethod load_method)
        throws XBulkLoadFailure
    {
        this(file_name, table_name, datasource, column_delimit, /*loadstrategy*/null, TimestampFormat.DEFAULT_FORMAT, load_method);
    }
    
    /**
     * Constructor 
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param timestampformat timestamp format to use if not the default.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource, 
            char column_delimit, TimestampFormat timestampformat)
        throws XBulkLoadFailure
    {
        // LoadMethod.DEFAULT is used when the caller does not choose a load method.
        this(file_name, table_name, datasource, column_delimit, /*loadstrategy*/null, 
             timestampformat, LoadMethod.DEFAULT);
    }
    
    /**
     * Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param timestampformat timestamp format to use if not the default.
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource, 
            char column_delimit, TimestampFormat timestampformat, LoadMethod load_method)
        throws XBulkLoadFailure
    {
        this(file_name, table_name, datasource, column_delimit, /*loadstrategy*/null, 
             timestampformat, load_method);
    }
    
    /**
     * Loader constructor
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param load_strategy
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource
            , char column_delimit, LoadStrategy load_strategy)
        throws XBulkLoadFailure
    {
        // A caller-supplied strategy is used as is; the datasource is then ignored.
        this(file_name, table_name, datasource, column_delimit, load_strategy, 
             TimestampFormat.DEFAULT_FORMAT, LoadMethod.DEFAULT);
    }   
    
    /** Constructor for DB2/LUW
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param load_strategy
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance.
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource
            , char column_delimit, LoadStrategy load_strategy, LoadMethod load_method)
        throws XBulkLoadFailure
    {
        this(file_name, table_name, datasource, column_delimit, load_strategy, 
             TimestampFormat.DEFAULT_FORMAT, load_method);
    }   
    
    /**
     * Loader constructor
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param load_strategy
     * @param timestamp_format timestamp format to use if not the default.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource
            , char column_delimit, LoadStrategy load_strategy, TimestampFormat timestamp_format)
        throws XBulkLoadFailure
    {
        this(file_name, table_name, datasource, column_delimit, load_strategy, 
             timestamp_format, LoadMethod.DEFAULT);
    }   

    
    /**
     * Loader constructor main loader constructor.
     * @param file_name
     * @param table_name
     * @param datasource
     * @param column_delimit
     * @param load_strategy the strategy to use; if null, one is chosen for the datasource's platform.
     * @param timestamp_format timestamp format to use.
     * @param load_method Specifies if {@link LoadMethod#NON_LOGGED} loading should be used.  This
     * cause logging to be bypassed which increases performance (supported by DB2/LUW only).
     * See also {@link LoadMethod#LOGGED}.
     * @throws XBulkLoadFailure
     */
    public BulkLoader(String file_name, String table_name, String datasource
            , char column_delimit, LoadStrategy load_strategy
            , TimestampFormat timestamp_format, LoadMethod load_method)
        throws XBulkLoadFailure
    {
        // All fields are assigned before the strategy is chosen, because getLoadStrategy reads
        // load_method.
        this.source_file_name = file_name;
        this.target_table_name = table_name;
        this.column_delimiter = column_delimit;
        this.timestamp_format = timestamp_format;
        this.load_method = load_method;
        
        // Only a null strategy triggers the platform lookup, and that lookup can throw
        // XBulkLoadFailure from the constructor.
        if(load_strategy == null)
        {
            this.loader = getLoadStrategy(datasource);
        }
        else
        {
            this.loader = load_strategy;
        }
    }
    
    /** Performs the load. Control does not return until the load completes or fails */
    public void load() throws XBulkLoadFailure
    {
        // Always passes the timestamp format; a strategy may ignore it, as the DB2/400 one does.
        loader.load(source_file_name, target_table_name, column_delimiter, timestamp_format);
    }

    /** 
     * Provides thread support.  Calls load() and captures the exception if any.
     * Use getLoadException() to retrieve the exception.  If it is null then the
     * load finished with out error.
     */
    public void run()
    {
        // Only XBulkLoadFailure is captured; any runtime exception still ends the thread without
        // being recorded.
        try
        {
            load();
        } 
        catch (XBulkLoadFailure e)
        {
            // The field is not volatile and run() is not synchronized, so read it only after the
            // loading thread has ended, for example after join().
            bulk_load_exception = e;
        }
    }
    
    /**
     * Returns the exception thrown by the load method if any.
     */
    public Exception getLoadException()
    {
        // Returns null both after a successful load and before run() has been called.
        return bulk_load_exception;
    }
    
    /**
     * Returns a stream of text from any error reports that were generated on the database side.
     * Depending on the database, this may be null.
     */
    public InputStream getErrorStream() throws IOException
    {
        // Whether this is null depends on the strategy; the DB2/400 strategy always returns null.
        return loader.getErrorStream();
    }

    /** Returns an appropriate bulk loading strategy for the database platform being used. */
    private LoadStrategy getLoadStrategy(String datasource) throws XBulkLoadFailure
    {
        // Every failure, including an unsupported platform, is rethrown as XBulkLoadFailure with
        // the original as its cause.
        try
        {
            JdbcManager.DatabasePlatform db_platform = JdbcManager.getDatabasePlatform(datasource);
            if(db_platform == JdbcManager.DatabasePlatform.SQL_SERVER)
            {
                return new SqlServerLoadStrategy(datasource);
            }
            
            if(db_platform == JdbcManager.DatabasePlatform.DB2400)
            {
                return new DB2400LoadStrategy(datasource);
            }
            
            if(db_platform == JdbcManager.DatabasePlatform.DB2LUW)
            {
                return new DB2LUWLoadStrategy(datasource, this.load_method);
            }
            
            // Any other platform, including null, ends up here.
            throw new XSoftwareFailure("Unsupported database platform: " + db_platform);
        } catch (Exception e)
        {
            throw new XBulkLoadFailure(e);
        }
    }

    /** Wrapper around a timestamp format string */
    public static class TimestampFormat
    {   
        /** Date only, YYYYMMDD. */
        public static final TimestampFormat DEFAULT_FORMAT = new TimestampFormat("YYYYMMDD");
        
        /** ODBC style date and time, YYYY-MM-DD HH:MM:SS. */
        public static final TimestampFormat ODBC_FORMAT = new TimestampFormat("YYYY-MM-DD HH:MM:SS");
        
        /**
         * Instances come only from the two constants because the constructor is private.
         */
        private String format = null;
        
        private TimestampFormat(String format)
        {
            this.format = format;
        }
        
        /**
         * The strategies get the format text through this method.
         */
        public String toString()
        {
            return format;
        }
    }
}
