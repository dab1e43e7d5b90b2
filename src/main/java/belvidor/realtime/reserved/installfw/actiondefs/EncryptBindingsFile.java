package belvidor.realtime.reserved.installfw.actiondefs;

import javax.naming.Context;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Action for refreshing a JNDI bindings file so that it uses encrypted data.
 */
public class EncryptBindingsFile extends ARefreshBindingsFile
{
    /**
     * Returns the initial context which can be used to find unencrypted resources. The context is created with the
     * reference context factory.
     * 
     * @return The initial context for which we will read from (the bind information retrieved from this context is unencrypted and
     *         used to rebind and encrypted binding to a new repository)
     */
    protected Context getReadInitialContext()
    {
        // Reads through the reference factory, where bindings are stored unencrypted.
        return getInitialContext("belvidor.realtime.sdk.jndi.ReferenceContextFactory");
    }

    /**
     * @see belvidor.realtime.reserved.installfw.actiondefs.ARefreshBindingsFile#getWriteInitialContext()
     * @return The initial context to use to bind encrypted resources.
     */
    protected Context getWriteInitialContext()
    {
        // Writes through the JDBC manager's default context, so the rebound data sources are
        // stored in its encrypted form.
        return JdbcManager.getInitialContext();
    }
}
