/*
 * Attaches one IpcLog4jAppender, labelled "MINA Framework", to the org.apache.mina logger so that
 * MINA's warnings and errors become IPC event records. initialize may be called repeatedly and
 * from several threads. The first call builds a Log4j configuration with the root logger at ALL,
 * initializes Log4j with it, and attaches the started appender. Later calls find the appender
 * already set and do nothing.
 */
package belvidor.realtime.sdk.ipc;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

final class MinaLog4j
{    
    //===========================================================================================
    // static private members
    //===========================================================================================
    private static IpcLog4jAppender appender = null;
    /**
     * Lock for the check-and-create of appender, so concurrent initialize calls attach a single
     * appender.
     */
    private static Object appender_mutex = new Object();
    
    //===========================================================================================
    // private constructors
    //===========================================================================================
    private MinaLog4j()
    {
        // NOP
    }

    //===========================================================================================
    // initialize 'org.apache.mina' package for Log4j
    //===========================================================================================
    static void initialize()
    {
        synchronized (appender_mutex)
        {
            // The appender is only created and attached once.
            if (appender == null)
            {
                ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
                builder.add(builder.newRootLogger(Level.ALL));
                Configurator.initialize((Configuration)builder.build());

                // The cast to the core Logger is needed because only that type exposes
                // addAppender.
                Logger logger = (Logger) LogManager.getLogger("org.apache.mina");

                // log message level, as well as message, exception, and stack trace are all included in the
                // event.
                appender = new IpcLog4jAppender("MINA Framework");
                // The appender is started before it is attached, as Log4j core expects an appender
                // to be started before it receives events.
                appender.start();
                logger.addAppender(appender);
            }
        }

    }
}
