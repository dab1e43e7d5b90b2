package belvidor.realtime.sdk.installfw.typedefs;

/**
    This element can be used to create tsm.ini and tsm.conf config
    files for a Base24 domain.<p>
    <b>Note: Any properties following the properties defined in this class should be set using <tt>&lt;property/&gt;</tt> elements.</b>
    {@footer}
*/

public class TsmConfig extends ADataType
{
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  PROPERTIES/ELEMENTS
     //--------------------------------------------------------------------------------------------------------------------------------------
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : setDeviceType()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Element
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String device_type = null;

          /**
               Retrieves the device type appropriate for the DSIS device.
               @return The device type as a string.
          */
     public String getDeviceType()
     {
          if ( isReference() )
               return getReferenceObject().getDeviceType();
          return replaceProperties( device_type );
     }

          /**
               Sets the device type appropriate for the DSIS device in use.
               @param device_type The device type.
          */
     public void setDeviceType( String device_type )  { this.device_type = device_type; }
     
               /**
                    Sets the device type. This property also accepts enumerated
                    attributes (i.e. DeviceTypeAttribute).
                    @param device_type The device type as an enumerated attribute.
               */
     public void setDeviceType( DeviceTypeAttribute device_type )  { this.device_type = device_type.getValue(); }     
     
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  NAME            : setServiceName()
     //--------------------------------------------------------------------------------------------------------------------------------------
     //  TYPE            : Element
     //  OBLIGATION      : Mandatory
     //--------------------------------------------------------------------------------------------------------------------------------------

     private String service_name = null;

          /**
               Retrieves the service name. This is the name of the DSIS service
               that controls communication between the Base24 domain and the
               DSIS channel.
               @return The name of the service.
          */
     public String getServiceName()
     {
          if ( isReference() )
               return getReferenceObject().getServiceName();
          return replaceProperties( service_name );
     }

          /**
               Sets the name of the DSIS service that controls communication
               between the Base24 domain and the DSIS channel.
               @param service_name The name of the service.
          */
     public void setServiceName( String service_name )  { this.service_name = service_name; }

     //--------------------------------------------------------------------------------------------------------------------------------------     
     // Helper Objects
     //--------------------------------------------------------------------------------------------------------------------------------------

     protected TsmConfig getReferenceObject()
     {
          return (TsmConfig) getCheckedReferenceObject( TsmConfig.class, "tsmconfig" );
     }     

    //--------------------------------------------------------------------------------------------------------------------------------------
    //  DeviceTypeAttribute
    //--------------------------------------------------------------------------------------------------------------------------------------

    public static class DeviceTypeAttribute extends AEnumeratedAttribute
    {
         public static final String NONE = "none";
         public static final String ISA  = "isa";
         public static final String PCI  = "pci";
         
         public String[] getValues()
         {
              // These are the only accepted device type values.
              return new String[] { NONE, ISA, PCI };
         }
    }
}
