// Part of scripts/setup-home.sh: the two steps of laying out a Belvidor home's data source bindings
// for the stand-in database that the program's DataSourceUtils does not take by itself. Run with the
// program's classpath and -Dbelvidor.env.dir=<home>:
//   java -cp <classpath> -Dbelvidor.env.dir=<home> scripts/StandInBindings.java keystore|refresh
//   keystore  writes the empty bindings key store, realtime/keystore/ds_bind_file.ks, that an install
//             ships and that "DataSourceUtils -g" stores its key in (with the program's key store
//             password, from KeyStoreManager);
//   refresh   runs "DataSourceUtils -r", reading the jTDS data sources that "DataSourceUtils -c" bound
//             with the stand-in's object factory (standin.sqlserver.MariaDbDataSourceFactory), so
//             that DataSourceUtils binds them again as standin.sqlserver.MariaDbDataSource.
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;

import belvidor.realtime.sdk.jdbc.DataSourceUtils;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.KeyStoreManager;

public class StandInBindings
{
    public static void main(String[] args) throws Exception
    {
        // Exactly one argument is taken. Anything else prints the usage and exits with status 2.
        if (args.length == 1 && args[0].equals("keystore"))
        {
            KeyStoreManager.initialiseDefaultProvider();
            // getInstance by provider name fails unless that provider is registered, which is why
            // the default provider is initialised first.
            KeyStore key_store = KeyStore.getInstance(KeyStoreManager.IAIKProvider.KEYSTORE_TYPE, KeyStoreManager.IAIKProvider.NAME);
            // Loading from null makes an empty key store. A KeyStore cannot be stored before it
            // has been loaded.
            key_store.load(null, null);
            // Any bindings key store already at this path is overwritten.
            try (FileOutputStream out = new FileOutputStream(KeyStoreManager.getBindingsKeyStorePathAndName()))
            {
                key_store.store(out, KeyStoreManager.getBindingsKeyStorePassword());
            }
        }
        else if (args.length == 1 && args[0].equals("refresh"))
        {
            Properties environment = JdbcManager.getContextEnvironment();
            @SuppressWarnings("unchecked")
            Map<String, String> class_factory_map = (Map<String, String>) environment.get("BINDINGS_OBJECT_FACTORY_MAP");
            // The map is changed in place and the environment is then set again, so jTDS data
            // sources are read back through this factory.
            class_factory_map.put("net.sourceforge.jtds.jdbcx.JtdsDataSource", "standin.sqlserver.MariaDbDataSourceFactory");
            JdbcManager.setContextEnvironment(environment);
            DataSourceUtils.main(new String[] { "-r" });
        }
        else
        {
            System.err.println("StandInBindings keystore|refresh");
            System.exit(2);
        }
    }
}
