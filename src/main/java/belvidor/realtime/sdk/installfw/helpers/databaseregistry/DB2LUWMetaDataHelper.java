/*
 * Reads DB2 LUW system catalog views and JDBC metadata to rebuild object definitions as arrays of
 * text lines, list routines and dependent functions, and report granted privileges; it also builds
 * GRANT, REVOKE and backup-table DDL strings. Each catalog method takes a connection from the
 * inherited database_manager, upper-cases the name it binds, filters on CURRENT SCHEMA in most
 * queries, commits only after the rows are read and calls cleanup in a finally block. Java
 * functions whose catalog TEXT is null are rebuilt through getFunctionDefn, getJavaFunctionDefn,
 * getJavaFunctionDefnHeader and constructTypeName, each opening its own connection. Generated DDL
 * passes identifiers through sanitizeIdentifier, which shares its character rules with
 * validateIdentifier through isAllowedSpecialChar. Several overridden lookups return null for any
 * input.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;

/**
 * DB2 LUW variant of ADatabaseMetaDataHelper; it declares no fields, so every query goes through
 * the inherited database_manager and the line splitting uses the inherited getLineSeparator.
 */
public class DB2LUWMetaDataHelper extends ADatabaseMetaDataHelper {
    /**
     * Both constructors only forward their argument to the matching base-class constructor, so
     * callers can pass either a name string or a DataSource.
     */
    public DB2LUWMetaDataHelper(String datasource) {
        super(datasource);
    }
    
    public DB2LUWMetaDataHelper(DataSource datasource){
        super(datasource);
    }

    /**
     * Returns null for any table and column; no catalog query is made.
     */
    public String getColumnDefn(String table_name, String column_name) {
        return null;
    }

