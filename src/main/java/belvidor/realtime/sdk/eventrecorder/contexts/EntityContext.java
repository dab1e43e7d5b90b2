package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Entity to construct part of the parameter part for event records that make use of an entity (forming a
 * general parent class for derived classes in this set).
 *<p>
 *
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 *
 */
public class EntityContext extends ANamedContext
{
   /**
    * Constructs the context.
    * <p>
    *
    * @param entity the entity to which the context applies
    *
    */
   public EntityContext(String entity)
   { super(entity); }
}
