package belvidor.realtime.apps.systeminfo;

import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.scheduler.ScheduledJobCache;
import belvidor.realtime.apps.scheduler.ScheduledJobDefn;
import belvidor.realtime.apps.cbp.termcounts.CbpToolsTest;
import belvidor.realtime.apps.cbp.termcounts.TerminalCounter;
import belvidor.realtime.apps.cbp.termcounts.TerminalUtils;
import belvidor.realtime.apps.tranmgr.tbp.TBPUtils;
import belvidor.realtime.apps.tranmgr.tbp.TransactionCount;

/**
 * System Info against the stand-in database and the test home: a run with the plug-ins that
 * src/main/sql/41_systeminfo.sql names (the General section, the text report and the encrypted
 * report archive) reports this host's scheduled jobs, and SystemInfoReportDecrypter turns the
 * encrypted archive back into the same report. With the terminal count and transaction volume
 * sections and the HTML report registered, it writes the reports from TerminalCounter's counts and
 * the transaction counts, which TerminalUtils and TBPUtils accept until one is changed.
 */
public class SystemInfoTest
{
    private static final String CONFIG = "LegacyGeneralSection=False\nFullSystemInformation=False\nSaveApplicationLog=False\n"
            + "SaveSystemLog=False\nSaveSecurityLog=False\nSaveClassFileList=False\n";

    @Test
    public void reportIsGeneratedEncryptedAndDecryptedToTheSameText() throws Exception
    {
        File home = TestHome.use();
        File systeminfo_dir = new File(SystemInfo.getSystemInfoDirectoryPath());
        File config = new File(SystemInfoConfig.getDefaultConfigFilePath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), CONFIG.getBytes(StandardCharsets.ISO_8859_1));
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

    @Test
    public void terminalCountAndTransactionVolumeReportsAreWrittenAndValidated() throws Exception
    {
        File home = TestHome.use();
        CbpToolsTest.useHome();
        File config = new File(SystemInfoConfig.getDefaultConfigFilePath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), CONFIG.getBytes(StandardCharsets.ISO_8859_1));
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        TransactionCount count = new TransactionCount(new SimpleDateFormat("yyyyMMdd").format(yesterday), 91323, "Billable", 0x200, "00", 5);
        belvidor.realtime.sdk.ipc.SecurityManager security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
        String secure_value;
        try
        {
            secure_value = count.getHashedCount(security_manager, 5);
        }
        finally
        {
            security_manager.dispose();
        }
        cleanUpReportRows();
        try
        {
            update("INSERT INTO participant (participant_id, participant_name) VALUES (91323, 'T23 Bank')");
            update("INSERT INTO term (id, term_type, term_active, participant_id) VALUES ('T1391323', 91323, 1, 91323), ('T2391323', 91323, 1, 91323)");
            run(0, TerminalCounter.class.getName());
            update("INSERT INTO tbp_tran_counts (participant_id, category_date, category, tran_count, secure_value, message_type, tran_type) VALUES (91323, ?, 'Billable', 5, ?, 512, '00')",
                    count.getDate(), secure_value);
            update("INSERT INTO cfg_custom_classes (unique_name, category, display_name, class_name, parameters, description) VALUES "
                    + "('T23_TERM_COUNTS', 'SYSINFO SECTION COLLECTORS', 'Terminal Count Report', ?, '<parameters><position>2</position><enabled>True</enabled></parameters>', ''), "
                    + "('T23_TRAN_VOLUME', 'SYSINFO SECTION COLLECTORS', 'Transaction Volume Report', ?, '<parameters><position>3</position><enabled>True</enabled></parameters>', ''), "
                    + "('T23_HTML_REPORT', 'SYSINFO REPORT GENERATORS', 'HTML Report', ?, '<parameters><enabled>True</enabled></parameters>', '')",
                    "belvidor.realtime.apps.cbp.termcounts.TerminalCountReportSectionCollector",
                    "belvidor.realtime.apps.tranmgr.tbp.TranVolumeReportSectionCollector",
                    "belvidor.realtime.apps.systeminfo.reportgeneration.generators.HtmlReportGenerator");

            run(home, "", 0, SystemInfo.class.getName(), config.getPath());

            File report_dir = new File(SystemInfo.getSystemInfoDirectoryPath(), "report");
            File term_counts = new File(report_dir, "T23 Bank's (ID 91323) Terminal Count Report - " + new SimpleDateFormat("yyyyMM").format(new Date()) + ".html");
            File tran_volume = new File(report_dir, "T23 Bank's (ID 91323) Transaction Based Pricing Volume Report - " + new SimpleDateFormat("yyyyMM").format(yesterday) + ".html");
            String output = run(0, TerminalUtils.class.getName(), "ValidateReport", term_counts.getPath());
            assertTrue(output, output.contains("SUCCESS: Terminal Count Report was successfully validated."));
            output = run(0, TBPUtils.class.getName(), "ValidateReport", tran_volume.getPath());
            assertTrue(output, output.contains("SUCCESS: Transaction Volume Report was successfully validated."));
            assertTrue(new String(Files.readAllBytes(tran_volume.toPath()), StandardCharsets.ISO_8859_1).contains("0200"));

            for (File report : new File[] { term_counts, tran_volume })
            {
                String contents = new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1);
                Files.write(report.toPath(), contents.replace("T23 Bank", "T23 Bonk").getBytes(StandardCharsets.ISO_8859_1));
            }
            output = run(-1, TerminalUtils.class.getName(), "v", term_counts.getPath());
            assertTrue(output, output.contains("ERROR: The Terminal Count Report appears to have been tampered with."));
            output = run(-1, TBPUtils.class.getName(), "v", tran_volume.getPath());
            assertTrue(output, output.contains("ERROR: The Transaction Volume Report appears to have been tampered with."));
        }
        finally
        {
            cleanUpReportRows();
        }
    }

    /** SystemDiff, run from the SystemInfoUtils menu, writes its HTML report to its end. */
    @Test
    public void systemDiffReportIsWrittenToItsEnd() throws Exception
    {
        File home = TestHome.use();
        File dir = new File(TestHome.dir(), "systemdiff");
        for (String side : new String[] { "source", "target" })
        {
            File data = new File(dir, side + "/system_data");
            data.mkdirs();
            Files.write(new File(data, "java_version.txt").toPath(), ("java.version=" + side + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        File report = new File(dir, "source/SystemDiff.html");
        report.delete();

        run(home, "3\n" + new File(dir, "source") + "\n" + new File(dir, "target") + "\n\n", 0, SystemInfoUtils.class.getName());

        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(html, html.contains("java.version") && html.trim().endsWith("</html>"));
    }

    private static void cleanUpReportRows() throws Exception
    {
        update("DELETE FROM cfg_custom_classes WHERE unique_name LIKE 'T23\\_%'");
        update("DELETE FROM tbp_tran_counts WHERE participant_id = 91323");
        update("DELETE FROM cbp_term_counts WHERE participant_id = 91323");
        update("DELETE FROM term WHERE participant_id = 91323");
        update("DELETE FROM participant WHERE participant_id = 91323");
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
