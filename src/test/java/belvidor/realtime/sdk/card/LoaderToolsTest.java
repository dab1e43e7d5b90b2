package belvidor.realtime.sdk.card;

import static belvidor.realtime.sdk.util.ToolRun.row;
import static belvidor.realtime.sdk.util.ToolRun.rows;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.currency.CurrencyLoader;
import belvidor.realtime.sdk.util.DownloadApp;

/**
 * The loaders, each run as its user runs it against the stand-in database, on files that the test
 * makes: on good input and on the mistake that its code checks for. The full hotcard load bulk
 * loads with bcp, which stubs/bin/bcp.exe stands in for.
 */
public class LoaderToolsTest
{
    private static File home;
    private static File dir;

    @BeforeClass
    public static void useHome() throws Exception
    {
        home = TestHome.use();
        dir = new File(TestHome.dir(), "loader-tools");
        dir.mkdirs();
    }

    @Test
    public void hotcardLoaderLoadsTheFullFileIntoTheShadowTableAndSwitchesAndRejectsABadLine() throws Exception
    {
        File downloads = new File(dir, "hotcards");
        File working = new File(dir, "hotcards-work");
        new File(downloads, "T13BANK").mkdirs();
        working.mkdirs();
        File hotcards = new File(downloads, "T13BANK/Hotcards.txt");
        Files.write(hotcards.toPath(), "4000001300000001,43,,,,20301231\n4000001300000002,41,AB12,001,0115551234,\n".getBytes(StandardCharsets.US_ASCII));
        update("DELETE FROM tm_loaders_downloads WHERE job_type LIKE 'HOTCARDS%'");
        update("INSERT INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, files) VALUES ('T13 Hotcards', 'HOTCARDS_FULL', 'T13BANK', 'COPY', ?, ?, 'Hotcards.txt')",
                downloads.getPath(), downloads.getPath());
        update("REPLACE INTO tm_loaders_loads (job_name, working_dir, native_dir) VALUES ('T13 Hotcard Load', ?, '')", working.getPath());
        String live = row("SELECT x_lock FROM tm_hotcards_lock").get(0);
        String switched = String.valueOf(3 - Integer.parseInt(live));
        try
        {
            String output = run(0, "-Dbelvidor.tranmgr.protect_hotcard_pans=false", HotcardLoader.class.getName(), "T13 Hotcard Load");
            assertTrue(output, output.contains("Success !"));
            assertEquals(switched, row("SELECT x_lock FROM tm_hotcards_lock").get(0));
            assertEquals(Arrays.asList(Arrays.asList("4000001300000001", "43", null, null, null, "2030-12-31 00:00:00"),
                    Arrays.asList("4000001300000002", "41", "AB12", "001", "0115551234", null)),
                    rows("SELECT pan, rsp_code, auth_id_rsp, seq_nr, tel_nr, last_used FROM tm_hotcards ORDER BY pan"));

            // a response code of one character
            Files.write(hotcards.toPath(), "4000001300000003,4,,,,\n".getBytes(StandardCharsets.US_ASCII));
            output = run(1, "-Dbelvidor.tranmgr.protect_hotcard_pans=false", HotcardLoader.class.getName(), "T13 Hotcard Load");
            assertTrue(output, output.contains("Invalid line [4000001300000003,4,,,,]"));
            assertTrue(output, output.contains("Unable to continue ... aborting execution!!"));
            assertEquals("the live table stays", switched, row("SELECT x_lock FROM tm_hotcards_lock").get(0));

            // two institutions' files, each without a newline after its last line
            new File(downloads, "T13BANK2").mkdirs();
            Files.write(hotcards.toPath(), "4000001300000004,43,,,,".getBytes(StandardCharsets.US_ASCII));
            Files.write(new File(downloads, "T13BANK2/Hotcards.txt").toPath(), "4000001300000005,41,,,,".getBytes(StandardCharsets.US_ASCII));
            update("INSERT INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, files) VALUES ('T13 Hotcards 2', 'HOTCARDS_FULL', 'T13BANK2', 'COPY', ?, ?, 'Hotcards.txt')",
                    downloads.getPath(), downloads.getPath());
            output = run(0, "-Dbelvidor.tranmgr.protect_hotcard_pans=false", HotcardLoader.class.getName(), "T13 Hotcard Load");
            assertEquals(output, Arrays.asList(Arrays.asList("4000001300000004", "43"), Arrays.asList("4000001300000005", "41")),
                    rows("SELECT pan, rsp_code FROM tm_hotcards ORDER BY pan"));
        }
        finally
        {
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Hotcards 2'");
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Hotcards'");
            update("DELETE FROM tm_loaders_loads WHERE job_name = 'T13 Hotcard Load'");
        }
    }

