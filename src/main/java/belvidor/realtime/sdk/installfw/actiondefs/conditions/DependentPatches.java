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
 * An ICondition that can be used to determine if there are patches on a Belvidor RealTime that will not 
 * work without the patch being evaluated.
 */
public class DependentPatches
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
  private String                     application            = null;
  /** property in which to store the list of dependant patch numbers */  
  private String                     dependants_property    = null;
  /** the patch number*/
  private String                     patch_number           = null;

  //=========================================================================================================
  // Element Methods
  //=========================================================================================================

  @Override
  public boolean evaluate()
    throws InstallException
  {
    // Load the application registry
    ApplicationRegistry application_registry = new ApplicationRegistry();
    // A registry that cannot be loaded makes the condition false, the same as finding dependent
    // patches.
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
    ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn(getApplication());
    // Unlike DependentApplications, an application missing from the registry makes this condition
    // true, since nothing can depend on its patches.
    if (application_defn == null)
    {
      // the application was not yet installed.
      return true;
    }

    String dependants_string = "";

    // The patch number passed here is the zero-padded form from getPatch.
    List dependants = ApplicationHelper.getInstance().getPatchesDependentOn(getApplication(), getPatch());
    // Any dependent patch makes the condition false; an empty list makes it true.
    if (!dependants.isEmpty())
    {
      Iterator dependants_iter = dependants.iterator();
      while (dependants_iter.hasNext())
      {
        ApplicationRegistry.PatchDefn patch_defn = (ApplicationRegistry.PatchDefn)dependants_iter.next();
        // The leading "; " added here is stripped by substring(2) below, e.g. "; 004; 007" becomes
        // "004; 007".
        dependants_string+= "; " + patch_defn.getNumber();
      }
      
      if (getDependantsProperty() != null)
      {
        getProject().setProperty(getDependantsProperty(), dependants_string.substring(2));
      }

      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * @return The application registry file
   */
  public String getRegistry()
  {
    return replaceProperties(registry);
  }

  /**
   * @return The application whose dependants to check
   */
  public String getApplication()
  {
    return replaceProperties(application);
  }
  
  /**
   * @return The property to set with a ";" delimited set of dependant patch numbers
   */
  public String getDependantsProperty()
  {
    return replaceProperties(dependants_property);
  }

  /**
   * @return The patch to check for dependencies
   */
  public String getPatch()
  {
    // Pads the patch number on the left with '0' to three characters, e.g. "7" becomes "007", so
    // it matches the stored patch numbers.
    return ApplicationHelper.getInstance().padString(replaceProperties(patch_number), 3, '0', false);
  }
  
  /**
   * The error names the attribute "patch" because the setter is setPatch, even though the field is
   * patch_number.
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
    if (application == null)
    {
      throw new AttributeNotSetException(this, "application");
    }
    if(patch_number == null)
    {
      throw new AttributeNotSetException(this, "patch");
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
   * Set the application for which to check the dependants.
   * 
   * @param name string
   */
  public void setApplication(String name)
  {
    this.application = name;
  }
  
  /**
   * Sets the name of a property that will be set to a list of dependant 
   * patch numbers separated by ";".
   * 
   * @param dependants_property string
   */
  public void setDependantsProperty(String dependants_property)
  {
    this.dependants_property = dependants_property;
  }

  /**
   * Sets which patch number to check for dependencies
   * 
   * @param patch_number
   */
  public void setPatch(String patch_number)
  {
    this.patch_number = patch_number;
  }
}
