package belvidor.realtime.sdk.util;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.rows;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static belvidor.realtime.sdk.util.ToolRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import belvidor.realtime.TestHome;
import belvidor.realtime.sdk.jdbc.DataSourceUtils;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;

/**
 * KeyStoreUtils, run as its user runs it in a copy of the test home: -c gives a key store a random
 * password (in its password file) and -r takes it back, and the data source bindings, whose key is
 * in that key store, still open after each; the menu generates keys into the Belvidor key store and
 * refuses an alias that is taken. A -c without a key store name, or an unknown option, is reported.
 * Import Certificates puts the certificates of an exported package back into the Belvidor key store
 * and their rows of each kind into the database.
 */
public class KeyStoreUtilsTest
{
    @Test
    public void createAndRollBackThePasswordOfTheBindingsKeyStore() throws Exception
    {
        // A copy, since -c and -r change the key store and its password file in the home.
        File home = copyHome("keystore-password");
        File keystore_dir = new File(home, "realtime/keystore");

        // -c writes the new password into ds_bind_file.ks_pw. A -l that still lists the binding's
        // class shows that the bindings' key is read with it.
        String output = run(home, "", 0, KeyStoreUtils.class.getName(), "-c", "ds_bind_file.ks");
        assertTrue(output, output.contains("The password for keystore ds_bind_file.ks was successfully changed."));
        assertTrue(new File(keystore_dir, "ds_bind_file.ks_pw").exists());
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Class ................. : class standin.sqlserver.MariaDbDataSource"));

        // -r deletes the password file and reports with the same message as -c.
        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-r", "ds_bind_file.ks");
        assertTrue(output, output.contains("The password for keystore ds_bind_file.ks was successfully changed."));
        assertFalse(new File(keystore_dir, "ds_bind_file.ks_pw").exists());
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Class ................. : class standin.sqlserver.MariaDbDataSource"));

        // Both errors are only reported, and the tool still exits with 0.
        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-c");
        assertTrue(output, output.contains("No keystore name provided."));
        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-x");
        assertTrue(output, output.contains("Invalid argument [-x]"));
    }

    @Test
    public void menuGeneratesKeysAndRefusesATakenAlias() throws Exception
    {
        File home = copyHome("keystore-menu");
        // Each choice is followed by its alias. The third choice reuses t14_aes, stored by the
        // second, to reach the refusal. The tool must end after the last answer.
        String output = ToolRun.converse(home, new String[] { "12", "t14_des", "13", "t14_aes", "12", "t14_aes", "14" }, 0, KeyStoreUtils.class.getName());
        assertTrue(output, output.contains("Key 't14_des' was stored."));
        assertTrue(output, output.contains("Key 't14_aes' was stored."));
        assertTrue(output, output.contains("A key with the alias 't14_aes' already exists. Each key must have a unique alias."));
    }

