package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.io.File;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.DirectoryScanner;
import belvidor.realtime.sdk.installfw.typedefs.FileSet;
import belvidor.realtime.sdk.util.win32.Win32ServiceNotFound;

/**
 * An ICondition that can be used to determine if a specific resource exists. The type of resource, and which
 * resource you are checking for, is identified by a single parameter.
 * <p>
 * <b>Examples</b>:
 * 
 * <pre>
 * &lt;exists file=&quot;${base.dir}/conf/mail.properties&quot;/&gt;
 * 
 * &lt;exists datasource=&quot;${belvidorOffice}&quot; table=&quot;transaction&quot; column=&quot;install_code&quot;/&gt;
 * </pre>
 */
public class Exists
  extends
    AComponent
  implements
    ICondition
{
  //=========================================================================================================
  // Members
  //=========================================================================================================
  /** The Belvidor Realtime application name. */
  private String                     application            = null;
  /** Used with a given JDBC connection configuration. */
  private String                     datasource             = null;
  /** Used with a given JDBC connection configuration. */
  private DataSource                 datasource_object      = null;
  /** The file or directory to check. */
  private String                     filename               = null;
  /** Whether to search the PATH for files */
  private boolean                    search_path            = false;
  /** Used for checking a Windows registry entry. */
  private String                     registry               = null;
  /** Used for checking a Windows Service. */
  private String                     service                = null;
  /** The name of the table to check */
  private String                     table                  = null;
  /** The name of the column to check */
  private String                     column                 = null;
  /** The name of the routine to check */
  private String                     routine                = null;
  /** The name of the trigger to check */
  private String                     trigger                = null;
  /** The name of the view to check */
  private String                     view                   = null;
  /** The SQL statement */
  private String                     sql                    = null;
  /** The constraint */
  private String                     constraint             = null;
  /** The JNDI context factory */
  private String                     context_factory        = null;
  /** The URL for the JNDI provider */
  private String                     context_url            = null;
  /** File set used to check for any files */
  private FileSet                    fileset                = null;
  /** The name of the role to check. */
  private String                     role                   = null;
  /** The scheduled job to check */
  private String                     job_name               = null;
  /** The job step to check */
  private String                     job_step_name          = null;

  //=========================================================================================================
  // Element Methods
  //=========================================================================================================

  /**
   * Set a file set that will be used to check for files that match.
   * 
   * @param fileset FileSet
   */
  public void addFileSet(FileSet fileset)
  {
    this.fileset = fileset;
  }

  @Override
  public boolean evaluate()
    throws InstallException
  {
    // When no datasource is given, only the first non-database check that is set is evaluated, in
    // this order: file, service, registry, fileset, job; if none is set the condition is false.
    if ((datasource == null) && (datasource_object == null))
    {

      if (filename != null)
      {
        // setDir, setFile and setFileOnPath all write the same field, so whichever is called last
        // wins.
        return evaluateFile();
      }

      if (service != null)
      {
        return evaluateService();
      }

      if (registry != null)
      {
        // Registry lookups have no separate method and are passed straight to RegistryHelper.
        return RegistryHelper.getInstance().exists(getRegistry());
      }

      if (fileset != null)
      {
        return evaluateFileSet();
      }

      if (job_name != null)
      {
        return evaluateScheduledJob();
      }

      return false;

    }
    else
    {
      // With only a datasource and no table, constraint, routine, view, trigger, sql or role, the
      // condition just reports whether the datasource exists.
      if (checkOnlyDatasource())
      {
        return doesDataSourceExist();
      }

      else if (datasource != null)
      {
        // If the datasource name was specified then check that it exists
        if (!doesDataSourceExist())
        {
          // When a named datasource is combined with a database check, a missing datasource is an
          // error rather than a false result.
          throw new InstallException(this, "The specified datasource \"" + getDataSourceName() + "\" does not exist.", 0);
        }

        // Without a datasource name, the object added by addDataSource is used directly, with no
        // existence check.
        return evaluateDatabase(ADatabaseMetaDataHelper.getInstance(getDataSource()));
      }
      else
        return evaluateDatabase(ADatabaseMetaDataHelper.getInstance(datasource_object));
    }
  }

  /**
   * @return the application to check.
   */
  public String getApplication()
  {
    // Not used by evaluate; only the getter and setter refer to this field.
    return getProject().replaceProperties(application);
  }

  /**
   * @return the datasource to use for connections.
   */
  public String getDataSource()
  {
    return replaceProperties(datasource);
  }

  /**
   * Adds a data source to use for connections.
   * 
   * @param datasource DataSource
   */
  public void addDataSource(DataSource datasource)
  {
    this.datasource_object = datasource;
  }

  /**
   * @return the name of the directory to check
   */
  public String getDir()
  {
    // Returns the same field as getFile, since setDir and setFile share it.
    return replaceProperties(filename);
  }

  /**
   * @return the name of the file to check
   */
  public String getFile()
  {
    return replaceProperties(filename);
  }

  /**
   * @return the registry to search.
   */
  public String getRegistry()
  {
    return replaceProperties(registry);
  }

  /**
   * @return the name of the table to check.
   */
  public String getTable()
  {
    return replaceProperties(table);
  }

  /**
   * @return the name of the column to check.
   */
  public String getColumn()
  {
    return replaceProperties(column);
  }

  /**
   * @return the name of the constraint to check.
   */
  public String getConstraint()
  {
    return replaceProperties(constraint);
  }

  /**
   * @return the name of the routine to check.
   */
  public String getRoutine()
  {
    return replaceProperties(routine);
  }

  /**
   * @return the name of the trigger to check.
   */
  public String getTrigger()
  {
    return replaceProperties(trigger);
  }

  /**
   * @return the name of the view to check.
   */
  public String getView()
  {
    return replaceProperties(view);
  }

  /**
   * @return the SQL statement to evaluate.
   */
  public String getSql()
  {
    return replaceProperties(sql);
  }

  /**
   * @return the name of the service to check
   */
  public String getService()
  {
    return getProject().replaceProperties(service);
  }

  /**
   * @return the name of the role to check.
   */
  public String getRole()
  {
    return getProject().replaceProperties(role);
  }
  
  /**
   * @return The name of the job to check.
   */
  public String getJobName()
  {
    return getProject().replaceProperties(job_name);
  }
  
  /**
   * @return The name of the job step to check.
   */
  public String getJobStepName()
  {
    return getProject().replaceProperties(job_step_name);
  }

  /**
   * init validates attribute combinations and also replaces a referenced datasource object with
   * the object it refers to, so it must run before evaluate.
   */
  @Override
  public void init()
    throws InstallException
  {
    // Database statements can only be checked when a datasource was specified.
    if ((table != null) || (column != null) || (constraint != null) || (trigger != null) || (view != null) || (routine != null) || (sql != null))
    {
      // Check that a datasource was specified.
      if ((datasource == null) && (datasource_object == null))
      {
        throw new AttributeNotSetException(this, "datasource");
      }
    }

    // Can't check for a column, without specifying the table in which to check
    if ((column != null) && (table == null))
    {
      throw new AttributeNotSetException(this, "table");
    }

    // Can't check for roles in database without datasource
    if ((role != null) && (datasource_object == null))
    {
      throw new ElementNotSetException(this, "datasource");
    }

    // If the data source is a reference, get the data source
    if (datasource_object != null && datasource_object.isReference())
    {
      // The reference id is resolved against the project; the result replaces the placeholder
      // object.
      String ref_id = datasource_object.getRefId().getReferenceId();
      datasource_object = (DataSource)getProject().getReference(ref_id);

      // A reference id with no matching project reference yields null and is reported as a missing
      // datasource.
      if (datasource_object == null)
      {
        throw new InstallException(this, "The referenced \"datasource\" does not exist.", 1);
      }
    }

    // context_factory and context_url must be given together or not at all.
    if ((context_factory != null && context_url == null) || (context_factory == null && context_url != null))
    {
      throw new InstallException(this, "Both a context factory and URL must be specified.", 1);
    }

    // A job step can only be looked up inside a named job.
    if (job_step_name != null && job_name == null)
    {
      throw new InstallException(this, "A job_name is required when a job_step_name is provided.", 1);
    }

  }

  /**
   * Set the Belvidor Realtime application name to check, from the registry.
   * 
   * @param application string
   */
  public void setApplication(String application)
  {
    this.application = application;
  }

  /**
   * Set the context factory to use when using a specific data source.
   * <p>
   * If this attributed is set, the <i>context_url</i> attribute must also be set. This is done because, while a
   * context factory will usually be specific to a given application server, those application servers typically
   * use a generic URL which is what you provide to your factory. The <i>context_factory</i> attribute, along
   * with the specific JAR file used when executing this Ant task, identifies the library you are using.
   * 
   * @param context_factory string
   */
  public void setContextFactory(String context_factory)
  {
    this.context_factory = context_factory;
  }

  /**
   * Set the provider URL to use with the context factory when using a specific data source.
   * <p>
   * If this attributed is set, the <i>context_factory</i> attribute must also be set. This is done because,
   * while a context factory will usually be specific to a given application server, those application servers
   * typically use a generic URL which is what you provide to your factory. The <i>context_factory</i> attribute
   * along with the specific JAR file used when executing this Ant task, identifies the library you are using.
   * 
   * @param context_url string
   */
  public void setContextUrl(String context_url)
  {
    this.context_url = context_url;
  }

  /**
   * Set the datasource name to use for connections.
   * 
   * @param datasource string
   */
  public void setDatasource(String datasource)
  {
    this.datasource = datasource;
  }

  /**
   * Set the name of the directory whose existence will be checked.
   * 
   * @param filename string
   */
  public void setDir(String filename)
  {
    this.filename = filename;
  }

  /**
   * Set the name of the file whose existence will be checked.
   * 
   * @param file string
   */
  public void setFile(String file)
  {
    this.filename = file;
  }

  /**
   * Set the name of the file whose existence will be checked on the PATH environment variable.
   * 
   * @param file string
   */
  public void setFileOnPath(String file)
  {
    // Marks the name to be searched on PATH; setFile and setDir leave search_path unchanged, so it
    // stays true once set.
    this.filename = file;
    this.search_path = true;
  }

  /**
   * Set the registry in which the given key will be searched for.
   * 
   * @param registry string
   */
  public void setRegistry(String registry)
  {
    this.registry = registry;
  }

  /**
   * Set the table to look for.
   * 
   * @param table string
   */
  public void setTable(String table)
  {
    this.table = table;
  }

  /**
   * Set the column to look for in the table specified by the "table" attribute.
   * 
   * @param column string
   */
  public void setColumn(String column)
  {
    this.column = column;
  }

  /**
   * Set the constraint to look for.
   * 
   * @param constraint string
   */
  public void setConstraint(String constraint)
  {
    this.constraint = constraint;
  }

  /**
   * Set the routine to look for.
   * 
   * @param routine string
   */
  public void setRoutine(String routine)
  {
    this.routine = routine;
  }

  /**
   * Set the trigger to look for.
   * 
   * @param trigger string
   */
  public void setTrigger(String trigger)
  {
    this.trigger = trigger;
  }

  /**
   * Set the view to look for.
   * 
   * @param view string
   */
  public void setView(String view)
  {
    this.view = view;
  }

  /**
   * Set the SQL statement to check.
   * 
   * @param sql string
   */
  public void setSql(String sql)
  {
    this.sql = sql;
  }

  /**
   * Set the service to check for in the Windows Service Manager.
   * 
   * @param service string
   */
  public void setService(String service)
  {
    this.service = service;
  }
  
  /**
   * Set the name of the role to check.
   * 
   * @param role string
   */
  public void setRole(String role)
  {
    this.role = role;
  }
  
  /**
   * set the job name.
   * 
   * @param job_name string
   */
  public void setJobName(String job_name)
  {
    this.job_name = job_name;
  }
  
  /**
   * set the job step name.
   * 
   * @param job_step_name string
   */
  public void setJobStepName(String job_step_name)
  {
    this.job_step_name = job_step_name;
  }

  //=========================================================================================================
  // Other Methods
  //=========================================================================================================

  /**
   * checks whether only a date source has been set. ie, no other checks have been set.
   * 
   * @return boolean
   */
  protected boolean checkOnlyDatasource()
  {
    // Uses non-short-circuit & but gives the same result as &&. column is not checked because init
    // requires table whenever column is set.
    return ((table == null & constraint == null & routine == null & view == null & trigger == null & sql == null & role == null));
  }

  /**
   * Check that a datasource exists.
   * 
   * @return boolean
   */
  protected boolean doesDataSourceExist()
  {
    try
    {
      // The datasource name may come from the attribute or from the datasource element, and the
      // provider URL is normalized before the lookup.
      return DataSourceHelper
        .getInstance(getProject())
        .doesDataSourceExist(getDataSourceName(), getContextFactory(),
          JNDIHelper.getInstance(getProject()).normalizeProviderURL(getContextUrl()));
    }
    catch (Exception e)
    {
      // Every lookup failure is wrapped in InstallException; "does not exist" is only reported
      // through a false return.
      throw new InstallException(this, "Error occurred while checking whether the datasource \"" + getDataSource()
        + "\" exists.", 1, e);
    }
  }

  /**
   * Evaluates the database against the given criteria.
   * 
   * @param meta_data_helper
   */
  protected boolean evaluateDatabase(ADatabaseMetaDataHelper meta_data_helper)
  {

    // Only the first check that is set is evaluated, in this order: table, constraint, routine,
    // view, trigger, sql, role.
    if (table != null)
    {
      // With a column, only the column is looked up; a missing table is reported as false, not as
      // an error.
      if (column != null)
      {
        try
        {
          return meta_data_helper.doesColumnExist(getTable(), getColumn());
        }
        catch (SQLException e)
        {
          throw new InstallException(this, "Error occurred while checking whether the database column \""
            + getColumn() + "\" exists on the table \"" + getTable() + "\" for the datasource \"" + getDataSource()
            + "\".", 1, e);
        }
      }
      else
      {
        try
        {
          return meta_data_helper.doesTableExist(getTable());
        }
        catch (SQLException e)
        {
          throw new InstallException(this, "Error occurred while checking whether the database table \"" + getTable()
            + "\" exists for the datasource \"" + getDataSource() + "\".", 1, e);
        }
      }

    }
    else if (constraint != null)
    {
      try
      {
        return meta_data_helper.doesConstraintExist(getConstraint());
      }
      catch (SQLException e)
      {
        throw new InstallException(this, "Error occurred while checking whether the database constraint \""
          + getConstraint() + "\" exists for the datasource \"" + getDataSource() + "\".", 1, e);
      }
    }
    else if (routine != null)
    {
      try
      {
        // A routine may be either a procedure or a function.
        return meta_data_helper.doesProcedureExist(getRoutine()) || meta_data_helper.doesFunctionExist(getRoutine()); 
      }
      catch (SQLException e)
      {
        throw new InstallException(this, "Error occurred while checking whether the database routine \"" + getRoutine()
          + "\" exists for the datasource \"" + getDataSource() + "\".", 1, e);
      }
    }
    else if (view != null)
    {
      try
      {
        return meta_data_helper.doesViewExist(getView());
      }
      catch (SQLException e)
      {
        throw new InstallException(this, "Error occurred while checking whether the database view \"" + getView()
          + "\" exists for the datasource \"" + getDataSource() + "\".", 1, e);
      }
    }
    else if (trigger != null)
    {
      try
      {
        return meta_data_helper.doesTriggerExist(getTrigger());
      }
      catch (SQLException e)
      {
        throw new InstallException(this, "Error occurred while checking whether the database trigger \"" + getTrigger()
          + "\" exists for the datasource \"" + getDataSource() + "\".", 1, e);
      }
    }
    else if (sql != null)
    {
      try
      {
        return meta_data_helper.exists(getSql());
      }
      catch (SQLException e)
      {
        throw new InstallException(this, "Error occurred while evaluating the SQL statement \"" + getSql()
          + "\" for the datasource \"" + getDataSource() + "\".", 1, e);
      }
    }
    else if (role != null)
    {
      try
      {
        // Role checks go through DatabaseHelper with the datasource element and ignore
        // meta_data_helper.
        return DatabaseHelper.getInstance(getProject()).doesRoleExist(datasource_object, getRole());
      }
      catch (SQLException e)
      {
        // Uses the element's name because role checks require datasource_object.
        throw new InstallException(this, "Error occurred while checking whether the database role \"" + getRole()
          + "\" exists for the datasource \"" + datasource_object.getName() + "\".", 1, e);
      }
    }

    // If we got here, then we could not perform any of the checks, so return false to indicate that the
    // resource does not exist.
    return false;

  }

  /**
   * Checks for a specific file.
   * 
   * @return boolean
   */
  protected boolean evaluateFile()
  {
    if (!search_path)
    {
      File norm_file = FileHelper.getInstance().normalize(getFile());
      return FileHelper.getInstance().doesFileExist(norm_file);
    }
    else
    {

      // Platform separators, e.g. ";" and "\\" on Windows, split PATH and build each candidate
      // path.
      String path_sep = System.getProperty("path.separator");
      String file_sep = System.getProperty("file.separator");

      // System.getenv returns null when PATH is not set, and split would then throw.
      String path = System.getenv("PATH");
      String[] paths = path.split(path_sep);

      boolean exists = false;
      for (int i = 0; i < paths.length; i++)
      {
        // Uses the filename after property replacement, like the non-PATH branch that uses
        // getFile.
        File file = new File(paths[i] + file_sep + getFile());
        // Stops at the first PATH entry containing the file; a directory with that name also
        // counts.
        if (file.exists())
        {
          exists = true;
          break;
        }
      }

      return exists;
    }
  }

  /**
   * Checks for any file that matches the fileset.
   * 
   * @return boolean
   */
  protected boolean evaluateFileSet()
  {
    // Checking the directory first lets a missing base directory give false instead of going to
    // the scanner.
    if (!fileset.getDir().exists())
    {
      // If the directory does not exist there is no file that exists
      return false;
    }

    DirectoryScanner scanner = fileset.getDirectoryScanner();
    String[] files = scanner.getIncludedFiles();
    // True if at least one file matches; matching directories are not counted.
    return files.length > 0;

  }

  /**
   * Checks for the existence of a service.
   * 
   * @return boolean
   */
  protected boolean evaluateService()
  {
    try
    {
      // Success is only shown by getService returning normally; its result is not used.
      ServiceHelper.getInstance().getService(getService());
      return true;
    }
    catch (Win32ServiceNotFound e)
    {
      // A not-found service gives false; any other failure is rethrown as an InstallException.
      return false;
    }
    catch (Exception e)
    {
      throw new InstallException(this, "Error occurred while checking whether the service \"" + getService()
        + "\" exists.", 1, e);
    }
  }
  
  /**
   * Checks for the existence of a scheduled job, or of a step within it.
   * 
   * @return boolean
   */
  protected boolean evaluateScheduledJob()
  {
    try
    {
      SchedulerHelper sched_helper = SchedulerHelper.getInstance(getProject());
      
      // When a step is named, only the step is looked up.
      if (job_step_name != null)
      {
        return sched_helper.doesJobStepExist(getJobName(), getJobStepName());
      }
      else
      {
        return sched_helper.doesScheduledJobExist(getJobName());
      }
    }
    catch (Exception e)
    {
      throw new InstallException(this, "Error occurred while checking whether the scheduled job \"" + getJobName()
        + "\" exists.", 1, e);
    }
  }

  /**
   * @return the value of the context_factory attribute, replaced for properties.
   */
  protected String getContextFactory()
  {
    if (context_factory != null)
    {
      return getProject().replaceProperties(context_factory);
    }

    return null;
  }

  /**
   * @return the value of the context_url attribute, replaced for properties.
   */
  protected String getContextUrl()
  {
    if (context_url != null)
    {
      // A URL without a scheme is treated as a file path, e.g. "/jndi" becomes "file:/jndi".
      // The scheme check uses the value after property replacement.
      String url = getProject().replaceProperties(context_url);
      if (!url.matches("(?s)[A-Za-z][A-Za-z0-9+.-]+:.*"))
      {
        return "file:" + url;
      }
      return url;
    }

    return null;
  }

  /**
   * Get the datasource name.
   * <p>
   * This is either the "datasource" attribute or the name of the "datasource" element object.
   * 
   * @return string - can be null
   */
  protected String getDataSourceName()
  {
    // The attribute takes precedence over the element's name; the result is null only when neither
    // is set.
    String datasource_name = getDataSource();
    if (datasource_name == null && datasource_object != null)
    {
      datasource_name = datasource_object.getName();
    }
    return datasource_name;
  }
}
