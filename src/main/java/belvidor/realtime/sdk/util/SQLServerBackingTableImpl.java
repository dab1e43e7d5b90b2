package belvidor.realtime.sdk.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * An object that is capable of handling SQL Server configuration tables.
 */
class SQLServerBackingTableImpl extends ABackingTableImpl
{
	/**
	 * The insert proc for this table.
	 */
	private String ins_proc_name;
	
	/**
	 * The update proc for this table.
	 */
	private String upd_proc_name;
	
	/**
	 * The delete proc for this table.
	 */
	private String del_proc_name;

	/**
	 * Constructs a SQLServerBackingTableImpl instance for the associated table.
	 */
	SQLServerBackingTableImpl(BackingTableDescription table_desc)
	{
		super(table_desc);
		// Procedure names follow the table name with _ins, _upd and _del suffixes. Drop, create,
		// call and existence checks all rely on these names.
		this.ins_proc_name = table_desc.getTableName()+"_ins";
		this.upd_proc_name = table_desc.getTableName()+"_upd";
		this.del_proc_name = table_desc.getTableName()+"_del";
	}	// end SQLServerBackingTableImpl()

	/**
	 * Creates the create statement for this table.
	 * @return the preperation statement for this data.
	 */
	@Override
	String[] constructCreateTableStatement()
	{
		// get member vars.
		BackingTableDescription table_desc = getBackingTableDescription();
		ArrayList buffer = new ArrayList(20);
		StringBuffer sb = new StringBuffer();
		String name;
		Column key;
		Column expiry_time;
		Column[] data;

		// initialize member vars.
		name = table_desc.getTableName();
		key = table_desc.getKey();
		expiry_time = table_desc.getExpiryTime();
		data = table_desc.getData();

		// construct statement.
		buffer.add("CREATE TABLE "+name);
		buffer.add("(");

		// add the data items to the statements.
		buffer.add(key.name+" "+key.toTypeString());
		// add case settings.
		if (key.type == Types.VARCHAR || key.type == Types.CHAR)
			buffer.add(" COLLATE SQL_Latin1_General_CP1_CS_AS");
		buffer.add((key.nullable ? " NULL" : " NOT NULL")+
			" CONSTRAINT "+constructConstraintName("pk_")+" PRIMARY KEY CLUSTERED,");

		buffer.add(expiry_time.name+" "+expiry_time.toTypeString()+(expiry_time.nullable ? " NULL," : " NOT NULL,"));
		// There must be at least one data column. With none, j is -1 and data[j] throws.
		int j = data.length-1;
		for (int i=0; i<j; i++)
		{
			buffer.add(data[i].name+" "+data[i].toTypeString()+(data[i].nullable ? " NULL," : " NOT NULL,"));
		}
		// The last column has no trailing comma, so the column list closes correctly.
		buffer.add(data[j].name+" "+data[j].toTypeString()+(data[j].nullable ? " NULL" : " NOT NULL"));

		// end bracket only.
		buffer.add(")");

		// return the combined statements.
		return (String[])buffer.toArray(new String[0]);
	}	// end constructCreateTableStatement()

	/**
	 * Creates the truncate statement for this table.
	 * @return a string representing the truncate statement.
	 */
	@Override
	String constructTruncateStatement()
	{
		return "TRUNCATE TABLE " + getBackingTableDescription().getTableName();
	}	// end constructTruncateStatement()

	/**
	 * Constructs the statements that drop the procs if they exist.
	 * @return the statement used to drop the procs.
	 */
	String[] constructDropProcsStatement()
	{
		ArrayList buffer = new ArrayList();
		buffer.add("IF EXISTS (SELECT * FROM sysobjects WHERE name = '"+ins_proc_name+"')");
		buffer.add(" DROP PROCEDURE "+ins_proc_name);
		buffer.add("");
		buffer.add("IF EXISTS (SELECT * FROM sysobjects WHERE name = '"+upd_proc_name+"')");
		buffer.add("  DROP PROCEDURE "+upd_proc_name);
		buffer.add("");
		buffer.add("IF EXISTS (SELECT * FROM sysobjects WHERE name = '"+del_proc_name+"')");
		buffer.add("  DROP PROCEDURE "+del_proc_name);
		return (String[]) buffer.toArray(new String[0]);
	}	// end constructDropProcsStatement()

