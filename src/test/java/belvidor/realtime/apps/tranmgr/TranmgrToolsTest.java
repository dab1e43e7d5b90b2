package belvidor.realtime.apps.tranmgr;

import static belvidor.realtime.sdk.util.ToolRun.row;
import static belvidor.realtime.sdk.util.ToolRun.rows;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.apps.tranmgr.datamigration.BINSensitiveDataMigrationUtil;
import belvidor.realtime.apps.tranmgr.datamigration.TransactionSensitiveDataMigrationUtil;
import belvidor.realtime.apps.tranmgr.datamigration.UIFunctionSensitiveDataMigrationUtil;
import belvidor.realtime.apps.tranmgr.emv.MasterCardMChip4EmvScheme;
import belvidor.realtime.apps.tranmgr.tbp.TBPUtils;
import belvidor.realtime.apps.tranmgr.tbp.TransactionCountPurger;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ToolRun;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The command-line tools of the Transaction Manager, each run as its user runs it against the
 * stand-in database: on good input and on the mistake that its code checks for.
 */
public class TranmgrToolsTest
{
    private static File home;

    @BeforeClass
    public static void useHome() throws Exception
    {
        home = TestHome.use();
        // SecurityManager reads the Certificate Manager's address and the current data key at start.
        update("INSERT INTO pki_certmgr_config (host, service_port) SELECT '127.0.0.1', 47899 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM pki_certmgr_config)");
        if (rows("SELECT 1 FROM pki_keys WHERE state = 1").isEmpty())
        {
            String output = run(-1, SecurityUtils.class.getName(), "-g");
            assertTrue(output, output.contains("was generated and set as the current key"));
        }
    }

    @Test
    public void transactionCleanerDropsArchivesAndCleansAndRefusesANegativeThrottle() throws Exception
    {
        cleanUpPartitions();
        update("DELETE FROM tm_ui_functions_to_tm WHERE issuer_name = 'T13'");
        update("CREATE TABLE tm_trans_91301 LIKE tm_trans_1");
        update("CREATE TABLE tm_trans_91302 LIKE tm_trans_1");
        // 91301 ended 30 days ago (past both periods), 91302 8 days ago (past the retention period only)
        update("INSERT INTO tm_tv_partition_info (partition_nr, min_row_nr, max_row_nr, refresh_row_nr, creation_date, start_date, end_date, state) VALUES "
                + "(91301, 0, 0, 0, NOW() - INTERVAL 31 DAY, NOW() - INTERVAL 31 DAY, NOW() - INTERVAL 30 DAY, 2), "
                + "(91302, 0, 0, 0, NOW() - INTERVAL 9 DAY, NOW() - INTERVAL 9 DAY, NOW() - INTERVAL 8 DAY, 2)");
        update("INSERT INTO tm_trans_91302 (tran_nr, state, msg_class, msg_type, source_node, source_node_key, sink_node, control_node, in_req) "
                + "VALUES (1, 0, 1, 512, 'T13_SOURCE', 'k1', 'T13_SINK', 'NIL', NOW() - INTERVAL 8 DAY)");
        update("INSERT INTO tm_ui_functions_to_tm (function_type, issuer_name, date_logged) VALUES (1, 'T13', NOW() - INTERVAL 10 DAY), (1, 'T13', NOW())");
        try
        {
            String output = run(0, TransactionCleaner.class.getName(), "-mrp", "7", "-merp", "14", "-ddd", "20", "-s", "servercursors", "-t", "50");
            assertTrue(output, output.contains("... Dropped 1 transaction tables"));
            assertTrue(output, output.contains("... Archived 1 transaction tables"));
            assertTrue(output, output.contains("Cleaning batches...\n\t... Scanned "));
            assertTrue(output, output.contains("Cleaning settlement_entities...\n\t... Scanned "));
            assertTrue(output, output.contains(" - tm_trans_91302\n\t   ... Scanned 1 rows\n\t   ... Deleted 1 rows"));
            assertEquals(Arrays.asList(Arrays.asList("91302", "3")), rows("SELECT partition_nr, state FROM tm_tv_partition_info WHERE partition_nr IN (91301, 91302)"));
            assertTrue(rows("SHOW TABLES LIKE 'tm_trans_91301'").isEmpty());
            assertEquals("1", row("SELECT COUNT(*) FROM tm_ui_functions_to_tm WHERE issuer_name = 'T13'").get(0));

            output = run(1, belvidor.realtime.apps.tranmgr.cleaner.TransactionCleaner.class.getName(), "-mrp", "7", "-t", "-5");
            assertTrue(output, output.contains("Throttle incorrectly specified on command line."));
        }
        finally
        {
            cleanUpPartitions();
            update("DELETE FROM tm_ui_functions_to_tm WHERE issuer_name = 'T13'");
        }
    }

