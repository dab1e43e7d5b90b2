/*
 * Action that adds a database user to a role through DatabaseHelper, using a nested data source.
 * Role and member are stored as given and passed through replaceProperties each time they are
 * read, so execute works with the resolved values.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Adds the specified database user as a member to the specified role.
 */
public class AddDatabaseRoleMember extends AAction {

    private DataSource datasource = null;
    private String role = null;
    private String member = null;

    public void addDataSource( DataSource datasource ) {
        this.datasource = datasource;
    }

    public void setRole( String role ) {
        this.role = role;
    }

    public String getRole() {
        return ( replaceProperties( role ) );
    }

    /**
     * Must run before execute, which uses datasource without a null check. Role is checked first,
     * so when several settings are missing only the role is reported.
     */
    public void init() {
        if ( role == null ) throw new ElementNotSetException( this, "role" );
        if ( member == null ) throw new ElementNotSetException( this, "member" );
        if ( datasource == null ) throw new ElementNotSetException( this, "datasource" );
    }

    public void execute( IProgressMonitor monitor ) {
        log( "Adding \"" + getMember() + "\" to \"" + getRole() + "\" database role.", monitor );

        // Add the member to the role through the database helper
        DatabaseHelper database_helper = DatabaseHelper.getInstance( getProject() );
        try {
            database_helper.addRoleMember( datasource, getRole(), getMember() );
        }
        catch ( Exception e ) {
            // Any failure from the helper, checked or unchecked, is wrapped in an InstallException
            // that names member and role and keeps the original as its cause.
            throw new InstallException( this, "Error occurred while adding member \"" + getMember() + "\" to " +
                "the \"" + getRole() + "\" database role.", 1, e );
        }
    }

    public void setMember( String member ) {
        this.member = member;
    }

    public String getMember() {
        return ( replaceProperties( member ) );
    }
}
