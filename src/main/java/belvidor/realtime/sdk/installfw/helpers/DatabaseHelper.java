/*
 * Runs installer database administration against SQL Server or DB2 targets: it creates and drops
 * databases, logins, roles and users, renames users and roles, grants and copies privileges, and
 * resolves script file extensions. Each method that takes a DataSource, except
 * resolveScriptExtension, calls getDatabaseStrategy. That method opens a server connection, reads
 * the product name and version from the JDBC metadata, closes the connection, builds a fresh
 * strategy for that data source and forwards the call to it. The strategies are non-static inner
 * classes, so they share the enclosing helper's Project for logging. The SQL Server strategies
 * share helpers that open, use, commit and close a new connection for each statement or call. One
 * helper instance is kept in a static field and handed out by getInstance.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper.PrivilegeObject;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.Database;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcManager.DatabasePlatform;
import belvidor.realtime.sdk.util.win32.RegistryException;

/**
* Helper methods to load content onto a target data source.
* The correct ADatabaseStrategy object is obtained through the getDatabaseStrategy() method.
*/
public class DatabaseHelper {
    /**
     * Shared instance created lazily by getInstance and never replaced afterwards, so the Project
     * passed on the first call is the one every strategy logs to.
     */
    private static DatabaseHelper datasource_helper = null;
    
    /**
     * Project used for logging by createDatabase and, through getProject(), by the strategies'
     * setDatabaseOption.
     */
    private Project project = null;
    
    /**
    * ADatabaseStrategy
    * Strategy class for performing database specific requests. 
    */
    public abstract class ADatabaseStrategy {
        /**
         * Data source this strategy acts on, fixed at construction; every connection helper and
         * getDatabaseMetaDataHelper read it, so one strategy object never switches targets.
         */
        private DataSource datasource = null;
               
        /**
         * Strategies are non-static inner classes, so they can only be built through a
         * DatabaseHelper instance, which is how they reach its getProject(); getDatabaseStrategy
         * creates them this way.
         */
        public ADatabaseStrategy(DataSource datasource){
            this.datasource = datasource;
        }
        
        /**
         * Mutating operations: the SQL Server strategies issue SQL text or stored procedure calls,
         * while the DB2 strategy throws SQLException for most of them.
         */
        public abstract void createDatabase(Database database) throws SQLException;
        public abstract void createLogin(String loginName, String password) throws SQLException;
        public abstract void createRole(String roleName) throws SQLException;
        public abstract void createUser(String userName, String roleName, String loginName) throws SQLException;
        public abstract void renameUser(String existing_user_name, String new_user_name) throws SQLException;
        public abstract void renameRole(String existing_role_name, String new_role_name) throws SQLException;
        public abstract void createPrivileges(PrivilegeObject[] privileges) throws SQLException;
        public abstract void copyPrivileges(String existing_user_role_name, String new_user_role_name) throws SQLException;
        public abstract void addRoleMember(String roleName, String userName) throws SQLException;
        public abstract void setDefaultSchema(String userName, String default_schema) throws SQLException;
        
        /**
         * On SQL Server these report whether the lookup query returns at least one row; on DB2
         * doesDatabaseExist returns true and the other three throw.
         */
        public abstract boolean doesDatabaseExist(String databaseName) throws SQLException;
        public abstract boolean doesLoginExist(String loginName) throws SQLException;
        public abstract boolean doesRoleExist(String roleName) throws SQLException;
        public abstract boolean doesUserExist(String userName) throws SQLException;
        
        /**
         * On SQL Server, dropRole first detaches every member of the role before dropping it.
         */
        public abstract void dropDatabase(String databaseName) throws SQLException;
        public abstract void dropLogin(String loginName) throws SQLException;
        public abstract void dropRole(String roleName) throws SQLException;
        public abstract void dropUser(String userName) throws SQLException;
        
        /**
         * SQL Server strategies read an installation path from the registry with a per-version
         * fallback; DB2 returns null, and the unknown-version strategy has null as its fallback.
         */
        public abstract String getDatabasePath();
        
        /**
         * Every connection helper derives its connection from this data source.
         */
        protected DataSource getDataSource(){
            return datasource;
        }
        
        /**
         * The metadata helper is looked up by the data source name; role, member, login and
         * privilege lists used by the copy and rename methods come from it.
         */
        protected ADatabaseMetaDataHelper getDatabaseMetaDataHelper(){
            return ADatabaseMetaDataHelper.getInstance(getDataSource().getName());
        }
    }
    
    /**
    * Base class for all SQL Server flavours.
    */
    public abstract class ASQLServerDatabaseStrategy extends ADatabaseStrategy {
        public ASQLServerDatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        /**
         * Creates the database named by the data source; the Database argument supplies only the
         * data and log file names, paths, sizes and growth values.
         */
        public void createDatabase(Database database) throws SQLException {
            // Runs on the server connection with autocommit on, because SQL Server does not allow
            // CREATE DATABASE inside a user transaction. Names and file paths are written as
            // quoted string literals, while sizes and growth values are inserted as they are.
            executeServerStatement(
                "CREATE DATABASE " + getDataSource().getDatabase() + " " +
                "ON PRIMARY" +
                "(" + 
                "   NAME = '" + database.getDataDeviceName() + "'," +
                "   FILENAME = '" + database.getDataDeviceFilename() + "'," +
                "   SIZE = " + database.getDataDeviceSize() + "," +
                "   FILEGROWTH = " + database.getDataDeviceFileGrowth() + ")" +
                "LOG ON" +
                "(" + 
                "   NAME = '" + database.getLogDeviceName() + "'," +
                "   FILENAME = '" + database.getLogDeviceFilename() + "'," +
                "   SIZE = " + database.getLogDeviceSize() + "," +
                "   FILEGROWTH = " + database.getLogDeviceFileGrowth() + ")",
                true
            );
            
            // Dispatches to the most specific override: sp_dboption calls for the 2000 strategy,
            // ALTER DATABASE ... SET for 2005 and its subclasses. It must follow creation because
            // both forms address the new database by name.
            setDatabaseOptions(database);
        }
        
        /**
         * Reads sys.databases over the server connection rather than over the data source's own
         * database connection.
         */
        public boolean doesDatabaseExist(String databaseName) throws SQLException {
            return executeServerExists("SELECT * FROM sys.databases WHERE name = '" + escapeLiteral(databaseName) + "'");
        }
        