    /**
     * Looks up the view's stored TEXT in SYSCAT.VIEWS for the current schema and splits it into
     * lines, returning null when no view matches. The name is upper-cased before binding, so
     * "orders" and "ORDERS" find the same unquoted view, while a view created with a quoted
     * mixed-case name is not matched.
     */
    @Override
    public String[] getViewDefn(String view_name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String view_defn = null;
        String[] s_defn = null;

        try {
            cn = database_manager.getConnection();
            String sql = "SELECT TEXT FROM SYSCAT.VIEWS WHERE VIEWNAME = ? AND VIEWSCHEMA = CURRENT SCHEMA";
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, view_name.toUpperCase());

            rs = stmt.executeQuery();
            if (rs.next()) {
                view_defn = rs.getString(1);
                // String.split treats the separator as a regular expression and drops trailing
                // empty strings, so a definition ending in a line separator yields no final empty
                // element.
                s_defn = view_defn.split(getLineSeparator());
            }
            // Commit is reached only if the query and reading succeeded; cleanup in the finally
            // block runs on both paths, so it is still called before a thrown SQLException
            // propagates.
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }
        return s_defn;
    }

    /**
     * Same shape as getViewDefn but over SYSCAT.ROUTINES, restricted to SQL-language procedures
     * with ROUTINETYPE 'P'; a procedure written in another language matches no row and yields
     * null.
     */
    @Override
    public String[] getProcedureDefn(String procedure_name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String proc_defn = null;
        String[] s_defn = null;

        try {
            cn = database_manager.getConnection();
            String sql = "SELECT TEXT FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND LANGUAGE = 'SQL' AND ROUTINETYPE = 'P' AND ROUTINESCHEMA = CURRENT SCHEMA";
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, procedure_name.toUpperCase());

            rs = stmt.executeQuery();
            if (rs.next()) {
                proc_defn = rs.getString(1);
                s_defn = proc_defn.split(getLineSeparator());
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        return s_defn;
    }

    /**
     * Fetches TEXT and LANGUAGE for a function (ROUTINETYPE 'F') in the current schema. Unlike the
     * view and procedure lookups it tolerates a null TEXT, and then, if LANGUAGE is JAVA, rebuilds
     * the CREATE FUNCTION text from other catalog columns; when TEXT is present it is returned as
     * stored, whatever the language.
     */
    @Override
    public String[] getFunctionDefn(String function_name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String[] s_defn = null;
        String language = null;

        try {
            String sql = "SELECT TEXT, LANGUAGE FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'F' AND ROUTINESCHEMA = CURRENT SCHEMA";
            cn = database_manager.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, function_name.toUpperCase());

            rs = stmt.executeQuery();
            if (rs.next()) {
                String func_defn = rs.getString(1);
                language = rs.getString(2);
                // A null TEXT leaves s_defn null, which is the signal the Java fallback below
                // checks.
                if(func_defn != null) {
                    s_defn = func_defn.split(getLineSeparator());
                }
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // The fallback runs only after cleanup has been called for this first connection, and
        // getJavaFunctionDefn opens its own. LANGUAGE is trimmed so a padded value such as "JAVA
        // " still matches.
        if(s_defn == null && language != null && "JAVA".equalsIgnoreCase(language.trim())) {
            s_defn = getJavaFunctionDefn(function_name);
        }
        return s_defn;
    }

    /**
     * Get the function definition for a Java function.
     *
     * @param function_name
     * @return the function definition for a java function.
     * @throws SQLException
     */
    private String[] getJavaFunctionDefn(String function_name) throws SQLException {
        // Builds the Java function text from three sources: option lines from this query, header
        // lines from getJavaFunctionDefnHeader, then fixed clauses. Returns null when no row
        // matches, when CLASS or IMPLEMENTATION is null, when IMPLEMENTATION has no "(", or when
        // the header lookup returns null.
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String[] s_defn = null;
        ArrayList<String> options = new ArrayList<String>();
        String method_name = null;

        try {
            String sql = "SELECT DETERMINISTIC, FENCED, CLASS, IMPLEMENTATION FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'F' AND ROUTINESCHEMA = CURRENT SCHEMA";
            cn = database_manager.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, function_name.toUpperCase());

            rs = stmt.executeQuery();
            // If several functions share the name, only the first returned row is read.
            if (rs.next()) {
                // Deterministic
                if ("Y".equals(rs.getString(1))) {
                    options.add("DETERMINISTIC");
                } else {
                    options.add("NOT DETERMINISTIC");
                }

                // Fenced
                if ("Y".equals(rs.getString(2))) {
                    options.add("FENCED");
                } else {
                    options.add("NOT FENCED");
                }

                String class_name = rs.getString(3);
                String implementation = rs.getString(4);
                if (class_name != null && implementation != null) {
                    // Function implementation is of the form methodname([parameter types])
                    // We only need the method name.
                    int index = implementation.indexOf("(");
                    if (index != -1) {
                        // Example: CLASS "MathUdf" and IMPLEMENTATION "compute(int,int)" give
                        // index 7 and method_name "MathUdf.compute", later written as EXTERNAL
                        // NAME 'MathUdf.compute'.
                        method_name = class_name + "." + implementation.substring(0, index);
                    }
                }
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // Build the java function definition
        ArrayList<String> function_text = getJavaFunctionDefnHeader(function_name);
        // An empty header list, produced when ROUTINEPARMS has no rows, is non-null, so the result
        // then starts with the option lines and contains no CREATE FUNCTION line.
        if (method_name != null && function_text != null) {

            // Final order is header lines, the DETERMINISTIC option, the FENCED option, then NO
            // SQL, EXTERNAL ACTION, LANGUAGE JAVA, PARAMETER STYLE JAVA and EXTERNAL NAME; those
            // last five are fixed text, not read from the catalog.
            function_text.addAll(options);

            function_text.add("NO SQL");
            function_text.add("EXTERNAL ACTION");
            function_text.add("LANGUAGE JAVA");
            function_text.add("PARAMETER STYLE JAVA");
            function_text.add("EXTERNAL NAME '" + method_name + "'");

            s_defn = function_text.toArray(new String[0]);
        }
        return s_defn;
    }

    /**
     * Get the function definition header for a java function
     *
     * @param function_name
     * @return
     * @throws SQLException
     */
    private ArrayList<String> getJavaFunctionDefnHeader(String function_name) throws SQLException {
        // Reads the function's parameter rows ordered by ORDINAL and relies on the first row being
        // the result type, with every later row an input parameter.
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String upper_func_name = function_name.toUpperCase();
        ArrayList<String> header = new ArrayList<String>();

        try {
            // The query filters on routine name and schema only, not on routine type or specific
            // name, so rows of every routine with that name in the current schema come back
            // together.
            String sql = "SELECT PARMNAME, TYPENAME, LENGTH FROM SYSCAT.ROUTINEPARMS "
                    + "WHERE ROUTINENAME = ? AND ROUTINESCHEMA = CURRENT SCHEMA ORDER BY ORDINAL";
            cn = database_manager.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, upper_func_name);

            rs = stmt.executeQuery();
            // With no rows at all the empty header list is returned rather than null.
            if (rs.next()) {
                // The first value is the return type
                String return_type = constructTypeName(rs.getString(2), rs.getInt(3));
                // Returning from inside try skips commit but still runs the finally cleanup; the
                // caller gets null and builds no definition.
                if(return_type == null) {
                    return null;
                }
                ArrayList<String> params = new ArrayList<String>();
                while(rs.next()) {
                    String parname = rs.getString(1);
                    String partype = constructTypeName(rs.getString(2), rs.getInt(3));
                    if(parname == null || partype == null) {
                        return null;
                    }
                    // Each parameter line is a tab, the name, a tab and the type, e.g.
                    // "\tAMOUNT\tINTEGER".
                    params.add("\t" + parname + "\t" + partype);
                }
                // Example: parameters A INTEGER and B VARCHAR length 10 with result INTEGER give
                // "CREATE FUNCTION CALC(", "\tA\tINTEGER,", "\tB\tVARCHAR(10))", "RETURNS
                // INTEGER"; with no parameters the first line is "CREATE FUNCTION CALC()".
                String header_txt = "CREATE FUNCTION " + upper_func_name + "(";
                if(!params.isEmpty()) {
                    header.add(header_txt);
                    for(int i = 0; i < params.size() - 1; i++) {
                        header.add(params.get(i) + ",");
                    }
                    header.add(params.get(params.size() - 1) + ")");
                } else {
                    header.add(header_txt + ")");
                }
                header.add("RETURNS " + return_type);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        return header;
    }

    /**
     * Create the full parameter type representation with its size, if applicable
     *
     * @param type the parameter type
     * @param length the length of the parameter type
     * @return the full parameter type representation or null if the type is null
     */
    private String constructTypeName(String type, int length) {
        // Only CHAR and VARCHAR get a length suffix, and the comparison is case-sensitive; every
        // other type name is returned bare, so for example DECIMAL carries no precision or scale.
        // Example: ("VARCHAR", 40) gives "VARCHAR(40)", ("INTEGER", 4) gives "INTEGER", and
        // ("CHAR", 0) gives null, which makes the header builder return null for the whole header.
        if (type == null) {
            return null;
        }
        if ("CHAR".equals(type) || "VARCHAR".equals(type)) {
            if (length == 0) {
                return null;
            }
            return type + "(" + length + ")";
        } else {
            return type;
        }

    }

    /**
     * Same pattern as getViewDefn over SYSCAT.TRIGGERS; returns null when no trigger of that name
     * exists in the current schema.
     */
    @Override
    public String[] getTriggerDefn(String trigger_name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String trig_defn = null;
        String[] s_defn = null;

        try {
            cn = database_manager.getConnection();
            String sql = "SELECT TEXT FROM SYSCAT.TRIGGERS WHERE TRIGNAME = ? AND TRIGSCHEMA = CURRENT SCHEMA";
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, trigger_name.toUpperCase());

            rs = stmt.executeQuery();
            if (rs.next()) {
                trig_defn = rs.getString(1);
                s_defn = trig_defn.split(getLineSeparator());
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }
        return s_defn;
    }

    /**
     * Returns the names of current-schema functions whose SYSCAT.FUNCDEP rows list, as BNAME, the
     * specific name of a current-schema function called function_name. Only column 1, the
     * dependent's FUNCNAME, is kept; the schema column is selected but not read. When nothing
     * depends on the function an empty array is returned.
     */
    @Override
    public String[] getDependentFunctionsForFunction(String function_name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List result_list = new LinkedList();

        try {
            cn = database_manager.getConnection();
            // The fragments are concatenated without separators, so each one begins or ends with
            // whitespace to keep keywords and identifiers from running together.
            String query
                    = " select "
                    + "\tscf1.FUNCNAME as depfunc_name, "
                    + "\tscf1.FUNCSCHEMA as depfunc_schema "
                    + "from"
                    + "\t\tsyscat.functions as scf1 join syscat.funcdep as scfd"
                    + "\ton "
                    + "\t("
                    + "\t\tscf1.SPECIFICNAME = scfd.FUNCNAME"
                    + "\t\tand scf1.FUNCSCHEMA = scfd.FUNCSCHEMA"
                    + "\t)"
                    + "\tjoin syscat.functions as scf2"
                    + "\ton"
                    + "\t("
                    + "\t\tscfd.BNAME = scf2.SPECIFICNAME"
                    + "\t) "
                    + " where"
                    + "\t\t\t\t\tscf2.FUNCNAME = ?"
                    + "\tand scf2.FUNCSCHEMA = CURRENT SCHEMA"
                    + "\tand scf1.FUNCSCHEMA = CURRENT SCHEMA";

            stmt = cn.prepareStatement(query);
            stmt.setString(1, function_name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String dep_fn = rs.getString(1);
                result_list.add(dep_fn);
            }
            // This method commits through the one-argument commit, while cleanup still receives
            // the statement and result set.
            database_manager.commit(cn);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // The inner iterator walks the whole list in one pass, writing entries in list order and
        // advancing idx itself, so for three names it fills indexes 0 to 2 and the outer loop body
        // runs once; for an empty list the outer body never runs and a zero-length array is
        // returned.
        String[] result = new String[result_list.size()];
        for (int idx = 0; idx < result.length; idx++) {
            Iterator iter = result_list.iterator();
            while (iter.hasNext()) {
                result[idx] = (String) iter.next();
                idx++;
            }
        }

        return result;
    }

    /**
     * Returns null for any table and key; no catalog query is made.
     */
    @Override
    public String getPrimaryKeyDefn(String table_name, String primary_key) throws SQLException {
        return null;
    }

    /**
     * Rebuilds one foreign key by scanning JDBC imported keys for table_name, upper-cased, in the
     * adapter's current schema, keeping rows whose FK_NAME equals foreign_key exactly; the key
     * name is not upper-cased, so its case must match the catalog. JDBC returns one row per column
     * pair, so a two-column key adds two entries each to cols and referenced_cols in row order,
     * and cascade becomes true if any matching row has delete rule 0.
     */
    @Override
    public String getForeignKeyDefn(String table_name, String foreign_key) throws SQLException {
        Connection cn = null;
        ResultSet rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;

        String referenced_table = null;
        List<String> referenced_cols = new ArrayList<String>();
        String fk_table_name = null;
        List<String> cols = new ArrayList<String>();
        boolean cascade = false;

        try {
            cn = database_manager.getConnection();
            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());
            rs = db_meta_data.getImportedKeys(null, db_meta_data.getCurrentSchema(), table_name.toUpperCase());
            while (rs.next()) {
                String constraint_name = rs.getString("FK_NAME");
                if (foreign_key.equals(constraint_name)) {
                    referenced_table = rs.getString("PKTABLE_NAME");
                    referenced_cols.add(rs.getString("PKCOLUMN_NAME"));
                    fk_table_name = rs.getString("FKTABLE_NAME");
                    cols.add(rs.getString("FKCOLUMN_NAME"));
                    // 0 is the JDBC "imported key cascade" delete rule
                    if (rs.getInt("DELETE_RULE") == 0) {
                        cascade = true;
                    }
                }
            }
            // No PreparedStatement is used here, so null is passed in its place; the result set
            // came from the metadata call.
            database_manager.commit(cn, null, rs);
        } finally {
            database_manager.cleanup(cn, null, rs);
        }

        // When no row matched, cols and referenced_cols are empty and referenced_table is null as
        // they are passed to getCreateForeignKeyStatement.
        return getCreateForeignKeyStatement(table_name, foreign_key, cols, referenced_table, referenced_cols, cascade);
    }

    /**
     * Returns null for any input without querying.
     */
    @Override
    public String getCheckConstraintDefn(String table_name, String check_constraint) throws SQLException {
        return null;
    }

    /**
     * Returns null for any input without querying.
     */
    @Override
    public String getUniqueConstraintDefn(String table_name, String check_constraint) throws SQLException {
        return null;
    }

    /**
     * Returns null for any input without querying.
     */
    @Override
    public Map getRelatedForeignKeys(String table_name, String primary_key) throws SQLException {
        return null;
    }

    /**
     * Returns null for any input without querying.
     */
    @Override
    public Map getColumnConstraints(String table_name, String column) throws SQLException {
        return null;
    }

    /**
     * Returns null for any login name without querying.
     */
    @Override
    public String getUserLogin(String user_name) throws SQLException {
        return null;
    }

    /**
     * Collects GRANT privilege objects for one grantee in five passes: EXECUTE on routines, then
     * SELECT, INSERT, UPDATE and DELETE on tables, all in the current schema. Each pass gets,
     * commits and cleans up its own connection, and an exception in any pass propagates, so the
     * caller receives none of the objects already gathered. Both 'Y' and 'G' in an *AUTH column
     * count as held.
     */
    @Override
    public List getUserRolePrivileges(String name) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList privileges = new ArrayList();

        // ======================================================
        // ==Get all EXECUTE privileges per user for the current schema
        // ======================================================
        try {
            cn = database_manager.getConnection();
            // DISTINCT folds several specific routines that share one ROUTINENAME and type into a
            // single row.
            String sql = "SELECT DISTINCT ROUTINENAME, SYSCAT.ROUTINES.ROUTINETYPE FROM SYSCAT.ROUTINEAUTH INNER JOIN SYSCAT.ROUTINES "
                    + "ON SYSCAT.ROUTINEAUTH.SPECIFICNAME = SYSCAT.ROUTINES.SPECIFICNAME "
                    + "WHERE ROUTINESCHEMA = CURRENT_SCHEMA AND EXECUTEAUTH IN ('Y','G') "
                    + "AND GRANTEE = ?";

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                // The grantee recorded is the upper-cased input, not a value read from the
                // catalog.
                String grantee = name.toUpperCase();
                String object = rs.getString(1);
                String routine_type = rs.getString(2);
                String object_type = null;
                // Only routine types F and P map to an object type; any other value leaves
                // object_type null in the privilege object.
                if (routine_type.equals("F")) {
                    object_type = "FUNCTION";
                } else if (routine_type.equals("P")) {
                    object_type = "PROCEDURE";
                }
                PrivilegeObject privilege_obj = new PrivilegeObject(PrivilegeObject.PrivilegeType.GRANT, "EXECUTE", null, object, grantee, null, object_type);
                privileges.add(privilege_obj);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // ======================================================
        // ==Get all SELECT privileges per user for the current schema
        // ======================================================
        try {
            cn = database_manager.getConnection();
            // The table passes differ only in the *AUTH column checked and the privilege string
            // recorded; each records the object type as "TABLE".
            String sql = "SELECT DISTINCT TABNAME FROM SYSCAT.TABAUTH WHERE TABSCHEMA = CURRENT_SCHEMA AND "
                    + "SELECTAUTH IN ('Y','G') AND GRANTEE = ?";

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String grantee = name.toUpperCase();
                String object = rs.getString(1);
                PrivilegeObject privilege_obj = new PrivilegeObject(PrivilegeObject.PrivilegeType.GRANT, "SELECT", null, object, grantee, null, "TABLE");
                privileges.add(privilege_obj);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // ================================================================
        // ==Get all INSERT privileges per user for the current schema
        // ================================================================
        try {
            cn = database_manager.getConnection();
            // INSERT pass, filtering on INSERTAUTH.
            String sql = "SELECT DISTINCT TABNAME FROM SYSCAT.TABAUTH WHERE TABSCHEMA = CURRENT_SCHEMA AND "
                    + "INSERTAUTH IN ('Y','G') AND GRANTEE = ?";

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String grantee = name.toUpperCase();
                String object = rs.getString(1);
                PrivilegeObject privilege_obj = new PrivilegeObject(PrivilegeObject.PrivilegeType.GRANT, "INSERT", null, object, grantee, null, "TABLE");
                privileges.add(privilege_obj);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // ================================================================
        // ==Get all UPDATE privileges per user for the current schema
        // ================================================================
        try {
            cn = database_manager.getConnection();
            // UPDATE pass, filtering on UPDATEAUTH.
            String sql = "SELECT DISTINCT TABNAME FROM SYSCAT.TABAUTH WHERE TABSCHEMA = CURRENT_SCHEMA AND "
                    + "UPDATEAUTH IN ('Y','G') AND GRANTEE = ?";

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String grantee = name.toUpperCase();
                String object = rs.getString(1);
                PrivilegeObject privilege_obj = new PrivilegeObject(PrivilegeObject.PrivilegeType.GRANT, "UPDATE", null, object, grantee, null, "TABLE");
                privileges.add(privilege_obj);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        // ================================================================
        // ==Get all DELETE privileges per user for the current schema
        // ================================================================
        try {
            cn = database_manager.getConnection();
            // DELETE pass, filtering on DELETEAUTH.
            String sql = "SELECT DISTINCT TABNAME FROM SYSCAT.TABAUTH WHERE TABSCHEMA = CURRENT_SCHEMA AND "
                    + "DELETEAUTH IN ('Y','G') AND GRANTEE = ?";

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String grantee = name.toUpperCase();
                String object = rs.getString(1);
                PrivilegeObject privilege_obj = new PrivilegeObject(PrivilegeObject.PrivilegeType.GRANT, "DELETE", null, object, grantee, null, "TABLE");
                privileges.add(privilege_obj);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }
        // Order is EXECUTE entries first, then SELECT, INSERT, UPDATE and DELETE, each in query
        // order; with no grants an empty list, not null, is returned.
        return privileges;
    }

    /**
     * Returns null for any user without querying.
     */
    @Override
    public List getUserRoles(String user_name) throws SQLException {
        return null;
    }

    /**
     * Returns null for any role without querying.
     */
    @Override
    public List getRoleMembers(String role_name) throws SQLException {
        return null;
    }

    /**
     * Returns null for any table and index without querying.
     */
    @Override
    public String[] getIndexDefn(String table_name, String index) throws SQLException {
        return null;
    }

    /**
     * Returns null; no rename statement is generated for tables.
     */
    @Override
    public String getRenameTableStatement(String old_name, String new_name) throws SQLException {
        return null;
    }

    /**
     * Returns null; no rename statement is generated for columns.
     */
    @Override
    public String getRenameColumnStatement(String table_name, String old_name, String new_name) throws SQLException {
        return null;
    }

    /**
     * Returns null; no rename statement is generated for constraints.
     */
    @Override
    public String getRenameConstraintStatement(String old_name, String new_name) {
        return null;
    }

    /**
     * Returns null; no rename statement is generated for indexes.
     */
    @Override
    public String getRenameIndexStatement(String table_name, String old_name, String new_name) {
        return null;
    }

    /**
     * Returns null; no rename statement is generated for procedures.
     */
    @Override
    public String getRenameProcedureStatement(String old_name, String new_name) {
        return null;
    }

    /**
     * Picks one of five catalog queries by privilege name, compared case-insensitively, and
     * returns the distinct grantees with trailing blanks removed by RTRIM. For EXECUTE the match
     * is on ROUTINENAME in any schema, while the four table privileges are limited to the current
     * schema.
     */
    @Override
    public List getGrantees(String object_name, String privilege) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql_stmt = null;
        ArrayList lst_grantees = new ArrayList();

        try {
            cn = database_manager.getConnection();

            // Only EXECUTE, SELECT, INSERT, UPDATE and DELETE assign a query to sql_stmt.
            if (privilege.equalsIgnoreCase("EXECUTE")) {
                sql_stmt = "SELECT DISTINCT RTRIM(GRANTEE) FROM SYSCAT.ROUTINEAUTH INNER JOIN SYSCAT.ROUTINES "
                        + "ON SYSCAT.ROUTINEAUTH.SPECIFICNAME = SYSCAT.ROUTINES.SPECIFICNAME "
                        + "WHERE EXECUTEAUTH IN ('Y','G') AND ROUTINENAME = ?";
            } else if (privilege.equalsIgnoreCase("SELECT")) {
                sql_stmt = "SELECT DISTINCT RTRIM(GRANTEE) FROM SYSCAT.TABAUTH "
                        + "WHERE TABNAME = ? AND TABSCHEMA = CURRENT_SCHEMA AND "
                        + "SELECTAUTH IN ('Y','G')";
            } else if (privilege.equalsIgnoreCase("INSERT")) {
                sql_stmt = "SELECT DISTINCT RTRIM(GRANTEE) FROM SYSCAT.TABAUTH "
                        + "WHERE TABNAME = ? AND TABSCHEMA = CURRENT_SCHEMA AND "
                        + "INSERTAUTH IN ('Y','G')";
            } else if (privilege.equalsIgnoreCase("UPDATE")) {
                sql_stmt = "SELECT DISTINCT RTRIM(GRANTEE) FROM SYSCAT.TABAUTH "
                        + "WHERE TABNAME = ? AND TABSCHEMA = CURRENT_SCHEMA AND "
                        + "UPDATEAUTH IN ('Y','G')";
            } else if (privilege.equalsIgnoreCase("DELETE")) {
                sql_stmt = "SELECT DISTINCT RTRIM(GRANTEE) FROM SYSCAT.TABAUTH "
                        + "WHERE TABNAME = ? AND TABSCHEMA = CURRENT_SCHEMA AND "
                        + "DELETEAUTH IN ('Y','G')";
            }

            stmt = cn.prepareStatement(sql_stmt);
            // Every query has one placeholder, so binding index 1 suits all five; the object name
            // is upper-cased to match catalog case.
            stmt.setString(1, object_name.toUpperCase());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String grantee = rs.getString(1);
                lst_grantees.add(grantee);
            }
            database_manager.commit(cn, stmt, rs);
        } finally {
            database_manager.cleanup(cn, stmt, rs);
        }

        return lst_grantees;
    }

    /**
     * Example: with grantees ["APPUSER", "PUBLIC"] and grantee "appuser", the case-insensitive
     * comparison returns true at the first entry. Since getGrantees also handles EXECUTE, a
     * routine privilege can be checked here too. Each call runs a new catalog query.
     */
    @Override
    public boolean doesTablePrivilegeExist(String table_name, String grantee, String privilege) throws SQLException {
        List grantees = getGrantees(table_name, privilege);
        Iterator grantee_iter = grantees.iterator();
        while (grantee_iter.hasNext()) {
            String cur_grantee = (String) grantee_iter.next();
            // Grantees were RTRIMmed in SQL, so blank-padded catalog names still compare equal.
            if (cur_grantee.equalsIgnoreCase(grantee)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for any input; no DENY statement is generated.
     */
    @Override
    public String getDenyPrivilegeStatement(String object_name, String object_type, String grantee, String privilege) {
        return null;
    }

    /**
     * Example: ("orders", "VIEW", "app user", "select") gives "GRANT select ON TABLE orders TO
     * app_user"; sanitizing replaces disallowed characters but never changes case. The "VIEW"
     * check is an exact, case-sensitive match, so "view" goes through sanitizeIdentifier and stays
     * "view".
     */
    @Override
    public String getGrantPrivilegeStatement(String object_name, String object_type, String grantee, String privilege) {
        if (object_type.equals("VIEW")) {
            // Views are granted as TABLE objects.
            object_type = "TABLE";
        } else {
            object_type = sanitizeIdentifier(object_type);
        }

        object_name = sanitizeIdentifier(object_name);
        grantee = sanitizeIdentifier(grantee);
        privilege = sanitizeIdentifier(privilege);

        return "GRANT " + privilege + " ON " + object_type + " " + object_name + " TO " + grantee;
    }

    @Override
    public String getRevokePrivilegeStatement(String object_name, String object_type, String grantee, String privilege) {
        // Stays empty for tables and views, so nothing is appended after the grantee.
        String restrict_keyword = "";
        
        object_name = sanitizeIdentifier(object_name);
        grantee = sanitizeIdentifier(grantee);
        privilege = sanitizeIdentifier(privilege);

        // Views are revoked as TABLE objects; procedures and functions get RESTRICT.
        if (object_type.equals("VIEW")) {
            object_type = "TABLE";
        } else if (object_type.equals("PROCEDURE") || object_type.equals("FUNCTION")) {
            restrict_keyword = " RESTRICT";
        } else {
            object_type = sanitizeIdentifier(object_type);
        }
        return "REVOKE " + privilege + " ON " + object_type + " " + object_name + " FROM " + grantee + restrict_keyword;
    }

    /**
     * Example: ("orders", "orders-bak") gives "CREATE TABLE orders_bak LIKE orders"; the DB2 LIKE
     * clause copies column definitions, not rows.
     */
    @Override
    public String getBackupTableStatement(String original_table, String backup_table) {
        original_table = sanitizeIdentifier(original_table);
        backup_table = sanitizeIdentifier(backup_table);
        
        return "CREATE TABLE " + backup_table + " LIKE " + original_table;
    }

    /**
     * Lists procedures through JDBC metadata. The name pattern gets a trailing % so it acts as a
     * prefix, e.g. "load" becomes "LOAD%", and null becomes "%" to match every name. The schema
     * pattern is only upper-cased, so it matches exactly unless the caller adds wildcards, and
     * null leaves the schema unrestricted. Columns 2 and 3 of each row are read as schema and
     * name.
     */
    @Override
    public List<ProcedureObject> getProcedures(String schemaPattern, String procedureNamePattern) throws SQLException {
        List<ProcedureObject> procedures = new ArrayList<ProcedureObject>();

        Connection cn = null;
        ResultSet rs = null;
        DatabaseMetaDataAdapter db_meta_data = null;
        final String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() : null;
        String proc_str = (procedureNamePattern != null) ? procedureNamePattern.toUpperCase() : null;

        try {
            cn = database_manager.getConnection();
            db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());

            // % is the wildcard for the name pattern
            proc_str = (proc_str != null) ? proc_str + '%' : "%";

            rs = db_meta_data.getProcedures(null, schema_str, proc_str);

            while (rs.next()) {
                ProcedureObject procedure = new ProcedureObject();
                procedure.setSchema(rs.getString(2));
                procedure.setName(rs.getString(3));
                procedures.add(procedure);
            }
            // commit and cleanup receive only the connection here; the result set is not passed to
            // them.
            database_manager.commit(cn);
        } finally {
            database_manager.cleanup(cn);
        }
        return procedures;
    }

    /**
     * Given a function name and/or schema we return a list of functions that
     * match these criteria. Both are used as prefix patterns.
     *
     * @param schemaPattern The schema to retrieve functions from
     * @param functionNamePattern the name of the function to retrieve
     * @return a list of FunctionObjects that match this criteria
     * @throws java.sql.SQLException
     */
    @Override
    public List<FunctionObject> getFunctions(String schemaPattern, String functionNamePattern) throws SQLException {
        // Unlike getProcedures, a null function name pattern returns an empty list without getting
        // a connection, and the schema pattern also gets a trailing %, so "app" matches any schema
        // starting with "APP". The query reads SYSCAT.ROUTINES directly and returns name before
        // schema.
        List<FunctionObject> functions = new ArrayList<FunctionObject>();

        Connection cn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        final String schema_str = (schemaPattern != null) ? schemaPattern.toUpperCase() + '%' : null;
        final String func_str = (functionNamePattern != null) ? functionNamePattern.toUpperCase() + '%' : null;
        // Nothing is looked up without a function name pattern
        if (func_str != null) {
            try {
                cn = database_manager.getConnection();
                // A null schema pattern selects the one-parameter query, which searches every
                // schema.
                if (schema_str == null) {
                    stmt = cn.prepareStatement("SELECT ROUTINENAME, ROUTINESCHEMA FROM SYSCAT.ROUTINES WHERE ROUTINENAME LIKE ? AND ROUTINETYPE = 'F'");
                    stmt.setString(1, func_str);
                } else {
                    stmt = cn.prepareStatement("SELECT ROUTINENAME, ROUTINESCHEMA FROM SYSCAT.ROUTINES WHERE ROUTINENAME LIKE ? AND ROUTINETYPE = 'F' AND ROUTINESCHEMA LIKE ?");
                    stmt.setString(1, func_str);
                    stmt.setString(2, schema_str);
                }
                
                rs = stmt.executeQuery();

                while (rs.next()) {
                    FunctionObject function = new FunctionObject();
                    function.setName(rs.getString(1));
                    function.setSchema(rs.getString(2));

                    functions.add(function);
                }

                database_manager.commit(cn, stmt, rs);
            } finally {
                database_manager.cleanup(cn, stmt, rs);
            }
        }
        return functions;
    }

    /**
     * Sanitize the given string to conform to the DB2LUW identifier names
     * restrictions, which include:</br>1. Special characters are not allowed
     * except for the underscore.</br>2. Digits are allowed except the
     * identifier starts with it. The method will replace the first digit with a
     * underscore.</br>3.Alphanumeric values are allowed.
     *
     * @param identifier an identifier name to be sanitized
     * @return a sanitized identifier name
     */
    @Override
    public String sanitizeIdentifier(String identifier) {
        // Replaces each char not allowed in an unquoted identifier with '_', keeping the length
        // and case. Example: "1st-col" becomes "_st_col": the leading digit and the '-' are
        // replaced, the letters kept. Null returns null and an empty string returns an empty
        // string.
        if (identifier == null) {
            return null;
        }
        char[] id_char_arr = identifier.toCharArray();
        int indentifier_length = identifier.length();

        for (int i = 0; i < indentifier_length; i++) {
            // Character.isLetter and isDigit are Unicode-aware, so letters such as 'é' are kept,
            // and each replacement overwrites a single char.
            int code_point = Character.codePointAt(id_char_arr, i);
            //check first character
            if (i == 0) {
                // A digit or disallowed symbol at position 0 becomes '_', so a non-empty result
                // never starts with a digit.
                if (Character.isDigit(code_point)) {
                    id_char_arr[i] = '_';
                } else if (!Character.isLetter(code_point) && !isAllowedSpecialChar(code_point)) {
                    id_char_arr[i] = '_';
                }
            } else {//for the rest of the characters
                if (!Character.isLetter(code_point) && !Character.isDigit(code_point) && !isAllowedSpecialChar(code_point)) {
                    id_char_arr[i] = '_';
                }
            }
        }
        String sanitized_dentifier = new String(id_char_arr);
        return sanitized_dentifier;
    }

    /**
     * Validate the given string to conform to the DB2LUW identifier names
     * restrictions, which include:</br>1. Special characters are not allowed
     * except for the underscore.</br>2. Digits are allowed except the
     * identifier starts with it.</br>3.Alphanumeric values are allowed.
     *
     * @param identifier to validate
     * @return true if the identifier is valid
     */
    @Override
    public boolean validateIdentifier(String identifier) {
        // Applies the same per-position rules as sanitizeIdentifier but returns false at the first
        // failing char. Examples: "a_b1" is true, "1abc" fails at index 0, "a-b" fails at index 1.
        // Null is false, and an empty string is true because the loop body never runs.
        if (identifier == null) {
            return false;
        }
        char[] id_char_arr = identifier.toCharArray();
        int indentifier_length = identifier.length();

        for (int i = 0; i < indentifier_length; i++) {
            int code_point = Character.codePointAt(id_char_arr, i);
            //check first character
            if (i == 0) {
                if (Character.isDigit(code_point)) {
                    return false;
                }
                if (!Character.isLetter(code_point) && !isAllowedSpecialChar(code_point)) {
                    return false;
                }
            } else {//for the rest of the characters
                if (!Character.isLetter(code_point) && !Character.isDigit(code_point) && !isAllowedSpecialChar(code_point)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if the given char is special and permitted to be used as part of an
     * identifier names in DB2LUW.
     *
     * @param code_point character code point to check
     * @return true if the character is special
     */
    private boolean isAllowedSpecialChar(int code_point) {
        // Underscore is the only special character accepted; widening this check changes both
        // sanitizeIdentifier and validateIdentifier.
        return code_point == '_';
    }
}
