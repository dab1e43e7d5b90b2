package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;

// ------------------------------------------------------------------------------
/** Event-processing thread */
// ------------------------------------------------------------------------------
class CallbackManager extends Processor
{
  // ----------------------------------------------------------------------------
  /** Constructor */
  // ----------------------------------------------------------------------------
  public CallbackManager()
  {
    // The second argument is passed unchanged to Processor. Its meaning is defined there.
    super(new Queue(), false);
    super.setName("CallbackManager for Timer");
    // As a daemon thread it does not stop the JVM from exiting.
    super.setDaemon(true); // it's ok to die if no one knows we have
  }

  // ----------------------------------------------------------------------------
  /**
   * Processes given event object. Must return soon, or should hand over
   * processing to another thread.
   * 
   * @param event
   *            the Object to process
   * @return true if the event was passed to its callback user, false if it
   *         was unexpected, canceled or had no callback user
   */
  // ----------------------------------------------------------------------------
  protected boolean processEvent(Object event)
  {
    // Check that we have a Timer Event
    if (!(event instanceof Timer.Event))
    {
      // An event of the wrong type is recorded as a software failure and dropped, so the thread
      // keeps running.
      EventRecorder.recordEvent(new XSoftwareFailure("CallbackManager for "
          + "Timer processed an unexpected Event: " + event.toString()));
      return false;
    }
    Timer.Event timer_event = (Timer.Event) event;

    // Check that we haven't been canceled
    if (timer_event.checkTimerCanceled()) return false;

    // Check that we have a callback_user
    if (timer_event.callback_user == null)
    {
      EventRecorder.recordEvent(new XSoftwareFailure("CallbackManager for "
          + "Timer processed an Event without a callback user: "
          + timer_event.toString()));
      return false;
    }

    // Process the event in a callback to the user
    timer_event.callback_user.processCallbackTimerExpired(timer_event.user_ref);
    return true;
  }
}
