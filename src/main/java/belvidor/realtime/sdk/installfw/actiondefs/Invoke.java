/*
 * Runs external install scripts as child projects. The single script name and each list entry have
 * properties expanded, are resolved to a file and must exist. Each one then takes one unit of
 * progress, which matches getProgressSize. executeScript rejects a file that is the install file
 * of the current project or of any ancestor project. It then builds a new Project from the current
 * one, sets its file, initialises it, parses the script into it and executes it, wrapping XML
 * parse errors in an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.util.Iterator;

import org.xml.sax.SAXParseException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.ProjectHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

public class Invoke extends AAction {
  /** The script to invoke */
  private String script = null;

  /** The list of scripts to be invoked */
  private ListType list = null;

  /**
   * Gets the script name
   * 
   * @return The script value
   */
  public String getScript() {
    return replaceProperties(script);
  }

  /**
   * Sets the script value
   * 
   * @param script The new script value
   */
  public void setScript(String script) {
    this.script = script;
  }

  /**
   * Adds a list of scripts to be invoked
   * 
   * @param list The feature to be added to the List attribute
   */
  public void addList(ListType list) {
    this.list = list;
  }

  public void init() throws InstallException {
    // At least one source is required; if both are set, execute runs the single script first and
    // then every list entry in iteration order.
    if (script == null && list == null) {
      throw new InstallException(this,
          "Either a \"list\" object or the name of a script must be specified for an \"invoke\" action.",
          1);
    }
  }

  public void execute(IProgressMonitor monitor) {
    monitor.startTask("", getProgressSize());

    // This local shadows the field and holds the property-expanded name.
    String script = getScript();
    if (script != null) {
      File import_file = resolveFile(script);

      // A missing file throws instead of being skipped, so any list entries after it never run.
      if (!import_file.exists()) {
        throw new InstallException(this, "Unable to find the script file \"" + script + "\".",
            1);
      }

      // One unit per script, matching the one added for it in getProgressSize.
      IProgressMonitor sub_monitor = new SubProgressMonitor(monitor, 1);
      executeScript(import_file, sub_monitor);
      sub_monitor.done();
    }

    if (list != null) {
      Iterator script_iter = list.getIterator();
      while (script_iter.hasNext()) {
        String script_path = (String) script_iter.next();
        // List entries are expanded here, the same way getScript expands the single script name.
        script_path = replaceProperties(script_path);

        File import_file = resolveFile(script_path);
        if (!import_file.exists()) {
          throw new InstallException(this, "Unable to find the script file \"" + script_path + "\".",
              1);
        }

        IProgressMonitor sub_monitor = new SubProgressMonitor(monitor, 1);
        executeScript(import_file, sub_monitor);
        sub_monitor.done();
      }
    }
  }

  /**
   * Executes the external script
   * 
   * @param install_file The file
   * @param monitor The progress monitor
   */
  public void executeScript(File install_file, IProgressMonitor monitor) {
    // Files are compared by their absolute path strings, first against the current project's own
    // install file.
    if (getProject().getInstallFile().getAbsolutePath().equals(install_file.getAbsolutePath())) {
      throw new InstallException(this, "Self-reference detected in \"invoke\" action in " + getLocation() + ".",
          0);
    }

    // Walks every ancestor up to the root, so if A invokes B and B then invokes A, the second call
    // is rejected here.
    Project parent = getProject().getParentProject();
    while (parent != null) {
      if (parent.getInstallFile().getAbsolutePath().equals(install_file.getAbsolutePath())) {
        throw new InstallException(this, "Circular reference detected in \"invoke\" action in " + getLocation() + ".",
            0);
      }
      parent = parent.getParentProject();
    }

    String invocation_header = "Executing external script \"" + install_file.getAbsolutePath() + "\"";
    String invocation_trailer = "Finished executing external script \"" + install_file.getAbsolutePath() + "\"";

    // One '=' per character of the trailer, which is longer than the header, so the bar is at
    // least as wide as both lines.
    String separator = "";
    for (int i = 0; i < invocation_trailer.length(); i++) {
      separator += "=";
    }

    log(separator + "\n" + invocation_header + "\n" + separator, 3);

    // The steps run in this order: set the install file, init, parse the script into the project,
    // then execute it.
    Project project = new Project(getProject(), monitor);
    try {
      project.setInstallFile(install_file);
      project.init();

      ProjectHelper.getInstance().parse(project, install_file);

      project.execute();
    } catch (SAXParseException e) {
      // Only parse errors are wrapped here; an InstallException from init or execute passes
      // through unchanged.
      throw new InstallException(project, "Error occurred while parsing the script file \""
          + install_file.getPath() + "\".", 1, e);
    }

    // The trailer is logged only when the child project returns normally; any exception skips it.
    log(separator + "\n" + invocation_trailer + "\n" + separator, 3);
  }

  public int getProgressSize() {
    int size = 0;

    // This counts the raw fields, one for the script plus one per list entry; for example a script
    // and a three-entry list give 4.
    if (script != null) {
      size++;
    }

    if (list != null) {
      size += list.getList().size();
    }

    return size;
  }
}
