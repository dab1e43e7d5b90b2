package belvidor.realtime.sdk.card;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.LoaderInvalidFormat;
import belvidor.realtime.sdk.eventrecorder.events.LoaderNoDataDownloaded;
import belvidor.realtime.sdk.eventrecorder.events.LoaderStatisticsFullFiles;
import belvidor.realtime.sdk.eventrecorder.events.LoaderTextFileInvalidFormat;
import belvidor.realtime.sdk.eventrecorder.events.LoaderTextFileNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.LoaderTextFileNotProcessedWarning;
import belvidor.realtime.sdk.eventrecorder.events.LoaderUseBackup;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.SQLUtility;
import belvidor.realtime.sdk.load.BulkLoader;
import belvidor.realtime.sdk.load.XBulkLoadFailure;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.OsPipe;

/**
* This class provides a general framework for loading card file information into the database.
* When instantiating, a Vector of the institutions whose text files are to be loaded has to be provided.
* <p>
* Each institution's text file is expected in a directory named after the institution below the root directory.
* <p>
* The class expects the text files to have strict allowed formats.
* <p>
* @See BulkLoader
*/

public class FileLoader
{
   /** Identifies the type of sub system that the loader is serving. */
   protected String sub_system;
      
   /** The filename prefix for the original text files. */
   protected String file_prefix;

   /** Name of the table prefix. */
   protected String table_prefix;

   /** Name of the table suffix. */
   protected String table_suffix;

   /** The institution associated with the text file that is currently being downloaded. */
   protected String institution;

   /** The root directory where the institution directories with text files are stored. */
   protected String root_dir;

   /** The path to the working directory. */
   protected String working_dir;

   /** Specifies the native directory in use. */
   protected String native_dir;

   /** Stream of the combined output file. */
   protected FileOutputStream writer;

   /** Filename of the combined output file. */
   protected String writer_filename;

   /** The Vector of all institutions for which a file is downloaded. */
   protected Vector vector = null;

   /** True if file loader may fall back to backup files when the current ones are not valid. */
   protected boolean use_backup;

   /** Number of rows in the table before starting the load. */
   protected long nr_before = 0;

   /** Number of rows in the table after the end of the load. */
   protected long nr_after = 0;

   /** Number of rows currently in the table. */
   protected long table_rows = 0;
   
// =============================================================================
// Implementation
// =============================================================================


   /**
    *  Constructor.
    *  @param root_dir (String) name of the root directory where the institution specific directories with text files are located.
    *  @param vector (Vector) of the institutions whose files are to be downloaded.
    *  @param sub_system (String) specifying the type of file loaded.
    *  @param file_prefix (String) containing the original file prefix. The file extension '.txt' is appended.
    *  @param table_prefix (String) containing the original table prefix.
    *  @param use_backup Set to true if backup files may be used when the current files are not valid.
    */   
   public FileLoader(String root_dir
                    ,Vector vector
                    ,String sub_system
                    ,String file_prefix
                    ,String table_prefix
                    ,boolean use_backup)
   {
      // Without a separate working directory the root directory serves as both source and working
      // area, so getTextFile skips the copy step and no native directory is set.
      this(root_dir, vector, sub_system, file_prefix, table_prefix, use_backup, root_dir, "");
   }
   
   
   /**
    *  Constructor.
    *  @param root_dir (String) name of the root directory where the institution specific directories with text files are located.
    *  @param vector (Vector) of the institutions whose files are to be downloaded.
    *  @param sub_system (String) specifying the type of file loaded.
    *  @param file_prefix (String) containing the original file prefix. The file extension '.txt' is appended.
    *  @param table_prefix (String) containing the original table prefix.
    *  @param use_backup Set to true if backup files may be used when the current files are not valid.
    *  @param working_dir (String)working directory.
    *  @param native_dir (String) specifying the native directory being used.
    */   
   public FileLoader(String root_dir
                    ,Vector vector
                    ,String sub_system
                    ,String file_prefix
                    ,String table_prefix
                    ,boolean use_backup
                    ,String working_dir
                    ,String native_dir)
   {
      this.root_dir     = root_dir;
      this.vector       = vector; 
      this.sub_system   = sub_system;
      this.file_prefix  = file_prefix;
      this.table_prefix = table_prefix;
      this.use_backup   = use_backup;
      this.working_dir  = working_dir;
      this.native_dir   = native_dir;
      // The combined output file has the same name as each institution's source file,
      // "<file_prefix>.txt", but sits in working_dir; copyIntoDatabase later reads it back under
      // that name.
      writer_filename   = file_prefix+".txt";
      writer            = null;
   }
   
   
   /** Returns the name of the table being loaded. */
   public String getTableName()
   {
      return table_prefix;
   }


