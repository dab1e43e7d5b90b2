package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Reads the metadata of a database (objects, definitions, privileges) and builds the SQL
 * statements that the database registry needs to change those objects and to undo the changes.
 * <p>
 * One subclass exists per database platform; {@link #getInstance(String)} and
 * {@link #getInstance(DataSource)} pick the one that matches the data source. The checks and
 * statements that read the same on every platform are implemented here through JDBC.
 */
public abstract class ADatabaseMetaDataHelper
{
    /** Helpers of named data sources, one per data source name. */
    private static Map<String, ADatabaseMetaDataHelper> metadata_helpers = new HashMap<String, ADatabaseMetaDataHelper>();

    /** The name of the data source, as bound for the JdbcManager. */
    private String datasource = null;

    /** The data source object connections are opened from, or null when only a name was given. */
    private DataSource datasource_object = null;

    /** Opens, commits and releases the connections used by the helper. */
    protected DatabaseManager database_manager = null;

    /**
     * Constructor for a named data source, whose connections come from the JdbcManager.
     *
     * @param   datasource  the jdbc path pointing to the data source
     */
    protected ADatabaseMetaDataHelper(String datasource)
    {
        this.datasource = datasource;
        this.database_manager = new DatabaseManager();
    }

    /**
     * Constructor for a data source object, whose connections are opened from the object itself.
     *
     * @param   datasource  the data source.
     */
    protected ADatabaseMetaDataHelper(DataSource datasource)
    {
        // The name is kept as well, so getDatasource and error messages work the same for both
        // kinds of helper.
        this.datasource = datasource.getName();
        // Because this is not null, DatabaseManager opens connections from the object instead of
        // through JdbcManager.
        this.datasource_object = datasource;
        this.database_manager = new DatabaseManager();
    }

    /**
     * Returns the helper for the named data source, matching the platform of its database. The
     * helper is created on the first call and shared by later calls for the same name.
     *
     * @param   datasource  the jdbc path pointing to the data source
     *
     * @return  the metadata helper.
     */
    public static synchronized ADatabaseMetaDataHelper getInstance(String datasource)
    {
        // The cache is a plain HashMap, and only this synchronized method reads or writes it.
        // Helpers made by getInstance(DataSource) are never put in it.
        ADatabaseMetaDataHelper metadata_helper = metadata_helpers.get(datasource);

        if (metadata_helper == null)
        {
            JdbcManager.DatabasePlatform platform = null;

            try
            {
                platform = JdbcManager.getDatabasePlatform(datasource);
            }
            catch (SQLException e)
            {
                // Nothing is cached when the platform cannot be read or is not supported, so a
                // later call for the same name tries again.
                throw new InstallException("Unable to determine the database platform of the datasource \"" + datasource + "\".", 1, e);
            }

            // Only SQL Server and DB2 LUW are supported. Every other platform, including null,
            // ends in an InstallException.
            if (platform == JdbcManager.DatabasePlatform.SQL_SERVER)
            {
                metadata_helper = new SqlServerMetaDataHelper(datasource);
            }
            else if (platform == JdbcManager.DatabasePlatform.DB2LUW)
            {
                metadata_helper = new DB2LUWMetaDataHelper(datasource);
            }
            else
            {
                throw new InstallException("The database platform \"" + platform + "\" of the datasource \"" + datasource + "\" is not supported.", 1);
            }

            // The helper is stored only once it has been created, so every cached helper matches a
            // supported platform.
            metadata_helpers.put(datasource, metadata_helper);
        }

        return metadata_helper;
    }

    /**
     * Returns a helper for the data source object, matching its type.
     *
     * @param   datasource  the data source.
     *
     * @return  the metadata helper.
     */
    public static ADatabaseMetaDataHelper getInstance(DataSource datasource)
    {
        // Each call returns a new helper, so two calls for the same data source object do not
        // share one. The type is compared ignoring case.
        String type = datasource.getType();

        if (DataSource.DataSourceType.SQLSERVER.equalsIgnoreCase(type))
        {
            return new SqlServerMetaDataHelper(datasource);
        }
        else if (DataSource.DataSourceType.DB2LUW.equalsIgnoreCase(type))
        {
            return new DB2LUWMetaDataHelper(datasource);
        }

        throw new InstallException("The datasource type \"" + type + "\" of the datasource \"" + datasource.getName() + "\" is not supported.", 1);
    }

    //---------------------------------------------------------------------------------------
    // Platform specific metadata
    //---------------------------------------------------------------------------------------

    public abstract boolean doesTablePrivilegeExist(String table_name, String grantee, String privilege) throws SQLException;

    public abstract String getBackupTableStatement(String original_table, String backup_table);

    public abstract String getCheckConstraintDefn(String table_name, String check_constraint) throws SQLException;

    /**
     * Get all constraints and indexes for a given column.
     *
     * @return  a Map of the constraint names to their ConstraintObjects.
     */
    public abstract Map getColumnConstraints(String table_name, String column) throws SQLException;

    public abstract String getDenyPrivilegeStatement(String object_name, String object_type, String grantee, String privilege);

    public abstract String[] getDependentFunctionsForFunction(String function_name) throws SQLException;

    public abstract String getForeignKeyDefn(String table_name, String foreign_key) throws SQLException;

    public abstract String[] getFunctionDefn(String function_name) throws SQLException;

    public abstract List<FunctionObject> getFunctions(String schemaPattern, String functionNamePattern) throws SQLException;

    public abstract String getGrantPrivilegeStatement(String object_name, String object_type, String grantee, String privilege);

    /**
     * List the grantees which have been granted a specific privilege on an object.
     *
     * @return  List of grantee name Strings.
     */
    public abstract List getGrantees(String object_name, String privilege) throws SQLException;

    /**
     * Get the index definition: the keywords that go before "INDEX" (such as "UNIQUE CLUSTERED")
     * and the column list in parentheses.
     */
    public abstract String[] getIndexDefn(String table_name, String index) throws SQLException;

    public abstract String getPrimaryKeyDefn(String table_name, String primary_key) throws SQLException;

    public abstract String[] getProcedureDefn(String procedure_name) throws SQLException;

    public abstract List<ProcedureObject> getProcedures(String schemaPattern, String procedureNamePattern) throws SQLException;

    /**
     * Get foreign keys which reference a primary key.
     *
     * @return  Map of the referencing table names to the foreign key names.
     */
    public abstract Map getRelatedForeignKeys(String table_name, String primary_key) throws SQLException;

    public abstract String getRenameColumnStatement(String table_name, String old_name, String new_name) throws SQLException;

    public abstract String getRenameConstraintStatement(String old_name, String new_name);

    public abstract String getRenameIndexStatement(String table_name, String old_name, String new_name);

    public abstract String getRenameProcedureStatement(String old_name, String new_name);

    public abstract String getRenameTableStatement(String old_name, String new_name) throws SQLException;

    public abstract String getRevokePrivilegeStatement(String object_name, String object_type, String grantee, String privilege);

    public abstract List getRoleMembers(String role_name) throws SQLException;

    public abstract String[] getTriggerDefn(String trigger_name) throws SQLException;

    public abstract String getUniqueConstraintDefn(String table_name, String unique_constraint) throws SQLException;

    public abstract String getUserLogin(String user_name) throws SQLException;

    /**
     * Determines the privileges assigned to a database user or role.
     *
     * @return  List of PrivilegeObject.
     */
    public abstract List getUserRolePrivileges(String name) throws SQLException;

    public abstract List getUserRoles(String user_name) throws SQLException;

    public abstract String[] getViewDefn(String view_name) throws SQLException;

    /**
     * Replaces the characters that the platform does not allow in an identifier.
     */
    public abstract String sanitizeIdentifier(String identifier);

    /**
     * Tells whether the identifier follows the platform's naming rules.
     */
    public abstract boolean validateIdentifier(String identifier);

    //---------------------------------------------------------------------------------------
    // Existence checks
    //---------------------------------------------------------------------------------------

    public boolean doesColumnExist(final String table_name, final String column_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesColumnExist(table_name, column_name);
            }
        });
    }

    /**
     * A constraint, or an index, of the given name exists.
     */
    public boolean doesConstraintExist(final String constraint_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesContraintExist(constraint_name);
            }
        });
    }

    public boolean doesFunctionExist(final String function_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesFunctionExist(function_name);
            }
        });
    }

    public boolean doesJavaProcedureExist(final String procedure_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesJavaProcedureExist(procedure_name);
            }
        });
    }

    /**
     * The grantee holds the privilege on the object; grantee names are compared ignoring case.
     * The object type is not needed to find the grantees.
     */
    public boolean doesPrivilegeExist(String object_name, String object_type, String grantee, String privilege) throws SQLException
    {
        // Null entries in the list are skipped. A null grantee never matches, because
        // equalsIgnoreCase(null) is false.
        List grantees = getGrantees(object_name, privilege);

        for (Iterator grantee_iter = grantees.iterator(); grantee_iter.hasNext();)
        {
            String cur_grantee = (String)grantee_iter.next();

            if (cur_grantee != null && cur_grantee.equalsIgnoreCase(grantee)) return true;
        }

        return false;
    }

    public boolean doesProcedureExist(final String procedure_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesProcedureExist(procedure_name);
            }
        });
    }

    public boolean doesSQLProcedureExist(final String procedure_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesSQLProcedureExist(procedure_name);
            }
        });
    }

    public boolean doesTableExist(final String table_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesTableExist(table_name);
            }
        });
    }

    public boolean doesTriggerExist(final String trigger_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesTriggerExist(trigger_name);
            }
        });
    }

    public boolean doesViewExist(final String view_name) throws SQLException
    {
        return checkMetaData(new MetaDataCheck() {
            public boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException
            {
                return db_meta_data.doesViewExist(view_name);
            }
        });
    }

    /**
     * Runs a query and tells whether it returns at least one row.
     *
     * @param   sql         the query, with a '?' for each parameter.
     * @param   parameters  the values bound to the '?' markers, in order.
     *
     * @return  <code>true</code> if the query returns a row.
     */
    public boolean exists(String sql, String... parameters) throws SQLException
    {
        // Each call opens its own connection, which is committed and then released in the finally
        // block, even when the query throws.
        Connection          cn = null;
        PreparedStatement   stmt = null;
        ResultSet           rs = null;
        boolean             exists = false;

        try
        {
            cn = database_manager.getConnection();

            stmt = cn.prepareStatement(sql);
            // Parameters are bound in order, 1-based, always as strings. With no parameters, the
            // SQL runs as given.
            for (int i = 0; i < parameters.length; i++)
            {
                stmt.setString(i + 1, parameters[i]);
            }

            rs = stmt.executeQuery();
            // Only the first row is fetched. The query's other rows are never read.
            exists = rs.next();

            database_manager.commit(cn, stmt, rs);
        }
        finally
        {
            database_manager.cleanup(cn, stmt, rs);
        }

        return exists;
    }

    //---------------------------------------------------------------------------------------
    // Metadata through JDBC
    //---------------------------------------------------------------------------------------

    /**
     * Tells whether a column is filled in by the database (an identity column).
     *
     * @param   table_name  the table name.
     * @param   column_name the column name.
     *
     * @return  <code>true</code> if the column is auto incremented.
     */
    public boolean columnIsAutoIncrement(String table_name, String column_name) throws SQLException
    {
        Connection  cn = null;
        Statement   stmt = null;
        ResultSet   rs = null;
        boolean     auto_increment = false;

        try
        {
            cn = database_manager.getConnection();

            // Identifiers cannot be bound as parameters; the query returns no rows and only its
            // result set metadata is read.
            stmt = cn.createStatement();
            // WHERE 1 = 2 never holds, so no rows are read. The names go through
            // sanitizeIdentifier because they are joined into the SQL text.
            rs = stmt.executeQuery("SELECT " + sanitizeIdentifier(column_name) + " FROM " + sanitizeIdentifier(table_name) + " WHERE 1 = 2");
            // The query selects a single column, so its metadata is column 1.
            auto_increment = rs.getMetaData().isAutoIncrement(1);

            database_manager.commit(cn, stmt, rs);
        }
        finally
        {
            database_manager.cleanup(cn, stmt, rs);
        }

        return auto_increment;
    }

    /**
     * Returns the column of a table, or null if the table has no such column. The names are
     * compared ignoring case.
     */
    public ColumnObject getColumn(String table_name, String column_name) throws SQLException
    {
        // The current schema is read on a connection of its own, before the columns are read on
        // another one.
        List columns = getColumns(null, getCurrentSchema(), table_name, column_name);

        for (Iterator column_iter = columns.iterator(); column_iter.hasNext();)
        {
            ColumnObject column = (ColumnObject)column_iter.next();

            // The lookup in getColumns treats the names as LIKE patterns, where '_' matches any
            // one character, so a column named A_B can also bring back AXB; only the row whose
            // names equal the arguments, ignoring case, is returned.
            if (column.getTableName().equalsIgnoreCase(table_name) && column.getColumnName().equalsIgnoreCase(column_name)) return column;
        }

        return null;
    }

    /**
     * Returns the current schema of a connection of the helper.
     */
    private String getCurrentSchema() throws SQLException
    {
        Connection  cn = null;
        String      schema = null;

        try
        {
            cn = database_manager.getConnection();
            schema = new DatabaseMetaDataAdapter(cn.getMetaData()).getCurrentSchema();
            database_manager.commit(cn);
        }
        finally
        {
            database_manager.cleanup(cn);
        }

        return schema;
    }

    /**
     * Get the definition of a column as it follows the column name in a CREATE TABLE or
     * ALTER TABLE ... ADD statement: the type with its length, the default and the
     * nullability. An identity property is not part of it.
     *
     * @param   table_name  the table name.
     * @param   column_name the column name.
     *
     * @return  the column definition, or null if the column does not exist.
     */
    public String getColumnDefn(String table_name, String column_name) throws SQLException
    {
        ColumnObject column = getColumn(table_name, column_name);

        if (column == null) return null;

        // For example, a VARCHAR of size 20 with default 'x' that allows nulls gives "VARCHAR(20)
        // DEFAULT 'x' NULL". A type not listed in typeRequiresLength is written without a size.
        String defn = column.getPlatformDataTypeName();

        if (typeRequiresLength(defn))
        {
            defn += "(" + column.getSize() + ")";
        }

        if (column.hasDefault())
        {
            defn += " DEFAULT " + column.getDefaultValue();
        }

        defn += column.isNullable() ? " NULL" : " NOT NULL";

        return defn;
    }

    /**
     * Returns the columns matching the given patterns, which may use '%'. The patterns are
     * upper-cased, as catalogs store unquoted names in upper case.
     *
     * @return  List of ColumnObjects.
     */
    public List getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        ArrayList               columns = new ArrayList();
        Connection              cn = null;
        ResultSet               rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;

        // Each pattern that is null stays null, which JDBC reads as "any" for the schema, table
        // and column patterns.
        String catalog_str = (catalog != null) ? catalog.toUpperCase() : null;
        String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() : null;
        String table_str = (tableNamePattern != null) ? tableNamePattern.toUpperCase() : null;
        String column_str = (columnNamePattern != null) ? columnNamePattern.toUpperCase() : null;

        try
        {
            cn = database_manager.getConnection();

            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());

            rs = db_meta_data.getColumns(catalog_str, schema_str, table_str, column_str);

            while (rs.next())
            {
                ColumnObject column = new ColumnObject();

                column.setTableCatalog(rs.getString(1));
                column.setTableSchema(rs.getString(2));
                column.setTableName(rs.getString(3));
                column.setColumnName(rs.getString(4));
                // The positions are those of the standard JDBC getColumns result: 1 TABLE_CAT, 2
                // TABLE_SCHEM, 3 TABLE_NAME, 4 COLUMN_NAME, 6 TYPE_NAME, 7 COLUMN_SIZE, 13
                // COLUMN_DEF and 18 IS_NULLABLE. Reordering them mixes up the fields.
                column.setPlatformDataTypeName(rs.getString(6));
                column.setSize(rs.getInt(7));
                column.setDefaultValue(rs.getString(13));
                // A column has a default exactly when the catalog holds default text for it. That
                // text is kept as stored and is later put after DEFAULT without change.
                column.setDefault(column.getDefaultValue() != null);
                // IS_NULLABLE is "YES", "NO" or an empty string when unknown. Only "YES" counts as
                // nullable, so an unknown column is treated as NOT NULL.
                column.setNullable("YES".equals(rs.getString(18)));

                columns.add(column);
            }

            database_manager.commit(cn, null, rs);
        }
        finally
        {
            database_manager.cleanup(cn, null, rs);
        }

        // Read after the metadata result set is closed, each with its own query.
        for (Iterator column_iter = columns.iterator(); column_iter.hasNext();)
        {
            ColumnObject column = (ColumnObject)column_iter.next();

            column.setAutoIncrement(columnIsAutoIncrement(column.getTableName(), column.getColumnName()));
        }

        return columns;
    }

    /**
     * Returns the database platform of the data source.
     */
    public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException
    {
        // For a named data source, JdbcManager gives the platform without a connection being
        // opened here. For a data source object, the platform is read from the metadata of a new
        // connection.
        if (datasource_object == null)
        {
            return JdbcManager.getDatabasePlatform(datasource);
        }

        Connection                   cn = null;
        JdbcManager.DatabasePlatform platform = null;

        try
        {
            cn = database_manager.getConnection();
            platform = new DatabaseMetaDataAdapter(cn.getMetaData()).getDatabasePlatform();
            database_manager.commit(cn);
        }
        finally
        {
            database_manager.cleanup(cn);
        }

        return platform;
    }

    /**
     * Returns the name of the data source.
     */
    public String getDatasource()
    {
        return datasource;
    }

    /**
     * Get the default constraint name of a column. Only SQL Server names the defaults of
     * columns, so this returns null here.
     */
    public String getDefaultConstraintName(String table_name, String column_name) throws SQLException
    {
        // Subclasses for platforms with named default constraints override this. Callers must
        // expect null.
        return null;
    }

    /**
     * Returns the separator between the lines of the object definitions that the catalogs hold.
     */
    public String getLineSeparator()
    {
        // The separator is that of the JVM running the helper, not of the database server.
        return System.lineSeparator();
    }

    /**
     * Get the primary key name for a table in the current schema.
     *
     * @return  the primary key name (null if no primary key exists).
     */
    public String getPrimaryKeyName(String table_name) throws SQLException
    {
        Connection              cn = null;
        ResultSet               rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;
        String                  primary_key = null;

        try
        {
            cn = database_manager.getConnection();

            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());

            // The table name is upper-cased to match unquoted names in the catalog, and only
            // tables of the current schema are searched.
            rs = db_meta_data.getPrimaryKeys(null, db_meta_data.getCurrentSchema(), table_name.toUpperCase());

            // The result has one row per key column, all with the same PK_NAME, so the first row
            // is enough.
            if (rs.next())
            {
                primary_key = rs.getString("PK_NAME");
            }

            database_manager.commit(cn, null, rs);
        }
        finally
        {
            database_manager.cleanup(cn, null, rs);
        }

        return primary_key;
    }

    /**
     * Returns the tables whose names start with the given prefix.
     *
     * @param   catalog             the catalog, or null for any.
     * @param   schemaPattern       the schema name pattern, or null for any.
     * @param   tableNamePrefix     the start of the table names.
     * @param   types               the table types, such as "TABLE", or null for all.
     *
     * @return  List of TableObject.
     */
    public List getTables(String catalog, String schemaPattern, String tableNamePrefix, String[] types) throws SQLException
    {
        List                    tables = new ArrayList();
        Connection              cn = null;
        ResultSet               rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;

        String catalog_str = (catalog != null) ? catalog.toUpperCase() : null;
        String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() : null;
        // A null prefix matches every table. Otherwise, for example, "app" becomes the pattern
        // "APP%". A '_' in the prefix is a wildcard too.
        String table_str = (tableNamePrefix != null) ? tableNamePrefix.toUpperCase() + "%" : "%";

        try
        {
            cn = database_manager.getConnection();

            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());

            rs = db_meta_data.getTables(catalog_str, schema_str, table_str, types);

            while (rs.next())
            {
                TableObject table = new TableObject();

                table.setSchema(rs.getString(2));
                table.setName(rs.getString(3));

                tables.add(table);
            }

            database_manager.commit(cn, null, rs);
        }
        finally
        {
            database_manager.cleanup(cn, null, rs);
        }

        return tables;
    }

    /**
     * List the users and roles which may execute a procedure or function.
     *
     * @return  List of grantee name Strings.
     */
    public List getUsersWithExecutionPrivileges(String routine_name) throws SQLException
    {
        // "EXECUTE" covers both procedures and functions, as the grantees are looked up by object
        // name alone.
        return getGrantees(routine_name, "EXECUTE");
    }

    //---------------------------------------------------------------------------------------
    // Statements
    //---------------------------------------------------------------------------------------

    /**
     * Gets the add column statement.
     *
     * @param   table_name  the table name.
     * @param   column_name the column name.
     * @param   column_defn the column definition, such as "varchar(20) NOT NULL".
     */
    public String getCreateColumnStatement(String table_name, String column_name, String column_defn)
    {
        // The names are sanitized, but column_defn is added to the statement as given.
        table_name = sanitizeIdentifier(table_name);
        column_name = sanitizeIdentifier(column_name);

        return "ALTER TABLE " + table_name + " ADD " + column_name + " " + column_defn;
    }

    /**
     * Gets the add constraint statement.
     *
     * @param   table_name         the table name to add the constraint to.
     * @param   constraint         the constraint name.
     * @param   constraint_defn    the definition of the constraint.
     */
    public String getCreateConstraintStatement(String table_name, String constraint, String constraint_defn) throws SQLException
    {
        // The name is sanitized, but constraint_defn is added as given, after a single space.
        table_name = sanitizeIdentifier(table_name);
        constraint = sanitizeIdentifier(constraint);

        return "ALTER TABLE " + table_name + " ADD CONSTRAINT " + constraint + " " + constraint_defn;
    }

    /**
     * Gets the statement that adds a foreign key to a table.
     *
     * @param   table_name          the table holding the foreign key.
     * @param   foreign_key         the foreign key name.
     * @param   cols                the columns of the foreign key.
     * @param   referenced_table    the table referenced.
     * @param   referenced_cols     the columns referenced, in the order of <code>cols</code>.
     * @param   cascade             <code>true</code> to delete the referencing rows with the referenced ones.
     */
    public String getCreateForeignKeyStatement(String table_name, String foreign_key, List<String> cols,
            String referenced_table, List<String> referenced_cols, boolean cascade) throws SQLException
    {
        // For example, table T1, key FK1, columns A and B, and T2 with X and Y, with cascade, give
        // "ALTER TABLE T1 ADD CONSTRAINT FK1 FOREIGN KEY (A, B) REFERENCES T2 (X, Y) ON DELETE
        // CASCADE". This holds when sanitizeIdentifier leaves those names as they are.
        String defn = "FOREIGN KEY (" + getColumnList(cols) + ") REFERENCES " + sanitizeIdentifier(referenced_table)
                    + " (" + getColumnList(referenced_cols) + ")";

        if (cascade)
        {
            defn += " ON DELETE CASCADE";
        }

        return getCreateConstraintStatement(table_name, foreign_key, defn);
    }

    /**
     * Gets the statement that creates an index as it currently is.
     *
     * @return  the statement, or null if the index definition cannot be read on this platform.
     */
    public String getCreateIndexStatement(String table_name, String index) throws SQLException
    {
        String[] defn = getIndexDefn(table_name, index);

        if (defn == null) return null;

        // defn[0] holds the keywords and defn[1] the parenthesized columns. For example,
        // {"UNIQUE", "(A, B)"} for index IX on T gives "CREATE UNIQUE INDEX IX ON T (A, B)".
        return "CREATE " + defn[0] + " INDEX " + sanitizeIdentifier(index) + " ON " + sanitizeIdentifier(table_name) + " " + defn[1];
    }

    /**
     * Gets the drop column statement.
     */
    public String getDropColumnStatement(String table_name, String column_name)
    {
        table_name = sanitizeIdentifier(table_name);
        column_name = sanitizeIdentifier(column_name);

        return "ALTER TABLE " + table_name + " DROP COLUMN " + column_name;
    }

    /**
     * Gets the drop constraint statement.
     */
    public String getDropConstraintStatement(String table_name, String constraint)
    {
        table_name = sanitizeIdentifier(table_name);
        constraint = sanitizeIdentifier(constraint);

        return "ALTER TABLE " + table_name + " DROP CONSTRAINT " + constraint;
    }

    /**
     * Get the drop index statement; index names are unique within a schema, so the table is not
     * part of it here.
     */
    public String getDropIndexStatement(String table_name, String index) throws SQLException
    {
        return "DROP INDEX " + sanitizeIdentifier(index);
    }

    //---------------------------------------------------------------------------------------
    // Low level functions
    //---------------------------------------------------------------------------------------

    /**
     * Tells whether a data type takes a length in parentheses, as the character and binary
     * types do.
     */
    protected boolean typeRequiresLength(String data_type)
    {
        // The type must not be null. The match ignores case, and type names are compared whole, so
        // "VARCHAR2" or "NUMERIC" get no length.
        String type = data_type.toUpperCase();

        return type.equals("CHAR") || type.equals("VARCHAR") || type.equals("NCHAR") || type.equals("NVARCHAR")
            || type.equals("CHARACTER") || type.equals("BINARY") || type.equals("VARBINARY")
            || type.equals("GRAPHIC") || type.equals("VARGRAPHIC");
    }

    /**
     * Joins column names with commas, each name sanitized.
     */
    private String getColumnList(List<String> cols)
    {
        StringBuffer col_list = new StringBuffer();

        for (Iterator<String> col_iter = cols.iterator(); col_iter.hasNext();)
        {
            // An empty list gives an empty string. One column gives its name with no comma.
            col_list.append(sanitizeIdentifier(col_iter.next()));

            if (col_iter.hasNext()) col_list.append(", ");
        }

        return col_list.toString();
    }

    /**
     * A check made through the database metadata.
     */
    private interface MetaDataCheck
    {
        boolean check(DatabaseMetaDataAdapter db_meta_data) throws SQLException;
    }

    /**
     * Runs a check on the metadata of a connection of its own.
     */
    private boolean checkMetaData(MetaDataCheck check) throws SQLException
    {
        // Each check gets a fresh connection and metadata adapter, so checks do not depend on one
        // another's state.
        Connection  cn = null;
        boolean     result = false;

        try
        {
            cn = database_manager.getConnection();
            result = check.check(new DatabaseMetaDataAdapter(cn.getMetaData()));
            // The commit comes before cleanup, because cleanup rolls back any work that was not
            // committed.
            database_manager.commit(cn);
        }
        finally
        {
            database_manager.cleanup(cn);
        }

        return result;
    }

    //---------------------------------------------------------------------------------------
    // Connections
    //---------------------------------------------------------------------------------------

    /**
     * Opens the connections of the helper: from the data source object when there is one,
     * otherwise from the JdbcManager by data source name. Every connection is committed and
     * then released, the statement and result set with it.
     */
    protected class DatabaseManager
    {
        public Connection getConnection() throws SQLException
        {
            // Which source is used depends only on whether a data source object was given at
            // construction. It stays the same for the life of the helper.
            if (datasource_object != null)
            {
                return datasource_object.getConnection();
            }

            return JdbcManager.getConnection(datasource);
        }

        public void commit(Connection cn) throws SQLException
        {
            commit(cn, null, null);
        }

        public void commit(Connection cn, Statement stmt, ResultSet rs) throws SQLException
        {
            // For a named data source, JdbcManager decides how to commit. For a data source
            // object, commit is only called when auto-commit is off, since calling it with
            // auto-commit on is an error in JDBC.
            if (datasource_object == null)
            {
                JdbcManager.commit(cn, stmt, rs);
            }
            else if (cn != null && !cn.getAutoCommit())
            {
                cn.commit();
            }
        }

        public void cleanup(Connection cn) throws SQLException
        {
            cleanup(cn, null, null);
        }

        /**
         * Releases the connection; work not committed on it is rolled back.
         */
        public void cleanup(Connection cn, Statement stmt, ResultSet rs) throws SQLException
        {
            if (datasource_object == null)
            {
                JdbcManager.cleanup(cn, stmt, rs);
                return;
            }

            // Cleanup on a connection that is null (getConnection failed) or already closed does
            // nothing. The finally blocks below still try the rollback and close when closing the
            // result set or statement throws.
            if (cn == null || cn.isClosed()) return;

            try
            {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            finally
            {
                try
                {
                    // Helpers commit before cleanup, so this rollback only discards work left
                    // after a failure. It is skipped with auto-commit on, where JDBC forbids it.
                    if (!cn.getAutoCommit()) cn.rollback();
                }
                finally
                {
                    // The connection is closed even when the rollback throws.
                    cn.close();
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------
    // Metadata objects
    //---------------------------------------------------------------------------------------

    /**
     * A column of a table. Its constraints and its default constraint are read from the
     * database when asked for, so they reflect the database at that time.
     */
    public class ColumnObject
    {
        private String  table_catalog = null;
        private String  table_schema = null;
        private String  table_name = null;
        private String  column_name = null;
        private String  platform_data_type_name = null;
        private int     size = 0;
        private String  default_value = null;
        private boolean has_default = false;
        private boolean nullable = false;
        private boolean auto_increment = false;

        public String getTableName()             { return table_name; }
        public String getColumnName()            { return column_name; }
        public String getPlatformDataTypeName()  { return platform_data_type_name; }
        public int getSize()                     { return size; }
        public String getDefaultValue()          { return default_value; }
        public boolean hasDefault()              { return has_default; }
        public boolean isNullable()              { return nullable; }
        public boolean isAutoIncrement()         { return auto_increment; }

        public void setTableCatalog(String table_catalog)                    { this.table_catalog = table_catalog; }
        public void setTableSchema(String table_schema)                      { this.table_schema = table_schema; }
        public void setTableName(String table_name)                          { this.table_name = table_name; }
        public void setColumnName(String column_name)                        { this.column_name = column_name; }
        public void setPlatformDataTypeName(String platform_data_type_name)  { this.platform_data_type_name = platform_data_type_name; }
        public void setSize(int size)                                        { this.size = size; }
        public void setDefaultValue(String default_value)                    { this.default_value = default_value; }
        public void setDefault(boolean has_default)                          { this.has_default = has_default; }
        public void setNullable(boolean nullable)                            { this.nullable = nullable; }
        public void setAutoIncrement(boolean auto_increment)                 { this.auto_increment = auto_increment; }

        /**
         * Get the definition of the column, as used to add it to its table again.
         */
        public String getColumnDefn() throws SQLException
        {
            // The definition is read from the database again rather than built from this object's
            // fields, so it shows the column as it is now.
            return ADatabaseMetaDataHelper.this.getColumnDefn(table_name, column_name);
        }

        /**
         * Get the constraints and indexes on the column.
         *
         * @return  a Map of the constraint names to their ConstraintObjects.
         */
        public Map getConstraints() throws SQLException
        {
            // The constraints are looked up on every call, so a map returned earlier may no longer
            // match the database.
            return getColumnConstraints(table_name, column_name);
        }

        /**
         * Get the name of the constraint that holds the default of the column.
         */
        public String getDefaultConstraint() throws SQLException
        {
            return getDefaultConstraintName(table_name, column_name);
        }
    }

    /**
     * A constraint or index on a table.
     */
    public static class ConstraintObject
    {
        /**
         * The kinds of constraint.
         */
        public static class ConstraintType
        {
            public static final String CHECK = "CHECK";
            public static final String FOREIGN_KEY = "FOREIGN_KEY";
            public static final String PRIMARY_KEY = "PRIMARY_KEY";
            public static final String UNIQUE = "UNIQUE";
            public static final String INDEX = "INDEX";
        }

        private String table = null;
        private String name = null;
        private String type = null;

        public String getTable()  { return table; }
        public String getName()   { return name; }

        /**
         * One of the {@link ConstraintType} values.
         */
        public String getType()   { return type; }

        public void setTable(String table)  { this.table = table; }
        public void setName(String name)    { this.name = name; }
        public void setType(String type)    { this.type = type; }
    }

    /**
     * A privilege granted or denied to a user or role on an object, or on the database when
     * the object is null.
     */
    public class PrivilegeObject
    {
        /**
         * The kinds of privilege; the type may also carry a suffix, such as "Grant_WGO" for a
         * grant with grant option.
         */
        public static class PrivilegeType
        {
            public static final String GRANT = "GRANT";
            public static final String DENY = "DENY";
            public static final String REVOKE = "REVOKE";
        }

        private String privilege_type = null;
        private String action = null;
        private String owner = null;
        private String object = null;
        private String user_name = null;
        private String column = null;
        private String object_type = null;

        /**
         * @param   privilege_type  the kind of privilege, see {@link PrivilegeType}.
         * @param   action          the privilege, such as "SELECT" or "EXECUTE".
         * @param   owner           the owner of the object.
         * @param   object          the object, or null for a database privilege.
         * @param   user_name       the grantee.
         * @param   column          the column the privilege is limited to, if any.
         */
        public PrivilegeObject(String privilege_type, String action, String owner, String object, String user_name, String column)
        {
            // Without an object type, the statement methods receive null for it.
            this(privilege_type, action, owner, object, user_name, column, null);
        }

        /**
         * @param   object_type     the type of the object, such as "TABLE" or "PROCEDURE".
         */
        public PrivilegeObject(String privilege_type, String action, String owner, String object, String user_name, String column, String object_type)
        {
            this.privilege_type = privilege_type;
            this.action = action;
            this.owner = owner;
            this.object = object;
            this.user_name = user_name;
            this.column = column;
            this.object_type = object_type;
        }

        public String getAction()  { return action; }

        /**
         * Set the grantee, so the privilege can be given to another user or role.
         */
        public void setUserName(String user_name)  { this.user_name = user_name; }

        /**
         * Get the statement that gives the privilege to the grantee.
         */
        public String getStatement()
        {
            // The privilege type must not be null. Prefixes and suffix are compared in upper case,
            // so "Deny", "DENY_X" and "deny" all give a deny statement.
            String type = privilege_type.toUpperCase();

            if (type.startsWith(PrivilegeType.DENY))
            {
                return getDenyPrivilegeStatement(object, object_type, user_name, action);
            }

            if (type.startsWith(PrivilegeType.REVOKE))
            {
                return getRevokePrivilegeStatement(object, object_type, user_name, action);
            }

            // Every type that starts with neither DENY nor REVOKE is treated as a grant. For
            // example, "Grant_WGO" becomes "GRANT_WGO", which gives the grant statement followed
            // by " WITH GRANT OPTION". The option is only ever added to grants.
            String statement = getGrantPrivilegeStatement(object, object_type, user_name, action);

            if (type.endsWith("_WGO"))
            {
                statement += " WITH GRANT OPTION";
            }

            return statement;
        }
    }

    /**
     * A stored procedure.
     */
    public static class ProcedureObject
    {
        private String name = null;
        private String schema = null;

        public String getName()    { return name; }
        public String getSchema()  { return schema; }

        public void setName(String name)      { this.name = name; }
        public void setSchema(String schema)  { this.schema = schema; }
    }

    /**
     * A user defined function.
     */
    public static class FunctionObject
    {
        private String name = null;
        private String schema = null;

        public String getName()    { return name; }
        public String getSchema()  { return schema; }

        public void setName(String name)      { this.name = name; }
        public void setSchema(String schema)  { this.schema = schema; }
    }

    /**
     * A table.
     */
    public static class TableObject
    {
        private String name = null;
        private String schema = null;

        public String getName()    { return name; }
        public String getSchema()  { return schema; }

        public void setName(String name)      { this.name = name; }
        public void setSchema(String schema)  { this.schema = schema; }
    }
}
