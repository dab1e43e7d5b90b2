package belvidor.realtime.sdk.datamigration;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.ProcessLogScribe;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * <p> A convenience command line data migration utility for performing common data migration tasks.
 * 
 */
public class CmdLineDataMigrationUtil
{
   /**
    * Cached for the life of the JVM by getDatabaseStrategy; once set, later calls return it even
    * if they pass a different datasource name.
    */
   private static ADatabaseStrategy db_strategy = null;
   
   /**
    * The name of the command line parameter used to specify the batch size for the data migration operation. 
    */
   public static final String BATCH_SIZE_CMD_LN_ARG_NAME = "batchsize";
   /**
    * The name of the command line parameter used to specify the datasource.
    */
   public static final String DATA_SOURCE_CMD_LN_ARG_NAME = "datasource";
   
   /**
    * The default batch size to be used when migrating data.
    */
   public static final int DEFAULT_BATCH_SIZE = 1000;
   /**
    * The default name of the datasource, i.e. the {@code realtime} datasource name.
    */
   public static final String DEFAULT_DATA_SOURCE_NAME = JdbcManager.getRealtimeDataSourceName();
   
   private String table_name;
   private String key_column_name;
   private String[] column_names;
   private ATransformer[] transformers;
   private int batch_size;
   private String data_source_name;
   