        /**
         * Logins are server-wide, so syslogins is read over the server connection.
         */
        public boolean doesLoginExist(String loginName) throws SQLException {
            return executeServerExists("SELECT * FROM syslogins WHERE loginname = '" + escapeLiteral(loginName) + "'");
        }
        
        /**
         * Roles and users both live in sysusers of the target database; issqlrole = 1 here and = 0
         * in doesUserExist keeps the two checks apart, so a role name is not reported as a user.
         */
        public boolean doesRoleExist(String roleName) throws SQLException {
            return executeExists("SELECT * FROM sysusers WHERE (name = '" + escapeLiteral(roleName) + "') AND (issqlrole = 1)");
        }
        
        public boolean doesUserExist(String userName) throws SQLException {
            return executeExists("SELECT * FROM sysusers WHERE (name = '" + escapeLiteral(userName) + "') AND (issqlrole = 0)");
        }
        
        /**
         * Uses the database_name argument rather than the data source's database name; the data
         * source name only selects which connection pool to flush.
         */
        public void dropDatabase(String database_name) throws SQLException {
            // flush any connection pools for this data source so that all its connections are closed
            // before trying to drop the database
            JdbcManager.flushConnectionPool(getDataSource().getName());
            
            // Autocommit is on because SQL Server, as with CREATE DATABASE, refuses DROP DATABASE
            // inside a user transaction.
            executeServerStatement("DROP DATABASE " + database_name, true);
        }
        
        /**
        * Escapes single quotes so the value can be embedded in a T-SQL string literal.
        */
        protected String escapeLiteral(String value) {
            // Example: O'Neil becomes O''Neil, which T-SQL reads back as O'Neil inside '...'. A
            // null value stays null, and string concatenation then writes it as the text null.
            return value == null ? null : value.replace("'", "''");
        }
        
        /**
         * Returns true when the query yields at least one row, since rs.next() is read only once.
         * The ResultSet is not closed directly, but closing its Statement closes it under the JDBC
         * contract. The commit ends whatever transaction the read opened before the connection
         * closes.
         */
        protected boolean executeServerExists(String sql) throws SQLException {
            Connection cn = null;
            Statement stmt = null;
            ResultSet	rs = null;
            
            boolean exists = false;
            
            try {
                cn = getDataSource().getServerConnection();
                stmt = cn.createStatement();
                rs = stmt.executeQuery(sql);             
                exists = rs.next();
                cn.commit();
            }
            finally {
                if (stmt != null) stmt.close();
                if (cn != null) cn.close();
            }
            
            return exists;
        }
        
        /**
         * Same as executeServerExists but on the data source's own connection, which is where the
         * target database's sysusers table is read.
         */
        protected boolean executeExists(String sql) throws SQLException {
            Connection cn = null;
            Statement stmt = null;
            ResultSet	rs = null;
            
            boolean exists = false;
            
            try {
                cn = getDataSource().getConnection();
                stmt = cn.createStatement();
                rs = stmt.executeQuery(sql);             
                exists = rs.next();
                cn.commit();
            }
            finally {
                if (stmt != null) stmt.close();
                if (cn != null) cn.close();
            }
            
            return exists;
        }
        
        /**
         * Autocommit off means the statement only takes effect through the explicit commit, which
         * is skipped if execute throws.
         */
        protected void executeServerStatement(String sql) throws SQLException {
            executeServerStatement(sql, false);
        }
        
        /**
         * Opens a fresh server connection for this one statement and closes it afterwards, so no
         * transaction spans two calls. If execute throws, commit is skipped and only the closes in
         * finally run.
         */
        protected void executeServerStatement(String sql, boolean autocommit) throws SQLException {
            Connection cn = null;
            Statement stmt = null;

            try {
                cn = getDataSource().getServerConnection();
                // Callers pass true for CREATE DATABASE, DROP DATABASE and each database option
                // change.
                cn.setAutoCommit(autocommit);
                stmt = cn.createStatement();
                stmt.execute(sql);
                cn.commit();
            }
            finally {
                if (stmt != null) stmt.close();
                if (cn != null) cn.close();
            }
        }
        
        /**
         * Defaults to autocommit off, committed explicitly after the statement succeeds.
         */
        protected void executeStatement(String sql) throws SQLException {
           executeStatement(sql, false);
        }
        
        /**
         * Same pattern as executeServerStatement but on the data source's database connection;
         * most user, role, privilege and schema statements go through here.
         */
        protected void executeStatement(String sql, boolean autocommit) throws SQLException {
            Connection cn = null;
            Statement stmt = null;

            try {
                cn = getDataSource().getConnection();
                cn.setAutoCommit(autocommit);
                stmt = cn.createStatement();
                stmt.execute(sql);
                cn.commit();
            }
            finally {
                if (stmt != null) stmt.close();
                if (cn != null) cn.close();
            }
        }
        
        /**
         * Removes every member of the role in two phases. First it collects member names with one
         * query and closes that connection. Then it calls sp_droprolemember once per member, each
         * on its own autocommit connection, so only one connection is open at a time and no result
         * set is read while memberships change.
         */
        protected void removeAllMembers(String role) throws SQLException {
            Connection cn = null;
            Statement stmt = null;
            ResultSet	rs = null;
            ArrayList users = new ArrayList();
            // The inner query picks memberuid values from sysmembers whose groupuid belongs to the
            // named role; the outer join maps those uids back to names in sysusers. Example: role
            // app_role with members u1 and u2 yields the rows u1 and u2.
            String    query =
                "SELECT " +
                "\tname " +
                "FROM " +
                "\tsysusers AS U " +
                "INNER JOIN " +
                "\t(SELECT " +
                "\t\tM.memberuid " +
                "\tFROM " +
                "\t\tsysmembers AS M " +
                "\tINNER JOIN " +
                "\t\tsysusers AS U " +
                "\tON " +
                "\t\tM.groupuid = U.uid " +
                "\tWHERE " +
                "\t\tu.name = '" + escapeLiteral(role) + "') AS I ON " +
                "\tU.uid = I.memberuid";
        
            try {
                cn = getDataSource().getConnection();
                stmt = cn.createStatement();
                rs = stmt.executeQuery(query);
            
                while(rs.next()){
                    users.add(rs.getString(1));
                }
            
                cn.commit();
            }
            finally {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                // Commit is also attempted here in finally, so it runs even when the query threw,
                // and the connection is closed after it.
                if (cn != null) {
                    cn.commit();
                    cn.close();
                }
            }
        
            // Names are copied to an array before the loop; a role with no members produces no
            // procedure calls.
            String[] users_str = new String[users.size()];
            users.toArray(users_str);
        
            for (int i = 0; i < users_str.length; i++){
                executeCall("{call sp_droprolemember(?,?)}", new String[]{role, users_str[i]}, true);
            }
        }
                
