package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper.ColumnObject;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper.ConstraintObject;

public class SqlServerColumnPropertyHandler extends AColumnPropertyHandler
{
    /**
     * Constructs a column property handler for the specified data source.
     *
     * @param datasource DataSource
     */
    public SqlServerColumnPropertyHandler(
        String datasource
    ) {
        super(datasource);
    }

    /**
     * Changes the new default value to column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param constraint_name constraint name
     * @param make_default make default
     * @param default_value default value
     */
    @Override
    public void changeDefaultValue (
        String table_name,
        String column_name,
        String constraint_name,
        boolean make_default,
        String default_value
    ) throws SQLException {
        if (metadata_helper.doesColumnExist(table_name, column_name)) {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            ColumnObject column_obj = getColumn(table_name, column_name);

            // Add default
            if (!column_obj.hasDefault()) {
                if (make_default) {
                    String create_stmt = null;

                    // A blank or whitespace-only name is treated like null, so the server names
                    // the default constraint itself.
                    if (constraint_name != null && constraint_name.trim().length() > 0) {
                        create_stmt = metadata_helper.getCreateConstraintStatement(table_name, constraint_name,
                            "DEFAULT " + default_value + " FOR " + column_name);
                    } else {
                        create_stmt = "ALTER TABLE " + table_name + " ADD DEFAULT " + default_value + " FOR " + column_name;
                    }

                    // add the constraint
                    dbr_helper.executeSQL(create_stmt);

                    // but add the drop stmt to the dbr entry that was started in the executeSQL
                    String default_constraint = column_obj.getDefaultConstraint();
                    String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, default_constraint);

                    // The rollback and uninstall steps each receive their own step number. The
                    // uninstall step is recorded only while revisions are active; otherwise it
                    // stays at -1 in the registry object.
                    rollback_step_num = dbr_helper.getNextStepNumber();
                    rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                    dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);

                    if (dbr_helper.hasActiveRevisions()) {
                        uninstall_step_num = dbr_helper.getNextStepNumber();
                        uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                        dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);
                    }

                    String dbr_obj_desc = ("CREATE: " + default_constraint);
                    dbr_helper.addObject("CONSTRAINT", dbr_obj_desc,
                            rollback_step_num, uninstall_step_num);

                }
            // Alter default
            } else {
                // Runs when the default is to be removed, or when a different default is wanted.
                // An identical default leaves the column untouched. The comparison is exact and
                // case-sensitive: "0" and "(0)" count as different.
                if (!make_default || !column_obj.getDefaultValue().equals(default_value)) {
                    String default_constraint = column_obj.getDefaultConstraint();
                    // The current value is captured before the drop so that the rollback entry can
                    // rebuild the constraint exactly as it was, under the same name.
                    String cur_default_value = column_obj.getDefaultValue();

                    // 1. Drop
                    String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, default_constraint);
                    dbr_helper.executeSQL(drop_stmt);

                    // 2. Create
                    String create_stmt = metadata_helper.getCreateConstraintStatement(table_name, default_constraint,
                        "DEFAULT "+cur_default_value+" FOR "+column_name);

                    rollback_step_num = dbr_helper.getNextStepNumber();
                    rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                    dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);

                    if (dbr_helper.hasActiveRevisions()) {
                        uninstall_step_num = dbr_helper.getNextStepNumber();
                        uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                        dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
                    }
                    String dbr_obj_desc = ("DROP: " + default_constraint);
                    dbr_helper.addObject("CONSTRAINT", dbr_obj_desc,
                            rollback_step_num, uninstall_step_num);

                    // Replacing a default takes two passes: this pass drops the old one, and the
                    // recursive call adds the new one. Passing a null constraint name makes the
                    // second pass use an unnamed ALTER TABLE ... ADD DEFAULT. The recursion ends
                    // because the column now has no default, or the values are equal.
                    if (make_default) {
                        // Call the method again after the default has been dropped to add the new default value to the column.
                        changeDefaultValue(table_name, column_name, null, true, default_value);
                    }
                }
            }
        }
    }

    /**
     * Changes nullability of a column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param column_should_be_nullable should be nullable?
     * @param default_value default value if needed in case null to not null conversion requires the column to change.
     */
    @Override
    public void changeNullability(
        String table_name,
        String column_name,
        boolean column_should_be_nullable,
        String default_value
    ) throws SQLException {
        changeNullability(table_name, column_name, column_should_be_nullable, default_value, null);
    }

    /**
     * Changes nullability of a column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param column_should_be_nullable should be nullable?
     * @param default_value default value if needed in case null to not null conversion requires the column to change.
     * @param partition_info the partition info, or null for a non-partitioned table.
     */
    @Override
    public void changeNullability(
        String table_name,
        String column_name,
        boolean column_should_be_nullable,
        String default_value,
        PartitionInfo partition_info
    ) throws SQLException {
        ColumnObject column_obj = null;
        String dbr_obj_type = null;
        boolean exists = false;
        boolean result = false;

        // check to see if we are changing the nullability of an entire partitioned column
        if (partition_info != null) {
            // Each partition table name is built from the wildcard in table_name. Partitions that
            // lack the column are skipped. The change counts as done if at least one partition
            // changed. Unlike the single-table branch, constraints are not dropped first here.
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext()) {
                String partition_number = ((Integer)partition_iter.next()).toString();
                String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, partition_number);

                boolean column_exists = metadata_helper.doesColumnExist(partitioned_table, column_name);
                exists |= column_exists;

                if (column_exists) {
                    // The column definition is read only once, from the first partition that has
                    // the column, and is reused for every later partition and for the rollback
                    // entry.
                    if (column_obj == null) {
                        column_obj = getColumn(partitioned_table, column_name);
                    }
                    result |= changeColumnNullability(partitioned_table, column_name, column_should_be_nullable,
                            default_value, column_obj);
                }
            }
            dbr_obj_type = "PARTITION COLUMN";
        // otherwise, we are changing the nullability of a single column
        } else {
            exists = metadata_helper.doesColumnExist(table_name, column_name);

            if (exists) {
                column_obj = getColumn(table_name, column_name);

                // We need to look for, and drop, constraints before the actual nullability change.
                Map constraints = column_obj.getConstraints();
                Iterator constraint_it = constraints.values().iterator();
                while (constraint_it.hasNext()) {
                    ConstraintObject constraint_obj = (ConstraintObject) constraint_it.next();
                    AConstraintStrategy constraint_strategy = getConstraintStrategy(constraint_obj.getType());
                    if (constraint_strategy != null) {
                         constraint_strategy.drop(constraint_obj.getTable(), constraint_obj.getName());
                    }
                }

                result = changeColumnNullability(table_name, column_name, column_should_be_nullable,
                    default_value, column_obj);
            }
            dbr_obj_type = "COLUMN";
        }

        if (exists && result) {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);

            // The rollback statement restores the opposite nullability, using the type and size
            // read before the change. For partitioned tables, column_obj comes from the first
            // partition where the column exists, so every partition is assumed to share that type
            // and size.
            String rollback_alter_table_stmt = getAlterColumnStatement(table_name, column_name,
                    column_obj.getPlatformDataTypeName(), column_obj.getSize(), !column_should_be_nullable);

            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_alter_table_stmt);

            if (dbr_helper.hasActiveRevisions()) {
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_alter_table_stmt);
            }

            String partition_info_table = "";
            if (partition_info != null) {
                partition_info_table = " ["+partition_info.getPartitionTableName()+"]";
            }

            String dbr_obj_desc = ("ALTER NULLABILITY: " + table_name + "." + column_name + partition_info_table);
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }

    /**
     * Change nullability of a column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param column_should_be_nullable should be nullable?
     * @param default_value default value if needed in case null to not null conversion requires the column to change.
     * @param column_obj the ColumnObject which already has the current configuration
     */
    private boolean changeColumnNullability(
        String table_name,
        String column_name,
        boolean column_should_be_nullable,
        String default_value,
        ColumnObject column_obj
    ) throws SQLException {
        String type = column_obj.getPlatformDataTypeName();
        int length = column_obj.getSize();

        // Returns false and executes nothing when the nullability already matches. The caller then
        // writes no registry entry.
        if (column_should_be_nullable != column_obj.isNullable()) {
            // alter by making non-nullable->nullable, or do updateColumnValues which needs to be applied before nullable->non-nullable
            ArrayList<String[]> statements = new ArrayList<String[]>();
            String update_values_stmt = null;

            // Before a column becomes NOT NULL, existing rows are given the default value so the
            // ALTER does not fail on NULLs. An empty or null default skips this update, and the
            // ALTER then relies on the column holding no NULLs.
            if (!column_should_be_nullable && default_value != null && default_value.length() > 0) {
                update_values_stmt = getUpdateColumnValuesStatement(table_name, column_name, default_value);
                statements.add(new String[] {update_values_stmt});
            }

            String alter_table_stmt = getAlterColumnStatement(table_name, column_name, type, length, column_should_be_nullable);
            statements.add(new String[] {alter_table_stmt});

            // The update and the ALTER are run as one batch, in the order added, because the
            // update must finish first.
            dbr_helper.executeSQLStatements(statements);
            return true;
        }
        return false;
    }

    /**
     * Changes the data type of a column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param new_data_type_name new data type name
     * @param new_size new size
     */
    @Override
    public void changeType(
        String table_name,
        String column_name,
        String new_data_type_name,
        int new_size,
        boolean maintain_order
    ) throws SQLException {
        changeType(table_name, column_name, new_data_type_name, new_size, maintain_order, null);
    }

    /**
     * Changes the data type of a table.column that may be part of a partitioned table.
     *
     * @param table_name table name
     * @param column_name column name
     * @param new_data_type_name new data type name
     * @param new_size new size
     * @param partition_info the partition info, or null for a non-partitioned table.
     */
    @Override
    public void changeType(
        String table_name,
        String column_name,
        String new_data_type_name,
        int new_size,
        boolean maintain_order,
        PartitionInfo partition_info
    ) throws SQLException {
        ColumnObject column_obj = null;
        String dbr_obj_type = null;
        boolean exists = false;
        boolean result = false;

        // check to see if we are changing the type of an entire partitioned column
        if (partition_info != null) {
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext()) {
                String partition_number = ((Integer)partition_iter.next()).toString();
                String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, partition_number);

                boolean column_exists = metadata_helper.doesColumnExist(partitioned_table, column_name);
                exists |= column_exists;

                if (column_exists) {
                    if (column_obj == null) {
                        column_obj = getColumn(partitioned_table, column_name);
                    }
                    result |= changeColumnType(partitioned_table, column_name, new_data_type_name, new_size,
                            maintain_order, column_obj);
                }
            }
            dbr_obj_type = "PARTITION COLUMN";
        // otherwise, we are changing the type of a single column
        } else {
            exists = metadata_helper.doesColumnExist(table_name, column_name);

            if (exists) {
                column_obj = getColumn(table_name, column_name);

                // We need to look for, and drop, constraints before the actual type change.
                Map constraints = column_obj.getConstraints();
                Iterator constraint_it = constraints.values().iterator();
                while (constraint_it.hasNext()) {
                    ConstraintObject constraint_obj = (ConstraintObject) constraint_it.next();
                    AConstraintStrategy constraint_strategy = getConstraintStrategy(constraint_obj.getType());
                    if (constraint_strategy != null) {
                         constraint_strategy.drop(constraint_obj.getTable(), constraint_obj.getName());
                    }
                }

                result = changeColumnType(table_name, column_name, new_data_type_name, new_size, maintain_order, column_obj);
            }
            dbr_obj_type = "COLUMN";
        }

        if (exists && result) {
            List<String[]> rollback_statements = null;
            String old_type = column_obj.getPlatformDataTypeName();
            int old_length = column_obj.getSize();
            boolean is_nullable = column_obj.isNullable();

            // The arguments are reversed compared with changeColumnType, because rollback converts
            // from the new type back to the old one. For example, a varchar to varbinary change is
            // rolled back with varbinary to varchar, which matches neither check. That case
            // therefore falls through to a plain ALTER COLUMN.
            if (isChangeFromTextToVarchar(new_data_type_name, old_type) ||
                    isChangeExplicitConversion(new_data_type_name, old_type)) {
                if (maintain_order) {
                    rollback_statements = getColumnReorderStatements(table_name, column_name,
                    old_type, old_length, is_nullable,  partition_info);
                }
                else {
                    rollback_statements = getMoveColumnToEndStatements(table_name, column_name,
                            old_type, old_length, is_nullable);
                }
            } else {
                String rollback_alter_table_stmt = getAlterColumnStatement(table_name, column_name,
                            old_type, old_length, is_nullable);
                rollback_statements = new ArrayList<String[]>();
                rollback_statements.add(new String[] {rollback_alter_table_stmt});
            }

            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            rollback_step_num = dbr_helper.getNextStepNumber();

            // Every rollback statement shares one step number, with one statement number each.
            // Fragments within a statement keep their array order.
            Iterator stmt_iter = rollback_statements.iterator();
            while (stmt_iter.hasNext()) {
                rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
                String statement[] = (String[])stmt_iter.next();
                for (int i = 0; i < statement.length; i++) {
                    dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, statement[i]);
                }
            }

            if (dbr_helper.hasActiveRevisions()) {
                uninstall_step_num = dbr_helper.getNextStepNumber();

                stmt_iter = rollback_statements.iterator();
                while (stmt_iter.hasNext()) {
                    uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                    String statement[] = (String[])stmt_iter.next();
                    for (int i = 0; i < statement.length; i++) {
                        dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, statement[i]);
                    }
                }
            }

            String old_type_length_str = "";
            String new_type_length_str = "";

            // The length appears in the description only for types that take one. For example,
            // VARCHAR size 64 to TEXT gives "[VARCHAR(64) -> TEXT]".
            if (typeRequiresLengthIndicator(old_type)) {
                old_type_length_str = "(" + old_length + ")";
            }
            if (typeRequiresLengthIndicator(new_data_type_name)) {
                new_type_length_str = "(" + new_size + ")";
            }

            String partition_info_table = "";
            if (partition_info != null) {
                partition_info_table = " ["+partition_info.getPartitionTableName()+"]";
            }

            String dbr_obj_desc = ("CHANGE TYPE: " + table_name + "." + column_name  + " [" + old_type + old_type_length_str + " -> " + new_data_type_name + new_type_length_str + "]" + partition_info_table);

            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }

    /**
     * Changes the data type of a column.
     *
     * @param table_name table name
     * @param column_name column name
     * @param new_data_type_name new data type name
     * @param new_size new size
     * @param column_obj the ColumnObject which already has the current configuration
     */
    private boolean changeColumnType(
        String table_name,
        String column_name,
        String new_data_type_name,
        int new_size,
        boolean maintain_order,
        ColumnObject column_obj
    ) throws SQLException {
        // the data type and size are the same
        if ((column_obj.getSize() == new_size) &&
                column_obj.getPlatformDataTypeName().equals(new_data_type_name)) {
            return false;
        }

        List<String[]> statements = null;
        String old_type = column_obj.getPlatformDataTypeName();
        boolean is_nullable = column_obj.isNullable();

        // the data types cant be altered from text->varchar and explicit conversion types eg: alter from varchar to binary, varchar to varbinary, char to  binary, char to varbinary etc, use alternate method
        if (isChangeFromTextToVarchar(old_type, new_data_type_name) ||
                isChangeExplicitConversion(old_type, new_data_type_name)) {
            if (maintain_order) {
                // A null PartitionInfo is passed because table_name here already names a single
                // partition table.
                statements = getColumnReorderStatements(table_name, column_name, new_data_type_name,
                new_size, is_nullable,  null);
            }
            else {
                statements = getMoveColumnToEndStatements(table_name, column_name, new_data_type_name,
                    new_size, is_nullable);
            }
        } else {
           String alter_table_stmt = getAlterColumnStatement(table_name, column_name, new_data_type_name,
                        new_size, is_nullable);
            statements = new ArrayList();
            statements.add(new String[] {alter_table_stmt});
        }

        dbr_helper.executeSQLStatements(statements);

        return true;
    }

    /**
     * Creates a statement that will move the column to the end of the table.
     * This is for SQL Server only.
     *
     * @param table_name table name
     * @param column_name column name
     * @param new_data_type_name new data type name
     * @param new_size new size
     */
    private List<String[]> getMoveColumnToEndStatements(
        String table_name,
        String column_name,
        String new_data_type_name,
        int new_size,
        boolean is_nullable
    ) throws SQLException {
        /* 1. rename the old column to <old col name>_tmp
         * 2. add a new column called <old col name>
         * 3. copy all data from <old col name>_tmp to the new <old col name> column
         * 4. drop the <old col name>_tmp col */

        ArrayList<String[]> statements = new ArrayList();

        // construct the part of the statement that includes the new column properties and size
        // ex: VARCHAR(64)
        String new_column_properties_tmp;
        // For example, VARCHAR with size 64 gives "VARCHAR(64)", while INT ignores the size and
        // stays "INT".
        if (!typeRequiresLengthIndicator(new_data_type_name)) {
            new_column_properties_tmp = new_data_type_name;
        } else {
            new_column_properties_tmp = new_data_type_name + "(" + new_size + ")";
        }

        // the new column must allow nulls, otherwise adding it to a table that already
        // holds rows causes a null violation error
        String new_column_properties_tmp_null = new_column_properties_tmp + " NULL";

        // append a _tmp to the old column name
        String tmp_column = column_name + "_tmp";

        // Constraints and indexes on the column are dropped before the rename and recreated last.
        // The column is re-added under its original name, so the stored definitions still apply.
        DependentConstraints dc_bag = getDependentColumnConstraints(table_name, column_name);

        // drop dependent constraints statements
        statements.addAll(dc_bag.getDropStatements());

        // rename the old column to <old col name>_tmp
        String rename_old_col = "{call sp_rename('" + table_name + "." + column_name + "','" + tmp_column + "','COLUMN')}";
        statements.add(new String[] {rename_old_col});

        // create the new column
        String add_new_col = metadata_helper.getCreateColumnStatement(table_name, column_name, new_column_properties_tmp_null);
        statements.add(new String[] {add_new_col});

        // copy the data from the old, now renamed to <old col name>_tmp, column into the new column by converting
        // the data to the new type.
        String copy_data_to_new_column = "UPDATE " + table_name + " SET " + column_name + "=CONVERT(" + new_column_properties_tmp + "," + tmp_column + ")";
        statements.add(new String[] {copy_data_to_new_column});

        // drop the old, now renamed to <old col name>_tmp, column
        String drop_tmp_col = metadata_helper.getDropColumnStatement(table_name, tmp_column);
        statements.add(new String[] {drop_tmp_col});

        // the new column was added as nullable; if the original column was not nullable then
        // restore this option.
        if (!is_nullable) {
            String alter_nullability = getAlterColumnStatement(table_name, column_name, new_data_type_name,
                new_size, false); //not nullable

            statements.add(new String[] {alter_nullability});
        }

        // recreate constraints statements
        statements.addAll(dc_bag.getCreateStatements());

        return statements;
    }

    /**
     * Alternate method of changeColumnType() that keeps the columns of the table in their original
     * order. The changed column and every column after it are moved to the end of the table, one by one,
     * so that they end up in the same order as before.
     * Data types that currently use this are:
     * - text -> varchar
     * - char/nchar/varchar/nvarchar -> binary/varbinary    (ex. varchar -> varbinary)
     */
    private List<String[]> getColumnReorderStatements(
        String table_name,
        String column_name,
        String new_data_type_name,
        int new_size,
        boolean is_nullable,
        PartitionInfo partition_info
    ) throws SQLException {
        ArrayList<String[]> statements = new ArrayList();
        ColumnObject column_obj = null;

        // for a partitioned table, read the column layout from the first partition
        if (partition_info != null) {
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();

            String partition_number = ((Integer)partition_iter.next()).toString();
            table_name = PartitionInfo.replacePartitionWildcard(table_name, partition_number);
        }

        // Columns are assumed to come back in table order. The position found here drives which
        // columns get moved.
        List<ColumnObject> columns = metadata_helper.getColumns(null, null, table_name, null);

        int column_num = 0;
        Iterator columns_iter = columns.iterator();
        while (columns_iter.hasNext()) {
            column_obj = (ColumnObject)columns_iter.next();
            // The match ignores case. The named column must be present; otherwise column_num ends
            // up equal to the list size and the remove below throws.
            if (column_obj.getColumnName().equalsIgnoreCase(column_name)) {
                break;
            }
            column_num++;
        }

        // This changes the metadata object in place, so the move loop below builds the changed
        // column with its new type. Every other column keeps its current definition.
        column_obj.setPlatformDataTypeName(new_data_type_name);
        column_obj.setSize(new_size);
        column_obj.setNullable(is_nullable);

        // replace the column that is being modified with its new definition
        columns.remove(column_num);

        // put it back at its original position
        columns.add(column_num, column_obj);

        // move the changed column and all columns after it to the end of the table
        for (int i=column_num; i<columns.size(); i++) {
            ColumnObject cur_column_obj = columns.get(i);

            String owner_table_name = cur_column_obj.getTableName();

            // For partitioned tables, the owner name is mapped back through
            // replacePartitionNumber, so the generated statements refer to the partition pattern
            // rather than the single partition that was read.
            if (partition_info != null) {
                owner_table_name = PartitionInfo.replacePartitionNumber(owner_table_name);
            }

            List<String[]> cur_column_move_statements = getMoveColumnToEndStatements(owner_table_name,
                cur_column_obj.getColumnName(), cur_column_obj.getPlatformDataTypeName(), cur_column_obj.getSize(),
                        cur_column_obj.isNullable());

            statements.addAll(cur_column_move_statements);
        }

        return statements;
    }

    /**
     * Collects the statements needed to drop and recreate the constraints and indexes
     * that depend on the specified column.
     */
    private DependentConstraints getDependentColumnConstraints(
        String table_name,
        String column_name
    ) throws SQLException {
        DependentConstraints dc_bag = new DependentConstraints();

        Map constraints = metadata_helper.getColumnConstraints(table_name, column_name);

        Iterator constraint_it = constraints.values().iterator();
        while (constraint_it.hasNext()) {
            ConstraintObject constraint_obj = (ConstraintObject) constraint_it.next();

            String type = constraint_obj.getType();
            String constraint_name = constraint_obj.getName();
            String constraint_defn = new String();

            //1. drop_check and foreign constraints
            if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.CHECK) ||
                    type.equalsIgnoreCase(ConstraintObject.ConstraintType.FOREIGN_KEY)) {

                if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.CHECK)) {
                    constraint_defn = metadata_helper.getCheckConstraintDefn(table_name, constraint_name);
                }
                if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.FOREIGN_KEY)) {
                    constraint_defn = metadata_helper.getForeignKeyDefn(table_name, constraint_name);
                }

                String create_stmt = metadata_helper.getCreateConstraintStatement(table_name, constraint_name, constraint_defn);
                dc_bag.addCreateStatement(new String[] {create_stmt});

                String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, constraint_name);
                dc_bag.addDropStatement(new String[] {drop_stmt});
            }

            //2. drop indexes
            if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.INDEX)) {
                String create_stmt = metadata_helper.getCreateIndexStatement(table_name, constraint_name);
                dc_bag.addCreateStatement(new String[] {create_stmt});

                String drop_stmt = metadata_helper.getDropIndexStatement(table_name, constraint_name);
                dc_bag.addDropStatement(new String[] {drop_stmt});

            }

            // if the column is part of a primary key or unique constraint, then we need to drop that constraint
            // and the foreign keys referencing it before the column is changed
            if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.PRIMARY_KEY) ||
                    type.equalsIgnoreCase(ConstraintObject.ConstraintType.UNIQUE)) {

                if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.PRIMARY_KEY)) {
                    constraint_defn = metadata_helper.getPrimaryKeyDefn(table_name, constraint_name);
                }
                if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.UNIQUE)) {
                    constraint_defn = metadata_helper.getUniqueConstraintDefn(table_name, constraint_name);
                }

                String create_stmt = metadata_helper.getCreateConstraintStatement(table_name, constraint_name, constraint_defn);
                dc_bag.addCreateStatement(new String[] {create_stmt});

                // Foreign keys in other tables that reference this key must be dropped first and
                // recreated later. Their drops are queued ahead of the key's own drop below, and
                // their creates after the key's create, so the referenced key exists again before
                // them.
                Map related_foreign_keys = metadata_helper.getRelatedForeignKeys(table_name, constraint_name);

                // drop the foreign keys referencing the constraint in this table
                Iterator it = related_foreign_keys.keySet().iterator();
                while (it.hasNext()) {
                    String related_table = (String)it.next();
                    String foreign_key_name = (String)related_foreign_keys.get(related_table);

                    String fk_drop_stmt =
                        metadata_helper.getDropConstraintStatement(related_table, foreign_key_name);

                    dc_bag.addDropStatement(new String[] {fk_drop_stmt});

                    String fk_create_stmt = metadata_helper.getCreateConstraintStatement(related_table,
                            foreign_key_name, metadata_helper.getForeignKeyDefn(related_table, foreign_key_name));

                    dc_bag.addCreateStatement(new String[] {fk_create_stmt});
                }

                // drop the constraint in this table
                String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, constraint_name);

                dc_bag.addDropStatement(new String[] {drop_stmt});
            }
        } // constraints

        return dc_bag;
    }

    /**
     * Returns true if the combination of the current type and new type is text->varchar.
     */
    private boolean isChangeFromTextToVarchar(
        String from_type,
        String to_type
    ) {
        // Both checks ignore case. Any pair other than TEXT to VARCHAR returns false.
        if (from_type.equalsIgnoreCase("TEXT") &&
                to_type.equalsIgnoreCase("VARCHAR")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the change is from a character type to a binary type, which needs an explicit conversion.
     */
    private boolean isChangeExplicitConversion(
        String from_type,
        String to_type
    ) {
        // Only the four character types going to BINARY or VARBINARY count. Other sources, such as
        // TEXT, return false.
        if ((from_type.equalsIgnoreCase("CHAR") ||
            from_type.equalsIgnoreCase("VARCHAR") ||
            from_type.equalsIgnoreCase("NCHAR") ||
            from_type.equalsIgnoreCase("NVARCHAR")) &&
                (to_type.equalsIgnoreCase("BINARY") ||
                to_type.equalsIgnoreCase("VARBINARY"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the specified type is declared with a length.
     * This is used to determine whether the statement should include the length or not.
     */
    @Override
    public boolean typeRequiresLengthIndicator(
        String type
    ) {
        // Types outside this list, including BINARY, are written without a length in generated
        // statements and descriptions.
        type = type.toUpperCase();
        if (type.equals("VARCHAR")  || type.equals("VARBINARY") ||
            type.equals("CHAR")     || type.equals("NVARCHAR") ||
            type.equals("NCHAR")    || type.equals("NUMERIC") ||
            type.equals("DECIMAL")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a given ConstraintObject type, return the AConstraintStrategy object used to
     * drop a constraint.  This is used by changeType and changeNullability to drop
     * constraints before the modify statements.  For any other type this method
     * returns null.
     *
     * @param type the ConstraintObject type
     */
    private AConstraintStrategy getConstraintStrategy (
        String type
    ) {
      // A new strategy is created for each call, bound to this handler's data source. Unknown
      // types return null, and callers skip them.
      if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.CHECK)) {
          return new CheckConstraintStrategy(datasource);
        } else if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.UNIQUE)) {
            return new UniqueConstraintStrategy(datasource);
        } else if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.FOREIGN_KEY)) {
            return new ForeignKeyStrategy(datasource);
        } else if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.PRIMARY_KEY)) {
            return new PrimaryKeyStrategy(datasource);
        } else if (type.equalsIgnoreCase(ConstraintObject.ConstraintType.INDEX)) {
            return new IndexStrategy(datasource);
        } else {
            return null;
        }
    }

    /**
     * Holds references to the statements needed to drop and recreate the constraints
     * that exist for a specific column in a table.
     */
    class DependentConstraints {
        /**
         * Statements are kept in the order added. Callers run all drops first and all creates
         * last.
         */
        private ArrayList<String[]> create_statements = new ArrayList();
        private ArrayList<String[]> drop_statements = new ArrayList();

        DependentConstraints() {
        }

        void addCreateStatement(String[] statement) {
            create_statements.add(statement);
        }

        void addDropStatement(String[] statement) {
            drop_statements.add(statement);
        }

        ArrayList<String[]> getCreateStatements() {
            return create_statements;
        }

        ArrayList<String[]> getDropStatements() {
            return drop_statements;
        }
    }
 }
