package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.CallableStatement;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;

public class SqlServerMetaDataHelper extends ADatabaseMetaDataHelper
{

    /**
     * Public constructor.
     *
     * @param   datasource  the jdbc path pointing to the data source
     */
    public SqlServerMetaDataHelper(String datasource)
    {
        super(datasource);
    }

    /**
     * Public constructor.
     *
     * @param   datasource  the data source.
     */
    public SqlServerMetaDataHelper(DataSource datasource)
    {
        super (datasource);
    }

    
    /**
     * Get procedures matching the given pattern.
     *
     * @param   schemaPattern the schema name pattern which may use '%'.
     * @param   procedureNamePattern the procedure name pattern which may use '%'.
     * @return  List of ProcedureObject.
     *
     * @exception   SQLException   thrown when database errors occur.
     */
    @Override
    public List<ProcedureObject> getProcedures(String schemaPattern, String procedureNamePattern) throws SQLException
    {
        List<ProcedureObject>   procedures = new ArrayList<ProcedureObject>();
        Connection              cn = null;
        ResultSet               rs = null;
        PreparedStatement       stmt = null;

        // Both patterns are upper-cased and get a trailing '%', so they behave as prefix matches.
        // For example, "usp_get" becomes "USP_GET%". How case is matched depends on the database
        // collation.
        String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() + "%" : null;
        String proc_str = (procedureNamePattern != null) ? procedureNamePattern.toUpperCase() + "%" : null;

        // A null name pattern returns an empty list without opening a connection. A null schema
        // pattern drops the schema filter.
        if(proc_str != null)
        {
            try
            {
                cn = database_manager.getConnection();

                if(schema_str != null)
                {
                    stmt = cn.prepareStatement("SELECT name, SCHEMA_NAME(schema_id) AS schema_name FROM sys.procedures WHERE name LIKE ? AND SCHEMA_NAME(schema_id) LIKE ?");
                    stmt.setString(1, proc_str);
                    stmt.setString(2, schema_str);

                }
                else
                {
                    stmt = cn.prepareStatement("SELECT name, SCHEMA_NAME(schema_id) AS schema_name FROM sys.procedures WHERE name LIKE ?");
                    stmt.setString(1, proc_str);
                }

                rs = stmt.executeQuery();

                while(rs.next())
                {
                    ProcedureObject procedure = new ProcedureObject();

                    procedure.setName(rs.getString(1));
                    procedure.setSchema(rs.getString(2));

                    procedures.add(procedure);
                }

                database_manager.commit(cn);
            }
            finally
            {
                database_manager.cleanup(cn);
            }
        }

        return procedures;
    }

    /**
     * Get functions matching the given pattern.
     *
     * @param   schemaPattern the schema name pattern which may use '%'.
     * @param   functionNamePattern the function name pattern which may use '%'.
     * @return  List of FunctionObject.
     *
     * @exception   SQLException   thrown when database errors occur.
     */
    @Override
    public List<FunctionObject> getFunctions(String schemaPattern, String functionNamePattern) throws SQLException
    {
        List<FunctionObject>   functions = new ArrayList<FunctionObject>();
        Connection              cn = null;
        ResultSet               rs = null;
        PreparedStatement       stmt = null;

        String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() + "%" : null;
        String func_str = (functionNamePattern != null) ? functionNamePattern.toUpperCase() + "%" : null;

        // Same rules as getProcedures: a null name gives an empty list, and a null schema means
        // any schema.
        if(func_str != null)
        {
            try
            {
                cn = database_manager.getConnection();

                if(schema_str != null)
                {
                    // type_desc LIKE '%FUNCTION%' covers every object type whose description
                    // contains FUNCTION.
                    stmt = cn.prepareStatement("SELECT name, SCHEMA_NAME(schema_id) AS schema_name FROM sys.objects WHERE type_desc LIKE '%FUNCTION%' AND name LIKE ? AND SCHEMA_NAME(schema_id) LIKE ?");
                    stmt.setString(1, func_str);
                    stmt.setString(2, schema_str);
                }
                else
                {
                    stmt = cn.prepareStatement("SELECT name, SCHEMA_NAME(schema_id) AS schema_name FROM sys.objects WHERE type_desc LIKE '%FUNCTION%' AND name LIKE ?");
                    stmt.setString(1, func_str);
                }

                rs = stmt.executeQuery();

                while(rs.next())
                {
                    FunctionObject function = new FunctionObject();

                    function.setName(rs.getString(1));
                    function.setSchema(rs.getString(2));

                    functions.add(function);
                }

                database_manager.commit(cn);
            }
            finally
            {
                database_manager.cleanup(cn);
            }
        }

        return functions;
    }


