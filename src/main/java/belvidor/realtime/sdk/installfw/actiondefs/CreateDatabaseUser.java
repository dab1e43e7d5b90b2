package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Install action that creates a database user through the data source, and skips the work when a
 * user of that name already exists.
 */
public class CreateDatabaseUser extends AAction {
    // Members
    private DataSource datasource = null;
    private String     name = null;
    private String     role_name = null;
    private String     login_name = null;
    private String     default_schema = null;
    
    // Methods
    public void addDataSource(DataSource datasource) {
        this.datasource = datasource;
    }

    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) {
        log("Creating database user \"" + getName() + "\"", monitor);
        
        // Any failure in the existence check or the create and default schema calls below is
        // wrapped in an InstallException that names the user.
        DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
        try {
            // The existence check makes the action safe to rerun: a second run logs and returns
            // instead of failing on a duplicate user.
            if (database_helper.doesUserExist(datasource, getName())) {
                log("Skipping creation of database user \"" + getName() + "\" as it already exists.", 3);
                return; // Skip as the user already exists
            }
            
            // Role and login pass through property replacement, so unset values reach the helper
            // as whatever replaceProperties returns for null.
            database_helper.createUser(datasource, getName(), getRole(), getLogin());
            
            if (getDefaultSchema() != null) {
                database_helper.setDefaultSchema(datasource, getName(), getDefaultSchema());
            }
        } 
        catch (Exception e) {
            throw new InstallException(this, "Error occurred while creating database user \"" + getName() + "\".", 1, e);
        }
    }
    
    
    /**
     * Sets the default schema for the database user.
     * 
     * @param the default schema for the database user.
     */
    public void setDefaultSchema(String default_schema) {
        this.default_schema = default_schema;
    }

    
    public String getDefaultSchema() {
        return replaceProperties(default_schema);
    }

    
    public String getLogin() {
        return replaceProperties(login_name);
    }
    
    
    /**
     * Sets the login name to associated with the database user.
     * 
     * @param the login for the account to associate with the database user name.
     */
    public void setLogin(String login_name) {
        this.login_name = login_name;
    }
    
    
    public String getName() {
        return replaceProperties(name);
    }


    /**
     * Sets name of the database user to create.
     * 
     * @param the name of the database user to create.
     */
    public void setName(String name) {
        this.name = name;
    }


    public String getRole() {
        return replaceProperties(role_name);
    }

    
    /**
     * Sets the name of the database role to assign to the new user.
     * 
     * @param the name of the database role to assign to the new user.
     */
    public void setRole(String role_name) {
        this.role_name = role_name;
    }


    // Documentation Inherited
    @Override
    public void init() {
        // Only name and datasource are required here; role, login and default schema are optional
        // at this stage.
        if (name == null) {
            throw new ElementNotSetException(this, "name");
        }
        
        if (datasource == null) {
            throw new ElementNotSetException(this, "datasource");
        }
    }
}