   /**
    * Creates an instance of this class.
    * <p>
    * A key column is a column that uniquely identifies a row in the migration table. It is a column that will be used to 
    * calculate row offsets while managing the progress of the data migration operation. A good key column will therefore 
    * have the following properties:
    * <ul>
    * <li> Its values are in ascending order.
    * <li> Its values are non-null.
    * <li> Its values are unique.
    * <p>
    * 
    * @param table_name the name of the migration table
    * @param key_column_name the name of the key column
    * @param column_names the names of the columns to be migrated from the migration table (should include the key column name)
    * @param transformers the transformers that are to be applied to the data that is migrated
    */
   public CmdLineDataMigrationUtil (String table_name, String key_column_name, String[] column_names, ATransformer[] transformers)
   {
      // Arrays are copied here and again in the getters, so callers cannot alter the migration's
      // columns or transformers after construction or through the returned arrays.
      this.table_name      = Parameters.requireNonNull (table_name, "table_name");
      this.key_column_name = Parameters.requireNonNull (key_column_name, "key_column_name");
      this.column_names    = Arrays.copyOf (Parameters.requireNonNull (column_names, "column_names"), column_names.length);
      this.transformers    = Arrays.copyOf (Parameters.requireNonNull (transformers, "transformers"), transformers.length);
      
      // Registered on every construction, so building several instances in one process registers
      // several process log scribes.
      EventRecorder.register (new ProcessLogScribe());
   }
   /**
    * @return the name of the migration table
    */
   public String getTableName()
   {
      return table_name;
   }
   /**
    * @return the name of the key column
    */
   public String getKeyColumnName()
   {
      return key_column_name;
   }
   /**
    * @return the names of the columns that will be migrated from the migration table
    */
   public String[] getColumnNames()
   {
      return Arrays.copyOf (column_names, column_names.length);
   }
   /**
    * @return the transformers that will be applied to the values that are migrated
    */
   public ATransformer[] getTransformers()
   {
      return Arrays.copyOf (transformers, transformers.length);
   }
   /**
    * @return the size of the batch update operations
    */
   public int getBatchSize()
   {
      return batch_size;
   }
   /**
    * @return the name of the datasource used by the data migration
    */
   public String getDataSourceName()
   {
      return data_source_name;
   }
   /**
    * Perform the data migration. Equivalent to calling <code>doMigration (null);</code>
    * @throws XDataMigrationException
    */
   public void doMigration() throws XDataMigrationException
   {
      doMigration (null);
   }
   /**
    * Perform the data migration.
    * @param listeners the listeners to be added to the data migration operation prior to it being performed
    * @throws XDataMigrationException
    */
   public void doMigration (AMigrationListener[] listeners) throws XDataMigrationException
   {
      // The migrator is built from the current batch size and datasource name, so
      // parseCommandLineArgs must run first; otherwise the batch size is 0 and the datasource
      // null.
      ADataMigrator migrator = createDataMigrator();
      
      // Caller listeners are added after the process log and output stream listeners that
      // createDataMigrator installs.
      migrator.addListeners (listeners);
      migrator.performMigration();
   }
   /**
    * Parses the supplied command line arguments.
    * 
    * @param cmd_line_arg_array the string array containing the command line arguments
    * @throws belvidor.realtime.sdk.util.XInvalidCommandlineArg if any of the supplied command line arguments are found to be invalid
    * @throws XInvalidCommandLine if unnamed or unsupported arguments are supplied
    */
   protected void parseCommandLineArgs (String[] cmd_line_arg_array)
      throws XInvalidCommandlineArg, XInvalidCommandLine
   {
      Parameters.requireNonNull (cmd_line_arg_array, "cmd_line_arg_array");
      
      CommandLineArgs cmd_line_args = new CommandLineArgs (cmd_line_arg_array);
      
      // Any positional argument makes the whole command line invalid; only named arguments are
      // accepted.
      boolean args_invalid = cmd_line_args.getNumberOfUnnamedArgs() > 0;
      
      if (!args_invalid)
      {
         Enumeration named_args_enum = cmd_line_args.getNamedArgs();
         
         while (named_args_enum.hasMoreElements()) 
         {
            String named_arg = (String)named_args_enum.nextElement();

            // A fresh set is built on each check; subclasses extend the accepted names by
            // overriding getSupportedCommandLineArgs.
            if (!getSupportedCommandLineArgs().contains (named_arg))
            {
               args_invalid = true;
               break;
            }            
         }    
      }
      
      if (args_invalid)
      {
         // The usage text travels with the exception so the caller can show it to the user.
         throw new XInvalidCommandLine ("Incorrect arguments have been supplied.", getUsage());
      }
      
      // Absent arguments fall back to the realtime datasource and 1000 rows per batch, e.g.
      // "-batchsize:500" alone keeps the default datasource.
      setDataSourceName (cmd_line_args.getNamedArgAsString (DATA_SOURCE_CMD_LN_ARG_NAME, DEFAULT_DATA_SOURCE_NAME));
      setBatchSize (cmd_line_args.getNamedArgAsInt (BATCH_SIZE_CMD_LN_ARG_NAME, "Batch size should be supplied as an integer", DEFAULT_BATCH_SIZE));
   }
   /**
    * @return the set of supported command line arguments
    */
   protected Set<String> getSupportedCommandLineArgs()
   {
      Set<String> supported_args = new HashSet<String>();
      
      supported_args.add (BATCH_SIZE_CMD_LN_ARG_NAME);
      supported_args.add (DATA_SOURCE_CMD_LN_ARG_NAME);
      
      return supported_args;
   }
   /**
    * @return a string explaining to the user how to use this migration utility
    */
   protected String getUsage()
   {
      StringBuilder usage_sb = new StringBuilder();
      
      usage_sb.append ("\n");
      usage_sb.append ("\nUsage: postjava " + getClass().getName() + " [-" + BATCH_SIZE_CMD_LN_ARG_NAME + ":<batch size> | -" + DATA_SOURCE_CMD_LN_ARG_NAME + ":<datasource name>]");
      usage_sb.append ("\n\n");
      usage_sb.append ("where:");
      usage_sb.append ("\n  <batch size> is the size of the batch update (optional).\n  Will default to " + DEFAULT_BATCH_SIZE + " rows if not supplied.");
      usage_sb.append ("\n  <datasource name> is the datasource name (optional).\n Will default to \"realtime\" if not supplied.");
      
      return usage_sb.toString();
   }
   /**
    * Sets the batch size for the operation to be performed.
    * @param batch_size the batch size
    */
   protected void setBatchSize (int batch_size)
   {
      this.batch_size = batch_size;
   }
   /**
    * Sets the name of the datasource to be used by the data migration.
    * @param data_source_name the datasource name
    */
   protected void setDataSourceName (String data_source_name)
   {
      this.data_source_name = data_source_name;
   }
   /**
    * Override this method to install a different concrete instance of ADataMigrator to use for data migration. 
    * The default implementation creates an instance of GenericDataMigrator, 
    * adding the following migration listeners:
    * <ul>
    * <li> ProcessLogMigrationListener </li>
    * <li> OutputStreamMigrationListener </li>
    * </ul>
    */
   protected ADataMigrator createDataMigrator()
   {
      ADataMigrator migrator = new GenericDataMigrator (getTableName(), getKeyColumnName(), getColumnNames(), getTransformers(), getBatchSize(), getDataSourceName());
      
      migrator.addListener (new ProcessLogMigrationListener());
      migrator.addListener (new OutputStreamMigrationListener (System.out));
      
      return migrator;
   }
   /**
    * Obtains a reference to the singleton database strategy instance specific to the database platform of the given datasource.
    * @param datasource the datasource
    * @return Database Strategy instance
    * @throws SQLException
    */
   protected static ADatabaseStrategy getDatabaseStrategy (String datasource) throws SQLException
   {
      // Lazily created without synchronization; the platform of the first datasource asked for
      // decides which strategy is kept.
      if (db_strategy == null)
      {
         JdbcManager.DatabasePlatform db_platform = JdbcManager.getDatabasePlatform (datasource);
         
         if (db_platform.equals (JdbcManager.DatabasePlatform.SQL_SERVER))
         {
            db_strategy = new SQLServerStrategy (datasource);
         }
         else if (db_platform.equals (JdbcManager.DatabasePlatform.DB2LUW))
         {
            db_strategy = new DB2LUWStrategy (datasource);
         }
         else
         {
            // Only SQL Server and DB2 LUW are supported; any other platform leaves the cache empty
            // and fails each call.
            throw new java.sql.SQLException ("Unsupported database platform.");
         }
      }
      return db_strategy;
   }
   /**
    * Abstract class for database strategies.
    */
   protected static abstract class ADatabaseStrategy
   {
      /**
       * The name of the database index used to index identity columns added by this utility.
       */
      public static final String IDENTITY_COL_INDEX_NAME = "ix_rtdm_progress_1";

