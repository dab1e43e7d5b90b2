package belvidor.realtime.sdk.scope.events;

import java.util.Vector;

import belvidor.realtime.sdk.scope.util.ApplicationEntity;
import belvidor.realtime.sdk.scope.util.Entity;
import belvidor.realtime.sdk.scope.util.EventEntity;
import belvidor.realtime.sdk.scope.util.LocationEntity;
import belvidor.realtime.sdk.scope.util.TlvField;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * a control event from the View Tool.
 * <p>
 * 
 * <b>Usage:</b><br>
 * Control events carry application, event and location names together with
 * their shorthand codes, or a command for the publisher.
 *
 */
public class ControlEvent extends PackableEvent
{
   /**
    * Create an empty control event
    */
   public ControlEvent()
   {
      // Type 0 with flags 1 marks a control message. The tagged constructors call this() so every
      // ControlEvent carries this header.
      setMessageType((byte)0);
      setFlags((byte)(1));
   }

   /**
    * Create a control event based on the given parameters
    *
    * @param application application
    */
   public ControlEvent(ApplicationEntity application)
   {
      this(application, null, null);
   }
   
   /**
    * Create a control event based on the given parameters
    *
    * @param application application
    * @param location location
    */
   public ControlEvent(ApplicationEntity application, LocationEntity location)
   {
      this(application, location, null);
   }
   
   /**
    * Create a control event based on the given parameters
    *
    * @param application application
    * @param event event
    */
   public ControlEvent(ApplicationEntity application, EventEntity event)
   {
      this(application, null, event);
   }
   
   /**
    * Create a control event based on the given parameters
    *
    * @param application application
    * @param location location
    * @param event event
    */
   public ControlEvent(ApplicationEntity application, LocationEntity location, EventEntity event)
   {
      this();
      this.application = application;
      this.location = location;
      this.event = event;
   }
   
   /**
    * Create a control event based on the given parameters
    *
    * @param command command
    */
   public ControlEvent(String command)
   {
      this();
      this.command = command;
   }
   
   /**
    * Provide the application represented by this event
    * 
    * @return the application
    */
   public ApplicationEntity getApplication()
   {
      return application;
   }
   
   /**
    * Provide the location represented by this event
    * 
    * @return the location
    */
   public LocationEntity getLocation()
   {
      return location;
   }

   /**
    * Provide the event represented by this event
    * 
    * @return the event
    */
   public EventEntity getEvent()
   {
      return event;
   }
   
   /**
    * Provide the command represented by this event
    * 
    * @return the command
    */
   public String getCommand()
   {
      // Decoded lazily from the received bytes and cached, so later calls return the same String.
      if (command == null &&
         command_bytes != null)
         command = Transform.getString(command_bytes);
         
      return command;
   }
   
   /**
    * Provide the Short hand dictionary code for the application
    *
    * @return shorthand dictionary code
    */
   public byte[] getApplicationCodeBytes()
   {
      return application_code_bytes;
   }
   
   /**
    * Set the Short hand dictionary code for the application
    * 
    * @param application_code_bytes shorthand dictionary code for the application
    */
   public void setApplicationCodeBytes(byte[] application_code_bytes)
   {
      this.application_code_bytes = application_code_bytes;
   }
   
   /**
    * Provide the Name of the application
    *
    * @return application name
    */
   public String getApplicationName()
   {
      if (application_name_bytes != null)
         return Transform.getString(application_name_bytes);
   
      return null;
   }
   
   /**
    * Provide the Name of the application
    *
    * @return application name
    */
   public byte[] getApplicationNameBytes()
   {
      return application_name_bytes;
   }

   /**
    * Set a name for the application
    *
    * @param application_name_bytes application name
    */
   public void setApplicationNameBytes(byte[] application_name_bytes)
   {
      this.application_name_bytes = application_name_bytes;
   }
   
   /**
    * Provide the Name of the event
    *
    * @return the name of the event
    */
   public String getEventName()
   {
      if (event_name_bytes != null)
         return Transform.getString(event_name_bytes);
   
      return null;
   }
   
   /**
    * Provide the Short hand dictionary code for the event
    *
    * @return shorthand dictionary code
    */
   public byte[] getEventCodeBytes()
   {
      return event_code_bytes;
   }
   
   /**
    * Set the Short hand dictionary code for the event
    * 
    * @param event_code_bytes Short hand dictionary code for the event
    */
   public void setEventCodeBytes(byte[] event_code_bytes)
   {
      this.event_code_bytes = event_code_bytes;
   }
   
   /**
    * Provide the Name of the event
    *
    * @return the name of the event
    */
   public byte[] getEventNameBytes()
   {
      return event_name_bytes;
   }

   /**
    * Set a name for the event
    *
    * @param event_name_bytes name for the event
    */
   public void setEventNameBytes(byte[] event_name_bytes)
   {
      this.event_name_bytes = event_name_bytes;
   }
   
