package belvidor.realtime.reserved.installfw.actiondefs;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.actiondefs.sql.IRegistryAction;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * Recreates a list of foreign keys, redirecting them to a different table. This is useful when a new primary key table is created (e.g.
 * z_terminal_types) and needs to be pointed to be existing foreign keys. The redirectColumn and redirectTable is the new key table being
 * pointed to.
 */
public class RedirectForeignKeys extends AComponent implements IRegistryAction
{
    String redirectedTableName;
    String redirectedColumn;
    ListType foreignKeysList;

    public String getRedirectedTableName()
    {
        return this.redirectedTableName;
    }

    public String getRedirectedColumn()
    {
        return this.redirectedColumn;
    }

    public ListType getForeignKeysList()
    {
        return this.foreignKeysList;
    }

    public void setRedirectedTableName(String redirectedTableName)
    {
        this.redirectedTableName = redirectedTableName;
    }

    public void setRedirectedColumn(String redirectedColumn)
    {
        this.redirectedColumn = redirectedColumn;
    }

    public void addList(ListType list)
    {
        this.foreignKeysList = list;
    }
    
    public void init()
    {
        if (this.redirectedColumn == null)
        {
            throw new AttributeNotSetException(this, "redirectedColumn");
        }

        if (this.redirectedTableName == null)
        {
            throw new AttributeNotSetException(this, "redirectedTableName");
        }

        if (this.foreignKeysList == null)
        {
            throw new ElementNotSetException(this, "list");
        }        
    }

    /**
     * Recreates all foreign keys in the foreignKeysList, redirecting them to reference the specified redirectedTableName and redirectedColumn.
     * 
     * @param monitor not used.
     * @param datasource the datasource on which the action is executed.
     */
    public void execute(IProgressMonitor monitor, String datasource)
    {
        DatabaseRegistryHelper dbrHelper = DatabaseRegistryHelper.getInstance(datasource);
        dbrHelper.setProject(getProject());
        ForeignKeyStrategy fkStrategy = dbrHelper.getInstallHandler().getForeignKeyStrategy();
        // The caller's shared list is changed while iterating, so it must support removing items
        // through its iterator.
        Iterator<ForeignKey> it = getForeignKeysList().getIterator();                                       
        while (it.hasNext())
        {
            ForeignKey foreignKey = it.next();
            
            // The closing quote is appended without a matching opening quote.
            String msg =  "Redirecting foreign key: " + "\"" + foreignKey.name + "\"" +
            		" from " + foreignKey.referencedTable + "." + foreignKey.referencedCol + 
                    " to " + getRedirectedTableName() + "." + getRedirectedColumn() + "\"";
            log(msg, 3);
            
            try 
            {                   
                // The original key name, table, column and cascade rule are reused. Only the
                // referenced table and column change.
                fkStrategy.create(foreignKey.tableName, foreignKey.name, 
                      Arrays.asList(new String[] {foreignKey.col}),
                      getRedirectedTableName(), Arrays.asList(new String[] {getRedirectedColumn()}), 
                      foreignKey.cascade);

                // Foreign key successfully recreated drop from the list so foreign keys not recreated can be rolled back.
                it.remove();
            } 
            catch (SQLException e) 
            {
                String errMsg = "An exception occurred while recreating the foreign key " + "\"" + foreignKey.name + "\"" +
                                " on table " + "\"" + foreignKey.tableName + "\""; 
                throw new InstallException(this, errMsg, 1, e);
            } 
        }
    }        
}
