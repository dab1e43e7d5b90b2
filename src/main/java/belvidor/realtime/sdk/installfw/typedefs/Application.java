/*
 * Holds product details for an install as raw strings set by attribute setters: name, version,
 * previous version, install type, edition, database server type, location directory, licensing
 * flag and description. Each getter either forwards to the Application named by the "refid"
 * attribute, found through getReferenceObject, or runs replaceProperties over its own stored
 * string, so property expansion happens when a value is read, not when it is set.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import belvidor.realtime.sdk.installfw.core.Project;

/**
 * The Application represents a grouping of application information related to a particular product.
 */
public class Application extends ADataType
{
	private String name;
	/**
	 * Kept apart from the private description in ADataType; setDescription and getDescription are
	 * both overridden here, so this class never writes the base class field.
	 */
	private String description;
	private String version;
	private String previous_version;
	private String install_type;
	private String database_server_type;
	private String application_edition;
	private String locationdir;
	private String licensed;
	
	/**
	 * The project is handed to the inherited setProject.
	 */
	public Application(Project project) { super.setProject(project); }
	public Application() { }
	
	//----------------------------------------------------------------
	// Setters
	//----------------------------------------------------------------
	
    /**
     * @param name The name to set.
     */
    public void setName(String name) { this.name = name; }
    
	public void setDatabaseServerType(String db_server_type) { this.database_server_type = db_server_type;}
	
	@Override
	public void setDescription(String description) { this.description = description;}
	
	public void setVersion(String version) { this.version = version;}
	
	public void setPreviousVersion(String previous_version) { this.previous_version = previous_version;}
	
	public void setInstallType(String install_type) { this.install_type = install_type;}
	
	public void setApplicationEdition(String edition) { this.application_edition = edition;}
	
	public void setLocationDir(String location) { this.locationdir = location;}
	
	public void setLicensed(String licensed) { this.licensed = licensed;}
	
	//-----------------------------------------------------------------
	// Getters
	//-----------------------------------------------------------------
	
	public String getName() 
	{ 
		// When this instance is a reference, the value comes from the referenced Application,
		// which may itself forward again, so a chain of refids ends at the first instance without
		// one.
		if ( isReference() ) return (getReferenceObject().getName());
		return replaceProperties( name ); 
	}
	
	public String getDatabaseServerType() 
	{ 
		if ( isReference() ) return (getReferenceObject().getDatabaseServerType()); 
		return ( replaceProperties( database_server_type ));
	}
	
	@Override
	public String getDescription() 
	{ 
		if ( isReference() ) return (getReferenceObject().getDescription());
		return replaceProperties( description ); 
	}
	
	public String getVersion() 
	{ 
		if ( isReference() ) return (getReferenceObject().getVersion());
		return replaceProperties( version ); 
	}
	
	public String getPreviousVersion() 
	{ 
		if ( isReference() ) return (getReferenceObject().getPreviousVersion());
		return replaceProperties( previous_version ); 
	}
	
	public String getInstallType() 
	{ 
		if ( isReference() ) return (getReferenceObject().getInstallType());
		return replaceProperties( install_type ); 
	}
	
	public String getApplicationEdition() 
	{ 
		if ( isReference() ) return (getReferenceObject().getApplicationEdition());
		return replaceProperties( application_edition ); 
	}
	
	public String getLocationDir() 
	{ 
		if ( isReference() ) return (getReferenceObject().getLocationDir());
		return replaceProperties( locationdir ); 
	}
	
	public String getLicensed() 
	{ 
		if ( isReference() ) return (getReferenceObject().getLicensed());
		return replaceProperties( licensed ); 
	}
	
	//----------------------------------------------------------------------------------------------
	// Internal
	//----------------------------------------------------------------------------------------------
	protected Application getReferenceObject()
	{ 
		// getCheckedReferenceObject runs the circular-reference check only while isChecked() is
		// false, then throws an InstallException naming "application" if the referenced object is
		// not an Application, so this cast cannot fail.
		return (Application) super.getCheckedReferenceObject( Application.class , "application" );  
	}
}
