/*
 * Defines a configuration-error event record under the "Transaction Manager" interface. It carries
 * five categories, including AlertUserOfDecline and Declined, and a single Integer parameter
 * source. The shorter constructors all delegate to the three-argument constructor, which
 * substitutes null for any missing context, detail or data and hands everything to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCmGenericConfigError extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds a single Integer entry, 0, in a static array that all instances share.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0 };

   public static final int				EVENT_ID				    = 0x800013F7;
   /**
    * Derived at class initialization by the inherited getLowWord from the constant EVENT_ID above
    * it.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Both closing lists are null and go to super as null.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCmGenericConfigError()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCmGenericConfigError( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // Five categories are built into a new array each time, in this order: Warning,
      // ConfigurationError, AlertUserOfDecline, Declined, LegacyEventLogEvent.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCmGenericConfigError( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * Passing a plain null here does not compile, because it matches both the AContext[] and byte[]
    * overloads, so a cast is required.
    */
   public TranmgrCmGenericConfigError( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCmGenericConfigError( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCmGenericConfigError( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCmGenericConfigError( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCmGenericConfigError( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
