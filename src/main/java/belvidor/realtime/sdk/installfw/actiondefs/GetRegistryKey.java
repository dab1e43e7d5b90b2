package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;

/**
 * Fetch a list of values for a registry key.
 * 
 * <pre>
 * <h2>Example</h2>
 * &lt;getregistrykey root="..." key="..." refid="..."/&gt;
 * 
 * <h3>Attributes</h3>
 * &lt;getregistrykey root="..." key="..." refid="..."&gt;
 * &lt;/getregistrykey&gt;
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
 *   <td valign="top">refid</td>
 *   <td>The unique id referring to the object into which the values will be stored.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 * </table>
 * 
 */
public class GetRegistryKey extends AAction
{
   // Internal Attributes
   private String root = null;
   private String key = null;
   private String ref_id = null;
   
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
    * The unique id that the object containing the values will be referred to as.  
    * 
    * @param ref_id The unique id of the object containing the values.
    */
   public void setRefId( String ref_id )
   {
      this.ref_id = ref_id;
   }
   
   /**
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
    */
   @Override
   public void init() throws InstallException
   {
      // Check for required attributes
      if ( this.root == null )
      {
         throw new AttributeNotSetException( this, "root" );
      }
      if ( this.key == null )
      {
         throw new AttributeNotSetException( this, "key" );
      }
      if ( this.ref_id == null )
      {
         throw new AttributeNotSetException( this, "refid" );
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
      // Root and key are passed as given, without property substitution.
      registry_key.setRoot( this.root );
      registry_key.setKey( this.key );
      
      log( "Fetching registry values for \"" + this.root + "\\" + this.key + "\"." );
      
      try
      {
         // The helper returns the object that is registered below, which may differ from the one
         // built above.
         registry_key = RegistryHelper.getInstance().getValues( registry_key );
      }
      catch ( Exception e )
      {
         throw new InstallException( this, "Error occurred while fetching values for \"" + this.root + "\\" + this.key + "\".", 1, e );
      }
      
      // Registered only after a successful fetch, so a failure leaves the reference id unset.
      getProject().addReference( this.ref_id, registry_key );
   }
}
