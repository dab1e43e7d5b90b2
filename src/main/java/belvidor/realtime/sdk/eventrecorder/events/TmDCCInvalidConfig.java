/*
 * Defines one fixed kind of event record on top of AEventRecord, under the "Transaction Manager"
 * interface text. The shorter constructors supply nulls and delegate to the three-argument
 * constructor. That constructor passes this type's id, the support id, the Error and
 * ConfigurationError categories, a one-entry parameter table and null closing tables.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class TmDCCInvalidConfig
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant, inlined into the classes that read it.
     */
    public static final int EVENT_ID = -1073736596;
    /**
     * Derived by the inherited getLowWord at class initialization.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[] = null;
    /**
     * The same text is written again as a literal in the super call; change both together.
     */
    private static final String SUPPORT_INTERFACE = "Transaction Manager";

    public TmDCCInvalidConfig()
    {
        // Every omitted argument becomes null before the full constructor runs.
        this(null, null, null);
    }

    public TmDCCInvalidConfig(byte data[])
    {
        this(null, null, data);
    }

    public TmDCCInvalidConfig(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public TmDCCInvalidConfig(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public TmDCCInvalidConfig(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public TmDCCInvalidConfig(Object detail[])
    {
        this(null, detail, null);
    }

    public TmDCCInvalidConfig(AContext context[])
    {
        this(context, null, null);
    }

    public TmDCCInvalidConfig(AContext context[], Object detail[], byte data[])
    {
        // The full name keeps Error from resolving to java.lang.Error, and the category array is
        // rebuilt for each instance.
        super(EVENT_ID, "Transaction Manager", SUPPORT_ID, new ACategory[] {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // One Integer entry, 0, set once by the static block before any instance exists.
        PARAM_SOURCES = (new Object[] {
            Integer.valueOf(0)
        });
    }
}
