package belvidor.realtime.apps.remotemonitor;

/**
 * Receives remote data events; the event type is nested in RemoteMonitor.
 */
public interface IDataEventHandler
{
  /**
   * Process a remote data event.
   */
      void processDataEvent(RemoteMonitor.RemoteDataEvent event);
}
