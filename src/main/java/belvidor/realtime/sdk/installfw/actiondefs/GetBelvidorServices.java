package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * Get the names of the Belvidor services.
 * 
 * <pre>
 * <h2>Example</h2>
 * 
 * &lt;getpostilionservices list="..."/&gt;
 * 
 * <h3>Attributes</h3>
 * 
 * &lt;getpostilionservices list="..."&gt;
 *   &lt;list&gt;LIST&lt;/list&gt;
 * &lt;/getpostilionservices&gt;
 * </pre>
 * 
 * <table border="1">
 *  <tr>
 *   <th>Element</th>
 *   <th>Description</th>
 *   <th>Required</th>
 *  </tr>
 *  <tr>
 *   <td valign="top">list</td>
 *   <td>Array object in which the service names will be stored.</td>
 *   <td valign="top">Yes</td>
 *  </tr>
 * </table>
 * 
 */
public class GetBelvidorServices extends AAction
{
   // Internal Attributes
   private ListType list = null;
   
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
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
    */
   @Override
   public void init()
   {
      // Check for list
      if ( this.list == null )
      {
         // This null check must come before the isReference call below.
         throw new ElementNotSetException( this, "list" );
      }
      
      // Check for list element
      if ( this.list.isReference() )
      {
         // A reference list is swapped for the registered list, so the names land in the shared
         // object rather than in the placeholder.
         this.list = (ListType)getProject().getReference( this.list.getRefId().getReferenceId() );
      }
   }

   /**
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute()
    */
   @Override
   public void execute( IProgressMonitor monitor )
   throws InstallException
   {      
      try
      {
         // An exception while listing services, or a non-string entry, aborts the action through
         // the catch below.
         List services = ServiceHelper.getInstance().getBelvidorServices();
         
         for ( Iterator services_iter = services.iterator(); services_iter.hasNext(); )
         {
            String service_name = (String)services_iter.next();
            // Names are appended one at a time; any names added before a failure stay in the list.
            this.list.add( service_name );
         }
      }
      catch ( Exception e )
      {
         throw new InstallException( this, "Error occurred while fetching the Belvidor services.", 1, e );
      }
   }
}
