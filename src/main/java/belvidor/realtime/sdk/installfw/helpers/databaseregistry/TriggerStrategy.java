package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * This class implement the abstract methods of the
 * <code>ADatabaseObjectStrategy</code> class. It represents the trigger variant
 * of the Strategy pattern.
 *
 * This class should be used to manage the life cycle of a trigger object.
 */
public class TriggerStrategy extends ADatabaseObjectStrategy
{
    /**
     * Constructs a <code>TriggerStrategy</code> object.
     *
     * @param datasource is the JDBC data source used to manage triggers.
     */
    public TriggerStrategy(String datasource)
    {
        super(datasource);
    }

    /**
     * Not supported for triggers.
     *
     * @param object_name the generic object name.
     *
     * @throws XIncorrectMethodCall unconditionally.
     *
     * <strong>This method has not been implemented.</strong> Call
     * <code>TriggerStrategy.drop(String table, String trigger_name)</code>
     * instead.
     */
    @Override
    public void drop(String object_name)
    {
        // The single-name drop cannot identify the table, so callers must use the two-argument
        // form instead.
        throw new XIncorrectMethodCall(getClass().getName(), "drop(String object_name)",
            "drop(String table, String trigger_name)");
    }

    /**
     * Drop the trigger with the specified name. The base method cannot be used
     * for dropping triggers because two parameters are required - the trigger
     * name and the table name, not a single object name.
     * <p>
     * For example, to drop the trigger
     * <code>intrfc_info_t_aiur_tlr</code>, call
     * <code>TriggerStrategy.drop("intrfc_info_t", "intrfc_info_t_aiur_tlr")</code>.
     *
     * @param table is the name of the table associated with the trigger.
     * @param trigger_name is the name of the trigger to be dropped.
     * 
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    public void drop(String table, String trigger_name) throws SQLException
    {
        // A new drop handler is created for each call.
        TriggerDropHandler trigger_drop_handler =
            getObjectDropHandler();

        trigger_drop_handler.drop(table, trigger_name);
    }

    /**
     * Drop the partition trigger with the specified name.
     * <p>
     * For example, to drop the triggers matching the name spec
     * <code>merchant_(#)_t_trigger</code> on the tables matching
     * <code>merchant_(#)_t</code>.
     * 
     * @param table is the name spec of all the possible partition tables which
     * trigger will be associated with.
     * @param trigger_name is the name spec of all possible partition trigger to
     * be dropped.
     * @param partition_info_table specifies the name of the table containing
     * partition information.
     * 
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    public void drop(String table, String trigger_name, String partition_info_table)
    throws SQLException
    {
        // The partition information is loaded from the named table and used to expand the name
        // specs into partition names.
        PartitionInfo partition_info = PartitionInfo.getInstance(datasource,
            partition_info_table);

        TriggerDropHandler trigger_drop_handler =
            getObjectDropHandler();

        trigger_drop_handler.drop(table, trigger_name, partition_info);
    }

    /**
     * Returns the <code>TriggerDropHandler</code> object.
     *
     * @return the <code>TriggerDropHandler</code> object.
     */
    @Override
    public TriggerDropHandler getObjectDropHandler()
    {
        return new TriggerDropHandler(datasource);
    }

    /**
     * Returns the <code>TriggerCreateHandler</code> object.
     *
     * @return the <code>TriggerCreateHandler</code> object.
     */
    @Override
    public ADatabaseObjectCreateHandler getObjectCreateHandler()
    {
        // A new create handler is returned on every call.
        return new TriggerCreateHandler(datasource);
    }

    /**
     * Always throws, because the renaming of a trigger is not supported.
     *
     * @return never returns normally.
     */
    @Override
    public ADatabaseObjectRenameHandler getObjectRenameHandler() throws
    SQLException
    {
        // This always throws, so any rename call on this strategy fails before any database work
        // is done.
        throw new XUnsupportedOperation("The renaming of triggers is not supported.");
    }
}
