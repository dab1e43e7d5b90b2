/*
 * Presents a datasource registered with JdbcManager under a name as a plain DataSource.
 * Connections are fetched through JdbcManager by that name and wrapped so that commit and close go
 * back through JdbcManager. Timeout, log writer, logger, wrapper and identity calls go to the
 * underlying DataSource, which is taken from the container at construction.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.sql.DataSource;

class DataSourceProxy implements DataSource
{
    private String     name ;
    private DataSource datasource ;

    public DataSourceProxy( String name ) throws NamingException , SQLException
    {
         this.name       = name ;
         // The container is looked up once here, so a lookup failure (NamingException or
         // SQLException) fails construction.
         this.datasource = JdbcManager.getDataSourceContainer( name ).getDataSource() ;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
         // Connections go through JdbcManager by name; the stored datasource is used only by the
         // settings and identity methods below.
         return proxyConnection( JdbcManager.getConnection( name ) ) ;
    }

    @Override
    public Connection getConnection( String username , String password )
            throws SQLException
    {
        return proxyConnection( JdbcManager.getConnection( name , username , password ) ) ;
    }

    @Override
    public int getLoginTimeout() throws SQLException
    {
        return datasource.getLoginTimeout() ;
    }

    @Override
    public void setLoginTimeout( int seconds ) throws SQLException
    {
        datasource.setLoginTimeout( seconds ) ;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException
    {
        return datasource.getLogWriter() ;
    }

    @Override
    public void setLogWriter( PrintWriter writer ) throws SQLException
    {
        datasource.setLogWriter( writer ) ;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return datasource.getParentLogger() ;
    }

    @Override
    public boolean equals( Object other )
    {
        return datasource.equals( other ) ;
    }
    
    @Override
    public int hashCode()
    {
        return datasource.hashCode() ;
    }
    
    @Override
    public String toString()
    {
        return datasource.toString() ;
    }
    
    @Override
    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        return datasource.unwrap( iface ) ;
    }

    @Override
    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        return datasource.isWrapperFor( iface ) ;
    }
    
    private Connection proxyConnection( Connection cn )
    {
        return new TransparentConnectionProxy( cn )
        {
            @Override
            public void commit() throws SQLException
            {
                // cn is the parameter of proxyConnection, captured by this anonymous subclass.
                JdbcManager.commit( cn ) ;
            }
            @Override
            public void close() throws SQLException
            {
                // close commits first and then hands the connection to JdbcManager.cleanup. The
                // finally block runs cleanup even when the commit throws, and that exception still
                // propagates.
                try
                {
                    commit() ;
                }
                finally
                {
                    JdbcManager.cleanup( cn ) ;
                }
            }
        } ;
    }
}
