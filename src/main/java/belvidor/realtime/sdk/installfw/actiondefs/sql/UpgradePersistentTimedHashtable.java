package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * The UpgradePersistentTimedHashtable class implements the ability to upgrade an
 * existing persistent timed hashtable schema from a previously installed version.
 */
public class UpgradePersistentTimedHashtable extends AComponent implements IRegistryAction
{
    ///////////////////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ///////////////////////////////////////////////////////////////////////////
    private String  table_name = null;

    ///////////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Initialise the action.
     */
    public void init()
    {
        if (table_name == null)

            throw( new AttributeNotSetException(this, "name") );
    }

    /**
     * Set the name of the persistent timed hashtable table to upgrade.
     * 
     * @param name	the name of the table.
     */
    public void setName(String name)
    {
        table_name = name;
    }

    /**
     * Retrieve the name of the persistent timed hashtable table to upgrade.
     * 
     * @return  the name of the table to upgrade.
     */
    public String getName()
    {
        return( replaceProperties(table_name) );
    }

    ///////////////////////////////////////////////////////////////////////////
    // EXECUTION METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Upgrade the persistent timed hashtable and register its rollback.
     */
    public void execute(IProgressMonitor monitor, String value)
    {
        // gain a reference to this table name...
        String                  table_name          = getName();
        ADatabaseMetaDataHelper metadata_helper     = ADatabaseMetaDataHelper.getInstance( value );
        DatabaseRegistryHelper  dbr_helper          = DatabaseRegistryHelper.getInstance( value );

        Connection  cn  = null;
        CallableStatement      stmt = null;

        try
        {
            // validate the database platform
            JdbcManager.DatabasePlatform platform    =  JdbcManager.getDatabasePlatform( value );
            // Only SQL Server is supported, and the check runs before any metadata lookup or
            // connection. The exception is not built with this component.
            if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
                throw( new InstallException("The upgrading of persistent timed hashtables is not supported for " +
                                                  "the " + platform.toString() + " database platform.",
                                                  1) );

            // validate that the hashtable has a "backing_table_" prefixed table
            if (metadata_helper.doesTableExist("backing_table_" + table_name))
            {
                try
                {
                    // create a database connection...
                    cn = JdbcManager.getConnection( value );

                    // create a JDBC statement for this resource, or statement
                    stmt = cn.prepareCall("{call mu_upgrade_pth(?)}");
                    stmt.setString( 1, table_name );
                    stmt.execute();

                    // commit the transaction
                    JdbcManager.commit( cn, stmt );

                } finally
                {
                    // The connection is released before the registry helper records history, so
                    // the rollback registration does not use this connection.
                    JdbcManager.cleanup(cn, stmt);
                }
    
                // register the rollback of the upgrade
                int rollback_step_num = -1;
                int rollback_stmt_num = -1;
    
                // add a rollback step to the install history
                rollback_step_num   = dbr_helper.getNextStepNumber();
                rollback_stmt_num   = dbr_helper.addSQLStatement(rollback_step_num);
                dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                    "EXEC mu_rollback_pth '" + table_name + "'");

                String  dbr_obj_desc = "UPGRADE PersistentTimedHashtable: " + table_name;

                // The object is recorded as a TABLE under this step, so a later rollback of the
                // step reverses the upgrade. The last argument is -1.
                dbr_helper.addObject(
                                    "TABLE",
                                    dbr_obj_desc,
                                    rollback_step_num,
                                    -1);
            }

        } catch (SQLException e)
        {
            String  msg =   "An exception occurred while upgrading the persistent timed hashtable \"" +
                            table_name + "\"";

            throw( new InstallException(this, msg, 1, e) );
        }
    }
}
