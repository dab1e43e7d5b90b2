/*
 * Runs one stored-procedure call against a datasource, but only when that datasource's platform is
 * DB2 LUW. The datasource is named either by a nested DataSource object or by the "datasource"
 * attribute, and init requires at least one of them. shouldExecute and execute both prefer the
 * nested object's name over the attribute. shouldExecute asks JdbcManager for the platform, so a
 * database error at that point aborts the install instead of skipping the action. execute reports
 * a one-unit task and wraps any failure in an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Rebinds invalid packages and stored procedures on DB2 LUW datasources.
 */
public class RebindProcsAndPackages
  extends AAction
{
  private String datasource_name = null;

  private DataSource datasource = null;

  /**
   * Sets the datasource attribute.
   *
   * @param datasource_name the datasource name
   */
  public void setDatasource( String datasource_name)
  {
    this.datasource_name = datasource_name;
  }

  /**
   * Returns the "datasource" attribute.
   *
   * @return this "datasource" attribute.
   */
  public String getDatasource()
  {
    return replaceProperties( datasource_name);
  }

  /**
   * Adds the specified datasource reference object.
   *
   * @param datasource the datasource reference object
   */
  public void addDatasource( DataSource datasource)
  {
    this.datasource = datasource;
  }

  /**
   * {@inheritDoc}
   */
  public void init()
  {
    super.init();

    // trim() makes a name made only of spaces count as missing, so "  " fails here even though the
    // field is not null.
    if ( datasource == null && (datasource_name == null ||
        datasource_name.trim().length() == 0))
    {
      throw new InstallException( this,
        "Either a datasource reference object or a datasource name " +
        "must be specified for a \"rebindprocsandpackages\" action.",
        1);
    }
  }

  /**
   * Rebinds invalid packages and stored procedures.
   *
   * @param datasource_name the datasource name
   *
   * @throws SQLException if a database error occurs
   */
  private void rebindProcsAndPackages( String datasource_name)
    throws SQLException
  {
    Connection cn = null;
    CallableStatement stmt = null;

    try
    {
      cn = JdbcManager.getConnection( datasource_name);
      // The schema is looked up separately from the connection and passed as the procedure's only
      // parameter, so the call works on the datasource's current schema.
      String schema_name = JdbcManager.getCurrentSchema( datasource_name);
      stmt = cn.prepareCall( "{call mnt_fix_invalid_pkgs_n_procs(?)}");
      stmt.setString( 1, schema_name);
      stmt.execute();
      // If execute throws, the commit is skipped, but cleanup in finally still runs.
      JdbcManager.commit( cn, stmt);
    }
    finally
    {
      JdbcManager.cleanup( cn, stmt);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean shouldExecute()
  {
    if( super.shouldExecute())
    {
      String datasource_name = null;

      if ( datasource != null)
      {
        datasource_name = datasource.getName();
      }
      else
      {
        datasource_name = getDatasource();
      }

      try
      {
        JdbcManager.DatabasePlatform platform =
          JdbcManager.getDatabasePlatform( datasource_name);

        // Any platform other than DB2LUW returns false, so the action is skipped without an error.
        return platform.equals( JdbcManager.DatabasePlatform.DB2LUW);
      }
      catch( SQLException e)
      {
        String msg = "A database exception occurred while attempting to " +
            "determine the platform for datasource [" + datasource_name + "]";

        throw new InstallException( this, msg, 1, e);
      }
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void execute( IProgressMonitor monitor)
  {
    String datasource_name = null;

    if ( datasource != null)
    {
      datasource_name = datasource.getName();
    }
    else
    {
      datasource_name = getDatasource();
    }

    monitor.startTask( "Executing RebindProcsAndPackages action on " +
      "datasource [" + datasource_name + "]", 1);

    try
    {
      rebindProcsAndPackages( datasource_name);
    }
    catch( Exception e)
    {
      String msg = "A database exception occurred while attempting to " +
        "rebindprocsandpackages for datasource [" + datasource_name + "]";

      throw new InstallException( this, msg, 1, e);
    }
    finally
    {
      // This runs even when the call throws, so the one unit declared in startTask is always
      // reported and the task always ends.
      monitor.worked( 1.0);
      monitor.done();
    }
  }
}
