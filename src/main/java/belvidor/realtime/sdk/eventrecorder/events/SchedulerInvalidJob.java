/*
 * Builds an AEventRecord with this class's fixed event id, the "Scheduler" support interface, and
 * the Error and ConfigurationError categories. Each convenience constructor fills the arguments it
 * lacks with null. It then forwards, directly or through another overload, to the three-argument
 * constructor, the only one that calls super.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class SchedulerInvalidJob extends AEventRecord
{
    
    /**
     * A single source entry, 0, static and shared by every instance, handed to the superclass with
     * whatever parameters the caller supplies.
     */
    private static final Object[]   PARAM_SOURCES   = new Object[] {0};
    
    /**
     * A compile-time constant, so classes that read it get the value inlined and must be
     * recompiled if it changes.
     */
    public static final int         EVENT_ID        = -1073733803;
    /**
     * Not a compile-time constant: it is computed once, at class initialisation, from EVENT_ID by
     * the inherited getLowWord.
     */
    public static final int         SUPPORT_ID      = getLowWord( EVENT_ID );
    
    private static final int[]      CLOSES          = null;
    private static final int[]      CLOSES_SUPPORT_IDS = null;
    
    private static final String     SUPPORT_INTERFACE = "Scheduler";

    public SchedulerInvalidJob(
            AContext[] contexts, Object[] parameters)
    {
        this(contexts, parameters, (byte[]) null);
    }

    public SchedulerInvalidJob(Object[] parameters)
    {
        this((AContext[])null, parameters, (byte[]) null);
    }

    public SchedulerInvalidJob(
            Object[] parameters,
            byte[] binaryData)
    {
        this((AContext[]) null,parameters,binaryData);
    }

    public SchedulerInvalidJob(
            AContext[] contexts)
    {
        this(contexts, (Object[]) null);
    }

    public SchedulerInvalidJob(
            AContext[] contexts,
            byte[] binaryData)
    {
        this(contexts, (Object[])null, binaryData);
    }

    public SchedulerInvalidJob(
            byte[] binaryData)
    {
        this ((AContext[]) null, (Object[]) null, binaryData);
    }

    public SchedulerInvalidJob()
    {
        // The no-argument path sends (null, null) to the two-argument constructor, which adds a
        // null binary array, so all three inputs reach the superclass as null. The casts pick the
        // overload, since a bare (null, null) would match more than one constructor and not
        // compile.
        this((AContext[])null, (Object[])null);
    }
    
    public SchedulerInvalidJob(
            AContext[] contexts,
            Object[] parameters,
            byte[] binaryData)
    {
        // Error is written in full because the simple name would otherwise mean java.lang.Error in
        // this file. A new category array is built for every record.
        super(
                EVENT_ID,
                SUPPORT_INTERFACE,
                SUPPORT_ID,
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() },                
                contexts,
                parameters,
                PARAM_SOURCES,
                CLOSES,
                CLOSES_SUPPORT_IDS,
                binaryData);

    }
}
