package belvidor.realtime.apps.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Configures the Java logging of the scheduler engine. The engine logs through commons-logging;
 * once installed, commons-logging hands out {@link Jdk14LoggerProxy} loggers, each of which
 * registers its Java logger here, and the registered loggers publish to the handler given to
 * {@link #install(Handler)} (if none is given, to their parent handlers only).
 */
public class JdkLoggerConfiguration
{
	/**
	 * The commons-logging property naming the Log implementation that LogFactory creates.
	 */
	private static final String COMMONS_LOGGING_LOG_PROPERTY = "org.apache.commons.logging.Log";

	private static Handler handler = null;
	/**
	 * The registered Java loggers; each name is registered only once by Jdk14LoggerProxy.
	 */
	private static List<Logger> loggers = new ArrayList<Logger>();

	private JdkLoggerConfiguration()
	{
	}

	/**
	 * Makes commons-logging create the engine's loggers as Jdk14LoggerProxy instances.
	 */
	public static void install()
	{
		// Only loggers that commons-logging creates after this property is set are
		// Jdk14LoggerProxy instances.
		System.setProperty(COMMONS_LOGGING_LOG_PROPERTY, Jdk14LoggerProxy.class.getName());
	}

	/**
	 * Installs the configuration and has every registered logger, and every one registered later,
	 * publish to the given handler in place of the one installed before.
	 *
	 * @param handler the handler that receives the engine's log records.
	 */
	public static synchronized void install(Handler handler)
	{
		install();

		// The previous handler is removed before the new one is added, so no logger publishes to
		// both. Installing the same handler again leaves it attached once. addHandler rejects a
		// null handler.
		for (Logger logger : loggers)
		{
			if (JdkLoggerConfiguration.handler != null)
			{
				logger.removeHandler(JdkLoggerConfiguration.handler);
			}
			logger.addHandler(handler);
		}
		// This is updated only after the loop, which still needs the previous handler in order to
		// remove it.
		JdkLoggerConfiguration.handler = handler;
	}

	/**
	 * Registers a logger of the engine, attaching the installed handler (if any) to it.
	 *
	 * @param logger the Java logger to register.
	 */
	public static synchronized void register(Logger logger)
	{
		// Both methods hold the class lock, so a logger registered during install ends up with the
		// new handler only.
		loggers.add(logger);
		if (handler != null)
		{
			logger.addHandler(handler);
		}
	}
}
