/*
 * Loads a delimited stream file into a DB2 table on OS/400 by running the CPYFRMIMPF command
 * through the QSYS.QCMDEXC procedure. load first looks up the table's system object name in
 * SYSTABLES, then builds the target from the current catalog and that name, sends the command with
 * its padded length, and commits. The lookup and the command each get and release their own
 * connection from the datasource. Failures reach the caller as XBulkLoadFailure.
 */
package belvidor.realtime.sdk.load;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Pack;

/** Encapsulates the DB2 on OS/400 specific loading strategy */
class DB2400LoadStrategy implements BulkLoader.LoadStrategy
{
    /**
     * Datasource name used for both connections and for the catalog lookup.
     */
    private String datasource = null;   
    
    DB2400LoadStrategy(String datasource)
    {
        this.datasource = datasource;
    }
 
    /** 
     * Loads the given file into the given table.
     * The timestamp format is ignored.
     */    
    public void load(String file_name, String table_name, char column_delimiter, 
                     BulkLoader.TimestampFormat timestamp_format)
        throws XBulkLoadFailure
    {
        load(file_name, table_name, column_delimiter);
    }   
    

    public void load(String file_name, String table_name, char column_delimiter) 
                 throws XBulkLoadFailure
    {
        Connection cn = null;
        CallableStatement stmt = null;
        // Resolved before the command connection is opened, so an unknown table fails before any
        // command runs.
        String system_table_name = getOs400SystemTableName(table_name);
        
        String sql = null;
        try
        {
            cn = JdbcManager.getConnection(this.datasource);
            // The TOFILE value joins catalog and object name with a slash, for example CAT/OBJ.
            String to_file = getDatabaseName() + "/" + system_table_name;
            // The command is bound as a parameter, so each quote appears once in the command string.
            String cmd = "CPYFRMIMPF FROMSTMF('" + file_name + "') TOFILE(" + to_file + ") " +
                         "ERRLVL(0) " +
                         "DTAFMT(*DLM) " +
                         "FLDDLM('" + column_delimiter +"') " +
                         "RCDDLM(*ALL)";
            // command length, zero-padded to 10 digits with five decimal places
            String cmd_len = Pack.resize("" + cmd.length(), 10, '0', false) + ".00000";
            // QCMDEXC takes the command text and its length as its two parameters.
            sql = "{CALL QSYS.QCMDEXC(?, ?)}";
            stmt = cn.prepareCall(sql);
            stmt.setString(1, cmd);
            // The length is the Java string length. For example, a 120-character string gives
            // "120" padded to 10 digits plus ".00000".
            stmt.setString(2, cmd_len);
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } catch(SQLException x)
        {
            // Only SQLException is wrapped here; the message shows the CALL text, not the command
            // or file name.
            throw new XBulkLoadFailure("Bulk Load SQL statement failed [" + sql + "]", x);
        } finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                // A failure thrown from this finally block replaces any exception already leaving
                // the try block.
                throw new XBulkLoadFailure("Database connection cleanup failed", e);
            }
        }
    }
    
    public InputStream getErrorStream() throws IOException
    {
        // No server-side error report is collected for this platform, so callers always get null.
        return null;
    }
    
    private String getDatabaseName() throws SQLException
    {
        // The datasource's current catalog becomes the part of TOFILE before the slash.
        return JdbcManager.getCurrentCatalog(datasource);
    }
    
    /** 
     * Returns the name of the object on OS/400 that holds the SQL table object.
     */
    private String getOs400SystemTableName(String table) throws XBulkLoadFailure
    {
        String sql = "SELECT SYSTEM_TABLE_NAME FROM SYSTABLES WHERE TABLE_NAME=?";
        ResultSet rs = null;
        Connection cn = null;
        PreparedStatement stmt = null; 
        try
        {
            cn = JdbcManager.getConnection(this.datasource);
            stmt = cn.prepareStatement(sql);
            // Table names are upper-cased before matching, so "Orders" is looked up as ORDERS.
            stmt.setString(1, table.toUpperCase());
            rs = stmt.executeQuery();
            
            // Only the first matching row is read.
            if(rs.next())
            {
                String object_name = rs.getString(1);
                // Commits before returning the name; the finally cleanup still runs after the
                // return.
                JdbcManager.commit(cn, stmt);
                return object_name ;
            }
            
            // With no matching row, the failure carries a newly made SQLException holding the
            // query text as its cause.
            throw new XBulkLoadFailure(new SQLException("Unable to get the system table name [" + sql + "]"));
        } 
        catch (SQLException x)
        {
            throw new XBulkLoadFailure("Unable to get the system table name [" + sql + "]", x);
        } finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                throw new XBulkLoadFailure("Database connection cleanup failed", e);
            }
        }
    }
}
