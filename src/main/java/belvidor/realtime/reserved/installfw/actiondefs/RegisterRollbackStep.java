package belvidor.realtime.reserved.installfw.actiondefs;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.actiondefs.sql.IRegistryAction;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Configuration element specifying the rollback actions a given 
 * database registry <code>SequentialInstallStep</code> carries out if the 
 * installation is rolled back.
 * 
 */
public class RegisterRollbackStep 
extends AComponent
implements IRegistryAction
{
    private String statement = null;
    private String objectName = null;
    private String objectType = null;

    /**
     * @see belvidor.realtime.sdk.installfw.core.AComponent#init()
     */
    public void init()
    {
        /*
         * Verify that the statement is provided.
         */
        if (this.statement == null)
        {
            throw new AttributeNotSetException(this, "statement");
        }
        /*
         * Verify that the object is provided.
         */
        if (this.objectName == null)
        {
            throw new AttributeNotSetException(this, "objectName");
        }
        /*
         * Verify that the type is provided.
         */
        if (this.objectType == null)
        {
            throw new AttributeNotSetException(this, "objectType");
        }
        
        /*
         * Verify that the object type is a tpe we support.
         */
        switch (this.getObjectType())
        {
        case "TABLE" :
        case "TEMPTABLE" :
        case "PROCEDURE" :
        case "FUNCTION" :
        case "TRIGGER" :
        case "DATA" :
        case "SEQUENCE" :
        case "SYNONYM" :
        case "VIEW" :
        case "COLUMN" :
        case "PRIVILEGE" :
        case "CONSTRAINT" :
                break;
        default :
            throw new InstallException(this,
                "objectType parameter ("+ this.getObjectType() + ") is not a valid object type.",
                1);
        }
    }

    /**
     * Sets the statement to be registered.
     * 
     * @param statement the SQL statement in string format.
     */
    public void setStatement(String statement)
    {
        this.statement = statement;
    }

    /**
     * Returns the statement to be registered.
     * 
     * @return the statement to be registered.
     */
    public String getStatement()
    {
        return replaceProperties(this.statement);
    }

    /**
     * Sets the object affected by this rollback step.
     * 
     * @param objectName the object name.
     */
    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }

    /**
     * Returns the object name.
     * 
     * @return the object name.
     */
    public String getObjectName()
    {
        return this.objectName;
    }

    /**
     * Sets the object type.
     * 
     * @param type the type.
     */
    public void setObjectType(String type)
    {
        this.objectType = type;
    }

    /**
     * Returns the object type.
     * 
     * @return the object type.
     */
    public String getObjectType()
    {
        return this.objectType;
    }

    /**
     * Executes the action.
     * 
     * @param progressMonitor not used.
     * @param datasource the datasource on which the rollback step is registered.
     */
    public void execute(IProgressMonitor progressMonitor, String datasource)
    {
        // The return value is discarded; the call only makes sure the metadata helper exists for
        // this data source before the registry is used.
        ADatabaseMetaDataHelper.getInstance( datasource);

        // Register the fragment in the database registry.
        DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance( datasource);

        try
        {
            // -1 is the value if the registry calls never assign a number. The exception path
            // exits before either is read.
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            
            // Each registration takes a new step number. Running the action twice registers two
            // rollback steps.
            rollback_step_num = dbr_helper.getNextStepNumber();
            // The statement must be added to the step first, because the fragment is attached
            // using the returned statement number.
            rollback_stmt_num = dbr_helper.addSQLStatement( rollback_step_num);

            String msg =  "Registering rollback step " + rollback_step_num + " for " + "\"" +
                  this.getObjectName() + "\"" + " upgrade operation.";
            log(msg, 3);
            
            // Properties in the statement are resolved at registration time, not when the rollback
            // runs.
            dbr_helper.addSQLFragment( rollback_step_num, rollback_stmt_num, this.getStatement());
            // -1 is passed as the last argument to addObject.
            dbr_helper.addObject( getObjectType(), getObjectName(), rollback_step_num, -1);
        }
        catch (SQLException e)
        {
            String msg = "An exception occurred while registering rollback step(s) for " + 
            "\"" + this.getObjectName() + "\"";
            throw new InstallException(this, msg, 1, e);
        }
    }
}
