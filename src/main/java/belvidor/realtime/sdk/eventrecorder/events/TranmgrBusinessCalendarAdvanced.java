/*
 * Defines one event record type whose identity is fixed: an event id, a support id derived from
 * it, Informational and OperationalIssue categories, and the "Transaction Manager" support
 * interface. These are handed to AEventRecord together with whatever context, detail and data the
 * caller supplies. Every constructor chains into the three-argument one and fills each argument it
 * omits with null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrBusinessCalendarAdvanced extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds two autoboxed Integer entries, 0 then 1. The same array object reaches super for every
    * instance, so writing into it would change it for all of them.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, 1 };

   public static final int				EVENT_ID				    = 0x40001406;
   /**
    * Computed once at class initialization by the inherited getLowWord. Because it comes from a
    * method call it is not a compile-time constant, so other classes read it at run time instead
    * of inlining it the way they inline EVENT_ID.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Both closing lists are null, so super receives null here rather than an empty array.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrBusinessCalendarAdvanced()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrBusinessCalendarAdvanced( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // A new ACategory array is built on each construction, and super receives the categories in
      // this order, Informational first.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrBusinessCalendarAdvanced( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarAdvanced( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarAdvanced( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrBusinessCalendarAdvanced( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrBusinessCalendarAdvanced( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrBusinessCalendarAdvanced( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
