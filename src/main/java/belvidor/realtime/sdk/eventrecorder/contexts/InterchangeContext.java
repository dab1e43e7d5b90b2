package belvidor.realtime.sdk.eventrecorder.contexts;

/**
 * Interchange to report in event log records accordingly.
 *<p>
 *
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class InterchangeContext extends EntityContext
{
   /**
    * Constructs the context.
    * <p>
    *
    * @param interchange the interchange to which the context applies
    *
    */
   public InterchangeContext(String interchange)
   { super(interchange); }
}