    /**
     * Returns all columns
     *
     * @param   catalog The name of the catalog for tables in which there are columns to be retrieved
     * @param   schemaPattern   The schema name pattern which may contain wildcards
     * @param   tableNamePattern   the table name pattern which may contain wildcards
     * @param   columnNamePattern The name pattern of the column(s) to be retrieved
     * @return  List of ColumnObjects
     * @throws  SQLException SQL Error.
     */
    @Override
    public List getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException
    {
        ArrayList  columns = new ArrayList();
        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;

        String catalog_str = (catalog != null) ? catalog.toUpperCase() : null;
        String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() : null;
        String table_str = (tableNamePattern != null) ? tableNamePattern.toUpperCase() : null;
        String column_str = (columnNamePattern != null) ? columnNamePattern.toUpperCase() : null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());

            rs = db_meta_data.getColumns(catalog_str, schema_str, table_str, column_str);

            while(rs.next())
            {
                ColumnObject column = new ColumnObject();

                column.setTableCatalog(rs.getString(1));
                column.setTableSchema(rs.getString(2));
                column.setTableName(rs.getString(3));
                column.setColumnName(rs.getString(4));
                column.setSize(rs.getInt(7));
                column.setDefaultValue(rs.getString(13));
                column.setDefault((column.getDefaultValue() != null));
                // Column 18 is IS_NULLABLE. A null value there would throw here.
                column.setNullable(rs.getString(18).equals("YES"));

                String platform_data_type = rs.getString(6);

                // One extra lookup per column. This runs while the metadata result set is still
                // open.
                column.setAutoIncrement(columnIsAutoIncrement(column.getTableName(), column.getColumnName()));

                if(column.isAutoIncrement())
                {
                    // For an identity column the driver reports a type such as "int identity". The
                    // text is cut one character before "identity", which leaves "int". If
                    // "identity" is missing, indexOf returns -1 and substring throws.
                    platform_data_type = platform_data_type.substring(0, platform_data_type.indexOf("identity") - 1);
                }

                column.setPlatformDataTypeName(platform_data_type);

                columns.add(column);
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return columns;
    }

    /**
     * Get functions that the passed in function_name is dependent on.
     *
     * @param   function_name   the function name.
     *
     * @return  a String array containing the dependent function names.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String[] getDependentFunctionsForFunction(String function_name) throws SQLException
    {
        // Always returns an empty array, whatever name is given.
        return new String[]{};
    }

    /**
     * Determine if a table privilege (grant) exists for a specific grantee.
     *
     * @param   table_name  the table name.
     * @param   grantee     the grantee.
     * @param   privilege   the privilege.
     *
     * @return  <code>true</code> indicates the privilege exists, <code>false</code> otherwise.
     */
    @Override
    public boolean doesTablePrivilegeExist(String table_name, String grantee, String privilege) throws SQLException
    {
        List grantees = getGrantees(table_name, privilege);

        for(Iterator grantee_iter = grantees.iterator(); grantee_iter.hasNext();)
        {
            String cur_grantee = (String)grantee_iter.next();

            // Grantee names are compared without regard to case. A null grantee gives false.
            if(cur_grantee.equalsIgnoreCase(grantee)) return true;
        }

        return false;
    }


   /**
    * Get an object definition (ie those found in the sysobjects table).
    *
    * @param   object_name the object name.
    * @param   object_type the object type.
    *
    * @return  String array containing the definition of the object.
    *
    * @throws  SQLException SQL Error.
    */
    private String[] getObjectDefn(String object_name, String object_type) throws SQLException
    {
        Connection                      cn = null;
        CallableStatement               stmt = null;
        ResultSet                       rs = null;
        String[]                        a_defn = null;
        String                          s_defn = null;
        // Matches the header "CREATE <type><word chars> <name>" in any case. For example, "create
        // procedure dbo" matches with type PROCEDURE. Only \w is matched after the whitespace, so
        // a dotted or bracketed name is matched only up to the first non-word character.
        final String                    search_str = "(?i)create\\s+" + object_type + "\\w*\\s+\\w+";
        final String                    replace_str = "CREATE " + object_type + " " + object_name;
        final String                    line_separator = System.lineSeparator();
        StringBuffer                    defn_buffer = new StringBuffer();


        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helptext(?)}");
            stmt.setString(1, object_name);

            rs = stmt.executeQuery();

            StringBuffer line_buffer = new StringBuffer();

            while(rs.next())
            {
                String line = rs.getString(1);
                
                line_buffer.append(line);
                
                // sp_helptext returns the definition split across rows. A row of 255 or more
                // characters means the text continued into the next row, so rows are joined until
                // a shorter one ends the logical line. A row of exactly 255 characters is
                // therefore joined to the next.
                if(line.length() < 255)
                {
                    defn_buffer.append(line_buffer.toString());
                    
                    line_buffer = new StringBuffer();
                }
            }
            
            // Flushes a final logical line whose rows were all at least 255 characters long.
            // Without this it would be lost.
            if(line_buffer.length() > 0)
            {
            	defn_buffer.append(line_buffer.toString());
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Only the first match is rewritten, so the header takes the requested name. CREATE text
        // that appears later in the body is left as it is.
        s_defn = defn_buffer.toString().replaceFirst(search_str, replace_str);
        // Splits on this JVM's line separator. If the stored text uses different line endings, the
        // result may be a single element.
        a_defn  = s_defn.split(line_separator);

        return a_defn;
    }


