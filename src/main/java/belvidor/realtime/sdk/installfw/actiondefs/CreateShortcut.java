/*
 * Creates a Windows program shortcut. init requires the file and target attributes. execute
 * rejects any platform outside the windows family, then builds a WindowsShortcut from the
 * property-expanded file, target, arguments, working directory and icon; constructing it is the
 * whole creation step.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.util.win32.WindowsShortcut;

public class CreateShortcut extends AAction {
   // Members
   private String file = null;
   private String target = null;
   private String arguments = null;
   private String working_dir = null;
   private String icon = null;

   // Methods
   // Documentation Inherited
    @Override
   public void execute(IProgressMonitor monitor) throws InstallException {
      // The platform is checked at execute, not init, so the action validates on any system and
      // only fails when run.
      if (!PlatformHelper.getInstance().isFamily("windows")) {
         throw new InstallException("Program shortcuts are not supported on the current operating system.", 1);
      }
      log("Creating shortcut \"" + getFile() + "\"", monitor);
      try {
         // Each getter expands properties when called, so values set before the properties are
         // defined still resolve here.
         new WindowsShortcut(getFile(), getTarget(), getArguments(), getWorkingDir(), getIcon());
      }
      catch (Throwable t) {
         throw new InstallException(this, "Unable to create Shortcut \"" + file + "\".", 1, t);
      }
   }


   public String getArguments() {
      return replaceProperties(arguments);
   }


   public String getFile() {
      return replaceProperties(file);
   }


   public String getIcon() {
      return replaceProperties(icon);
   }


   public String getTarget() {
      return replaceProperties(target);
   }


   public String getWorkingDir() {
      return replaceProperties(working_dir);
   }


    // Documentation Inherited    
    @Override
   public void init() throws InstallException {
      if (file == null) {
         throw new AttributeNotSetException(this, "file");
      }
      if (target == null) {
         throw new AttributeNotSetException(this, "target");
      }
   }


   public void setArguments(String arguments) {
      this.arguments = arguments;
   }


   public void setFile(String filename) {
      this.file = filename;
   }


   public void setIcon(String icon_name) {
      this.icon = icon_name;
   }


   public void setTarget(String target) {
      this.target = target;
   }


   public void setWorkingDir(String working_dir) {
      this.working_dir = working_dir;
   }
}