        /**
         * Copies the privileges of an existing user or role onto another existing user or role. If
         * either name is neither a role nor a user, the method returns without doing anything.
         */
        public void copyPrivileges(String existing_user_role_name, String new_user_role_name) throws SQLException {
            if (!doesRoleExist(existing_user_role_name) && !doesUserExist(existing_user_role_name)){
                return;
            }
            
            if (!doesRoleExist(new_user_role_name) && !doesUserExist(new_user_role_name)){
                return;
            }
            
            // A user target keeps CONNECT grants; for a role target they are filtered out below.
            boolean is_target_user = doesUserExist(new_user_role_name);
            
            ADatabaseMetaDataHelper metadata_helper = getDatabaseMetaDataHelper();
            List privileges = null;
            
            // The PrivilegeObjects from the metadata helper are retargeted in place through
            // setUserName, so the list entries themselves are changed.
            privileges = metadata_helper.getUserRolePrivileges(existing_user_role_name);
            
            ArrayList privs = new ArrayList();
            for (int i = 0; i < privileges.size(); i++){
                PrivilegeObject priv = (PrivilegeObject)privileges.get(i);
                priv.setUserName(new_user_role_name);
                // Example: a source granted SELECT on a table plus CONNECT keeps only SELECT when
                // copied to a role, and both when copied to a user. The action name is compared
                // ignoring case.
                if (!priv.getAction().equalsIgnoreCase("CONNECT") || is_target_user) {
                    privs.add(priv);
                }
            }
            
            // If every privilege was filtered out, createPrivileges receives a zero-length array
            // and executes nothing.
            createPrivileges((PrivilegeObject[])privs.toArray(new PrivilegeObject[0]));
        }
        
        /**
        * Convenience method, used only by implementing methods
        */
        final void executeCall(String statement, String[] args) throws SQLException {
            // Defaults to autocommit off; the commit in executeCall's finally block then applies
            // the call.
            executeCall(statement, args, false);
        }
        
        /**
        * Convenience method, used only by implementing methods
        */
        final void executeCall(String statement, String[] args, boolean autocommit) throws SQLException {
            // Runs a stored procedure call on the database connection. Each args element is bound
            // as a string at position i+1, so args must match the ? placeholders in count and
            // order, e.g. {call sp_droprolemember(?,?)} with {role, member}. Null elements go to
            // setString unchanged.
            Connection cn = null;
            CallableStatement stmt = null;

            try {
                cn = getDataSource().getConnection();
                cn.setAutoCommit(autocommit);
                stmt = cn.prepareCall(statement);
                for (int i = 0; i < args.length; i++){
                    stmt.setString(i+1, args[i]);
                }
                stmt.execute();
            }
            finally {
                if (stmt != null) stmt.close();
                // The commit sits in finally, so it is attempted whether or not execute succeeded,
                // and it runs before the connection closes.
                if (cn != null) {
                    cn.commit();
                    cn.close();	
                }
            }
        }
        
        /**
        * Convenience method, used only by implementing methods
        */
        final void executeServerCall(String statement, String[] args) throws SQLException {
            executeServerCall(statement, args, false);
        }
        
        /**
        * Convenience method, used only by implementing methods
        */
        final void executeServerCall(String statement, String[] args, boolean autocommit) throws SQLException {
            // Same binding and commit behaviour as executeCall but on the server connection; used
            // for server-level procedures such as sp_addlogin and sp_droplogin.
            Connection cn = null;
            CallableStatement stmt = null;

            try {
                cn = getDataSource().getServerConnection();
                cn.setAutoCommit(autocommit);
                stmt = cn.prepareCall(statement);
                for (int i = 0; i < args.length; i++){
                    stmt.setString(i+1, args[i]);
                }
                stmt.execute();
            }
            finally {
                if (stmt != null) stmt.close();
                if (cn != null) {
                    cn.commit();
                    cn.close();	
                }
            }
        }
        
        /**
         * The base form issues one sp_dboption call per option on the server connection with
         * autocommit on, using the data source's database name. Example: ("autoclose", "FALSE")
         * produces EXEC sp_dboption 'mydb', 'autoclose', 'FALSE'. The 2005 strategy overrides this
         * with ALTER DATABASE.
         */
        protected void setDatabaseOption(Database database, String name, String value) throws SQLException {
            getProject().log("Setting database option: \"" + name + "\" -> \"" + value + "\".", 4);
            executeServerStatement("EXEC sp_dboption '" + getDataSource().getDatabase() + "', '" + name + "', '" + value + "'", true);
        }
        
        /**
         * Option list applied after creating a database with the 2000 strategy. Each entry opens
         * and commits on its own connection, so a failing option stops the rest while the earlier
         * ones stay applied.
         */
        protected void setDatabaseOptions(Database database) throws SQLException {
            setDatabaseOption(database, "ANSI null default", "FALSE");
            setDatabaseOption(database, "auto create statistics", "FALSE");
            setDatabaseOption(database, "auto update statistics", "TRUE");
            setDatabaseOption(database, "autoclose", "FALSE");
            setDatabaseOption(database, "autoshrink", "FALSE");
            setDatabaseOption(database, "dbo use only", "FALSE");
            setDatabaseOption(database, "quoted identifier", "FALSE");
            setDatabaseOption(database, "read only", "FALSE");
            setDatabaseOption(database, "recursive triggers", "FALSE");
            setDatabaseOption(database, "single user", "FALSE");
            setDatabaseOption(database, "torn page detection", "FALSE");
            setDatabaseOption(database, "trunc. log on chkpt.", "TRUE");
        }
        
