package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.FileInputStream;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.ApplicationRegistry.ApplicationDefn;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Gets the version of the current application from the legacy registry key and/or the application registry.
 * 
 * <pre>
 * <b>Example</b>
 * &lt;getpreviousversion property="..." registry="..." name="..."/&gt;
 * <br/><br/>
 * <b>Attributes</b>
 * &lt;getpreviousversion property="..." legacykey="..." registry="..." name="..."/&gt;
 * </pre>
 * 
 * <table border="1">
 *  <tr>
 *   <th>Attribute</th>
 *   <th>Description</th>
 *   <th>Required</th>
 *  </tr>
 *  <tr>
 *   <td valign="top">property</td>
 *   <td>The name of the property to save the version.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">legacykey</td>
 *   <td>
 *    The legacy registry key that contains the current version number.<br/>
 *    Note: if specified, then <code>registry</code> and <code>name</code> are optional.
 *   </td>
 *   <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">registry</td>
 *   <td>
 *    The location of the application registry XML file.<br/>
 *    Note: if not specified, then <code>legacykey</code> is required.
 *   </td>
 *   <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">name</td>
 *   <td>
 *    The name of the application to fetch the version for.<br/>
 *    Note: if not specified, then <code>legacykey</code> is required.
 *   </td>
 *   <td valign="top">No</td>
 *  </tr>
 * </table>
 * </pre>
 * 
 * <h4>Note:</h4>
 * <ul>
 *  <li>On Windows the version is first fetched from the legacy registry key; if an application registry is specified,
 *  a version found there overrides it.</li>
 *  <li>This action implicitly sets the previous version, there is no <code>refid</code>.</li>
 *  <li>A message is logged if the previous version cannot be fetched.</li> 
 * </ul>
 */
public class GetPreviousVersion extends AAction
{
   // Internal Attributes
   private String legacy_key = null;
   private String property = null;
   private String registry = null;
   private String name = null;
   
   /**
    * Run this action.
    * 
    * @param monitor The progress monitor sink.
    * 
    * @throws InstallException if there is an error.
    */
   @Override
   public void execute( IProgressMonitor monitor ) throws InstallException
   {
      // Stays null unless the registry key lookup returns a value; that decides whether a missing
      // application registry is still worth logging.
      String legacy_version = null;
      
      // Try to fetch from registry key
      if ( PlatformHelper.getInstance().isFamily( "windows" ) )
      {
         try
         {
            String legacy_key = getLegacyKey();
            
            if ( legacy_key != null )
            {
               // A null result leaves the property unset and falls through to the application
               // registry.
               legacy_version = RegistryHelper.getInstance().getValue( legacy_key );
               
               if ( legacy_version != null )
               {
                  getProject().setProperty( getProperty(), legacy_version );
               }
            }
         }
         catch ( Exception e )
         {
            // A failed key lookup is only logged, so the application registry can still supply the
            // version.
            log( "Failed to fetch previous version from registry using key: \"" + getLegacyKey() + "\"." );
         }
      }
      
      // Try to fetch from application registry
      if ( getRegistry() == null )
      {
         // The version from the key is already set, so nothing is logged.
         if ( legacy_version != null ) return; // don't bother checking app registry
         
         log( "Failed to fetch previous version from registry key and no application registry specified." );
         
         return;
      }
      
      ApplicationRegistry application_registry = new ApplicationRegistry();
      
      try
      {
         // A missing or unreadable file is logged, not thrown, leaving any version from the key in
         // place.
         application_registry.load( new FileInputStream( normalizeFile( getRegistry() ) ) );
      }
      catch ( Exception e )
      {
         log( "Failed to fetch previous version from application registry: \"" + getRegistry() + "\"." );
         
         return;
      }
      
      // init does not require a name when a legacy key is set, so this lookup may run with a null
      // name.
      ApplicationDefn application_defn = application_registry.getApplicationDefn( getName() );
      
      if ( application_defn == null )
      {
         log ( "No application registry definition found for: \"" + getName() + "\"." );
         
         return;
      }
      
      // Set the previous version
      String current_version = application_defn.getVersion();
      
      if ( current_version != null )
      {
         // Overwrites any version set from the key, so the application registry wins when both
         // exist.
         getProject().setProperty( getProperty(), current_version );
      }
   }
   
   /**
    * Get the value of the <code>legacykey</code> attribute with any properties substituted.
    * 
    * @return The value of the <code>legacykey</code> attribute with any properties substituted.
    */
   public String getLegacyKey()
   {
      return replaceProperties( this.legacy_key );
   }
   
   /**
    * Get the value of the <code>name</code> attribute with any properties substituted.
    * 
    * @return The value of the <code>name</code> attribute with any properties substituted.
    */
   public String getName()
   {
      return replaceProperties( this.name );
   }
   
   /**
    * Get the value of the <code>property</code> attribute with any properties substituted.
    * 
    * @return The value of the <code>property</code> attribute with any properties substituted.
    */
   public String getProperty()
   {
      return replaceProperties( this.property );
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
    * Initialize this action.
    * 
    * @throws InstallException if there is an error. 
    */
   @Override
   public void init() throws InstallException
   {
      // The checks run in order, so only the first missing attribute is reported.
      if ( this.property == null )
      {
         throw new AttributeNotSetException( this, "property" );
      }
      else if ( this.registry == null && this.legacy_key == null )
      {
         // A legacy key alone satisfies both the registry and name requirements.
         throw new AttributeNotSetException( this, "registry" );
      }
      else if ( this.name == null && this.legacy_key == null )
      {
         throw new AttributeNotSetException( this, "name" );
      }
   }
   
   /**
    * Set the value of the <code>legacykey</code> attribute.
    * 
    * @param legacy_key The value of the <code>legacykey</code> attribute.
    */
   public void setLegacyKey( String legacy_key )
   {
      this.legacy_key = legacy_key;
   }
   
   /**
    * Set the value of the <code>name</code> attribute.
    *
    * @param name The value of the <code>name</code> attribute.
    */
   public void setName( String name )
   {
      this.name = name;
   }

   /**
    * Set the value of the <code>property</code> attribute.
    *
    * @param property The value of the <code>property</code> attribute.
    */
   public void setProperty( String property )
   {
      this.property = property;
   }

   /**
    * Set the value of the <code>registry</code> attribute.
    *
    * @param application_registry The value of the <code>registry</code> attribute.
    */
   public void setRegistry( String application_registry )
   {
      this.registry = application_registry;
   }
   
}
