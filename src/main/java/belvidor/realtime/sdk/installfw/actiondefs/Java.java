package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Argument;
import belvidor.realtime.sdk.util.ClassPathFile;

/**
 * Launches a separate JVM for a class or jar and reports a non-zero exit or any standard-error
 * output through the project.
 */
public class Java extends Execute
{
  /** The Java Home base directory */
  private String java_home = null;

  /** The class path */
  private String classpath = null;

  /** The classpath file */
  private String classpath_file = null;

  /** Whether or not to use the classpath used to launch the installation */
  private boolean use_launcher_classpath = false;

  /** The java options */
  private List<Argument> options = new ArrayList<Argument>();

  /**
   * Adds a new option
   *
   * @param option The feature to be added to the Option attribute
   */
  public void addOption(Argument option)
  {
    options.add(option);
  }

  /**
   * Gets an error message - containing a log file message if necessary
   *
   * @param std_err The standard error
   * @return The error message
   */
  private String getErrorMessage(String std_err)
  {
    // The log hint is added only when standard error held text, since that text goes to the log
    // and not into the message.
    if (std_err.length() > 0)
    {
      return "\n\nPlease refer to the install log for detailed error output.";
    }

    return "";
  }

  public void execute(IProgressMonitor monitor)
  {
    int user_response = -1;

    getProject().log(this, "Executing Java process \"" + getImage() + "\"...", 3);

    // Build the command
    String[] cmd_array = getCmdArray();

    Process process = null;

    try
    {
      // Execute the command
      getProject().log(this, "Command: " + getCmdString(cmd_array), 3);
      process = Runtime.getRuntime().exec(cmd_array);
    }
    catch (IOException e)
    {
      throw new InstallException(this, "Unable to execute the Java process \"" + getImage() + "\".",
          1, e);
    }

    // Both streams are drained on their own threads, so the child cannot block on a full pipe
    // while waitFor is pending.
    StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream());
    StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());

    // Start the threads to gobble the output
    errorGobbler.start();
    outputGobbler.start();

    int result = -1;

    // Wait for the process to finish
    try
    {
      result = process.waitFor();
    }
    catch (InterruptedException e)
    {
      getProject().log("Interrupted while waiting for process \"" + getImage() + "\" to finish executing.",
          2);
      // On interrupt the method returns without reporting a failure and without reading the
      // gobbled output.
      return;
    }

    // Busy-waits until each gobbler has read to end of stream, so the buffers below are complete.
    while (!errorGobbler.isComplete())
    {
    }

    while (!outputGobbler.isComplete())
    {
    }

    // Get the output and error strings
    String std_err = errorGobbler.getBuffer();
    String std_out = outputGobbler.getBuffer();

    if (std_out.length() > 0)
    {
      getProject().log("[" + getImage() + "] Standard Output: " + std_out, 3);
    }

    if (result != 0)
    {
      getProject().log("Non-zero exit-code for process \"" + getImage() + "\". Standard Error: " + std_err,
          1);
      user_response = getProject().reportException(
          new InstallException("Non-zero exit-code for process \"" + getImage() + "\". " + getErrorMessage(std_err),
              1));

    }
    else if (result == 0 && std_err.length() > 0)
    {
      getProject().log("\"" + getImage() + "\". Standard Error: " + std_err, 1);
      user_response = getProject().reportException(
          new InstallException("The process \"" + getImage() + "\" produced output on its error stream."
              + getErrorMessage(std_err), 1));
    }
  }

  /**
   * Gets the classpath
   *
   * @return The classpath value
   */
  public String getClassPath()
  {
    if (classpath != null)
    {
      // The configured classpath is always split on ";" whatever the platform, then rejoined with
      // the platform separator. For example, "a;b" becomes "a:b" on Unix.
      String[] list = classpath.split(";");

      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < list.length; i++)
      {
        File file = normalizeFile(replaceProperties(list[i]));

        sb.append(file.getPath());

        if (i < list.length - 1)
        {
          sb.append(File.pathSeparatorChar);
        }
      }

      return sb.toString();
    }

    return null;
  }

  /**
   * Gets the classpath file
   *
   * @return The classpath file
   */
  public String getClassPathFile()
  {
    // Assumes classpath_file is set. Callers check the field for null first.
    return normalizeFile(replaceProperties(classpath_file)).getPath();
  }

  /**
   * Gets use launcher classpath attribute
   *
   * @return use_launcher_classpath
   */
  public boolean shouldUseLauncherClassPath()
  {
    return use_launcher_classpath;
  }

  /**
   * Gets the Java Home directory
   *
   * @return The java home value
   */
  public String getJavaHome()
  {
    return replaceProperties(java_home);
  }

  public String[] getCmdArray()
  {
    ArrayList<String> params = new ArrayList<String>();

    for (int i = 0; i < options.size(); i++)
    {
      params.add(options.get(i).getValue());
    }

    // Precedence: the launcher classpath, then the classpath file, then the explicit classpath. If
    // none applies, no -classpath option is passed.
    String classpath = null;
    if (shouldUseLauncherClassPath())
    {
      classpath = System.getProperty("java.class.path");
      getProject().log(this, "Using class path used to launch installation", 3);
    }
    else if (classpath_file != null)
    {
      classpath = parseClassPathFile();
      getProject().log(this, "Using class path from file located at \"" + getClassPathFile() + "\"",
          3);
    }
    else if (getClassPath() != null)
    {
      classpath = getClassPath();
      getProject().log(this, "Using specified class path", 3);
    }

    if (classpath != null)
    {
      params.add("-classpath");
      params.add(classpath);
    }

    // Add the command and parameters
    String[] java_cmd = super.getCmdArray();
    // The layout is the executable, then the options and -classpath, then the parent command. For
    // example, 2 options, a classpath and a parent array of 3 give 1+4+3 = 8 slots.
    String[] cmd_array = new String[1 + params.size() + java_cmd.length];

    // The plain "java" from PATH is kept unless java_home points at a directory holding the
    // executable.
    cmd_array[0] = "java";

    String java_home_path = getJavaHome();
    if (java_home_path != null)
    {
      File java_home = normalizeFile(java_home_path);

      final String all_java_executable = Shell.joinPaths(java_home.getPath(), "bin", "java");

      if (java_home.isDirectory())
      {
        // On Windows the check is for java.exe, but the path used is bin/java without the
        // extension.
        if (Shell.isWindows())
        {
          final String win_java_executable = Shell.joinPaths(java_home.getPath(), "bin", "java.exe");
          File java_exec = normalizeFile(win_java_executable);
          if (java_exec.isFile())
          {
            cmd_array[0] = all_java_executable;
          }
        }
        else
        {
          File java_exec = normalizeFile(all_java_executable);
          if (java_exec.isFile())
          {
            cmd_array[0] = all_java_executable;
          }
        }
      }
    }

    int i = 1;
    for (int j = 0; j < params.size(); j++)
    {
      cmd_array[i++] = params.get(j);
    }
    for (int j = 0; j < java_cmd.length; j++)
    {
      cmd_array[i++] = java_cmd[j];
    }

    return cmd_array;
  }

  public void init()
  {
    if (getImage() == null)
    {
      // The image is set through setClass. The message names "class or jar" as the attribute that
      // was missing.
      throw new AttributeNotSetException(this, "class or jar");
    }
  }

  /**
   * Sets the class attribute
   *
   * @param class_name The new class value
   */
  public void setClass(String class_name)
  {
    setImage(class_name);
  }

  /**
   * Sets the path attribute
   *
   * @param classpath The new path value
   */
  public void setClassPath(String classpath)
  {
    this.classpath = classpath;
  }

  /**
   * Sets the classpath file
   *
   * @param classpath_file The classpath file
   */
  public void setClassPathFile(String classpath_file)
  {
    this.classpath_file = classpath_file;
  }

  /**
   * Sets the Java Home directory
   *
   * @param java_home The Java Home directory
   */
  public void setJavaHome(String java_home)
  {
    this.java_home = java_home;
  }

  /**
   * Sets the use launcher classpath attribute
   *
   * @param use_launcher_classpath
   */
  public void setUseLauncherClassPath(boolean use_launcher_classpath)
  {
    this.use_launcher_classpath = use_launcher_classpath;
  }

  /**
   * Gets the cmd string
   *
   * @param cmd_array The array
   * @return The corresponding string
   */
  private String getCmdString(String[] cmd_array)
  {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < cmd_array.length; i++)
    {
      sb.append(cmd_array[i] + " ");
    }

    return sb.toString().trim();
  }

  /**
   * Parses the class path file
   *
   * @return The class path
   */
  private String parseClassPathFile()
  {
    if (getClassPathFile() == null)
    {
      return null;
    }

    File[] list = null;
    try
    {
      list = new ClassPathFile(new File(getClassPathFile())).getClassPathEntries();
    }
    catch (IOException e)
    {
      throw new InstallException(this, "Unable to load classpath information from \"" + getClassPathFile() + "\".",
          1, e);
    }

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.length; i++)
    {
      // Properties are substituted in each classpath entry after the file has been parsed.
      sb.append(replaceProperties(list[i].getPath()));

      if (i < list.length - 1)
      {
        sb.append(File.pathSeparatorChar);
      }
    }

    return sb.toString();
  }
}
