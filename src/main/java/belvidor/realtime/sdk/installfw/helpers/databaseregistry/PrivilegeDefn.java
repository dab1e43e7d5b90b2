package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Definition of a granted privilege. The privilege itself is stored as the base class's name.
 */
public class PrivilegeDefn extends ADatabaseObjectDefn {
    /**
     * The object name.
     */
    protected String object_name = null;

    /**
     * The object type.
     */
    protected String object_type = null;
    
    /**
     * The grantee. 
     */
    protected String grantee = null;
    
    /**
     * Assigns the given privileges to the privilege definition object.
     * @param object_name - The object name
     * @param object_type - The object type
     * @param grantee - The grantee object
     * @param privilege - The privilege
     * @param privilege_defn - The privilege definition
     */
    public PrivilegeDefn(String object_name, String object_type, String grantee, String privilege, String[] privilege_defn)
    {
        // The privilege is passed as the base name, which is why getPrivilege returns getName().
        super(privilege, privilege_defn);
        
        this.object_name = object_name;
        this.object_type = object_type;
        this.grantee = grantee;
    }

    public String getObjectName() {
        return object_name;
    }

    public String getObjectType() {
        return object_type;
    }

    /**
     * @return The privilege, kept as the definition's name.
     */
    public String getPrivilege() {
        return getName();
    }
    
    public String getGrantee() {
        return grantee;
    }
}
