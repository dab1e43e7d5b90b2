/*
 * Defines a Warning event record that is also tagged ConfigurationError and LegacyEventLogEvent
 * and belongs to the "Transaction Manager" interface. Unlike records whose parameter sources are
 * plain indices, its two sources are context classes. All constructors end in the full
 * constructor, which passes the fixed identity, the categories and the caller's context, detail
 * and data to AEventRecord, using null for anything omitted.
 */
package belvidor.realtime.sdk.eventrecorder.events;

public class TranmgrCircularCutoverDependency extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{
   /**
    * Holds two Class objects and no Integer entries: TrusteeNodeContext first, then
    * DependentNodeContext. Reordering them changes the order in which super receives them.
    */
   private static final Object[]		PARAM_SOURCES				    = new Object[] { belvidor.realtime.sdk.eventrecorder.contexts.TrusteeNodeContext.class, belvidor.realtime.sdk.eventrecorder.contexts.DependentNodeContext.class };

   public static final int				EVENT_ID				    = 0x800013E7;
   /**
    * Computed from EVENT_ID by the inherited getLowWord while the class initializes, not inlined
    * at compile time.
    */
   public static final int				SUPPORT_ID				    = getLowWord( EVENT_ID );

   /**
    * Null, as is CLOSES_SUPPORT_IDS, and both are forwarded unchanged.
    */
   private static final int[]			CLOSES					    = null;
   private static final int[]			CLOSES_SUPPORT_IDS		    = null;
   private static final String			SUPPORT_INTERFACE			= "Transaction Manager";

   public TranmgrCircularCutoverDependency()
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, ( byte[] ) null );
   }

   // ****  FULL CONSTRUCTOR:

   public TranmgrCircularCutoverDependency( belvidor.realtime.sdk.eventrecorder.AContext[ ] context, Object[] detail, byte[] data )
   {
      // The three categories are placed in a new array per record in the order Warning,
      // ConfigurationError, LegacyEventLogEvent.
      super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new belvidor.realtime.sdk.eventrecorder.ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data );
   }

   public TranmgrCircularCutoverDependency( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
   {
      this( context, detail, ( byte[] ) null );
   }

   /**
    * To pass only a null detail, cast it to Object[]. Otherwise the call is ambiguous against the
    * AContext[] and byte[] overloads.
    */
   public TranmgrCircularCutoverDependency( Object[] detail )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, ( byte[] ) null );
   }

   public TranmgrCircularCutoverDependency( Object[] detail, byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, detail, data );
   }

   public TranmgrCircularCutoverDependency( belvidor.realtime.sdk.eventrecorder.AContext[] context )
   {
      this( context, ( Object[] ) null, ( byte[] ) null );
   }

   public TranmgrCircularCutoverDependency( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
   {
      this( context, ( Object[] ) null, data );
   }

   public TranmgrCircularCutoverDependency( byte[] data )
   {
      this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null, ( Object[] ) null, data );
   }
}
