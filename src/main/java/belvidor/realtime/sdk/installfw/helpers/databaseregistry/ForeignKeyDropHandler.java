package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Provides an interface for the dropping of foreign key constraints as a database-registry compliant way.
 */
public class ForeignKeyDropHandler extends AConstraintDropHandler
{
	//================================================================================
	//	Constructors
	//================================================================================
	
	public ForeignKeyDropHandler(String datasource)
	{
		super(datasource);
	}

	//================================================================================
	//	Methods
	//================================================================================
	
	@Override
	public void drop(String table_name, String constraint_name) throws SQLException 
	{
		String foreign_key = constraint_name;
		
		// A constraint that does not exist is skipped silently, with no registry entry.
		if(metadata_helper.doesConstraintExist(foreign_key))
		{
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, foreign_key);
			// The create statement is built from the live definition before the drop, because once
			// the key is dropped that definition can no longer be read.
			String create_stmt = metadata_helper.getCreateConstraintStatement(table_name, foreign_key, metadata_helper.getForeignKeyDefn(table_name, foreign_key));

			dbr_helper.executeSQL(drop_stmt);

			//	Add rollback details to DatabaseRegistry (DBR).
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);

			// The uninstall step is recorded only when there are active revisions, unlike in
			// create, where it is the opposite.
			if(dbr_helper.hasActiveRevisions())
			{
				//	Add uninstall details to DatabaseRegistry (DBR).
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);

				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
			}

			String dbr_obj_desc = "DROP: " + foreign_key;

			//	Create object in DatabaseRegistry storing rollback and uninstall steps in DBR.
			dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}
}
