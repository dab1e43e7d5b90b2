package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * This class encapsulates the functionality used to drop a particular
 * database trigger.
 */
public class TriggerDropHandler extends ADatabaseObjectDropHandler
{
    /**
     * Constructs a <code>TriggerDropHandler</code> object.
     *
     * @param datasource is the JDBC data source used to manage database
     *        objects.
     */
    public TriggerDropHandler(String datasource)
    {
        super(datasource);
    }

    /**
     * Drop the trigger with the specified name.
     * <p>
     * For example, to drop the trigger
     * <code>intrfc_info_t_aiur_tlr</code>, call
     * <code>TriggerDropHandler.drop("intrfc_info_t", "intrfc_info_t_aiur_tlr")</code>.
     *
     * @param table is the name of the table associated with the trigger.
     * @param trigger_name is the name of the trigger.
     * 
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    public void drop(String table, String trigger_name) throws SQLException
    {
        drop(table, trigger_name, (PartitionInfo) null);
    }

    /**
     * Drop the partition trigger with the specified name.
     * <p>
     * For example, where the name spec of the table is merchant_t_(#), the
     * trigger <code>merchant_t_100_trigger</code> plus all other partition
     * related triggers based on the name spec merchant_t_(#)_trigger will be
     * dropped.
     * 
     * @param table is the name of the table or the name spec of the <em>all
     * </em> partition tables, which triggers will be associated with.
     * @param trigger_name is the name of the trigger to be dropped or the name
     * spec of the <em>all</em> partition triggers to be dropped.
     * @param partition_info contains partition information about the particular
     * table.
     * 
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    public void drop(String table, String trigger_name,
        PartitionInfo partition_info) throws SQLException
    {
        String dbr_obj_type = null;

        // The current trigger definition will be used for generating rollback
        // and uninstall statements for the DBR.
        String[] cur_trig_defn = null;

        // The existence check uses trigger_name as given. For a partitioned drop this is the name
        // spec, so each partition trigger is checked individually instead.
        if (partition_info != null || metadata_helper.doesTriggerExist(trigger_name))
        {
            if (partition_info !=  null)
            { 
                // Drop any partition triggers.
                List partition_numbers = partition_info.getPartitionNumbers();
                Iterator partition_iter = partition_numbers.iterator();
                while (partition_iter.hasNext())
                {
                    String partition_number = ((Integer)partition_iter.next()).
                        toString();

                    String p_table = PartitionInfo.replacePartitionWildcard(table,
                        partition_number);

                    String p_trigger = PartitionInfo.replacePartitionWildcard(trigger_name,
                        partition_number);

                    // The definition is captured from the first partition whose trigger exists, and
                    // only once. The DBR then holds one definition for all partitions.
                    if (cur_trig_defn == null && metadata_helper.doesTriggerExist(p_trigger))
                    {
                        // The current trigger definition will be used for
                        // generating rollback and uninstall statements for the
                        // DBR.
                        //
                        // We also "unpartition" the trigger definition by
                        // replacing the partition trigger and table names with
                        // their name specs before the definition is added to
                        // the DBR.
                        cur_trig_defn = metadata_helper.getTriggerDefn(p_trigger);
                        // The trigger name is replaced before the table name. The partition
                        // trigger name usually contains the partition table name, so this order
                        // keeps the trigger spec intact.
                        replaceAll(cur_trig_defn, p_trigger, trigger_name);
                        replaceAll(cur_trig_defn, p_table, table);
                    }

                    // dropTrigger checks again that the trigger exists, so a partition without
                    // this trigger is skipped rather than failing.
                    dropTrigger(p_trigger);
                }

                if (cur_trig_defn == null)
                {
                    return;
                }

                dbr_obj_type = "PARTITION TRIGGER";
            }
            else
            {
                // Drop the non-partition trigger.
                cur_trig_defn = metadata_helper.getTriggerDefn(trigger_name);
                dropTrigger(trigger_name);

                dbr_obj_type = "TRIGGER";
            }

            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);

            // Add the current trigger definition to the DBR.
            for (int i = 0; i < cur_trig_defn.length; i++)
            {
                dbr_helper.addSQLFragment(rollback_step_num,
                    rollback_stmt_num, cur_trig_defn[i]);
            }

            // The uninstall step drops trigger_name as given. When partitioned, that is the name
            // spec.
            uninstall_step_num = dbr_helper.getNextStepNumber();
            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);

            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num,
                "DROP TRIGGER " + trigger_name);

            // Rollback and uninstall of a partition object read its partition table from the brackets.
            String partition_info_table = "";
            if (partition_info != null)
            {
                partition_info_table = " [" + partition_info.getPartitionTableName() + "]";
            }
            String dbr_obj_desc =  "DROP: " + trigger_name + partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc,
                rollback_step_num, uninstall_step_num);
        }
    }

    /**
     * Drops the SQL trigger.
     *
     * @param trigger_name is the name of the trigger to be dropped.
     *
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    private void dropTrigger(String trigger_name) throws SQLException
    {
        if (metadata_helper.doesTriggerExist(trigger_name))
        {
            dbr_helper.executeSQLLines(new String[] { "DROP TRIGGER " +
                trigger_name });
        }
    }

    /**
     * Replaces text in place in every line of arr and returns the same array. The search string is
     * passed to String.replaceAll, so it is treated as a regular expression.
     */
    private String[] replaceAll(String arr[], String string, String replace)
    {
        if (arr.length > 0)
        {
            for (int i = 0; i < arr.length; i++)
            {
                arr[i] = arr[i].replaceAll(string, replace);
            }
        }

        return arr;
    }
}