	/**
	 * Constructs the insert proc statement for this table.
	 * @return the lines of the statement that creates the insert proc.
	 */
	String[] constructCreateInsertProcStatement()
	{
		// get member vars.
		BackingTableDescription table_desc = getBackingTableDescription();
		ArrayList buffer = new ArrayList(20);
		String stmt = "";
		Column key;
		Column expiry_time;
		Column[] data;

		// initialize member vars.
		key = table_desc.getKey();
		expiry_time = table_desc.getExpiryTime();
		data = table_desc.getData();

		// construct statement.
		buffer.add("CREATE PROCEDURE "+ins_proc_name);
		// Parameter order is key, expiry, then data. This matches the placeholders in
		// constructInsertStatement.
		buffer.add("@"+key.name+" "+key.toTypeString()+",");
		buffer.add("@"+expiry_time.name+" "+expiry_time.toTypeString()+",");
		int j = data.length-1;
		for (int i=0; i<j; i++)
		{
			buffer.add("@"+data[i].name+" "+data[i].toTypeString()+",");
		}
		buffer.add("@"+data[j].name+" "+data[j].toTypeString());
		buffer.add("AS");

		// add proc details.
		buffer.add("BEGIN");
		stmt = "INSERT INTO "+table_desc.getTableName()+" ";
		stmt += "(";
		stmt += this.constructColumnList();
		stmt += ") VALUES (";
		stmt += "@"+key.name+",";
		stmt += "@"+expiry_time.name;
		for (int i=0; i<data.length; i++)
			stmt += ",@"+data[i].name;
		buffer.add(stmt);
		buffer.add(")");
		buffer.add("END");

		// return the combined statements.
		return (String[]) buffer.toArray(new String[0]);
	}	// end constructCreateInsertProcStatement()

	/**
	 * Constructs the update proc statement for this table.
	 * @return the lines of the statement that creates the update proc.
	 */
	String[] constructCreateUpdateProcStatement()
	{
		// get member vars.
		BackingTableDescription table_desc = getBackingTableDescription();
		ArrayList buffer = new ArrayList(20);
		String stmt = "";
		Column key;
		Column expiry_time;
		Column[] data;

		// initialize member vars.
		key = table_desc.getKey();
		expiry_time = table_desc.getExpiryTime();
		data = table_desc.getData();

		// create statement.
		buffer.add("CREATE PROCEDURE "+upd_proc_name);
		// Parameter order is expiry, data, then key last. constructUpdateStatement binds its
		// placeholders in this same order.
		buffer.add("@"+expiry_time.name+" "+expiry_time.toTypeString()+",");
		for (int i=0; i<data.length; i++)
			buffer.add("@"+data[i].name+" "+data[i].toTypeString()+",");
		buffer.add("@"+key.name+" "+key.toTypeString());
		buffer.add("AS");

		// add proc details.
		buffer.add("BEGIN");
		stmt = "UPDATE "+table_desc.getTableName()+" SET ";
		stmt += expiry_time.name+"=@"+expiry_time.name;
		for (int i=0; i<data.length; i++)
			stmt += ","+data[i].name+"=@"+data[i].name;
		stmt += " WHERE ";
		stmt += key.name+"=@"+key.name;
		buffer.add(stmt);
		buffer.add("END");

		// return the combined statements.
		return (String[]) buffer.toArray(new String[0]);
	}	// end constructCreateUpdateProcStatement()

	/**
	 * Constructs the delete proc statement for this table.
	 * @return the lines of the statement that creates the delete proc.
	 */
	String[] constructCreateDeleteProcStatement()
	{
		// get member vars.
		BackingTableDescription table_desc = getBackingTableDescription();
		ArrayList buffer = new ArrayList(20);
		String stmt = "";
		Column key;

		// initialize member vars.
		key = table_desc.getKey();

		// construct statement.
		buffer.add("CREATE PROCEDURE "+del_proc_name);
		buffer.add("@"+key.name+" "+key.toTypeString());
		buffer.add("AS");

		// construct stmt.
		buffer.add("BEGIN");
		stmt = "DELETE FROM ";
		stmt += table_desc.getTableName();
		stmt += " WHERE ";
		stmt += key.name;
		stmt += "=@";
		stmt += key.name;
		buffer.add(stmt);
		buffer.add("END");

		// return the combined statements.
		return (String[]) buffer.toArray(new String[0]);
	}	// end constructCreateDeleteProcStatement()
	
	/**
	 * Creates the insert statement for this table.
	 * @return the prepared statement for this table.
	 */
	@Override
	String constructInsertStatement()
	{
		// check if one already exists.
		String insert_stmt = getInsertStmt();
		if (insert_stmt != null)
			return insert_stmt;
		// get member vars.
		Column[] data = getBackingTableDescription().getData();

		// create statement.
		StringBuffer sb = new StringBuffer();
		sb.append("{call ");
		sb.append(ins_proc_name);
		// The two placeholders are for the key and the expiry time; one more is added per data
		// column.
		sb.append("(?,?");
		for (int i=0; i<data.length; i++)
			sb.append(",?");
		sb.append(")}");
		insert_stmt = sb.toString();
		setInsertStmt(insert_stmt);
		return insert_stmt;
	}	// end constructInsertStatement()

	/**
	 * Creates the update statement for this table.
	 * @return the prepared statement for this table.
	 */
	@Override
	String constructUpdateStatement()
	{
		// check if one already exists.
		String update_stmt = getUpdateStmt();
		if (update_stmt != null)
			return update_stmt;

		// get member vars.
		Column[] data = getBackingTableDescription().getData();

		// create statement.
		StringBuffer sb = new StringBuffer();
		sb.append("{call ");
		sb.append(upd_proc_name);
		// The first placeholder is expiry, then one per data column, and the trailing one is the
		// key.
		sb.append("(?");
		for (int i=0; i<data.length; i++)
			sb.append(",?");
		sb.append(",?");
		sb.append(")}");
		update_stmt = sb.toString();
		setUpdateStmt(update_stmt);
		return update_stmt;
	}	// end constructUpdateStatement()

