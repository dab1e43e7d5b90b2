package belvidor.realtime.sdk.eventrecorder;

/**
 * Interface for all event record decorators. An event record decorator 
 * can be used to add additional information (system specific or otherwise)
 * to an event record, before the event record is processed by all 
 * interested scribes.
 */
public interface IEventRecordDecorator
{
	/**
	 * Decorates the specified event record.
	 * @param event the event record that must be decorated.
	 */
	void decorate(AEventRecord event);
}
