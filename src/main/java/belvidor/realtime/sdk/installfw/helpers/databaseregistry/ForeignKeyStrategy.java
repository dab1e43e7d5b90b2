package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.List;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Convenience class to abstract the database foreign key behaviour.
 * <p>
 * This class allows foreign keys to be installed, renamed or dropped via this strategy class.
 * <p>
 * The installation of foreign keys via a strategy in the installation and the renaming or dropping of 
 * foreign keys via a strategy in the upgrade process:
 * <pre>
 * StandardUpgradeObject ups_obj = //get instance of StandardUpgradeObject class
 *  If it is necessary to first rename a foreign key then a strategy should be created:
 * ForeignKeyStrategy fk_strat = ups_obj.getForeignKeyStrategy("card-switch");
 *  Then the rename should be called to perform the renaming of the foreign key:
 * fk_strat.rename(old_fk, new_fk);
 *  If it is necessary to drop a foreign key constraint then a strategy should be created:
 * ForeignKeyStrategy fk_strat = ups_obj.getForeignKeyStrategy("card-switch");
 *  Then the drop should be called to perform the dropping of the foreign key:
 * fk_strat.drop(fk_name);
 * </pre>
 * <p>
 * <pre>
 * StandardInstallerObject ins_obj = //get instance of StandardInstallerObject class
 * 	...
 * ForeignKeyStrategy fk_strat = ins_obj.getForeignKeyStrategy("card-switch");
 * ConstraintDefn fk = new ConstraintDefn(table_name, fk_name, lines);
 * fk_strat.create(fk);
 * </pre>
 */
public class ForeignKeyStrategy extends AConstraintStrategy
{
	//================================================================================
	//	Constructors
	//================================================================================

	/**
	 * Provides an interface to the database foreign key category.
	 * @param datasource
	 */
	public ForeignKeyStrategy(String datasource)
	{
		super(datasource);
	}

	//================================================================================
	//	Methods
	//================================================================================

	/**
	 * Gets instance of ForeignKeyCreateHandler class.
	 * @return Instance of ForeignKeyCreateHandler class.
	 */
	@Override
	public ForeignKeyCreateHandler getObjectCreateHandler() { return new ForeignKeyCreateHandler(datasource); }

	/**
	 * Gets instance of ForeignKeyDropHandler class.
	 * @return Instance of ForeignKeyDropHandler class.
	 * @throws SQLException
	 */
	@Override
	public ForeignKeyDropHandler getObjectDropHandler() throws SQLException
	{
		// Drop is only allowed on SQL Server; any other platform fails here before a handler is
		// built.
		JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		
		if(! platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))  
		{
			throw new XUnsupportedOperation("The dropping of foreign keys is not supported for the " + platform.toString() + " database platform.");
		}
		
		return new ForeignKeyDropHandler(datasource);
	}

	/**
	 * Gets instance of ForeignKeyRenameHandler class.
	 * @return Instance of ForeignKeyRenameHandler class.
	 * @throws SQLException
	 */
	@Override
	public ForeignKeyRenameHandler getObjectRenameHandler() throws SQLException 
	{ 
		// Rename has the same SQL Server only rule as drop.
		JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		
		if(! platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))  
		{
			throw new XUnsupportedOperation("The renaming of foreign keys is not supported for the " + platform.toString() + " database platform.");
		}
		
		return new ForeignKeyRenameHandler(datasource); 
	}

	/**
	 * Used to create a foreign key from a list of attributes (see create(ConstraintDefn)).
	 * @param table_name
	 * @param constraint_name
	 * @param cols
	 * @param referenced_table
	 * @param referenced_cols
	 * @param cascade
	 * @throws SQLException
	 */
	public void create(String table_name, 
			String constraint_name,
			List<String> cols,
			String referenced_table,
			List<String> referenced_cols,
			boolean cascade) throws SQLException
	{
		// The platform specific metadata helper builds the DDL, so the statement text follows the
		// target database's syntax.
		ADatabaseMetaDataHelper metaDataHelper = getObjectCreateHandler().getDatabaseMetaDataHelper();
		String statement = metaDataHelper.getCreateForeignKeyStatement(table_name, 
				constraint_name, 
				cols, 
				referenced_table, 
				referenced_cols, 
				cascade);

		// The generated statement becomes a single line definition, so it goes through the same
		// existence check and registry recording as a definition written by hand.
		ConstraintDefn defn = new ConstraintDefn(table_name, 
				constraint_name, 
				new String[]{statement});

		create(defn);
	}
}