      protected String datasource = null;
      
      /**
       * Creates an instance of this class.
       * @param datasource the name of the datasource to be used
       */
      protected ADatabaseStrategy (String datasource)
      {
         this.datasource = datasource;
      }
      /**
       * <p> Obtains a list of all the tables in the current schema whose names match the given table name pattern.
       * <p> Sql wildcards (%) are acceptable in the name pattern. 
       * @param table_name_pattern the table name pattern to be matched
       * @return the list of tables in the current schema matching the given pattern.
       * @throws SQLException
       */
      public List<String> listDatabaseTables (String table_name_pattern) throws SQLException
      {
         List<String> tables = new ArrayList<String>();
         Connection   cn     = null;
         Statement    stmt   = null;
         ResultSet    rs     = null;
         
         try 
         {
            cn = JdbcManager.getConnection (datasource);
            
            DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter (cn.getMetaData());
            // Only base tables in the connection's current schema are listed; views and other
            // object types are excluded.
            rs = adapter.getTables (null, adapter.getCurrentSchema(), table_name_pattern, new String[] { "TABLE" });
            
            while (rs.next())
            {
               // Column 3 of the JDBC getTables result is TABLE_NAME.
               tables.add (rs.getString (3));
            }
            // Nothing is written here; the commit just ends the read before cleanup.
            JdbcManager.commit (cn, stmt, rs);
         }
         finally
         {
            JdbcManager.cleanup (cn, stmt, rs);
         }
         return tables;
      }
      /**
       * Adds an identity column to the given table.
       * @param table_name the name of the table
       * @param column_name the name of the identity column to be added
       * @throws SQLException
       */
      public abstract void addIdentityColumn (String table_name, String column_name) throws SQLException;
      /**
       * Drops an identity column from the given table.
       * @param table_name the name of the table
       * @param column_name the name of the identity column to be dropped
       * @throws SQLException
       */
      public abstract void dropIdentityColumn (String table_name, String column_name) throws SQLException;
     
