package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Describes any card-like object (e.g.: a physical debit card, a tag, etc.) that is involved in an application
 * event.
 * <p>
 */
public abstract class CardContext extends AContext
{
}
