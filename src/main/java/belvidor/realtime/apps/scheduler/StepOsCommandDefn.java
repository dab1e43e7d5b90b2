package belvidor.realtime.apps.scheduler;

import java.util.ArrayList;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Defines an OS command step.
 */
public class StepOsCommandDefn extends AStepDefn {

  private String command_string;

  private static final String CLASSPATH_VARIABLE = "${class.path}";
  private static final String POSTILIONDIR_VARIABLE = "${belvidor.dir}";

  /**
   * Constructor
   * 
   * Initializes this step with parameters
   * 
   * @param command_name
   *            the command name
   */
  public StepOsCommandDefn(String command_name) {
    setCommandName(command_name);
  }

  /**
   * Return type
   * 
   * @return int
   */
  public int getStepType() {
    // Step type 1 identifies OS command steps; SQL steps use 2.
    return 1;
  }

  /**
   * Return action
   * 
   * @return AAction
   */
  public AAction getAction() {
    // The action is created lazily once and then reused.
    if (action == null) {
      setAction(new ActionOsCommand(this));
    }
    return action;
  }

  /**
   * Set the command name
   * 
   * @param command_name
   *            The command name
   */
  public void setCommandName(String command_name) {
    // Null or empty command strings are rejected, so the string is never empty afterwards.
    if ((command_name == null) || (command_name.length() == 0)) {
      throw new IllegalArgumentException("OS command-string is missing.");
    } else {
      command_string = command_name;
    }
  }

  /**
   * Return command name
   * 
   * @return String
   */
  public String getCommandName() {
    return command_string;
  }

  /**
   * Return command array
   * 
   * @return String[]
   */
  public String[] getCommandArray() {

    // The first element is the program to run; the rest are arguments.
    String[] params = Pack.splitParams(command_string);

    // param 0 in the String array is the image name to execute
    String image_name = params[0];

    // check for a classpath parameter and add a classpath option
    ArrayList parameters = new ArrayList();

    for (int i = 1; i < params.length; i++) {
      String parameter = params[i];

      // An argument equal to "${class.path}" is replaced by two arguments, "-classpath" and the
      // quoted classpath with each backslash doubled; if java.class.path is unset, the placeholder
      // is passed on as written.
      if (parameter.equals(CLASSPATH_VARIABLE)) {
        String cp = System.getProperty("java.class.path");
        if (cp != null) {
          parameters.add("-classpath");

          // the classpath may contain \, so escaping is needed.
          parameters.add("\"" + cp.replaceAll("\\\\", "\\\\\\\\") + "\"");
          continue;
        }
      } else {
        // replace any belvidor.dir variable with the current value.
        if (parameter.indexOf(POSTILIONDIR_VARIABLE) != -1) {
          parameter = parameter.replace(POSTILIONDIR_VARIABLE, Shell.getBelvidorDirectory());
        }
      }

      parameters.add(parameter);
    }

    // A postjava call is resolved to the realtime bin directory and gets the configured heap settings.
    String min_heap = null;
    String max_heap = null;
    int additional_params = 0;
    // Names "postjava" or starting "postjava_" get heap options and are resolved under the
    // realtime bin directory, e.g. with minheap "256m" the array starts image, "-Xms256m".
    if (image_name.equals("postjava") || image_name.startsWith("postjava_")) {
      min_heap = getMinHeapSetting();
      max_heap = getMaxHeapSetting();
      if (max_heap != null) {
        additional_params++;
      }
      if (min_heap != null) {
        additional_params++;
      }

      image_name = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin", image_name);
    } else if (image_name.indexOf(POSTILIONDIR_VARIABLE) != -1) {
      // replace any belvidor.dir variable in the image name.
      image_name = image_name.replace(POSTILIONDIR_VARIABLE, Shell.getBelvidorDirectory());
    }

    // make command string array
    String[] cmd_array = new String[1 + additional_params + parameters.size()];

    cmd_array[0] = image_name;

    int j = 1;
    if (min_heap != null) {
      cmd_array[j++] = min_heap;
    }
    if (max_heap != null) {
      cmd_array[j++] = max_heap;
    }

    for (int i = 0; i < parameters.size(); i++, j++) {
      cmd_array[j] = (String) parameters.get(i);
    }

    // The list is local, so clearing it has no effect on the returned array.
    parameters.clear();
    return cmd_array;
  }

  /**
   * Return minimum heap setting.
   * 
   * @return String
   */
  private String getMinHeapSetting() {
    // Unset system properties mean no heap option is added.
    String minheap = System.getProperty("belvidor.scheduler.java.minheap");
    if (minheap != null) {
      return "-Xms" + minheap;
    }
    return null;
  }

  /**
   * Return maximum heap setting.
   * 
   * @return String
   */
  private String getMaxHeapSetting() {
    String maxheap = System.getProperty("belvidor.scheduler.java.maxheap");
    if (maxheap != null) {
      return "-Xmx" + maxheap;
    }
    return null;
  }

  /**
   * Return string command.
   * 
   * @return String
   */
  public String toString() {
    return command_string;
  }
}
