/*
 * Defines an event record type tagged with Warning and OperationalIssue under the "Transaction
 * Manager" interface. It forwards its fixed ids, its categories and four parameter sources to
 * AEventRecord, along with the caller's context, detail and data. The seven constructors all
 * reduce to the full one, with null standing in for any argument that is left out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrBusinessCalendarUnexpectedBusinessDate extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds four Integer entries, 0 through 3 in ascending order. This array is shared by all
    * instances.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, 1, 2, 3 };

   public static final int				EVENT_ID				    = 0x80001405;
   /**
    * Depends only on EVENT_ID, which is already set when this initializer runs because it is a
    * constant declared above.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Passed to super as null together with CLOSES_SUPPORT_IDS.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrBusinessCalendarUnexpectedBusinessDate()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrBusinessCalendarUnexpectedBusinessDate( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // Warning comes before OperationalIssue in the array that is built here for each new record.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrBusinessCalendarUnexpectedBusinessDate( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * A call written as new TranmgrBusinessCalendarUnexpectedBusinessDate(null) does not compile,
    * because the AContext[] and byte[] one-argument overloads are equally applicable. Callers must
    * cast the null.
    */
   public TranmgrBusinessCalendarUnexpectedBusinessDate( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarUnexpectedBusinessDate( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrBusinessCalendarUnexpectedBusinessDate( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarUnexpectedBusinessDate( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrBusinessCalendarUnexpectedBusinessDate( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
