package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;

/**
 * An ICondition that can be used to determine if there are other Belvidor RealTime applications that are dependent on some application in the application registry.
 */
public class DependentApplications
  extends
    AComponent
  implements
    ICondition
{
  //=========================================================================================================
  // Members
  //=========================================================================================================
  /** the application registry file containing the dependency definitions */
  private String                     registry               = null;
  /** the application whose dependants are to be checked */
  private String                     name                   = null;
  /** if specified, only dependants requiring a higher version than this are considered */
  private String                     minimum_version        = null;
  /** property in which to store the list of dependant application names */  
  private String                     dependants_property    = null;

  //=========================================================================================================
  // Element Methods
  //=========================================================================================================

  @Override
  public boolean evaluate()
    throws InstallException
  {
    // Load the application registry
    ApplicationRegistry application_registry = new ApplicationRegistry();
    // Any failure to open or parse the registry file, including a missing file, makes the
    // condition false rather than raising an InstallException.
    try
    {
      application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
    }
    catch (Exception e)
    {
      // intentionally ignored
      return false;
    }

    // Get the application from the registry
    ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn(getName());
    // An application absent from the registry is reported as having no acceptable state, so the
    // condition is false.
    if (application_defn == null)
    {
      return false;
    }

    // Each name is appended as "; name", so the string starts with a two-character separator that
    // is stripped before it is stored.
    String dependants_string = "";
    // Starts true and becomes false as soon as one dependant is counted; with no dependants the
    // condition holds.
    boolean result = true; 

    // Dependants come from ApplicationHelper, not from the registry loaded above; that registry is
    // only used to check that the named application exists.
    List dependants = ApplicationHelper.getInstance().getApplicationsDependentOn(getName());
    Iterator dependants_iter = dependants.iterator();
    while (dependants_iter.hasNext())
    {
      ApplicationRegistry.ApplicationDefn app_defn = (ApplicationRegistry.ApplicationDefn)dependants_iter.next();
      // Without a minimum version, every dependant counts; with one, only dependants whose
      // required version is above it count.
      if (getMinimumVersion() != null)
      {
        // Get the dependent application's dependency on this application.
        ApplicationRegistry.ApplicationDependencyDefn dep_defn = app_defn.getDependency(getName());
        
        // Only interested if the dependant specifies a minimum version and that version is 
        // higher than the given minimum version.
        if (dep_defn.getMinimumVersion() != null && ApplicationHelper.getInstance().compareVersions(getMinimumVersion(), dep_defn.getMinimumVersion()) == -1)
        {
          // compareVersions returning -1 means the given minimum is lower than the dependant's
          // requirement, e.g. given "5.2" and required "5.3", so this dependant still needs a
          // newer version.
          dependants_string+= "; " + app_defn.getName();
          result = false;
        } 
      }
      else
      {
        dependants_string+= "; " + app_defn.getName();
        result = false;
      }
    }

    // The property is only set when at least one dependant was counted, so substring(2) always has
    // a leading "; " to drop, e.g. "; A; B" becomes "A; B".
    if (getDependantsProperty() != null && result == false)
    {
      // An existing property of the same name may be left unchanged, depending on how the project
      // handles properties that are already set.
      getProject().setProperty(getDependantsProperty(), dependants_string.substring(2));
    }
    
    
    
    return result;
  }

  /**
   * @return the application registry file
   */
  public String getRegistry()
  {
    return replaceProperties(registry);
  }

  /**
   * @return the minimum version to check
   */
  public String getMinimumVersion()
  {
    return replaceProperties(minimum_version);
  }

  /**
   * @return the application whose dependants to check
   */
  public String getName()
  {
    return replaceProperties(name);
  }
  
  /**
   * @return the property to set with a ";" delimited set of dependant application names
   */
  public String getDependantsProperty()
  {
    return replaceProperties(dependants_property);
  }

  /**
   * Only registry and name are required; minimum_version and dependants_property may stay null.
   */
  @Override
  public void init()
    throws InstallException
  {
    // Validate attributes
    if (registry == null)
    {
      throw new AttributeNotSetException(this, "registry");
    }
    if (name == null)
    {
      throw new AttributeNotSetException(this, "name");
    }

  }

  /**
   * Set the application registry file that has the dependency definitions.
   * 
   * @param application_registry string
   */
  public void setRegistry(String application_registry)
  {
    this.registry = application_registry;
  }

  /**
   * Set the minimum version for dependants to be considered.
   * <p>
   * If an applications dependency on this application is at this version or lower, that dependant is not considered a dependant.
   * 
   * @param minimum_version string
   */
  public void setMinimumVersion(String minimum_version)
  {
    this.minimum_version = minimum_version;
  }
  
  /**
   * Set the application for which to check the dependants.
   * 
   * @param name string
   */
  public void setName(String name)
  {
    this.name = name;
  }

  
  
  /**
   * Sets the name of a property that will be set to a list of dependant application's separated by ";".
   * 
   * @param dependants_property string
   */
  public void setDependantsProperty(String dependants_property)
  {
    this.dependants_property = dependants_property;
  }
}
