/*
 * Loads every custom class row of one category from the cfg_custom_classes table into the two
 * caches inherited from ACustomClassSource, keyed by display name and by unique name. The load
 * happens once, inside the constructor, and lookups afterwards read only those caches. So an
 * instance does not see rows added to the table after it was built. A missing name makes the
 * parent's lookup throw XNoAssociatedCustomClass.
 */
package belvidor.realtime.sdk.env.customclasses;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Provides access to a source for custom classes in an SQL database.
 */
class SqlCustomClassSource
    extends ACustomClassSource
{
    private String category = null;

    SqlCustomClassSource(String category)
        throws XCustomClassException
    {
        super();
        if (category == null)
        {
            throw new XInvalidParameter("SqlClassSource",
                "category", "null");
        }
        // The category must be stored before init runs, because init binds it as the query
        // parameter.
        this.category = category;
        init();
    }

    /**
     * Refer to documentation in parent class.
     */
    @Override
    public CustomClass getCustomClassByAssociatedName(String name)
    throws XCustomClassException
    {
        if (name == null)
        {
            throw new XInvalidParameter("getCustomClassByAssociatedName",
                "name", "null");
        }
        // Null is rejected here because Hashtable.get(null) would throw NullPointerException
        // rather than report a missing class.
        return super.getCustomClassFromCacheByAssociatedName(name);
    }

    /**
     * Refer to documentation in parent class.
     */
    @Override
    public CustomClass getCustomClassByUniqueName(String name)
    throws XCustomClassException
    {
        if (name == null)
        {
            throw new XInvalidParameter("getCustomClassByUniqueName",
                "name", "null");
        }
        return super.getCustomClassFromCacheByUniqueName(name);
    }

    /**
     * Refer to documentation in parent class.
     */
    @Override
    public Hashtable getAllCustomClassesByUniqueName()
    {
        // The parent's cache table itself is returned, so a caller that changes it also changes
        // what this source's lookups find.
        return super.getClassesByUniqueName();
    }

    private void init()
        throws XCustomClassException
    {
        // get all the data about classes from the database and store it
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String cc_name = null;
        String assoc_name = null;
        String unique_name = null;
        CustomClass cc = null;
        String parameters = null;
        String query = 
        "SELECT unique_name, display_name, class_name, parameters " +
        "FROM cfg_custom_classes " +
        "WHERE category= ?";
        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement(query);
            stmt.setString(1, category);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                // Columns are read by position, matching the SELECT order: unique name, display
                // name, class name, parameters.
                unique_name = rs.getString(1);
                assoc_name  = rs.getString(2);
                cc_name     = rs.getString(3);
                parameters  = rs.getString(4);
                try
                {
                    cc = new CustomClass(cc_name, parameters,
                            unique_name, assoc_name);
                    // Hashtable.put replaces older entries, so if two rows share a unique name or
                    // a display name, the later row wins for that key.
                    super.addCustomClassToCache(cc, assoc_name, unique_name);
                } catch (XInputParameterError e)
                {
                    // A null class name, display name or unique name in any row aborts the whole
                    // load with XSoftwareFailure.
                    throw new XSoftwareFailure(e);
                }
            }
            JdbcManager.commit(cn, stmt, rs);
        } catch (SQLException e)
        {
            throw (XCustomClassRetrievalError)
                new XCustomClassRetrievalError("unknown",
                    "A database access failure occurred.").initCause(e);
        } finally
        {
            try
            {
                // This runs on success and on failure. If cleanup throws, its exception replaces
                // any exception already being thrown from the try block.
                JdbcManager.cleanup(cn, stmt, rs);
            } catch (SQLException e)
            {
                throw (XCustomClassRetrievalError) new XCustomClassRetrievalError("unknown",
                		"A database access failure occurred while closing the connection.").initCause(e);
            }
        }
    }
}