    @Test
    public void hotcardLoaderTakesAnIncrementalInsertLineWhoseOtherFieldsAreEmpty() throws Exception
    {
        File downloads = new File(dir, "hotcards-partial");
        new File(downloads, "T13BANK").mkdirs();
        Files.write(new File(downloads, "T13BANK/Hotcards.txt").toPath(),
                "I,4000001300000011,43,,,,20301231\nI,4000001300000011,,,,,\n".getBytes(StandardCharsets.US_ASCII));
        update("DELETE FROM tm_loaders_downloads WHERE job_type LIKE 'HOTCARDS%'");
        update("INSERT INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, files) VALUES ('T13 Hotcards Partial', 'HOTCARDS_PARTIAL', 'T13BANK', 'COPY', ?, ?, 'Hotcards.txt')",
                downloads.getPath(), downloads.getPath());
        update("REPLACE INTO tm_loaders_loads (job_name, working_dir, native_dir) VALUES ('T13 Hotcard Load', ?, '')", dir.getPath());
        try
        {
            String output = run(0, "-Dbelvidor.tranmgr.protect_hotcard_pans=false", HotcardLoader.class.getName(), "T13 Hotcard Load");
            assertTrue(output, output.contains("Success !"));
            assertEquals(Arrays.asList("43", "2030-12-31 00:00:00"), row("SELECT rsp_code, last_used FROM tm_hotcards WHERE pan = '4000001300000011'"));
        }
        finally
        {
            update("DELETE FROM tm_hotcards WHERE pan = '4000001300000011'");
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Hotcards Partial'");
            update("DELETE FROM tm_loaders_loads WHERE job_name = 'T13 Hotcard Load'");
        }
    }

    /** The incremental hotcard load reports a failure of the commit that saves its last batch. */
    @Test
    public void hotcardLoaderIncrementalReportsAFailedLastCommit() throws Exception
    {
        HotcardLoaderIncremental loader = new HotcardLoaderIncremental(false);
        long connection_id;
        try (Statement stmt = loader.cn.createStatement())
        {
            stmt.executeUpdate("INSERT INTO tm_hotcards (pan, rsp_code) VALUES ('4000001300000029', '43')");
            ResultSet rs = stmt.executeQuery("SELECT CONNECTION_ID()");
            rs.next();
            connection_id = rs.getLong(1);
        }
        update("KILL CONNECTION " + connection_id);
        try
        {
            loader.close();
            fail("the lost last batch was taken as saved");
        }
        catch (SQLException e)
        {
            // the connection is gone
        }
        assertEquals(0, rows("SELECT pan FROM tm_hotcards WHERE pan = '4000001300000029'").size());
    }

    @Test
    public void currencyLoaderTakesTheRatesOfKnownCurrenciesAndRejectsABadRecord() throws Exception
    {
        File downloads = new File(dir, "currencies");
        new File(downloads, "T13BANK").mkdirs();
        File currencies = new File(downloads, "T13BANK/Currencies.txt");
        update("DELETE FROM tm_loaders_downloads WHERE job_type = 'CURRENCIES_FULL'");
        update("INSERT INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, files) VALUES ('T13 Currencies', 'CURRENCIES_FULL', 'T13BANK', 'COPY', ?, ?, 'Currencies.txt')",
                downloads.getPath(), downloads.getPath());
        update("REPLACE INTO tm_currencies (currency_code, alpha_code, name, nr_decimals, rate) VALUES ('913', 'T1A', 'Tools One', 2, 1), ('914', 'T1B', 'Tools Two', 0, 1)");
        try
        {
            Files.write(currencies.toPath(), "913,1.25\n\n914, 0.5\n".getBytes(StandardCharsets.US_ASCII));
            String output = run(0, CurrencyLoader.class.getName(), downloads.getPath());
            assertTrue(output, output.contains("Currency loader completed successfully."));
            assertEquals(Arrays.asList(Arrays.asList("913", "1.25"), Arrays.asList("914", "0.5")),
                    rows("SELECT currency_code, rate FROM tm_currencies WHERE currency_code IN ('913', '914') ORDER BY currency_code"));

            // a currency code of two digits
            Files.write(currencies.toPath(), "913,2\n91,1.0\n".getBytes(StandardCharsets.US_ASCII));
            output = run(5, CurrencyLoader.class.getName(), downloads.getPath());
            assertTrue(output, output.contains("The currencies file contains errors or could not be read."));
            assertEquals("1.25", row("SELECT rate FROM tm_currencies WHERE currency_code = '913'").get(0));
        }
        finally
        {
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Currencies'");
            update("DELETE FROM tm_currencies WHERE currency_code IN ('913', '914')");
            update("DELETE FROM tm_currencies_shadow WHERE currency_code IN ('913', '914')");
        }
    }

