package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string for event records that make use of a HSM (hardware 
 * security module) entity.
 *<p>
 */
public class HsmContext extends ANamedContext
{
   /**
    * Constructs the context.
    * <p>
    *
    * @param hsm_name the name of the associated hsm
    *
    */
   public HsmContext(String hsm_name)
   { super(hsm_name); }
}
