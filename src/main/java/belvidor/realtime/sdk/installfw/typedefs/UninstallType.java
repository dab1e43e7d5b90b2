package belvidor.realtime.sdk.installfw.typedefs;

import java.util.ArrayList;
import java.util.List;

/**
    Represents a &lt;uninstalltype&gt; object created in the XML script.
    {@footer}
*/

public class UninstallType extends ADataType
{
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  Property Methods
     //--------------------------------------------------------------------------------------------------------------------------------------

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : addProperty()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Element
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private List<Property> properties = new ArrayList<Property>();

          /**
               Adds a new property object.
               @param property The property.
          */
     public void addProperty( Property property )  {  properties.add( property ); }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : get/setEnabled()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Attribute
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String enabled = null;
     
          /**
               Retrieves the flag indicating whether the uninstall type is enabled. 
               By default, it is enabled.
               @return <tt>true</tt> if the uninstall type is enabled, <tt>false</tt> otherwise.
          */
     public boolean getEnabled()
     {
          // Defaults to enabled when the attribute is absent. Any text other than "true" (in any
          // letter case) disables it.
          boolean enabled = true;
          if( this.enabled != null )
          {
               try
               {
                    // parseBoolean does not throw, so the catch only covers failures from
                    // replaceProperties.
                    enabled = Boolean.parseBoolean( replaceProperties( this.enabled ) );
               }
               catch( Exception e )
               {   /* Keep it enabled */  }
          }
          return enabled;
     }

          /**
               Sets the flag indicating whether the uninstall type is enabled.
               @param enabled <tt>true</tt> if the uninstall type is enabled, <tt>false</tt> otherwise.
          */
     public void setEnabled( String enabled )  { this.enabled = enabled; }     

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : get/setSelected()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Attribute
     //  OBLIGATION      : Optional
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String selected = null;
     
          /**
               Retrieves the selected state of the object. For a reference, the
               state of the referenced object is returned.
               @return <tt>true</tt> if the object is selected, <tt>false</tt> otherwise.
          */
     public boolean isSelected()
     {
          if( isReference() )
               return getReferenceObject().isSelected();
          // An unset attribute means not selected, unlike the enabled flag, which defaults to
          // true.
          return Boolean.valueOf( replaceProperties(selected) );
     }

          /**
               Sets the selected state of the object.
               @param selected <tt>true</tt> if the object is selected, <tt>false</tt>
                               otherwise.
          */
     public void setSelected( String selected )   { this.selected = selected; }

     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : get/setName()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Attribute
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String name = null;
     
          /**
               Retrieves the name of the uninstall type.
               @return The name given to the uninstall type.
          */
     public String getName()
     {
          if( isReference() )
               return getReferenceObject().getName();
          return replaceProperties( name );
     }

          /**
               Sets the name of the uninstall type.
               @param name The name of the type assigned in the XML script. Note
                           that this name should be unique in the xml script.
          */
     public void setName( String name )  { this.name = name; }

     //--------------------------------------------------------------------------------------------------------------------------------------
     // Data Methods
     //--------------------------------------------------------------------------------------------------------------------------------------

          public List<Property> getProperties()
          {
               // The live list is returned, so callers can add to or remove from this object's
               // properties.
               return properties;
          }

     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     public UninstallType getReferenceObject()
     {
          // This is public here, while the other types keep it protected.
          return (UninstallType) getCheckedReferenceObject( UninstallType.class, "uninstalltype" );
     }
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     // Overrides
     //--------------------------------------------------------------------------------------------------------------------------------------

          public boolean equals( Object obj )
          {
               // Two uninstall types are equal when their names are equal. A non-UninstallType
               // argument throws ClassCastException, and a null name throws NullPointerException.
               return this.getName().equals( ((UninstallType) obj).getName() );
          }
}
