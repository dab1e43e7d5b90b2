package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter part for event records that make use of an issuing entity.
 *<p>
 */
public class IssuerContext extends ANamedContext
{
   /**
    * Constructs the context.
    * <p>
    *
    * @param issuer_name the name of the associated issuer
    *
    */
   public IssuerContext(String issuer_name)
   { super(issuer_name); }
}