   /**
    * Provide the Short hand dictionary code for the location
    *
    * @return Short hand dictionary code for the location
    */
   public byte[] getLocationCodeBytes()
   {
      return location_code_bytes;
   }

   /**
    * Set the Short hand dictionary code for the location
    * 
    * @param location_code_bytes Short hand dictionary code for the location
    */
   public void setLocationCodeBytes(byte[] location_code_bytes)
   {
      this.location_code_bytes = location_code_bytes;
   }

   /**
    * Provide the Name of the location
    *
    * @return location name
    */
   public String getLocationName()
   {
      if (location_name_bytes != null)
         return Transform.getString(location_name_bytes);

      return null;
   }
   
   /**
    * Provide the Name of the location
    *
    * @return location name
    */
   public byte[] getLocationNameBytes()
   {
      return location_name_bytes;
   }
   
   /**
    * Set name for the location
    *
    * @param location_name_bytes location name
    */
   public void setLocationNameBytes(byte[] location_name_bytes)
   {
      this.location_name_bytes = location_name_bytes;
   }
   
   /**
    * Pack the event into a byte array
    * 
    * @return the packed event
    */
   public byte[] toMsg() throws XBelvidor
   {
      // build base
      byte[] base_data = super.toMsg();
      
      // build entities
      Vector entities = new Vector();
      
      // Location and event are packed only when an application is present; without one they are
      // dropped.
      if (application != null)
      {
         entities.addElement(application);
         
         if (location != null)
            entities.addElement(location);
            
         if (event != null)
            entities.addElement(event);
      }
      
      int entities_bytes_length = 0;
      Vector entities_bytes = new Vector();
      // Each entity contributes its name TLV followed by its code TLV, and the total length is
      // summed beforehand so rb is sized exactly.
      for (int j = 0; j < entities.size(); j++)
      { 
         // "name" portion
         Entity entity = (Entity)entities.elementAt(j);
         byte[] tvl_name_bytes = entity.getTlvOfName();
         entities_bytes_length += tvl_name_bytes.length;
         entities_bytes.addElement(tvl_name_bytes);
         
         // "code" portion
         byte[] tlv_code_bytes = entity.getTlvOfCode();
         entities_bytes_length += tlv_code_bytes.length;
         entities_bytes.addElement(tlv_code_bytes);
      }
      
      // extended entities
      if (command != null)
         command_bytes = new TlvField((byte)8, command).toMsg();
                  
      // build up the complete message
      int total_length = 
         base_data.length + 
         entities_bytes_length + 
         (command_bytes != null ? command_bytes.length :0);

      int i=0;
      byte[] rb = new byte[total_length];

      System.arraycopy(base_data, 0, rb, i, base_data.length);
      i+= base_data.length;
      
      for (int j = 0; j < entities_bytes.size(); j++)
      {
         byte[] entity_bytes = (byte[])entities_bytes.elementAt(j);
         System.arraycopy(entity_bytes, 0, rb, i, entity_bytes.length);
         i+= entity_bytes.length;
      }
      
      if (command_bytes != null)
      {
         System.arraycopy(command_bytes, 0, rb, i, command_bytes.length);
         i+= command_bytes.length;
      }
      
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
      
      // Reads TLV fields until the message ends. Later duplicates of a tag overwrite earlier ones;
      // unlisted tags, including 7, are skipped.
      while (i < msg.length)
      {
         TlvField field = new TlvField();
         field.setBaseOffset(i);
         i = field.fromMsg(msg);
         
         // unknown tags are skipped
         switch (field.getTag())
         {
            case 1:  application_name_bytes = field.getValue();                   break;
            case 2:  application_code_bytes = field.getValue();                    break;
            case 3: event_name_bytes = field.getValue();            break;
            case 4: event_code_bytes = field.getValue();            break;
            case 5:  location_name_bytes = field.getValue();                  break;
            case 6:  location_code_bytes = field.getValue();                  break;
            case 8:       command_bytes = field.getValue();                        break;
         }
      }
      return i;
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
    * The complete unmolested byte reference to the application name
    */
   private byte[] application_name_bytes;
   
   /**
    * The complete unmolested byte reference to the application code
    */
   private byte[] application_code_bytes;
   
   /**
    * Location to which this event refers
    */
   private belvidor.realtime.sdk.scope.util.LocationEntity location;
   
   /**
    * The complete unmolested byte reference to the location name
    */
   private byte[] location_name_bytes;
   
   /**
    * The complete unmolested byte reference to the location code
    */
   private byte[] location_code_bytes;
   
   /**
    * The complete unmolested byte reference to the event name
    */
   private byte[] event_name_bytes;
   
   /**
    * The complete unmolested byte reference to the event code
    */
   private byte[] event_code_bytes;
   
   /**
    * The command represented by this event
    */
   private String command;
   
   /**
    * The complete unmolested byte reference to the command
    */
   private byte[] command_bytes;   
}
