/*
 * Fills the connection details inherited from ADriverStrategy with named content for a SQL Server
 * data source and fixes the platform to SQL_SERVER. It also sets the application name directly on
 * the wrapped SQLServerDataSource.
 */
package belvidor.realtime.sdk.jdbc;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Used to get the details from a Microsoft SQL Server data source.
 */
public class MicrosoftDriverStrategy extends ADriverStrategy {
    
    public MicrosoftDriverStrategy(DataSource datasource) throws SQLException {
        super(datasource);
    }

    @Override
    public void setApplicationName(String name) throws NamingException {

        // The cast requires the wrapped data source to be a SQLServerDataSource; any other type
        // throws ClassCastException.
        SQLServerDataSource datasource = (com.microsoft.sqlserver.jdbc.SQLServerDataSource) this.datasource;
        
        // A null name leaves the data source's current application name unchanged.
        if ( name != null ) {
            datasource.setApplicationName( name );
        } 
    }
    
    @Override
    protected void populate() throws NamingException {

        // These are the same names MicrosoftDataSourceObjectFactory reads, plus user and password.
        description = getContent("dataSourceDescription");
        database    = getContent("databaseName");
        server      = getContent("serverName");
        port        = getContent("portNumber");
        username    = getContent("user");
        password    = getContent("password");
        populateEncrypt();
        
        platform    = JdbcManager.DatabasePlatform.SQL_SERVER;
    }
    
    private void populateEncrypt() throws NamingException {
        String enc = getContent("encrypt");

        // Absent content gives false; otherwise only "true" in any letter case gives true.
        if (enc != null) {
            encrypt_connections = Boolean.parseBoolean(enc);
        } else {
            encrypt_connections = false;
        }
    }
    

}
