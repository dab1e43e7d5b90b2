package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Provides an interface for the creation of foreign keys as a database-registry compliant way.
 */
public class ForeignKeyCreateHandler extends AConstraintCreateHandler
{
	//================================================================================
	//	Constructors
	//================================================================================
	
	public ForeignKeyCreateHandler(String datasource)
	{
		super(datasource);
	}

	//================================================================================
	//	Methods
	//================================================================================
	
	@Override
	public void create(ADatabaseObjectDefn definition) throws SQLException
	{
		// The cast assumes the caller passes a ConstraintDefn; any other subtype throws
		// ClassCastException.
		ConstraintDefn foreign_key_defn = (ConstraintDefn)definition;

		String foreign_key = foreign_key_defn.getName();	
		String table_name = foreign_key_defn.getTableName();	
		String[] defn = foreign_key_defn.getDefinition();
		
		int rollback_step_num = -1;
		int rollback_stmt_num = -1;
		int uninstall_step_num = -1;
		int uninstall_stmt_num = -1;
		
		// The drop statement is built before the existence check because both branches record it
		// as the uninstall step.
		String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, foreign_key);

		// When the key is missing, it is created and recorded with both rollback and uninstall
		// steps that drop it.
		if(! metadata_helper.doesConstraintExist(foreign_key))
		{
			dbr_helper.executeSQLLines(defn);

			//	Add rollback details to DatabaseRegistry (DBR).
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);

			//	Add uninstall details to DatabaseRegistry (DBR).
			uninstall_step_num = dbr_helper.getNextStepNumber();
			uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
			dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);

			String dbr_obj_desc = "CREATE: " + foreign_key;

			//	Create object in DatabaseRegistry storing rollback and uninstall steps in DBR.
			dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
		else
		{
			// When the key already exists, nothing is executed; it is recorded with an uninstall
			// drop only when there are no active revisions, and rollback stays -1.
			if(! dbr_helper.hasActiveRevisions())
			{
				//	Add uninstall details to DatabaseRegistry (DBR).
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);

				String dbr_obj_desc = "CREATE: " + foreign_key;

				//	Create object in DatabaseRegistry storing rollback and uninstall steps in DBR.
				dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
			}
		}		
	}

	
}
