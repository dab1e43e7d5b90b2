package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;

/**
 * Fetch a list of subkeys for a registry key.
 * 
 * <pre>
 * <h2>Example</h2>
 * &lt;getregistrysubkeys root="..." key="..." list="..." pattern="..."/&gt;
 * 
 * <h3>Attributes</h3>
 * &lt;getregistrysubkeys root="..." key="..." pattern="..." exclude="..." list="..."&gt;
 *   &lt;list&gt;LIST&lt;/list&gt;
 * &lt;/getregistrysubkeys&gt;
 * </pre>
 * 
 * <table border="1">
 *  <tr>
 *   <th>Attribute</th>
 *   <th>Description</th>
 *   <th>Required</th>
 *  </tr>
 *  <tr>
 *   <td valign="top">root</td>
 *   <td>The root registry key.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">key</td>
 *   <td>The registry key for which the values are to be fetched.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">pattern</td>
 *   <td>
 *    The pattern that the subkeys must match. The subkeys that are added to the list will be those<br/>
 *    that match this pattern. If no pattern is specified all subkeys will be fetched.
 *   </td>
 *   <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *   <td valign="top">exclude</td>
 *   <td>
 *    The pattern to exclude subkeys from the list. This pattern is used to exclude subkeys<br/>
 *    from the list even if they would have been also matched by the <code>pattern</code> attribute.
 *   </td>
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
 *   <td valign="top">list</td>
 *   <td>Array object in which the values will be stored.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 * </table>
 * 
 */
public class GetRegistrySubkeys extends AAction
{
   // Internal Attributes
   private String root = null;
   private String key = null;
   private Pattern match_pattern = null;
   private Pattern exclude_pattern = null;
   private ListType list = null;
   
   /**
    * Set the pattern to match subkeys to.
    * 
    * @param pattern The pattern to match subkeys to.
    */
   public void setPattern( String pattern )
   {
      // Properties are substituted when the attribute is set, not when the action runs, and an
      // invalid regex fails here.
      this.match_pattern = Pattern.compile( replaceProperties( pattern ) );
   }
   
   /**
    * Set the pattern to exclude subkeys.
    * 
    * @param exclude The pattern to exclude subkeys.
    */
   public void setExclude( String exclude )
   {
      // Properties are substituted when the attribute is set, and an invalid regex fails here.
      this.exclude_pattern = Pattern.compile( replaceProperties( exclude ) );
   }
   
   /**
    * Set the list to save the subkeys to.
    * 
    * @param list The list to save the subkeys to.
    */
   public void addList( ListType list )
   {
      this.list = list;
   }
   
   /**
    * Set the root element for the registry key.
    * 
    * @param root The root element for the registry key.
    */
   public void setRoot( String root )
   {
      this.root = root;
   }
   
   /**
    * Set the path to the registry key.
    * 
    * @param key The location of the registry key.
    */
   public void setKey( String key )
   {
      this.key = key;
   }
   
   /**
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
    */
   @Override
   public void init() throws InstallException
   {
      // Check for attributes
      if ( this.root == null )
      {
         throw new AttributeNotSetException( this, "root" );
      }
      if ( this.key == null )
      {
         throw new AttributeNotSetException( this, "key" );
      }
      // Unlike other list actions, a reference list is not resolved here; execute adds to this
      // object as given.
      if ( this.list == null )
      {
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
      RegistryKey registry_key = new RegistryKey();
      registry_key.setRoot( this.root );
      registry_key.setKey( this.key );
      
      log( "Fetching registry subkeys for \"" + this.root + "\\" + this.key + "\"." );
      
      try
      {
         ArrayList subkeys = RegistryHelper.getInstance().getSubkeys( registry_key );
         
         for ( Iterator subkeys_iter = subkeys.iterator(); subkeys_iter.hasNext(); )
         {
            String subkey_name = (String)subkeys_iter.next();
            
            // Without a match pattern every subkey that the exclude pattern does not find is
            // added.
            if ( this.match_pattern == null )
            {
               // Add all subkeys not excluded
               if ( this.exclude_pattern == null || !this.exclude_pattern.matcher( subkey_name ).find() )
               {
                  this.list.add( subkey_name );
               }
            }
            else
            {
               Matcher matcher = this.match_pattern.matcher( subkey_name );
               
               // The match pattern must match the whole subkey name.
               if ( matcher.matches() )
               {
                  if ( this.exclude_pattern == null )
                  {
                     // Matched subkey and no exclusion pattern
                     this.list.add( subkey_name );
                  }
                  else
                  {
                     Matcher excluder = this.exclude_pattern.matcher( subkey_name );
                     
                     // The exclude pattern needs only to be found somewhere in the name, so "tmp"
                     // excludes "mytmpkey".
                     if ( !excluder.find() )
                     {
                        // Matched subkey but doesn't match exclusion pattern
                        this.list.add( subkey_name );
                     }
                  }
               }
            }
         }
      }
      catch ( Exception e )
      {
         // Subkeys added before a failure remain in the list.
         throw new InstallException( this, "Error occurred while fetching subkeys for \"" + this.root + "\\" + this.key + "\".", 1, e );
      }
   }
}
