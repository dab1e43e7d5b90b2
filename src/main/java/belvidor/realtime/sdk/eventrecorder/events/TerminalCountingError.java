/*
 * Defines one fixed kind of event record on top of AEventRecord, reported under the "Terminal
 * Counter" interface text. Every constructor delegates to the three-argument form. That form
 * passes the superclass this type's id, the support id, the Error, SoftwareError and
 * OperationalIssue categories and a parameter table that mixes an index with a context class. The
 * closing tables are null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class TerminalCountingError
    extends AEventRecord
{

    private static final Object PARAM_SOURCES[];
    /**
     * A compile-time constant, so readers in other classes compile its value in and must be
     * rebuilt if it changes.
     */
    public static final int EVENT_ID = -1073732714;
    /**
     * Derived by the inherited getLowWord during class initialization.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);
    private static final int CLOSES[] = null;
    private static final int CLOSES_SUPPORT_IDS[];
    /**
     * Repeats the literal passed to super; the two must be edited together.
     */
    private static final String SUPPORT_INTERFACE = "Terminal Counter";

    public TerminalCountingError()
    {
        // Omitted context, detail or data arguments are passed on as null.
        this(null, null, null);
    }

    public TerminalCountingError(byte data[])
    {
        this(null, null, data);
    }

    public TerminalCountingError(Object detail[], byte data[])
    {
        this(null, detail, data);
    }

    public TerminalCountingError(AContext context[], byte data[])
    {
        this(context, null, data);
    }

    public TerminalCountingError(AContext context[], Object detail[])
    {
        this(context, detail, null);
    }

    public TerminalCountingError(Object detail[])
    {
        this(null, detail, null);
    }

    public TerminalCountingError(AContext context[])
    {
        this(context, null, null);
    }

    public TerminalCountingError(AContext context[], Object detail[], byte data[])
    {
        // The category is written with its full name because the simple name Error would mean
        // java.lang.Error here, which this file does not shadow with an import.
        super(EVENT_ID, "Terminal Counter", SUPPORT_ID, new ACategory[] {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SoftwareError.getInstance(), OperationalIssue.getInstance()
        }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    static 
    {
        // Built in steps into a two-slot array, then assigned once to the blank final.
        Object sources[] = new Object[2];
        sources[0] = Integer.valueOf(0);
        // This slot holds the ExceptionContext class object rather than an Integer, so readers of
        // this table must handle both kinds.
        sources[1] = ExceptionContext.class;
        PARAM_SOURCES = sources;
        CLOSES_SUPPORT_IDS = null;
    }
}
