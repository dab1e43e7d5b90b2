package belvidor.realtime.sdk.util;

import static belvidor.realtime.sdk.util.ToolRun.copyHome;
import static belvidor.realtime.sdk.util.ToolRun.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import belvidor.realtime.sdk.jdbc.DataSourceUtils;

/**
 * KeyStoreUtils, run as its user runs it in a copy of the test home: -c gives a key store a random
 * password (in its password file) and -r takes it back, and the data source bindings, whose key is
 * in that key store, still open after each; the menu generates keys into the Belvidor key store and
 * refuses an alias that is taken. A -c without a key store name, or an unknown option, is reported.
 */
public class KeyStoreUtilsTest
{
    @Test
    public void createAndRollBackThePasswordOfTheBindingsKeyStore() throws Exception
    {
        File home = copyHome("keystore-password");
        File keystore_dir = new File(home, "realtime/keystore");

        String output = run(home, "", 0, KeyStoreUtils.class.getName(), "-c", "ds_bind_file.ks");
        assertTrue(output, output.contains("The password for keystore ds_bind_file.ks was successfully changed."));
        assertTrue(new File(keystore_dir, "ds_bind_file.ks_pw").exists());
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Class ................. : class standin.sqlserver.MariaDbDataSource"));

        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-r", "ds_bind_file.ks");
        assertTrue(output, output.contains("The password for keystore ds_bind_file.ks was successfully changed."));
        assertFalse(new File(keystore_dir, "ds_bind_file.ks_pw").exists());
        output = run(home, "", 0, DataSourceUtils.class.getName(), "-l");
        assertTrue(output, output.contains("Class ................. : class standin.sqlserver.MariaDbDataSource"));

        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-c");
        assertTrue(output, output.contains("No keystore name provided."));
        output = run(home, "", 0, KeyStoreUtils.class.getName(), "-x");
        assertTrue(output, output.contains("Invalid argument [-x]"));
    }

    @Test
    public void menuGeneratesKeysAndRefusesATakenAlias() throws Exception
    {
        File home = copyHome("keystore-menu");
        String output = ToolRun.converse(home, new String[] { "12", "t14_des", "13", "t14_aes", "12", "t14_aes", "14" }, 0, KeyStoreUtils.class.getName());
        assertTrue(output, output.contains("Key 't14_des' was stored."));
        assertTrue(output, output.contains("Key 't14_aes' was stored."));
        assertTrue(output, output.contains("A key with the alias 't14_aes' already exists. Each key must have a unique alias."));
    }
}
