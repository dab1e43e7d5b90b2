package belvidor.realtime.sdk.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Proxy for the intercepting a context factory used to lookup the initial context.
 * 
 */
public class ContextFactoryProxy implements InitialContextFactory {
	
    /** underlying context factory */
	private InitialContextFactory factory;
	
    /**
     * Returns an initial JNDI context. 
     * 
     * @param env Ignored; the context environment of the JdbcManager is used 
     *            instead.
     *
     * @return A non-null <code>Context</code> object for communicating with 
     *         the naming service.
     *
     * @throws NamingException If cannot create an initial context.
     */
    @Override
    public synchronized Context getInitialContext(Hashtable env)
    throws NamingException {

        // Use the context environment configured in the JdbcManager
        env = JdbcManager.getContextEnvironment();
        
        
        // Load the underlying context factory on first use.
        if (factory == null) {
			// The factory is cached after the first call, so later changes to this setting in the
			// environment are ignored.
			String class_name = (String)env.get(Context.INITIAL_CONTEXT_FACTORY);
			if (class_name == null) {
				throw new NamingException("No initial context factory set");
			}
			try {
				// The context class loader is used so factories visible only to the calling
				// application can be loaded.
				Class clazz = Thread.currentThread().getContextClassLoader().loadClass(class_name);
				// A class lacking a public no-argument constructor fails here as an instantiation
				// or access error.
				factory = (InitialContextFactory)clazz.newInstance();
			} catch (ClassCastException e) {
				throw (NamingException)new NamingException(
						"InitialContextFactory class does not implement InitialContextFactory: " + class_name).initCause(e);
			} catch (ClassNotFoundException e) {
				throw (NamingException)new NamingException(
						"Failed to load InitialContextFactory class: " + class_name).initCause(e);
			} catch (InstantiationException e) {
				throw (NamingException)new NamingException(
						"InitialContextFactory class could not be instantiated: " + class_name).initCause(e);
			} catch (IllegalAccessException e) {
				throw (NamingException)new NamingException(
						"InitialContextFactory class could not be instantiated: " + class_name).initCause(e);
			}
        }

		// Every context handed out is wrapped in ContextProxy, which sees all lookups made through
		// it.
		return new ContextProxy(factory.getInitialContext(env));
    }
}