        /**
         * Joins every PrivilegeObject statement with newlines and sends them as one batch through
         * executeStatement, so they are committed together or, if execution throws, not committed.
         * Example: two grants produce "GRANT ...\nGRANT ...\n". An empty array leaves the buffer
         * empty and nothing is executed.
         */
        public void createPrivileges(PrivilegeObject[] privileges) throws SQLException {
            StringBuffer privilege_statement = new StringBuffer();
            
            for (int i = 0; i < privileges.length; i++){
                privilege_statement.append(privileges[i].getStatement() + "\n");
            }
            
            if (privilege_statement.length() > 0) {
                executeStatement(privilege_statement.toString());
            }
        }
    }
    
    /**
     * Uses CREATE, ALTER and DROP syntax for logins, users and roles instead of system procedures;
     * the 2008, 2008 R2, 2012, 2016 and unknown-version strategies inherit all of it and change
     * only getDatabasePath.
     */
    public class SQLServer2005DatabaseStrategy extends ASQLServerDatabaseStrategy {
        public SQLServer2005DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public void createLogin(String loginName, String password) throws SQLException {        
            // A null password becomes an empty string, so CREATE LOGIN always gets a PASSWORD
            // clause; only the password is quote-escaped, while the login name and default
            // database are inserted as identifiers.
            if (password == null) password = "";
            
            // Runs on the server connection with autocommit off and an explicit commit;
            // CHECK_POLICY = OFF disables password policy enforcement for the new login.
            executeServerStatement("CREATE LOGIN " + loginName + " WITH PASSWORD = '" + escapeLiteral(password) + "', DEFAULT_DATABASE = " + getDataSource().getDatabase() + ", CHECK_POLICY = OFF");
            
            // Runs on the database connection; USE master in the same batch switches context,
            // because server-scoped permissions such as VIEW SERVER STATE are granted from master.
            executeStatement("USE master GRANT VIEW SERVER STATE TO " + loginName);
        }
        
        /**
         * The role is created and committed on one connection before VIEW DEFINITION is granted on
         * another, so a failed grant leaves the role in place.
         */
        public void createRole(String roleName) throws SQLException {
            executeStatement("CREATE ROLE " + roleName);
            executeStatement("GRANT VIEW DEFINITION TO " + roleName);
        }
        
        public void createUser(String user_name, String roleName, String loginName) throws SQLException {
            // Without a login, CREATE USER has no FOR LOGIN clause; with one, the user is mapped
            // to that login.
            if (loginName == null){
                executeStatement("CREATE USER " + user_name);
            }
            else {
                executeStatement("CREATE USER " + user_name + " FOR LOGIN " + loginName);
            }
            
            // Role membership is optional; both names are quote-escaped because sp_addrolemember
            // receives them as string literals, and the call runs with autocommit on.
            if (roleName != null){
                executeStatement("EXEC sp_addrolemember '" + escapeLiteral(roleName) + "', '" + escapeLiteral(user_name) + "'", true);
            }
        }
        
        /**
         * Renames in place with ALTER USER and also renames the mapped login when its name
         * differs. Returns quietly when the old user is missing and throws InstallException when
         * the new name is already a user.
         */
        public void renameUser(String existing_user_name, String new_user_name) throws SQLException {
            if (!doesUserExist(existing_user_name)){
                return;
            }
            
            ADatabaseMetaDataHelper metadata_helper = getDatabaseMetaDataHelper();
            
            String user_login = null;
            
            // The login mapping must be read before ALTER USER, because afterwards the old user
            // name can no longer be looked up.
            user_login = metadata_helper.getUserLogin(existing_user_name);
            
            if (doesUserExist(new_user_name)){
                throw new InstallException(
                    "Renaming of user \"" +
                    existing_user_name +
                    "\" to \"" +
                    new_user_name +
                    "\" cannot be completed as the user \"" +
                    new_user_name +
                    "\" already exists.",
                    1
                );
            }
            
            executeStatement("ALTER USER " + existing_user_name + " WITH NAME=" + new_user_name);
            
            // The login name passes through the metadata helper's sanitizeIdentifier before ALTER
            // LOGIN uses it as an identifier, while the raw value is used for the comparison
            // below.
            String	whitelisted_user_login	= metadata_helper.sanitizeIdentifier(user_login);
            // Example: user app_v1 with login app_v1 renamed to app_v2. The names differ, so any
            // existing login app_v2 is dropped and login app_v1 becomes app_v2. A login already
            // named APP_V2 matches ignoring case and skips both steps, as does a user with no
            // login.
            if ((user_login != null) && (!user_login.equalsIgnoreCase(new_user_name))){
                if (doesLoginExist(new_user_name)){
                    // Dropping a login that already holds the new name lets the ALTER LOGIN below
                    // take that name.
                    executeStatement("DROP LOGIN " + new_user_name);
                }
                
                executeStatement("ALTER LOGIN " + whitelisted_user_login + " WITH NAME=" + new_user_name);
            }
        }
        
        /**
         * Same checks as renameUser, applied to roles, with no login handling.
         */
        public void renameRole(String existing_role_name, String new_role_name) throws SQLException {
            if (!doesRoleExist(existing_role_name)){
                return;
            }
            
            if (doesRoleExist(new_role_name)){
                throw new InstallException(
                    "Renaming of role \"" +
                    existing_role_name +
                    "\" to \"" +
                    new_role_name +
                    "\" cannot be completed as the role \"" +
                    new_role_name +
                    "\" already exists.",
                    1
                );
            }
            
            executeStatement("ALTER ROLE " + existing_role_name + " WITH NAME=" + new_role_name);
        }
        
        /**
         * Uses EXEC text rather than a callable statement, so both names are quote-escaped string
         * literals; runs with autocommit on.
         */
        public void addRoleMember(String roleName, String userName) throws SQLException {
            executeStatement("EXEC sp_addrolemember '" + escapeLiteral(roleName) + "', '" + escapeLiteral(userName) + "'", true);
        }
        
        /**
         * Overrides the sp_dboption form. Example: ("RECOVERY", "SIMPLE") becomes ALTER DATABASE
         * mydb SET RECOVERY SIMPLE, while an empty value, as for READ_WRITE, leaves SET READ_WRITE
         * followed by a space.
         */
        protected void setDatabaseOption(Database database, String name, String value) throws SQLException {
            getProject().log("Setting database option: \"" + name + "\" -> \"" + value + "\".", 4);
            executeServerStatement("ALTER DATABASE " + getDataSource().getDatabase() + " SET " + name + " " + value, true);
        }
        