    private static void cleanUpPartitions() throws Exception
    {
        // (DROP TABLE IF EXISTS of a missing table leaves a warning, for which the pool closes the connection)
        for (List<String> table : rows("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name IN ('tm_trans_91301', 'tm_trans_91302')"))
        {
            update("DROP TABLE " + table.get(0));
        }
        update("DELETE FROM tm_tv_partition_info WHERE partition_nr IN (91301, 91302)");
    }

    @Test
    public void securityUtilsMakesTheSaltOnceAndAKeyAndRejectsAnUnknownArgument() throws Exception
    {
        List<String> current = row("SELECT key_nr FROM pki_keys WHERE state = 1");
        String output = run(-1, SecurityUtils.class.getName(), "-s");
        assertTrue(output, output.contains("Salt was generated and stored.") || output.contains("Salt already exists"));
        output = run(-1, SecurityUtils.class.getName(), "-s");
        assertTrue(output, output.contains("Salt already exists so no action will be taken."));

        output = run(-1, SecurityUtils.class.getName(), "-g");
        String key_nr = row("SELECT key_nr FROM pki_keys WHERE state = 1").get(0);
        try
        {
            assertTrue(output, output.contains("Key number " + key_nr + " was generated and set as the current key."));
            assertNotEquals(current.get(0), key_nr);
            AuditKeyStore key_store = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
            key_store.load(Files.newInputStream(new File(SecurityUtils.getFilename()).toPath()), KeyStoreManager.getMainKeyStorePassword());
            assertNotNull(key_store.getKey("BelvidorKey" + key_nr, KeyStoreManager.getMainKeyStorePassword()));
            assertNotNull(key_store.getKey("BelvidorHashSalt", KeyStoreManager.getMainKeyStorePassword()));
        }
        finally
        {
            // the key that was current stays the current one for the other tests
            update("DELETE FROM pki_keys WHERE key_nr = ?", Integer.valueOf(key_nr));
            update("UPDATE pki_keys SET state = 1 WHERE key_nr = ?", Integer.valueOf(current.get(0)));
        }

        output = run(-1, SecurityUtils.class.getName(), "-x");
        assertTrue(output, output.contains("Invalid argument [-x]"));
    }

    /**
     * SecurityUtils' menu as its user answers it: Export Key lists the data keys under the aliases
     * they were stored with, and Delete Key lists them and deletes one that is not current, from the
     * key store and from pki_keys.
     */
    @Test
    public void securityUtilsMenuListsTheKeysToExportAndDeletesOneThatIsNotCurrent() throws Exception
    {
        String current = row("SELECT key_nr FROM pki_keys WHERE state = 1").get(0);
        run(0, SecurityUtils.class.getName(), "-g");
        String key_nr = row("SELECT key_nr FROM pki_keys WHERE state = 1").get(0);
        update("UPDATE pki_keys SET state = 0 WHERE key_nr = ?", Integer.valueOf(key_nr));
        update("UPDATE pki_keys SET state = 1 WHERE key_nr = ?", Integer.valueOf(current));
        try
        {
            AuditKeyStore key_store = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
            key_store.load(Files.newInputStream(new File(SecurityUtils.getFilename()).toPath()), KeyStoreManager.getMainKeyStorePassword());
            // the new key is the newest, so the last that Delete Key lists; Exit follows the keys
            long keys = Collections.list(key_store.aliases()).stream().filter(alias -> alias.matches("BelvidorKey[0-9]+")).count();
            String output = ToolRun.converse(home, new String[] { "5", String.valueOf(keys + 1), "3", String.valueOf(keys), "y", "6" }, 0,
                    SecurityUtils.class.getName());
            assertTrue(output, output.contains(".\tBelvidorKey" + key_nr + "\t\t"));
            assertTrue(output, output.contains("The Realtime key with alias \"BelvidorKey" + key_nr + "\" was successfully deleted."));
            assertTrue(rows("SELECT 1 FROM pki_keys WHERE key_nr = ?", Integer.valueOf(key_nr)).isEmpty());
            key_store.load(Files.newInputStream(new File(SecurityUtils.getFilename()).toPath()), KeyStoreManager.getMainKeyStorePassword());
            assertFalse(key_store.containsAlias("BelvidorKey" + key_nr));
        }
        finally
        {
            update("DELETE FROM pki_keys WHERE key_nr = ?", Integer.valueOf(key_nr));
        }
    }