    @Test
    public void importCertificatesRestoresTheKeyStoreEntriesAndRowsOfEachKind() throws Exception
    {
        TestHome.use();
        KeyStoreManager.initialiseDefaultProvider();
        File belvidor_ks = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        File p12 = new File(TestHome.dir(), "t23-certs.p12");
        // keytool -genkeypair fails on an alias that an existing store already holds, so a file
        // from an earlier run must go.
        p12.delete();
        for (String alias : new String[] { "root", "local" })
        {
            // Two self-signed key pairs. The root one gives t23root's certificate. The local one
            // gives t23local's key and chain and also t23ext's certificate.
            Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=t23 " + alias,
                    "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        KeyStore source = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12))
        {
            source.load(in, "changeit".toCharArray());
        }
        Map<String, Integer> certificates = new HashMap<String, Integer>();
        certificates.put("t23root", KeyStoreUtils.CertificateType.ROOT_CERTIFICATE);
        certificates.put("t23local", KeyStoreUtils.CertificateType.LOCAL_CERTIFICATE);
        certificates.put("t23ext", KeyStoreUtils.CertificateType.EXTERNAL_CERTIFICATE);
        // t23legacy gets rows but never a key store entry, and import must not create one.
        certificates.put("t23legacy", KeyStoreUtils.CertificateType.EXTERNAL_LEGACY_CERTIFICATE);
        // The package is exported and imported with this password, so both calls must use the same
        // one.
        String password = "0123456789ABCDEF0123456789ABCDEF";
        try
        {
            AuditKeyStore ks = KeyStoreManager.loadKeyStore(belvidor_ks.getPath(), KeyStoreManager.getMainKeyStorePassword());
            ks.setCertificateEntry("t23root", source.getCertificate("root"));
            ks.setCertificateEntry("t23ext", source.getCertificate("local"));
            // The key is protected with the main key store password, which is how it is read back
            // after the import.
            ks.setKeyEntry("t23local", source.getKey("local", "changeit".toCharArray()), KeyStoreManager.getMainKeyStorePassword(), source.getCertificateChain("local"));
            KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, belvidor_ks);
            update("INSERT INTO pki_ca_root_certs (ca_certificate, hardware_based) VALUES ('t23root', 0)");
            update("INSERT INTO pki_local_certs (local_certificate, ca_signed, certificate_type, hardware_based) VALUES ('t23local', 1, 3, 0)");
            // The legacy row's NULL signature and hardware_based must come back as NULL.
            update("INSERT INTO pki_external_certs (external_certificate, serial_number, signature, hardware_based) VALUES ('t23ext', '1234', 'sig', 0), ('t23legacy', '99', NULL, NULL)");
            // the package that Export Certificate/Export KeyStore writes, imported where neither the
            // entries nor the rows are
            KeyStoreUtils.clearWorkingDirectory();
            KeystoreExportPackage kep = new KeystoreExportPackage(KeyStoreUtils.WORKING_DIR);
            KeyStoreUtils.exportCertificates(certificates, password, kep);
            KeyStoreUtils.packageKepFile("t23-certs", kep);
            // The entries and rows are removed, so only the import can bring them back. The .kep
            // stays in EXPORT_DIR.
            removeCertificates(belvidor_ks);

            // Cleared again, so the import sees only what read unpacks from the .kep.
            KeyStoreUtils.clearWorkingDirectory();
            kep = KeystoreExportPackage.read(KeyStoreUtils.EXPORT_DIR + File.separator + "t23-certs.kep", KeyStoreUtils.WORKING_DIR);
            KeyStoreUtils.importCertificates(certificates, password, kep, true);

            assertEquals(Arrays.asList(Arrays.asList("t23root", "0")), rows("SELECT ca_certificate, hardware_based FROM pki_ca_root_certs WHERE ca_certificate LIKE 't23%'"));
            assertEquals(Arrays.asList(Arrays.asList("t23local", "1", "3", "0")), rows("SELECT * FROM pki_local_certs WHERE local_certificate LIKE 't23%'"));
            // The signature is cast to CHAR so rows() answers a string. ORDER BY 1 fixes the order
            // t23ext, t23legacy.
            assertEquals(Arrays.asList(Arrays.asList("t23ext", "1234", "sig", "0"), Arrays.asList("t23legacy", "99", null, null)),
                    rows("SELECT external_certificate, serial_number, CAST(signature AS CHAR), hardware_based FROM pki_external_certs WHERE external_certificate LIKE 't23%' ORDER BY 1"));
            ks = KeyStoreManager.loadKeyStore(belvidor_ks.getPath(), KeyStoreManager.getMainKeyStorePassword());
            assertEquals(source.getCertificate("root"), ks.getCertificate("t23root"));
            assertTrue(ks.getKey("t23local", KeyStoreManager.getMainKeyStorePassword()) instanceof PrivateKey);
            assertFalse(ks.containsAlias("t23legacy"));
        }
        finally
        {
            // Leaves the Belvidor key store and the tables without t23 entries even after a
            // failure. removeCertificates skips absent aliases, so it can run twice.
            removeCertificates(belvidor_ks);
        }
    }

    @Test
    public void aPackageReadBackKeepsItsMixedCaseFileAndTheMetadataAddedAfterwards() throws Exception
    {
        // A time in the name keeps the directory new. mkdirs answers false for a directory that
        // already exists.
        File work = new File(TestHome.dir(), "kep-readback-" + System.currentTimeMillis());
        assertTrue(work.mkdirs());
        // An empty file under KEYSTORE_FILE_NAME is enough for write and read here.
        assertTrue(new File(work, KeystoreExportPackage.KEYSTORE_FILE_NAME).createNewFile());
        File kep_file = new File(work, "t-readback.kep");

        KeystoreExportPackage kep = new KeystoreExportPackage(work.getPath());
        kep.addMetadata("first", 1, 0);
        // The mixed-case file name must be found under the same case after the package is read
        // back.
        kep.addRecord("Extra_Keys.csv", "k1", new String[] { "k1", "v1" }, new String[] { "key_id", "value" });
        kep.write("t-readback", work.getPath());

        kep = KeystoreExportPackage.read(kep_file.getPath(), work.getPath());
        assertEquals(Arrays.asList("k1", "v1"), Arrays.asList(kep.getRecord("Extra_Keys.csv", "k1")));
        // Metadata added after a read-back must be written together with what was read: 2 entries,
        // the new one last.
        kep.addMetadata("second", 2, 0);
        kep.write("t-readback", work.getPath());

        kep = KeystoreExportPackage.read(kep_file.getPath(), work.getPath());
        assertEquals(2, kep.metadata.size());
        assertEquals("second", kep.metadata.get(1).alias);
    }

    private static void removeCertificates(File belvidor_ks) throws Exception
    {
        AuditKeyStore ks = KeyStoreManager.loadKeyStore(belvidor_ks.getPath(), KeyStoreManager.getMainKeyStorePassword());
        // t23legacy is never stored in the key store, but the LIKE deletes below remove its row.
        for (String alias : new String[] { "t23root", "t23local", "t23ext" })
        {
            if (ks.containsAlias(alias))
            {
                ks.deleteEntry(alias);
            }
        }
        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(), ks, belvidor_ks);
        update("DELETE FROM pki_ca_root_certs WHERE ca_certificate LIKE 't23%'");
        update("DELETE FROM pki_local_certs WHERE local_certificate LIKE 't23%'");
        update("DELETE FROM pki_external_certs WHERE external_certificate LIKE 't23%'");
    }
}
