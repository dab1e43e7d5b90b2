/*
 * Renames a database role through DatabaseHelper on a configured data source, after init has
 * checked that both role names and the data source are set. Each getter passes the raw attribute
 * through replaceProperties, and execute reads the names through those getters. The log line, the
 * self-rename check and the helper call therefore all work on the returned values rather than the
 * raw attributes. Names that differ only in letter case are treated as the same role, and no
 * rename is made.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class RenameDatabaseRole extends AAction
{
   /**
    * Set through addDataSource; init rejects the action while this is still null.
    */
   private DataSource   datasource   = null;
   private String             to_role      = null;
   private String from_role    = null;

   public void addDataSource(DataSource ds)
   {
      datasource = ds;
   }

   public void setToRole(String to)
   {
      to_role = to;
   }

   public void setFromRole(String from)
   {
      from_role = from;
   }

   public String getFromRole()
   {
      return(replaceProperties(from_role));
   }

   public String getToRole()
   {
      return(replaceProperties(to_role));
   }

   public void execute(IProgressMonitor progress_monitor)
   {
      log("Renaming role \"" + getFromRole() + "\" to \"" + getToRole()
            + "\"", 3, progress_monitor);

      DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());

      // The names are compared ignoring case, so renaming "Readers" to "READERS" logs at level 4
      // and makes no database call. This check calls equalsIgnoreCase without a null check, so it
      // relies on init having rejected an unset from role.
      if (getFromRole().equalsIgnoreCase(getToRole()))
      {
         log("Skipping self-rename of database role \"" + getFromRole() + "\".",
               4);
      }
      else
      {
         try
         {
            database_helper.renameRole(datasource, getFromRole(), getToRole());
         }
         catch (Exception e)
         {
            // Any failure from the helper, checked or unchecked, is rethrown as an
            // InstallException at level 1 that keeps the original cause.
            throw (new InstallException(this,
                  "Error occurred while renaming database role \""
                        + getFromRole() + "\".", 1,
                  e));
         }
      }
   }

   /**
    * Checks from, then to, then the data source, so only the first missing one is reported.
    */
   public void init()
   {
      if (from_role == null)
         throw (new AttributeNotSetException(this, "fromrole"));
      if (to_role == null)
         throw (new AttributeNotSetException(this, "torole"));
      if (datasource == null)
         throw (new ElementNotSetException(this, "datasource"));
   }
   
   public ADatabaseMetaDataHelper getDatabaseMetaDataHelper()
   {
      // Looks up the metadata helper by the data source's name, which needs the datasource field
      // that init requires.
      return(ADatabaseMetaDataHelper.getInstance(datasource.getName()));
   }
}