    @Test
    public void tbpUtilsUpdatesTheExceptionCategoriesAndRejectsAnUnknownStatus() throws Exception
    {
        update("DELETE FROM tbp_exception_categories WHERE profile = 't13_profile'");
        update("INSERT INTO tbp_exception_categories (priority, category, profile, description, secure_value, participant_id) "
                + "VALUES (9130, 'T13 Category', 't13_profile', 'Tools test.', NULL, NULL)");
        File response = new File(TestHome.dir(), "tbp-exceptions.xml");
        try
        {
            writeExceptions(response, "enabled");
            String output = run(0, TBPUtils.class.getName(), "UpdateExceptions", response.getPath());
            assertTrue(output, output.contains("INFO: Updating exception category 'T13 Category' state to enabled."));
            String enabled = row("SELECT secure_value FROM tbp_exception_categories WHERE profile = 't13_profile'").get(0);
            assertNotNull(enabled);

            writeExceptions(response, "disabled");
            run(0, TBPUtils.class.getName(), "u", response.getPath());
            assertNotEquals(enabled, row("SELECT secure_value FROM tbp_exception_categories WHERE profile = 't13_profile'").get(0));

            writeExceptions(response, "sometimes");
            output = run(1, TBPUtils.class.getName(), "UpdateExceptions", response.getPath());
            assertTrue(output, output.contains("Invalid status for exception category in the input response file."));
        }
        finally
        {
            update("DELETE FROM tbp_exception_categories WHERE profile = 't13_profile'");
        }
    }

