package belvidor.realtime.apps.systeminfo;

import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.scheduler.ScheduledJobCache;
import belvidor.realtime.apps.scheduler.ScheduledJobDefn;

/**
 * System Info against the stand-in database and the test home: a run with the plug-ins that
 * src/main/sql/41_systeminfo.sql names (the General section, the text report and the encrypted
 * report archive) reports this host's scheduled jobs, and SystemInfoReportDecrypter turns the
 * encrypted archive back into the same report.
 */
public class SystemInfoTest
{
    @Test
    public void reportIsGeneratedEncryptedAndDecryptedToTheSameText() throws Exception
    {
        File home = TestHome.use();
        File systeminfo_dir = new File(SystemInfo.getSystemInfoDirectoryPath());
        File config = new File(SystemInfoConfig.getDefaultConfigFilePath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("LegacyGeneralSection=False\nFullSystemInformation=False\nSaveApplicationLog=False\n"
                + "SaveSystemLog=False\nSaveSecurityLog=False\nSaveClassFileList=False\n").getBytes(StandardCharsets.ISO_8859_1));
        File distribution_dir = new File(systeminfo_dir, "distribution");
        deleteFiles(distribution_dir);

        // a scheduled job for the General section to report
        String job_name = "/systeminfo-test/" + System.currentTimeMillis();
        ScheduledJobDefn job = new ScheduledJobDefn();
        job.fromXml("<scheduled_job><name>" + job_name + "</name><display_name>System Info test job</display_name>"
                + "<enabled>false</enabled><monitored>false</monitored>"
                + "<schedules><schedule><name>once</name><fixed><date_time>2030-01-01T00:00:00</date_time></fixed></schedule></schedules>"
                + "<steps><step><name>nothing</name><on_failure>CONTINUE</on_failure><os_command><command_string>true</command_string></os_command></step></steps>"
                + "</scheduled_job>");
        ScheduledJobCache jobs = new ScheduledJobCache();
        jobs.addScheduledJob(job);
        try
        {
            run(home, "", 0, SystemInfo.class.getName(), config.getPath());

            String report = new String(Files.readAllBytes(new File(systeminfo_dir, "report/SystemInfo.txt").toPath()),
                    StandardCharsets.ISO_8859_1);
            assertTrue("job not in the report: " + report, report.contains(job_name));

            File[] encrypted = distribution_dir.listFiles((dir, name) -> name.startsWith("Encrypted."));
            assertNotNull(encrypted);
            assertEquals("encrypted reports", 1, encrypted.length);
            String archive_name = encrypted[0].getName().substring("Encrypted.".length());
            assertTrue("the archive is left only encrypted", !new File(distribution_dir, archive_name).exists());

            File decrypted_dir = new File(TestHome.dir(), "systeminfo-decrypted");
            decrypted_dir.mkdirs();
            deleteFiles(decrypted_dir);
            run(home, "", 0, SystemInfoReportDecrypter.class.getName(), encrypted[0].getPath(),
                    decrypted_dir.getPath());

            assertEquals(report, zipEntry(new File(decrypted_dir, archive_name), "SystemInfo.txt"));
        }
        finally
        {
            jobs.deleteScheduledJob(job);
        }
    }

    private static String zipEntry(File zip, String name) throws Exception
    {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
        {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                if (new File(entry.getName().replace('\\', '/')).getName().equals(name))
                {
                    return new String(readAll(in), StandardCharsets.ISO_8859_1);
                }
            }
        }
        throw new AssertionError(name + " not in " + zip);
    }

    private static byte[] readAll(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void deleteFiles(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
    }
}