    @Test
    public void downloadAppCopiesTheJobsFilesAndStopsOnAnUnknownJob() throws Exception
    {
        File remote = new File(dir, "copy-remote");
        File local = new File(dir, "copy-local");
        remote.mkdirs();
        Files.write(new File(remote, "a.txt").toPath(), "first\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(remote, "b.txt").toPath(), "second\n".getBytes(StandardCharsets.US_ASCII));
        update("REPLACE INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, files) VALUES ('T13 Copy', 'T13', 'T13BANK', 'COPY', ?, ?, 'a.txt b.txt')",
                remote.getPath(), local.getPath());
        try
        {
            run(0, DownloadApp.class.getName(), "T13 Copy");
            assertEquals("first\n", new String(Files.readAllBytes(new File(local, "T13BANK/a.txt").toPath()), StandardCharsets.US_ASCII));
            assertEquals("second\n", new String(Files.readAllBytes(new File(local, "T13BANK/b.txt").toPath()), StandardCharsets.US_ASCII));

            String output = run(1, DownloadApp.class.getName(), "T13 No Such Job");
            assertTrue(output, output.contains("Cannot get job details for [T13 No Such Job]"));
        }
        finally
        {
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Copy'");
        }
    }

    /**
     * DownloadApp's FtpClient always uses port 21, so the FTP server (MockFtpServer, see
     * FtpJobServer.java) and DownloadApp run together in a network namespace of their own, where
     * port 21 of the loopback address is theirs alone.
     */
    @Test
    public void downloadAppFetchesTheJobsFilesByFtp() throws Exception
    {
        Assume.assumeTrue("MockFtpServer is not on the test classpath", onClasspath("org.mockftpserver.fake.FakeFtpServer"));
        Assume.assumeTrue("no network namespace can be made", new ProcessBuilder("unshare", "--net", "true").start().waitFor() == 0);
        File local = new File(dir, "ftp-local");
        File ready = new File(dir, "ftp-ready");
        ready.delete();
        update("REPLACE INTO tm_loaders_downloads (job_name, job_type, institution, download_type, remote_dir, local_dir, remote_host, username, password, files) "
                + "VALUES ('T13 Ftp', 'T13', 'T13BANK', 'FTP', '/outgoing', ?, '127.0.0.1', 't13', 'secret', 'c.txt')", local.getPath());
        String server = new File(LoaderToolsTest.class.getResource("/belvidor/realtime/sdk/util/FtpJobServer.java").toURI()).getPath();
        String script = "ip link set lo up"
                + " && { java -cp \"$CP\" " + server + " 21 t13 secret " + ready + " 60 /outgoing/c.txt=$'line one\\nline two\\n' & }"
                + " && for i in $(seq 300); do [ -f " + ready + " ] && break; sleep 0.1; done"
                + " && java -cp \"$CP\" -Dbelvidor.env.dir=" + home + " " + DownloadApp.class.getName() + " 'T13 Ftp';"
                + " status=$?; kill %1; exit $status";
        File output = new File(dir, "ftp-download.txt");
        ProcessBuilder builder = new ProcessBuilder("unshare", "--net", "bash", "-c", script).redirectErrorStream(true).redirectOutput(output);
        builder.environment().put("CP", TestHome.classpath());
        try
        {
            Process process = builder.start();
            process.getOutputStream().close();
            if (!process.waitFor(120, TimeUnit.SECONDS))
            {
                process.destroyForcibly();
                throw new AssertionError("still running after 120 s, see " + output);
            }
            assertEquals(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8), 0, process.exitValue());
            assertEquals("line one\nline two\n", new String(Files.readAllBytes(new File(local, "T13BANK/c.txt").toPath()), StandardCharsets.US_ASCII));
        }
        finally
        {
            update("DELETE FROM tm_loaders_downloads WHERE job_name = 'T13 Ftp'");
        }
    }