    /**
     * Get view definition (ie the SQL text that was used to create a view).
     *
     * @param   view_name the view name.
     *
     * @return  array containing the definition of the SQL text.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String[] getViewDefn(String view_name) throws SQLException
    {
        return getObjectDefn(view_name, "VIEW");
    }
    
    /**
     * Get stored procedure definition.
     *
     * @param   procedure_name the procedure name.
     *
     * @return  SQL text used to create the stored procedure.
     *
     * @throws  SQLException thrown when database errors occur.
     */
    @Override
    public String[] getProcedureDefn(String procedure_name) throws SQLException
    {
        return getObjectDefn(procedure_name, "PROCEDURE");
    }

    /**
     * Get function definition.
     *
     * @param   function_name the function name.
     *
     * @return  String array containing the definition of the function.
     *
     * @throws  SQLException thrown when database errors occur.
     */
    @Override
    public String[] getFunctionDefn(String function_name) throws SQLException
    {
        return getObjectDefn(function_name, "FUNCTION");
    }

    /**
     * Get trigger definition.
     *
     * @param   trigger_name the trigger name.
     *
     * @return  String array containing the text used to create the trigger.
     *
     * @throws  SQLException thrown when database errors occur.
     */
    @Override
    public String[] getTriggerDefn(String trigger_name) throws SQLException
    {
        return getObjectDefn(trigger_name, "TRIGGER");
    }

    /**
     * Get primary key definition for a table.
     *
     * @param   table_name      the table name.
     * @param   primary_key     the primary key.
     *
     * @return  String containing definition of primary key.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getPrimaryKeyDefn(String table_name, String primary_key) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              constraint_type = null;
        String              columns_str = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_name = rs.getString("constraint_name");

                // A null primary_key throws here. If no row matches, constraint_type stays null
                // and the matcher below throws a NullPointerException.
                if(primary_key.equalsIgnoreCase(c_name))
                {
                    constraint_type = rs.getString("constraint_type");
                    columns_str = rs.getString("constraint_keys");
                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Turns sp_helpconstraint's "PRIMARY KEY (clustered)" into "PRIMARY KEY CLUSTERED" so it
        // can be used in a CREATE or ALTER statement.
        Pattern pattern = Pattern.compile("PRIMARY KEY (\\()(\\S+)(\\))");
        Matcher matcher = pattern.matcher(constraint_type);

        if(matcher.find())
        {
            String modifier = matcher.group(2).toUpperCase();

            // "non-clustered" upper-cases to "NON-CLUSTERED", which is not valid T-SQL syntax, so
            // the dash is removed.
            if(modifier.equals("NON-CLUSTERED"))
            {
               modifier = "NONCLUSTERED"; //removing the dash
            }

            constraint_type = "PRIMARY KEY " + modifier;
        }

        return constraint_type + " (" + columns_str + ")";
    }

    /**
     * Get foreign key definition for a table.
     *
     * @param   table_name  the table name.
     * @param   foreign_key the foreign key.
     *
     * @return  String containing definition of foreign key.
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getForeignKeyDefn(String table_name, String foreign_key) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              columns_str = null;
        String              references_str = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_name = rs.getString("constraint_name");

                if(foreign_key.equalsIgnoreCase(c_name))
                {
                    columns_str = rs.getString("constraint_keys");

                    // The referenced columns are on the following row
                    rs.next();

                    references_str = rs.getString("constraint_keys");

                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Drops the first two dotted parts. For example, "REFERENCES db.dbo.tbl (id)" becomes
        // "REFERENCES tbl (id)". If the text has fewer parts, it is kept as it is.
        Pattern pattern = Pattern.compile("REFERENCES (\\S+)\\.(\\S+)\\.(.*)");
        // If no constraint matched, references_str is null and this throws.
        Matcher matcher = pattern.matcher(references_str);

        if(matcher.find())
        {
            references_str = "REFERENCES " + matcher.group(3);
        }

        return "FOREIGN KEY (" + columns_str + ") " + references_str;
    }


    /**
     * Get check constraint definition for a table.
     *
     * @param   table_name              the table name.
     * @param   check_constraint        the check constraint name.
     *
     * @return  String containing definition of check constraint.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getCheckConstraintDefn(String table_name, String check_constraint) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              check_str = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_name = rs.getString("constraint_name");

                if(check_constraint.equalsIgnoreCase(c_name))
                {
                    check_str = rs.getString("constraint_keys");

                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
        
        // Produces "CHECK null" when no constraint of that name is found.
        return "CHECK " + check_str;
    }

    /**
     * Get the primary key name for a table.
     *
     * @param   table_name  the table name.
     *
     * @return  the primary key name (null if no primary key exists).
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getPrimaryKeyName(String table_name) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              constraint_name = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_desc = rs.getString("constraint_type");

                // Returns the first constraint whose type mentions PRIMARY KEY. If there is none,
                // it returns null.
                if(c_desc != null && c_desc.toUpperCase().contains("PRIMARY KEY"))
                {
                    constraint_name = rs.getString("constraint_name");

                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);

            return constraint_name;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

   /**
    * Get the default constraint name from a column.
    *
    * @param   table_name   the table name.
    * @param   column_name  the column name.
    *
    * @return  the constraint name.
    *
    * @throws  SQLException SQL Error.
    */
    @Override
    public String getDefaultConstraintName(String table_name, String column_name) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              constraint_name = null;
        // Column default constraints appear as "DEFAULT on column <name>". The captured name is
        // compared without regard to case.
        Pattern             pattern = Pattern.compile("DEFAULT on column (\\S+)");


        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_desc = rs.getString("constraint_type");

