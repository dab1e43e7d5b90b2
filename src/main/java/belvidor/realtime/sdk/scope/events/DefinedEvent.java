package belvidor.realtime.sdk.scope.events;

import belvidor.realtime.sdk.scope.util.ApplicationEntity;
import belvidor.realtime.sdk.scope.util.EventEntity;
import belvidor.realtime.sdk.scope.util.LocationEntity;
import belvidor.realtime.sdk.scope.util.TlvField;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Class for all defined events
 */
public class DefinedEvent extends PackableEvent
{
   /**
    * Create an empty defined event
    */
   public DefinedEvent()
   {
   }
   
   /**
    * Create an defined event based on the given parameters
    *
    * @param application application
    * @param event event
    * @param location location
    * @param data data
    */
   public DefinedEvent(ApplicationEntity application, EventEntity event, LocationEntity location, byte[] data)
   {
      this.application = application;
      this.event = event;
      this.location = location;
      this.data = data;
   }

   /**
    * Pack the event into a byte array
    * 
    * @return the packed event
    */
   public byte[] toMsg() throws XBelvidor
   {
      setMessageType((byte)1);
      setFlags((byte)0);

     
      // Flag 1 marks any unacknowledged entity. setFlags ORs into the flags byte, so each bit
      // below is added to the ones already set.
      if (
         !event.acknowledged() ||
         !application.acknowledged() ||
         !location.acknowledged()
         )
         setFlags((byte)(1));
     
      // unacknowledged entities are sent by name, acknowledged ones by code
      if (!event.acknowledged())
      {
         // Unacknowledged entities travel as a name TLV; acknowledged ones as a bare code. fromMsg
         // expects that bare code to be 2 bytes for event and location and 1 for application.
         event_bytes = event.getTlvOfName();
         event_tagged = true;
         
         setFlags((byte)(8));
      }
      else
      {
         event_bytes = event.getCode();
      }
      
      if (!application.acknowledged())
      {
         application_bytes = application.getTlvOfName();
         application_tagged = true;

         setFlags((byte)(2));
      }
      else
      {
         application_bytes = application.getCode();
      }
      
      if (!location.acknowledged())
      {
         location_bytes = location.getTlvOfName();
         location_tagged = true;
         
         setFlags((byte)(4));
      }
      else
      {
         location_bytes = location.getCode();
      }
      
      // the data is naturally tagged
      TlvField data_field = new TlvField((byte)7, data);
      // Data always goes under tag 7, whatever the entity flags are.
      byte[] tagged_data = data_field.toMsg();
      
      // complete the package info
      byte[] base_data = super.toMsg();
      
      // Order is base, event, application, location, data. fromMsg reads them back in exactly this
      // order, so the two must change together.
      int total_length = base_data.length + event_bytes.length+ application_bytes.length+ location_bytes.length+ tagged_data.length;
      int i=0;
      byte[] rb = new byte[total_length];

      System.arraycopy(base_data, 0, rb, i, base_data.length);
      i+= base_data.length;
      System.arraycopy(event_bytes, 0, rb, i, event_bytes.length);
      i+= event_bytes.length;
      System.arraycopy(application_bytes, 0, rb, i, application_bytes.length);
      i+= application_bytes.length;
      System.arraycopy(location_bytes, 0, rb, i, location_bytes.length);
      i+= location_bytes.length;
      System.arraycopy(tagged_data, 0, rb, i, tagged_data.length);

      return rb;
   }

   /**
    * Unpack the given byte array to the event
    * 
    * @param msg the packed event
    * @return the offset after the last unpacked field
    */
   public int fromMsg(byte[] msg) throws XBelvidor
   {
      int i = super.fromMsg(msg);
      
      // now extract the fields 
      
      if ((getFlags() & 8) == 8)
         event_tagged = true;
      
      if ((getFlags() & 2) == 2)
         application_tagged = true;
      
      if ((getFlags() & 4) == 4)
         location_tagged = true;
         
      // event
      if (event_tagged)
      {
         TlvField field = new TlvField();
         field.setBaseOffset(i);
         i = field.fromMsg(msg);
         event_bytes = field.getValue();
      }
      else
      {
         // Untagged fields have fixed widths with no length prefix. A message shorter than this
         // throws IndexOutOfBoundsException from arraycopy.
         event_bytes = new byte[2];
         System.arraycopy(msg, i, event_bytes, 0,event_bytes.length);
         i+= event_bytes.length;
      }

      // application
      if (application_tagged)
      {
         TlvField field = new TlvField();
         field.setBaseOffset(i);
         i = field.fromMsg(msg);
         application_bytes = field.getValue();
      }
      else
      {
         application_bytes = new byte[1];
         System.arraycopy(msg, i, application_bytes, 0,application_bytes.length);
         i+= application_bytes.length;
      }
      
      // location
      if (location_tagged)
      {
         TlvField field = new TlvField();
         field.setBaseOffset(i);
         i = field.fromMsg(msg);
         location_bytes = field.getValue();
      }
      else
      {
         location_bytes = new byte[2];
         System.arraycopy(msg, i, location_bytes, 0,location_bytes.length);
         i+= location_bytes.length;
      }
         
      // the data is always tagged
      TlvField field = new TlvField();
      field.setBaseOffset(i);
      i = field.fromMsg(msg);
      data = field.getValue();
      
      return i;
   }

   public byte[] getApplicationBytes()
   {
      return application_bytes;
   }

   public void setApplicationBytes(byte[] application_bytes)
   {
      this.application_bytes = application_bytes;
   }

   public byte[] getEventBytes()
   {
      return event_bytes;
   }

   public void setEventBytes(byte[] event_bytes)
   {
      this.event_bytes = event_bytes;
   }

   public byte[] getLocationBytes()
   {
      return location_bytes;
   }
   
   public byte[] getDataBytes()
   {
      return data;
   }

   public void setLocationBytes(byte[] location_bytes)
   {
      this.location_bytes = location_bytes;
   }

   public boolean isApplicationTagged()
   {
      return application_tagged;
   }

   public void setApplicationTagged(boolean application_tagged)
   {
      this.application_tagged = application_tagged;
   }

   public boolean isEventTagged()
   {
      return event_tagged;
   }

   public void setEventTagged(boolean event_tagged)
   {
      this.event_tagged = event_tagged;
   }

   public boolean isLocationTagged()
   {
      return location_tagged;
   }

   public void setLocationTagged(boolean location_tagged)
   {
      this.location_tagged = location_tagged;
   }

   /**
    * Application to which this event refers
    */
   private belvidor.realtime.sdk.scope.util.ApplicationEntity application;
   
   /**
    * Event to which this event refers
    */
   private belvidor.realtime.sdk.scope.util.EventEntity event;
   
   /**
    * Location to which this event refers
    */
   private belvidor.realtime.sdk.scope.util.LocationEntity location;
   
   /**
    * The complete unmolested byte reference to the application
    */
   private byte[] application_bytes;
   
   /**
    * The complete unmolested byte reference to the event
    */
   private byte[] event_bytes;
   
   /**
    * The complete unmolested byte reference to the location
    */
   private byte[] location_bytes;
   
   /**
    * The defined data
    */
   private byte[] data;
   
   /**
    * flag indicating whether the application was tagged in the message
    */
   private boolean application_tagged;
   
   /**
    * flag indicating whether the event was tagged in the message
    */
   private boolean event_tagged;
   
   /**
    * flag indicating whether the location was tagged in the message
    */
   private boolean location_tagged;
}
