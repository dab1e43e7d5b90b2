/*
 * Defines a Warning and OperationalIssue event record under the "Transaction Manager" support
 * interface, with two Integer parameter sources. Each constructor passes through to the
 * three-argument form, and that form supplies the fixed ids and categories to AEventRecord.
 * Arguments a caller does not give arrive at super as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrBusinessCalendarUpdateHolidays extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds Integer entries 0 and 1 in that order. The array is static, so one instance serves
    * every record.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, 1 };

   public static final int				EVENT_ID				    = 0x80001404;
   /**
    * Evaluated during class initialization through the inherited getLowWord, so it is not a
    * compile-time constant.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Null closing lists are what super receives for this event.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrBusinessCalendarUpdateHolidays()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrBusinessCalendarUpdateHolidays( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // Two categories, Warning then OperationalIssue, go into a fresh array on each call.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrBusinessCalendarUpdateHolidays( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * A bare null argument is ambiguous among the three single-array overloads, so a caller has to
    * cast it to pick one.
    */
   public TranmgrBusinessCalendarUpdateHolidays( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarUpdateHolidays( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrBusinessCalendarUpdateHolidays( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarUpdateHolidays( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrBusinessCalendarUpdateHolidays( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
