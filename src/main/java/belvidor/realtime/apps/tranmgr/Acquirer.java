package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;

/**
 *
 * Corresponds to a tm_acquirer record.
 */
final class Acquirer
{
    /**
     * Immutable after construction; the context is built once here rather than for each event.
     */
    private String id = null;
    private String currency_code = null;
    private AcquirerContext context = null;

    public
    Acquirer(final String id, final String currency_code)
    {
        this.id = id;
        this.currency_code = currency_code;
        context = new AcquirerContext(id);
    }

    /**
     * Gets the acquirer id.
     * <br>
     * Unique Identifier for the acquirer.
     *
     * @return Acquirer's ID.
     * @see #getAsContext()
     * @see belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext
     */
    public final
    String getId()
    {
        return id;
    }

    /**
     * Gets the acquirer currency code for transactions for the acquirer.
     *
     * @return The acquirer currency code.
     */
    public final
    String getCurrencyCode()
    {
        return currency_code;
    }

    /**
     * Gets an acquirer as an AContext instance.
     *
     * @return The acquirer context.
     *
     * @see belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext
     */
    AContext getAsContext()
    {
        return context;
    }
}
