// Stand-in for a SQL Server database reached through jTDS (net.sourceforge.jtds.jdbcx.JtdsDataSource):
// a jTDS data source, so that DataSourceContainer gives it the jTDS driver strategy, whose connections
// go to the MariaDB server on this machine through MariaDB Connector/J instead. They report SQL Server
// as their product and carry the few translations of SqlServerForms. Server, port, database and
// credentials are those of the jTDS data source; without a user (trusted authentication) the
// connection is made over the server's local socket as the operating system user, whom MariaDB
// knows through its unix_socket authentication. It is bound under its own class name with
// MariaDbDataSourceFactory as its object factory.
package standin.sqlserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public class MariaDbDataSource extends JtdsDataSource
{
    /** The local socket of Debian's mariadb-server. */
    private static final String LOCAL_SOCKET = "/run/mysqld/mysqld.sock";

    public Connection getConnection() throws SQLException
    {
        return getConnection(getUser(), getPassword());
    }

    /**
     * Only server, port, database, user and password reach MariaDB; the domain and jTDS's other
     * settings are ignored.
     */
    public Connection getConnection(String user, String password) throws SQLException
    {
        Properties properties = new Properties();
        properties.setProperty("sessionVariables", "tx_isolation='READ-COMMITTED'"); // SQL Server's default isolation, not MariaDB's REPEATABLE READ
        String url;
        if (user == null)
        {
            url = "jdbc:mariadb://localhost/" + getDatabaseName();
            properties.setProperty("localSocket", LOCAL_SOCKET);
            properties.setProperty("user", System.getProperty("user.name"));
        }
        else
        {
            url = "jdbc:mariadb://" + getServerName() + ":" + getPortNumber() + "/" + getDatabaseName();
            properties.setProperty("user", user);
            if (password != null)
            {
                properties.setProperty("password", password);
            }
        }
        return SqlServerForms.connection(DriverManager.getConnection(url, properties));
    }

    /** jTDS's reference, naming this class and its factory. */
    public Reference getReference()
    {
        Reference jtds_reference = super.getReference();
        Reference reference = new Reference(getClass().getName(), MariaDbDataSourceFactory.class.getName(), null);
        for (int i = 0; i < jtds_reference.size(); i++)
        {
            reference.add(jtds_reference.get(i));
        }
        return reference;
    }
}
