/*
 * Defines a five-category configuration-error event record for the "Transaction Manager"
 * interface. Its parameter sources mix a context class with Integer entries. Every constructor
 * chains to the full constructor, which forwards the fixed ids, the categories and the caller's
 * context, detail and data to AEventRecord, filling null for whatever the caller omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCmInvalidValueConfiguredForCardRecord extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds five entries. PanContext.class comes first, followed by the Integers 0, 1, 2 and 3, so
    * the Integer values do not match their array positions; for example, Integer 0 sits at
    * position 1.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { belvidor.realtime.sdk.eventrecorder.contexts.PanContext.class, 0, 1, 2, 3 };

   public static final int				EVENT_ID				    = 0x800013F8;
   /**
    * Computed once by the inherited getLowWord when the class initializes, so it is not a
    * compile-time constant.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Null closing lists, passed through to super as they are.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCmInvalidValueConfiguredForCardRecord()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCmInvalidValueConfiguredForCardRecord( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // A fresh category array per record holds Warning, ConfigurationError, AlertUserOfDecline,
      // Declined and LegacyEventLogEvent, in that order.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCmInvalidValueConfiguredForCardRecord( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * Three one-argument overloads take arrays, so a caller passing a literal null must cast it.
    */
   public TranmgrCmInvalidValueConfiguredForCardRecord( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCmInvalidValueConfiguredForCardRecord( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCmInvalidValueConfiguredForCardRecord( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCmInvalidValueConfiguredForCardRecord( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCmInvalidValueConfiguredForCardRecord( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
