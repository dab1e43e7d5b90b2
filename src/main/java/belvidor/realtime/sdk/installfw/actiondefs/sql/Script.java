package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.AConstraintStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ConstraintDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.DBScriptReader;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.DataSectionDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.DataStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.FunctionDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.FunctionStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.IndexStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PartitionInfo;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrimaryKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrivilegeDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrivilegeStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ProcedureDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ProcedureStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TableDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TableStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TriggerDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TriggerStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ViewDefn;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ViewStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 *  This class implements a database installation action.
 *
 */
public class Script extends AComponent implements IRegistryAction
{
    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     *  The file attribute.
     */
    private String file = null;

    /**
     * The resource attribute
     */
    private String resource = null;

    /**
     *  The DatabaseRegistryHelper used by this action.
     */
    private DatabaseRegistryHelper dbr_helper = null;

    /**
     *  The name of the partition information table used to determine the number of
     *  partitions involved in parititoned objects.
     */
    private String partition_info_table = null;

    /**
     *  The database that scripts are being executed against
     */
    private String datasource = null;


    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     *  Set the file attribute.
     *
     *  @param file The file attribute.
     */
    public void setFile(String file)
    {
        this.file = file;
    }


    /**
     *  Get the file attribute.
     *
     *  @return The file attribute.
     */
    public String getFile()
    {
        return replaceProperties(file);
    }


    /**
     *  Set the infotable attribute.
     *
     *  @param info_table The infotable attribute.
     */
    public void setInfoTable(String info_table)
    {
        this.partition_info_table = info_table;
    }


    /**
     *  Get the infotable attribute.
     *
     *  @return The infotable attribute.
     */
    public String getInfoTable()
    {
        return partition_info_table;
    }


    /**
     *  Set the resource attribute.
     *
     *  @param resource the resource attribute.
     */
    public void setResource(String resource)
    {
        this.resource = resource;
    }

    /**
     * Get the resource attribute.
     *
     * @return the resource attribute.
     */
    public String getResource()
    {
        return replaceProperties(resource);
    }

    /**
     * Provides access to the data source the script is being executed against.
     *
     * @return the data source the script is being executed against.
     */
    protected String getDataSource()
    {
      return datasource;
    }

    /**
     * Validates that exactly one of the file and resource attributes is set.
     */
    @Override
    public void init()
    {
        // Exactly one source must be set. Checking the raw fields here means property placeholders
        // are not yet expanded; expansion happens only in the getters.
        if (file != null && resource != null)
        {
            // Error, one or the other should be specified, not both.
            throw new InstallException(this, "Values for both the \"file\" and the " +
                                             "\"resource\" attributes cannot be specified " +
                                             "simulatneously.", 
                                       1);
        }

        if (file == null && resource == null)
        {
            // Error, neither are specified
            String msg = "Either a value for the \"file\" attribute or for the" +
                         "\"resource\" attribute must be specified in a \"" +
                         "script\" action.";
            throw new InstallException(this, msg, 1);
        }

    }