        /**
         * As with the 2000 list, each option is applied and committed separately, so a failing
         * option stops the remaining ones. READ_WRITE and MULTI_USER take no value, hence the
         * empty strings.
         */
        protected void setDatabaseOptions(Database database) throws SQLException {
            setDatabaseOption(database, "ANSI_NULL_DEFAULT", "OFF");
            setDatabaseOption(database, "AUTO_CREATE_STATISTICS", "OFF");
            setDatabaseOption(database, "AUTO_UPDATE_STATISTICS", "ON");
            setDatabaseOption(database, "AUTO_UPDATE_STATISTICS_ASYNC", "ON");
            setDatabaseOption(database, "AUTO_CLOSE", "OFF");
            setDatabaseOption(database, "AUTO_SHRINK", "OFF");			
            setDatabaseOption(database, "QUOTED_IDENTIFIER", "OFF");
            setDatabaseOption(database, "READ_WRITE", "");
            setDatabaseOption(database, "RECURSIVE_TRIGGERS", "OFF");
            setDatabaseOption(database, "MULTI_USER", "");
            setDatabaseOption(database, "TORN_PAGE_DETECTION", "OFF");
            setDatabaseOption(database, "RECOVERY", "SIMPLE");
        }
        
        /**
         * Both names are inserted as identifiers; runs on the database connection with autocommit
         * off and an explicit commit.
         */
        public void setDefaultSchema(String userName, String default_schema) throws SQLException {
            executeStatement("ALTER USER " + userName + " WITH DEFAULT_SCHEMA=" + default_schema);
        }
        
        /**
         * Logins are server-wide, so this uses the server connection, unlike the DROP LOGIN issued
         * inside renameUser.
         */
        public void dropLogin(String loginName) throws SQLException {
            executeServerStatement("DROP LOGIN " + loginName);
        }
        
        /**
         * Members must go first because SQL Server will not drop a role that still has members.
         */
        public void dropRole(String roleName) throws SQLException {            
            removeAllMembers(roleName);
            
            executeStatement("DROP ROLE " + roleName);
        }
        
        /**
         * Only the database user is dropped; any login it mapped to is left in place.
         */
        public void dropUser(String userName) throws SQLException {
            executeStatement("DROP USER " + userName);
        }
        
        public String getDatabasePath() {
            try {
                // Reads SQLPath from the registry with the 2005 default folder as the fallback,
                // and returns the same default when the read throws RegistryException; the path is
                // not checked on disk.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL.1\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL.1\\MSSQL";
            }
        }
    }
    
    /**
    * SQL Server 2008 database strategy
    */
    public class SQLServer2008DatabaseStrategy extends SQLServer2005DatabaseStrategy {
        public SQLServer2008DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public String getDatabasePath() {
            try {
                // Same registry lookup as the 2005 strategy, with the 2008 default instance folder
                // as the fallback.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL10.MSSQLSERVER\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL10.MSSQLSERVER\\MSSQL";
            }
        }
    }
    
    /**
    * SQL Server 2008 R2 database strategy
    */
    public class SQLServer2008R2DatabaseStrategy extends SQLServer2005DatabaseStrategy {
        public SQLServer2008R2DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public String getDatabasePath() {
            try {
                // Same registry lookup, with the 2008 R2 default instance folder as the fallback.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL10_50.MSSQLSERVER\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL10_50.MSSQLSERVER\\MSSQL";
            }
        }
    }
    
    /**
    * SQL Server 2012 database strategy
    */
    public class SQLServer2012DatabaseStrategy extends SQLServer2005DatabaseStrategy {
        public SQLServer2012DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public String getDatabasePath(){
            try {
                // Same registry lookup, with the 2012 default instance folder as the fallback.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL11.MSSQLSERVER\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL11.MSSQLSERVER\\MSSQL";
            }
        }
    }
    
    /**
    * SQL Server 2016 database strategy
    */
    public class SQLServer2016DatabaseStrategy extends SQLServer2005DatabaseStrategy {
        public SQLServer2016DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public String getDatabasePath(){
            try {
                // Same registry lookup, with the 2016 default instance folder as the fallback.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL13.MSSQLSERVER\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL13.MSSQLSERVER\\MSSQL";
            }
        }
    }
    
    /**
    * SQLServer 2000 Database Strategy
    */
    public class SQLServer2000DatabaseStrategy extends ASQLServerDatabaseStrategy {
        public SQLServer2000DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
                
        public void createLogin(String loginName, String password) throws SQLException {
            // Server-level sp_addlogin with login, password and default database bound as strings;
            // unlike the 2005 form, a null password goes to setString unchanged.
            executeServerCall("{call sp_addlogin(?, ?, ?)}", new String[]{loginName, password, getDataSource().getDatabase()}, true);
        }
        
        public void createRole(String roleName) throws SQLException {
            // sp_addrole on the database connection with autocommit on.
            executeCall("{call sp_addrole(?)}", new String[]{roleName}, true);
        }
        
        /**
         * sp_adduser takes (login, user, group); with no login, the user name is also used as the
         * login name. A non-null role is passed as the third argument and then added again through
         * sp_addrolemember.
         */
        public void createUser(String userName, String roleName, String loginName) throws SQLException {
            if(loginName != null){
                executeCall("{call sp_adduser(?,?,?)}", new String[]{loginName, userName, roleName}, true);
            }
            else {
                executeCall("{call sp_adduser(?,?,?)}", new String[]{userName, userName, roleName}, true);
            }
            if(roleName != null){
                executeCall("{call sp_addrolemember(?,?)}", new String[]{roleName, userName}, true);	
            }
        }
        
