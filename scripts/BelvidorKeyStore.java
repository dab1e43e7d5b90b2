// Part of scripts/setup-home.sh: the empty Belvidor key store that an install lays out,
// realtime/keystore/belvidor.ks (stored with the program's main key store password by its
// KeyStoreManager), with the folders of its backups and of KeyStoreUtils' exports, keystore/backup
// and keystore/export. Run with the program's classpath and -Dbelvidor.env.dir=<home>, once the
// home's data source is bound (the store is audited in at_log):
//   java -cp <classpath> -Dbelvidor.env.dir=<home> scripts/BelvidorKeyStore.java
import java.io.File;

import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.KeyStoreUtils;

public class BelvidorKeyStore
{
    public static void main(String[] args) throws Exception
    {
        File key_store = new File(KeyStoreManager.getBelvidorKeyStorePathAndName());
        // The backup folder sits beside the key store. mkdirs leaves existing folders as they are,
        // so the script can be run again.
        new File(key_store.getParentFile(), "backup").mkdirs();
        new File(KeyStoreUtils.EXPORT_DIR).mkdirs();
        // The provider is set up before any key store is created or stored.
        KeyStoreManager.initialiseDefaultProvider();
        KeyStoreManager.storeKeyStore(KeyStoreManager.getMainKeyStorePassword(),
                KeyStoreManager.createEmptyKeyStore(key_store.getPath()), key_store);
    }
}