	/**
	 * Creates the delete statement for this table.
	 * @return the prepared statement for this table.
	 */
	@Override
	String constructDeleteStatement()
	{
		// check if one already exists.
		String delete_stmt = getDeleteStmt();
		if (delete_stmt != null)
			return delete_stmt;

		// create statement.
		StringBuffer sb = new StringBuffer();
		sb.append("{call ");
		sb.append(del_proc_name);
		sb.append("(?)}");
		delete_stmt = sb.toString();
		setDeleteStmt(delete_stmt);
		return delete_stmt;
	}	// end constructDeleteStatement()

	/**
	 * Constructs the statement to alter the specified column for the
	 * given table.
	 * @param column_name 			the name of the column to alter.
	 * @param data_type 			the new data type of the column.
	 * @param new_size 				the size of the column.
	 * @return a SQL statement to execute which will alter the column.
	 * @throws XSoftwareFailure if invalid arguments are given.
	 */
	@Override
	String constructAlterTableColumnStatement(
		String column_name, String data_type, int new_size)
		throws XSoftwareFailure
	{
		BackingTableDescription table_desc = getBackingTableDescription();
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(table_desc.getTableName());
		sb.append(" ALTER COLUMN ");
		sb.append(column_name);
		sb.append(" ");
		sb.append(data_type);
		sb.append(" (");
		sb.append(new_size);
		sb.append(")");
		return sb.toString();
	}	// end constructAlterTableColumnStatement()

	/**
	 * Creates the table and the procs required to run this table.
	 * @throws SQLException if a database error occurs.
	 */
	@Override
	void createDatabaseObjects()
		throws SQLException
	{
		// create the table only if it doesn't exist yet.
		if (!tableExists(getBackingTableDescription().getTableName()))
		{
			// An existing table is left untouched, so column changes are not applied by this path.
			execPreparedStatement(stringArrayToString(constructCreateTableStatement()));
		}
		// the procs are always dropped and recreated.
		this.createProcs();
	}	// end createDatabaseObjects()

	/**
	 * Returns a flag to indicate if the procs and table used for
	 * database access exist.
	 * @return true if this table and procs exist; false otherwise.
	 * @throws SQLException 		if an error occurred above the table and procs
	 * 								indicating that we can't perform operations.
	 */
	@Override
	boolean databaseObjectsExist()
		throws SQLException
	{
		boolean table_exists = super.databaseObjectsExist();
		boolean procs_exist = this.procExists(ins_proc_name) &&
			this.procExists(upd_proc_name) && this.procExists(del_proc_name);
		return table_exists && procs_exist;
	}	// end databaseObjectsExist()

	/**
	 * Checks if the specified proc exists in the database.
	 * @param proc_name 			the name of the proc to check.
	 * @return boolean 				a flag to indicate if the specified proc exists.
	 * @throws SQLException 		if an error occurs connecting to the database.
	 */
	boolean procExists(String proc_name)
		throws SQLException
	{
		Connection cn = null;
		boolean exists = false;
		try
		{
			cn = JdbcManager.getDefaultConnection();

			// check the meta data for the proc.
			exists = new DatabaseMetaDataAdapter(cn.getMetaData())
				.doesProcedureExist(proc_name);
			JdbcManager.commit(cn);
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}
		return exists;
	}	// end procExists()

	/**
	 * Creates the procs for this table.
	 * @throws SQLException if the connection fails.
	 */
	private void createProcs()
		throws SQLException
	{
		// The procedures are dropped first so that the CREATE PROCEDURE statements do not fail on
		// existing ones.
		execPreparedStatement(stringArrayToString(constructDropProcsStatement()));
		execPreparedStatement(stringArrayToString(constructCreateInsertProcStatement()));
		execPreparedStatement(stringArrayToString(constructCreateUpdateProcStatement()));
		execPreparedStatement(stringArrayToString(constructCreateDeleteProcStatement()));
	}	// end createProcs()

	/**
	 * Returns the generated SQL used to create any required database objects.
	 * @return String[] 	an array where each element contains a line of the SQL required to generate this table.
	 */
	String[] generateSQL()
	{
		// Only create statements are included here; the drop statements are not.
		String[] table = constructCreateTableStatement();
		String[] insert = constructCreateInsertProcStatement();
		String[] update = constructCreateUpdateProcStatement();
		String[] delete = constructCreateDeleteProcStatement();
		String[] generated = new String[table.length+insert.length+update.length+delete.length];
		System.arraycopy(table, 0, generated, 0, table.length);
		System.arraycopy(insert, 0, generated, table.length, insert.length);
		System.arraycopy(update, 0, generated, table.length+insert.length, update.length);
		System.arraycopy(delete, 0, generated, table.length+insert.length+update.length, delete.length);
		return generated;
	}	// end generateSQL()

}	// end class SQLServerBackingTableImpl
