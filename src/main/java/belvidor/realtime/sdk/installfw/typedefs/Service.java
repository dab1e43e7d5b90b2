package belvidor.realtime.sdk.installfw.typedefs;

/**
    Represents a &lt;service&gt; element in the XML script.
    {@footer}
*/
public class Service extends ADataType
{
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Property Methods
     //--------------------------------------------------------------------------------------------------------------------------------------

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getDescription/setDescription()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional     
     //--------------------------------------------------------------------------------------------------------------------------------------
          
     private String description = null;

     /**
      * A reference takes every property from the referenced service; its own fields are not used.
      */
     public String getDescription()
     {
          if( isReference() )
               return getReferenceObject().getDescription();
          // Placeholders are expanded when the value is read; a null field gives whatever
          // replaceProperties returns for null.
          return replaceProperties( description );
     }
          
               /**
                    Sets the description of the service.
                    @param description The description as a string.
               */
     public void setDescription( String description )  { this.description = description; }
          
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : set/getDisplayName()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------
          
     private String display_name = null;

          /**
               Sets the display name of the service.
               @param display_name The name as a string.
          */
     public void setDisplayName( String display_name )   { this.display_name = display_name; }

          /**
               Retrieves the display name of the service.
               @return The name as a string.
          */
     public String getDisplayName()
     {
          if( isReference() )
               return getReferenceObject().getDisplayName();
          return replaceProperties( display_name );
     }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getImagePath/setImagePath()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String image_path = null;

          /**
               Retrieves the image_path of the service.
               @return The image path as a string.
          */          
     public String getImagePath()
     {
          // The image path is stored as given and expanded on each read, so a property changed
          // later affects the next read.
          if( isReference() )
               return getReferenceObject().getImagePath();
          return replaceProperties( image_path );
     }

          /**
               Sets the image_path of the service.
               @param binary_path The image path as a string.
          */
     public void setImagePath( String binary_path )   { this.image_path = binary_path; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getName/setName()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String name = null;

          /**
               Retrieves the name of the service.
               @return The name of the service.
          */
     public String getName()
     {
          if( isReference() )
               return getReferenceObject().getName();
          return replaceProperties( name );
     }

          /**
               Sets the internal name of the service.
               @param name The name of the service.
          */
     public void setName( String name )  { this.name = name; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : get/setPassword()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String password = null;

          /**
               Retrieves the password of the account for the service if the service runs on a user account.
               @return The password.
          */
     public String getPassword()
     {
          // The password goes through the same property expansion as the other attributes.
          if( isReference() )
               return getReferenceObject().getPassword();
          return replaceProperties( password );
     }

          /**
               Sets the password of the account for the service if the service runs on a user account.
               @param password The account password.
          */          
     public void setPassword( String password )   { this.password = password; }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : getUsername/setUsername()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : [Attribute]
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String username = null;

          /**
               Retrieves the user account name for the service.
               @return The account name.
          */
     public String getUsername()
     {
          if( isReference() )
               return getReferenceObject().getUsername();
          return replaceProperties( username );
     }

          /**
               Sets the user account name for the service.
               @param username The account name.
          */          
     public void setUsername( String username )  { this.username = username; }
     
     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     protected Service getReferenceObject()
     {
          // The referenced object must be a Service, with "service" as the element name passed to
          // the check.
          return (Service) getCheckedReferenceObject( Service.class, "service" );
     }     
}
