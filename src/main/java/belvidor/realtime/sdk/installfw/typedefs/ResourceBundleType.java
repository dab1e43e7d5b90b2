package belvidor.realtime.sdk.installfw.typedefs;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
    Represents the object &lt;resourcebundle&gt; created in the XML script.
    {@footer}
*/

public class ResourceBundleType extends ADataType
{
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Property Methods
     //--------------------------------------------------------------------------------------------------------------------------------------

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : set/getResource()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String resource = null;

          /**
               Sets the resource key.
               @param resource The resource name.
          */
     public void setResource( String resource )
     {
          // The name is stored before loading, so it stays set even if getBundle throws
          // MissingResourceException.
          this.resource = resource;
          // The bundle is loaded as soon as the attribute is set, so an unknown bundle name fails
          // when the script is parsed rather than on first use.
          setBundle( ResourceBundle.getBundle(this.resource) );
     }          

          /**
               Retrieves the resource key.
               @return The resource name as a string.
          */
     public String getResource()
     {
          if( isReference() )
               return getReferenceObject().getResource();
          return resource;
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getBundle()
     //--------------------------------------------------------------------------------------------------------------------------------------

     private ResourceBundle bundle = null;

          /**
               Retrieves the resource bundle.
               @return The resource bundle.
          */
     public ResourceBundle getBundle()
     {
          // A reference uses the bundle loaded by the object it refers to.
          if( isReference() )
               return getReferenceObject().getBundle();
          return bundle;
     }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Data Methods
     //--------------------------------------------------------------------------------------------------------------------------------------
               
          /**
               Returns a string value from the resource bundle.
               @param key The key for the string in the resource bundle.
               @return Returns the string from the resource bundle. If a
                       string is not found, then the key name is returned
                       with an ! before and after it.
          */
     public String getString( String key )
     {
          try
          {
               // If no bundle was ever set, getBundle returns null and this throws
               // NullPointerException, which the catch below does not handle.
               return getBundle().getString( key );
          }
          catch( MissingResourceException e )
          {
               // A missing key is shown as "!key!" instead of throwing, so the gap can be seen in
               // the output.
               return '!' + key + '!';
          }
     }     

               /**
                    Returns a string value from the resource bundle, substituting
                    the given values for any parameters found in the resource.
                    @param key The key for the string in the resource bundle.
                    @param parameters The values for the parameters that are
                                      embedded in a string.
                    @return Returns the string from the resource bundle. If a
                            string is not found, then the key name is returned
                            with an ! before and after it.
               */
     public String getString( String key, Object... parameters )
     {
          String value = null;
          try
          {
               value = getBundle().getString( key );
          }
          catch( MissingResourceException e )
          {
               // A missing key returns "!key!" without formatting, so the parameters are ignored.
               return '!' + key + '!';
          }
          // MessageFormat rules apply: {0} is the first parameter, and single quotes escape text.
          // For example, "Copy {0}" with "a.txt" gives "Copy a.txt".
          return MessageFormat.format( value, parameters );
     }
     
     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     protected ResourceBundleType getReferenceObject()
     {
          return (ResourceBundleType) getCheckedReferenceObject( ResourceBundleType.class, "resourcebundle" );
     }
     
     /**
          Internal use only. Sets the resource bundle object.
          @param bundle The bundle.
     */
     protected void setBundle( ResourceBundle bundle )
     {
          // This only stores the bundle; it does not change the resource name.
          this.bundle = bundle;
     }
}
