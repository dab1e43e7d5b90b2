package belvidor.realtime.sdk.jdbc;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

/**
 * A driver strategy for the JTDS driver.
 */
public class JtdsDriverStrategy extends ADriverStrategy {


    /**
     * Creates a JTDS driver strategy.
     * 
     * @param datasource datasource to create driver strategy from.
     * @throws SQLException in the event of an underlying problem accessing
     *      the database.
     */
    public JtdsDriverStrategy(DataSource datasource) throws SQLException {
        super(datasource);
    }
    

    /** {@inheritDoc} */
    @Override
    public void setApplicationName(String name) throws NamingException {
        JtdsDataSource datasource = (JtdsDataSource)this.datasource;
        if (name != null) {
            datasource.setAppName(name);
        }
    }

    
    /** {@inheritDoc} */
    @Override
    protected void populate() throws NamingException {
       
        // Reads directly from the JtdsDataSource getters rather than through getContent; the cast
        // assumes a JtdsDataSource.
        JtdsDataSource datasource = (JtdsDataSource)this.datasource;
        description = datasource.getDescription();
        database = datasource.getDatabaseName();
        server = datasource.getServerName();
        // The integer port is converted to a string to match the string port field.
        port = Integer.toString(datasource.getPortNumber());
        username = datasource.getUser();
        password = datasource.getPassword();
        
        platform = JdbcManager.DatabasePlatform.SQL_SERVER;
        
        mac_address = datasource.getMacAddress();
    }
}
