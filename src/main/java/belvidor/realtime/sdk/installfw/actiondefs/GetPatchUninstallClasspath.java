package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Application;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * Fetch a patch uninstall classpath for an application.
 * 
 * <pre>
 * <h2>Example</h2>
 * &lt;getpatchuninstallclasspath application="..." registry="..." list="..." /&gt;
 * <br/>
 * <h3>Attributes</h3>
 * &lt;getpatchuninstallclasspath application="..." registry="..." list="..." patch="..."&gt;
 *   &lt;application&gt;APPLICATION&lt;/application&gt;
 *   &lt;list&gt;LIST&lt;/list&gt;
 * &lt;/getpatchuninstallclasspath&gt;
 * </pre>
 * 
 * <table border="1">
 *  <tr>
 *   <th>Attribute</th>
 *   <th>Description</th>
 *   <th>Required</th>
 *  </tr>
 *  <tr>
 *   <td valign="top">application</td>
 *   <td>The name of the application.</td>
 *   <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">registry</td>
 *   <td>The location of the application registry XML file.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">patch</td>
 *   <td>The number of the patch to fetch the uninstall classpath entries for. If this attribute is not specified,<br/>
 *   the entries are fetched for <code>application</code> only.</td>
 *   <td valign="top">No</td>
 *  </tr>
 * </table>
 * <br/>
 * <table border="1">
 *  <tr>
 *   <th>Element</th>
 *   <th>Description</th>
 *   <th>Required</th>
 *  </tr>
 *  <tr>
 *   <td valign="top">application</td>
 *   <td>Element representation of a legacy application.</td>
 *   <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">list</td>
 *   <td>Array object in which the values will be stored.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 * </table>
 * </pre>
 * 
 * Note: The <code>application</code> attribute and the <code>application</code> element are mutually exclusive.
 */
public class GetPatchUninstallClasspath extends AAction
{
   // Internal Attributes
   private String application_name = null;
   /**
    * Set by addApplication; when set, execute takes the name from this element rather than from
    * the application attribute.
    */
   private Application application = null;
   private String registry = null;
   private ListType list = null;
   /**
    * Kept raw; getPatch substitutes properties and pads it only when it is read.
    */
   private String patch_number = null;
   
   /**
    * Add the <code>application</code> element.
    * 
    * @param application The <code>application</code> element.
    */
   public void addApplication( Application application )
   {
      this.application = application;
   }
   
   /**
    * Add the <code>list</code> element.
    * 
    * @param list The <code>list</code> element.
    */
   public void addList( ListType list )
   {
      this.list = list;
   }
   
   /**
    * Get the value of the <code>application</code> attribute with any properties substituted.
    * 
    * @return The value of the <code>application</code> attribute with any properties substituted.
    */
   public String getApplication()
   {
      // Properties are substituted on every call, so the value reflects the project state at the
      // time it is read.
      return replaceProperties( this.application_name );
   }
      
   /**
    * Get the value of the <code>patch</code> attribute.
    * 
    * @return The value of the <code>patch</code> attribute.
    */
   public String getPatch()
   {
      String patch = null;
      
      if ( this.patch_number != null )
      {
         // Left-pads the substituted value with zeros to a width of three, so a patch given as "7"
         // is looked up as "007" and "12" as "012".
         patch = ApplicationHelper.getInstance().padString( replaceProperties( this.patch_number ), 3, '0', false );
      }
      
      // Stays null when no patch attribute was set, which makes execute fetch the entries for the
      // whole application.
      return patch;
   }
   
   /**
    * Get the value of the <code>registry</code> attribute with any properties substituted.
    * 
    * @return The value of the <code>registry</code> attribute with any properties substituted.
    */
   public String getRegistry()
   {
      return replaceProperties( this.registry );
   }
   
   /**
    * Set the value of the <code>application</code> attribute.
    * 
    * @param application_name The value of the <code>application</code> attribute.
    */
   public void setApplication( String application_name )
   {
      this.application_name = application_name;
   }
         
   /**
    * Set the value of the <code>registry</code> attribute.
    * 
    * @param registry The value of the <code>registry</code> attribute.
    */
   public void setRegistry( String registry )
   {
      this.registry = registry;
   }
   
   /**
    * Set the value of the <code>patch</code> attribute.
    * 
    * @param patch_number The value of the <code>patch</code> attribute.
    */
   public void setPatch( String patch_number )
   {
      this.patch_number = patch_number;
   }
   
   /**
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
    */
   @Override
   public void init()
   {
      // registry is required
      if ( this.registry == null )
      {
         throw new AttributeNotSetException( this, "registry" );
      }
      // At least one of the two must be present; when both are given, the element wins in execute.
      if ( this.application == null && this.application_name == null )
      {
         throw new InstallException( this, "Either an \"application\" object or the name of an application must be specified for a \"" + "getpatchuninstallclasspath" + "\" action.", 1 );
      }
      
      // Check for applications
      if ( this.application != null && this.application.isReference() )
      {
         // A reference element is swapped for the object registered under its id, so execute reads
         // the name from the real definition.
         this.application = (Application)getProject().getReference( application.getRefId().getReferenceId() );
      }
      
      // Check for list
      if ( this.list == null )
      {
         // The list is required but, unlike in the scripts action, a reference list is not
         // resolved here; execute adds to this object as given.
         throw new ElementNotSetException( this, "list" );
      }
   }

   /**
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute()
    */
   @Override
   public void execute( IProgressMonitor monitor )
   throws InstallException
   {
      ApplicationHelper app_helper = ApplicationHelper.getInstance();
      // Relative registry paths resolve against the process working directory before
      // normalization.
      File registry_file = FileHelper.getInstance().normalize( new File( getRegistry() ).getAbsolutePath() );      
      String application_name = null;
      String patch_number = getPatch();
      
      if ( this.application != null )
      {
         // The element takes precedence over the application attribute when both are present.
         application_name = this.application.getName();
      }
      else
      {
         application_name = getApplication();
      }
      
      // A null patch selects the whole-application lookup below; the log line and the lookup must
      // branch on the same value.
      if ( patch_number != null )
      {
         log( "Fetching uninstall classpath entries for patch \"" + patch_number + "\"" );
      }
      else
      {
         log( "Fetching patch uninstall classpath entries for application \"" + application_name + "\"" );
      }      
      
      try
      {
         // The shared helper instance is loaded with this registry before each lookup, so the
         // lookup reads the file named by this action.
         app_helper.loadRegistry( new FileInputStream( registry_file ) );
         List uninstall_classpath = null;
         
         if ( patch_number != null )
         {
            uninstall_classpath = app_helper.getPatchUninstallClasspath( application_name, patch_number );
         }
         else
         {
            uninstall_classpath = app_helper.getPatchUninstallClasspath( application_name );
         }
         
         // Entries are appended, so anything already in the list is kept and duplicates are not
         // removed.
         this.list.addAll( uninstall_classpath );
      }
      catch ( Exception e )
      {
         // Any failure, including a missing registry file, is wrapped with the application name
         // and absolute registry path.
         throw new InstallException( this, 
                     "Error occurred while fetching the classpath entries to be " + 
                     "included for the uninstall of the application " + 
                     "\"" + application_name + "\" from the application registry located " + 
                     "in \"" + registry_file.getAbsolutePath() + "\"",
                     1, e );
      }
   }
}
