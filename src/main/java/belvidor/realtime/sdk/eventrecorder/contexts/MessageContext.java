package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.Convert;

/**
 * Context to construct part of the parameter part for event records that make
 * reference to a particular message type (class.)
 * <p>
 *
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class MessageContext
                                                                                                                       extends AContext
{
   private String msg_type;

   private int msg_type_int;

   /**
    * Constructs the context.
    * <p>
    *
    * @param msg_type the (4-digit) MTI
    * <p>
    * @see belvidor.realtime.sdk.message.bitmap.Iso8583
    */
   public MessageContext(int msg_type)
   {
      // Keeps both the MTI string form and the int; equality uses only the string.
      this.msg_type = Iso8583.MsgType.toString(msg_type);
      this.msg_type_int = msg_type;
   }

   /**
    * Constructs the context based on the message type given as a string.
    * A string that is not a hexadecimal number yields a message type of -1.
    * <p>
    * @param msg_type the message type (MTI)
    * <p>
    * @see belvidor.realtime.sdk.message.bitmap.Iso8583
    */
   public MessageContext(String msg_type)
   {
       // A null type is shown as "[unknown]", and msg_type_int stays 0.
       if (msg_type == null) {
           this.msg_type = "[unknown]";
       } else {
           this.msg_type = msg_type;
           try {
               // The text is parsed as hexadecimal, so "0200" gives 0x200 (512), while "02X0"
               // gives -1.
               this.msg_type_int = Integer.parseInt(msg_type, 16);
           } catch (NumberFormatException ex) {
               this.msg_type_int = -1;
           }
       }
   }

   /**
    * Gets the message type.
    * <p>
    * @return the message type (MTI)
    * <p>
    * @see belvidor.realtime.sdk.message.bitmap.Iso8583
    */
   public int getMessageType()
   { return msg_type_int; }

   /**
    * Gets the message class derived from the message type.
    * <p>
    * @return the message class
    * <p>
    * @see belvidor.realtime.sdk.message.bitmap.Iso8583
    */
   public int getMessageClass()
   {
       // The class comes from the first two bytes of the message type's byte array, read as
       // hexadecimal data.
       byte[] bytes = Iso8583.MsgType.toByteArray(msg_type_int);
       return (int)Convert.fromDataHex(bytes,0,2);
   }
   /**
    * Converts the data of the context to a parameter string suitable for
    * inclusion into an event log record.
    * <p>
    *
    * @return the formatted data
    */
   public String toParameterString()
   { return msg_type; }

   /**
    * Tests whether the given object is equal to this one.
    * <p>
    *
    * @param other the object to be tested
    * <p>
    * @return true <b>iff</b> the two objects are equivalent
    */
   public boolean equals(Object other)
   {
      if ((other != null) && (other instanceof MessageContext))
      {
         // Compares the string form, so "0200" and "200" are unequal even though they parse to the
         // same int.
         return msg_type.equals(((MessageContext) other).msg_type);
      }

      return false;
   }

   /**
    * Given a particular hash-code for this object.
    * <p>
    *
    * @return the hash-code for this object.
    */
   public int hashCode()
   { return msg_type.hashCode(); }
}
