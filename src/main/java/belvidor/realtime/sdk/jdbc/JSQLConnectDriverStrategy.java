package belvidor.realtime.sdk.jdbc;

import com.jnetdirect.jsql.JSQLDataSource;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A driver strategy for the JSQLConnect driver.
 */
public class JSQLConnectDriverStrategy extends ADriverStrategy {
    

    /**
     * Creates a JSQLConnect driver strategy.
     * 
     * @param datasource datasource to create driver strategy from.
     * @throws SQLException in the event of an underlying problem accessing
     *      the database.
     */
    public JSQLConnectDriverStrategy(DataSource datasource) throws SQLException {
        super(datasource);
    }
    

    /** {@inheritDoc} */
    @Override
    public void setApplicationName(String name) {
        // The cast assumes a JSQLDataSource. A null name leaves the existing application name
        // unchanged.
        JSQLDataSource datasource = (JSQLDataSource)this.datasource;
        if (name != null) {
            datasource.setApplicationName(name);
        }
    }

    
    /** {@inheritDoc} */
    @Override
    protected void populate() throws NamingException {
        // JSQLConnect property names are capitalised, unlike the DB2 keys.
        description = getContent("Description");
        database = getContent("DatabaseName");
        server = getContent("ServerName");
        port = getContent("PortNumber");
        username = getContent("User");
        password = getContent("Password");
        
        platform = JdbcManager.DatabasePlatform.SQL_SERVER;
    }
 
}
