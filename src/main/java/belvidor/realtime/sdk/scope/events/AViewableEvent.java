package belvidor.realtime.sdk.scope.events;

/**
 * Super class for any event which is viewable.
 */
public class AViewableEvent implements java.lang.Cloneable
{
   /**
    * Default constructor
    */
   protected AViewableEvent()
   {
   }

   /**
    * Create a viewable event
    *
    * @param originator_name the name of the originator
    */
   public AViewableEvent(String originator_name)
   {
      this.originator_name = originator_name;
   }

   /**
    * Provide the name of the originator
    * 
    * @return the name of the originator
    */
   public String getOriginatorName()
   {
      return originator_name;
   }

   /**
    * Provide timestamp of event
    * 
    * @return timestamp of event
    */
   public long getTimestamp()
   {
      return timestamp;
   }
   
   /**
    * Set timestamp of event
    * 
    * @param timestamp timestamp of event
    */
   public void setTimestamp(long timestamp)
   {
      this.timestamp = timestamp;
   }
   
   /**
    * Set the originator of the event
    * 
    * @param originator_name the originator of the event
    */
   public void setOriginatorName(String originator_name)
   {
      this.originator_name = originator_name;
   }

   /**
    * Textual representation of the event
    * 
    * @return Textual representation of the event
    */
   public String toString()
   {
      return "Originated at: " + originator_name + "\r\n";
   }

   /**
    * Create a deep copy of the event
    * 
    * @see java.lang.Object#clone()
    */
   public Object clone() throws java.lang.CloneNotSupportedException
   {
      // super.clone copies timestamp by value. The originator string is rebuilt so the copy holds
      // no shared reference.
      AViewableEvent o = (AViewableEvent)super.clone();
      o.originator_name        = originator_name != null ? new String(originator_name) : null;
      return(o);
   }

   /**
    * Originator of the event
    */
   protected String originator_name = null;
   /**
    * Timestamp of the event
    */
   protected long timestamp = 0l;
}
