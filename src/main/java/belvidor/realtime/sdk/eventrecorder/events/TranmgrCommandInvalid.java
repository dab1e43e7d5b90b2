/*
 * Defines a Warning event record, also tagged CommandReceived, OperationalIssue and
 * LegacyEventLogEvent, under the "Transaction Manager" interface. Its parameter sources place a
 * context class between two Integer entries. All constructors reach the full constructor, which
 * passes the fixed identity, the categories and the caller's context, detail and data to
 * AEventRecord, substituting null where arguments are absent.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCommandInvalid extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds three entries: Integer 0, EndpointContext.class, then Integer 1. The class sits between
    * the Integers, so Integer 1 is at position 2.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class, 1 };

   public static final int				EVENT_ID				    = 0x80001395;
   /**
    * Derived from EVENT_ID by the inherited getLowWord during class initialization, not as a
    * compile-time constant.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Null closing lists are forwarded to super unchanged.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCommandInvalid()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCommandInvalid( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // The four categories go into a new array each time, with Warning first and
      // LegacyEventLogEvent last.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.CommandReceived.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCommandInvalid( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * Casting is required when passing a null detail alone, since a bare null is ambiguous against
    * the AContext[] and byte[] overloads.
    */
   public TranmgrCommandInvalid( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCommandInvalid( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCommandInvalid( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCommandInvalid( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCommandInvalid( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