                // A null constraint_type would throw here. Rows for other constraint kinds simply
                // do not match.
                Matcher matcher = pattern.matcher(c_desc);

                if(matcher.find() && matcher.group(1).equalsIgnoreCase(column_name))
                {
                    constraint_name = rs.getString("constraint_name");

                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);

            return constraint_name;
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

   /**
    * Get all constraints and indexes for a given column.
    *
    * @param   table    the table name.
    * @param   column   the column name.
    *
    * @return  a Map which contains the constraint names (key) and the ConstraintObjects.
    *
    * @throws  SQLException SQL Error.
    */
    @Override
    public Map getColumnConstraints(String table, String column) throws SQLException
    {
        Map                 constraints = new HashMap();
        Connection          cn = null;
        ResultSet           rs = null;
        CallableStatement   stmt = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            // Get constraints on table
            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table);

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                while(rs.next())
                {
                    ConstraintObject constraint_obj = new ConstraintObject();

                    String constraint_type = rs.getString("constraint_type");
                    String constraint_name = rs.getString("constraint_name");
                    String constraint_keys = rs.getString("constraint_keys");

                    constraint_obj.setTable(table);
                    constraint_obj.setName(constraint_name);
                    
                    // Only a check constraint tied to exactly this column matches. Table-level
                    // checks are ignored.
                    if(constraint_type.equalsIgnoreCase("CHECK on column " +
                        column))
                    {
                        constraint_obj.setType(ConstraintObject.ConstraintType.CHECK);
                        constraints.put(constraint_name, constraint_obj);
                    }
                    else if(constraint_type.contains("FOREIGN KEY"))
                    {
                        // Key lists come as comma-and-space separated column names. For example,
                        // "a, b" gives [a, b]. A constraint is recorded if the column is any one
                        // of its keys.
                        String[] keys = constraint_keys.split("\\, ");
                        
                        for(int i = 0; i < keys.length; i++)
                        {
                            if(keys[i].equalsIgnoreCase(column))
                            {
                                constraint_obj.setType(ConstraintObject.ConstraintType.FOREIGN_KEY);
                                constraints.put(constraint_name, constraint_obj);
                            }
                        }
                        
                        // Skip the row holding the referenced columns
                        rs.next();                        
                    }
                    else if(constraint_type.contains("PRIMARY KEY"))
                    {
                        String[] keys = constraint_keys.split("\\, ");
                        
                        for(int i = 0; i < keys.length; i++)
                        {
                            if(keys[i].equalsIgnoreCase(column))
                            {
                                constraint_obj.setType(ConstraintObject.ConstraintType.PRIMARY_KEY);
                                constraints.put(constraint_name, constraint_obj);
                            }
                        }                        
                    }
                    else if(constraint_type.contains("UNIQUE"))
                    {
                        String[] keys = constraint_keys.split("\\, ");
                        
                        for(int i = 0; i < keys.length; i++)
                        {
                            if(keys[i].equalsIgnoreCase(column))
                            {
                                constraint_obj.setType(ConstraintObject.ConstraintType.UNIQUE);
                                constraints.put(constraint_name, constraint_obj);
                            }
                        }                        
                        
                    }
                    
                }
            }

            // Get indexes on table
            stmt = cn.prepareCall("{call sp_helpindex(?)}");
            stmt.setString(1, table);

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                // We will only add the index, if it's not already been seen as a constraint
                while(rs.next())
                {
                    ConstraintObject constraint_obj = new ConstraintObject();

                    String index_name = rs.getString("index_name");
                    String index_keys = rs.getString("index_keys");

                    // Indexes that back a constraint recorded above share its name and keep their
                    // constraint type. Only plain indexes are added as INDEX.
                    if(!constraints.containsKey(index_name))
                    {
                        constraint_obj.setTable(table);
                        constraint_obj.setName(index_name);
                        
                        String[] keys = index_keys.split("\\, ");
                        
                        for(int i = 0; i < keys.length; i++)
                        {
                            if(keys[i].equalsIgnoreCase(column))
                            {
                                constraint_obj.setType(ConstraintObject.ConstraintType.INDEX);
                                constraints.put(index_name, constraint_obj);
                            }
                        }                        
                        
                    }
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return constraints;
    }


    /**
     * Determines the users login from the user name.
     *
     * @param   user_name   name of the database user.
     *
     * @return  user login.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getUserLogin(String user_name) throws SQLException
    {
        String                  user_login = null;
        Connection              cn = null;
        ResultSet               rs = null;
        CallableStatement       stmt = null;


        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpuser(?)}");
            stmt.setString(1, user_name);

            rs = stmt.executeQuery();

            // When several rows come back, the login from the last row is used. If there are none,
            // the result is null.
            while(rs.next())
            {
                user_login = rs.getString(3);
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return user_login;
    }


    /**
     * Determines the privileges assigned to a database user or role.
     *
     * @param   name    the user name or role name.
     *
     * @return  List of PrivilegeObject.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public List getUserRolePrivileges(String name) throws SQLException
    {
        List                privileges = new ArrayList();
        Connection          cn = null;
        ResultSet           rs = null;
        CallableStatement   stmt = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helprotect(null, ?)}");
            stmt.setString(1, name);

            try
            {
                rs = stmt.executeQuery();
            }
            catch(SQLException e)
            {
                // Error 15330 is treated as "no protection information" and gives an empty list.
                // Any other error is rethrown.
                if (e.getErrorCode() == 15330)
                {
                    // there is no protection information..
                    return privileges;
                }

                throw e;
            }

            while(rs.next())
            {
                String      owner           = rs.getString(1);
                String      object          = rs.getString(2);
                String      grantee         = rs.getString(3);
                              // Column 4 is read but not used. It is kept here to show the column
                              // layout.
                              rs.getString(4); /*grantor*/
                String      protecttype     = rs.getString(5);
                String      action          = rs.getString(6);
                String      column          = rs.getString(7);

                // A "." object name marks a statement-level permission, so it is stored as a null
                // object.
                if(object.equals("."))
                    object = null;

                PrivilegeObject privilege_obj = new PrivilegeObject(protecttype, action, owner,
                                        object, grantee, column);

                privileges.add(privilege_obj);
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return privileges;
    }


    /**
     * Determines the roles that a database user belongs to.
     *
     * @param   user_name   name of the database user.
     *
     * @return  List of Role Name(db_owner) Strings.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public List getUserRoles(String user_name) throws SQLException
    {
        List                user_roles = new ArrayList();
        List                role_names = new ArrayList();
        Connection          cn = null;
        ResultSet           rs = null;
        CallableStatement   stmt = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helprole()}");

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                while(rs.next())
                {
                    role_names.add(rs.getString(1));
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Runs after the role list is complete. Each role opens its own connection, so the cost
        // grows with the number of roles.
        for(Iterator role_names_iter = role_names.iterator(); role_names_iter.hasNext();)
        {
            List    role_members = new ArrayList();
            String  cur_role = (String)role_names_iter.next();

            try
            {
                cn = JdbcManager.getConnection(getDatasource());

                stmt = cn.prepareCall("{call sp_helprolemember(?)}");
                stmt.setString(1, cur_role);

                if(stmt.execute())
                {
                    rs = stmt.getResultSet();

                    while(rs.next())
                    {
                        String member_name = rs.getString(2);
                        role_members.add(member_name);
                    }
                }

                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }

            // The check is an exact, case-sensitive match, unlike the case-insensitive checks
            // elsewhere in this class.
            if(role_members.contains(user_name))
            {
                user_roles.add(cur_role);
            }
        }

        return user_roles;
    }


    /**
     * Determines the database users belonging to a database role.
     *
     * @param   role_name   name of the database role.
     *
     * @return  List of user name Strings, excluding dbo.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public List getRoleMembers(String role_name) throws SQLException
    {
        List                role_members = new ArrayList();
        Connection          cn = null;
        ResultSet           rs = null;
        CallableStatement   stmt = null;


        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helprolemember(?)}");
            stmt.setString(1, role_name);

            if(stmt.execute())
            {
                rs = stmt.getResultSet();

                while(rs.next())
                {
                    String member_name = rs.getString(2);

                    // dbo is excluded from the result.
                    if(!member_name.equalsIgnoreCase("dbo"))
                    {
                        role_members.add(member_name);
                    }
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return role_members;
    }


    /**
     * Get unique constraint definition for a table.
     *
     * @param   table_name  the table name.
     * @param   unique_constraint the unique constraint.
     *
     * @return  String containing definition of the unique constraint.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public String getUniqueConstraintDefn(String table_name, String unique_constraint) throws SQLException
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        String constraint_type = null;
        String columns_str = null;

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpconstraint(?,'nomsg')}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String c_name = rs.getString("constraint_name");

                // Same failure modes as getPrimaryKeyDefn. An unknown name leaves constraint_type
                // null and the matcher throws.
                if(unique_constraint.equalsIgnoreCase(c_name))
                {
                    constraint_type = rs.getString("constraint_type");
                    columns_str = rs.getString("constraint_keys");
                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Turns "UNIQUE (non-clustered)" into "UNIQUE NONCLUSTERED", in the same way as the
        // primary key case.
        Pattern pattern = Pattern.compile("UNIQUE (\\()(\\S+)(\\))");
        Matcher matcher = pattern.matcher(constraint_type);

        if(matcher.find())
        {
            String modifier = matcher.group(2).toUpperCase();

            if(modifier.equals("NON-CLUSTERED"))
            {
               modifier = "NONCLUSTERED"; //removing the dash
            }

            constraint_type = "UNIQUE " + modifier;
        }

        return constraint_type + " (" + columns_str + ")";
    }


    /**
     * Get foreign keys which reference a primary key.
     *
     * @param   table_name  the table name.
     * @param   primary_key the primary key.
     *
     * @return  Map containing the foreign keys (key : table_name, value : fk_name).
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public Map getRelatedForeignKeys(String table_name, String primary_key) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        Map                 columns = new HashMap();

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_fkeys(?)}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                // sp_fkeys columns: 3 is the PK table, 7 the FK table, 12 the FK name and 13 the
                // PK name. When one table has several matching keys, the last one wins, because
                // the map is keyed by FK table.
                String pk_name = rs.getString(13);
                String pk_table = rs.getString(3);
                String fk_name = rs.getString(12);
                String fk_table = rs.getString(7);

                if(pk_table.equalsIgnoreCase(table_name) && pk_name.equalsIgnoreCase(primary_key))
                {
                    columns.put(fk_table, fk_name);
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return columns;
    }


   /**
    * Get index definition for a table.
    *
    * @param   table_name   the table name.
    * @param   index        the index.
    *
    * @return  a String array containing the definition of an index.
    *
    * @throws  SQLException SQL Error.
    */
    @Override
    public String[] getIndexDefn(String table_name, String index) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        String              description_str = null;
        String              columns_str = null;
        String[]            defn = new String[2];
        defn[0] = "";
        defn[1] = "";

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helpindex(?)}");
            stmt.setString(1, table_name);

            rs = stmt.executeQuery();

            while(rs.next())
            {
                String i_name = rs.getString("index_name");

                // Prefix match, as the index name returned may be truncated
                if(index.toUpperCase().startsWith(i_name.toUpperCase()))
                {
                    description_str = rs.getString("index_description");
                    columns_str = rs.getString("index_keys");
                    break;
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Get the unique and clustered keywords
        int ix_end = description_str.indexOf(" located");
        description_str = description_str.substring(0, ix_end).toUpperCase();

        if(description_str.contains("UNIQUE"))
        {
            defn[0] = "UNIQUE" + " ";
        }

        // Anything that is not NONCLUSTERED is treated as CLUSTERED. For example, "nonclustered,
        // unique" gives "UNIQUE NONCLUSTERED".
        if(description_str.contains("NONCLUSTERED"))
        {
            defn[0] += "NONCLUSTERED";
        }
        else
        {
            defn[0] += "CLUSTERED";
        }

        defn[1] = "(" + columns_str + ")";

        return defn;
    }

    /**
     * Gets the rename object Statement.
     */
    private String getRenameObjectStatement(String old_name, String new_name, String object_type)
    {
        // Builds the sp_rename call text. Every argument is quoted as a literal, with single
        // quotes doubled.
        String object_type_arg = "";

        if(object_type != null)
        {
            object_type_arg = ",'" + escapeLiteral(object_type) + "'";
        }

        return "{call sp_rename('" + escapeLiteral(old_name) + "','" + escapeLiteral(new_name) + "'" + object_type_arg + ")}";
    }

    /**
     * Doubles single quotes so the value can be placed in a quoted SQL literal.
     */
    private static String escapeLiteral(String value)
    {
        // Null input returns null, and the caller's concatenation then writes the text "null".
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Gets the rename table statement.
     *
     * @param   old_name the current table name.
     * @param   new_name the new table name.
     *
     * @return  String renameTableStatement.
     */
    @Override
    public String getRenameTableStatement(String old_name, String new_name)
    {
        return getRenameObjectStatement(old_name, new_name, null);
    }

    /**
     * Gets the rename column statement.
     *
     * @param   table_name the name of the table where the column resides.
     * @param   old_name the current column name.
     * @param   new_name the new column name.
     *
     * @return  String renameColumnStatement.
     */
    @Override
    public String getRenameColumnStatement(String table_name, String old_name, String new_name)
    {
        // Column and index renames need "table.old" as the first argument, together with the
        // matching object type.
        return getRenameObjectStatement(table_name + "." + old_name, new_name, "COLUMN");
    }

    /**
     * Gets the add constraint statement.
     *
     * @param   table_name         the table name to add the constraint to.
     * @param   constraint         the constraint name.
     * @param   constraint_defn    the definition of the constraint.
     *
     * @return  String addConstraintStatement.
     */
    @Override
    public String getCreateConstraintStatement(String table_name, String constraint, String constraint_defn) throws SQLException
    {
        table_name = sanitizeIdentifier(table_name);
        constraint = sanitizeIdentifier(constraint);

        // WITH NOCHECK adds the constraint without checking existing rows. constraint_defn is
        // inserted unchanged.
        return "ALTER TABLE " + table_name + " WITH NOCHECK" +
                " ADD CONSTRAINT " + constraint + " " + constraint_defn;
    }

    /**
     * Gets the rename constraint statement.
     *
     * @param   old_name the current constraint name.
     * @param   new_name the new constraint name.
     *
     * @return  String renameConstraintStatement.
     */
    @Override
    public String getRenameConstraintStatement(String old_name, String new_name)
    {
        return getRenameObjectStatement(old_name, new_name, null);
    }

    /**
     * Gets the rename index statement.
     *
     * @param   table_name the name of the table where the index is placed.
     * @param   old_name the current index name.
     * @param   new_name the new index name.
     *
     * @return  String renameIndexStatement.
     */
    @Override
    public String getRenameIndexStatement(String table_name, String old_name, String new_name)
    {
        return getRenameObjectStatement(table_name + "." + old_name, new_name, "INDEX");
    }

    /**
     * Gets the rename procedure statement.
     *
     * @param   old_name the current procedure name.
     * @param   new_name the new procedure name.
     *
     * @return  String renameProcedureStatement.
     */
    @Override
    public String getRenameProcedureStatement(String old_name, String new_name)
    {
        return getRenameObjectStatement(old_name, new_name, "OBJECT");
    }

    /**
     * Get the drop index statement.
     *
     * @param   table_name the table name where the index resides.
     * @param   index the index name.
     *
     * @return  String dropIndexStatement.
     */
    @Override
    public String getDropIndexStatement(String table_name, String index) throws SQLException
    {
        table_name = sanitizeIdentifier(table_name);
        index = sanitizeIdentifier(index);

        return "DROP INDEX " + table_name + "." + index;
    }

    /**
     * List the grantees which have been granted a specific privilege on an object.
     *
     * @param   object_name     the object name.
     * @param   privilege       the privilege.
     *
     * @return  List containing grantees who have the specific privilege on the object.
     *
     * @throws  SQLException SQL Error.
     */
    @Override
    public List getGrantees(String object_name, String privilege) throws SQLException
    {
        Connection          cn = null;
        CallableStatement   stmt = null;
        ResultSet           rs = null;
        ArrayList           lst_grantees = new ArrayList();

        try
        {
            cn = JdbcManager.getConnection(getDatasource());

            stmt = cn.prepareCall("{call sp_helprotect(?)}");
            stmt.setString(1, object_name);

            try
            {
                rs = stmt.executeQuery();
            }
            catch(SQLException e)
            {
                // Error 15330 means there are no permissions to list, so an empty list is
                // returned.
                if (e.getErrorCode() == 15330)
                {
                    // there is no protection information..
                    return lst_grantees;
                }

                throw e;
            }

            while(rs.next())
            {
                String grantee = rs.getString(3);
                String granted_privilege = rs.getString(6);

                // A null privilege throws here unless the result set is empty.
                if(privilege.equalsIgnoreCase(granted_privilege))
                {
                    lst_grantees.add(grantee);
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return lst_grantees;
    }


    /**
     * Create Deny Statement to take away a specific privilege on an object from a grantee.
     *
     * @param   object_name     the object name.
     * @param   object_type     the object type
     * @param   grantee         the grantee of the privilege.
     * @param   privilege       the privilege not to be granted.
     *
     * @return  String deny_privilege_statement containing command for denying privilege.
     */
    @Override
    public String getDenyPrivilegeStatement(String object_name, String object_type, String grantee, String privilege)
    {
        grantee = sanitizeIdentifier(grantee);
        privilege = sanitizeIdentifier(privilege);

        // With no object name, a statement-level DENY is produced. object_type is not used.
        if(object_name != null)
        {
            // Object doesn't need to be specified.
            object_name = sanitizeIdentifier(object_name);
            return "DENY " + privilege + " ON " + object_name + " TO " + grantee;
        }

        return "DENY " + privilege + " TO " + grantee;
    }

    /**
     * Create Grant Statement to give a specific privilege on an object to a grantee.
     *
     * @param   object_name     the object name.
     * @param   object_type     the object_type.
     * @param   grantee         the grantee of the privilege.
     * @param   privilege       the privilege to be granted.
     *
     * @return  String grant_privilege_statement containing command for granting privilege.
     */
    @Override
    public String getGrantPrivilegeStatement(String object_name, String object_type, String grantee, String privilege)
    {
        grantee = sanitizeIdentifier(grantee);
        privilege = sanitizeIdentifier(privilege);

        // With no object name, a statement-level GRANT is produced. object_type is not used.
        if(object_name != null)
        {
            // Object doesn't need to be specified.
            object_name = sanitizeIdentifier(object_name);
            return "GRANT " + privilege + " ON " + object_name + " TO " + grantee;
        }

        return "GRANT " + privilege + " TO " + grantee;
    }

    /**
     * Create Revoke Statement to take away a specific privilege on an object from a grantee.
     *
     * @param   object_name     the object name.
     * @param   object_type     the object type.
     * @param   grantee         the grantee of the privilege.
     * @param   privilege       the privilege to be revoked.
     *
     * @return  String revoke_privilege_statement containing command for revoking a privilege.
     */
    @Override
    public String getRevokePrivilegeStatement(String object_name, String object_type, String grantee, String privilege)
    {
        // The object name is always included, so a null gives "ON null".
        object_name = sanitizeIdentifier(object_name);
        grantee = sanitizeIdentifier(grantee);
        privilege = sanitizeIdentifier(privilege);

        return "REVOKE " + privilege + " ON " + object_name + " FROM " + grantee;
    }

    /**
     * Create table backup statement.
     *
     * @param   original_table the name of the table to backup.
     * @param   backup_table the new table name to use for storing contents of the table backup.
     *
     * @return  String back_table_statement containing the SQL which creates the backup table.
     */
    @Override
    public String getBackupTableStatement(String original_table, String backup_table)
    {
        original_table = sanitizeIdentifier(original_table);
        backup_table = sanitizeIdentifier(backup_table);

        // WHERE 1 = 2 copies only the table structure into the new table, never the rows.
        return "SELECT * INTO " + backup_table + " FROM " + original_table + " WHERE 1 = 2";
    }

   /**
    * The string passed through is sanitized in order to adhere to SQL Server identifier rules.
    * Any illegal characters are replaced with an underscore.
    *
    * @param   identifier The identifier which needs to be sanitized
    *
    * @return  The sanitized identifier
    */
    @Override
    public String sanitizeIdentifier(String identifier)
    {
        // Null passes straight through, so the statement builders that call this insert the text
        // "null" when an argument is null.
        if(identifier == null)
        {
            return null;
        }

        char[] id_char_arr = identifier.toCharArray();
        int indentifier_length = identifier.length();

        for(int i = 0; i < indentifier_length; i++)
        {
            // Each char index is visited, so for a surrogate pair the code point is read at the
            // high surrogate and again at the low one. The low surrogate alone is not a letter and
            // gets replaced with '_', so the output keeps the input's char length.
            int code_point = Character.codePointAt(id_char_arr, i);

            // The first character must be a letter, '_', '@' or '#'. Digits and '$' are only
            // allowed after it.
            if(i == 0)
            {
                // '$' passes isAllowedSpecialChar, so it has to be caught here first to keep it
                // out of the first position.
                if(code_point == '$')
                {
                    id_char_arr[i] = '_';
                }
            	else if(!Character.isLetter(code_point) &&
            			!this.isAllowedSpecialChar(code_point))
                {
                    id_char_arr[i] = '_';
                }
            }
            else if(!Character.isLetter(code_point) &&
            		!this.isAllowedSpecialChar(code_point) &&
                    !Character.isDigit(code_point))
            {
                id_char_arr[i] = '_';
            }
        }

        String sanitized_identifier = new String(id_char_arr);

        return sanitized_identifier;
    }

	/**
	 * Method that validates the passed identifier
	 * against SQL Server identifier naming rules.
	 * 
	 * @param   identifier The identifier which needs to be validated
	 * @return  true or false indicating whether the String is a valid identifier
	 */
	@Override
	public boolean validateIdentifier(String identifier) 
	{
		// Null is never a valid identifier. The rules match sanitizeIdentifier, so any string that
		// method returns, except null, validates as true here.
		if(identifier == null)
        {
            return false;
        }
        
		char[] id_char_arr = identifier.toCharArray();
		int indentifier_length = identifier.length();

		for(int i = 0 ; i < indentifier_length ; i++)
		{
			int code_point = Character.codePointAt(id_char_arr, i);

			if(i == 0)
			{
				if(code_point == '$')
				{
					return false;
				}
            	else if(!Character.isLetter(code_point) &&
            	        !this.isAllowedSpecialChar(code_point))
				{
					return false;
				}
			}
			else if(!Character.isLetter(code_point) &&
            		!this.isAllowedSpecialChar(code_point) &&
                    !Character.isDigit(code_point))
            {
                return false;
            }
		}

		return true;
	}
	
	/**
	 * Characters accepted anywhere in an identifier besides letters and digits. '$' is listed, yet
	 * both callers reject or replace it in the first position before this check runs, so it only
	 * passes after the first character.
	 */
	private boolean isAllowedSpecialChar(int code_point) 
	{
		return 
			   (code_point == '_') ||
       		   (code_point == '@') ||
       		   (code_point == '#') ||
       		   (code_point == '$');
	}
    
}