        /**
         * SQL Server 2000 is handled by copying rather than renaming: the new login and user are
         * created if missing, the old user's privileges and role memberships are copied to the new
         * user, and the old user is dropped last. The old user's login is not dropped.
         */
        public void renameUser(String existing_user_name, String new_user_name) throws SQLException {
            ADatabaseMetaDataHelper	metadata_helper = getDatabaseMetaDataHelper();
            
            if (!doesUserExist(existing_user_name)){
                return;
            }
            
            // An existing target user is reused, and the old user's privileges and roles are added
            // to it. A missing login is created with an empty password before the user that maps
            // to it.
            if (!doesUserExist(new_user_name)) {
                if (!doesLoginExist(new_user_name)) {
                    createLogin(new_user_name, "");
                }
                
                createUser(new_user_name, null, new_user_name);
            }
            
            // Create the list of user roles
            
            List user_roles = null;
            // Roles and privileges are read while the old user still exists, before anything is
            // dropped.
            user_roles = metadata_helper.getUserRoles(existing_user_name);
            
            // Get a list of the privileges for the user
            
            List user_privileges = null;
            user_privileges = metadata_helper.getUserRolePrivileges(existing_user_name);
            
            // Each PrivilegeObject is retargeted in place to the new user; unlike copyPrivileges,
            // CONNECT grants are not filtered out here.
            PrivilegeObject[] privs = new PrivilegeObject[user_privileges.size()];
            for (int i = 0; i < user_privileges.size(); i++){
                PrivilegeObject priv = (PrivilegeObject)user_privileges.get(i);
                priv.setUserName(new_user_name);
                privs[i] = priv;
            }
            
            // Create the privileges for the new user
            
            createPrivileges(privs);
            
            // Add the user to the relevant roles
            
            for (Iterator roles_iter = user_roles.iterator(); roles_iter.hasNext(); ){
                String role = (String)roles_iter.next();
                // Each role of the old user is granted to the new user through its own autocommit
                // call.
                addRoleMember(role, new_user_name);
            }
            
            // Delete the old user
            
            dropUser(existing_user_name);
        }
        
        /**
         * Renames a 2000 role by copying: the new role is created if missing, receives the old
         * role's privileges and members, and the old role is then dropped.
         */
        public void renameRole(String existing_role_name, String new_role_name) throws SQLException {
            if (!doesRoleExist(existing_role_name)){
                return;
            }
            
            if (!doesRoleExist(new_role_name)){
                createRole(new_role_name);
            }
            
            ADatabaseMetaDataHelper metadata_helper = getDatabaseMetaDataHelper();
            
            // Get the list of role members
            
            List role_members = metadata_helper.getRoleMembers(existing_role_name);
            
            // Get a list of the privileges for the role
            
            List role_privileges = null;
            // Members and privileges must be read before the final dropRole, which removes every
            // member of the old role.
            role_privileges = metadata_helper.getUserRolePrivileges(existing_role_name);
            
            // Privileges are retargeted to the new role in place, keeping CONNECT grants as well.
            PrivilegeObject[] privs = new PrivilegeObject[role_privileges.size()];
            for (int i = 0; i < role_privileges.size(); i++){
                PrivilegeObject priv = (PrivilegeObject)role_privileges.get(i);
                priv.setUserName(new_role_name);
                privs[i] = priv;
            }
            
            // Create the privileges for the new role
            
            createPrivileges(privs);
            
            // Add the members to the new role
            
            for (Iterator members_iter = role_members.iterator(); members_iter.hasNext(); ){
                String member = (String)members_iter.next();
                // The argument order (role, member) matches sp_addrolemember's parameters.
                addRoleMember(new_role_name, member);
            }
            
            // Delete the old role
            
            dropRole(existing_role_name);
        }
        
        /**
         * Callable form of sp_addrolemember: names are bound as parameters rather than
         * concatenated, with autocommit on.
         */
        public void addRoleMember(String roleName, String userName) throws SQLException {
            executeCall("{call sp_addrolemember(?,?)}", new String[]{roleName, userName}, true);
        }
        
        public void setDefaultSchema(String userName, String default_schema) throws SQLException {
            // NOTE THAT SQL 2000 DOES NOT HAVE THE CONCEPT OF A DEFAULT USER SCHEMA.
            // (In 2000 user = schema)
        }
        
        public void dropLogin(String loginName) throws SQLException {
            // Logins are server-wide, so sp_droplogin runs on the server connection.
            executeServerCall("{call sp_droplogin(?)}", new String[]{loginName}, true);
        }
        
        public void dropRole(String roleName) throws SQLException {            	
            // Same member removal as the 2005 strategy, followed by sp_droprole.
            removeAllMembers(roleName);
            
            executeCall("{call sp_droprole(?)}", new String[]{roleName}, true);
        }
        
        public void dropUser(String userName) throws SQLException {
            // sp_dropuser on the database connection; any login the user mapped to remains.
            executeCall("{call sp_dropuser(?)}", new String[]{userName}, true);
        }
        
        public String getDatabasePath() {
            try {
                // The 2000 fallback is the default folder without an instance suffix.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", "C:\\Program Files\\Microsoft SQL Server\\MSSQL");
            }
            catch (RegistryException e){
                return "C:\\Program Files\\Microsoft SQL Server\\MSSQL";
            }
        }
    }
    
    /**
    * Unknown SQLServer Database flavour.
    * In order not to cramp existing functionality this strategy inherits from the SQL Server 2005 strategy
    */
    private class SQLServerUnknownDatabaseStrategy extends SQLServer2005DatabaseStrategy {
        public SQLServerUnknownDatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        public String getDatabasePath() {
            try {
                // Null is passed as the registry default and returned on RegistryException, so
                // callers of this strategy's getDatabasePath must handle null.
                return RegistryHelper.getInstance().getValue("HKLM\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath", null);
            }
            catch (RegistryException e){
                return null;
            }
        }
    }
    
    /**
    * DB2 Database Strategy
    */
    public class DB2DatabaseStrategy extends ADatabaseStrategy {
        public DB2DatabaseStrategy(DataSource datasource){
            super(datasource);
        }
        
        /**
         * Copies without existence checks, since this strategy's doesRoleExist and doesUserExist
         * throw. Every privilege, CONNECT included, is retargeted to the new name and applied.
         */
        public void copyPrivileges(String existing_user_role_name, String new_user_role_name) throws SQLException {
            ADatabaseMetaDataHelper metadata_helper = getDatabaseMetaDataHelper();
            List privileges = null;
            
            privileges = metadata_helper.getUserRolePrivileges(existing_user_role_name);
            
            PrivilegeObject[] privs = new PrivilegeObject[privileges.size()];
            for (int i = 0; i < privileges.size(); i++){
                PrivilegeObject priv = (PrivilegeObject)privileges.get(i);
                priv.setUserName(new_user_role_name);
                privs[i] = priv;
            }
            
            createPrivileges(privs);
        }
        
        public void createDatabase(Database database) throws SQLException {
            // Creation, rename, role membership, schema and drop operations on DB2 throw
            // SQLException, so they surface as ordinary database failures.
            throw new SQLException("Database creation not supported on the IBM DB2 database platform");
        }
        
