package belvidor.realtime.reserved.installfw.actiondefs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.sdk.installfw.actiondefs.sql.IRegistryAction;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Action for dropping foreign keys. <code>DropAffectedForeignKeys</code> drops all foreign keys that reference a 
 * specified column, then logs dropped foreign keys to a list so they can be recreated. This is particularly useful
 * when you need to convert a data type that cannot be converted unconditionally (i.e. if type conversion can raise
 * exceptions.)
 */
public class DropAffectedForeignKeys extends AComponent implements IRegistryAction 
{
    /**
     * These raw values may contain project properties. The getters resolve them on every call.
     */
    String tableName;
    String column; 
    String ignoredTables;
    ListType droppedForeignKeysList;
    
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public void setColumn(String column)
    {
        this.column = column;
    }
    
    public void setIgnoredTables(String ignoredTables)
    {
        this.ignoredTables = ignoredTables;
    }
    
    public void addList(ListType list)
    {
        this.droppedForeignKeysList = list;
    }
    
    public String getTableName()
    {
        return getProject().replaceProperties(this.tableName);
    }

    public String getColumn()
    {
        return getProject().replaceProperties(this.column);
    }
    
    public String getIgnoredTables()
    {
        return getProject().replaceProperties(this.ignoredTables);
    }
    
    public ListType getDroppedForeignKeysList()
    {
        return this.droppedForeignKeysList;
    }  

    public void init()
    {
        if (this.tableName == null)
        {
            throw new AttributeNotSetException(this, "tableName");
        }

        if (this.column == null)
        {
            throw new AttributeNotSetException(this, "column");
        }

        // The list is required because the dropped keys are recorded there for a later step to
        // recreate.
        if (this.droppedForeignKeysList == null)
        {
            throw new ElementNotSetException(this, "list");
        }
    }

    /**
     * Drops all foreign keys on the datasource that reference the specified tableName and column. The details of the 
     * foreign keys dropped, are logged to droppedForeignKeysList, so they can be recreated.
     * 
     * @param monitor monitors the task progress.
     * @param datasource the datasource on which the action is executed.
     */    
    public void execute( IProgressMonitor monitor, String datasource) 
    {
        DatabaseRegistryHelper dbrHelper = DatabaseRegistryHelper.getInstance(datasource);
        dbrHelper.setProject(getProject());
        
        String[] tableNames = new String[0];
        if (getIgnoredTables() != null) {
            // The ignored table names are given as a comma-separated list. When none are given,
            // the set stays empty and no referencing table is skipped.
            tableNames = Pack.split(getIgnoredTables(), ',');
        }
        Set<String> ignoredTables = new HashSet<String>(Arrays.asList(tableNames));
        
        Collection<ForeignKey> foreignKeys = getForeignKeysOn(getTableName(), getColumn(), ignoredTables, datasource);
                        
        String msg = "Dropping " + foreignKeys.size() + " foreign keys that reference: " + "\"" + getTableName() + "." + getColumn() + "\"";
        log(msg, 3);

        // Each key is added to the list only after its drop succeeds. If a drop throws, the list
        // holds exactly the keys already removed.
        for (ForeignKey foreignKey : foreignKeys)
        {
            monitor.startTask("Dropping foreign key", 1);
            dropForeignKey(foreignKey.tableName, foreignKey.name, dbrHelper);
            
            getDroppedForeignKeysList().add(foreignKey);
            
            monitor.worked(1);
        }
    }
    
    /**
     * Drops the specified foreign key.
     * @param tableName the table on which the foreign key exists.
     * @param foreignKeyName the name of the foreign key to drop.
     * @param dbrHelper helps manage the database registry.
     */
    private void dropForeignKey(String tableName, String foreignKeyName, DatabaseRegistryHelper dbrHelper)
    {
        String msg = "Dropping foreign key: " + "\"" + tableName + "." + foreignKeyName + "\"";
        log(msg, 3);
        
        // The drop SQL comes from the registry's foreign key strategy, so the dialect is chosen by
        // the data source.
        ForeignKeyStrategy fkStrategy = dbrHelper.getInstallHandler().getForeignKeyStrategy();
        try
        {
            fkStrategy.drop(tableName, foreignKeyName);
        }
        catch (SQLException sql_e)
        {
            String eMsg = "A database exception occurred during the dropping of the foreign key " + 
                              "\"" + foreignKeyName + "\"" + " from the table " + 
                              "\"" + tableName + "\"";
            throw new InstallException(this, eMsg, 1, sql_e);
        }        
    }
                  
    /**
     * Gets all foreign keys on that reference the specified table and column.
     * @param targetTableName the table to get the foreign keys for.
     * @param column the column on which the foreign keys references.
     * @param ignoredTables a set of tables to ignore when searching for the foreign keys. 
     * @return a collection of <code>ForeignKey</code>s that match the criteria.
     */
    private Collection<ForeignKey> getForeignKeysOn(String targetTableName, String column, Set<String> ignoredTables, String datasource)
    {
        Connection cn = null;
        
        DatabaseMetaDataAdapter dbMetaData = null;
        ResultSet rs = null;        
        Statement stmt = null;

        Map<String, ForeignKey> foreignKeys = new HashMap<String, ForeignKey>();
        try 
        {
            try 
            {
                cn = JdbcManager.getConnection(datasource);
                dbMetaData = new DatabaseMetaDataAdapter(cn.getMetaData());
                // Exported keys are the foreign keys in other tables that reference this table's
                // primary key. A null catalog means the catalog is not used to narrow the search.
                rs = dbMetaData.getExportedKeys(null, JdbcManager.getCurrentSchema(datasource), targetTableName);
                ForeignKey foreignKey = null;
                while (rs.next()) 
                {
                    String referencedTable = rs.getString("PKTABLE_NAME");
                    String referencedCol = rs.getString("PKCOLUMN_NAME");
                    
                    String tableName = rs.getString("FKTABLE_NAME");
                    String col = rs.getString("FKCOLUMN_NAME");
                    String name = rs.getString("FK_NAME");
                    
                    // KEY_SEQ starts at 1 for the first column of each key, which is what lets
                    // composite keys be told apart from single-column ones.
                    short sequence = rs.getShort("KEY_SEQ");
                    
                    boolean cascade = false;
                    int deleteRule = rs.getInt("DELETE_RULE");
                    if (deleteRule == DatabaseMetaData.importedKeyCascade)
                        cascade = true;
                    
                    // Only single-column keys are kept. A key is created on its first column and
                    // removed again if a second column appears. This assumes the rows of one key
                    // arrive with sequence 1 before its later columns.
                    if (sequence == 1)
                       {
                           // first column in the foreign key, need to create new instance
                        if (!ignoredTables.contains(tableName) && referencedCol.equals(column))
                        {
                            foreignKey = new ForeignKey(name, tableName, col, referencedTable, referencedCol, cascade);
                            // Keys are stored by name, so two keys with the same name on different
                            // tables would overwrite each other.
                            foreignKeys.put(name, foreignKey);
                        }
                       }
                    else
                    {
                        // sequence > 1: not the first column in a composite foreign key: drop the foreign key.
                        foreignKeys.remove(name);
                    }
                }
                // Commit closes the read-only metadata transaction before the connection is
                // released.
                JdbcManager.commit(cn);
            } 
            finally 
            {
                JdbcManager.cleanup( cn);
            } 
        } 
        catch (SQLException e) {
            String msg = "An exception occurred while retrieving the foreign keys referencing table " 
                + "\"" + targetTableName + "\""; 
            throw new InstallException(this, msg, 1, e);
        }
        return foreignKeys.values();
    }
}
