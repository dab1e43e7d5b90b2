/*
 * Implements the service contract on Unix by inspecting a services directory under the Belvidor
 * directory, or under /opt/Belvidor when none is configured. Creation, deletion, logon and pause
 * calls do nothing or return fixed answers. Belvidor services are found by running each regular
 * non-.pid file with the argument "name" and keeping the first output line. Status comes from
 * finding a .pid file whose script reports the requested name, then running that script with
 * "status". Commands run through Runtime.exec, and each output stream is drained by its own
 * StreamGobbler thread.
 */
package belvidor.realtime.sdk.installfw.helpers.service;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.Service;

/**
 * This class encapsulates the code used to manage services under the
 * Unix environment.
 */
public class UnixServiceStrategy extends AServiceStrategy
{
    //
    //  Implementation of AServiceStrategy abstract methods
    //
    public void createService(String serviceName, String serviceDisplayName, String serviceDescription, String serviceImagePath, String username, String password) throws Exception
    {
        // Not supported on UNIX
    }

    public void deleteService(String serviceName) throws Exception
    {
    	    // Not supported on UNIX
    }

    /**
     * Always null, so callers must cope with having no Service object on Unix.
     */
    public Service getService(String serviceName) throws Exception
    {
        // Not supported on UNIX
        return null;
    }

    public ArrayList getAllServices() throws Exception
    {
        // Listing all services is not supported on UNIX.
        return new ArrayList();
    }

    public ArrayList getBelvidorServices() throws Exception
    {
        ArrayList belvidor_services = new ArrayList();
        File[] non_pid_files = getNonPidFiles();

        if(non_pid_files == null)
        {
            // The service directory could not be listed
            return belvidor_services;
        }

        for (int i = 0; i < non_pid_files.length; i++)
        {
            // Passing true makes the probe non-critical, so a candidate file that cannot be
            // launched is skipped instead of aborting the listing.
            String service_name =getServiceName(non_pid_files[i].getName(), true);
            if (service_name != null)
                belvidor_services.add(service_name);
        }

        return belvidor_services;
    }

    public void grantServiceLogonPrivilege(String username) throws Exception
    {
        // Not supported on UNIX
    }

    /**
     * Always reports the privilege as held.
     */
    public boolean hasServiceLogonPrivilege(String serviceName) throws Exception
    {
    	    // Not supported on UNIX
        return true;
    }

    public boolean isServicePaused(String serviceName) throws Exception
    {
        // Not supported on UNIX
        return false;
    }

    //
    // Private methods
    //
    private String getServiceDirectory()
    {
        String belvidorDir  =  Shell.getBelvidorDirectory();

        // This directory is used when no Belvidor directory is configured.
        if(belvidorDir  == null)
        {
            // Fall back to a hardcoded location in the absence of a Belvidor directory.
            belvidorDir =  "/opt/Belvidor";
        }

        return Shell.joinPaths(belvidorDir, "services");
    }

    private File[] getPidFiles()
    {
        PidFilenameFilter filter = new PidFilenameFilter();
        File serviceDirectory = new File(getServiceDirectory());
        // listFiles returns null when the directory is missing or unreadable, and both callers
        // check for that.
        return serviceDirectory.listFiles(filter);
    }

    private File[] getNonPidFiles()
    {
        NonPidFilenameFilter filter = new NonPidFilenameFilter();
        File serviceDirectory = new File(getServiceDirectory());
        return serviceDirectory.listFiles(filter);
    }

    private String getServiceName(String serviceScript)
    {
        return getServiceName(serviceScript, false);
    }

    /**
     * Returns null when the script file is absent, produces no output, or prints no
     * newline-terminated line. The flag inverts criticality, so through the one-argument form a
     * script that cannot be launched raises InstallException.
     */
    private String getServiceName(String serviceScript, boolean potentialServiceScript)
    {
        if (!(new File(Shell.joinPaths(getServiceDirectory(), serviceScript)).exists() ))
        {
            return null;
        }

        String commandOutput = executeCommand(Shell.joinPaths(getServiceDirectory(), serviceScript) + " name", !potentialServiceScript);

        if(commandOutput != null)
        {
            // Skips leading whitespace, including blank lines, and lazily captures up to the first
            // newline; e.g. output "\n  Agent\nready\n" yields "Agent".
            Pattern p = Pattern.compile("^\\s*(.*?)\\n");
            Matcher m = p.matcher(commandOutput);

            if(m.find())
                return m.group(1);
        }

        return null;
    }

    /**
     * Returns only "started" or "stopped". Each .pid file names a script, which is asked for its
     * service name; the first one matching the requested name is run with "status" to decide. No
     * match, or no listable directory, counts as stopped.
     */
    private String getServiceStatus(String name)
    {
        File[] fileArray = getPidFiles();
        if(fileArray == null)
        {
            return "stopped";
        }

        // E.g. "agent.pid" gives the script name "agent".
        Pattern _p = Pattern.compile("(.*)\\.pid");
        Matcher _m = null;
        String imageName = null;

        for (int i = 0; i < fileArray .length; i++)
        {
            File aFile = fileArray[i];
            String fileName = aFile.getName();

            _m = _p.matcher(fileName);

            if (_m.matches())
            {
                imageName = _m.group(1);
                // from .pid file name, get image name

                String serviceName = getServiceName(imageName);
                String commandOutput = null;

                if (name.equals(serviceName))
                {
                    commandOutput = executeCommand(Shell.joinPaths(getServiceDirectory(), imageName) + " status");

                    // Only output containing "<name> is running." counts as started; e.g. for
                    // service Agent the text "Agent is running." must appear.
                    if(commandOutput != null && commandOutput.contains(serviceName + " is running."))
                        return "started";

                    else
                        return "stopped";
                }
            }
        }

        return "stopped";
    }