        public void createLogin(String loginName, String password) throws SQLException {
            throw new SQLException("Login creation not supported on the IBM DB2 Universal Database platform");
        }
        
        public void createRole(String roleName) throws SQLException {
            throw new SQLException("Role creation not supported on the IBM DB2 Universal Database platform");	
        }
        
        public void createUser(String userName, String roleName, String loginName) throws SQLException {
            throw new SQLException("User creation not supported on the IBM DB2 Universal Database platform");
        }
        
        public void renameUser(String existing_user_name, String new_user_name) throws SQLException {
            throw new SQLException("Renaming of users not supported on the IBM DB2 Universal Database platform");	
        }
        
        public void renameRole(String existing_role_name, String new_role_name) throws SQLException {
            throw new SQLException("Renaming of roles not supported on the IBM DB2 Universal Database platform");	
        }
        
        public void createPrivileges(PrivilegeObject[] privileges) throws SQLException {
            // Unlike the SQL Server batch, each statement is executed and committed on its own
            // connection, so statements before a failing one stay applied.
            for (int i = 0; i < privileges.length; i++){
                executeStatement(privileges[i].getStatement());
            }
        }
        
        public void addRoleMember(String roleName, String userName) throws SQLException {
            throw new SQLException("Adding of users to roles is not supported on the IBM DB2 Universal Database platform");
        }
        
        public void setDefaultSchema(String userName, String default_schema) throws SQLException {
            throw new SQLException("Setting user default schema not supported on the IBM DB2 Universal Database platform");
        }
        
        public boolean doesDatabaseExist(String databaseName) throws SQLException {
            // Returns true without running any query.
            return true;
        }
        
        public boolean doesLoginExist(String loginName) throws SQLException {
            throw new SQLException("Checking Login existence not supported on the IBM DB2 Universal Database platform");
        }
        
        public boolean doesRoleExist(String roleName) throws SQLException {
            throw new SQLException("Checking Role existence not supported on the IBM DB2 Universal Database platform");
        }
        
        public boolean doesUserExist(String userName) throws SQLException {
            throw new SQLException("Checking User existence not supported on the IBM DB2 Universal Database platform");
        }
        
        
        public void dropDatabase(String database_name) throws SQLException {
            throw new SQLException("Dropping of a database not supported on the IBM DB2 database platform");
        }
        
        public void dropLogin(String loginName) throws SQLException {
            throw new SQLException("Dropping of a database login not supported on the IBM DB2 database platform");
        }
        
        public void dropRole(String roleName) throws SQLException {
            throw new SQLException("Dropping of a database role not supported on the IBM DB2 database platform");
        }
        
        public void dropUser(String user_name) throws SQLException {
            throw new SQLException("Dropping of a database user not supported on the IBM DB2 database platform");
        }
        
        public String getDatabasePath() {
            // No installation path is known for DB2; callers receive null.
            return null;
        }
        
        /**
         * Goes through JdbcManager by data source name rather than DataSource.getConnection, using
         * its commit and cleanup helpers. Cleanup runs in finally whether or not execute succeeds.
         */
        protected void executeStatement(String sql) throws SQLException {
            Connection cn = null;
            Statement stmt = null;
            
            try {
                cn = JdbcManager.getConnection(getDataSource().getName());
                stmt = cn.createStatement();
                stmt.execute(sql);
                JdbcManager.commit(cn, stmt);
            }
            finally {
                JdbcManager.cleanup(cn, stmt);
            }
        }
    }
    
    /**
    * Constructor
    */
    protected DatabaseHelper(Project project){
        // Protected, so code outside the package and subclasses obtains the helper from
        // getInstance.
        this.project = project;
    }
    
    /**
    * Returns an instance of this class (this class is a singleton)
    */
    public static DatabaseHelper getInstance(Project project){
        // Creates the shared helper on the first call; later calls return it and ignore their
        // project argument.
        if (datasource_helper == null){
            datasource_helper = new DatabaseHelper(project);
        }
        
        return datasource_helper;
    }
    
    public void createDatabase(DataSource datasource, Database database) throws SQLException {
        // Logs with the data source's database name, which is also the name the strategy creates,
        // then delegates.
        getProject().log("Creating database: \"" + datasource.getDatabase() + "\"", 4);
        // Like every delegating method below, this resolves a new strategy per call, which opens
        // and closes one server connection just to read product metadata.
        getDatabaseStrategy(datasource).createDatabase(database);
    }
    
    public void createLogin(DataSource datasource, String login_name, String password) throws SQLException {
        getDatabaseStrategy(datasource).createLogin(login_name, password);
    }
    
    public void createRole(DataSource datasource, String role_name) throws SQLException {
        getDatabaseStrategy(datasource).createRole(role_name);
    }
    
    public void createUser(DataSource datasource, String userName, String roleName, String loginName) throws SQLException {
        getDatabaseStrategy(datasource).createUser(userName, roleName, loginName);
    }
    
    public void renameUser(DataSource datasource, String existing_user_name, String new_user_name) throws SQLException {
        getDatabaseStrategy(datasource).renameUser(existing_user_name, new_user_name);
    }
    
    public void renameRole(DataSource datasource, String existing_role_name, String new_role_name) throws SQLException {
        getDatabaseStrategy(datasource).renameRole(existing_role_name, new_role_name);
    }
    
    public void createPrivileges(DataSource datasource, PrivilegeObject[] privileges) throws SQLException {
        getDatabaseStrategy(datasource).createPrivileges(privileges);
    }
    
    public void copyPrivileges(DataSource datasource, String existing_user_role_name, String new_user_role_name) throws SQLException {
        getDatabaseStrategy(datasource).copyPrivileges(existing_user_role_name, new_user_role_name);
    }
    
    public void addRoleMember(DataSource datasource, String role_name, String user_name) throws SQLException {
        getDatabaseStrategy(datasource).addRoleMember(role_name, user_name);
    }
    
    public void setDefaultSchema(DataSource datasource, String user_name, String default_schema) throws SQLException {
        getDatabaseStrategy(datasource).setDefaultSchema(user_name, default_schema);
    }
    
    /**
    * Always returns false.
    */
    public boolean doesDatabaseExist(String datasource_name, String context_factory, String context_url) throws NamingException {
        return false;
    }
    
