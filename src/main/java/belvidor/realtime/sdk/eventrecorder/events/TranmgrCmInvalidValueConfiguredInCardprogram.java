/*
 * Defines a five-category configuration-error event record for the "Transaction Manager"
 * interface, with three Integer parameter sources. Callers choose among seven constructors. Each
 * one leads to the three-argument version, which sends the fixed ids and categories to
 * AEventRecord along with the caller's context, detail and data, using null for absent values.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCmInvalidValueConfiguredInCardprogram extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds the Integer entries 0, 1 and 2 in ascending order, in one static array shared by all
    * records.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, 1, 2 };

   public static final int				EVENT_ID				    = 0x800013F6;
   /**
    * Set during class initialization by the inherited getLowWord, so unlike EVENT_ID it is read at
    * run time by other classes.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Null closing lists, forwarded to super together with CLOSES_SUPPORT_IDS.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCmInvalidValueConfiguredInCardprogram()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCmInvalidValueConfiguredInCardprogram( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // Each construction builds its own array of five categories: Warning, ConfigurationError,
      // AlertUserOfDecline, Declined, then LegacyEventLogEvent.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.Declined.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCmInvalidValueConfiguredInCardprogram( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * A bare null argument does not compile here, because the AContext[] and byte[] overloads both
    * accept it. Cast it to the intended type.
    */
   public TranmgrCmInvalidValueConfiguredInCardprogram( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCmInvalidValueConfiguredInCardprogram( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCmInvalidValueConfiguredInCardprogram( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCmInvalidValueConfiguredInCardprogram( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCmInvalidValueConfiguredInCardprogram( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