    private static void writeExceptions(File response, String status) throws Exception
    {
        Files.write(response.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                + "<properties>\n<entry key=\"T13 Category\">" + status + "</entry>\n</properties>\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tbpUtilsValidatesAVolumeReportAndFindsItTampered() throws Exception
    {
        File report = new File(TestHome.dir(), "TranVolumeReport_202401.html");
        String contents = "<html>\n<body>Requests 12</body>\n</html>\n";
        belvidor.realtime.sdk.ipc.SecurityManager security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
        String hash;
        try
        {
            hash = Base64.byteArrayToBase64(security_manager.hash(
                    belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(report.getName()),
                    Transform.getData(contents.replace("\n", "")),
                    belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));
        }
        finally
        {
            security_manager.dispose();
        }
        String hash_line = "<meta name=\"hash\" content=\"" + hash + "\">\n";
        Files.write(report.toPath(), (contents + hash_line).getBytes(StandardCharsets.UTF_8));
        String output = run(0, TBPUtils.class.getName(), "ValidateReport", report.getPath());
        assertTrue(output, output.contains("SUCCESS: Transaction Volume Report was successfully validated."));

        Files.write(report.toPath(), (contents.replace("12", "13") + hash_line).getBytes(StandardCharsets.UTF_8));
        output = run(-1, TBPUtils.class.getName(), "v", report.getPath());
        assertTrue(output, output.contains("ERROR: The Transaction Volume Report appears to have been tampered with."));
    }

    @Test
    public void transactionCountPurgerRemovesTheDaysPastRetentionAndStopsWithoutADataSource() throws Exception
    {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        update("DELETE FROM tbp_tran_counts WHERE category = 'T13 Category'");
        update("INSERT INTO tbp_tran_counts (participant_id, category_date, category, tran_count) VALUES (NULL, '20190105', 'T13 Category', 3), (NULL, ?, 'T13 Category', 4)", today);
        try
        {
            run(0, TransactionCountPurger.class.getName());
            assertEquals(Arrays.asList(Arrays.asList(today)), rows("SELECT category_date FROM tbp_tran_counts WHERE category = 'T13 Category'"));

            File empty_home = new File(TestHome.dir(), "tranmgr-tools-empty-home");
            empty_home.mkdirs();
            run(empty_home, "", 2, TransactionCountPurger.class.getName());
        }
        finally
        {
            update("DELETE FROM tbp_tran_counts WHERE category = 'T13 Category'");
        }
    }

    @Test
    public void masterCardMChip4SchemeShowsEachUpdateOfTheArc() throws Exception
    {
        String output = run(0, MasterCardMChip4EmvScheme.class.getName());
        // 0x0012, then PIN try counter 3 in the high nibble of byte 1, the approve bit 0x10 of byte
        // 2 cleared and set, the update PIN try counter bit 0x08 and offline counter action 0x03
        assertTrue(output, output.contains("Default arc: 0012\nInitial arc: 0012\nPIN Try = 3 0312\nDecline0302\nApprove0312\n"
                + "Update PIN try counter031A\nUpdate PIN try counter031B\n"));
    }

    @Test
    public void hotcardMigrationAsksForExactlyOneOption() throws Exception
    {
        String output = run(1, HotcardMigration.class.getName());
        assertTrue(output, output.contains("No migration option specified."));

        output = run(1, HotcardMigration.class.getName(), "-migrate", "-rotatekey");
        assertTrue(output, output.contains("Only one migration option may be specified."));
    }

    @Test
    public void sensitiveDataMigrationUtilitiesRefuseWhatTheyDoNotKnow() throws Exception
    {
        // without migrate, revert or rotatekey the BIN migration does nothing
        String output = run(0, BINSensitiveDataMigrationUtil.class.getName(), "-silent:true");
        assertTrue(output, output.contains("Please specify either 'rotatekey', 'migrate' or 'revert'."));

        for (Class<?> utility : new Class<?>[] { TransactionSensitiveDataMigrationUtil.class, UIFunctionSensitiveDataMigrationUtil.class })
        {
            output = run(1, utility.getName(), "-bogus:1");
            assertTrue(output, output.contains("Incorrect arguments have been supplied."));
        }
    }

    @Test
    public void routeQueryFindsTheSinkNodeOfAnInstitutionAndAsksForAMissingInstitutionId() throws Exception
    {
        // the seed's route: Source Node's routing group sends institution 87654321 to Sink Node
        List<List<String>> source_nodes = rows("SELECT node FROM tm_source_nodes ORDER BY node");
        String source_node = String.valueOf(source_nodes.indexOf(Arrays.asList("Source Node")) + 1);
        String output = run(home, String.join("\n", "2", "1", "87654321", "2", source_node, "4", "R", "0", ""), 0, RouteQuery.class.getName());
        assertTrue(output, output.contains("Transactions will be routed to the sink node: Sink Node"));

        output = run(home, String.join("\n", "2", "2", source_node, "4", "R", "0", ""), -1, RouteQuery.class.getName());
        assertTrue(output, output.contains("Error: Specify the Institution ID."));
    }

    @Test
    public void routeQueryReportsTheRoutesOfACardAtACardAcceptorAndTheDccProvidersSinkNodeAndFindsNoUnknownCard() throws Exception
    {
        // card T13 Card (BIN 455520) totalled in T13 Totals, which routing group Default routes to
        // Sink Node for goods and services; the DCC card acceptor is of the seed's routing group
        // DCC, whose provider DCCP1 goes to DCC Sink Node (91d_seed_tranmgr_dcc.sql)
        update("INSERT INTO tm_card_acceptor (card_acceptor, name_location, routing_group, limits_class) VALUES "
                + "('T13CA0000000001', 'T13 Shop Cape Town', 'Default', 'T13 Limits'), ('T13CA0000000002', 'T13 Cafe Durban', 'DCC', 'T13 Limits')");
        update("INSERT INTO cp_card_profiles (card_profile, intervention_action) VALUES ('T13 Profile', '')");
        update("INSERT INTO cp_cards (card, card_type, card_profile, foreign_card) VALUES ('T13 Card', 'Debit', 'T13 Profile', 0)");
        update("INSERT INTO cp_bins (bin, card, description, pan_length, exclude, issuer_connected) VALUES ('455520', 'T13 Card', 'T13', 16, 0, 0)");
        update("INSERT INTO cp_totals_groups (totals_group) VALUES ('T13 Totals')");
        update("INSERT INTO cp_attached_accounts (card, account_profile, totals_group) VALUES ('T13 Card', 'Default', 'T13 Totals')");
        update("INSERT INTO tm_tran_groups (tran_group, tran_type, extended_tran_type) VALUES ('T13 Group', '00', '')");
        update("INSERT INTO tm_routes (node, sink_node_group, routing_group, totals_group, tran_group, draft_capture) VALUES ('Sink Node', NULL, 'Default', 'T13 Totals', 'T13 Group', 0)");
        File report = new File(TestHome.dir(), "T13RouteReport.html");
        report.delete();
        try
        {
            // by card: PAN, account type 00, the card acceptor searched by part of its name/location, the report
            String output = run(home, String.join("\n", "1", "1", "4555200000000001", "2", "0", "4", "2", "1", "Shop Cape", "1", "R",
                    "5", TestHome.dir().getPath(), "T13RouteReport", "R", "0", ""), 0, RouteQuery.class.getName());
            assertTrue(output, output.contains("Report generated successfully:\n" + report.getPath()));
            String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<td>455520******0001</td>\n<td>00</td>\n<td>T13 Shop Cape Town</td>"));
            assertTrue(html, html.contains("<td width='300px'>Sink Node</td>\n<td>Sink Node</td>"));
            assertTrue(html, html.contains("<option>00 - Goods and services</option>"));

            // by DCC provider: the card acceptor searched by its ID code
            output = run(home, String.join("\n", "3", "1", "DCCP1", "3", "2", "2", "T13CA0000000002", "1", "R", "4", "R", "0", ""), -1,
                    RouteQuery.class.getName());
            assertTrue(output, output.contains("Transactions will be routed to the sink node: DCC Sink Node"));

            // a card that no BIN holds, at the card acceptor picked from the list
            List<List<String>> card_acceptors = rows("SELECT card_acceptor FROM tm_card_acceptor ORDER BY name_location, card_acceptor");
            String card_acceptor = String.valueOf(card_acceptors.indexOf(Arrays.asList("T13CA0000000001")) + 1);
            output = run(home, String.join("\n", "1", "1", "9999000000000001", "2", "0", "4", "1", card_acceptor, "R", "5", "R", "0", ""), -1,
                    RouteQuery.class.getName());
            assertTrue(output, output.contains("Card Acceptor [T13 Shop Cape Town]"));
            assertTrue(output, output.contains("Error: No card found for PAN '9999000000000001'."));
        }
        finally
        {
            update("DELETE FROM tm_routes WHERE tran_group = 'T13 Group'");
            update("DELETE FROM tm_tran_groups WHERE tran_group = 'T13 Group'");
            update("DELETE FROM cp_attached_accounts WHERE card = 'T13 Card'");
            update("DELETE FROM cp_totals_groups WHERE totals_group = 'T13 Totals'");
            update("DELETE FROM cp_bins WHERE card = 'T13 Card'");
            update("DELETE FROM cp_cards WHERE card = 'T13 Card'");
            update("DELETE FROM cp_card_profiles WHERE card_profile = 'T13 Profile'");
            update("DELETE FROM tm_card_acceptor WHERE card_acceptor IN ('T13CA0000000001', 'T13CA0000000002')");
        }
    }

    @Test
    public void routeQueryRoutesAnUnknownSinkNodeWithAKnownGroupToTheGroup() throws Exception
    {
        update("INSERT INTO tm_sink_node_groups (sink_node_group) VALUES ('T36 Group')");
        update("INSERT INTO tm_sink_node_groups_map (sink_node_group, sink_node) VALUES ('T36 Group', 'Sink Node')");
        try
        {
            RouteQueryRouteFactory factory = new RouteQueryRouteFactory();
            factory.initialize();
            Route route = factory.newRoute("T36 Unknown Node", "T36 Group", 0, "Default");
            assertFalse(route.destinationIsSinkNode());
            assertEquals("T36 Group", route.getDestinationName());
        }
        finally
        {
            update("DELETE FROM tm_sink_node_groups_map WHERE sink_node_group = 'T36 Group'");
            update("DELETE FROM tm_sink_node_groups WHERE sink_node_group = 'T36 Group'");
        }
    }

    /**
     * The data migrations encrypt, re-encrypt under a new key and decrypt under the data key that
     * SecurityManager gets from the Certificate Manager (CertificateManagerProcess, service port
     * 47740, command port 47741, serving this home's key store with the key that SecurityUtils -g
     * makes current; started again for the new key, as the key rotation asks). The run takes its
     * turn with the Transaction Manager runs (TranmgrRun's lock), which set pki_certmgr_config too.
     */
    @Test
    public void dataMigrationsEncryptRotateTheKeyAndRevertUnderTheCertificateManagersKey() throws Exception
    {
        TranmgrRun turn = new TranmgrRun();
        List<String> current = row("SELECT key_nr FROM pki_keys WHERE state = 1");
        List<List<String>> certmgr_config = rows("SELECT host, service_port, command_port FROM pki_certmgr_config");
        Process certmgr = null;
        update("INSERT INTO cp_bin_list_suppliers (bin_list_supplier) VALUES ('T13 Migration')");
        update("INSERT INTO cp_bins (bin, card, pan_length, bin_list_supplier) VALUES ('45551300', 'Test Card', 16, 'T13 Migration')");
        String live = row("SELECT x_lock FROM tm_hotcards_lock").get(0);
        update("INSERT INTO tm_hotcards_" + live + " (pan, rsp_code, tel_nr) VALUES ('4000001399999999', '43', 'T13 Migration')");
        // a processed UI function whose data is only the receiving institution and the encrypted flag
        update("INSERT INTO tm_ui_functions_to_tm (function_type, issuer_name, function_data, date_logged, state) VALUES (2, 'T13 Migration', '87654321,1', NOW(), 2)");
        List<String> key_nrs = new ArrayList<String>();
        try
        {
            for (String option : new String[] { "-g", "-s" })
            {
                run(0, SecurityUtils.class.getName(), option);
            }
            key_nrs.add(row("SELECT key_nr FROM pki_keys WHERE state = 1").get(0));
            update("DELETE FROM pki_certmgr_config");
            update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES ('127.0.0.1', 47740, 47741)");
            certmgr = startCertificateManager("tranmgr-tools-certmgr.txt");

            // BINs longer than six digits encrypted
            run(0, "-Dbelvidor.tranmgr.protect_bins=true", BINSensitiveDataMigrationUtil.class.getName(), "-migrate", "-silent:true");
            String encrypted_bin = row("SELECT bin FROM cp_bins WHERE bin_list_supplier = 'T13 Migration'").get(0);
            assertTrue(encrypted_bin, encrypted_bin.startsWith("E"));

            // the clear hotcard PANs encrypted into the shadow table, which becomes live
            String output = run(0, HotcardMigration.class.getName(), "-migrate", "-silent:true");
            assertTrue(output, output.contains("Migration finished."));
            String encrypted_pan = row("SELECT pan FROM tm_hotcards WHERE tel_nr = 'T13 Migration'").get(0);
            assertNotEquals("4000001399999999", encrypted_pan);

            // the transactions' and UI functions' encrypted data re-encrypted under the current key
            for (Class<?> utility : new Class<?>[] { TransactionSensitiveDataMigrationUtil.class, UIFunctionSensitiveDataMigrationUtil.class })
            {
                run(0, utility.getName(), "-silent:true");
            }
            assertEquals("87654321,1", row("SELECT function_data FROM tm_ui_functions_to_tm WHERE issuer_name = 'T13 Migration'").get(0));

            // a new key, which the Certificate Manager loads when it starts again
            run(0, SecurityUtils.class.getName(), "-g");
            key_nrs.add(row("SELECT key_nr FROM pki_keys WHERE state = 1").get(0));
            certmgr.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            certmgr = startCertificateManager("tranmgr-tools-certmgr-new-key.txt");

            // the BIN loader takes no BINs of a supplier whose stored BINs are under the old key
            File bins = new File(TestHome.dir(), "tranmgr-tools-bins.csv");
            Files.write(bins.toPath(), "45551300,16,Test Card\n".getBytes(StandardCharsets.US_ASCII));
            output = run(1, "-Dbelvidor.tranmgr.protect_bins=true", "belvidor.realtime.sdk.card.binloader.BinLoader", "-parser=CsvBinParser",
                    "-work_dir=" + TestHome.dir(), "-file=" + bins, "-supplier=T13 Migration");
            assertTrue(output, output.contains("Existing BINs in the database are encrypted under an outdated data encryption key"));

            // the encrypted BINs and hotcard PANs re-encrypted under the new key
            run(0, "-Dbelvidor.tranmgr.protect_bins=true", BINSensitiveDataMigrationUtil.class.getName(), "-rotatekey", "-silent:true");
            String rotated_bin = row("SELECT bin FROM cp_bins WHERE bin_list_supplier = 'T13 Migration'").get(0);
            output = run(0, HotcardMigration.class.getName(), "-rotatekey", "-silent:true");
            assertTrue(output, output.contains("Hotcard Key Rotation"));
            assertTrue(output, output.contains("Migration finished."));
            String rotated_pan = row("SELECT pan FROM tm_hotcards WHERE tel_nr = 'T13 Migration'").get(0);
            belvidor.realtime.sdk.ipc.SecurityManager security_manager = new belvidor.realtime.sdk.ipc.SecurityManager();
            try
            {
                assertEquals(key_nrs.get(0), String.valueOf(security_manager.getKeyNumber(encrypted_bin.substring(1))));
                assertEquals(key_nrs.get(1), String.valueOf(security_manager.getKeyNumber(rotated_bin.substring(1))));
                assertEquals(key_nrs.get(0), String.valueOf(security_manager.getKeyNumber(encrypted_pan.substring(1))));
                assertEquals(key_nrs.get(1), String.valueOf(security_manager.getKeyNumber(rotated_pan.substring(1))));
            }
            finally
            {
                security_manager.dispose();
            }

            // and the BINs back in the clear from under the new key
            run(0, "-Dbelvidor.tranmgr.protect_bins=false", BINSensitiveDataMigrationUtil.class.getName(), "-revert", "-silent:true");
            assertEquals("45551300", row("SELECT bin FROM cp_bins WHERE bin_list_supplier = 'T13 Migration'").get(0));
        }
        finally
        {
            if (certmgr != null)
            {
                certmgr.destroyForcibly();
            }
            update("DELETE FROM pki_certmgr_config");
            for (List<String> config : certmgr_config)
            {
                update("INSERT INTO pki_certmgr_config (host, service_port, command_port) VALUES (?, ?, ?)", config.toArray());
            }
            for (String key_nr : key_nrs)
            {
                if (!key_nr.equals(current.get(0)))
                {
                    update("DELETE FROM pki_keys WHERE key_nr = ?", Integer.valueOf(key_nr));
                }
            }
            update("UPDATE pki_keys SET state = 1 WHERE key_nr = ?", Integer.valueOf(current.get(0)));
            update("DELETE FROM cp_bins WHERE bin_list_supplier = 'T13 Migration'");
            update("DELETE FROM cp_bin_list_suppliers WHERE bin_list_supplier = 'T13 Migration'");
            update("DELETE FROM tm_ui_functions_to_tm WHERE issuer_name = 'T13 Migration'");
            // the hotcard table with the clear PANs live again
            update("UPDATE tm_hotcards_lock SET x_lock = ?", Integer.valueOf(live));
            update("CALL tm_hotcards_view_live()");
            update("DELETE FROM tm_hotcards_1 WHERE tel_nr = 'T13 Migration'");
            update("DELETE FROM tm_hotcards_2 WHERE tel_nr = 'T13 Migration'");
            turn.stop();
        }
    }

    /** Starts the Certificate Manager serving this home's key store, with its output in the file of the build directory. */
    private static Process startCertificateManager(String log_name) throws Exception
    {
        File log = new File(TestHome.dir(), log_name);
        Process certmgr = new ProcessBuilder("java", "-cp", TestHome.classpath(), "-Dbelvidor.env.dir=" + home, CertificateManagerProcess.class.getName(),
                SecurityUtils.getFilename()).redirectErrorStream(true).redirectOutput(log).start();
        long deadline = System.currentTimeMillis() + 60000;
        while (!new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains("Certificate Manager started"))
        {
            assertTrue("Certificate Manager not started, see " + log, certmgr.isAlive() && System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        return certmgr;
    }
}