    private boolean doesPidFileExist(String name)
    {
        return new File(getServiceDirectory(), name + ".pid").exists();
    }

    /**
     * getServiceStatus returns only started or stopped, so exactly one of isServiceStarted and
     * isServiceStopped is true for any name.
     */
    public boolean isServiceStarted(String name) throws Exception
    {
        return getServiceStatus(name).equals("started");
    }

    public boolean isServiceStopped(String name) throws Exception
    {
        return getServiceStatus(name).equals("stopped");
    }

    public void testLogonAsService(String username, String serviceAccessDomain, String serviceAccessPassword)
    {
    	// Logging on under UNIX is not supported.
    }

    /**
     * Critical by default: a launch failure throws InstallException instead of returning null.
     */
    protected String executeCommand(String command)
    {
        return executeCommand(command, true);
    }

    /**
     * Returns captured stdout, or null when a non-critical command cannot start, the wait is
     * interrupted, or stdout is empty. The exit code does not influence the result.
     */
    protected String executeCommand(String command, boolean critical)
    {
        Process p = null;

        try
        {
            p = Runtime.getRuntime().exec(command);
        }
        catch(IOException ioe)
        {
            if (critical)
                throw new InstallException("Unable to execute the process \"" + command + "\".",
                                           1, ioe);
            else
                return null;
        }

        // Capture standard output
        StreamGobbler stdOutput = new StreamGobbler(p.getInputStream());
        // Stdout is drained on a separate thread so that a child that fills its output pipe does
        // not block waitFor. Stderr is drained on its own thread and its contents are discarded.
        stdOutput.start();
        StreamGobbler stdError = new StreamGobbler(p.getErrorStream());
        stdError.start();

        int rc = -1;
        try
        {
            rc = p.waitFor();
        }
        catch (InterruptedException ex)
        {
            return null;
        }

        // waitFor can return before the reader thread has consumed the last bytes, so the loop
        // spins on the mutex-guarded flag until run's finally block sets it.
        while (!stdOutput.isComplete())
        {
            // Busy-wait until all output has been read
        }

        String stdOut = stdOutput.getBuffer();
        // Empty output becomes null, so callers treat a silent script like a failed one.
        if (stdOut.length() > 0)
        {
            return stdOut;
        }

        return null;
    }

    /**
     * Reads streams as they arrive and buffers the output until
     * the calling thread is ready to accept it.
     *
     */
    protected class StreamGobbler extends Thread
    {
        /**
         * Appended after each line, because readLine strips the original terminator.
         */
        public String line_sep;
        private InputStream is;
        private StringBuffer buffer;
        private boolean is_complete;
        /**
         * Guards is_complete so the reading thread's write is visible to the polling thread.
         */
        private Object is_complete_mutex;

        /**
         * Creates a gobbler that reads the given stream.
         */
        StreamGobbler(InputStream is)
        {
            line_sep = System.getProperty("line.separator");
            buffer = new StringBuffer();
            is_complete = false;
            is_complete_mutex = new Object();
            this.is = is;
            // The identity hash code gives each gobbler thread a distinct name.
            super.setName("StreamGobbler" + System.identityHashCode(this));
        }

        public void run()
        {
            try
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ( (line = br.readLine()) != null)
                {
                    buffer.append(line + line_sep);
                }
            }
            catch (IOException ioe)
            {
                // A read error is not rethrown; its stack trace is appended to the buffer and so
                // becomes part of the returned output.
                ByteArrayOutputStream os = new ByteArrayOutputStream(512);
                ioe.printStackTrace(new PrintWriter(os, true));
                buffer.append(os.toString());
            }
            finally
            {
                // Set in finally so the flag is raised on every exit path; without it
                // executeCommand would spin forever.
                synchronized (is_complete_mutex)
                { is_complete = true; }
            }
        } /* run */

        /**
         * Read only after isComplete is true, so the text is final.
         */
        String getBuffer()
        {
            return buffer.toString();
        } /* getBuffer */

        boolean isComplete()
        {
            synchronized (is_complete_mutex)
            { return is_complete; }
        } /* isComplete */

    } /* class StreamGobbler */

    /**
     * Accepts any name ending in .pid without checking that it is a regular file.
     */
    protected class PidFilenameFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            if (name != null)
            {
                return name.endsWith(".pid");
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Accepts regular files not ending in .pid, so subdirectories are never probed as service
     * scripts.
     */
    protected class NonPidFilenameFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name)
        {
            if (name != null)
            {
                if(name.endsWith(".pid") == false)
                {
                    File file = new File(dir, name);

                    return file.isFile();
                }
            }

            return false;
        }
    }
}