   /** 
    * Indicates if this is a critical loader. 
    * This is the case if the table is not empty, or if its row count cannot be determined.
    */
   public boolean isCrucial()
   {
      try
      {
         // A table that already holds rows is treated as crucial, so an empty institution file
         // aborts the load instead of wiping live data with a partial set.
         return tableRows(table_prefix) != 0;
      }
      catch (Exception e)
      {
         EventRecorder.recordEvent(e);
      }
      // Reached only when tableRows throws; tableRows itself catches its errors and returns -1,
      // which is also non-zero and so also counts as crucial.
      return true;
   }


   /** Adds the load statistics to the supplied list. */
   public void getStats(Vector list)
   {
      String log_parameters[] = {table_prefix, String.valueOf(nr_before), String.valueOf(nr_after)};
      list.addElement(new LoaderStatisticsFullFiles(log_parameters));
   }


   /**
   * Returns the number of rows in the supplied table, or -1 on error.
   * @param table The name of the table to get the count of rows for.
   */
   protected static long tableRows(String table) throws Exception
   {
      int entries = 0;
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
   
      try
      {
         cn = JdbcManager.getDefaultConnection();
         // The table name is concatenated into the SQL, so callers must pass an identifier that is
         // already valid for the platform.
         stmt = cn.prepareStatement("SELECT COUNT(*) FROM " + table);
         rs = stmt.executeQuery();
         // COUNT(*) always yields exactly one row, so next() is not checked.
         rs.next();
         entries = rs.getInt(1);
         JdbcManager.commit(cn, stmt, rs);
      }
      catch (Exception e)
      {
         System.out.println(e);
         EventRecorder.recordEvent(e);
         return -1;
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt, rs);
      }
      return entries;
   }
   
   
   /**
   * This loads the data into the database by calling loadData(isCrucial()).
   * @return A vector containing all institutions that are found to have a data file.
   */
   public Vector loadData() throws Exception
   {
      return loadData(isCrucial());
   }


   /**
   * Finds and reads the text files of all institutions, combines them and loads them into the database.
   * @return A vector containing all institutions that are found to have a data file.
   * @param exception_on_error Set to true if an exception is to be raised when a text file is found, but is empty.
   */
   public Vector loadData(boolean exception_on_error) throws Exception
   {
      // Will be -1 if the count fails; it is only reported through getStats.
      nr_before = tableRows(table_prefix);

      int nr_institutions = 0;  // Number of institutions for which data is found and loaded.
      Vector new_vector = new Vector();
   
      System.out.println("\nLoading data for table "+table_prefix+" ...");
      
      // The files of all institutions are combined into one file in the working_dir.
      writer = new FileOutputStream(Shell.joinPaths(working_dir, writer_filename));
     
      for (int i = 0; i < vector.size(); ++i)
      {
         // Kept in a field so isValidFile and copyIntoDatabase can name the institution in their
         // events.
         institution = (String)vector.elementAt(i);
      
         // Display the next institution number and get the name of the input file.
         System.out.println("\n  Processing data for institution: " + institution);
         String text_file = getTextFile(institution);
      
         // A null name means neither the current nor an allowed backup file passed validation;
         // that institution is skipped and not returned.
         if (text_file != null)
         {
            if (fileIsEmpty(text_file))
            {
               System.out.println("\n\t" + text_file + " file empty (or non-existent).");
               String log_parameters[] = {file_prefix, institution};
               // An empty file for a crucial table stops the whole load, and the combined file
               // stays open and undeleted; otherwise it is only a warning and the institution
               // still counts as found.
               if (exception_on_error)
               {
                  EventRecorder.recordEvent(new LoaderTextFileNotProcessed(log_parameters));
                  throw new Exception(text_file + " : File is empty. \n\tStopped loading " + sub_system + ".");
               }
               EventRecorder.recordEvent(new LoaderTextFileNotProcessedWarning(log_parameters));
            }
            else
            {
               System.out.println("\n\t" + file_prefix + " file found at \n\t    [" + text_file + "]");
               appendFile(text_file);
            }
            
            // Empty files are counted too, so copyIntoDatabase can run with a combined file that
            // has no data; it then returns early without clearing the table.
            ++nr_institutions;
            new_vector.addElement(institution);
         }
         else
         {
            System.out.println("\n    " + file_prefix + " not found.");
         }
      }
      
      // The combined file must be closed and flushed before fileRows and the bulk loader read it.
      writer.close();  
      
      // If any of the files have been processed, copy them into the database.
      if (nr_institutions > 0)
      {
         copyIntoDatabase(table_prefix, working_dir, file_prefix);
      }
      else
      {
         EventRecorder.recordEvent(new LoaderNoDataDownloaded(new String[] {table_prefix}));
      }
   
      // Clean up the combined file.
      cleanUp(Shell.joinPaths(working_dir, writer_filename));
              
      // table_rows is set only by copyIntoDatabase; if no copy ran, this holds the value from an
      // earlier load on this object, or 0.
      nr_after = table_rows;
   
      return new_vector;
   }


   /**
    * Appends the given file to the combined output file.
    * The copy buffer is 1M.
    */
    protected void appendFile(String file_name) throws Exception
    {
       FileInputStream reader = new FileInputStream(file_name);
       // A single reused buffer of 1,000,000 bytes; a 2.5 MB file is copied in three reads.
       byte[] buf = new byte[1000000];
       int len = reader.read(buf, 0, buf.length);
       byte last = '\n';

       while (len!=-1)
       {
          // Only len bytes are written because the final read usually fills part of the buffer.
          writer.write(buf, 0, len);
          if (len > 0) last = buf[len - 1];
          len = reader.read(buf, 0, buf.length);
       }
       if (last != '\n') writer.write('\n');
       reader.close();
    }


   /**
    *  Returns the number of rows in a file.
    *  @param filename The name of the file concerned.
    *  @return The number of rows in the file specified, or -1 on error.
    */
   protected long fileRows(String filename)
   {
      String std_out = "";
      String std_err = "";

      try
      {
         String word_counter;        
         // The row count is taken from an external word-count program whose first output field is
         // the line count, e.g. "  42 file.txt" gives 42.
         if (Shell.isWindows())
         {
            word_counter = "gwc.exe";
         }
         else
         {
            word_counter = "wc";
         }
   
         OsPipe pipe = new OsPipe(word_counter, filename);
   
         OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(pipe.getInputStream());
         OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(pipe.getErrorStream());
         // The error stream is drained on its own thread so a full stderr pipe cannot block the
         // child before its single output line is read.
         errorGobbler.start();
   
         String line = pipe.readline();
   
         // The output gobbler starts only after readline has consumed the count line, so it
         // collects just the remaining stdout for the failure message.
         outputGobbler.start();
   
         pipe.close();
         outputGobbler.join();
         errorGobbler.join();
   
         std_out = outputGobbler.getBuffer();
         std_err = errorGobbler.getBuffer();
   
         if (pipe.exitValue() != 0)
         {
            System.out.println("\n\t" + std_out);
            System.out.println("\n\t" + std_err);
            throw new Exception(word_counter + " failed!");
         }
   
         // Parse results.
         int start = 0;
         // Skips leading spaces, then takes digits up to the next space; output with no space
         // after the number throws and the method returns -1.
         while (line.charAt(start) == ' ')
         {
            start++;
         }
   
         int end = start;
         while (line.charAt(end) != ' ')
         {
            end++;
         }
   
         // Counts rows by newline characters, so a last line without a trailing newline is not
         // counted and the comparison with the table fails.
         return Integer.parseInt(line.substring(start, end));
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return -1;
      }
   }   


   /**
   *  Verifies that the text file holds valid entries.
   */
   protected boolean isValidFile(String dir, String prefix) throws SQLException, IOException
   {
      String filename = Shell.joinPaths(dir, prefix + ".txt");

      // test if it exists
      if (!(new File(filename).exists()))
      {
         System.out.println("\tFile not present [" + filename + "]");
         return false;
      }
      
      String regex = null;

      /* The fields of each line are:
         pan,
         scn,
         auth_id_rsp,
         cd_acc (i.e. access code),
         date_expunge
         */

      JdbcManager.DatabasePlatform db = JdbcManager.getRealtimeDatabasePlatform();
      // Each platform has its own line format: plain comma-separated for SQL Server and DB2 LUW,
      // every field in double quotes for DB2/400.
      if (db.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
      {
         String sep = ",";
         // Group 1 is the optional 8-digit expunge date, checked below as a calendar date.
         regex = "^\\d{0,19}" + sep
            + "[\\d\\w]{2}" + sep
            + "[\\d\\w ]{0,6}" + sep
            + "\\d{0,3}?" + sep  // Optional
            + "\\p{ASCII}{0,25}?" + sep //Optional
            +"(\\d{8})?$";  // Optional date
      }
      else if (db.equals(JdbcManager.DatabasePlatform.DB2400))
      {
         String sep = "\",\"";
         regex = "^\"\\d{0,19}" + sep
            + "[\\d\\w]{2}" + sep
            + "[\\d\\w ]{0,6}" + sep
            + "(?:\\d{0,3}| )" + sep  // Optional
            + "(?:\\p{ASCII}{0,25}| )" + sep //Optional
            +"(?:(\\d{8})| )\"$";  // Optional date
      }
      else if (db.equals(JdbcManager.DatabasePlatform.DB2LUW))
      {
         String sep = ",";
         regex = "^\\d{0,19}" + sep
            + "[\\d\\w]{2}" + sep
            + "[\\d\\w ]{0,6}" + sep
            + "(?:\\d{0,3}|NIL)" + sep  // Optional
            + "\\p{ASCII}{0,25}?" + sep //Optional
            +"(\\d{8})?$";  // Optional date
      }
      else if (db.equals(JdbcManager.DatabasePlatform.ORACLE))
      {
         // Oracle is rejected like any unknown platform, so a loader on Oracle fails as soon as it
         // validates a file.
         throw new RuntimeException("Unsupported platform: " + db);
      }
      else
      {
         throw new RuntimeException("Unsupported platform: " + db);
      }

      Pattern p = Pattern.compile(regex);

      BufferedReader read_file = new BufferedReader(new FileReader(filename));
      String line = read_file.readLine();
      Matcher matcher = null;
      while (line != null)
      {
         matcher = p.matcher(line);
         // find() is used, but the anchors ^ and $ in every branch still tie each match to the
         // whole line.
         if (!matcher.find())
         {
            System.out.println("\tInvalid line [" + line.trim() + "]");
            String temp[] = {prefix, institution};
            EventRecorder.recordEvent(new LoaderTextFileInvalidFormat(temp));
            read_file.close();
            return false;
         }
         else if (matcher.groupCount()==1) //pull out expunge date for validation
         {
            boolean valid_date = true;
            String date = matcher.group(1);
            // Null when the optional date is absent; the line is then accepted without a date
            // check.
            if (date!=null)
            {
               DateTime d = null;
               try
               {
                  d = new DateTime("yyyyMMdd", date);
               }
               catch (ParseException e)
               {
                  valid_date = false;
               }
               
               if (d!=null)
               {
                  // The parsed month and day must be the ones in the source, otherwise
                  // the date was not valid
                  String converted_month = d.get("MM");
                  String converted_day = d.get("dd");
   
                  String source_month = date.substring(4,6);
                  String source_day = date.substring(6);
                  if (!converted_day.equals(source_day) || !converted_month.equals(source_month))
                  {
                     valid_date = false;
                  }
               }
               if (!valid_date)
               {
                  System.out.println("\tInvalid date on line [" + line.trim() + "]");
                  String temp[] = {prefix, institution};
                  EventRecorder.recordEvent(new LoaderTextFileInvalidFormat(temp));
                  read_file.close();
                  return false;
               }
            }
         }
         
         line = read_file.readLine();
      }
      read_file.close();
      return true;
   }


   /**
   *  Empties the new working table, bulk loads the data file into it and compares the row counts.
   *  @param table_name Name of the table to copy into.
   *  @param dir
   *  @param prefix
   */
   protected boolean copyIntoDatabase(String table_name, String dir, String prefix) throws Exception
   {
      String filename_to_bcp = Shell.joinPaths(dir, prefix + ".txt");
      long file_rows = 0;

      try
      {
         // The stored procedure "<table_prefix>_get_new_table" chooses the table to fill, so the
         // live table is not touched while loading.
         table_suffix = getTableSuffix();

         String table = table_name + "_" + table_suffix;

         // If file to be uploaded is empty then exit this method calling
      	 if (fileIsEmpty(filename_to_bcp))
         {
            // Return true because of no exceptions
            return true;
         }
			
		 JdbcManager.DatabasePlatform platform = JdbcManager.getDefaultDatabasePlatform(); 
			 
		 // The name is sanitized because it is built from configuration and procedure output and
		 // then placed straight into SQL.
		 String sanitized_table = SQLUtility.sanitizeIdentifier(platform, table);
		
         // A space is needed between the "FROM" and table.
         execSql("DELETE FROM " + sanitized_table);
   
         BulkLoader bl = null;
         try {
         	// Use a comma since our files are comma delimited
         	bl = new BulkLoader(filename_to_bcp, sanitized_table, ',');
         	bl.load();
         } catch (XBulkLoadFailure e) {
         	// A bulk load failure is recorded but not rethrown; the row count comparison below
         	// decides whether the load succeeded.
         	Exception ioe = bl.getLoadException();
         	if (ioe instanceof IOException) {
        		 String[] detail = {prefix, institution, e.getMessage()}; 
        		 EventRecorder.recordEvent(new LoaderTextFileInvalidFormat(detail));
         	} else
         		EventRecorder.recordEvent(e);
         }
         
         table_rows = tableRows(sanitized_table);

         file_rows = fileRows(filename_to_bcp);
         
         // Rows dropped as duplicates or rejected lines make the counts differ, which is treated
         // as a failed load.
         if (table_rows == file_rows)
         {
            return true;
         }
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
         throw e1;
      }

      // Reached only when the load finished without an exception and the counts differ.
      if (table_rows != file_rows)
      {
         String log_parameters[] = {table_name, filename_to_bcp, Long.toString(file_rows), Long.toString(table_rows)};
         EventRecorder.recordEvent(new LoaderInvalidFormat(log_parameters));
         throw new Exception("The number of records in the text file " + filename_to_bcp + "(" + file_rows + ") is different from the actual number of records loaded in " + table_name + "(" + table_rows + "). Amongst others, this may indicate that there are duplicate records in the text file.");
      }

      return false;
   }




   /**
    * Looks at a file and determines whether or not it is empty.  Whitespace
    * is not considered part of the file.
    *
    * @return true if the file is empty, false if it is not.
    * 
    * @param filename The name of the file to examine.
    */

   static public boolean fileIsEmpty(String filename)
   {
	  long file_length = 0;
      File f = null;
      BufferedReader read_file = null;
      
      if (filename == null)
      {
         // name is null, so file is obviously empty
         return true;
      }

      f = new File(filename);
      
      // Never true, since a constructor never returns null.
      if (f == null)
      {
         return true;
      }

      // length() is 0 for a missing file as well, so missing and empty are handled the same way.
      file_length = f.length();

      if (file_length == 0)
      {
         // the file's length is zero (or it does not exist), so file is empty
         return true;
      }

      try 
      {
         read_file = new BufferedReader(new FileReader(f));
         String line = null;
      
         // look for the first non-whitespace character
         while (read_file.ready())
         {
            line = read_file.readLine();

            for (int i = 0; i < line.length(); i++)
            {
               // Returns false at the first non-whitespace character, so a large file is not read
               // past its first real data.
               if (!Character.isWhitespace(line.charAt(i)))
                  return false;
            }
         }
      }
      catch (FileNotFoundException e1)
      {
         // a file that cannot be found is as good as being empty
         return true;
      }
      catch (IOException ioe)
      {
         return true;
      }
      finally
      {
         if (read_file != null)
         {
            try
            {
               read_file.close();
            }
            catch (Exception e2)
            {
               EventRecorder.recordEvent(e2);
            }
         }
      }
      
      // if we have gotten this far and no non-whitespace has been found, 
      // the file is empty, so return true
      return true;
   }
   
   
   /**
    * Returns the table suffix of the new table to load into.
    */
   protected String getTableSuffix() throws Exception
   {
      String result = null;
      ResultSet rs = null;
      Connection cn = null;
      CallableStatement stmt = null;
      
      try
      {
         cn = JdbcManager.getDefaultConnection();
         stmt = cn.prepareCall("{call " + table_prefix + "_get_new_table" + "}");
         rs = stmt.executeQuery();
         // If the procedure returns several rows the last value wins; with no rows the result is
         // null, which becomes part of the table name "<name>_null".
         while (rs.next())
         {
            result = rs.getString(1);
         }
         JdbcManager.commit(cn, stmt);
         return result;
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt);
      }
   }

   
   /**
   * Checks whether the text file of an institution exists and has a valid format.
   * If the current file is not valid and backups are allowed, the file in the "old" subdirectory is checked.
   * @param institution The institution whose text file is looked for.
   * @return Name of the text file if the file is a valid file or null otherwise.
   */
   protected String getTextFile(String institution) throws Exception
   {
      String dir_name = Shell.joinPaths(root_dir, institution);
      String working_dir_name = Shell.joinPaths(working_dir, institution);
      String data_file_name   = file_prefix + ".txt";
      
      File data_file = new File(dir_name, data_file_name);
      
      // When root and working directories differ, the file is copied first so validation runs on
      // the working copy.
      if (!root_dir.equals(working_dir))
      {
         if (data_file.exists())
         {
            Shell.copyFile(data_file, new File(working_dir_name, data_file_name), null);
         }
      }
      
      // Validation uses the working copy, but the returned path points to the root copy;
      // appendFile then reads the root file.
      if (isValidFile(working_dir_name, file_prefix))
      {
         // The file that is valid is in root dir/institution
         return Shell.joinPaths(dir_name, data_file_name);
      } 
      else if (use_backup)
      {
         // The file is not valid. So try the backup file.
         dir_name = Shell.joinPaths(root_dir, institution, "old");
         working_dir_name = Shell.joinPaths(working_dir, institution, "old");
         
         data_file = new File(dir_name, data_file_name);
         
         
         if (!root_dir.equals(working_dir))
         {
            if (data_file.exists())
            {
               Shell.copyFile(data_file, new File(working_dir_name, data_file_name), null);
            }
         }
            
      
         // Unlike the current-file branch, the backup is validated in the root "old" directory,
         // not in the working copy.
         if (isValidFile(dir_name, file_prefix))
         {
            // The valid file is in the old directory.
            EventRecorder.recordEvent(new LoaderUseBackup());
            return Shell.joinPaths(dir_name, data_file_name);
         }
      }
   
      // No text file! 
      return null;
   }

   
	/**
	 * Cleans up the given file after loading. Does nothing by default.
	 * 
	 * @param filename
	 */
	protected void cleanUp(String filename)
	{
	}
	
	/**
	 * Releases resources held by the loader. Does nothing by default.
	 */
	public void close()
	{		
	}

   
   /**
    * Execute the supplied SQL command
    * 
    * @param command The command to be executed
    * @return boolean indicating success or fail
    * @throws Exception
    */
   public boolean execSql(String command) throws Exception
   {
   	 return execSql(command, false);
   }
   
   /**
     * Executes the supplied SQL command, retrying on deadlocks.
     *
     * @param command String
     * @param log_errors True if errors should be recorded as events
     * @return boolean TRUE if executed OK
     * @throws Exception
     */
    public boolean execSql(String command, boolean log_errors) throws Exception
    {
       boolean deadlock = true;
       Connection cn = null;
       CallableStatement stmt = null;

       // Retries with no limit while the database reports a deadlock, waiting 200 ms each time on
       // a fresh connection.
       while (deadlock)
       {
          cn = null;
          stmt = null;
          try
          {
             cn = JdbcManager.getDefaultConnection();
             stmt = cn.prepareCall(command);
             stmt.execute();
             JdbcManager.commit(cn, stmt);
             deadlock = false;
          }
          catch (Throwable e)
          {
             e.printStackTrace();
             
             if (e instanceof SQLException && JdbcManager.getDefaultSQLExceptionHandler().isDeadlockException((SQLException) e))
             {
                Thread.sleep(200);
                continue;
             }
             
             if (log_errors)
             {
            	 EventRecorder.recordEvent(e);
             }
             // Any other error returns false and is recorded as an event only if log_errors is
             // set.
             return false;
          }
          finally
          {
             JdbcManager.cleanup(cn, stmt);
          }
       }       
       return true;
    }
}
