package belvidor.realtime.sdk.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;

/**
 * Builds and caches the SQL for one backing table and runs it over the default JDBC connection.
 * The column order everywhere is key, expiry time, then the data columns in description order, and
 * every statement builder and binder relies on it.
 */
abstract class ABackingTableImpl {


	/**
	 * Constructor.
	 * Sets the backing table description.
	 * <P>
	 * 
	 * @param table_desc
	 *            backing table description.
	 */
	ABackingTableImpl(BackingTableDescription table_desc) {
		this.table_desc = table_desc;
	}

	/**
	 * Checks if backing table exists..
	 * <P>
	 * 
	 * @return true if backing table exists. False otherwise.
	 * @throws SQLException .
	 */
	boolean databaseObjectsExist() throws SQLException {
		return tableExists(table_desc.getTableName());
	}

	/**
	 * Checks if given table exists.
	 * <P>
	 * 
	 * @param table_name
	 *            Name of table to check existence of.
	 * 
	 * @return true if table exists. False otherwise.
	 * @throws SQLException .
	 */
	boolean tableExists(String table_name) throws SQLException {
		Connection cn = null;
		boolean exists = false;
		try {
			cn = JdbcManager.getDefaultConnection();
			exists = new DatabaseMetaDataAdapter(cn.getMetaData()).doesTableExist(table_name);
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return exists;
	}

	/**
	 * Constructs backing table statement.
	 * <P>
	 * 
	 * @return create table DDLs.
	 */
	String[] constructCreateTableStatement() {
		return null;
	}

	/**
	 * Constructs truncate table statement.
	 * <P>
	 * 
	 * @return delete table statement.
	 */
	String constructTruncateStatement() {
		return "DELETE FROM " + table_desc.getTableName();
	}

	/**
	 * Constructs constraint names.
	 * Long table names are shortened and suffixed with a hash of the full name.
	 * <P>
	 * 
	 * @param prefix prefix depending on the constraint type.
	 * @return table specific constraint name.
	 */
	protected String constructConstraintName(String prefix) {
		String name = table_desc.getTableName();

		// Short names are used as is: with a 3-character prefix, names of up to 14 characters pass
		// unchanged.
		if (name.length() < (18 - prefix.length())) {
			return (prefix + name);
		} else {
			// Longer names are cut so that the prefix plus the kept part is 14 characters, then up
			// to four hash digits are added, capping the name at 18. For example, prefix "PK_" and
			// a 20-character name gives "PK_" + 11 characters + a number from 0 to 9999.
			return (prefix + name.substring(0, 14 - prefix.length() ) + String.valueOf( Math.abs(name.hashCode() % 10000) ) );
		}
	}

	/**
	 * Constructs result set selection.
	 * <P>
	 * 
	 * @return result set selection sql.
	 */
	String constructSelectStatement() {
		/** select col_list from table_name */
		
		if (select_stmt != null) {
			// The statement is built once per instance; later changes to the description are not
			// reflected.
			return select_stmt;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		sb.append(constructColumnList());
		sb.append(" FROM " + table_desc.getTableName());
		select_stmt = sb.toString();
		return select_stmt;
	}

	/**
	 * Constructs result set insertion.
	 * <P>
	 * 
	 * @return insertion sql.
	 */
	String constructInsertStatement() {
		/**
		 * - construct base: INSERT INTO table (col_list) VALUES (
		 * - append to base: ?,?,...
		 */
		
		if (insert_stmt != null) {
			return insert_stmt;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO " + table_desc.getTableName() + " ");

		sb.append("(");
		sb.append(constructColumnList());

		sb.append(") VALUES (");

		// These two markers are for the key and the expiry time. The loop then adds one marker per
		// data column, so the count matches constructColumnList.
		sb.append( "?," );

		sb.append("?");

		for (int i = 0; i < table_desc.getData().length; i++) {
			sb.append(",?");
		}

		sb.append(")");

		insert_stmt = sb.toString();

		return insert_stmt;
	}

	/**
	 * Constructs result set update.
	 * <P>
	 * 
	 * @return update sql.
	 */
	String constructUpdateStatement() {
		/** update table set col_list (excludes key) where key = ? */
		
		if (update_stmt != null) {
			return update_stmt;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE " + table_desc.getTableName() + " SET ");
		// The key is left out of SET and bound last in the WHERE clause, which is why
		// bindColumnValuesUpdate binds the key after the data.
		sb.append(table_desc.getExpiryTime().name + "=?");

		for (int i = 0; i < table_desc.getData().length; i++) {
			sb.append("," + table_desc.getDataElement(i).name + "=?");
		}

		sb.append(" WHERE ");
		sb.append(table_desc.getKey().name + "=?");

		update_stmt = sb.toString();
		return update_stmt;
	}

	/**
	 * Constructs result set row deletion.
	 * <P>
	 * 
	 * @return deletion sql.
	 */
	String constructDeleteStatement() {
		/** delete from table where key = ? */
		
		if (delete_stmt != null) {
			return delete_stmt;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append(table_desc.getTableName());
		sb.append(" WHERE ");
		sb.append(table_desc.getKey().name);
		sb.append("=?");
		delete_stmt = sb.toString();
		return delete_stmt;
	}

	String constructAlterTableColumnStatement(String column_name, String data_type, int new_size) 
	throws XSoftwareFailure {
		return null;
	} 

	/**
	 * Constructs multi-row deletion.
	 * <P>
	 * 
	 * @param keys
	 *            number of row keys to delete.
	 * 
	 * @return deletion sql.
	 */
	String constructDeleteStatement(int keys) {
		/** delete from table where key in (?,?,...,?) */

		if (last_batch_del_count == keys) {
			return batch_delete_stmt;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append(table_desc.getTableName());
		sb.append(" WHERE ");
		sb.append(table_desc.getKey().name);
		sb.append(" IN (");
		sb.append("?");

		// Starts at 1 because one marker is already written, giving exactly keys markers. For
		// example, keys 3 gives "IN (?,?,?)". A keys value of 0 or less still yields one marker.
		for(int i = 1; i < keys; i++ ) {
			sb.append(",?");
		}

		sb.append(")");

		last_batch_del_count = keys;
		batch_delete_stmt = sb.toString();
		return batch_delete_stmt;
	}

	/**
	 * Constructs a wrapping result set row description.
	 * This is called internally by the methods constructing
	 * the result set row statements.
	 * <P>
	 * @return list of columns.
	 */
	String constructColumnList() {

		Column key = this.table_desc.getKey();

		Column expiry_time = this.table_desc.getExpiryTime();

		Column[] data = this.table_desc.getData();

		// The description getters run before this cache check, so the key and expiry columns must
		// be present even when the list is cached.
		if (col_list != null) {
			return col_list;
		}

		StringBuffer sb = new StringBuffer();

		// key goes first

		sb.append(key.name);
		sb.append(',');
		sb.append(expiry_time.name);

		for (int i = 0; i < data.length; i++) {
			sb.append(',');
			sb.append(data[i].name);
		}

		col_list = sb.toString();
		return col_list;
	}

	/**
	 * Gets data columns present in backing table.
	 * <P>
	 * 
	 * @return list of columns, or null if the backing table does not exist.
	 */
	ArrayList<String[]> getExistingTableDataColumns() throws SQLException {
		// Null, not an empty list, tells callers the table is missing. An empty list means the
		// table exists but none of its columns match the data columns.
		if (!databaseObjectsExist()) {
			return null;
		}
		
		Column[] data_columns = table_desc.getData();

		/** add data columns names to list. For easy search */
		ArrayList<String> data_column_names = new ArrayList<String>();
		for (int i = 0; i < data_columns.length; i++) {
			data_column_names.add(data_columns[i].name);
		}

		Connection cn = null;
		ResultSet rs = null;
		ArrayList<String[]> columns = new ArrayList<String[]>();

		try {
			cn = JdbcManager.getDefaultConnection();
			DatabaseMetaDataAdapter adapter = new DatabaseMetaDataAdapter(cn.getMetaData());
			rs = adapter.getColumns(null, null, table_desc.getTableName(), null);

			while (rs.next()) {
				// Index 4 is COLUMN_NAME and index 7 is COLUMN_SIZE in the standard JDBC
				// getColumns result, so each entry is {name, size}. The name match is
				// case-sensitive.
				String column_name = rs.getString(4);
				if (data_column_names.contains(column_name)) {
					columns.add(new String[]{rs.getString(4), rs.getString(7)});
				}
			}
			JdbcManager.commit(cn);
		} finally {
			JdbcManager.cleanup(cn);
		}
		return columns;
	}	

	/**
	 * Creates backing table.
	 * <P>
	 * 
	 * @throws SQLException if backing table already exists or for an 
	 * database/syntax error when creating the backing table.
	 */
	void createDatabaseObjects() throws SQLException {
		execPreparedStatement(stringArrayToString(constructCreateTableStatement()));
	}

	/**
	 * Executes generic sql statement.
	 * <P>
	 * 
	 * @param query
	 *            sql statement.
	 * @throws SQLException .
	 */
	protected void execPreparedStatement(String query) throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		try {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
			stmt.executeUpdate(query);
			JdbcManager.commit(cn, stmt);
		} catch (SQLException e) {
			throw e;
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}		
	}

	/**
	 * Update backing table.
	 * 
	 * @param query
	 *            generic query with bind parameters.
	 * @param key
	 *            backing table key/s.
	 * @param value
	 *            backing table value/s.
	 * @param expiry_time
	 *            expiry time for inserted object.
	 * 
	 * @throws SQLException .
	 */
	private void dbUpdate(String query, Object key, Object value, long expiry_time)
	throws SQLException {
		Connection cn                       = null;
		PreparedStatement stmt              = null;

		/** query retry logic */
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		// Each attempt takes a fresh connection and statement and cleans them up in finally. The
		// retry manager decides from the exception whether to loop again or rethrow.
		while (r_mgr.shouldAttemptProcessing()) {
			try {
				/** connect and prepare */
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query);

				bindColumnValuesUpdate(stmt, key, value, expiry_time);

				/** exec query */
				stmt.executeUpdate();
				JdbcManager.commit(cn, stmt);
			} catch(SQLException sql) {
				r_mgr.handleException(sql);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}

	/**
	 * Insert into backing table.
	 * 
	 * @param query
	 *            generic query with bind parameters.
	 * @param key
	 *            backing table key/s.
	 * @param value
	 *            backing table value/s.
	 * @param expiry_time
	 *            expiry time for inserted object.
	 * 
	 * @throws SQLException .
	 */
	private void dbInsert(String query, Object key, Object value, long expiry_time)
	throws SQLException {
		Connection cn                       = null;
		PreparedStatement stmt              = null;
		/** query retry logic */
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());

		while (r_mgr.shouldAttemptProcessing()) {
			try {
				/** connect and prepare */
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query);

				bindColumnValuesInsert(stmt, key, value, expiry_time);

				/** exec query */
				stmt.executeUpdate();
				JdbcManager.commit(cn, stmt);
			} catch(SQLException sql) {
				r_mgr.handleException(sql);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}

	/**
	 * Delete from backing table.
	 * <P>
	 * 
	 * @param query
	 *            generic query with bind parameters.
	 * @param key
	 *            backing table key/s.
	 * 
	 * @throws SQLException .
	 */
	private void dbDelete(String query, Object key) throws SQLException {
		Connection cn          = null;
		PreparedStatement stmt = null;

		/** query retry logic */
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());

		while (r_mgr.shouldAttemptProcessing()) {
			try {
				/** connect and prepare */
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query);
				/** delete all - no bind values */
				if (key != null) {
					bindKeyValues(stmt, key);
				}
				/** exec query */
				stmt.executeUpdate();
				JdbcManager.commit(cn, stmt);
			} catch(SQLException sql) {
				r_mgr.handleException(sql);
			} finally {
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}

	/** 
	 * Replaces bind markers in query with key and data values
	 * associated with them.	 
	 * 
	 * @param stmt PreparedStatement object to bind values to
	 * @param key_value The object's key value
	 * @param data_values The objects value
	 * @throws SQLException if exception occurs
	 */
	void bindColumnValuesInsert(PreparedStatement stmt, Object key_value, Object data_values, long item_expiry_time)
	throws SQLException {
		int bind_idx = 1;

		/** insert key value */
		table_desc.getKey().bindRowEntry(stmt, bind_idx++, key_value);

		/** insert expires on time */
		stmt.setLong(bind_idx++, item_expiry_time);

		// With more than one data column, the value must be a CaselessHashtable keyed by column
		// name. A missing name binds whatever get returns for it. With a single column, the value
		// object is bound directly.
		if (table_desc.getNumDataColumns() > 1)
		{
			/* multiple value insert */
			CaselessHashtable dv_ht = (CaselessHashtable) data_values;

			/* remember the bind offset */
			int bind_ofs = bind_idx;

			/* get the data columns */
			for (int i = 0; i < table_desc.getData().length; i++)
			{
				// Position i + bind_ofs starts after the key and expiry markers at 3, matching the
				// INSERT column order.
				table_desc.getDataElement(i).bindRowEntry(stmt,
						i + bind_ofs,
						dv_ht.get(table_desc.getDataElement(i).name));
				bind_idx++;
			}
		} 
		else
		{
			/* single value insert */
			table_desc.getDataElement(0).bindRowEntry(stmt, bind_idx++, data_values);
		}

	}

	/** 
	 * Replaces bind markers in query with key and data values
	 * associated with them.
	 * 
	 * @param stmt PreparedStatement object to bind values to
	 * @param key_value The object's key value
	 * @param data_values The objects value
	 * @throws SQLException if exception occurs
	 */
	void bindColumnValuesUpdate(PreparedStatement stmt, Object key_value, Object data_values, long item_expiry_time)
	throws SQLException {
		int bind_idx = 1;

		/* update expires on time */
		stmt.setLong(bind_idx++, item_expiry_time);

		if (table_desc.getNumDataColumns() > 1)
		{
			/* multiple value update */
			CaselessHashtable dv_ht = (CaselessHashtable)data_values;

			/* remember the bind offset */
			int bind_ofs = bind_idx;

			/* get the data columns */
			for (int i = 0; i < table_desc.getData().length; i++)
			{
				/* bind to value */
				table_desc.getDataElement(i).bindRowEntry(stmt,
						i + bind_ofs,
						dv_ht.get(table_desc.getDataElement(i).name));
				bind_idx++;
			}
		}
		else
		{
			/* single value update */
			table_desc.getDataElement(0).bindRowEntry(stmt, bind_idx++, data_values);
		}

		/** bind to key (where value = ?) */
		table_desc.getKey().bindRowEntry(stmt, bind_idx++, key_value);

	}

	/** 
	 * Replaces bind markers in query with key values
	 * associated with them.
	 * 
	 * @param stmt PreparedStatement object to bind values to
	 * @param key_values The objects key values
	 * @throws SQLException if exception occurs
	 */
	void bindKeyValues(PreparedStatement stmt, Object key_values) throws SQLException
	{
		/** multiple key values (used for multi-row delete) */
		if (key_values instanceof Vector)
		{
			int i = 1;
			for(Enumeration e =  (((Vector)key_values).elements()); e.hasMoreElements(); ) {
				table_desc.getKey().bindRowEntry(stmt, i++, e.nextElement() );
			}
		}
		else
		{
			/* single key value deletes* */
			table_desc.getKey().bindRowEntry(stmt, 1, key_values);
		}
	}

	/**
	 * Clears(truncates) backing table.
	 * 
	 * @throws SQLException .
	 */
	void clear() throws SQLException {
		dbDelete(constructTruncateStatement(), null);
	}


	/**
	 * Update backing table.
	 * 
	 * @param key
	 *            backing table key/s.
	 * @param value
	 *            backing table value/s.
	 * @param expiry_time
	 *            expiry time for inserted object.
	 * 
	 * @throws SQLException .
	 */
	void update(Object key, Object value, long expiry_time) throws SQLException {
		dbUpdate(constructUpdateStatement(), key, value, expiry_time);
	}

	/**
	 * Insert into backing table.
	 * 
	 * @param key
	 *            backing table key/s.
	 * @param value
	 *            backing table value/s.
	 * @param expiry_time
	 *            expiry time for inserted object.
	 * 
	 * @throws SQLException .
	 */
	void insert(Object key, Object value, long expiry_time) throws SQLException {
		dbInsert(constructInsertStatement(), key, value, expiry_time);
	}

	/**
	 * Delete from backing table.
	 * 
	 * @param key
	 *            backing table key/s.
	 * 
	 * @throws SQLException .
	 */
	void remove(Object key) throws SQLException {
		dbDelete(constructDeleteStatement(), key);
	}

	/**
	 * Mulit delete from backing table.
	 *
	 * @param num_keys number of keys of the records to delete.
	 * @param key the keys of the records to delete.
	 * @throws SQLException if exception occurs.
	 */
	void remove(int num_keys, Object key) throws SQLException {
		dbDelete(constructDeleteStatement(num_keys), key);
	}


	/**
	 * Backing table description.
	 * Contains table, columns and data describing details.
	 */
	private BackingTableDescription table_desc = null;

	/**
	 * CRUD stock statements.
	 * Maintained here for easy reference and reuse.
	 */
	private String col_list            = null;
	private String select_stmt         = null;
	private String insert_stmt         = null;
	private String update_stmt         = null;
	private String delete_stmt         = null;

	/** multi-row delete stmt */
	private String batch_delete_stmt = null;
	private int last_batch_del_count = -1;

	/**
	 * BackingTableDescription getter
	 * 
	 * @return table description.
	 */
	BackingTableDescription getBackingTableDescription() {
		return table_desc;
	}

	String getInsertStmt() {
		return insert_stmt;
	}

	void setInsertStmt(String insert_stmt) {
		this.insert_stmt = insert_stmt;
	}

	String getUpdateStmt() {
		return update_stmt;
	}

	void setUpdateStmt(String update_stmt) {
		this.update_stmt = update_stmt;
	}

	String getDeleteStmt() {
		return delete_stmt;
	}

	void setDeleteStmt(String delete_stmt) {
		this.delete_stmt = delete_stmt;
	}

	/**
	 * Alters one column. On DB2, if the table is left in reorg-pending state, it reorganises the
	 * table and runs the same statement once more.
	 */
	public void adjustBackingTableColumn(Column column) throws SQLException, XSoftwareFailure	{
		Connection cn = null;
		PreparedStatement stmt = null;
		String query = "";
		try {
			query = constructAlterTableColumnStatement(column.name, column.toTypeName(), column.size);
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement(query);
			stmt.executeUpdate();
			JdbcManager.commit(cn);
		}
		catch (SQLException e) {
			if ( JdbcManager.getSQLExceptionHandler(JdbcManager.getDefaultDataSourceName()).isTableReorgPendingException(e) ) {
				handleInvalidTableStateException(e, query);
			} else {
				throw e;
			}
		} finally {
			JdbcManager.cleanup(cn);
		}
	}

	private void handleInvalidTableStateException(SQLException exception, String sql) throws SQLException {
		JdbcManager.DatabasePlatform db_platform = JdbcManager.getDefaultDatabasePlatform();
		// On other platforms the reorg-pending error is rethrown unchanged.
		if (db_platform == JdbcManager.DatabasePlatform.DB2400 || db_platform ==  JdbcManager.DatabasePlatform.DB2LUW) {
			// The reorg must finish before the retry. The retry runs only once, and an error from
			// it propagates.
			reorgTable(table_desc.getTableName());

			/** try again */
			Connection cn = null;
			PreparedStatement stmt = null;
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(sql);
				stmt.executeUpdate();
				JdbcManager.commit(cn);
			} finally {
				JdbcManager.cleanup(cn);
			}
		} else {
			throw exception;
		}
	}

	/**
	 * Executes DB2 reorganization.
	 * 
	 * @throws SQLException .
	 */
	private void reorgTable(String table) throws SQLException {	
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = JdbcManager.getDefaultConnection();

			// Runs REORG through ADMIN_CMD because it is a DB2 command, not SQL that can be sent
			// as a plain statement.
			stmt = cn.prepareCall("{call SYSPROC.ADMIN_CMD(?)}");
			stmt.setString(1, "REORG TABLE " + table);
			stmt.execute();

			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Converts a string array to a string joining array elements
	 * with a line seperator.
	 * <p>
	 * @param string_array string array to join
	 * 
	 * @return joined string array using the lines seperator.
	 */
	protected String stringArrayToString(String[] string_array) {
		String string = "";
		// Every element, including the last, is followed by a newline.
		for (int i=0; i<string_array.length; i++) {
			string += string_array[i] + LINE_SEPERATOR;
		}
		return string;
	}

	/** String line seperator */
	private static String LINE_SEPERATOR = "\n";

}
