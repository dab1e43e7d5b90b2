/*
 * Reports a configuration error for an unusable transaction count exception category by wrapping a
 * recorder event that carries the category value under a Transaction Manager application context.
 */
package belvidor.realtime.apps.tranmgr.tbp;

import belvidor.realtime.apps.tranmgr.XTmConfigError;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExceptionCategoryConfigError;

/**
 * Error resulting from an invalid transaction count exception category.
 */
public class XTmInvalidTranCountExceptionCategory extends XTmConfigError
{
    public XTmInvalidTranCountExceptionCategory(String exceptionCategory)
    {
        // The category string is the event's only argument, and one application context is
        // attached.
        super(new TranmgrInvalidExceptionCategoryConfigError(
                new AContext[] { new ApplicationContext("Transaction Manager") },
                new Object[] { exceptionCategory }
        ));
    }
}
