package belvidor.realtime.apps.scheduler;

import java.util.Hashtable;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.Jdk14Logger;

import belvidor.realtime.sdk.util.CollectionRegistry;

/**
 * Jdk14Logger Proxy! Used to wrap the JDK14 Logger to prevent logging duplicated events.
 * <br><br>
 * Each named logger is registered with the logging configuration only once, 
 * so that duplicate log entries are not written.
 */
public class Jdk14LoggerProxy
implements Log
{
	/**
	 * This map is static and shared by all proxies, and it is keyed by logger name. It is
	 * registered with CollectionRegistry under a fixed key.
	 */
	private static Hashtable known_loggers = new Hashtable();
	static
	{
		CollectionRegistry.getInstance().registerMap("Jdk14LoggerProxy.known_loggers", known_loggers);
	}
	
  private Jdk14Logger jdk14_logger = null;

  public Jdk14LoggerProxy(String name)
  {
  	// A new Jdk14Logger wrapper is created on every construction; only the registration below is
  	// done once per name.
  	jdk14_logger = new Jdk14Logger(name);

  	// ensure that the logger is registered only once
  	if (!known_loggers.containsKey(name))
  	{
    	// Registering the same name again would attach its configuration twice and write each
    	// entry twice. The containsKey-then-put pair is not atomic, so two threads can both
    	// register the same name.
    	JdkLoggerConfiguration.register(getLogger());
    	known_loggers.put(name, getLogger());
  	}
  }

	/**
	 * @see org.apache.commons.logging.Log#debug(Object)
	 */
	public void debug(
		Object message)
	{
		jdk14_logger.debug(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#debug(Object, Throwable)
	 */
	public void debug(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.debug(message, exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#error(Object)
	 */
	public void error(
		Object message)
	{
		jdk14_logger.error(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#error(Object, Throwable)
	 */
	public void error(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.error(message, exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(Object)
	 */
	public void fatal(
		Object message)
	{
		jdk14_logger.fatal(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#fatal(Object, Throwable)
	 */
	public void fatal(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.fatal(message, exception);
	}

	/**
	 * @return the wrapped JDK logger.
	 */
	public Logger getLogger()
	{
		return jdk14_logger.getLogger();
	}

	/**
	 * @see org.apache.commons.logging.Log#info(Object)
	 */
	public void info(
		Object message)
	{
		jdk14_logger.info(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#info(Object, Throwable)
	 */
	public void info(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.info(message, exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#isDebugEnabled()
	 */
	public boolean isDebugEnabled()
	{
		return jdk14_logger.isDebugEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#isErrorEnabled()
	 */
	public boolean isErrorEnabled()
	{
		return jdk14_logger.isErrorEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#isFatalEnabled()
	 */
	public boolean isFatalEnabled()
	{
		return jdk14_logger.isFatalEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#isInfoEnabled()
	 */
	public boolean isInfoEnabled()
	{
		return jdk14_logger.isInfoEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#isTraceEnabled()
	 */
	public boolean isTraceEnabled()
	{
		return jdk14_logger.isTraceEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#isWarnEnabled()
	 */
	public boolean isWarnEnabled()
	{
		return jdk14_logger.isWarnEnabled();
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(Object)
	 */
	public void trace(
		Object message)
	{
		jdk14_logger.trace(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#trace(Object, Throwable)
	 */
	public void trace(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.trace(message, exception);
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(Object)
	 */
	public void warn(
		Object message)
	{
		jdk14_logger.warn(message);
	}

	/**
	 * @see org.apache.commons.logging.Log#warn(Object, Throwable)
	 */
	public void warn(
		Object message, 
		Throwable exception)
	{
		jdk14_logger.warn(message, exception);
	}

}
