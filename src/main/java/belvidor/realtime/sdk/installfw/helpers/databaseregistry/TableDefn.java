package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Holds a table name and the SQL lines of its definition. Both are passed unchanged to the base
 * class.
 */
public class TableDefn extends ADatabaseObjectDefn
{
    /**
     * @param table_name is the name of the table.
     * @param defn is the table definition.
     */
    public TableDefn(String table_name, String[] defn)
    {
        super(table_name, defn);
    }
}
