package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Provides an interface for the renaming of foreign key constraints as a database-registry compliant way.
 */
public class ForeignKeyRenameHandler extends AConstraintRenameHandler
{
	//================================================================================
	//	Constructors
	//================================================================================
	
	public ForeignKeyRenameHandler(String datasource)
	{
		super(datasource);
	}

	//================================================================================
	//	Methods
	//================================================================================
	
	@Override
	public void rename(String old_name, String new_name) throws SQLException
	{
		// When old_name is not present, nothing is renamed and nothing is recorded.
		if(metadata_helper.doesConstraintExist(old_name))
		{
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			// The rollback is the same rename with the names swapped, for example new_name back to
			// old_name.
			String rename_stmt = metadata_helper.getRenameConstraintStatement(old_name, new_name);
			String rollback_stmt = metadata_helper.getRenameConstraintStatement(new_name, old_name);

			dbr_helper.executeSQL(rename_stmt);

			//	Add rollback details to DatabaseRegistry (DBR).
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);

			// The uninstall step reuses the reverse rename and is recorded only when there are
			// active revisions.
			if(dbr_helper.hasActiveRevisions())
			{
				//	Add uninstall details to DatabaseRegistry (DBR).
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);

				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_stmt);
			}

			String dbr_obj_desc = "RENAME: " + old_name + " -> " + new_name;

			//	Create object in DatabaseRegistry storing rollback and uninstall steps in DBR.
			dbr_helper.addObject("CONSTRAINT", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}

}
