/*
 * Renames a database user on a data source, then optionally adds the target user to a role and
 * sets its default schema. All three steps run in one try block, in that order, and all act on the
 * to name. As a result, the role and schema apply to the user under its new name even when the
 * rename itself is skipped as a case-insensitive self-rename. A failure in any step stops the
 * remaining steps and is reported as one InstallException naming the from user.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class RenameDatabaseUser extends AAction
{
   private DataSource   datasource       = null;
   private String             to_user          = null;
   private String             from_user        = null;
   /**
    * Optional; when unset, the role membership step in execute is skipped.
    */
   private String             role             = null;
   /**
    * Optional in the configuration, but getDefaultSchema stores "dbo" here the first time it is
    * read while unset.
    */
   private String             default_schema   = null;

   public void addDataSource(DataSource ds)
   {
      datasource = ds;
   }

   public void setToUser(String to)
   {
      to_user = to;
   }

   public void setFromUser(String from)
   {
      from_user = from;
   }

   public void setDefaultSchema(String default_schema)
   {
      this.default_schema = default_schema;
   }

   public void setRole(String role)
   {
      this.role = role;
   }

   public String getDefaultSchema()
   {
      // Null is replaced by "dbo" before replaceProperties runs, so an unset schema is treated as
      // "dbo" rather than skipped in execute.
      if(default_schema == null)
         default_schema = "dbo";
      
      return(replaceProperties(default_schema));
   }

   public String getRole()
   {
      return(replaceProperties(role));
   }

   public String getFromUser()
   {
      return(replaceProperties(from_user));
   }

   public String getToUser()
   {
      return(replaceProperties(to_user));
   }

   public void execute(IProgressMonitor progress_monitor)
   {
      log("Renaming user \"" + getFromUser() + "\" to \"" + getToUser() + "\"",
            3, progress_monitor);

      DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
      try
      {
         // The match ignores case: renaming "app_user" to "APP_USER" skips the rename, but the
         // role and schema steps below still run against "APP_USER".
         if (getFromUser().equalsIgnoreCase(getToUser()))
         {
            log("Skipping self-rename of database user \"" + getFromUser()
                  + "\".", 4);
         }
         else
         {
            database_helper.renameUser(datasource, getFromUser(), getToUser());
         }
         
         // With role "readers", the to user is added to "readers" after the rename. This runs even
         // when the user already had that membership under its old name.
         if (getRole() != null) 
            database_helper.addRoleMember(datasource, getRole(), getToUser());
         
         if (getDefaultSchema() != null) 
            database_helper.setDefaultSchema(datasource, getToUser(), getDefaultSchema());
      }
      catch (Exception e)
      {
         // The message names the from user even when the failure came from the role or schema
         // step.
         throw (new InstallException(this,
               "Error occurred while renaming database user \"" + getFromUser()
                     + "\".", 1, e));
      }
   }

   public void init()
   {
      // Checks from, then to, then the data source; only the first missing one is reported. Role
      // and default schema are not required.
      if (from_user == null)
         throw (new AttributeNotSetException(this, "fromuser"));
      if (to_user == null)
         throw (new AttributeNotSetException(this, "touser"));
      if (datasource == null)
         throw (new ElementNotSetException(this, "datasource"));
   }
   
   public ADatabaseMetaDataHelper getDatabaseMetaDataHelper()
   {
      // Needs the datasource field, which init guarantees is set.
      return(ADatabaseMetaDataHelper.getInstance(datasource.getName()));
   }
}
