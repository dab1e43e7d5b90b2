/*
 * Defines one fixed kind of event record on top of AEventRecord, reported under the "Transaction
 * Manager" interface text. All constructors reach the three-argument form. That form supplies the
 * superclass this type's id, the support id, the Error and ConfigurationError categories, a
 * one-entry parameter table and null closing tables.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class TmCardAcceptorInvalidConfig
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant; classes that read it keep the compiled-in value until recompiled.
     */
    public static final int EVENT_ID = -1073736595;
    /**
     * Computed by the inherited getLowWord once the class is initialized.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[] = null;
    /**
     * Matches the literal in the super call; keep both in step by hand.
     */
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TmCardAcceptorInvalidConfig()
    {
        // Each overload fills missing arguments with null.
        this(null, null, null);
    }

    public TmCardAcceptorInvalidConfig(byte data[])
    {
        this(null, null, data);
    }

    public TmCardAcceptorInvalidConfig(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public TmCardAcceptorInvalidConfig(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public TmCardAcceptorInvalidConfig(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public TmCardAcceptorInvalidConfig(Object detail[])
    {
        this(null, detail, null);
    }

    public TmCardAcceptorInvalidConfig(AContext context[])
    {
        this(context, null, null);
    }

    public TmCardAcceptorInvalidConfig(AContext context[], Object detail[], byte data[])
    {
        // Error is fully qualified so it is not read as java.lang.Error; a new category array is
        // built per instance.
        super(EVENT_ID, "Transaction Manager", SUPPORT_ID, new ACategory[] {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // A single Integer entry, 0; the closing tables are already null from their declarations.
        PARAM_SOURCES = (new Object[] {
            Integer.valueOf(0)
        });
    }
}