    @Test
    public void binLoaderLoadsTheSuppliersBinsAndDeletesThoseItsListNoLongerHolds() throws Exception
    {
        File bins = new File(dir, "bins.csv");
        File working = new File(dir, "bins-work");
        working.mkdirs();
        update("INSERT IGNORE INTO cp_bin_list_suppliers (bin_list_supplier) VALUES ('T13 Supplier')");
        try
        {
            // the caller's example parser (src/test/java/CsvBinParser.java)
            Files.write(bins.toPath(), "455513,16,Test Card\n45551400,19,Test Card\n".getBytes(StandardCharsets.US_ASCII));
            run(0, "belvidor.realtime.sdk.card.binloader.BinLoader", "-parser=CsvBinParser", "-work_dir=" + working, "-file=" + bins, "-supplier=T13 Supplier");
            assertEquals(Arrays.asList(Arrays.asList("455513", "Test Card", "16", "455513", "6"), Arrays.asList("45551400", "Test Card", "19", "455514", "8")),
                    rows("SELECT bin, card, pan_length, bin_prefix, bin_length FROM cp_bins WHERE bin_list_supplier = 'T13 Supplier' ORDER BY bin"));

            Files.write(bins.toPath(), "455513,16,Test Card\n".getBytes(StandardCharsets.US_ASCII));
            run(0, "belvidor.realtime.sdk.card.binloader.BinLoader", "-parser=CsvBinParser", "-work_dir=" + working, "-file=" + bins, "-supplier=T13 Supplier");
            assertEquals(Arrays.asList(Arrays.asList("455513")), rows("SELECT bin FROM cp_bins WHERE bin_list_supplier = 'T13 Supplier'"));
        }
        finally
        {
            update("DELETE FROM cp_bins WHERE bin_list_supplier = 'T13 Supplier'");
            update("DELETE FROM cp_bin_list_suppliers WHERE bin_list_supplier = 'T13 Supplier'");
        }
    }

    @Test
    public void binLoaderRefusesAnUnknownParserAndABinListSupplierThatIsNotConfigured() throws Exception
    {
        File bins = new File(dir, "bins-unknown.csv");
        File working = new File(dir, "bins-work");
        working.mkdirs();
        Files.write(bins.toPath(), "455513,16,Test Card\n".getBytes(StandardCharsets.US_ASCII));
        String output = run(1, "belvidor.realtime.sdk.card.binloader.BinLoader", "-parser=T13NoSuchParser", "-work_dir=" + working,
                "-file=" + bins, "-supplier=T13 Supplier");
        assertTrue(output, output.contains("[ERR] parser class \"T13NoSuchParser\" could not be found"));

        output = run(1, "belvidor.realtime.sdk.card.binloader.BinLoader", "-parser=CsvBinParser", "-work_dir=" + working,
                "-file=" + bins, "-supplier=T13 Nobody");
        assertTrue(output, output.contains("[ERR] unhandled exception while loading"));
        assertTrue(output, output.contains("The BIN list supplier \"t13 nobody\" does not exist in the Belvidor Database."));
        assertTrue(rows("SELECT bin FROM cp_bins WHERE bin_list_supplier = 'T13 Nobody'").isEmpty());
    }

    @Test
    public void currencyBinLoaderLoadsTheBinListIntoTheShadowTableAndSwitches() throws Exception
    {
        File bins = new File(dir, "dcc-bins.csv");
        File working = new File(dir, "dcc-bins-work");
        working.mkdirs();
        Files.write(bins.toPath(), "T13 List,455513,16,978\nT13 List,45551400,19,840\n".getBytes(StandardCharsets.US_ASCII));
        update("INSERT IGNORE INTO tm_dcc_bin_lists (bin_list_name) VALUES ('T13 List')");
        String live = row("SELECT x_lock FROM tm_dcc_bins_lock").get(0);
        try
        {
            String output = run(0, "belvidor.realtime.sdk.card.binloader.CurrencyBinLoader", "-load_type=contextual",
                    "-parser=" + CsvCurrencyBinParser.class.getName(), "-work_dir=" + working, "-file=" + bins);
            assertTrue(output, output.contains("The BIN load completed."));
            assertEquals(String.valueOf(3 - Integer.parseInt(live)), row("SELECT x_lock FROM tm_dcc_bins_lock").get(0));
            // what the Transaction Manager reads
            assertEquals(Arrays.asList(Arrays.asList("455513", "16", "978"), Arrays.asList("45551400", "19", "840")),
                    rows("SELECT bin, pan_length, currency_code FROM tm_dcc_bins WHERE bin_list_name = 'T13 List' ORDER BY bin"));
            // a contextual load leaves the other lists: the seed's (91d_seed_tranmgr_dcc.sql)
            assertEquals(Arrays.asList(Arrays.asList("411111", "16", "840")),
                    rows("SELECT bin, pan_length, currency_code FROM tm_dcc_bins WHERE bin_list_name = 'DCC Bin List'"));
        }
        finally
        {
            update("DELETE FROM tm_dcc_bins WHERE bin_list_name = 'T13 List'");
            update("DELETE FROM tm_dcc_bins_1 WHERE bin_list_name = 'T13 List'");
            update("DELETE FROM tm_dcc_bins_2 WHERE bin_list_name = 'T13 List'");
            update("DELETE FROM tm_dcc_bin_lists WHERE bin_list_name = 'T13 List'");
        }
    }

    // ------------------------------------------------------------------------------------------

    private static boolean onClasspath(String class_name)
    {
        try
        {
            Class.forName(class_name);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
