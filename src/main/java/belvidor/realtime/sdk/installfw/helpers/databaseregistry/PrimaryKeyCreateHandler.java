package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Creates a primary key only if it does not exist yet. For an existing key it may record an
 * uninstall drop, but never a rollback drop.
 */
public class PrimaryKeyCreateHandler extends AConstraintCreateHandler {
    
    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrimaryKeyCreateHandler(String datasource) {
        super(datasource);
    }
    
	@Override
	public void create(ADatabaseObjectDefn definition) throws SQLException {
        /*
         * Check to ensure that the primary key does not already exist. If it does not,
         * execute the statements. If it does exist, no rollback step is recorded for it,
         * so that the constraint isn't dropped if the installer is rolled back. 
         */
	        ConstraintDefn primary_key_defn = (ConstraintDefn)definition;
	        String primary_key = primary_key_defn.getName();
	        String table_name = primary_key_defn.getTableName();
	        String[] defn = primary_key_defn.getDefinition();

            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
            
            // The drop statement is built up front because both branches may register it.
            String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, primary_key);
            
            // The check is by constraint name only. The table is not part of the lookup.
            if (!metadata_helper.doesConstraintExist(primary_key))
            {
	            /* 
	             * Execute the primary key creation SQL statements.
	             */       
	            dbr_helper.executeSQLLines(defn);
	            /*
	             * Add SQL statement to drop the primary key on rollback.
	             */
	            rollback_step_num = dbr_helper.getNextStepNumber();
	            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
	            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);
	            
	            /*
	             * Add SQL statement to uninstall the creation of the primary key. This step is the
	             * same as the rollback statement.
	             */
	            uninstall_step_num = dbr_helper.getNextStepNumber();
	            uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
	            dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);
	            String dbr_obj_desc = "CREATE: " + primary_key;
	            dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
            }
            else
            {
                // With active revisions, an existing key is left entirely unregistered. Without
                // them, only an uninstall drop is recorded, and rollback stays -1 so a rollback
                // never removes a key this run did not create.
                if (!dbr_helper.hasActiveRevisions())
                {
                    /*
                     * An existing primary key gets no rollback step, in order to prevent it
                     * from being dropped on a rollback.
                     */
                    /*
                     * Add details of how to drop the primary key in the uninstaller.
                     */
                    uninstall_step_num = dbr_helper.getNextStepNumber();
                    uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                    dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);

                    String dbr_obj_desc = "CREATE: " + primary_key;
                    dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
                }
            }
    }
}