      /**
       * @see {@link #executeStatements(String, String[])}
       * @param table_name the name of table on which the SQL statement is being executed
       * @param sql_stmt the SQL statement to be executed
       * @throws SQLException
       */
      protected void executeStatement (String table_name, String sql_stmt) throws SQLException
      {
         String[] sql_stmts = new String[] { sql_stmt };
         executeStatements (table_name, sql_stmts);
      }
      
      /**
       * Executes the given array of SQL statements in a single transaction using a connection on this strategy's datasource and a 
       * JDBC {@code Statement} instance.
       * @param table_name the name of table on which the SQL statements are being executed
       * @param sql_stmts the array of SQL statements to be executed
       * @throws SQLException
       * @see {@link JdbcManager#getConnection(String)}
       * @see {@link Connection#createStatement()}
       * @see {@link Statement#executeUpdate(String)}
       */
      protected void executeStatements (String table_name, String[] sql_stmts) throws SQLException
      {
         Connection cn   = null;
         Statement  stmt = null;
         
         try
         {
            // Each call opens its own connection, so the statements run in one transaction
            // separate from any connection the caller holds.
            cn   = JdbcManager.getConnection (datasource);
            stmt = cn.createStatement();
            
            for (String sql_stmt : sql_stmts)
            {
               // Statements run in array order; an exception skips the commit and leaves the rest
               // unexecuted.
               stmt.executeUpdate (sql_stmt);
            }
            JdbcManager.commit (cn, stmt);
         }
         finally
         {
            JdbcManager.cleanup (cn, stmt);
         }
      }
   }
   /**
    * Common SQL Server specific database strategy.
    */
   protected static class SQLServerStrategy extends ADatabaseStrategy
   {
      /**
       * @param datasource the name of the datasource to be used
       * @see {@link ADatabaseStrategy#ADatabaseStrategy(String)}
       */
      public SQLServerStrategy (String datasource)
      {
         super (datasource);
      }
      @Override
      public void addIdentityColumn (String table_name, String column_name) throws java.sql.SQLException
      {
         Connection cn = null;

         try
         {
            // This connection is only used for metadata checks; the DDL itself runs on a separate
            // connection via executeStatements.
            cn = JdbcManager.getConnection (datasource);

            DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter (cn.getMetaData());

            // A missing table is an error, unlike a missing or present column, which is treated as
            // a normal state.
            if (!adapter.doesTableExist (table_name))
            {
               throw new java.sql.SQLException ("Table \"" + table_name + "\" does not exist.");
            }
            // An existing column is kept so a rerun resumes the earlier migration instead of
            // renumbering rows.
            if (!adapter.doesColumnExist (table_name, column_name))
            {
               System.out.println ("Adding identity column \"" + column_name + "\" with " + "index \"" + IDENTITY_COL_INDEX_NAME + "\" to table \"" + table_name + "\"");

               // IDENTITY(1,1) numbers existing rows from 1 upward as the column is added; the
               // index backs key-range lookups on the new column.
               String[] sql_stmts = new String[] { "ALTER TABLE " + table_name + " ADD " + column_name + " BIGINT NOT NULL IDENTITY(1,1)",
                                                   "CREATE NONCLUSTERED INDEX " + IDENTITY_COL_INDEX_NAME + " ON " + table_name + " (" + column_name + ")"
                                                 };
               executeStatements (table_name, sql_stmts);
            }
            else
            {
               System.out.println ("Identity column \"" + column_name + "\" on " + "table \"" + table_name + "\" already exists. " + "Assuming resumption of previous data migration process.");               
            }
            JdbcManager.commit (cn);
         }
         finally
         {
            JdbcManager.cleanup (cn);
         }
      }
      @Override
      public void dropIdentityColumn (String table_name, String column_name) throws java.sql.SQLException
      {
         Connection cn = null;
         
         try
         {
            cn = JdbcManager.getConnection (datasource);

            DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter (cn.getMetaData());

            if (!adapter.doesTableExist (table_name))
            {
               throw new java.sql.SQLException ("Table \"" + table_name + "\" does not exist.");
            }
            // Dropping when the column is absent is only reported, so repeated cleanup does not
            // fail.
            if (adapter.doesColumnExist (table_name, column_name))
            {
               System.out.println ("Dropping index \"" + IDENTITY_COL_INDEX_NAME + "\" and column \"" + column_name + "\" from table \"" + table_name + "\"");

               // The index must go before the column it covers, or the column drop is refused.
               String[] sql_stmts = new String[] { "DROP INDEX " + IDENTITY_COL_INDEX_NAME + " ON " + table_name,
                                                   "ALTER TABLE " + table_name + " DROP COLUMN " + column_name
                                                 };
               executeStatements (table_name, sql_stmts);               
            }
            else
            {
               System.out.println ("Identity column \"" + column_name + "\" on " + "table \"" + table_name + "\" does not exist.");
            }
            JdbcManager.commit (cn);
         }
         finally
         {
            JdbcManager.cleanup (cn);
         }
      }
   }
   /**
    * Common DB2 LUW specific database strategy.
    */
   protected static class DB2LUWStrategy extends ADatabaseStrategy
   {
      /**
       * @param datasource the name of the datasource to be used
       * @see {@link ADatabaseStrategy#ADatabaseStrategy(String)}
       */
      public DB2LUWStrategy (String datasource)
      {
         super (datasource);
      }
      @Override
      public void addIdentityColumn (String table_name, String column_name) throws SQLException
      {
         Connection cn = null;
         
         try
         {
            cn = JdbcManager.getConnection (datasource);
            
            DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter (cn.getMetaData());
            
            if (!adapter.doesTableExist (table_name))
            {
               throw new java.sql.SQLException ("Table \"" + table_name + "\" does not exist.");
            }
            // Same resume rule as for SQL Server: an existing identity column is reused untouched.
            if (!adapter.doesColumnExist (table_name, column_name))
            {         
               System.out.println ("Adding identity column \"" + column_name + "\" with " + "index \"" + IDENTITY_COL_INDEX_NAME + "\" to table \"" + table_name + "\"");
               
               /*
                * first add the column with a default, then drop the default and make it an identity column
                */
               String[] sql_stmts = new String[] { "ALTER TABLE " + table_name + " ADD COLUMN " + column_name + " BIGINT NOT NULL DEFAULT 0",
                                                   "ALTER TABLE " + table_name + " ALTER COLUMN " + column_name + " DROP DEFAULT",
                                                   "ALTER TABLE " + table_name + " ALTER COLUMN " + column_name + " SET GENERATED ALWAYS AS IDENTITY",
                                                   "CREATE INDEX " + IDENTITY_COL_INDEX_NAME + " ON " + table_name + " (" + column_name + ")"
                                                 };
               // Reorg handling is enabled because these ALTERs can leave the table in
               // reorg-pending state.
               executeStatements (table_name, sql_stmts, true);
               // A reorg runs even if no error occurred, so the following UPDATE is not blocked by
               // pending state.
               reorgTable (table_name); 
               // Setting every row to DEFAULT replaces the placeholder 0s with generated identity
               // values, giving each existing row a distinct key.
               executeStatement (table_name, "UPDATE " + table_name + " SET " + column_name + "=DEFAULT", true);
            }
            else
            {
               System.out.println ("Identity column \"" + column_name + "\" on " + "table \"" + table_name + "\" already exists. " + "Assuming resumption of previous data migration process.");               
            }
            JdbcManager.commit (cn);
         }
         finally
         {
            JdbcManager.cleanup (cn);    
         }
      }
      @Override
      public void dropIdentityColumn (String table_name, String column_name) throws SQLException
      {
         Connection cn = null;
         
         try
         {
            cn = JdbcManager.getConnection (datasource);

            DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter (cn.getMetaData());

            if (!adapter.doesTableExist (table_name))
            {
               throw new java.sql.SQLException ("Table \"" + table_name + "\" does not exist.");
            }
            if (adapter.doesColumnExist (table_name, column_name))
            {
               System.out.println ("Dropping index \"" + IDENTITY_COL_INDEX_NAME + "\" and column \"" + column_name + "\" from table \"" + table_name + "\"");

               // DB2 index names are schema-scoped, so DROP INDEX takes no table name here.
               String[] sql_stmts = new String[] { "DROP INDEX " + IDENTITY_COL_INDEX_NAME,
                                                   "ALTER TABLE " + table_name + " DROP COLUMN " + column_name
                                                 };
               executeStatements (table_name, sql_stmts, true);
            }
            else
            {
               System.out.println ("Identity column \"" + column_name + "\" on " + "table \"" + table_name + "\" does not exist.");
            }
            JdbcManager.commit (cn);
         }
         finally
         {
            JdbcManager.cleanup (cn);
            
            // Runs in finally, so the table is reorganized after a drop, after a skipped drop and
            // even after a failure such as a missing table.
            reorgTable (table_name);
         }
      }
      /**
       * @see {@link #executeStatement(String, String)}
       * @param handle_reorg_exception whether a pending table reorganization should be performed and the statement repeated
       * @see {@link #executeStatements(String, String[], boolean)}
       */
      protected void executeStatement (String table_name, String sql_stmt, boolean handle_reorg_exception) throws SQLException
      {
         String[] sql_stmts = new String[] { sql_stmt };
         executeStatements (table_name, sql_stmts, handle_reorg_exception);
      }      
      /**
       * If DB2 requests that the table be reorganized, will perform the reorganization and repeat the update. 
       * 
       * @param table_name the name of table on which the SQL statements are being executed
       * @param sql_stmts the array of SQL statements to be executed
       * @param handle_reorg_exception whether a pending table reorganization should be performed and the statements repeated
       */
      protected void executeStatements (String table_name, String[] sql_stmts, boolean handle_reorg_exception) throws SQLException
      {
         try 
         {
            super.executeStatements (table_name, sql_stmts);
         }
         catch (java.sql.SQLException e)
         {
            // Only a reorg-pending error is retried, and only once: the retry passes false so a
            // second failure propagates.
            if (handle_reorg_exception && 
               JdbcManager.getDefaultSQLExceptionHandler().isTableReorgPendingException (e))
            {
               reorgTable (table_name);
               // The whole batch is repeated from the first statement, so earlier statements in it
               // must tolerate running again after the rollback.
               executeStatements (table_name, sql_stmts, false);
            }
            else 
            {
               throw e;
            }
         }
      }      
      private void reorgTable (String table_name) throws SQLException
      {
         System.out.println ("Performing a REORG operation on table \"" + table_name + "\"");
         
         Connection        cn   = null;
         CallableStatement stmt = null;
         
         try
         {
            cn   = JdbcManager.getConnection (datasource);
            // REORG is a DB2 command, not SQL, so it is issued through the ADMIN_CMD procedure.
            stmt = cn.prepareCall ("{call SYSPROC.ADMIN_CMD(?)}");
            stmt.setString (1, "REORG TABLE " + table_name);
            stmt.execute();
            JdbcManager.commit (cn, stmt);
         }
         finally
         {
            JdbcManager.cleanup (cn, stmt);
         }      
      }
   }
}
