package belvidor.realtime.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DownloadApp is designed to be run by the OS task scheduler. It downloads files specified in
 * settlement loader schedules.
 * <P>
 * DownloadApp currently supports only FTP and copying file from one local folder to another. If a loader requires
 * other protocols, then it is recommended that a new application is written from the DownloadApp source. One option is
 * to call a ksh script to perform the download.
 * 
 * <P>
 * Example usage in a crontab:
 * <PRE>
 * 0-59 0 * * * &/bin/sh -c "export CLASSPATH=/Belvidor/Realtime/Components;jre/bin/java belvidor.realtime.sdk
 *              .util.DownloadApp downloads/VISA/CB_REPORT &gt;& downloads/VISA/CB_REPORT.log"
 * </PRE>
 */
public class DownloadApp
{
    /**
     * Constructor.
     * @param job_name the name of the job to run
     */
    public DownloadApp(String job_name)
    {
        // The job name is the key of the row read from tm_loaders_downloads.
        this.job_name = job_name;
    }

    /**
     * Downloads the files.
     * @throws SQLException
     * @throws IOException
     */
    private void run() throws SQLException, IOException
    {
        // Get job details from database.
        JobDetails job = getJobDetails();
        if (job == null)
        {
            // No row for the name means the scheduled job is not configured, so the run stops.
            throw new RuntimeException("Cannot get job details for [" + job_name + "]");
        }

        // Execute the download method.
        if (job.download_type.equalsIgnoreCase(DOWNLOAD_FTP))
        {
            doFtp(job);
        }
        else if (job.download_type.equalsIgnoreCase(DOWNLOAD_COPY))
        {
            doCopy(job);
        }
        else
        {
            throw new RuntimeException("Unrecognized download type: [" + job.download_type + "]");
        }
    }

    /**
     * Downloads the files via FTP.
     * @param job the job details
     * @throws IOException
     */
    private void doFtp(JobDetails job) throws IOException
    {
        // Create the FTP object and log in.
        FtpClient ftp = new FtpClient(job.remote_host);
        ftp.login(job.username, job.password);
        ftp.cd(job.remote_dir);

        // For each file to download, get the file, create the destination directory, and write the file.
        String[] files = job.files.split("\\s+");
        for (int i = 0; i < files.length; i++)
        {
            // Get file.
            BufferedReader reader = ftp.getAscii(files[i]);

            // Get destination directory and create if necessary.
            File file = new File(belvidor.realtime.sdk.env.Shell.joinPaths(job.local_dir, job.institution), files[i]);
            File directory = file.getParentFile();
            if (!directory.exists())
            {
                if (!directory.mkdirs())
                {
                    throw new IOException("The destination directory could not be created. Please ensure that the"
                            + " current user has write access.");
                }
            }

            // Write downloaded bytes to file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));

            String line;
            for (line = reader.readLine(); line != null; line = reader.readLine())
            {
                writer.write(line);
                writer.newLine();
            }
            // If reading or writing throws, these streams and the FTP connection are left open,
            // and the files not yet done are skipped.
            writer.close();
            reader.close();
        }

        ftp.closeServer();
    }

    /**
     * Copies from one local folder to another.
     * @param job the job details
     * @throws IOException
     */
    private void doCopy(JobDetails job) throws IOException
    {
        // For each file to download, copy the file and create the destination directory.
        String[] files = job.files.split("\\s+");
        for (int i = 0; i < files.length; i++)
        {
            // Create source and destination objects.
            File source = new File(job.remote_dir, files[i]);
            // Unlike doFtp, remote_dir here is a local source folder, and no host or login is
            // used.
            File destination = new File(belvidor.realtime.sdk.env.Shell.joinPaths(job.local_dir, job.institution),
                    files[i]);

            // Create destination directory and write file.
            belvidor.realtime.sdk.env.Shell.copyFile(source, destination, null);
        }
    }

    /**
     * Returns details for the job.
     * @return the job details
     * @throws SQLException
     */
    private JobDetails getJobDetails() throws SQLException
    {
        Connection cn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        JobDetails result = null;

        try
        {
            cn = belvidor.realtime.sdk.jdbc.JdbcManager.getDefaultConnection();
            ps = cn
                    .prepareStatement("SELECT job_type, institution, download_type, remote_dir, " + "local_dir, "
                            + "remote_host, " + "username, " + "password, " + "files "
                            + "FROM tm_loaders_downloads WHERE job_name = ?");
            ps.setString(1, job_name);
            rs = ps.executeQuery();
            if (rs.next())
            {
                result = new JobDetails();
                result.job_type = rs.getString(1);
                result.institution = rs.getString(2);
                result.download_type = rs.getString(3);
                result.remote_dir = rs.getString(4);
                // Only local_dir goes through property expansion; a null value here throws in
                // expandString.
                result.local_dir = expandString(rs.getString(5));
                result.remote_host = rs.getString(6);
                result.username = rs.getString(7);
                result.password = rs.getString(8);
                result.files = rs.getString(9);
            }
            // The read is committed before cleanup, so the connection is handed back with no open
            // transaction.
            belvidor.realtime.sdk.jdbc.JdbcManager.commit(cn, ps, rs);
        }
        finally
        {
            belvidor.realtime.sdk.jdbc.JdbcManager.cleanup(cn, ps, rs);
        }
        // The result is null when no row matched the job name.
        return result;
    }

    /**
     * Expands variables in the string.
     * @param input the string to expand
     * @return the expanded string
     */
    private String expandString(String input)
    {
        // Empty input is returned as it is, with no expansion.
        if (input.equals(""))
        {
            return input;
        }

        PropertyExpander pe = PropertyExpander.getInstance();
        // This sets belvidor.dir on the shared PropertyExpander instance, so the value stays
        // visible to other users of it.
        pe.setProperty("belvidor.dir", belvidor.realtime.sdk.env.Shell.getBelvidorDirectory());
        return pe.expandString(input);
    }

    /**
     * Entry point. Expects the job name as the single command argument.
     * @param args
     */
    public static void main(String[] args)
    {
        if (args.length != 1)
        {
            System.out.println("Usage:");
            System.out.println("   belvidor.realtime.sdk.util.DownloadApp <job_name>");
            System.out.println(" job_name: the name of the scheduled job");
            // The exit code 1 signals a usage error to the scheduler.
            System.exit(1);
        }

        String job_name = args[0];
        DownloadApp app = new DownloadApp(job_name);
        try
        {
            app.run();
        }
        catch (Exception e)
        {
            // Any failure is rethrown unchecked, so the JVM ends with a stack trace and a non-zero
            // status the scheduler can see.
            throw new RuntimeException(e);
        }
    }

    /**
     * Internal class for storing details for a job.
     */
    private static class JobDetails
    {
        String job_type;
        String institution;
        String download_type;
        String remote_dir;
        String local_dir;
        String remote_host;
        String username;
        String password;
        String files;
    }

    /** The schedule job name. */
    private String job_name;

    private static final String DOWNLOAD_FTP = "FTP";
    private static final String DOWNLOAD_COPY = "COPY";
}