    /**
     * Unlike the three-string overload, this one queries through the strategy: sys.databases on
     * SQL Server, and a constant true on DB2.
     */
    public boolean doesDatabaseExist(DataSource datasource, String database_name) throws SQLException {
        return getDatabaseStrategy(datasource).doesDatabaseExist(database_name);
    }
    
    public boolean doesLoginExist(DataSource datasource, String login_name) throws SQLException {
        return getDatabaseStrategy(datasource).doesLoginExist(login_name);
    }
    
    public boolean doesRoleExist(DataSource datasource, String role_name) throws SQLException {
        return getDatabaseStrategy(datasource).doesRoleExist(role_name);
    }
    
    public boolean doesUserExist(DataSource datasource, String user_name) throws SQLException {
        return getDatabaseStrategy(datasource).doesUserExist(user_name);
    }
    
    public void dropDatabase(DataSource datasource, String database_name) throws SQLException {
        getDatabaseStrategy(datasource).dropDatabase(database_name);
    }
    
    public void dropLogin(DataSource datasource, String login_name) throws SQLException {
        getDatabaseStrategy(datasource).dropLogin(login_name);
    }
    
    public void dropRole(DataSource datasource, String role_name) throws SQLException {
        getDatabaseStrategy(datasource).dropRole(role_name);
    }
    
    public void dropUser(DataSource datasource, String user_name) throws SQLException {
        getDatabaseStrategy(datasource).dropUser(user_name);
    }
    
    public String getDatabasePath(DataSource datasource) throws SQLException {
        // Returns whatever the strategy's lookup gives, which is null on DB2 and can be null for
        // an unrecognised SQL Server version.
        return getDatabaseStrategy(datasource).getDatabasePath();
    }
    
    /**
    * Converts the filename into one which is platform specific
    * @param	datasource	The datasource for which the filename is being parsed.
    * @param	filename The original filename ending in (*) for the extension
    */
    public String resolveScriptExtension(DataSource datasource, String filename){
        // Null filenames pass through unchanged, and only names ending in .* are rewritten.
        if (filename == null){
            return null;
        }
        
        if (filename.endsWith(".*")){
            String extension = datasource.getScriptExtension();
            // String.replace swaps every asterisk in the name. Example: setup.* with the extension
            // tsql becomes setup.tsql.
            filename = filename.replace("*", extension);
        }
        
        return filename;	
    }
    
    /**
     * Overload taking a data source name: the extension comes from JdbcManager's platform lookup
     * instead of the DataSource object.
     */
    public String resolveScriptExtension(String datasource, String filename) throws InstallException {
        if (filename == null){
            return null;
        }
        
        if (filename.endsWith(".*")){
            String extension = null;
            
            try {
                DatabasePlatform platform = JdbcManager.getDatabasePlatform(datasource);
                
                // SQL_SERVER maps to tsql and DB2LUW to db2sql; any other platform raises
                // InstallException naming that platform.
                if (platform.equals(DatabasePlatform.SQL_SERVER)){
                    extension = "tsql";
                }
                else if (platform.equals(DatabasePlatform.DB2LUW)){
                    extension = "db2sql";
                }
                else {
                    throw new InstallException(
                        "The extension for the script \"" + filename + "\" cannot be resolved for the database platform \"" + platform.toString() + "\"",
                        1
                    );
                }
            }
            catch (SQLException e){
                // A SQLException from the platform lookup is rethrown as InstallException naming
                // the script; the SQLException's own message is not included.
                throw new InstallException(
                    "A database exception occurred while attempting to resolve the extension for the script \"" + filename + "\"",
                    1
                );
            }
            
            filename = filename.replace("*", extension);
        }
        
        return filename;	
    }
    
    
    /**
    * This method returns the correct database strategy object to support database-specific requests.
    */
    protected ADatabaseStrategy getDatabaseStrategy(DataSource datasource) throws SQLException {
        // Create a new connection
        
        Connection cn = null;
        // Name and version come from the driver's DatabaseMetaData on a short-lived server
        // connection, which is committed and closed before a strategy is chosen.
        String product_name = null;
        String product_version = null;
        
        try {
            cn = datasource.getServerConnection();
            
            // Discover the type of database
            
            DatabaseMetaData meta_data = cn.getMetaData();
            product_name = meta_data.getDatabaseProductName();
            product_version = meta_data.getDatabaseProductVersion();
            
            cn.commit();
        }
        finally {
            if (cn != null) cn.close();
        }
            
        // Takes this branch only when the lowercased product name contains "sql server" at an
        // index above zero, e.g. a name of the form "<vendor> SQL Server".
        if (product_name.toLowerCase().indexOf("sql server") > 0){
            // Version prefixes choose the strategy: 8 or 08 gives 2000, 9 or 09 gives 2005, 10.0
            // gives 2008, 10.5 gives 2008 R2, 11.0 gives 2012 and 13.0 gives 2016. Example:
            // 10.50.1600.1 starts with 10.5 and selects 2008 R2, while 12.0 or 14.0 strings match
            // none of them.
            if (product_version.startsWith("8") || product_version.startsWith("08")){
                return new SQLServer2000DatabaseStrategy(datasource);
            }
            else if (product_version.startsWith("9") || product_version.startsWith("09")){
                return new SQLServer2005DatabaseStrategy(datasource);
            }
            else if (product_version.startsWith("10.0")){
                return new SQLServer2008DatabaseStrategy(datasource);	
            }
            else if (product_version.startsWith("10.5")){
                return new SQLServer2008R2DatabaseStrategy(datasource);	
            }
            else if (product_version.startsWith("11.0")){
                return new SQLServer2012DatabaseStrategy(datasource);
            }
            else if (product_version.startsWith("13.0")){
                return new SQLServer2016DatabaseStrategy(datasource);
            }
                else {
                    // Any other version uses the unknown strategy, which behaves like 2005 except
                    // that getDatabasePath has no default path.
                    return new SQLServerUnknownDatabaseStrategy(datasource);
                }
        }
        else if (product_name.toLowerCase().indexOf("db2") >= 0){
            // DB2 is matched anywhere in the lowercased name; any other product throws
            // SQLException quoting both name and version.
            return new DB2DatabaseStrategy(datasource);	
        }
        else {
            throw new SQLException("Unsupported database: \"" + product_name + " " + product_version + "\".");
        }
    }
    
    protected Project getProject(){
        // Strategies reach this through their enclosing helper instance for logging.
        return project;
    }
}
