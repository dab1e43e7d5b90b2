/*
 * Renames a scheduled job through SchedulerHelper, using the old and new names from the
 * configuration. If the two names match ignoring case, execute treats this as an error rather than
 * a skip. It throws an InstallException at level 2 before it logs anything or calls the helper.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class RenameScheduledJob extends AAction
{
   private String old_name = null;
   private String new_name = null;

   public String getNew()
   {
      return(replaceProperties(new_name));
   }

   public String getOld()
   {
      return(replaceProperties(old_name));
   }

   public void init() throws InstallException
   {
      // The new name is checked first, so when both are missing only "new" is reported.
      if (new_name == null)
         throw (new AttributeNotSetException(this, "new"));

      if (old_name == null)
         throw (new AttributeNotSetException(this, "old"));
   }

   public void setNew(String new_name)
   {
      this.new_name = new_name;
   }

   public void setOld(String old_name)
   {
      this.old_name = old_name;
   }

   public void execute(IProgressMonitor progress_monitor)
   {
      // The names are resolved once into locals that shadow the fields, so the check, the log line
      // and the helper call all use the same strings.
      String new_name = getNew();
      String old_name = getOld();

      // Example: old "Nightly" and new "NIGHTLY" count as equal here and stop the action with an
      // error.
      if (new_name.equalsIgnoreCase(old_name))
      {
         StringBuilder msg = new StringBuilder();
         msg.append("The old name and new name specified in a rename action ");
         msg.append("for the scheduled job \"").append(old_name).append("\" ");
         msg.append("are identical. No rename action will be performed.");

         throw (new InstallException(this, msg.toString(), 2));
      }

      log("Renaming scheduled job \"" + old_name + "\" to \"" + new_name
            + "\"", progress_monitor);

      try
      {
         SchedulerHelper sh = SchedulerHelper.getInstance(getProject());
         sh.renameScheduledJob(old_name, new_name);
      }
      catch (Exception e)
      {
         // Any failure from getting the helper or from the rename is wrapped at level 1, with both
         // names in the message and the original cause kept.
         throw new InstallException(this, 
               new StringBuilder().append("Unable to rename scheduled job ")
                  .append("\"").append(old_name).append("\" to ")
                  .append("\"").append(new_name).append("\".").toString(), 
               1, e);
      }
   }
}
