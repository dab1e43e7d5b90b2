/*
 * Defines an Informational event record, also tagged CommandReceived, OperationalIssue and
 * LegacyEventLogEvent, for the "Transaction Manager" interface. It shares its parameter-source
 * layout with the Warning-level TranmgrCommandInvalid, and the two differ in their event id and
 * first category. The constructors all chain to the three-argument form, which forwards everything
 * to AEventRecord, using null for omitted context, detail or data.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCommandReceived extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds Integer 0, then EndpointContext.class, then Integer 1. This is the same layout as
    * TranmgrCommandInvalid, but it is a separate array object.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { 0, belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext.class, 1 };

   public static final int				EVENT_ID				    = 0x40001394;
   /**
    * Computed by the inherited getLowWord at class initialization, so dependent classes read it at
    * run time rather than inlining it.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Both closing lists are null when they reach super.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCommandReceived()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCommandReceived( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // A new array per record lists Informational, CommandReceived, OperationalIssue and
      // LegacyEventLogEvent, in that order.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Informational.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.CommandReceived.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCommandReceived( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * A bare null argument is ambiguous between the AContext[] and byte[] overloads, so callers
    * must cast it to Object[].
    */
   public TranmgrCommandReceived( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCommandReceived( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCommandReceived( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCommandReceived( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCommandReceived( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
