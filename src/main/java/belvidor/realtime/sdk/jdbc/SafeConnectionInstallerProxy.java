/*
 * A SafeConnection subclass that adds nothing and passes both arguments to its superclass
 * constructor.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;

public class SafeConnectionInstallerProxy extends SafeConnection {
    public SafeConnectionInstallerProxy(JdbcManager.DatabasePlatform database_platform, Connection cn) {
        super(database_platform, cn);
    }
}
