package belvidor.realtime.apps.scheduler;

/**
 * A base exception class for the scheduler.
 */
public class XSchedulerException extends Exception {

  /**
   * Constructor.
   */
  protected XSchedulerException() {
    // Protected so that only subclasses can create an exception with no message or cause.
    super();
  }

  /**
   * Constructor.
   * 
   * @param cause
   *            The Throwable cause.
   */
  public XSchedulerException(Throwable cause) {

    super(cause);
  }

  /**
   * Constructor.
   * 
   * @param message
   *            The exception message.
   */
  public XSchedulerException(String message) {

    super(message);
  }

  /**
   * Constructor.
   * 
   * @param message
   *            The exception message.
   * @param cause
   *            The Throwable cause.
   */
  public XSchedulerException(String message, Throwable cause) {

    super(message, cause);
  }
}
