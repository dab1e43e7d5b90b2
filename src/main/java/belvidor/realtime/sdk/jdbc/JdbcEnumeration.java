package belvidor.realtime.sdk.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * Creates an Enumeration over records from a database query.
 */
public abstract class JdbcEnumeration implements Enumeration {
    
    private CallableStatement stmt = null;
    private Connection cn = null;
    private ResultSet rs = null;
    
    private Object elem = null;

    
    /**
     * Creates a JDBC Enumeration. The following template may be used to return an Enumeration of "Contacts" from the database:
     * 
     * <code>
     * <pre>
     *      public class ContactsEnumeration extends JdbcEnumeration {
     * 
     *          public ContactsEnumeration() throws Exception {
     *              super();
     *          }
     * 
     *          protected CallableStatement getStatement(Connection cn) throws Exception {
     *              return cn.prepareCall("{ CALL p_get_contacts() }");
     *          }
     * 
     *          protected Object newElement(ResultSet rs) throws Exception {
     *              String code = null;
     *              String name = null;
     *   
     *              if (rs == null) {
     *                  return null;
     *              }
     * 
     *              if (rs.next()) {
     *                  code = rs.getString("u_contact_code");
     *                  name = rs.getString("u_contact_name");
     *              } else {
     *                  return null;
     *              }
     * 
     *              return new Contact(code, name);
     *          }
     *      }
     * </pre>
     * </code>
     * 
     * @throws Exception 
     */
    public JdbcEnumeration() throws Exception {}
    
    
    /**
     * Opens a connection to the database and executes the a SELECT query. The query can be
     * obtained by implementing the {@link #getStatement(Connection)} method.
     * 
     * @throws Exception 
     */
    public void init() throws Exception { 
        try {
            // If the statement or the query fails, everything opened so far is released before the
            // exception is rethrown. Fields that are still null are passed to cleanup.
            cn = JdbcManager.getDefaultConnection();
            stmt = getStatement(cn);
            // When execute returns false, no result set is produced and rs stays null, so
            // newElement receives null.
            if (stmt.execute()) { // if a result was returned
                rs = stmt.getResultSet();
            }
        } catch (Exception e) {
            JdbcManager.cleanup(cn, stmt, rs);
            throw e;
        }
    }
    

    // --------------------------------------------------------------------
    // Enumeration methods
    // --------------------------------------------------------------------

    public final boolean hasMoreElements() {
        // Looks one element ahead and caches it in elem. Because a null element means the end,
        // hasMoreElements returns false once the data is exhausted.
        if (elem == null) {
            try {
                elem = nextElement();
            } catch (NoSuchElementException e) {
                // do nothing
            }
        }

        return (elem != null ? true : false);
    }


    public final Object nextElement() {
        if (elem != null) {
            Object o = elem;
            elem = null;
            return o;
        } else if (cn == null) {
            throw new NoSuchElementException();
        }

        Object next_element = null;
        try {
            next_element = newElement(rs);
        } catch (Throwable e) {
            // An exception from newElement is recorded, the resources are released without a
            // commit, and the exception is propagated to the caller.
            EventRecorder.recordEvent(e);
            try {
                JdbcManager.cleanup(cn, stmt, rs);
            } catch (Throwable t) {
                EventRecorder.recordEvent(t);
            }
            cn = null;
            stmt = null;
            rs = null;
            throw new RuntimeException(e);
        }
                
        // At the end, the transaction is committed and the resources are released. The fields are
        // nulled even if the commit fails, so later calls throw NoSuchElementException straight
        // away.
        if (next_element == null) {
            try {
                try {
                    JdbcManager.commit(cn, stmt, rs);
                } finally {
                    JdbcManager.cleanup(cn, stmt, rs);
                    cn = null;
                    stmt = null;
                    rs = null;
                }
            } catch (Throwable e) {
                EventRecorder.recordEvent(e);
            }
            throw new NoSuchElementException();
        }    
        
        return next_element;
    }
    

    /**
     * Returns a {@link CallableStatement} object, which selects a single JDBC row from the database. The statement SHOULD but is NOT
     * REQUIRED to have been prepared using the connection. This methods is meant to be implementation specific, and the ResultSet to
     * be fully part of the enumeration.
     * 
     * @param conn the connection to create this statement from.
     * @return never null.
     * @throws Exception 
     */
    protected abstract CallableStatement getStatement(Connection conn) throws Exception;
    

    /**
     * Returns a new object instance from the current {@link ResultSet}. The result set may be null, allowing the implementor
     * to determine whether or not the result set should be returned or not. The implementation MUST iterate throughthe result
     * set and move the cursor to the next rowin order to use this Enumeration.
     * 
     * @param rs the {@link ResultSet}; possibly null.
     * @return a new object instance or null when there are no more elements to enumerate.
     * @throws Exception 
     */
    protected abstract Object newElement(ResultSet rs) throws Exception;


    /**
     * Finalization of this Enumeration will tidy up all resources.
     */
    protected void finalize() {
        // Releases resources if the enumeration was abandoned before it reached the end.
        try {
            JdbcManager.cleanup(cn, stmt, rs);
        } catch (Throwable e) {
            EventRecorder.recordEvent(e);
        }
    }
}