    /**
     *  Executes the database registry action.
     *
     *  @param monitor The IProgressMonitor used to provide feedback on the progress
     *                 of an execution.
     *  @param datasource The datasource that will execute the script
     */
    @Override
    public void execute(IProgressMonitor monitor, String datasource)
    {
      // Stored so that getDataSource() and the partition and condition lookups in the install
      // methods use the same data source as this run.
      this.datasource = datasource;

      String resource = getResource();
      String file = getFile();
      String previous_version = getProject().getProperty("previous.version");

      // A property that is present but blank is treated as absent, so a fresh install runs every
      // object instead of comparing against an empty version.
      if (      previous_version != null
         && (previous_version.trim().length() == 0))
      {// Reset if set but not populated
        previous_version = null;
      }

      if (resource != null)
      {
        log("Executing SQL script resource: \"" + resource + "\"");
      }
      else
      {
        log("Executing SQL file: \"" + file + "\"");
      }

      // Get a handle to the sql script.      

      String filename = null;
      InputStream input_stream = null;

      if (resource != null)
      {
        // The script name is mapped through the data source's extension rules before lookup, so
        // error messages report the resolved name, not the attribute value.
        filename = DatabaseHelper.getInstance(getProject()).resolveScriptExtension(datasource, resource);

        // Retrieve as a resource
        input_stream = getProject().getProjectClassLoader().getResourceAsStream(filename);

        if (input_stream == null)
        {
          // Cannot find resource.
          String msg = "The SQL script resource \"" + filename + "\" could not be " +
                       "found for processing.";
          throw new InstallException(this, msg, 1);
        }
      }
      else
      {
        // Determine which file to execute.
        filename = DatabaseHelper.getInstance(getProject()).resolveScriptExtension(datasource, file);
        File script_file = null;

        if (filename != null)
        {
          script_file = resolveFile(filename);
        }

        // When the file name resolves to nothing, input_stream stays null and is passed to
        // DBScriptReader as is.
        if (script_file != null)
        {
          try
          {
            input_stream = new FileInputStream(script_file.getAbsolutePath());
          }
          catch (FileNotFoundException fnfe)
          {
            throw new InstallException(this, "SQL script file \"" + filename +
                                             "\" not found.", 1, fnfe);
          }
        }
      }

      // Initialise the DatabaseRegistryHelper.
      dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
      dbr_helper.setProject(getProject());

      try
      {
        // Every object in the script is parsed here, and the reader's size sets the total work for
        // the progress monitor, one unit per object.
        DBScriptReader script_reader = new DBScriptReader(input_stream);

        monitor.startTask("Creating database objects", script_reader.size());

        while (script_reader.hasNext())
        {
          DBScriptReader.ObjectDefinition obj_defn = (DBScriptReader.ObjectDefinition)script_reader.next();
          String obj_version = obj_defn.getVersion();
          boolean must_execute = true;

          // Objects without a version, and every object when no previous version is set, are
          // always installed.
          if (obj_version != null && previous_version != null)
          {// Version set, determine if previous_version matches this objects version,
           // if it is later, ignore it
            int version_indicator = ApplicationHelper.getInstance().compareVersions(previous_version, obj_version);

            // Only a result of -1 from compareVersions(previous_version, obj_version) keeps the
            // object; every other result, including equal versions, skips it. The retry loop and
            // progress step are skipped with it, so the monitor gets no work unit for a skipped
            // object.
            if (version_indicator != -1)
            {
              must_execute = false;
            }
          }

          // Install object, repeating while the user asks for a retry.
          int user_response = -1;
          // The loop repeats the whole install for this object when the project's exception report
          // returns 8; any other response moves on to the next object, so a failed object does not
          // stop the script.
          do
          {
            // Reset on each pass so a retry that succeeds ends the loop instead of reusing the
            // previous response.
            user_response = -1;

            try
            {
              if (must_execute)
              {
                installObjectDefinition(new SubProgressMonitor(monitor, 1), obj_defn);
              }
            }
            catch (InstallException e)
            {
              user_response = getProject().reportException(e);
            }
          }
          while (user_response == IDialogConstants.RETRY_ID);
        }
        monitor.done();
      }
      catch (IOException io_e)
      {
        String script = getFile();
        if (script == null)
        {
            script = getResource();
        }

        String msg = "An I/O exception occurred while attempting to parse the " +
                     "SQL script file \"" + script + "\".";
        throw new InstallException(this, msg, 1, io_e);
      }
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     *  @param monitor The IProgressMonitor used to provide feedback on the progress
     *                 of an execution.
     */
    protected void installObjectDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    {
      // Prefers the file name and falls back to the resource for error messages; init guarantees
      // one of them is set.
      String script = getFile();
      String obj_name = replaceProperties(obj_defn.getName());

      if (script == null)
      {
        script = getResource();
      }

      try
      {
        // Pre-definitions run before the object itself and post-definitions after it; an SQL error
        // in any of them is reported as a failure of this object.
        installPreDefinitions(monitor, obj_defn);

        // install object
        if (obj_defn.isSqlDefinition())
        {
          installSQLDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isTableDefinition())
        {
          installTableDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isProcedureDefinition())
        {
          installProcedureDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isFunctionDefinition())
        {
          installFunctionDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isTriggerDefinition())
        {
          installTriggerDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isViewDefinition())
        {
          installViewDefinition(monitor, obj_defn);
        }
        else if (obj_defn.isDataDefinition())
        {
          // Data sections are split into upgrade and plain install; any other object kind matches
          // no branch and only runs its pre- and post-definitions.
          if (obj_defn.isDataUpgrade())
          {
            installDataUpgradeDefinition(monitor, obj_defn);
          }
          else
          {
            installDataInstallDefinition(monitor, obj_defn);
          }
        }

        installPostDefinitions(monitor, obj_defn);

        // One progress unit per object, matching the total given to startTask in execute.
        monitor.worked(1.0);
      }
      catch (SQLException sql_e)
      {
        throw new InstallException(this,
          "A database exception occurred while executing the SQL script file \"" +
          script + "\". The exception occurred during the installation of a " +
          "database object of type \"" + obj_defn.getType() + "\" with the name \"" +
          obj_name + "\".", 1, sql_e);
      }

      // Attributes and privileges are installed outside the try block, so they are skipped when
      // the object itself throws. Each one wraps its own SQL errors with a more specific message.
      installAttributeDefinitions(monitor, obj_defn);
      installPrivilegeDefinitions(monitor, obj_defn);

      monitor.done();
    }

    /**
     * Installs the object pre-definitions.
     */
    protected void installPreDefinitions(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
      Iterator pre_iter = obj_defn.getPreDefinitions();

      while (pre_iter.hasNext() )
      {
        DBScriptReader.SQLDefinition pre_defn = (DBScriptReader.SQLDefinition)pre_iter.next();
        // Property placeholders are expanded on every line before the SQL is sent.
        dbr_helper.executeSQLLines (getProject().replaceProperties(pre_defn.getDefinition()));
      }
    }

    /**
     * Installs the object post-definitions.
     */
    protected void installPostDefinitions(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
      Iterator post_iter = obj_defn.getPostDefinitions();

      while (post_iter.hasNext() )
      {
        DBScriptReader.SQLDefinition post_defn = (DBScriptReader.SQLDefinition)post_iter.next();
        dbr_helper.executeSQLLines (getProject().replaceProperties(post_defn.getDefinition()));
      }
    }
    
    /**
     *  Instruct the database registry helper to install the database
     *  definition of an SQL type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installSQLDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        String script = getFile();
        if (script == null)
        {
            script = getResource();
        }
        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());
        String[] p_obj_defn_str = null;

        monitor.startTask("Executing SQL statements: \"" + obj_name + "\"", 1);
        log("Executing SQL statements from SQL script file \"" + script + "\": " +
            "\n\n" + replaceProperties(obj_defn.getDefinitionString()));

        // When an info table is set, the statement runs once per partition number, with the
        // partition wildcards replaced by that number both in the statement and in each condition.
        if (partition_info_table != null)
        {
          // Process partitioned objects
          PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);

          // If no partition info is found for the table, nothing runs at all; the non-partitioned
          // path is not used as a fallback.
          if (partition_info != null)
          {
            // Retrieve partition numbers.
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();

            while (partition_iter.hasNext())
            {
              String partition_number = ((Integer)partition_iter.next()).toString();

              // Replace partition information in the statement and execute
              p_obj_defn_str = PartitionInfo.replacePartitionWildcard(obj_defn_str, partition_number);
              p_obj_defn_str = PartitionInfo.replaceConstraintPartitionWildcard(p_obj_defn_str, partition_number);

              // Check AND'ed conditions
              Iterator cond_iter = obj_defn.getConditions();

              boolean should_execute = true;

              while (cond_iter.hasNext() && should_execute)
              {
                DBScriptReader.ConditionDefinition cond_defn =
                  (DBScriptReader.ConditionDefinition)cond_iter.next();

                // The condition string is expanded freshly for each partition, so a wildcard
                // replaced for one partition does not carry over to the next.
                String conditional_stmt = replaceProperties(cond_defn.getDefinitionString());

                // Replace partition information in the statement.
                conditional_stmt =
                    PartitionInfo.replacePartitionWildcard(conditional_stmt, partition_number);
                conditional_stmt = PartitionInfo.replaceConstraintPartitionWildcard(conditional_stmt, partition_number);

                ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance(datasource);
                boolean cond_should_execute = meta_data_helper.exists(conditional_stmt);

                // A negated condition requires the checked object not to exist.
                if (cond_defn.isNegated())
                {
                  cond_should_execute = !cond_should_execute;
                }

                should_execute &= cond_should_execute;
              }

              if (should_execute)
              {
                dbr_helper.executeSQLLines(p_obj_defn_str);
              }
            }
          }
        }
        else
        {// Process non-partitioned objects
          // These are the same AND'ed existence checks as above, without partition substitution.
          Iterator cond_iter = obj_defn.getConditions();

          boolean should_execute = true;

          while (cond_iter.hasNext() && should_execute)
          {
            DBScriptReader.ConditionDefinition cond_defn =
            (DBScriptReader.ConditionDefinition)cond_iter.next();

            String conditional_stmt = replaceProperties(cond_defn.getDefinitionString());

            ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance(datasource);
            boolean cond_should_execute = meta_data_helper.exists(conditional_stmt);

            if (cond_defn.isNegated())
            {
              cond_should_execute = !cond_should_execute;
            }
            should_execute &= cond_should_execute;
          }

          if (should_execute)
          {
            dbr_helper.executeSQLLines(obj_defn_str);
          }
        }
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a table type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installTableDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        int num_attributes = obj_defn.getAttributesSize();
        int num_privileges = obj_defn.getPrivilegesSize();

        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());
        String msg = "Creating table \"" + obj_name + "\"";

        // The task total counts the object plus one unit for each attribute and privilege, which
        // installAttributeDefinitions and installPrivilegeDefinitions later report.
        monitor.startTask(msg, num_attributes + num_privileges + 1);
        log(msg);

        TableStrategy table_strategy =
            dbr_helper.getInstallHandler().getTableStrategy();

        TableDefn table_defn = new TableDefn(obj_name, obj_defn_str);
        table_strategy.create(table_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a procedure type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installProcedureDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        int num_attributes = obj_defn.getAttributesSize();
        int num_privileges = obj_defn.getPrivilegesSize();

        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());

        String msg = "Creating procedure \"" + obj_name + "\"";
        monitor.startTask(msg, num_attributes + num_privileges + 1);
        log(msg);

        ProcedureStrategy procedure_strategy = dbr_helper.getInstallHandler().getProcedureStrategy();
        ProcedureDefn procedure_defn = new ProcedureDefn(obj_name, obj_defn_str);

        procedure_strategy.create(procedure_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a function type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installFunctionDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        int num_attributes = obj_defn.getAttributesSize();
        int num_privileges = obj_defn.getPrivilegesSize();

        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());

        String msg = "Creating function \"" + obj_name + "\"";
        monitor.startTask(msg, num_attributes + num_privileges + 1);
        log(msg);

        FunctionStrategy function_strategy = dbr_helper.getInstallHandler().getFunctionStrategy();
        FunctionDefn function_defn = new FunctionDefn(obj_name, obj_defn_str);

        function_strategy.create(function_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a view type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installViewDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        int num_attributes = obj_defn.getAttributesSize();
        int num_privileges = obj_defn.getPrivilegesSize();

        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());

        String msg = "Creating view \"" + obj_name + "\"";
        monitor.startTask(msg, num_attributes + num_privileges + 1);
        log(msg);

        ViewStrategy view_strategy = dbr_helper.getInstallHandler().getViewStrategy();
        ViewDefn view_defn = new ViewDefn(obj_name, obj_defn_str);

        view_strategy.create(view_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a trigger type.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installTriggerDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        int num_attributes = obj_defn.getAttributesSize();
        int num_privileges = obj_defn.getPrivilegesSize();

        String obj_name = replaceProperties(obj_defn.getName());
        String[] obj_defn_str = getProject().replaceProperties(obj_defn.getDefinition());

        String msg = "Creating trigger \"" + obj_name + "\"";
        monitor.startTask(msg, num_attributes + num_privileges + 1);
        log(msg);

        TriggerStrategy trigger_strategy = dbr_helper.getInstallHandler().getTriggerStrategy();
        TriggerDefn trigger_defn = new TriggerDefn(obj_name, obj_defn_str);

        trigger_strategy.create(trigger_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a data section.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installDataInstallDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        String obj_name = replaceProperties(obj_defn.getName());
        String[] data_section_defn_str = getProject().replaceProperties(obj_defn.getDefinition());

        String msg = "Installing data (" + obj_name + ")";
        monitor.startTask(msg, 1);
        log(msg);

        DataStrategy data_strategy = dbr_helper.getInstallHandler().getDataStrategy();
        DataSectionDefn data_defn = new DataSectionDefn(obj_name, data_section_defn_str);

        data_strategy.install(data_defn);
    }


    /**
     *  Instruct the database registry helper to install the database
     *  definition of a data upgrade section.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     */
    protected void installDataUpgradeDefinition(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    throws SQLException
    {
        String obj_name = replaceProperties(obj_defn.getName());

        String msg = "Upgrading data (" + obj_name + ")";
        monitor.startTask(msg, 1);
        log(msg);

        String[] conditional_stmt = null;
        boolean condition_negated = false;

        String[] backup_stmt = null;
        String install_table = null;
        String backup_table = null;

        String[] install_stmt = null;

        String[] rollback_stmt = null;
        String[] uninstall_stmt = null;
        // Sections are collected by kind; if a kind appears more than once, the last one wins.
        // Kinds that are missing are passed to upgrade as null.
        Iterator data_section_defn_iter = obj_defn.getDataSections();
        while (data_section_defn_iter.hasNext())
        {
            DBScriptReader.DataSectionDefinition data_section_defn =
                (DBScriptReader.DataSectionDefinition)data_section_defn_iter.next();

            String[] data_section_defn_str =
                getProject().replaceProperties(data_section_defn.getDefinition());

            if (data_section_defn.isConditionDefinition())
            {
                DBScriptReader.DataConditionSectionDefinition condition_section =
                    (DBScriptReader.DataConditionSectionDefinition)data_section_defn;

                conditional_stmt = data_section_defn_str;
                condition_negated = condition_section.isNegated();
            }
            else if (data_section_defn.isBackupDefinition())
            {
                DBScriptReader.BackupSectionDefinition backup_section =
                    (DBScriptReader.BackupSectionDefinition)data_section_defn;

                backup_stmt = data_section_defn_str;

                // The install and backup table names come only from the backup section, so without
                // one both stay null.
                install_table =
                    getProject().replaceProperties(backup_section.getInstallTable());
                backup_table =
                    getProject().replaceProperties(backup_section.getBackupTable());
            }
            else if (data_section_defn.isInstallDefinition())
            {
                install_stmt = data_section_defn_str;
            }
            else if (data_section_defn.isRollbackDefinition())
            {
                rollback_stmt = data_section_defn_str;
            }
            else if (data_section_defn.isUninstallDefinition())
            {
                uninstall_stmt = data_section_defn_str;
            }
        }

        DataStrategy data_strategy = dbr_helper.getInstallHandler().getDataStrategy();

        data_strategy.upgrade(obj_name, conditional_stmt, condition_negated, backup_stmt,
                              install_table, backup_table, install_stmt,
                              rollback_stmt, uninstall_stmt);
    }


    /**
     *  Install the attribute definitions defined for a database object.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     *  @param monitor The IProgressMonitor used to provide feedback on the progress
     *                 of an execution.
     */
    protected void installAttributeDefinitions(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    {
        Iterator attribute_iter = obj_defn.getAttributes();

        while (attribute_iter.hasNext())
        {
            DBScriptReader.AttributeDefinition attribute_defn =
                (DBScriptReader.AttributeDefinition)attribute_iter.next();

            installAttributeDefinition(obj_defn, attribute_defn);
            monitor.worked(1.0);
        }
    }


    /**
     *  Instruct the database registry helper to install the attribute
     *  definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installAttributeDefinition(DBScriptReader.ObjectDefinition obj_defn,
    DBScriptReader.AttributeDefinition attribute_defn)
    {
        String script = getFile();
        if (script == null)
        {
            script = getResource();
        }

        try
        {
          if (attribute_defn.isColumnDefinition())
          {
              installColumnDefintion(obj_defn, attribute_defn);
          }
          else if (attribute_defn.isConstraintDefinition())
          {
              installConstraintDefintion(obj_defn, attribute_defn);
          }
          else if (attribute_defn.isPrimaryKeyDefinition())
          {
              installPrimaryKeyDefintion(obj_defn, attribute_defn);
          }
          else if (attribute_defn.isForeignKeyDefinition())
          {
              installForeignKeyDefintion(obj_defn, attribute_defn);
          }
          else if (attribute_defn.isIndexDefinition())
          {
              installIndexDefintion(obj_defn, attribute_defn);
          }
        }
        catch (SQLException sql_e)
        {
            throw new InstallException(this,
                "A database exception occurred while executing the SQL script file \"" +
                script + "\". The exception occurred during the installation of a " +
                "database object of type \"" + attribute_defn.getType() + "\" with the name \"" +
                replaceProperties(attribute_defn.getName()) + "\".", 1, sql_e);
        }
    }


    /**
     *  Instruct the database registry helper to install the column definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installColumnDefintion(DBScriptReader.ObjectDefinition obj_defn,
    DBScriptReader.AttributeDefinition attribute_defn)
    throws SQLException
    {
        String table_name = replaceProperties(obj_defn.getName());
        String column_name = replaceProperties(attribute_defn.getName());
        String[] column_defn_str = getProject().replaceProperties(attribute_defn.getDefinition());

        log("Creating column \"" + column_name + "\"");

        ColumnStrategy column_strategy = dbr_helper.getInstallHandler().getColumnStrategy();
        ColumnDefn column_defn = new ColumnDefn(table_name, column_name, column_defn_str);

        column_strategy.create(column_defn);
    }


    /**
     *  Instruct the database registry helper to install the constraint definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installConstraintDefintion(DBScriptReader.ObjectDefinition obj_defn,
    DBScriptReader.AttributeDefinition attribute_defn)
    throws SQLException
    {
        AConstraintStrategy constraint_strategy = null;
        ConstraintDefn constraint_defn = null;

        String table_name = replaceProperties(obj_defn.getName());
        String constraint_name = replaceProperties(attribute_defn.getName());
        String[] constraint_defn_str = getProject().replaceProperties(attribute_defn.getDefinition());
        // The kind is chosen by a case-insensitive substring match on the expanded definition, and
        // "unique" is checked before "check".
        String defn_string = replaceProperties(attribute_defn.getDefinitionString().toLowerCase());

        if (defn_string.contains("unique"))
        {
            log("Creating unique constraint \"" + constraint_name + "\"");
            constraint_strategy = dbr_helper.getInstallHandler().getUniqueConstraintStrategy();
        }
        else if (defn_string.contains("check"))
        {
            log("Creating check constraint \"" + constraint_name + "\"");
            constraint_strategy = dbr_helper.getInstallHandler().getCheckConstraintStrategy();
        }
        else
        {
            throw new InstallException(this, "The constraint \"" + constraint_name +
                                             "\" on table \"" + table_name + "\" is neither " +
                                             "a unique nor a check constraint.", 1);
        }

        // A definition that contains neither word is reported as an install error above.
        constraint_defn = new ConstraintDefn(table_name, constraint_name, constraint_defn_str);
        constraint_strategy.create(constraint_defn);
    }


    /**
     *  Instruct the database registry helper to install the primary key definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installPrimaryKeyDefintion(DBScriptReader.ObjectDefinition obj_defn,
       DBScriptReader.AttributeDefinition attribute_defn) throws SQLException
    {
        String table_name = replaceProperties(obj_defn.getName());
        String primary_key_name = replaceProperties(attribute_defn.getName());
        String[] primary_key_defn_str = getProject().replaceProperties(attribute_defn.getDefinition());

        log("Creating primary key \"" + primary_key_name + "\"");

        PrimaryKeyStrategy pk_strategy = dbr_helper.getInstallHandler().getPrimaryKeyStrategy();
        ConstraintDefn pk_defn = new ConstraintDefn(table_name, primary_key_name, primary_key_defn_str);

        pk_strategy.create(pk_defn);
    }


    /**
     *  Instruct the database registry helper to install the foreign key definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installForeignKeyDefintion(DBScriptReader.ObjectDefinition obj_defn,
      DBScriptReader.AttributeDefinition attribute_defn) throws SQLException
    {
        String table_name = replaceProperties(obj_defn.getName());
        String foreign_key_name = replaceProperties(attribute_defn.getName());
        String[] foreign_key_defn_str = getProject().replaceProperties(attribute_defn.getDefinition());

        log("Creating foreign key \"" + foreign_key_name + "\"");

        ForeignKeyStrategy fk_strategy = dbr_helper.getInstallHandler().getForeignKeyStrategy();
        ConstraintDefn fk_defn = new ConstraintDefn(table_name, foreign_key_name, foreign_key_defn_str);

        fk_strategy.create(fk_defn);
    }


    /**
     *  Instruct the database registry helper to install the index definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param attribute_defn The AttributeDefinition of the database object
     *                        attribute to be installed.
     */
    protected void installIndexDefintion(DBScriptReader.ObjectDefinition obj_defn,
       DBScriptReader.AttributeDefinition attribute_defn) throws SQLException
    {
        String table_name = replaceProperties(obj_defn.getName());
        String index_name = replaceProperties(attribute_defn.getName());
        String[] index_defn_str = getProject().replaceProperties(attribute_defn.getDefinition());

        log("Creating index \"" + index_name + "\"");

        IndexStrategy ix_strategy = dbr_helper.getInstallHandler().getIndexStrategy();
        ConstraintDefn ix_defn = new ConstraintDefn(table_name, index_name, index_defn_str);

        ix_strategy.create(ix_defn);
    }


    /**
     *  Install the privilege definitions defined for a database object.
     *
     *  @param obj_defn The ObjectDefinition for the database object.
     *  @param monitor The IProgressMonitor used to provide feedback on the progress
     *                 of an execution.
     */
    protected void installPrivilegeDefinitions(IProgressMonitor monitor, DBScriptReader.ObjectDefinition obj_defn)
    {
        Iterator privilege_iter = obj_defn.getPrivileges();

        while (privilege_iter.hasNext())
        {
            DBScriptReader.PrivilegeDefinition privilege_defn =
                (DBScriptReader.PrivilegeDefinition)privilege_iter.next();

            installPrivilegeDefinition(obj_defn, privilege_defn);
            monitor.worked(1.0);
        }
    }


    /**
     *  Instruct the database registry helper to install the privilege definition.
     *
     *  @param obj_defn The ObjectDefinition for the database object to which
     *                  the attribute defintion belongs to.
     *  @param privilege_defn The PrivilegeDefinition of the database object
     *                        privilege to be installed.
     */
    protected void installPrivilegeDefinition(DBScriptReader.ObjectDefinition obj_defn,
    DBScriptReader.PrivilegeDefinition privilege_defn)
    {
        String obj_name = replaceProperties(obj_defn.getName());
        String obj_type = obj_defn.getType();
        String priv_grantee = replaceProperties(privilege_defn.getGrantee());
        String priv_type = replaceProperties(privilege_defn.getType());
        String[] priv_defn_str = getProject().replaceProperties(privilege_defn.getDefinition());

        String script = getFile();
        if (script == null)
        {
            script = getResource();
        }

        try
        {
            log("Granting \"" + priv_type + "\" to \"" + priv_grantee +
            "\" on \"" + obj_type + "\" with name \"" + obj_name + "\"");

            PrivilegeStrategy privilege_strategy = dbr_helper.getInstallHandler().getPrivilegeStrategy();
            // The object type is passed unexpanded, while the name, grantee and privilege type go
            // through property replacement.
            PrivilegeDefn priv_defn = new PrivilegeDefn(obj_name, obj_type, priv_grantee, priv_type, priv_defn_str);

            privilege_strategy.create(priv_defn);
        }
        catch (SQLException sql_e)
        {
            throw new InstallException(this,
                "A database exception occurred while executing the SQL script file \"" +
                script + "\". The exception occurred while granting a privilege of " +
                "type \"" + priv_type + "\" to the grantee \"" + priv_grantee +
                "\" on a database object of type \"" + obj_type + "\" with name \"" +
                obj_name + "\".",
                1, sql_e);
        }
    }
}
