package belvidor.realtime.reserved.installfw.actiondefs;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * RefreshBindingsFile is an action for refreshing a JNDI bindings file to
 * reflect a change in binding implementation style.
 */
public abstract class ARefreshBindingsFile extends AAction {
    /**
     * Reinstalls the JNDI bindings file in a different implementation style. It
     * allows the conversion between, for example, Serializable bindings and XML
     * bindings (and anything else that can be thought of)
     * 
     * @param monitor
     *            An instance of IProgressMonitor with which to track task
     *            progress.
     * @throws InstallException
     *             If any exception occurs.
     */
    public void execute(IProgressMonitor monitor) throws InstallException {
        try {
            // retrieve all bindings from current bindings file
            Context initial_context = getReadInitialContext();
            // Every binding is read before any is unbound. Once the unbind loop starts, this table
            // is the only copy of the data sources.
            Hashtable<String, DataSource> datasources = null;
            try {
                datasources = getDataSources(initial_context);
            } catch (Exception e) {
                // A failure here happens before any unbind, so the read repository is left
                // untouched.
                throw new InstallException("Unable to retrieve data sources.", 1, e);
            }
            // All names are unbound from the read context before the write context is obtained. If
            // both contexts share one file, rebinding a name that was never unbound could fail as
            // already bound.
            Iterator<String> it = datasources.keySet().iterator();
            while (it.hasNext()) {
                String datasource_name = it.next();
                // unbind datasource from current bindings file
                initial_context.unbind(datasource_name);
            }
            // rebind datasources to new bindings file
            initial_context = getWriteInitialContext();
            // If a bind fails partway, the earlier unbinds are not restored, and the names bound
            // so far stay in the new repository.
            it = datasources.keySet().iterator();
            while (it.hasNext()) {
                String datasource_name = it.next();
                // bind datasource to new bindings file
                initial_context.bind(datasource_name, datasources.get(datasource_name));
            }
        } catch (NamingException e) {
            // A naming failure in either loop is reported as an InstallException with the same
            // severity value as the retrieval failure.
            throw new InstallException("Unable to refresh data source bindings file.", 1, e);
        }
    }

    /**
     * Returns the initial context which can be used to find unencrypted
     * resources. The bindings file supplied for the returned context instance
     * should be in the new format - e.g.: if we are trying to encrypt a binding
     * repository, the intial context will be for a repository using Serializable
     * bind objects.
     * 
     * @return The initial context for which we will read from (the bind
     *         information retrieved from this context is unencrypted and used to
     *         rebind and encrypted binding to a new repository)
     */
    protected abstract Context getReadInitialContext();

    /**
     * Returns the initial context which can be used to find encrypted resources.
     * 
     * @return The initial context to use to bind encrypted resources.
     */

    protected abstract Context getWriteInitialContext();

    /**
     * Returns a context for the given context factory that can be used to find
     * resources.
     * 
     * @param factory
     *            The context factory to use to create the context.
     * @return A context that can be used to look up resources.
     * @throws InstallException
     *             If any error occurs while creating an initial context.
     */
    protected Context getInitialContext(String factory) throws InstallException {
        try {
            // The factory overrides any INITIAL_CONTEXT_FACTORY in the shared environment, so the
            // same JDBC settings can be opened through a different binding style.
            Properties environment = JdbcManager.getContextEnvironment();
            environment.put(Context.INITIAL_CONTEXT_FACTORY, factory);
            return new InitialContext(environment);
        } catch (NamingException e) {
            throw new InstallException("Unable to retrieve initial context.", 1, e);
        }
    }

    /**
     * Traverses the file and retrieves keys (DataSource names) and values (DataSources).
     * 
     * @param initial_context
     *            The initial context of the bindings file.
     * @return A hashtable containing the datasource names as keys and the DataSources themselves 
     *         as as the values contained in the bindings file.
     * @throws Exception
     *             If any exception occurs retrieving the DataSources.
     */
    protected Hashtable<String, DataSource> getDataSources(Context initial_context) throws Exception {
        Hashtable<String, DataSource> datasources = new Hashtable<String, DataSource>();
        try {
            // The empty name lists the root of the context, so only top-level bindings are
            // gathered.
            NamingEnumeration<Binding> binding_list = initial_context.listBindings("");
            while (binding_list.hasMoreElements()) {
                Binding binding_element = binding_list.next();
                // Each binding's object is cast to the SDK Binding type to get its name. A
                // repository holding anything else fails here with a ClassCastException, which the
                // caller reports as a retrieval failure.
                belvidor.realtime.sdk.xml.jndi.Binding binding = (belvidor.realtime.sdk.xml.jndi.Binding) binding_element.getObject();
                String datasource_name = binding.getName();

                // The name is looked up again so the object is the resolved data source rather
                // than the stored binding record.
                Object o = initial_context.lookup(datasource_name);
                if (!(o instanceof DataSource)) {
                    // One non-DataSource entry aborts the whole refresh before anything is
                    // unbound.
                    throw new InstallException("\"" + datasource_name + "\" does not " + "represent a java.sql.DataSource object binding.", 1);
                }
                DataSource datasource = (DataSource) o;
                datasources.put(datasource_name, datasource);
            }
        } catch (NamingException e) {
            throw new InstallException("Unable to retrieve data sources.", 1, e);
        }
        return datasources;
    }
}
