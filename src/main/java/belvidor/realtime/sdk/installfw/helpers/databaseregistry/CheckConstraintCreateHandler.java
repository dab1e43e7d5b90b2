package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

//-------------------------- CheckConstraintCreateHandler --------------------------------
/**
 * Class that handles the creation of a check constraint.
 */
public class CheckConstraintCreateHandler extends AConstraintCreateHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public CheckConstraintCreateHandler(String datasource) {
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the creation of a check constraint.
	 * 
	 * @param definition
	 *            The constraint definition.
	 * @throws SQLException
	 *             The constraint cannot be created.
	 */
	public void create(ADatabaseObjectDefn definition) throws SQLException {
		// The cast fails unless the definition is a ConstraintDefn, since the table name is needed
		// for the drop statement.
		ConstraintDefn check_constraint_defn = (ConstraintDefn)definition;
		String check_constraint = check_constraint_defn.getName();
		String table_name = check_constraint_defn.getTableName();
		String[] defn = check_constraint_defn.getDefinition();
		
		int rollback_step_num = -1;
		int rollback_stmt_num = -1;
		int uninstall_step_num = -1;
		int uninstall_stmt_num = -1;

		// The drop statement is built up front. It is recorded for rollback and uninstall, and is
		// not executed here.
		String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, check_constraint);

		// Only a constraint that does not yet exist is created and given a rollback step. This
		// makes a re-run a no-op for this branch.
		if (!metadata_helper.doesConstraintExist(check_constraint)) {
			dbr_helper.executeSQLLines(defn);

			// Prepare the rollback and uninstall statements
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);

			uninstall_step_num = dbr_helper.getNextStepNumber();
			uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
			dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);

			// Prepare the object DBR description
			String dbr_obj_desc = "CREATE: " + check_constraint;
			// Records the constraint's rollback step together with its uninstall step.
			dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		} else if (!dbr_helper.hasActiveRevisions()) {

			// Prepare the uninstall statement
			uninstall_step_num = dbr_helper.getNextStepNumber();
			uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
			dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);

			// Prepare the object DBR description
			String dbr_obj_desc = "CREATE: " + check_constraint;
			// The constraint already exists and there are no active revisions. Only uninstall is
			// recorded, and the rollback step stays at -1.
			dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}
	
}//---------------------------- end CheckConstraintCreateHandler ---------------------------
